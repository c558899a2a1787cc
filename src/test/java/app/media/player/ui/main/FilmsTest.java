/*
 * Walks the film screens from the categories to a playing film, and checks the rules of the film
 * lists: hidden categories, the recent and random lists, sorting, search and favourites. click
 * scrolls a list to a position, clicks the row or a view inside it, and returns the Intent that
 * click recorded. filmList finds a VodListActivity's grid by type once it has an adapter. names
 * binds every position into fresh holders to read the list's whole order. Each screen starts from
 * the previous screen's Intent, and some tests edit Constants.CURRENT_DOMAIN's custom layout,
 * which the film grids then read.
 */
package app.media.player.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.mivitia.smv.utility.Constants;

import org.junit.Test;
import org.videolan.libvlc.MediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import app.client.player.main.ConfigStore;
import app.client.player.main.User;
import app.client.tv.ui.adapters.ContentGridAdapter;
import app.media.player.PanelTest;
import app.media.player.R;
import app.media.player.favourites.FavouritesActivity;
import app.media.player.ui.model.Category;
import net.mivitia.smv.players.TVPlay;

/** Films: categories, a category's films, the film screen and play; the lists' rules. */
public class FilmsTest extends PanelTest {

    /** Clicks the laid-out item at position and returns the screen it starts. */
    private static Intent click(Activity activity, RecyclerView list, int position, int viewId) {
        // Scrolling first makes the list lay out the row, so positions past the first visible rows
        // still get a holder.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        (viewId == 0 ? item : item.findViewById(viewId)).performClick();
        // The result is null when the click starts no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The names the list shows, in order. */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Every position is bound into a new holder of view type 0 rather than read from
            // laid-out rows, so rows off screen count too; this needs every row to be a
            // GridHolder.
            ContentGridAdapter.GridHolder holder = (ContentGridAdapter.GridHolder) adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            names.add(holder.textView.getText().toString());
        }
        return names;
    }

    /**
     * A depth-first search for a TextView whose text equals the string exactly; it stops at the
     * first match.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    /** The stock film categories (no custom-layout sections). */
    private static VodCategoriesActivity stockCategories() throws Exception {
        // The Intent is built by hand with only the "user" extra, rather than coming from the menu
        // tile.
        return start(VodCategoriesActivity.class, new Intent().putExtra("user", signInAndLoad()));
    }

    /** The films of the category at the position, clicked in the categories. */
    private static RecyclerView filmList(VodCategoriesActivity cats, int position) {
        RecyclerView catList = cats.findViewById(R.id.vodCategories);
        waitFor(() -> catList.getAdapter() != null);
        // The category row itself is clicked (viewId 0), and its Intent starts the VodListActivity
        // whose grid is returned.
        return filmList(start(VodListActivity.class, click(cats, catList, position, 0)));
    }

    private static RecyclerView filmList(VodListActivity films) {
        // The grid must also have its adapter before it is returned, since callers bind or click
        // rows at once.
        waitFor(() -> find(films.findViewById(R.id.rootactivity), RecyclerView.class) != null && find(films.findViewById(R.id.rootactivity), RecyclerView.class).getAdapter() != null);
        return find(films.findViewById(R.id.rootactivity), RecyclerView.class);
    }

    /** Category Action, its first film, the film screen, Play: the player gets the film's URL. */
    private void playFirstAction(VodCategoriesActivity cats) {
        RecyclerView catList = cats.findViewById(R.id.vodCategories);
        waitFor(() -> catList.getAdapter() != null);
        Intent list = click(cats, catList, 0, 0);
        // Position 0 of the categories must carry category id "10".
        assertEquals("10", list.getStringExtra("categoryid"));

        VodListActivity films = start(VodListActivity.class, list);
        // In the film grid the row's name view takes the click that opens the film screen.
        Intent detail = click(films, filmList(films), 0, R.id.name);

        VodDetailActivity screen = start(VodDetailActivity.class, detail);
        // The film screen fills its views after it starts, so the description is awaited; the
        // match is on the exact text.
        waitFor(() -> shows(screen.findViewById(R.id.rootactivity), "A dock worker uncovers a $2 million smuggling ring and a $1 bribe."));
        assertTrue(shows(screen.findViewById(R.id.rootactivity), "Iron Harbour"));
        screen.findViewById(R.id.vodDetailPlay).performClick();

        start(TVPlay.class, shadowOf(screen).getNextStartedActivity());
        // Only the end of the URI is compared, since it begins with the server base; getLast is
        // checked for null before its media is read.
        waitFor(() -> MediaPlayer.getLast() != null && MediaPlayer.getLast().getMedia().getUri().toString().endsWith("/movie/tester/secret1/201.mp4"));
    }

    @Test
    public void vodTilePlaysAFilmFromTheCategories() throws Exception {
        playFirstAction(openFromMenu(VodCategoriesActivity.class));
    }

    @Test
    public void playsAFilmFromTheStockCategories() throws Exception {
        playFirstAction(stockCategories());
    }

    /** From the start to the first Action film's screen: its trailer opens YouTube; its tick shows once Play is pressed, and again on a new visit. */
    @Test
    public void filmScreenOpensTheTrailerAndTicksThePlayedFilm() {
        VodCategoriesActivity cats = openFromMenu(VodCategoriesActivity.class);
        RecyclerView catList = cats.findViewById(R.id.vodCategories);
        waitFor(() -> catList.getAdapter() != null);
        VodListActivity films = start(VodListActivity.class, click(cats, catList, 0, 0));
        Intent detail = click(films, filmList(films), 0, R.id.name);
        VodDetailActivity screen = start(VodDetailActivity.class, detail);
        // tick exists only once the screen has built its views, so it is awaited before the
        // trailer is looked for.
        waitFor(() -> screen.tick != null);

        ViewGroup root = screen.findViewById(R.id.rootactivity);
        // The trailer is found among rootactivity's direct children by its exact text; the last
        // match wins, and trailer stays null if none matches.
        View trailer = null;
        for (int i = 0; i < root.getChildCount(); i++)
            if (root.getChildAt(i) instanceof TextView && "Trailer".equals(((TextView) root.getChildAt(i)).getText().toString()))
                trailer = root.getChildAt(i);
        Intent youtube = click(screen, trailer);
        // The trailer leaves the app as an ACTION_VIEW Intent carrying the watch URL as its data,
        // with no component.
        assertEquals(Intent.ACTION_VIEW, youtube.getAction());
        assertEquals("https://www.youtube.com/watch?v=ironHarbr01", youtube.getDataString());

        // The tick starts INVISIBLE and turns VISIBLE as soon as Play is clicked. A second screen
        // started from the same Intent shows it too, so the mark is stored and not only set on the
        // view.
        assertEquals(View.INVISIBLE, screen.tick.getVisibility());
        assertEquals(TVPlay.class.getName(), click(screen, screen.findViewById(R.id.vodDetailPlay)).getComponent().getClassName());
        assertEquals(View.VISIBLE, screen.tick.getVisibility());
        VodDetailActivity again = start(VodDetailActivity.class, detail);
        waitFor(() -> again.tick != null);
        assertEquals(View.VISIBLE, again.tick.getVisibility());
    }

    @Test
    public void withEveryCategoryHiddenTheTwoListsOfAllFilmsStay() throws Exception {
        User user = signInAndLoad();
        ConfigStore store = new ConfigStore();
        LinkedList<Category> categories = store.loadCategoriesFromDB("VOD_CATEGORIES");
        // Every VOD category is marked hidden and written back under the same table name, so no
        // stored category is left for the screen to show.
        for (Category category : categories)
            category.setHidden(true);
        store.dbStoreCategories(categories, "VOD_CATEGORIES");
        RecyclerView list = start(VodCategoriesActivity.class, new Intent().putExtra("user", user)).findViewById(R.id.vodCategories);
        waitFor(() -> list.getAdapter() != null);
        // Two rows remain with every stored category hidden, so those rows don't come from the
        // stored categories.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void aFilmGridThatNamesOnlyItsImageWidthIsBuiltBeforeItIsLaidOut() {
        VodCategoriesActivity cats = openFromMenu(VodCategoriesActivity.class);
        // The layout's JSON text is edited in place, swapping the "gec" entry for an "imwidth"
        // one. The span count is read right after the list appears and must still be 5.
        Constants.CURRENT_DOMAIN.setCustomLayout(Constants.CURRENT_DOMAIN.getCustomLayout().toString().replace("\"gec\":\"5\"", "\"imwidth\":240"));
        assertEquals(5, ((GridLayoutManager) filmList(cats, 0).getLayoutManager()).getSpanCount());
    }

    /**
     * Position 1's list is newest first, so the names are compared as an ordered List.
     */
    @Test
    public void recentlyAddedListsTheLastMonthsFilmsNewestFirst() throws Exception {
        // the second entry of the categories
        assertEquals(Arrays.asList("Deep Blue Shelf", "Iron Harbour", "The Borrowed Cat"), names(filmList(stockCategories(), 1)));
    }

    @Test
    public void randomMovieNightListsEveryFilm() throws Exception {
        // the third entry of the categories
        List<String> names = names(filmList(stockCategories(), 2));
        // The order is random, so sets compare membership; the size check catches duplicates a set
        // would hide.
        assertEquals(new HashSet<>(Arrays.asList("Iron Harbour", "Night Convoy", "The Borrowed Cat", "Wedding Season Blues", "Deep Blue Shelf", "Salt Roads")), new HashSet<>(names));
        assertEquals(6, names.size());
    }

    @Test
    public void sortButtonSortsAToZThenZToA() throws Exception {
        RecyclerView list = filmList(stockCategories(), 2);
        // The sort button is a sibling of the grid under the same parent.
        View sort = ((View) list.getParent()).findViewById(R.id.sortOrder);
        List<String> aToZ = Arrays.asList("Deep Blue Shelf", "Iron Harbour", "Night Convoy", "Salt Roads", "The Borrowed Cat", "Wedding Season Blues");
        // The first press sorts A to Z out of the random order, and the second press reverses it;
        // names rebinds every position each time, so the adapter's current order is read.
        sort.performClick();
        assertEquals(aToZ, names(list));
        sort.performClick();
        List<String> zToA = new ArrayList<>(aToZ);
        Collections.reverse(zToA);
        assertEquals(zToA, names(list));
    }

    @Test
    public void searchBoxFiltersWithTheCustomLayout() throws Exception {
        RecyclerView list = filmList(openFromMenu(VodCategoriesActivity.class), 2);
        SearchView search = find((View) list.getParent(), SearchView.class);
        // With submit false the list filters as the text changes; "blue" matching "Deep Blue
        // Shelf" shows the match ignores case.
        search.setQuery("blue", false);
        assertEquals(new HashSet<>(Arrays.asList("Deep Blue Shelf", "Wedding Season Blues")), new HashSet<>(names(list)));
        // An empty query brings back all six films.
        search.setQuery("", false);
        assertEquals(6, names(list).size());
    }

    @Test
    public void aFilmLongPressedInItsGridShowsInTheFavouriteFilms() throws Exception {
        MainActivity main = startSignedIn();
        // Position 1 is the newest-first list, so row 0 is the newest film, the one that must
        // become the only favourite.
        RecyclerView recent = filmList(start(VodCategoriesActivity.class, tileIntent(main, VodCategoriesActivity.class)), 1);
        waitFor(() -> recent.findViewHolderForAdapterPosition(0) != null);
        ((ContentGridAdapter.GridHolder) recent.findViewHolderForAdapterPosition(0)).textView.performLongClick();
        FavouritesActivity favourites = start(FavouritesActivity.class, tileIntent(main, FavouritesActivity.class));
        assertEquals(Arrays.asList("Deep Blue Shelf"), names(filmList(start(VodListActivity.class, tileIntent(favourites, VodListActivity.class)))));
    }
}
