package app.client.player.main;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.media.player.R;

/**
 * The sports tile's screen: the program has no sports content, so it shows its title.
 */
public class SportsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setTextSize(24);
        title.setPadding(48, 48, 48, 48);
        title.setText(R.string.sports_title);
        setContentView(title);
    }
}
