/*
 * Starts MainActivity under Robolectric and signs in through its form. It checks the toasts for
 * missing or wrong input, the first load's progress dialog, the wide main menu built into
 * rootactivity, and the reuse of a stored login on the next start. startAndSignIn fills the server
 * and username fields, and signInWith sets the password and clicks the button. collect gathers
 * every view and text of the menu tree for the assertions.
 */
package app.media.player.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import app.client.player.main.ConfigStore;
import app.client.player.main.User;
import app.client.tv.ui.common.SearchAllActivity;
import app.media.player.PanelTest;
import app.media.player.R;
import app.media.player.ui.model.Category;

/** The start: sign-in form, saved login, first data load and the main menu. */
public class MainActivityTest extends PanelTest {

    /**
     * The 960×540 dp landscape qualifier gives the wide menu; at Robolectric's default width the
     * narrow one is built.
     */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    public void signInShowsTheMenuFromTheLayoutAndRunsTheFirstLoad() {
        MainActivity activity = startAndSignIn(PASSWORD);
        waitFor(() -> activity.findViewById(R.id.rootactivity) != null);
        // The latest dialog after sign-in must be the load's ProgressDialog; once it closes, the
        // store must hold an "LPDATE" item.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        waitFor(() -> !progress.isShowing());
        assertNotNull(new ConfigStore().retrieveConfigItem("LPDATE"));

        // The wide menu: text, clock, search box, the scroll menu's six entries, and the clickable
        // tiles tester gets (all but ad1, logo, image, and multi, as tester has one connection)
        ViewGroup root = activity.findViewById(R.id.rootactivity);
        List<View> views = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        int tiles = 0;
        // Tiles are counted only among rootactivity's direct children, as clickable ImageViews;
        // nested views aren't counted.
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (v instanceof ImageView && v.isClickable())
                tiles++;
        }
        // collect walks the whole tree, so the clock, search box and scroll menu are found at any
        // depth.
        collect(root, views, texts);
        assertEquals(13, tiles);
        assertTrue(texts.contains("Welcome, " + USERNAME));
        assertEquals(1, views.stream().filter(v -> v instanceof TextClock).count());
        RecyclerView scroll = (RecyclerView) views.stream().filter(v -> v instanceof RecyclerView).findFirst().get();
        assertEquals(6, scroll.getAdapter().getItemCount());

        SearchView search = (SearchView) views.stream().filter(v -> v instanceof SearchView).findFirst().get();
        // Submitting "News" starts SearchAllActivity with the query in "search" and the signed-in
        // User in "user".
        search.setQuery("News", true);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchAllActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("News", intent.getStringExtra("search"));
        assertEquals(USERNAME, ((User) intent.getParcelableExtra("user")).getUsername());
    }

    @Test
    public void emptyFieldsAndAWrongPasswordKeepTheForm() {
        MainActivity activity = startAndSignIn("");
        // The empty-password toast is checked at once, with no wait.
        assertEquals(activity.getString(R.string.login_missing), ShadowToast.getTextOfLatestToast());
        signInWith(activity, "wrong");
        // The wrong-password result comes later, so its toast is awaited; after it the form's
        // button stays and no menu root exists.
        waitFor(() -> activity.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(activity.findViewById(R.id.login_button));
        assertNull(activity.findViewById(R.id.rootactivity));
    }

    @Test
    public void theNextStartReusesTheSavedLogin() {
        // data already loaded: the database holds categories
        new ConfigStore().dbStoreCategories(new LinkedList<>(Collections.singletonList(new Category())), "TV_CATEGORIES");
        MainActivity first = startAndSignIn(PASSWORD);
        waitFor(() -> first.findViewById(R.id.rootactivity) != null);
        // A stored category makes the sign-in skip the first load, so no dialog is shown at all.
        assertNull(ShadowDialog.getLatestDialog()); // no load

        // A second MainActivity, built without signing in, reaches the menu and shows no login
        // button, because the first sign-in stored the login.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> next.findViewById(R.id.rootactivity) != null);
        assertNull(next.findViewById(R.id.login_button));
    }

    private static MainActivity startAndSignIn(String password) {
        // setup takes the activity through create, start and resume, and the form is then awaited.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.login_button) != null);
        ((EditText) activity.findViewById(R.id.login_server)).setText(SERVER);
        ((EditText) activity.findViewById(R.id.login_username)).setText(USERNAME);
        signInWith(activity, password);
        return activity;
    }

    private static void signInWith(MainActivity activity, String password) {
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
    }

    /**
     * Depth-first, parent before children; the text of every TextView is kept, including
     * subclasses such as EditText and TextClock.
     */
    private static void collect(ViewGroup group, List<View> views, List<String> texts) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            views.add(v);
            if (v instanceof TextView)
                texts.add(((TextView) v).getText().toString());
            if (v instanceof ViewGroup)
                collect((ViewGroup) v, views, texts);
        }
    }
}
