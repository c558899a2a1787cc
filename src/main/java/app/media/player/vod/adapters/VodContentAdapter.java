package app.media.player.vod.adapters;

import android.content.Intent;

import java.util.LinkedList;

import app.client.tv.ui.adapters.ContentGridAdapter;
import app.media.player.ui.main.VodDetailActivity;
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

    @Override
    protected void open(Object item) {
        Intent intent = new Intent(context, VodDetailActivity.class);
        intent.putExtra("user", user);
        intent.putExtra("vodmovie", (VodMovie) item);
        context.startActivity(intent);
    }
}
