package `in`.mivanix.shortvideo.util

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore

/**
 * Intents for the camera, the gallery and the system crop screen.
 */
object IntentUtils {

    /**
     * Takes a photo into output.
     */
    fun createCameraIntent(output: Uri): Intent =
        Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, output)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

    /**
     * Picks one image from the gallery.
     */
    fun createAlbumIntent(): Intent =
        Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*")

    /**
     * Crops source to a square JPEG written to output.
     */
    fun createCropIntent(source: Uri, output: Uri): Intent =
        Intent("com.android.camera.action.CROP")
            .setDataAndType(source, "image/*")
            .putExtra("crop", "true")
            .putExtra("aspectX", 1)
            .putExtra("aspectY", 1)
            .putExtra("outputX", 400)
            .putExtra("outputY", 400)
            .putExtra("scale", true)
            .putExtra("return-data", false)
            .putExtra(MediaStore.EXTRA_OUTPUT, output)
            .putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
}
