package app.media.player.favourites;

public class FavouritesActivity extends androidx.appcompat.app.AppCompatActivity {
}
