// Stand-in for the outside seek-bar library's SeekParams: what OnSeekChangeListener.onSeeking is
// told about a move of the bar.
package com.warkiz.widget;

public class SeekParams {
    /** the bar that moved */
    public final IndicatorSeekBar seekBar;
    /** its progress after the move */
    public int progress;
    /** whether the user moved it (touch or key), not the code */
    public boolean fromUser;

    public SeekParams(IndicatorSeekBar seekBar) {
        this.seekBar = seekBar;
    }
}
