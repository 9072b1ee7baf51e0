/*
 * Holds a user id, token and callback string passed from page JavaScript. The three strings are
 * written and read in the order userId, token, callback, and writeToParcel and the protected
 * parcel constructor must keep that order matching. The CREATOR in the companion builds instances
 * from a Parcel.
 */
package `in`.mivanix.shortvideo.web.jsbridge.bean

import android.os.Parcel
import android.os.Parcelable

class JsUserInfo: Parcelable {
    var userId:String
    var token:String
    var callback:String


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeString(token)
        parcel.writeString(callback)
    }

    override fun describeContents(): Int {
        return 0
    }

    protected constructor(parcel: Parcel) {

        userId = parcel.readString()
        token = parcel.readString()
        callback = parcel.readString()
    }

    companion object {
        val CREATOR: Parcelable.Creator<JsUserInfo> = object : Parcelable.Creator<JsUserInfo> {
            override fun createFromParcel(parcel: Parcel): JsUserInfo {
                return JsUserInfo(parcel)
            }

            override fun newArray(size: Int): Array<JsUserInfo?> {
                return arrayOfNulls(size)
            }
        }
    }


}
