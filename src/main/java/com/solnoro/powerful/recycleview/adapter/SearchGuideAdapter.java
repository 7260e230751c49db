/*
 * Lists plain strings as tappable rows and reports each click, with the row's holder, view and
 * bound position, to an optional SearchGuideClickListener.
 */
package com.solnoro.powerful.recycleview.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnoro.powerful.recycleview.listener.SearchGuideClickListener;
import com.tvv.tw.R;

import java.util.List;

public class SearchGuideAdapter extends RecyclerView.Adapter<SearchGuideAdapter.SearchGuideHolder> {
    private SearchGuideClickListener listener;
    List<String> items;

    public SearchGuideAdapter(List<String> list) {
        this.items = list;
    }

    @Override
    public int getItemViewType(int i) {
        // One view type per position, so pooled holders are not reused across positions.
        return i;
    }

    @Override
    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public SearchGuideHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new SearchGuideHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_search_guide, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(SearchGuideHolder searchGuideHolder, int i) {
        // The position is fixed at bind time. If the list changes without a rebind, clicks report
        // the old index.
        searchGuideHolder.itemView.setOnClickListener(new ClickListener(i, searchGuideHolder));
        searchGuideHolder.name.setText(this.items.get(i));
    }

    /**
     * Can be set after binding, because the click listeners read this field when the click
     * arrives, not when the row is bound.
     */
    public void setListener(SearchGuideClickListener searchGuideClickListener) {
        this.listener = searchGuideClickListener;
    }

    public static class SearchGuideHolder extends RecyclerView.ViewHolder {
        TextView name;

        public SearchGuideHolder(View view) {
            super(view);
            this.name = (TextView) view.findViewById(R.id.tv_name);
        }
    }

    private class ClickListener implements View.OnClickListener {
        int position;
        SearchGuideHolder holder;

        public ClickListener(int i, SearchGuideHolder searchGuideHolder) {
            this.position = i;
            this.holder = searchGuideHolder;
        }

        @Override
        public void onClick(View view) {
            // With no listener set, clicks are ignored.
            if (SearchGuideAdapter.this.listener != null) {
                SearchGuideAdapter.this.listener.onItemClick(this.holder, view, this.position);
            }
        }
    }
}
