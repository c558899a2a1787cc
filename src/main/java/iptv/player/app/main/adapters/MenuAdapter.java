/*
 * Shows a row of menu images, one ImageView per MenuEntry, built in code from the size and padding
 * given through the setters. Callers must set the context, user, RecyclerView, size and padding
 * before the first holders are created. onCreateViewHolder reads size and padding at that moment,
 * and the click and focus handlers read the other fields when they fire. Each bound image loads
 * its picture through the shared Picasso instance. A click starts the entry's activity or the exit
 * confirmation, and gaining focus scrolls the row so the image sits in the middle.
 */
package iptv.player.app.main.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import net.mivitia.smv.utility.Constants;

import java.util.LinkedList;

import app.client.player.main.FocusHandlers;
import app.client.player.main.MenuEntry;
import app.client.player.main.User;
import app.media.player.core.ui.NetworkStatus;

/**
 * The images of a "scrollmenu" entry, in one row. A click opens the entry's activity with the
 * user, or, for the "logout" entry, asks to exit as the logout tile does.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder> {

    /**
     * Kept by reference, not copied; after changing the list the caller must notify the adapter
     * for the row to update.
     */
    private final LinkedList<MenuEntry> menuEntries;
    private User user;
    private Context context;
    private RecyclerView recyclerView;
    /**
     * Size and padding are in pixels and stay 0 until set; a width and height of 0 give an image
     * of no size.
     */
    private int imageWidth;
    private int imageHeight;
    private int imagePaddingTop;
    private int imagePaddingRight;
    private int imagePaddingBottom;
    private int imagePaddingLeft;

    public MenuAdapter(LinkedList<MenuEntry> menuEntries) {
        this.menuEntries = menuEntries;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(ImageView image) {
            super(image);
            this.image = image;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView image = new ImageView(parent.getContext());
        // The ImageView is the item view itself, added straight to the RecyclerView, so it needs
        // RecyclerView.LayoutParams.
        image.setLayoutParams(new RecyclerView.LayoutParams(imageWidth, imageHeight));
        image.setPadding(imagePaddingLeft, imagePaddingTop, imagePaddingRight, imagePaddingBottom);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Focusable and clickable so the remote's direction keys can move between images and the
        // centre key fires the click listener.
        image.setFocusable(true);
        image.setClickable(true);
        return new ViewHolder(image);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MenuEntry entry = menuEntries.get(position);
        String url = entry.getImageURI();
        // A null or blank URI skips the load and leaves the image as it was.
        if (url != null && url.trim().length() > 0) {
            // fit() scales the picture to the ImageView's measured bounds and so waits for the
            // layout size set in onCreateViewHolder.
            Constants.picasso.load(url).fit().into(holder.image);
        }
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title "logout" is matched exactly and wins over any linked class; any other
                // entry without a class does nothing when clicked.
                if ("logout".equals(entry.getTitle())) {
                    confirmLogout();
                } else if (entry.getClassToLinkTo() != null) {
                    Intent intent = new Intent(context, entry.getClassToLinkTo());
                    // Sends whatever user setUser gave, possibly null, as the "user" extra.
                    intent.putExtra("user", user);
                    context.startActivity(intent);
                }
            }
        });
        holder.image.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The shared focus styling runs first, whether or not a RecyclerView was set.
                FocusHandlers.ImageViewHandler.onFocusChange(v, hasFocus);
                // The focused image is brought to the middle of the row.
                if (hasFocus && recyclerView != null) {
                    // dx is the distance from the image's centre to the row's centre. For example,
                    // left 800 and width 200 in a row 1200 wide give 900 − 600 = 300, scrolling
                    // 300 px to the right; a negative dx scrolls left.
                    int dx = (v.getLeft() + v.getWidth() / 2) - recyclerView.getWidth() / 2;
                    recyclerView.smoothScrollBy(dx, 0);
                }
            }
        });
    }

    /**
     * On Yes it stops the VPN when the network is connected and then finishes this activity and
     * those below it in the task with the same affinity; No only closes the dialog.
     */
    private void confirmLogout() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (NetworkStatus.isConnected()) {
                        NetworkStatus.stopVPNOnLogOut();
                    }
                    ((Activity) context).finishAffinity();
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Exit?").setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }

    @Override
    public int getItemCount() {
        return menuEntries.size();
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setImagePaddingTop(int imagePaddingTop) {
        this.imagePaddingTop = imagePaddingTop;
    }

    public void setImagePaddingRight(int imagePaddingRight) {
        this.imagePaddingRight = imagePaddingRight;
    }

    public void setImagePaddingBottom(int imagePaddingBottom) {
        this.imagePaddingBottom = imagePaddingBottom;
    }

    public void setImagePaddingLeft(int imagePaddingLeft) {
        this.imagePaddingLeft = imagePaddingLeft;
    }
}
