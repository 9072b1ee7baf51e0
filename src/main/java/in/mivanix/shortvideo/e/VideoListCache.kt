package `in`.mivanix.shortvideo.e

import `in`.mivanix.shortvideo.network.response.bean.Video
import java.lang.ref.WeakReference

/**
 * A lazy singleton, created on first access through the holder object.
 */
class VideoListCache private constructor() {

    private object InstanceHolder {
        val instance: VideoListCache = VideoListCache()
    }

    companion object {
        val instance: VideoListCache get() = VideoListCache.InstanceHolder.instance
    }

    /**
     * Lists are held weakly, so get returns null once a list is collected. Callers keep their own
     * reference.
     */
    private val cache = HashMap<String, WeakReference<List<Video>?>>()

    fun put(key: String, list: List<Video>?) {
        val listWeakRef: WeakReference<List<Video>?> = WeakReference(list)
        cache[key] = listWeakRef
    }

    operator fun get(key: String): List<Video>? {
        val weakRef: WeakReference<List<Video>?>? = cache[key]
        return weakRef?.get()
    }

    fun clear(key: String) {
        val weakRef: WeakReference<List<Video>?>? = cache[key]
        // Only the reference is cleared; the key stays and later gets return null.
        weakRef?.clear()
    }
}
