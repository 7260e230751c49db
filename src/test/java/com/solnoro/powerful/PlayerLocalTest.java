/*
 * Robolectric tests of PlayerActivity's local-file play: the folder panel built from MediaStore,
 * the seek and pause controls, and positions kept per file. VideoRows answers the MediaStore video
 * query with three fixed rows and counts the calls. openControls starts a local file through
 * ChannelStore and opens the controls popup, which the control tests then drive with keys sent to
 * the popup's root view. playMode and playerType are static, so each test resets them around its
 * own activity.
 */
package com.solnoro.powerful;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.VideoView;

import com.setting.MySettings;
import com.solnoro.powerful.data.store.ChannelStore;
import com.solnoro.powerful.widget.local.model.EpisodeGroup;
import com.solnoro.powerful.widget.local.model.EpisodeItem;
import com.solnoro.powerful.widget.local2.LocalMoviePanel;
import com.tvv.tw.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

public class PlayerLocalTest extends RobolectricCase {
    ActivityController<PlayerActivity> controller;
    PlayerActivity activity;

    /** MediaStore's video table as the device has it: one row per file, with MediaStore's columns. */
    public static class VideoRows extends ContentProvider {
        /**
         * Static, so the test can read the count without a handle on the provider instance.
         */
        static int queries;
        @Override public boolean onCreate() { return true; }
        /**
         * Every query gets the same three rows, whatever uri, projection or selection it passes.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            queries++;
            // Column names are MediaStore's own, as a device's video table has them.
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "_data", "title", "_display_name", "size", "duration", "date_added"});
            c.addRow(new Object[]{1, "/sdcard/Movies/b.mp4", "b", "b.mp4", 10, 5000, 1});
            c.addRow(new Object[]{2, "/sdcard/Movies/a.mp4", "a", "a.mp4", 10, 5000, 2});
            c.addRow(new Object[]{3, "/sdcard/Clips/c.mp4", "c", "c.mp4", 10, 5000, 3});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        // Static mode from another test would otherwise carry over; as asserted below, 2 is local
        // play.
        PlayerActivity.playMode = 0;
        PlayerActivity.playerType = 0;
        controller = Robolectric.buildActivity(PlayerActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        PlayerActivity.playMode = 0;
    }

    static void idle() {
        // Runs the messages already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static PopupWindow popup() {
        // The popup most recently shown in the application, which is the panel or the controls
        // window.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static ShadowVideoView ijk() {
        return shadowOf((VideoView) ((ViewGroup) PlayerActivity.videoView).getChildAt(0));
    }

    static EpisodeItem video(String folder, String name, long added) {
        // The path is built as /sdcard/<folder>/<name>.mp4, with size 10 and duration 5000 as in
        // VideoRows; added orders the files by date.
        return new EpisodeItem(0, "/sdcard/" + folder + "/" + name + ".mp4", folder, name, name + ".mp4", 10, added, 5000, null);
    }

    static void sortBy(View root, int position) {
        Spinner spinner = root.findViewById(R.id.sort_spinner);
        // the spinner's choices are an empty array (LocalMoviePanel.java:107):
        // the test selects through its own listener, as a chosen entry would
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
        idle();
    }

    @Test
    public void localVideoPlaysFromPanel() {
        ProviderInfo info = new ProviderInfo();
        // Registering under MediaStore's authority sends the activity's query for video files to
        // VideoRows.
        info.authority = MediaStore.Video.Media.EXTERNAL_CONTENT_URI.getAuthority();
        Robolectric.buildContentProvider(VideoRows.class).create(info);
        // Reset after registration, so only the panel's query is counted.
        VideoRows.queries = 0;

        activity.showLocalPanel();
        idle();
        View root = popup().getContentView();
        assertTrue(popup().isShowing());
        // Opening the panel makes exactly one query.
        assertEquals(1, VideoRows.queries);
        // stop: MediaUtils.loadVideosByFolder reads each column by a hidden name (MediaUtils.java:224,
        // getColumnIndexOrThrow("") throws, caught): no folder is made from the rows
        assertTrue(activity.floatController.getFolders().isEmpty());

        // the folders that loadVideosByFolder makes from these rows, fed to the panel
        activity.floatController.getFolders().add(new EpisodeGroup("Movies",
                new ArrayList<>(Arrays.asList(video("Movies", "b", 1), video("Movies", "a", 2)))));
        activity.floatController.getFolders().add(new EpisodeGroup("Clips",
                new ArrayList<>(Arrays.asList(video("Clips", "c", 3)))));
        // Sort 1 is by name, so "Clips" comes before "Movies".
        sortBy(root, 1);
        assertEquals("Clips", activity.floatController.getFolders().get(0).getName());
        RecyclerView folders = root.findViewById(R.id.local_movie_folder);
        // Focusing a folder row makes it the selected folder, here Movies at index 1.
        folders.getChildAt(1).requestFocus();
        idle();
        assertEquals(1, activity.floatController.getSelectedFolderIndex());
        sortBy(root, 1);   // by name: a, b
        assertEquals("a", activity.floatController.getFolders().get(1).getItems().get(0).getName());
        // Sort 0 orders by date added, ascending: b (1) before a (2).
        sortBy(root, 0);   // by the date added: b, a
        assertEquals("b", activity.floatController.getFolders().get(1).getItems().get(0).getName());

        RecyclerView movies = root.findViewById(R.id.local_movie_list);
        assertEquals(2, movies.getChildCount());
        // Row 1 is a under date order; a click plays it and closes the panel.
        movies.getChildAt(1).performClick();
        idle();
        assertFalse(popup().isShowing());
        // Mode 2 is local play, and the file plays from its path.
        assertEquals(2, PlayerActivity.playMode);
        assertEquals("/sdcard/Movies/a.mp4", ijk().getVideoPath());
        assertEquals(ShadowVideoView.START, ijk().getCurrentVideoState());
        // banner: folder and file (the separators are hidden strings)
        assertEquals("Moviesa", activity.channelNameText.getText().toString());
        assertEquals(View.VISIBLE, activity.coverView.getVisibility());
        // the panel's chosen folder row goes with the player
        controller.pause().stop().destroy();
        // Destroy clears the panel's static selected row.
        assertNull(LocalMoviePanel.selectedView);
        // A new activity, so tearDown has one to pause, stop and destroy.
        controller = Robolectric.buildActivity(PlayerActivity.class).setup();
    }

    /** Local play with the controls open, the player at 0 of 600 s. */
    PopupWindow openControls() {
        // Setting the current path starts local play of that file.
        ChannelStore.setCurrentPath("/sdcard/Movies/a.mp4");
        idle();
        // A 600-second duration sets the seek bar's maximum.
        ijk().setDuration(600000);
        // OK during local play opens the controls with the seek bar focused.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        idle();
        assertTrue(popup().isShowing());
        return popup();
    }

    static void key(View view, int code) {
        // Sent to the popup's root, so the key reaches whichever view has focus there.
        view.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        view.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
    }

    @Test
    public void okOpensControlsThatPauseAndSeek() {
        View root = openControls().getContentView();
        SeekBar bar = root.findViewById(R.id.pb_progressbar);
        assertTrue(bar.isFocused());
        assertEquals(600000, bar.getMax());

        key(bar, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(bar, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(bar, KeyEvent.KEYCODE_DPAD_LEFT);
        // Each arrow moves the bar 600 ms; two rights and a left leave one step, 600.
        assertEquals(600, bar.getProgress());
        assertEquals(0, PlayerActivity.videoView.getCurrentPosition());   // the seek waits a second
        // The seek runs a second after the last key, so 1.1 s of idle applies it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(600, PlayerActivity.videoView.getCurrentPosition());
        // keys the bar does not use go on to the window: volume, and up and down to the buttons
        assertFalse(bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)));
        assertFalse(bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN)));

        // OK on the bar pauses and shows the play icon.
        key(bar, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(ShadowVideoView.PAUSE, ijk().getCurrentVideoState());
        assertEquals(View.VISIBLE, root.findViewById(R.id.iv_play).getVisibility());
        // The play/pause button resumes and hides the icon again.
        root.findViewById(R.id.iv_playpause).performClick();
        assertEquals(ShadowVideoView.START, ijk().getCurrentVideoState());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.iv_play).getVisibility());
    }

    @Test
    public void tinyWindowStopsAtPermissionCheckAndAVideoResumes() {
        View root = openControls().getContentView();
        // stop: PermissionHelper's check runs DeviceInfo.runCommand, whose hidden command makes
        // Runtime.exec("") throw (DeviceInfo.java:33): no tiny window, the player goes on
        assertThrows(IllegalArgumentException.class, () -> root.findViewById(R.id.tv_tiny_win).performClick());
        assertFalse(activity.isFinishing());
        assertEquals(ShadowVideoView.START, ijk().getCurrentVideoState());

        PlayerActivity.videoView.seekTo(42000);
        // Saving instance state in local mode stores the position under the file's path.
        controller.saveInstanceState(new Bundle());
        MySettings settings = new MySettings(activity);
        assertEquals(42000, settings.getPosition("/sdcard/Movies/a.mp4"));
        // in live play the views' saved state keeps no local video
        PlayerActivity.playMode = 0;
        PlayerActivity.videoView.seekTo(7000);
        controller.saveInstanceState(new Bundle());
        // In live mode nothing is written for the file, so the earlier 42000 stays.
        assertEquals(42000, settings.getPosition("/sdcard/Movies/a.mp4"));
        // the video chosen again goes on where it was left, once it starts
        PlayerActivity.videoView.seekTo(0);
        ChannelStore.setCurrentPath("/sdcard/Movies/a.mp4");
        idle();
        // Preparing the same path seeks to its stored position.
        ijk().getOnPreparedListener().onPrepared(null);
        assertEquals(42000, PlayerActivity.videoView.getCurrentPosition());
    }
}
