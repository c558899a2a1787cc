/*
 * Passes its three arguments straight to LinearLayoutManager, so the orientation argument, not the
 * class, decides which way the list runs.
 */
package app.client.player.main;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The single-row layout of the category and content lists.
 */
public class HorizontalLayoutManager extends LinearLayoutManager {

    public HorizontalLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
