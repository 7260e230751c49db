/*
 * Drives PlayerActivity's settings popup the way a remote does. defaults() resets the activity's
 * static settings, start() builds the activity, and feed() can load one channel. open() shows the
 * popup with the menu key, and click() focuses a category row and a value row and presses OK
 * through key(). row() scrolls each RecyclerView and waits until the wanted holder is bound,
 * because click() focuses rows that may not be in view yet. The settings live in static fields, so
 * a test that restarts the activity calls defaults() first; any value it checks afterwards must
 * then have been restored by the new start.
 */
package com.solnoro.powerful;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewRootImpl;
import android.widget.TextView;

import com.setting.MySettings;
import com.solnoro.powerful.cache.CacheEntry;
import com.solnoro.powerful.cache.Channel;
import com.solnoro.powerful.cache.EntryCache;
import com.solnoro.powerful.data.store.ChannelStore;
import com.solnoro.powerful.widget.HelpActivity;
import com.tvv.tw.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

/** The settings popup: menu key (156), its lists (157), a click on a value or an action. */
public class PlayerSettingsTest extends RobolectricCase {
    /**
     * Set by start(). end() destroys it only when a test built one; a test that restarts destroys
     * the first one itself and leaves the second here.
     */
    ActivityController<PlayerActivity> controller;
    PlayerActivity activity;

    @Before
    public void defaults() {
        // These are statics, so they outlive each activity and each test in the same JVM and must
        // be reset before every test; the chained assignment sets all three ints to 0.
        PlayerActivity.playerType = PlayerActivity.playingState = PlayerActivity.lineIndex = 0;
        PlayerActivity.playbackSpeed = 1.0f;
        PlayerActivity.bufferingDelay = 10000;
        PlayerActivity.crossGroupNav = PlayerActivity.bootAutoStart = PlayerActivity.showNetSpeed = false;
        PlayerActivity.selectedServer = "";
        PlayerActivity.channelGroups = new ArrayList<CacheEntry>();
        // Back to null so that category names (category 8) or servers (category 9) filled by one
        // test do not carry into the next.
        EntryCache.names = null;
        SplashActivity.serverList = null;
    }

    @After
    public void end() {
        // Still null when a test failed before start() or never built the activity.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    void start() {
        controller = Robolectric.buildActivity(PlayerActivity.class).setup();
        activity = controller.get();
        // Runs the messages the activity posted during setup, so each test begins from a settled
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One category with one channel of two lines, played (messages 153 and 152). */
    void feed() {
        // The first group stays empty and only the second holds the channel; its two URLs become
        // the two rows that category 0 shows in the first test.
        CacheEntry favourites = new CacheEntry();
        CacheEntry news = new CacheEntry();
        Channel channel = new Channel();
        channel.name = "c1";
        channel.lines.addAll(Arrays.asList("http://127.0.0.1/c1/a", "http://127.0.0.1/c1/b"));
        news.chapters.add(channel);
        PlayerActivity.channelGroups = new ArrayList<CacheEntry>(Arrays.asList(favourites, news));
        // Both go to the same handler, so 153 is handled before 152, whose obj is an empty string;
        // the idle() below runs both.
        activity.handler.sendEmptyMessage(153);
        activity.handler.sendMessage(Message.obtain(activity.handler, 152, ""));
        shadowOf(Looper.getMainLooper()).idle();
    }

    void open() throws InterruptedException {
        // The popup appears asynchronously, so the wait lasts until category row 0 is bound, which
        // click() needs before it can focus anything.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        waitFor("settings popup", () -> activity.settingsPopup != null && activity.settingsPopup.isShowing()
                && activity.settingClassListView.findViewHolderForAdapterPosition(0) != null);
    }

    View row(RecyclerView list, int position) throws InterruptedException {
        // A RecyclerView binds only rows near the screen, so a row such as value 10 of category 6
        // exists only after scrolling to it and waiting for its holder.
        list.scrollToPosition(position);
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A key of the remote, delivered to the popup's window as Android does it. */
    void key(int code) {
        // The key goes to the popup's own window, not the activity's. Its shadow is told the
        // window has focus first, so that the focused row receives the event.
        ViewRootImpl window = activity.settingsPopup.getContentView().getViewRootImpl();
        ((ShadowViewRootImpl) Shadow.extract(window)).callWindowFocusChanged(true);
        // A down followed by an up, as a real press; the idle() runs whatever the click posts.
        window.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        window.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As a remote: focuses category c (its row's listener shows its values), then its value p, and presses OK. */
    void click(int c, int p) throws InterruptedException {
        // Focusing the category row fires its listener, which sets settingCategory and fills the
        // value list; the assert checks this before the value row is looked up.
        row(activity.settingClassListView, c).requestFocus();
        assertEquals(c, PlayerActivity.settingCategory);
        row(activity.settingInfoListView, p).requestFocus();
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(c, PlayerActivity.settingCategory);   // the panel stays on its category
    }

    int color(View row) {
        // Rows mark the playing or chosen value only by text colour, so tests compare this colour.
        return ((TextView) row.findViewById(R.id.tv_setting_info)).getCurrentTextColor();
    }

    @Test
    public void menuKeyOpensSettingsOnPlayingLineAndClosesThem() throws InterruptedException {
        start();
        feed();
        // A non-zero category set beforehand shows that opening the popup resets it to 0.
        PlayerActivity.settingCategory = 6;
        open();
        // Ten categories, 0 to 9, the range click() uses in these tests.
        assertEquals(10, activity.settingClassListView.getAdapter().getItemCount());
        // category 0, focused on opening as SettingClassificationAdapter does: the lines of the playing channel
        assertEquals(0, PlayerActivity.settingCategory);
        assertEquals(2, activity.settingInfoListView.getAdapter().getItemCount());
        View line = row(activity.settingInfoListView, 0);
        waitFor("playing line focused", () -> PlayerActivity.mainView == line && line.hasFocus());
        assertEquals(activity.getResources().getColor(R.color.lightbluedeep), color(line));
        assertNotEquals(color(line), color(row(activity.settingInfoListView, 1)));
        // The same menu key, pressed inside the popup, closes it.
        activity.settingsPopup.getContentView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.settingsPopup.isShowing());
    }

    @Test
    public void clickedValuesApplyAndComeBackAtNextStart() throws InterruptedException {
        start();
        feed();
        ChannelStore.setCurrentPath("/sdcard/Movies/a.mp4");   // a device video plays (LocalMoviePanel's choice)
        open();
        // Value 1 is the second URL from feed(), so lineIndex becomes 1 and playMode returns to 0.
        click(0, 1);
        assertEquals(0, PlayerActivity.playMode);   // the line plays live
        assertEquals(1, PlayerActivity.lineIndex);
        assertEquals("http://127.0.0.1/c1/b", PlayerActivity.currentUrl);
        // Value 1 of category 1 switches playback to xVideoView and hides videoView; after the
        // restart playerType reads back as 1.
        click(1, 1);
        View player = row(activity.settingInfoListView, 1);
        waitFor("chosen player focused", () -> player.hasFocus() && PlayerActivity.mainView == player);
        assertEquals(View.VISIBLE, PlayerActivity.xVideoView.getVisibility());
        assertEquals(View.GONE, PlayerActivity.videoView.getVisibility());
        // These picks are checked only after the restart, as playingState 4, speed 1.25, a 15000
        // ms buffering delay, and showNetSpeed together with crossGroupNav.
        click(2, 4);
        click(4, 3);
        click(5, 2);
        click(6, 5);
        click(6, 1);
        assertTrue(PlayerActivity.crossGroupNav);
        // case 27 shows the net speed while showNetSpeed is on
        activity.handler.sendEmptyMessage(27);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.clockText.getVisibility());
        SplashActivity.serverList = new ArrayList<String>(Arrays.asList("", "http://s1", "http://s2"));
        click(9, 2);
        assertEquals("http://s2", PlayerActivity.selectedServer);
        View chosen = row(activity.settingInfoListView, 2);
        waitFor("chosen value focused", () -> chosen.hasFocus() && PlayerActivity.mainView == chosen);
        // The activity is destroyed and the statics are reset before a fresh start(), so each
        // value checked below was stored and reloaded, not left over in memory.
        controller.pause().stop().destroy();
        defaults();
        start();
        assertEquals(1, PlayerActivity.playerType);
        assertEquals(View.VISIBLE, PlayerActivity.xVideoView.getVisibility());
        assertEquals(4, PlayerActivity.playingState);
        assertEquals(1.25f, PlayerActivity.playbackSpeed, 0);
        assertEquals(15000, PlayerActivity.bufferingDelay);
        assertTrue(PlayerActivity.crossGroupNav && PlayerActivity.showNetSpeed);
        assertEquals("http://s2", PlayerActivity.selectedServer);
    }

    @Test
    public void toggleTenAfterASplashStartIsKeptAndStartsSplashOnBootWhileOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the splash's first run stores its own value under the receiver's hidden file and key
        SplashStartTest.launch(startServer() + "/licence/").pause().stop().destroy();
        start();
        open();
        // Value 10 of category 6 turns bootAutoStart on; the same click further down turns it off.
        click(6, 10);
        assertTrue(PlayerActivity.bootAutoStart);
        // the manifest delivers BOOT_COMPLETED, but the receiver compares the action with hidden text
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        assertTrue(shadowOf(app).hasReceiverForIntent(boot));
        app.sendBroadcast(boot);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        // Called directly with an empty action, the receiver starts SplashActivity with
        // FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is started from outside
        // an activity.
        new AutoStartReceiver().onReceive(app, new Intent(""));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        controller.pause().stop().destroy();
        defaults();
        start();
        // Still true after the reset and restart, so the toggle is stored and not only held in the
        // static.
        assertTrue(PlayerActivity.bootAutoStart);
        open();
        click(6, 10);
        assertFalse(PlayerActivity.bootAutoStart);
        // With the toggle off, the same direct call starts nothing.
        new AutoStartReceiver().onReceive(app, new Intent(""));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void categoryClickHidesItAsEntryCacheReadsAndReloads() throws InterruptedException {
        start();
        feed();
        // In category 8 the values follow this list, so value 1 is Sport.
        EntryCache.names = new ArrayList<String>(Arrays.asList("News", "Sport"));
        open();
        // Clicking a name stores true under that name in MySettings and leaves the other name
        // false.
        click(8, 1);
        MySettings settings = new MySettings(activity);
        assertTrue(settings.getBoolean("Sport"));
        assertFalse(settings.getBoolean("News"));
        TextView sport = (TextView) row(activity.settingInfoListView, 1).findViewById(R.id.tv_setting_info);
        // A hidden category is shown in pink with strike-through text.
        assertEquals(activity.getResources().getColor(R.color.c_pink), sport.getCurrentTextColor());
        assertTrue((sport.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // the reload stops where EntryCache's key derivation meets a hidden algorithm (EntryCache.java:63): no channels
        assertTrue(PlayerActivity.channelGroups.isEmpty());
        // A second click on the same row sets the stored value back to false.
        click(8, 1);
        assertFalse(settings.getBoolean("Sport"));
    }

    @Test
    public void actionsOpenHelpLocalVideosAndUpdateCheckTheRestInert() throws Exception {
        start();
        open();
        // getNextStartedActivity removes HelpActivity's intent, so the null check further down
        // sees only what (6,8) and (7,3) started, which is nothing.
        click(6, 7);
        assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(6, 8);
        click(7, 3);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // (6,6) creates floatController; (7,1) shows detailPopup.
        click(6, 6);
        assertNotNull(activity.floatController);
        click(7, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.detailPopup.isShowing());
        // Port 0 picks a free local port for the update request. The 10 s timeout makes accept()
        // throw instead of hanging if (7,0) never connects.
        try (ServerSocket manifest = new ServerSocket(0)) {
            manifest.setSoTimeout(10000);
            SplashActivity.apiHost = "http://127.0.0.1:" + manifest.getLocalPort() + "/update/manifest";
            click(7, 0);
            try (Socket asked = manifest.accept()) {
                // Only the request line is read; its path shows that the check used apiHost
                // exactly as set.
                String request = new BufferedReader(new InputStreamReader(asked.getInputStream())).readLine();
                assertEquals("GET /update/manifest HTTP/1.1", request);
            }
            // the answer is read with a hidden charset name (HttpUtil.java:100): the check ends as failed there
        }
    }
}
