// Stand-in for Anko (org.jetbrains.anko) bundleOf: a Bundle from key-to-value pairs.
package org.jetbrains.anko

import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

fun bundleOf(vararg params: Pair<String, Any?>): Bundle {
    val b = Bundle()
    for ((key, value) in params) {
        // Object arrays such as Array<String> fall to the Serializable branch here, while Anko
        // stores them with putStringArray and the like.
        when (value) {
            null -> b.putSerializable(key, null)
            is Boolean -> b.putBoolean(key, value)
            is Byte -> b.putByte(key, value)
            is Char -> b.putChar(key, value)
            is Short -> b.putShort(key, value)
            is Int -> b.putInt(key, value)
            is Long -> b.putLong(key, value)
            is Float -> b.putFloat(key, value)
            is Double -> b.putDouble(key, value)
            is String -> b.putString(key, value)
            is CharSequence -> b.putCharSequence(key, value)
            is Bundle -> b.putBundle(key, value)
            is Parcelable -> b.putParcelable(key, value)
            is Serializable -> b.putSerializable(key, value)
            is BooleanArray -> b.putBooleanArray(key, value)
            is ByteArray -> b.putByteArray(key, value)
            is CharArray -> b.putCharArray(key, value)
            is ShortArray -> b.putShortArray(key, value)
            is IntArray -> b.putIntArray(key, value)
            is LongArray -> b.putLongArray(key, value)
            is FloatArray -> b.putFloatArray(key, value)
            is DoubleArray -> b.putDoubleArray(key, value)
            else -> throw IllegalArgumentException("Unsupported bundle component (${value.javaClass})")
        }
    }
    return b
}
