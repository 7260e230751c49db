/*
 * Robolectric tests of the on-demand panel: its class list, searches answered by a served
 * catalogue, episodes, saved titles and positions kept per episode. open writes CATALOGUE as a
 * data file, points serverHost at the local server and sends message 160 to show the panel.
 * Answers arrive asynchronously, so each step waits with waitFor until the lists or flags it needs
 * change. Searches go through the panel's edit text and search button; playEpisode clicks a title
 * row and then an episode row, and play closes the panel.
 */
package com.solnoro.powerful;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.solnoro.powerful.recycleview.item.SavedEntryList;
import com.tvv.tw.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** On-demand titles: the panel (160), the catalogue's answers (158), episodes, saved titles (159). */
public class PlayerMoviesTest extends RobolectricCase {
    // the catalogue's keys are hidden: each one computes to "", so a title's name, title, address,
    // poster, engine and episodes all read its one "" member; an episode's name and address too
    static final String CATALOGUE = "[{\"\":[{\"\":\"http://127.0.0.1/heat/1.mp4\"},{\"\":\"http://127.0.0.1/heat/2.mp4\"}]},"
            + "{\"\":[{\"\":\"http://127.0.0.1/alien/1.mp4\"}]}]";
    /**
     * Owns the activity; close pauses, stops and destroys it.
     */
    ActivityController<PlayerActivity> controller;
    PlayerActivity activity;

    @Before
    public void open() throws Exception {
        dataFile("vod/all.json", CATALOGUE);
        // Each search request goes to this address with its words added.
        SplashActivity.serverHost = startServer() + "/vod/all.json/search/";
        controller = Robolectric.buildActivity(PlayerActivity.class).setup();
        activity = controller.get();
        activity.handler.sendEmptyMessage(160);
        // Waits until the panel exists and shows, since 160 builds it.
        waitFor("panel", () -> activity.detailPopup != null && activity.detailPopup.isShowing());
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    View row(RecyclerView list, int position) throws InterruptedException {
        // Rows come into being only after layout, so this waits for the row before returning it.
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    TextView editText() {
        return (TextView) activity.detailView.findViewById(R.id.editText);
    }

    void search(String words, int expected) throws InterruptedException {
        // The list reference from before the click, so a stale list of the right size can't end
        // the wait.
        Object before = activity.shownMovies;
        editText().setText(words);
        activity.detailView.findViewById(R.id.search_btn).performClick();
        waitFor(expected + " results", () -> activity.shownMovies != before && activity.resultAdapter.getItemCount() == expected);
    }

    void playEpisode(int movie, int episode) throws InterruptedException {
        // Play hides the panel, so a second episode needs 160 to show it again first.
        if (!activity.detailPopup.isShowing()) {
            activity.handler.sendEmptyMessage(160);
        }
        row(activity.resultListView, movie).performClick();
        row(activity.sourceListView, episode).performClick();
        // The panel closing marks that the episode has started.
        waitFor("played", () -> !activity.detailPopup.isShowing());
    }

    VideoView ijk() {
        return (VideoView) ((ViewGroup) PlayerActivity.videoView).getChildAt(0);
    }

    @Test
    public void message160OpensPanelWithItsLists() throws Exception {
        RecyclerView classes = (RecyclerView) activity.detailView.findViewById(R.id.player_movie_class);
        // Twenty classes are shown before any search.
        assertEquals(20, classes.getAdapter().getItemCount());   // DefaultEntryList
        assertEquals(0, activity.resultAdapter.getItemCount());
        assertNotNull(activity.sourceListView.getAdapter());
        // suggestions: 161 shows them, a click puts one into editText and 162 hides them
        activity.searchResults.add("heat");
        // 161 shows the suggestion list built from searchResults.
        activity.handler.sendEmptyMessage(161);
        waitFor("suggestions", () -> activity.searchGuideView.getVisibility() == View.VISIBLE);
        // A click on a suggestion puts it into editText and hides the list.
        row(activity.searchGuideView, 0).performClick();
        waitFor("hidden", () -> activity.searchGuideView.getVisibility() == View.GONE);
        assertEquals("heat", editText().getText().toString());
    }

    @Test
    public void message158AsksForWordsAndShowsResults() throws Exception {
        // Only the heat title matches, and the engine text equals the name.
        search("heat 2.mp4", 1);
        View shown = row(activity.resultListView, 0);
        String name = ((TextView) shown.findViewById(R.id.movie_name)).getText().toString();
        assertTrue(name, name.contains("heat") && !name.contains("alien"));
        assertEquals(name, ((TextView) shown.findViewById(R.id.movie_engine)).getText().toString());
        assertNotNull(((android.widget.ImageView) shown.findViewById(R.id.movie_image)).getDrawable());
        // The words of one search become one suggestion.
        assertEquals(1, activity.searchResults.size());
        waitFor("suggestions", () -> activity.searchGuideView.getVisibility() == View.VISIBLE);
    }

    @Test
    public void emptyWordsAskForTheClassAndBadAnswersShowNothing() throws Exception {
        search("heat", 1);
        // a class click clears the words: every class key is hidden (""), so the class asked is the whole catalogue
        row((RecyclerView) activity.detailView.findViewById(R.id.player_movie_class), 2).performClick();
        waitFor("class results", () -> activity.resultAdapter.getItemCount() == 2);
        assertEquals(2, activity.movieClass);
        assertEquals("", editText().getText().toString());
        assertEquals(1, activity.searchResults.size());   // a class fills no suggestions
        // an answer that is no catalogue (404 text) shows no titles
        SplashActivity.serverHost = server.baseUrl() + "/vod/none.json/search/";
        search("heat", 0);
    }

    @Test
    public void episodeClickPlaysInMode1AndResumes() throws Exception {
        search("heat", 1);
        // A title click shows its episodes, two for heat.
        row(activity.resultListView, 0).performClick();
        assertEquals(View.VISIBLE, activity.sourceListView.getVisibility());
        assertEquals(2, activity.sourceListView.getAdapter().getItemCount());
        playEpisode(0, 1);
        // Mode 1 is on-demand play; episode 1 of title 0 plays its own address.
        assertEquals(1, PlayerActivity.playMode);
        assertFalse(activity.playingSaved);
        assertEquals(0, PlayerActivity.movieIndex);
        assertEquals(1, PlayerActivity.episodeIndex);
        assertEquals("http://127.0.0.1/heat/2.mp4", PlayerActivity.currentUrl);
        assertEquals("http://127.0.0.1/heat/2.mp4", shadowOf(ijk()).getVideoPath());
        assertTrue(activity.channelNameText.getText().toString().endsWith("http://127.0.0.1/heat/2.mp4"));   // case 14
        assertEquals(View.VISIBLE, activity.coverView.getVisibility());
        ijk().seekTo(5000);
        // Message 21 stores the current position under the playing episode.
        activity.handler.sendEmptyMessage(21);
        shadowOf(Looper.getMainLooper()).idle();
        ijk().seekTo(0);
        playEpisode(0, 0);
        // Episode 0 has no stored position and starts at 0.
        assertEquals(0, ijk().getCurrentPosition());
        playEpisode(0, 1);
        // Episode 1 resumes at its stored 5000 ms.
        assertEquals(5000, ijk().getCurrentPosition());
    }

    @Test
    public void longPressSavesAndMessage159ShowsSaved() throws Exception {
        search("heat", 1);
        // A long press adds the title to favoriteList.
        assertTrue(row(activity.resultListView, 0).performLongClick());
        assertEquals(1, PlayerActivity.favoriteList.size());
        activity.handler.sendEmptyMessage(159);
        // 159 switches the results to the saved titles.
        waitFor("saved shown", () -> activity.showingSaved && activity.resultAdapter.getItemCount() == 1);
        // the file of SavedEntryList is named by a hidden string (""): nothing is kept for the next start
        assertEquals(0, new SavedEntryList(activity).size());
        // A long press in the saved list removes the title.
        assertTrue(row(activity.resultListView, 0).performLongClick());
        waitFor("none saved", () -> activity.resultAdapter.getItemCount() == 0);
        assertTrue(PlayerActivity.favoriteList.isEmpty());
    }

    @Test
    public void savedTitlePlaysThroughItemHelperAndSharesItsPosition() throws Exception {
        search("heat", 1);
        row(activity.resultListView, 0).performLongClick();
        search("alien", 1);
        activity.handler.sendEmptyMessage(159);
        waitFor("saved shown", () -> activity.showingSaved);
        // Plays heat's second episode from the saved list rather than from the search results.
        playEpisode(0, 1);
        assertTrue(activity.playingSaved);
        assertEquals("http://127.0.0.1/heat/2.mp4", PlayerActivity.items.get(PlayerActivity.episodeIndex).getUrl());
        // The playing saved list holds the same title object as favoriteList.
        assertSame(PlayerActivity.favoriteList.get(0), PlayerActivity.playingSavedMovies.get(0));
        assertTrue(activity.channelNameText.getText().toString().endsWith("http://127.0.0.1/heat/2.mp4"));
        ijk().seekTo(7000);
        // The position stored here is found again when the same episode plays from a search.
        activity.handler.sendEmptyMessage(21);
        shadowOf(Looper.getMainLooper()).idle();
        ijk().seekTo(0);
        activity.handler.sendEmptyMessage(160);
        search("heat", 1);
        playEpisode(0, 1);
        assertFalse(activity.playingSaved);
        // Played from search, the episode resumes at the 7000 ms stored during saved play.
        assertEquals(7000, ijk().getCurrentPosition());
    }
}
