/*
 * Sets up crash reporting away from the main thread. start sends this IntentService an intent with
 * the init action, and onHandleIntent runs initialize on the service's worker thread. If the
 * system refuses to start the service, the same setup runs on a plain thread with the application
 * context attached by hand. initCrashReport gives the reporter the channel, a device id and a user
 * id, and falls back to the default user id when no one is signed in. Crash uploading is turned on
 * only for the process whose name matches the package, or whose name can't be read.
 */
package `in`.mivanix.shortvideo.service

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.os.Process
import com.tencent.bugly.crashreport.CrashReport
import `in`.mivanix.shortvideo.MivanixApplication
import `in`.mivanix.shortvideo.app.AppInfo
import `in`.mivanix.shortvideo.text.TextUtils2
import `in`.mivanix.shortvideo.user.account.AccountSession
import `in`.mivanix.shortvideo.util.ProcessUtils
import org.jetbrains.anko.intentFor

class InitializeService : IntentService("InitializeService") {

    companion object {
        fun start(context: Context) {
            try {
                context.startService(context.intentFor<InitializeService>().setAction("in.mivanix.shortvideo.service.action.init"))
            } catch (e: IllegalStateException) {
                // From API 26 a process started in the background may not start services; the
                // same work then runs on a worker thread of its own.
                Thread { InitializeService().apply { attachBaseContext(context.applicationContext) }.initialize() }.start()
            }
        }
    }

    private fun initialize() {
        initCrashReport()
    }

    private fun initCrashReport() {
        val processName = ProcessUtils.readCmdline(Process.myPid())
        val strategy = CrashReport.UserStrategy(applicationContext)
        // Any process whose name differs from packageName, such as a secondary process of the app,
        // gets uploading turned off.
        strategy.isUploadProcess = (processName == null || processName == packageName)

        val appInfo = AppInfo.getInstance()
        strategy.appChannel = appInfo.getChannel()
        strategy.deviceID = MivanixApplication.INSTANCE.channelOrAndroidId
        var userId = AccountSession.getInstance().userId
        // A blank id, whether null or whitespace, is replaced by the application's default user
        // id, so reports always carry an id.
        if (TextUtils2.isBlank(userId)) {
            userId = MivanixApplication.INSTANCE.defaultUserId
        }
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false, strategy)
        // The user id and user data are set after initCrashReport, once the reporter is running.
        CrashReport.setUserId(userId)
        CrashReport.putUserData(applicationContext, "userId", userId)
        CrashReport.putUserData(applicationContext, "userName", AccountSession.getInstance().nickname)
    }

    override fun onHandleIntent(intent: Intent?) {
        // A null intent or any other action is ignored.
        when (intent?.action) {
            "in.mivanix.shortvideo.service.action.init" -> initialize()
        }
    }
}
