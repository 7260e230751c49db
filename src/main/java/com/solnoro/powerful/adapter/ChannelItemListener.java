/*
 * Callbacks a channel list row sends to its owner: focus, key, long click and click, each with the
 * row's position; all but onItemClick also receive the holder.
 */
package com.solnoro.powerful.adapter;

import android.view.KeyEvent;
import android.view.View;

/** Events of the channel list rows (ChannelAdapter). */
public interface ChannelItemListener {
    void onItemFocusChange(ChannelAdapter.ViewHolder holder, View view, boolean hasFocus, int position);

    boolean onItemKey(ChannelAdapter.ViewHolder holder, View view, int position, KeyEvent event);

    boolean onItemLongClick(ChannelAdapter.ViewHolder holder, View view, int position);

    void onItemClick(View view, int position);
}
