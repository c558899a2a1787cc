/*
 * Ties switches and a text field to ConfigStore keys. Each switch writes its value through its
 * listener the moment it flips, while the guide offset is written only in onPause. That means an
 * edited offset is saved whenever the screen leaves the foreground, not when the text changes.
 */
package app.media.player.core.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import net.mivitia.smv.utility.Constants;

import app.client.player.main.ConfigStore;
import app.client.player.main.UiHelper;
import app.media.player.R;

/**
 * The settings the program reads from the domain's configuration: each switch stores its on or
 * off value as soon as it changes, the guide offset when the screen is left.
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * One store instance serves every read and write on this screen.
     */
    private final ConfigStore store = new ConfigStore();
    private EditText epgOffset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        UiHelper.HideBars(getWindow(), false);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Each switch stores its own pair of strings, not booleans, so every key keeps the values
        // its reader expects.
        bind(R.id.settings_tvmx, "tvmx", "on", "off");
        bind(R.id.settings_tvexo, "tvexo", "on", "off");
        bind(R.id.settings_tvnewepg, "config_tvnewepg", "on", "off");
        bind(R.id.settings_bubbleuk, "bubbleuk", "on", "off");
        bind(R.id.settings_bubbleus, "bubbleus", "on", "off");
        // any value but "no" keeps the panel's category order
        bind(R.id.settings_order_tv, "config_order_user_order_tv", "yes", "no");
        // This key stores "any" when the switch is on and "none" when it is off.
        bind(R.id.settings_vlc_hw, Constants.VLC_HW, "any", "none");
        epgOffset = findViewById(R.id.settings_epg_offset);
        String offset = store.retrieveConfigItem("epg_offset");
        // With no stored offset the field keeps its layout default.
        if (offset != null)
            epgOffset.setText(offset);
    }

    /**
     * A switch starts checked only when the stored value equals on, ignoring case. A missing key
     * reads as unchecked, because equalsIgnoreCase(null) is false. The listener is attached after
     * setChecked, so the initial state is never written back.
     */
    private void bind(int id, final String key, final String on, final String off) {
        Switch view = findViewById(id);
        view.setChecked(on.equalsIgnoreCase(store.retrieveConfigItem(key)));
        view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                store.storeConfigItem(key, checked ? on : off);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Trimmed text is saved; a blank or whitespace-only entry removes the key instead of
        // storing an empty string.
        String offset = epgOffset.getText().toString().trim();
        if (offset.isEmpty())
            store.removeConfigItem("epg_offset");
        else
            store.storeConfigItem("epg_offset", offset);
    }
}
