package com.solnoro.powerful.listener;

/** Told when AppUpdater has stored the downloaded channel data. */
public interface DownloadFinishListener {
    void onFinished();
}
