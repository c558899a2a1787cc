/*
 * Shows the live TV category list in landscape. onCreate picks one of three layouts, applies the
 * look-and-feel for the user passed in the intent, and starts a CategoryLoader for TV categories
 * with this activity as its listener. The list callback removes hidden entries and may reorder UK,
 * US and "all" categories from config. It then builds the adapter and one of four list
 * arrangements, and on its first run may start a second loader for the EPG. The usingCustom flag
 * set while choosing the layout later decides which RecyclerView is used and whether the custom
 * build runs.
 */
package com.dalnebex.app.ui.main;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import net.mivitia.smv.utility.Constants;

import app.media.player.R;
import app.client.player.main.HorizontalLayoutManager;
import app.client.player.main.MenuLayoutBuilder;
import app.client.player.main.UiHelper;
import app.media.player.core.ui.NetworkStatus;
import app.client.player.main.User;
import app.client.player.main.ImageGridLayoutManager;
import app.client.player.main.ConfigStore;
import app.client.player.main.CategoryLoader;
import app.client.player.main.AppEnums;
import com.dalnebex.app.TaskListener;
import com.dalnebex.app.ui.model.ErrorItem;
import com.brivetor.player.ui.adapter.CategoryAdapter;
import app.media.player.ui.model.Category;

public class TvCategoriesActivity extends AppCompatActivity implements TaskListener {

    /**
     * Replaced with a new adapter on every list callback; null until the first one arrives.
     */
    private CategoryAdapter adapter;
    private String label;
    /**
     * Makes the EPG freshness check and load run at most once per activity instance, even if the
     * list callback fires again.
     */
    private boolean triggerOnce = false;
    /**
     * Set only inside the posted runnable once a first child exists, so the centring and snap
     * setup is retried on a later callback if the first try found no child.
     */
    private boolean recyclerRunnerAdded = false;
    /**
     * Passed to the adapter each time it changes; true only while the EPG loader started here is
     * running.
     */
    private boolean processing = false;
    /**
     * Fixed during setContentView, before any callback reads it.
     */
    private boolean usingCustom = false;

    /**
     * Read from the "user" intent extra and handed to both loaders, the config store, the
     * look-and-feel helper and the adapter.
     */
    User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below.
        setContentView();

        UiHelper.HideBars(getWindow(),false);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        user = getIntent().getParcelableExtra("user");

        Constants.handleLAFOverLoad(findViewById(R.id.rootactivity), user);

        // A failure building or starting the loader is printed and swallowed, so the activity
        // stays open with no categories.
        try{
            CategoryLoader categoryLoader = new CategoryLoader(TvCategoriesActivity.this, getFilesDir().getAbsolutePath(),
                    user, this, AppEnums.DataRequest.TV_CATEGORIES,-1);
            categoryLoader.execute();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Only the premium look tints the user-info box, green when connected; the null check
        // covers layouts without that view.
        if(Constants.LAF_PREMIUM){
            LinearLayoutCompat linearLayout = findViewById(R.id.mainmenu_userinfolayout);
            if(linearLayout!= null){
                if (NetworkStatus.isConnected()) {
                    linearLayout.setBackgroundResource(R.drawable.messageinfoboxgreen);
                } else {
                    linearLayout.setBackgroundResource(R.drawable.messageinfobox);
                }
            }
        }
    }

    /**
     * The custom layout needs the flag, a non-null URL and layout, and live categories in
     * MenuLayoutBuilder; otherwise the flat style-2 menu or the plain layout is used. Exceptions
     * are printed and rethrown, so onCreate fails with them.
     */
    private void setContentView(){
        try {
            if(Constants.CURRENT_DOMAIN.isUseCustomLayout() &&
                    Constants.CURRENT_DOMAIN.getCustomLayoutURL() !=null && Constants.CURRENT_DOMAIN.getCustomLayout()!=null && MenuLayoutBuilder.hasLiveCats) {
                setContentView(R.layout.activity_tvcategories_custom);
                usingCustom = true;
            }else{
                usingCustom = false;
                try {
                    if (Constants.FLATTEN_MENU && Constants.FLAT_MENU_STYLE2) {
                        setContentView(R.layout.activity_main_2);
                    } else {
                        setContentView(R.layout.activity_tvcategories);
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                    throw ex;
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Builds the live-category layout inside the root with this recycler and adapter, then
     * switches the adapter to "live_" images.
     */
    private void completeCustomLayout(CategoryAdapter adapter) {
        MenuLayoutBuilder.buildLiveCatsLayout((ConstraintLayout) findViewById(R.id.rootactivity),this, this, user,
                (RecyclerView)findViewById(R.id.tvCategories),adapter);
        //adjust this to use live_ images
        adapter.imagePrefix ="live_";
        adapter.parseRemoteImages();
        adapter.customLayout = true;
    }

    @Override
    public void processFinish(String result, String apptype) {
        // Dereferences adapter, so it relies on the list callback having built one first.
        processing = false;
        adapter.setProcessing(processing);
        UiHelper.removeProgressBar(this,R.id.rootactivity);
    }

    @Override
    public void processFinish(LinkedList entryList) {
        // Bound to the user and the files directory so the config lookups below read that user's
        // settings.
        ConfigStore configStore = new ConfigStore();
        configStore.setUser(user);
        configStore.setThePath(getFilesDir().getAbsolutePath());

        processing = false;

        // A null list or one led by an ErrorItem only clears the progress bar; no adapter is built
        // and the EPG check never runs.
        if(entryList ==null){
            UiHelper.removeProgressBar(this,R.id.rootactivity);
            return;
        }

        if(entryList.size() > 0)
            if(entryList.getFirst() instanceof ErrorItem){
                UiHelper.removeProgressBar(this,R.id.rootactivity);
                return;
            }

        //remove categories whose visible flag is set
        LinkedList<Category> toRemove = new LinkedList<>();
        // Hidden entries are collected first and removed afterwards, because removing inside the
        // for-each would throw ConcurrentModificationException.
        for (Object object : entryList) {
            Category category = ((Category) object);
            if(category != null && category.isHidden())
                toRemove.add(category);
        }
        for (Category category : toRemove) {
            entryList.remove(category);
        }

        // Any stored user order other than "no" skips the bubble reordering and keeps the loader's
        // order.
        boolean ordered = false;
        String order = configStore.retrieveConfigItem("config_order_user_order_tv");
        if(order !=null && !order.equals("no"))
            ordered = true;

        if(!ordered) {
            String ukprefixval = configStore.retrieveConfigItem("bubbleuk");
            String usprefixval = configStore.retrieveConfigItem("bubbleus");
            boolean ukprefix = ukprefixval != null && ukprefixval.equalsIgnoreCase("on");
            boolean usprefix = usprefixval != null && usprefixval.equalsIgnoreCase("on");

            // Example with both flags on: [News, UK Sport, all, US Film, UK Kids] becomes [all, UK
            // Sport, UK Kids, US Film, News]. The prefix tests are case-sensitive, while "all"
            // matches in any case.
            if (ukprefix || usprefix) {
                LinkedList<Category> orderedList = new LinkedList<>();
                boolean allprepended = false;
                if (ukprefix) {
                    for (int i = 0; i < entryList.size(); i++) {
                        Category mediaItem;
                        mediaItem = (Category) entryList.get(i);
                        if (mediaItem.getCategoryName().equalsIgnoreCase("all")) {
                            allprepended = true;
                            orderedList.addFirst(mediaItem);
                        } else {
                            if (mediaItem.getCategoryName().startsWith("UK")) {
                                orderedList.addLast(mediaItem);
                            }
                        }
                    }
                }
                // Here "all" is moved to the front only if the UK pass has not already done it.
                if (usprefix) {
                    for (int i = 0; i < entryList.size(); i++) {
                        Category mediaItem;
                        mediaItem = (Category) entryList.get(i);
                        if (allprepended || !mediaItem.getCategoryName().equalsIgnoreCase("all")) {
                            if (mediaItem.getCategoryName().startsWith("US")) {
                                orderedList.addLast(mediaItem);
                            }
                        } else {
                            allprepended = true;
                            orderedList.addFirst(mediaItem);
                        }
                    }
                }
                // Adds every entry not placed by an earlier pass, keeping loader order, so no
                // category is dropped.
                for (int i = 0; i < entryList.size(); i++) {
                    Category mediaItem;
                    mediaItem = (Category) entryList.get(i);
                    if (allprepended || !mediaItem.getCategoryName().equalsIgnoreCase("all")) {
                        if(mediaItem.getCategoryName().equalsIgnoreCase("all")){
                            continue;
                        }
                        if(usprefix && mediaItem.getCategoryName().startsWith("US")){
                            continue;
                        }
                        if(ukprefix && mediaItem.getCategoryName().startsWith("UK")){
                            continue;
                        }
                        orderedList.addLast(mediaItem);
                    } else {
                        orderedList.addFirst(mediaItem);
                    }
                }
                entryList = orderedList;
            }
        }

        // Both the custom and plain layouts use tvCategories; only the flat style-2 menu uses
        // menu_recyclerview.
        RecyclerView recyclerView;
        if(usingCustom){
            recyclerView = findViewById(R.id.tvCategories);
        }else if(Constants.FLAT_MENU_STYLE2 && Constants.FLATTEN_MENU)
            recyclerView = findViewById(R.id.menu_recyclerview);
        else
            recyclerView = findViewById(R.id.tvCategories);

        adapter = new CategoryAdapter(entryList);
        adapter.setUser(user);
        adapter.setTv(true);
        adapter.setProcessing(processing);
        // Only the exact value "on" enables the new EPG, unlike the case-insensitive bubble flags.
        String newEPG = configStore.retrieveConfigItem("config_tvnewepg");
        if(newEPG !=null && newEPG.equals("on")){
            adapter.setNewEPG(true);
        }else{
            adapter.setNewEPG(false);
        }

        recyclerView.setAdapter(adapter);
        if(usingCustom){
            completeCustomLayout(adapter);
        }else if(Constants.FLAT_MENU_STYLE2 && Constants.FLATTEN_MENU) {
            // Integer division truncates before each multiply: a 1920 px width gives 19*80=1520,
            // then 760 per column, then 7*95=665 px per item.
            int deviceWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
            int columnCount = 2;
            int modifiedWidth = deviceWidth / 100 * 80;
            int columnWidth = modifiedWidth / columnCount;
            int marginAdjust = columnWidth / 100 * 95;
            adapter.setPixelWidth(marginAdjust);
            // The span count of 2 must match columnCount above, or the item width will not fit the
            // columns.
            ImageGridLayoutManager glm = new ImageGridLayoutManager(this,2);
            // Asks the grid to prefetch 20 items.
            glm.setInitialPrefetchItemCount(20);
            recyclerView.setLayoutManager(glm);

            // Anchors media_item_name's right and end edges to the parent.
            recyclerView.setPadding(5, 5 ,5 ,5);
            View rootActivity = findViewById(R.id.rootactivity);
            ConstraintSet set = new ConstraintSet();
            set.clone((ConstraintLayout) rootActivity);
            set.connect(R.id.media_item_name, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
            set.connect(R.id.media_item_name, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
            set.applyTo((ConstraintLayout) rootActivity);
        }else if(Constants.FLATTEN_MENU){
            // Same arithmetic with three columns: 1920 px gives 1520, then 506, then 5*95=475 px
            // per item.
            int deviceWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
            int columnCount = 3;
            int modifiedWidth = deviceWidth / 100 * 80;
            int columnWidth = modifiedWidth / columnCount;
            int marginAdjust = columnWidth / 100 * 95;
            adapter.setPixelWidth(marginAdjust);
            GridLayoutManager glm = new GridLayoutManager(this,3);
            recyclerView.setLayoutManager(glm);

            recyclerView.setPadding(5, 5 ,5 ,5);
            View rootActivity = findViewById(R.id.rootactivity);
            ConstraintSet set = new ConstraintSet();
            set.clone((ConstraintLayout) rootActivity);
            // Anchors tvCategories' right and end edges to the parent so the grid spans to the
            // screen edge.
            set.connect(R.id.tvCategories, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
            set.connect(R.id.tvCategories, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
            set.applyTo((ConstraintLayout) rootActivity);
        }else {
            HorizontalLayoutManager horizontalLayout
                    = new HorizontalLayoutManager(

                    TvCategoriesActivity.this,
                    LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(horizontalLayout);
            // Resets to the start before the posted centring runs.
            horizontalLayout.scrollToPosition(0);
            if (!recyclerRunnerAdded) {
                final RecyclerView myRecycler = recyclerView;
                // Posting defers the measurement until after layout; if no child exists yet the
                // runnable does nothing and leaves the flag false.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        View firstChild = myRecycler.getChildAt(0);
                        if (firstChild != null) {
                            recyclerRunnerAdded = true;
                            //the first item has been laid out, so its width is known
                            final int itemWidth = firstChild.getWidth();
                            final int recyclerViewWidth = myRecycler.getWidth();

                            //offset that centres the first item
                            final int firstLeft = (recyclerViewWidth - itemWidth) / 2;
                            myRecycler.scrollBy(-firstLeft, 0);

                            // The snap helper is attached after the initial scroll and, through
                            // the flag, only once.
                            final SnapHelper snapHelper = new LinearSnapHelper();
                            snapHelper.attachToRecyclerView(myRecycler);
                        }
                    }
                });
            }
        }
        // Focus goes to the list so it can be navigated without touch.
        recyclerView.requestFocus();


        if(!triggerOnce){
            triggerOnce = true;
            //check if we should load the epg
            String lastLoadDate = configStore.retrieveConfigItem("last_epg_load_date");
            boolean loadEPG = true;
            if(lastLoadDate != null){
                try {
                    // Today passes through sortDate and is parsed back as dd/MM/yyyy, like the
                    // stored date, so both fall at midnight and the difference is whole days.
                    Date todaysDate = new SimpleDateFormat("dd/MM/yyyy").parse(configStore.sortDate(new Date()));
                    Date sortedLastDate = new SimpleDateFormat("dd/MM/yyyy").parse(lastLoadDate);

                    // Calculating the difference in milliseconds
                    long differenceInMilliSeconds = todaysDate.getTime() - sortedLastDate.getTime();
                    // One day later gives 86,400,000 ms, so 1 day and a reload; the same day or a
                    // later stored date gives 0 or less and no reload. Any parse error forces a
                    // reload.
                    long differenceInDays = (differenceInMilliSeconds / 1000L) / 86400L;
                    loadEPG = differenceInDays > 0;
                }catch (Exception ex){
                    loadEPG=true;
                }
            }
            if(loadEPG){
                try {
                    // Marks the adapter busy and shows the progress bar before starting the TV_EPG
                    // loader; processFinish(String, String) clears both.
                    processing = true;
                    adapter.setProcessing(processing);
                    UiHelper.addProgressBar(TvCategoriesActivity.this, R.id.rootactivity);
                    CategoryLoader categoryLoader = new CategoryLoader(TvCategoriesActivity.this, getFilesDir().getAbsolutePath(),
                            user, this, AppEnums.DataRequest.TV_EPG,-1);
                    categoryLoader.execute();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }
    }
}
