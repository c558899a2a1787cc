package app.media.player.catchup.ui;

public class CatchUpActivity extends androidx.appcompat.app.AppCompatActivity {
}
