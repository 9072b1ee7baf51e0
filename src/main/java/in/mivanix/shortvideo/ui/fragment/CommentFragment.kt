/*
 * Shows a bottom-sheet panel that lists a video's comments and lets the user post, reply to and
 * delete comments with @-mentions. Comments are paged through CommentPresenter, and the presenter
 * answers through the CommentView callbacks, which toggle the progress bar, refresh the list and
 * count, and post a CommentsEvent on EventBus. The inline RichEditText cannot be typed into;
 * tapping it opens a CommentEditorDialog. The draft text (content) and its mention map (atUserMap)
 * are copied between that dialog, the inline field and the mention picker opened in
 * RelationActivity. A global layout listener tracks the soft keyboard and closes the editor dialog
 * when the keyboard hides; it is added in initViews and removed in onDestroyView.
 */
package `in`.mivanix.shortvideo.ui.fragment

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.CoordinatorLayout
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.MivanixApplication
import `in`.mivanix.shortvideo.commonui.commonview.richtext.RichEditText
import `in`.mivanix.shortvideo.commonui.commonview.richtext.RichTextBuilder
import `in`.mivanix.shortvideo.commonui.commonview.richtext.codec.MentionCodec
import `in`.mivanix.shortvideo.commonui.commonview.richtext.model.UserModel
import `in`.mivanix.shortvideo.commonui.fragment.BaseBottomSheetDialogFragment
import `in`.mivanix.shortvideo.commonui.statemanager.b.StateEventListener
import `in`.mivanix.shortvideo.commonui.statemanager.c.ExceptionState
import `in`.mivanix.shortvideo.commonui.statemanager.layout.StateLayout
import `in`.mivanix.shortvideo.commonui.widget.dialog.CommentEditorDialog
import `in`.mivanix.shortvideo.commonui.widget.dialog.CommentListener
import `in`.mivanix.shortvideo.commonui.widget.recyclerview.LoadMoreRecyclerView
import `in`.mivanix.shortvideo.network.login.LoginCallback
import `in`.mivanix.shortvideo.network.json.JsonUtils
import `in`.mivanix.shortvideo.network.exception.ApiException
import `in`.mivanix.shortvideo.network.exception.ApiExceptionType
import `in`.mivanix.shortvideo.network.response.bean.Comment
import `in`.mivanix.shortvideo.network.response.bean.CommnetOutput
import `in`.mivanix.shortvideo.network.response.bean.RelationBean
import `in`.mivanix.shortvideo.network.response.bean.Video
import `in`.mivanix.shortvideo.network.type.RelationListType
import `in`.mivanix.shortvideo.presenter.CommentPresenter
import `in`.mivanix.shortvideo.text.ContextUtils
import `in`.mivanix.shortvideo.text.TextUtils2
import `in`.mivanix.shortvideo.text.ViewUtils
import `in`.mivanix.shortvideo.text.hasNavigationBar
import `in`.mivanix.shortvideo.ui.contract.CommentView
import `in`.mivanix.shortvideo.ui.activity.RelationActivity
import `in`.mivanix.shortvideo.ui.adapter.CommentAdapter
import `in`.mivanix.shortvideo.ui.event.CommentsEvent
import `in`.mivanix.shortvideo.user.account.AccountSession
import `in`.mivanix.shortvideo.user.ui.ProfileSession
import `in`.mivanix.shortvideo.logging.Logger
import `in`.mivanix.shortvideo.analytics.Analytics
import `in`.mivanix.shortvideo.util.ToastHelper
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.sdk25.coroutines.onTouch
import java.util.ArrayList
import java.util.LinkedHashMap

/**
 * StateEventListener delivers retry taps from the list's StateLayout, and CommentView receives the
 * presenter's results once attachView has run in onCreateView.
 */
class CommentFragment : BaseBottomSheetDialogFragment(), StateEventListener, CommentView {
    private var commentDialog: CommentEditorDialog? = null
    private var adapter: CommentAdapter? = null
    /**
     * The comment being replied to; null means a top-level comment. It is set by the adapter's
     * reply action and cleared by the dialog's back action or by buildCommentKey.
     */
    private var replyComment: Comment? = null

    private lateinit var video: Video
    /**
     * Read from the "video_source" argument and forwarded unchanged to postReply.
     */
    private var videoSource = 0


    /**
     * Remembers the last keyboard state, so the listener reacts only when the state changes and
     * not on every layout pass.
     */
    private var isKeyboardVisible = false

    // Closes the input dialog once the soft keyboard has been hidden
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            val activity = activity ?: return
            val orientation = activity.requestedOrientation
            // Landscape is skipped, because the one-third-of-screen test below is not applied to
            // that orientation.
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                return
            }
            val r = Rect()
            val window = activity.window
            val decorView = window?.decorView
            decorView?.getWindowVisibleDisplayFrame(r)
            val screenHeight = ContextUtils.getScreenHeight(activity)
            // Keyboard height is the screen height minus the visible frame. For example, a 1920 px
            // screen with a 1000 px visible frame gives 920, which is above 640 (1920 / 3), so the
            // keyboard counts as open.
            val keypadHeight = screenHeight - (r.bottom - r.top)
            val isOpen = keypadHeight > screenHeight / 3
            // Reacts only when the state flips. The dialog is closed on the open-to-closed change,
            // so hiding the keyboard also ends editing.
            if (isKeyboardVisible && !isOpen || !isKeyboardVisible && isOpen) {
                isKeyboardVisible = isOpen
                if (!isKeyboardVisible) {
                    dismissDialog()
                }
            }
        }
    }

    private fun registerLayoutListener() {
        // The layoutListener field is never set to null in this class, so this check always passes
        // here.
        if (layoutListener != null) {
            activity?.window?.decorView?.viewTreeObserver
                ?.addOnGlobalLayoutListener(layoutListener)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            DialogFragment.STYLE_NORMAL,
            R.style.CommentBottomStyle
        )
        // The cast needs a "video" argument, so the fragment must be built through newInstance,
        // whose keys match these reads.
        video = arguments?.getSerializable("video") as Video
        videoSource = arguments?.getInt("video_source", 0) ?: 0
        // An absent followId becomes an empty string and is sent that way with every reply.
        followId = arguments?.getString("followId") ?: ""


    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val window = dialog.window
        val params = window?.attributes
        // Applies the panel's enter and exit animation to the dialog window, which exists once the
        // activity has been created.
        params?.windowAnimations = R.style.bottom_dialog_animation
    }
    override fun onStart() {
        super.onStart()
        val view = view
        if (view != null) {
            // Posted so the sizes are applied after the first layout, when the bottom-sheet parent
            // and its CoordinatorLayout params exist.
            view.post {
                val display = activity?.windowManager?.defaultDisplay
                val size = Point()
                display?.getSize(size)
                val width = size.x
                val height = size.y
                // Splits the screen into a tappable blank area and the panel. For a 1920 px
                // screen, the blank view gets 480 px and contentPanelView gets 1440 px.
                ViewUtils.setHeight(this@CommentFragment.view?.findViewById<View>(R.id.blankView), height / 4)
                ViewUtils
                    .setHeight(
                        this@CommentFragment.view?.findViewById<RelativeLayout>(R.id.contentPanelView),
                        height * 3 / 4
                    )
                val parent = view.parent as View
                val params = parent.layoutParams as CoordinatorLayout.LayoutParams
                val behavior = params.behavior
                val bsb = behavior as BottomSheetBehavior<*>?
                bsb?.setPeekHeight(height)
                parent.setBackgroundColor(Color.TRANSPARENT) //背景透明
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Analytics.getInstance().trackScreenFrom(
            activity,
            "u34",
            "u10"
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_video_comments, container, false)
        // Attaches here so the presenter's callbacks can reach this view before initViews starts
        // the first load.
        presenter.attachView(this)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun initViews() {
        // video was set in onCreate, so the count title can be filled before any comments arrive.
        updateCommentCount()
        val activity = activity
        if (activity != null) {
            hasNavigationBar(activity)
        }
        registerLayoutListener()
        val blankView = requireView().findViewById<View>(R.id.blankView)
        // Touching the blank top quarter closes the whole sheet.
        blankView.onTouch { _, _ ->
            dismiss()
        }
        val closeView = requireView().findViewById<ImageView>(R.id.iv_close)
        closeView?.onClick {
            dismiss()
        }
        initCommentInput()
        val atUserView = requireView().findViewById<ImageView>(R.id.tv_at_user)
        atUserView.onClick {
            // Tapping the @ icon runs the same login-checked path as the dialog's onAtUser.
            atUserPending = true
            checkLoginForAtUser()
        }
        val layout = requireView().findViewById<FrameLayout>(R.id.layout_push_comment)
        // Sends the current content; replyComment decides whether the post is a reply or a
        // top-level comment.
        layout.onClick { sendCommentInternal(replyComment) }
        // Starts with the first page; showComments later fills the list.
        loadCommentsInternal(false)
        requireView().findViewById<StateLayout>(R.id.common_comment_list_container)
            .setStateEventListener(this)
    }

    /**
     * Created with the fragment; it is attached in onCreateView and detached in onDestroyView.
     */
    private var presenter = CommentPresenter()
    /**
     * Mention entries for the inline field; onDismiss clears it and insertAtUsersInternal rebuilds
     * it from the dialog's map.
     */
    private val atUsers: MutableList<UserModel> =
        ArrayList()
    private val comments: MutableList<Comment> =
        ArrayList()
    /**
     * Maps user id to nickname for the mentions in the current draft. The picker caps it at 5
     * entries, and it is cleared once a post is sent or starts.
     */
    private var atUserMap: LinkedHashMap<String, String> =
        LinkedHashMap()
    /**
     * The single copy of the draft text. It is changed only through setCommentTextField, so the
     * send button's enabled state stays in step with it.
     */
    private var content: String = ""
    /**
     * The insertion point the dialog reports. -1 means unknown and is read as the end of the text.
     */
    private var cursorPosition: Int? = -1
    private var atUserPending: Boolean? = false
    /**
     * Set by the dialog's onAtUser. When true, the picked user replaces the typed mention text
     * instead of being inserted beside it.
     */
    private var sendImmediately: Boolean? = false
    private var atUserRequested: Boolean? = false
    /**
     * The last total reported by the server; it also overwrites video.comments.
     */
    private var total: Long? = null
    private var followId: String = ""
    private fun initCommentInput() {
        var richEditText = requireView().findViewById<RichEditText>(R.id.et_comment)
        // A null key listener stops the keyboard from editing the inline field; a tap opens the
        // editor dialog instead.
        richEditText?.setKeyListener(null)
        richEditText = requireView().findViewById(R.id.et_comment)
        richEditText.onClick {
            showCommentDialogState(true)
        }
        val builder = RichTextBuilder()
        richEditText = requireView().findViewById(R.id.et_comment)
        // Binds mention rendering to the atUsers list and draws mentioned names in a fixed colour.
        builder.setEditText(richEditText).setUserList(atUsers).setUserColor("#ffdd00").build()
    }

    override fun onEventListener(state: String?, view: View?) {
        // A retry from the error or network state reloads the first page.
        loadCommentsInternal(false)

    }

    private fun showCommentDialogState(show: Boolean) {
        // The dialog is built once and reused, so its listener keeps writing into this fragment's
        // fields for its whole life.
        if (commentDialog == null) {
            commentDialog = CommentEditorDialog(context, video.mediaId, object :
                CommentListener {
                override fun onAtUser(cursorPosition: Int, sendCommentImmediately: Boolean) {
                    this@CommentFragment.cursorPosition = cursorPosition
                    sendImmediately = sendCommentImmediately
                    checkLoginForAtUser()
                }

                // When the dialog closes, its text and mentions are copied back into content,
                // atUserMap and the inline field. atUsers is cleared first, so the rebuilt list
                // holds only the dialog's mentions.
                override fun onDismiss(cursorPosition: Int, text: String, atList: LinkedHashMap<String, String>) {
                    this@CommentFragment.cursorPosition = cursorPosition
                    atUsers.clear()
                    setCommentTextField(text)
                    atUserMap = atList
                    view?.findViewById<RichEditText>(R.id.et_comment)?.setText(text)
                    insertAtUsersInternal(view?.findViewById<RichEditText>(R.id.et_comment), content, atUserMap)
                }

                // Submitting from the dialog stores the text and sends at once, with the current
                // reply target.
                override fun onSubmit(content: String) {
                    setCommentTextField(content)
                    sendCommentInternal(replyComment)
                }

                override fun onBack() {
                    // Leaving the dialog with back drops the reply target, so the next post is
                    // top-level.
                    replyComment = null
                }
            })
            commentDialog?.setCancelable(true)
            commentDialog?.setCanceledOnTouchOutside(true)
        }
        if (show) {
            // Reopening always pushes the fragment's draft and mentions, so the dialog shows the
            // latest state, including picks made in the mention picker.
            commentDialog?.setText(content)
            commentDialog?.setMentionedUsers(atUserMap)
            // The hint reads as a reply to the target's nick only when that nick is present;
            // otherwise it is empty.
            val prefix = if (!replyComment?.nick.isNullOrEmpty()) getString(
                R.string.mivanix_reply_to_someone,
                replyComment?.nick ?: ""
            ) else ""
            commentDialog?.setHint(prefix)
            commentDialog?.show()
        } else {
            commentDialog?.dismiss()
        }
    }


    private fun dismissDialog() {
        // Closes the dialog only if it exists and is showing.
        if (commentDialog != null && commentDialog!!.isShowing) {
            commentDialog!!.dismiss()
        }
    }

    private fun checkLoginForAtUser() {
        // The editor is closed before the login prompt or the picker covers the screen.
        dismissDialog()
        val session = ProfileSession.getInstance()
        if (session.isLoggedIn) {
            openMentionPickerInternal()
        } else {
            AlertDialog.Builder(context)
                .setMessage(getString(R.string.mivanix_at_user_tip))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.mivanix_log_in)) { _, _ ->
                    openMentionPickerInternal()
                }
                .setNegativeButton(getString(R.string.mivanix_cancel)) { _, _ ->
                    dismiss()
                }
                .create()
                .show()
        }
    }

    private fun openMentionPickerInternal() {
        // Marked true while the picker is open; the mentionListener sets it back to false.
        atUserRequested = true
        val session = ProfileSession.getInstance()
        if (session.isLoggedIn) {
            // The listener is registered on RelationActivity before it starts, and selections come
            // back through mentionListener. 10001 is passed as the request code.
            RelationActivity.setMentionListener(mentionListener)
            RelationActivity.startRelationForResult(
                activity,
                RelationListType.MENTION,
                "u34",
                10001
            )
        } else {
            // After a successful login, the picker opens as in the branch above. A failed login
            // does nothing.
            ProfileSession.getInstance().login(
                "comment_@user",
                object : LoginCallback {
                    override fun onLoginSuccess() {
                        RelationActivity.setMentionListener(mentionListener)
                        RelationActivity.startRelationForResult(
                            activity,
                            RelationListType.MENTION,
                            "u34",
                            10001
                        )
                    }

                    override fun onLoginFail() {}
                })
        }
    }

    private val mentionListener: MentionFragment.OnSelectListener =
        object : MentionFragment.OnSelectListener {
            override fun onSelected(bean: RelationBean?) {
                // Cleared on every callback, including a null pick, because the picker has
                // returned.
                atUserRequested = false
                if (bean == null) return
                val nickName = bean.nickName
                // The limit is 5 mentions per comment. A sixth pick only shows a toast and leaves
                // the draft unchanged.
                if (atUserMap.size >= 5) {
                    ToastHelper.showShortToast(
                        context,
                        getString(R.string.mivanix_mention_number_limit, 5.toString())
                    )
                    return
                }
                // When filterDuplicate returns null, nothing is inserted, but the text and mention
                // map below are still re-synced and the dialog reopens.
                val userModel = MentionCodec.filterDuplicate(
                    UserModel(
                        nickName ?: "",
                        bean.userId ?: ""
                    ), atUserMap
                )
                if (userModel != null) {
                    // With an empty draft, the mention goes at the start of the field.
                    if (content.isEmpty()) {
                        view?.findViewById<RichEditText>(R.id.et_comment)?.setSelection(0)
                        view?.findViewById<RichEditText>(R.id.et_comment)?.insertAtUser(userModel)
                    } else {
                        val length: Int? = view?.findViewById<RichEditText>(R.id.et_comment)?.text?.length
                        var position = cursorPosition
                        // A cursor of -1 means no known position, and the end of the text is used.
                        // A position equal to the text length places the cursor at the end.
                        if (position != null && position == -1) {
                            position = length
                        }
                        // The reported position is used only if it lies within 0..length. For
                        // example, with a 12-character text, -1 becomes 12 and is used, while 20
                        // is ignored and the current selection stays.
                        if (position != null && position >= 0 && position <= (length
                                ?: 0)
                        ) {
                            view?.findViewById<RichEditText>(R.id.et_comment)?.setSelection(position)
                        }
                        if (sendImmediately == true) {
                            view?.findViewById<RichEditText>(R.id.et_comment)?.replaceAtUser(userModel)
                        } else {
                            view?.findViewById<RichEditText>(R.id.et_comment)?.insertAtUser(userModel)
                        }
                        // The position is consumed here, so a later pick without a new report goes
                        // to the end.
                        this@CommentFragment.cursorPosition = -1
                    }
                }
                // After inserting, the field becomes the source of truth: content and atUserMap
                // are rebuilt from its text and its real mention list, so dropped mentions also
                // disappear from the map.
                setCommentTextField(view?.findViewById<RichEditText>(R.id.et_comment)?.text.toString())
                val realUsers: List<UserModel>? =
                    view?.findViewById<RichEditText>(R.id.et_comment)?.realUserList
                atUserMap = MentionCodec.toMentionMap(realUsers)
                // The dialog gets the merged text and mentions before it is shown again.
                commentDialog?.setTextAndMentions(content, atUserMap)
                showCommentDialogState(true)
            }
        }

    private fun insertAtUsersInternal(
        etAddComment: RichEditText?,
        text: String?,
        atUsers: Map<String, String>
    ) {
        // Keys are user ids and values are nicknames. Each nickname is formatted through
        // mivanix_at_user and trimmed before it becomes a UserModel.
        for ((key, value) in atUsers) {
            val nickName = context?.getString(
                R.string.mivanix_at_user,
                value
            )?.trim() ?: ""
            val userId = key
            // Appends to the field list, not to the parameter. Callers clear atUsers first, so
            // entries are not doubled.
            this.atUsers.add(UserModel(nickName, userId))
        }
        // Backspace characters in the text become spaces before the rich text is laid out with the
        // mention list.
        etAddComment?.setRichText(context, text?.replace("\b", " "), this.atUsers, null)
    }

    private fun sendCommentInternal(comment: Comment?) {
        // The dialog is closed first, whichever way the send was triggered.
        dismissDialog()
        if (!content.isNullOrBlank()) {
            // The stored draft is trimmed before sending. A blank draft is reset to empty instead,
            // which also disables the send button.
            setCommentTextField(content.trim())
            if (content.isNotEmpty()) {
                val userId =
                    AccountSession.getInstance().userId.run {
                        if (TextUtils2.isBlank(this)) {
                            MivanixApplication.instance.defaultUserId
                        } else {
                            this
                        }
                    }
                var atMap = ""
                if (atUserMap.isNotEmpty()) {
                    try {
                        // The mention map is sent as JSON. If serialising fails, the error is
                        // logged and an empty string is sent.
                        atMap = JsonUtils.toJson(atUserMap)
                    } catch (e: Exception) {
                        Logger.e(e)
                    }
                }
                // The text goes through encodeMentions with the same map. buildCommentKey adds the
                // reply key, or an empty string for a top-level comment.
                presenter.postReply(
                    video.mediaId ?: "",
                    userId,
                    MentionCodec.encodeMentions(content, atUserMap),
                    buildCommentKey(comment),
                    atMap,
                    videoSource,
                    followId
                )
                // Cleared right after the request is issued. content stays until showComment
                // reports success.
                atUserMap.clear()
            }
        } else {
            setCommentTextField("")
        }
    }

    private fun buildCommentKey(comment: Comment?): String {
        // The reply key is mediaId, publishAt and user joined by commas, for example "m1,42,u9".
        // The also block runs only in the non-null branch, so replyComment is reset only when the
        // post was a reply.
        return if (comment == null) "" else comment.mediaId + "," + comment.publishAt + "," + comment.user
            .also {
                replyComment = null
            }
    }


    override fun dismissLoading() {
    }

    /**
     * When a post starts, the inline field and its mentions are emptied and the progress bar is
     * shown.
     */
    override fun showPostingLoading() {
        view?.findViewById<RichEditText>(R.id.et_comment)?.setText("")
        view?.findViewById<RichEditText>(R.id.et_comment)?.clearAtUsers()
        atUserMap.clear()
        requireView().findViewById<ProgressBar>(R.id.add_comment_progress).visibility = View.VISIBLE
    }

    override fun showError(e: Throwable) {
        requireView().findViewById<ProgressBar>(R.id.add_comment_progress).visibility = View.GONE
        val errorText = getString(R.string.mivanix_add_comment_failed)
        // The server's own message is shown only for an ApiException that is not the
        // network-unavailable code and has non-blank text; otherwise a generic failure message is
        // shown.
        if (e is ApiException && ApiExceptionType.NETWORK_UNAVAILABLE.code != e.code && TextUtils2.isNotBlank(
                e.message
            )
        ) {
            ToastHelper.showShortToast(context, e.message ?: errorText)
        } else {
            ToastHelper.showShortToast(context, errorText)
        }
    }

    override fun showComment(comment: Comment) {
        requireView().findViewById<ProgressBar>(R.id.add_comment_progress).visibility = View.GONE
        val msg = getString(R.string.mivanix_comment_add)
        ToastHelper.showShortToast(context, msg)
        // The draft is cleared only after the post succeeds. The first page is then reloaded to
        // show the new comment and the server's count.
        setCommentTextField("")
        loadCommentsInternal(false)
    }

    override fun showDeletingLoading() {
        requireView().findViewById<ProgressBar>(R.id.add_comment_progress).visibility = View.VISIBLE
    }

    override fun showEmpty() {
        requireView().findViewById<ProgressBar>(R.id.add_comment_progress).visibility = View.GONE
    }

    /**
     * Runs after a delete: the count drops by one, without going below zero, and the new count is
     * shown and broadcast before the comment is removed from the adapter.
     */
    override fun showCommentReply(replyComment: Comment, result: String) {
        requireView().findViewById<ProgressBar>(R.id.add_comment_progress).visibility = View.GONE
        if (video.comments > 0L) {
            video.comments = video.comments - 1L
        }
        updateCommentCount()
        postCommentCountEvent()
        ToastHelper.showShortToast(context, result)
        adapter?.removeComment(replyComment)
    }

    override fun showLoading() {
        requireView().findViewById<StateLayout>(R.id.common_comment_list_container).switchState("LoadingState")
    }

    override fun error(e: Throwable) {
        // Any pending load-more spinner stops first, whether or not the error is shown.
        stopLoadMore()
        // If comments are already listed, a failed page keeps them and no error state is shown.
        if (null != adapter && adapter!!.getItemCount() > 0) {
            return
        }
        val rootView = requireView().findViewById<StateLayout>(R.id.common_comment_list_container)
        if (e is ApiException && ApiExceptionType.NETWORK_UNAVAILABLE.code == e.code) {
            rootView.switchState("NetErrorState")
        } else {
            // The exception state is registered before switching to it by name.
            rootView.switchToTag(ExceptionState())
            rootView.switchState("ExceptionState")
        }
    }

    private fun loadCommentsInternal(isLoadMore: Boolean) {
        if (isLoadMore) {
            // The next-page cursor is "publishAt,owner", taken from the last loaded comment, with
            // a page size of 10.
            val owner = video.owner.toString()
            val publishAt = comments.lastOrNull()?.publishAt
            val lastValue = "" + publishAt + "," + owner
            //加载评论
            presenter.loadComments(
                video.mediaId ?: "",
                lastValue,
                10,
                true
            )
        } else {
            // The first page uses the cursor "0".
            presenter.loadComments(video.mediaId ?: "", "0", 10, false)
        }
    }

    private fun updateCommentCount() {
        val commentCount = video.comments
        requireView().findViewById<TextView>(R.id.comment_counts).run {
            // The count is formatted into the comment_panel_title string.
            this.text = String.format(this@CommentFragment.resources.getString(R.string.comment_panel_title), commentCount)
        }
    }

    private fun showCommentList() {
        val rootView = requireView().findViewById<StateLayout>(R.id.common_comment_list_container)
        rootView.switchState(StateLayout.CORE_STATE)
        if (comments.isNotEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.layout_list_status_view).visibility =
                View.GONE
            //显示评论列表的地方
            requireView().findViewById<LoadMoreRecyclerView>(R.id.commentsRecyclerView)
                .visibility = View.VISIBLE
            // The adapter is created once over the shared comments list; later pages only notify
            // it of the change.
            if (adapter == null) {
                adapter = CommentAdapter(context, comments, commentListener)
                requireView().findViewById<LoadMoreRecyclerView>(R.id.commentsRecyclerView)
                    .setLinearLayoutManager()
                requireView().findViewById<LoadMoreRecyclerView>(R.id.commentsRecyclerView)
                    .setOnPullLoadMoreListener(object : LoadMoreRecyclerView.PullLoadMoreListener {
                        override fun onLoadMore() {
                            loadCommentsInternal(true)
                        }
                    })
                requireView().findViewById<LoadMoreRecyclerView>(R.id.commentsRecyclerView)
                    .setAdapter(adapter)
            }
            adapter?.notifyDataSetChanged()
        } else {
            // With no comments, the list is hidden and a status view with the no-comments text is
            // shown without its spinner.
            requireView().findViewById<TextView>(R.id.list_status_text_view)
                .setText(getString(R.string.mivanix_no_comments))
            requireView().findViewById<ProgressBar>(R.id.list_status_progress_bar).visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(R.id.layout_list_status_view).visibility =
                View.VISIBLE
            requireView().findViewById<LoadMoreRecyclerView>(R.id.commentsRecyclerView).visibility =
                View.GONE
        }
    }

    private fun stopLoadMore() {
        val recyclerView =
            view?.findViewById<LoadMoreRecyclerView>(R.id.commentsRecyclerView)
        // Finishes only a load-more that is in progress.
        if (recyclerView != null && recyclerView.isLoadMore) {
            recyclerView.finishLoadMore()
        }
    }

    override fun showComments(isLoadMore: Boolean, commnentOutput: CommnetOutput?) {
        // A null response changes nothing, not even the count.
        if (commnentOutput == null) {
            return
        }
        val commentList = commnentOutput.list
        total = commnentOutput.total //评论总数
        // A missing total counts as 0. The count is shown and broadcast even when the list itself
        // is null.
        video.comments = total ?: 0L
        updateCommentCount()
        postCommentCountEvent()
        if (commentList != null) {
            val commentSize = commentList.size

            val state =
                view?.findViewById<StateLayout>(R.id.common_comment_list_container)
            state?.switchState(StateLayout.CORE_STATE)
            // A first-page load replaces the list; a load-more appends to it.
            if (!isLoadMore) {
                comments.clear()
            }
            stopLoadMore()
            comments.addAll(commentList)
            showCommentList()
            // A full page of 10 or more allows another load. For example, 7 results end paging.
            requireView().findViewById<LoadMoreRecyclerView>(R.id.commentsRecyclerView)
                .setHasMore(commentSize >= 10)
        }
    }

    override fun onDestroyView() {
        // Removed with the view, so a closed sheet is no longer called back on every layout pass.
        activity?.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
        super.onDestroyView()
        // Detached after the view is gone, so later presenter results are not delivered to this
        // fragment.
        presenter.detachView()
    }

    private fun postCommentCountEvent() {
        // The event carries the media id and the current count so other screens can update it.
        val commentsEvent = CommentsEvent(
            video.mediaId ?: "",
            video.comments
        )
        EventBus.getDefault().post(commentsEvent)
    }

    //设置评论的TextField中的内容
    private fun setCommentTextField(newText: String) {
        // The send control is enabled only while there is draft text.
        requireView().findViewById<TextView>(R.id.tv_add_comment).isEnabled = newText.isNotEmpty()
        content = newText
    }
    interface DismissListener {
        fun onDismissed()
    }

    private var dismissListener: DismissListener? = null
    fun setDismissListener(listener: DismissListener) {
        dismissListener = listener
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        // The registered listener, if any, is told when the sheet closes, including the closes
        // from the blank area and the close icon.
        dismissListener?.onDismissed()
    }

    private val commentListener = object : CommentAdapter.CommentActionListener {
        override fun onReply(replyComment: Comment?) {
            // A reply tap is ignored while a draft exists, so the draft never changes its target
            // partway through.
            if (content.isEmpty()) {
                this@CommentFragment.replyComment = replyComment
                //回评论的地方
                showCommentDialogState(true)
            }
        }

        override fun onDelete(comment: Comment?) {
            if (comment != null) {
                // The presenter's result comes back through showCommentReply, which updates the
                // count and removes the comment.
                presenter.deleteComment(comment)
            }
        }
    }

    companion object {
        fun newInstance(video: Video, videoSource: Int, followId: String): CommentFragment {
            // The keys must match the reads in onCreate. The video is stored as a Serializable,
            // which onCreate casts back.
            val bundle = bundleOf(
                Pair("video", video),
                Pair("video_source", videoSource),
                Pair("followId", followId)
            )
            val fragment =
                CommentFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

}

// Call forms used above, mapped onto the current APIs.
