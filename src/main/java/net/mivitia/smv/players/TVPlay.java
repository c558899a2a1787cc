/*
 * Runs a full-screen landscape player screen that reads the user, stream id, optional film and
 * channel name from its Intent and adds a TVPlayFragment for that stream. For a live channel with
 * a category id, it loads that category's channels through ConfigStore. onKeyDown uses that list
 * to find the current stream, step to its neighbour, update the shown name and tell the fragment
 * to change channel. With a film or no category, the list stays empty and the channel keys are
 * consumed without effect.
 */
package net.mivitia.smv.players;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import app.client.player.main.ConfigStore;
import app.client.player.main.User;
import app.client.player.main.UiHelper;
import app.client.tv.live.models.ChannelItem;
import app.media.player.R;
import app.shared.core.data.vod.VodMovie;

/**
 * Plays a live channel ("id", of category "categoryid") or a film ("vodmovie") in a TVPlayFragment.
 * The channel up and down keys move to the next or previous channel of the same category.
 */
public class TVPlay extends AppCompatActivity implements TVPlayFragment.OnFragmentInteractionListener {

    private TVPlayFragment fragment;
    private String streamId;
    /**
     * Starts empty so onKeyDown works without a category; it is replaced by the loaded list only
     * for a live channel.
     */
    private ArrayList<ChannelItem> channels = new ArrayList<ChannelItem>();
    private TextView channelName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tvplay);
        UiHelper.HideBars(getWindow(), true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        User user = getIntent().getParcelableExtra("user");
        streamId = getIntent().getStringExtra("id");
        VodMovie vodMovie = getIntent().getParcelableExtra("vodmovie");
        channelName = findViewById(R.id.tvplay_channelname);
        // A film's own name takes precedence over the "channelname" extra.
        channelName.setText(vodMovie != null ? vodMovie.getName() : getIntent().getStringExtra("channelname"));

        String categoryId = getIntent().getStringExtra("categoryid");
        if(vodMovie == null && categoryId != null) {
            ConfigStore configStore = new ConfigStore();
            configStore.setUser(user);
            channels = configStore.loadChannels(categoryId);
        }

        fragment = TVPlayFragment.newInstance(streamId, user);
        if(vodMovie != null)
            fragment.setVodMovie(vodMovie);
        getSupportFragmentManager().beginTransaction().add(R.id.tvplay_container, fragment).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_CHANNEL_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {
            int i = 0;
            // Linear search for the playing stream id; if it is not in the list, the loop ends
            // with i equal to the size and nothing changes.
            while(i < channels.size() && !channels.get(i).getStreamId().equals(streamId))
                i++;
            if(i < channels.size()) {
                int step = keyCode == KeyEvent.KEYCODE_CHANNEL_UP ? 1 : -1;
                // Adding the size before the modulo keeps the index non-negative and makes it
                // wrap. With 5 channels, down at index 0 gives (0 − 1 + 5) % 5 = 4, the last
                // channel, and up at index 4 gives (4 + 1 + 5) % 5 = 0.
                ChannelItem channel = channels.get((i + step + channels.size()) % channels.size());
                streamId = channel.getStreamId();
                channelName.setText(channel.getName());
                fragment.changeChannel(streamId);
            }
            // Channel keys are consumed here even when the list is empty or the stream was not
            // found.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onFragmentInteraction(String uri) {

    }
}
