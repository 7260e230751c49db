package com.solnoro.powerful.widget.local.listener;

import android.view.View;

import com.solnoro.powerful.widget.local.LocalFolderAdapter;

/** Focus on a folder of the device's videos (LocalFolderAdapter). */
public interface FolderClickListener {
    void onItemFocus(LocalFolderAdapter.FolderViewHolder holder, View view, boolean hasFocus, int position);
}
