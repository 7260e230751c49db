// Stand-in for the desugar runtime's ThrowableExtension, which the desugaring tool copies into an
// app (no Maven Central artifact serves it). On this host Throwable has its own printStackTrace,
// so each call hands on to it.
package com.google.devtools.build.android.desugar.runtime;

import java.io.PrintWriter;

public final class ThrowableExtension {
    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }

    public static void printStackTrace(Throwable throwable, PrintWriter writer) {
        throwable.printStackTrace(writer);
    }
}
