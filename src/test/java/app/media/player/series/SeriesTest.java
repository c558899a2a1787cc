/*
 * Drives the series screens as a user would, from the category list down to the player, with both
 * the stock and the custom layout. Each step clicks a row in a RecyclerView, then starts the
 * activity that click recorded. The helpers row, grid and name fetch laid-out holders and their
 * labels. walk chains them through four screens and checks the category id, list contents, watched
 * marks in ConfigStore and the media URI the player opens. The tests share the static
 * EpisodeViewHolder.customLayout flag and Constants.CURRENT_DOMAIN, and watched marks are seeded
 * in ConfigStore before the screen that reads them starts.
 */
package app.media.player.series;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.videolan.libvlc.MediaPlayer;


import net.mivitia.smv.players.TVPlay;
import net.mivitia.smv.utility.Constants;

import app.client.player.main.ConfigStore;
import app.client.player.main.User;
import app.media.player.PanelTest;
import app.media.player.R;
import app.media.player.favourites.FavouritesActivity;
import app.media.player.series.ui.DelayedSetupHost;
import app.media.player.series.ui.SeriesActivity;
import app.media.player.series.ui.SeriesListActivity;
import app.media.player.ui.main.MainActivity;
import com.galdevex.app.ui.activity.SeriesOverviewActivity;
import com.galdevex.app.ui.adapter.EpisodeViewHolder;
import com.galdevex.app.ui.adapter.SeriesHeaderAdapter;

/** Series: the categories, a category's series, a series' seasons, a season's episodes, one played. */
public class SeriesTest extends PanelTest {

    /**
     * EpisodeViewHolder.customLayout is static, and the custom-layout test asserts it ends up
     * true; resetting it after every test keeps that value out of the tests that follow in the
     * same JVM.
     */
    @After
    public void resetEpisodeLayout() {
        EpisodeViewHolder.customLayout = false;
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that isn't laid out, so the holder is
     * looked up only after the wait; no scrolling is done, so position must be among the rows the
     * list lays out first.
     */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** The screen's grid, once its list has come (the custom layout builds it then). */
    private static RecyclerView grid(Activity screen) {
        // The grid has no fixed id, so it is found by type under rootactivity, and only after it
        // exists.
        waitFor(() -> find(screen.findViewById(R.id.rootactivity), RecyclerView.class) != null);
        return find(screen.findViewById(R.id.rootactivity), RecyclerView.class);
    }

    /**
     * Series and season rows both carry an R.id.name TextView, so one helper reads either.
     */
    private static String name(RecyclerView.ViewHolder holder) {
        return ((TextView) holder.itemView.findViewById(R.id.name)).getText().toString();
    }

    /** Drama, its first series, its first season, its first episode played; returns the series list, seasons and episodes screens. */
    private Activity[] walk(SeriesActivity categories) throws Exception {
        // Row 0 of the category list must carry category id "20" in the Intent its click records.
        row(categories.findViewById(R.id.seriescategories), 0).itemView.performClick();
        // getNextStartedActivity takes the Intent off Robolectric's queue, so each one is read
        // once, right after the click that made it.
        Intent intent = shadowOf(categories).getNextStartedActivity();
        assertEquals("20", intent.getStringExtra("categoryid"));

        SeriesListActivity list = start(SeriesListActivity.class, intent);
        RecyclerView grid = grid(list);
        assertEquals("Lighthouse Keepers", name(row(grid, 0)));
        assertEquals(2, grid.getAdapter().getItemCount());
        row(grid, 0).itemView.findViewById(R.id.name).performClick();

        // The seasons screen's list has the fixed id seriesHeaderList, unlike the grids that are
        // found by type.
        DelayedSetupHost seasons = start(DelayedSetupHost.class, shadowOf(list).getNextStartedActivity());
        RecyclerView seasonList = seasons.findViewById(R.id.seriesHeaderList);
        assertEquals("Season 1", name(row(seasonList, 0)));
        assertEquals(2, seasonList.getAdapter().getItemCount());
        row(seasonList, 0).itemView.findViewById(R.id.name).performClick();

        SeriesOverviewActivity episodes = start(SeriesOverviewActivity.class, shadowOf(seasons).getNextStartedActivity());
        RecyclerView episodeList = grid(episodes);
        // The cast holds only while the episode list binds row 0 with EpisodeViewHolder.
        EpisodeViewHolder first = (EpisodeViewHolder) row(episodeList, 0);
        assertEquals("1. The Lamp", first.title.getText().toString());
        // One click does two things: it marks the episode watched and it records the player
        // Intent, which is read further down.
        first.itemView.performClick();
        // Row 0 is looked up again because the click may rebind the row to another holder.
        assertEquals(View.VISIBLE, ((EpisodeViewHolder) row(episodeList, 0)).tickImage.getVisibility());
        // getFirst throws on an empty result, so a missing mark ends the test with an exception
        // rather than a failed assertion.
        assertEquals("3011", new ConfigStore().loadWatched(2, "301_1").getFirst());

        // Starting TVPlay with the episodes screen's Intent makes MediaPlayer.getLast return the
        // player that opened the media; the path ends in the same id, 3011, as the mark above.
        start(TVPlay.class, shadowOf(episodes).getNextStartedActivity());
        assertEquals(SERVER + "/series/tester/secret1/3011.mkv", MediaPlayer.getLast().getMedia().getUri().toString());
        // The order is list, seasons, episodes, so callers use screens[1] for the seasons screen.
        return new Activity[]{list, seasons, episodes};
    }

    @Test
    public void stockScreensLeadFromTheCategoriesToAPlayingEpisode() throws Exception {
        User user = signInAndLoad();
        // A null custom layout makes the screens fall back to their stock layouts; the User is
        // passed by hand instead of coming through the menu.
        Constants.CURRENT_DOMAIN.setCustomLayout(null);
        Activity[] screens = walk(start(SeriesActivity.class, new Intent(RuntimeEnvironment.getApplication(), SeriesActivity.class).putExtra("user", user)));
        // The seasons screen's seriesTitle shows the series chosen in the list.
        assertEquals("Lighthouse Keepers", ((TextView) screens[1].findViewById(R.id.seriesTitle)).getText().toString());
    }

    @Test
    public void seriesTileLeadsThroughTheCustomScreensToAPlayingEpisode() throws Exception {
        // openFromMenu keeps the domain's custom layout in place, so the episode holders switch to
        // it.
        Activity[] screens = walk(openFromMenu(SeriesActivity.class));
        assertTrue(EpisodeViewHolder.customLayout);

        // after the layout pass the seasons' adapter scrolls with the grid the list uses ("gec" 4)
        RecyclerView seasonList = screens[1].findViewById(R.id.seriesHeaderList);
        // The adapter's manager is compared by identity, so it must return the very instance the
        // list uses.
        GridLayoutManager grid = ((SeriesHeaderAdapter) seasonList.getAdapter()).getGridLayoutManager();
        assertSame(seasonList.getLayoutManager(), grid);
        assertEquals(4, grid.getSpanCount());
    }

    @Test
    public void aSeasonShowsItsWatchedTickUntilItsMarksAreRemoved() throws Exception {
        User user = signInAndLoad();
        ConfigStore store = new ConfigStore();
        // The mark is stored before the seasons screen starts, so it is already there when the
        // rows are bound.
        store.storeWatched(2, "301_1", "3012");
        // The header of series "301" goes in as the "seriesheader" extra, so the seasons screen
        // opens without the category and series screens.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DelayedSetupHost.class).putExtra("user", user)
                .putExtra("seriesheader", store.loadSeriesHeaders("series_id = ?", new String[]{"301"}).getFirst());
        DelayedSetupHost seasons = start(DelayedSetupHost.class, intent);
        RecyclerView list = seasons.findViewById(R.id.seriesHeaderList);
        // Row 0 is the season with the stored mark and row 1 the one without; INVISIBLE keeps the
        // tick's space in the row.
        SeriesHeaderAdapter.SeriesHeaderHolder watched = (SeriesHeaderAdapter.SeriesHeaderHolder) row(list, 0);
        SeriesHeaderAdapter.SeriesHeaderHolder unwatched = (SeriesHeaderAdapter.SeriesHeaderHolder) row(list, 1);
        assertEquals(View.VISIBLE, watched.tickImage.getVisibility());
        assertEquals(View.INVISIBLE, unwatched.tickImage.getVisibility());
        // A false return means no listener took the long press: an unwatched season offers nothing
        // to remove.
        assertFalse(unwatched.textView.performLongClick());

        // the episodes screen ticks the watched episode only
        watched.textView.performClick();
        // The watched season's click opens its episodes.
        SeriesOverviewActivity episodes = start(SeriesOverviewActivity.class, shadowOf(seasons).getNextStartedActivity());
        RecyclerView episodeList = episodes.findViewById(R.id.episodeList);
        // The single stored id matches the second episode row, so only row 1 is ticked.
        assertEquals(View.INVISIBLE, ((EpisodeViewHolder) row(episodeList, 0)).tickImage.getVisibility());
        assertEquals(View.VISIBLE, ((EpisodeViewHolder) row(episodeList, 1)).tickImage.getVisibility());

        // On a watched season the long press is taken and opens an AlertDialog, whose positive
        // button removes the season's marks.
        assertTrue(watched.textView.performLongClick());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Removal is awaited in the store, and the tick is then checked on the same holder as
        // before the dialog.
        waitFor(() -> store.loadWatched(2, "301_1").isEmpty());
        assertEquals(View.INVISIBLE, watched.tickImage.getVisibility());
    }

    @Test
    public void aWatchedSeasonsTickShowsThePicture() {
        SeriesActivity categories = openFromMenu(SeriesActivity.class);
        // The mark is stored after the categories screen starts but before the seasons screen,
        // which is enough because the seasons read it when their rows are bound.
        new ConfigStore().storeWatched(2, "301_1", "3012");
        row(categories.findViewById(R.id.seriescategories), 0).itemView.performClick();
        SeriesListActivity list = start(SeriesListActivity.class, shadowOf(categories).getNextStartedActivity());
        row(grid(list), 0).itemView.findViewById(R.id.name).performClick();
        DelayedSetupHost seasons = start(DelayedSetupHost.class, shadowOf(list).getNextStartedActivity());
        ImageView tick = ((SeriesHeaderAdapter.SeriesHeaderHolder) row(seasons.findViewById(R.id.seriesHeaderList), 0)).tickImage;
        assertEquals(View.VISIBLE, tick.getVisibility());
        // A non-null drawable shows the tick has an image, not just a visible, empty ImageView.
        assertNotNull(tick.getDrawable());
    }

    @Test
    public void aSeriesLongPressedInItsGridShowsInTheFavouriteSeries() throws Exception {
        MainActivity main = startSignedIn();
        SeriesActivity categories = start(SeriesActivity.class, tileIntent(main, SeriesActivity.class));
        row(categories.findViewById(R.id.seriescategories), 0).itemView.performClick();
        SeriesListActivity drama = start(SeriesListActivity.class, shadowOf(categories).getNextStartedActivity());
        // Row 1's long press must be taken; that series becomes the only favourite checked below.
        assertTrue(row(grid(drama), 1).itemView.findViewById(R.id.name).performLongClick());

        FavouritesActivity favourites = start(FavouritesActivity.class, tileIntent(main, FavouritesActivity.class));
        // The favourites screen's series list must hold only the long-pressed series, as one row.
        SeriesListActivity list = start(SeriesListActivity.class, tileIntent(favourites, SeriesListActivity.class));
        RecyclerView grid = grid(list);
        assertEquals("Quiet Street", name(row(grid, 0)));
        assertEquals(1, grid.getAdapter().getItemCount());
    }
}
