package app.media.player.core.ui;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.media.player.R;

/**
 * The VPN status screen. No VPN service runs here (a stand-in state): the status is always
 * "not connected", and logging out has no VPN to stop.
 */
public class NetworkStatus extends AppCompatActivity {

    private static boolean connected = false;

    public static boolean isConnected() {
        return connected;
    }

    public static void stopVPNOnLogOut() {
        connected = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView status = new TextView(this);
        status.setTextSize(24);
        status.setPadding(48, 48, 48, 48);
        status.setText(isConnected() ? R.string.vpn_connected : R.string.vpn_not_connected);
        setContentView(status);
    }
}
