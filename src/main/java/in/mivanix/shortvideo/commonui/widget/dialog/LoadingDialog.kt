/*
 * Loading dialog fragment that cannot be dismissed by the user. It is built through newInstance or
 * create, which put the content string into the arguments. onCreate reads the content back and
 * picks the window style and theme from the constant STYLE_MODE. onCreateView blocks outside
 * touches and swallows Back through BackKeyListener before inflating the loading layout.
 */
package `in`.mivanix.shortvideo.commonui.widget.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import `in`.mivanix.shortvideo.commonui.R

class LoadingDialog : DialogFragment() {
    private var content = ""
    private var cache:HashMap<String,String>? = null
    companion object LoadingDialogFactory {
        val TAG_CONTENT = "content"
        private val STYLE_MODE = 2

        /**
         * Content goes into the arguments rather than a field, so it is restored if the fragment
         * is recreated.
         */
        fun newInstance(content: String): LoadingDialog {
            val fragment = LoadingDialog()

            val args = Bundle()
            args.putString(TAG_CONTENT,content)
            fragment.arguments = args

            return fragment
        }

        @JvmStatic
        fun create(content: String): LoadingDialog = newInstance(content)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Superseded by the setStyle call at the end of this method.
        setStyle(STYLE_NORMAL, R.style.CommentBottomStyle)
        val args = arguments
        if (args != null) content = args.getString(TAG_CONTENT) ?: ""
        // Style and theme are picked from STYLE_MODE
        val style: Int
        val i: Int
        // With STYLE_MODE 2, (2 - 1) % 6 is 1, which selects STYLE_NO_TITLE.
        i = (STYLE_MODE - 1) % 6
        style = when (i) {
            1, 6 -> STYLE_NO_TITLE

            2, 7 -> STYLE_NO_FRAME

            3 -> STYLE_NO_INPUT

            else -> STYLE_NORMAL

        }
        val theme: Int
        val t: Int
        // The same index 1 matches no branch, so the theme is 0 and DialogFragment chooses its
        // default theme.
        t = (STYLE_MODE - 1) % 6
        theme = when (t) {
            4 -> android.R.style.Theme_Holo

            5 -> android.R.style.Theme_Holo_Light_Dialog

            6, 8 -> android.R.style.Theme_Holo_Light

            7 -> android.R.style.Theme_Holo_Light_Panel

            else -> 0

        }
        setStyle(style, theme)

    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The dialog already exists here. Blocking outside taps and Back leaves the host as the
        // only way to close it.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnKeyListener(BackKeyListener)

        return inflater.inflate(R.layout.fragment_loading_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }

    fun clearCache() {
        cache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Empties the cache whenever the view is torn down.
        clearCache()
    }

}
