// Stand-in for the outside P2P streaming engine: SplashActivity only fetches its single instance,
// which here starts nothing.
package com.tvbus.engine;

public final class TVCore {
    private static TVCore instance;

    private TVCore() {
    }

    public static synchronized TVCore get() {
        if (instance == null) {
            instance = new TVCore();
        }
        return instance;
    }
}
