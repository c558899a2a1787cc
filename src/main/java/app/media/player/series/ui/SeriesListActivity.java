package app.media.player.series.ui;

public class SeriesListActivity extends androidx.appcompat.app.AppCompatActivity {
}
