/*
 * Shows the live channels in one list and, after a tap, that channel's archived programmes in a
 * second list. Both loads go through CategoryLoader with this activity as the listener, so one
 * processFinish handles both results. It tells them apart by the type of the first element:
 * ChannelItem means the channel list, and a String means the listings JSON. The channels field
 * keeps the channel list so that a tap position can be mapped back to a stream id.
 */
package app.media.player.catchup.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalnebex.app.TaskListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedList;

import app.client.player.main.AppEnums;
import app.client.player.main.CategoryLoader;
import app.client.player.main.User;
import app.client.player.main.UiHelper;
import app.client.tv.live.models.ChannelItem;
import app.media.player.R;

/**
 * Catch-up: the live channels, and for the chosen one the programmes the panel keeps in its
 * archive (its get_simple_data_table listings marked has_archive, titles and descriptions base64).
 */
public class CatchUpActivity extends AppCompatActivity implements TaskListener {

    private User user;
    private final ArrayList<ChannelItem> channels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catchup);
        UiHelper.HideBars(getWindow(), false);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // The user from the intent is passed to every load this screen starts.
        user = getIntent().getParcelableExtra("user");
        ((ListView) findViewById(R.id.catchup_channels)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes channels directly, because the adapter's lines are built
                // from that same list in the same order.
                load(AppEnums.DataRequest.CATCHUP_DATA_TABLE, channels.get(position).getStreamId());
            }
        });
        // The screen starts with the channel list only; programmes are requested only after a
        // channel is tapped.
        load(AppEnums.DataRequest.TV_LIVE_STREAMS, "-1");
    }

    private void load(AppEnums.DataRequest request, String id) {
        new CategoryLoader(this, getFilesDir().getAbsolutePath(), user, this, request, id).execute();
    }

    @Override
    public void processFinish(LinkedList output) {
        // An empty result leaves both lists as they were, including when a channel's listings come
        // back empty.
        if (output.isEmpty())
            return;
        ArrayList<String> lines = new ArrayList<>();
        if (output.getFirst() instanceof ChannelItem) {
            // Clearing first makes a repeated channel load replace the list rather than append to
            // it, which keeps tap positions aligned.
            channels.clear();
            channels.addAll(output);
            for (ChannelItem channel : channels)
                lines.add(channel.getName());
            ((ListView) findViewById(R.id.catchup_channels)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
        } else if (output.getFirst() instanceof String) {
            try {
                JSONArray listings = new JSONObject((String) output.getFirst()).getJSONArray("epg_listings");
                for (int i = 0; i < listings.length(); i++) {
                    JSONObject programme = listings.getJSONObject(i);
                    // optInt gives 0 when has_archive is missing, so such programmes are skipped.
                    // start_timestamp is in seconds and is multiplied by 1000 for DateFormat, e.g.
                    // 1700000000 becomes 1700000000000 ms.
                    if (programme.optInt("has_archive") == 1)
                        lines.add(DateFormat.format("HH:mm", programme.getLong("start_timestamp") * 1000) + "  " + decode(programme.getString("title"))
                                + "\n" + decode(programme.getString("description")));
                }
            } catch (Exception ex) {
                // On a JSON error the lines gathered before the failure are still shown below, so
                // the programme list can be partial.
                ex.printStackTrace();
            }
            ((ListView) findViewById(R.id.catchup_programmes)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
        }
    }

    /**
     * Decodes the base64 text to bytes and builds the String with the platform default charset.
     */
    private static String decode(String base64) {
        return new String(Base64.decode(base64, Base64.DEFAULT));
    }

    @Override
    public void processFinish(String first, String second) {
    }
}
