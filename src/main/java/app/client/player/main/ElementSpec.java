/*
 * Reads one layout entry in the constructor. "type" is required, and its absence throws
 * JSONException; every other field stays null when its key is missing.
 */
package app.client.player.main;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The common parts of one custom-layout entry: its type, size, highlight type and image url.
 * A relative url gets the layout's "urlroot" in front, as the builders do.
 */
public class ElementSpec {

    public String type;
    public String width;
    public String height;
    public String hType;
    public String imageURL;

    public ElementSpec(JSONObject o, String urlRoot) throws JSONException {
        type = o.getString("type");
        if(o.has("width")) width = o.getString("width");
        if(o.has("height")) height = o.getString("height");
        if(o.has("htype")) hType = o.getString("htype");
        if(o.has("url")) {
            imageURL = o.getString("url");
            // With root "img/" and url "a.png" the result is "img/a.png". An empty url, or one
            // starting with "http", is kept as it is.
            if(urlRoot!=null && !imageURL.equals("") && !imageURL.startsWith("http")) {
                imageURL = urlRoot + imageURL;
            }
        }
    }
}
