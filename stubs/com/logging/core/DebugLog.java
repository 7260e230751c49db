// Stand-in for the outside logging library: static log/debug calls, formatted with their
// arguments when there are any, handed to the LogAdapter given to initialize() (to a plain
// LogAdapter, which writes to android.util.Log, until then).
package com.logging.core;

import android.util.Log;

import java.util.IllegalFormatException;

public final class DebugLog {
    private static final String TAG = "DebugLog";
    private static volatile LogAdapter adapter = new LogAdapter();

    private DebugLog() {
    }

    public static void initialize(LogAdapter logAdapter) {
        if (logAdapter != null) {
            adapter = logAdapter;
        }
    }

    public static void log(String message, Object... args) {
        adapter.log(Log.INFO, TAG, format(message, args));
    }

    public static void debug(String message, Object... args) {
        adapter.log(Log.DEBUG, TAG, format(message, args));
    }

    private static String format(String message, Object... args) {
        String text = String.valueOf(message);
        if (args == null || args.length == 0) {
            return text;
        }
        try {
            return String.format(text, args);
        } catch (IllegalFormatException e) {
            return text;
        }
    }
}
