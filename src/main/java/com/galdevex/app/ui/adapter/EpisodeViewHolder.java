/*
 * Binds the views of one episode row and styles them from static settings that every holder
 * shares. The constructor looks up the image, title, body, tick and text area and registers the
 * holder as the row's focus listener. When customLayout is on, it also applies the image
 * visibility, text sizes and colours. The text area's background is set by onFocusChange, which
 * runs once with false at construction and then on every focus change. Sizes and colours must
 * therefore be set before rows are created, while the background fields take effect at the next
 * focus change.
 */
package com.galdevex.app.ui.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.mivitia.smv.utility.Constants;

import app.media.player.R;

/**
 * One episode row (R.layout.episode_row): image, title, body text and the watched tick. The style
 * fields come from the custom layout's "episode" entry (MenuLayoutBuilder.buildSeriesDetailLayout);
 * they are static, so the style set on one holder applies to every row of the screen.
 */
public class EpisodeViewHolder extends RecyclerView.ViewHolder implements View.OnFocusChangeListener {

    /**
     * Chooses between a GradientDrawable built from the fields below and the two stock message-box
     * drawables; it is read in the constructor and on every focus change.
     */
    public static boolean customLayout = false;
    /**
     * 0 hides the episode image.
     */
    public static int imagePosition = 1;
    /**
     * Passed to TextView.setTextSize(float), so both sizes are in scaled pixels.
     */
    public static int titleSize = 18;
    public static int bodySize = 14;
    /**
     * Width of the focused text area's border.
     */
    public static int highlight = 2;
    public static int txtAreaRadius = 6;
    /**
     * Colour strings go through Color.parseColor, which throws IllegalArgumentException on text it
     * cannot read; null keeps the colour the row layout gives.
     */
    public static String titleColor = null;
    public static String bodyColor = null;
    public static String txtAreaBackgroundColor = null;
    public static String txtAreaHighlightBackgroundColor = null;

    public ImageView image;
    public TextView title;
    public TextView body;
    public ImageView tickImage;
    public View textArea;

    public EpisodeViewHolder(View itemView) {
        super(itemView);
        this.image = itemView.findViewById(R.id.episode_image);
        this.title = itemView.findViewById(R.id.episode_title);
        this.body = itemView.findViewById(R.id.episode_body);
        this.tickImage = itemView.findViewById(R.id.greentick);
        this.textArea = itemView.findViewById(R.id.episode_text);
        itemView.setOnFocusChangeListener(this);

        if (customLayout) {
            image.setVisibility(imagePosition == 0 ? View.GONE : View.VISIBLE);
            title.setTextSize(titleSize);
            body.setTextSize(bodySize);
            if (titleColor != null) title.setTextColor(Color.parseColor(titleColor));
            if (bodyColor != null) body.setTextColor(Color.parseColor(bodyColor));
        }
        // Running the handler once with false gives a new row its unfocused background straight
        // away, rather than whatever the layout set on the text area.
        onFocusChange(itemView, false);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (customLayout) {
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(txtAreaRadius);
            // The highlight colour is used only when the row is focused and the colour is set;
            // focused with a null highlight falls back to the normal colour, and with both null
            // the drawable gets no fill.
            String color = hasFocus && txtAreaHighlightBackgroundColor != null ? txtAreaHighlightBackgroundColor : txtAreaBackgroundColor;
            if (color != null) background.setColor(Color.parseColor(color));
            // Each call builds a fresh drawable, so an unfocused row never keeps the border; the
            // border is highlight pixels wide in Constants.LAF_ICON_HIGHLIGHT_COLOR.
            if (hasFocus) background.setStroke(highlight, Constants.LAF_ICON_HIGHLIGHT_COLOR);
            textArea.setBackground(background);
        } else {
            textArea.setBackgroundResource(hasFocus ? R.drawable.messageinfobox_highlighted : R.drawable.messageinfobox);
        }
    }
}
