/*
 * Serializable account profile with identity, token and personal fields, all nullable except
 * regSource, which defaults to 0; toString renders the object as JSON.
 */
package `in`.mivanix.shortvideo.network.response.bean

import com.google.gson.Gson
import java.io.Serializable

/**
 * 账户信息
 */
class Account : Serializable {

    var rid: String? = null
    var refType: String? = null
    var tid: Long? = null
    var refAcct: String? = null
    var mobile: String? = null
    var token: String? = null
    var psw: String? = null
    var regSource: Int = 0
    var regTime: String? = null
    var status: String? = null
    var nick: String? = null
    var avatar: String? = null
    var birth: String? = null
    var sex: String? = null
    /** 学校ID  */
    var school: String? = null
    var acctType: String? = null
    var feature: String? = null
    var stoken: String? = null

    /**
     * 个人描述
     */
    var personalDesc: String? = null


    /**
     * Builds a new Gson on each call and serializes every non-null field, psw and token included;
     * Gson's default settings leave null fields out.
     */
    override fun toString(): String {

        return Gson().toJson(this)
    }

    companion object {
        /**
         * Pins the serialization version id, so older serialized Account objects can still be read
         * while this value stays the same.
         */
        private val serialVersionUID = 6132282369883144167L
    }
}
