/*
 * Drives PlayerActivity under Robolectric through the channel list's programme text, the EPG
 * panel, catch-up play and the seek bar, with EPG files served under /epg/. setUp builds two
 * channel groups, an empty one and one holding channels "one" and "two", and queues two handler
 * messages, after which channel "one" is the playing channel, as the URL asserts show. Each test
 * writes the EPG files it needs, then presses keys through key(), which runs the main looper after
 * every press so posted work has landed before the asserts. Work on other threads is awaited with
 * waitFor, and tearDown resets the static state that all tests share.
 */
package com.solnoro.powerful;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.solnoro.powerful.adapter.EpgAdapter;
import com.solnoro.powerful.cache.CacheEntry;
import com.solnoro.powerful.cache.Channel;
import com.solnoro.powerful.data.store.ChannelStore;
import com.tvv.tw.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/** The EPG in the channel list, the EPG panel and catch-up, against the stand-in EPG server. */
public class PlayerEpgTest extends RobolectricCase {
    /**
     * Recreated in each setUp and destroyed in tearDown, so no test sees another's activity.
     */
    ActivityController<PlayerActivity> controller;
    PlayerActivity activity;

    @Before
    public void setUp() throws Exception {
        SplashActivity.backupServers.add(startServer() + "/epg/");   // the config's EPG servers; the player takes the first
        // Gives the static date a value before the activity starts; the seek test later compares
        // the bar's progress with secondsOfDay of this field.
        PlayerActivity.currentDate = new java.util.Date();
        controller = Robolectric.buildActivity(PlayerActivity.class).setup();
        activity = controller.get();
        ArrayList<CacheEntry> groups = new ArrayList<>();
        // The empty first group puts the test channels at group index 1, which every test reads
        // through channelGroups.get(1).
        groups.add(new CacheEntry());
        CacheEntry news = new CacheEntry();
        for (String name : new String[] {"one", "two"}) {
            Channel c = new Channel();
            c.name = name;
            c.lines.add("http://127.0.0.1/" + name + "/a");
            news.chapters.add(c);
        }
        groups.add(news);
        // Static, so it is replaced in every setUp rather than carried over from an earlier test.
        PlayerActivity.channelGroups = groups;
        // Both messages only run at idle(), in the order they were sent.
        activity.handler.sendEmptyMessage(153);
        Message play = Message.obtain(activity.handler, 152, "1,0");
        play.sendToTarget();
        idle();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        // Without this, each setUp would append one more server to the static list and the first
        // entry would stay the old one.
        SplashActivity.backupServers.clear();
        // Tests switch to device-video or title play, and the next test must start from live play
        // (mode 0).
        PlayerActivity.playMode = 0;
    }

    /**
     * Runs every main-looper task that is due now, without moving the clock; delayed messages need
     * idleFor.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends a down and an up event like a real press, so a listener acting on either one sees the
     * whole press.
     */
    void key(View target, int code) {
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
    }

    /**
     * Gives null while the row has no bound holder, which the waitFor conditions use to wait for
     * rows to appear.
     */
    static View row(RecyclerView list, int i) {
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
        return h == null ? null : h.itemView;
    }

    @Test
    public void channelListShowsTheProgrammeOfEachChannel() throws Exception {
        dataFile("epg/one", "{\"\":{\"\":\"\"}}");   // nothing on air
        dataFile("epg/two", "{\"\":{\"\":\"Evening News\"}}");
        // The centre key on the decor view opens the channel list popup.
        key(activity.getWindow().getDecorView(), KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(activity.channelPopup.isShowing());
        // ChannelAdapter asks for a channel's EPG on a focus change at least 1.2 s after it bound the row
        Thread.sleep(1300);
        // Focusing one row is enough: the wait below needs both channels' epg fields, not only the
        // focused row's.
        row(activity.channelListView, 1).requestFocus();
        Channel one = PlayerActivity.channelGroups.get(1).chapters.get(0);
        Channel two = PlayerActivity.channelGroups.get(1).chapters.get(1);
        // Channel one has nothing on air, yet its field still becomes non-null, which this
        // condition requires.
        waitFor("EPG of both", () -> one.epg != null && two.epg != null);
        assertEquals("Evening News", two.epg);
        // the rows show what came, while the list is open
        TextView epg = (TextView) row(activity.channelListView, 1).findViewById(R.id.tv_channel_epg);
        waitFor("EPG shown", () -> epg.getVisibility() == View.VISIBLE);
        assertEquals("Evening News", epg.getText().toString());
        // A channel without a programme keeps its EPG text hidden.
        assertEquals(View.GONE, row(activity.channelListView, 0).findViewById(R.id.tv_channel_epg).getVisibility());
        // Closes the popup so it is not left open into tearDown.
        activity.dismissPanel();
    }

    /** Opens the panel of the playing channel with the guide key and waits for it. */
    void openPanel() throws Exception {
        key(activity.getWindow().getDecorView(), KeyEvent.KEYCODE_GUIDE);
        // Row 1 is awaited too, because the panel's rows fill only after the EPG file has been
        // fetched.
        waitFor("EPG panel", () -> activity.epgPopup != null && activity.epgPopup.isShowing()
                && row(activity.epgListView, 1) != null);
    }

    @Test
    public void epgPanelMovesClosesAndPlaysBack() throws Exception {
        dataFile("epg/one", "{\"\":[{\"\":\"0800\"},{\"\":\"1200\"},{\"\":\"1800\"}]}");
        // With the programmes 0800, 1200 and 1800, the value "1200" matches index 1, which is why
        // epgOnAir is 1 below.
        PlayerActivity.channelGroups.get(1).chapters.get(0).epg = "1200";  // as ChannelAdapter.loadEpg fills it
        openPanel();
        assertEquals(1, activity.epgOnAir);
        // The on-air row shows its animation.
        assertEquals(View.VISIBLE, row(activity.epgListView, 1).findViewById(R.id.lottieAnimationView).getVisibility());
        // stop: the EPG time format is hidden (EpgAdapter.java:24, parsed at :50 and :73), so no programme is marked as already shown
        assertEquals(View.INVISIBLE, row(activity.epgListView, 0).findViewById(R.id.ez_backview).getVisibility());
        View name1 = row(activity.epgListView, 1).findViewById(R.id.tv_epg_name);
        // Focus starts on the on-air programme's name.
        assertTrue(name1.hasFocus());
        key(name1, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(row(activity.epgListView, 2).findViewById(R.id.tv_epg_name).hasFocus());
        // LEFT inside the panel closes it.
        key(row(activity.epgListView, 2).findViewById(R.id.tv_epg_name), KeyEvent.KEYCODE_DPAD_LEFT);
        assertFalse(activity.epgPopup.isShowing());
        // a panel made for the programme known to be on air marks it from the start
        EpgAdapter made = new EpgAdapter(activity, com.alibaba.fastjson.JSON.parseObject(
                "{\"\":[{\"\":\"0800\"},{\"\":\"1200\"},{\"\":\"1800\"}]}"), activity.epgOnAir, true);
        RecyclerView.ViewHolder madeRow = made.createViewHolder(activity.epgListView, 0);
        made.bindViewHolder(madeRow, 1);
        assertEquals(View.VISIBLE, madeRow.itemView.findViewById(R.id.lottieAnimationView).getVisibility());

        openPanel();
        // UP moves to row 0, a past programme, and ENTER there starts its catch-up: the panel
        // closes, catchUpTime takes the row's time and the seek bar shows.
        key(row(activity.epgListView, 1).findViewById(R.id.tv_epg_name), KeyEvent.KEYCODE_DPAD_UP);
        key(row(activity.epgListView, 0).findViewById(R.id.tv_epg_name), KeyEvent.KEYCODE_ENTER);
        assertFalse(activity.epgPopup.isShowing());
        assertTrue(PlayerActivity.catchUpOn);
        assertEquals("0800", PlayerActivity.catchUpTime);
        // stop: the catch-up query's own text is not in the code: the time follows the line
        assertEquals("http://127.0.0.1/one/a0800", PlayerActivity.currentUrl);
        assertEquals(View.VISIBLE, PlayerActivity.getSeekBar().getVisibility());
    }

    @Test
    public void seekBarPlaysBackAndReturnsToLive() throws Exception {
        dataFile("epg/one", "{\"\":[{\"\":\"0800\"},{\"\":\"1200\"}]}");
        PlayerActivity.channelGroups.get(1).chapters.get(0).epg = "1200";
        openPanel();
        // A click on a past row starts catch-up just as ENTER does.
        row(activity.epgListView, 0).performClick();  // catch-up from the panel shows the bar
        idle();
        com.warkiz.widget.IndicatorSeekBar bar = PlayerActivity.getSeekBar();
        assertTrue(bar.hasFocus());
        int end = bar.getMax();
        // LEFT on the decor steps the focused bar back from its end, which moves catch-up to an
        // earlier time.
        key(activity.getWindow().getDecorView(), KeyEvent.KEYCODE_DPAD_LEFT);
        int back = bar.getProgress();
        assertTrue(back < end);
        assertTrue(PlayerActivity.catchUpOn);
        // The chosen time is written back to currentDate, so the bar's progress and secondsOfDay
        // of that date agree.
        assertEquals(back, PlayerActivity.secondsOfDay(PlayerActivity.currentDate));
        // stop: SeekTimeListener's day and time formats are hidden (SeekTimeListener.java:101-102): the time alone
        assertFalse(PlayerActivity.catchUpTime.isEmpty());
        assertEquals("http://127.0.0.1/one/a" + PlayerActivity.catchUpTime, PlayerActivity.currentUrl);
        // Advances the looper clock by two seconds so that delayed messages actually run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(back, bar.getProgress());  // message 1 keeps the bar on the catch-up time
        // At most 30 presses, so the test cannot loop forever; reaching the bar's end returns to
        // live, which clears the time, restores the plain line and hides the bar.
        for (int i = 0; i < 30 && PlayerActivity.catchUpOn; i++) {
            key(activity.getWindow().getDecorView(), KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        assertFalse(PlayerActivity.catchUpOn);
        assertEquals("", PlayerActivity.catchUpTime);
        assertEquals("http://127.0.0.1/one/a", PlayerActivity.currentUrl);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void aDeviceVideoOrATitleEndsCatchUpAndBackReturnsToLive() throws Exception {
        dataFile("epg/one", "{\"\":[{\"\":\"0800\"},{\"\":\"1200\"}]}");
        dataFile("vod/all.json", PlayerMoviesTest.CATALOGUE);
        // Points the on-demand search at the served catalogue file.
        SplashActivity.serverHost = server.baseUrl() + "/vod/all.json/search/";
        PlayerActivity.channelGroups.get(1).chapters.get(0).epg = "1200";
        View decor = activity.getWindow().getDecorView();
        openPanel();
        key(row(activity.epgListView, 0).findViewById(R.id.tv_epg_name), KeyEvent.KEYCODE_ENTER);
        assertTrue(PlayerActivity.getSeekBar().hasFocus());
        // Calls playLocalVideo on the activity, as a choice in LocalMoviePanel does.
        ChannelStore.setCurrentPath("/sdcard/Movies/a.mp4");   // LocalMoviePanel's choice
        idle();
        assertEquals(View.GONE, PlayerActivity.getSeekBar().getVisibility());
        // With a device video playing, LEFT no longer seeks: catch-up is off and the file path
        // stays the URL.
        key(decor, KeyEvent.KEYCODE_DPAD_LEFT);
        assertFalse(PlayerActivity.catchUpOn);
        assertEquals("/sdcard/Movies/a.mp4", PlayerActivity.currentUrl);
        // BACK from a device video returns to the live channel it replaced.
        key(decor, KeyEvent.KEYCODE_BACK);
        assertEquals(0, PlayerActivity.playMode);
        assertEquals("http://127.0.0.1/one/a", PlayerActivity.currentUrl);
        assertTrue(activity.channelNameText.getText().toString().startsWith("one"));

        openPanel();
        key(row(activity.epgListView, 0).findViewById(R.id.tv_epg_name), KeyEvent.KEYCODE_ENTER);
        activity.handler.sendEmptyMessage(160);
        idle();
        ((TextView) activity.detailView.findViewById(R.id.editText)).setText("heat");
        activity.detailView.findViewById(R.id.search_btn).performClick();
        waitFor("a title", () -> row(activity.resultListView, 0) != null);
        row(activity.resultListView, 0).performClick();
        waitFor("its episodes", () -> row(activity.sourceListView, 0) != null);
        row(activity.sourceListView, 0).performClick();
        // Title play (mode 1) ends catch-up and hides the bar.
        assertEquals(1, PlayerActivity.playMode);
        assertFalse(PlayerActivity.catchUpOn);
        assertEquals(View.GONE, PlayerActivity.getSeekBar().getVisibility());
        // The first BACK returns to live play and keeps the activity open.
        key(decor, KeyEvent.KEYCODE_BACK);
        assertEquals("http://127.0.0.1/one/a", PlayerActivity.currentUrl);
        assertFalse(activity.isFinishing());
        key(decor, KeyEvent.KEYCODE_BACK);   // in live play BACK leaves, as before
        assertTrue(activity.isFinishing());
    }

    @Test
    public void panelPlaysBackOnlyThePastAndLiveEndsIt() throws Exception {
        dataFile("epg/one", "{\"\":[{\"\":\"0800\"},{\"\":\"1200\"},{\"\":\"1800\"}]}");
        dataFile("epg/two", "no programmes");
        PlayerActivity.channelGroups.get(1).chapters.get(0).epg = "1200";
        openPanel();
        // A programme still to come plays nothing and leaves the panel open.
        row(activity.epgListView, 2).performClick();  // still to come: nothing plays
        assertTrue(activity.epgPopup.isShowing());
        assertFalse(PlayerActivity.catchUpOn);
        row(activity.epgListView, 0).performClick();
        assertTrue(PlayerActivity.catchUpOn);
        openPanel();
        // A click on the on-air row ends catch-up and plays the live line again.
        row(activity.epgListView, 1).performClick();  // on air: back to live
        assertFalse(PlayerActivity.catchUpOn);
        assertEquals("http://127.0.0.1/one/a", PlayerActivity.currentUrl);
        assertEquals(View.GONE, PlayerActivity.getSeekBar().getVisibility());

        openPanel();
        row(activity.epgListView, 0).performClick();
        idle();
        key(activity.getWindow().getDecorView(), KeyEvent.KEYCODE_DPAD_UP);  // another channel ends catch-up
        assertEquals("http://127.0.0.1/two/a", PlayerActivity.currentUrl);
        // After two seconds of delayed messages, the bar is still hidden, so switching channels
        // has not brought it back.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(View.GONE, PlayerActivity.getSeekBar().getVisibility());
        android.os.Message.obtain(activity.handler, 151, "no programmes").sendToTarget();  // an answer that is no JSON
        idle();
        // The panel stays closed when such text arrives.
        assertFalse(activity.epgPopup.isShowing());
    }
}
