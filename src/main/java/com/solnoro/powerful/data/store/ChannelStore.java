package com.solnoro.powerful.data.store;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.setting.MySettings;
import com.solnoro.powerful.PlayerActivity;

/**
 * The device video chosen in LocalMoviePanel, and what the video views keep when they save their
 * state.
 */
public class ChannelStore {
    private static final String KEY_LAST_LOCAL_PATH = "last_local_video_path";
    private static String currentPath;

    public static void setCurrentPath(String path) {
        currentPath = path;
    }

    public static String getCurrentPath() {
        return currentPath;
    }

    /** The controls' tiny-window button: puts the player activity into picture-in-picture. */
    public static void showTinyWindow() {
        Context context = PlayerActivity.appContext;
        if (Build.VERSION.SDK_INT >= 24 && context instanceof Activity) {
            try {
                ((Activity) context).enterPictureInPictureMode();
            } catch (IllegalStateException e) {
                // the activity does not declare picture-in-picture support
                Log.w("ChannelStore", e.toString());
            }
        }
    }

    /**
     * Called from the video views' onSaveInstanceState: while a device video plays, stores its path
     * and the position reached, so it can be resumed.
     */
    public static void saveState() {
        if (currentPath == null || PlayerActivity.appContext == null || PlayerActivity.playMode != 2) {
            return;
        }
        MySettings settings = new MySettings(PlayerActivity.appContext);
        settings.putValue(KEY_LAST_LOCAL_PATH, currentPath);
        long position = PlayerActivity.videoView.getVisibility() == View.VISIBLE
                ? PlayerActivity.videoView.getCurrentPosition() : PlayerActivity.xVideoView.getCurrentPosition();
        settings.savePosition(currentPath, position);
    }
}
