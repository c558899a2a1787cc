/*
 * Plain holder of public mutable fields with no logic. A new instance always carries the defaults
 * below, and NewEpgActivity reads the fields directly and passes the whole object to the channel
 * adapter.
 */
package app.media.player.core.epg;

/**
 * The look of the new programme guide. MenuLayoutBuilder.buildNewEPG overwrites each value that
 * the custom layout's "newepg" entry gives; the others keep these defaults. Colours are ARGB
 * ints, sizes and margins pixels, times milliseconds.
 */
public class NewEpgSettings {

    // clock above the guide
    public boolean SHOWEPGTIME = true;
    /**
     * The clock fields are ints used as options or sizes; none of them is read by NewEpgActivity
     * itself.
     */
    public int epgCLOCK_DAY_FORMAT = 0;
    public int epgCLOCK_SHOW_SECONDS = 0;
    public int epgCLOCK_FONT_SIZE = 20;
    /**
     * A hex colour string, unlike the packed int colours used by the other fields.
     */
    public String epgCLOCK_FONT_COLOR = "#FFFFFF";

    // time bar and refresh
    public int epgTIME_BAR_STYLE = 0;
    public int epgTIME_BAR_END_SIZE = 10;
    /**
     * 60000 ms is one minute.
     */
    public int epgEPG_REFRESH_RATE_MILLIS = 60000;
    /**
     * The height of each time bar label. Label widths come from the time scale, not from
     * EPGTIMEBAR_WIDTH.
     */
    public int EPGTIMEBAR_HEIGHT = 40;
    public int EPGTIMEBAR_WIDTH = 4;
    /**
     * Packed 0xAARRGGBB; the leading FF makes the colour fully opaque.
     */
    public int EPGTIME_BAR_COLOUR = 0xFFFFC107;
    public int EPGTIME_FONT_COLOUR = 0xFFFFFFFF;
    public int EPGTIME_FONT_SIZE = 16;
    public int EPGCURRENT_TIME_COLOR = 0xFFFF5252;
    /** Minutes of programme shown across the grid. */
    public float EPGDEFAULT_TIME_SCALE = 120f;

    // grid
    public int EPGBACKGROUND_COLOR = 0xFF101010;
    public int EPGLINE_COLOR = 0xFF303030;
    /**
     * The row height per channel, in pixels.
     */
    public int EPGCHANNEL_HEIGHT = 80;
    public int EPGCHANNEL_FONT_SIZE = 16;
    public int EPGCHANNEL_TEXT_COLOUR = 0xFFFFFFFF;
    public int EPGPROGRAM_MARGIN = 2;
    public int EPGPROGRAM_FONT_SIZE = 16;
    public int EPGPROGRAM_COLOR = 0xFF263238;
    public int EPGPROGRAM_TEXT_COLOUR = 0xFFFFFFFF;
    public int EPGCURRENTPROGRAM_COLOR = 0xFF37474F;
    public int EPGCURRENTPROGRAM_TEXT_COLOUR = 0xFFFFFFFF;
    public int EPGHIGHLIGHTED_PROGRAM_COLOR = 0xFFFFC107;
    public int EPGHIGHLIGHTED_PROGRAM_TEXT_COLOR = 0xFF000000;
    /**
     * NewEpgActivity applies these four values as the root's padding, and subtracts the left and
     * right ones before splitting the width between names and programmes.
     */
    public int EPGPADDINGLEFT = 0;
    public int EPGPADDINGTOP = 0;
    public int EPGPADDINGRIGHT = 0;
    public int EPGPADDINGBOTTOM = 0;

    // mini screen and programme description
    public int EPGMINISCREENBACKGROUND_COLOR = 0xFF000000;
    public int EPGPROGDESC_TITLE_COLOR = 0xFFFFFFFF;
    public int EPGPROGDESC_TITLE_SIZE = 22;
    public int EPGPROGDESC_TIME_COLOR = 0xFFB0BEC5;
    public int EPGPROGDESC_TIME_SIZE = 16;
    public int EPGPROGDESC_TEXT_COLOR = 0xFFE0E0E0;
    public int EPGPROGDESC_TEXT_SIZE = 16;
}
