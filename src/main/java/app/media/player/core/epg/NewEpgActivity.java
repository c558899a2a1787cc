/*
 * Builds the new programme guide. It chooses the guide settings, lays out a half-hourly time bar,
 * then loads the channels and hands them to TvChannelListAdapter. onCreate computes timelineStart,
 * nameWidth and minuteWidth once and gives the same three values to the adapter, so programme
 * blocks line up with the time bar labels. The load asks for either the favourites list or the
 * channels of the given category, and processFinish attaches the adapter when the result arrives.
 */
package app.media.player.core.epg;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

import net.mivitia.smv.utility.Constants;

import app.media.player.R;
import app.client.player.main.AppEnums;
import app.client.player.main.CategoryLoader;
import app.client.player.main.MenuLayoutBuilder;
import app.client.player.main.UiHelper;
import app.client.player.main.User;
import com.brivetor.player.ui.adapter.TvChannelListAdapter;
import com.dalnebex.app.TaskListener;
import com.dalnebex.app.ui.model.ErrorItem;

/**
 * The new guide: the channels of a category ("categoryid"), or the favourite channels when
 * "favourites" is "true", each with its programmes along a time line that starts at the current
 * half hour. Colours and sizes come from the custom layout's "newepg" section when it has one.
 */
public class NewEpgActivity extends AppCompatActivity implements TaskListener {

    /**
     * Passed both to the loader and to the adapter.
     */
    User user;
    private boolean favourites = false;
    private NewEpgSettings settings;
    /**
     * Milliseconds of the current time truncated to the last half hour; the time bar and the
     * adapter both measure from it.
     */
    private long timelineStart;
    private int nameWidth;
    /**
     * Pixels per minute of programme; a float, so widths are not rounded until a label's size is
     * cast to int.
     */
    private float minuteWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newepg);
        UiHelper.HideBars(getWindow(), false);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        user = getIntent().getParcelableExtra("user");
        favourites = "true".equals(getIntent().getStringExtra("favourites"));

        // The custom settings are used only when the custom layout is on, its URL and content are
        // present and it has a newepg section; otherwise every default applies.
        if (Constants.CURRENT_DOMAIN.isUseCustomLayout() && Constants.CURRENT_DOMAIN.getCustomLayoutURL() != null
                && Constants.CURRENT_DOMAIN.getCustomLayout() != null && MenuLayoutBuilder.hasnewepg)
            settings = MenuLayoutBuilder.buildNewEPG();
        else
            settings = new NewEpgSettings();
        View root = findViewById(R.id.rootactivity);
        root.setBackgroundColor(settings.EPGBACKGROUND_COLOR);
        root.setPadding(settings.EPGPADDINGLEFT, settings.EPGPADDINGTOP, settings.EPGPADDINGRIGHT, settings.EPGPADDINGBOTTOM);

        // the time bar: a label every half hour over the programmes' part of the width
        timelineStart = System.currentTimeMillis() / 1800000L * 1800000L;
        // The integer division above truncates, so 10:47 gives a start of 10:30. The usable width
        // leaves out the root's side padding; a quarter goes to channel names and the rest spans
        // the time scale. With 1920 px, no padding and 120 minutes, nameWidth is 480 and
        // minuteWidth is (1920 - 480) / 120 = 12.
        int width = getResources().getDisplayMetrics().widthPixels - settings.EPGPADDINGLEFT - settings.EPGPADDINGRIGHT;
        nameWidth = width / 4;
        minuteWidth = (width - nameWidth) / settings.EPGDEFAULT_TIME_SCALE;
        LinearLayout timeBar = findViewById(R.id.epgTimeBar);
        // The left padding of nameWidth puts the first label over the programme area rather than
        // over the names column.
        timeBar.setPadding(nameWidth, 0, 0, 0);
        // Adds one label per half hour until the scale ends. 120 minutes gives four labels: start,
        // +30, +60 and +90.
        for (long time = timelineStart; time < timelineStart + settings.EPGDEFAULT_TIME_SCALE * 60000; time += 1800000L) {
            TextView label = new TextView(this);
            label.setText(new SimpleDateFormat("HH:mm", Locale.US).format(new Date(time)));
            label.setTextColor(settings.EPGTIME_FONT_COLOUR);
            label.setTextSize(settings.EPGTIME_FONT_SIZE);
            // Each label is 30 minutes of the grid wide, e.g. 30 * 12 = 360 px, so the labels line
            // up with the adapter's programme widths.
            timeBar.addView(label, new LinearLayout.LayoutParams((int) (30 * minuteWidth), settings.EPGTIMEBAR_HEIGHT));
        }
        ((RecyclerView) findViewById(R.id.epgChannels)).setLayoutManager(new LinearLayoutManager(this));

        // The favourites request takes "-1" as its id; otherwise the "categoryid" extra selects
        // the category.
        new CategoryLoader(this, getFilesDir().getAbsolutePath(), user, this,
                favourites ? AppEnums.DataRequest.FAVOURITES_TV : AppEnums.DataRequest.TV_LIVE_STREAMS,
                favourites ? "-1" : getIntent().getStringExtra("categoryid")).execute();
    }

    @Override
    public void processFinish(LinkedList result) {
        // a failed load leaves the screen empty
        if (result.size() > 0 && result.getFirst() instanceof ErrorItem)
            return;
        // Any other result, including an empty list, is shown with the geometry computed in
        // onCreate.
        TvChannelListAdapter adapter = new TvChannelListAdapter(result);
        adapter.setUser(user);
        adapter.setFavourites(favourites);
        adapter.setNewEpgSettings(settings, timelineStart, nameWidth, minuteWidth);
        RecyclerView channelList = findViewById(R.id.epgChannels);
        channelList.setAdapter(adapter);
        // Focus goes to the channel list once it has its adapter.
        channelList.requestFocus();
    }

    @Override
    public void processFinish(String first, String second) {
    }
}
