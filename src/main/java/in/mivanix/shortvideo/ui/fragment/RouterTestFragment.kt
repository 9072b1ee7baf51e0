/*
 * Shows a list of labelled deep links built from the routes table, one row per pair. The view
 * comes from fragment_router_test_list, and once it exists onViewCreated runs setupViews, which
 * fills common_recycler and then calls hideSoftInput. The adapter and routes live as long as the
 * fragment object, while the recycler is rebuilt with each view, so rows go into the adapter once
 * and are reattached later. Many links open the main tab and carry the next page in a
 * brace-wrapped nextUrl parameter, which may nest further; each string reaches a RouterTestItem
 * unchanged.
 */
package `in`.mivanix.shortvideo.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.commonui.listitem.recycle.CustomRecyclerAdapter
import `in`.mivanix.shortvideo.commonui.widget.VerticalListItemDecoration
import `in`.mivanix.shortvideo.ui.item.RouterTestItem
import kotlinx.android.synthetic.main.fragment_router_test_list.*

class RouterTestFragment : LeakWatchBaseCommonFragment() {

    // Created with the fragment object rather than with its view, so it and its rows survive when
    // the view is destroyed and inflated again; the itemCount check in populateList depends on
    // this.
    private val adapter = CustomRecyclerAdapter(activity)

    // Label and deep link of each entry in the router test list
    private val routes = listOf(
        "App——首页" to "togetuapp://app/mainTab?fromPage=splash&requestCode=-1&tabId=u10&nextPageId=null&nextUrl={null}&subTabId=null",
        "App——详情页的视频播放页" to "togetuapp://app/mainTab?fromPage=splash&requestCode=-1&tabId=&nextPageId=null&nextUrl={/video/VideoContainer?fromPage=null&requestCode=-1&tabId=null&nextPageId=null&nextUrl={null}&video_source=17&scheme_video_id=b8127337765a42d28eca97998d5cb26b&followId=null&hashId=null&musicId=null&musicType=null&openComment=true}&subTabId=null",
        "App——hashtag集合页——详情页的视频播放页" to "togetuapp://app/mainTab?fromPage=splash&requestCode=-1&tabId=&nextPageId=null&nextUrl={/video/set?&video_set_type=type_hash_tag&hash_tag_id=6f11a2871f9e44d7a30133cf03c014b2&nextUrl={/video/VideoContainer?fromPage=null&requestCode=-1&tabId=null&nextPageId=null&nextUrl={null}&video_source=17&scheme_video_id=b8127337765a42d28eca97998d5cb26b&followId=null&hashId=null&musicId=null&musicType=null&openComment=true}}&subTabId=null",
        "App——music集合页——详情页的视频播放页" to "togetuapp://video/set?&video_set_type=type_music&music_id=930ae765e11f4c889bea2f8f6342c5f7&nextUrl={/video/VideoContainer?fromPage=null&requestCode=-1&tabId=null&nextPageId=null&nextUrl={null}&video_source=17&scheme_video_id=ae2e5bc780fb47d3ae7c9650f4962d57&followId=null&hashId=null&musicId=null&musicType=null&openComment=true}",
        "App——我的个人主页——详情页的视频播放页" to "togetuapp://app/mainTab?fromPage=splash&requestCode=-1&tabId=u28&nextPageId=null&nextUrl={/video/VideoContainer?fromPage=null&requestCode=-1&tabId=null&nextPageId=null&nextUrl={null}&video_source=17&video_id=fec0c0b2ca9a4fd89dd8a29c163f2528&followId=null&hashId=null&musicId=null&musicType=null&openComment=true}&subTabId=null",
        "App——他人的个人主页——详情页的视频播放页" to "togetuapp://user/account?fromPage=null&requestCode=-1&tabId=null&nextPageId=null&nextUrl={/video/VideoContainer?fromPage=null&requestCode=-1&tabId=null&nextPageId=null&nextUrl={null}&video_source=17&video_id=fec0c0b2ca9a4fd89dd8a29c163f2528&followId=null&hashId=null&musicId=null&musicType=null&openComment=true}&followId=123",
        "App——我的【tab=videos】" to "togetuapp://app/mainTab?fromPage=splash&requestCode=-1&tabId=u28&nextPageId=null&nextUrl={null}&subTabId=null&userId=528952",
        "App——draft页面" to "togetuapp://user/draft?stuff_type=4",
        "App——我的【tab=videos】——draft页面" to "togetuapp://app/mainTab?fromPage=splash&requestCode=-1&tabId=u28&nextPageId=null&nextUrl={/user/draft?stuff_type=4}&subTabId=null",
        "App——我的【tab=likes】" to "togetuapp://app/mainTab?fromPage=splash&requestCode=-1&tabId=u28&nextPageId=null&nextUrl={null}&subTabId=1&userId=528952",
        "App——我的【tab=downloads】" to "togetuapp://app/mainTab?fromPage=splash&requestCode=-1&tabId=u28&nextPageId=null&nextUrl={null}&subTabId=2&userId=528952",
        "App——设置页" to "togetuapp://my/settings?fromPage=null&requestCode=-1&tabId=null&nextPageId=null&nextUrl={null}&userId=528952",
        "App——draft页面" to "togetuapp://user/draft?stuff_type=4",
        "App——我的【tab=videos】——draft页面" to "togetuapp://app/mainTab?fromPage=splash&requestCode=-1&tabId=u28&nextPageId=null&nextUrl={/user/draft?stuff_type=4}&subTabId=null&userId=528952",
        "App——我的【tab=likes】" to "togetuapp://app/mainTab?fromPage=splash&requestCode=-1&tabId=u28&nextPageId=null&nextUrl={null}&subTabId=1&userId=528952",
        "App——我的【tab=downloads】" to "togetuapp://app/mainTab?fromPage=splash&requestCode=-1&tabId=u28&nextPageId=null&nextUrl={null}&subTabId=2&userId=528952",
        "App——设置页" to "togetuapp://my/settings?fromPage=null&requestCode=-1&tabId=null&nextPageId=null&nextUrl={null}&userId=528952",
        "App——我的——设置页" to "togetuapp://app/mainTab?fromPage=splash&requestCode=-1&tabId=u28&nextPageId=null&nextUrl={/my/settings?fromPage=null&requestCode=-1&tabId=null&nextPageId=null&nextUrl={null}&userId=528952}&subTabId=null",
        "App——注册登陆页" to "togetuapp://app/mainTab?fromPage=splash&requestCode=-1&tabId=&nextPageId=null&nextUrl={/account/login?fromPage=null&requestCode=-1&tabId=null&nextPageId=null&nextUrl={null}&type=0}&subTabId=null",
        "App——选音乐页" to "togetuapp://app/mainTab?fromPage=splash&requestCode=-1&tabId=u18&nextPageId=null&nextUrl={null}&subTabId=null",
        "App——选音乐页——音乐分类集合页" to "togetuapp://app/mainTab?fromPage=splash&requestCode=-1&tabId=u18&nextPageId=null&nextUrl={null}&type=22&type_name=Bolly Hits",
        "App——hashtag集合页" to "togetuapp://video/set?&video_set_type=type_hash_tag&hash_tag_id=1e2d2dfacf5445e59c110b485bc48584",
        "App——音乐集合页" to "togetuapp://video/set?&video_set_type=type_music&music_id=e62dc67ad39846e7b365ac03cfc49711",
        "App——他人个人主页" to "togetuapp://user/account?fromPage=null&requestCode=-1&tabId=null&nextPageId=null&nextUrl={null}&followId=322",
        "App——我的个人主页" to "togetuapp://app/mainTab?fromPage=splash&requestCode=-1&tabId=u28&nextPageId=null&nextUrl={null}&subTabId=null",
        "App——消息中心【tab=official/fans/@me/comment/like】\nsubTabId【0-4】" to "togetuapp://app/mainTab?fromPage=splash&requestCode=-1&tabId=u46&nextPageId=null&nextUrl={null}&subTabId=0",
        "App——following列表页" to "togetuapp://user/relation?fromPage=null&requestCode=-1&tabId=null&nextPageId=null&nextUrl={null}&followId=322&relation_type=0",
        "App——我的个人主页——following列表页" to "togetuapp://app/mainTab?fromPage=splash&requestCode=-1&tabId=u28&nextPageId=null&nextUrl={/user/relation?fromPage=null&requestCode=-1&tabId=null&nextPageId=null&nextUrl={null}&followId=322&relation_type=0}&subTabId=null",
        "App——fans列表页" to "togetuapp://user/relation?fromPage=null&requestCode=-1&tabId=null&nextPageId=null&nextUrl={null}&followId=322&relation_type=1",
        "App——我的个人主页——fans列表页" to "togetuapp://app/mainTab?fromPage=splash&requestCode=-1&tabId=u28&nextPageId=null&nextUrl={/user/relation?fromPage=null&requestCode=-1&tabId=null&nextPageId=null&nextUrl={null}&followId=322&relation_type=1}&subTabId=null",
        "App——关注tab" to "togetuapp://app/mainTab?fromPage=splash&requestCode=-1&tabId=u38&nextPageId=null&nextUrl={null}&subTabId=null",
        "App——红人和hashtag热榜页" to "togetuapp://recommend/hot_hashtag?fromPage=null&requestCode=-1&tabId=null&nextPageId=null&nextUrl={null}",
        "App——手机号绑定页" to "togetuapp://app/mainTab?fromPage=splash&requestCode=-1&tabId=u10&nextPageId=null&nextUrl={/account/login?fromPage=null&requestCode=-1&tabId=null&nextPageId=null&nextUrl={null}&type=1}&subTabId=null",
        "App——我的——设置——手机号绑定页" to "togetuapp://app/mainTab?fromPage=splash&requestCode=-1&tabId=u28&nextPageId=null&nextUrl={/my/settings?fromPage=null&requestCode=-1&tabId=null&nextPageId=null&nextUrl={/account/login?fromPage=null&requestCode=-1&tabId=null&nextPageId=null&nextUrl={null}&type=1}}&subTabId=null",
        "App——语言选择页" to "togetuapp://settings/language?fromPage=null&requestCode=-1&tabId=null&nextPageId=null&nextUrl={null}",
        "App——我的——设置——语言选择页" to "togetuapp://app/mainTab?fromPage=splash&requestCode=-1&tabId=u28&nextPageId=null&nextUrl={/my/settings?fromPage=null&requestCode=-1&tabId=null&nextPageId=null&nextUrl={/settings/language?fromPage=null&requestCode=-1&tabId=null&nextPageId=null&nextUrl={null}}}&subTabId=null",
        "App——feedbank&help" to "togetuapp://web/webpage?fromPage=null&requestCode=-1&tabId=null&nextPageId=null&nextUrl={null}&type=0",
        "App——我的——设置——feedbank&help" to "togetuapp://app/mainTab?fromPage=splash&requestCode=-1&tabId=u28&nextPageId=null&nextUrl={/my/settings?fromPage=null&requestCode=-1&tabId=null&nextPageId=null&nextUrl={/web/webpage?fromPage=null&requestCode=-1&tabId=null&nextPageId=null&nextUrl={null}&type=0}}&subTabId=null",
        "App——about us" to "togetuapp://app/mainTab?fromPage=splash&requestCode=-1&tabId=u10&nextPageId=null&nextUrl={/web/webpage?fromPage=null&requestCode=-1&tabId=null&nextPageId=null&nextUrl={null}&type=1}&subTabId=null",
        "App——我的——设置——about us" to "togetuapp://app/mainTab?fromPage=splash&requestCode=-1&tabId=u28&nextPageId=null&nextUrl={/my/settings?fromPage=null&requestCode=-1&tabId=null&nextPageId=null&nextUrl={/web/webpage?fromPage=null&requestCode=-1&tabId=null&nextPageId=null&nextUrl={null}&type=1}}&subTabId=null",
        "App——profile" to "togetuapp://app/mainTab?fromPage=splash&requestCode=-1&tabId=null&nextPageId=null&nextUrl={/my/profile?fromPage=null&requestCode=-1&tabId=null&nextPageId=null&nextUrl={null}}&subTabId=null",
        "App——我的——设置——about us" to "togetuapp://app/mainTab?fromPage=splash&requestCode=-1&tabId=u28&nextPageId=null&nextUrl={/my/settings?fromPage=null&requestCode=-1&tabId=null&nextPageId=null&nextUrl={/account/profile?fromPage=null&requestCode=-1&tabId=null&nextPageId=null&nextUrl={null}}}&subTabId=null"

        )

    // Only inflates the layout. The list is filled in onViewCreated, after this view has been
    // returned and the synthetic common_recycler lookup can find it.
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passing container lets the root take its layout params, and attachToRoot is false
        // because the fragment manager adds the returned view to the container itself.
        return inflater.inflate(R.layout.fragment_router_test_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    // Runs once for each created view, so every new common_recycler gets a layout manager, a
    // decoration and the shared adapter before the soft input step.
    private fun setupViews() {
        populateList()
        hideSoftInput()
    }

    // Sets up the recycler and then fills the adapter. Routes are added only while the adapter is
    // empty, so a recreated view reuses the existing rows. The decoration is also added again on each call.
    private fun populateList() {
        common_recycler.setLinearLayoutManager(
        )
        // A new decoration instance is made on each call. Because this is reached only from
        // onViewCreated, each call normally meets a freshly inflated recycler that has no
        // decoration yet.
        val decoration = VerticalListItemDecoration()
        common_recycler.addItemDecoration(decoration)
        // Setting the same adapter on a new recycler shows the rows kept from an earlier view
        // without adding them again.
        common_recycler.adapter = adapter

        // Worked case: on the first view creation itemCount is 0, so all 42 pairs are added. After
        // the view is recreated, for example on return from the back stack, itemCount is already
        // 42 and the loop is skipped.
        if (adapter.itemCount == 0) {
            routes.forEach {
                // Each Pair is passed whole, with its label and link together, and the rows keep
                // the order of routes.
                adapter.add(RouterTestItem(it))
            }
        }
        // Runs on both branches, so it also fires when the loop was skipped and the adapter
        // contents did not change.
        adapter.notifyDataSetChanged()
    }

}
