/*
 * Lists films in a grid. onCreate chooses the layout and starts a CategoryLoader, either for the
 * favourite films or for the streams of the category in the intent. processFinish(LinkedList)
 * wraps the result in a VodContentAdapter and attaches it to the grid, search box and sort image.
 * Those views come from the custom builder's table or from the stock layout. usingCustom is fixed
 * in onCreate, so the layout and the view lookup always agree.
 */
package app.media.player.ui.main;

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
import app.media.player.vod.adapters.VodContentAdapter;
import com.dalnebex.app.TaskListener;

/**
 * The films of a film category ("categoryid", including "lastmonth" and "random"), or the
 * favourite films when "favourites" is "true", in a grid with a search box and an A-Z sort button.
 */
public class VodListActivity extends AppCompatActivity implements TaskListener {

    User user;
    /**
     * A new adapter is created on each list delivery; the field is null until the first list
     * arrives.
     */
    VodContentAdapter adapter;
    private boolean usingCustom = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the domain flag, a layout URL, a parsed layout and a vodcontentlist section; if
        // any is missing, the stock layout is used.
        usingCustom = Constants.CURRENT_DOMAIN.isUseCustomLayout() && Constants.CURRENT_DOMAIN.getCustomLayoutURL() != null && Constants.CURRENT_DOMAIN.getCustomLayout() != null
                && MenuLayoutBuilder.hasVodContentList;
        setContentView(usingCustom ? R.layout.activity_movies_list_custom : R.layout.activity_movies_list);
        UiHelper.HideBars(getWindow(), false);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        user = getIntent().getParcelableExtra("user");
        Constants.handleLAFOverLoad(findViewById(R.id.rootactivity), user);

        // The films come back through processFinish(LinkedList).
        if ("true".equals(getIntent().getStringExtra("favourites")))
            new CategoryLoader(this, getFilesDir().getAbsolutePath(), user, this, AppEnums.DataRequest.FAVOURITES_VOD, -1).execute();
        else
            new CategoryLoader(this, getFilesDir().getAbsolutePath(), user, this, AppEnums.DataRequest.VOD_STREAMS, getIntent().getStringExtra("categoryid")).execute();
    }

    @Override
    public void processFinish(LinkedList output) {
        adapter = new VodContentAdapter(output);
        adapter.setUser(user);
        adapter.setContext(this);
        RecyclerView recyclerView;
        SearchView searchView;
        ImageView sortImage;
        if (usingCustom) {
            Hashtable<String, Object> views = MenuLayoutBuilder.buildVODContentListLayout((ConstraintLayout) findViewById(R.id.rootactivity), this, this, user, null, adapter);
            // Hashtable.get gives null for any key that the section does not define.
            recyclerView = (RecyclerView) views.get("contentlist");
            searchView = (SearchView) views.get("search");
            sortImage = (ImageView) views.get("sortorder");
            // A value of -1 means the layout set nothing, so the adapter keeps its own default
            // height and text size.
            if (MenuLayoutBuilder.gridRecyclerHeight > -1) adapter.setHeight(MenuLayoutBuilder.gridRecyclerHeight);
            if (MenuLayoutBuilder.gridRecyclerTextSize > -1) adapter.setTextSize(MenuLayoutBuilder.gridRecyclerTextSize);
        } else {
            recyclerView = findViewById(R.id.vodMoviesList);
            searchView = findViewById(R.id.vodMoviesListSearch);
            sortImage = findViewById(R.id.sortOrder);
            // The stock grid shows five films per row.
            recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        }
        adapter.attachTo(recyclerView, searchView, sortImage);
        recyclerView.requestFocus();
    }

    @Override
    public void processFinish(String first, String second) {
    }
}
