/*
 * Seasons screen. onCreate wires an adapter to the shared seasons list, then either hands layout
 * to MenuLayoutBuilder, which calls delayedRecyclerViewSetup later, or uses a five-column grid and
 * calls it at once. onResume requests the series info each time the screen shows. processFinish
 * refills the same list the adapter holds and notifies it, so the adapter is never replaced.
 */
package app.media.player.series.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Hashtable;
import java.util.LinkedList;

import net.mivitia.smv.utility.Constants;

import app.media.player.R;
import app.client.player.main.AppEnums;
import app.client.player.main.CategoryLoader;
import app.client.player.main.MenuLayoutBuilder;
import app.client.player.main.User;
import app.client.player.main.UiHelper;
import app.media.player.series.models.SeriesHeader;
import app.media.player.series.models.SeriesItem;
import com.dalnebex.app.TaskListener;
import com.dalnebex.app.ui.model.ErrorItem;
import com.galdevex.app.ui.adapter.SeriesHeaderAdapter;

/**
 * The seasons of a series ("seriesheader"): get_series_info, with the watched marks, reloaded on
 * every resume; a season opens its episodes (SeriesOverviewActivity). With the layout's
 * "seriesoverviewlist" the builder sizes the grid once the list is laid out and then calls
 * delayedRecyclerViewSetup().
 */
public class DelayedSetupHost extends AppCompatActivity implements TaskListener {

    private User user;
    private SeriesHeader header;
    private RecyclerView recyclerView;
    private SeriesHeaderAdapter adapter;
    /**
     * Owned by this screen and shared with the adapter; it is only changed in place.
     */
    private final LinkedList<SeriesItem> seasons = new LinkedList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series_seasons);
        UiHelper.HideBars(getWindow(), false);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        user = getIntent().getParcelableExtra("user");
        header = getIntent().getParcelableExtra("seriesheader");
        Constants.handleLAFOverLoad(findViewById(R.id.rootactivity), user);

        recyclerView = findViewById(R.id.seriesHeaderList);
        adapter = new SeriesHeaderAdapter(seasons);
        adapter.setParentRecycler(recyclerView);
        adapter.setUser(user);
        adapter.setSeriesOverviewPic(header.getCover());
        // The custom branch needs the custom layout on, its URL and content present, and a
        // seriesoverviewlist section.
        if (Constants.CURRENT_DOMAIN.isUseCustomLayout() && Constants.CURRENT_DOMAIN.getCustomLayoutURL() != null && Constants.CURRENT_DOMAIN.getCustomLayout() != null
                && MenuLayoutBuilder.hasSeriesOverviewList) {
            Hashtable<String, Object> views = MenuLayoutBuilder.buildSeriesOverviewLayout((ConstraintLayout) findViewById(R.id.rootactivity), this, this, user, header, adapter);
            // The title is set only when the builder returned a view under "title".
            if (views.containsKey("title"))
                ((TextView) views.get("title")).setText(header.getName());
        } else {
            ((TextView) findViewById(R.id.seriesTitle)).setText(header.getName());
            // Without the custom layout the grid has five columns, and setup finishes immediately.
            recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
            delayedRecyclerViewSetup();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate and again on every return from the episodes screen, so
        // watched marks are reloaded each time.
        new CategoryLoader(this, getFilesDir().getAbsolutePath(), user, this, AppEnums.DataRequest.SERIES_INFO, header.getSeries_id()).execute();
    }

    /**
     * Ends the list set-up: the adapter gets the layout manager the list really uses.
     */
    public void delayedRecyclerViewSetup() {
        // The list must have a GridLayoutManager by now, or the cast throws. Until this runs, the
        // list has no adapter and shows nothing.
        adapter.setGridLayoutManager((GridLayoutManager) recyclerView.getLayoutManager());
        recyclerView.setAdapter(adapter);
        recyclerView.requestFocus();
    }

    @Override
    public void processFinish(String category, String categoryname) {
    }

    @Override
    public void processFinish(LinkedList output) {
        // Clearing first makes an error result show an empty grid. An empty result passes the
        // check but adds nothing.
        seasons.clear();
        if (output.isEmpty() || !(output.getFirst() instanceof ErrorItem))
            seasons.addAll(output);
        adapter.notifyDataSetChanged();
    }
}
