/*
 * A ContentGridAdapter over films that only sets favouriteType to "vod"; all grid behaviour comes
 * from the parent.
 */
package app.media.player.vod.adapters;

import java.util.LinkedList;

import app.client.tv.ui.adapters.ContentGridAdapter;
import app.shared.core.data.vod.VodMovie;

/**
 * The films grid of a film category (VodListActivity): the content grid over VodMovie items; a
 * film opens its screen, a long press adds it to the favourites or removes it.
 */
public class VodContentAdapter extends ContentGridAdapter {

    public VodContentAdapter(LinkedList<VodMovie> movies) {
        super(movies);
        favouriteType = "vod";
    }
}
