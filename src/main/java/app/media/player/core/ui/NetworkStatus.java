/*
 * Reports whether a VPN is up by scanning the device's network interfaces, and shows the answer as
 * a single large text line. isConnected is static and holds no state, so it can be called without
 * opening this screen. The status is read once when the screen is created and is not refreshed
 * while it stays open.
 */
package app.media.player.core.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.net.NetworkInterface;
import java.util.Collections;

import app.client.player.main.UiHelper;
import app.media.player.R;

/**
 * The VPN status screen. No VPN service of the program's own runs here (a stand-in state): the
 * status is that of the machine's network interfaces, and logging out has no VPN to stop.
 */
public class NetworkStatus extends AppCompatActivity {

    /** True while a VPN tunnel interface (tun*, ppp*, ipsec*) is up. */
    public static boolean isConnected() {
        // Only interfaces that are up count, and their names must begin with tun, ppp or ipsec,
        // e.g. "tun0" matches but "wlan0" does not.
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces()))
                if (networkInterface.isUp() && networkInterface.getName().matches("(tun|ppp|ipsec).*"))
                    return true;
        } catch (Exception ex) {
            // Any exception while listing or querying the interfaces is printed, and the result
            // falls through to not connected.
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * The method has an empty body, so callers can invoke it at logout without any effect.
     */
    public static void stopVPNOnLogOut() {
        // no VPN service of the program's own to stop
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView status = new TextView(this);
        status.setTextSize(24);
        status.setPadding(48, 48, 48, 48);
        // Checked once here; the text changes only if the screen is created again.
        status.setText(isConnected() ? R.string.vpn_connected : R.string.vpn_not_connected);
        setContentView(status);
        UiHelper.HideBars(getWindow(), false);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
}
