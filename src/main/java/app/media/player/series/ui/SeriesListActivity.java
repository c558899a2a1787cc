/*
 * Shows a grid of series that arrives asynchronously. onCreate picks the custom or stock layout,
 * reads the user and the favourites flag from the intent, and starts a CategoryLoader with this
 * activity as its listener. The loaded list comes back in processFinish(LinkedList), which wraps
 * it in a SeriesContentAdapter. It then finds the grid, search box and sort image either among the
 * views the layout builder returns or in the stock layout, and hands all three to the adapter.
 * usingCustom is set once in onCreate, so the layout inflated there and the lookup branch taken
 * later always match.
 */
package app.media.player.series.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.SearchView;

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
import com.dalnebex.app.TaskListener;
import com.galdevex.app.ui.adapter.SeriesContentAdapter;

/**
 * The series of a category ("categoryid"), or the favourite series when "favourites" is "true",
 * in a grid with a search box and an A-Z button; a series opens its seasons (DelayedSetupHost).
 * The layout's "seriescontentlist" section builds the custom variant.
 */
public class SeriesListActivity extends AppCompatActivity implements TaskListener {

    private User user;
    private boolean favourites = false;
    private boolean usingCustom = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom variant needs all four conditions: the domain flag, a layout URL, a parsed
        // layout and a seriescontentlist section in it. If any one is missing, the stock layout is
        // used, so a partly configured domain still gets a working grid.
        usingCustom = Constants.CURRENT_DOMAIN.isUseCustomLayout() && Constants.CURRENT_DOMAIN.getCustomLayoutURL() != null && Constants.CURRENT_DOMAIN.getCustomLayout() != null
                && MenuLayoutBuilder.hasSeriesContentList;
        setContentView(usingCustom ? R.layout.activity_series_custom : R.layout.activity_series_list);
        UiHelper.HideBars(getWindow(), false);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        user = getIntent().getParcelableExtra("user");
        // Only the exact string "true" selects favourites; a missing or different extra lists a
        // category instead.
        favourites = "true".equals(getIntent().getStringExtra("favourites"));
        Constants.handleLAFOverLoad(findViewById(R.id.rootactivity), user);
        // Favourites pass -1 because they belong to no category; the category request passes the
        // extra as it is, which may be null.
        if (favourites)
            new CategoryLoader(this, getFilesDir().getAbsolutePath(), user, this, AppEnums.DataRequest.FAVOURITES_SERIES, -1).execute();
        else
            new CategoryLoader(this, getFilesDir().getAbsolutePath(), user, this, AppEnums.DataRequest.SERIES, getIntent().getStringExtra("categoryid")).execute();
    }

    @Override
    public void processFinish(String category, String categoryname) {
    }

    @Override
    public void processFinish(LinkedList output) {
        final SeriesContentAdapter adapter = new SeriesContentAdapter(output);
        adapter.setUser(user);
        adapter.setContext(this);

        RecyclerView recyclerView;
        SearchView searchView;
        ImageView sortImage;
        if (usingCustom) {
            // The builder returns the section's views in a table keyed by name; Hashtable.get
            // gives null for any key the section does not define.
            Hashtable<String, Object> views = MenuLayoutBuilder.buildSeriesContentListLayout((ConstraintLayout) findViewById(R.id.rootactivity), this, this, user, null, adapter);
            recyclerView = (RecyclerView) views.get("contentlist");
            searchView = (SearchView) views.get("search");
            sortImage = (ImageView) views.get("sortorder");
            // A value of -1 means the layout set no size, so the adapter keeps its own default
            // height and text size.
            if (MenuLayoutBuilder.gridRecyclerHeight > -1) adapter.setHeight(MenuLayoutBuilder.gridRecyclerHeight);
            if (MenuLayoutBuilder.gridRecyclerTextSize > -1) adapter.setTextSize(MenuLayoutBuilder.gridRecyclerTextSize);
        } else {
            recyclerView = findViewById(R.id.vw_seriesList);
            searchView = findViewById(R.id.seriesListSearch);
            sortImage = findViewById(R.id.seriesSortOrder);
            // The stock grid shows five tiles per row.
            recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        }
        adapter.attachTo(recyclerView, searchView, sortImage);
        // Focus is moved onto the filled grid, so the first key press lands on a tile.
        recyclerView.requestFocus();
    }
}
