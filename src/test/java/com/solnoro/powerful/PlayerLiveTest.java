/*
 * Robolectric tests of PlayerActivity's live-TV play, from channel keys and source lines to the
 * channel list, favourites and on-screen items. Each test resets PlayerActivity's static fields,
 * builds a new activity and pushes a fixed four-group channel list through handler messages 153
 * and 152. The tests then drive keys, list rows and the video shadow's listeners, and check the
 * static playing state, the video path and the views. The main looper stays paused, so every step
 * that posts messages is followed by idle, which advances the clock and runs whatever has come
 * due.
 */
package com.solnoro.powerful;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;
import android.view.*;
import android.widget.VideoView;

import com.setting.MySettings;
import com.solnoro.powerful.cache.*;
import com.solnoro.powerful.util.NetworkUtils;
import com.tvv.tw.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.Deflater;

/** Live TV: channels fed into channelGroups (EntryCache cannot be built), then 153, 152. */
public class PlayerLiveTest extends RobolectricCase {
    /**
     * Owns the activity's lifecycle; close and some tests pause, stop and destroy it before a new
     * one is built.
     */
    ActivityController<PlayerActivity> controller;
    PlayerActivity a;

    @Before
    public void open() {
        // These fields are static and outlive an activity, so each test would otherwise start from
        // the previous test's channel, line and mode.
        PlayerActivity.crossGroupNav = false;
        // Ten seconds of buffering before the player moves on; the tests idle bufferingDelay /
        // 1000 + 1 seconds, here 11, to pass it.
        PlayerActivity.bufferingDelay = 10000;
        PlayerActivity.playerType = PlayerActivity.playingCategory = PlayerActivity.selectedIndex = PlayerActivity.lineIndex = 0;
        // setup runs create, start and resume, so the activity is on screen before any message is
        // sent.
        controller = Robolectric.buildActivity(PlayerActivity.class).setup();
        a = controller.get();
        // Runs only the messages already due from startup, without moving the clock.
        idle(0);
    }

    @After
    public void close() {
        // Destroyed here so the next test's activity doesn't share this one's handler and views.
        controller.pause().stop().destroy();
        // Cleared because onScreenItemsFollowThePlay sets it, and the next activity would show it.
        SplashActivity.downloadUrl = null;
    }

    static void idle(int seconds) {
        // idleFor moves the paused looper's clock forward and runs each message due within that
        // span; with 0 it runs only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static CacheEntry group(String title, String... names) {
        // Each channel gets the two lines name/a and name/b, so line switching and failing lines
        // have a second line to go to; with no names the group stays empty.
        CacheEntry e = new CacheEntry();
        e.title = title;
        for (String n : names) {
            Channel c = new Channel();
            c.name = n;
            c.lines.add(n + "/a");
            c.lines.add(n + "/b");
            e.chapters.add(c);
        }
        return e;
    }

    /** Favourites, one (c1..c3), two (c4, c5), an empty three; then 153 and 152. */
    void feed(String last) {
        // The order sets the category numbers: 0 favourites, 1 "one", 2 "two", 3 "three".
        ArrayList<CacheEntry> groups = new ArrayList<>();
        groups.add(group("fav"));
        groups.add(group("one", "c1", "c2", "c3"));
        groups.add(group("two", "c4", "c5"));
        groups.add(group("three"));
        PlayerActivity.channelGroups = groups;
        // 153 is queued before 152, and both run at the idle below, in that order.
        a.handler.sendEmptyMessage(153);
        // 152 carries the last-channel text; as the tests assert, "" starts on c1 (category 1,
        // index 0) and "1,2" on c3 (category 1, index 2).
        Message.obtain(a.handler, 152, last).sendToTarget();
        idle(0);
    }

    void key(int code) {
        // Down then up, as one full press reaches the activity.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle(0);
    }

    ShadowVideoView ijk() {
        // The player view is a ViewGroup whose first child is the VideoView; its shadow keeps the
        // path and the listeners the player set.
        return shadowOf((VideoView) ((ViewGroup) PlayerActivity.videoView).getChildAt(0));
    }

    View row(int i) {
        // Returns null for a position that isn't laid out, so callers only ask for rows already on
        // screen.
        return a.channelListView.findViewHolderForAdapterPosition(i).itemView;
    }

    /** OK in the channel list, as a remote sends it (repeats while held). */
    void listKey(int action, int repeat) {
        // The five-argument KeyEvent takes down time, event time, action, code and repeat count; a
        // repeat above 0 marks the key as held, which the list treats as a long press.
        a.channelPopup.getContentView().getRootView().dispatchKeyEvent(new KeyEvent(0, 0, action, KeyEvent.KEYCODE_DPAD_CENTER, repeat));
        idle(0);
    }

    void playing(int category, int index, String url) {
        // Checks the static category, the activity's index and the played address together, so a
        // test catches a half-applied channel change.
        assertEquals(category, PlayerActivity.playingCategory);
        assertEquals(index, a.channelIndex);
        assertEquals(url, PlayerActivity.currentUrl);
    }

    @Test
    public void startsWithoutChannelsThenPlaysTheLastChannel() throws InterruptedException {
        // The activity registers itself as the app-wide context when it is created.
        assertSame(a, PlayerActivity.appContext);
        // stop: EntryCache.java:63 cuts its key from Crypto.digestHex, empty (hidden algorithm, Crypto.java:21):
        // no data file, playlists or favourites; the player stays open
        assertTrue(PlayerActivity.channelGroups.isEmpty());
        // With no channel groups the activity still keeps running rather than finishing.
        assertFalse(a.isFinishing());
        // the data file's inflate, past that stop: truncated channel data ends in null, not a hang
        Deflater deflater = new Deflater();
        // A short JSON text is compressed, and only the first half of its output is given to
        // inflate below.
        deflater.setInput("[{\"\":\"News\"}]".getBytes());
        deflater.finish();
        byte[] packed = new byte[64];
        int size = deflater.deflate(packed);
        // Starts non-null, so assertNull proves inflate returned null rather than never writing
        // the slot.
        byte[][] inflated = {new byte[0]};
        Thread inflate = new Thread(() -> inflated[0] = EntryCache.inflate(Arrays.copyOf(packed, size / 2)));
        // A daemon thread, and join waits at most five seconds, so a hanging inflate fails the
        // test instead of blocking the run.
        inflate.setDaemon(true);
        inflate.start();
        inflate.join(5000);
        assertNull(inflated[0]);
        feed("");
        // Favourites are empty, so "" begins on the first channel of category 1.
        playing(1, 0, "c1/a");
        assertEquals("c1/a", ijk().getVideoPath());
        // Up steps to c2, and the player stores it as the last channel.
        key(KeyEvent.KEYCODE_DPAD_UP);
        controller.pause().stop().destroy();
        // open resets the statics again, so only the saved setting carries the channel over.
        open();
        feed(new MySettings(a).getString("player_last_channel"));
        // The stored text, fed back through 152, restores c2 at index 1 of category 1.
        playing(1, 1, "c2/a");
    }

    @Test
    public void channelListPlaysAndKeepsFavourites() {
        feed("1,2");
        // OK with no popup open shows the channel list.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(a.channelPopup.isShowing());
        // One row per group, empty groups included.
        assertEquals(4, a.classListView.getAdapter().getItemCount());
        // The focused row is the playing channel, c3 at position 2.
        assertEquals(2, a.channelListView.getChildAdapterPosition(a.channelPopup.getContentView().findFocus()));
        // Focusing a category row fills the channel list with that group, here "two" with c4 and
        // c5.
        a.classListView.findViewHolderForAdapterPosition(2).itemView.requestFocus();
        idle(0);
        assertEquals(2, a.channelListView.getAdapter().getItemCount());
        row(1).requestFocus();
        // Down, a repeat of 1, then up: a held OK, which toggles c5's favourite instead of playing
        // it.
        listKey(KeyEvent.ACTION_DOWN, 0);
        listKey(KeyEvent.ACTION_DOWN, 1);
        listKey(KeyEvent.ACTION_UP, 0);
        // The favourites group now holds the one channel c5.
        assertEquals(1, PlayerActivity.channelGroups.get(0).chapters.size());
        // The bookmark is kept as category 2, index 1.
        assertTrue(PlayerActivity.cacheStore.hasBookmark(2, 1));
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.iv_flavor).getVisibility());
        // stop: BookmarkList's file name is hidden (BookmarkList.java:19): nothing saved
        assertTrue(new BookmarkList(a).isEmpty());
        // A long press leaves play on c3.
        playing(1, 2, "c3/a");
        // A short press with no repeat plays the focused row and closes the list.
        listKey(KeyEvent.ACTION_DOWN, 0);
        listKey(KeyEvent.ACTION_UP, 0);
        playing(2, 1, "c5/a");
        assertFalse(a.channelPopup.isShowing());
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        // The list hides autoHideMs after it opens: one second before that it still shows, and one
        // second after it is gone.
        idle(a.autoHideMs / 1000 - 1);
        assertTrue(a.channelPopup.isShowing());
        idle(2);
        assertFalse(a.channelPopup.isShowing());
    }

    @Test
    public void channelKeysStepAndDialNumbers() {
        feed("");
        // Up moves to the next index in the group, down to the previous one.
        key(KeyEvent.KEYCODE_DPAD_UP);
        playing(1, 1, "c2/a");
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        playing(1, 0, "c1/a");
        // A digit shows in numberText first; the number is dialled only once the entry pauses.
        key(KeyEvent.KEYCODE_5);
        assertEquals("5", a.numberText.getText().toString());
        // After three quiet seconds channel 5 plays, which is c5, and the number is hidden again.
        idle(3);
        playing(2, 1, "c5/a");
        assertEquals(View.INVISIBLE, a.numberText.getVisibility());
    }

    @Test
    public void sourceLinesSwitchAndMoveOnAfterBufferingDelay() {
        feed("");
        // Left moves to the channel's next line and plays it at once.
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(1, PlayerActivity.lineIndex);
        assertEquals("c1/b", ijk().getVideoPath());
        // Right returns to line a, which is never prepared in the test.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("c1/a", PlayerActivity.currentUrl);
        // Unprepared for longer than bufferingDelay, the player moves on to the next line by
        // itself.
        idle(PlayerActivity.bufferingDelay / 1000 + 1);
        assertEquals("c1/b", PlayerActivity.currentUrl);
    }

    @Test
    public void onScreenItemsFollowThePlay() {
        controller.pause().stop().destroy();
        // The notice text has to be set before the activity is built, as that is when adText reads
        // it.
        SplashActivity.downloadUrl = "notice";
        open();
        assertEquals("notice", a.adText.getText().toString());
        assertEquals(View.VISIBLE, a.clockView.getVisibility());
        assertTrue(a.timeText.getText().length() > 0);
        feed("");
        // The cover stays up from the channel change until the video is prepared.
        assertEquals(View.VISIBLE, a.coverView.getVisibility());
        // the banner's separators are hidden (PlayerHandler.java:99): name, line 1, of 2
        assertEquals("c112", a.channelNameText.getText().toString());
        assertEquals(View.VISIBLE, a.netSpeedText.getVisibility());
        // A known text, so the assertion below shows that the speed update replaced it.
        a.statusText.setText("-");
        ijk().setDuration(60000);
        ijk().getOnPreparedListener().onPrepared(null);
        PlayerActivity.videoView.seekTo(30000);
        // Waits twice firstDelay and one second more, so the delayed hides after preparing have
        // all run.
        idle(a.firstDelay / 1000 * 2 + 1);
        assertEquals(View.INVISIBLE, a.netSpeedText.getVisibility());
        // message 27: a speed under 1 KB/s is hidden text (PlayerHandler.java:158)
        assertEquals("", a.statusText.getText().toString());
        assertEquals(View.INVISIBLE, a.coverView.getVisibility());
        assertEquals(View.GONE, PlayerActivity.overlayView.getVisibility());
        // The position is saved under the channel name followed by its address, here "c1" +
        // "c1/a".
        assertEquals(30000, new MySettings(a).getPosition("c1" + "c1/a"));
        PlayerActivity.videoView.seekTo(0);
        // Preparing again seeks back to the saved 30000 ms.
        ijk().getOnPreparedListener().onPrepared(null);
        assertEquals(30000, PlayerActivity.videoView.getCurrentPosition());
        // The notice hides within 30 seconds.
        idle(30);
        assertEquals(View.GONE, a.adText.getVisibility());
        // Player type 1 takes effect on the next start of the activity.
        PlayerActivity.playerType = 1;
        controller.pause().stop();
        // While stopped, the clock view is hidden.
        idle(2);
        assertEquals(View.INVISIBLE, a.clockView.getVisibility());
        controller.restart().resume();
        idle(0);
        assertEquals(View.VISIBLE, a.clockView.getVisibility());
        // After restart, the second player view is shown instead of the first and plays the same
        // address.
        assertEquals(View.VISIBLE, PlayerActivity.xVideoView.getVisibility());
        assertEquals(View.GONE, PlayerActivity.videoView.getVisibility());
        assertEquals("c1/a", shadowOf(PlayerActivity.xVideoView).getVideoPath());
    }

    @Test
    public void playlistCallsWhileThePlayerRuns() throws Exception {
        feed("");
        // EntryCache's directory may not exist yet, so it is created before the playlist file is
        // written.
        File dir = new File(EntryCache.cacheDirPath);
        dir.mkdirs();
        Files.write(new File(dir, "list").toPath(), "c9,u\n".getBytes());
        // every key of toJson is hidden text, so each one is ""
        assertEquals("c9,u\r\n", EntryCache.toJson().getJSONArray("").getJSONObject(0).getString(""));
        // stop: the hidden delimiter splits the body into single characters (NetworkUtils.java:84-88)
        assertEquals(0, NetworkUtils.importEntries("list"));
        // stop: writeFile's charset is hidden (EntryCache.java:108), it ends before initialize
        EntryCache.writeFile("more", "c8,u");
        // Writing a file leaves the four fed groups in place.
        assertEquals(4, PlayerActivity.channelGroups.size());
        // Deleting the entry at index 1 empties the directory and reloads the channel groups.
        EntryCache.deleteFileAt(1);
        assertEquals(0, dir.list().length);
        // initialize reloaded: still no EntryCache, no channels, none listed
        assertTrue(PlayerActivity.channelGroups.isEmpty());
        // The category list follows the reload and shows no rows.
        assertEquals(0, a.classListView.getAdapter().getItemCount());
        Files.write(new File(dir, "list").toPath(), "x".getBytes());
        // clearCache removes any file left in the directory, here the one just written.
        EntryCache.clearCache();
        assertEquals(0, dir.list().length);
    }

    @Test
    public void upAndDownWrapInTheCategoryUnlessCrossGroupNav() {
        feed("");
        // Down from index 0 wraps to the group's last channel, c3, and up from there wraps back to
        // c1.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        playing(1, 2, "c3/a");
        key(KeyEvent.KEYCODE_DPAD_UP);
        playing(1, 0, "c1/a");
        // With crossGroupNav, down from c1 passes the empty favourites and goes to c5, the last
        // channel in category 2.
        PlayerActivity.crossGroupNav = true;
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        playing(2, 1, "c5/a");
        // Up from that last channel wraps back to c1 in category 1.
        key(KeyEvent.KEYCODE_DPAD_UP);
        playing(1, 0, "c1/a");
    }

    @Test
    public void failingLinesMoveOnUntilEachWasTried() {
        feed("");
        // An error on line a plays line b of the same channel.
        ijk().getOnErrorListener().onError(null, 1, 0);
        assertEquals("c1/b", ijk().getVideoPath());
        // Once every line has failed the player stays on the last one and shows a toast.
        ijk().getOnErrorListener().onError(null, 1, 0);
        idle(0);
        assertEquals("c1/b", PlayerActivity.currentUrl);
        // showMessage's text is hidden (PlayerHandler.java:191)
        assertEquals("", ShadowToast.getTextOfLatestToast());
        key(KeyEvent.KEYCODE_DPAD_UP);
        // Preparing c2 in time cancels the move to the next line, so after the buffering delay
        // c2/a still plays.
        ijk().getOnPreparedListener().onPrepared(null);
        idle(PlayerActivity.bufferingDelay / 1000 + 1);
        assertEquals("c2/a", PlayerActivity.currentUrl);
    }

    @Test
    public void favouritesToggleAndThePlayingChannelKeepsItsPlace() {
        // Play starts on c3 in category 1, index 2.
        feed("1,2");
        a.showCategory(1);
        // Long clicks toggle: c1 is added, c3 is added, then c1 is removed again.
        a.channelItemListener.onItemLongClick(null, null, 0);
        a.channelItemListener.onItemLongClick(null, null, 2);
        a.channelItemListener.onItemLongClick(null, null, 0);
        assertFalse(PlayerActivity.cacheStore.hasBookmark(1, 0));
        a.showCategory(2);
        // c4 joins, leaving favourites as c3 and c4.
        a.channelItemListener.onItemLongClick(null, null, 0);
        ArrayList<Channel> fav = PlayerActivity.channelGroups.get(0).chapters;
        assertEquals(2, fav.size());
        a.showCategory(0);
        // Playing c4 from favourites, where it is at index 1.
        a.channelItemListener.onItemClick(null, 1);
        playing(0, 1, "c4/a");
        // Removing c3 shifts c4 to index 0, and play follows it there without a restart.
        a.channelItemListener.onItemLongClick(null, null, 0);
        assertEquals(1, PlayerActivity.cacheStore.size());
        assertTrue(PlayerActivity.cacheStore.hasBookmark(2, 0));
        playing(0, 0, "c4/a");
        // Removing the playing favourite empties the group, and play moves to c4's own place,
        // category 2 index 0.
        a.channelItemListener.onItemLongClick(null, null, 0);
        assertTrue(fav.isEmpty() && PlayerActivity.cacheStore.isEmpty());
        playing(2, 0, "c4/a");
    }
}
