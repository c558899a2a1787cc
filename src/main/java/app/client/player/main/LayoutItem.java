/*
 * Turns one JSON object of the custom layout into plain public fields that the builders read
 * directly, so the field set mirrors the keys. Text keys go through str, and numbers go through
 * optInt and optDouble with their defaults. The only values changed on the way are url and
 * backgroundcolor. The guidelines array starts as four null slots.
 */
package app.client.player.main;

import androidx.constraintlayout.widget.Guideline;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One custom-layout entry, parsed for LayoutBuilder2 and MenuLayoutBuilder2. Each field holds the
 * JSON key of the same name; a missing text key is null and a missing number 0, except r (-1, no
 * rounding) and scale (1). A relative url gets "urlroot" in front, as the builders do.
 */
public class LayoutItem {

    public String type, name, url, htype, message, format;
    public String background, backgroundcolor, bd, tcolor, tsize;
    public int width, height;
    public int lpad, tpad, rpad, bpad;
    public int lm, tm, rm, bm;
    public int lp, tp, rp, bp;
    public int r = -1;
    public float scale = 1f;
    public String lloc, tloc, rloc, bloc;
    public String lcon, llcon, rcon, rrcon, tcon, ttcon, bcon, bbcon;
    public String cv, horizontalbias, matchparent, constrainheight, constrainwidth;
    public String cellh, textsize, gec;
    public int imwidth, imheight;
    public String image, tts, bts, highlight, txtbgcr, ttc, btc, txtbg, txthighlightbg, rad;
    /** Set by the builders from addGuides, in its order: top, right, bottom, left. */
    public Guideline[] guidelines = new Guideline[4];

    /**
     * A non-null backgroundcolor argument overrides the entry's own key; a JSONException from str
     * ends the whole parse.
     */
    public LayoutItem(JSONObject o, String backgroundcolor, String urlroot) throws JSONException {
        type = str(o, "type");
        name = str(o, "name");
        url = str(o, "url");
        // Only a non-empty url that does not start with http gets the root, so both http and https
        // links stay as they are; for example, root r/ and url img/a.png give r/img/a.png.
        if (url != null && urlroot != null && !url.equals("") && !url.startsWith("http")) {
            url = urlroot + url;
        }
        htype = str(o, "htype");
        message = str(o, "message");
        format = str(o, "format");
        background = str(o, "background");
        this.backgroundcolor = backgroundcolor != null ? backgroundcolor : str(o, "backgroundcolor");
        bd = str(o, "bd");
        tcolor = str(o, "tcolor");
        tsize = str(o, "tsize");
        width = o.optInt("width", 0);
        height = o.optInt("height", 0);
        lpad = o.optInt("lpad", 0);
        tpad = o.optInt("tpad", 0);
        rpad = o.optInt("rpad", 0);
        bpad = o.optInt("bpad", 0);
        lm = o.optInt("lm", 0);
        tm = o.optInt("tm", 0);
        rm = o.optInt("rm", 0);
        bm = o.optInt("bm", 0);
        lp = o.optInt("lp", 0);
        tp = o.optInt("tp", 0);
        rp = o.optInt("rp", 0);
        bp = o.optInt("bp", 0);
        // optInt and optDouble also fall back to their defaults when a key holds text that is not
        // a number.
        r = o.optInt("r", -1);
        scale = (float) o.optDouble("scale", 1);
        lloc = str(o, "lloc");
        tloc = str(o, "tloc");
        rloc = str(o, "rloc");
        bloc = str(o, "bloc");
        lcon = str(o, "lcon");
        llcon = str(o, "llcon");
        rcon = str(o, "rcon");
        rrcon = str(o, "rrcon");
        tcon = str(o, "tcon");
        ttcon = str(o, "ttcon");
        bcon = str(o, "bcon");
        bbcon = str(o, "bbcon");
        cv = str(o, "cv");
        horizontalbias = str(o, "horizontalbias");
        matchparent = str(o, "matchparent");
        constrainheight = str(o, "constrainheight");
        constrainwidth = str(o, "constrainwidth");
        cellh = str(o, "cellh");
        textsize = str(o, "textsize");
        gec = str(o, "gec");
        imwidth = o.optInt("imwidth", 0);
        imheight = o.optInt("imheight", 0);
        image = str(o, "image");
        tts = str(o, "tts");
        bts = str(o, "bts");
        highlight = str(o, "highlight");
        txtbgcr = str(o, "txtbgcr");
        ttc = str(o, "ttc");
        btc = str(o, "btc");
        txtbg = str(o, "txtbg");
        txthighlightbg = str(o, "txthighlightbg");
        rad = str(o, "rad");
    }

    /**
     * Returns null only when the key is absent; a present key goes through getString, which can
     * throw, and the exception leaves the constructor.
     */
    private static String str(JSONObject o, String key) throws JSONException {
        return o.has(key) ? o.getString(key) : null;
    }
}
