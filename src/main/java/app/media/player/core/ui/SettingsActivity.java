package app.media.player.core.ui;

public class SettingsActivity extends androidx.appcompat.app.AppCompatActivity {
}
