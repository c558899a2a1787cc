/*
 * Checks the main menu that MenuLayoutBuilder builds into rootactivity: where each tile leads, how
 * tile positions become guidelines, centring, the domain's greeting for each user, and tiles
 * switched off in Constants. The tests sign in, click the tiles in order and sort each result by
 * what the click produced: a started Intent, a progress dialog, an AlertDialog or the
 * message-of-the-day pop-up. Some tests set Constants.CURRENT_DOMAIN's custom layout to a small
 * JSON menu, empty rootactivity and call buildMainMenu again to rebuild the menu from that text.
 */
package app.media.player.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import net.mivitia.smv.utility.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.client.player.main.MenuLayoutBuilder;
import app.client.player.main.User;
import app.media.player.PanelTest;
import app.media.player.R;

/** The main menu that the start builds from the stand-in's layout: its tiles and the rules it rests on. */
public class MainMenuTest extends PanelTest {

    /** The views of the type in the tree, in order. */
    private static <T extends View> List<T> all(View view, Class<T> type, List<T> found) {
        // The view is added before its children, so the list is in depth-first order; the loop
        // condition ends at once for views that aren't ViewGroups.
        if (type.isInstance(view))
            found.add(type.cast(view));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            all(((ViewGroup) view).getChildAt(i), type, found);
        return found;
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : all(root, TextView.class, new ArrayList<>()))
            texts.add(view.getText().toString());
        return texts;
    }

    @Test
    public void eachTileOpensItsTargetInTheLayoutsOrder() {
        MainActivity main = startSignedIn();
        ViewGroup root = main.findViewById(R.id.rootactivity);
        // Robolectric's default screen is 320 dp wide: the narrow menu (the wide one is checked in MainActivityTest)
        assertTrue(texts(root).contains("Hi " + USERNAME));

        List<String> targets = new ArrayList<>();
        List<View> tiles = tiles(main);
        String motd = null;
        AlertDialog logout = null;
        for (View tile : tiles) {
            // A click either starts an activity or shows a dialog, so the latest dialog is only
            // inspected when no Intent came back.
            Intent intent = click(main, tile);
            Dialog shown = ShadowDialog.getLatestDialog();
            if (intent != null) {
                // The class name is cut to its simple name by removing everything up to the last
                // dot.
                targets.add(intent.getComponent().getClassName().replaceAll(".*\\.", ""));
                assertEquals(USERNAME, ((User) intent.getParcelableExtra("user")).getUsername());
            } else if (shown instanceof ProgressDialog) {
                // The reload tile shows a ProgressDialog, and waiting for it to close keeps the
                // reload from overlapping the next click.
                targets.add("reload");
                waitFor(() -> !shown.isShowing());
            } else if (shown instanceof AlertDialog) {
                // The AlertDialog is kept so its positive button can be pressed at the end; its
                // message text goes into the list.
                logout = (AlertDialog) shown;
                targets.add(((TextView) shown.findViewById(android.R.id.message)).getText().toString());
            } else {
                // Any other dialog is taken to be the message-of-the-day pop-up, read from its
                // message_text view.
                motd = ((TextView) shown.findViewById(R.id.message_text)).getText().toString();
                targets.add("motd");
            }
        }
        // multi is left out (tester has one connection), ad1 takes no click
        assertEquals(Arrays.asList("TvCategoriesActivity", "VodCategoriesActivity", "SeriesActivity", "SportsActivity", "SearchAllActivity",
                "FavouritesActivity", "CatchUpActivity", "reload", "SettingsActivity", "Exit?", "NetworkStatus", "motd", "SettingsActivity"), targets);
        // the logout tile's "nl" points at the settings tile
        assertEquals(tiles.get(8).getId(), tiles.get(9).getNextFocusLeftId());

        // the message of the day from the panel's account, in the pop-up and the box: the name and the renewal date
        assertTrue(motd, motd.startsWith(USERNAME + " logged in.") && motd.trim().endsWith("renewal on the 01-Jan-2031."));
        assertTrue(texts(root).contains(motd));

        // the scroll menu's second entry, vod
        RecyclerView scroll = all(root, RecyclerView.class, new ArrayList<>()).get(0);
        assertEquals(6, scroll.getAdapter().getItemCount());
        Intent entry = click(main, scroll.findViewHolderForAdapterPosition(1).itemView);
        assertEquals(VodCategoriesActivity.class.getName(), entry.getComponent().getClassName());

        assertFalse(main.isFinishing());
        // Confirming the logout finishes the main screen, which is awaited.
        logout.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(main::isFinishing);
    }

    @Test
    public void guidesArePercentOrPixelsAsTheLayoutMeasures() {
        MainActivity main = startSignedIn();
        ConstraintLayout root = main.findViewById(R.id.rootactivity);
        // Under the layout's default measure, the first tile's left guideline is placed as a
        // percent of the width.
        assertEquals(0.02f, leftGuide(root, tiles(main).get(0)).guidePercent, 0.0001f);
        // The first tile's Intent supplies the User that buildMainMenu needs.
        User user = click(main, tiles(main).get(0)).getParcelableExtra("user");
        // With "measure" set to "px", the one tile's guideline must use guideBegin, and its value
        // must equal the "lloc" of 120.
        Constants.CURRENT_DOMAIN.setCustomLayout("{\"measure\":\"px\",\"custommenu\":[{\"type\":\"tv\",\"lloc\":\"120\",\"tloc\":\"40\",\"width\":\"100\",\"height\":\"80\",\"url\":\"tv.png\"}]}");
        // The old tiles are removed first, so tiles(main) finds only the rebuilt one.
        root.removeAllViews();
        MenuLayoutBuilder.buildMainMenu(root, main, main, user);
        assertEquals(120, leftGuide(root, tiles(main).get(0)).guideBegin);
    }

    @Test
    public void aViewCentredWithNoWidthOfItsOwnIsCentredOnTheScreen() {
        MainActivity main = startSignedIn();
        ConstraintLayout root = main.findViewById(R.id.rootactivity);
        User user = click(main, tiles(main).get(0)).getParcelableExtra("user");
        // An image with "cv" set to "1" and a width and height of 0, whose left edge the builder
        // ties to a guideline.
        Constants.CURRENT_DOMAIN.setCustomLayout("{\"custommenu\":[{\"type\":\"image\",\"name\":\"banner\",\"cv\":\"1\",\"tloc\":\"10\",\"width\":\"0\",\"height\":\"0\",\"url\":\"banner.png\"}]}");
        root.removeAllViews();
        MenuLayoutBuilder.buildMainMenu(root, main, main, user);
        View banner = find(root, ImageView.class);
        // The banner's leftToRight id names that guideline. Its guideBegin must be half the screen
        // width in pixels, so the zero-width view sits on the centre line.
        int id = ((ConstraintLayout.LayoutParams) banner.getLayoutParams()).leftToRight;
        assertEquals(main.getResources().getDisplayMetrics().widthPixels / 2, ((ConstraintLayout.LayoutParams) root.findViewById(id).getLayoutParams()).guideBegin);
    }

    @Test
    public void theDomainsMessageNamesEachUserThatSignsIn() {
        // The "[name]" placeholder in the domain message must be replaced with each signed-in
        // username.
        Constants.CURRENT_DOMAIN.setMESSAGE("Hello [name]");
        assertTrue(texts(startSignedIn().findViewById(R.id.rootactivity)).contains("Hello " + USERNAME));
        // the saved login is gone: another user signs in while the program still runs
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(RuntimeEnvironment.getApplication().getFilesDir(), "vod"), null);
        db.execSQL("delete from users");
        db.close();
        // The greeting is built again from the template for the new user, not kept from the first.
        assertTrue(texts(startSignedIn("family", "sofa42").findViewById(R.id.rootactivity)).contains("Hello family"));
    }

    @Test
    public void aTileSwitchedOffIsLeftOut() {
        // LAF_SHOW_TV is a static flag, so the finally block restores it for later tests; with it
        // off, the first tile must open the VOD categories.
        Constants.LAF_SHOW_TV = false;
        try {
            MainActivity main = startSignedIn();
            assertEquals(VodCategoriesActivity.class.getName(), click(main, tiles(main).get(0)).getComponent().getClassName());
        } finally {
            Constants.LAF_SHOW_TV = true;
        }
    }

    /**
     * Returns the params of the guideline the tile's left edge is tied to; whether guidePercent or
     * guideBegin is set shows how the position was given.
     */
    private static ConstraintLayout.LayoutParams leftGuide(ConstraintLayout root, View tile) {
        int id = ((ConstraintLayout.LayoutParams) tile.getLayoutParams()).leftToLeft;
        return (ConstraintLayout.LayoutParams) ((Guideline) root.findViewById(id)).getLayoutParams();
    }
}
