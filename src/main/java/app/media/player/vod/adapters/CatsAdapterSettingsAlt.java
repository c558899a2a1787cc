/*
 * Holds the public look settings that category adapters read when they bind and focus a tile. The
 * defaults are white text, 10 pixels of padding on each side and the app-wide highlight colour and
 * corner radius, so the stock layout works when none are set. It extends RecyclerView.Adapter only
 * to hand these fields to its subclasses; the item and binding methods stay abstract.
 */
package app.media.player.vod.adapters;

import android.graphics.Color;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import net.mivitia.smv.utility.Constants;

/**
 * The look of a category list that the custom layout sets (MenuLayoutBuilder.buildCatsLayout):
 * text colours and paddings, tile corner radius, icons, remote images, the screen's category image
 * and the focus animation. The category adapters apply them when they bind and focus a tile.
 */
public abstract class CatsAdapterSettingsAlt extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public int textColor = Color.WHITE;
    /**
     * The value is copied from Constants when the adapter is created, so a later change to the
     * constant does not reach an existing adapter.
     */
    public int textHighlightColor = Constants.LAF_ICON_HIGHLIGHT_COLOR;
    public int textPaddingTop = 10;
    public int textPaddingRight = 10;
    public int textPaddingBottom = 10;
    public int textPaddingLeft = 10;
    public int cornerRadius = Constants.LAF_ICON_CORNER_RADIUS;
    public boolean useIcons = false;
    public boolean remoteImages = false;
    /**
     * Used only together with remoteImages; while it is null, no remote image names are built even
     * if the flag is set.
     */
    public String remoteImagesRootURL = null;
    /**
     * The screen's large image, showing the focused category's remote image.
     */
    public ImageView categoryImage1 = null;
    /**
     * Milliseconds of the focus zoom; 0 zooms at once.
     */
    public int animationduration = 0;
    /**
     * -1 keeps the tile's own width.
     */
    protected int pixelWidth = -1;

    /**
     * Takes effect at the next bind; tiles already on screen keep their width until they are
     * rebound.
     */
    public void setPixelWidth(int pixelWidth) {
        this.pixelWidth = pixelWidth;
    }
}
