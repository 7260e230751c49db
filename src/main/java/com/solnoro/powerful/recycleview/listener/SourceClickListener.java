/*
 * Focus and click callbacks of an episode row, each with holder, view and position; a click also
 * passes a list of Episode values with their names and urls.
 */
package com.solnoro.powerful.recycleview.listener;

import android.view.View;

import com.solnoro.powerful.recycleview.adapter.SourceAdapter;
import com.solnoro.powerful.recycleview.item.Episode;

import java.util.List;

/** Events of the episode list (SourceAdapter). */
public interface SourceClickListener {
    void onItemFocusChange(SourceAdapter.SourceHolder holder, View view, boolean hasFocus, int position);

    void onItemClick(SourceAdapter.SourceHolder holder, View view, int position, List<Episode> items);
}
