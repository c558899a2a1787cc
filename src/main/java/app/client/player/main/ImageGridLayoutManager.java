/*
 * Forces a height onto grid cells by rewriting each cell's layout params as RecyclerView checks
 * them; callers set the height with setImHeight before the cells are laid out.
 */
package app.client.player.main;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A grid whose cells can be given a fixed height ("imheight" of the custom layout).
 */
public class ImageGridLayoutManager extends GridLayoutManager {

    /**
     * -1 means unset; any value up to 0 leaves cells at their own height.
     */
    private int imHeight = -1;

    public ImageGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public void setImHeight(int imHeight) {
        this.imHeight = imHeight;
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        // Called for every cell as it is bound, so each one takes the set height.
        if (imHeight > 0) {
            lp.height = imHeight;
        }
        return super.checkLayoutParams(lp);
    }
}
