/*
 * Builds a popup panel, shown centred over the player's video view, that lists local video folders
 * in one list and the focused folder's videos in a four-column grid. The constructor inflates its
 * own layout and, because needsLoad starts true, loads videos grouped by folder through
 * MediaUtils, wraps each folder as an EpisodeGroup, sorts them and binds the folder list. Focusing
 * a folder binds a fresh LocalMovieAdapter for its items, and clicking a video stores its path in
 * ChannelStore, shows its name, remembers its view and closes the popup. The sort spinner re-sorts
 * folders and items and rebuilds the lists. showPopup must run before any exit or video click,
 * since popupWindow is only created there.
 */
package com.solnoro.powerful.widget.local2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.errors.report.runtime.support.handling.util.CrashReporter;
import com.solnoro.powerful.PlayerActivity;
import com.solnoro.powerful.data.store.ChannelStore;
import com.solnoro.powerful.recycleview.tvrecyclerview.TvLinearLayoutManager;
import com.solnoro.powerful.recycleview.tvrecyclerview.TvGridLayoutManager;
import com.solnoro.powerful.util.MediaUtils;
import com.solnoro.powerful.widget.local.LocalFolderAdapter;
import com.solnoro.powerful.widget.local.LocalMovieAdapter;
import com.solnoro.powerful.widget.local.listener.FolderClickListener;
import com.solnoro.powerful.widget.local.listener.MovieItemListener;
import com.solnoro.powerful.widget.local.model.EpisodeGroup;
import com.solnoro.powerful.widget.local.model.EpisodeItem;
import com.tvv.tw.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import nplus.n.p.NPStringFogPlus;

public class LocalMoviePanel extends Activity {
    private static Comparator collator = Collator.getInstance(Locale.CHINA);
    List<EpisodeGroup> folders = new ArrayList<>();
    /**
     * Static, so it is shared by every instance; it holds the last folder row that gained focus so
     * its selector can be hidden when focus moves on.
     */
    public static View selectedView;
    LocalMovieAdapter movieAdapter;
    /**
     * Set on a video click; scheduleScrollToFocus later scrolls back to this view and refocuses
     * it.
     */
    View selectedMovieView;
    /**
     * Keyed by folder name as returned by MediaUtils.loadVideosByFolder; each entry becomes one
     * EpisodeGroup.
     */
    Map<String, List<EpisodeItem>> movieMap = new HashMap<>();
    PlayerActivity activity;
    Context context;
    private View rootView;
    /**
     * Set true in the constructor and false after the first load, so the folder scan in initViews
     * runs once per panel.
     */
    public boolean needsLoad;
    Runnable scrollToFocusRunnable;
    Handler handler = new Handler();
    private PopupWindow popupWindow;
    /**
     * Stays -1 until a folder row gains focus; the spinner handlers then fail at folders.get(-1),
     * report it and sort an empty list instead.
     */
    int selectedFolderIndex = -1;
    /**
     * Written only through setSelectedMovieIndex and read only through getSelectedMovieIndex.
     */
    int selectedMovieIndex = -1;
    RecyclerView movieList;
    RecyclerView folderList;

    /**
     * The layout is inflated with the player's inflater and no parent, and needsLoad is set before
     * initViews so that first call scans the folders.
     */
    public LocalMoviePanel(PlayerActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
        rootView = activity.getLayoutInflater().inflate(R.layout.fragment_local, null);
        needsLoad = true;
        initViews();
    }

    // Scrolls the movie list back to the last selected movie and focuses it after a short delay.
    private void scheduleScrollToFocus() {
        try {
            // One Runnable is reused; an existing one has its pending post cancelled first, so
            // several calls within 500 ms leave a single scroll queued.
            if (scrollToFocusRunnable != null) {
                handler.removeCallbacks(scrollToFocusRunnable);
            } else {
                scrollToFocusRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A result of -1 means the view has no adapter position and the scroll
                            // is skipped; exceptions, such as from a null view, are reported
                            // instead of escaping to the UI thread.
                            int adapterPos = movieList.getChildAdapterPosition(selectedMovieView);
                            if (adapterPos > -1) {
                                movieList.scrollToPosition(adapterPos);
                                selectedMovieView.requestFocus();
                            }
                        } catch (Exception e) {
                            CrashReporter.report(e);
                        }
                    }
                };
            }
            // The delay gives the popup or a newly set adapter time to lay out its children before
            // the position is looked up.
            handler.postDelayed(scrollToFocusRunnable, 500);
        } catch (Exception e) {
            CrashReporter.report(e);
        }
    }

    private void initViews() {
        Button exitButton = (Button) rootView.findViewById(R.id.local_pannel_exit);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popupWindow is assigned only in showPopup, so this click relies on the popup
                // having been shown.
                popupWindow.dismiss();
            }
        });
        Spinner spinner = (Spinner) rootView.findViewById(R.id.sort_spinner);
        String[] arrs = new String[]{};
        ArrayAdapter spinnerAdapter = new ArrayAdapter(activity, R.layout.item_spinner, arrs);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                List<EpisodeItem> items = new ArrayList<>();
                try {
                    // Throws when no folder has focus yet (index -1); the error is reported and
                    // items stays an empty list, so the sorts below still run.
                    items = folders.get(selectedFolderIndex).getItems();
                } catch (Exception e) {
                    CrashReporter.report(e);
                }
                // Position 0 keeps the natural folder order and sort-key item order; any other
                // position orders both by name.
                if (position == 0) {
                    // Uses EpisodeGroup's own compareTo.
                    Collections.sort(folders);
                    try {
                        Collections.sort(items, new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                EpisodeItem s1 = (EpisodeItem) o1;
                                EpisodeItem s2 = (EpisodeItem) o2;
                                return s1.getSortKey().compareTo(s2.getSortKey());
                            }
                        });
                        // movieAdapter is assigned only when a folder gains focus; before that
                        // this call throws and the catch reports it.
                        movieAdapter.setItems(items);
                    } catch (Exception e) {
                        CrashReporter.report(e);
                    }
                } else {
                    // Names are compared with a Chinese-locale Collator, so they follow that
                    // locale's collation rules rather than raw character codes.
                    Collections.sort(folders, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            EpisodeGroup s1 = (EpisodeGroup) o1;
                            EpisodeGroup s2 = (EpisodeGroup) o2;
                            return Collator.getInstance(Locale.CHINA).compare(s1.getName(), s2.getName());
                        }
                    });
                    try {
                        Collections.sort(items, new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                EpisodeItem s1 = (EpisodeItem) o1;
                                EpisodeItem s2 = (EpisodeItem) o2;
                                return Collator.getInstance(Locale.CHINA).compare(s1.getName(), s2.getName());
                            }
                        });
                        movieAdapter.setItems(items);
                    } catch (Exception e) {
                        CrashReporter.report(e);
                    }
                }

                // Sits outside the try blocks, so it runs even when sorting failed.
                movieList.setAdapter(movieAdapter);
                // Rebuilds the folder adapter over the re-sorted folders.
                initFolderList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Falls back to the same ordering as position 0: natural folder order and sort-key
                // item order.
                List<EpisodeItem> items = new ArrayList<>();
                try {
                    items = folders.get(selectedFolderIndex).getItems();
                } catch (Exception e) {
                    CrashReporter.report(e);
                }
                Collections.sort(folders);
                try {
                    Collections.sort(items, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            EpisodeItem s1 = (EpisodeItem) o1;
                            EpisodeItem s2 = (EpisodeItem) o2;
                            return s1.getSortKey().compareTo(s2.getSortKey());
                        }
                    });
                    movieAdapter.setItems(items);
                    movieList.setAdapter(movieAdapter);
                } catch (Exception e) {
                    CrashReporter.report(e);
                }
                initFolderList();
            }
        });

        // True only on the first call, made from the constructor.
        if (needsLoad) {
            folders = new ArrayList<>();
            // Loads through the player's static appContext rather than this panel's context field.
            movieMap = MediaUtils.loadVideosByFolder(PlayerActivity.appContext);
            Iterator<Map.Entry<String, List<EpisodeItem>>> iterator = movieMap.entrySet().iterator();
            while (iterator.hasNext()) {
                // An entry that fails to convert is skipped silently and the rest still load.
                try {
                    Map.Entry<String, List<EpisodeItem>> entry = iterator.next();
                    String folderName = entry.getKey();
                    List<EpisodeItem> items = entry.getValue();
                    EpisodeGroup folderItem = new EpisodeGroup(folderName, items);
                    folders.add(folderItem);
                } catch (Exception e) {
                }
            }

            // Natural order, which matches spinner position 0.
            Collections.sort(folders);

            initFolderList();
            needsLoad = false;
        }
    }

    /**
     * Called after the first load and after every sort; each call creates a new folder adapter and
     * new layout managers and looks up both RecyclerViews again, and movieList is assigned only
     * here.
     */
    private void initFolderList() {
        LocalFolderAdapter folderAdapter = new LocalFolderAdapter(activity, folders);
        folderList = (RecyclerView) rootView.findViewById(R.id.local_movie_folder);
        movieList = (RecyclerView) rootView.findViewById(R.id.local_movie_list);

        final TvLinearLayoutManager folderLayoutManager = new TvLinearLayoutManager(activity);
        folderLayoutManager.setOrientation(RecyclerView.VERTICAL);
        final TvGridLayoutManager movieLayoutManager = new TvGridLayoutManager(activity, 4);
        folderList.setLayoutManager(folderLayoutManager);
        movieList.setLayoutManager(movieLayoutManager);

        folderAdapter.setItemListener(new FolderClickListener() {
            @Override
            public void onItemFocus(LocalFolderAdapter.FolderViewHolder viewHolder, View view, boolean hasFocus, int position) {
                // The previously focused row's selector is hidden on every focus change, whether
                // focus arrives or leaves.
                if (selectedView != null) {
                    selectedView.findViewById(R.id.tv_local_channel_selector).setVisibility(View.GONE);
                }
                if (hasFocus) {
                    // Scrolls the focused folder row into view.
                    folderLayoutManager.smoothScrollToPosition(folderList, new RecyclerView.State(), position);
                    selectedFolderIndex = position;
                    selectedView = view;
                    // A new adapter over the focused folder's items replaces the previous one each
                    // time a folder gains focus.
                    movieAdapter = new LocalMovieAdapter(activity, folders.get(position).getItems());

                    movieAdapter.setItemListener(new MovieItemListener() {
                        @Override
                        public void onItemClick(LocalMovieAdapter.MovieViewHolder viewHolder, View v, int position, List<EpisodeItem> items) {
                            try {
                                setSelectedMovieIndex(position);
                                // The chosen file's path is stored in ChannelStore.
                                ChannelStore.setCurrentPath(items.get(position).getPath());
                                // The label is the decoded text followed by the item's name.
                                setCurrentPlayName(NPStringFogPlus.decode(new byte[]{}) + items.get(position).getName());
                                popupWindow.dismiss();
                                // Remembered so the next showPopup or folder focus can scroll back
                                // to and refocus this video.
                                selectedMovieView = v;
                            } catch (Exception e) {
                                CrashReporter.report(e);
                            }
                        }

                        @Override
                        public void onItemFocus(LocalMovieAdapter.MovieViewHolder viewHolder, View view, boolean hasFocus, int position) {
                            if (hasFocus) {
                                // Keeps the focused grid cell visible as key focus moves through
                                // the grid.
                                movieLayoutManager.smoothScrollToPosition(movieList, new RecyclerView.State(), position);
                            }
                        }
                    });
                    movieList.setAdapter(movieAdapter);
                    // Queues a return to the last clicked video once the new adapter has laid out.
                    scheduleScrollToFocus();
                } else {
                    // The row losing focus also has its selector hidden.
                    view.findViewById(R.id.tv_local_channel_selector).setVisibility(View.GONE);
                }
            }
        });

        folderList.setAdapter(folderAdapter);
    }

    public List<EpisodeGroup> getFolders() {
        return folders;
    }

    public void setSelectedMovieIndex(int selectedMovieIndex) {
        this.selectedMovieIndex = selectedMovieIndex;
    }

    /**
     * Creates a new PopupWindow on every call, sized by the caller; it is focusable so key events
     * reach the panel, and touches outside it dismiss it.
     */
    public void showPopup(int width, int height) {
        popupWindow = new PopupWindow(rootView, width, height);
        popupWindow.setAnimationStyle(R.style.pop_channel_list_animation);
        // A non-null background is what lets PopupWindow dismiss on outside touches and the back
        // key on older Android versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.showAtLocation(PlayerActivity.videoView, Gravity.CENTER, 0, 0);

        // Brings focus back to the last clicked video after the popup opens.
        scheduleScrollToFocus();
    }

    public void setCurrentPlayName(String currentPlayName) {
        // Looked up on each call; it lives in rootView, so setting it works whether or not the
        // popup is showing.
        TextView textView = (TextView) rootView.findViewById(R.id.local_movie_cur_play_name);
        textView.setText(currentPlayName);
    }

    /**
     * Returns -1 until a folder row first gains focus.
     */
    public int getSelectedFolderIndex() {
        return selectedFolderIndex;
    }

    public int getSelectedMovieIndex() {
        return selectedMovieIndex;
    }

}
