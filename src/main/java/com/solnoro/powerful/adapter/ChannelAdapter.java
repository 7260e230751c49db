/*
 * Shows channels as rows in a RecyclerView list, each with a number, a name with inline icons, an
 * optional programme-guide line and a bookmark marker. bindChannel fills each row;
 * buildTextWithImages turns tags in the name into icons loaded from a folder on external storage.
 * Focus, key, click and long-click events are handed on to a ChannelItemListener with the row's
 * index. Guide text is fetched over the network when missing, written into both this adapter's
 * list and PlayerActivity.channelGroups, and the row is rebound. Offsets that slide the name and
 * guide lines are shared by all rows.
 */
package com.solnoro.powerful.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnoro.powerful.PlayerActivity;
import com.solnoro.powerful.SplashActivity;
import com.solnoro.powerful.cache.Channel;
import com.solnoro.powerful.util.NetworkUtils;
import com.solnoro.powerful.util.ResponseCallback;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.tvv.tw.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import nplus.n.p.NPStringFogPlus;

public class ChannelAdapter extends RecyclerView.Adapter {

    private Context context;
    private ChannelItemListener listener;
    public ArrayList<Channel> channels;
    /**
     * Vertical positions shared by every row; they are recomputed each time a view holder is
     * created, and rows marked expanded are animated to expandedNameY and expandedEpgY.
     */
    public float defaultNameY = 0f;
    public float expandedNameY = 0f;
    public float expandedEpgY = 0f;
    private int selectedIndex = 0;
    /**
     * Index of the row that should take focus on its next bind; 0 means none, so row 0 can never
     * be requested this way.
     */
    private int pendingFocusIndex = 0;
    /**
     * Folder holding the icon images used by buildTextWithImages; it is set in the constructor.
     */
    String imageDir = "";
    RecyclerView.RecycledViewPool viewPool =
            new RecyclerView.RecycledViewPool();
    public ChannelAdapter(Context context, ArrayList<Channel> channels, int selectedIndex) {
        this.context = context;
        this.channels = channels;
        this.selectedIndex = selectedIndex;
        // Joins the external storage root, the app name and fixed pieces into one path, then
        // creates the folder and any missing parents if it is absent.
        imageDir = Environment.getExternalStorageDirectory().getPath() + NPStringFogPlus.decode(new byte[] {}) + SplashActivity.appName + NPStringFogPlus.decode(new byte[] {});
        File newdir = new File(imageDir);
        if(!newdir.exists()){
            newdir.mkdirs();
        }
    }

    // Replaces each image tag in the text with an icon from imageDir scaled to the line height
    private SpannableString buildTextWithImages(String txt, TextView epgView, TextView channelNameView,boolean epg, int index) {
        // spannableString stays without spans and is returned only when an exception ends the
        // loop; retTxt collects the icon spans.
        SpannableString spannableString = new SpannableString(txt);
        SpannableString retTxt = new SpannableString(txt);
        // Holds at most 20 spans; a 21st tag throws, the exception is caught below, and the
        // span-free copy is returned instead.
        ImageSpan[] imageSpan = new ImageSpan[20];
        int spanIndex=0;
        int tmpPos = 0;
        int pos = 0;
        try{
            while(true) {
                // No further tag after pos ends the scan; pos greater than 0 means at least one
                // tag was replaced.
                if(txt.indexOf(NPStringFogPlus.decode(new byte[] {}), pos)<0)
                {
                    // Only rows that show guide text are slid into the expanded layout, and the
                    // flag is also set on the channel in PlayerActivity's playing group so it
                    // persists there.
                    if(pos>0 && epg){
                        epgView.animate().translationY(expandedEpgY).start();
                        channelNameView.animate().translationY(expandedNameY).start();
                        try{
                            PlayerActivity.channelGroups.get(PlayerActivity.playingCategory).chapters.get(index).expanded=true;
                        }
                        catch(Exception ex){
                            ThrowableExtension.printStackTrace(ex);
                        }
                    }
                    if(pos>0)
                        channels.get(index).expanded=true;

                    return retTxt;
                }
                else{
                    // tmpPos is where the tag starts and pos becomes one past the closing marker,
                    // so the next search resumes after this tag.
                    tmpPos = txt.indexOf(NPStringFogPlus.decode(new byte[] {}), pos);
                    pos=txt.indexOf(NPStringFogPlus.decode(new byte[] {}), pos)+1;
                    // The icon name is the text from 7 characters after the tag start up to the
                    // character before pos.
                    String imgName=txt.substring(tmpPos+7, pos-1);
                    Bitmap bm = BitmapFactory.decodeFile(imageDir + imgName + NPStringFogPlus.decode(new byte[] {}));
                    Drawable imageDrawable = new BitmapDrawable(bm);
                    int origWidth = imageDrawable.getIntrinsicWidth();
                    int origHeight = imageDrawable.getIntrinsicHeight();
                    // Scales the icon to the name's line height and keeps its aspect ratio: a
                    // 100x50 bitmap with a line height of 25 gives a ratio of 2, so bounds of 50
                    // by 25.
                    imageDrawable.setBounds(0, 0, (int) (origWidth/((float)origHeight/channelNameView.getLineHeight())), channelNameView.getLineHeight());
                    ImageSpan span = new ImageSpan(imageDrawable);
                    imageSpan[spanIndex] = span;
                    // The span covers the whole tag, from tmpPos up to pos, so the icon replaces
                    // the tag text when drawn.
                    retTxt.setSpan(imageSpan[spanIndex], tmpPos, pos, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spanIndex++;
                }

            }
        }
        catch(Exception ex){
            ThrowableExtension.printStackTrace(ex);
        }

        return spannableString;
    }
    /**
     * Checks the whole string against Android's web URL pattern, not just a prefix.
     */
    public static boolean isUrl(String url) {
        return Patterns.WEB_URL.matcher(url).matches();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows.
        return channels == null ? 0 : channels.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createChannelViewHolder(parent, viewType);
    }

    @Override
    public long getItemId(int i) {
        // Uses the position itself as the stable id, so ids follow positions rather than channels.
        return i;
    }

    public ViewHolder createChannelViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_channel_name, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        // Derives the three shared offsets from the new holder's views minus fixed dimension
        // resources.
        defaultNameY = holder.channelNameView.getY() - context.getResources().getDimensionPixelSize(R.dimen.px15);
        expandedEpgY = -(holder.epgView.getY() - context.getResources().getDimensionPixelSize(R.dimen.px10));
        expandedNameY = holder.channelNameView.getY() - context.getResources().getDimensionPixelSize(R.dimen.px30);
        return new ViewHolder(view);

    }


    /**
     * Restyles a row when it gains or loses focus, may refresh its guide text, and then forwards
     * the event to the listener.
     */
    private class FocusChangeListener implements View.OnFocusChangeListener {
        int position;
        ViewHolder holder;
        String channelName;
        /**
         * Starts at the time the listener is created, which is each time the row is bound.
         */
        Long lastFocusTime = new Date().getTime();
        Long elapsedMinutes=0L;
        public FocusChangeListener(int position, String channelName, ViewHolder viewHolder) {
            this.position = position;
            this.holder = viewHolder;
            this.channelName=channelName;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            ((TextView)holder.itemView.findViewById(R.id.tv_channel_name)).setTextColor(context.getResources().getColorStateList(R.color.epg));

            // Focused rows are highlighted, scaled up by 5 percent and set to marquee scrolling;
            // unfocused rows go back to normal size and end ellipsis.
            if (hasFocus) {
                holder.channelNumberView.setBackgroundResource(R.drawable.border_white);

                holder.channelNumberView.setTextColor(context.getResources().getColorStateList(R.color.lightwhite));
                holder.itemView.setSelected(true);

                holder.channelNameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                holder.itemView.animate().scaleX(1.05f).scaleY(1.05f).start();

                holder.epgView.setTextColor(context.getResources().getColorStateList(R.color.lightwhite));
                holder.epgView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            } else {
                holder.channelNumberView.setBackgroundResource(R.drawable.border_epg);
                holder.channelNumberView.setTextColor(context.getResources().getColorStateList(R.color.epg));
                holder.itemView.setSelected(false);

                holder.channelNameView.setEllipsize(TextUtils.TruncateAt.END);
                holder.itemView.animate().scaleX(1.0f).scaleY(1.0f).start();

                holder.epgView.setTextColor(context.getResources().getColorStateList(R.color.epg));
                holder.epgView.setEllipsize(TextUtils.TruncateAt.END);
            }
            Long curTime = new Date().getTime();
            // The millisecond difference is divided by 60, so any gap of at least 1200 ms between
            // focus events reaches the threshold of 20 and calls updateEpg.
            elapsedMinutes = (curTime-lastFocusTime)/60;
            if(elapsedMinutes>=20)
                updateEpg(holder, position, channelName);
            lastFocusTime=curTime;
            // Runs after the restyling so the listener sees the row already in its new state.
            if (listener != null) {
                listener.onItemFocusChange(holder, v, hasFocus, position);
            }
        }

    }

    /**
     * Passes key events to the listener; with no listener the event is reported as not handled.
     */
    private class KeyListener implements View.OnKeyListener {
        int position;
        ViewHolder holder;
        public KeyListener(int position, ViewHolder viewHolder) {
            this.position = position;
            this.holder = viewHolder;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (listener != null) {
                return listener.onItemKey(holder, v, position, event);
            }
            return false;
        }
    }

    private class LongClickListener implements View.OnLongClickListener {
        int position;
        ViewHolder holder;
        public LongClickListener(int position, ViewHolder viewHolder) {
            this.position = position;
            this.holder = viewHolder;
        }

        @Override
        public boolean onLongClick(final View v) {
            // Any exception from the listener is swallowed and the long press counts as not
            // handled.
            try {
                if (listener != null) {
                    return listener.onItemLongClick(holder, v, position);
                }
            }
            catch(Exception ex){}
            return false;
        }

    }

    /**
     * Carries only the index, since onItemClick gets the view and position but no holder.
     */
    private class ItemClickListener implements View.OnClickListener {
        int position;
        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, position);
            }
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindChannel((ViewHolder) holder, i);
    }

    public void setListener(ChannelItemListener listener) {
        this.listener = listener;
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * Fills a recycled row for the channel at index and attaches fresh listeners bound to that
     * index on every bind.
     */
    public void bindChannel(final ViewHolder holder, final int index) {
        String channelName = ""+channels.get(index).name;
        // Pads the number with a space on each side before showing it.
        holder.channelNumberView.setText(" "+channels.get(index).number+" ");
        try {
        // Guide text is shown only when it is non-null and differs from a fixed value; otherwise
        // only the name is set and the guide view's visibility is left unchanged.
        if(channels.get(index).epg!=null){
            if(!channels.get(index).epg.equals(NPStringFogPlus.decode(new byte[] {}))){
                holder.epgView.setText(channels.get(index).epg);
                // Resets the name position before any expanded offset, because a recycled holder
                // may still carry another row's offset.
                holder.channelNameView.setY(defaultNameY);
                // Duration 0 applies the expanded offsets at once, so rebinding does not replay
                // the slide.
                if(channels.get(index).expanded){
                    holder.channelNameView.animate().setDuration(0).translationY(expandedNameY).start();
                    holder.epgView.animate().setDuration(0).translationY(expandedEpgY).start();
                }
                holder.epgView.setVisibility(View.VISIBLE);
                holder.channelNameView.setText(buildTextWithImages(channelName, holder.epgView, holder.channelNameView, true, index));
            }
            else{
                holder.channelNameView.setText(buildTextWithImages(channelName, holder.epgView, holder.channelNameView, false, index));
            }
        }
        else{
            holder.channelNameView.setText(buildTextWithImages(channelName, holder.epgView, holder.channelNameView, false, index));
        }
        }
        catch(Exception ex){
            ThrowableExtension.printStackTrace(ex);
            holder.channelNameView.setText(buildTextWithImages(channelName, holder.epgView, holder.channelNameView, false, index));
        }
        // Shows the bookmark marker when the cache store holds a bookmark for this row in the
        // selected group; lookup failures leave the marker as is.
        if(PlayerActivity.cacheStore.hasBookmark(PlayerActivity.selectedIndex, index)){
            try{
                holder.itemView.findViewById(R.id.iv_flavor).setVisibility(View.VISIBLE);
            }
            catch(Exception e){

            }

        }
        else{
            try{
                holder.itemView.findViewById(R.id.iv_flavor).setVisibility(View.INVISIBLE);
            }
            catch(Exception e){

            }
        }

        // Listeners are replaced on every bind so that recycled views report the new index, not
        // the one they were first bound to.
        holder.itemView.setOnFocusChangeListener(new FocusChangeListener(index,channelName, holder));
        holder.channelNameView.setOnClickListener(new ItemClickListener(index));
        holder.channelNameView.setOnLongClickListener(new LongClickListener(index, holder));
        holder.itemView.setOnKeyListener(new KeyListener(index, holder));
        // Requests focus once when the pending row is bound and then clears the request.
        if (pendingFocusIndex == index && index != 0) {
            holder.itemView.requestFocus();
            pendingFocusIndex = 0;
        }

    }
    /**
     * Refreshes the row's guide text from the channel and fetches it when it is null.
     */
    public void updateEpg(final ViewHolder holder, int index, String channelName){

        try {
            if(channels.get(index).epg!=null){
                if(!channels.get(index).epg.equals(NPStringFogPlus.decode(new byte[] {}))){
                    holder.epgView.setText(channels.get(index).epg);
                    if(channels.get(index).expanded){
                        holder.channelNameView.animate().setDuration(0).translationY(expandedNameY).start();
                        holder.epgView.animate().setDuration(0).translationY(expandedEpgY).start();
                    }
                    else
                        holder.channelNameView.animate().setDuration(0).translationY(defaultNameY).start();
                    holder.epgView.setVisibility(View.VISIBLE);

                }
            }
            else{
                // The check after this call only finds a value if epg was already set by then;
                // otherwise the fetch callback later rebinds the row through notifyItemChanged.
                loadEpg(channelName, index);
                if(channels.get(index).epg!=null){
                    if(!channels.get(index).epg.equals(NPStringFogPlus.decode(new byte[] {}))){
                        holder.epgView.setText(channels.get(index).epg);
                        if(channels.get(index).expanded){
                            holder.channelNameView.animate().setDuration(0).translationY(expandedNameY).start();
                            holder.epgView.animate().setDuration(0).translationY(expandedEpgY).start();
                        }
                        else
                            holder.channelNameView.animate().setDuration(0).translationY(defaultNameY).start();
                        holder.epgView.setVisibility(View.VISIBLE);

                    }
                }
            }
        }
        catch(Exception ex){
            ThrowableExtension.printStackTrace(ex);
        }
    }
    /**
     * Builds a guide lookup URL from PlayerActivity.epgBaseUrl and the channel name, fetches it,
     * and stores the result for the row at index.
     */
    public void loadEpg(String channelName, final int index) {
        // Captured before the request so the answer is stored in the group that was playing when
        // it started, even if the category changes meanwhile.
        final int category = PlayerActivity.playingCategory;
        // Strips every match of a fixed pattern from the name before it goes into the URL.
        channelName = channelName.replaceAll(NPStringFogPlus.decode(new byte[] {}), "");
        String url = PlayerActivity.epgBaseUrl + NPStringFogPlus.decode(new byte[] {}) + channelName;
        try {
            // Nothing is fetched when the built string is not a valid web URL, so epg stays null
            // and a later focus can try again.
            if (isUrl(url)) {
                NetworkUtils.fetchUrlAsync(url, new ResponseCallback() {
                    @Override
                    public void onSuccess(String str) {
                        com.alibaba.fastjson.JSONObject json = null;
                        try{
                            // A parse failure or a missing nested object leaves json null, so the
                            // default text below is stored.
                            json = com.alibaba.fastjson.JSON.parseObject(str).getJSONObject(NPStringFogPlus.decode(new byte[] {}));
                        }
                        catch(Exception e){}
                        // Default guide text, replaced by one field of the nested object when that
                        // object exists and is not empty.
                        String epg=NPStringFogPlus.decode(new byte[] {});
                        if(json != null && !json.isEmpty())
                            epg=json.getString(NPStringFogPlus.decode(new byte[] {}));
                        try {

                            // Writes the same text to the playing group and to this adapter's
                            // list, which then stops being null and prevents further fetches.
                            PlayerActivity.channelGroups.get(category).chapters.get(index).epg = epg;
                            channels.get(index).epg=epg;
                            // Posts the rebind through a Handler made with no Looper argument, so
                            // it runs on the thread that built the adapter.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyItemChanged(index);
                                }
                            });
                        }
                        catch (Exception ex) {
                            ThrowableExtension.printStackTrace(ex);
                        }
                    }

                    // Failures are ignored; epg stays null and the next qualifying focus change
                    // fetches again.
                    @Override
                    public void onFailure(Exception exc) {

                    }
                });
            }
        }
        catch(Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }


    }

    /**
     * Looks up the row's child views once when the holder is built, so binding does not search for
     * them again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView channelNameView;

        private TextView channelNumberView;

        private TextView epgView;

        public TextView selectorView;

        private ImageView flavorView;

        public ViewHolder(View view) {
            super(view);
            channelNameView = (TextView) view.findViewById(R.id.tv_channel_name);
            channelNumberView = (TextView) view.findViewById(R.id.ez_txt_num);
            epgView = (TextView) view.findViewById(R.id.tv_channel_epg);
            selectorView = (TextView) view.findViewById(R.id.tv_channel_selector);
            flavorView = (ImageView) view.findViewById(R.id.iv_flavor);
        }

    }
    /**
     * Replaces the list with a single numbered-0 placeholder channel and redraws everything; the
     * previous list object is no longer used by the adapter.
     */
    public void resetChannels(){
        channels = new ArrayList<>();
        Channel channel = new Channel();
        channel.name = NPStringFogPlus.decode(new byte[] {});
        channel.number = 0;
        channels.add(channel);
        notifyDataSetChanged();
    }
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    /**
     * Stores the row that should take focus and rebinds all rows so bindChannel can request it.
     */
    public void setPendingFocus(int index) {
        pendingFocusIndex = index;
        notifyDataSetChanged();

    }

    /**
     * Returns the channel's own number, not its position in the list.
     */
    public int getChannelNumber(int index) {
        return channels.get(index).number;
    }
}
