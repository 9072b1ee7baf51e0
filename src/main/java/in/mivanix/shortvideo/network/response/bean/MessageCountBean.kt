/*
 * Keeps new-message counts by category, each starting at 0; extending DataSupport lets LitePal
 * store it as a row, and toString gives JSON.
 */
package `in`.mivanix.shortvideo.network.response.bean

import com.google.gson.Gson

import java.io.Serializable

import org.litepal.crud.DataSupport

class MessageCountBean : DataSupport(), Serializable {
    var officialNum: Long? = 0 // 官方软件通知
    var fansNum: Long? = 0 // 新增粉丝
    var likeNum: Long? = 0 // 新增点赞
    var atMeNum: Long? = 0 // 新增@我
    var commentsNum: Long? = 0 // 新增评论
    override fun toString(): String {
        return Gson().toJson(this)
    }
}
