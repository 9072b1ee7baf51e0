/*
 * Holds a toast message and duration passed from page JavaScript. writeToParcel writes the string
 * and then the int, and init reads them in that order; swapping either side would misread the
 * parcel. CREATOR rebuilds instances.
 */
package `in`.mivanix.shortvideo.web.jsbridge.bean

import android.os.Parcel
import android.os.Parcelable

open class JsToast protected constructor(parcel: Parcel) : Parcelable {
    var message: String
    var duration: Int


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(message)
        parcel.writeInt(duration)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<JsToast> {
        override fun createFromParcel(parcel: Parcel): JsToast {
            return JsToast(parcel)
        }

        override fun newArray(size: Int): Array<JsToast?> {
            return arrayOfNulls(size)
        }
    }

    init {
        message = parcel.readString()
        duration = parcel.readInt()
    }
}
