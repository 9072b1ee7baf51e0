/*
 * Sorts text into one of the URI_* kinds by its URI scheme, turns a URI's query into a Bundle of
 * string parameters, and checks whether a URL asks for login. getParams takes its keys from
 * getQueryParameterNames and then asks Uri for each value by name. Because the names come back as
 * a set, a name repeated in the query is put into the Bundle only once.
 */
package `in`.mivanix.shortvideo.scheme

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import java.util.Collections

object NavigatorUtil {

    val SCHEME_MIVANIX = "togetuapp"
    val SCHEME_HTTP = "http"
    val SCHEME_FILE = "file"


    val URI_NULL = 0
    val URI_PLAIN_TEXT = 1
    val URI_COMMON_WEB = 2
    val URI_COMMON_FILE = 3
    val URI_MIVANIX = 4
    val URI_OTHER = 5

    fun getUrlType(text: String?): Int {
        if (TextUtils.isEmpty(text)) return URI_NULL
        return try {
            val uri = Uri.parse(text)
            // A string with no scheme, such as "hello world", parses with a null scheme and counts
            // as plain text.
            val scheme = uri?.scheme ?: return URI_PLAIN_TEXT
            when {
                // startsWith makes "https", and any scheme beginning with "http", count as web.
                // This check and the file check are case-sensitive, while the mivanix check ignores
                // case.
                scheme.startsWith(SCHEME_HTTP) -> URI_COMMON_WEB
                scheme == SCHEME_FILE -> URI_COMMON_FILE
                SCHEME_MIVANIX.equals(scheme, ignoreCase = true) -> URI_MIVANIX
                else -> URI_OTHER
            }
        } catch (e: Exception) {
            URI_PLAIN_TEXT
        }
    }

    /**
     * Each value is fetched by its decoded name. For a repeated name, the lookup gives back one
     * value, not all of them.
     */
    fun getParams(uri: Uri): Bundle {
        val data = Bundle()
        val paramList = getQueryParameterNames(uri)
        for (paramName in paramList) {
            val paramValue = uri.getQueryParameter(paramName)
            data.putString(paramName, paramValue)
        }
        return data
    }


    // Collects the decoded parameter names of the encoded query in order of appearance
    fun getQueryParameterNames(uri: Uri): Set<String> {
        val query = uri.encodedQuery
        if (query != null) {
            val names = LinkedHashSet<String>()
            var start = 0
            do {
                var next = query.indexOf('&', start)
                val end = if (next == -1) query.length else next

                // For "a=1&b": the first pass takes end 3 and separator 1, giving "a". The second
                // takes end 5, finds no '=', sets separator to 5 and gives "b".
                var separator = query.indexOf('=', start)
                // An '=' found past the current '&' belongs to a later pair, so this pair's name
                // runs to the end of its segment.
                if (separator > end || separator == -1) {
                    separator = end
                }

                val name = query.substring(start, separator)
                names.add(Uri.decode(name))

                // The loop stops once start passes the query's length. An empty query still runs
                // one pass and yields one empty name.
                start = end + 1
            } while (start < query.length)

            return Collections.unmodifiableSet(names)
        } else {
            return emptySet()
        }
    }

    fun urlNeedLogin(url: String?): Boolean {
        if (url != null && url.isNotEmpty()) {
            val uri: Uri = Uri.parse(url)
            // The substring test is a cheap pre-check. Login is needed only when the needLogin
            // value is exactly "1".
            return url.contains(SchemeAction.KEY_NEED_LOGIN) && TextUtils.equals(uri.getQueryParameter(SchemeAction.KEY_NEED_LOGIN), "1")
        }
        return false
    }
}
