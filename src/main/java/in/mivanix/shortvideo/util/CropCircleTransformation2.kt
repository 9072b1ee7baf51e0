/*
 * Glide bitmap transformation that center-crops the source into a square whose side is its shorter
 * edge, keeps only a circle inside it, and strokes a white ring around that circle. transform
 * hands off to centerCropCircle, which first converts the source to a PorterDuff-friendly config
 * through convertToArgb and selectConfig. It then paints a filled mask circle and draws the bitmap
 * with the SRC_IN paint so that only the masked pixels stay. The two Paint fields are shared
 * across calls, and borderPaint's style and colour are changed during each run.
 */
package `in`.mivanix.shortvideo.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.os.Build
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Center-crops a bitmap into a circle with a white border.
 */
class CropCircleTransformation2 : BitmapTransformation() {

    private val paintFlagsBase = Paint.DITHER_FLAG or Paint.FILTER_BITMAP_FLAG
    private val paintFlags = Paint.ANTI_ALIAS_FLAG or paintFlagsBase
    private val borderPaint: Paint = Paint(paintFlags)
    private val borderWidth: Float = 4.0f
    private val maskPaint = Paint(paintFlags)

    init {
        maskPaint.isAntiAlias = true
        // SRC_IN keeps source pixels only where the destination already has alpha, so the image
        // shows only inside the circle drawn before it.
        maskPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        maskPaint.isAntiAlias = true
    }

    override fun transform(
        pool: BitmapPool, toTransform: Bitmap, outWidth: Int,
        outHeight: Int
    ): Bitmap {
        // The requested outWidth and outHeight are not used; the result's size comes from the
        // source's shorter edge.
        return centerCropCircle(pool, toTransform)
    }

    private fun centerCropCircle(pool: BitmapPool, bitmap: Bitmap): Bitmap {
        // width and height resource picture
        val resouceWidth = bitmap.width
        val resourceHeight = bitmap.height

        // the smallest edges
        val platformWidth = resouceWidth.coerceAtMost(resourceHeight)

        val radius = platformWidth.toFloat() / 2.0f
        val resultEdgeLength = platformWidth.toFloat()

        // calculate the zoom
        val scale = (resultEdgeLength / resouceWidth).coerceAtLeast(resultEdgeLength / resourceHeight)
        val scaledWidth = scale * resouceWidth
        val scaledHeight = scale * resourceHeight

        // left,top,right,bottom
        val left = (resultEdgeLength - scaledWidth) / 2.0f
        val top = (resultEdgeLength - scaledHeight) / 2.0f
        val right = left + scaledWidth
        val bottom = top + scaledHeight
        val resultBound = RectF(left, top, right, bottom)

        // load the image source and solve problem PorterDuff
        val inBitmap = convertToArgb(pool, bitmap)
        // A pooled bitmap may hold old pixels, so transparency is enabled and only the circle is
        // painted before the mask is applied.
        val result = pool[platformWidth, platformWidth, selectConfig(bitmap)]

        result.setHasAlpha(true)

        val canvas = Canvas(result)

        // fill the circle that masks the bitmap
        borderPaint.style = Paint.Style.FILL
        // This paint still has its default opaque colour, and only its alpha matters to SRC_IN.
        // The mask stops borderWidth short of the edge.
        canvas.drawCircle(radius, radius, radius - borderWidth, borderPaint)

        //draw bitmap
        canvas.drawBitmap(inBitmap, null, resultBound, maskPaint)

        // draw border, border width is 4px
        borderPaint.style = Paint.Style.STROKE
        borderPaint.strokeWidth = borderWidth
        borderPaint.color = Color.WHITE
        // A 4px stroke centred at radius - 2 covers radius - 4 to radius, so the ring starts
        // exactly where the mask ends.
        canvas.drawCircle(radius, radius, radius - 2, borderPaint)

        //finish canvas
        canvas.setBitmap(null)
        // Only a converted copy belongs to this method and goes back to the pool. The caller's
        // source bitmap is never put there.
        if (inBitmap != bitmap) {
            pool.put(inBitmap)
        }
        return result
    }

    private fun convertToArgb(pool: BitmapPool, inBitmap: Bitmap): Bitmap {
        val config = selectConfig(inBitmap)

        // avoid recreating if possible solve problem PorterDuff
        return if (config == inBitmap.config) {
            inBitmap
        } else {
            val argbBitmap = pool[inBitmap.width, inBitmap.height, config]
            val canvas = Canvas(argbBitmap)
            canvas.drawBitmap(inBitmap, 0f, 0f, null)

            argbBitmap
        }
    }

    /**
     * Picks the bitmap config to draw with.
     */
    private fun selectConfig(inBitmap: Bitmap): Bitmap.Config {
        // Half-float bitmaps keep their config from API 26 on. Every other config, including
        // RGB_565, is drawn as ARGB_8888 so that it has an alpha channel.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && inBitmap.config == Bitmap.Config.RGBA_F16) {
            Bitmap.Config.RGBA_F16
        } else {
            Bitmap.Config.ARGB_8888
        }
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Glide mixes these bytes into the disk cache key, and version is appended to the key.
        // Changing version therefore changes the key and keeps results cached under the old key
        // from being reused.
        messageDigest.update(cacheKey.toByteArray(Key.CHARSET))
    }

    companion object {
        private const val version = 1
        private var cacheKey: String =
            "in.mivanix_anim_bottom_dialog_enter.shortvideo.glide.transformation.CropFrameCircleTransformation" + version
    }
}
