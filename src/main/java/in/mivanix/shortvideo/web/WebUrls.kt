/*
 * Builds the about and feedback page addresses. Both carry from=lite; feedback also carries the
 * given user id, and about carries the app version name.
 */
package `in`.mivanix.shortvideo.web

import `in`.mivanix.shortvideo.app.AppInfo

object WebUrls {

    private var aboutUrl = "https://web.example/webapp/pages/about_new/index.html"
    private var feedbackUrl = "https://web.example/webapp/pages/feedback_new/index.html"

    fun buildFeedbackUrl(userId: String): String {
        return "$feedbackUrl?userid=$userId&from=lite"
    }

    fun buildAboutUrl(): String {
        return "$aboutUrl?v=${AppInfo.getInstance().versionName}&from=lite"
    }
}
