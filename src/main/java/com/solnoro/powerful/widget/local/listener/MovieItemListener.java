/*
 * Focus and click callbacks of a device-video row of one folder, each with holder, view and
 * position; a click also passes a list of EpisodeItem values.
 */
package com.solnoro.powerful.widget.local.listener;

import android.view.View;

import com.solnoro.powerful.widget.local.LocalMovieAdapter;
import com.solnoro.powerful.widget.local.model.EpisodeItem;

import java.util.List;

/** Events of the device's videos of one folder (LocalMovieAdapter). */
public interface MovieItemListener {
    void onItemFocus(LocalMovieAdapter.MovieViewHolder holder, View view, boolean hasFocus, int position);

    void onItemClick(LocalMovieAdapter.MovieViewHolder holder, View view, int position, List<EpisodeItem> items);
}
