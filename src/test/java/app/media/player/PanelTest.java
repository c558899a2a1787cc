/*
 * Base for these Robolectric tests, which run against a local panel server started once per JVM.
 * Before each test it clears the program's static settings and the layout flags, then reloads the
 * app-specific settings. Tests reach the program either through its UI (startSignedIn, tiles,
 * click, tileIntent, openFromMenu) or directly (signIn, signInAndLoad). waitFor is the one
 * synchronisation point: it keeps idling the main looper so results posted from background threads
 * arrive. Callers must sign in before reading tiles, because tiles expect the menu's rootactivity
 * view.
 */
package app.media.player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.squareup.picasso.Picasso;

import net.mivitia.smv.utility.Constants;
import net.mivitia.smv.utility.ConstantsManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.client.player.main.DataReloader;
import app.client.player.main.LayoutBuilder;
import app.client.player.main.User;
import app.client.player.main.VodInfoLoader;
import app.media.player.ui.main.MainActivity;
import stubs.panel.PanelServer;

/**
 * Test base: the panel stand-in on the port the domain settings point at (8765), the program's
 * static settings loaded afresh for each test, and the sign-in and data load the start runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PanelTest {

    /**
     * Used both as the server typed into the login form and as the prefix of the stream URLs the
     * tests expect.
     */
    protected static final String SERVER = "http://127.0.0.1:8765";
    protected static final String USERNAME = "tester";
    protected static final String PASSWORD = "secret1";

    /** Starts the stand-in once per test JVM (a system property outlives Robolectric's class loaders); a port in use fails the run. */
    @BeforeClass
    public static void startPanel() throws Exception {
        if (System.getProperty("panel.started") == null) {
            PanelServer.start(8765);
            System.setProperty("panel.started", "true");
        }
    }

    @Before
    public void loadSettings() {
        Context context = RuntimeEnvironment.getApplication();
        // Cleared before preloadAppSpecificVariables so it rebuilds the domain settings from the
        // files directory and not from a previous test's values.
        Constants.LAF_DOMAINS = new LinkedList<>();
        Constants.CURRENT_DOMAIN = null;
        // A new Picasso per test binds to this test's application instance.
        Constants.picasso = new Picasso.Builder(context).build();
        // the screens' custom-layout flags, which building the main menu sets
        LayoutBuilder.hasVodCats = LayoutBuilder.hasVodContentList = LayoutBuilder.hasVodDetail = false;
        LayoutBuilder.hasSeriesCats = LayoutBuilder.hasSeriesContentList = LayoutBuilder.hasSeriesOverviewList = LayoutBuilder.hasSeriesDetail = false;
        LayoutBuilder.hasLiveCats = LayoutBuilder.hasnewepg = LayoutBuilder.hasoldepg = LayoutBuilder.hasSearchAll = LayoutBuilder.hasFavourites = false;
        // Runs after the resets so that nothing it loads is overwritten by them.
        ConstantsManager.preloadAppSpecificVariables(context.getFilesDir().getAbsolutePath());
    }

    /** Runs the main looper until the condition holds, for up to thirty seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        // 600 rounds of 50 ms give the thirty seconds; each round idles the looper so callbacks
        // posted by background work can run.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle and check, so a condition that becomes true on the final round still
        // passes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Starts the program, signs in through its form as a user does, and waits for the main menu and the first load. */
    protected static MainActivity startSignedIn() {
        return startSignedIn(USERNAME, PASSWORD);
    }

    protected static MainActivity startSignedIn(String username, String password) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The start shows either the login form or, with a stored sign-in, the menu directly; only
        // the form needs filling in.
        waitFor(() -> activity.findViewById(R.id.login_button) != null || activity.findViewById(R.id.rootactivity) != null);
        if (activity.findViewById(R.id.login_button) != null) {
            ((EditText) activity.findViewById(R.id.login_server)).setText(SERVER);
            ((EditText) activity.findViewById(R.id.login_username)).setText(username);
            ((EditText) activity.findViewById(R.id.login_password)).setText(password);
            activity.findViewById(R.id.login_button).performClick();
        }
        waitFor(() -> activity.findViewById(R.id.rootactivity) != null);
        // The first data load may still show a progress dialog once the menu is up; waiting for it
        // to close means the data is in the database.
        Dialog progress = ShadowDialog.getLatestDialog();
        if (progress instanceof ProgressDialog)
            waitFor(() -> !progress.isShowing());
        return activity;
    }

    /** The main menu's tiles: each clickable view of the signed-in activity's root, in the layout's order. */
    protected static List<View> tiles(Activity activity) {
        ViewGroup root = activity.findViewById(R.id.rootactivity);
        List<View> tiles = new ArrayList<>();
        for (int i = 0; i < root.getChildCount(); i++)
            if (root.getChildAt(i).isClickable())
                tiles.add(root.getChildAt(i));
        return tiles;
    }

    /** Clicks a view and gives the Intent the click starts, or null when it starts none. */
    protected static Intent click(Activity activity, View view) {
        view.performClick();
        // Idling lets work that the click posted run before the started Intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Signs in from the start and opens the screen that a main-menu tile starts, through that tile's Intent. */
    protected static <T extends Activity> T openFromMenu(Class<T> screen) {
        return start(screen, tileIntent(startSignedIn(), screen));
    }

    /** Starts the screen from the Intent, as the program's click does. */
    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The first view of the type in the tree, the builder's views included. */
    protected static <T extends View> T find(View view, Class<T> type) {
        // Depth-first and in child order; the given view itself is returned when it matches, and
        // null when nothing in the tree does.
        if (type.isInstance(view))
            return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }

    /** The Intent of the first of the activity's tiles that opens the screen (a reload that a tile on the way starts is waited for). */
    protected static Intent tileIntent(Activity activity, Class<? extends Activity> screen) {
        for (View tile : tiles(activity)) {
            // Each click consumes the started Intent, so a tile that opens some other screen does
            // not show up for a later tile.
            Intent intent = click(activity, tile);
            if (intent != null && screen.getName().equals(intent.getComponent().getClassName()))
                return intent;
            // A tile that starts a reload is waited out so the reload ends before the next tile is
            // clicked; an old, closed dialog lets waitFor return at once.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof ProgressDialog)
                waitFor(() -> !dialog.isShowing());
        }
        throw new AssertionError("no tile opens " + screen.getSimpleName());
    }

    /** Signs in as the start does; also downloads the domain's custom layout. */
    protected static User signIn() throws Exception {
        VodInfoLoader loader = new VodInfoLoader();
        // The arguments go as username, password, server; get throws if sign-in takes longer than
        // 20 seconds.
        loader.execute(USERNAME, PASSWORD, SERVER).get(20, TimeUnit.SECONDS);
        return loader.getUser();
    }

    /** Signs in and runs the full data load into the database. */
    protected static User signInAndLoad() throws Exception {
        User user = signIn();
        // A one-element array, because the lambda cannot assign a local variable.
        final boolean[] done = {false};
        // OR-ing keeps done true once any callback reports finished, even if a later message does
        // not.
        new DataReloader().startReload(RuntimeEnvironment.getApplication(), user, -1, -1, (message, finished) -> done[0] |= finished);
        waitFor(() -> done[0]);
        return user;
    }
}
