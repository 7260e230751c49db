// Stand-in for the outside seek-bar library's IndicatorSeekBar: an android.widget.SeekBar that
// takes float max/progress, tells an OnSeekChangeListener of each move (onSeeking with a
// SeekParams) and of each gesture's start and end, and shows its Indicator's view above the thumb
// while the user seeks. On a TV a held left/right key counts as a gesture, as a touch drag does.
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

public class IndicatorSeekBar extends SeekBar {
    private final Indicator indicator = new Indicator(this);
    private OnSeekChangeListener seekChangeListener;
    private OnSeekBarChangeListener plainListener;
    private boolean tracking;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (seekChangeListener != null) {
                    SeekParams params = new SeekParams(IndicatorSeekBar.this);
                    params.progress = progress;
                    params.fromUser = fromUser;
                    seekChangeListener.onSeeking(params);
                }
                if (tracking) {
                    indicator.show();
                }
                if (plainListener != null) {
                    plainListener.onProgressChanged(bar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                startTracking();
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                stopTracking();
            }
        });
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        seekChangeListener = listener;
    }

    /** A plain SeekBar listener set on this bar is told too, beside the OnSeekChangeListener. */
    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        plainListener = listener;
    }

    public void setMax(float max) {
        setMax(Math.round(max));
    }

    public void setProgress(float progress) {
        setProgress(Math.round(progress));
    }

    public Indicator getIndicator() {
        return indicator;
    }

    /** The view shown above the thumb while seeking; the app's listener finds its text in it. */
    public void setIndicatorTopContentView(View view) {
        indicator.setTopContentView(view);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean left = keyCode == KeyEvent.KEYCODE_DPAD_LEFT;
        boolean right = keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
        if (!tracking && isEnabled() && ((left && getProgress() > getMin()) || (right && getProgress() < getMax()))) {
            startTracking();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (tracking && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            stopTracking();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void startTracking() {
        tracking = true;
        if (seekChangeListener != null) {
            seekChangeListener.onStartTrackingTouch(this);
        }
        if (plainListener != null) {
            plainListener.onStartTrackingTouch(this);
        }
    }

    private void stopTracking() {
        tracking = false;
        indicator.hide();
        if (seekChangeListener != null) {
            seekChangeListener.onStopTrackingTouch(this);
        }
        if (plainListener != null) {
            plainListener.onStopTrackingTouch(this);
        }
    }
}
