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

/**
 * The player screen: live channels (playMode 0), on-demand titles (1) and the device's own videos (2).
 * Its handler is {@code PlayerActivity$1}; the message numbers are those of its cases.
 */
public class PlayerActivity extends Activity {

    private static final String TAG = "PlayerActivity";
    /** Preference of the player's own: category and channel index of the last channel played. */
    private static final String KEY_LAST_CHANNEL = "player_last_channel";
    private static final int DIGIT_WAIT_MS = 2000;
    private static final int NOTICE_MS = 30000;
    private static final int POSITION_SAVE_MS = 5000;

    /**-------------------------
     *   Statics read by other files
     */
    public static Context appContext;
    public static IJKVideoView videoView;
    public static XVideoView xVideoView;
    public static View overlayView;
    /** The channel data: one CacheEntry per category, entry 0 the favourites. */
    public static ArrayList<CacheEntry> channelGroups = new ArrayList<CacheEntry>();
    /** Category of the playing channel. */
    public static int savedPosition = 0;
    /** Category shown in the channel list. */
    public static int selectedIndex = 0;
    public static BookmarkList cacheStore;
    /** Base of the EPG address. */
    public static String cachedTitle = "";
    /** The settings menu. */
    public static CategoryList categories;
    /** Settings category shown. */
    public static int retryCount = 0;
    /** Source line of the playing channel. */
    public static int settingValue = 0;
    public static int playerType = 0;
    public static int playingState = 0;
    public static int lastIndex = 0;
    public static float playbackSpeed = 1.0f;
    public static int bufferingDelay = 10000;
    public static boolean sourceLoaded = false;
    public static boolean autoRotate = false;
    public static boolean autoRotate2 = false;
    public static boolean autoPlay2 = false;
    public static boolean isFullscreen = false;
    public static boolean crossGroupNav = false;
    public static boolean servicesEnabled = false;
    public static boolean compactMode = false;
    public static String currentTitle2 = "";
    public static View mainView;
    /** 0 live, 1 on-demand, 2 local video. */
    public static int playMode = 0;
    /** Catch-up on. */
    public static boolean fullscreenLocked = false;
    public static Date currentDate = new Date();
    /** Catch-up time. */
    public static String pendingUrl = "";
    public static String currentUrl2 = "";
    /** On-demand titles. */
    public static ArrayList<Category> channelList = new ArrayList<Category>();
    public static ArrayList<Category> itemHelper = new ArrayList<Category>();
    /** Episodes of the on-demand title. */
    public static List<Episode> items = new ArrayList<Episode>();
    public static int groupIndex2 = 0;
    public static int episodeIndex = 0;
    public static SavedEntryList favoriteList;

    static IndicatorSeekBar seekBar;
    static PlayerActivity instance;

    /**-------------------------
     *   Fields used by the handler
     */
    MySettings settings;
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
    ArrayList<String> searchResults = new ArrayList<String>();
    LocalMoviePanel floatController;
    Runnable startTask;
    int autoHideMs = 8000;
    int firstDelay = 5000;
    int textSizeSp = 26;
    int digitValue = 0;
    /** Index of the playing channel in its category. */
    int episodeIndex2 = 0;
    long netSpeed = 0;
    boolean canSeek = false;
    boolean classificationChanging = false;
    boolean hasSubtitle = false;
    boolean isEpgPending = false;
    /** The lines of the playing channel; settingValue is the one playing. */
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
    boolean started = false;
    int linesTried = 0;
    long lastRxBytes = -1;
    boolean okDownInList = false;
    /** Set while the list opens: the first row of the categories takes the focus then, which shows no category. */
    boolean listOpening = false;
    boolean longPressDone = false;
    final SimpleDateFormat clockFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /** A line that has not started within bufferingDelay gives way to the next one. */
    final Runnable lineTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                tryNextLine();
            }
        }
    };

    final Runnable netSpeedTask = new Runnable() {
        @Override
        public void run() {
            long rx = -1;
            try {
                rx = TrafficStats.getTotalRxBytes();
            } catch (Throwable e) {
                rx = -1;
            }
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
        super.onCreate(savedInstanceState);
        appContext = this;
        instance = this;
        settings = new MySettings(this);
        handler = new PlayerActivity$1(this);

        setContentView(R.layout.activity_player);
        findViews();
        initPlayers();

        textSizeSp = getResources().getDimensionPixelSize(R.dimen.player_text);
        categories = new CategoryList(this);
        favoriteList = new SavedEntryList(this);
        cacheStore = new BookmarkList(this);
        channelGroups = loadChannelGroups(this);
        numberChannels();

        initChannelPopup();
        buildGroups();

        // clock and net speed
        handler.sendEmptyMessage(30);
        handler.sendEmptyMessage(31);
        handler.post(netSpeedTask);
        handler.postDelayed(positionTask, POSITION_SAVE_MS);

        // the notice of the server
        if (!TextUtils.isEmpty(SplashActivity.downloadUrl)) {
            handler.sendEmptyMessage(18);
            handler.sendEmptyMessageDelayed(17, NOTICE_MS);
        }

        // play the last channel
        String last = null;
        try {
            last = settings.getString(KEY_LAST_CHANNEL);
        } catch (Exception e) {
            Log.w(TAG, "last channel not read", e);
        }
        Message message = Message.obtain();
        message.what = 152;
        message.obj = last == null ? "" : last;
        handler.sendMessage(message);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (!TextUtils.isEmpty(currentUrl2)) {
            playCurrentUrl();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacks(lineTimeoutTask);
        stopPlayers();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        dismissPanel();
        stopPlayers();
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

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
                return true;
            }
        };
        videoView.setOnPreparedListener(prepared);
        videoView.setOnErrorListener(error);
        xVideoView.setOnPreparedListener(prepared);
        xVideoView.setOnErrorListener(error);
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
        if (cacheStore == null) {
            cacheStore = new BookmarkList(context);
        }
        try {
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
        final boolean refreshScreen = args == null || args.length == 0 || !(args[0] instanceof Boolean) || (Boolean) args[0];
        Runnable reload = new Runnable() {
            @Override
            public void run() {
                if (appContext == null) {
                    return;
                }
                cacheStore = new BookmarkList(appContext);
                channelGroups = loadChannelGroups(appContext);
                numberChannels();
                PlayerActivity activity = instance;
                if (activity != null && refreshScreen) {
                    activity.buildGroups();
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            reload.run();
        } else {
            new Handler(Looper.getMainLooper()).post(reload);
        }
    }

    /** Numbers the channels 1, 2, ... through categories 1.., then those of entry 0 not yet numbered. */
    static void numberChannels() {
        ArrayList<CacheEntry> groups = channelGroups;
        if (groups == null) {
            return;
        }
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
        if (channelGroups != null && category >= 0 && category < channelGroups.size()) {
            return channelGroups.get(category).chapters;
        }
        return new ArrayList<Channel>();
    }

    static Channel channelAt(int category, int index) {
        ArrayList<Channel> chapters = chaptersOf(category);
        if (index >= 0 && index < chapters.size()) {
            return chapters.get(index);
        }
        return null;
    }

    /** Rebuilds the channel lists from channelGroups (message 153). */
    void buildGroups() {
        numberChannels();
        if (savedPosition >= channelGroups.size()) {
            savedPosition = 0;
        }
        if (selectedIndex >= channelGroups.size()) {
            selectedIndex = savedPosition;
        }
        if (episodeIndex2 >= chaptersOf(savedPosition).size()) {
            episodeIndex2 = 0;
        }
        if (classListView == null || channelListView == null) {
            return;
        }
        classAdapter = new ClassificationAdapter(this, channelGroups, savedPosition);
        classAdapter.setListener(classificationListener);
        classListView.setAdapter(classAdapter);
        channelAdapter = new ChannelAdapter(this, chaptersOf(selectedIndex), episodeIndex2);
        channelAdapter.setListener(channelItemListener);
        channelListView.setAdapter(channelAdapter);
    }

    /**-------------------------
     *   Channel list
     */
    private void initChannelPopup() {
        View panel = getLayoutInflater().inflate(R.layout.activity_player_channels, null);
        classListView = (RecyclerView) panel.findViewById(R.id.player_class_list);
        channelListView = (RecyclerView) panel.findViewById(R.id.player_channel_list);
        classListView.setLayoutManager(new LinearLayoutManager(this));
        channelListView.setLayoutManager(new LinearLayoutManager(this));
        channelPopup = new PopupWindow(panel, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        channelPopup.setAnimationStyle(R.style.pop_channel_list_animation);
        channelPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        channelPopup.setFocusable(true);
        channelPopup.setOutsideTouchable(true);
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
        if (channelPopup == null || channelPopup.isShowing()) {
            return;
        }
        selectedIndex = savedPosition < channelGroups.size() ? savedPosition : 0;
        if (classAdapter == null || channelAdapter == null) {
            buildGroups();
        }
        classAdapter.setSelectedIndex(selectedIndex);
        channelAdapter.channels = chaptersOf(selectedIndex);
        channelAdapter.notifyDataSetChanged();
        okDownInList = false;
        longPressDone = false;
        try {
            channelPopup.showAtLocation(rootView, Gravity.LEFT | Gravity.TOP, 0, 0);
        } catch (Exception e) {
            Log.w(TAG, "channel list not shown", e);
            return;
        }
        classListView.scrollToPosition(selectedIndex);
        if (channelAdapter.getItemCount() > 0) {
            listOpening = true;
            focusChannelItem(selectedIndex == savedPosition ? episodeIndex2 : 0);
        } else {
            focusClassificationItem(selectedIndex);
        }
        armAutoHide();
    }

    void armAutoHide() {
        handler.removeMessages(3);
        handler.sendEmptyMessageDelayed(3, autoHideMs);
    }

    private void focusChannelItem(int index) {
        focusListItem(channelListView, index);
    }

    private void focusClassificationItem(int index) {
        focusListItem(classListView, index);
    }

    /** Focuses a row of a list: now if it is laid out, and again after the next layout that shows it. */
    private void focusListItem(final RecyclerView list, final int index) {
        RecyclerView.Adapter adapter = list.getAdapter();
        if (adapter == null || index < 0 || index >= adapter.getItemCount()) {
            return;
        }
        list.scrollToPosition(index);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(index);
        if (holder != null) {
            holder.itemView.requestFocus();
        }
        list.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            int layouts = 0;

            @Override
            public void onGlobalLayout() {
                RecyclerView.ViewHolder laidOut = list.findViewHolderForAdapterPosition(index);
                layouts++;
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
        if (category < 0 || category >= channelGroups.size() || channelAdapter == null) {
            return;
        }
        if (channelListView.isComputingLayout()) {
            showCategoryLater(category);
            return;
        }
        selectedIndex = category;
        channelAdapter.channels = chaptersOf(category);
        channelAdapter.notifyDataSetChanged();
        channelListView.scrollToPosition(category == savedPosition ? episodeIndex2 : 0);
    }

    int pendingCategory = 0;

    final Runnable categoryTask = new Runnable() {
        @Override
        public void run() {
            showCategory(pendingCategory);
        }
    };

    /** Focus moves among the categories during layouts too: the list changes after them. */
    void showCategoryLater(int category) {
        pendingCategory = category;
        handler.removeCallbacks(categoryTask);
        handler.post(categoryTask);
    }

    final OnItemEventListener classificationListener = new OnItemEventListener() {
        @Override
        public void onItemFocus(View v, boolean hasFocus, int position) {
            if (hasFocus) {
                armAutoHide();
                if (!listOpening && position != selectedIndex) {
                    showCategoryLater(position);
                }
            }
        }

        @Override
        public void onItemClick(View v, int position) {
            armAutoHide();
            listOpening = false;
            if (position != selectedIndex) {
                showCategory(position);
            }
            focusChannelItem(position == savedPosition ? episodeIndex2 : 0);
        }

        @Override
        public void onItemLongClick(View v, int position) {
            armAutoHide();
        }

        @Override
        public boolean onItemKey(View v, int position, KeyEvent event, ClassificationAdapter.ClassificationHolder holder) {
            armAutoHide();
            listOpening = false;
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    if (position != selectedIndex) {
                        showCategory(position);
                    }
                    focusChannelItem(position == savedPosition ? episodeIndex2 : 0);
                    return true;
                default:
                    return false;
            }
        }
    };

    final ChannelItemListener channelItemListener = new ChannelItemListener() {
        @Override
        public void onItemFocusChange(ChannelAdapter.ViewHolder holder, View v, boolean hasFocus, int position) {
            if (hasFocus) {
                listOpening = false;
                armAutoHide();
            }
        }

        @Override
        public boolean onItemKey(ChannelAdapter.ViewHolder holder, View v, int position, KeyEvent event) {
            armAutoHide();
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getRepeatCount() == 0) {
                        okDownInList = true;
                        longPressDone = false;
                    } else if (okDownInList && !longPressDone) {
                        longPressDone = true;
                        toggleFavourite(position);
                    }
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
            playFromList(position);
        }
    };

    /** A click on a channel of the list plays it and hides the list. */
    void playFromList(int position) {
        int category = selectedIndex;
        if (channelAt(category, position) == null) {
            return;
        }
        if (!(playMode == 0 && category == savedPosition && position == episodeIndex2 && !TextUtils.isEmpty(currentUrl2))) {
            settingValue = 0;
            playChannel(category, position);
        }
        handler.sendEmptyMessage(155);
    }

    /** A long press adds the channel to the favourites (entry 0) or takes it out, and saves them. */
    void toggleFavourite(int position) {
        int category = selectedIndex;
        Channel channel = channelAt(category, position);
        if (channel == null || channelGroups.isEmpty() || cacheStore == null) {
            return;
        }
        ArrayList<Channel> favourites = channelGroups.get(0).chapters;
        Channel playing = channelAt(savedPosition, episodeIndex2);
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
            cacheStore.add(new Bookmark(category, position));
            favourites.add(channel);
        }
        cacheStore.save(this);
        refreshAfterFavourite(category, position);
        // the playing channel keeps its place when the favourites change under it
        if (savedPosition == 0 && playing != null) {
            int index = indexOfSame(favourites, playing);
            if (index >= 0) {
                episodeIndex2 = index;
            } else {
                for (int c = 1; c < channelGroups.size(); c++) {
                    int at = indexOfSame(channelGroups.get(c).chapters, playing);
                    if (at >= 0) {
                        savedPosition = c;
                        episodeIndex2 = at;
                        break;
                    }
                }
            }
        }
    }

    private void refreshAfterFavourite(int category, int position) {
        if (channelAdapter == null || channelListView.isComputingLayout()) {
            return;
        }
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
            if (count > 0) {
                focusChannelItem(Math.min(position, count - 1));
            } else {
                focusClassificationItem(0);
            }
        }
    }

    private static int indexOfSame(List<?> list, Object o) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == o) {
                return i;
            }
        }
        return -1;
    }

    private static void removeSame(List<?> list, Object o) {
        int index = indexOfSame(list, o);
        if (index >= 0) {
            list.remove(index);
        }
    }

    /** Hides the panels (messages 3 and 155). */
    void dismissPanel() {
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

    /** Plays a channel on its line settingValue. */
    void playChannel(int category, int index) {
        Channel channel = channelAt(category, index);
        if (channel == null) {
            return;
        }
        savedPosition = category;
        episodeIndex2 = index;
        playMode = 0;
        fullscreenLocked = false;
        pendingUrl = "";
        sourceNames = new ArrayList<String>(channel.lines);
        if (settingValue < 0 || settingValue >= sourceNames.size()) {
            settingValue = 0;
        }
        linesTried = 0;
        try {
            settings.putValue(KEY_LAST_CHANNEL, category + "," + index);
        } catch (Exception e) {
            Log.w(TAG, "last channel not kept", e);
        }
        playCurrentLine();
    }

    /** Plays line settingValue of the playing channel and shows its banner. */
    void playCurrentLine() {
        if (sourceNames.isEmpty()) {
            stopPlayers();
            currentUrl2 = "";
            handler.sendEmptyMessage(34);
        } else {
            currentUrl2 = sourceNames.get(settingValue);
            playCurrentUrl();
        }
        showBanner();
    }

    void showBanner() {
        handler.sendEmptyMessage(14);
        handler.removeMessages(11);
        handler.sendEmptyMessageDelayed(11, firstDelay);
    }

    /** The playing line did not start: the next one, until every line was tried. */
    void tryNextLine() {
        handler.removeCallbacks(lineTimeoutTask);
        if (playMode != 0 || sourceNames.isEmpty()) {
            return;
        }
        linesTried++;
        if (linesTried >= sourceNames.size()) {
            handler.sendEmptyMessage(34);
            return;
        }
        settingValue = (settingValue + 1) % sourceNames.size();
        currentUrl2 = sourceNames.get(settingValue);
        playCurrentUrl();
        showBanner();
    }

    /** Left and right: the previous or next line of the playing channel. */
    void switchLine(int step) {
        if (playMode != 0 || sourceNames.isEmpty()) {
            return;
        }
        int count = sourceNames.size();
        settingValue = ((settingValue + step) % count + count) % count;
        linesTried = 0;
        playCurrentLine();
    }

    /** Up and down: the next or previous channel; crossGroupNav lets them leave the category. */
    void nextChannel(int step) {
        if (channelGroups.isEmpty()) {
            return;
        }
        int category = savedPosition < channelGroups.size() ? savedPosition : 0;
        int index = episodeIndex2 + step;
        int size = chaptersOf(category).size();
        if (index < 0 || index >= size) {
            if (crossGroupNav && category != 0) {
                int count = channelGroups.size();
                int c = category;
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
                index = step > 0 ? 0 : size - 1;
            } else {
                index = size == 0 ? 0 : ((index % size) + size) % size;
            }
        }
        if (channelAt(category, index) == null) {
            return;
        }
        settingValue = 0;
        playChannel(category, index);
    }

    /** Plays the channel with this number (message 8). */
    void switchToSource(int number) {
        digitValue = 0;
        numberText.setVisibility(View.INVISIBLE);
        for (int pass = 0; pass < 2; pass++) {
            for (int c = 0; c < channelGroups.size(); c++) {
                if ((pass == 0) == (c == 0)) {
                    continue;
                }
                ArrayList<Channel> chapters = channelGroups.get(c).chapters;
                for (int i = 0; i < chapters.size(); i++) {
                    if (chapters.get(i).number == number) {
                        settingValue = 0;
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
        handler.removeMessages(8);
        handler.sendEmptyMessageDelayed(8, DIGIT_WAIT_MS);
    }

    /** Last channel played (message 152): its category and index as kept, else the first channel. */
    void autoStartPlay(String last) {
        if (channelGroups.isEmpty()) {
            return;
        }
        int category = -1;
        int index = -1;
        try {
            String[] parts = last.split(",");
            category = Integer.parseInt(parts[0].trim());
            index = Integer.parseInt(parts[1].trim());
        } catch (Exception e) {
            category = -1;
        }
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
        selectedIndex = category;
        settingValue = 0;
        playChannel(category, index);
    }

    boolean usesIjkPlayer() {
        return playerType == 0;
    }

    /** Shows the player that playerType picks and hides the other. */
    void showPlayer() {
        boolean ijk = usesIjkPlayer();
        videoView.setVisibility(ijk ? View.VISIBLE : View.GONE);
        xVideoView.setVisibility(ijk ? View.GONE : View.VISIBLE);
    }

    void stopPlayers() {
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

    /** Plays currentUrl2 on the player of playerType (messages 15, 103, 152). */
    void playCurrentUrl() {
        handler.removeCallbacks(lineTimeoutTask);
        started = false;
        canSeek = false;
        stopPlayers();
        if (TextUtils.isEmpty(currentUrl2)) {
            return;
        }
        showPlayer();
        try {
            if (usesIjkPlayer()) {
                videoView.setVideoPath(currentUrl2);
                videoView.start();
            } else {
                xVideoView.setVideoPath(currentUrl2);
                xVideoView.start();
            }
        } catch (Exception e) {
            Log.w(TAG, "stream not opened", e);
        }
        // the loading line shows the net speed until the stream starts (message 25 hides it)
        netSpeedText.setText(statusText.getText());
        netSpeedText.setVisibility(View.VISIBLE);
        if (playMode == 0) {
            handler.postDelayed(lineTimeoutTask, bufferingDelay);
        }
    }

    void onStreamStarted(MediaPlayer mp) {
        started = true;
        handler.removeCallbacks(lineTimeoutTask);
        linesTried = 0;
        handler.sendEmptyMessage(25);
        if (overlayView != null) {
            overlayView.setVisibility(View.GONE);
        }
        int duration = 0;
        try {
            duration = usesIjkPlayer() ? videoView.getDuration() : xVideoView.getDuration();
        } catch (Exception e) {
            duration = 0;
        }
        canSeek = duration > 0;
        // a seekable stream goes on where it was left (the handler keeps the position, message 21)
        if (canSeek && playMode == 0) {
            try {
                long position = settings.getPosition(getCurrentTitle() + getCurrentSource());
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
        started = false;
        if (playMode == 0) {
            tryNextLine();
        }
    }

    /** Replays currentUrl2 on the player that playerType now picks (message 35). */
    void refreshPlayer() {
        showPlayer();
        if (!TextUtils.isEmpty(currentUrl2)) {
            playCurrentUrl();
        }
    }

    String getCurrentTitle() {
        Channel channel = channelAt(savedPosition, episodeIndex2);
        return channel == null || channel.name == null ? "" : channel.name;
    }

    String getCurrentSource() {
        return currentUrl2 == null ? "" : currentUrl2;
    }

    /**-------------------------
     *   On screen
     */

    /** The programme of the playing channel in the banner. */
    void showProgramInfo() {
        Channel channel = channelAt(savedPosition, episodeIndex2);
        String epg = channel == null ? null : channel.epg;
        programText.setText(epg == null ? "" : epg);
        isEpgPending = false;
    }

    /** The text with each image tag replaced by its icon from the app's folder, scaled to the line. */
    SpannableString buildSpannableWithImages(String txt, boolean epg) {
        SpannableString plain = new SpannableString(txt);
        SpannableString result = new SpannableString(txt);
        String imageDir = Environment.getExternalStorageDirectory().getPath() + NPStringFogPlus.decode(new byte[]{}) + SplashActivity.appName + NPStringFogPlus.decode(new byte[]{});
        int pos = 0;
        try {
            while (true) {
                if (txt.indexOf(NPStringFogPlus.decode(new byte[]{}), pos) < 0) {
                    return result;
                }
                int start = txt.indexOf(NPStringFogPlus.decode(new byte[]{}), pos);
                pos = txt.indexOf(NPStringFogPlus.decode(new byte[]{}), pos) + 1;
                String imageName = txt.substring(start + 7, pos - 1);
                Bitmap bitmap = BitmapFactory.decodeFile(imageDir + imageName + NPStringFogPlus.decode(new byte[]{}));
                Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                int lineHeight = channelNameText.getLineHeight();
                int width = drawable.getIntrinsicWidth();
                int height = drawable.getIntrinsicHeight();
                drawable.setBounds(0, 0, height > 0 ? (int) (width / ((float) height / lineHeight)) : lineHeight, lineHeight);
                result.setSpan(new ImageSpan(drawable), start, pos, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
            Log.d(TAG, "text without images: " + e);
        }
        return plain;
    }

    /** The time (message 30), again each second. */
    void updateClock() {
        timeText.setText(clockFormat.format(new Date()));
        handler.removeMessages(30);
        handler.sendEmptyMessageDelayed(30, 1000);
    }

    /** A notice as a toast (message 34); any thread. */
    public static void showMessage(final String text, final int duration) {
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
     *   Keys
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            if (playMode == 0) {
                inputDigit(keyCode - KeyEvent.KEYCODE_0);
            }
            return true;
        }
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
                if (playMode == 0 && event.getRepeatCount() == 0) {
                    showChannelList();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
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
                handler.sendEmptyMessage(156);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**-------------------------
     *   Panels of the other modes (filled by their jobs)
     */

    /** Catch-up and on-demand progress (message 1). */
    void updateProgress() {
    }

    /** The EPG panel with the programmes in json (message 151). */
    void showEpg(String json) {
    }

    /** Orders the EPG panel on the programme playing (message 154). */
    void reorderEpg() {
    }

    /** Opens or closes the settings popup (message 156). */
    void toggleSettings() {
    }

    /** Fills the settings popup (message 157). */
    void initSettings() {
    }

    /** The search results of the on-demand panel (message 158). */
    void refreshSearch() {
    }

    /** A page of on-demand titles (message 159). */
    void showMoviesPaged(List<Category> movies, boolean saved) {
    }

    /** The on-demand panel (message 160). */
    void showSearch() {
    }
}
