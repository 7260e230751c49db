/*
 * Lists Episode names as focusable rows. A row grows and is highlighted while it has focus, and
 * focus changes and clicks are passed to an optional SourceClickListener. Each bind attaches new
 * listeners that hold the position and holder. Clicks also pass the whole episode list, so the
 * receiver can look up the entry by its position.
 */
package com.solnoro.powerful.recycleview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnoro.powerful.recycleview.item.Episode;
import com.solnoro.powerful.recycleview.listener.SourceClickListener;
import com.tvv.tw.R;

import java.util.List;

public class SourceAdapter extends RecyclerView.Adapter<SourceAdapter.SourceHolder> {
    private Context context;
    private List<Episode> items;
    private SourceClickListener listener;

    public SourceAdapter(Context context, List<Episode> list) {
        this.items = list;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public SourceHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new SourceHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_source_movie, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(SourceHolder sourceHolder, int i) {
        // Nothing here restores the selected state on bind. A row's selection comes only from
        // focus events.
        Episode episode = this.items.get(i);
        sourceHolder.name.setText(episode.getName());
        sourceHolder.itemView.setOnFocusChangeListener(new FocusListener(i, sourceHolder));
        sourceHolder.itemView.setOnClickListener(new ClickListener(i, sourceHolder));
    }

    public void setListener(SourceClickListener sourceClickListener) {
        this.listener = sourceClickListener;
    }

    public static class SourceHolder extends RecyclerView.ViewHolder {
        TextView name;

        public SourceHolder(View view) {
            super(view);
            this.name = (TextView) view.findViewById(R.id.source_name);
        }
    }

    private class FocusListener implements View.OnFocusChangeListener {
        int position;
        SourceHolder holder;

        public FocusListener(int i, SourceHolder sourceHolder) {
            this.position = i;
            this.holder = sourceHolder;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // The card grows to 1.15 and the name grows to 1.13 inside it, so the text appears
            // about 1.15 × 1.13 ≈ 1.30 times its normal size. Selecting itemView also selects the
            // name, which lets its marquee run while the row has focus.
            if (hasFocus) {
                this.holder.itemView.setSelected(true);
                this.holder.name.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                this.holder.name.animate().scaleX(1.13f).scaleY(1.13f).start();
                this.holder.itemView.animate().scaleX(1.15f).scaleY(1.15f).start();
            } else {
                // Losing focus restores the end ellipsis and a scale of 1.0, so no row stays
                // enlarged.
                this.holder.itemView.setSelected(false);
                this.holder.name.setEllipsize(TextUtils.TruncateAt.END);
                this.holder.name.animate().scaleX(1.0f).scaleY(1.0f).start();
                this.holder.itemView.animate().scaleX(1.0f).scaleY(1.0f).start();
            }
            // The listener is called after the visual change, for gains and losses alike.
            if (SourceAdapter.this.listener != null) {
                SourceAdapter.this.listener.onItemFocusChange(this.holder, view, hasFocus, this.position);
            }
        }
    }

    private class ClickListener implements View.OnClickListener {
        int position;
        SourceHolder holder;

        public ClickListener(int i, SourceHolder sourceHolder) {
            this.position = i;
            this.holder = sourceHolder;
        }

        @Override
        public void onClick(View view) {
            if (SourceAdapter.this.listener != null) {
                // Passes the adapter's own list reference together with the bound position.
                SourceAdapter.this.listener.onItemClick(this.holder, view, this.position, SourceAdapter.this.items);
            }
        }
    }
}
