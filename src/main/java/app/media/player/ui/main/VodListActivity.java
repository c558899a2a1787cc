package app.media.player.ui.main;

public class VodListActivity extends androidx.appcompat.app.AppCompatActivity {
}
