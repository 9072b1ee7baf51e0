/*
 * Glide bitmap transformation that crops images to a circle of the requested output size through
 * TransformationUtils.circleCrop.
 */
package `in`.mivanix.shortvideo.util

import android.graphics.Bitmap
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

class CropCircleTransformation : BitmapTransformation() {

    companion object {
        /**
         * 用于版本管理的版本号，拼入磁盘缓存的key
         */
        private const val version = 1

        /**
         * 存入硬盘缓存的key
         */
        private var cacheKey = "in.mivanix_anim_bottom_dialog_enter.shortvideo.glide.transformation.CropCircleTransformation$version"
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight)
    }

    /**
     * Feeds the fixed key, which ends in version, into Glide's disk cache digest. Changing the key
     * or bumping version makes earlier cached circle-cropped results miss.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(cacheKey.toByteArray(Key.CHARSET))
    }
}
