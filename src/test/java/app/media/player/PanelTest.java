package app.media.player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.squareup.picasso.Picasso;

import net.mivitia.smv.utility.Constants;
import net.mivitia.smv.utility.ConstantsManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.BindException;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.client.player.main.DataReloader;
import app.client.player.main.LayoutBuilder;
import app.client.player.main.User;
import app.client.player.main.VodInfoLoader;
import stubs.panel.PanelServer;

/**
 * Test base: the panel stand-in on the port the domain settings point at (8765), the program's
 * static settings loaded afresh for each test, and the sign-in and data load the start runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PanelTest {

    protected static final String SERVER = "http://127.0.0.1:8765";
    protected static final String USERNAME = "tester";
    protected static final String PASSWORD = "secret1";

    @BeforeClass
    public static void startPanel() throws Exception {
        try {
            PanelServer.start(8765);
        } catch (BindException alreadyRunning) {
            // started by an earlier test class
        }
    }

    @Before
    public void loadSettings() {
        Context context = RuntimeEnvironment.getApplication();
        Constants.LAF_DOMAINS = new LinkedList<>();
        Constants.CURRENT_DOMAIN = null;
        Constants.picasso = new Picasso.Builder(context).build();
        // the screens' custom-layout flags, which building the main menu sets
        LayoutBuilder.hasVodCats = LayoutBuilder.hasVodContentList = LayoutBuilder.hasVodDetail = false;
        LayoutBuilder.hasSeriesCats = LayoutBuilder.hasSeriesContentList = LayoutBuilder.hasSeriesOverviewList = LayoutBuilder.hasSeriesDetail = false;
        LayoutBuilder.hasLiveCats = LayoutBuilder.hasnewepg = LayoutBuilder.hasoldepg = LayoutBuilder.hasSearchAll = LayoutBuilder.hasFavourites = false;
        ConstantsManager.preloadAppSpecificVariables(context.getFilesDir().getAbsolutePath());
    }

    /** Runs the main looper until the condition holds, for up to thirty seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Signs in as the start does; also downloads the domain's custom layout. */
    protected static User signIn() throws Exception {
        VodInfoLoader loader = new VodInfoLoader();
        loader.execute(USERNAME, PASSWORD, SERVER).get(20, TimeUnit.SECONDS);
        return loader.getUser();
    }

    /** Signs in and runs the full data load into the database. */
    protected static User signInAndLoad() throws Exception {
        User user = signIn();
        final boolean[] done = {false};
        new DataReloader().newCachedThreadPool(RuntimeEnvironment.getApplication(), user, -1, -1, (message, finished) -> done[0] |= finished);
        waitFor(() -> done[0]);
        return user;
    }
}
