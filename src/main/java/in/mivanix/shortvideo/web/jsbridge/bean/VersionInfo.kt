/*
 * Holds an app name, version and device id, each null until set.
 */
package `in`.mivanix.shortvideo.web.jsbridge.bean

class VersionInfo {
        var name:String? = null//应用名称
        var version:String? = null//应用的版本号
        var deviceId:String? = null//设备号
}
