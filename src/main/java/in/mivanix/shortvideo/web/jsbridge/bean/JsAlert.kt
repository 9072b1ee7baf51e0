/*
 * Holds the text of a dialog requested by page JavaScript: a title, a message, and a label plus an
 * action string for each of the confirm and cancel buttons. writeToParcel writes the six strings
 * and init reads them back in the same order, so any added field must take the same position in
 * both. The CREATOR companion rebuilds an instance from a Parcel.
 */
package `in`.mivanix.shortvideo.web.jsbridge.bean

import android.os.Parcel
import android.os.Parcelable

open class JsAlert protected constructor(parcel: Parcel) : Parcelable {
    var title : String
    var message : String
    var confirm : String
    var confirmAction : String
    var cancel : String
    var cancelAction : String


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(message)
        parcel.writeString(confirm)
        parcel.writeString(confirmAction)
        parcel.writeString(cancel)
        parcel.writeString(cancelAction)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<JsAlert> {
        override fun createFromParcel(parcel: Parcel): JsAlert {
            return JsAlert(parcel)
        }

        override fun newArray(size: Int): Array<JsAlert?> {
            return arrayOfNulls(size)
        }
    }

    init {
        title = parcel.readString()
        message = parcel.readString()
        confirm = parcel.readString()
        confirmAction = parcel.readString()
        cancel = parcel.readString()
        cancelAction = parcel.readString()
    }
}
