/*
 * Keeps one current account in process memory for the web pages. setAccount stores a new Account
 * built from the listed fields of the given one, or clears the store on null. getAccount returns
 * that stored instance itself.
 */
package `in`.mivanix.shortvideo.web

import `in`.mivanix.shortvideo.network.response.bean.Account

object AccountStore {
    private var account: Account? = null

    fun getAccount(): Account? {
        return account
    }

    fun setAccount(account: Account?) {
        this.account = if (account != null) {
            // Fields not copied here keep the defaults of Account(), and later changes to the
            // caller's own object do not reach the stored one.
            Account().apply {
                rid = account.rid
                refType = account.refType
                tid = account.tid
                refAcct = account.refAcct
                mobile = account.mobile
                token = account.token
                regSource = account.regSource
                regTime = account.regTime
                status = account.status
                nick = account.nick
                avatar = account.avatar
                birth = account.birth
                sex = account.sex
                school = account.school
                acctType = account.acctType
                feature = account.feature
                stoken = account.stoken
                personalDesc = account.personalDesc
            }
        } else null
    }
}
