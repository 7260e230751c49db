// Stand-in for the outside seek-bar library's listener (com.warkiz.widget): told while the bar
// moves and when a touch gesture, or a held left/right key, starts and ends.
package com.warkiz.widget;

public interface OnSeekChangeListener {
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
