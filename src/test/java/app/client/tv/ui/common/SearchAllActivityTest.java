/*
 * Tests SearchAllActivity when started from the main menu's search box, from a custom layout's
 * search tile, and directly with a "search" extra. The tests check the results grid, a second
 * query, and which screen a film, series or channel result opens. The start helper runs the
 * activity through its lifecycle with window focus set, and open lays out the grid and clicks a
 * result's name. resetLayoutFlags restores the static MenuLayoutBuilder values and removes the
 * tvexo setting after each test, because static state outlives a test.
 */
package app.client.tv.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;

import net.mivitia.smv.players.TVPlay;
import net.mivitia.smv.players.TVPlayExo;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.LinkedList;

import app.client.player.main.ConfigStore;
import app.client.player.main.MenuLayoutBuilder;
import app.client.player.main.User;
import app.media.player.PanelTest;
import app.media.player.R;
import app.media.player.series.models.SeriesHeader;
import app.media.player.series.ui.DelayedSetupHost;
import app.media.player.ui.main.VodDetailActivity;
import app.shared.core.data.vod.VodMovie;

public class SearchAllActivityTest extends PanelTest {

    @After
    public void resetLayoutFlags() {
        // These static values persist between tests in the same process, so they are written back
        // here.
        MenuLayoutBuilder.gridRecyclerHeight = -1;
        MenuLayoutBuilder.gridRecyclerTextSize = -1;
        new ConfigStore().removeConfigItem("tvexo");
    }

    /** The stock screen (no custom-layout section) as the main menu's inline box starts it, with the results of "ou" shown (a film, a series, a channel). */
    private SearchAllActivity searchFromMenu() throws Exception {
        User user = signInAndLoad();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchAllActivity.class);
        intent.putExtra("user", user);
        intent.putExtra("search", "ou");
        SearchAllActivity activity = start(intent);
        // The adapter is set once the search finishes, so waiting for it means the results are
        // ready.
        waitFor(() -> activity.adapter != null);
        return activity;
    }

    /** Starts the screen; Robolectric's Activity.getCurrentFocus answers only what a test sets, so it is given the window's focus. */
    private static SearchAllActivity start(Intent intent) {
        ActivityController<SearchAllActivity> controller = Robolectric.buildActivity(SearchAllActivity.class, intent).create();
        shadowOf(controller.get()).setCurrentFocus(controller.get().getWindow().getCurrentFocus());
        return controller.start().postCreate(null).resume().visible().get();
    }

    /** Clicks the result at the position, as the remote's centre key does on its name. */
    private static void open(SearchAllActivity activity, int position) {
        // A custom search layout supplies its grid among the views it built, under "contentlist";
        // otherwise the grid is the stock vodMoviesList.
        RecyclerView grid = MenuLayoutBuilder.hasSearchAll ? (RecyclerView) activity.returnedViews.get("contentlist") : activity.findViewById(R.id.vodMoviesList);
        // Measuring and laying out at 1920×1080 creates the view holders, so
        // findViewHolderForAdapterPosition finds the position instead of returning null.
        grid.measure(1920, 1080);
        grid.layout(0, 0, 1920, 1080);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.name).performClick();
    }

    @Test
    public void menuBoxQueryShowsFilmsSeriesAndChannelsInTheGrid() throws Exception {
        SearchAllActivity activity = searchFromMenu();
        RecyclerView grid = activity.findViewById(R.id.vodMoviesList);
        // Three items show that films, series and channels are merged into one grid.
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    @Test
    public void searchTileOpensItsBoxWithResultsInTheCustomLayoutsGrid() throws Exception {
        SearchAllActivity activity = start(tileIntent(startSignedIn(), SearchAllActivity.class));

        ((SearchView) activity.returnedViews.get("search")).setQuery("harbour", true);
        // Submitting the query in the layout's own box runs the search that sets the adapter.
        waitFor(() -> activity.adapter != null);

        RecyclerView grid = (RecyclerView) activity.returnedViews.get("contentlist");
        // The activity's adapter must be the one attached to the layout's grid, not a separate
        // list.
        assertEquals(activity.adapter, grid.getAdapter());
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    @Test
    public void filmFoundFromTheMenusBoxOpensTheFilmScreen() {
        ViewGroup root = startSignedIn().findViewById(R.id.rootactivity);
        // Every SearchView directly under the root gets the query; submitting it starts
        // SearchAllActivity, whose recorded Intent is then started here.
        for (int i = 0; i < root.getChildCount(); i++)
            if (root.getChildAt(i) instanceof SearchView)
                ((SearchView) root.getChildAt(i)).setQuery("harbour", true);
        SearchAllActivity activity = start(shadowOf((Activity) root.getContext()).getNextStartedActivity());
        waitFor(() -> activity.adapter != null);
        open(activity, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VodDetailActivity.class.getName(), started.getComponent().getClassName());
        // The film keeps stream id 201 and the signed-in user through the click.
        assertEquals("201", ((VodMovie) started.getParcelableExtra("vodmovie")).getStream_id());
        assertEquals(USERNAME, ((User) started.getParcelableExtra("user")).getUsername());
    }

    @Test
    public void secondQueryFiltersTheResults() throws Exception {
        SearchAllActivity activity = searchFromMenu();
        SearchView box = activity.findViewById(R.id.vodMoviesListSearch);
        box.setQuery("news", true);
        // Idling the main looper runs the filter's posted work before the count is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, activity.adapter.getItemCount());
    }

    @Test
    public void seriesOpensItsSeasonsWithItsHeader() throws Exception {
        SearchAllActivity activity = searchFromMenu();
        open(activity, 1);
        // The seasons screen starts only after background work, so the test waits until an
        // activity is recorded; peeking leaves it to be read next.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DelayedSetupHost.class.getName(), started.getComponent().getClassName());
        assertEquals("301", ((SeriesHeader) started.getParcelableExtra("seriesheader")).getSeries_id());

        // one that a reload has removed since opens nothing
        new ConfigStore().dbStoreSeriesHeaders(new LinkedList<SeriesHeader>());
        // Runs AsyncTasks on the calling thread, so the lookup for the removed series is complete
        // once the looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        open(activity, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Null means the click on a removed series started no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void channelPlaysInThePlayerTheTvexoSettingChooses() throws Exception {
        SearchAllActivity activity = searchFromMenu();
        open(activity, 2);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // With no tvexo setting, a channel opens TVPlay and passes its stream id as "id".
        assertEquals(TVPlay.class.getName(), started.getComponent().getClassName());
        assertEquals("102", started.getStringExtra("id"));

        // Storing tvexo as "on" makes the same click open TVPlayExo; resetLayoutFlags removes the
        // setting afterwards.
        new ConfigStore().storeConfigItem("tvexo", "on");
        open(activity, 2);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(TVPlayExo.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
