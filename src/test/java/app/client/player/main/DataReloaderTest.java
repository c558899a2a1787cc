/*
 * Tests data loading and reloading by reading the app's "vod" SQLite database directly, using
 * PanelTest's helpers to sign in, click tiles and wait. The helpers dump rows as text, count rows
 * and run DataReloader.startReload to the end while collecting its messages. Each test loads data,
 * changes rows, settings or connection details, reloads, and then compares tables or messages. The
 * default time zone is switched to UTC before each test and restored after it.
 */
package app.client.player.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.media.player.PanelTest;
import app.media.player.R;
import app.media.player.core.ui.SettingsActivity;
import app.media.player.ui.main.MainActivity;
import app.media.player.ui.model.Category;

/** The data load and reload: the reload tile's job, then the rules that it rests on. */
public class DataReloaderTest extends PanelTest {

    /**
     * Every table the load fills; tests empty or snapshot all of them.
     */
    private static final String[] TABLES = {"CATEGORIES", "LIVE_STREAMS", "VOD_STREAMS", "SERIES", "SERIES_GENRES", "EPG_CHANNELS", "EPG"};
    /**
     * The category types loadCategoriesFromDB accepts; each is expected to hold three categories
     * after a load.
     */
    private static final String[] TYPES = {"TV_CATEGORIES", "VOD_CATEGORIES", "SERIES_CATEGORIES"};
    /** The reload tile's place among the layout's tiles. */
    private static final int RELOAD_TILE = 7;
    /**
     * The zone in force before the test, so restoreZone can hand it back to later tests.
     */
    private TimeZone zone;

    // EpgXmlHandler adds an hour to programmes that start in summer time: keep the clock on UTC
    @Before
    public void useUtc() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Opens the "vod" file in the app's files directory on each call and closes it afterwards. It
     * is also used for delete statements, which return no rows and so give an empty string.
     */
    private static String dump(String sql) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(RuntimeEnvironment.getApplication().getFilesDir(), "vod"), null);
        Cursor c = db.rawQuery(sql, null);
        StringBuilder out = new StringBuilder();
        // Each row becomes its column values, each followed by '|', ending in a newline; a
        // one-column row holding 6 gives "6|\n".
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++)
                out.append(c.getString(i)).append('|');
            out.append('\n');
        }
        c.close();
        db.close();
        return out.toString();
    }

    private static int count(String table) {
        // A count dumps as, for example, "6|\n"; removing "|\n" leaves "6" to parse.
        return Integer.parseInt(dump("select count(*) from " + table).replace("|\n", ""));
    }

    /** Runs a reload for user; its messages. */
    private static String reload(User user) {
        // The lambda may capture only effectively final locals, so the finished flag lives in a
        // one-element array; StringBuffer's appends are synchronized in case the callback runs off
        // the test thread.
        final StringBuffer messages = new StringBuffer();
        final boolean[] done = {false};
        new DataReloader().startReload(RuntimeEnvironment.getApplication(), user, -1, -1, (message, finished) -> {
            // Each message ends with ", " except the finishing one, which ends with "." so the
            // whole run reads as a single sentence.
            messages.append(message).append(finished ? "." : ", ");
            done[0] = finished;
        });
        waitFor(() -> done[0]);
        return messages.toString();
    }

    @Test
    public void reloadTileFillsEveryTable() {
        // the first sign-in on an empty database loads the data
        MainActivity activity = startSignedIn();
        // Six live streams confirm that sign-in's first load has run before the tables are
        // emptied.
        assertEquals(6, count("LIVE_STREAMS"));
        for (String table : TABLES)
            dump("delete from " + table);
        // Clears earlier toasts so the wait below matches only the reload's own toast.
        ShadowToast.reset();

        click(activity, tiles(activity).get(RELOAD_TILE));
        // The reload's progress dialog must end up closed while still holding the final message.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> "Data reloaded".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
        assertEquals("Data reloaded", shadowOf(progress).getMessage().toString());
        for (String type : TYPES)
            assertEquals(3, new ConfigStore().loadCategoriesFromDB(type).size());
        assertEquals(6, count("LIVE_STREAMS"));
        assertEquals(6, count("VOD_STREAMS"));
        assertEquals(4, count("SERIES"));
        assertEquals(5, count("SERIES_GENRES"));
        assertEquals(5, count("EPG_CHANNELS"));
        assertTrue(dump("select title from EPG").contains("Capital News Live"));
        // its sub-title comes before its description
        assertEquals("Headlines on the hour.|\n", dump("select description from EPG where title = 'Capital News Live'"));
    }

    @Test
    public void aGuideThatCannotBeReadLeavesTheRestOfTheFirstLoad() {
        // Set only around startSignedIn and cleared in finally even if sign-in throws, so later
        // tests never see it.
        System.setProperty("panel.emptyguide", "true");
        try {
            startSignedIn();
        } finally {
            System.clearProperty("panel.emptyguide");
        }
        assertEquals(6, count("LIVE_STREAMS"));
        assertEquals(6, count("VOD_STREAMS"));
        assertEquals(4, count("SERIES"));
        // The guide failure leaves EPG empty while the other tables load in full.
        assertEquals(0, count("EPG"));
    }

    @Test
    public void epgOffsetTypedInTheSettingsShiftsProgrammesAndEndedOnesAreLeftOut() throws Exception {
        MainActivity main = startSignedIn();
        String titles = dump("select title from EPG");
        assertTrue(titles.contains("Capital News Live"));
        // Morning Briefing has already ended, so the load without an offset leaves it out.
        assertFalse(titles.contains("Morning Briefing"));

        // typed in the settings screen, kept when the screen is left
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, tileIntent(main, SettingsActivity.class)).setup();
        ((EditText) settings.get().findViewById(R.id.settings_epg_offset)).setText("+2");
        // Pausing is the step at which the typed offset is kept for the next reload.
        settings.pause();
        click(main, tiles(main).get(RELOAD_TILE));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The downloaded guide is saved as epg.txt; its start time for Morning Briefing is the
        // base of the expected value.
        String xmltv = new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "epg.txt").toPath()));
        // Captures the start attribute of the programme titled Morning Briefing: digits, a space
        // and a zone offset, matching the pattern parsed below.
        Matcher m = Pattern.compile("start=\"([^\"]+)\"[^>]*><title>Morning Briefing<").matcher(xmltv);
        assertTrue(m.find());
        // An offset of +2 hours is 2 × 3600 × 1000 = 7200000 ms, so the stored start_time must
        // equal the guide's start plus that amount.
        long start = new SimpleDateFormat("yyyyMMddHHmmss Z").parse(m.group(1)).getTime();
        // ended two hours ago, it ends in the future once moved by two hours
        assertEquals((start + 7200000) + "|\n", dump("select start_time from EPG where title = 'Morning Briefing'"));
    }

    @Test
    public void categoriesKeepTheirFlagsAcrossAReload() throws Exception {
        // signInAndLoad returns a user whose data is already loaded, so each type has three
        // categories to flag.
        User user = signInAndLoad();
        ConfigStore store = new ConfigStore();
        for (String type : TYPES) {
            LinkedList<Category> categories = store.loadCategoriesFromDB(type);
            // Only the middle category of each type is hidden, so the check afterwards covers a
            // kept true flag as well as kept false ones.
            categories.get(1).setHidden(true);
            store.dbStoreCategories(categories, type);
        }
        // The expected text lists the steps in the order DataReloader reports them, and only the
        // last ends with a full stop, marking the finish.
        assertEquals("Loading EPG, EPG reloaded, Loading Live, Live reloaded, Loading Series, Series reloaded, Loading Movies Categories, "
                + "Loading Movies, Movies reloaded, Loading Series Categories, Loading Live Categories, Data reloaded.", reload(user));
        for (String type : TYPES) {
            LinkedList<Category> categories = store.loadCategoriesFromDB(type);
            assertEquals(3, categories.size());
            assertFalse(categories.get(0).isHidden());
            assertTrue(categories.get(1).isHidden());
            assertFalse(categories.get(2).isHidden());
        }
    }

    @Test
    public void anHttpsPanelThatDoesNotAnswerIsNotAskedOverPlainHttp() throws Exception {
        User user = signInAndLoad();
        dump("delete from LIVE_STREAMS");
        // the stand-in serves no https
        user.setProtocol("https");
        // With https chosen, the reload must fail rather than retry over plain http, so the
        // emptied table stays empty.
        reload(user);
        assertEquals(0, count("LIVE_STREAMS"));
    }

    @Test
    public void failedDownloadLeavesTheStoredData() throws Exception {
        User user = signInAndLoad();
        // programmes that end during the test are dropped by the next load whatever happens
        String later = " where end_time > " + (System.currentTimeMillis() + 60000);
        // The snapshot compares EPG only for rows ending more than 60000 ms, one minute, from now.
        StringBuilder before = new StringBuilder();
        for (String table : TABLES)
            before.append(dump("select * from " + table + (table.equals("EPG") ? later : "")));

        // Binding port 0 picks a free port, and closing it at once leaves a port with nothing
        // listening, so every download is refused.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        user.setPort(String.valueOf(socket.getLocalPort()));
        // The https port gets the same closed port, so neither protocol can connect.
        user.setHttps_port(user.getPort());
        // Even when every download fails, the reload finishes with its usual closing message.
        assertTrue(reload(user).endsWith("Data reloaded."));
        StringBuilder after = new StringBuilder();
        for (String table : TABLES)
            after.append(dump("select * from " + table + (table.equals("EPG") ? later : "")));
        // Identical snapshots show that the failed downloads neither deleted nor replaced any
        // stored row.
        assertEquals(before.toString(), after.toString());
    }
}
