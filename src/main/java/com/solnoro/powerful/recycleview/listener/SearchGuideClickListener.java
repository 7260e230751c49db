/*
 * Single callback for a click on a search suggestion row, given its holder, view and position.
 */
package com.solnoro.powerful.recycleview.listener;

import android.view.View;

import com.solnoro.powerful.recycleview.adapter.SearchGuideAdapter;

/** Click on a search suggestion (SearchGuideAdapter). */
public interface SearchGuideClickListener {
    void onItemClick(SearchGuideAdapter.SearchGuideHolder holder, View view, int position);
}
