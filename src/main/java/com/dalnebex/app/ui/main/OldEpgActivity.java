/*
 * Builds the old guide screen, loads its channels in the background, and wires the adapters when
 * the channels arrive. onCreate picks the custom or built-in layout, finds the channel and
 * programme recyclers, and sets up an empty EpgAdapter. processFinish(LinkedList) later creates
 * the TvChannelListAdapter and links the two adapters both ways. Search and sort controls exist
 * only in the custom layout, and they act on the channel adapter made in processFinish.
 */
package com.dalnebex.app.ui.main;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Hashtable;
import java.util.LinkedList;

import net.mivitia.smv.utility.Constants;

import app.media.player.R;
import app.client.player.main.AppEnums;
import app.client.player.main.CategoryLoader;
import app.client.player.main.MenuLayoutBuilder;
import app.client.player.main.UiHelper;
import app.client.player.main.User;
import com.brivetor.player.ui.adapter.EpgAdapter;
import com.brivetor.player.ui.adapter.TvChannelListAdapter;
import com.dalnebex.app.TaskListener;
import com.dalnebex.app.ui.model.ErrorItem;

/**
 * The old guide: the channels of a category ("categoryid"), or the favourite channels when
 * "favourites" is "true", beside the focused channel's programmes. The custom layout comes from
 * the "oldepg" section, whose recyclers are named "channels" and "epg".
 */
public class OldEpgActivity extends AppCompatActivity implements TaskListener {

    User user;
    private boolean favourites = false;
    /**
     * Set only in the custom layout; processFinish looks in it for the optional search and sort
     * views.
     */
    private Hashtable<String, Object> returnedViews = null;
    private RecyclerView channelList;
    private EpgAdapter epgAdapter;
    private TvChannelListAdapter channelAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom layout needs all four: the domain's flag, its layout URL, its layout data,
        // and an oldepg section from MenuLayoutBuilder.
        boolean usingCustom = Constants.CURRENT_DOMAIN.isUseCustomLayout() && Constants.CURRENT_DOMAIN.getCustomLayoutURL() != null
                && Constants.CURRENT_DOMAIN.getCustomLayout() != null && MenuLayoutBuilder.hasoldepg;
        setContentView(usingCustom ? R.layout.activity_epg_custom : R.layout.activity_oldepg);
        UiHelper.HideBars(getWindow(), false);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        user = getIntent().getParcelableExtra("user");
        favourites = "true".equals(getIntent().getStringExtra("favourites"));
        Constants.handleLAFOverLoad(findViewById(R.id.rootactivity), user);

        RecyclerView epgList;
        if (usingCustom) {
            // The builder's recyclers get no layout managers here, and the "epg" one must hold a
            // GridLayoutManager for the cast further down.
            returnedViews = MenuLayoutBuilder.buildOldEPG((ConstraintLayout) findViewById(R.id.rootactivity), this, user);
            channelList = (RecyclerView) returnedViews.get("channels");
            epgList = (RecyclerView) returnedViews.get("epg");
        } else {
            channelList = findViewById(R.id.epgChannels);
            epgList = findViewById(R.id.epgProgrammes);
            channelList.setLayoutManager(new LinearLayoutManager(this));
            epgList.setLayoutManager(new GridLayoutManager(this, 1));
        }
        // Starts empty; focusing a channel fills it.
        epgAdapter = new EpgAdapter(new LinkedList<>());
        epgAdapter.setContext(this);
        // Only a size above -1 is applied.
        if (usingCustom && MenuLayoutBuilder.gridRecyclerTextSize > -1)
            epgAdapter.setEPGTextSize(MenuLayoutBuilder.gridRecyclerTextSize);
        epgAdapter.setUser(user);
        epgAdapter.setGridLayoutManager((GridLayoutManager) epgList.getLayoutManager());
        epgAdapter.setChannelRecyclerView(channelList);
        epgList.setAdapter(epgAdapter);

        // The favourites request passes "-1" in place of a category.
        new CategoryLoader(this, getFilesDir().getAbsolutePath(), user, this,
                favourites ? AppEnums.DataRequest.FAVOURITES_TV : AppEnums.DataRequest.TV_LIVE_STREAMS,
                favourites ? "-1" : getIntent().getStringExtra("categoryid")).execute();
    }

    @Override
    public void processFinish(LinkedList result) {
        // a failed load leaves the screen empty
        if (result.size() > 0 && result.getFirst() instanceof ErrorItem)
            return;
        // The adapter keeps this list itself, so sorting reorders it and favourite removal shrinks
        // it.
        channelAdapter = new TvChannelListAdapter(result);
        channelAdapter.setUser(user);
        channelAdapter.setFavourites(favourites);
        channelAdapter.setEpgAdapter(epgAdapter);
        // The two adapters are linked both ways before the list is attached.
        epgAdapter.setTvChannelListAdapter(channelAdapter);
        channelList.setAdapter(channelAdapter);
        if (returnedViews != null && returnedViews.containsKey("search")) {
            ((SearchView) returnedViews.get("search")).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false leaves submission to the SearchView's default handling;
                    // filtering already follows each change of text.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    channelAdapter.filter(newText);
                    return false;
                }
            });
        }
        if (returnedViews != null && returnedViews.containsKey("sortorder"))
            ((ImageView) returnedViews.get("sortorder")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    channelAdapter.sortAZ();
                }
            });
        // Puts key focus in the channel list.
        channelList.requestFocus();
    }

    @Override
    public void processFinish(String first, String second) {
    }
}
