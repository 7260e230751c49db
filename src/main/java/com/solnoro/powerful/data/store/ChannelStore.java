package com.solnoro.powerful.data.store;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.VideoView;

import com.setting.MySettings;
import com.solnoro.powerful.PlayerActivity;
import com.solnoro.powerful.util.PermissionHelper;

/**
 * The device video chosen in LocalMoviePanel, the tiny window of the playback controls, and what
 * the video views keep when they save their state.
 */
public class ChannelStore {
    private static String currentPath;
    private static View tinyWindow;

    /** A video of LocalMoviePanel was chosen: the player plays it (playMode 2). */
    public static void setCurrentPath(String path) {
        currentPath = path;
        ((PlayerActivity) PlayerActivity.appContext).playLocalVideo(path);
    }

    /**
     * The controls' tiny-window button: with the overlay permission (PermissionHelper, which asks
     * for it when missing) the playing video goes on, from where it is, in a small floating window
     * over other apps, and the player steps back; a click on the window closes it.
     */
    public static void showTinyWindow() {
        Context context = PlayerActivity.appContext;
        if (!PermissionHelper.getInstance().checkOverlayPermission(context)) {
            return;
        }
        openTinyWindow(context);
    }

    private static void openTinyWindow(Context context) {
        String url = PlayerActivity.currentUrl;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        int position = PlayerActivity.videoView.getVisibility() == View.VISIBLE
                ? PlayerActivity.videoView.getCurrentPosition() : PlayerActivity.xVideoView.getCurrentPosition();
        Context app = context.getApplicationContext();
        final WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        closeTinyWindow(windowManager);
        int width = app.getResources().getDisplayMetrics().widthPixels / 3;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, width * 9 / 16,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.END;
        VideoView video = new VideoView(app);
        video.setVideoPath(url);
        if (position > 0) {
            video.seekTo(position);
        }
        video.start();
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeTinyWindow(windowManager);
            }
        });
        windowManager.addView(video, params);
        tinyWindow = video;
        ((Activity) context).moveTaskToBack(true);
    }

    private static void closeTinyWindow(WindowManager windowManager) {
        if (tinyWindow != null) {
            ((VideoView) tinyWindow).stopPlayback();
            windowManager.removeView(tinyWindow);
            tinyWindow = null;
        }
    }

    /**
     * Called from the video views' onSaveInstanceState: while a device video plays, keeps the position
     * reached under its path, where the player reads it when the video starts again.
     */
    public static void saveState() {
        if (currentPath == null || PlayerActivity.appContext == null || PlayerActivity.playMode != 2) {
            return;
        }
        MySettings settings = new MySettings(PlayerActivity.appContext);
        long position = PlayerActivity.videoView.getVisibility() == View.VISIBLE
                ? PlayerActivity.videoView.getCurrentPosition() : PlayerActivity.xVideoView.getCurrentPosition();
        settings.savePosition(currentPath, position);
    }
}
