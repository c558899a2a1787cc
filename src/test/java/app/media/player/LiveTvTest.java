/*
 * Checks the live-TV path from the category list to playback. Categories come either from a screen
 * built directly from an Intent with only the user, which gives the stock layout, or from the
 * main-menu tile, which turns on the custom layout. The daily guide reload is checked on its own:
 * it runs when the stored load date is not today, shows a spinner and blocks clicks until it ends,
 * and a failed load still removes the spinner. The guide tests check how channels are filtered,
 * sorted and removed from favourites, and which player Intent a channel click sends. The helpers
 * wait on RecyclerView rows, bind every row to read its text, and follow the next Intent an
 * activity started.
 */
package app.media.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.mivitia.smv.players.TVPlay;
import net.mivitia.smv.players.TVPlayExo;
import net.mivitia.smv.utility.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.MediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import app.client.player.main.ConfigStore;
import app.client.player.main.MenuLayoutBuilder;
import app.client.player.main.SportsActivity;
import app.client.player.main.User;
import app.media.player.core.epg.NewEpgActivity;
import com.brivetor.player.ui.adapter.CategoryAdapter;
import com.brivetor.player.ui.adapter.EpgAdapter;
import com.brivetor.player.ui.adapter.TvChannelListAdapter;
import com.brivetor.player.ui.epg.EpgEntry;
import com.dalnebex.app.ui.main.OldEpgActivity;
import com.dalnebex.app.ui.main.TvCategoriesActivity;

/** Live TV: the categories, the daily guide refresh, the two guide screens and playing a channel. */
public class LiveTvTest extends PanelTest {

    /** Opens the stock categories (no custom-layout sections). */
    private static TvCategoriesActivity openCategories(User user) {
        // Building straight from an Intent skips the main menu, which is what sets LayoutBuilder's
        // custom-layout flags, so the flags stay as loadSettings reset them (false).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TvCategoriesActivity.class).putExtra("user", user);
        return Robolectric.buildActivity(TvCategoriesActivity.class, intent).setup().get();
    }

    private static RecyclerView categoryList(TvCategoriesActivity activity) {
        RecyclerView list = activity.findViewById(R.id.tvCategories);
        // The adapter is set only after the categories load, so callers can read it as soon as
        // this returns.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static View spinner(Activity activity) {
        // The spinner is looked up by tag under the root; null means no guide load is showing one.
        return activity.findViewById(R.id.rootactivity).findViewWithTag("progressBarTag");
    }

    private static View item(RecyclerView list, int position) {
        // Waits for the RecyclerView to lay out a holder at the position; a position that never
        // comes into view makes waitFor time out.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of view textId in each row of the list. */
    @SuppressWarnings("unchecked")
    private static List<String> texts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder is created and bound for every position, so rows outside the visible
            // area are read too; textId must name a TextView in every row type.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            texts.add(((TextView) holder.itemView.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity consumes the recorded Intent, so each follow or assertPlays on
        // the same activity sees the next one.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    private static void assertPlays(Activity from, Class<?> player, String id, String categoryId, String name, String epgId) {
        Intent play = shadowOf(from).getNextStartedActivity();
        assertEquals(player.getName(), play.getComponent().getClassName());
        // The four extras are compared as one list, so a failure shows all of them at once.
        assertEquals(Arrays.asList(id, categoryId, name, epgId), Arrays.asList(play.getStringExtra("id"),
                play.getStringExtra("categoryid"), play.getStringExtra("channelname"), play.getStringExtra("epgid")));
        assertNotNull(play.getParcelableExtra("user"));
    }

    @Test
    public void stockCategoriesLeadToTheOldGuide() throws Exception {
        User user = signInAndLoad();
        // No custom layout, so the stock adapters and the old guide are used.
        Constants.CURRENT_DOMAIN.setCustomLayout(null);
        // With "tvexo" on, a channel click starts TVPlayExo, as the final assertion expects.
        new ConfigStore().storeConfigItem("tvexo", "on");
        TvCategoriesActivity categories = openCategories(user);
        RecyclerView list = categoryList(categories);
        assertEquals(Arrays.asList("UK | News", "UK | Sport", "US | Entertainment"), texts(list, R.id.category_name));
        // the guide was loaded today by the data load: no new load
        assertNull(spinner(categories));

        item(list, 0).performClick();
        OldEpgActivity guide = follow(categories, OldEpgActivity.class);
        RecyclerView channels = guide.findViewById(R.id.epgChannels);
        // Focusing the first channel, rather than clicking it, fills the programme list with that
        // channel's guide.
        item(channels, 0).requestFocus();
        LinkedList<EpgEntry> rows = ((EpgAdapter) ((RecyclerView) guide.findViewById(R.id.epgProgrammes)).getAdapter()).getEpgEntries();
        // The list starts with a header row marked by this description; header rows are skipped
        // below when collecting titles.
        assertEquals("**header**", rows.getFirst().getDescription());
        List<String> programmes = new ArrayList<>();
        for (EpgEntry row : rows)
            if (!"**header**".equals(row.getDescription()))
                programmes.add(row.getTitle());
        // the programmes that ended are left out
        assertEquals(Arrays.asList("Capital News Live", "World Desk"), programmes);

        // Clicking the second channel plays it with that channel's id, category "1", name and epg
        // id.
        item(channels, 1).performClick();
        assertPlays(guide, TVPlayExo.class, "102", "1", "Harbour News", "harbournews.uk");
    }

    @Test
    public void tvTileLeadsToNewGuideWithCustomLayoutAndTheChannelPlays() throws Exception {
        // This setting makes the category click open NewEpgActivity instead of the old guide.
        new ConfigStore().storeConfigItem("config_tvnewepg", "on");
        // Going through the menu sets the custom-layout flags, so the categories screen has no
        // user-info block and its adapter's customLayout is true.
        TvCategoriesActivity categories = openFromMenu(TvCategoriesActivity.class);
        RecyclerView list = categoryList(categories);
        assertNull(categories.findViewById(R.id.mainmenu_userinfolayout));
        assertTrue(((CategoryAdapter) list.getAdapter()).customLayout);

        item(list, 0).performClick();
        NewEpgActivity guide = follow(categories, NewEpgActivity.class);
        assertEquals(0xFF0B1A2A, ((ColorDrawable) guide.findViewById(R.id.rootactivity).getBackground()).getColor());
        RecyclerView channels = guide.findViewById(R.id.epgChannels);
        ViewGroup row = (ViewGroup) item(channels, 0);
        assertEquals("Capital News", ((TextView) row.getChildAt(0)).getText().toString());
        // A row holds the channel name plus one cell for each programme still to end, each cell
        // coloured by the layout.
        assertEquals(3, row.getChildCount());
        assertEquals("Capital News Live", ((TextView) row.getChildAt(1)).getText().toString());
        assertEquals(0xFF2E7D32, ((ColorDrawable) row.getChildAt(1).getBackground()).getColor());
        assertEquals("World Desk", ((TextView) row.getChildAt(2)).getText().toString());
        assertEquals(0xFF1E3A5F, ((ColorDrawable) row.getChildAt(2).getBackground()).getColor());

        row.performClick();
        // peek leaves the Intent queued for assertPlays to consume, and is then used to start the
        // player itself.
        Intent play = shadowOf(guide).peekNextStartedActivity();
        assertPlays(guide, TVPlay.class, "101", "1", "Capital News", "capitalnews.uk");
        Robolectric.buildActivity(TVPlay.class, play).setup();
        // MediaPlayer.getLast is the most recently created player, here the one TVPlay made.
        waitFor(() -> MediaPlayer.getLast().isPlaying());
        // Live streams are requested as server/live/username/password/id.ts.
        assertEquals(SERVER + "/live/tester/secret1/101.ts", MediaPlayer.getLast().getMedia().getUri().toString());
    }

    @Test
    public void sportsTileListsTheSportCategoriesWhichOpenTheirGuideOrSaysThereIsNone() {
        SportsActivity sports = openFromMenu(SportsActivity.class);
        RecyclerView list = categoryList(sports);
        assertEquals(Arrays.asList("UK | Sport"), texts(list, R.id.category_name));
        item(list, 0).performClick();
        // "2" is the category id of UK | Sport, the only sport category.
        assertEquals("2", follow(sports, OldEpgActivity.class).getIntent().getStringExtra("categoryid"));

        // With no stored TV categories, a new SportsActivity from the same Intent finds no sport
        // category and shows sports_none as a toast.
        new ConfigStore().dbStoreCategories(new LinkedList<>(), "TV_CATEGORIES");
        // categoryList still waits for an adapter, so the screen sets one even when the list is
        // empty.
        categoryList(Robolectric.buildActivity(SportsActivity.class, sports.getIntent()).setup().get());
        assertEquals(sports.getString(R.string.sports_none), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void usCategoriesComeFirstUnlessTheUserOrderIsKept() throws Exception {
        User user = signInAndLoad();
        ConfigStore store = new ConfigStore();
        // With "bubbleus" on, US categories move ahead of the others.
        store.storeConfigItem("bubbleus", "on");
        assertEquals(Arrays.asList("US | Entertainment", "UK | News", "UK | Sport"), texts(categoryList(openCategories(user)), R.id.category_name));
        // Keeping the user order overrides that, so the panel's order comes back.
        store.storeConfigItem("config_order_user_order_tv", "yes");
        assertEquals(Arrays.asList("UK | News", "UK | Sport", "US | Entertainment"), texts(categoryList(openCategories(user)), R.id.category_name));
    }

    @Test
    public void guideLoadedYesterdayIsReloadedBehindTheSpinner() throws Exception {
        User user = signInAndLoad();
        ConfigStore store = new ConfigStore();
        // A date 24 hours back differs from today's, which makes opening the categories start a
        // guide reload.
        store.storeConfigItem("last_epg_load_date", store.sortDate(new Date(System.currentTimeMillis() - 86400000L)));
        LinkedList<Runnable> background = new LinkedList<>();
        // Background tasks are queued instead of run, so the test can stop between them while the
        // load is still in progress.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        TvCategoriesActivity categories = openCategories(user);
        // After the first queued task runs and the looper idles, the spinner shows while the
        // second task is still pending.
        background.remove().run();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(spinner(categories));
        item(categoryList(categories), 0).performClick();
        // While the guide loads, a category click starts nothing.
        assertNull(shadowOf(categories).getNextStartedActivity());

        // The second task ends the load: the spinner goes and today's date is stored.
        background.remove().run();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(spinner(categories));
        assertEquals(store.sortDate(new Date()), store.retrieveConfigItem("last_epg_load_date"));
        // Clears the override so tasks in later tests run normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    @Test
    public void failedGuideLoadStillRemovesTheSpinner() throws Exception {
        User user = signInAndLoad();
        ConfigStore store = new ConfigStore();
        String yesterday = store.sortDate(new Date(System.currentTimeMillis() - 86400000L));
        store.storeConfigItem("last_epg_load_date", yesterday);
        // nothing listens there
        user.setPort("1");
        user.setHttps_port("1");
        TvCategoriesActivity categories = openCategories(user);
        RecyclerView list = categoryList(categories);
        waitFor(() -> spinner(categories) == null);
        // The failed load leaves the stored date unchanged, so the next opening tries again.
        assertEquals(yesterday, store.retrieveConfigItem("last_epg_load_date"));
        item(list, 0).performClick();
        // Once the spinner is gone, category clicks start the guide again.
        assertNotNull(shadowOf(categories).getNextStartedActivity());
    }

    @Test
    public void customGuideSearchFiltersAndSortButtonSortsChannels() throws Exception {
        User user = signInAndLoad();
        // This flag makes OldEpgActivity build its custom layout, which adds a search view and a
        // sort image.
        MenuLayoutBuilder.hasoldepg = true;
        // Category "3" is US | Entertainment, the category that holds the two channels read below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OldEpgActivity.class).putExtra("user", user).putExtra("categoryid", "3");
        OldEpgActivity guide = Robolectric.buildActivity(OldEpgActivity.class, intent).setup().get();
        ViewGroup root = guide.findViewById(R.id.rootactivity);
        RecyclerView channels = null;
        SearchView search = null;
        ImageView sort = null;
        // The custom layout's views are found by type among the root's direct children; the
        // channel list is the RecyclerView whose adapter is not the EpgAdapter.
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof SearchView) search = (SearchView) child;
            if (child instanceof ImageView) sort = (ImageView) child;
            if (child instanceof RecyclerView && !(((RecyclerView) child).getAdapter() instanceof EpgAdapter)) channels = (RecyclerView) child;
        }
        // An effectively final copy, which the lambda below needs.
        RecyclerView list = channels;
        waitFor(() -> list.getAdapter() instanceof TvChannelListAdapter);
        assertEquals(Arrays.asList("Prairie TV", "Coastline Kids"), texts(list, R.id.channel_name));
        // The sort button puts the channels into name order.
        sort.performClick();
        assertEquals(Arrays.asList("Coastline Kids", "Prairie TV"), texts(list, R.id.channel_name));
        // The lowercase query still matches "Prairie TV", so the filter ignores case; submit is
        // false, so filtering happens while typing.
        search.setQuery("prairie", false);
        assertEquals(Arrays.asList("Prairie TV"), texts(list, R.id.channel_name));
    }

    @Test
    public void longPressInFavouritesRemovesTheChannel() throws Exception {
        User user = signInAndLoad();
        ConfigStore store = new ConfigStore();
        // Channels 103 and 105 become tv favourites, so the favourites guide lists them in that
        // order.
        store.toggleFavourite("tv", "103");
        store.toggleFavourite("tv", "105");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OldEpgActivity.class).putExtra("user", user).putExtra("favourites", "true");
        OldEpgActivity guide = Robolectric.buildActivity(OldEpgActivity.class, intent).setup().get();
        RecyclerView channels = guide.findViewById(R.id.epgChannels);
        // A long press on the first row (103) removes it from the list, from the store and with a
        // toast.
        item(channels, 0).performLongClick();
        assertEquals(Arrays.asList("Prairie TV"), texts(channels, R.id.channel_name));
        assertEquals(Arrays.asList("105"), store.loadFavourites("tv"));
        assertEquals(guide.getString(R.string.live_favourite_removed), ShadowToast.getTextOfLatestToast());
    }
}
