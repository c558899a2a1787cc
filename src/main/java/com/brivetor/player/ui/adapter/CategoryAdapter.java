/*
 * Binds a list of Category tiles and turns a click into the matching list screen, with the user
 * and the category id as extras. The settings inherited from CatsAdapterSettingsAlt and the static
 * layout values in MenuLayoutBuilder decide padding, width, cell size and colours at bind time.
 * CategoryHolder.onFocusChange redraws the background, text colour and scale, and updates the
 * screen's large image, as focus moves. parseRemoteImages must run after the remote-image settings
 * and the prefix are set, because binding and focusing read only the map it fills. setTv,
 * setSeries, setNewEPG and setUser must be called before any clicks, since onClick reads those
 * fields directly.
 */
package com.brivetor.player.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Hashtable;
import java.util.LinkedList;

import net.mivitia.smv.utility.Constants;

import app.media.player.R;
import app.client.player.main.CategoryBackground;
import app.client.player.main.MenuLayoutBuilder;
import app.client.player.main.User;
import app.media.player.core.epg.NewEpgActivity;
import app.media.player.series.ui.SeriesListActivity;
import app.media.player.ui.main.VodListActivity;
import app.media.player.ui.model.Category;
import app.media.player.vod.adapters.CatsAdapterSettingsAlt;
import com.dalnebex.app.ui.main.OldEpgActivity;

/**
 * The category tiles of the live, film and series screens. A click opens the category's list:
 * the guide for live categories (setTv), the series list for series categories (setSeries), else
 * the film list.
 */
public class CategoryAdapter extends CatsAdapterSettingsAlt {

    /**
     * Prefix of the remote image names, e.g. "live_" or "vod_".
     */
    public String imagePrefix = "";
    /**
     * When true, binding applies the layout's cell size and focus draws its colours and images;
     * when false, the stock drawables are used.
     */
    public boolean customLayout = false;

    private LinkedList<Category> categories;
    /**
     * Maps a category id to its full image URL. It stays empty until parseRemoteImages runs, so
     * tiles show no icon before then.
     */
    private Hashtable<String, String> remoteImageURLs = new Hashtable<>();
    private User user;
    /**
     * In onClick tv is checked first, so it wins over series when both are set.
     */
    private boolean tv = false;
    private boolean series = false;
    private boolean newEPG = false;
    /**
     * While true (the guide is loading) clicks are held.
     */
    private boolean processing = false;

    public CategoryAdapter(LinkedList<Category> categories) {
        this.categories = categories;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CategoryHolder categoryHolder = (CategoryHolder) holder;
        Category category = categories.get(position);
        categoryHolder.name.setText(category.getCategoryName());
        categoryHolder.name.setPadding(textPaddingLeft, textPaddingTop, textPaddingRight, textPaddingBottom);
        if (pixelWidth > -1) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            lp.width = pixelWidth;
            holder.itemView.setLayoutParams(lp);
        }
        CategoryBackground cb = MenuLayoutBuilder.cb;
        // This block overrides the cell size and margins, including any pixelWidth applied above;
        // the strings are parsed as whole pixel counts.
        if (customLayout && MenuLayoutBuilder.catbg != null) {
            // the layout's "categorybackgrounds": the cell's size and margins
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            lp.width = Integer.parseInt(cb.getWidth());
            lp.height = Integer.parseInt(cb.getHeight());
            lp.setMargins(Integer.parseInt(cb.getMarginLeft()), Integer.parseInt(cb.getMarginTop()), Integer.parseInt(cb.getMarginRight()), Integer.parseInt(cb.getMarginBottom()));
            holder.itemView.setLayoutParams(lp);
        }
        String url = remoteImageURLs.get(category.getCategoryId());
        // With icons turned off or no URL for this id, the image is set to GONE, so the name takes
        // its space.
        if (useIcons && url != null) {
            categoryHolder.image.setVisibility(View.VISIBLE);
            Constants.picasso.load(url).fit().into(categoryHolder.image);
        } else {
            categoryHolder.image.setVisibility(View.GONE);
        }
        // A recycled view may still carry the previous tile's colours and scale, so the focus
        // handler is run with the view's current focus state.
        categoryHolder.onFocusChange(holder.itemView, holder.itemView.hasFocus());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // The view is inflated against the parent but not attached to it; RecyclerView adds it
        // itself.
        View view = LayoutInflater.from(context).inflate(R.layout.category_item, parent, false);
        return new CategoryHolder(context, view);
    }

    /**
     * Works out each category's remote image, remoteImagesRootURL + imagePrefix + category id +
     * ".png", when the layout asks for remote images.
     */
    public void parseRemoteImages() {
        // Cleared first, so ids from an earlier list leave no stale URLs.
        remoteImageURLs.clear();
        if (remoteImages && remoteImagesRootURL != null) {
            for (Category category : categories) {
                // Categories without an id are skipped. For example, a root of "R/", the prefix
                // "vod_" and id "12" give "R/vod_12.png".
                if (category.getCategoryId() != null)
                    remoteImageURLs.put(category.getCategoryId(), remoteImagesRootURL + imagePrefix + category.getCategoryId() + ".png");
            }
        }
        // Rebinds every tile, so the new icons appear.
        notifyDataSetChanged();
    }

    public void setNewEPG(boolean newEPG) {
        this.newEPG = newEPG;
    }

    public void setProcessing(boolean processing) {
        this.processing = processing;
    }

    public void setSeries(boolean series) {
        this.series = series;
    }

    public void setTv(boolean tv) {
        this.tv = tv;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public class CategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener {

        private Context context;
        public ImageView image;
        public TextView name;
        /** Puts the layout's background image, once loaded, behind the cell. */
        private final Target backgroundTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Replaces the colour drawable set in onFocusChange; a failed load leaves the
                // colour in place.
                itemView.setBackground(new BitmapDrawable(context.getResources(), bitmap));
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

        public CategoryHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            this.image = itemView.findViewById(R.id.category_image);
            this.name = itemView.findViewById(R.id.category_name);
            itemView.setOnClickListener(this);
            itemView.setOnFocusChangeListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is NO_POSITION while the item is being removed or the list is changing;
            // such clicks are dropped, as are clicks while the guide loads.
            int pos = getAdapterPosition();
            if (processing || pos == RecyclerView.NO_POSITION)
                return;
            Category category = categories.get(pos);
            Intent intent;
            if (tv)
                intent = new Intent(context, newEPG ? NewEpgActivity.class : OldEpgActivity.class);
            else if (series)
                intent = new Intent(context, SeriesListActivity.class);
            else
                intent = new Intent(context, VodListActivity.class);
            intent.putExtra("user", user);
            intent.putExtra("categoryid", category.getCategoryId());
            context.startActivity(intent);
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The custom layout's colours and radius, else the stock drawables.
            if (customLayout) {
                GradientDrawable background = new GradientDrawable();
                background.setCornerRadius(cornerRadius);
                // The fill colour is the same in both focus states; focus adds only the highlight
                // stroke.
                background.setColor(0xCC212121);
                if (hasFocus)
                    background.setStroke(Constants.LAF_ICON_HIGHLIGHT_SIZE, textHighlightColor);
                v.setBackground(background);
                name.setTextColor(hasFocus ? textHighlightColor : textColor);
                // the layout's background images, when it has them, over the colours
                if (MenuLayoutBuilder.catbg != null)
                    Constants.picasso.load(hasFocus ? MenuLayoutBuilder.cathighlightbg : MenuLayoutBuilder.catbg).into(backgroundTarget);
            } else {
                v.setBackgroundResource(hasFocus ? R.drawable.messageinfobox_highlighted : R.drawable.messageinfobox);
            }
            // A focused tile grows to 110% of its size and returns to full size when it loses
            // focus.
            float scale = hasFocus ? 1.1f : 1f;
            // With animationduration at 0, the scale changes at once.
            v.animate().scaleX(scale).scaleY(scale).setDuration(animationduration);

            int pos = getAdapterPosition();
            // The large image changes only when a tile gains focus; losing focus leaves the last
            // focused category's image in place.
            if (hasFocus && categoryImage1 != null && pos != RecyclerView.NO_POSITION) {
                String url = remoteImageURLs.get(categories.get(pos).getCategoryId());
                if (url != null)
                    Constants.picasso.load(url).into(categoryImage1);
                else
                    categoryImage1.setImageResource(R.drawable.vodblank);
            }
        }
    }
}
