// Stand-in for Crashlytics: does nothing, so the app runs without the crash-report service.
package com.crashlytics.android;

public class Crashlytics {

    public static void setUserIdentifier(String identifier) {
    }

    public static void setUserName(String name) {
    }
}
