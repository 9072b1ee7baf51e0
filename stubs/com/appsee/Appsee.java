// Stand-in for the Appsee analytics SDK (com.appsee:appsee), which no registry serves.
// Session recording is an outside analytics service: this stand-in records nothing.
package com.appsee;

public final class Appsee {

    private Appsee() {
    }

    /** Starts a recording session; does nothing here. */
    public static void start() {
    }
}
