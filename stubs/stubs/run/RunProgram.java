// The host's part of running the program here (no device): starts the panel stand-in, then the
// app under Robolectric from its launcher, signs in through the form as a user would, waits for
// the main menu and the first data load, and writes a PNG of the screen to target/screen.png.
// Run: mvn -B test -Dtest=RunProgram -Dsurefire.failIfNoSpecifiedTests=false
package stubs.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import java.io.FileOutputStream;
import java.net.BindException;
import java.time.Duration;
import java.time.Instant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.client.player.main.ConfigStore;
import app.media.player.R;
import app.media.player.ui.main.MainActivity;
import stubs.panel.PanelServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunProgram {

    @Test
    public void run() throws Exception {
        try {
            PanelServer.start(8765);
        } catch (BindException alreadyRunning) {
            System.out.println("Port 8765 is in use: the run talks to the stand-in already there");
        }
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli()); // the host's wall clock
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        runUntil(new Condition() {
            @Override
            public boolean holds() {
                return activity.findViewById(R.id.login_button) != null;
            }
        }, 10);
        ((EditText) activity.findViewById(R.id.login_server)).setText("http://127.0.0.1:8765");
        ((EditText) activity.findViewById(R.id.login_username)).setText("family");
        ((EditText) activity.findViewById(R.id.login_password)).setText("sofa42");
        activity.findViewById(R.id.login_button).performClick();
        runUntil(new Condition() {
            @Override
            public boolean holds() {
                return activity.findViewById(R.id.rootactivity) != null;
            }
        }, 30);
        System.out.println("Main menu shown; waiting for the first data load");
        runUntil(new Condition() {
            @Override
            public boolean holds() {
                return new ConfigStore().retrieveConfigItem("LPDATE") != null;
            }
        }, 120);
        for (int i = 0; i < 60; i++) { // three more seconds for the images
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }

    private interface Condition {
        boolean holds();
    }

    // Runs the main looper until the condition holds; fails when the seconds have passed
    private static void runUntil(Condition condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        do {
            // Advances the looper's clock too, so that frames are drawn (images load on the first draw)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.holds())
                return;
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("the program did not get there in " + seconds + " s");
    }
}
