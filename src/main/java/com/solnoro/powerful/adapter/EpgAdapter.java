/*
 * Shows program guide rows from a fastjson object whose program array sits under one key; each
 * program gives a name and a time string. onCreateViewHolder snapshots the current time at
 * dateFormat's precision. onBindViewHolder compares each program's time with that snapshot, plays
 * an animation on the selected row and wires listeners. Keys, clicks and focus changes go to a
 * single EpgListener, and the click also carries the whole program array. Lookup and parse
 * failures are caught and leave a row, or the count, empty instead of throwing.
 */
package com.solnoro.powerful.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.tvv.tw.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import nplus.n.p.NPStringFogPlus;

public class EpgAdapter extends RecyclerView.Adapter {
    private Context context;
    private EpgListener listener;
    /**
     * One pattern serves both the time snapshot in createHolder and each program's date in
     * bindHolder, so the two are compared at the same precision.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat(NPStringFogPlus.decode(new byte[]{}));
    private com.alibaba.fastjson.JSONObject data;
    private int selectedIndex;
    /**
     * The current time rounded through dateFormat, or 0 if that failed.
     */
    private long lastUpdateTime;
    /**
     * When false, bindHolder never touches backView's visibility.
     */
    private boolean showNewFlag;

    public EpgAdapter(Context context, com.alibaba.fastjson.JSONObject data, int selectedItem, boolean hasNewFlag) {
        this.context = context;
        this.data = data;
        this.selectedIndex = selectedItem;
        this.showNewFlag = hasNewFlag;
    }

    @Override
    public int getItemCount() {
        // Null data gives 0 directly; a missing or unconvertible array throws, and the catch below
        // also ends at 0.
        try {
            return data != null ? data.getJSONArray(NPStringFogPlus.decode(new byte[]{})).size() : 0;
        } catch (Exception e) {

        }
        return 0;
    }

    public EpgHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_epg, parent, false);
        try {
            // Formatting and then parsing drops any fields the pattern does not hold, so the
            // snapshot has the same precision as parsed program times. It is refreshed per holder
            // creation, not per bind.
            lastUpdateTime = dateFormat.parse(dateFormat.format(new Date())).getTime();
        } catch (Exception ignored) {
            // With 0, no program time after the epoch counts as earlier, so no row shows its back
            // marker.
            lastUpdateTime = 0;
        }
        return new EpgHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((EpgHolder) holder, position);
    }

    public void setListener(EpgListener l) {
        listener = l;
    }

    /**
     * All lookups sit in one try block. An out-of-range position or a missing field stops binding
     * at that point, and the row keeps whatever the earlier steps, or a previous binding, set.
     */
    public void bindHolder(EpgHolder holder, final int position) {
        try {
            com.alibaba.fastjson.JSONArray programs = this.data.getJSONArray(NPStringFogPlus.decode(new byte[]{}));
            com.alibaba.fastjson.JSONObject program = programs.getJSONObject(position);
            String date = program.getString(NPStringFogPlus.decode(new byte[]{}));
            try {
                // Programs timed before the snapshot show backView and later ones hide it. A date
                // that fails to parse is logged and skips only this step.
                if (showNewFlag) {
                    long programTime = dateFormat.parse(date).getTime();
                    if (programTime < lastUpdateTime) {
                        holder.backView.setVisibility(View.VISIBLE);
                    } else {
                        holder.backView.setVisibility(View.INVISIBLE);
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

            // Both branches set animation, visibility and colors, because a reused holder may
            // carry the other state. The selected row plays the Lottie animation and uses
            // lightwhite text.
            if (position == selectedIndex) {
                holder.lottieView.playAnimation();
                holder.lottieView.setVisibility(View.VISIBLE);
                ((TextView) holder.itemView.findViewById(R.id.tv_epg_name))
                        .setTextColor(context.getResources().getColorStateList(R.color.lightwhite));
                ((TextView) holder.itemView.findViewById(R.id.tv_epg_time))
                        .setTextColor(context.getResources().getColorStateList(R.color.lightwhite));
            } else {
                holder.lottieView.cancelAnimation();
                holder.lottieView.setVisibility(View.GONE);
                ((TextView) holder.itemView.findViewById(R.id.tv_epg_name))
                        .setTextColor(context.getResources().getColorStateList(R.color.epg));
                ((TextView) holder.itemView.findViewById(R.id.tv_epg_time))
                        .setTextColor(context.getResources().getColorStateList(R.color.epg));
            }
            holder.epgNameView.setText(program.getString(NPStringFogPlus.decode(new byte[]{})));
            holder.epgTimeView.setText(date);

            // Key events are taken on the name view, while clicks and focus are taken on the whole
            // row.
            holder.epgNameView.setOnKeyListener(new EpgKeyListener(position));
            // Passes the same JSONArray read for this bind, so the listener can look up the
            // program at position in it.
            holder.itemView.setOnClickListener(new EpgClickListener(position, programs));
            holder.itemView.setOnFocusChangeListener(new EpgFocusListener(position, holder));
        } catch (Exception ignored) {

        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * The adapter is not notified, so rows already bound keep their old highlight until the caller
     * triggers a rebind.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    private class EpgKeyListener implements View.OnKeyListener {
        int position;

        public EpgKeyListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            return (listener != null ? listener.onEpgKey(v, position, event) : false);
        }
    }

    private class EpgClickListener implements View.OnClickListener {
        int position;
        com.alibaba.fastjson.JSONArray programs;

        public EpgClickListener(int position, com.alibaba.fastjson.JSONArray programs) {
            this.position = position;
            this.programs = programs;
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onEpgClick(view, position, programs);
            }
        }
    }

    private class EpgFocusListener implements View.OnFocusChangeListener {
        int position;
        EpgHolder holder;

        public EpgFocusListener(int position, EpgHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Focus uses the same lightwhite colors as the selected row. Losing focus sets epg
            // colors even on the selected row, which then looks like the others until it is
            // rebound.
            if (hasFocus) {
                holder.epgNameView.setTextColor(context.getResources().getColorStateList(R.color.lightwhite));
                holder.epgTimeView.setTextColor(context.getResources().getColorStateList(R.color.lightwhite));
                holder.epgNameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                holder.itemView.animate().scaleX(1.05f).scaleY(1.05f).start();
            } else {
                holder.epgNameView.setTextColor(context.getResources().getColorStateList(R.color.epg));
                holder.epgTimeView.setTextColor(context.getResources().getColorStateList(R.color.epg));
                holder.epgNameView.setEllipsize(TextUtils.TruncateAt.END);
                holder.itemView.animate().scaleX(1).scaleY(1).start();
            }
            if (listener != null) {
                listener.onEpgFocusChange(view, hasFocus, position);
            }
        }
    }

    /**
     * The four views are looked up once per inflated row; the outer adapter reads these private
     * fields directly.
     */
    class EpgHolder extends RecyclerView.ViewHolder {
        private TextView epgNameView;
        private TextView epgTimeView;
        private LottieAnimationView lottieView;
        private TextView backView;

        public EpgHolder(View itemView) {
            super(itemView);
            epgNameView = (TextView) itemView.findViewById(R.id.tv_epg_name);
            epgTimeView = (TextView) itemView.findViewById(R.id.tv_epg_time);
            lottieView = (LottieAnimationView) itemView.findViewById(R.id.lottieAnimationView);
            backView = (TextView) itemView.findViewById(R.id.ez_backview);
        }
    }
}
