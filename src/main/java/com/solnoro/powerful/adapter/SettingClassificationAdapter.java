/*
 * Lists Category names as a column of setting groups, with the row at selectedIndex shown in light
 * blue and its selector visible. Each bind resets colors and attaches focus and key listeners that
 * carry the position and holder. It also asks for focus on the first row. Focus changes scale the
 * row and are forwarded, with the holder, to the single SettingClassificationListener, while key
 * handling is left wholly to that listener.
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

import com.solnoro.powerful.cache.Category;
import com.tvv.tw.R;

import java.util.ArrayList;

public class SettingClassificationAdapter extends RecyclerView.Adapter {

    private ArrayList<Category> items;
    private int initialIndex = 0;
    private Context context;
    private int selectedIndex = 0;
    private SettingClassificationListener listener;
    public static float defaultSize = 25;

    public SettingClassificationAdapter(Context context, ArrayList<Category> items, int indexOfSelected) {
        this.context = context;
        this.items = items;
        this.initialIndex = indexOfSelected;
        this.selectedIndex = indexOfSelected;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public SettingClassificationHolder createHolder(ViewGroup parent, int viewType) {
        SettingClassificationHolder holder = new SettingClassificationHolder(LayoutInflater.from(context).inflate(R.layout.item_setting_classification, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((SettingClassificationHolder) holder, position);
    }

    public void setListener(SettingClassificationListener l) {
        listener = l;
    }

    /**
     * White text and a hidden selector are restored first, so a reused row loses any earlier
     * highlight before the selected check.
     */
    public void bindHolder(SettingClassificationHolder holder, final int position) {
        // set holder
        ((TextView) holder.itemView.findViewById(R.id.tv_setting_classification))
                .setTextColor(context.getResources().getColorStateList(R.color.c_white));
        holder.selectorView.setVisibility(View.INVISIBLE);
        holder.titleView.setText(items.get(position).name);

        // set listener
        holder.itemView.setOnFocusChangeListener(new SettingClassificationFocusListener(position, holder));
        holder.itemView.setOnKeyListener(new SettingClassificationKeyListener(position, holder));

        // set selected
        if (position == selectedIndex) {
            holder.titleView.setTextColor(context.getResources().getColorStateList(R.color.lightblue));
            holder.selectorView.setVisibility(View.VISIBLE);
        }
        // This runs on every bind of row 0, so rebinding the top row asks for focus there again.
        if (position == 0) {
            holder.itemView.requestFocus();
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

    public class SettingClassificationHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView selectorView;

        public SettingClassificationHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_setting_classification);
            selectorView = (TextView) itemView.findViewById(R.id.tv_setting_classification_selector);
        }
    }

    private class SettingClassificationFocusListener implements View.OnFocusChangeListener {
        int position;
        SettingClassificationHolder holder;

        public SettingClassificationFocusListener(int position, SettingClassificationHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Selected state together with MARQUEE lets the title scroll while focused; END on
            // blur truncates it with an ellipsis again.
            if (hasFocus) {
                holder.itemView.setSelected(true);
                holder.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                holder.itemView.animate().scaleX(1.05f).scaleY(1.05f).start();
            } else {
                holder.itemView.setSelected(false);
                holder.titleView.setEllipsize(TextUtils.TruncateAt.END);
                holder.itemView.animate().scaleX(1).scaleY(1).start();
            }
            // The holder is passed along with the view, focus flag and position.
            if (listener != null) {
                listener.onSettingClassificationFocus(holder, v, hasFocus, position);
            }
        }
    }

    private class SettingClassificationKeyListener implements View.OnKeyListener {
        int position;
        SettingClassificationHolder holder;

        public SettingClassificationKeyListener(int position, SettingClassificationHolder holder) {
            this.holder = holder;
            this.position = position;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Without a listener this returns false, leaving the key to default handling;
            // otherwise the listener's result decides whether the key is consumed.
            return (listener != null ? listener.onSettingClassificationKey(holder, v, position, event) : false);
        }
    }

    /**
     * Only the field changes; rows show the new highlight when they are next bound.
     */
    public void resetSelection() {
        selectedIndex = 0;
    }
}
