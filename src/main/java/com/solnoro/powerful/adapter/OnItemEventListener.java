/*
 * Callbacks of a channel group row (focus, click, long click and key), each with the row's
 * position; only the key callback also receives the holder, as its last argument.
 */
package com.solnoro.powerful.adapter;

import android.view.KeyEvent;
import android.view.View;

/** Events of the channel group rows (ClassificationAdapter). */
public interface OnItemEventListener {
    void onItemFocus(View view, boolean hasFocus, int position);

    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);

    boolean onItemKey(View view, int position, KeyEvent event, ClassificationAdapter.ClassificationHolder holder);
}
