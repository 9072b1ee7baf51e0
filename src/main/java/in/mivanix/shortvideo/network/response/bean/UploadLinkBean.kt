/*
 * Wraps the upload-link result, where only exactly "succ" counts as success.
 */
package `in`.mivanix.shortvideo.network.response.bean

/**
 * 获取上传链接，返回结果
 */
class UploadLinkBean {

    var result: String? = null

    /**
     * succ成功
     */
    fun isSuccess(): Boolean {
        // A null result gives false.
        return "succ" == result
    }
}
