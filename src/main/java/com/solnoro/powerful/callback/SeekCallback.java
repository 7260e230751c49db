package com.solnoro.powerful.callback;

/** Told the catch-up time chosen on the seek bar (SeekTimeListener). */
public interface SeekCallback {
    void onSeek(String date);
}
