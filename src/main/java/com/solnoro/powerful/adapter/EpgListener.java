/*
 * Callbacks of a programme guide row (key, click and focus), each with the row's position; a click
 * also hands over the programme array.
 */
package com.solnoro.powerful.adapter;

import android.view.KeyEvent;
import android.view.View;

import com.alibaba.fastjson.JSONArray;

/** Events of the programme guide rows (EpgAdapter). */
public interface EpgListener {
    boolean onEpgKey(View view, int position, KeyEvent event);

    void onEpgClick(View view, int position, JSONArray programs);

    void onEpgFocusChange(View view, boolean hasFocus, int position);
}
