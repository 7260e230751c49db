/*
 * Shows a list of Category entries as poster cards with a title and a type line, loading each
 * cover through Glide. Focus, click, long-click and key events go to an optional
 * MovieItemListener. Every bind attaches new listener objects that hold the position and holder,
 * so each callback names the row as it was bound. Focus toggles the card's selected state and
 * switches the title between marquee scrolling and an end ellipsis. The list is public and can be
 * swapped through setItems, and the adapter itself does not notify RecyclerView of that change.
 */
package com.solnoro.powerful.recycleview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.solnoro.powerful.recycleview.item.Category;
import com.solnoro.powerful.recycleview.listener.MovieItemListener;
import com.tvv.tw.R;

import java.util.List;

public class MovieResultAdapter extends RecyclerView.Adapter<MovieResultAdapter.MovieResultHolder> {
    private Context context;
    /**
     * Shared by every bind. The placeholder and the error image are both the same load-error
     * drawable.
     */
    RequestOptions options = new RequestOptions();
    public List<Category> items;
    private MovieItemListener listener;

    public MovieResultAdapter(Context context, List<Category> list) {
        this.items = list;
        this.context = context;
    }

    @Override
    public int getItemViewType(int i) {
        // Each position gets its own view type, and RecyclerView pools holders by type, so a
        // holder is reused only for the row it was created for.
        return i;
    }

    @Override
    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public MovieResultHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new MovieResultHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_result_movie, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(MovieResultHolder movieResultHolder, int i) {
        Category category = this.items.get(i);
        this.options.placeholder(R.drawable.image_load_err);
        this.options.error(R.drawable.image_load_err);
        // Until the cover loads, or if loading fails, the poster shows the load-error drawable.
        // The request is tied to the adapter's context.
        Glide.with(this.context).load(category.getCover()).apply(this.options).into(movieResultHolder.poster);
        movieResultHolder.itemView.setOnFocusChangeListener(new FocusListener(i, movieResultHolder));
        movieResultHolder.itemView.setOnClickListener(new ClickListener(i, movieResultHolder));
        movieResultHolder.itemView.setOnLongClickListener(new LongClickListener(i, movieResultHolder));
        movieResultHolder.itemView.setOnKeyListener(new KeyListener(i, movieResultHolder));
        movieResultHolder.title.setText(category.getName());
        movieResultHolder.engine.setText(category.getType());
    }

    public void setListener(MovieItemListener movieItemListener) {
        this.listener = movieItemListener;
    }

    /**
     * Only swaps the reference. The caller must notify the adapter before bound rows will refresh.
     */
    public void setItems(List<Category> list) {
        this.items = list;
    }

    public static class MovieResultHolder extends RecyclerView.ViewHolder {
        ImageView poster;
        TextView title;
        TextView engine;

        public MovieResultHolder(View view) {
            super(view);
            this.poster = (ImageView) view.findViewById(R.id.movie_image);
            this.title = (TextView) view.findViewById(R.id.movie_name);
            this.engine = (TextView) view.findViewById(R.id.movie_engine);
        }
    }

    private class KeyListener implements View.OnKeyListener {
        int position;
        MovieResultHolder holder;

        public KeyListener(int i, MovieResultHolder movieResultHolder) {
            this.position = i;
            this.holder = movieResultHolder;
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            // Returns the listener's answer, so the listener can consume the key. With no listener
            // set, the key goes on to default handling.
            return MovieResultAdapter.this.listener != null ? MovieResultAdapter.this.listener.onItemKey(this.holder, view, this.position, keyEvent) : false;
        }
    }

    private class ClickListener implements View.OnClickListener {
        int position;
        MovieResultHolder holder;

        public ClickListener(int i, MovieResultHolder movieResultHolder) {
            this.position = i;
            this.holder = movieResultHolder;
        }

        @Override
        public void onClick(View view) {
            if (MovieResultAdapter.this.listener != null) {
                MovieResultAdapter.this.listener.onItemClick(this.holder, view, this.position);
            }
        }
    }

    private class LongClickListener implements View.OnLongClickListener {
        int position;
        MovieResultHolder holder;

        public LongClickListener(int i, MovieResultHolder movieResultHolder) {
            this.position = i;
            this.holder = movieResultHolder;
        }

        @Override
        public boolean onLongClick(View view) {
            // Any exception thrown by the listener is swallowed, and the long press is reported as
            // not handled.
            try {
                return MovieResultAdapter.this.listener != null ? MovieResultAdapter.this.listener.onItemLongClick(this.holder, view, this.position) : false;
            } catch (Exception e) {
                return false;
            }
        }
    }

    private class FocusListener implements View.OnFocusChangeListener {
        int position;
        MovieResultHolder holder;

        public FocusListener(int i, MovieResultHolder movieResultHolder) {
            this.position = i;
            this.holder = movieResultHolder;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // setSelected on itemView passes down to the title, and a TextView marquee only
            // scrolls while the view is selected or focused. The full title therefore scrolls only
            // on the focused card.
            if (hasFocus) {
                this.holder.itemView.setSelected(true);
                this.holder.title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            } else {
                this.holder.itemView.setSelected(false);
                this.holder.title.setEllipsize(TextUtils.TruncateAt.END);
            }
            if (MovieResultAdapter.this.listener != null) {
                MovieResultAdapter.this.listener.onItemFocusChange(this.holder, view, hasFocus, this.position);
            }
        }
    }
}
