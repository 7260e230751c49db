/*
 * Focus and click callbacks of an on-demand category row, each with holder, view and position; a
 * click also passes a list of ClassificationItem values.
 */
package com.solnoro.powerful.recycleview.listener;

import android.view.View;

import com.solnoro.powerful.recycleview.adapter.MovieClassAdapter;
import com.solnoro.powerful.recycleview.item.ClassificationItem;

import java.util.List;

/** Events of the on-demand category list (MovieClassAdapter). */
public interface ClassificationClickListener {
    void onItemClick(MovieClassAdapter.MovieClassHolder holder, View view, int position, List<ClassificationItem> items);

    void onItemFocusChange(MovieClassAdapter.MovieClassHolder holder, View view, boolean hasFocus, int position);
}
