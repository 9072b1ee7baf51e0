// Stand-in for the desugar runtime's ThrowableExtension (Android desugar tooling), which no
// registry serves: the desugared code calls it where it printed a stack trace.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    /** Prints the throwable and its cause chain to standard error. */
    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
