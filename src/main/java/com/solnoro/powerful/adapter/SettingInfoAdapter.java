/*
 * Shows the entries of one settings page as rows of ChannelItem names and marks the entry that
 * matches the player's current setting. bindHolder picks the setting from
 * PlayerActivity.settingCategory and reads the current values from static PlayerActivity fields.
 * Marking a row colors it, sets that channel's selected flag in PlayerActivity.categories and
 * stores the row view in PlayerActivity.mainView. Page 8 instead styles rows from stored
 * MySettings booleans. Focus and click events are forwarded with the holder to one
 * ChannelClickListener.
 */
package com.solnoro.powerful.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnoro.powerful.PlayerActivity;
import com.solnoro.powerful.cache.ChannelItem;
import com.setting.MySettings;
import com.tvv.tw.R;

import java.util.ArrayList;

import nplus.n.p.NPStringFogPlus;

public class SettingInfoAdapter extends RecyclerView.Adapter {

    private ArrayList<ChannelItem> items;
    private int initialIndex = 0;
    private Context context;
    private int selectedIndex = 0;
    private ChannelClickListener listener;
    public static float defaultSize = 25;
    /**
     * The preference source read by applyMarkedStyle; one is created per adapter.
     */
    private MySettings settings;

    public SettingInfoAdapter(Context context, ArrayList<ChannelItem> items, int indexOfSelected) {
        this.context = context;
        this.items = items;
        this.initialIndex = indexOfSelected;
        this.selectedIndex = indexOfSelected;
        settings = new MySettings(context);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public SettingInfoHolder createHolder(ViewGroup parent, int viewType) {
        SettingInfoHolder holder = new SettingInfoHolder(LayoutInflater.from(context).inflate(R.layout.item_setting_info, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((SettingInfoHolder) holder, position);
    }

    /**
     * Text starts white on every bind, so a reused row drops an earlier highlight. Only the color
     * is undone; the channel's selected flag is not.
     */
    public void bindHolder(SettingInfoHolder holder, final int position) {
        // set holder
        ((TextView) holder.itemView.findViewById(R.id.tv_setting_info))
                .setTextColor(context.getResources().getColorStateList(R.color.c_white));
        holder.selectorView.setVisibility(View.INVISIBLE);
        holder.titleView.setText(items.get(position).name);

        // set listener
        holder.itemView.setOnFocusChangeListener(new SettingInfoFocusListener(position, holder));
        holder.itemView.setOnClickListener(new SettingInfoClickListener(position, holder));
        holder.itemView.setOnKeyListener(new SettingInfoKeyListener(position, holder));

        // set selected
        switch (PlayerActivity.settingCategory) {
            case 0:
                if (position == PlayerActivity.lineIndex) {
                    highlightItem(holder, position);
                }
                break;
            case 1:
                if (position == PlayerActivity.playerType) {
                    highlightItem(holder, position);
                }
                break;
            case 2:
                if (position == PlayerActivity.playingState) {
                    highlightItem(holder, position);
                }
                break;
            case 3:
                if (position == PlayerActivity.lastIndex) {
                    highlightItem(holder, position);
                }
                break;
            case 4:
                // Rows 0 to 5 map to speeds 0.5, 0.75, 1.0, 1.25, 1.5 and 2.0 by exact equality,
                // so a speed outside this set highlights no row.
                switch (position) {
                    case 0:
                        if (PlayerActivity.playbackSpeed == 0.5) {
                            highlightItem(holder, position);
                        }
                        break;
                    case 1:
                        if (PlayerActivity.playbackSpeed == 0.75) {
                            highlightItem(holder, position);
                        }
                        break;
                    case 2:
                        if (PlayerActivity.playbackSpeed == 1.0) {
                            highlightItem(holder, position);
                        }
                        break;
                    case 3:
                        if (PlayerActivity.playbackSpeed == 1.25) {
                            highlightItem(holder, position);
                        }
                        break;
                    case 4:
                        if (PlayerActivity.playbackSpeed == 1.5) {
                            highlightItem(holder, position);
                        }
                        break;
                    case 5:
                        if (PlayerActivity.playbackSpeed == 2.0) {
                            highlightItem(holder, position);
                        }
                        break;
                }
                break;
            // Integer division applies: a delay of 15000 gives row 2, and 12000 gives row 1, the
            // same row as 10000.
            case 5:
                // one entry per 5000 of delay, starting at 5000
                if (position == PlayerActivity.bufferingDelay / 5000 - 1) {
                    highlightItem(holder, position);
                }
                break;
            case 6:
                // Each row here is an on/off option that is highlighted when its flag is true.
                // Rows 6 to 9 have no case and are never highlighted on this page.
                switch (position) {
                    case 0:
                        if (PlayerActivity.sourceLoaded) {
                            highlightItem(holder, position);
                        }
                        break;
                    case 1:
                        if (PlayerActivity.showNetSpeed) {
                            highlightItem(holder, position);
                        }
                        break;
                    case 2:
                        if (PlayerActivity.autoRotate2) {
                            highlightItem(holder, position);
                        }
                        break;
                    case 3:
                        if (PlayerActivity.autoPlay2) {
                            highlightItem(holder, position);
                        }
                        break;
                    case 4:
                        if (PlayerActivity.isFullscreen) {
                            highlightItem(holder, position);
                        }
                        break;
                    case 5:
                        if (PlayerActivity.crossGroupNav) {
                            highlightItem(holder, position);
                        }
                        break;
                    case 10:
                        if (PlayerActivity.bootAutoStart) {
                            highlightItem(holder, position);
                        }
                        break;
                    case 11:
                        if (PlayerActivity.compactMode) {
                            highlightItem(holder, position);
                        }
                        break;
                }
                break;
            // Page 8 rows are never highlighted; they are styled by their stored marked flag
            // instead.
            case 8:
                applyMarkedStyle(holder, position);
                break;
            case 9:
                // Highlights every row whose name contains selectedServer. The name comes from
                // PlayerActivity.categories at index 9, not from items.
                if (PlayerActivity.categories.get(PlayerActivity.settingCategory).channels.get(position).name.indexOf(PlayerActivity.selectedServer) >= 0) {
                    highlightItem(holder, position);
                }
                break;
        }

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Besides coloring, this marks the channel as selected and points PlayerActivity.mainView at
     * this row. With several matches, mainView ends at the last one bound. The selected flag is
     * never cleared here.
     */
    private void highlightItem(SettingInfoHolder holder, int position) {
        holder.titleView.setTextColor(context.getResources().getColorStateList(R.color.lightbluedeep));
        PlayerActivity.categories.get(PlayerActivity.settingCategory).channels.get(position).selected = true;
        PlayerActivity.mainView = holder.itemView;
    }

    // marked entries are shown pink and struck through
    private void applyMarkedStyle(SettingInfoHolder holder, int position) {
        settings.getBoolean(NPStringFogPlus.decode(new byte[]{}) + position);
        // The flag is looked up under the decoded prefix joined with the row's title text, so rows
        // with the same title share one flag.
        boolean markedValue = settings.getBoolean(NPStringFogPlus.decode(new byte[]{}) + holder.titleView.getText());
        if (markedValue) {
            holder.titleView.setTextColor(context.getResources().getColorStateList(R.color.c_pink));
            holder.titleView.setPaintFlags(holder.titleView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.titleView.setTextColor(context.getResources().getColorStateList(R.color.c_white));
            // Only the strike-through bit is cleared and other paint flags are kept; this matters
            // because a reused row may still carry the strike-through.
            int flags = holder.titleView.getPaintFlags();
            flags &= ~Paint.STRIKE_THRU_TEXT_FLAG;
            holder.titleView.setPaintFlags(flags);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public class SettingInfoHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView selectorView;

        public SettingInfoHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_setting_info);
            selectorView = (TextView) itemView.findViewById(R.id.tv_setting_classification_selector);
        }
    }

    private class SettingInfoFocusListener implements View.OnFocusChangeListener {
        int position;
        SettingInfoHolder holder;

        public SettingInfoFocusListener(int position, SettingInfoHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Selected state with MARQUEE scrolls the focused title; blur restores END truncation
            // and normal scale.
            if (hasFocus) {
                holder.itemView.setSelected(true);
                holder.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                holder.itemView.animate().scaleX(1.05f).scaleY(1.05f).start();
            } else {
                holder.itemView.setSelected(false);
                holder.titleView.setEllipsize(TextUtils.TruncateAt.END);
                holder.itemView.animate().scaleX(1).scaleY(1).start();
            }
            // Forwarded after the visual change, for both gaining and losing focus.
            if (listener != null) {
                listener.onChannelFocus(holder, v, hasFocus, position);
            }
        }

    }

    private class SettingInfoKeyListener implements View.OnKeyListener {
        int position;
        SettingInfoHolder holder;

        public SettingInfoKeyListener(int position, SettingInfoHolder holder) {
            this.holder = holder;
            this.position = position;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Returns false for every key, so all keys go to default handling and none reach the
            // listener.
            return false;
        }
    }

    public void setListener(ChannelClickListener l) {
        listener = l;
    }

    private class SettingInfoClickListener implements View.OnClickListener {
        int position;
        SettingInfoHolder holder;

        public SettingInfoClickListener(int position, SettingInfoHolder holder) {
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The click carries the holder as well as the view and position; it is dropped if no
            // listener is set.
            if (listener != null) {
                listener.onChannelClick(holder, v, position);
            }
        }
    }
}
