package `in`.mivanix.shortvideo.e

import `in`.mivanix.shortvideo.network.response.bean.Video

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
     * Lists are held until the player clears its key, so a list handed over as a temporary copy
     * is still there when the player reads it.
     */
    private val cache = HashMap<String, List<Video>?>()

    fun put(key: String, list: List<Video>?) {
        cache[key] = list
    }

    operator fun get(key: String): List<Video>? {
        return cache[key]
    }

    fun clear(key: String) {
        cache.remove(key)
    }
}
