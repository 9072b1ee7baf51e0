/*
 * Base activity that reads a "nextUrl" extra on creation and fills params with the target, label,
 * icon and request index. It calls initData only when the target is non-blank. navigate later
 * opens that target, asking for a result when the index is not -1, and the flags report whether a
 * next URL or a routable path exists.
 */
package `in`.mivanix.shortvideo.commonui.activity

import android.os.Bundle
import android.view.View
import `in`.mivanix.shortvideo.commonui.helper.UrlRouter
import `in`.mivanix.shortvideo.commonui.state.ViewState
import `in`.mivanix.shortvideo.text.TextUtils2
import me.yokeyword.fragmentation.SupportActivity

abstract class RouterActivity : SupportActivity() {

  private var viewCache: HashMap<Int, View?>? = null

  var nextUrl: String? = null
    private set

  val params = ViewState()


  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    parseIntent()
  }

  fun parseIntent() {
    // Public, so a second call overwrites nextUrl; params change only when the extra is present
    // and otherwise keep earlier values.
    nextUrl = intent.getStringExtra("nextUrl")

    nextUrl?.let {
      params.url = UrlRouter.extractBracketContent(it)
      params.label = intent.getStringExtra("fromPage")
      params.iconUrl = intent.getStringExtra("tabId")
      // The request code comes as a string: "7" gives 7, and a missing or non-numeric value such
      // as "abc" gives -1.
      params.index = intent.getStringExtra("requestCode")?.toIntOrNull() ?: -1
      if (TextUtils2.isNotBlank(params.url))
        initData()
    }

  }


  /**
   * Does nothing unless the target is a route path; -1 opens it with the application context, and
   * any other index opens it for a result on this activity.
   */
  fun navigate() {
    if (isRoutable)
      when (params.index) {
        -1   -> UrlRouter.openUrl(applicationContext, params.url)
        else -> UrlRouter.openUrlForResult(this, params.url, params.index ?: -1)
      }
  }


  val isRoutable: Boolean
    get() = UrlRouter.isRoutePath(params.url)

  val hasNextUrl: Boolean
    get() = TextUtils2.isNotBlank(nextUrl)

  /**
   * Returns the same value as the property, for callers that need a function.
   */
  fun hasNextUrl(): Boolean = hasNextUrl

  /** Opened by a link that carries a next page (the screens' name for hasNextUrl). */
  val isRouted: Boolean
    get() = hasNextUrl

  /**
   * null results are stored and looked up again each time; found views stay cached even if the
   * layout is replaced.
   */
  open fun findViewCached(id: Int): View? {
    if (viewCache == null)
      viewCache = HashMap()

    var view = viewCache!![id]
    if (view == null) {
      view = findViewById(id)
      viewCache!!.put(id, view)
    }

    return view
  }

  abstract fun initData()

}
