package app.media.player.core.epg;

public class NewEpgActivity extends androidx.appcompat.app.AppCompatActivity {
}
