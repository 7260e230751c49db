// Stand-in for an outside start-up SDK that SplashActivity calls at the top of onCreate. The SDK's
// work lies outside the app, so each call here does nothing.
package com.startup.core;

import android.app.Activity;

public final class Bootstrap {
    private Bootstrap() {
    }

    public static void init() {
    }

    public static void start() {
    }

    public static void attach(Activity activity) {
    }

    public static void ready() {
    }
}
