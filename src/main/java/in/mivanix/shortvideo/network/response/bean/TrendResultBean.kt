/*
 * Carries one trend topic's status, title and link, and toString renders it as JSON.
 */
package `in`.mivanix.shortvideo.network.response.bean

import com.google.gson.Gson

class TrendResultBean {

    /**
     * 话题状态
     */
    var status: Boolean? = null

    /**
     * 话题名称
     */
    var title: String? = null

    /**
     * 话题详情页链接
     */
    var scheme: String? = null

    override fun toString(): String {
        // Gson leaves out null fields by default.
        return Gson().toJson(this)
    }

}
