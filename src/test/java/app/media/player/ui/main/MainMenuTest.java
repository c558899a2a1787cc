package app.media.player.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.dalnebex.app.ui.main.TvCategoriesActivity;

import net.mivitia.smv.utility.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Hashtable;

import app.client.player.main.MenuLayoutBuilder;
import app.client.player.main.UiHelper;
import app.client.player.main.User;
import app.media.player.PanelTest;
import app.media.player.R;

/** The main menu built from the stand-in's layout: its tiles and the rules it rests on. */
public class MainMenuTest extends PanelTest {

    private MainActivity activity;
    private ConstraintLayout root;

    private Hashtable<String, Object> buildMenu(User user) {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.login_button) != null);
        root = new ConstraintLayout(activity);
        activity.setContentView(root);
        return MenuLayoutBuilder.buildMainMenu(root, activity, activity, user);
    }

    @Test
    public void theSignInLoadsTheLayoutWithoutItsComments() throws Exception {
        signIn();
        JSONObject layout = Constants.CURRENT_DOMAIN.getCustomLayout();
        assertEquals(SERVER + "/images/", layout.getString("urlroot"));
        assertTrue(layout.has("custommenu") && layout.has("custommenus"));
    }

    @Test
    public void aTileStartsItsActivityWithTheUser() throws Exception {
        User user = signIn();
        ((View) buildMenu(user).get("tv")).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TvCategoriesActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(USERNAME, ((User) intent.getParcelableExtra("user")).getUsername());
    }

    @Test
    public void theMotdTileShowsTheMessage() throws Exception {
        User user = signIn();
        ((View) buildMenu(user).get("motd")).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message_text);
        assertEquals(UiHelper.createMessage(user), message.getText().toString());
    }

    @Test
    public void theLogoutTileAsksBeforeLeaving() throws Exception {
        Hashtable<String, Object> menu = buildMenu(signIn());
        View logout = (View) menu.get("logout");
        assertEquals(((View) menu.get("settings")).getId(), logout.getNextFocusLeftId());
        logout.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Exit?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(activity.isFinishing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
    }

    @Test
    public void guidesArePercentOrPixelsAsTheLayoutMeasures() throws Exception {
        User user = signIn();
        assertEquals(0.02f, leftGuide(buildMenu(user).get("tv")).guidePercent, 0.0001f);
        Constants.CURRENT_DOMAIN.setCustomLayout("{\"measure\":\"px\",\"custommenu\":[{\"type\":\"tv\",\"lloc\":\"120\",\"tloc\":\"40\",\"width\":\"100\",\"height\":\"80\",\"url\":\"tv.png\"}]}");
        assertEquals(120, leftGuide(buildMenu(user).get("tv")).guideBegin);
    }

    @Test
    public void aNarrowScreenUsesTheNarrowMenu() throws Exception {
        // Robolectric's default screen is 320 dp wide (the wide menu is checked in MainActivityTest)
        assertEquals("Hi " + USERNAME, ((TextView) buildMenu(signIn()).get("welcome")).getText().toString());
    }

    @Test
    public void aTileSwitchedOffIsLeftOut() throws Exception {
        User user = signIn();
        Constants.LAF_SHOW_TV = false;
        try {
            Hashtable<String, Object> menu = buildMenu(user);
            assertFalse(menu.containsKey("tv"));
            assertTrue(menu.containsKey("vod"));
        } finally {
            Constants.LAF_SHOW_TV = true;
        }
    }

    private ConstraintLayout.LayoutParams leftGuide(Object tile) {
        int id = ((ConstraintLayout.LayoutParams) ((View) tile).getLayoutParams()).leftToLeft;
        return (ConstraintLayout.LayoutParams) ((Guideline) root.findViewById(id)).getLayoutParams();
    }
}
