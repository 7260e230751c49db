/*
 * Focus and key callbacks of a settings category row, both given the holder, view and position;
 * only the key callback returns a result.
 */
package com.solnoro.powerful.adapter;

import android.view.KeyEvent;
import android.view.View;

/** Events of the settings category rows (SettingClassificationAdapter). */
public interface SettingClassificationListener {
    void onSettingClassificationFocus(SettingClassificationAdapter.SettingClassificationHolder holder, View view, boolean hasFocus, int position);

    boolean onSettingClassificationKey(SettingClassificationAdapter.SettingClassificationHolder holder, View view, int position, KeyEvent event);
}
