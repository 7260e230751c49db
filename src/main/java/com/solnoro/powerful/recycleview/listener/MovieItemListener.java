/*
 * Callbacks of an on-demand result row (focus, click, long click and key), each given the holder,
 * view and position. Long click and key return a boolean, while focus and click return nothing.
 */
package com.solnoro.powerful.recycleview.listener;

import android.view.KeyEvent;
import android.view.View;

import com.solnoro.powerful.recycleview.adapter.MovieResultAdapter;

/** Events of the on-demand result list (MovieResultAdapter). */
public interface MovieItemListener {
    void onItemFocusChange(MovieResultAdapter.MovieResultHolder holder, View view, boolean hasFocus, int position);

    void onItemClick(MovieResultAdapter.MovieResultHolder holder, View view, int position);

    boolean onItemLongClick(MovieResultAdapter.MovieResultHolder holder, View view, int position);

    boolean onItemKey(MovieResultAdapter.MovieResultHolder holder, View view, int position, KeyEvent event);
}
