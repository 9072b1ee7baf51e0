package `in`.mivanix.shortvideo.util

import android.net.Uri

object UriParams {
    /**
     * The query parameters of the uri, in order, each with its first value; empty when it has
     * none or is not hierarchical.
     */
    fun queryParams(uri: Uri): MutableMap<String?, String?> {
        val params = LinkedHashMap<String?, String?>()
        if (!uri.isHierarchical) return params
        for (name in uri.queryParameterNames) {
            params[name] = uri.getQueryParameter(name)
        }
        return params
    }
}
