/*
 * Holds temporary key credentials, security token, expiration and request id as nullable strings.
 */
package `in`.mivanix.shortvideo.network.response.bean

class AccessToken {

    var expiration: String? = null
    var accessKeyId: String? = null
    var accessKeySecret: String? = null
    var securityToken: String? = null
    var requestId: String? = null


}
