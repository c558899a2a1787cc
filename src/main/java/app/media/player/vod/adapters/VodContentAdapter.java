package app.media.player.vod.adapters;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedList;

import app.client.player.main.ConfigStore;
import app.client.tv.ui.adapters.ContentGridAdapter;
import app.media.player.R;
import app.media.player.ui.main.VodDetailActivity;
import app.shared.core.data.vod.VodMovie;

/**
 * The films grid of a film category (VodListActivity): the content grid over VodMovie items; a
 * film opens its screen, a long press adds it to the favourites or removes it.
 */
public class VodContentAdapter extends ContentGridAdapter {

    public VodContentAdapter(LinkedList<VodMovie> movies) {
        super(movies);
    }

    @Override
    protected void open(Object item) {
        Intent intent = new Intent(context, VodDetailActivity.class);
        intent.putExtra("user", user);
        intent.putExtra("vodmovie", (VodMovie) item);
        context.startActivity(intent);
    }

    @NonNull
    @Override
    public GridHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final GridHolder holder = super.onCreateViewHolder(parent, viewType);
        View.OnLongClickListener toggle = v -> {
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return false;
            boolean added = new ConfigStore().toggleFavourite("vod", ((VodMovie) items.get(pos)).getStream_id());
            Toast.makeText(context, added ? R.string.vod_favourite_added : R.string.vod_favourite_removed, Toast.LENGTH_SHORT).show();
            return true;
        };
        holder.movieImage.setOnLongClickListener(toggle);
        holder.textView.setOnLongClickListener(toggle);
        return holder;
    }
}
