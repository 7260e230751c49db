// Stand-in for the outside logging library's adapter: where DebugLog's lines go. This one writes
// each line to android.util.Log.
package com.logging.core;

import android.util.Log;

public class LogAdapter {
    public void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }
}
