/*
 * Feeds a RecyclerView one row per EpisodeItem, with a thumbnail, a title and a formatted
 * duration. Each bind attaches new focus and click listeners that capture the row's position. A
 * focus change restyles the title, shows the selector inside LocalMoviePanel's static
 * selectedView, then calls the MovieItemListener. A click passes the position and the whole items
 * list to that listener. Thumbnails load through Glide from the item's file path, using one
 * RequestOptions shared by all rows.
 */
package com.solnoro.powerful.widget.local;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.solnoro.powerful.util.MediaUtils;
import com.solnoro.powerful.widget.local2.LocalMoviePanel;
import com.solnoro.powerful.widget.local.listener.MovieItemListener;
import com.solnoro.powerful.widget.local.model.EpisodeItem;
import com.tvv.tw.R;

import java.io.File;
import java.util.List;

import nplus.n.p.NPStringFogPlus;

public class LocalMovieAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<EpisodeItem> items;
    private MovieItemListener itemListener;
    private Context context;
    /**
     * Shared by every bind; each bind sets the same placeholder and error drawable on it before
     * loading.
     */
    RequestOptions requestOptions = new RequestOptions();

    public LocalMovieAdapter(Context context, List<EpisodeItem> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Each position is its own view type, so a recycled holder is only reused for the same
     * position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createMovieHolder(viewGroup, viewType);
    }

    public MovieViewHolder createMovieHolder(ViewGroup viewGroup, int viewType) {
        return new MovieViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_local_movie, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindMovieHolder((MovieViewHolder)viewHolder, position);
    }

    public void bindMovieHolder(MovieViewHolder holder, int position) {
        EpisodeItem item = items.get(position);
        holder.itemView.setOnFocusChangeListener(new MovieFocusListener(position, holder));
        holder.itemView.setOnClickListener(new MovieClickListener(position, holder));
        // A null path makes new File throw NullPointerException, which is caught here. The row
        // still gets its title and duration, but no thumbnail is requested. While loading, or if
        // the file can't be decoded, Glide shows image_load_err.
        try {
            File file = new File(item.getPath());
            requestOptions.placeholder(R.drawable.image_load_err);
            requestOptions.error(R.drawable.image_load_err);
            Glide.with(context).load(file).apply(requestOptions).into(holder.thumbnailView);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        holder.titleView.setText(item.getName());
        // The item's duration goes through MediaUtils.formatDuration, and the result is appended
        // to a decoded constant.
        holder.durationView.setText(NPStringFogPlus.decode(new byte[]{}) + MediaUtils.formatDuration(item.getDuration()));
    }

    public void setItemListener(MovieItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Only swaps the reference used by getItemCount and by binds; rows already shown keep their
     * old content until the adapter is notified.
     */
    public void setItems(List<EpisodeItem> items) {
        this.items = items;
    }

    private class MovieFocusListener implements View.OnFocusChangeListener {
        int position;
        MovieViewHolder holder;

        public MovieFocusListener(int position, MovieViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Runs when the row gains focus and when it loses it, before the row's own styling,
            // whenever the panel holds a selected view.
            if (LocalMoviePanel.selectedView != null) {
                LocalMoviePanel.selectedView.findViewById(R.id.tv_local_channel_selector).setVisibility(View.VISIBLE);
            }

            if (hasFocus) {
                holder.itemView.setSelected(true);
                holder.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                holder.titleView.setTextColor(context.getResources().getColorStateList(R.color.white));
            }
            else {
                // Losing focus resets only the selection and the ellipsis; the title keeps the
                // white colour it got on focus.
                holder.itemView.setSelected(false);
                holder.titleView.setEllipsize(TextUtils.TruncateAt.END);
            }

            if (itemListener != null) {
                itemListener.onItemFocus(holder, v, hasFocus, position);
            }
        }
    }

    private class MovieClickListener implements View.OnClickListener {
        int position;
        MovieViewHolder holder;

        public MovieClickListener(int position, MovieViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View view) {
            if (itemListener != null) {
                // The listener gets the adapter's current list, with the position captured at bind
                // time.
                itemListener.onItemClick(holder, view, position, items);
            }
        }
    }

    public static class MovieViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnailView;
        TextView durationView;
        TextView titleView;

        public MovieViewHolder(View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.local_movie_image);
            durationView = itemView.findViewById(R.id.local_movie_duration);
            titleView = itemView.findViewById(R.id.local_movie_name);
        }
    }
}
