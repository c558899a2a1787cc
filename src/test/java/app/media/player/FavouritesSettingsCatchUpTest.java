/*
 * Drives the signed-in program through its main-menu tiles and checks what each opened screen
 * does. The favourites screen's first three tiles start the tv guide, the film list and the series
 * list, each with a "favourites" extra of "true", and its last tile reloads the data behind a
 * progress dialog. The settings screen's new-guide switch changes which guide the favourites tv
 * tile starts. The VPN screen shows whatever NetworkStatus.isConnected reports, and the catch-up
 * screen lists the archived programmes of a clicked channel. Every test signs in afresh through
 * PanelTest, so each one starts from the state that sign-in and load leave.
 */
package app.media.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.dalnebex.app.ui.main.OldEpgActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.client.player.main.ConfigStore;
import app.media.player.catchup.ui.CatchUpActivity;
import app.media.player.core.epg.NewEpgActivity;
import app.media.player.core.ui.NetworkStatus;
import app.media.player.core.ui.SettingsActivity;
import app.media.player.favourites.FavouritesActivity;
import app.media.player.series.ui.SeriesListActivity;
import app.media.player.ui.main.MainActivity;
import app.media.player.ui.main.VodListActivity;

/** Favourites, settings, catch-up and VPN status, each opened from its main-menu tile. */
public class FavouritesSettingsCatchUpTest extends PanelTest {

    /** The Intent each of the favourites screen's tiles starts (tv, films, series; not the reload tile after them). */
    private static List<Intent> clickTiles(Activity screen) {
        List<Intent> started = new ArrayList<>();
        // subList(0, 3) throws if the screen has fewer than three tiles; the fourth, the reload
        // tile, is left out because it starts no activity and click would give null for it.
        for (View tile : tiles(screen).subList(0, 3))
            started.add(click(screen, tile));
        return started;
    }

    @Test
    public void favsTileOpensTheScreenWhoseTilesOpenTheListsInFavouritesMode() {
        // Indexes 0, 1 and 2 follow the order tiles() gives, so a reordered layout shows up here
        // as a class mismatch.
        List<Intent> started = clickTiles(openFromMenu(FavouritesActivity.class));
        assertEquals(OldEpgActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals(VodListActivity.class.getName(), started.get(1).getComponent().getClassName());
        assertEquals(SeriesListActivity.class.getName(), started.get(2).getComponent().getClassName());
        for (Intent intent : started)
            assertEquals("true", intent.getStringExtra("favourites"));
    }

    @Test
    public void favouritesReloadTileReloadsTheData() {
        FavouritesActivity screen = openFromMenu(FavouritesActivity.class);
        ConfigStore store = new ConfigStore();
        // Storing an empty list first means the count of six at the end can only come from this
        // reload writing the streams again.
        store.storeLiveStreams(new LinkedList<>());
        // Reset so the wait below matches this reload's toast and not one left over from sign-in.
        ShadowToast.reset();
        List<View> tiles = tiles(screen);
        // The last clickable child is the reload tile, and it must start no activity.
        assertNull(click(screen, tiles.get(tiles.size() - 1)));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitFor(() -> "Data reloaded".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Six is the number of live streams the reload writes back from the panel for this
        // account.
        assertEquals(6, store.loadLiveStreams(null, null).size());
    }

    @Test
    public void settingsTilesNewGuideSwitchMakesTheFavouritesTvTileOpenTheNewGuide() {
        MainActivity main = startSignedIn();
        // The same MainActivity serves both tiles, so the favourites screen opened afterwards
        // reads the setting the switch stored.
        Switch newGuide = start(SettingsActivity.class, tileIntent(main, SettingsActivity.class)).findViewById(R.id.settings_tvnewepg);
        newGuide.performClick();
        List<Intent> started = clickTiles(start(FavouritesActivity.class, tileIntent(main, FavouritesActivity.class)));
        assertEquals(NewEpgActivity.class.getName(), started.get(0).getComponent().getClassName());
    }

    @Test
    public void vpnTileOpensTheMachinesVpnStatus() {
        NetworkStatus screen = openFromMenu(NetworkStatus.class);
        // The status screen's content view holds its TextView as the first child.
        TextView status = (TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // The expected text depends on the machine running the test, so it is picked with
        // NetworkStatus.isConnected rather than fixed.
        assertEquals(screen.getString(NetworkStatus.isConnected() ? R.string.vpn_connected : R.string.vpn_not_connected), status.getText().toString());
    }

    @Test
    public void catchupTileShowsTheChosenChannelsArchivedProgrammes() {
        CatchUpActivity screen = openFromMenu(CatchUpActivity.class);
        ListView channels = screen.findViewById(R.id.catchup_channels);
        // The channel adapter is set only once the catch-up data has loaded, so the test waits for
        // it before reading.
        waitFor(() -> channels.getAdapter() != null);
        assertEquals("Capital News", channels.getAdapter().getItem(0));
        // Clicking the first channel loads its archive into the second list, which again gets its
        // adapter later.
        shadowOf(channels).performItemClick(0);
        ListView programmes = screen.findViewById(R.id.catchup_programmes);
        waitFor(() -> programmes.getAdapter() != null);
        assertEquals(2, programmes.getAdapter().getCount());
        // Each item ends in title, newline, description; endsWith and contains allow for text such
        // as a time before the title.
        assertTrue(((String) programmes.getAdapter().getItem(0)).endsWith("Morning Briefing\nThe news as it broke overnight."));
        assertTrue(((String) programmes.getAdapter().getItem(1)).contains("Business Today\nMarkets, money & the week ahead."));
    }
}
