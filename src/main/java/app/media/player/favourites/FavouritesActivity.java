package app.media.player.favourites;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.client.player.main.MenuLayoutBuilder;
import app.client.player.main.User;
import app.media.player.R;

/**
 * The favourites tile's screen: the domain's "favs" layout, whose tv, film and series tiles open
 * those lists in favourites mode.
 */
public class FavouritesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        User user = getIntent().getParcelableExtra("user");
        MenuLayoutBuilder.buildFavouritesMenu(findViewById(R.id.rootactivity), this, this, user);
    }
}
