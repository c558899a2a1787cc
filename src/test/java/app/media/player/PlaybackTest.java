/*
 * Checks live playback on libVLC's MediaPlayer, reading the most recent player through
 * MediaPlayer.getLast. playChannel builds TVPlay with the extras a guide screen sends and waits
 * until the player is playing, and the tests then check the stream URL it chose. That URL follows
 * the user's protocol and https port and the static Constants.TS and Constants.M3U8 flags, which
 * resetStreamForm puts back after every test. The tests also check the hardware-decoding setting,
 * channel-up, error handling, and the multi-screen activity, which plays one muted fragment for
 * each extra connection.
 */
package app.media.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.dalnebex.app.ui.main.TvCategoriesActivity;

import net.mivitia.smv.players.TVPlay;
import net.mivitia.smv.players.TVPlayFragment;
import net.mivitia.smv.utility.Constants;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.videolan.libvlc.MediaPlayer;

import java.util.List;

import app.client.player.main.ConfigStore;
import app.client.player.main.User;
import app.media.player.multiscreen.ui.MultiScreenActivity;

/** Playback: TVPlay and MultiScreenActivity hosting TVPlayFragment, on the libVLC stand-in. */
public class PlaybackTest extends PanelTest {

    @After
    public void resetStreamForm() {
        // Tests here change these static flags and the stored hardware setting, so they are reset
        // to TS, not M3U8, and no setting after each test.
        Constants.TS = true;
        Constants.M3U8 = false;
        new ConfigStore().removeConfigItem(Constants.VLC_HW);
    }

    /** Opens TVPlay on a channel with the extras the guide screens send. */
    private static TVPlay playChannel(User user, String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TVPlay.class);
        intent.putExtra("user", user);
        intent.putExtra("id", id);
        intent.putExtra("categoryid", "1");
        intent.putExtra("channelname", "Capital News");
        // Category "1" is the category whose next channel channel-up plays.
        intent.putExtra("epgid", "capital.news");
        TVPlay activity = Robolectric.buildActivity(TVPlay.class, intent).setup().get();
        // The player starts asynchronously, so the activity is returned only once it plays.
        waitFor(() -> MediaPlayer.getLast().isPlaying());
        return activity;
    }

    private static String playing() {
        return MediaPlayer.getLast().getMedia().getUri().toString();
    }

    @Test
    public void anHttpsPanelsStreamsUseItsHttpsPortOrNone() {
        // Takes the user that the menu sign-in put into the categories screen's Intent.
        User user = openFromMenu(TvCategoriesActivity.class).getIntent().getParcelableExtra("user");
        // as the sign-in leaves a panel that answers on https://url:https_port, then on https://url
        user.setProtocol("https");
        user.setHttps_port("8443");
        // With protocol https and a port set, the stream URL uses https with that port in place of
        // the panel's http port.
        playChannel(user, "101");
        assertEquals("https://127.0.0.1:8443/live/tester/secret1/101.ts", playing());
        // With no https port, the URL has no port at all.
        user.setHttps_port(null);
        playChannel(user, "101");
        assertEquals("https://127.0.0.1/live/tester/secret1/101.ts", playing());
    }

    @Test
    public void liveStreamFormFollowsTheM3u8AndPlainSettings() throws Exception {
        User user = signIn();
        // With TS off and M3U8 on, the live path ends in .m3u8.
        Constants.TS = false;
        Constants.M3U8 = true;
        playChannel(user, "103");
        assertEquals(SERVER + "/live/tester/secret1/103.m3u8", playing());
        // With both flags off, the URL drops /live/ and the extension:
        // server/username/password/id.
        Constants.M3U8 = false;
        playChannel(user, "103");
        assertEquals(SERVER + "/tester/secret1/103", playing());
    }

    @Test
    public void hardwareDecodingOnlyWhenTheSettingIsAny() throws Exception {
        User user = signIn();
        playChannel(user, "101");
        // Hardware decoding stays off while the setting is missing.
        assertFalse(MediaPlayer.getLast().getMedia().isHWDecoderEnabled());
        // "any" is the value that turns hardware decoding on.
        new ConfigStore().storeConfigItem(Constants.VLC_HW, "any");
        playChannel(user, "101");
        assertTrue(MediaPlayer.getLast().getMedia().isHWDecoderEnabled());
    }

    @Test
    public void channelUpReleasesTheOldPlayerAndPlaysTheNextChannelOfTheCategory() throws Exception {
        TVPlay activity = playChannel(signInAndLoad(), "101");
        MediaPlayer old = MediaPlayer.getLast();
        // From 101, channel-up plays 102, the next channel of category 1.
        activity.onKeyDown(KeyEvent.KEYCODE_CHANNEL_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_UP));
        // A new player is expected; the old one must be stopped and released, not reused.
        waitFor(() -> MediaPlayer.getLast() != old && MediaPlayer.getLast().isPlaying());
        assertFalse(old.isPlaying());
        assertTrue(old.isReleased());
        assertEquals(SERVER + "/live/tester/secret1/102.ts", playing());
    }

    @Test
    public void anErrorEventReleasesThePlayer() throws Exception {
        playChannel(signIn(), "101");
        MediaPlayer player = MediaPlayer.getLast();
        // Sends the error event straight to the player; the activity's listener must stop it.
        player.sendEvent(MediaPlayer.Event.EncounteredError);
        waitFor(() -> !player.isPlaying());
    }

    @Test
    public void multiTileHostsOneScreenPerConnectionAllButTheFirstMuted() throws Exception {
        // the multi tile shows for an account with more than one connection
        Intent intent = tileIntent(startSignedIn("family", "sofa42"), MultiScreenActivity.class);
        // The account signed in here has two connections, so the activity hosts two
        // TVPlayFragments.
        List<Fragment> screens = Robolectric.buildActivity(MultiScreenActivity.class, intent).setup().get()
                .getSupportFragmentManager().getFragments();
        assertEquals(2, screens.size());
        MediaPlayer first = ((TVPlayFragment) screens.get(0)).getMediaPlayer();
        MediaPlayer second = ((TVPlayFragment) screens.get(1)).getMediaPlayer();
        // An audio track of -1 means the second screen is muted, while the first keeps a real
        // track.
        waitFor(() -> first.isPlaying() && second.isPlaying() && second.getAudioTrack() == -1);
        assertTrue(first.getAudioTrack() > -1);
        assertEquals(SERVER + "/live/family/sofa42/101.ts", first.getMedia().getUri().toString());
        assertEquals(SERVER + "/live/family/sofa42/102.ts", second.getMedia().getUri().toString());
    }
}
