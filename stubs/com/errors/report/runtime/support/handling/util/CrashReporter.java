// Stand-in for the outside crash-report service: report(Throwable) logs the error and its stack
// trace through android.util.Log instead of sending it anywhere.
package com.errors.report.runtime.support.handling.util;

import android.util.Log;

public final class CrashReporter {
    private static final String TAG = "CrashReporter";

    private CrashReporter() {
    }

    public static void report(Throwable error) {
        Log.e(TAG, "reported: " + error, error);
    }
}
