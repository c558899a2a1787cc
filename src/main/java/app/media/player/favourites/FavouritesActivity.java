/*
 * Reuses the main menu's layout and lets MenuLayoutBuilder fill it with the favourites menu.
 * Reload requests from that menu come back through reloadData, which hands the work to
 * MainActivity's static reloadData.
 */
package app.media.player.favourites;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.client.player.main.MenuLayoutBuilder;
import app.client.player.main.UiHelper;
import app.client.player.main.User;
import app.media.player.R;
import app.media.player.ReloadableActivity;
import app.media.player.ui.main.MainActivity;

/**
 * The favourites tile's screen: the domain's "favs" layout, whose tv, film and series tiles open
 * those lists in favourites mode, and whose reload tile reloads the data as the main menu's does.
 */
public class FavouritesActivity extends AppCompatActivity implements ReloadableActivity {

    private User user;
    /**
     * The dialog is kept across reloads. MainActivity.reloadData receives the current one and
     * returns the one to keep.
     */
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        UiHelper.HideBars(getWindow(), false);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        user = getIntent().getParcelableExtra("user");
        // The menu needs the user so the tiles it builds can open their lists for that account.
        MenuLayoutBuilder.buildFavouritesMenu(findViewById(R.id.rootactivity), this, this, user);
    }

    @Override
    public void reloadData() {
        progress = MainActivity.reloadData(this, user, progress);
    }
}
