/*
 * Series categories screen. onCreate works out whether the custom layout applies and requests the
 * categories. processFinish drops the hidden ones, wraps the rest in a CategoryAdapter flagged for
 * series, then either lets MenuLayoutBuilder arrange the list or uses a horizontal row.
 * usingCustom is computed once in onCreate and read later in processFinish.
 */
package app.media.player.series.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedList;

import net.mivitia.smv.utility.Constants;

import app.media.player.R;
import app.client.player.main.AppEnums;
import app.client.player.main.CategoryLoader;
import app.client.player.main.HorizontalLayoutManager;
import app.client.player.main.MenuLayoutBuilder;
import app.client.player.main.User;
import app.client.player.main.UiHelper;
import app.media.player.ui.model.Category;
import com.brivetor.player.ui.adapter.CategoryAdapter;
import com.dalnebex.app.TaskListener;

/**
 * The series categories (the Series tile), shown as the film categories are; a category opens
 * SeriesListActivity. The layout's "seriescats" section styles the custom variant.
 */
public class SeriesActivity extends AppCompatActivity implements TaskListener {

    private User user;
    private boolean usingCustom = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series);
        UiHelper.HideBars(getWindow(), false);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Requires the custom layout on, its URL and content present, and a seriescats section.
        usingCustom = Constants.CURRENT_DOMAIN.isUseCustomLayout() && Constants.CURRENT_DOMAIN.getCustomLayoutURL() != null && Constants.CURRENT_DOMAIN.getCustomLayout() != null
                && MenuLayoutBuilder.hasSeriesCats;
        user = getIntent().getParcelableExtra("user");
        Constants.handleLAFOverLoad(findViewById(R.id.rootactivity), user);
        new CategoryLoader(this, getFilesDir().getAbsolutePath(), user, this, AppEnums.DataRequest.SERIES_CATEGORIES, -1).execute();
    }

    @Override
    public void processFinish(String category, String categoryname) {
    }

    @Override
    public void processFinish(LinkedList output) {
        LinkedList<Category> toremove = new LinkedList<>();
        // Every element is cast to Category. Hidden ones are collected first and removed
        // afterwards, because removing during the for-each would throw
        // ConcurrentModificationException.
        for (Category cat : (LinkedList<Category>) output)
            if (cat.isHidden())
                toremove.add(cat);
        // The hidden entries are removed from output itself, which is the list the adapter then
        // wraps.
        output.removeAll(toremove);

        RecyclerView mediaView = findViewById(R.id.seriescategories);
        CategoryAdapter mediaAdapter = new CategoryAdapter(output);
        mediaAdapter.setUser(user);
        // The series flag tells the adapter these are series categories rather than film ones.
        mediaAdapter.setSeries(true);
        mediaView.setAdapter(mediaAdapter);
        if (usingCustom) {
            // The builder runs before the adapter's image prefix and customLayout flag are set.
            MenuLayoutBuilder.buildSeriesCatsLayout((ConstraintLayout) findViewById(R.id.rootactivity), this, this, user, mediaView, mediaAdapter);
            mediaAdapter.imagePrefix = "series_";
            mediaAdapter.parseRemoteImages();
            mediaAdapter.customLayout = true;
        } else {
            // Without the custom layout the categories form a single horizontal row.
            mediaView.setLayoutManager(new HorizontalLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        }
        // Focus goes to the category list once it is filled.
        mediaView.requestFocus();
    }
}
