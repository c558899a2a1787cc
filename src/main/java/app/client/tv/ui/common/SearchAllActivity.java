/*
 * Runs a search across all content for the user passed in the launching intent, shows the results
 * in a grid, and opens a chosen series or plays a chosen channel. A query comes from the intent or
 * the search box, and performSearch hands it to a CategoryLoader that reports back through
 * processFinish. The loadtype field tells processFinish which request a result list answers: 0
 * fills the grid, 1 opens a series screen, and 2 starts playback in an external or in-app player.
 * Several methods repeat one four-part test that chooses between the custom layout and the
 * built-in one, and layoutversion records which was chosen.
 */
package app.client.tv.ui.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Hashtable;
import java.util.LinkedList;

import net.mivitia.smv.players.TVPlay;
import net.mivitia.smv.players.TVPlayExo;
import net.mivitia.smv.utility.Constants;

import app.media.player.R;
import app.client.tv.ui.adapters.ContentGridAdapter;
import app.client.player.main.MenuLayoutBuilder;
import app.client.player.main.UiHelper;
import app.media.player.core.ui.NetworkStatus;
import app.client.player.main.User;
import app.client.player.main.ConfigStore;
import app.client.player.main.CategoryLoader;
import app.client.player.main.AppEnums;
import app.media.player.series.ui.DelayedSetupHost;
import app.media.player.series.models.SeriesHeader;
import com.dalnebex.app.TaskListener;
import app.client.tv.live.models.ChannelItem;

/**
 * Implements TaskListener so that each CategoryLoader started here returns its results to
 * processFinish on this activity.
 */
public class SearchAllActivity extends AppCompatActivity implements TaskListener {

    User user;
    ContentGridAdapter adapter;
    boolean favourites = false;
    /**
     * Holds the last submitted query. Null means no search has run yet, so the first submit starts
     * a load and later submits only filter the adapter already loaded.
     */
    String actionedQuery = null;
    /**
     * When non-zero, the grid is scrolled back to this adapter position after results load and
     * again on resume.
     */
    public int position = 0;
    private CategoryLoader dataLayer;
    Context context = null;
    /**
     * Selects the processFinish branch: 0 for search results, 1 for a single series, 2 for a
     * single channel. Branches 1 and 2 reset it to 0.
     */
    private int loadtype = 0;
    /**
     * Becomes 2 in setContentView when the custom layout is inflated and stays 1 otherwise.
     */
    private int layoutversion = 1;
    /**
     * Holds the views built by MenuLayoutBuilder, looked up by the keys "contentlist", "search"
     * and "sortorder". It stays null when the built-in layout is used.
     */
    Hashtable<String, Object> returnedViews = null;
    public String holderImageURL = null;
    public Drawable loadedHolderImage = null;

    /**
     * The layout must be inflated first so that the later findViewById calls and the custom layout
     * builder find their views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView();
        context = this;
        final Intent intent = getIntent();
        user = intent.getParcelableExtra("user");
        // When the launching intent carries a search, onPostResume runs it straight away with no
        // typing needed.
        actionedQuery = intent.getStringExtra("search");
        if((Constants.CURRENT_DOMAIN.isUseCustomLayout() && Constants.CURRENT_DOMAIN.getCustomLayoutURL() != null && Constants.CURRENT_DOMAIN.getCustomLayout() != null && MenuLayoutBuilder.hasSearchAll))
            returnedViews = MenuLayoutBuilder.buildSearchAllLayout((ConstraintLayout) findViewById(R.id.rootactivity), SearchAllActivity.this, SearchAllActivity.this, user);
        View v;
        // layoutversion is 2 only under the same condition that filled returnedViews just above,
        // so the lookup by "contentlist" has a map to read.
        if(layoutversion == 2) v = (RecyclerView) returnedViews.get("contentlist");
        else v = findViewById(R.id.vodMoviesList);
        v.requestFocus();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        Constants.handleLAFOverLoad(findViewById(R.id.rootactivity), user);

        setupListeners();
    }

    /**
     * Finds the search box in whichever layout is active and wires submit, keyboard, D-pad and
     * focus handling onto its inner text field.
     */
    private void setupListeners(){

        boolean usecustomlayout = false;
        if(Constants.CURRENT_DOMAIN.isUseCustomLayout() && Constants.CURRENT_DOMAIN.getCustomLayoutURL() != null && Constants.CURRENT_DOMAIN.getCustomLayout() != null && MenuLayoutBuilder.hasSearchAll)
            usecustomlayout = true;
        SearchView searchView = null;
        if(usecustomlayout){
            if(returnedViews != null && returnedViews.containsKey("search"))
                searchView = (SearchView) returnedViews.get("search");
        }
        else
            searchView = findViewById(R.id.vodMoviesListSearch);
        // SearchView exposes no text field directly, so its view tree is searched for the first
        // EditText. The result may be null, and the extra handlers are then skipped.
        EditText editText = getEditText(SearchAllActivity.this, searchView);
        final SearchView finalSearchView = searchView;
        SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // With no earlier query this triggers a full load. After that, a submit only
                // filters the existing results without asking the loader again.
                if(actionedQuery == null){
                    actionedQuery = query;
                    performSearch();
                }
                else if(adapter != null){
                    adapter.filter(query);
                    actionedQuery = query;
                }
                // Returning false leaves the SearchView's own submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
              return false;
            }
        };

        searchView.setOnQueryTextListener(listener);

        if(editText != null) {
            // Pre-fills the box with the query from the intent, or with nothing when there was
            // none.
            editText.setText(actionedQuery);
            final EditText et = editText;
            // On the keyboard's action key this submits the current query through the same
            // listener, hides the soft keyboard, and keeps focus on the box.
            editText.setOnEditorActionListener((v, actionId, event) -> {
                listener.onQueryTextSubmit(finalSearchView.getQuery().toString());
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                et.requestFocus();
                return false;
            });
            editText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // On a remote, the centre D-pad key forces the soft keyboard open and clears
                    // the text so a new query can be typed. It returns true so the key is
                    // consumed.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
                        et.setText("");
                        return true;
                    }
                    return false;
                }
            });
            final SearchView searchView1 = searchView;
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // While focused, the box gets the highlighted rounded background. With icons
                    // or a custom layout, that background gets a 2-pixel stroke in the configured
                    // highlight colour.
                    if(hasFocus) {
                        if(Constants.LAF_USE_ICONS || Constants.CURRENT_DOMAIN.isUseCustomLayout()) {
                            GradientDrawable drawable = (GradientDrawable) v.getResources().getDrawable( R.drawable.rounded_searchbox_highlighted, null);
                            drawable.setStroke(2, Constants.LAF_ICON_HIGHLIGHT_COLOR);
                            searchView1.setBackground(drawable);
                        }
                        else {
                            searchView1.setBackground(v.getResources().getDrawable(R.drawable.rounded_searchbox_highlighted, null));
                        }
                    }
                    else searchView1.setBackground(v.getResources().getDrawable(R.drawable.rounded_searchbox, null));
                }
            });
        }
    }

    /**
     * Searches depth-first, child by child, and returns the first EditText found. It returns null
     * when there is none or when the walk throws.
     */
    private EditText getEditText(Context context, View view) {
        try {
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    View child = viewGroup.getChildAt(i);
                    EditText editText = getEditText(context, child);
                    // The instanceof test doubles as a null check, so the loop goes on to the next
                    // child when a subtree holds no EditText.
                    if (editText instanceof EditText) {
                        return editText;
                    }
                }
            }
            else if (view instanceof EditText) {
                Log.d(Constants.DEBUGTAG, "[SearchAll] [getEditText] returning found edit text.");
                return (EditText) view;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true when either of two external player packages can handle ACTION_VIEW. The first
     * package is checked first and the second only if it fails.
     */
    private boolean isMXIntentAvailable()
    {
        boolean result = false;
        PackageManager pm = context.getPackageManager();
        Intent proIntent = new Intent(Intent.ACTION_VIEW);
        proIntent.setPackage("com.mxtech.videoplayer.pro");
        if (proIntent.resolveActivity(pm) != null) {
            result = true;
        }
        else {
            Intent adIntent = new Intent(Intent.ACTION_VIEW);
            adIntent.setPackage("com.mxtech.videoplayer.ad");
            if (adIntent.resolveActivity(pm) != null) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Starts a SEARCH_ALL load with the current query. loadtype is 0 at this point, so the result
     * rebuilds the grid in processFinish.
     */
    private void performSearch() {
        try{
            dataLayer = new CategoryLoader(SearchAllActivity.this, getFilesDir().getAbsolutePath(), user, context, AppEnums.DataRequest.SEARCH_ALL, -1);
            dataLayer.setSearchText(actionedQuery);
            dataLayer.execute();
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Picks the custom layout when the custom-layout condition holds and records this as
     * layoutversion 2. An inflation failure is rethrown, so the activity does not start half
     * built.
     */
    private void setContentView() {
        try {
            if((Constants.CURRENT_DOMAIN.isUseCustomLayout() && Constants.CURRENT_DOMAIN.getCustomLayoutURL() != null && Constants.CURRENT_DOMAIN.getCustomLayout() != null && MenuLayoutBuilder.hasSearchAll)) {
                setContentView(R.layout.activity_search_all_custom);
                layoutversion = 2;
            }
            else{
                setContentView(R.layout.activity_search_all);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Sets loadtype to 2 before starting the single-channel load, so processFinish treats the
     * returned list as a channel to play.
     */
    public void playChannel(String id){

        try {
            loadtype = 2;
            dataLayer = new CategoryLoader(this, getFilesDir().getAbsolutePath(), user, context, AppEnums.DataRequest.RETRIEVE_SINGLE_CHANNEL, id);
            dataLayer.execute();
        }
        catch (Exception e){
            try {
                e.printStackTrace();
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Builds the stream URL from the user's server, username, password and the channel's stream
     * id. For example, with Constants.TS set and stream id 42 it reads
     * server/live/username/password/42.ts. With M3U8 the suffix is .m3u8. With neither, the "live"
     * segment and the suffix are both dropped.
     */
    public void fireMXIntent(ChannelItem channel){
        String url;
        if(Constants.TS)
            url = String.format ("%s/live/%s/%s/%s.ts", user.getURLAndPort (), user.getUsername (), user.getPassword (), channel.getStreamId ());
        else if(Constants.M3U8)
            url = String.format ("%s/live/%s/%s/%s.m3u8", user.getURLAndPort (), user.getUsername (), user.getPassword (), channel.getStreamId ());
        else
            url = String.format ("%s/%s/%s/%s", user.getURLAndPort (), user.getUsername (), user.getPassword (), channel.getStreamId ());

        Uri url_value = Uri.parse (url);
        // The first player package is tried first. The second is used if the first cannot resolve
        // the intent or starting it throws. If neither resolves, nothing is launched.
        boolean useFallback = false;
        PackageManager pm = SearchAllActivity.this.context.getPackageManager ();
        try {
            Intent proIntent = new Intent (Intent.ACTION_VIEW);
            proIntent.setPackage ("com.mxtech.videoplayer.pro");
            if (proIntent.resolveActivity (pm) != null) {
                proIntent.setData (url_value);
                proIntent.addFlags (Intent.FLAG_GRANT_READ_URI_PERMISSION);
                SearchAllActivity.this.context.startActivity (proIntent);
            } else {
                useFallback = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace ();
            useFallback = true;
        }
        if (useFallback) {
            try {
                Intent intent = new Intent (Intent.ACTION_VIEW);
                intent.setPackage ("com.mxtech.videoplayer.ad");
                if (intent.resolveActivity (pm) != null) {
                    intent.setData (url_value);
                    intent.addFlags (Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    SearchAllActivity.this.context.startActivity (intent);
                }
            } catch (Exception e) {
                e.printStackTrace ();
            }
        }

    }

    /**
     * Handles whichever load finished, chosen by loadtype. The custom-layout test is repeated here
     * so the right views are looked up.
     */
    @Override
    public void processFinish(LinkedList result) {

        Intent intent = null;
        boolean usecustomlayout = (Constants.CURRENT_DOMAIN.isUseCustomLayout() && Constants.CURRENT_DOMAIN.getCustomLayoutURL() != null && Constants.CURRENT_DOMAIN.getCustomLayout() != null && MenuLayoutBuilder.hasSearchAll);
        if(loadtype == 0){
            RecyclerView recyclerView = null;
            if(usecustomlayout)
                recyclerView = (RecyclerView) returnedViews.get("contentlist");
            else
                recyclerView = findViewById(R.id.vodMoviesList);

            // The adapter receives the whole result list. Any non-blank query is then applied as a
            // filter to this fresh list.
            adapter = new ContentGridAdapter(result);
            if(MenuLayoutBuilder.gridRecyclerHeight > -1) adapter.setHeight(MenuLayoutBuilder.gridRecyclerHeight);
            if(MenuLayoutBuilder.gridRecyclerTextSize > -1) adapter.setTextSize(MenuLayoutBuilder.gridRecyclerTextSize);
            if(actionedQuery != null && actionedQuery.trim().length() > 0) adapter.filter(actionedQuery);
            adapter.setUser(user);
            adapter.setContext(SearchAllActivity.this);
            adapter.setFavourites(favourites);
            adapter.setParentRecyclerview(recyclerView);
            // The sort indicator comes from the custom layout when it provides one, and from the
            // built-in layout otherwise.
            if(usecustomlayout && returnedViews.containsKey("sortorder"))
                adapter.setSortImage((ImageView) returnedViews.get("sortorder"));
            else
                adapter.setSortImage((ImageView) findViewById(R.id.sortOrder));
            adapter.setSearchList(SearchAllActivity.this);
            recyclerView.setAdapter(adapter);
            // A custom layout already carries its own layout manager from the builder. The
            // built-in layout gets a fixed four-column grid here.
            if(usecustomlayout)
                adapter.setGridLayoutManager((GridLayoutManager) recyclerView.getLayoutManager());
            else
            {
                GridLayoutManager gridLayoutManager = new GridLayoutManager(SearchAllActivity.this, 4);
                recyclerView.setLayoutManager(gridLayoutManager);
                adapter.setGridLayoutManager(gridLayoutManager);
            }

            int width = recyclerView.getLayoutManager().getWidth();

            recyclerView.setHasFixedSize(true);
            recyclerView.setItemViewCacheSize(20);
            recyclerView.requestFocus();

            // Hides the soft keyboard once results arrive so that focus lands on the grid.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            if(position != 0){
                adapter.scrollToOriginalPosition(position);
            }
        }
        else if(loadtype == 1){
            loadtype = 0;
            // As for a channel, a series no longer stored opens nothing.
            if(result != null && result.size() > 0){
                // Only the first element is used, since a single-series load is expected to return
                // one header.
                SeriesHeader header = (SeriesHeader)result.get(0);
                intent = new Intent(context, DelayedSetupHost.class);
                intent.putExtra("user", user);
                intent.putExtra("seriesheader", header);
                context.startActivity(intent);
            }
        }
        else if(loadtype == 2){
            loadtype = 0;
            if(result != null && result.size() > 0){
                ChannelItem channel = (ChannelItem)result.get(0);
                ConfigStore configStore = new ConfigStore();
                // When the "tvmx" setting is "on" and an external player is installed, playback is
                // handed to it and nothing else happens.
                String tvMx = configStore.retrieveConfigItem("tvmx");
                if(tvMx != null && tvMx.equals("on") && isMXIntentAvailable())  {
                    fireMXIntent (channel);
                    return;
                }
                configStore = new ConfigStore();
                String tvExo = configStore.retrieveConfigItem("tvexo");
                // Otherwise the "tvexo" setting chooses between the two in-app players, and both
                // receive the same channel extras.
                if(tvExo != null && tvExo.equals("on"))
                    intent = new Intent(context, TVPlayExo.class);
                else intent = new Intent(context, TVPlay.class);
                intent.putExtra("categoryid", channel.getCategoryId());
                intent.putExtra("user", user);
                intent.putExtra("id", channel.getStreamId());
                intent.putExtra("channelname", channel.getName());
                intent.putExtra("epgid", channel.getEpgChannelId());
                context.startActivity(intent);
            }
        }
    }

    @Override
    public void processFinish(String key, String res) {

    }

    /**
     * Runs on each resume, including a return from a player or series screen. It restores
     * full-screen bars and focus, then reruns the search when a query exists.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        UiHelper.HideBars(getWindow(), false);
        View v;
        if(layoutversion == 2) v = (RecyclerView) returnedViews.get("contentlist");
        else v = findViewById(R.id.vodMoviesList);

        if(!v.hasFocus()) v.requestFocus();
        // Only the built-in premium layout shows the user-info box, tinted green while the network
        // is connected.
        if(layoutversion != 2 && Constants.LAF_PREMIUM){
            LinearLayoutCompat layoutCompat = findViewById(R.id.mainmenu_userinfolayout);
            if(NetworkStatus.isConnected())
                layoutCompat.setBackgroundResource(R.drawable.messageinfoboxgreen);
            else layoutCompat.setBackgroundResource(R.drawable.messageinfobox);
        }
        if(actionedQuery != null){
            performSearch();
        }
        else if(returnedViews != null && returnedViews.size() > 0){
            if(returnedViews.containsKey("search"))
                ((View)returnedViews.get("search")).requestFocus();
        }
        else findViewById(R.id.vodMoviesListSearch).requestFocus();
        if(position != 0) {
            adapter.scrollToOriginalPosition(position);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if(adapter != null){

        }
    }

    /**
     * Sets loadtype to 1 before starting the single-series load, so processFinish opens the
     * returned header in a series screen.
     */
    public void retrieveSeries(String seriesid){

        try {
            loadtype = 1;
            dataLayer = new CategoryLoader(this, getFilesDir().getAbsolutePath(), user, context, AppEnums.DataRequest.RETRIEVE_SINGLE_SERIES, seriesid);
            dataLayer.execute();
        }
        catch (Exception e){
            try{
            e.printStackTrace();
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }
}
