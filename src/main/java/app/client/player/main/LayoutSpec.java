/*
 * Adds nothing to ElementSpec: the constructor hands the entry and its url root straight to it, so
 * both parse alike.
 */
package app.client.player.main;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The common parts of one entry as MenuLayoutBuilder2 reads them; the same as ElementSpec.
 */
public class LayoutSpec extends ElementSpec {

    public LayoutSpec(JSONObject o, String urlRoot) throws JSONException {
        super(o, urlRoot);
    }
}
