/*
 * Lists a season's episodes from the SeriesItem passed in the intent and starts playback when one
 * is clicked. onCreate picks the custom or built-in layout, finds the list and title, and attaches
 * the inner EpisodeAdapter, which reads both the count and the rows from that same season object.
 * Clicking an episode records it as watched in ConfigStore and on the episode itself, refreshes
 * that row, and then opens TVPlay with a VodMovie built from the episode.
 */
package com.galdevex.app.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Hashtable;

import net.mivitia.smv.players.TVPlay;
import net.mivitia.smv.utility.Constants;

import app.media.player.R;
import app.client.player.main.ConfigStore;
import app.client.player.main.MenuLayoutBuilder;
import app.client.player.main.User;
import app.client.player.main.UiHelper;
import app.media.player.series.models.SeriesItem;
import app.shared.core.data.vod.VodMovie;
import com.galdevex.app.ui.adapter.EpisodeViewHolder;
import com.galdevex.app.ui.model.SeriesDetail;

/**
 * The episodes of a season ("seriesoverview") with their watched ticks; an episode plays in TVPlay
 * (/series/user/password/id.extension) and is marked watched. The layout's "seriesdetail" section
 * builds the custom variant and styles the rows.
 */
public class SeriesOverviewActivity extends AppCompatActivity {

    private User user;
    private SeriesItem season;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = getIntent().getParcelableExtra("user");
        // The season both fills the list and names the watched record; it is never reloaded on
        // this screen.
        season = getIntent().getParcelableExtra("seriesoverview");

        RecyclerView recyclerView;
        TextView title;
        // All four must hold: the domain's custom flag, its layout URL, its layout, and a
        // series-detail section.
        if (Constants.CURRENT_DOMAIN.isUseCustomLayout() && Constants.CURRENT_DOMAIN.getCustomLayoutURL() != null && Constants.CURRENT_DOMAIN.getCustomLayout() != null
                && MenuLayoutBuilder.hasSeriesDetail) {
            setContentView(R.layout.activity_series_custom);
            // The builder gets an EpisodeViewHolder inflated without a parent as a sample row, and
            // returns the views it made, keyed by name.
            Hashtable<String, Object> views = MenuLayoutBuilder.buildSeriesDetailLayout((ConstraintLayout) findViewById(R.id.rootactivity), this, this, user, season,
                    new EpisodeViewHolder(getLayoutInflater().inflate(R.layout.episode_row, null)));
            recyclerView = (RecyclerView) views.get("episodelist");
            title = (TextView) views.get("title");
        } else {
            setContentView(R.layout.activity_series_episodes);
            // customLayout is static, so it keeps whatever an earlier screen set unless it is
            // cleared here before any row is made.
            EpisodeViewHolder.customLayout = false;
            recyclerView = findViewById(R.id.episodeList);
            title = findViewById(R.id.seriesTitle);
        }
        UiHelper.HideBars(getWindow(), false);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        Constants.handleLAFOverLoad(findViewById(R.id.rootactivity), user);
        // The custom table may lack a title view.
        if (title != null)
            title.setText(season.getName());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new EpisodeAdapter());
        // Puts key navigation on the episodes first.
        recyclerView.requestFocus();
    }

    private class EpisodeAdapter extends RecyclerView.Adapter<EpisodeViewHolder> {

        @Override
        public int getItemCount() {
            // Must not exceed the size of getSeriesDetailList(), which onBindViewHolder indexes by
            // position.
            return season.getEpisodeCount();
        }

        @NonNull
        @Override
        public EpisodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final EpisodeViewHolder holder = new EpisodeViewHolder(getLayoutInflater().inflate(R.layout.episode_row, parent, false));
            // Set once per holder. The position is read at click time, so a recycled holder plays
            // the episode it shows now.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    play(holder.getAdapterPosition());
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull EpisodeViewHolder holder, int position) {
            SeriesDetail episode = season.getSeriesDetailList().get(position);
            // For example, episode number 3 titled Pilot shows as "3. Pilot".
            holder.title.setText(String.format("%s. %s", episode.getEpisode_num(), episode.getTitle()));
            holder.body.setText(episode.getPlot());
            // INVISIBLE rather than GONE, so rows keep the same layout whether watched or not.
            holder.tickImage.setVisibility(episode.isWatched() ? View.VISIBLE : View.INVISIBLE);
            // A null or whitespace-only image address falls back to the blank drawable, which also
            // replaces any image left over from a recycled row.
            if (episode.getMovie_image() != null && episode.getMovie_image().trim().length() > 0)
                Constants.picasso.load(episode.getMovie_image()).fit().into(holder.image);
            else
                Constants.picasso.load(R.drawable.blank).into(holder.image);
        }

        /** Plays the episode as the player plays a film, and marks it watched. */
        private void play(int position) {
            if (position == RecyclerView.NO_POSITION)
                return;
            SeriesDetail episode = season.getSeriesDetailList().get(position);
            VodMovie movie = new VodMovie();
            // The player receives the episode as a VodMovie with stream type "series"; the stream
            // id and extension come from the episode.
            movie.setStream_type("series");
            movie.setStream_id(episode.getId());
            movie.setName(episode.getTitle());
            movie.setExtension(episode.getContainer_extension());

            // Stored before the player starts, and also set on the in-memory episode, so the tick
            // shows without reloading the season.
            new ConfigStore().storeWatched(2, season.getStream_id(), episode.getId());
            episode.setWatched(true);
            // Rebinds only this row to show the tick.
            notifyItemChanged(position);

            Intent intent = new Intent(SeriesOverviewActivity.this, TVPlay.class);
            intent.putExtra("user", user);
            intent.putExtra("vodmovie", movie);
            startActivity(intent);
        }
    }
}
