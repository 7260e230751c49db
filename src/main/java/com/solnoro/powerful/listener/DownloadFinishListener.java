package com.solnoro.powerful.listener;

/** Told when AppUpdater has stored the downloaded channel data, or has failed to. */
public interface DownloadFinishListener {
    void onFinished();

    void onFailed();
}
