/*
 * Holds process-wide app facts as a lazily created singleton: package name, channel, Android ID,
 * debuggable flag, chosen locale and player type. init must run once, usually at app start, before
 * any getInstance call. The first init also registers activity lifecycle callbacks on the
 * Application. Version code and name are read from the PackageManager on first request and then
 * cached in fields. The locale is fixed at construction but can be replaced later through
 * setLocale.
 */
package in.mivanix.shortvideo.app;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.LocaleList;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import in.mivanix.shortvideo.util.DeviceUtils;
import in.mivanix.shortvideo.util.LocaleUtils;

import java.util.Locale;

public class AppInfo {
    private int versionCode;
    private String versionName;
    private String packageName;
    @NonNull
    private Application application;
    private String channel;
    private String deviceInfo;
    private String locale;
    private int playerType;
    private boolean debuggable;

    /**
     * Registered with the Application in the constructor so it receives every activity lifecycle
     * event.
     */
    private AppLifecycleCallbacks lifecycleCallbacks;
    private long startTime;

    private static AppInfo instance;

    private AppInfo(@NonNull Application application, String channel) {
        this.application = application;
        lifecycleCallbacks = new AppLifecycleCallbacks();
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        startTime = 0;

        this.packageName = application.getPackageName();
        this.channel = channel;
        this.deviceInfo = DeviceUtils.INSTANCE.getAndroidId(application.getApplicationContext());
        try {
            // Tests the FLAG_DEBUGGABLE bit of the installed app's flags; any exception while
            // reading them leaves debuggable false.
            debuggable = (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            debuggable = false;
        }
        initLocale();
    }
    /**
     * Update the Locale by keeping only the Hindi and English
     * Choose En-in if it is not Hindi
     */
    private void initLocale() {
        // The source is chosen in this order: the locale saved by LocaleUtils, then the first
        // entry of the system LocaleList on Android N and later, then Locale.getDefault().
        Locale locale;
        Locale savedLocale = LocaleUtils.getSavedLocale(application);
        if (savedLocale != null) {
            locale = savedLocale;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        // Only Hindi keeps its own locale; anything else becomes en_IN. For example, a device set
        // to fr_FR stores "en_IN", and a saved hi_IN stores "hi_IN".
        this.locale = ("hi".equals(locale.getLanguage()) ? locale : new Locale("en", "IN")).toString();
    }
    /**
     * Creates the singleton on the first call.
     *
     * @param application Application
     * @return AppInfo
     */
    @NonNull
    public synchronized static AppInfo init(@NonNull Application application, String channel) {
        // Only the first call builds the instance, so later calls return it unchanged and ignore
        // their application and channel arguments.
        if (instance == null) {
            instance = new AppInfo(application, channel);
        }
        return instance;
    }

    public synchronized static AppInfo getInstance() {
        if (instance == null) {
            // Calling this before init is a programming error and fails fast rather than returning
            // null.
            throw new RuntimeException("not init");
        }
        return instance;
    }

    public int getVersionCode() {
        // Zero means not yet loaded, so a failed lookup is retried on the next call.
        if (versionCode != 0) return versionCode;
        PackageManager pm = application.getPackageManager();
        if (pm != null) {
            try {
                PackageInfo packageInfo = pm.getPackageInfo(application.getPackageName(), 0);
                if (packageInfo != null) {
                    versionCode = packageInfo.versionCode;
                    return versionCode;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Returns 0 when the PackageManager is missing, the package is not found, or no
        // PackageInfo comes back.
        return 0;
    }

    public String getVersionName() {
        // A cached empty or null name counts as not loaded, so the lookup runs again.
        if (!TextUtils.isEmpty(versionName)) {
            return versionName;
        }
        PackageManager pm = application.getPackageManager();
        if (null != pm) {
            try {
                PackageInfo packageInfo = pm.getPackageInfo(application.getPackageName(), 0);
                if (null != packageInfo) {
                    versionName = packageInfo.versionName;
                    return versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public String getPackageName() {
        return packageName;
    }

    @NonNull
    public Application getApplication() {
        return application;
    }

    public String getChannel() {
        return channel;
    }


    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public String getPlayerName() {
        // Only type 1 maps to "ijk"; the default 0 and every other value map to "exo".
        if (playerType == 1) {
            return "ijk";
        }

        return "exo";
    }

    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

}
