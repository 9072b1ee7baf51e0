/*
 * Wraps Glide to load images from urls, Uris or drawable resources into ImageViews, or as bitmaps
 * handed to an ImageCallback. Most url methods build a RequestOptions with placeholder, error,
 * size or shape settings and pass it to loadWithOptions. loadWithOptions skips empty urls,
 * rewrites the url through ImageUrlUtils.buildUrl for the target view, and then starts Glide. The
 * nested listeners and target hook into request completion to report results, hide a companion
 * view, tag the view, or draw a circle.
 */
package `in`.mivanix.shortvideo.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.support.annotation.DrawableRes
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.target.Target
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.logging.Logger
import `in`.mivanix.shortvideo.text.TextUtils2

object ImageLoader {
    /**
     * Receives the outcome of loadBitmap: onSuccess gets the decoded bitmap, and onFailure is
     * called with no details of the error.
     */
    interface ImageCallback {
        fun onSuccess(bitmap: Bitmap?)
        fun onFailure()
    }

    /**
     * Shows a loaded bitmap as a circle, because a RoundedBitmapDrawable with isCircular set uses
     * half the shorter edge as its corner radius, so a 120x80 bitmap gets radius 40. The drawable
     * is set on view, while view1 is the view handed to BitmapImageViewTarget.
     */
    class CircleBitmapTarget(private val context: Context, private val view: ImageView, view1: ImageView) : BitmapImageViewTarget(view1) {
        override fun setResource(resource: Bitmap?) {
            val circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.resources, resource)
            circularBitmapDrawable.isCircular = true
            view.setImageDrawable(circularBitmapDrawable)
        }
    }

    /**
     * Forwards Glide's result to an ImageCallback. Both methods return true, which tells Glide the
     * event is handled and keeps it from being passed on to the target.
     */
    private class BitmapCallbackListener(private val callback: ImageCallback) : RequestListener<Bitmap> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
            callback.onFailure()
            return true
        }

        override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            callback.onSuccess(resource)
            return true
        }

    }

    // 自己决定是否要隐藏
    private class HideViewListener(private val view: View?) : RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
            return false
        }

        /**
         * Once the image is ready, a visible companion view is set to GONE, while an invisible or
         * null view is left as it is. Returning false in both methods lets Glide still set the
         * drawable or error image on the target.
         */
        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            if (view != null && view.visibility == View.VISIBLE) {
                view.visibility = View.GONE
            }
            return false
        }

    }

    /**
     * After a successful load, stores the url as the caller passed it, not the rebuilt one, on the
     * view under R.id.imageloader_uri. A failure leaves the previous tag in place, and returning
     * false keeps Glide's normal display of the result.
     */
    private class UriTagListener(private val view: ImageView, private val url: String?) : RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
            return false
        }

        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            view.setTag(R.id.imageloader_uri, url)
            return false
        }
    }

    /**
     * No options are passed, so Glide's defaults apply and no placeholder or error image is shown.
     */
    fun load(context: Context, url: String?, targetView: ImageView) {
        loadWithOptions(context, url, targetView, null)
    }

    fun loadBitmap(context: Context, url: String?, width: Int, height: Int, listener: ImageCallback) {
        // The FutureTarget returned by submit is not kept, so the result reaches the caller only
        // through the listener. The bitmap is decoded at width by height rather than at any view's
        // size.
        Glide.with(context).asBitmap().load(url).listener(BitmapCallbackListener(listener)).submit(width, height)
    }

    /**
     * 加载圆角图片
     *
     * @param radius 圆角半径
     */
    fun loadRounded(context: Context?, url: String?, targetView: ImageView, @DrawableRes placeholder: Int, @DrawableRes error: Int, radius: Int) {
        // A null context ends the call without loading, so the view keeps its current image.
        context ?: return
        val options = RequestOptions().apply {
            placeholder(placeholder)
            error(error)
            centerInside()
            // The Int radius becomes a float here, and RoundedCropTransformation truncates it back
            // to an Int when rounding.
            transform(RoundedCropTransformation(radius.toFloat()))
        }
        loadWithOptions(context, url, targetView, options)
    }

    private fun loadWithOptions(context: Context, url: String?, view: ImageView, options: RequestOptions?) {
        // A null or empty url returns before any Glide call, so the view is not cleared and no
        // placeholder is set.
        if (TextUtils.isEmpty(url)) {
            return
        }
        // The url is rewritten for this view by ImageUrlUtils, and a null result becomes an empty
        // string that Glide is given as the model.
        val autoFixUrl = ImageUrlUtils.buildUrl(view, url) ?: ""
        Logger.d("autoFixUrl $autoFixUrl")
        if (options != null) {
            Glide.with(context).load(autoFixUrl).apply(options).into(view)
        } else {
            Glide.with(context).load(autoFixUrl).into(view)
        }
    }

    fun loadWithPlaceholderAndError(context: Context?, url: String?, targetView: ImageView, @DrawableRes placeholder: Int, @DrawableRes error: Int) {
        context ?: return
        val options = RequestOptions().placeholder(placeholder).error(error)
        loadWithOptions(context, url, targetView, options)
    }

    fun loadWithPlaceholder(context: Context, url: String?, targetView: ImageView, @DrawableRes placeholder: Int) {
        val options = RequestOptions().placeholder(placeholder)
        loadWithOptions(context, url, targetView, options)
    }

    fun loadCircle(context: Context, url: String?, targetView: ImageView, @DrawableRes placeholder: Int) {
        val options = RequestOptions()
                .placeholder(placeholder)
                .transform(CropCircleTransformation())
        loadWithOptions(context, url, targetView, options)
    }

    fun loadCropped(context: Context, url: String?, targetView: ImageView, @DrawableRes placeholder: Int) {
        val options = RequestOptions()
                .placeholder(placeholder)
                .transform(CropCircleTransformation2())
        loadWithOptions(context, url, targetView, options)
    }

    /**
     *  hide [view] when loading finished if necessary
     */
    fun loadWithFade(context: Context, url: String?, targetView: ImageView, view: View?, crossFade: Boolean) {
        // Only a blank url is checked here, and the url goes to Glide as given, without
        // ImageUrlUtils rewriting.
        if (TextUtils2.isBlank(url)) {
            return
        }
        // crossFade only chooses the scale type: true gives centerCrop and false gives fitCenter,
        // and no transition is set.
        val requestOptions = RequestOptions()
        if (crossFade) {
            requestOptions.centerCrop()
        } else {
            requestOptions.fitCenter()
        }
        // Glide is bound to the application context, so this request is not tied to an activity's
        // lifecycle.
        Glide.with(context.applicationContext)
                .applyDefaultRequestOptions(requestOptions)
                .load(url).listener(HideViewListener(view))
                .into(targetView)
    }

    private fun loadUriWithOptions(context: Context, uri: Uri?, view: ImageView, options: RequestOptions?) {
        // A null Uri returns without loading anything.
        if (uri == null) {
            return
        }
        if (options != null) {
            Glide.with(context).load(uri).apply(options).into(view)
        } else {
            Glide.with(context).load(uri).into(view)
        }
    }

    fun loadUri(context: Context, uri: Uri?, targetView: ImageView, @DrawableRes placeholder: Int, @DrawableRes error: Int) {
        val options = RequestOptions().placeholder(placeholder).error(error)
        loadUriWithOptions(context, uri, targetView, options)
    }

    fun loadUriCircle(context: Context, uri: Uri?, targetView: ImageView, @DrawableRes placeholder: Int, @DrawableRes defaultValue: Int) {
        // Memory and disk caches are both skipped, so each call reads the Uri again rather than
        // reusing an earlier decode. This method calls Glide directly, so a null Uri is not
        // filtered out as it is in loadUriWithOptions.
        val options = RequestOptions().skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE).error(defaultValue).placeholder(placeholder).transform(CropCircleTransformation())
        Glide.with(context).load(uri).apply(options).into(targetView)
    }

    fun loadCircleBitmap(context: Context?, url: String?, view: ImageView?, @DrawableRes placeholder: Int, @DrawableRes defaultValue: Int) {
        context ?: return
        view ?: return
        val options = RequestOptions().error(defaultValue).placeholder(placeholder).centerCrop()
        // Unlike loadWithOptions, an empty url is not checked first, and it still goes through
        // ImageUrlUtils.
        val autoFixUrl = ImageUrlUtils.buildUrl(view, url) ?: ""
        // centerCrop first fills the view's bounds, and then CircleBitmapTarget draws the result
        // as a circle.
        Glide.with(context).asBitmap().load(autoFixUrl).apply(options)
                .into(CircleBitmapTarget(context, view, view))
    }

    fun loadCroppedWithPlaceholder(context: Context?, url: String?, targetView: ImageView, @DrawableRes placeholder: Int, @DrawableRes defaultValue: Int) {
        context ?: return
        val options = RequestOptions().error(defaultValue).placeholder(placeholder).transform(CropCircleTransformation())
        val autoFixUrl = ImageUrlUtils.buildUrl(targetView, url) ?: ""
        // The original url, before rewriting, is what UriTagListener saves on the view.
        Glide.with(context).load(autoFixUrl).apply(options)
                .listener(UriTagListener(targetView, url))
                .into(targetView)

    }

    fun loadResource(context: Context, @DrawableRes resId: Int, targetView: ImageView) {
        // One drawable id serves as the model, the placeholder and the error image, so the same
        // picture shows while loading and on failure.
        val options = RequestOptions().error(resId).placeholder(resId).transform(CropCircleTransformation())
        Glide.with(context).load(resId).apply(options).into(targetView)
    }


    /**
     *  按指定尺寸加载
     */
    fun loadSized(context: Context?, url: String?, targetView: ImageView, width: Int, height: Int, @DrawableRes placeholder: Int, @DrawableRes error: Int) {
        context ?: return
        // override fixes the decoded size to width by height instead of the view's measured size.
        val options = RequestOptions().placeholder(placeholder).error(error).override(width, height)
        loadWithOptions(context, url, targetView, options)
    }

    fun loadBlurred(context: Context, url: String?, targetView: ImageView, @DrawableRes placeholder: Int, @DrawableRes error: Int, blurRadius: Int, sampling: Int) {
        // The blur comes from the wasabeef transformations library, which scales the image down by
        // sampling before blurring with blurRadius. No empty check or url rewriting happens here.
        val options = RequestOptions.bitmapTransform(jp.wasabeef.glide.transformations.BlurTransformation(blurRadius, sampling)).error(error).placeholder(placeholder)
        Glide.with(context).load(url).apply(options).into(targetView)
    }

    fun loadResourceBlurred(context: Context?, @DrawableRes url: Int, targetView: ImageView, blurRadius: Int, sampling: Int) {
        context ?: return
        // The resource id is both the model and the error image, and no placeholder is set.
        val options = RequestOptions.bitmapTransform(jp.wasabeef.glide.transformations.BlurTransformation(blurRadius, sampling)).error(url)
        Glide.with(context).load(url).apply(options).into(targetView)
    }
}
