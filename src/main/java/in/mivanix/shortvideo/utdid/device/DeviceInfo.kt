package `in`.mivanix.shortvideo.utdid.device

/**
 * The device identity built by DeviceIdProvider: the utdid, the token derived from it and the time
 * it was made (epoch milliseconds).
 */
class DeviceInfo {
    var utdid: String? = null
    var token: String? = null
    var expireTime: Long = 0
}
