/*
 * Loads avatars, avatar frames and gender icons into image views, falling back to bundled default
 * images when the context or URL is missing.
 */
package `in`.mivanix.shortvideo.commonui.helper

import android.content.Context
import android.view.View
import android.widget.ImageView

import `in`.mivanix.shortvideo.commonui.R
import `in`.mivanix.shortvideo.util.ImageLoader

object AvatarHelper {

    /**
     * The object itself, for callers that write AvatarHelper.instance.
     */
    val instance: AvatarHelper
        get() = this


    // 加载头像
    fun showAvatar(context: Context?, url: String?, imageView: ImageView) {
        when {
            // A null context, or a null or empty URL, shows the default avatar without starting
            // any load.
            context == null || url.isNullOrEmpty() -> imageView.setImageResource(R.mipmap.avatar_default)
            else -> {
                // Sets a black shaped background before the cropped load, with the placeholder
                // resource passed in both image slots.
                imageView.setBackgroundResource(R.drawable.mivanix_shape_avatar_black_bg)
                ImageLoader.loadCroppedWithPlaceholder(
                    context,
                    url,
                    imageView,
                    R.mipmap.avatar_placeholder,
                    R.mipmap.avatar_placeholder
                )
            }
        }
    }

    /**
     * Same checks as showAvatar, but the view may be null and the image is loaded as a circle
     * bitmap.
     */
    fun loadAvatar(context: Context?, url: String?, view: ImageView?) {
        when {
            context == null || url.isNullOrEmpty() -> view?.setImageResource(R.mipmap.avatar_default)
            else -> {
                view?.setBackgroundResource(R.drawable.mivanix_shape_avatar_black_bg)
                ImageLoader.loadCircleBitmap(
                    context,
                    url,
                    view,
                    R.mipmap.avatar_placeholder,
                    R.mipmap.avatar_placeholder
                )
            }
        }
    }

    // 加载头像框
    fun showAvatarFrame(context: Context?, url: String?, imageView: ImageView) {
        when {
            // Missing input shows the default frame; otherwise the frame is loaded cropped with
            // its own placeholder.
            context == null || url.isNullOrEmpty() -> imageView.setImageResource(R.mipmap.avatar_frame_default)
            else -> {
                imageView.setBackgroundResource(R.drawable.mivanix_shape_avatar_black_bg)
                ImageLoader.loadCropped(context, url, imageView, R.mipmap.avatar_frame_placeholder)
            }
        }
    }

    // 加载性别标记
    fun showGenderIcon(gender: String?, view: ImageView?) {
        view ?: return
        // Only "m" and "f" map to an icon; null or any other value gives 0, which hides the view.
        val resId = when (gender) {
            "m" -> R.mipmap.mine_type_male
            "f" -> R.mipmap.mine_type_female
            else -> 0
        }
        if (resId == 0) {
            view.visibility = View.GONE
        } else {
            view.visibility = View.VISIBLE
            view.setImageResource(resId)
        }
    }

}
