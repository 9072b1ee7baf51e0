package `in`.mivanix.shortvideo.network.response.bean

// 视频审核状态
enum class VIDEO_AUDIT_STATUS(val code: Int) {
    /**
     * Codes are explicit, so reordering entries does not change the value read through code.
     */
    BANNED(0),          //下架
    UNAUDITED(1),       //待审核
    AUDIT(2) //审核通过
}
