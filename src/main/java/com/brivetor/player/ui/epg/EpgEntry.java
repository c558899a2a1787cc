/*
 * Holds one guide programme as strings and turns its start and stop into epoch milliseconds or
 * display text on demand, parsing them again on every call. The private helpers do the parsing and
 * formatting that isValid, the time getters and adjustTime share. The getters return 0 when the
 * stored text can't be parsed. adjustTime rewrites both strings in place, so later reads see the
 * shifted times.
 */
package com.brivetor.player.ui.epg;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One programme of the guide. Start and stop are kept in the XMLTV form "yyyyMMddHHmmss Z".
 */
public class EpgEntry {

    private static final String XMLTV_FORMAT = "yyyyMMddHHmmss Z";

    private String start;
    private String stop;
    private String channel;
    private String title;
    private String description;

    private static long toLong(String xmltv) throws ParseException {
        // Locale.US keeps parsing independent of the device language; the offset written in the
        // text fixes the instant.
        return new SimpleDateFormat(XMLTV_FORMAT, Locale.US).parse(xmltv).getTime();
    }

    /** The time moved by the given hours, written in the same form and with the same offset. */
    private static String shift(String xmltv, int hours) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(XMLTV_FORMAT, Locale.US);
        // The zone is built from the text after the first space; for example, "+0100" becomes
        // GMT+0100, so the output keeps the same written offset.
        format.setTimeZone(TimeZone.getTimeZone("GMT" + xmltv.substring(xmltv.indexOf(' ') + 1)));
        // The 3600000L literal makes the product a long; hours may be negative to move the time
        // earlier.
        return format.format(new Date(toLong(xmltv) + hours * 3600000L));
    }

    private static String asText(long time, boolean twelveHour) {
        // Formats in the device's default time zone.
        return new SimpleDateFormat(twelveHour ? "h:mm a" : "HH:mm", Locale.US).format(new Date(time));
    }

    /** True when both start and stop are XMLTV times. */
    public boolean isValid() {
        try {
            toLong(start);
            toLong(stop);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public long getStartTimeLong() {
        try {
            return toLong(start);
        } catch (ParseException ex) {
            // An unparsable start reads as 0, the epoch.
            return 0;
        }
    }

    public long getEndTimeLong() {
        try {
            return toLong(stop);
        } catch (ParseException ex) {
            return 0;
        }
    }

    public void adjustTime(int hours) {
        try {
            start = shift(start, hours);
            // If start shifts but stop fails to parse, start stays shifted and stop stays
            // unchanged.
            stop = shift(stop, hours);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
    }

    /** The local start time as text, "h:mm AM" when twelveHour, else "HH:mm". */
    public String getStartTime(boolean twelveHour) {
        return asText(getStartTimeLong(), twelveHour);
    }

    public String getEndTime(boolean twelveHour) {
        return asText(getEndTimeLong(), twelveHour);
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getStop() {
        return stop;
    }

    public void setStop(String stop) {
        this.stop = stop;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
