package `in`.mivanix.shortvideo.network.response.bean

/**
 * Data of the view, like, download and share counters. No field of it is read.
 */
class CountResult
