/*
 * Binds a mixed LinkedList of models to poster cells and routes clicks by each model's runtime
 * type. items is the list shown and is shared with the caller, while itemsCopy is a snapshot taken
 * in the constructor that filter rebuilds from; sorting works on items alone. A holder shows
 * either the poster or the name as the focusable part, switching when Picasso reports the image.
 * Callers first wire the adapter with attachTo or the setters, and the long-press favourite toggle
 * is added only when favouriteType is set before holders are created.
 */
package app.client.tv.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

import net.mivitia.smv.utility.Constants;

import app.media.player.R;
import app.client.player.main.User;
import app.client.player.main.ConfigStore;
import app.client.tv.live.models.ChannelItem;
import app.client.tv.ui.common.SearchAllActivity;
import app.media.player.ui.main.VodDetailActivity;
import app.media.player.series.models.SeriesHeader;
import app.media.player.series.ui.DelayedSetupHost;
import app.shared.core.data.vod.VodMovie;

/**
 * A grid of posters for films (VodMovie), series (SeriesHeader) and live channels (ChannelItem),
 * with a name filter and an A-Z / Z-A sort button. A film opens its screen; a series opens its
 * seasons (on the search screen it is first loaded through SearchAllActivity.retrieveSeries); a
 * channel plays through SearchAllActivity.playChannel.
 */
public class ContentGridAdapter extends RecyclerView.Adapter<ContentGridAdapter.GridHolder> {

    /**
     * The same list object the caller passed in, so filter and sort change the caller's list too.
     */
    protected LinkedList items;
    /**
     * Fixed when the adapter is built; items added to items later are dropped by the next filter.
     */
    private LinkedList itemsCopy;
    protected User user;
    protected Context context;
    /** "vod" or "series": the favourites type a long press toggles; null: no toggle. */
    protected String favouriteType;
    private boolean favourites = false;
    private RecyclerView parentRecyclerview;
    private GridLayoutManager gridLayoutManager;
    private SearchAllActivity searchList;
    private boolean descending = false;
    private int height = -1;
    /**
     * Text size in scaled pixels for the name, applied on every bind.
     */
    private int textSize = 20;

    public ContentGridAdapter(LinkedList items) {
        this.items = items;
        itemsCopy = new LinkedList();
        itemsCopy.addAll(items);
    }

    /**
     * Keeps the items whose name holds the query, ignoring case; an empty query shows all again.
     */
    public void filter(String query) {
        // The list is rebuilt from itemsCopy in its original order, so a previous sort is lost; an
        // empty query matches every item with a name, and items without a name never match.
        items.clear();
        for (Object item : itemsCopy) {
            String name = nameOf(item);
            if (name != null && name.toLowerCase().contains(query.trim().toLowerCase()))
                items.add(item);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Unknown types give null, which bind shows as empty text and filter never matches.
     */
    private static String imageOf(Object item) {
        if (item instanceof VodMovie) return ((VodMovie) item).getStream_icon();
        if (item instanceof SeriesHeader) return ((SeriesHeader) item).getCover();
        if (item instanceof ChannelItem) return ((ChannelItem) item).getStreamIcon();
        return null;
    }

    private static String nameOf(Object item) {
        if (item instanceof VodMovie) return ((VodMovie) item).getName();
        if (item instanceof SeriesHeader) return ((SeriesHeader) item).getName();
        if (item instanceof ChannelItem) return ((ChannelItem) item).getName();
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull final GridHolder holder, int position) {
        Object item = items.get(position);
        holder.textView.setText(nameOf(item));
        holder.textView.setTextSize(textSize);
        holder.tickImage.setVisibility(View.INVISIBLE);
        // Any height from 0 up is applied to the cell, while -1 keeps the layout's own height.
        if (height > -1) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            lp.height = height;
            holder.itemView.setLayoutParams(lp);
        }
        String image = imageOf(item);
        // Resetting first stops a recycled holder from showing the previous poster and makes the
        // name focusable until the new image has loaded; an empty or missing url leaves it that
        // way.
        holder.showImage(false);
        if (image != null && image.trim().length() > 0) {
            Constants.picasso.load(image).fit().into(holder.movieImage, new Callback() {
                @Override
                public void onSuccess() {
                    holder.showImage(true);
                }

                @Override
                public void onError(Exception e) {
                    holder.showImage(false);
                }
            });
        }
    }

    @NonNull
    @Override
    public GridHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The first parent's context is kept unless setContext has already set one, and later
        // clicks and intents use it.
        if (context == null) context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.seriesheaderdetaillayout, parent, false);
        final GridHolder holder = new GridHolder(view);
        if (favouriteType != null) {
            // a long press adds the item to the favourites, or removes it
            View.OnLongClickListener toggle = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press on a holder that is being removed has no position and is not
                    // consumed.
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return false;
                    Object item = items.get(pos);
                    // A VodMovie supplies its stream_id; any other item is read as a
                    // SeriesHeader's series_id.
                    String id = item instanceof VodMovie ? ((VodMovie) item).getStream_id() : ((SeriesHeader) item).getSeries_id();
                    boolean added = new ConfigStore().toggleFavourite(favouriteType, id);
                    Toast.makeText(context, added ? R.string.vod_favourite_added : R.string.vod_favourite_removed, Toast.LENGTH_SHORT).show();
                    // Returning true consumes the press, so no click follows it.
                    return true;
                }
            };
            holder.movieImage.setOnLongClickListener(toggle);
            holder.textView.setOnLongClickListener(toggle);
        }
        return holder;
    }

    /**
     * Opens the item: a film opens its screen, a series opens its seasons, a channel plays.
     */
    protected void open(Object item) {
        Intent intent = null;
        if (item instanceof VodMovie) {
            intent = new Intent(context, VodDetailActivity.class);
            intent.putExtra("vodmovie", (VodMovie) item);
        } else if (item instanceof SeriesHeader) {
            // On the search screen the series is handed to retrieveSeries, and no intent is
            // started here.
            if (searchList != null) {
                searchList.retrieveSeries(((SeriesHeader) item).getSeries_id());
                return;
            }
            intent = new Intent(context, DelayedSetupHost.class);
            intent.putExtra("seriesheader", (SeriesHeader) item);
        } else if (item instanceof ChannelItem && searchList != null) {
            searchList.playChannel(((ChannelItem) item).getStreamId());
            return;
        }
        if (intent != null) {
            // Every screen started from here receives the user as well as the item.
            intent.putExtra("user", user);
            context.startActivity(intent);
        }
    }

    /**
     * Scrolls back to the item last opened and focuses it.
     */
    public void scrollToOriginalPosition(final int position) {
        gridLayoutManager.scrollToPosition(position);
        // Posted so the lookup runs after the scroll has laid the cell out, since before that
        // findViewByPosition has no view to return. attachTo or both setters must have run first.
        parentRecyclerview.post(new Runnable() {
            @Override
            public void run() {
                View view = gridLayoutManager.findViewByPosition(position);
                if (view != null) view.requestFocus();
            }
        });
    }

    /**
     * Shows this grid in list (whose layout manager is a GridLayoutManager), with the search box
     * filtering it and the sort button sorting it; either may be null.
     */
    public void attachTo(RecyclerView list, SearchView search, ImageView sort) {
        setParentRecyclerview(list);
        // The cast requires a GridLayoutManager to be set on list before this call.
        setGridLayoutManager((GridLayoutManager) list.getLayoutManager());
        setSortImage(sort);
        list.setAdapter(this);
        if (search != null)
            search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // false leaves submit to the SearchView's default handling, since the filter
                    // already follows each change.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    filter(newText);
                    return true;
                }
            });
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setFavourites(boolean favourites) {
        this.favourites = favourites;
    }

    public void setGridLayoutManager(GridLayoutManager gridLayoutManager) {
        this.gridLayoutManager = gridLayoutManager;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setParentRecyclerview(RecyclerView parentRecyclerview) {
        this.parentRecyclerview = parentRecyclerview;
    }

    public void setSearchList(SearchAllActivity searchList) {
        this.searchList = searchList;
    }

    /**
     * The sort button: each click sorts the shown items by name, A-Z then Z-A in turn.
     */
    public void setSortImage(ImageView sortImage) {
        if (sortImage == null) return;
        sortImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sorts items itself, not itemsCopy, comparing names without case; a null name
                // sorts as the text null.
                Collections.sort(items, new Comparator<Object>() {
                    @Override
                    public int compare(Object a, Object b) {
                        return String.valueOf(nameOf(a)).compareToIgnoreCase(String.valueOf(nameOf(b)));
                    }
                });
                // descending starts false, so the first click gives A-Z, the next reverses the
                // sorted list to Z-A, and so on in turn.
                if (descending) Collections.reverse(items);
                descending = !descending;
                notifyDataSetChanged();
            }
        });
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public class GridHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener {
        public ImageView movieImage;
        public TextView textView;
        public ImageView tickImage;

        public GridHolder(View itemView) {
            super(itemView);
            this.movieImage = itemView.findViewById(R.id.seriesHeaderDetailImageView);
            this.textView = itemView.findViewById(R.id.name);
            this.tickImage = itemView.findViewById(R.id.greentick);
            movieImage.setOnClickListener(this);
            movieImage.setOnFocusChangeListener(this);
            textView.setOnClickListener(this);
            textView.setOnFocusChangeListener(this);
        }

        /**
         * Either the poster or, without one, the name box takes focus and clicks.
         */
        void showImage(boolean shown) {
            movieImage.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
            // Exactly one of the two views is focusable, so focus lands on the poster or the name,
            // never both.
            movieImage.setFocusable(shown);
            textView.setFocusable(!shown);
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            // A holder that is being removed has no adapter position, so the click is ignored.
            if (pos == RecyclerView.NO_POSITION) return;
            if (searchList != null) searchList.position = pos;
            open(items.get(pos));
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The poster and the name each have their own highlighted and plain backgrounds.
            if (v == movieImage)
                v.setBackgroundResource(hasFocus ? R.drawable.image_view_display_highlighted : R.drawable.image_view_display);
            else
                v.setBackgroundResource(hasFocus ? R.drawable.messageinfobox_highlighted : R.drawable.messageinfobox);
        }
    }
}
