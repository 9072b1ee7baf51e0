/*
 * Binds a list of Video records to full-screen playable list items and turns taps on those items
 * into callbacks on a VideoActionListener. For each holder, onBindViewHolder either shows a ban
 * mask or runs setupPlayer, bindVideoActions (counts, description, follow button and music cover),
 * setupLottieAssets and bindClicks, in that order. Player events flow back through the listener,
 * and playing or pausing drives the spinning music disc on the holder. Like, share and follow
 * state live partly in view tags and partly in the Video objects, and the click handlers read and
 * update those tags. likeClickCount and activeLikeAnimations are shared by every item's double-tap
 * heart animation, and resetLikeState clears them.
 */
package `in`.mivanix.shortvideo.ui.adapter

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView

import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.MivanixApplication
import `in`.mivanix.shortvideo.analytics.Analytics
import `in`.mivanix.shortvideo.commonui.commonview.richtext.RichTextView
import `in`.mivanix.shortvideo.commonui.commonview.richtext.callback.SpanAtUserCallBackListener
import `in`.mivanix.shortvideo.commonui.commonview.richtext.callback.SpanTopicCallBackListener
import `in`.mivanix.shortvideo.commonui.commonview.richtext.model.HashTagModel
import `in`.mivanix.shortvideo.commonui.commonview.richtext.model.UserModel
import `in`.mivanix.shortvideo.commonui.commonview.richtext.codec.MentionCodec
import `in`.mivanix.shortvideo.commonui.ext.ViewClickBinder
import `in`.mivanix.shortvideo.commonui.helper.AvatarHelper
import `in`.mivanix.shortvideo.commonui.widget.CustomDoubleClickView
import `in`.mivanix.shortvideo.commonui.widget.DebouncedClickListener
import `in`.mivanix.shortvideo.e.isDownloaded
import `in`.mivanix.shortvideo.text.ContextUtils
import `in`.mivanix.shortvideo.text.TextUtils2
import `in`.mivanix.shortvideo.text.ViewUtils
import `in`.mivanix.shortvideo.logging.Logger
import `in`.mivanix.shortvideo.network.response.bean.VIDEO_FOLLOW_STATUS
import `in`.mivanix.shortvideo.network.response.bean.Video
import `in`.mivanix.shortvideo.network.type.VideoSourceType
import `in`.mivanix.shortvideo.ui.activity.UserCenterActivity
import `in`.mivanix.shortvideo.ui.activity.VideoSetActivity
import `in`.mivanix.shortvideo.user.account.AccountSession
import `in`.mivanix.shortvideo.util.DimenUtils
import `in`.mivanix.shortvideo.util.ImageLoader
import `in`.mivanix.shortvideo.util.ScreenUtils
import `in`.mivanix.shortvideo.videoplayer.ijk.PlayerSetup
import `in`.mivanix.shortvideo.videoplayer.ijk.MivanixPlayer
import `in`.mivanix.video.togetuvideoplayer.callback.SimpleVideoCallBack
import `in`.mivanix.video.togetuvideoplayer.video.base.GSYBaseVideoPlayer

import org.apache.commons.text.StringEscapeUtils
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity

/**
 * All constructor arguments are nullable: a null video list gives zero items, and a null listener
 * drops every callback. autoPlayEnabled counts as on only when it is exactly true. sourceType is
 * compared by identity with VideoSourceType constants to pick the ban text, the hidden action
 * buttons and the analytics event names.
 */
class VideoPlayerAdapter(val context: Context?, private var videos: MutableList<Video>?, private var sourceType: VideoSourceType?, val listener: VideoActionListener?, private var autoPlayEnabled: Boolean?) : RecyclerView.Adapter<VideoPlayerAdapter.ViewHolder>() {
    /**
     * Counts double-tap heart animations that have started. showLikeAnimation reads it to pick the
     * left, centre or right animation, and wraps it back to 1 once it passes 6.
     */
    var likeClickCount: Int = 0
    /**
     * Incremented after each use, so every heart view added by showLikeAnimation gets a distinct
     * tag.
     */
    private var viewTagCounter: Long = 0
    /**
     * Set once in init from the identity hash of this adapter, then passed with the item position
     * to PlayerSetup.setupPlayer for each bound player.
     */
    var adapterId: String = ""
        private set
    /**
     * Heart views added by showLikeAnimation. The end listener matches against this list by tag
     * before it removes a view from the layout.
     */
    val activeLikeAnimations = ArrayList<LottieAnimationView?>()

    init {
        this.adapterId = System.identityHashCode(this).toString()
    }

    /**
     * No-op base listener, so the anonymous listeners below override only the callbacks they need.
     */
    private open inner class EmptyAnimatorListener : Animator.AnimatorListener {
        override fun onAnimationRepeat(animator: Animator?) {
        }

        override fun onAnimationCancel(animator: Animator?) {
        }

        override fun onAnimationEnd(animator: Animator?) {
        }

        override fun onAnimationStart(animator: Animator?) {
        }
    }

    /**
     * Looks up every child view once per inflated item, so binding and click code can reuse the
     * references while the holder is recycled.
     */
    inner class ViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val banMask: View = itemView.findViewById(R.id.video_ban_mask)
        val banInfo: TextView = itemView.findViewById(R.id.tv_video_ban_info)
        val banLink: TextView = itemView.findViewById(R.id.tv_video_ban_link)
        val banDelete: TextView = itemView.findViewById(R.id.tv_video_ban_delete)
        val videoPlayer: MivanixPlayer = itemView.findViewById(R.id.video_player)
        val startButton: LottieAnimationView = itemView.findViewById(R.id.start)
        val fullscreenLayout: View = itemView.findViewById(R.id.video_fullscreen_layout)
        val fullscreenButtonContainer: View = itemView.findViewById(R.id.video_fullscreen_button_container)
        val interactiveLayout: View = itemView.findViewById(R.id.video_interactive_layout)
        val likeLayout: View = itemView.findViewById(R.id.layout_video_like)
        val likeImage: ImageView = itemView.findViewById(R.id.img_video_like)
        val likeLottie: LottieAnimationView = itemView.findViewById(R.id.lottie_video_like)
        val likedLottie: LottieAnimationView = itemView.findViewById(R.id.lottie_video_liked)
        val likeCount: TextView = itemView.findViewById(R.id.tv_video_like_count)
        val commentLayout: View = itemView.findViewById(R.id.layout_video_comment)
        val commentImage: View = itemView.findViewById(R.id.img_video_comment)
        val commentLottie: LottieAnimationView = itemView.findViewById(R.id.lottie_video_comment)
        val commentCount: TextView = itemView.findViewById(R.id.tv_video_comment_count)
        val shareLayout: View = itemView.findViewById(R.id.layout_video_share)
        val shareImage: ImageView = itemView.findViewById(R.id.img_video_share)
        val shareLottie: LottieAnimationView = itemView.findViewById(R.id.lottie_video_share)
        val shareCount: TextView = itemView.findViewById(R.id.tv_video_share_count)
        val downloadLayout: View = itemView.findViewById(R.id.layout_video_download)
        private val downloadImage: View = itemView.findViewById(R.id.img_video_download)
        private val downloadLottie: LottieAnimationView = itemView.findViewById(R.id.lottie_video_download)
        val downloadFlag: View = itemView.findViewById(R.id.img_video_download_flag)
        val downloadCount: TextView = itemView.findViewById(R.id.tv_video_download_count)
        val moreLayout: View = itemView.findViewById(R.id.layout_video_more)
        private val moreImage: View = itemView.findViewById(R.id.img_video_more)

        /**
         * Created lazily by startMusicRotation and kept for the holder's lifetime, so later play
         * events start the same animator again.
         */
        var rotationAnimator: ObjectAnimator? = null
        val musicCdBg: View = itemView.findViewById(R.id.img_music_cd_bg)
        val musicCd: ImageView = itemView.findViewById(R.id.img_music_cd)
        val cdLottie: LottieAnimationView = itemView.findViewById(R.id.lottie_cd)
        val videoInfoLayout: View = itemView.findViewById(R.id.video_info_layout)
        val avatar: ImageView = itemView.findViewById(R.id.img_user_avatar)
        val addPoster: ImageView = itemView.findViewById(R.id.add_poster)
        private val followLottie: LottieAnimationView = itemView.findViewById(R.id.lottie_video_follow)
        val ownerName: TextView = itemView.findViewById(R.id.tv_video_owner_name)
        val description: RichTextView = itemView.findViewById(R.id.tv_video_desc)

        val doubleClickLayout: CustomDoubleClickView = itemView.findViewById(R.id.double_click_layout)
        val layoutVideo: FrameLayout = itemView.findViewById(R.id.layout_video)

        init {
            ViewClickBinder.applyCountStyle(likeCount)
            ViewClickBinder.applyCountStyle(commentCount)
            ViewClickBinder.applyCountStyle(shareCount)
            ViewClickBinder.applyCountStyle(downloadCount)
            // Padding depends on autoPlayEnabled. When it is true, the info layout gets a 65dp
            // bottom pad and the action column gets 50dp. Otherwise they get 15dp and 0. Example:
            // at density 2, autoplay on gives 130px and 100px.
            val padding = ScreenUtils.dpToPxInt(15)
            val bottomPadding = if (autoPlayEnabled == true) ScreenUtils.dpToPxInt(65) else padding
            val interactiveBottomPadding = if (autoPlayEnabled == true) ScreenUtils.dpToPxInt(50) else 0
            videoInfoLayout.setPadding(padding, padding, padding, bottomPadding)
            interactiveLayout.setPadding(0, 0, 0, interactiveBottomPadding)
        }
    }

    // 创建列表项
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // One layout serves every position, which matches the constant view type below.
        // attachToRoot is false because RecyclerView adds the item itself.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_video_play, parent, false)
        return ViewHolder(itemView)
    }

    // 绑定数据
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null list binds nothing, and a position past the end is ignored. A banned video gets
        // only the mask and ban text unless the list shows downloads. Player setup, actions and
        // click bindings are all skipped for it.
        val listTmp = videos ?: return
        if (position < listTmp.size) {
            val video = listTmp[position]
            if (this.sourceType !== VideoSourceType.SOURCE_DOWNLOAD && video.isBanned) {
                holder.banMask.visibility = View.VISIBLE
                bindBanState(holder)
                return
            }
            // The mask is hidden explicitly because a recycled holder may still show it from an
            // earlier banned video.
            holder.banMask.visibility = View.GONE
            setupPlayer(holder, holder.videoPlayer, video, position)
            bindVideoActions(holder, video)
            setupLottieAssets(holder)
            bindClicks(holder)
        }
    }

    override fun getItemCount(): Int {
        return videos?.size ?: 0
    }

    /**
     * Every item uses the same layout, so one constant type is returned.
     */
    override fun getItemViewType(position: Int): Int {
        return 1
    }

    /**
     * Drafts and local videos get no interaction buttons and ignore double-tap likes.
     */
    private val isDraftOrLocalSource: Boolean
        get() = this.sourceType === VideoSourceType.SOURCE_DRAFTS || this.sourceType === VideoSourceType.SOURCE_LOCAL

    /**
     * Selects the u10_ analytics event names instead of the u11_ ones.
     */
    private val isFeedSource: Boolean
        get() = this.sourceType === VideoSourceType.SOURCE_FEED

    /**
     * For the user's own posts, the ban text comes with a link and a delete button, which forward
     * to onBanLinkClick and onBanDeleteClick. Every other source shows only the generic ban text
     * and hides both buttons.
     */
    private fun bindBanState(holder: ViewHolder) {
        if (this.sourceType === VideoSourceType.SOURCE_POSTS) {
            holder.banInfo.text = context?.getString(R.string.mivanix_mine_video_ban_info)
            holder.banLink.visibility = View.VISIBLE
            holder.banLink.paint.isAntiAlias = true
            // underline
            holder.banLink.paint.flags = 8
            ViewClickBinder.bindClick(holder.banLink, object : View.OnClickListener {
                override fun onClick(v: View) {
                    listener?.onBanLinkClick()
                }
            })
            holder.banDelete.visibility = View.VISIBLE
            ViewClickBinder.bindClick(holder.banDelete, object : View.OnClickListener {
                override fun onClick(v: View) {
                    listener?.onBanDeleteClick()
                }
            })
            return
        }
        holder.banInfo.text = context?.getString(R.string.mivanix_video_ban_info)
        holder.banLink.visibility = View.GONE
        holder.banDelete.visibility = View.GONE
    }

    /**
     * Configures the player so it does not start after preparing; playback begins only when
     * something else starts it. Preparation starts here only when the application has preloading
     * turned on. Play and pause events also drive the music disc animation and hide the start
     * button.
     */
    private fun setupPlayer(holder: ViewHolder, player: MivanixPlayer, video: Video, position: Int) {
        PlayerSetup.setupPlayer(player, video, adapterId, position)
        player.setStartAfterPrepared(false)
        player.setVideoAllCallBack(object : SimpleVideoCallBack() {
            override fun onPrepared(event: String?, vararg params: Any?) {
                super.onPrepared(event, *params)
                listener?.onPlayerPrepared(player, event)
            }
        })
        player.setIPlayerListener(object : MivanixPlayer.PlayerListener {
            override fun onPlayCountChanged(position: Int, count: Int) {
                listener?.onPlayCountChanged(player, count)
            }

            override fun onPlaying(duration: Int) {
                holder.startMusicRotation(video)
                holder.startButton.visibility = View.GONE
            }

            override fun onPaused(duration: Int) {
                holder.stopMusicRotation(video)
            }

            override fun onProgress(source: MivanixPlayer?, progress: Int, secondaryProgress: Int, currentPosition: Int, duration: Int) {
                listener?.onPlaybackProgress(source, progress, secondaryProgress, currentPosition, duration)
            }
        })
        if (MivanixApplication.instance.isPreloadEnabled()) {
            player.prepare()
        }
    }

    /**
     * Shows or hides the action column and the info overlay together. status is a View visibility
     * constant.
     */
    private fun setIconVisibility(holder: ViewHolder, status: Int) {
        holder.interactiveLayout.visibility = status
        holder.videoInfoLayout.visibility = status
    }

    private fun bindVideoActions(holder: ViewHolder, video: Video) {
        // These layouts are hidden for draft, local or banned videos and shown otherwise.
        if (isDraftOrLocalSource || video.isBanned) {
            setIconVisibility(holder, View.GONE)
        } else {
            setIconVisibility(holder, View.VISIBLE)
        }
        // Own posts swap share and download for the more button. For other sources these three
        // layouts are left as they already are.
        if (this.sourceType === VideoSourceType.SOURCE_POSTS) {
            holder.shareLayout.visibility = View.GONE
            holder.downloadLayout.visibility = View.GONE
            holder.moreLayout.visibility = View.VISIBLE
        }
        // The fullscreen entry starts hidden on every bind. The single-tap handler shows it again
        // only when playback is paused on a landscape surface.
        holder.fullscreenLayout.visibility = View.GONE
        bindVideoInfo(holder, video)
        AvatarHelper.showAvatar(context, video.avatar, holder.avatar)
        bindMusicCover(holder.musicCd, holder.musicCdBg, video)
    }

    /**
     * A blank music URL hides the disc and its background with INVISIBLE, which keeps their space
     * in the layout. Otherwise the disc shows the cover URL as a circle, or the default circular
     * music icon when the cover URL is blank.
     */
    private fun bindMusicCover(imageView: ImageView?, musicCoverBg: View?, video: Video?) {
        if (TextUtils2.isBlank(video?.musicUrl)) {
            musicCoverBg?.visibility = View.INVISIBLE
            imageView?.visibility = View.INVISIBLE
            return
        }
        musicCoverBg?.visibility = View.VISIBLE
        imageView?.visibility = View.VISIBLE
        val url: String? = video?.musicCoverUrl

        if (url.isNullOrBlank() || context == null || imageView == null) {
            ImageLoader.loadResource(context!!, R.mipmap.mivanix_default_music_icon_circle, imageView as ImageView)
        } else {
            val musicCoverUrl: String? = video?.musicCoverUrl ?: ""
            ImageLoader.loadCircle(context, musicCoverUrl!!, imageView, R.mipmap.mivanix_default_music_icon_circle)
        }
    }

    /**
     * Colors mentions and hashtags and wires their taps to the user center screen and the hashtag
     * video set screen. It then converts the maps into span models for setRichText. Mentions map
     * to UserModel(value, key) while hashtags map to HashTagModel(key, value), so the two maps are
     * read in opposite argument order. The hashtag show event is logged once per bind whenever at
     * least one hashtag exists.
     */
    private fun bindDescription(desSpanView: RichTextView, desText: String?, topicItems: Map<String, String>?, atUserItems: LinkedHashMap<String, String>?) {
        if (context != null) {
            desSpanView.setAtColor(ContextCompat.getColor(context, R.color.mivanix_yellow_ffdd00))
            desSpanView.setTopicColor(ContextCompat.getColor(context, R.color.mivanix_yellow_ffdd00))
        }
        desSpanView.setSpanAtUserCallBackListener(object : SpanAtUserCallBackListener {
            override fun onAtUserClick(view: View, userModel: UserModel?) {
                if (userModel != null) {
                    UserCenterActivity.launch(this@VideoPlayerAdapter.context as? Activity, userModel.id, "u34")
                }
            }
        })
        desSpanView.setSpanTopicCallBackListener(object : SpanTopicCallBackListener {
            override fun onTopicClick(view: View, topicModel: HashTagModel?) {
                if (topicModel != null) {
                    Analytics.getInstance().logEvent(if (isFeedSource) "u10_VideoDescHashtag_Click" else "u11_VideoDescHashtag_Click")
                    val activity = this@VideoPlayerAdapter.context as? Activity
                    // Nothing starts when the context is not an Activity, because the as? cast
                    // yields null.
                    activity?.startActivity<VideoSetActivity>("video_set_type" to "type_hash_tag", "hash_tag_id" to topicModel.id)
                }
            }
        })
        val users: MutableList<UserModel> = ArrayList()
        if (atUserItems != null && atUserItems.isNotEmpty()) {
            for (user in atUserItems.entries) {
                users.add(UserModel(user.value, user.key))
            }
        }
        val topics: MutableList<HashTagModel> = ArrayList()
        if (topicItems != null && topicItems.isNotEmpty()) {
            for (topic in topicItems.entries) {
                topics.add(HashTagModel(topic.key, topic.value))
            }
            if (topics.isNotEmpty()) {
                Analytics.getInstance().logEvent(if (isFeedSource) "u10_VideoDescHashtag_Show" else "u11_VideoDescHashtag_Show")
            }
        }
        desSpanView.setRichText(desText, users, topics)
    }

    /**
     * Copies counters and flags from the Video into the holder. likeImage.tag holds video.voted
     * and shareLayout.tag holds the Video itself. The click handlers in bindClicks read these tags
     * rather than the list.
     */
    private fun bindVideoInfo(holder: ViewHolder, video: Video) {
        holder.likeImage.tag = video.voted
        holder.likeImage.setImageResource(if (video.isLiked) R.mipmap.mivanix_video_likes_checked else R.mipmap.mivanix_video_likes_unchecked)
        holder.likeCount.text = TextUtils2.formatCount(video.votes)
        holder.downloadCount.text = TextUtils2.formatCount(video.downloads)
        holder.downloadCount.tag = video.downloads
        holder.downloadFlag.visibility = if (video.isDownloaded) View.VISIBLE else View.GONE
        holder.commentCount.text = TextUtils2.formatCount(video.comments)
        holder.shareCount.text = TextUtils2.formatCount(video.shares)
        holder.shareLayout.tag = video
        // An unshared video shows the WhatsApp share icon. Once shared, it shows the generic share
        // icon, which the share click also sets.
        if (video.isShared) {
            holder.shareImage.setImageResource(R.mipmap.mivanix_video_share_icon)
        } else {
            holder.shareImage.setImageResource(R.mipmap.video_share_whatsapp)
        }
        if (video.ownerName != null) {
            // With a null context the format string is empty, so the name text becomes empty.
            holder.ownerName.text = String.format(context?.getString(R.string.mivanix_user_name) ?: "", video.ownerName)
        } else {
            holder.ownerName.text = ""
        }
        if (video.description != null) {
            holder.description.visibility = View.VISIBLE
            // If unescaping throws, des stays empty and only the logged error remains, so mention
            // decoding starts from an empty string.
            var des: String = ""
            try {
                des = StringEscapeUtils.unescapeJava(video.description)
            } catch (t: Throwable) {
                Logger.logError("unescapeJava failed " + t.message + ", " + t.toString())
            }
            // The mention map is parsed from atUser. The mention markers in the text are then
            // decoded with the same atUser and hashtag data, and both results go to
            // bindDescription.
            val entrySet = MentionCodec.parseMentionMap(video.atUser)
            des = MentionCodec.decodeMentionsWith(des, video.atUser, video.hashTagMap)
            bindDescription(holder.description, des, video.hashTagMap, entrySet)
        } else {
            holder.description.text = ""
            // INVISIBLE rather than GONE keeps the description's space in the layout.
            holder.description.visibility = View.INVISIBLE
        }
        updateFollowButton(holder.addPoster, video)
    }

    /**
     * Shows the follow button only when the follow status is none of FOLLOW, FRIENDS or SELF and
     * the video owner is not the current user. The tag is set to true when the button is shown and
     * to false for followed statuses. bindClicks checks the tag before reporting a follow click.
     * In the own-video branch the tag is not changed.
     */
    fun updateFollowButton(addPoster: ImageView?, video: Video?) {
        if (VIDEO_FOLLOW_STATUS.FOLLOW.code != video?.followStatus &&
                VIDEO_FOLLOW_STATUS.FRIENDS.code != video?.followStatus &&
                VIDEO_FOLLOW_STATUS.SELF.code != video?.followStatus) {
            if (getUserId() == video?.owner.toString()) {
                addPoster?.visibility = View.INVISIBLE
                return
            }
            addPoster?.visibility = View.VISIBLE
            addPoster?.tag = true
            addPoster?.setImageResource(R.mipmap.add_follow)
        } else {
            addPoster?.visibility = View.INVISIBLE
            addPoster?.tag = false
        }
    }

    /**
     * Scales a landscape surface to the screen width. Example: a 1080x608 surface on a 1440px-wide
     * screen gives 608*1440/1080 = 810px for the target height. A portrait or square surface hides
     * the target instead. With a null context the height becomes 0.
     */
    private fun fitVideoViewInstance(parentWidth: Int, parentHeight: Int, targetView: View?) {
        if (parentWidth > parentHeight) {
            val height = parentHeight * (if (context != null) ContextUtils.getScreenWidth(context) else 0) / parentWidth
            if (targetView != null) {
                ViewUtils.setHeight(targetView, height)
            }
        } else if (targetView != null) {
            targetView.visibility = View.GONE
        }
    }

    /**
     * Points each icon animation at the shared image folder and pairs it with the static icon it
     * temporarily replaces.
     */
    private fun setupLottieAssets(holder: ViewHolder) {
        holder.likeLottie.imageAssetsFolder = "lottie/images/"
        bindAnimationListener(holder.likeLottie, holder.likeImage)
        holder.likedLottie.imageAssetsFolder = "lottie/images/"
        bindAnimationListener(holder.likedLottie, holder.likeImage)
        holder.commentLottie.imageAssetsFolder = "lottie/images/"
        bindAnimationListener(holder.commentLottie, holder.commentImage)
        holder.shareLottie.imageAssetsFolder = "lottie/images/"
        bindAnimationListener(holder.shareLottie, holder.shareImage)
    }

    /**
     * Existing listeners are removed first, so rebinding a recycled holder does not stack
     * listeners on the same animation view. While the animation runs, the static icon is hidden.
     * On end or cancel, the icon returns and the animation view hides.
     */
    private fun bindAnimationListener(lottieView: LottieAnimationView?, contextView: View?) {
        if (lottieView == null || contextView == null) {
            return
        }
        lottieView.removeAllAnimatorListeners()
        lottieView.addAnimatorListener(object : EmptyAnimatorListener() {
            public override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                contextView.visibility = View.GONE
            }

            public override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                contextView.visibility = View.VISIBLE
                lottieView.visibility = View.GONE
            }

            public override fun onAnimationCancel(animation: Animator?) {
                super.onAnimationCancel(animation)
                contextView.visibility = View.VISIBLE
                lottieView.visibility = View.GONE
            }
        })
    }

    /**
     * Attaches the per-item tap handlers on every bind. setOnClickListener replaces the tap
     * listener left on the double-click layout by an earlier bind.
     */
    private fun bindClicks(holder: ViewHolder) {
        holder.doubleClickLayout.setOnClickListener(object : DebouncedClickListener() {
            override fun onSingleClick(v: View) {
                // The state is read after toggling, so CURRENT_STATE_PAUSE here means this tap
                // paused playback.
                holder.videoPlayer.togglePlayPause()
                val player = holder.videoPlayer.currentPlayer
                // In state CURRENT_STATE_PAUSE the start button is shown, plus the fullscreen entry
                // for a landscape surface. Any other state hides both.
                if (player.currentState == GSYBaseVideoPlayer.CURRENT_STATE_PAUSE) {
                    holder.startButton.visibility = View.VISIBLE
                    if (!holder.startButton.isAnimating) {
                        holder.startButton.playAnimation()
                    }
                    // The surface size is read at tap time. A missing container counts as 0x0 and
                    // so takes the portrait branch.
                    val surfaceContainer = holder.videoPlayer.findViewById<View>(R.id.surface_container)
                    val height = surfaceContainer?.height ?: 0
                    val width = surfaceContainer?.width ?: 0
                    if (width > height) {
                        fitVideoViewInstance(width, height, holder.fullscreenLayout)
                        holder.fullscreenLayout.visibility = View.VISIBLE
                    } else {
                        holder.fullscreenLayout.visibility = View.GONE
                    }
                } else {
                    holder.startButton.visibility = View.GONE
                    holder.startButton.cancelAnimation()
                    holder.fullscreenLayout.visibility = View.GONE
                }
            }

            // A double-tap always plays a heart at the touch point, but it can only like, never
            // unlike. Tag 0 becomes 1 and onLikeChanged(true, true) fires, while an already liked
            // video stays liked. Drafts and local videos ignore double-taps.
            override fun onDoubleClick(v: View) {
                if (!isDraftOrLocalSource) {
                    showLikeAnimation(holder, (v as? CustomDoubleClickView)?.getmCurrentX() ?: 0f, (v as? CustomDoubleClickView)?.getmCurrentY() ?: 0f, v as? CustomDoubleClickView)
                    if (holder.likeImage.tag == 0) {
                        holder.likeImage.tag = 1
                        holder.likeImage.setImageResource(R.mipmap.mivanix_video_likes_checked)
                        listener?.onLikeChanged(true, true)
                    }
                    var videoId: String? = null
                    try {
                        // adapterPosition is NO_POSITION (-1) while the holder has no position, so
                        // get throws. The exception is logged and the event goes out with a null
                        // video id.
                        videoId = videos?.get(holder.adapterPosition)?.mediaId
                    } catch (e: Exception) {
                        Logger.logException(e)
                    }

                    Analytics.getInstance().logVideoEvent("VP_Like_DoubleClick", videoId)
                }
            }
        })
        ViewClickBinder.bindClick(holder.ownerName, object : View.OnClickListener {
            override fun onClick(v: View) {
                Analytics.getInstance().logEvent(if (isFeedSource) "u10_NicknamClickto27_Amount" else "u11_HeadClickto27_Amount")
                listener?.onUserNameClick()
            }
        })
        ViewClickBinder.bindClick(holder.avatar, object : View.OnClickListener {
            override fun onClick(v: View) {
                Analytics.getInstance().logEvent(if (isFeedSource) "u10_HeadClickto27_Amount" else "u11_HeadClickto27_Amount")
                listener?.onAvatarClick()
            }
        })
        ViewClickBinder.bindClick(holder.addPoster, object : View.OnClickListener {
            override fun onClick(v: View) {
                // A missing tag counts as true, so the follow click is reported unless
                // updateFollowButton marked the poster as already followed.
                if (holder.addPoster.tag as Boolean? ?: true) {
                    Analytics.getInstance().logEvent(if (isFeedSource) "u10_Follow_Click" else "u11_Follow_Click")
                    listener?.onFollowClick()
                }
            }
        })
        // A tap toggles the like, and isLiked holds the new state: tag 0 (not liked) gives true,
        // and any other tag gives false. Example: with tag 0, the tap plays likedLottie, sets the
        // checked icon, reports onLikeChanged(true, false) and stores 1.
        holder.likeLayout.onClick {
            val isLiked = !(holder.likeImage.tag != 0);
            if (isLiked) {
                if (!holder.likedLottie.isAnimating) {
                    holder.likedLottie.visibility = View.VISIBLE;
                    holder.likedLottie.playAnimation()
                }
            } else {
                if (!holder.likeLottie.isAnimating) {
                    holder.likeLottie.visibility = View.VISIBLE;
                    holder.likeLottie.playAnimation()
                }
            }
            holder.likeImage.setImageResource(if (isLiked) R.mipmap.mivanix_video_likes_checked else R.mipmap.mivanix_video_likes_unchecked)
            listener?.onLikeChanged(isLiked, false)
            holder.likeImage.tag = if(isLiked) 1 else 0
        }
        ViewClickBinder.bindClick(holder.commentLayout, object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!holder.commentLottie.isAnimating) {
                    holder.commentLottie.visibility = View.VISIBLE
                    holder.commentLottie.playAnimation()
                }
                listener?.onCommentClick()
            }
        })
        ViewClickBinder.bindClick(holder.shareLayout, object : View.OnClickListener {
            override fun onClick(v: View) {
               // The Video stored on the tag by bindVideoInfo is changed here. The share animation
               // plays only when the video was already shared before this tap, and then isShared
               // is set to true.
               val tag = holder.shareLayout.tag
                (tag as? Video)?.apply {
                   if (isShared && !holder.shareLottie.isAnimating) {
                       holder.shareLottie.visibility = View.VISIBLE
                       holder.shareLottie.playAnimation()
                   }
                    isShared = true
                }
                holder.shareImage.setImageResource(R.mipmap.mivanix_video_share_icon)
                listener?.onShareClick()
            }
        })
        // The more button, shown for own posts, reports the same callback as share.
        ViewClickBinder.bindClick(holder.moreLayout, object : View.OnClickListener {
            override fun onClick(v: View) {
                listener?.onShareClick()
            }
        })
        ViewClickBinder.bindClick(holder.downloadLayout, object : View.OnClickListener {
            override fun onClick(v: View) {
                listener?.onDownloadClick()
            }
        })


        ViewClickBinder.bindClick(holder.musicCdBg, object : View.OnClickListener {
            override fun onClick(v: View) {
                listener?.onMusicClick()
            }
        })

        ViewClickBinder.bindClick(holder.fullscreenButtonContainer, object : View.OnClickListener {
            override fun onClick(v: View) {
                listener?.onFullscreenClick()
            }
        })

    }

    /**
     * Finds the download views inside the given item view and plays the download animation. It
     * does nothing when any view is missing, when the downloaded flag is already not GONE, or when
     * the animation is already running. On end or cancel, the static icon returns, the animation
     * hides and the downloaded flag is made visible.
     */
    fun playDownloadAnimation(itemView: View?) {

        if (itemView == null) {
            return
        }
        val imageView = itemView.findViewById(R.id.img_video_download)
                as ImageView?
        val downloadFlag = itemView.findViewById(R.id.img_video_download_flag)
                as ImageView?
        val downloadLottie = itemView.findViewById(R.id.lottie_video_download)
                as LottieAnimationView?
        if (imageView == null || downloadFlag == null || downloadLottie == null || downloadFlag.visibility != View.GONE) {
            return
        }
        if (downloadLottie.isAnimating) {
            return
        }
        downloadLottie.imageAssetsFolder = "lottie/images/"
        downloadLottie.addAnimatorListener(object : EmptyAnimatorListener() {
            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                imageView.visibility = View.GONE
            }

            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                imageView.visibility = View.VISIBLE
                downloadLottie.visibility = View.GONE
                if (downloadFlag.visibility != View.VISIBLE) {
                    downloadFlag.visibility = View.VISIBLE
                }
            }

            override fun onAnimationCancel(animation: Animator?) {
                super.onAnimationCancel(animation)
                imageView.visibility = View.VISIBLE
                downloadLottie.visibility = View.GONE
                if (downloadFlag.visibility != View.VISIBLE) {
                    downloadFlag.visibility = View.VISIBLE
                }
            }
        })
        downloadLottie.visibility = View.VISIBLE
        downloadLottie.playAnimation()
    }

    /**
     * Plays the follow animation over the follow button. Start hides the button and end hides the
     * animation, so both stay hidden. Cancel restores the button only while videoDetail's follow
     * status is still none of FOLLOW, FRIENDS or SELF. An animation that is already running is not
     * restarted.
     */
    fun playFollowAnimation(add: ImageView?, addLottie: LottieAnimationView?, videoDetail: Video?) {
        addLottie?.addAnimatorListener(object : EmptyAnimatorListener() {
            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                add?.visibility = View.GONE
            }

            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                addLottie?.visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator?) {
                super.onAnimationCancel(animation)
                if (VIDEO_FOLLOW_STATUS.FOLLOW.code != videoDetail?.followStatus && VIDEO_FOLLOW_STATUS.FRIENDS.code != videoDetail?.followStatus && VIDEO_FOLLOW_STATUS.SELF.code != videoDetail?.followStatus) {
                    add?.visibility = View.VISIBLE
                } else {
                    add?.visibility = View.GONE
                }
            }
        })
        if (addLottie != null && !addLottie.isAnimating) {
            addLottie.visibility = View.VISIBLE
            addLottie.playAnimation()
        }
    }

    /**
     * Callbacks through which list items report user actions and player events. Every call site
     * uses a null-safe call, so a null listener drops them.
     */
    interface VideoActionListener {
        /**
         * fromDoubleClick is true only on the double-tap path, which only ever reports liked =
         * true.
         */
        fun onLikeChanged(liked: Boolean, fromDoubleClick: Boolean)
        fun onAvatarClick()
        fun onFollowClick()
        fun onBanLinkClick()
        fun onBanDeleteClick()
        fun onCommentClick()
        fun onShareClick()
        fun onMusicClick()
        fun onFullscreenClick()
        fun onPlayCountChanged(player: MivanixPlayer?, count: Int)
        fun onPlaybackProgress(player: MivanixPlayer?, progress: Int, secondaryProgress: Int, currentPosition: Int, duration: Int)
        fun onUserNameClick()
        fun onDownloadClick()
        fun onPlayerPrepared(player: MivanixPlayer?, url: String?)
    }

    /**
     * Resets the heart animation cycle to its start and drops the tracked views.
     */
    fun resetLikeState() {
        likeClickCount = 0
        activeLikeAnimations.clear()
    }

    /**
     * Places a 200dp view centred on the touch point, with left and top margins 100dp before x and
     * y. Example: with dpToPx(100f) = 300 and x = 500, leftMargin is 200. The right and bottom
     * margins are x and y plus 400dp.
     */
    private fun positionLikeParams(x: Float, y: Float, src: FrameLayout.LayoutParams): FrameLayout.LayoutParams {
        (src as ViewGroup.MarginLayoutParams).leftMargin = x.toInt() - DimenUtils.dpToPx(100f)
        src.topMargin = y.toInt() - DimenUtils.dpToPx(100f)
        src.rightMargin = x.toInt() + DimenUtils.dpToPx(400f)
        src.bottomMargin = y.toInt() + DimenUtils.dpToPx(400f)
        return src
    }

    /**
     * Adds the double-click view's displayView as a 200dp heart animation at the touch point
     * inside layoutVideo, tags it with the next counter value and tracks it in
     * activeLikeAnimations. It returns without effect when there is no displayView, and it
     * requires a non-null holder.
     */
    private fun showLikeAnimation(holder: ViewHolder?, x: Float, y: Float, view: CustomDoubleClickView?) {
        val displayView = view?.displayView ?: return
        displayView.tag = viewTagCounter++
        activeLikeAnimations.add(displayView)

        var v: LottieAnimationView? = displayView
        val w = DimenUtils.dpToPx(200f)
        val h = DimenUtils.dpToPx(200f)
        var params = FrameLayout.LayoutParams(w, h)

        // The view is added with plain 200dp params first and then given the margins from
        // positionLikeParams.
        holder?.layoutVideo!!.addView(v, params)
        v?.layoutParams = positionLikeParams(x, y, params)
        v?.requestLayout()

        v?.visibility = View.VISIBLE
        v?.addAnimatorListener(object : EmptyAnimatorListener() {
            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                // Counting happens at animation start, after the animation file has been chosen
                // below. The choice therefore uses the count from before this tap.
                likeClickCount++
            }

            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                v?.visibility = View.GONE

                // Wraps the cycle: the seventh started animation brings the count to 7, and its
                // end resets the count to 1.
                if (likeClickCount > 6) {
                    likeClickCount = 1
                }

                // Removes the finished view from the layout by matching its tag, then clears v so
                // later checks in the loop do not match again.
                for (item in activeLikeAnimations) {
                    if (v?.tag == item?.tag) {
                        holder?.layoutVideo.removeView(v)
                        v = null
                    }
                }
            }
        })

        // cycle through left, centre and right like animations
        when (likeClickCount) {
            // Example from a count of 0: the first three taps (count 0, 1, 2) use the left file.
            // The next two (3, 4) use the centre file, and the two after that (5, 6) use the right
            // file.
            1, 2 -> v?.setAnimation("lottie/lottie_video_click_like_left8.json")
            3, 4 -> v?.setAnimation("lottie/lottie_video_click_like.json")
            5, 6 -> v?.setAnimation("lottie/lottie_video_click_like_right8.json")
            else -> v?.setAnimation("lottie/lottie_video_click_like_left8.json")
        }

        v?.playAnimation()
    }


    /**
     * Returns the logged-in user's id, or the application's default user id when the session id is
     * blank. updateFollowButton compares it with the video owner.
     */
    fun getUserId(): String {
        var userId = AccountSession.getInstance().userId
        if (TextUtils2.isBlank(userId)) {
            userId = MivanixApplication.instance.defaultUserId
        }
        return userId
    }



    /**
     * Runs on every onPlaying event. The disc overlay animation loops forever, but only for videos
     * with music. The disc image rotates in all cases: one full turn per 8000 ms at constant
     * speed, repeating without end.
     */
    private fun ViewHolder.startMusicRotation(video: Video?) {
        if (!TextUtils2.isBlank(video?.musicUrl)) {
            this.cdLottie.visibility = View.VISIBLE
            this.cdLottie.setImageAssetsFolder("lottie/images/")
            this.cdLottie.setAnimation("lottie/lottie_cd.json")
            this.cdLottie.setRepeatCount(ValueAnimator.INFINITE)
            this.cdLottie.playAnimation()
        }
        if (this.rotationAnimator == null) {
            this.rotationAnimator = ObjectAnimator.ofFloat(this.musicCd, View.ROTATION, 0f, 360f)
            this.rotationAnimator?.duration = 8000
            this.rotationAnimator?.repeatCount = ValueAnimator.INFINITE
            this.rotationAnimator?.interpolator = LinearInterpolator()
        }
        this.rotationAnimator?.start()
    }

    /**
     * Mirrors startMusicRotation: the overlay animation is hidden and cancelled only for videos
     * with music, while the rotation is cancelled in all cases.
     */
    private fun ViewHolder.stopMusicRotation(video: Video?) {
        if (!TextUtils2.isBlank(video?.musicUrl)) {
            this.cdLottie.visibility = View.GONE
            this.cdLottie.cancelAnimation()
        }
        this.rotationAnimator?.cancel()
    }

}
