/*
 * Shows the VOD category list. onCreate picks a layout from the Constants flags, reads the user
 * from the intent and starts a CategoryLoader, which reports back through
 * processFinish(LinkedList). That callback drops hidden categories and inserts two synthetic
 * entries. It then chooses the RecyclerView and layout manager using the same flags and binds a
 * CategoryAdapter. The usingCustom field set during layout inflation must be in place before the
 * callback runs, because it selects both the view id and the custom-layout path.
 */
package app.media.player.ui.main;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedList;

import net.mivitia.smv.utility.Constants;

import app.media.player.R;
import app.client.player.main.HorizontalLayoutManager;
import app.client.player.main.MenuLayoutBuilder;
import app.client.player.main.UiHelper;
import app.media.player.core.ui.NetworkStatus;
import app.client.player.main.User;
import app.client.player.main.ImageGridLayoutManager;
import app.client.player.main.CategoryLoader;
import app.client.player.main.AppEnums;
import com.dalnebex.app.TaskListener;
import app.media.player.ui.model.Category;
import com.brivetor.player.ui.adapter.CategoryAdapter;

public class VodCategoriesActivity extends AppCompatActivity implements TaskListener  {

    /**
     * Read from the "user" intent extra in onCreate, and null if the extra is absent; passed to
     * the loader, the adapter and the custom layout builder.
     */
    User user;

    /**
     * Set only by setContentView(); processFinish reads it to choose which RecyclerView to fill
     * and whether to finish the custom layout.
     */
    private boolean usingCustom =false;
    /**
     * Hands the root layout and the vodCategories list to MenuLayoutBuilder, then sets the "vod_"
     * image prefix before parseRemoteImages runs and flags the adapter as custom last.
     */
    private void completeCustomLayout(final CategoryAdapter mediaAdapter)
    {
        final ConstraintLayout mainlayout = findViewById(R.id.rootactivity);
        MenuLayoutBuilder.buildVODCatsLayout(mainlayout, this, this, user, (RecyclerView) findViewById(R.id.vodCategories), mediaAdapter);
        mediaAdapter.imagePrefix = "vod_";

        mediaAdapter.parseRemoteImages();
        mediaAdapter.customLayout = true;
    }

    /**
     * The custom layout needs the domain flag, a non-null URL and layout, and
     * MenuLayoutBuilder.hasVodCats all at once. Otherwise flat-menu style 2 gets activity_main_2,
     * and anything else gets the standard category layout.
     */
    private void setContentView()
    {
        // Inflate the layout for this activity
        try {
            if (Constants.CURRENT_DOMAIN.isUseCustomLayout() && Constants.CURRENT_DOMAIN.getCustomLayoutURL() != null && Constants.CURRENT_DOMAIN.getCustomLayout() != null
                    && MenuLayoutBuilder.hasVodCats)
            {
                setContentView(R.layout.activity_movie_categories_custom);
                usingCustom = true;
            }
            else
            {
                usingCustom = false;
                try {
                    if (Constants.FLATTEN_MENU && Constants.FLAT_MENU_STYLE2)
                        setContentView(R.layout.activity_main_2);
                    else
                        setContentView(R.layout.activity_movie_categories);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    // Rethrown, so the outer catch prints it a second time and the exception still
                    // fails onCreate.
                    throw ex;
                }

            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            throw ex;
        }
    }
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        // Must come before any findViewById call, since rootactivity only exists once a layout is
        // inflated.
        setContentView();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        user = getIntent().getParcelableExtra("user");
        // Runs after inflation because it takes the root view.
        Constants.handleLAFOverLoad(findViewById(R.id.rootactivity), user);

        try {
            // The result comes back asynchronously to this activity's processFinish. A failure to
            // start is only printed, which leaves the screen without a list.
            new CategoryLoader(this, getFilesDir().getAbsolutePath(),
                    user, this, AppEnums.DataRequest.VOD_CATEGORIES, -1).execute(new String[0]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    @Override
    protected void onPostResume() {

        super.onPostResume();
        // Repeated on every resume. The user info box is tinted by connectivity only for the
        // premium look, and only when the inflated layout contains that view.
        UiHelper.HideBars(
                getWindow(), false);
        if (Constants.LAF_PREMIUM) {
            LinearLayoutCompat userInfoLayout = findViewById(R.id.mainmenu_userinfolayout);
            if (userInfoLayout != null) {
                if (NetworkStatus.isConnected())
                    userInfoLayout.setBackgroundResource(R.drawable.messageinfoboxgreen);
                else
                    userInfoLayout.setBackgroundResource(R.drawable.messageinfobox);

            }
        }
    }
    /**
     * Becomes true only inside the posted runnable once a child exists, so a run that finds no
     * child leaves a later callback free to post again.
     */
    private boolean recyclerRunnerAdded =false;
    @Override
    public void processFinish(final String category, String categoryname)
    {
    }

    @Override
    public void processFinish(LinkedList output)
    {


        // Hidden entries are gathered first and removed afterwards, because removing from the list
        // while iterating it would throw ConcurrentModificationException.
        LinkedList<Category> toremove = new LinkedList<>();
        for (Category cat : (LinkedList<Category>) output)
            if (cat.isHidden())
                toremove.add(cat);
        for (Category cat : toremove)
            output.remove(cat);

        Category recent = new Category();;
        recent.setCategoryId("lastmonth");recent.setCategoryName("Recently Added");
        // Inserting at index 1 and then 2 puts both synthetic entries right after the first
        // category; with no category left they are the whole list.
        output.add(Math.min(1, output.size()),recent);

        // Example: [A, B, C] becomes [A, Recent, B, C] and then [A, Recent, Random, B, C]; an
        // empty list gives [Recent] and then [Recent, Random].
        recent = new Category();;
        recent.setCategoryId("random");recent.setCategoryName("Random Movie Night");
        output.add(Math.min(2, output.size()),recent);


        // Matches setContentView's choice: menu_recyclerview is used only for the non-custom flat
        // style 2 layout.
        RecyclerView mediaView = null;
                if (!usingCustom && Constants.FLAT_MENU_STYLE2 && Constants.FLATTEN_MENU)
                    mediaView = findViewById(R.id.menu_recyclerview);
                else
                mediaView = findViewById(R.id.vodCategories);
        final CategoryAdapter mediaAdapter = new CategoryAdapter(output);
        mediaAdapter.setUser(user);
        mediaView.setAdapter(mediaAdapter);
        if (usingCustom)
        {
            completeCustomLayout(mediaAdapter);
        }
        else {
            if (Constants.FLAT_MENU_STYLE2 && Constants.FLATTEN_MENU)
            {
                // Integer math runs left to right and truncates at each division. For example,
                // 1920 px gives 1920/100=19, ×80=1520, /2=760, /100=7, ×95=665 per item across two
                // columns.
                mediaAdapter.setPixelWidth(getApplicationContext().getResources().getDisplayMetrics().widthPixels / 100 * 80/ 2 / 100 * 95);
                mediaView.setLayoutManager(new ImageGridLayoutManager(this, 2));
                mediaView.setPadding(5, 5, 5, 5);
                // Clones the root's constraints, pins the item name's right and end edges to the
                // parent, then writes them back.
                ConstraintSet set = new ConstraintSet();
                set.clone((ConstraintLayout) findViewById(R.id.rootactivity));
                set.connect(R.id.media_item_name, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
                set.connect(R.id.media_item_name, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
                set.applyTo((ConstraintLayout) findViewById(R.id.rootactivity));
                mediaView.setHasFixedSize(true);
            }
            else if (Constants.FLATTEN_MENU) {
                // Same formula for three columns: 1920 px gives 19×80=1520, /3=506, /100=5,
                // ×95=475.
                mediaAdapter.setPixelWidth(getApplicationContext().getResources().getDisplayMetrics().widthPixels / 100 * 80/ 3 / 100 * 95);
                mediaView.setLayoutManager(new GridLayoutManager(this, 3));
                mediaView.setPadding(5, 5, 5, 5);
                ConstraintSet set = new ConstraintSet();
                set.clone((ConstraintLayout) findViewById(R.id.rootactivity));
                set.connect(R.id.vodCategories, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
                set.connect(R.id.vodCategories, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
                set.applyTo((ConstraintLayout) findViewById(R.id.rootactivity));
            }
            else {

                // The default, non-flat menu is a single horizontal row that starts at the first
                // category.
                HorizontalLayoutManager layoutManager = new HorizontalLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                mediaView.setLayoutManager(layoutManager);
                layoutManager.scrollToPosition(0);
                final RecyclerView recycler = mediaView;

                // Once the first item is laid out, center it and attach snapping
                if (!recyclerRunnerAdded)
                    mediaView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Returns without setting the flag when nothing is laid out yet.
                            if (recycler.getChildAt(0) == null)
                                return;

                            recyclerRunnerAdded = true;
                            int viewWidth = recycler.getWidth();
                            int childWidth = recycler.getChildAt(0).getWidth();
                            // Half the spare width. For example, a 1000 px list with a 300 px
                            // child scrolls by −350, so the first item sits centred.
                            int offset = (viewWidth - childWidth) / 2;
                            recycler.scrollBy(-offset, 0);
                            // Snapping is attached only after the centring scroll.
                            new LinearSnapHelper().attachToRecyclerView(recycler);
                        }
                    });

            }
        }

        // Applied to every layout path, and the list then takes focus.
        mediaView.setHasFixedSize(true);
        mediaView.requestFocus();

    }

}
