/*
 * Feeds a RecyclerView one row per EpisodeGroup, showing its zero-based position and its name.
 * Each bind attaches a focus listener that restyles the row's number and name when focus changes,
 * then forwards the event and the row's position to the FolderClickListener set through
 * setItemListener. The adapter handles no clicks itself.
 */
package com.solnoro.powerful.widget.local;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnoro.powerful.widget.local.listener.FolderClickListener;
import com.solnoro.powerful.widget.local.model.EpisodeGroup;
import com.tvv.tw.R;

import java.util.List;

public class LocalFolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, so changes made to this list elsewhere appear on later binds; a null list
     * counts as zero rows.
     */
    public List<EpisodeGroup> items;
    private FolderClickListener itemListener;
    private Context context;

    public LocalFolderAdapter(Context context, List<EpisodeGroup> folders) {
        items = folders;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Returning the position makes every row its own view type, so RecyclerView only reuses a
     * recycled holder for that same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public FolderViewHolder createFolderHolder(ViewGroup viewGroup, int viewType) {
        return new FolderViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_local_folder_name, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindFolder((FolderViewHolder)viewHolder, position);
    }

    /**
     * The number shown is the raw position, so the first row shows 0. The selector is hidden on
     * every bind, and nothing in this adapter shows it again.
     */
    public void bindFolder(FolderViewHolder holder, int position) {
        EpisodeGroup folder = items.get(position);
        // A new listener is made on each bind and captures this position, so the row reports the
        // position it was last bound to.
        holder.itemView.setOnFocusChangeListener(new FolderFocusListener(position, holder));
        holder.numberView.setText(""+position);
        holder.nameView.setText(folder.getName());
        holder.selectorView.setVisibility(View.INVISIBLE);
    }

    public void setItemListener(FolderClickListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFolderHolder(parent, viewType);
    }

    public static class FolderViewHolder extends RecyclerView.ViewHolder {

        TextView numberView;
        TextView nameView;
        TextView selectorView;

        public FolderViewHolder(View itemView) {
            super(itemView);
            numberView = itemView.findViewById(R.id.ez_local_txt_num);
            nameView = itemView.findViewById(R.id.tv_local_channel_name);
            selectorView = itemView.findViewById(R.id.tv_local_channel_selector);
        }
    }

    /**
     * An inner class, so it can reach the adapter's context for colours and read itemListener when
     * the event fires; a listener set after binding still gets events.
     */
    private class FolderFocusListener implements View.OnFocusChangeListener {
        int position;
        FolderViewHolder holder;

        public FolderFocusListener(int position, FolderViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // A focused row scrolls a long name as a marquee and turns white. An unfocused row
            // cuts the name with an ellipsis and returns to the epg colours and border.
            if (hasFocus) {
                holder.itemView.setSelected(true);
                holder.numberView.setBackgroundResource(R.drawable.border_white);
                holder.numberView.setTextColor(context.getResources().getColorStateList(R.color.lightwhite));
                holder.nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                holder.nameView.setTextColor(context.getResources().getColorStateList(R.color.white));
            }
            else {
                holder.itemView.setSelected(false);
                holder.nameView.setEllipsize(TextUtils.TruncateAt.END);
                holder.nameView.setTextColor(context.getResources().getColorStateList(R.color.epg));
                holder.numberView.setTextColor(context.getResources().getColorStateList(R.color.epg));
                holder.numberView.setBackgroundResource(R.drawable.border_epg);
            }

            // Styling is applied first, so the listener sees the row already in its new state.
            if (itemListener != null) {
                itemListener.onItemFocus(holder, v, hasFocus, position);
            }
        }
    }
}
