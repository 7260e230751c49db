/*
 * Maps a seek bar's progress to seconds within PlayerActivity.currentDate. When that date's day of
 * month equals today's, the bar's maximum is clamped to the seconds elapsed since midnight. While
 * the user drags, the indicator shows the position as hours, minutes and seconds. On release, a
 * position less than 50 seconds below the maximum counts as live; any other position is written
 * into PlayerActivity.catchUpTime. The registered SeekCallback then receives the date text.
 */
package com.solnoro.powerful;

import android.widget.TextView;

import com.solnoro.powerful.callback.SeekCallback;
import com.solnoro.powerful.util.MediaUtils;
import com.tvv.tw.R;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import nplus.n.p.NPStringFogPlus;

public class SeekTimeListener implements OnSeekChangeListener {
    TextView timeText;
    /**
     * These three formats come from decoded patterns: clockFormat prints the current time in the
     * indicator, dateFormat prefixes catchUpTime, and stampFormat appends a stamp of now.
     */
    SimpleDateFormat clockFormat = new SimpleDateFormat(NPStringFogPlus.decode(new byte[]{}));
    SimpleDateFormat dateFormat = new SimpleDateFormat(NPStringFogPlus.decode(new byte[]{}));
    SimpleDateFormat stampFormat = new SimpleDateFormat(NPStringFogPlus.decode(new byte[]{}));
    private SeekCallback callback;

    /**
     * At 14:05:30 the limit is 14*3600+5*60+30 = 50730. Progress jumps to that limit only when it
     * is still 0, so a bar that has already been moved keeps its position.
     */
    public SeekTimeListener(IndicatorSeekBar seekBar) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(PlayerActivity.currentDate);
        if (calendar.get(Calendar.DAY_OF_MONTH) == MediaUtils.getDayOfMonth(new Date())) {
            Calendar cal = Calendar.getInstance();
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int min = cal.get(Calendar.MINUTE);
            int seconds = cal.get(Calendar.SECOND);
            int limit = (seconds + ((hour * 3600) + (min * 60)));
            seekBar.setMax((float) limit);
            if (seekBar.getProgress() == 0) {
                seekBar.setProgress((float) limit);
            }
        }
    }

    /**
     * A total of 3725 gives ss=5, 62 minutes, mm=2, hh=1. Parts of 9 or less get the decoded
     * prefix. hh is not wrapped, so totals of 86400 or more give 24 or higher.
     */
    private String formatTime(int total) {
        int ss = total % 60;
        int totalMinutes = total / 60;
        int mm = totalMinutes % 60;
        int hh = totalMinutes / 60;
        String hhText = hh <= 9 ? NPStringFogPlus.decode(new byte[]{}) + hh : hh + "";
        String mmText = mm <= 9 ? NPStringFogPlus.decode(new byte[]{}) + mm : mm + "";
        String ssText = ss <= 9 ? NPStringFogPlus.decode(new byte[]{}) + ss : ss + "";
        return hhText + NPStringFogPlus.decode(new byte[]{}) + mmText + NPStringFogPlus.decode(new byte[]{}) + ssText;
    }

    /**
     * Splits the total the same way but joins the parts with no separators; the result becomes the
     * time part of catchUpTime.
     */
    private String formatTimeCompact(int total) {
        int ss = total % 60;
        int totalMinutes = total / 60;
        int mm = totalMinutes % 60;
        int hh = totalMinutes / 60;
        String hhText = hh <= 9 ? NPStringFogPlus.decode(new byte[]{}) + hh : hh + "";
        String mmText = mm <= 9 ? NPStringFogPlus.decode(new byte[]{}) + mm : mm + "";
        String ssText = ss <= 9 ? NPStringFogPlus.decode(new byte[]{}) + ss : ss + "";
        return hhText + mmText + ssText;
    }

    public void setCallback(SeekCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSeeking(SeekParams seekParams) {
        // Kept in a field because onStopTrackingTouch writes to it and receives no SeekParams, so
        // it relies on this assignment having run first.
        timeText = (TextView) seekParams.seekBar.getIndicator().getTopContentView().findViewById(R.id.ez_seek_text);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(PlayerActivity.currentDate);
        if (calendar.get(Calendar.DAY_OF_MONTH) == MediaUtils.getDayOfMonth(new Date())) {
            Calendar cal = Calendar.getInstance();
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int min = cal.get(Calendar.MINUTE);
            int seconds = cal.get(Calendar.SECOND);
            int limit = (seconds + ((hour * 3600) + (min * 60)));
            // The maximum is recomputed on every drag, so the limit follows the clock forward.
            seekParams.seekBar.setMax((float) limit);
            // With limit 50730, progress 50690 gives 50740 > 50730 and shows the live text, while
            // 50680 shows the formatted time.
            if (seekParams.progress + 50 > limit) {
                timeText.setText(NPStringFogPlus.decode(new byte[]{}));
            } else {
                timeText.setText(formatTime(seekParams.progress) + NPStringFogPlus.decode(new byte[]{}) + clockFormat.format(new Date()));
            }
        } else {
            // On any other day the maximum is left as is.
            timeText.setText(formatTime(seekParams.progress) + NPStringFogPlus.decode(new byte[]{}));
        }
    }

    @Override
    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
        String date = "";
        // Uses the same 50-second margin, but against getMax. Here catchUpOn is cleared and date
        // stays empty.
        if (seekBar.getProgress() + 50 > seekBar.getMax()) {
            timeText.setText(NPStringFogPlus.decode(new byte[]{}));
            PlayerActivity.catchUpTime = "";
            PlayerActivity.catchUpOn = false;
        } else {
            // For example, progress 50730 appends the digits of 14, 05 and 30. catchUpOn is not
            // changed on this path.
            date = dateFormat.format(PlayerActivity.currentDate) + formatTimeCompact(seekBar.getProgress());
            PlayerActivity.catchUpTime = date + NPStringFogPlus.decode(new byte[]{}) + stampFormat.format(new Date());
        }
        // On the live path the callback receives an empty string.
        if (callback != null) {
            callback.onSeek(date);
        }
    }
}
