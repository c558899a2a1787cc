package app.media.player.series.ui;

public class DelayedSetupHost extends androidx.appcompat.app.AppCompatActivity {

    public void delayedRecyclerViewSetup() {
    }
}
