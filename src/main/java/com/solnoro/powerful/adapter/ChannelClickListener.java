package com.solnoro.powerful.adapter;

import android.view.View;

/** Events of the settings value rows (SettingInfoAdapter). */
public interface ChannelClickListener {
    void onChannelFocus(SettingInfoAdapter.SettingInfoHolder holder, View view, boolean hasFocus, int position);

    void onChannelClick(SettingInfoAdapter.SettingInfoHolder holder, View view, int position);
}
