package app.media.player.ui.main;

import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import app.client.player.main.MenuLayoutBuilder;
import app.client.player.main.User;
import app.client.player.main.UiHelper;
import app.media.player.vod.models.ContentSource;
import app.shared.core.data.vod.VodMovie;
import com.dalnebex.app.TaskListener;

/**
 * The film screen: the film's details from the panel (get_vod_info) with its title, plot, poster
 * and rating, in the stock layout or built from the custom layout's "voddetail"; Play plays it.
 */
public class VodDetailActivity extends AppCompatActivity implements TaskListener {

    User user;
    VodMovie movie;
    private boolean usingCustom = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
                Intent intent = new Intent(VodDetailActivity.this, TVPlay.class);
                intent.putExtra("user", user);
                intent.putExtra("vodmovie", movie);
                startActivity(intent);
            }
        });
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
        } else {
            title = findViewById(R.id.vodDetailTitle);
            rating = findViewById(R.id.vodDetailRating);
            ((TextView) findViewById(R.id.vodDetailPlot)).setText(content.getPlot());
            if (content.getMovie_image() != null && content.getMovie_image().length() > 0)
                Constants.picasso.load(content.getMovie_image()).fit().into((ImageView) findViewById(R.id.vodDetailPoster));
        }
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
