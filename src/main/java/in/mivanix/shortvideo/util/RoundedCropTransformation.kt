/*
 * Glide bitmap transformation that crops a non-square bitmap to a centred square and rounds its
 * corners with the given radius. transform calls cropToSquare with the shorter edge, falls back to
 * the uncropped bitmap if that returns null, and hands the result to
 * TransformationUtils.roundedCorners. The disk cache key combines a fixed ID with the radius.
 */
package `in`.mivanix.shortvideo.util

import android.graphics.Bitmap
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * 裁剪为正方形并加圆角
 */
class RoundedCropTransformation(private val radius: Float) : BitmapTransformation() {
    /**
     * The key depends on ID and on radius.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Each radius gives a different key (a radius of 8f appends "8.0" to ID), so results
        // cached for one radius are not reused for another.
        messageDigest.update((ID + radius).toByteArray(Key.CHARSET))
    }

    companion object {
        private val VERSION = 138
        private var ID = "in.mivanix_anim_bottom_dialog_enter.shortvideo.glide.transformation.RecordRoundTransformation" + VERSION
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap? {
        val width = toTransform.width
        val height = toTransform.height
        if (width != height) {
            val dst = cropToSquare(toTransform, Math.min(width, height))
            if (dst != null) {
                // radius.toInt() truncates, so a radius of 6.9 rounds the corners by 6 pixels.
                return TransformationUtils.roundedCorners(pool, dst, radius.toInt())
            }
        }
        return TransformationUtils.roundedCorners(pool, toTransform, radius.toInt())
    }

    private fun cropToSquare(bitmap: Bitmap?, size: Int): Bitmap? {
        if (bitmap == null || size <= 0) {
            return null
        }

        val width = bitmap.width
        val height = bitmap.height
        if (width < size || height < size) {
            return bitmap
        }

        val calHeight = Math.max(width, height)
        val calWidth = Math.min(width, height)
        // For a 300x200 bitmap with size 200, bmpHeight is 200*300/200 = 300, so the scaled bitmap
        // is again 300x200 and left becomes 50, which crops the middle 200x200.
        val bmpHeight = size * calHeight / calWidth

        val bmp: Bitmap
        try {
            bmp = Bitmap.createScaledBitmap(bitmap, if (width > height) bmpHeight else size, if (width > height) size else bmpHeight, true)
        } catch (e: Exception) {
            return null
        }

        val left = (bmp.width - size) / 2
        val top = (bmp.height - size) / 2
        var result = bitmap
        try {
            result = Bitmap.createBitmap(bmp, left, top, size, size)
            // The scaled copy is recycled only when it is a new bitmap, so if scaling returned the
            // input, Glide's source bitmap is left alone.
            if (bmp !== bitmap) {
                bmp.recycle()
            }
        } catch (e: Exception) {
            // Any failure returns null, which makes transform round the uncropped bitmap instead.
            return null
        }

        return result
    }
}
