/*
 * Routes messages to UI and playback actions on a single PlayerActivity, chosen by each message's
 * integer what code. Some codes change views: the cover, the clock position, overlay auto-hide,
 * the ad text, net speed and the search guide list. Others save the playback position or load a
 * new URL taken from msg.obj. Others only forward to an activity method. State is shared through
 * static PlayerActivity fields such as playMode, movieIndex, episodeIndex and currentUrl. Code 31
 * re-sends itself every second until code 26 clears it, and the search guide's click listener
 * sends code 162 back to this handler.
 */
package com.solnoro.powerful;

import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.errors.report.runtime.support.handling.util.CrashReporter;
import com.solnoro.powerful.recycleview.adapter.SearchGuideAdapter;
import com.solnoro.powerful.recycleview.listener.SearchGuideClickListener;
import com.logging.core.DebugLog;
import com.tvv.tw.R;

import nplus.n.p.NPStringFogPlus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The implicit no-arg Handler constructor binds this handler to the Looper of the thread that
 * creates it, so handleMessage runs on that thread.
 */
class PlayerHandler extends Handler {
    /**
     * Every case reads or changes state through this reference, which stays fixed for the
     * handler's lifetime.
     */
    final PlayerActivity activity;

    PlayerHandler(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Each case returns, so cases never fall through, and codes not listed reach default and
        // are ignored.
        switch (msg.what) {
            case 1:
                // An exception from updateProgress is passed to CrashReporter and swallowed, so
                // one failed update does not break message dispatch.
                try {
                    activity.updateProgress();
                    return;
                } catch (Exception e) {
                    CrashReporter.report(e);
                    return;
                }
            // Codes 3 and 155 run the same action.
            case 3:
                activity.dismissPanel();
                return;
            case 8:
                activity.switchToSource(activity.digitValue);
                return;
            // Undoes what code 14 does: it hides the cover and moves the clock back up to the px25
            // margin from px160.
            case 11:
                activity.coverView.setVisibility(View.INVISIBLE);
                FrameLayout.LayoutParams clockParamsA = (FrameLayout.LayoutParams) activity.clockView.getLayoutParams();
                clockParamsA.topMargin = PlayerActivity.appContext.getResources().getDimensionPixelSize(R.dimen.px25);
                activity.clockView.setLayoutParams(clockParamsA);
                if (activity.channelPopup != null) {
                    if (!activity.channelPopup.isShowing()) {
                        // The hide task is created once and then reused, and any pending post of
                        // it is removed first so only one hide is queued.
                        if (activity.overlayHideTask != null) {
                            activity.handler.removeCallbacks(activity.overlayHideTask);
                        } else {
                            activity.overlayHideTask = new Runnable() {
                                @Override
                                public void run() {
                                    // Failures from the static overlayView are only logged.
                                    try {
                                        PlayerActivity.overlayView.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        DebugLog.log(e.toString());
                                    }
                                }
                            };
                        }
                        // The overlay hides after firstDelay milliseconds, or after firstDelay
                        // plus autoHideMs while isEpgPending is set. For example, 3000 and 2000
                        // give a 5000 ms delay.
                        if (!activity.isEpgPending) {
                            activity.handler.postDelayed(activity.overlayHideTask, activity.firstDelay);
                            return;
                        } else {
                            activity.handler.postDelayed(activity.overlayHideTask, activity.firstDelay + activity.autoHideMs);
                            return;
                        }
                    }
                    // Nothing is scheduled while the popup is showing or when it is null.
                    return;
                }
                return;
            // The title line for movie or catch-up playback comes from one of three lists. The
            // playingSaved check comes first, so a saved list is used even when playMode is 2.
            case 14:
                if (PlayerActivity.playMode >= 1 || PlayerActivity.catchUpOn) {
                    try {
                        if (activity.playingSaved) {
                            activity.channelNameText.setText(activity.buildSpannableWithImages(PlayerActivity.playingSavedMovies.get(PlayerActivity.movieIndex).getTitle() + NPStringFogPlus.decode(new byte[]{}) + PlayerActivity.items.get(PlayerActivity.episodeIndex).getName() + NPStringFogPlus.decode(new byte[]{}), false));
                        } else if (PlayerActivity.playMode != 2) {
                            activity.channelNameText.setText(activity.buildSpannableWithImages(PlayerActivity.playingMovies.get(PlayerActivity.movieIndex).getTitle() + NPStringFogPlus.decode(new byte[]{}) + PlayerActivity.playingMovies.get(PlayerActivity.movieIndex).getChildren().get(PlayerActivity.episodeIndex).getName() + NPStringFogPlus.decode(new byte[]{}), false));
                        } else {
                            activity.channelNameText.setText(activity.buildSpannableWithImages(activity.floatController.getFolders().get(activity.floatController.getSelectedFolderIndex()).getName() + NPStringFogPlus.decode(new byte[]{}) + activity.floatController.getFolders().get(activity.floatController.getSelectedFolderIndex()).getItems().get(activity.floatController.getSelectedMovieIndex()).getName() + NPStringFogPlus.decode(new byte[]{}), false));
                        }
                    } catch (Exception e) {
                        DebugLog.log(e.toString());
                    }
                    // Shows the cover and pushes the clock down to the px160 margin, which code 11
                    // restores.
                    activity.coverView.setVisibility(View.VISIBLE);
                    FrameLayout.LayoutParams clockParamsB = (FrameLayout.LayoutParams) activity.clockView.getLayoutParams();
                    clockParamsB.topMargin = PlayerActivity.appContext.getResources().getDimensionPixelSize(R.dimen.px160);
                    activity.clockView.setLayoutParams(clockParamsB);
                    return;
                }
                // In channel mode, lineIndex is shown one-based next to the number of sources, so
                // lineIndex 0 with three sources shows 1 and 3.
                activity.showProgramInfo();
                try {
                    activity.channelNameText.setText(activity.buildSpannableWithImages(PlayerActivity.channelGroups.get(PlayerActivity.playingCategory).chapters.get(activity.channelIndex).name + NPStringFogPlus.decode(new byte[]{}) + (PlayerActivity.lineIndex + 1) + NPStringFogPlus.decode(new byte[]{}) + activity.sourceNames.size() + NPStringFogPlus.decode(new byte[]{}), false));
                } catch (Exception e) {
                    DebugLog.log(e.toString());
                }
                activity.coverView.setVisibility(View.VISIBLE);
                FrameLayout.LayoutParams clockParamsC = (FrameLayout.LayoutParams) activity.clockView.getLayoutParams();
                clockParamsC.topMargin = PlayerActivity.appContext.getResources().getDimensionPixelSize(R.dimen.px160);
                activity.clockView.setLayoutParams(clockParamsC);
                return;
            // A null msg.obj throws on toString, which is caught and logged, so nothing is played.
            case 15:
                try {
                    PlayerActivity.currentUrl = msg.obj.toString();
                    activity.playCurrentUrl();
                    return;
                } catch (Exception e) {
                    DebugLog.log(e.toString());
                    return;
                }
            case 17:
                activity.adText.setVisibility(View.GONE);
                return;
            // The ad text shows SplashActivity.downloadUrl at five pixels above the base text
            // size.
            case 18:
                activity.adText.setVisibility(View.VISIBLE);
                activity.adText.setText(SplashActivity.downloadUrl);
                activity.adText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.textSizePx + 5);
                return;
            case 21:
                // The position comes from videoView when it is visible, and otherwise from
                // xVideoView.
                long currentPosition = PlayerActivity.videoView.getVisibility() == View.VISIBLE ? PlayerActivity.videoView.getCurrentPosition() : PlayerActivity.xVideoView.getCurrentPosition();
                if (PlayerActivity.playMode == 1) {
                    try {
                        // A position of 10 or less on both players counts as not started, so
                        // nothing is saved.
                        if (PlayerActivity.xVideoView.getCurrentPosition() <= 10 && PlayerActivity.videoView.getCurrentPosition() <= 10) {
                            return;
                        }
                        if (activity.playingSaved) {
                            // The key joins the movie title, the movie URL and the episode name,
                            // so each episode keeps its own position.
                            activity.settings.savePosition(PlayerActivity.playingSavedMovies.get(PlayerActivity.movieIndex).getTitle() + PlayerActivity.playingSavedMovies.get(PlayerActivity.movieIndex).getUrl() + PlayerActivity.items.get(PlayerActivity.episodeIndex).getName(), currentPosition);
                            return;
                        } else {
                            activity.settings.savePosition(PlayerActivity.playingMovies.get(PlayerActivity.movieIndex).getTitle() + PlayerActivity.playingMovies.get(PlayerActivity.movieIndex).getUrl() + PlayerActivity.playingMovies.get(PlayerActivity.movieIndex).getChildren().get(PlayerActivity.episodeIndex).getName(), currentPosition);
                            return;
                        }
                    } catch (Exception e) {
                        // In playMode 1, failures return here silently and never reach the canSeek
                        // branch below.
                        return;
                    }
                }
                // In other modes a position is saved only for seekable streams, keyed by title
                // plus source.
                if (activity.canSeek && (PlayerActivity.xVideoView.getCurrentPosition() > 10 || PlayerActivity.videoView.getCurrentPosition() > 10)) {
                    activity.settings.savePosition(activity.getCurrentTitle() + activity.getCurrentSource(), currentPosition);
                    return;
                }
                return;
            case 25:
                activity.netSpeedText.setVisibility(View.INVISIBLE);
                return;
            // Removing queued code 31 messages stops the one-second clock loop.
            case 26:
                activity.clockView.setVisibility(View.INVISIBLE);
                activity.handler.removeMessages(31);
                return;
            // Speeds under 1024 get a fixed text. Larger values are divided by 1024, and divided
            // again if the result exceeds 1024. For example, 2,097,152 gives 2048 and then 2,
            // while 1,048,576 gives exactly 1024 and stays at one division.
            case 27:
                String formatNetSpeed;
                if (activity.netSpeed < 1024) {
                    formatNetSpeed = NPStringFogPlus.decode(new byte[]{});
                } else {
                    if (activity.netSpeed / 1024 > 1024) {
                        formatNetSpeed = (activity.netSpeed / 1024) / 1024 + NPStringFogPlus.decode(new byte[]{});
                    } else {
                        formatNetSpeed = (activity.netSpeed / 1024) + NPStringFogPlus.decode(new byte[]{});
                    }
                }
                // showNetSpeed only decides visibility: the text and its size are set either way,
                // and statusText is always updated.
                if (PlayerActivity.showNetSpeed) {
                    activity.clockText.setText(formatNetSpeed);
                    activity.clockText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.textSizePx);
                    activity.clockText.setVisibility(View.VISIBLE);
                } else {
                    activity.clockText.setText(formatNetSpeed);
                    activity.clockText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.textSizePx);
                    activity.clockText.setVisibility(View.INVISIBLE);
                }
                activity.statusText.setText(formatNetSpeed);
                if (activity.sourceNames != null) {
                    String str = formatNetSpeed + NPStringFogPlus.decode(new byte[]{}) + (PlayerActivity.lineIndex + 1) + NPStringFogPlus.decode(new byte[]{}) + activity.sourceNames.size();
                    return;
                }
                return;
            case 30:
                activity.updateClock();
                return;
            // Each run shows the clock and queues another 31 one second later, so the loop
            // continues until code 26 removes the queued message.
            case 31:
                activity.clockView.setVisibility(View.VISIBLE);
                Message delayMsg = Message.obtain();
                delayMsg.what = 31;
                activity.handler.sendMessageDelayed(delayMsg, 1000);
                return;
            case 34:
                PlayerActivity.showMessage(NPStringFogPlus.decode(new byte[]{}), Toast.LENGTH_LONG);
                return;
            case 35:
                activity.refreshPlayer();
                return;
            // The URL is one field of a JSON object in msg.obj, and a parse failure is logged
            // without playing.
            case 103:
                try {
                    PlayerActivity.currentUrl = new JSONObject(msg.obj.toString()).optString(NPStringFogPlus.decode(new byte[]{}));
                    activity.playCurrentUrl();
                    return;
                } catch (JSONException e) {
                    DebugLog.log(e.toString());
                    return;
                }
            // Codes 151 and 152 pass msg.obj as a string, and codes 153 to 160 each forward to one
            // activity method.
            case 151:
                activity.showEpg(msg.obj.toString());
                return;
            case 152:
                activity.autoStartPlay(msg.obj.toString());
                return;
            case 153:
                activity.buildGroups();
                return;
            case 154:
                activity.reorderEpg();
                return;
            case 155:
                activity.dismissPanel();
                return;
            case 156:
                activity.toggleSettings();
                return;
            case 157:
                activity.initSettings();
                return;
            case 158:
                activity.refreshSearch();
                return;
            case 159:
                activity.showMoviesPaged(PlayerActivity.favoriteList, true);
                return;
            case 160:
                activity.showSearch();
                return;
            // Builds a fresh adapter over searchResults each time the guide list is shown.
            case 161:
                activity.searchGuideView.setVisibility(View.VISIBLE);
                SearchGuideAdapter adapter = new SearchGuideAdapter(activity.searchResults);
                adapter.setListener(new SearchGuideClickListener() {
                    @Override
                    public void onItemClick(SearchGuideAdapter.SearchGuideHolder holder, View v, int position) {
                        // A click copies the chosen result into editText, moves focus to the
                        // search button and clears hasSubtitle. It then sends code 162 to this
                        // handler, which hides the list. Any exception in this path is ignored.
                        try {
                            activity.detailView.findViewById(R.id.search_btn).requestFocus();
                            activity.hasSubtitle = false;
                            ((TextView) activity.detailView.findViewById(R.id.editText)).setText(activity.searchResults.get(position));
                            Message message = Message.obtain();
                            message.what = 162;
                            PlayerHandler.this.sendMessage(message);
                        } catch (Exception e) {
                        }
                    }
                });
                activity.searchGuideView.setAdapter(adapter);
                return;
            case 162:
                activity.searchGuideView.setVisibility(View.GONE);
                return;
            default:
                return;
        }
    }
}
