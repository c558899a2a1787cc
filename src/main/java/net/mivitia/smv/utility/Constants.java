/*
 * Holds the program's mutable static settings, which other code reads and writes directly with no
 * locking. These cover the domain list and current domain, the section and look-and-feel values,
 * the shared Picasso instance and the stream format switches. The single method,
 * handleLAFOverLoad, paints a screen's root with the current domain's custom background colour.
 */
package net.mivitia.smv.utility;

import android.graphics.Color;
import android.view.View;

import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import java.util.LinkedList;

import app.client.player.main.DomainSettings;
import app.client.player.main.User;

/**
 * Program-wide settings: the domains and the current one, the look-and-feel flags the screens
 * read, and the player's stream options.
 */
public class Constants {

    public static final String DEBUGTAG = "MediaPlayer";
    /** Configuration key of the hardware decoding setting ("any" turns it on). */
    public static final String VLC_HW = "config_vlc_hw";

    /**
     * Starts null; ConstantsManager.preloadAppSpecificVariables sets it, and handleLAFOverLoad
     * does nothing while it is null.
     */
    public static DomainSettings CURRENT_DOMAIN;
    public static LinkedList<DomainSettings> LAF_DOMAINS = new LinkedList<>();
    public static String LAF_USERS_LAST_USED_DOMAIN;

    /** The program's image loader, built by the start (MainActivity) from its context. */
    public static Picasso picasso;

    public static int DEFAULT_VOD_PLAYER = 0;

    public static boolean LAF_SHOW_TV = true;
    public static boolean LAF_SHOW_VOD = true;
    public static boolean LAF_SHOW_SERIES = true;
    public static boolean LAF_SHOW_SPORTS = true;
    public static boolean LAF_SHOW_CATCH_UP = true;
    public static boolean LAF_SHOW_CONFIG = true;
    public static boolean LAF_SHOW_MULTISCREEN = true;
    public static boolean LAF_USE_ICONS = true;
    public static boolean LAF_PREMIUM = true;
    public static boolean FLATTEN_MENU = false;
    public static boolean FLAT_MENU_STYLE2 = false;

    public static String LAF_GENERIC_MESSAGE;
    public static String LAF_WELCOME;
    public static String LAF_MOTD;
    public static String LAF_LOGO;
    public static int LAF_MESSAGE_SIZE = 18;
    public static int LAF_ICON_CORNER_RADIUS = 12;
    public static int LAF_ICON_HIGHLIGHT_SIZE = 4;
    /**
     * Parsed once when the class loads; EpisodeViewHolder draws the focused text-area border in
     * this colour.
     */
    public static int LAF_ICON_HIGHLIGHT_COLOR = Color.parseColor("#FFC107");

    public static String T_VOD_TRAILER_BG;
    public static String T_VOD_TRAILER_HG;
    public static int T_VOD_TRAILER_RADIUS = -99;

    public static boolean showTimeAs24Hour = true;
    /** Live streams as .ts when on, else as .m3u8 when M3U8 is on, else the plain form. */
    public static boolean TS = true;
    public static boolean M3U8 = false;

    /**
     * Applies the current domain's look and feel to a screen's root: the custom layout's
     * "backgroundcolor", when the domain uses a custom layout that has one.
     */
    public static void handleLAFOverLoad(View root, User user) {
        // With no domain, no custom layout or no root, the screen keeps the background its own
        // layout gave it.
        if (root == null || CURRENT_DOMAIN == null || !CURRENT_DOMAIN.isUseCustomLayout())
            return;
        JSONObject layout = CURRENT_DOMAIN.getCustomLayout();
        if (layout != null && layout.has("backgroundcolor"))
            root.setBackgroundColor(Color.parseColor(layout.optString("backgroundcolor")));
    }
}
