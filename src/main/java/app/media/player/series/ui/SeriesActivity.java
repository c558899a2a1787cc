package app.media.player.series.ui;

public class SeriesActivity extends androidx.appcompat.app.AppCompatActivity {
}
