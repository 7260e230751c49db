package com.solnoro.powerful.listener;

/** Result of AppUpdater.checkUpdate: finished (go on) or failed (check again). */
public interface UpdateCheckListener {
    void onCheckFinished();

    void onCheckFailed();
}
