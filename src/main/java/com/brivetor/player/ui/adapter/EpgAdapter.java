/*
 * A RecyclerView adapter for a programme guide list. Each EpgEntry is drawn either as a section
 * header, when its description is "**header**" in any case, or as a programme line with start and
 * end times, title and description. The host passes in the entries, layout manager, channel list,
 * calling view and display options through setters, and the item holders read these adapter fields
 * directly. When a programme's description gains focus, its row is highlighted and smooth-scrolled
 * to the top. D-pad keys are caught there too: Left leaves the guide, and focus is held at the
 * list's ends.
 */
package com.brivetor.player.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedList;

import app.media.player.R;
import app.client.player.main.User;
import com.brivetor.player.ui.epg.EpgEntry;

public class EpgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;  // Declaring Variable to Understand which View is being worked on
    private static final int TYPE_ITEM = 1;

    private Context context;
    /**
     * The list is held by reference, not copied. It may be null, in which case getItemCount
     * reports 0 rows.
     */
    private LinkedList<EpgEntry> epgEntries;
    private View callingItem;
    private String channelId;
    private RecyclerView  channelRecyclerView;
    private GridLayoutManager gridLayoutManager;
    /**
     * This is read only when an item holder is built, so holders that already exist keep the size
     * they were made with.
     */
    private float epgSize = 20; // text size
    /**
     * This is passed to EpgEntry at bind time, so a change shows on rows that are bound after it.
     */
    private boolean showTimesAs12Hr = false;
    /**
     * While this is true, onFocusChange does nothing at all: no highlight change and no scroll.
     */
    private boolean processingFavouritesRemove = false;
    private TvChannelListAdapter tvChannelListAdapter = null;
    private User user;

    public EpgAdapter(LinkedList<EpgEntry> epgEntries)
    {
        this.epgEntries =epgEntries;
    }

    public View getCallingItem() {
        return callingItem;
    }

    public String getChannelId() {
        return channelId;
    }

    public RecyclerView getChannelRecyclerView() {
        return channelRecyclerView;
    }

    public GridLayoutManager getGridLayoutManager() {
        return gridLayoutManager;
    }

    @Override
    public int getItemCount() {
        if (epgEntries != null) {
            return epgEntries.size();
        }else
            return 0;
    }

    @Override
    public int getItemViewType(int position)
    {
        // A null description gives TYPE_ITEM, because equalsIgnoreCase on the literal returns
        // false for null. The entry at this position must itself be non-null.
        if ("**header**".equalsIgnoreCase(epgEntries.get(position).getDescription()))
            return TYPE_HEADER;
        else
            return TYPE_ITEM;
    }

    public LinkedList<EpgEntry> getEpgEntries() {
        return epgEntries;
    }

    public TvChannelListAdapter getTvChannelListAdapter() {
        return tvChannelListAdapter;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        EpgEntry tvEpgItem = epgEntries.get(position);
        if (tvEpgItem !=null) {

            if (holder instanceof EpgAdapter.EpgItemViewHolder) {
                EpgAdapter.EpgItemViewHolder epgItemViewHolder = (EpgAdapter.EpgItemViewHolder) holder;
                epgItemViewHolder.startTime.setText(tvEpgItem.getStartTime(showTimesAs12Hr));
                epgItemViewHolder.endTime.setText(tvEpgItem.getEndTime(showTimesAs12Hr));
                // The literal text "null" counts as missing. Four apostrophes in a row collapse to
                // one, so "Bob''''s" shows as "Bob's". The else branch clears the text so a
                // recycled holder does not keep the previous row's title.
                if ( tvEpgItem.getTitle() !=null && !tvEpgItem.getTitle().equals("null") )
                    epgItemViewHolder.title.setText(tvEpgItem.getTitle().replace("''''", "'"));
                else
                    epgItemViewHolder.title.setText("");
                if ( tvEpgItem.getDescription() !=null && !tvEpgItem.getDescription().equals("null"))
                    epgItemViewHolder.description.setText(tvEpgItem.getDescription().replace("''''", "'"));
                else
                    epgItemViewHolder.description.setText("");
            }else if (holder instanceof EpgAdapter.EpgHeaderViewHolder) {
                EpgAdapter.EpgHeaderViewHolder epgHeaderViewHolder = (EpgAdapter.EpgHeaderViewHolder) holder;
                // Header rows show only the title, since their description is the "**header**"
                // marker.
                epgHeaderViewHolder.header.setText(tvEpgItem.getTitle());
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Any view type other than TYPE_ITEM gets the header layout.
        if ( viewType == TYPE_ITEM ) {
            View view = inflater.inflate(R.layout.epg_line, viewGroup, false);
            return new EpgItemViewHolder(context, view);
        }
        else
        {
            View view = inflater.inflate(R.layout.epg_line_header, viewGroup, false);
            return new EpgHeaderViewHolder(context, view);
        }
    }

    public void setCallingItem(View callingItem) {
        this.callingItem = callingItem;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setChannelRecyclerView(RecyclerView channelRecyclerView) {
        this.channelRecyclerView = channelRecyclerView;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setEPGTextSize(float epgSize)
    {
        this.epgSize = epgSize;
    }

    public void setFavouritesProcess(boolean value) {
        this.processingFavouritesRemove = value;
    }

    public void setGridLayoutManager(GridLayoutManager gridLayoutManager) {
        this.gridLayoutManager = gridLayoutManager;
    }

    public void setShowTimesAs12Hr(boolean showTimesAs12Hr) {
        this.showTimesAs12Hr = showTimesAs12Hr;
    }

    /**
     * This does not notify the adapter, so the caller has to trigger a refresh for the new list to
     * appear.
     */
    public void setEpgEntries(LinkedList<EpgEntry> epgEntries) {
        this.epgEntries = epgEntries;
    }

    public void setTvChannelListAdapter(TvChannelListAdapter adapter) {
        this.tvChannelListAdapter = adapter;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * The listeners are attached only to the description view, so focus and key handling follow
     * that TextView rather than the whole row.
     */
    public class EpgItemViewHolder extends RecyclerView.ViewHolder implements View.OnFocusChangeListener, View.OnKeyListener {

        private Context context;
        public TextView startTime;
        public TextView endTime;
        public TextView title;
        public TextView description;
        RecyclerView.SmoothScroller smoothScroller = null;

        public EpgItemViewHolder(Context context, View view) {
            super(view);
            this.context = context;
            this.startTime =  view.findViewById(R.id.epg_line_actual_start_time);
            this.endTime =  view.findViewById(R.id.epg_line_actual_end_time);
            this.title = view.findViewById(R.id.epg_line_title);
            this.description = view.findViewById(R.id.epg_line_description);

            // This uses the adapter's epgSize as it is at construction time.
            startTime.setTextSize(epgSize);
            endTime.setTextSize(epgSize);
            title.setTextSize(epgSize);
            description.setTextSize(epgSize);

            description.setOnFocusChangeListener( this);
            description.setOnKeyListener(this);

            // SNAP_TO_START scrolls until the target row's top lines up with the list's top.
            // onFocusChange builds a new scroller before each scroll, so this first one is only
            // kept until the first focus gain.
            smoothScroller = new LinearSmoothScroller(context){
                @Override
                protected int getVerticalSnapPreference() {
                    return LinearSmoothScroller.SNAP_TO_START;
                }
            };
        }

        @Override
        public void onFocusChange(View itemView, boolean hasFocus)
        {
            // This is the holder's row index, used below as the scroll target.
            int pos = getAdapterPosition();
            if ( !processingFavouritesRemove)
            {
                try {
                if (hasFocus) {
                    // startTime's parent is the row container, and its background is swapped
                    // between the highlighted and blank drawables.
                    View v = (View) startTime.getParent();
                    Resources res = itemView.getResources();
                    Drawable d = res.getDrawable(R.drawable.image_view_display_thin_highlighted, null);
                    v.setBackground(d);

                    smoothScroller = new LinearSmoothScroller(context){
                        @Override
                        protected int getVerticalSnapPreference() {
                            return LinearSmoothScroller.SNAP_TO_START;
                        }
                    };
                    smoothScroller.setTargetPosition(pos);
                    // gridLayoutManager must be set before focus arrives. Any exception here, such
                    // as from an unset manager, is printed and swallowed, and the highlight set
                    // above stays in place.
                    gridLayoutManager.startSmoothScroll(smoothScroller);
                } else {
                    View v = (View) startTime.getParent();
                    Resources res = itemView.getResources();
                    Drawable d = res.getDrawable(R.drawable.image_view_display_thin_blank, null);
                    v.setBackground(d);
                }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            int pos = getAdapterPosition();
            // With 10 entries, Down on position 9 is consumed so focus cannot run off the bottom,
            // and Up on position 1 is consumed so focus never reaches position 0 from here. Any
            // other key, including Up and Down elsewhere, returns false and is left to the default
            // focus search.
            boolean retValue = false;

            // Left always moves focus out of the guide, to the calling item when one is set, otherwise to the
            // channel list, which must then be non-null because nothing here catches the failure.
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                if ( callingItem != null)
                    callingItem.requestFocus();
                else
                    channelRecyclerView.requestFocus();
                retValue = true;
            }
            else if ( keyCode == KeyEvent.KEYCODE_DPAD_DOWN && pos + 1 == epgEntries.size())
                retValue = true;
            else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && pos ==1 )
                retValue = true;
            else
                retValue = false;

            return retValue;
        }
    }

    /**
     * Header holders get no focus or key listeners, so header rows never highlight, scroll or
     * catch D-pad keys.
     */
    public class EpgHeaderViewHolder extends RecyclerView.ViewHolder{

        private Context context;
        public TextView header;

        public EpgHeaderViewHolder(Context context, View view) {
            super(view);
            this.context = context;
            this.header =  view.findViewById(R.id.tv_epg_header_line_textbox);
        }
    }
}
