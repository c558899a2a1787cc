/*
 * Shows a list of series items as grid tiles, each with a name, a Picasso-loaded image that
 * replaces the name once it loads, and a tick for watched items. Tile size and text size live in
 * adapter fields shared by every holder, and they are applied when a tile is created and again
 * when it is bound. A click on a tile opens SeriesOverviewActivity with the user and the item.
 * Focus highlights the visible view and scrolls its row to the top. A long press on a ticked tile
 * asks before clearing watched data. setParentRecycler must be called before the first tile is
 * created, and setGridLayoutManager before any tile gains focus, because both fields are used
 * without null checks.
 */
package com.galdevex.app.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;

import java.util.LinkedList;

import net.mivitia.smv.utility.Constants;

import app.media.player.R;
import app.client.player.main.ConfigStore;
import app.client.player.main.User;
import com.galdevex.app.ui.activity.SeriesOverviewActivity;
import com.galdevex.app.ui.model.SeriesDetail;
import app.media.player.series.models.SeriesItem;

public class SeriesHeaderAdapter extends RecyclerView.Adapter<SeriesHeaderAdapter.SeriesHeaderHolder> {

    /**
     * The image and the name text get the same click, long-click and focus listeners, so a tile
     * behaves the same whichever of the two is currently shown.
     */
    public class SeriesHeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener, View.OnLongClickListener {
        public ImageView movieImage;
        public TextView textView;
        public ImageView tickImage;

        private Context context;

        RecyclerView.SmoothScroller smoothScroller = null;

        public SeriesHeaderHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            this.movieImage = itemView.findViewById(R.id.seriesHeaderDetailImageView);
            this.movieImage.setOnClickListener(this);
            this.movieImage.setOnLongClickListener(this);
            this.movieImage.setOnFocusChangeListener(this);

            this.textView = itemView.findViewById(R.id.name);
            this.textView.setOnClickListener(this);
            this.textView.setOnLongClickListener(this);
            this.textView.setOnFocusChangeListener(this);

            // One scroller is built per holder and reused on every focus, with a new target set
            // each time. SNAP_TO_START puts the target row at the top of the grid rather than
            // scrolling it only just into view.
            smoothScroller = new LinearSmoothScroller(context) {
                @Override protected int getVerticalSnapPreference() {
                    return LinearSmoothScroller.SNAP_TO_START;
                }
            };

            this.tickImage = itemView.findViewById(R.id.greentick);
        }

        @Override
        public void onClick(View v) {
            // While an item is being removed or the layout is being recalculated, the holder can
            // report NO_POSITION. Without this return, get(-1) would throw.
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION)
                return;
            // The item is looked up in the live list at click time, so a recycled holder opens the
            // item it currently shows.
            SeriesItem seriesItem = seriesHeader.get(pos);

            Intent overviewIntent = new Intent(context, SeriesOverviewActivity.class);
            overviewIntent.putExtra("user",user);
            overviewIntent.putExtra("seriesoverview",seriesItem);
            context.startActivity(overviewIntent);
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            int pos = getAdapterPosition();
            if (hasFocus) {
                // The highlight goes on whichever view is showing: the image once Picasso has
                // loaded it, otherwise the name text box.
                if(movieImage.getVisibility()==View.VISIBLE) {

                    // With icon look-and-feel or a domain custom layout, the shape's stroke is
                    // redrawn 2 px wide in the configured colour. The cast requires the drawable
                    // resource to be a GradientDrawable shape.
                    if (Constants.LAF_USE_ICONS || Constants.CURRENT_DOMAIN.isUseCustomLayout()) {
                        // Draw the border in the configured highlight colour
                        GradientDrawable borderDrawable = (GradientDrawable) v.getResources().getDrawable(R.drawable.image_view_display_highlighted,null);
                        borderDrawable.setStroke(2, Constants.LAF_ICON_HIGHLIGHT_COLOR);

                        movieImage.setBackground(borderDrawable);

                    }
                    else {
                        movieImage.setBackground(v.getResources().getDrawable(R.drawable.image_view_display_highlighted, null));
                    }
                }
                else {
                    if (Constants.LAF_USE_ICONS || Constants.CURRENT_DOMAIN.isUseCustomLayout()) {

                        // Draw the border in the configured highlight colour
                        GradientDrawable borderDrawable = (GradientDrawable) v.getResources().getDrawable(R.drawable.messageinfobox_highlighted,null);
                        borderDrawable.setStroke(2, Constants.LAF_ICON_HIGHLIGHT_COLOR);
                        textView.setBackground(borderDrawable);

                    }
                    else {
                        textView.setBackground(v.getResources().getDrawable(R.drawable.messageinfobox_highlighted, null));
                    }
                }
                // Scroll the focused item to the top row
                smoothScroller.setTargetPosition(pos);
                // This needs gridLayoutManager to have been set through setGridLayoutManager. The
                // scroll runs on every focus gain, whether the focused view is the image or the
                // text.
                gridLayoutManager.startSmoothScroll(smoothScroller);
            }
            else {
                // On focus loss the plain background is restored, and the view is chosen by the
                // same visibility rule used for the highlight.
                if(movieImage.getVisibility()==View.VISIBLE) {
                    movieImage.setBackground(v.getResources().getDrawable(R.drawable.image_view_display, null));
                }
                else {
                    textView.setBackground(v.getResources().getDrawable(R.drawable.messageinfobox,null));
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Only tiles whose tick is visible, meaning they were bound as watched, react to a
            // long press. Returning false leaves the long press unconsumed.
            if(this.tickImage!=null&&this.tickImage.getVisibility()==View.VISIBLE) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                // The position is read when Yes is pressed, not when the dialog
                                // opened.
                                int pos = getAdapterPosition();
                                SeriesItem streamItem = seriesHeader.get(pos);

                                String stream_id = streamItem.getStream_id();

                                // Without a stream id nothing is removed and the tick stays
                                // visible.
                                if (stream_id != null) {
                                    ConfigStore configStore = new ConfigStore();

                                    // The watched record is removed from the store by stream id,
                                    // and then the in-memory episode details are marked unwatched.
                                    // The tick is hidden only when a detail list exists.
                                    configStore.removeWatched(2, stream_id);

                                    if (streamItem.getSeriesDetailList() != null) {
                                        for(SeriesDetail seriesDetail:streamItem.getSeriesDetailList()) {
                                            seriesDetail.setWatched(false);
                                        }
                                        tickImage.setVisibility(View.INVISIBLE);
                                    }
                                }
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Remove all watched data for this season?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
                // Returning true consumes the long press.
                return true;
            }
            return false;
        }
    }


    /**
     * Used only to start the focus scroll.
     */
    private GridLayoutManager gridLayoutManager;

    /**
     * Kept by reference, so the item count and positions follow whatever list the caller passed
     * in.
     */
    private LinkedList<SeriesItem> seriesHeader;
    /**
     * A separate snapshot of the items as they were passed to the constructor, so later changes to
     * the caller's list do not reach it.
     */
    private LinkedList<SeriesItem> seriesHeaderCopy;

    private User user;

    private int imageWidth = 100;
    private int imageHeight = 100;
    /**
     * Tile height and width are applied to every tile. A width of -1 keeps the width from the
     * inflated layout.
     */
    private int height = 500;
    private int width = -1;

    /**
     * When set and not blank, this picture is written into any item that has no image of its own
     * at bind time.
     */
    private String seriesOverviewPic = null;

    /**
     * Refreshed from the grid's span count each time a tile is created.
     */
    private int columns = 5;
    private boolean customLayout = false;

    private int textSize = 20;
    private RecyclerView parentRecycler;


    public SeriesHeaderAdapter(LinkedList<SeriesItem> mSeriesHeader) {
        seriesHeader = mSeriesHeader;
        seriesHeaderCopy = new LinkedList<>();
        seriesHeaderCopy.addAll(mSeriesHeader);
    }

    public GridLayoutManager getGridLayoutManager() {
        return gridLayoutManager;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int getItemCount() {
        return seriesHeader.size();
    }

    public String getSeriesOverviewPic() {
        return seriesOverviewPic;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public void onBindViewHolder(final SeriesHeaderHolder viewHolder, int i) {
        // A name ending in "<<GEN" is shown cut at the first occurrence of that marker, so "Season
        // 1<<GEN" displays as "Season 1". Such items never load an image.
        final SeriesItem seriesItem = seriesHeader.get(i);

        parentRecycler.getWidth();

        seriesItem.getEpisodeCount();

        if(seriesItem.getName().endsWith("<<GEN")) {
            viewHolder.textView.setText(seriesItem.getName().substring(0, seriesItem.getName().indexOf("<<GEN")));
        }
        else {
            viewHolder.textView.setText(seriesItem.getName());
        }

        // Size and margins are reset on every bind, because a recycled view may carry params from
        // an earlier width or height. Each margin is 10 px.
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
        lp.height = height;
        if(width>-1) {
            lp.width = width;
        }
        lp.setMargins(10, 10, 10, 10);
        viewHolder.itemView.setLayoutParams(lp);

        ((TextView)viewHolder.itemView.findViewById(R.id.name)).setTextSize(textSize);

        final ImageView movieImage = viewHolder.movieImage;


        try {
            // The fallback picture is stored on the model item itself, so it stays there after
            // this bind.
            if (seriesOverviewPic != null&&seriesOverviewPic.trim().length() > 0&&seriesItem.getMovie_image()==null) {
                seriesItem.setMovie_image(seriesOverviewPic);
            }

            // Both branches are needed because a recycled holder may still show the tick from its
            // previous item.
            if(seriesItem.seriesWatched()) {
                viewHolder.tickImage.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.tickImage.setVisibility(View.INVISIBLE);
            }

            if(seriesItem.getMovie_image()!=null&&(!seriesItem.getName().endsWith("<<GEN"))) {
                // fit() scales the image to the view's size. Each callback makes exactly one of
                // the image and the text visible, focusable and clickable, so only one of them can
                // take focus.
                Constants.picasso.load(Uri.parse(seriesItem.getMovie_image())).fit().into(movieImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        movieImage.setVisibility(View.VISIBLE);
                        movieImage.setFocusable(true);
                        movieImage.setClickable(true);

                        viewHolder.textView.setVisibility(View.INVISIBLE);
                        viewHolder.textView.setFocusable(false);
                        viewHolder.textView.setClickable(false);
                    }

                    @Override
                    public void onError(Exception e) {
                        movieImage.setVisibility(View.INVISIBLE);
                        movieImage.setFocusable(false);
                        movieImage.setClickable(false);

                        viewHolder.textView.setVisibility(View.VISIBLE);
                        viewHolder.textView.setFocusable(true);
                        viewHolder.textView.setClickable(true);

                        e.printStackTrace();
                    }
                });
            }
            else {
                // a load the holder started for an earlier item must not show its image here
                Constants.picasso.cancelRequest(movieImage);
                // With no image, or with a marked name, the text becomes the focusable and
                // clickable view.
                movieImage.setVisibility(View.INVISIBLE);
                movieImage.setFocusable(false);
                movieImage.setClickable(false);

                viewHolder.textView.setVisibility(View.VISIBLE);
                viewHolder.textView.setFocusable(true);
                viewHolder.textView.setClickable(true);
            }
        } catch(Exception e) {
            if (seriesOverviewPic != null&&seriesOverviewPic.trim().length() > 0) {
                Constants.picasso.load(seriesOverviewPic).into(movieImage);
            }
            else {
                Constants.picasso.load(R.drawable.blank).into(movieImage);
            }
            e.printStackTrace();
        }
    }

    @Override
    public SeriesHeaderAdapter.SeriesHeaderHolder onCreateViewHolder(ViewGroup parent, int i) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // parentRecycler must already be set, or this call throws.
        int rcvWidth = parentRecycler.getWidth();

        // The cast requires the parent recycler to use a GridLayoutManager.
        columns = ((GridLayoutManager)parentRecycler.getLayoutManager()).getSpanCount();
        // The width is clamped so that every column fits. For example, width 300 with 5 columns in
        // a 1000 px recycler gives 1500 > 1000, so width becomes 200. The field itself is
        // overwritten, so later tiles and binds also use 200.
        if(width>-1&&width*columns>rcvWidth) {
            width = rcvWidth/columns;
        }

        View view = inflater.inflate(R.layout.seriesheaderdetaillayout, parent, false);

        // Inflating with the parent but without attaching gives the view layout params of the
        // grid's type, which this cast relies on.
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        lp.height = height;
        if(width>-1) {
            lp.width = width;
        }
        view.setLayoutParams(lp);

        ((TextView)view.findViewById(R.id.name)).setTextSize(textSize);

        return new SeriesHeaderHolder(context, view);
    }

    /**
     * Sets the custom-layout flag and records an image size. Tile sizing in create and bind uses
     * the width and height fields instead.
     */
    public void setCustomLayout(int width, int height) {
        customLayout = true;
        imageWidth = width;
        imageHeight = height;
    }

    public void setGridLayoutManager(GridLayoutManager gridLayoutManager) {
        this.gridLayoutManager = gridLayoutManager;
    }

    /**
     * Takes effect for tiles created or bound afterwards. Tiles already on screen keep their
     * height until they are rebound.
     */
    public void setHeight(int height) {
        this.height = height;
    }

    public void setParentRecycler(RecyclerView recyclerView) {
        parentRecycler = recyclerView;
    }

    public void setSeriesOverviewPic(String seriesOverviewPic) {
        this.seriesOverviewPic = seriesOverviewPic;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Pass -1 to keep the layout's own width. A larger value may be reduced when tiles are created
     * so that all columns fit.
     */
    public void setWidth(int width) {
        this.width = width;
    }
}
