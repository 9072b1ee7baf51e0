/*
 * Carries a function name and its parameters as a JSON string, and can be written to and read from
 * a Parcel. writeToParcel and the parcel constructor must keep the same field order, function then
 * paramjson. CREATOR rebuilds instances from a Parcel.
 */
package `in`.mivanix.shortvideo.web.jsbridge.bean

import android.os.Parcel
import android.os.Parcelable

class JSCallMethod: Parcelable {
    var function:String
    var paramjson:String


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(function)
        parcel.writeString(paramjson)
    }

    override fun describeContents(): Int {
        return 0
    }

    protected constructor(parcel: Parcel) {

            function = parcel.readString()
            paramjson = parcel.readString()
    }

    companion object {
        val CREATOR: Parcelable.Creator<JSCallMethod> = object : Parcelable.Creator<JSCallMethod> {
            override fun createFromParcel(parcel: Parcel): JSCallMethod {
                return JSCallMethod(parcel)
            }

            override fun newArray(size: Int): Array<JSCallMethod?> {
                return arrayOfNulls(size)
            }
        }
    }


}
