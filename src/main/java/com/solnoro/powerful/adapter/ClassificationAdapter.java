/*
 * Binds a list of CacheEntry items into a RecyclerView of category rows, showing each entry's
 * title and, on focus, its chapter count. onCreateViewHolder inflates a row and records three
 * vertical offsets in adapter fields that all rows share. onBindViewHolder fills the title,
 * attaches per-row listeners that capture the bound position, and highlights the row at
 * selectedIndex. Focus, click, long-click and key events go with their position to the single
 * OnItemEventListener set through setListener, and setSelectedIndex moves the highlight by
 * rebinding every row.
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

import com.solnoro.powerful.cache.CacheEntry;
import com.tvv.tw.R;

import java.util.ArrayList;

import nplus.n.p.NPStringFogPlus;

public class ClassificationAdapter extends RecyclerView.Adapter {

    private ArrayList<CacheEntry> items;
    private int initialIndex = 0;
    private Context context;
    private int selectedIndex = 0;
    /**
     * These offsets are applied as translationY on focus and blur. They are rewritten each time a
     * holder is created, so every row uses the values measured from the most recently created one.
     */
    private float titleOffset = 0, focusOffset = 0, baseY = 0;
    /**
     * May be null; each listener checks it before forwarding, so events are dropped until
     * setListener is called.
     */
    private OnItemEventListener listener;

    public ClassificationAdapter(Context context, ArrayList<CacheEntry> items, int indexOfSelected) {
        this.context = context;
        this.items = items;
        this.initialIndex = indexOfSelected;
        this.selectedIndex = indexOfSelected;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Besides inflating, this measures the offsets from the new row's current Y positions. For
     * example, a title at Y 40 with px16 resolving to 16 gives a titleOffset of 24. baseY keeps
     * the number view's raw Y.
     */
    public ClassificationHolder createHolder(ViewGroup parent, int viewType) {
        ClassificationHolder holder = new ClassificationHolder(LayoutInflater.from(context).inflate(R.layout.item_classification, parent, false));
        titleOffset = holder.titleView.getY() - context.getResources().getDimensionPixelSize(R.dimen.px16);
        focusOffset = holder.numberView.getY() - context.getResources().getDimensionPixelSize(R.dimen.px21);
        baseY = holder.numberView.getY();
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ClassificationHolder) holder, position);
    }

    public void setListener(OnItemEventListener l) {
        listener = l;
    }

    /**
     * Every visual property that the selected state changes is reset first, so a reused row shows
     * the normal color and a hidden selector unless it is the selected one. New listener objects
     * are made on each bind so they carry the current position.
     */
    public void bindHolder(ClassificationHolder holder, final int position) {
        // set holder
        holder.setIsRecyclable(false);
        ((TextView) holder.itemView.findViewById(R.id.tv_classification))
                .setTextColor(context.getResources().getColorStateList(R.color.epg));
        holder.selectorView.setVisibility(View.INVISIBLE);
        holder.titleView.setText(items.get(position).title);

        // set listener
        holder.itemView.setOnFocusChangeListener(new ClassificationFocusListener(position, holder));
        holder.itemView.setOnClickListener(new ClassificationClickListener(position));
        holder.itemView.setOnLongClickListener(new ClassificationLongClickListener(position));
        holder.itemView.setOnKeyListener(new ClassificationKeyListener(position, holder));

        // set selected
        if (position == selectedIndex) {
            holder.titleView.setTextColor(context.getResources().getColorStateList(R.color.lightblue));
            holder.selectorView.setVisibility(View.VISIBLE);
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
     * notifyDataSetChanged rebinds all rows, so both the old and the new selected row pick up
     * their colors.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    public class ClassificationHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView numberView;
        public TextView selectorView;

        public ClassificationHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_classification);
            numberView = (TextView) itemView.findViewById(R.id.tv_classification_num);
            selectorView = (TextView) itemView.findViewById(R.id.tv_classification_selector);
        }
    }

    /**
     * Position and holder are captured at bind time, but titleOffset, focusOffset and baseY are
     * read when focus changes, so they reflect the latest createHolder call.
     */
    private class ClassificationFocusListener implements View.OnFocusChangeListener {
        int position;
        ClassificationHolder holder;

        public ClassificationFocusListener(int position, ClassificationHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                holder.itemView.setSelected(true);
                holder.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                // The first row, position 0, keeps its title in place and never shows a count.
                if (position != 0) {
                    holder.titleView.animate().setDuration(0).translationY(titleOffset).start();
                    holder.numberView.animate().setDuration(0).translationY(focusOffset).start();
                    // The text is the decoded prefix followed by the entry's chapter count, so an
                    // entry with 12 chapters ends in 12. items is read at event time, so it counts
                    // the list as it is now, not as it was at bind.
                    holder.numberView.setText(nplus.n.p.NPStringFogPlus.decode(new byte[]{})+items.get(position).chapters.size());
                    holder.numberView.setVisibility(View.VISIBLE);
                }
                holder.itemView.animate().scaleX(1.05f).scaleY(1.05f).start();
            } else {
                holder.itemView.setSelected(false);
                holder.titleView.setEllipsize(TextUtils.TruncateAt.END);
                holder.itemView.animate().scaleX(1).scaleY(1).start();
                // The title moves to baseY, the number view's Y recorded at creation; the number
                // view is hidden rather than moved back.
                holder.titleView.animate().setDuration(0).translationY(baseY).start();
                holder.numberView.setVisibility(View.GONE);
            }
            // This is called after the row's own visual change, both when it gains focus and when
            // it loses it.
            if (listener != null) {
                listener.onItemFocus(v, hasFocus, position);
            }
        }
    }

    private class ClassificationClickListener implements View.OnClickListener {
        int position;

        public ClassificationClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, position);
            }
        }
    }

    private class ClassificationLongClickListener implements View.OnLongClickListener {
        int position;

        public ClassificationLongClickListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                listener.onItemLongClick(v, position);
            }
            // Returns false whether or not a listener exists, so the long press is reported as not
            // consumed.
            return false;
        }
    }

    private class ClassificationKeyListener implements View.OnKeyListener {
        ClassificationHolder holder;
        int position;

        public ClassificationKeyListener(int position, ClassificationHolder holder) {
            this.holder = holder;
            this.position = position;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Without a listener the key is not consumed. Otherwise the listener's result decides,
            // and true stops further handling of the key.
            return (listener != null ? listener.onItemKey(v, position, event, holder) : false);
        }
    }
}
