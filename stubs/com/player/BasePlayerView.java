// Stand-in for the outside player library's video view (an ijkplayer-style view): a FrameLayout
// that holds an android.widget.VideoView filling it and hands each call on to it. Playback speed
// goes through the MediaPlayer's PlaybackParams once the VideoView reports it prepared.
package com.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

public class BasePlayerView extends FrameLayout {
    private final VideoView videoView;
    private MediaPlayer mediaPlayer;
    private MediaPlayer.OnPreparedListener preparedListener;
    private float speed = 1.0f;
    private boolean speedSet;

    public BasePlayerView(Context context) {
        this(context, null);
    }

    public BasePlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BasePlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                applySpeed();
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
            }
        });
    }

    public void setVideoPath(String path) {
        mediaPlayer = null;
        videoView.setVideoPath(path);
    }

    public void setVideoURI(Uri uri) {
        mediaPlayer = null;
        videoView.setVideoURI(uri);
    }

    public void start() {
        videoView.start();
    }

    public void pause() {
        videoView.pause();
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    public int getDuration() {
        return videoView.getDuration();
    }

    public int getBufferPercentage() {
        return videoView.getBufferPercentage();
    }

    public void seekTo(int msec) {
        videoView.seekTo(msec);
    }

    public void stopPlayback() {
        mediaPlayer = null;
        videoView.stopPlayback();
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        videoView.setOnErrorListener(listener);
    }

    /** Sets the playback speed (1.0 is normal); it takes effect now if prepared, else once prepared. */
    public void setSpeed(float speed) {
        this.speed = speed;
        speedSet = true;
        applySpeed();
    }

    private void applySpeed() {
        if (mediaPlayer == null || !speedSet) {
            return;
        }
        boolean wasPlaying = mediaPlayer.isPlaying();
        // setting the params starts a paused player, so it is paused again after
        mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        if (!wasPlaying && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }
}
