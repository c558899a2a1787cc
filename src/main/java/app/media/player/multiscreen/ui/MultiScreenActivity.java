/*
 * Plays several live channels at once. It loads the saved channel list through ConfigStore, then
 * adds one TVPlayFragment per screen slot in a single fragment transaction. The slot count is the
 * smaller of four and the user's allowed connections, and it is further limited by how many
 * channels exist.
 */
package app.media.player.multiscreen.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import app.client.player.main.ConfigStore;
import app.client.player.main.User;
import app.client.player.main.UiHelper;
import app.client.tv.live.models.ChannelItem;
import app.media.player.R;
import net.mivitia.smv.players.TVPlayFragment;

/**
 * Plays the first live channels side by side, one screen per allowed connection (four at most);
 * only the first screen starts with sound.
 */
public class MultiScreenActivity extends AppCompatActivity implements TVPlayFragment.OnFragmentInteractionListener {

    /**
     * Container ids in slot order; channel i goes into SCREENS[i].
     */
    private static final int[] SCREENS = {R.id.multiscreen_1, R.id.multiscreen_2, R.id.multiscreen_3, R.id.multiscreen_4};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiscreen);
        UiHelper.HideBars(getWindow(), true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        User user = getIntent().getParcelableExtra("user");
        ConfigStore configStore = new ConfigStore();
        // The store is given the user before loading, so it reads that user's channel list.
        configStore.setUser(user);
        ArrayList<ChannelItem> channels = configStore.loadChannels(null);

        // For example, max_connections "2" with ten channels gives two screens, and "6" is capped
        // to four.
        int screens = Math.min(SCREENS.length, Integer.parseInt(user.getMax_connections()));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for(int i = 0; i < screens && i < channels.size(); i++) {
            TVPlayFragment fragment = TVPlayFragment.newInstance(channels.get(i).getStreamId(), user);
            fragment.setScreenNumber(i);
            // Only slot 0 starts with sound; every later screen starts at volume 0.
            fragment.setStartWith0Volume(i > 0);
            transaction.add(SCREENS[i], fragment);
        }
        // One commit adds all the fragments together.
        transaction.commit();
    }

    @Override
    public void onFragmentInteraction(String uri) {

    }
}
