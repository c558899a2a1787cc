package app.media.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.dalnebex.app.TaskListener;
import com.dalnebex.app.ui.main.OldEpgActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.client.player.main.AppEnums;
import app.client.player.main.CategoryLoader;
import app.client.player.main.ConfigStore;
import app.client.player.main.User;
import app.client.tv.live.models.ChannelItem;
import app.media.player.catchup.ui.CatchUpActivity;
import app.media.player.core.epg.NewEpgActivity;
import app.media.player.core.ui.NetworkStatus;
import app.media.player.core.ui.SettingsActivity;
import app.media.player.favourites.FavouritesActivity;
import app.media.player.series.ui.SeriesListActivity;
import app.media.player.ui.main.VodListActivity;

public class FavouritesSettingsCatchUpTest extends PanelTest {

    private static Intent withUser(User user) {
        return new Intent().putExtra("user", user);
    }

    /** The activity each of the favourites screen's tiles (tv, films, series; not the reload tile after them) starts. */
    private static ArrayList<Intent> clickTiles(FavouritesActivity screen) {
        ArrayList<Intent> started = new ArrayList<>();
        ViewGroup root = screen.findViewById(R.id.rootactivity);
        for (int i = 0; i < root.getChildCount() && started.size() < 3; i++) {
            View child = root.getChildAt(i);
            if (child.hasOnClickListeners()) {
                child.performClick();
                started.add(shadowOf(screen).getNextStartedActivity());
            }
        }
        return started;
    }

    private static LinkedList favouriteChannels(User user) {
        final LinkedList[] answer = {null};
        new CategoryLoader(new TaskListener() {
            public void processFinish(LinkedList output) {
                answer[0] = output;
            }

            public void processFinish(String first, String second) {
            }
        }, RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath(), user, RuntimeEnvironment.getApplication(), AppEnums.DataRequest.FAVOURITES_TV, -1).execute();
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void favouritesTilesOpenTheListsInFavouritesModeAndAToggledChannelComesAndGoes() throws Exception {
        User user = signInAndLoad();
        ArrayList<Intent> started = clickTiles(Robolectric.buildActivity(FavouritesActivity.class, withUser(user)).setup().get());
        assertEquals(3, started.size());
        assertEquals(OldEpgActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals(VodListActivity.class.getName(), started.get(1).getComponent().getClassName());
        assertEquals(SeriesListActivity.class.getName(), started.get(2).getComponent().getClassName());
        for (Intent intent : started)
            assertEquals("true", intent.getStringExtra("favourites"));

        ConfigStore store = new ConfigStore();
        assertTrue(store.toggleFavourite("tv", "103"));
        LinkedList favourites = favouriteChannels(user);
        assertEquals(1, favourites.size());
        assertEquals("Pitch Sport 1", ((ChannelItem) favourites.getFirst()).getName());
        assertFalse(store.toggleFavourite("tv", "103"));
        assertTrue(favouriteChannels(user).isEmpty());
    }

    @Test
    public void favouritesReloadTileReloadsTheData() {
        FavouritesActivity screen = openFromMenu(FavouritesActivity.class);
        ConfigStore store = new ConfigStore();
        store.storeLiveStreams(new LinkedList<>());
        ShadowToast.reset();
        List<View> tiles = tiles(screen);
        assertNull(click(screen, tiles.get(tiles.size() - 1)));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitFor(() -> "Data reloaded".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(6, store.loadLiveStreams(null, null).size());
    }

    @Test
    public void newGuideSwitchMakesTheFavouritesTvTileOpenTheNewGuide() throws Exception {
        User user = signIn();
        Switch newGuide = Robolectric.buildActivity(SettingsActivity.class, withUser(user)).setup().get().findViewById(R.id.settings_tvnewepg);
        newGuide.performClick();
        ArrayList<Intent> started = clickTiles(Robolectric.buildActivity(FavouritesActivity.class, withUser(user)).setup().get());
        assertEquals(NewEpgActivity.class.getName(), started.get(0).getComponent().getClassName());
    }

    @Test
    public void vpnTileOpensTheMachinesVpnStatus() {
        NetworkStatus screen = openFromMenu(NetworkStatus.class);
        TextView status = (TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(screen.getString(NetworkStatus.isConnected() ? R.string.vpn_connected : R.string.vpn_not_connected), status.getText().toString());
    }

    @Test
    public void catchUpShowsTheChosenChannelsArchivedProgrammes() throws Exception {
        User user = signInAndLoad();
        CatchUpActivity screen = Robolectric.buildActivity(CatchUpActivity.class, withUser(user)).setup().get();
        ListView channels = screen.findViewById(R.id.catchup_channels);
        waitFor(() -> channels.getAdapter() != null);
        assertEquals("Capital News", channels.getAdapter().getItem(0));
        shadowOf(channels).performItemClick(0);
        ListView programmes = screen.findViewById(R.id.catchup_programmes);
        waitFor(() -> programmes.getAdapter() != null);
        assertEquals(2, programmes.getAdapter().getCount());
        assertTrue(((String) programmes.getAdapter().getItem(0)).endsWith("Morning Briefing\nThe news as it broke overnight."));
        assertTrue(((String) programmes.getAdapter().getItem(1)).contains("Business Today\nMarkets, money & the week ahead."));
    }
}
