/*
 * Looks up a string resource by its name at run time.
 */
package `in`.mivanix.shortvideo.util

import `in`.mivanix.shortvideo.app.AppInfo

object StringResourceHelper {

    fun getStringResource(resName: String): String {
        return AppInfo.getInstance().application
            .resources.run {
                // getIdentifier returns 0 for an unknown name, and getString then throws
                // Resources.NotFoundException.
                getString(getIdentifier(resName, "string",
                    AppInfo.getInstance().application.packageName))
            }
    }
}
