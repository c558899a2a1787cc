/*
 * Shows one film. onCreate picks the stock or custom layout, reads the user and the VodMovie from
 * the intent, wires the Play button and starts a CategoryLoader for VOD_INFO with the film's
 * stream id. processFinish(LinkedList) takes the ContentSource at the head of the result and fills
 * the title and rating in either layout. In the custom layout the builder returns its views by
 * key, and the watched tick and the trailer entry are set up from them. The tick field links the
 * two callbacks: processFinish sets it and the Play click shows it, so a click made before the
 * details arrive records the film as watched without showing the tick.
 */
package app.media.player.ui.main;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.Hashtable;
import java.util.LinkedList;

import net.mivitia.smv.players.TVPlay;
import net.mivitia.smv.utility.Constants;

import app.media.player.R;
import app.client.player.main.AppEnums;
import app.client.player.main.CategoryLoader;
import app.client.player.main.ConfigStore;
import app.client.player.main.MenuLayoutBuilder;
import app.client.player.main.User;
import app.client.player.main.UiHelper;
import app.media.player.vod.models.ContentSource;
import app.shared.core.data.vod.VodMovie;
import com.dalnebex.app.TaskListener;

/**
 * The film screen: the film's details from the panel (get_vod_info) with its title, plot, poster
 * and rating, in the stock layout or built from the custom layout's "voddetail" (with its trailer
 * and watched tick); Play plays it and marks it watched.
 */
public class VodDetailActivity extends AppCompatActivity implements TaskListener {

    User user;
    VodMovie movie;
    /**
     * Stays null in the stock layout, and in the custom one until the details have been built.
     */
    View tick;
    /**
     * Decided once in onCreate; both the layout inflated there and the branch taken in
     * processFinish follow it.
     */
    private boolean usingCustom = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom variant needs the domain flag, a layout URL, a parsed layout and a voddetail
        // section; otherwise the stock layout is used.
        usingCustom = Constants.CURRENT_DOMAIN.isUseCustomLayout() && Constants.CURRENT_DOMAIN.getCustomLayoutURL() != null && Constants.CURRENT_DOMAIN.getCustomLayout() != null
                && MenuLayoutBuilder.hasVodDetail;
        setContentView(usingCustom ? R.layout.activity_vod_detail_custom : R.layout.activity_vod_detail);
        UiHelper.HideBars(getWindow(), false);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        user = getIntent().getParcelableExtra("user");
        movie = getIntent().getParcelableExtra("vodmovie");
        Constants.handleLAFOverLoad(findViewById(R.id.rootactivity), user);
        View play = findViewById(R.id.vodDetailPlay);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // type 1 is a film (type 2 a series' season)
                new ConfigStore().storeWatched(1, movie.getStream_id(), movie.getStream_id());
                if (tick != null)
                    tick.setVisibility(View.VISIBLE);
                Intent intent = new Intent(VodDetailActivity.this, TVPlay.class);
                intent.putExtra("user", user);
                intent.putExtra("vodmovie", movie);
                startActivity(intent);
            }
        });
        // Focus starts on Play, so the film can be started at once, before the details load.
        play.requestFocus();

        // The details come back through processFinish(LinkedList).
        new CategoryLoader(this, getFilesDir().getAbsolutePath(), user, this, AppEnums.DataRequest.VOD_INFO, movie.getStream_id()).execute();
    }

    @Override
    public void processFinish(LinkedList output) {
        // On a failed load the first item is an ErrorItem: the screen keeps only the Play button.
        if (output.isEmpty() || !(output.getFirst() instanceof ContentSource))
            return;
        ContentSource content = (ContentSource) output.getFirst();
        TextView title;
        RatingBar rating;
        if (usingCustom) {
            // The builder fills the plot ("[plot]") and loads the poster itself.
            Hashtable<String, Object> views = MenuLayoutBuilder.buildVODDetailLayout((ConstraintLayout) findViewById(R.id.rootactivity), this, this, user, content);
            title = (TextView) views.get("title");
            rating = (RatingBar) views.get("rating");
            tick = (View) views.get("tick");
            // An empty result from loadWatched means the film was never played, so the tick is
            // hidden; any stored entry leaves it visible.
            if (tick != null && new ConfigStore().loadWatched(1, movie.getStream_id()).isEmpty())
                tick.setVisibility(View.INVISIBLE);
            TextView trailer = (TextView) views.get("trailer");
            final String trailerId = content.getYoutube_trailer();
            // A null or blank trailer id hides the entry; for example "  " trims to length 0 and
            // is hidden too.
            if (trailer != null && (trailerId == null || trailerId.trim().length() == 0))
                trailer.setVisibility(View.INVISIBLE);
            else if (trailer != null) {
                trailer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The trailer id is appended to the watch address, and the view intent
                        // goes to whichever app handles that link.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + trailerId)));
                    }
                });
                View.OnFocusChangeListener focus = new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // the trailer entry's "background", "highlight" and "rad", which the builder keeps
                        GradientDrawable background = new GradientDrawable();
                        background.setCornerRadius(Constants.T_VOD_TRAILER_RADIUS);
                        // A focused entry uses the highlight colour when one is set and falls back
                        // to the background colour otherwise. With neither colour set, the
                        // drawable has only its corner radius.
                        String color = hasFocus && Constants.T_VOD_TRAILER_HG != null ? Constants.T_VOD_TRAILER_HG : Constants.T_VOD_TRAILER_BG;
                        if (color != null)
                            background.setColor(Color.parseColor(color));
                        v.setBackground(background);
                    }
                };
                trailer.setOnFocusChangeListener(focus);
                // The listener is called once by hand, so the unfocused background is drawn before
                // any focus change happens.
                focus.onFocusChange(trailer, false);
            }
        } else {
            title = findViewById(R.id.vodDetailTitle);
            rating = findViewById(R.id.vodDetailRating);
            ((TextView) findViewById(R.id.vodDetailPlot)).setText(content.getPlot());
            // A null or empty image URL leaves the poster view untouched.
            if (content.getMovie_image() != null && content.getMovie_image().length() > 0)
                Constants.picasso.load(content.getMovie_image()).fit().into((ImageView) findViewById(R.id.vodDetailPoster));
        }
        // In the custom layout the section may define no title, so the lookup can give null.
        if (title != null)
            title.setText(content.getName());
        // The panel rates out of 10, the bar has 5 stars.
        if (rating != null && content.getMpaa_rating() != null && content.getMpaa_rating().matches("\\d+(\\.\\d+)?"))
            rating.setRating(Float.parseFloat(content.getMpaa_rating()) / 2);
    }

    @Override
    public void processFinish(String first, String second) {
    }
}
