/*
 * Keeps the service base URLs as constants in a singleton. productionUrl and defaultUrl both equal
 * the HTTPS base, while preUrl, ipUrl and ipTestUrl are plain HTTP, and ipTestUrl lacks a trailing
 * slash.
 */
package `in`.mivanix.shortvideo.network

object ApiUrls {

    private val httpApiUrl = "http://api2.videoapp.example/"
    private val httpsApiUrl = "https://api2.videoapp.example/"
    private val inputPath = "input/"
    /**
     * Aliases the HTTPS base, so changing httpsApiUrl moves production too.
     */
    val productionUrl = httpsApiUrl
    private val inputPathAlt = "input/"
    val preUrl = "http://pre.api.videoapp.example/"
    private val prePath = "pre/"
    val ipUrl = "http://203.0.113.10:8080/"
    private val testPath = "test/"
    val ipTestUrl = "http://203.0.113.20:8080"
    private val testPathAlt = "test/"
    private val defaultUrl = httpsApiUrl

}
