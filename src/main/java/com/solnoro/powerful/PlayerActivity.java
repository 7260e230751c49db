/*
 * Runs the player screen for three kinds of play (live channels, on-demand titles and the device's
 * own videos) on two video views, of which playerType picks one. onCreate loads the channel data
 * into the static channelGroups, builds the side lists and starts the clock, net speed and
 * position tasks, then asks the handler (message 152) to replay the last channel. Live play runs
 * playChannel, then playCurrentLine, then playCurrentUrl. A line that fails, or does not start
 * within bufferingDelay, goes to tryNextLine, which moves on until every line of the channel was
 * tried. Popups for the channel list, EPG, settings and on-demand search send their work through
 * numbered handler messages, and settings are kept as text through MySettings. Much state is
 * public static so that other classes, and initialize on any thread, can reach it.
 */
package com.solnoro.powerful;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.setting.MySettings;
import com.solnoro.powerful.adapter.ChannelAdapter;
import com.solnoro.powerful.adapter.ChannelItemListener;
import com.solnoro.powerful.adapter.ClassificationAdapter;
import com.solnoro.powerful.adapter.OnItemEventListener;
import com.solnoro.powerful.cache.Bookmark;
import com.solnoro.powerful.cache.BookmarkList;
import com.solnoro.powerful.cache.CacheEntry;
import com.solnoro.powerful.cache.CategoryList;
import com.solnoro.powerful.cache.Channel;
import com.solnoro.powerful.cache.EntryCache;
import com.solnoro.powerful.recycleview.item.Category;
import com.solnoro.powerful.recycleview.item.Episode;
import com.solnoro.powerful.recycleview.item.SavedEntryList;
import com.solnoro.powerful.recycleview.adapter.MovieClassAdapter;
import com.solnoro.powerful.recycleview.adapter.MovieResultAdapter;
import com.solnoro.powerful.recycleview.adapter.SourceAdapter;
import com.solnoro.powerful.recycleview.item.ClassificationItem;
import com.solnoro.powerful.recycleview.item.DefaultEntryList;
import com.solnoro.powerful.recycleview.listener.ClassificationClickListener;
import com.solnoro.powerful.recycleview.listener.MovieItemListener;
import com.solnoro.powerful.recycleview.listener.SourceClickListener;
import com.solnoro.powerful.recycleview.tvrecyclerview.TvGridLayoutManager;
import com.solnoro.powerful.recycleview.tvrecyclerview.TvLinearLayoutManager;
import com.solnoro.powerful.util.NetworkUtils;
import com.solnoro.powerful.util.ResponseCallback;
import org.json.JSONArray;
import org.json.JSONObject;
import com.solnoro.powerful.widget.local2.LocalMoviePanel;
import com.tvv.tw.R;
import com.view.IJKVideoView;
import com.view.XVideoView;
import com.warkiz.widget.IndicatorSeekBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import nplus.n.p.NPStringFogPlus;

// settings popup (messages 156, 157)
import android.content.Intent;
import android.widget.FrameLayout;
import com.solnoro.powerful.adapter.ChannelClickListener;
import com.solnoro.powerful.adapter.SettingClassificationAdapter;
import com.solnoro.powerful.adapter.SettingClassificationListener;
import com.solnoro.powerful.adapter.SettingInfoAdapter;
import com.solnoro.powerful.cache.ChannelItem;
import com.solnoro.powerful.listener.UpdateCheckListener;
import com.solnoro.powerful.widget.HelpActivity;

/**
 * The player screen: live channels (playMode 0), on-demand titles (1) and the device's own videos (2).
 * Its handler is {@code PlayerHandler}; the message numbers are those of its cases.
 */
public class PlayerActivity extends Activity {

    /**
     * Log tag for every warning written here.
     */
    private static final String TAG = "PlayerActivity";
    /** Preference of the player's own: category and channel index of the last channel played. */
    private static final String KEY_LAST_CHANNEL = "player_last_channel";
    /**
     * inputDigit puts off message 8 by this much after each digit, so the number typed is played 2
     * s after the last key.
     */
    private static final int DIGIT_WAIT_MS = 2000;
    /**
     * When SplashActivity gave a download address, onCreate sends message 18 at once and message
     * 17 this long after it.
     */
    private static final int NOTICE_MS = 30000;
    /**
     * positionTask runs at this period and sends message 21 only while a stream has started.
     */
    private static final int POSITION_SAVE_MS = 5000;

    /**-------------------------
     *   Statics read by other files
     */
    public static Context appContext;
    /**
     * Both views sit in the layout. showPlayer keeps only the one that playerType picks visible,
     * and playerType 0 picks this one.
     */
    public static IJKVideoView videoView;
    public static XVideoView xVideoView;
    public static View overlayView;
    /** The channel data: one CacheEntry per category, entry 0 the favourites. */
    public static ArrayList<CacheEntry> channelGroups = new ArrayList<CacheEntry>();
    /** Category of the playing channel. */
    public static int playingCategory = 0;
    /** Category shown in the channel list. */
    public static int selectedIndex = 0;
    /**
     * Bookmarks of the favourite channels, each a category and an index.
     * EntryCache.collectBookmarks gathers their channels into entry 0.
     */
    public static BookmarkList cacheStore;
    /** Base of the EPG address. */
    public static String epgBaseUrl = "";
    /** The settings menu. */
    public static CategoryList categories;
    /** Settings category shown. */
    public static int settingCategory = 0;
    /** Source line of the playing channel. */
    public static int lineIndex = 0;
    /**
     * Position chosen in settings category 1. usesIjkPlayer treats 0 as videoView and any other
     * value as xVideoView.
     */
    public static int playerType = 0;
    /**
     * Position chosen in settings category 2. keepSetting stores it and loadSettings reads it
     * back.
     */
    public static int playingState = 0;
    /**
     * Position chosen in settings category 3, stored and restored like playingState.
     */
    public static int lastIndex = 0;
    /**
     * One of SPEEDS. It is set on videoView by setSpeed when it is chosen, and by loadSettings
     * when one was kept.
     */
    public static float playbackSpeed = 1.0f;
    /**
     * Milliseconds a live line may take to start before lineTimeoutTask tries the next one.
     * Category 5 sets (position + 1) * 5000, so position 2 gives 15000.
     */
    public static int bufferingDelay = 10000;
    /**
     * This and the next seven flags are the toggles of settings category 6 (positions 0-5, 10 and
     * 11). Each is kept under "6_" and its position.
     */
    public static boolean sourceLoaded = false;
    public static boolean showNetSpeed = false;
    public static boolean autoRotate2 = false;
    public static boolean autoPlay2 = false;
    public static boolean isFullscreen = false;
    public static boolean crossGroupNav = false;
    public static boolean bootAutoStart = false;
    public static boolean compactMode = false;
    /**
     * Name chosen in settings category 9 from SplashActivity.serverList.
     */
    public static String selectedServer = "";
    /**
     * showSettingItems clears it before each new value list. Once something sets it, initSettings
     * and the right key in the categories focus it.
     */
    public static View mainView;
    /** 0 live, 1 on-demand, 2 local video. */
    public static int playMode = 0;
    /** Catch-up on. */
    public static boolean catchUpOn = false;
    /**
     * Base of catch-up on the bar: updateProgress starts the bar from its seconds of the day, and
     * seekCallback moves it to the time chosen.
     */
    public static Date currentDate = new Date();
    /** Catch-up time. */
    public static String catchUpTime = "";
    /**
     * Address handed to the player. It holds a line of sourceNames, that line followed by
     * catchUpTime, or an episode's address; empty means playCurrentUrl only stops.
     */
    public static String currentUrl = "";
    /** On-demand titles. */
    public static ArrayList<Category> playingMovies = new ArrayList<Category>();
    /**
     * Copy of the saved titles shown when an episode of them started, so later changes to the list
     * do not shift movieIndex.
     */
    public static ArrayList<Category> playingSavedMovies = new ArrayList<Category>();
    /** Episodes of the on-demand title. */
    public static List<Episode> items = new ArrayList<Episode>();
    /**
     * Title and episode that playEpisode last started, in playingMovies or playingSavedMovies.
     */
    public static int movieIndex = 0;
    public static int episodeIndex = 0;
    /**
     * Saved on-demand titles. A long press on a result adds or removes one, and the list is saved
     * at once.
     */
    public static SavedEntryList favoriteList;

    /**
     * The catch-up bar. It is static so getSeekBar can hand it to other classes.
     */
    static IndicatorSeekBar seekBar;
    /**
     * The live activity. onDestroy clears it only while it still holds this one, so an older
     * activity being destroyed does not clear a newer one.
     */
    static PlayerActivity instance;

    /**-------------------------
     *   Fields used by the handler
     */
    MySettings settings;
    /**
     * A PlayerHandler; most screen work below is sent to it as numbered messages.
     */
    Handler handler;
    TextView adText;
    TextView channelNameText;
    TextView clockText;
    TextView statusText;
    TextView netSpeedText;
    View coverView;
    View clockView;
    View detailView;
    PopupWindow channelPopup;
    RecyclerView searchGuideView;
    /**
     * Names of the titles from the last search by words; message 161 is sent only when it is not
     * empty.
     */
    ArrayList<String> searchResults = new ArrayList<String>();
    /**
     * Built on first use by showLocalPanel and reused after that.
     */
    LocalMoviePanel floatController;
    Runnable overlayHideTask;
    /**
     * The channel list hides this many milliseconds after its last key or focus change
     * (armAutoHide, message 3).
     */
    int autoHideMs = 8000;
    /**
     * Delay of message 11 after each banner.
     */
    int firstDelay = 5000;
    /**
     * Replaced in onCreate by the player_text dimension in pixels.
     */
    int textSizePx = 26;
    /**
     * Number being typed. Digits are added only while it is below 1000: 1, 2, 3, 4 give 1234, and
     * a fifth digit leaves 1234.
     */
    int digitValue = 0;
    /** Index of the playing channel in its category. */
    int channelIndex = 0;
    /**
     * Bytes received over the last second, as netSpeedTask measured them.
     */
    long netSpeed = 0;
    /**
     * Set when the stream that started reported a duration above zero.
     */
    boolean canSeek = false;
    /**
     * Cleared by playLocalVideo.
     */
    boolean playingSaved = false;
    boolean hasSubtitle = false;
    /**
     * showProgramInfo clears it once the banner holds the channel's programme.
     */
    boolean isEpgPending = false;
    /** The lines of the playing channel; lineIndex is the one playing. */
    ArrayList<String> sourceNames = new ArrayList<String>();

    /**-------------------------
     *   Own fields
     */
    View rootView;
    TextView timeText;
    TextView programText;
    TextView numberText;
    RecyclerView classListView;
    RecyclerView channelListView;
    ClassificationAdapter classAdapter;
    ChannelAdapter channelAdapter;
    /**
     * Set by onStreamStarted and cleared by each new address and each error. lineTimeoutTask and
     * positionTask act on it.
     */
    boolean started = false;
    /**
     * Lines that failed since the channel started or a line played. tryNextLine gives up once it
     * reaches the number of lines.
     */
    int linesTried = 0;
    /**
     * Counter reading of the previous round, -1 until a valid one, so the first round shows a
     * speed of 0.
     */
    long lastRxBytes = -1;
    /**
     * Set only by an OK press that went down on a channel row. The release of the OK key that
     * opened the list therefore plays nothing.
     */
    boolean okDownInList = false;
    /** Set while the list opens: the first row of the categories takes the focus then, which shows no category. */
    boolean listOpening = false;
    /**
     * Set when a held OK key already toggled the favourite, so its release does not also play the
     * channel.
     */
    boolean longPressDone = false;
    final SimpleDateFormat clockFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /** A line that has not started within bufferingDelay gives way to the next one. */
    final Runnable lineTimeoutTask = new Runnable() {
        // playCurrentUrl posts this only in live mode. Start, failure and each new address remove
        // it.
        @Override
        public void run() {
            // A start that came in just before the delay ran out keeps its line.
            if (!started) {
                tryNextLine();
            }
        }
    };

    /**
     * Posted once by onCreate and reposted by itself each second. onDestroy's
     * removeCallbacksAndMessages ends it.
     */
    final Runnable netSpeedTask = new Runnable() {
        @Override
        public void run() {
            long rx = -1;
            try {
                // getTotalRxBytes gives -1 where the device does not count traffic; a throw is
                // treated the same way.
                rx = TrafficStats.getTotalRxBytes();
            } catch (Throwable e) {
                rx = -1;
            }
            // A difference is taken only when both readings are valid and the counter did not go
            // back. 5000000 then 5250000 gives 250000, while a counter reset gives 0 for that
            // round.
            if (rx >= 0 && lastRxBytes >= 0 && rx >= lastRxBytes) {
                netSpeed = rx - lastRxBytes;
            } else {
                netSpeed = 0;
            }
            lastRxBytes = rx;
            // the loading line shows the speed of the last round (message 27 writes statusText)
            netSpeedText.setText(statusText.getText());
            handler.sendEmptyMessage(27);
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Reposts itself every 5 s whether or not a stream plays, so it runs from onCreate until
     * onDestroy removes it.
     */
    final Runnable positionTask = new Runnable() {
        @Override
        public void run() {
            if (started) {
                handler.sendEmptyMessage(21);
            }
            handler.postDelayed(this, POSITION_SAVE_MS);
        }
    };

    /**-------------------------
     *   Life cycle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // appContext and instance are set first because initialize and showMessage may run on
        // other threads and check them.
        super.onCreate(savedInstanceState);
        appContext = this;
        instance = this;
        settings = new MySettings(this);
        // The handler must exist before any task or message below is posted to it.
        handler = new PlayerHandler(this);
        // the EPG base: the config's first EPG server, where it names one
        if (!SplashActivity.backupServers.isEmpty()) {
            // Without a backup server, epgBaseUrl keeps its earlier value, which starts empty.
            epgBaseUrl = SplashActivity.backupServers.get(0);
        }

        setContentView(R.layout.activity_player);
        // loadSettings runs after the views are found and the players are set up, because it calls
        // videoView.setSpeed and showPlayer.
        findViews();
        initPlayers();
        loadSettings();

        textSizePx = getResources().getDimensionPixelSize(R.dimen.player_text);
        // cacheStore is built before loadChannelGroups, which then reuses it rather than building
        // its own.
        categories = new CategoryList(this);
        favoriteList = new SavedEntryList(this);
        cacheStore = new BookmarkList(this);
        channelGroups = loadChannelGroups(this);
        // Gives each channel the number that digit keys and switchToSource look for.
        numberChannels();

        // The popup and its lists must exist before buildGroups, which otherwise only clamps the
        // indices.
        initChannelPopup();
        buildGroups();

        // clock and net speed
        handler.sendEmptyMessage(30);
        // onRestart sends message 31 again.
        handler.sendEmptyMessage(31);
        // Net speed is measured from now on; the first position save comes one period later.
        handler.post(netSpeedTask);
        handler.postDelayed(positionTask, POSITION_SAVE_MS);

        // the notice of the server
        if (!TextUtils.isEmpty(SplashActivity.downloadUrl)) {
            // Sent only when SplashActivity has a download address, with message 17 following
            // after NOTICE_MS.
            handler.sendEmptyMessage(18);
            handler.sendEmptyMessageDelayed(17, NOTICE_MS);
        }

        // play the last channel
        String last = null;
        // The text kept by playChannel is "category,index", for example "3,12".
        try {
            last = settings.getString(KEY_LAST_CHANNEL);
        } catch (Exception e) {
            Log.w(TAG, "last channel not read", e);
        }
        Message message = Message.obtain();
        message.what = 152;
        // Nothing kept is passed as empty text, which autoStartPlay treats as no valid entry and
        // so plays the first channel.
        message.obj = last == null ? "" : last;
        handler.sendMessage(message);
    }

    @Override
    protected void onRestart() {
        // onStop stopped both players, so a return to the screen replays currentUrl (message 35)
        // and restarts the clock.
        super.onRestart();
        // the clock again (31) and the stream again, on the player playerType picks (35)
        handler.sendEmptyMessage(31);
        handler.sendEmptyMessage(35);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removed first so a stopped stream does not set off a line switch in the background.
        handler.removeCallbacks(lineTimeoutTask);
        handler.sendEmptyMessage(26);
        stopPlayers();
    }

    @Override
    protected void onDestroy() {
        // A null token removes every task and message of this handler, including the repeating net
        // speed and position tasks.
        handler.removeCallbacksAndMessages(null);
        dismissPanel();
        if (detailPopup != null) {
            detailPopup.dismiss();
        }
        if (settingsPopup != null) {
            settingsPopup.dismiss();
        }
        stopPlayers();
        // The static view of the local panel would otherwise keep this activity's views reachable.
        LocalMoviePanel.selectedView = null;
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Views used by the handler and by this class. seekBar is static, so the last activity to run
     * this sets it.
     */
    private void findViews() {
        rootView = findViewById(R.id.player_root);
        overlayView = findViewById(R.id.player_overlay);
        netSpeedText = (TextView) findViewById(R.id.player_net_speed);
        coverView = findViewById(R.id.player_cover);
        channelNameText = (TextView) findViewById(R.id.player_channel_name);
        programText = (TextView) findViewById(R.id.player_program);
        statusText = (TextView) findViewById(R.id.player_status);
        clockView = findViewById(R.id.player_clock);
        timeText = (TextView) findViewById(R.id.player_time);
        clockText = (TextView) findViewById(R.id.player_clock_speed);
        numberText = (TextView) findViewById(R.id.player_number);
        adText = (TextView) findViewById(R.id.player_notice);
        seekBar = (IndicatorSeekBar) findViewById(R.id.player_seekbar);
    }

    private void initPlayers() {
        videoView = (IJKVideoView) findViewById(R.id.player_ijkvideo);
        xVideoView = (XVideoView) findViewById(R.id.player_xvideo);
        // One pair of listeners serves both views, so onStreamStarted and onStreamFailed do not
        // need to know which view plays.
        MediaPlayer.OnPreparedListener prepared = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                onStreamStarted(mp);
            }
        };
        MediaPlayer.OnErrorListener error = new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                onStreamFailed();
                // Returning true reports the error as handled by this listener.
                return true;
            }
        };
        videoView.setOnPreparedListener(prepared);
        videoView.setOnErrorListener(error);
        xVideoView.setOnPreparedListener(prepared);
        xVideoView.setOnErrorListener(error);
        // Shows the default player. loadSettings calls showPlayer again once the kept playerType
        // has been read.
        showPlayer();
    }

    /**-------------------------
     *   Channel data
     */

    /**
     * Loads the channel data through EntryCache: the data file, then the playlist files, with the
     * favourites gathered into entry 0. Where EntryCache cannot be built, there are no channels.
     */
    static ArrayList<CacheEntry> loadChannelGroups(Context context) {
        // initialize sets a fresh cacheStore before calling this, so this branch only covers a
        // call that comes before any set one.
        if (cacheStore == null) {
            cacheStore = new BookmarkList(context);
        }
        try {
            // EntryCache is itself the list of categories that is returned, with the favourites
            // gathered into entry 0 from cacheStore.
            EntryCache cache = new EntryCache(context);
            cache.loadJson();
            cache.collectBookmarks(cacheStore);
            return cache;
        } catch (Exception e) {
            Log.w(TAG, "channel data not loaded", e);
            return new ArrayList<CacheEntry>();
        }
    }

    /**
     * Reloads the channel data and the lists on screen. EntryCache calls it after it changed the
     * playlist files; it may come from any thread.
     */
    public static void initialize(Object[] args) {
        // The screen is refreshed unless the first argument is Boolean false: null, an empty array
        // or {"x"} refresh, while {false} reloads the data only.
        final boolean refreshScreen = args == null || args.length == 0 || !(args[0] instanceof Boolean) || (Boolean) args[0];
        Runnable reload = new Runnable() {
            @Override
            public void run() {
                // Before any onCreate there is no context to load with, so the call does nothing.
                if (appContext == null) {
                    return;
                }
                // A new BookmarkList reads the stored bookmarks again before EntryCache gathers
                // them.
                cacheStore = new BookmarkList(appContext);
                channelGroups = loadChannelGroups(appContext);
                numberChannels();
                PlayerActivity activity = instance;
                if (activity != null && refreshScreen) {
                    activity.buildGroups();
                }
            }
        };
        // The reload runs at once on the main thread, and is otherwise posted there, so the lists
        // and adapters are only touched on that thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            reload.run();
        } else {
            new Handler(Looper.getMainLooper()).post(reload);
        }
    }

    /** Numbers the channels 1, 2, ... through categories 1.., then those of entry 0 not yet numbered. */
    static void numberChannels() {
        // A channel that sits in its own category and in the favourites gets one number, taken in
        // its own category. With categories 1 = [A, B] and 2 = [C] and favourites [B, D], the
        // numbers are A 1, B 2, C 3 and D 4.
        ArrayList<CacheEntry> groups = channelGroups;
        if (groups == null) {
            return;
        }
        // Identity is what counts, not equals, because the favourites hold the same Channel
        // objects as the categories.
        Set<Channel> numbered = Collections.newSetFromMap(new IdentityHashMap<Channel, Boolean>());
        int number = 0;
        for (int i = 1; i < groups.size(); i++) {
            for (Channel channel : groups.get(i).chapters) {
                if (numbered.add(channel)) {
                    number++;
                    channel.number = number;
                }
            }
        }
        if (groups.size() > 0) {
            for (Channel channel : groups.get(0).chapters) {
                if (numbered.add(channel)) {
                    number++;
                    channel.number = number;
                }
            }
        }
    }

    static ArrayList<Channel> chaptersOf(int category) {
        // Any index out of range, or no data, gives a new empty list, so nothing added to it is
        // kept.
        if (channelGroups != null && category >= 0 && category < channelGroups.size()) {
            return channelGroups.get(category).chapters;
        }
        return new ArrayList<Channel>();
    }

    static Channel channelAt(int category, int index) {
        // A null result is how callers here test whether a category and index still name a
        // channel.
        ArrayList<Channel> chapters = chaptersOf(category);
        if (index >= 0 && index < chapters.size()) {
            return chapters.get(index);
        }
        return null;
    }

    /** Rebuilds the channel lists from channelGroups (message 153). */
    void buildGroups() {
        // The data may have shrunk after a reload. With 3 categories left and playingCategory 4,
        // playingCategory becomes 0, and an out-of-range channelIndex becomes 0 too.
        numberChannels();
        if (playingCategory >= channelGroups.size()) {
            playingCategory = 0;
        }
        if (selectedIndex >= channelGroups.size()) {
            selectedIndex = playingCategory;
        }
        if (channelIndex >= chaptersOf(playingCategory).size()) {
            channelIndex = 0;
        }
        // Before initChannelPopup there are no lists, so only the indices are clamped.
        if (classListView == null || channelListView == null) {
            return;
        }
        // New adapters are built instead of being notified, so they hold the new channelGroups
        // list and not the one it replaced.
        classAdapter = new ClassificationAdapter(this, channelGroups, playingCategory);
        classAdapter.setListener(classificationListener);
        classListView.setAdapter(classAdapter);
        channelAdapter = new ChannelAdapter(this, chaptersOf(selectedIndex), channelIndex);
        channelAdapter.setListener(channelItemListener);
        channelListView.setAdapter(channelAdapter);
    }

    /** A panel at a side of the player, as tall as the screen, that takes the keys while it shows. */
    PopupWindow sidePanel(View content) {
        // The transparent background lets a touch outside dismiss the panel, and focusable lets
        // the panel take the keys.
        PopupWindow panel = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        panel.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        panel.setFocusable(true);
        panel.setOutsideTouchable(true);
        return panel;
    }

    /**-------------------------
     *   Channel list
     */
    private void initChannelPopup() {
        // Both lists sit side by side in one popup, with the categories first.
        View panel = getLayoutInflater().inflate(R.layout.activity_player_channels, null);
        classListView = (RecyclerView) panel.findViewById(R.id.player_class_list);
        channelListView = (RecyclerView) panel.findViewById(R.id.player_channel_list);
        classListView.setLayoutManager(new LinearLayoutManager(this));
        channelListView.setLayoutManager(new LinearLayoutManager(this));
        channelPopup = sidePanel(panel);
        channelPopup.setAnimationStyle(R.style.pop_channel_list_animation);
        // Any dismissal also clears the pending auto hide and the OK press state, so the next
        // opening starts clean.
        channelPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                handler.removeMessages(3);
                okDownInList = false;
                longPressDone = false;
                listOpening = false;
            }
        });
    }

    /** The OK key: the categories, and the channels of the playing one with the playing channel focused. */
    void showChannelList() {
        // A second OK while the list shows does not rebuild or refocus it.
        if (channelPopup == null || channelPopup.isShowing()) {
            return;
        }
        // The list opens on the playing category, or on 0 when that no longer exists.
        selectedIndex = playingCategory < channelGroups.size() ? playingCategory : 0;
        if (classAdapter == null || channelAdapter == null) {
            buildGroups();
        }
        classAdapter.setSelectedIndex(selectedIndex);
        // The adapter's list is swapped in place, so the adapter itself outlives the opening.
        channelAdapter.channels = chaptersOf(selectedIndex);
        channelAdapter.notifyDataSetChanged();
        okDownInList = false;
        longPressDone = false;
        // showAtLocation throws when the window cannot be added; the list is then left closed.
        try {
            channelPopup.showAtLocation(rootView, Gravity.LEFT | Gravity.TOP, 0, 0);
        } catch (Exception e) {
            Log.w(TAG, "channel list not shown", e);
            return;
        }
        classListView.scrollToPosition(selectedIndex);
        if (channelAdapter.getItemCount() > 0) {
            // Set before focusing, so the focus the first category row gets during this layout is
            // not taken as a choice of category.
            listOpening = true;
            // The playing channel is focused when its category is the one shown, and row 0
            // otherwise.
            focusChannelItem(selectedIndex == playingCategory ? channelIndex : 0);
        } else {
            // An empty category has no row to focus, so its own row in the categories takes the
            // focus.
            focusClassificationItem(selectedIndex);
        }
        armAutoHide();
    }

    /**
     * Every key and focus change in the lists calls this. Removing message 3 first keeps one
     * pending, so the list hides autoHideMs after the last use.
     */
    void armAutoHide() {
        handler.removeMessages(3);
        handler.sendEmptyMessageDelayed(3, autoHideMs);
    }

    private void focusChannelItem(int index) {
        // Focus goes through focusListItem because the row may not be laid out yet.
        focusListItem(channelListView, index);
    }

    private void focusClassificationItem(int index) {
        focusListItem(classListView, index);
    }

    /** Focuses a row of a list: now if it is laid out, and again after the next layout that shows it. */
    private void focusListItem(final RecyclerView list, final int index) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // A missing adapter or an index outside its items does nothing.
        if (adapter == null || index < 0 || index >= adapter.getItemCount()) {
            return;
        }
        // The row is scrolled to, and focused at once if it is already bound.
        list.scrollToPosition(index);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(index);
        if (holder != null) {
            holder.itemView.requestFocus();
        }
        // The listener looks for the row after each layout. It removes itself when the row appears
        // or after the fourth layout, so it does not stay registered when the row never shows; the
        // same holds when the row was focused at once.
        list.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            int layouts = 0;

            @Override
            public void onGlobalLayout() {
                RecyclerView.ViewHolder laidOut = list.findViewHolderForAdapterPosition(index);
                layouts++;
                // layouts > 3 allows four layouts in all: 1, 2, 3 wait and 4 gives up.
                if (laidOut != null || layouts > 3) {
                    list.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (laidOut != null) {
                        laidOut.itemView.requestFocus();
                    }
                    // the layout that gave a category row the focus is over
                    listOpening = false;
                }
            }
        });
    }

    /** Shows the channels of a category in the list. */
    void showCategory(int category) {
        // Out-of-range categories are ignored, as are calls before the list is built.
        if (category < 0 || category >= channelGroups.size() || channelAdapter == null) {
            return;
        }
        // RecyclerView refuses change notices in the middle of a layout, so the change is posted
        // for after it.
        if (channelListView.isComputingLayout()) {
            showCategoryLater(category);
            return;
        }
        selectedIndex = category;
        channelAdapter.channels = chaptersOf(category);
        channelAdapter.notifyDataSetChanged();
        // The playing category opens at the playing channel, and any other at its top.
        channelListView.scrollToPosition(category == playingCategory ? channelIndex : 0);
    }

    /**
     * Only the last category asked for is kept, so a burst of requests shows the last one.
     */
    int pendingCategory = 0;

    final Runnable categoryTask = new Runnable() {
        @Override
        public void run() {
            // Runs the request again, now outside the layout that held it up.
            showCategory(pendingCategory);
        }
    };

    /** Focus moves among the categories during layouts too: the list changes after them. */
    void showCategoryLater(int category) {
        pendingCategory = category;
        // Removing the earlier post keeps one pending, so quickly moving the focus over categories
        // redraws the channels once.
        handler.removeCallbacks(categoryTask);
        handler.post(categoryTask);
    }

    final OnItemEventListener classificationListener = new OnItemEventListener() {
        @Override
        public void onItemFocus(View v, boolean hasFocus, int position) {
            // Moving the focus onto a category shows its channels; focus changes may come inside a
            // layout, hence the later call.
            if (hasFocus) {
                armAutoHide();
                // During opening, the focus the first row gets is not a choice, so it is skipped.
                if (!listOpening && position != selectedIndex) {
                    showCategoryLater(position);
                }
            }
        }

        @Override
        public void onItemClick(View v, int position) {
            // A click chooses the category and moves the focus into its channels.
            armAutoHide();
            listOpening = false;
            if (position != selectedIndex) {
                showCategory(position);
            }
            focusChannelItem(position == playingCategory ? channelIndex : 0);
        }

        @Override
        public void onItemLongClick(View v, int position) {
            armAutoHide();
        }

        @Override
        public boolean onItemKey(View v, int position, KeyEvent event, ClassificationAdapter.ClassificationHolder holder) {
            armAutoHide();
            // Any key in the categories ends the opening state.
            listOpening = false;
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            switch (event.getKeyCode()) {
                // Right, OK and Enter all enter the channels of the category under the focus.
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    if (position != selectedIndex) {
                        showCategory(position);
                    }
                    focusChannelItem(position == playingCategory ? channelIndex : 0);
                    return true;
                default:
                    return false;
            }
        }
    };

    final ChannelItemListener channelItemListener = new ChannelItemListener() {
        @Override
        public void onItemFocusChange(ChannelAdapter.ViewHolder holder, View v, boolean hasFocus, int position) {
            // Once a channel row has the focus, the opening's focus on the categories is over.
            if (hasFocus) {
                listOpening = false;
                armAutoHide();
            }
        }

        @Override
        public boolean onItemKey(ChannelAdapter.ViewHolder holder, View v, int position, KeyEvent event) {
            armAutoHide();
            int keyCode = event.getKeyCode();
            // The OK key is handled by its down and up events. A first down arms the press, the
            // first repeat of a held key toggles the favourite once, and the up plays the channel
            // unless that toggle happened.
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // A short press gives down (repeat 0), then up, so it plays. A held press
                    // gives down, down (repeat 1, toggle), then up, so nothing plays.
                    if (event.getRepeatCount() == 0) {
                        okDownInList = true;
                        longPressDone = false;
                    } else if (okDownInList && !longPressDone) {
                        longPressDone = true;
                        toggleFavourite(position);
                    }
                    // Every OK down is consumed, so the list does not handle it too.
                    return true;
                }
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (okDownInList && !longPressDone) {
                        playFromList(position);
                    }
                    okDownInList = false;
                    longPressDone = false;
                    return true;
                }
                return false;
            }
            // Left returns the focus to the category shown.
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                focusClassificationItem(selectedIndex);
                return true;
            }
            return false;
        }

        @Override
        public boolean onItemLongClick(ChannelAdapter.ViewHolder holder, View v, int position) {
            armAutoHide();
            toggleFavourite(position);
            return true;
        }

        @Override
        public void onItemClick(View v, int position) {
            // A touch click plays the channel directly, without the OK arming.
            playFromList(position);
        }
    };

    /** A click on a channel of the list plays it and hides the list. */
    void playFromList(int position) {
        // The channel is taken from the category shown in the list, which need not be the playing
        // one.
        int category = selectedIndex;
        if (channelAt(category, position) == null) {
            return;
        }
        // Choosing the live channel that already plays an address does not restart it; the list is
        // hidden either way by message 155.
        if (!(playMode == 0 && category == playingCategory && position == channelIndex && !TextUtils.isEmpty(currentUrl))) {
            // A channel chosen in the list starts on its first line.
            lineIndex = 0;
            playChannel(category, position);
        }
        handler.sendEmptyMessage(155);
    }

    /** A long press adds the channel to the favourites (entry 0) or takes it out, and saves them. */
    void toggleFavourite(int position) {
        // The toggle works on the category shown in the list.
        int category = selectedIndex;
        Channel channel = channelAt(category, position);
        if (channel == null || channelGroups.isEmpty() || cacheStore == null) {
            return;
        }
        ArrayList<Channel> favourites = channelGroups.get(0).chapters;
        // The playing channel is captured before the favourites change, so its new place can be
        // found by identity afterwards.
        Channel playing = channelAt(playingCategory, channelIndex);
        // In the favourites, the bookmark is found by the channel it points at, because the
        // favourites' indices are not those of the bookmarks.
        if (category == 0) {
            for (int i = 0; i < cacheStore.size(); i++) {
                Bookmark bookmark = cacheStore.get(i);
                if (channelAt(bookmark.entryIndex, bookmark.chapterIndex) == channel) {
                    cacheStore.removeAt(i);
                    break;
                }
            }
            favourites.remove(position);
        } else if (cacheStore.hasBookmark(category, position)) {
            cacheStore.removeBookmark(category, position);
            removeSame(favourites, channel);
        } else {
            // A new favourite goes to the end of entry 0.
            cacheStore.add(new Bookmark(category, position));
            favourites.add(channel);
        }
        // Saved at once, so the bookmarks survive a reload by initialize.
        cacheStore.save(this);
        refreshAfterFavourite(category, position);
        // the playing channel keeps its place when the favourites change under it
        if (playingCategory == 0 && playing != null) {
            // For example, playing favourite 2 after favourite 0 was removed gives channelIndex 1.
            int index = indexOfSame(favourites, playing);
            if (index >= 0) {
                channelIndex = index;
            } else {
                // A channel that left the favourites while playing from them goes on as the first
                // category that holds it.
                for (int c = 1; c < channelGroups.size(); c++) {
                    int at = indexOfSame(channelGroups.get(c).chapters, playing);
                    if (at >= 0) {
                        playingCategory = c;
                        channelIndex = at;
                        break;
                    }
                }
            }
        }
    }

    private void refreshAfterFavourite(int category, int position) {
        // Mid-layout, the notices would be refused, so the rows are left as they are.
        if (channelAdapter == null || channelListView.isComputingLayout()) {
            return;
        }
        // Outside the favourites only the row's own mark changes, so that row alone is redrawn.
        if (category != 0) {
            channelAdapter.notifyItemChanged(position);
            return;
        }
        // a row left the favourites: the rows after it are bound again with their new positions
        int count = channelAdapter.getItemCount();
        channelAdapter.notifyItemRemoved(position);
        if (position < count) {
            channelAdapter.notifyItemRangeChanged(position, count - position);
        }
        if (channelPopup != null && channelPopup.isShowing()) {
            // The focus stays at the same place, or moves to the new last row, and goes to
            // category 0 when no favourite is left.
            if (count > 0) {
                focusChannelItem(Math.min(position, count - 1));
            } else {
                focusClassificationItem(0);
            }
        }
    }

    /**
     * Compares by identity, as numberChannels does, so equal but distinct channels are not
     * confused.
     */
    private static int indexOfSame(List<?> list, Object o) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == o) {
                return i;
            }
        }
        return -1;
    }

    private static void removeSame(List<?> list, Object o) {
        // Removes only the first occurrence of that object.
        int index = indexOfSame(list, o);
        if (index >= 0) {
            list.remove(index);
        }
    }

    /** Hides the panels (messages 3 and 155). */
    void dismissPanel() {
        // Pending hide messages are removed first so none arrives after the dismissal.
        handler.removeMessages(3);
        handler.removeMessages(155);
        try {
            if (channelPopup != null && channelPopup.isShowing()) {
                channelPopup.dismiss();
            }
        } catch (Exception e) {
            Log.w(TAG, "panel not dismissed", e);
        }
    }

    /**-------------------------
     *   Playing
     */

    /** Plays a channel on its line lineIndex. */
    void playChannel(int category, int index) {
        // An index that names no channel changes nothing.
        Channel channel = channelAt(category, index);
        if (channel == null) {
            return;
        }
        // Playing a channel always returns to live play without catch-up.
        playingCategory = category;
        channelIndex = index;
        playMode = 0;
        catchUpOn = false;
        catchUpTime = "";
        // A copy of the lines, so that lineIndex and linesTried keep counting over the same list.
        sourceNames = new ArrayList<String>(channel.lines);
        // A valid lineIndex set by the caller is kept, which is how settings category 0 picks the
        // line. An invalid one falls back to the first line.
        if (lineIndex < 0 || lineIndex >= sourceNames.size()) {
            lineIndex = 0;
        }
        // A new channel gets all its lines to try.
        linesTried = 0;
        try {
            // Kept as "category,index" so that the next onCreate can hand it to autoStartPlay.
            settings.putValue(KEY_LAST_CHANNEL, category + "," + index);
        } catch (Exception e) {
            Log.w(TAG, "last channel not kept", e);
        }
        playCurrentLine();
    }

    /** Plays line lineIndex of the playing channel and shows its banner. */
    void playCurrentLine() {
        // A channel without lines stops the players, clears the address and sends message 34.
        if (sourceNames.isEmpty()) {
            stopPlayers();
            currentUrl = "";
            handler.sendEmptyMessage(34);
        } else {
            currentUrl = sourceNames.get(lineIndex);
            playCurrentUrl();
        }
        // The banner shows whether or not there was a line to play.
        showBanner();
    }

    void showBanner() {
        // Message 14 goes now and message 11 after firstDelay. Removing 11 first keeps one
        // pending, so quick channel changes restart the delay.
        handler.sendEmptyMessage(14);
        handler.removeMessages(11);
        handler.sendEmptyMessageDelayed(11, firstDelay);
    }

    /** The playing line did not start: the next one, until every line was tried. */
    void tryNextLine() {
        // A timeout that is still pending cannot set off a second switch for the same line.
        handler.removeCallbacks(lineTimeoutTask);
        // Only live channels have lines to fall back to.
        if (playMode != 0 || sourceNames.isEmpty()) {
            return;
        }
        linesTried++;
        if (linesTried >= sourceNames.size()) {
            handler.sendEmptyMessage(34);
            return;
        }
        lineIndex = (lineIndex + 1) % sourceNames.size();
        currentUrl = sourceNames.get(lineIndex);
        playCurrentUrl();
        showBanner();
    }

    /** Left and right: the previous or next line of the playing channel. */
    void switchLine(int step) {
        // Left and right change lines in live play only.
        if (playMode != 0 || sourceNames.isEmpty()) {
            return;
        }
        int count = sourceNames.size();
        lineIndex = ((lineIndex + step) % count + count) % count;
        // A line chosen by hand is counted afresh, so every line may again be tried after it.
        linesTried = 0;
        playCurrentLine();
    }

    /** Up and down: the next or previous channel; crossGroupNav lets them leave the category. */
    void nextChannel(int step) {
        // Without data there is nothing to move to.
        if (channelGroups.isEmpty()) {
            return;
        }
        // Guards against a playingCategory left over from larger data.
        int category = playingCategory < channelGroups.size() ? playingCategory : 0;
        int index = channelIndex + step;
        int size = chaptersOf(category).size();
        if (index < 0 || index >= size) {
            // Leaving the category applies only outside the favourites; the favourites wrap around
            // within themselves.
            if (crossGroupNav && category != 0) {
                int count = channelGroups.size();
                int c = category;
                // Walks the categories in the step's direction, skipping the favourites, for at
                // most one full round, and stops at the first one with channels.
                for (int n = 0; n < count; n++) {
                    c = ((c + step) % count + count) % count;
                    if (c == 0) {
                        continue;
                    }
                    if (!chaptersOf(c).isEmpty()) {
                        break;
                    }
                }
                category = c;
                size = chaptersOf(category).size();
                // The next category is entered at its first channel going up and its last going
                // down. An empty one gives an index that channelAt rejects.
                index = step > 0 ? 0 : size - 1;
            } else {
                // Wraps within the category: with 5 channels, -1 becomes 4 and 5 becomes 0.
                index = size == 0 ? 0 : ((index % size) + size) % size;
            }
        }
        if (channelAt(category, index) == null) {
            return;
        }
        // A new channel starts on its first line.
        lineIndex = 0;
        playChannel(category, index);
    }

    /** Plays the channel with this number (message 8). */
    void switchToSource(int number) {
        // The typed number is cleared and hidden whether or not a channel carries it.
        digitValue = 0;
        numberText.setVisibility(View.INVISIBLE);
        // The first pass searches categories 1 and on and the second only the favourites, so a
        // channel plays from its own category when it has one there.
        for (int pass = 0; pass < 2; pass++) {
            for (int c = 0; c < channelGroups.size(); c++) {
                if ((pass == 0) == (c == 0)) {
                    continue;
                }
                ArrayList<Channel> chapters = channelGroups.get(c).chapters;
                for (int i = 0; i < chapters.size(); i++) {
                    // Numbers come from numberChannels; a number no channel carries plays nothing.
                    if (chapters.get(i).number == number) {
                        lineIndex = 0;
                        playChannel(c, i);
                        return;
                    }
                }
            }
        }
    }

    void inputDigit(int digit) {
        if (digitValue < 1000) {
            digitValue = digitValue * 10 + digit;
        }
        numberText.setText(String.valueOf(digitValue));
        numberText.setVisibility(View.VISIBLE);
        // Each digit restarts the 2 s wait before message 8 plays the number.
        handler.removeMessages(8);
        handler.sendEmptyMessageDelayed(8, DIGIT_WAIT_MS);
    }

    /** Last channel played (message 152): its category and index as kept, else the first channel. */
    void autoStartPlay(String last) {
        // Without data nothing can be played.
        if (channelGroups.isEmpty()) {
            return;
        }
        int category = -1;
        int index = -1;
        try {
            // Text that is empty, has no comma or is not numeric throws and falls back: "" and "3"
            // both give category -1.
            String[] parts = last.split(",");
            category = Integer.parseInt(parts[0].trim());
            index = Integer.parseInt(parts[1].trim());
        } catch (Exception e) {
            category = -1;
        }
        // A kept place that no longer names a channel (for example "7,40" with 5 categories) plays
        // the first channel of the first non-empty category from 1, otherwise the favourites'
        // first, otherwise nothing.
        if (channelAt(category, index) == null) {
            category = -1;
            for (int c = 1; c < channelGroups.size() && category < 0; c++) {
                if (!chaptersOf(c).isEmpty()) {
                    category = c;
                }
            }
            if (category < 0 && !chaptersOf(0).isEmpty()) {
                category = 0;
            }
            if (category < 0) {
                return;
            }
            index = 0;
        }
        // The channel list will open on the category that plays.
        selectedIndex = category;
        lineIndex = 0;
        playChannel(category, index);
    }

    boolean usesIjkPlayer() {
        return playerType == 0;
    }

    /** Shows the player that playerType picks and hides the other. */
    void showPlayer() {
        boolean ijk = usesIjkPlayer();
        // Exactly one view is visible at a time; the hidden one is GONE.
        videoView.setVisibility(ijk ? View.VISIBLE : View.GONE);
        xVideoView.setVisibility(ijk ? View.GONE : View.VISIBLE);
    }

    void stopPlayers() {
        // Each view is stopped in its own try, so a failure in one does not keep the other
        // playing.
        try {
            if (videoView != null) {
                videoView.stopPlayback();
            }
        } catch (Exception e) {
            Log.w(TAG, "player not stopped", e);
        }
        try {
            if (xVideoView != null) {
                xVideoView.stopPlayback();
            }
        } catch (Exception e) {
            Log.w(TAG, "player not stopped", e);
        }
    }

    /** Plays currentUrl on the player of playerType (messages 15, 103, 152). */
    void playCurrentUrl() {
        // The old line's timeout and start state go first, and both players stop, before the new
        // address plays.
        handler.removeCallbacks(lineTimeoutTask);
        started = false;
        canSeek = false;
        stopPlayers();
        // An empty address ends here, leaving both players stopped.
        if (TextUtils.isEmpty(currentUrl)) {
            return;
        }
        showPlayer();
        try {
            // Only the view that playerType picks is given the address.
            if (usesIjkPlayer()) {
                videoView.setVideoPath(currentUrl);
                videoView.start();
            } else {
                xVideoView.setVideoPath(currentUrl);
                xVideoView.start();
            }
        } catch (Exception e) {
            Log.w(TAG, "stream not opened", e);
        }
        // the loading line shows the net speed until the stream starts (message 25 hides it)
        netSpeedText.setText(statusText.getText());
        netSpeedText.setVisibility(View.VISIBLE);
        // Only live play is timed, since only it has other lines to try.
        if (playMode == 0) {
            handler.postDelayed(lineTimeoutTask, bufferingDelay);
        }
    }

    void onStreamStarted(MediaPlayer mp) {
        // A start cancels the timeout and clears the failure count, so a later failure may again
        // try every line; message 25 hides the loading line.
        started = true;
        handler.removeCallbacks(lineTimeoutTask);
        linesTried = 0;
        handler.sendEmptyMessage(25);
        if (overlayView != null) {
            overlayView.setVisibility(View.GONE);
        }
        int duration = 0;
        try {
            // The duration is read from whichever view plays, and a failure counts as 0, which is
            // not seekable.
            duration = usesIjkPlayer() ? videoView.getDuration() : xVideoView.getDuration();
        } catch (Exception e) {
            duration = 0;
        }
        canSeek = duration > 0;
        // a seekable live stream or device video goes on where it was left (message 21 keeps the
        // position; on-demand titles resume in playEpisode)
        if (canSeek && playMode != 1) {
            try {
                // The key is the channel's name followed by the address: a channel "News" on
                // address "X" gives "NewsX". In local play the name is empty, so the path alone is
                // the key.
                long position = settings.getPosition(getCurrentTitle() + getCurrentSource());
                // Positions of 10 ms or less, and positions at or past the end, are not sought.
                if (position > 10 && position < duration) {
                    if (usesIjkPlayer()) {
                        videoView.seekTo((int) position);
                    } else {
                        xVideoView.seekTo((int) position);
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "position not restored", e);
            }
        }
    }

    void onStreamFailed() {
        // Errors outside live play only clear started; there is no line to fall back to.
        started = false;
        if (playMode == 0) {
            tryNextLine();
        }
    }

    /** Replays currentUrl on the player that playerType now picks (message 35). */
    void refreshPlayer() {
        // Shows the view that playerType now picks before the address is given to it again.
        showPlayer();
        if (!TextUtils.isEmpty(currentUrl)) {
            playCurrentUrl();
        }
    }

    /** The playing live channel's name; none in local play, whose position is kept by its path alone (ChannelStore.saveState). */
    String getCurrentTitle() {
        // Outside live play the title is empty even when a live channel was played before.
        Channel channel = playMode == 0 ? channelAt(playingCategory, channelIndex) : null;
        return channel == null || channel.name == null ? "" : channel.name;
    }

    String getCurrentSource() {
        // Never null, so it can be joined into position keys.
        return currentUrl == null ? "" : currentUrl;
    }

    /**-------------------------
     *   On screen
     */

    /** The programme of the playing channel in the banner. */
    void showProgramInfo() {
        // The banner shows the channel's epg text, or nothing when there is none.
        Channel channel = channelAt(playingCategory, channelIndex);
        String epg = channel == null ? null : channel.epg;
        programText.setText(epg == null ? "" : epg);
        isEpgPending = false;
    }

    /** The text with each image tag replaced by its icon from the app's folder, scaled to the line. */
    SpannableString buildSpannableWithImages(String txt, boolean epg) {
        // Two copies of the text: the image spans go onto result, while plain stays bare and is
        // returned if any step throws.
        SpannableString plain = new SpannableString(txt);
        SpannableString result = new SpannableString(txt);
        // The image folder is built from the external storage path, SplashActivity.appName and two
        // decoded pieces.
        String imageDir = Environment.getExternalStorageDirectory().getPath() + NPStringFogPlus.decode(new byte[]{}) + SplashActivity.appName + NPStringFogPlus.decode(new byte[]{});
        int pos = 0;
        try {
            while (true) {
                // The loop ends, returning result, when no further tag start is found after pos.
                if (txt.indexOf(NPStringFogPlus.decode(new byte[]{}), pos) < 0) {
                    return result;
                }
                int start = txt.indexOf(NPStringFogPlus.decode(new byte[]{}), pos);
                // pos moves one past the closing mark found from the old pos, so the next search
                // starts after this tag.
                pos = txt.indexOf(NPStringFogPlus.decode(new byte[]{}), pos) + 1;
                // The image name is taken from a fixed offset after the tag's start up to the
                // closing mark.
                String imageName = txt.substring(start + 7, pos - 1);
                Bitmap bitmap = BitmapFactory.decodeFile(imageDir + imageName + NPStringFogPlus.decode(new byte[]{}));
                Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                int lineHeight = channelNameText.getLineHeight();
                int width = drawable.getIntrinsicWidth();
                int height = drawable.getIntrinsicHeight();
                // The image is scaled to the line height and keeps its shape: 64 x 32 at line
                // height 40 gives 80 x 40. An image with no height becomes a square of the line
                // height.
                drawable.setBounds(0, 0, height > 0 ? (int) (width / ((float) height / lineHeight)) : lineHeight, lineHeight);
                // The span covers the whole tag, so the tag's text is drawn as the image.
                result.setSpan(new ImageSpan(drawable), start, pos, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
            Log.d(TAG, "text without images: " + e);
        }
        return plain;
    }

    /** The time (message 30), again each second. */
    void updateClock() {
        // Removing message 30 first keeps one tick pending, so a second call does not start a
        // second clock.
        timeText.setText(clockFormat.format(new Date()));
        handler.removeMessages(30);
        handler.sendEmptyMessageDelayed(30, 1000);
    }

    /** A notice as a toast (message 34); any thread. */
    public static void showMessage(final String text, final int duration) {
        // Nothing is shown before any activity set appContext.
        final Context context = appContext;
        if (context == null) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        };
        // A toast is made on the main thread, directly or through a handler of the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    public static IndicatorSeekBar getSeekBar() {
        return seekBar;
    }

    /**-------------------------
     *   Local videos and playback controls
     */

    /** The device's videos (the settings' "local videos" action): LocalMoviePanel, made once. */
    void showLocalPanel() {
        // Built once with this activity, and shown full screen on each call.
        if (floatController == null) {
            floatController = new LocalMoviePanel(this, this);
        }
        floatController.showPopup(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** A device video chosen in LocalMoviePanel (ChannelStore.setCurrentPath): plays it (message 15) in playMode 2, banner (14) naming it. */
    public void playLocalVideo(String path) {
        // The mode is set before the play message, so that path plays untimed, without line
        // switching.
        playMode = 2;
        endCatchUp();
        playingSaved = false;
        // Message 15 carries the path as its obj.
        handler.sendMessage(handler.obtainMessage(15, path));
        showBanner();
    }

    /** OK during on-demand and local play: the progress popup of the player that plays. */
    void showControls() {
        // The IJK view is told its own height before its controls show; the other view shows its
        // controls directly.
        if (usesIjkPlayer()) {
            videoView.setVideoHeight(videoView.getHeight());
            videoView.showControls(this, this);
        } else {
            xVideoView.showControls(this, this);
        }
    }

    /**-------------------------
     *   Keys
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Digits are consumed in every mode but only typed in live play.
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            if (playMode == 0) {
                inputDigit(keyCode - KeyEvent.KEYCODE_0);
            }
            return true;
        }
        // The numeric keypad's digits count the same as the top row's.
        if (keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9) {
            if (playMode == 0) {
                inputDigit(keyCode - KeyEvent.KEYCODE_NUMPAD_0);
            }
            return true;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                // Only the first down of a press opens the list or the controls, so holding OK
                // does not reopen them.
                if (playMode == 0 && event.getRepeatCount() == 0) {
                    showChannelList();
                } else if (playMode >= 1 && event.getRepeatCount() == 0) {
                    showControls();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
            // The channel keys act as up and down.
            case KeyEvent.KEYCODE_CHANNEL_UP:
                if (playMode == 0) {
                    nextChannel(1);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                if (playMode == 0) {
                    nextChannel(-1);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (playMode == 0) {
                    switchLine(-1);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (playMode == 0) {
                    switchLine(1);
                }
                return true;
            case KeyEvent.KEYCODE_MENU:
                // Menu opens or closes the settings popup through message 156.
                handler.sendEmptyMessage(156);
                return true;
            case KeyEvent.KEYCODE_GUIDE:
                // The guide key fetches the programmes of the live channel only.
                if (playMode == 0) {
                    openEpgPanel();
                }
                return true;
            case KeyEvent.KEYCODE_BACK:
                // on-demand and local play go back to the live channel that played before
                if (playMode != 0 && channelAt(playingCategory, channelIndex) != null) {
                    playChannel(playingCategory, channelIndex);
                    return true;
                }
                // Otherwise Back is left to Activity, which finishes the screen.
                return super.onKeyDown(keyCode, event);
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**-------------------------
     *   Panels of the other modes (filled by their jobs)
     */

    /** Catch-up and on-demand progress (message 1): the catch-up bar follows the stream, each second while it shows. */
    void updateProgress() {
        // One pending tick at most: each call removes the last one before it may post another.
        handler.removeMessages(1);
        // The loop runs only while the bar shows in live play.
        if (seekBar == null || seekBar.getVisibility() != View.VISIBLE || playMode != 0) {
            return;
        }
        // The loop also ends here without posting another tick.
        if (!catchUpOn) {
            // catch-up ended elsewhere (another channel): the bar goes with it
            seekBar.setVisibility(View.GONE);
            return;
        }
        // While the bar is being dragged it is not moved under the user.
        if (!seekTracking) {
            int played = 0;
            try {
                played = (usesIjkPlayer() ? videoView.getCurrentPosition() : xVideoView.getCurrentPosition()) / 1000;
            } catch (Exception e) {
                played = 0;
            }
            // Start of catch-up in seconds of the day plus seconds played: 20:30:00 is 73800, and
            // 95 s played gives 73895.
            seekBar.setProgress((float) (secondsOfDay(currentDate) + Math.max(played, 0)));
        }
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    /** The EPG panel with the programmes in json (message 151). */
    void showEpg(String json) {
        // The programmes are parsed with fastjson; text that does not parse is logged and nothing
        // is shown.
        com.alibaba.fastjson.JSONObject data;
        try {
            data = com.alibaba.fastjson.JSON.parseObject(json);
        } catch (Exception e) {
            Log.w(TAG, "programmes not read", e);
            return;
        }
        // A null result of the parse also shows nothing.
        if (data == null) {
            return;
        }
        // The EPG panel is built on the first use.
        if (epgPopup == null) {
            initEpgPopup();
        }
        Channel channel = channelAt(playingCategory, channelIndex);
        // The panel is titled with the playing channel's name, or left blank.
        epgTitleView.setText(channel == null || channel.name == null ? "" : channel.name);
        // the programmes already shown are marked: they can be played back
        epgAdapter = new com.solnoro.powerful.adapter.EpgAdapter(this, data, epgOnAir, true);
        epgAdapter.setListener(epgListener);
        epgListView.setAdapter(epgAdapter);
        // A panel already showing just gets the new adapter.
        if (!epgPopup.isShowing()) {
            try {
                epgPopup.showAtLocation(rootView, Gravity.RIGHT | Gravity.TOP, 0, 0);
            } catch (Exception e) {
                Log.w(TAG, "EPG panel not shown", e);
                return;
            }
        }
        // Message 154 lets reorderEpg mark the programme on air once the new rows are set.
        handler.sendEmptyMessage(154);
    }

    /**
     * Orders the EPG panel on the programme playing (message 154): the one that the channel's own
     * EPG line names (Channel.epg, ChannelAdapter.loadEpg), else the last one already begun.
     */
    void reorderEpg() {
        // Nothing to order before showEpg has built an adapter.
        if (epgAdapter == null) {
            return;
        }
        Channel channel = channelAt(playingCategory, channelIndex);
        String onAir = channel == null ? null : channel.epg;
        epgOnAir = -1;
        // A row whose name equals the channel's epg text wins and ends the walk. Otherwise the
        // last row whose back view is visible wins: with rows 0-2 marked and no name match, row 2
        // is on air.
        for (int i = 0; i < epgAdapter.getItemCount(); i++) {
            // Each row is bound on a fresh holder, so rows that are not laid out can be read too.
            View row = epgRow(i);
            if (!TextUtils.isEmpty(onAir) && onAir.contentEquals(((TextView) row.findViewById(R.id.tv_epg_name)).getText())) {
                epgOnAir = i;
                break;
            }
            if (row.findViewById(R.id.ez_backview).getVisibility() == View.VISIBLE) {
                epgOnAir = i;
            }
        }
        // -1 is passed on as it is when no row qualified.
        epgAdapter.setSelectedIndex(epgOnAir);
        epgAdapter.notifyDataSetChanged();
        // The focus goes to the row on air, or to row 0 when there is none.
        focusListItem(epgListView, Math.max(epgOnAir, 0));
    }

    /**-------------------------
     *   EPG panel and catch-up
     */
    PopupWindow epgPopup;
    /**
     * Views of the EPG panel, built by initEpgPopup.
     */
    TextView epgTitleView;
    RecyclerView epgListView;
    com.solnoro.powerful.adapter.EpgAdapter epgAdapter;
    /** Row of the programme on air in the EPG panel, -1 when none is known. */
    int epgOnAir = -1;
    /** Set while the user moves the catch-up bar. */
    boolean seekTracking = false;

    /**
     * The panel is a side panel like the channel list, but shown at the right.
     */
    private void initEpgPopup() {
        View panel = getLayoutInflater().inflate(R.layout.activity_player_epg, null);
        epgTitleView = (TextView) panel.findViewById(R.id.player_epg_title);
        epgListView = (RecyclerView) panel.findViewById(R.id.player_epg_list);
        epgListView.setLayoutManager(new LinearLayoutManager(this));
        epgPopup = sidePanel(panel);
    }

    /** The guide key: fetches the programmes of the playing channel from the EPG server; message 151 shows them. */
    void openEpgPanel() {
        // Without a live channel name there is nothing to ask for.
        Channel channel = channelAt(playingCategory, channelIndex);
        if (channel == null || channel.name == null) {
            return;
        }
        // The name is appended to epgBaseUrl as it is: base "B" and name "News" ask for "BNews".
        NetworkUtils.fetchUrlAsync(epgBaseUrl + channel.name, new ResponseCallback() {
            @Override
            public void onSuccess(String body) {
                // The answer goes to the handler as message 151, which shows it with showEpg.
                Message message = Message.obtain();
                message.what = 151;
                message.obj = body;
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(Exception e) {
                // A failure is only logged, and the panel does not open.
                Log.w(TAG, "programmes not loaded", e);
            }
        });
    }

    void closeEpgPanel() {
        // Closing is harmless when the panel was never built or is already closed.
        if (epgPopup != null && epgPopup.isShowing()) {
            epgPopup.dismiss();
        }
    }

    /** Row i of the EPG panel as EpgAdapter shows it (the programme's fields are the adapter's to read). */
    View epgRow(int position) {
        // The holder is made with view type 0 and is not attached to the list.
        RecyclerView.ViewHolder row = epgAdapter.createViewHolder(epgListView, 0);
        epgAdapter.bindViewHolder(row, position);
        return row.itemView;
    }

    final com.solnoro.powerful.adapter.EpgListener epgListener = new com.solnoro.powerful.adapter.EpgListener() {
        @Override
        public boolean onEpgKey(View view, int position, KeyEvent event) {
            // Only key downs are handled, so each press moves once.
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Up and down move the focus one row, clamped to the first and last rows.
                    focusListItem(epgListView, Math.max(position - 1, 0));
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    focusListItem(epgListView, Math.min(position + 1, epgAdapter.getItemCount() - 1));
                    return true;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    // The key comes from a view inside the row, so its parent is passed as the row
                    // holding the time text.
                    playEpgRow((View) view.getParent(), position);
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Left closes the panel and returns to the player.
                    closeEpgPanel();
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onEpgClick(View view, int position, com.alibaba.fastjson.JSONArray programs) {
            // A click passes its view itself as the row.
            playEpgRow(view, position);
        }

        @Override
        public void onEpgFocusChange(View view, boolean hasFocus, int position) {
        }
    };

    /** A programme before the one on air plays as catch-up from its time; the one on air goes back to live. */
    void playEpgRow(View row, int position) {
        // Only the programme on air and those before it can be played, and only when it is known
        // and the channel has lines.
        if (epgOnAir < 0 || position > epgOnAir || sourceNames.isEmpty()) {
            return;
        }
        closeEpgPanel();
        // Choosing the programme on air returns to live play if catch-up runs; otherwise nothing
        // changes.
        if (position == epgOnAir) {
            if (catchUpOn) {
                backToLive();
            }
            return;
        }
        // The row's time text is kept as it is; playCatchUp appends it to the line's address.
        catchUpTime = ((TextView) row.findViewById(R.id.tv_epg_time)).getText().toString();
        catchUpOn = true;
        playCatchUp();
        // The bar shows and starts its per-second updates.
        showSeekBar();
    }

    /** The playing line at the catch-up time catchUpTime. */
    void playCatchUp() {
        // The address is the playing line followed by the catch-up time text.
        currentUrl = sourceNames.get(lineIndex) + catchUpTime;
        playCurrentUrl();
    }

    void backToLive() {
        // Catch-up state and bar go before the live line plays again.
        endCatchUp();
        // Without lines there is no live address to return to.
        if (!sourceNames.isEmpty()) {
            currentUrl = sourceNames.get(lineIndex);
            playCurrentUrl();
        }
    }

    /** Catch-up ends: its time and its bar go. */
    void endCatchUp() {
        // Also used when another mode starts, so no bar is left from catch-up.
        catchUpOn = false;
        catchUpTime = "";
        if (seekBar != null) {
            seekBar.setVisibility(View.GONE);
        }
    }

    /** The catch-up bar: the day in seconds, its indicator showing the time chosen (SeekTimeListener). */
    void showSeekBar() {
        // The indicator's text view and the touch tracking are set up once; a missing top content
        // view marks the first time.
        if (seekBar.getIndicator().getTopContentView() == null) {
            TextView seekText = new TextView(this);
            seekText.setId(R.id.ez_seek_text);
            seekText.setTextColor(Color.WHITE);
            seekBar.setIndicatorTopContentView(seekText);
            seekBar.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(android.widget.SeekBar bar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(android.widget.SeekBar bar) {
                    // Drag start and end switch seekTracking, which updateProgress reads.
                    seekTracking = true;
                }

                @Override
                public void onStopTrackingTouch(android.widget.SeekBar bar) {
                    seekTracking = false;
                }
            });
        }
        // A new SeekTimeListener is built on each showing, and it reports the chosen time to
        // seekCallback.
        SeekTimeListener listener = new SeekTimeListener(seekBar);
        listener.setCallback(seekCallback);
        seekBar.setOnSeekChangeListener(listener);
        seekBar.setVisibility(View.VISIBLE);
        seekBar.requestFocus();
        // Message 1 starts the updateProgress loop.
        handler.sendEmptyMessage(1);
    }

    /** Told the time chosen on the bar: back in the day plays from there, the end goes back to live. */
    final com.solnoro.powerful.callback.SeekCallback seekCallback = new com.solnoro.powerful.callback.SeekCallback() {
        @Override
        public void onSeek(String date) {
            // An empty time means the end of the bar, which returns to live play.
            if (TextUtils.isEmpty(date)) {
                backToLive();
                return;
            }
            // currentDate becomes midnight of its own day plus the bar's seconds: progress 45000
            // gives 12:30:00 of that day.
            java.util.Calendar day = java.util.Calendar.getInstance();
            day.setTime(currentDate);
            day.set(java.util.Calendar.HOUR_OF_DAY, 0);
            day.set(java.util.Calendar.MINUTE, 0);
            day.set(java.util.Calendar.SECOND, 0);
            day.set(java.util.Calendar.MILLISECOND, 0);
            day.add(java.util.Calendar.SECOND, seekBar.getProgress());
            currentDate = day.getTime();
            // catchUpTime is left as it was, so playCatchUp reuses the text chosen in the EPG
            // panel.
            catchUpOn = true;
            playCatchUp();
        }
    };

    static int secondsOfDay(Date date) {
        // Seconds since midnight in the default time zone: 01:02:03 gives 3723.
        java.util.Calendar time = java.util.Calendar.getInstance();
        time.setTime(date);
        return time.get(java.util.Calendar.HOUR_OF_DAY) * 3600 + time.get(java.util.Calendar.MINUTE) * 60 + time.get(java.util.Calendar.SECOND);
    }

    /**-------------------------
     *   Settings popup (messages 156, 157): CategoryList's categories, the values of the focused one (settingCategory)
     */
    /** MySettings key of a kept value: this prefix and the category (category 6: and the position). */
    static final String KEY_SETTING = "player_setting_";
    /** The speeds of category 4, in the order SettingInfoAdapter highlights them. */
    static final float[] SPEEDS = {0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f};
    /** The actions the project has (the entries' names are hidden: the positions are this choice). */
    static final int ACTION_LOCAL_VIDEOS = 6; // category 6
    static final int ACTION_HELP = 7; // category 6
    /**
     * Positions of the actions in category 7; any other position there does nothing.
     */
    static final int ACTION_UPDATE = 0; // category 7
    static final int ACTION_SEARCH = 1; // category 7: the on-demand panel (message 160)
    static final int ACTION_SAVED = 2; // category 7: the saved titles (message 159)

    PopupWindow settingsPopup;
    RecyclerView settingClassListView;
    RecyclerView settingInfoListView;
    SettingClassificationAdapter settingClassAdapter;
    SettingInfoAdapter settingInfoAdapter;

    /** Opens or closes the settings popup (message 156). */
    void toggleSettings() {
        // The same message opens and closes the popup.
        if (settingsPopup != null && settingsPopup.isShowing()) {
            settingsPopup.dismiss();
            return;
        }
        if (settingsPopup == null) {
            // the popup takes the keys while it shows: the menu key closes it from there too
            FrameLayout frame = new FrameLayout(this) {
                @Override
                public boolean dispatchKeyEvent(KeyEvent event) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            handler.sendEmptyMessage(156);
                        }
                        return true;
                    }
                    return super.dispatchKeyEvent(event);
                }
            };
            // Inflated into the frame, so the key handling above covers the whole panel.
            View panel = getLayoutInflater().inflate(R.layout.activity_player_settings, frame, true);
            settingClassListView = (RecyclerView) panel.findViewById(R.id.player_setting_class_list);
            settingInfoListView = (RecyclerView) panel.findViewById(R.id.player_setting_info_list);
            settingClassListView.setLayoutManager(new LinearLayoutManager(this));
            settingInfoListView.setLayoutManager(new LinearLayoutManager(this));
            // Built once; later openings reuse the popup and its lists.
            settingsPopup = sidePanel(frame);
        }
        try {
            settingsPopup.showAtLocation(rootView, Gravity.LEFT | Gravity.TOP, 0, 0);
        } catch (Exception e) {
            Log.w(TAG, "settings not shown", e);
            return;
        }
        // Message 157 fills the lists after the popup is shown.
        handler.sendEmptyMessage(157);
    }

    /** Fills the settings popup (message 157): the categories, row 0 focused as the adapter does, its values, the current one focused. */
    void initSettings() {
        // Nothing is filled before the popup is built or while no categories are loaded.
        if (settingClassListView == null || categories == null) {
            return;
        }
        // Each opening starts again on the first category.
        settingCategory = 0;
        settingClassAdapter = new SettingClassificationAdapter(this, categories, settingCategory);
        settingClassAdapter.setListener(settingClassificationListener);
        settingClassListView.setAdapter(settingClassAdapter);
        showSettingItems(settingCategory);
        // Waits up to four layouts for mainView to be set, then focuses it, or gives up.
        settingInfoListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            int layouts = 0;

            @Override
            public void onGlobalLayout() {
                layouts++;
                if (mainView != null || layouts > 3) {
                    settingInfoListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (mainView != null) {
                        mainView.requestFocus();
                    }
                }
            }
        });
    }

    /** The values of a category in SettingInfoAdapter; categories 0, 8 and 9 take theirs from the lists they show. */
    void showSettingItems(int category) {
        // Out-of-range categories and calls before the popup exists are ignored.
        if (category < 0 || category >= categories.size() || settingInfoListView == null) {
            return;
        }
        settingCategory = category;
        ArrayList<ChannelItem> items = categories.get(category).channels;
        // Categories 0, 8 and 9 are rebuilt on each showing from lists that change: the playing
        // channel's lines, EntryCache.names and SplashActivity.serverList.
        List<String> names = category == 0 ? sourceNames : category == 8 ? EntryCache.names : category == 9 ? SplashActivity.serverList : null;
        if (category == 0 || category == 8 || category == 9) {
            // The category's own list is cleared and refilled, so CategoryList's entries change in
            // place. A null list leaves it empty.
            items.clear();
            for (int i = 0; names != null && i < names.size(); i++) {
                ChannelItem item = new ChannelItem();
                // a line is named by its number, as the banner counts them
                item.name = category == 0 ? String.valueOf(i + 1) : names.get(i);
                items.add(item);
            }
        }
        // Cleared before the new adapter, so a view of the previous list is not focused.
        mainView = null;
        settingInfoAdapter = new SettingInfoAdapter(this, items, 0);
        settingInfoAdapter.setListener(settingInfoListener);
        settingInfoListView.setAdapter(settingInfoAdapter);
    }

    final SettingClassificationListener settingClassificationListener = new SettingClassificationListener() {
        @Override
        public void onSettingClassificationFocus(SettingClassificationAdapter.SettingClassificationHolder holder, View view, boolean hasFocus, int position) {
            // Focusing another category shows its values at once.
            if (hasFocus && position != settingCategory) {
                showSettingItems(position);
            }
        }

        @Override
        public boolean onSettingClassificationKey(SettingClassificationAdapter.SettingClassificationHolder holder, View view, int position, KeyEvent event) {
            // Only a right key down is handled; any other key is left to the list.
            if (event.getKeyCode() != KeyEvent.KEYCODE_DPAD_RIGHT || event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            if (mainView != null) {
                mainView.requestFocus();
            } else {
                // Without a view set in mainView, the first value takes the focus.
                focusListItem(settingInfoListView, 0);
            }
            return true;
        }
    };

    final ChannelClickListener settingInfoListener = new ChannelClickListener() {
        @Override
        public void onChannelFocus(SettingInfoAdapter.SettingInfoHolder holder, View view, boolean hasFocus, int position) {
        }

        @Override
        public void onChannelClick(SettingInfoAdapter.SettingInfoHolder holder, View view, int position) {
            // A click applies the value of the category shown.
            applySetting(settingCategory, position);
        }
    };

    /** A click on a value: sets it, keeps it, applies it where the code reads it, and shows it highlighted. */
    void applySetting(int category, int position) {
        switch (category) {
            case 0:
                // Only lines of the playing channel can be chosen.
                if (position >= sourceNames.size()) {
                    return;
                }
                // playChannel keeps a valid lineIndex, so the channel restarts on the chosen line.
                lineIndex = position;
                playChannel(playingCategory, channelIndex);
                break;
            case 1:
                // The new player is kept, and message 35 replays the stream on it.
                playerType = position;
                keepSetting(1, playerType);
                handler.sendEmptyMessage(35);
                break;
            case 2:
                playingState = position;
                keepSetting(2, playingState);
                break;
            case 3:
                lastIndex = position;
                keepSetting(3, lastIndex);
                break;
            case 4:
                // The position indexes SPEEDS: position 3 gives 1.25.
                playbackSpeed = SPEEDS[position];
                keepSetting(4, playbackSpeed);
                videoView.setSpeed(playbackSpeed);
                break;
            case 5:
                // Position 0 gives 5000 and position 3 gives 20000.
                bufferingDelay = (position + 1) * 5000;
                keepSetting(5, bufferingDelay);
                break;
            case 6:
                // Actions return here without the value list being refreshed.
                if (!toggleSetting(position)) {
                    return;
                }
                break;
            case 7:
                // Category 7 holds actions only, so it returns without highlighting anything.
                if (position == ACTION_UPDATE) {
                    checkUpdate();
                } else if (position == ACTION_SEARCH) {
                    handler.sendEmptyMessage(160);
                } else if (position == ACTION_SAVED) {
                    handler.sendEmptyMessage(159);
                }
                return;
            case 8:
                // hidden under the key EntryCache and applyMarkedStyle read: their hidden prefix and the name
                String hiddenKey = NPStringFogPlus.decode(new byte[]{}) + categories.get(8).channels.get(position).name;
                settings.putValue(hiddenKey, !settings.getBoolean(hiddenKey));
                initialize(new Object[]{true});
                break;
            case 9:
                // The chosen name is kept as text under category 9.
                selectedServer = categories.get(9).channels.get(position).name;
                keepSetting(9, selectedServer);
                break;
            default:
                // Unknown categories change nothing.
                return;
        }
        // the focused value goes with the old adapter: the category's row holds the focus meanwhile,
        // or it falls on another category, which would show its values inside setAdapter
        RecyclerView.ViewHolder categoryRow = settingClassListView.findViewHolderForAdapterPosition(category);
        // The category row takes the focus only when it is bound.
        if (categoryRow != null) {
            categoryRow.itemView.requestFocus();
        }
        // The list is rebuilt with the new value, and the clicked value is focused again.
        showSettingItems(category);
        focusListItem(settingInfoListView, position);
    }

    /** Category 6: the toggles at 0-5, 10 and 11, and the actions at 6-9; false for an action. */
    boolean toggleSetting(int position) {
        // Each toggle flips its static flag and keeps the new value. For example, showNetSpeed
        // going from false to true is kept as "true" under "6_1".
        boolean value;
        switch (position) {
            case 0:
                value = sourceLoaded = !sourceLoaded;
                break;
            case 1:
                value = showNetSpeed = !showNetSpeed;
                break;
            case 2:
                value = autoRotate2 = !autoRotate2;
                break;
            case 3:
                value = autoPlay2 = !autoPlay2;
                break;
            case 4:
                value = isFullscreen = !isFullscreen;
                break;
            case 5:
                value = crossGroupNav = !crossGroupNav;
                break;
            case 10:
                value = bootAutoStart = !bootAutoStart;
                // the flag AutoStartReceiver reads, under its hidden file and key
                getSharedPreferences(NPStringFogPlus.decode(new byte[]{}), MODE_PRIVATE).edit()
                        .putBoolean(NPStringFogPlus.decode(new byte[]{}), bootAutoStart).apply();
                // The boot flag is also written under a file and key read elsewhere, besides being
                // kept like the other toggles.
                break;
            case 11:
                value = compactMode = !compactMode;
                break;
            // Actions return false, so applySetting stops without keeping anything.
            case ACTION_LOCAL_VIDEOS:
                showLocalPanel();
                return false;
            case ACTION_HELP:
                startActivity(new Intent(this, HelpActivity.class));
                return false;
            default:
                return false;
        }
        // Position 5, for example, is kept under "player_setting_6_5".
        keepSetting("6_" + position, value);
        return true;
    }

    void keepSetting(Object key, Object value) {
        // Every value is kept as text: keepSetting(4, 1.25f) stores "1.25" under
        // "player_setting_4".
        settings.putValue(KEY_SETTING + key, String.valueOf(value));
    }

    String keptSetting(String key, Object current) {
        // The default is the current value as text, so a key never kept parses back to the field's
        // current value.
        return settings.getValue(KEY_SETTING + key, String.valueOf(current));
    }

    /** The kept values, read back at the start (onCreate), applied to the players. */
    void loadSettings() {
        // Values are read back with the parser that matches how keepSetting wrote them.
        playerType = Integer.parseInt(keptSetting("1", playerType));
        playingState = Integer.parseInt(keptSetting("2", playingState));
        lastIndex = Integer.parseInt(keptSetting("3", lastIndex));
        bufferingDelay = Integer.parseInt(keptSetting("5", bufferingDelay));
        sourceLoaded = Boolean.parseBoolean(keptSetting("6_0", sourceLoaded));
        showNetSpeed = Boolean.parseBoolean(keptSetting("6_1", showNetSpeed));
        autoRotate2 = Boolean.parseBoolean(keptSetting("6_2", autoRotate2));
        autoPlay2 = Boolean.parseBoolean(keptSetting("6_3", autoPlay2));
        isFullscreen = Boolean.parseBoolean(keptSetting("6_4", isFullscreen));
        crossGroupNav = Boolean.parseBoolean(keptSetting("6_5", crossGroupNav));
        compactMode = Boolean.parseBoolean(keptSetting("6_11", compactMode));
        bootAutoStart = Boolean.parseBoolean(keptSetting("6_10", bootAutoStart));
        selectedServer = keptSetting("9", selectedServer);
        // The speed is read with a null default, so setSpeed is called only when a speed was kept.
        String speed = settings.getValue(KEY_SETTING + 4, null);
        if (speed != null) {
            playbackSpeed = Float.parseFloat(speed);
            videoView.setSpeed(playbackSpeed);
        }
        // Shows the view that the restored playerType picks.
        showPlayer();
    }

    /** The update check, as SplashActivity starts it; a newer version is downloaded by AppUpdater itself. */
    void checkUpdate() {
        // The listener's results are not used here; the check itself runs in AppUpdater.
        AppUpdater updater = new AppUpdater(this);
        updater.setUpdateListener(new UpdateCheckListener() {
            @Override
            public void onCheckFinished() {
            }

            @Override
            public void onCheckFailed() {
            }
        });
        updater.checkUpdate(SplashActivity.appVersionName, 0);
    }

    /** The search results of the on-demand panel (message 158): the words in editText, else the focused class. */
    void refreshSearch() {
        // Nothing can be searched before showSearch has built the panel.
        if (detailView == null) {
            return;
        }
        String words = ((TextView) detailView.findViewById(R.id.editText)).getText().toString().trim();
        // Blank or whitespace-only words search by the focused class's key instead.
        final boolean byWords = words.length() > 0;
        String query = byWords ? words : movieClasses.get(movieClass).getKey();
        // The query is URL-encoded and appended to SplashActivity.serverHost. The answer is parsed
        // in the callback and then shown through the handler.
        NetworkUtils.fetchUrlAsync(SplashActivity.serverHost + android.net.Uri.encode(query), new ResponseCallback() {
            @Override
            public void onSuccess(String body) {
                final ArrayList<Category> found = parseMovies(body);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showResults(found, byWords);
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                Log.w(TAG, "catalogue not reached", e);
            }
        });
    }

    /** The titles of a catalogue answer (an array), each with its episodes, under the catalogue's keys. */
    static ArrayList<Category> parseMovies(String body) {
        ArrayList<Category> movies = new ArrayList<Category>();
        try {
            // An answer that is not a JSON array, or that fails partway, gives the titles read so
            // far, which may be none.
            JSONArray list = new JSONArray(body);
            for (int i = 0; i < list.length(); i++) {
                JSONObject movie = list.optJSONObject(i);
                // Entries that are not objects are skipped.
                if (movie == null) {
                    continue;
                }
                ArrayList<Episode> episodes = new ArrayList<Episode>();
                JSONArray sources = movie.optJSONArray(NPStringFogPlus.decode(new byte[]{}));
                // A title without a source array gets an empty episode list.
                for (int j = 0; sources != null && j < sources.length(); j++) {
                    JSONObject source = sources.optJSONObject(j);
                    if (source != null) {
                        episodes.add(new Episode(source.optString(NPStringFogPlus.decode(new byte[]{})), source.optString(NPStringFogPlus.decode(new byte[]{}))));
                    }
                }
                // optString returns empty text for a missing key, so each title is built even when
                // fields are absent.
                movies.add(new Category(movie.optString(NPStringFogPlus.decode(new byte[]{})), movie.optString(NPStringFogPlus.decode(new byte[]{})),
                        movie.optString(NPStringFogPlus.decode(new byte[]{})), movie.optString(NPStringFogPlus.decode(new byte[]{})), episodes,
                        movie.optString(NPStringFogPlus.decode(new byte[]{})), movie.optString(NPStringFogPlus.decode(new byte[]{}))));
            }
        } catch (Exception e) {
            Log.w(TAG, "catalogue answer not read", e);
        }
        return movies;
    }

    /** Shows the titles found; a search by words also fills the suggestions (message 161). */
    void showResults(ArrayList<Category> found, boolean byWords) {
        // Only a search by words refills the suggestions; a class search leaves them as they were.
        if (byWords) {
            searchResults = new ArrayList<String>();
            for (Category movie : found) {
                searchResults.add(movie.getName());
            }
            // An empty result sends no message 161.
            if (!searchResults.isEmpty()) {
                handler.sendEmptyMessage(161);
            }
        }
        showMoviesPaged(found, false);
    }

    /** A page of on-demand titles (message 159): the saved ones, or those the catalogue found. */
    void showMoviesPaged(List<Category> movies, boolean saved) {
        // showSearch runs first because it builds resultAdapter and sourceListView the first time.
        showSearch();
        shownMovies = movies;
        showingSaved = saved;
        // The episode list of the earlier title is hidden until a title is clicked.
        sourceListView.setVisibility(View.GONE);
        resultAdapter.setItems(movies);
        resultAdapter.notifyDataSetChanged();
    }

    /** The on-demand panel (message 160): search box, suggestions, classes, results and episodes. */
    void showSearch() {
        // The panel and its adapters are built once and then reused.
        if (detailPopup == null) {
            detailView = getLayoutInflater().inflate(R.layout.activity_player_detail, null);
            searchGuideView = (RecyclerView) detailView.findViewById(R.id.player_search_guide);
            searchGuideView.setLayoutManager(new TvLinearLayoutManager(this));
            RecyclerView classView = (RecyclerView) detailView.findViewById(R.id.player_movie_class);
            classView.setLayoutManager(new TvLinearLayoutManager(this));
            movieClasses = new DefaultEntryList(this);
            MovieClassAdapter classAdapter = new MovieClassAdapter(this, movieClasses);
            classAdapter.setListener(movieClassListener);
            classView.setAdapter(classAdapter);
            resultListView = (RecyclerView) detailView.findViewById(R.id.player_movie_result);
            // Results and episodes are laid out four to a row.
            resultListView.setLayoutManager(new TvGridLayoutManager(this, 4));
            resultAdapter = new MovieResultAdapter(this, shownMovies);
            resultAdapter.setListener(movieItemListener);
            resultListView.setAdapter(resultAdapter);
            sourceListView = (RecyclerView) detailView.findViewById(R.id.player_source_list);
            sourceListView.setLayoutManager(new TvGridLayoutManager(this, 4));
            sourceAdapter = new SourceAdapter(this, new ArrayList<Episode>());
            sourceAdapter.setListener(sourceListener);
            sourceListView.setAdapter(sourceAdapter);
            // The search button runs message 158, which calls refreshSearch.
            detailView.findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.sendEmptyMessage(158);
                }
            });
            // A full-screen focusable popup, so it takes the keys while it shows.
            detailPopup = new PopupWindow(detailView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            detailPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            detailPopup.setFocusable(true);
        }
        if (!detailPopup.isShowing()) {
            try {
                detailPopup.showAtLocation(rootView, Gravity.LEFT | Gravity.TOP, 0, 0);
            } catch (Exception e) {
                Log.w(TAG, "on-demand panel not shown", e);
            }
        }
    }

    /** Plays an episode of the title at group in the list shown (playMode 1), where it was left. */
    void playEpisode(int group, int episode, List<Episode> episodes) {
        // The titles shown are copied into playingMovies or playingSavedMovies, so later searches
        // do not change movieIndex's list. Only saved titles set items.
        playingSaved = showingSaved;
        if (showingSaved) {
            playingSavedMovies = new ArrayList<Category>(shownMovies);
            items = episodes;
        } else {
            playingMovies = new ArrayList<Category>(shownMovies);
        }
        movieIndex = group;
        episodeIndex = episode;
        playMode = 1;
        endCatchUp();
        // The episode's own address replaces currentUrl.
        currentUrl = episodes.get(episode).getUrl();
        playCurrentUrl();
        // the key of message 21, which keeps the position
        Category movie = (showingSaved ? playingSavedMovies : playingMovies).get(group);
        // The key is title, address and episode name; a position above 10 ms is sought at once.
        long position = settings.getPosition(movie.getTitle() + movie.getUrl() + episodes.get(episode).getName());
        if (position > 10) {
            if (usesIjkPlayer()) {
                videoView.seekTo((int) position);
            } else {
                xVideoView.seekTo((int) position);
            }
        }
        showBanner();
        // The panel closes as the episode starts.
        detailPopup.dismiss();
    }

    PopupWindow detailPopup;
    RecyclerView resultListView;
    RecyclerView sourceListView;
    MovieResultAdapter resultAdapter;
    SourceAdapter sourceAdapter;
    DefaultEntryList movieClasses;
    /** The class asked for when editText is empty. */
    int movieClass = 0;
    /** The titles in the result list; showingSaved when they are favoriteList. */
    List<Category> shownMovies = new ArrayList<Category>();
    /**
     * Set by showMoviesPaged; playEpisode copies it into playingSaved.
     */
    boolean showingSaved = false;
    /** The title whose episodes are listed. */
    int shownMovie = 0;

    final ClassificationClickListener movieClassListener = new ClassificationClickListener() {
        @Override
        public void onItemClick(MovieClassAdapter.MovieClassHolder holder, View view, int position, List<ClassificationItem> classes) {
            // A class click clears the search words, so refreshSearch searches by this class.
            movieClass = position;
            ((TextView) detailView.findViewById(R.id.editText)).setText("");
            handler.sendEmptyMessage(158);
        }

        @Override
        public void onItemFocusChange(MovieClassAdapter.MovieClassHolder holder, View view, boolean hasFocus, int position) {
            // Focus alone only picks the class; the search runs on a click or the search button.
            if (hasFocus) {
                movieClass = position;
            }
        }
    };

    final MovieItemListener movieItemListener = new MovieItemListener() {
        @Override
        public void onItemFocusChange(MovieResultAdapter.MovieResultHolder holder, View view, boolean hasFocus, int position) {
        }

        /** Lists the episodes of the title. */
        @Override
        public void onItemClick(MovieResultAdapter.MovieResultHolder holder, View view, int position) {
            // The episodes of the clicked title are listed in a new SourceAdapter.
            shownMovie = position;
            sourceAdapter = new SourceAdapter(PlayerActivity.this, shownMovies.get(position).getChildren());
            sourceAdapter.setListener(sourceListener);
            sourceListView.setAdapter(sourceAdapter);
            sourceListView.setVisibility(View.VISIBLE);
        }

        /** Adds the title to the saved ones, or takes it out. */
        @Override
        public boolean onItemLongClick(MovieResultAdapter.MovieResultHolder holder, View view, int position) {
            // A title is matched in favoriteList by name and title, removed if found and added
            // otherwise, then saved.
            Category movie = shownMovies.get(position);
            if (favoriteList.containsEntry(movie.getName(), movie.getTitle())) {
                favoriteList.removeEntry(movie.getName(), movie.getTitle());
            } else {
                favoriteList.add(movie);
            }
            favoriteList.save(PlayerActivity.this);
            // Only the saved list on screen needs redrawing after the change.
            if (showingSaved) {
                resultAdapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onItemKey(MovieResultAdapter.MovieResultHolder holder, View view, int position, KeyEvent event) {
            // Keys are left to the grid's own handling.
            return false;
        }
    };

    final SourceClickListener sourceListener = new SourceClickListener() {
        @Override
        public void onItemClick(SourceAdapter.SourceHolder holder, View view, int position, List<Episode> episodes) {
            // The episode belongs to the title last clicked in the results.
            playEpisode(shownMovie, position, episodes);
        }

        @Override
        public void onItemFocusChange(SourceAdapter.SourceHolder holder, View view, boolean hasFocus, int position) {
        }
    };
}
