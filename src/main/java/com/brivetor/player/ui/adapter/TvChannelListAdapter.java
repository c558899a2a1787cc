/*
 * Shows a channel list that two guide screens share, and picks the mode by whether
 * setNewEpgSettings was called. The constructor keeps the caller's list as allChannels and a
 * filtered copy as channels. filter, sortAZ and favourite removal all change these two lists, and
 * holder positions always index channels. In the old mode, focusing a row loads that channel's
 * programmes and pushes them into the EpgAdapter given by setEpgAdapter. In the new mode,
 * onBindViewHolder loads the programmes and lays them out as cells inside the row itself.
 */
package com.brivetor.player.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

import net.mivitia.smv.players.TVPlay;
import net.mivitia.smv.players.TVPlayExo;

import app.media.player.R;
import app.client.player.main.ConfigStore;
import app.client.player.main.UiHelper;
import app.client.player.main.User;
import app.client.tv.live.models.ChannelItem;
import app.media.player.core.epg.NewEpgSettings;
import com.brivetor.player.ui.epg.EpgEntry;

/**
 * The channels of the guide screens. Focusing a channel shows its programmes in the EpgAdapter
 * (old guide); with NewEpgSettings each row draws the channel's programmes along the time line
 * instead (new guide). A click plays the channel, a long press adds it to the favourites or
 * removes it.
 */
public class TvChannelListAdapter extends RecyclerView.Adapter<TvChannelListAdapter.ChannelHolder> {

    /**
     * The caller's list itself, not a copy: sortAZ reorders it in place and a removed favourite is
     * taken out of it, so the caller sees both changes.
     */
    private LinkedList<ChannelItem> allChannels;
    /** The channels shown: allChannels narrowed by the search text. */
    private LinkedList<ChannelItem> channels;
    /**
     * Kept lowercased so that sortAZ can reapply the current search; the empty text matches every
     * channel.
     */
    private String filterText = "";
    private User user;
    private boolean favourites = false;
    /**
     * May stay null; the old-guide focus path and the favourite removal both check for it.
     */
    private EpgAdapter epgAdapter;
    /**
     * Null selects the old guide in both onBindViewHolder and onFocusChange.
     */
    private NewEpgSettings newEpgSettings;
    private long timelineStart;
    private int nameWidth;
    private float minuteWidth;

    public TvChannelListAdapter(LinkedList<ChannelItem> channels) {
        this.allChannels = channels;
        // A separate copy, so filtering never removes entries from allChannels.
        this.channels = new LinkedList<>(channels);
    }

    public void setUser(User user) {
        this.user = user;
    }

    /** In favourites mode a channel whose favourite is removed leaves the list. */
    public void setFavourites(boolean favourites) {
        this.favourites = favourites;
    }

    public void setEpgAdapter(EpgAdapter epgAdapter) {
        this.epgAdapter = epgAdapter;
    }

    /** Draws the rows as the new guide: from timelineStart (ms), minuteWidth pixels a minute, after a name nameWidth wide. */
    public void setNewEpgSettings(NewEpgSettings settings, long timelineStart, int nameWidth, float minuteWidth) {
        this.newEpgSettings = settings;
        this.timelineStart = timelineStart;
        this.nameWidth = nameWidth;
        this.minuteWidth = minuteWidth;
    }

    /** Shows the channels whose name holds text, ignoring case. */
    public void filter(String text) {
        filterText = text == null ? "" : text.toLowerCase();
        // A fresh list is rebuilt from allChannels each time, so both narrowing and widening the
        // search work.
        channels = new LinkedList<>();
        for (ChannelItem channel : allChannels)
            if (String.valueOf(channel.getName()).toLowerCase().contains(filterText))
                channels.add(channel);
        notifyDataSetChanged();
    }

    public void sortAZ() {
        // Sorts the full list by name, ignoring case, with a null name compared as the text
        // "null". It then reapplies the current search so the shown list follows the new order.
        Collections.sort(allChannels, new Comparator<ChannelItem>() {
            @Override
            public int compare(ChannelItem a, ChannelItem b) {
                return String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()));
            }
        });
        filter(filterText);
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    @NonNull
    @Override
    public ChannelHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_channel_item, parent, false);
        return new ChannelHolder(parent.getContext(), view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelHolder holder, int position) {
        ChannelItem channel = channels.get(position);
        holder.name.setText(channel.getName());
        LinearLayout row = (LinearLayout) holder.itemView;
        // A recycled row still holds the programme cells of the channel it showed before.
        // Everything after the first child is dropped, and in the old mode no cells are added
        // back.
        row.removeViews(1, row.getChildCount() - 1);
        if (newEpgSettings != null) {
            NewEpgSettings s = newEpgSettings;
            row.getLayoutParams().height = s.EPGCHANNEL_HEIGHT;
            ((ViewGroup.MarginLayoutParams) row.getLayoutParams()).bottomMargin = s.EPGPROGRAM_MARGIN;
            row.setBackgroundColor(s.EPGLINE_COLOR);
            holder.name.getLayoutParams().width = nameWidth;
            holder.name.setTextSize(s.EPGCHANNEL_FONT_SIZE);
            // The visible window is EPGDEFAULT_TIME_SCALE minutes long; for example, a scale of
            // 180 ends it three hours after timelineStart.
            long end = timelineStart + (long) (s.EPGDEFAULT_TIME_SCALE * 60000);
            long now = System.currentTimeMillis();
            // cursor is the end of the last cell drawn, so each cell's left margin is measured
            // from it rather than from the start of the row.
            long cursor = timelineStart;
            for (EpgEntry entry : new ConfigStore().loadEPG(channel.getEpgChannelId(), timelineStart)) {
                // Clipping to cursor and end trims a programme that starts before the window or
                // overlaps the previous cell, and one that runs past the window. A programme
                // wholly outside the window, or one whose unparsable stop reads as 0, gives to <=
                // from and is skipped.
                long from = Math.max(entry.getStartTimeLong(), cursor);
                long to = Math.min(entry.getEndTimeLong(), end);
                if (to <= from)
                    continue;
                // Current is judged on the unclipped times, so a programme that began before
                // timelineStart and is still running is highlighted.
                boolean current = entry.getStartTimeLong() <= now && now < entry.getEndTimeLong();
                TextView cell = new TextView(holder.context);
                cell.setText(entry.getTitle());
                cell.setSingleLine(true);
                cell.setEllipsize(TextUtils.TruncateAt.END);
                cell.setTextSize(s.EPGPROGRAM_FONT_SIZE);
                cell.setTextColor(current ? s.EPGCURRENTPROGRAM_TEXT_COLOUR : s.EPGPROGRAM_TEXT_COLOUR);
                cell.setBackgroundColor(current ? s.EPGCURRENTPROGRAM_COLOR : s.EPGPROGRAM_COLOR);
                // Margin plus width add up to the cell's minutes times minuteWidth, so, up to int
                // rounding, each cell ends where its end time falls. For example, with minuteWidth
                // 4, margin 2, the window at 20:00 and a programme from 20:10 to 20:40: leftMargin
                // is 10*4+2 = 42 and width is 30*4-2 = 118, ending 160 px in. A following
                // programme from 20:40 to 21:00 gets leftMargin 2 and width 78.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) ((to - from) / 60000f * minuteWidth) - s.EPGPROGRAM_MARGIN, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.leftMargin = (int) ((from - cursor) / 60000f * minuteWidth) + s.EPGPROGRAM_MARGIN;
                row.addView(cell, lp);
                cursor = to;
            }
        }
        // A rebound row gets no focus change of its own, so the focus styling is reapplied here.
        // In the old mode, a row that is focused while rebound also reloads the guide list.
        holder.onFocusChange(holder.itemView, holder.itemView.hasFocus());
    }

    public class ChannelHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, View.OnFocusChangeListener {

        /**
         * The parent's context, used both to start the player and to build programme cells.
         */
        private Context context;
        public TextView name;

        public ChannelHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            this.name = itemView.findViewById(R.id.channel_name);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            itemView.setOnFocusChangeListener(this);
        }

        /** Plays the channel, in TVPlayExo when the "tvexo" setting is on. */
        @Override
        public void onClick(View v) {
            // The position is NO_POSITION while the holder is being removed or the list awaits
            // layout; the click is then ignored.
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION)
                return;
            ChannelItem channel = channels.get(pos);
            // Read on each click, so a change to the setting applies to the next channel played.
            String tvExo = new ConfigStore().retrieveConfigItem("tvexo");
            Intent intent = new Intent(context, tvExo != null && tvExo.equals("on") ? TVPlayExo.class : TVPlay.class);
            intent.putExtra("categoryid", channel.getCategoryId());
            intent.putExtra("user", user);
            intent.putExtra("id", channel.getStreamId());
            intent.putExtra("channelname", channel.getName());
            intent.putExtra("epgid", channel.getEpgChannelId());
            context.startActivity(intent);
        }

        @Override
        public boolean onLongClick(View v) {
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION)
                return false;
            ChannelItem channel = channels.get(pos);
            // The returned value is the channel's new state, and it picks the toast: true means
            // the channel was added.
            boolean favourite = new ConfigStore().toggleFavourite("tv", channel.getStreamId());
            if (favourites && !favourite) {
                // the guide's rows neither highlight nor scroll while the list moves
                if (epgAdapter != null)
                    epgAdapter.setFavouritesProcess(true);
                // Removed from both lists, so a later filter or sortAZ does not bring the channel
                // back.
                allChannels.remove(channel);
                channels.remove(pos);
                notifyItemRemoved(pos);
                if (epgAdapter != null)
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            epgAdapter.setFavouritesProcess(false);
                        }
                    });
            }
            Toast.makeText(context, favourite ? R.string.live_favourite_added : R.string.live_favourite_removed, Toast.LENGTH_SHORT).show();
            // Returning true consumes the long press.
            return true;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (newEpgSettings != null) {
                // In the new guide, focus only recolours the name; the programmes are already
                // drawn in the row, so the loading below is skipped.
                name.setBackgroundColor(hasFocus ? newEpgSettings.EPGHIGHLIGHTED_PROGRAM_COLOR : newEpgSettings.EPGBACKGROUND_COLOR);
                name.setTextColor(hasFocus ? newEpgSettings.EPGHIGHLIGHTED_PROGRAM_TEXT_COLOR : newEpgSettings.EPGCHANNEL_TEXT_COLOUR);
                return;
            }
            v.setBackgroundResource(hasFocus ? R.drawable.messageinfobox_highlighted : R.drawable.messageinfobox);
            int pos = getAdapterPosition();
            // Only gaining focus loads programmes, so the guide list keeps the last focused
            // channel while focus moves elsewhere.
            if (hasFocus && epgAdapter != null && pos != RecyclerView.NO_POSITION)
                showProgrammes(channels.get(pos), v);
        }
    }

    /** The channel's programmes from now on in the guide list, under a header for each day. */
    private void showProgrammes(ChannelItem channel, View item) {
        LinkedList<EpgEntry> rows = new LinkedList<>();
        // Starts null, so the first entry always opens with a header, since no date equals null.
        String day = null;
        for (EpgEntry entry : new ConfigStore().loadEPG(channel.getEpgChannelId(), System.currentTimeMillis())) {
            Calendar start = Calendar.getInstance();
            start.setTimeInMillis(entry.getStartTimeLong());
            // A header is added whenever the start date differs from the previous entry's. For
            // example, starts on Monday 22:00, Monday 23:00 and Tuesday 00:30 give a header, two
            // rows, a header and one row.
            if (!UiHelper.getDate(start).equals(day)) {
                day = UiHelper.getDate(start);
                EpgEntry header = new EpgEntry();
                header.setTitle(day);
                // A header row is a bare EpgEntry with the day as its title, this text as its
                // description, and no start or stop.
                header.setDescription("**header**");
                rows.add(header);
            }
            rows.add(entry);
        }
        epgAdapter.setEpgEntries(rows);
        epgAdapter.setChannelId(channel.getStreamId());
        epgAdapter.setCallingItem(item);
        epgAdapter.notifyDataSetChanged();
    }
}
