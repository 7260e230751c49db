/*
 * Shows a list of ClassificationItem names, one row each, and passes clicks and focus changes to
 * an optional ClassificationClickListener. Focus drives selection. When a row gains focus it is
 * scaled up, its view is marked selected, and selectItem moves the item-level selected flag to
 * that position. onBindViewHolder later reads that flag back, so a rebound row keeps its
 * highlight. Each bind attaches fresh listener objects that capture the position and holder, so
 * callbacks report the position from the most recent bind.
 */
package com.solnoro.powerful.recycleview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnoro.powerful.recycleview.item.ClassificationItem;
import com.solnoro.powerful.recycleview.listener.ClassificationClickListener;
import com.tvv.tw.R;

import java.util.List;

public class MovieClassAdapter extends RecyclerView.Adapter<MovieClassAdapter.MovieClassHolder> {
    private ClassificationClickListener listener;
    private Context context;
    private List<ClassificationItem> items;
    /**
     * Position of the item whose flag is currently set, or -1 before any row has gained focus.
     */
    int selectedIndex = -1;

    // Clears the mark on the previously selected item and marks the given one.
    private void selectItem(int i) {
        try {
            this.items.get(this.selectedIndex).setSelected(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.items.get(i).setSelected(true);
        this.selectedIndex = i;
    }

    public MovieClassAdapter(Context context, List<ClassificationItem> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public MovieClassHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new MovieClassHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_class_movie, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(MovieClassHolder movieClassHolder, int i) {
        // Restores the highlight from the item's own flag, because a recycled holder may still
        // carry the selected state from a different row.
        if (this.items.get(i).isSelected()) {
            movieClassHolder.itemView.setSelected(true);
        } else {
            movieClassHolder.itemView.setSelected(false);
        }
        ClassificationItem classificationItem = this.items.get(i);
        movieClassHolder.name.setText(classificationItem.getName());
        movieClassHolder.itemView.setOnFocusChangeListener(new FocusListener(i, movieClassHolder));
        movieClassHolder.itemView.setOnClickListener(new ClickListener(i, movieClassHolder));
    }

    public void setListener(ClassificationClickListener classificationClickListener) {
        this.listener = classificationClickListener;
    }

    public static class MovieClassHolder extends RecyclerView.ViewHolder {
        TextView name;

        public MovieClassHolder(View view) {
            super(view);
            this.name = (TextView) view.findViewById(R.id.movie_class_name);
        }
    }

    private class ClickListener implements View.OnClickListener {
        int position;
        MovieClassHolder holder;

        public ClickListener(int i, MovieClassHolder movieClassHolder) {
            this.position = i;
            this.holder = movieClassHolder;
        }

        @Override
        public void onClick(View view) {
            if (MovieClassAdapter.this.listener != null) {
                MovieClassAdapter.this.listener.onItemClick(this.holder, view, this.position, MovieClassAdapter.this.items);
            }
        }
    }

    private class FocusListener implements View.OnFocusChangeListener {
        int position;
        MovieClassHolder holder;

        public FocusListener(int i, MovieClassHolder movieClassHolder) {
            this.position = i;
            this.holder = movieClassHolder;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Gaining or losing focus changes the view's selected state and scale. The item's flag
            // is set on gain but not cleared on loss, so it stays on the last focused row.
            if (hasFocus) {
                this.holder.itemView.setSelected(true);
                this.holder.name.animate().scaleX(1.03f).scaleY(1.03f).start();
                this.holder.itemView.animate().scaleX(1.03f).scaleY(1.03f).start();
                MovieClassAdapter.this.selectItem(this.position);
            } else {
                this.holder.itemView.setSelected(false);
                this.holder.name.animate().scaleX(1.0f).scaleY(1.0f).start();
                this.holder.itemView.animate().scaleX(1.0f).scaleY(1.0f).start();
            }
            // The listener hears both gains and losses, after the view has already been updated.
            if (MovieClassAdapter.this.listener != null) {
                MovieClassAdapter.this.listener.onItemFocusChange(this.holder, view, hasFocus, this.position);
            }
        }
    }
}
