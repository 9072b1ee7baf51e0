/*
 * Stores and reads single values in SharedPreferences, defaulting to the "mivanix" file. putValue
 * picks the typed setter from the value's runtime type and saves through SharedPreferencesCompat.
 * getValue picks the typed getter from the type of the default.
 */
package `in`.mivanix.shortvideo.util

import android.content.Context
import android.content.SharedPreferences
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

object SpUtils {

    /**
     * The object itself, for callers that write SpUtils.instance.
     */
    val instance: SpUtils
        get() = this


    private val DEFAULT_SP_NAME = "mivanix"

    /**
     * Writes to the shared "mivanix" preferences file.
     */
    fun putValue(context: Context, key: String, `object`: Any) {
        putValue(context, DEFAULT_SP_NAME, key, `object`)
    }

    /**
     * Any other type is saved as its toString, so a Double 3.5 is stored as "3.5" and reads back
     * only with a String default.
     */
    fun putValue(context: Context, spName: String, key: String, `object`: Any) {
        val sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit()
        when (`object`) {
            is String -> sp.putString(key, `object`)
            is Int -> sp.putInt(key, `object`)
            is Boolean -> sp.putBoolean(key, `object`)
            is Float -> sp.putFloat(key, `object`)
            is Long -> sp.putLong(key, `object`)
            else -> sp.putString(key, `object`.toString())
        }
        SharedPreferencesCompat.applyEdits(sp)
    }

    fun getValue(context: Context, key: String, defaultObject: Any): Any? {
        return getValue(context, DEFAULT_SP_NAME, key, defaultObject)
    }

    /**
     * The default decides the getter, so an Int 0 calls getInt. A default of any other type
     * returns null without reading. Reading a key stored with a different type throws
     * ClassCastException from SharedPreferences.
     */
    fun getValue(context: Context, spName: String, key: String, defaultObject: Any): Any? {
        val sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE)
        return when (defaultObject) {
            is String -> sp.getString(key, defaultObject)
            is Int -> sp.getInt(key, defaultObject)
            is Boolean -> sp.getBoolean(key, defaultObject)
            is Float -> sp.getFloat(key, defaultObject)
            is Long -> sp.getLong(key, defaultObject)
            else -> null
        }
    }

    private object SharedPreferencesCompat {

        /**
         * Looked up once, when the nested object is first used.
         */
        private val applyMethod = findApplyMethod()

        private fun findApplyMethod(): Method? {
            return try {
                SharedPreferences.Editor::class.java.getMethod("apply")
            } catch (error: NoSuchMethodException) {
                null
            }
        }

        /**
         * Calls apply, which writes asynchronously, when the method was found.
         */
        fun applyEdits(editor: SharedPreferences.Editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor)
                    return
                }
            } catch (e: IllegalArgumentException) {
            } catch (e: IllegalAccessException) {
            } catch (e: InvocationTargetException) {
            }
            // Reached when apply is missing or its reflective call throws. commit then writes the
            // same editor synchronously.
            editor.commit()
        }
    }
}
