/*
 * Narrows the shared content grid adapter to series headers and changes only its favourite type,
 * so all display and click handling comes from ContentGridAdapter.
 */
package com.galdevex.app.ui.adapter;

import java.util.LinkedList;

import app.client.tv.ui.adapters.ContentGridAdapter;
import app.media.player.series.models.SeriesHeader;

/**
 * The series grid of a series category (SeriesListActivity): the content grid over SeriesHeader
 * items; a series opens its seasons (DelayedSetupHost), a long press adds it to the favourites
 * or removes it.
 */
public class SeriesContentAdapter extends ContentGridAdapter {

    public SeriesContentAdapter(LinkedList<SeriesHeader> series) {
        super(series);
        // Assigned after super(series), so it replaces any value the base constructor gave
        // favouriteType.
        favouriteType = "series";
    }
}
