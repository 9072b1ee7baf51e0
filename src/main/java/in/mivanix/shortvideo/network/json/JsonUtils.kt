/*
 * Singleton wrapping one default Gson: fromJson for plain classes, fromJsonType for generic types
 * given as a reflective Type, and toJson for serializing; instance returns the object itself.
 */
package `in`.mivanix.shortvideo.network.json

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.lang.reflect.Type

object JsonUtils {
    private val gson: Gson = GsonBuilder().create()

    val instance: JsonUtils
        get() = this

    fun <T> fromJson(
        jsonString: String,
        classOfT: Class<T>
    ): T = gson.fromJson(jsonString, classOfT)

    fun <T> fromJsonType(
        jsonString: String,
        typeOfT: Type
    ): T = gson.fromJson(jsonString, typeOfT)

    fun toJson(`object`: Any): String = gson.toJson(`object`)
}
