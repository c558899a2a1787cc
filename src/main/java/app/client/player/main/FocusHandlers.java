/*
 * Gives focus feedback to any view that installs ImageViewHandler as its focus listener: gaining
 * focus draws a rounded stroke from the Constants look-and-feel values, and losing focus clears
 * the background.
 */
package app.client.player.main;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import net.mivitia.smv.utility.Constants;

/**
 * Shared focus listeners of the built screens.
 */
public class FocusHandlers {

    /**
     * The focus highlight of an icon tile: a rounded border in the highlight colour while the
     * tile has focus, none otherwise.
     */
    public static final View.OnFocusChangeListener ImageViewHandler = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // A new drawable is made on every focus gain, so views never share one stroke.
                GradientDrawable border = new GradientDrawable();
                border.setStroke(Constants.LAF_ICON_HIGHLIGHT_SIZE, Constants.LAF_ICON_HIGHLIGHT_COLOR);
                border.setCornerRadius(Constants.LAF_ICON_CORNER_RADIUS);
                v.setBackground(border);
            } else {
                v.setBackground(null);
            }
        }
    };
}
