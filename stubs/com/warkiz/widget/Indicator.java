// Stand-in for the outside seek-bar library's Indicator: holds the view shown above the thumb
// while the user seeks (the "top content view" the app gives the bar) and shows it there in a
// PopupWindow during a seek gesture.
package com.warkiz.widget;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class Indicator {
    private final IndicatorSeekBar seekBar;
    private View topContentView;
    private PopupWindow popup;

    Indicator(IndicatorSeekBar seekBar) {
        this.seekBar = seekBar;
    }

    public View getTopContentView() {
        return topContentView;
    }

    void setTopContentView(View view) {
        hide();
        popup = null;
        topContentView = view;
    }

    void show() {
        if (topContentView == null || seekBar.getWindowToken() == null || !seekBar.isShown()) {
            return;
        }
        if (popup == null) {
            popup = new PopupWindow(topContentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        topContentView.measure(unspecified, unspecified);
        int[] location = new int[2];
        seekBar.getLocationInWindow(location);
        int thumbX = seekBar.getThumb() == null ? 0
                : seekBar.getPaddingLeft() - seekBar.getThumbOffset() + seekBar.getThumb().getBounds().centerX();
        int x = location[0] + thumbX - topContentView.getMeasuredWidth() / 2;
        int y = location[1] - topContentView.getMeasuredHeight();
        if (popup.isShowing()) {
            popup.update(x, y, -1, -1);
        } else {
            popup.showAtLocation(seekBar, Gravity.NO_GRAVITY, x, y);
        }
    }

    void hide() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }
}
