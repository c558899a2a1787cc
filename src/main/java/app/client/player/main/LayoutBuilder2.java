/*
 * Builds on-screen widgets from LayoutItem descriptions and places them in a ConstraintLayout.
 * Each add method creates a view, gives it a generated id, adds it to the layout, styles it from
 * the item's fields and then hands it to handleConstraints. That method attaches each side to one
 * of three targets: a guideline in the item's guidelines array, a view registered by name in the
 * viewsByName table, or the parent. Guidelines come from addGuide and addGuides, which create them
 * once per position string and cache them in caller-owned tables. The static verticalCenter is the
 * shared input for the centring case.
 */
package app.client.player.main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.Hashtable;

import net.mivitia.smv.utility.Constants;

import org.json.JSONException;
import org.json.JSONObject;

import app.media.player.R;
import app.media.player.core.ui.NetworkStatus;
import app.media.player.ReloadableActivity;
import app.media.player.series.models.SeriesHeader;
import app.media.player.vod.models.ContentSource;

/**
 * Holds only static helpers and static fields, so every screen that uses it shares the same field
 * values rather than getting a copy per instance.
 */
public class LayoutBuilder2 {

    public static boolean hasLiveCats=false;
    public static boolean hasVodCats=false;
    public static boolean hasSeriesCats=false;
    public static boolean hasSearchAll=false;
    public static boolean hasFavourites=false;
    public static boolean hasVodContentList=false;
    public static boolean hasSeriesContentList=false;
    public static boolean hasVodDetail=false;
    public static boolean hasSeriesDetail=false;
    public static boolean hasSeriesOverviewList=false;


    public static int screenHeight=0;
    public static int screenWidth=0;
    public static boolean hasnewepg=false;
    public static boolean hasoldepg =false;

    protected static Hashtable<String,Object> layoutBits;

    /**
     * An x position in pixels, read only by handleConstraints when an item has cv set. Half a
     * view's width is subtracted from it to get a vertical guideline's start offset, so the view
     * ends up centred on this line.
     */
    protected static float verticalCenter;



    /**
     * Builds a tile from two stacked ImageViews over the same area. clickView takes focus and
     * clicks and is the view returned; imageView shows the picture, inset a further 15 px per
     * side. The event is checked before intentClass, so a reload, logout or motd event wins even
     * when an intentClass is also given. Both views go through handleConstraints, so they share
     * the item's side connections.
     */
    protected static ImageView addImage(LayoutItem layoutItem, final Class intentClass, ConstraintLayout layout,
                                  final AppEnums.SystemEvent event, final Context context, final AppCompatActivity callingActivity, final User user,
                                        Hashtable<String,Object> viewsByName) {

        // Padding totals per axis. With height 200, tpad 10 and bpad 10, vpadding is 20, so
        // imageView gets 200 - (20+15)*2 = 130 px of height and clickView gets 200 - 20*2 = 160
        // px.
        int vpadding=layoutItem.tpad+layoutItem.bpad;
        int hpadding=layoutItem.lpad+layoutItem.rpad;

        // Not focusable or clickable, so D-pad focus and touches land on clickView. Its padding is
        // the item's padding plus 15 on each side, which keeps the picture inside clickView's
        // highlight.
        ImageView imageView=new ImageView(context);
        imageView.setId(View.generateViewId());
        imageView.setMaxHeight(layoutItem.height-((vpadding+15)*2));
        imageView.setMaxWidth(layoutItem.width-((hpadding+15)*2));
        imageView.setMinimumWidth(layoutItem.width-((hpadding+15)*2));
        imageView.setMinimumHeight(layoutItem.height-((vpadding+15)*2));
        imageView.setFocusable(false);
        imageView.setClickable(false);
        imageView.setPadding(layoutItem.lpad+15,layoutItem.tpad+15,layoutItem.rpad+15,layoutItem.bpad+15);

        // Uses only the item's own padding, so it is 30 px larger on each axis than imageView. It
        // receives the focus listener and the click behaviour chosen below.
        final ImageView clickView=new ImageView(context);
        clickView.setId(View.generateViewId());
        clickView.setMaxHeight(layoutItem.height-(vpadding*2));
        clickView.setMaxWidth(layoutItem.width-(hpadding*2));
        clickView.setMinimumWidth(layoutItem.width-(hpadding*2));
        clickView.setMinimumHeight(layoutItem.height-(vpadding*2));
        clickView.setFocusable(true);
        clickView.setClickable(true);
        clickView.setPadding(layoutItem.lpad,layoutItem.tpad,layoutItem.rpad,layoutItem.bpad);
        // URLs ending in ".gif" go to Glide, which can play animated GIFs. Any other URL goes to
        // the shared Picasso instance with fit(), which resizes the image to the view's measured
        // size.
        if(layoutItem.url!=null && layoutItem.url.endsWith(".gif")){
            Glide.with(context).load(layoutItem.url).into(imageView);
        }
        else{
            Constants.picasso.load(layoutItem.url).fit().into(imageView);
        }
        // Exactly one behaviour is attached, tried in this order: reload, logout, message of the
        // day, no target (inert), and last an activity launch.
        if(event==AppEnums.SystemEvent.triggerReload){
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The calling activity is cast to ReloadableActivity only at click time. If it
                    // is some other type, the ClassCastException is caught and printed and the
                    // click does nothing.
                    try{
                        ((ReloadableActivity)callingActivity).reloadData();
                    }
                    catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
        }
        else if(event==AppEnums.SystemEvent.triggerLogout){
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // One listener serves both dialog buttons and checks which was pressed, so
                    // "No" simply dismisses the dialog.
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int choice) {
                            if(choice==DialogInterface.BUTTON_POSITIVE){
                                if(NetworkStatus.isConnected()){
                                    NetworkStatus.stopVPNOnLogOut();
                                }
                                // Runs only after a positive answer. The network call happens
                                // first, and only when NetworkStatus reports a connection.
                                // finishAffinity then finishes this activity and the ones below it
                                // in the task that share its affinity.
                                callingActivity.finishAffinity();
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Logout?").setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).show();
                }
            });
        }
        else if(event==AppEnums.SystemEvent.motd){
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shows the user's message from UiHelper.createMessage in a title-less dialog
                    // built from message_popup. The scroll area gets a rounded outline using the
                    // same stroke width and colour as icon highlights.
                    final Dialog dialog=new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.message_popup);
                    TextView tv=dialog.findViewById(R.id.message_text);
                    tv.setText(UiHelper.createMessage(user));
                    tv.setTextSize(Constants.LAF_MESSAGE_SIZE);
                    ScrollView scrollView=dialog.findViewById(R.id.message_scroll);
                    GradientDrawable gradientDrawable=new GradientDrawable();
                    gradientDrawable.setStroke(Constants.LAF_ICON_HIGHLIGHT_SIZE,Constants.LAF_ICON_HIGHLIGHT_COLOR);
                    gradientDrawable.setCornerRadius(15);
                    scrollView.setBackground(gradientDrawable);

                    // The window attributes are copied after the first show, then width and height
                    // are forced to MATCH_PARENT, so the popup fills the screen whatever size its
                    // content layout requested. The transparent window background lets only the
                    // outlined scroll area show.
                    dialog.show();
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    Window window = dialog.getWindow();
                    if(window!=null){
                        lp.copyFrom(dialog.getWindow().getAttributes());
                    }

                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.alpha=1.0f;
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                    window.setAttributes(lp);
                }
            });
        }
        else if(intentClass==null){
            // Without an event or a target class there is nothing to do on click. Turning off
            // focus as well means D-pad navigation passes over this tile.
            clickView.setClickable(false);
            clickView.setFocusable(false);
        }
        else{
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The User object goes into the Intent under the key "user". Because putExtra
                    // is called with a User, that type must be Parcelable or Serializable for this
                    // to compile.
                    Intent intent=new Intent(context,intentClass);
                    intent.putExtra("user",user);
                    context.startActivity(intent);
                }
            });
        }

        // A non-null htype other than "1" zooms the picture to 120% while clickView has focus and
        // back to 100% when focus leaves. A null htype or "1" uses the shared
        // FocusHandlers.ImageViewHandler instead.
        if(layoutItem.htype!=null && !layoutItem.htype.equals("1")){
            clickView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if(hasFocus){
                        imageView.setScaleX(1.2f);
                        imageView.setScaleY(1.2f);
                    }
                    else{
                        imageView.setScaleX(1.0f);
                        imageView.setScaleY(1.0f);
                    }
                }
            });
        }
        else{
            clickView.setOnFocusChangeListener(FocusHandlers.ImageViewHandler);
        }

        // clickView is added first and imageView second, so the picture is drawn above the focus
        // view's background. Both get their ids before being added, because ConstraintSet.clone in
        // handleConstraints requires every child of the layout to have an id.
        layout.addView(clickView);
        layout.addView(imageView);
        handleConstraints(imageView,clickView,layout,layoutItem,viewsByName);

        // Callers get the focusable view, so they can set up focus order or other listeners on it.
        return clickView;
    }

    /**
     * Adds a picture that does not take focus. A width of 0 means the image's size comes entirely
     * from its constraints. Any other width fixes both axes to the item's width and height.
     */
    protected static ImageView addImageView(LayoutItem layoutItem, Context context, ConstraintLayout layout,
                                        Hashtable<String,Object> viewsByName) {
        ImageView imageView=new ImageView(context);
        imageView.setId(View.generateViewId());
        // Minimum and maximum are both set, so the view is pinned to exactly width by height, for
        // example 300 by 200 px.
        if(layoutItem.width!=0){
            imageView.setMaxWidth(layoutItem.width);
            imageView.setMaxHeight(layoutItem.height);
            imageView.setMinimumWidth(layoutItem.width);
            imageView.setMinimumHeight(layoutItem.height);
        }

        imageView.setFocusable(false);
        imageView.setClickable(false);
        // MATCH_CONSTRAINT on both axes sizes the view to the space between its constraint
        // targets, and FIT_CENTER keeps the whole image visible within that space. When width is
        // not zero the image fills the fixed box and any overflow is cropped.
        if(layoutItem.width==0){
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setAdjustViewBounds(true);
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,  // width
                    ConstraintLayout.LayoutParams.MATCH_CONSTRAINT); // height

            imageView.setLayoutParams(params);
        }
        else{
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setAdjustViewBounds(true);
        }
        layout.addView(imageView);
        handleConstraints(imageView,null,layout,layoutItem,viewsByName);

        // The image is loaded after constraints are applied, so Picasso's fit() measures the final
        // size. A null URL loads nothing and leaves the view empty.
        if(layoutItem.url!=null){
            if(layoutItem.url.endsWith(".gif")){
                Glide.with(context).load(layoutItem.url).into(imageView);
            }
            else{
                Constants.picasso.load(layoutItem.url).fit().into(imageView);
            }
        }

        return imageView;
    }

    /**
     * Builds a scrollable, focusable message box from the user's message. It has a transparent
     * background view for the focus ring and a LinearLayoutCompat that holds a NestedScrollView
     * wrapping the text. The returned text view is the part that takes focus.
     */
    protected static TextView addMainMessageBox(LayoutItem layoutItem, ConstraintLayout layout, Context context,
                                                  User user, Hashtable<String,Object> viewsByName) {

        // This view exists only to show the focus outline. A 0 by 0 size becomes MATCH_CONSTRAINT
        // once the view is inside a ConstraintLayout, so it stretches over whatever space its
        // constraints give it.
        final ImageView imageViewBackground=new ImageView(context);
        imageViewBackground.setId(View.generateViewId());
        imageViewBackground.setFocusable(false);
        imageViewBackground.setClickable(false);
        imageViewBackground.setLayoutParams(new LinearLayout.LayoutParams(0,0));
        imageViewBackground.setBackgroundColor(Color.TRANSPARENT);
        layout.addView(imageViewBackground);

        // When both the right guideline (slot 1) and the bottom guideline (slot 2) are present,
        // width and height are set to 0 so the box stretches to those guidelines instead of using
        // fixed sizes. This changes the LayoutItem itself, not just this box.
        if(layoutItem.guidelines[1]!=null && layoutItem.guidelines[2]!=null){
            layoutItem.height=0;
            layoutItem.width=0;
        }

        LinearLayoutCompat linearLayoutCompat=new LinearLayoutCompat(context);
        linearLayoutCompat.setId(View.generateViewId());
        linearLayoutCompat.setLayoutParams(new LinearLayout.LayoutParams(layoutItem.width,layoutItem.height));
        linearLayoutCompat.setFocusable(false);
        linearLayoutCompat.setClickable(false);
        linearLayoutCompat.setBackgroundColor(Color.TRANSPARENT);
        layout.addView(linearLayoutCompat);

        // The container is passed as the main view and the background as the second view, so both
        // get the same side connections and the outline covers the box exactly.
        handleConstraints(linearLayoutCompat,imageViewBackground,layout,layoutItem,viewsByName);
        NestedScrollView nestedScrollView=new NestedScrollView(context);
        nestedScrollView.setBackgroundColor(Color.TRANSPARENT);
        linearLayoutCompat.addView(nestedScrollView);
        nestedScrollView.setId(View.generateViewId());

        // The scroll area fills the container with a 15 px inset on three sides and 25 px at the
        // top.
        LinearLayoutCompat.LayoutParams scrollParams=new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        scrollParams.setMargins(15,25,15,15);
        nestedScrollView.setLayoutParams(scrollParams);
        nestedScrollView.setFocusable(false);

        AppCompatTextView appCompatTextView=new AppCompatTextView(context);
        nestedScrollView.addView(appCompatTextView);
        appCompatTextView.setId(View.generateViewId());

        appCompatTextView.setText(UiHelper.createMessage(user));
        // The length check admits only strings of 7 or more characters, such as "#RRGGBB" or
        // "#AARRGGBB". Strings that are not valid colours throw, and the exception is printed and
        // the default text colour stays.
        if(layoutItem.tcolor!=null && layoutItem.tcolor.length()>6){
            try{
                appCompatTextView.setTextColor(Color.parseColor(layoutItem.tcolor));
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
        // tsize is read as a float size in sp, so "18" or "18.5" both work. A value that does not
        // parse is printed and the default size stays.
        if(layoutItem.tsize!=null){
            try{
                appCompatTextView.setTextSize(Float.parseFloat(layoutItem.tsize));
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
        // No length check here. A value Color.parseColor rejects is silently ignored.
        if(layoutItem.backgroundcolor!=null){
            try{
                appCompatTextView.setBackgroundColor(Color.parseColor(layoutItem.backgroundcolor));
            }
            catch(Exception ignore){

            }
        }
        appCompatTextView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        appCompatTextView.setPadding(15,15,15,15);
        // Making the text focusable lets D-pad focus land inside the scroll view, which is what
        // triggers the outline below.
        appCompatTextView.setFocusable(true);

        appCompatTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // On focus the outline is drawn on the background view and faded in from
                // transparent to opaque over 1000 ms. Losing focus removes the drawable at once,
                // with no fade.
                if(hasFocus){
                    GradientDrawable gradientDrawable=new GradientDrawable();
                    gradientDrawable.setStroke(Constants.LAF_ICON_HIGHLIGHT_SIZE,Constants.LAF_ICON_HIGHLIGHT_COLOR);
                    gradientDrawable.setCornerRadius(Constants.LAF_ICON_CORNER_RADIUS);
                    imageViewBackground.setBackground(gradientDrawable);
                    AlphaAnimation alphaAnimation=new AlphaAnimation(0,1);
                    alphaAnimation.setDuration(1000);
                    imageViewBackground.startAnimation(alphaAnimation);
                }
                else{
                    imageViewBackground.setBackground(null);
                }
            }
        });

        return appCompatTextView;
    }


    /**
     * Adds a clock that does not take focus. Its pattern comes from the item's format, or a
     * default seconds pattern. The 12- or 24-hour style follows Constants.showTimeAs24Hour, not
     * the device setting.
     */
    protected static TextClock addTextClock(LayoutItem layoutItem, Context context, ConstraintLayout layout,
                                          Hashtable<String,Object> viewsByName) {
        TextClock textClock=new TextClock(context);
        textClock.setId(View.generateViewId());
        textClock.setClickable(false);
        textClock.setFocusable(false);

        // A format made only of whitespace counts as absent and falls through to the defaults
        // below.
        if(layoutItem.format!=null && layoutItem.format.trim().length()>0){
            try{
                // Both the 12-hour and 24-hour slots get the same pattern, so the device's own
                // time setting has no effect. For example, "hh:mm a" becomes "HH:mm a" in 24-hour
                // mode, and "HH:mm" becomes "hh:mm" otherwise.
                if(Constants.showTimeAs24Hour){
                    textClock.setFormat12Hour(layoutItem.format.replace("hh","HH"));
                    textClock.setFormat24Hour(layoutItem.format.replace("hh","HH"));
                }
                else{
                    textClock.setFormat12Hour(layoutItem.format.replace("HH","hh"));
                    textClock.setFormat24Hour(layoutItem.format.replace("HH","hh"));
                }
            }
            catch(Exception ex){
                // If a pattern is rejected, the fallback is always the 24-hour "HH:mm:ss",
                // whatever the setting says.
                ex.printStackTrace();
                textClock.setFormat12Hour("HH:mm:ss");
                textClock.setFormat24Hour("HH:mm:ss");
            }
        }
        else{
            if(Constants.showTimeAs24Hour){
                textClock.setFormat12Hour("HH:mm:ss");
                textClock.setFormat24Hour("HH:mm:ss");
            }
            else{
                textClock.setFormat12Hour("hh:mm:ss");
                textClock.setFormat24Hour("hh:mm:ss");
            }
        }

        // Background and text colours need at least 7 characters, as in "#RRGGBB". Shorter or
        // invalid values leave the defaults and print the error.
        if(layoutItem.background!=null && layoutItem.background.length()>6){
            try{
                textClock.setBackgroundColor(Color.parseColor(layoutItem.background));
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
        if(layoutItem.tcolor!=null && layoutItem.tcolor.length()>6){
            try{
                textClock.setTextColor(Color.parseColor(layoutItem.tcolor));
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
        if(layoutItem.tsize!=null){
            try{
                textClock.setTextSize(Float.parseFloat(layoutItem.tsize));
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
        layout.addView(textClock);
        handleConstraints(textClock,null,layout,layoutItem,viewsByName);

        return textClock;
    }


    /**
     * Adds a text view whose text comes from the item's message template. focusable
     * decides only whether the view can take focus, and clickable decides whether it takes clicks.
     */
    protected static TextView addTextView(LayoutItem layoutItem, Context context, ConstraintLayout layout,
                                          User user, ContentSource movie, Hashtable<String,Object> viewsByName,
                                          SeriesHeader seriesHeader, boolean focusable, boolean clickable) {

        TextView textView=new TextView(context);
        textView.setId(View.generateViewId());
        // With bd set, the background is the rounded_button drawable tinted with the item's
        // background colour through DST_ATOP. Without bd, a plain colour fill is used.
        if(layoutItem.bd!=null){
            try{
                Drawable drawable = ContextCompat.getDrawable(context,R.drawable.rounded_button);
                if(layoutItem.background!=null && layoutItem.background.length()>6 && drawable!=null){
                    drawable.setColorFilter(Color.parseColor(layoutItem.background), PorterDuff.Mode.DST_ATOP);
                }
                textView.setBackground(drawable);
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
        else if(layoutItem.background!=null && layoutItem.background.length()>6){
            try{
                textView.setBackgroundColor(Color.parseColor(layoutItem.background));
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }

        // Any r of 0 or more replaces whatever background was set above with a GradientDrawable.
        // That drawable has r as its corner radius and the item's background colour, so r = 0
        // gives a square, filled box and wins over bd.
        if(layoutItem.r>-1){
            GradientDrawable gradientDrawable=new GradientDrawable();
            try{
                gradientDrawable.setCornerRadius(layoutItem.r);
            }
            catch(Exception ignore){

            }

            if(layoutItem.background!=null && layoutItem.background.length()>6){
                try{
                    gradientDrawable.setColor(Color.parseColor(layoutItem.background));
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }
            }
            textView.setBackground(gradientDrawable);
        }

        if(layoutItem.tcolor!=null && layoutItem.tcolor.length()>6){
            try{
                textView.setTextColor(Color.parseColor(layoutItem.tcolor));
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
        if(layoutItem.tsize!=null){
            try{
                textView.setTextSize(Float.parseFloat(layoutItem.tsize));
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }

        // The message template is filled from the movie if one is given, otherwise from the series
        // header, otherwise from the user alone. So a movie takes priority when both are passed.
        if(movie!=null){
            textView.setText(UiHelper.parseString(layoutItem.message,user,movie));
        }
        else if(seriesHeader!=null){
            textView.setText(UiHelper.parseString(layoutItem.message,user,seriesHeader));
        }
        else{
            textView.setText(UiHelper.parseString(layoutItem.message,user));
        }


        textView.setFocusable(focusable);
        textView.setClickable(clickable);
        layout.addView(textView);
        // The cast works because addView with no explicit params gives the child the layout's
        // default ConstraintLayout.LayoutParams.
        ConstraintLayout.LayoutParams layoutParams=(ConstraintLayout.LayoutParams)textView.getLayoutParams();
        layoutParams.setMargins(layoutItem.lm,layoutItem.tm,layoutItem.rm,layoutItem.bm);
        textView.setLayoutParams(layoutParams);
        textView.setPadding(layoutItem.lp,layoutItem.tp,layoutItem.rp,layoutItem.bp);
        // Setting minimum and maximum to the same value fixes the size on that axis. A value of 0
        // or below leaves the view wrapping its text.
        if(layoutItem.width>0){
            textView.setMaxWidth(layoutItem.width);
            textView.setMinimumWidth(layoutItem.width);
        }
        if(layoutItem.height>0){
            textView.setMaxHeight(layoutItem.height);
            textView.setMinimumHeight(layoutItem.height);
        }
        // Any non-null constrainwidth value turns this on, even "false". A wrap_content width is
        // then limited so it cannot go past the view's horizontal constraints.
        if(layoutItem.constrainwidth!=null){
            ConstraintLayout.LayoutParams params=(ConstraintLayout.LayoutParams)textView.getLayoutParams();
            params.constrainedWidth=true;
            textView.setLayoutParams(params);
        }
        // This replaces the params entirely, so the margins and constrainedWidth set above are
        // dropped when matchparent is "true".
        if(layoutItem.matchparent!=null && layoutItem.matchparent.equals("true")){
            textView.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        }
        handleConstraints(textView,null,layout,layoutItem, viewsByName);

        return textView;
    }

    /**
     * Adds a read-only five-star bar in 0.1 steps, starting at 0, for callers to fill in later. It
     * is scaled on both axes by the item's scale.
     */
    protected static RatingBar addRatingBar(LayoutItem layoutItem, Context context, ConstraintLayout layout, Hashtable<String,Object> viewsByName) throws Exception {
        RatingBar ratingBar=new RatingBar(context);
        ratingBar.setId(View.generateViewId());
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(0.1f);
        ratingBar.setRating(0f);
        ratingBar.setClickable(false);
        ratingBar.setFocusable(false);
        ratingBar.setScaleX(layoutItem.scale);
        ratingBar.setScaleY(layoutItem.scale);
        layout.addView(ratingBar);
        // In indicator mode the bar shows a rating but cannot be changed by touch.
        ratingBar.setIsIndicator(true);
        handleConstraints(ratingBar,null,layout,layoutItem,viewsByName);
        // The constrained flags are set on the params after handleConstraints has applied the
        // ConstraintSet. Each is turned on by any non-null value.
        if(layoutItem.constrainheight!=null){
            ConstraintLayout.LayoutParams params=(ConstraintLayout.LayoutParams)ratingBar.getLayoutParams();
            params.constrainedHeight=true;
            ratingBar.setLayoutParams(params);
        }
        if(layoutItem.constrainwidth!=null){
            ConstraintLayout.LayoutParams params=(ConstraintLayout.LayoutParams)ratingBar.getLayoutParams();
            params.constrainedWidth=true;
            ratingBar.setLayoutParams(params);
        }
        return ratingBar;
    }


    /**
     * Adds a grid RecyclerView and registers it in viewsByName under the item's name, so later
     * items can name it as a constraint target. The column count comes from gec if it parses,
     * otherwise from the image width, otherwise it is 5.
     */
    protected static RecyclerView addRecyclerView(LayoutItem layoutItem, Context context, ConstraintLayout layout, Hashtable<String,Object> viewsByName) {
        final RecyclerView recyclerView=new RecyclerView(context);
        recyclerView.setId(View.generateViewId());
        layout.addView(recyclerView);
        // Hashtable rejects null keys, so an item without a name throws NullPointerException here.
        // That is ignored, and the view is simply not registered.
        try{
            viewsByName.put(layoutItem.name,recyclerView);
        }
        catch(Exception ignore){

        }
        recyclerView.setMinimumWidth(layoutItem.width);
        recyclerView.setMinimumHeight(layoutItem.height);

        // A width or height below 1 becomes MATCH_CONSTRAINT so the grid fills the space between
        // its constraints. Otherwise it wraps its content, with at least the given minimum size.
        int layoutWidth=ViewGroup.LayoutParams.WRAP_CONTENT;
        int layoutHeight=ViewGroup.LayoutParams.WRAP_CONTENT;
        if(layoutItem.width<1){
            layoutWidth=ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
        }
        if(layoutItem.height<1){
            layoutHeight=ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
        }
        ConstraintLayout.LayoutParams layoutParams=new ConstraintLayout.LayoutParams(layoutWidth,layoutHeight);
        layoutParams.topMargin=layoutItem.tm;
        layoutParams.rightMargin=layoutItem.rm;
        layoutParams.bottomMargin=layoutItem.bm;
        layoutParams.leftMargin=layoutItem.lm;
        // Declares that the RecyclerView's own size does not depend on its adapter's contents,
        // which lets it skip re-layout when items change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutParams(layoutParams);
        handleConstraints(recyclerView,null,layout,layoutItem,viewsByName);

        int columnCount=5;
        // cellh and textsize are written to static fields of MenuLayoutBuilder2, shared with
        // whatever reads them there. They are parsed without a catch, so a non-numeric value
        // throws NumberFormatException out of this method.
        if(layoutItem.cellh!=null){
            MenuLayoutBuilder2.gridRecyclerHeight=Integer.parseInt(layoutItem.cellh);
        }
        if(layoutItem.textsize!=null){
            MenuLayoutBuilder2.gridRecyclerTextSize =Integer.parseInt(layoutItem.textsize);
        }
        // A null or non-numeric gec throws and is ignored, keeping the default of 5 columns.
        try{
            columnCount=Integer.parseInt(layoutItem.gec);
        }
        catch(Exception ignore){

        }
        // Used only when gec is absent and the view is already at least one image wide. With a
        // width of 1000 px and imwidth 180, integer division gives 5 columns, and a width of 359
        // gives 1.
        if(layoutItem.imwidth>0){
            try{
                int sz=layoutItem.imwidth;
                // Without an explicit column count, derive it from the view width
                if(layoutItem.gec==null&&recyclerView.getWidth()>=sz){
                    columnCount=recyclerView.getWidth()/sz;
                    try{
                        Log.d("RV Width",String.format("[%s]",recyclerView.getWidth()));
                    }
                    catch(Exception ignore){

                    }
                }
            }
            catch(Exception ex){

            }
        }
        // The grid manager takes the final column count. Any positive imheight is passed on to it,
        // and a failure doing so is ignored.
        ImageGridLayoutManager imageGridLayoutManager=new ImageGridLayoutManager(context,columnCount);
        if(layoutItem.imheight>0){
            try{
                imageGridLayoutManager.setImHeight(layoutItem.imheight);
            }
            catch(Exception ignore){

            }
        }

        recyclerView.setLayoutManager(imageGridLayoutManager);
        return recyclerView;
    }

    /**
     * Copies the item's four margins onto a view that is already in a ConstraintLayout. If the
     * view's params are of another type, the cast exception is printed and the margins stay as
     * they were.
     */
    protected static void addMargins(LayoutItem layoutItem, View view) {
        try{
            ConstraintLayout.LayoutParams p=(ConstraintLayout.LayoutParams)view.getLayoutParams();
            p.setMargins(layoutItem.lm,layoutItem.tm,layoutItem.rm,layoutItem.bm);
            view.setLayoutParams(p);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Returns the guideline for pos, creating and caching it on first use. The cache is keyed by
     * the pos text alone, so a later call with the same text gets the first guideline whatever percent
     * says.
     */
    protected static Guideline addGuide(String side, String pos, Hashtable<String,Guideline> hashtable, boolean percent, ConstraintLayout layout, Context context) throws JSONException {
        Guideline guideline=null;
        // A null pos gives null and creates nothing. Only a pos not yet in the table creates a
        // guideline, which is added to the layout and cached.
        if(pos!=null && !hashtable.containsKey(pos)){
            try{
                // The text is parsed as a float before the branch, so a non-numeric pos throws
                // here in either mode, and the method then returns null with nothing cached.
                // Without percent, "12.5" passes this step but fails Integer.parseInt below, with
                // the same result.
                float position=Float.parseFloat(pos);
                position/=100f;
                guideline=new Guideline(context);
                guideline.setId(View.generateViewId());
                ConstraintLayout.LayoutParams layoutParams=new ConstraintLayout.LayoutParams(ConstraintSet.WRAP_CONTENT,ConstraintSet.WRAP_CONTENT);
                // With percent, pos is a percentage, so "25" gives guidePercent 0.25. Without percent, pos
                // is read as a whole number of pixels from the start edge.
                if(percent){
                    layoutParams.guidePercent=position;
                }
                else{
                    layoutParams.guideBegin=Integer.parseInt(pos);
                }

                // Left and right positions need VERTICAL guidelines, which mark an x position.
                // Every other side gets a HORIZONTAL one, which marks a y position.
                if(side.equals("lloc") || side.equals("rloc")){
                    layoutParams.orientation = ConstraintLayout.LayoutParams.VERTICAL;
                }
                else{
                    layoutParams.orientation = ConstraintLayout.LayoutParams.HORIZONTAL;
                }

                guideline.setLayoutParams(layoutParams);
                layout.addView(guideline);
                // The guideline is cached only after it has been added to the layout, so a failed
                // parse never leaves a half-made entry in the table.
                hashtable.put(pos,guideline);
            }
            catch(Exception ex){
                ex.printStackTrace();
            }

        }
        else if(pos!=null && hashtable.containsKey(pos)){
            guideline=hashtable.get(pos);
        }
        return guideline;
    }

    /**
     * Looks up already-cached guidelines by the position strings in a JSON object and never
     * creates any. Slots are filled in the order lloc, tloc, rloc, bloc. lloc and rloc are read
     * from horizontalGuides, tloc and bloc from verticalGuides. A missing key or an unknown
     * position leaves that slot null.
     */
    protected static Guideline[] grabGuides(Hashtable<String,Guideline> horizontalGuides, Hashtable<String,Guideline> verticalGuides, JSONObject jsonObject) throws Exception {
        Guideline[] guidelines=new Guideline[4];

        if(jsonObject.has("lloc")){
            guidelines[0]=horizontalGuides.get(jsonObject.getString("lloc"));
        }
        if(jsonObject.has("tloc")){
            guidelines[1]=verticalGuides.get(jsonObject.getString("tloc"));
        }
        if(jsonObject.has("rloc")){
            guidelines[2]=horizontalGuides.get(jsonObject.getString("rloc"));
        }
        if(jsonObject.has("bloc")){
            guidelines[3]=verticalGuides.get(jsonObject.getString("bloc"));
        }
        return guidelines;
    }

    /**
     * Creates or reuses guidelines for the item's four positions and returns them in slot order
     * top, right, bottom, left. handleConstraints reads item guidelines in that same order. Top
     * and bottom share one cache table, and right and left share the other.
     */
    protected static Guideline[] addGuides(LayoutItem layoutItem, Hashtable<String,Guideline> horizontalGuides, Hashtable<String,Guideline> verticalGuides, boolean percent, ConstraintLayout constraintLayout, Context context) throws Exception {
        return new Guideline[]{
                addGuide("tloc",layoutItem.tloc,horizontalGuides,percent,constraintLayout,context),
                addGuide("rloc",layoutItem.rloc,verticalGuides,percent,constraintLayout,context),
                addGuide("bloc",layoutItem.bloc,horizontalGuides,percent,constraintLayout,context),
                addGuide("lloc",layoutItem.lloc,verticalGuides,percent,constraintLayout,context)
        };
    }

    /**
     * Connects one side and, when the JSON has horizontalbias, sets that bias on id. The bias is
     * applied on every connection, including top and bottom ones.
     */
    protected static void addConstraint(int id,int side1,int toId,int side2,ConstraintLayout constraintLayout,ConstraintSet constraintSet,JSONObject jsonObject){
        // connect only records the connection in the ConstraintSet. Nothing changes on screen
        // until the caller calls applyTo on the layout.
        constraintSet.connect(id,side1,toId,side2);
        if(jsonObject.has("horizontalbias")){
            try{
                // The bias is read as a string and parsed. If parsing fails, the error is printed
                // and the connection made above stays without a bias.
                constraintSet.setHorizontalBias(id,Float.parseFloat(jsonObject.getString("horizontalbias")));
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Same as the JSON version, but the bias comes from the item's horizontalbias field. A null
     * field skips the bias, and an unparseable value is printed and ignored.
     */
    protected static void addConstraint(int id,int side1,int toId,int side2,ConstraintLayout constraintLayout,ConstraintSet constraintSet,LayoutItem li){
        constraintSet.connect(id,side1,toId,side2);
        if(li.horizontalbias!=null){
            try{
                constraintSet.setHorizontalBias(id,Float.parseFloat(li.horizontalbias));
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }

    }

    /**
     * Positions view, and view1 if given, inside the layout from the item's fields. The steps run
     * in this order: right, then left, or the centring branch in their place; then bottom; then
     * top. For each side, a guideline in the item's slot wins over a named connection. Both views
     * must already be children of the layout.
     */
    protected static void handleConstraints(View view, View view1, ConstraintLayout constraintLayout, LayoutItem li,Hashtable<String,Object> idMap) {
        // The set starts as a copy of the layout's current constraints, so constraints from
        // earlier items survive when this set is applied.
        ConstraintSet constraintSet=new ConstraintSet();
        constraintSet.clone(constraintLayout);

        // With cv set, the right and left rules are skipped, and each view's left edge is pinned
        // to a new vertical guideline placed so that the view is centred on verticalCenter.
        if(li.cv!=null){
            if(view!=null){
                // The half width comes from the max width when one was set. Otherwise it uses the
                // current width. With verticalCenter 960 and max width 300, halfWidth is 150 and
                // the guideline sits at 810, so the view spans 810 to 1110.
                int halfWidth=(((ImageView)view).getMaxWidth()<Integer.MAX_VALUE?((ImageView)view).getMaxWidth():view.getWidth())/2;
                Guideline guideline=new Guideline(view.getContext());
                guideline.setId(View.generateViewId());
                ConstraintLayout.LayoutParams layoutParams=new ConstraintLayout.LayoutParams(ConstraintSet.WRAP_CONTENT,ConstraintSet.WRAP_CONTENT);
                layoutParams.guideBegin=(int)(verticalCenter-halfWidth);
                layoutParams.orientation=ConstraintLayout.LayoutParams.VERTICAL;
                guideline.setLayoutParams(layoutParams);

                constraintLayout.addView(guideline);
                // The new guideline must be in the layout before cloning, or the set would not
                // know it. The set is applied straight away so that later clones keep this
                // connection.
                constraintSet.clone(constraintLayout);
                constraintSet.connect(view.getId(),ConstraintSet.LEFT,guideline.getId(),ConstraintSet.RIGHT);
                constraintSet.applyTo(constraintLayout);
            }
            if(view1!=null){
                int halfWidth=(((ImageView)view1).getMaxWidth()<Integer.MAX_VALUE?((ImageView)view1).getMaxWidth():view1.getWidth())/2;
                Guideline guideline=null;
                if(view!=null){
                    guideline=new Guideline(view.getContext());
                }
                if(guideline!=null){
                    guideline.setId(View.generateViewId());
                }

                ConstraintLayout.LayoutParams layoutParams=new ConstraintLayout.LayoutParams(ConstraintSet.WRAP_CONTENT,ConstraintSet.WRAP_CONTENT);
                layoutParams.guideBegin=(int)(verticalCenter-halfWidth);
                layoutParams.orientation=ConstraintLayout.LayoutParams.VERTICAL;
                if(guideline!=null){
                    guideline.setLayoutParams(layoutParams);
                }

                constraintLayout.addView(guideline);
                constraintSet.clone(constraintLayout);
                if(guideline!=null){
                    constraintSet.connect(view1.getId(),ConstraintSet.LEFT,guideline.getId(),ConstraintSet.RIGHT);
                }
                constraintSet.applyTo(constraintLayout);
            }

        }
        else{
            // Right edge: with no guideline in slot 1, rcon or rrcon name the target. "parent"
            // means the layout itself, and any other name is looked up in idMap. A name missing
            // from idMap leaves the side unconnected.
            if(li.guidelines[1]==null){
                if(li.rcon!=null || li.rrcon!=null){
                    try{
                        String connectWith;
                        int type;
                        // rcon attaches to the other view's left edge, rrcon to its right edge
                        if(li.rcon!=null){
                            connectWith=li.rcon;
                            type=ConstraintSet.LEFT;
                        }
                        else {
                            connectWith=li.rrcon;
                            type=ConstraintSet.RIGHT;
                        }
                        View otherView;
                        // For "parent", the connection goes to PARENT_ID, the ConstraintLayout.
                        // With rcon the view's right edge meets the parent's left edge, and with
                        // rrcon the parent's right edge.
                        if(connectWith!=null && connectWith.equals("parent")){
                            otherView=(View)view.getParent();
                            if(view!=null){
                                addConstraint(view.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,type,constraintLayout,constraintSet,li);
                            }
                            if(view1!=null){
                                addConstraint(view1.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,type,constraintLayout,constraintSet,li);
                            }

                        }
                        else{
                            otherView=(View)idMap.get(connectWith);

                            if(view!=null && otherView!=null){
                                addConstraint(view.getId(),ConstraintSet.RIGHT,otherView.getId(),type,constraintLayout,constraintSet,li);
                            }
                            if(view1!=null && otherView!=null){
                                addConstraint(view1.getId(),ConstraintSet.RIGHT,otherView.getId(),type,constraintLayout,constraintSet,li);
                            }
                        }
                    }
                    catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            }
            else{
                // The connection is applied and the set re-cloned after each view, so the set
                // always matches what the layout currently holds.
                if(view!=null){
                    addConstraint(view.getId(),ConstraintSet.RIGHT,li.guidelines[1].getId(),ConstraintSet.RIGHT,constraintLayout,constraintSet,li);
                    constraintSet.applyTo(constraintLayout);
                    constraintSet.clone(constraintLayout);
                }
                if(view1!=null){
                    addConstraint(view1.getId(),ConstraintSet.RIGHT,li.guidelines[1].getId(),ConstraintSet.RIGHT,constraintLayout,constraintSet,li);
                    constraintSet.applyTo(constraintLayout);
                    constraintSet.clone(constraintLayout);
                }
            }
            // Left edge: the same pattern as the right edge, using guideline slot 3 or lcon/llcon.
            // With lcon the view's left edge meets the target's right edge, and with llcon the
            // target's left edge.
            if(li.guidelines[3]==null){
                if(li.lcon!=null || li.llcon!=null){
                    try{
                        View otherView;

                        String connectWith;
                        int type;
                        // lcon attaches to the other view's right edge, llcon to its left edge
                        if(li.lcon!=null){
                            connectWith=li.lcon;
                            type=ConstraintSet.RIGHT;
                        }
                        else {
                            connectWith=li.llcon;
                            type=ConstraintSet.LEFT;
                        }
                        if(view!=null && connectWith!=null && connectWith.equals("parent")){
                            otherView=(View)view.getParent();

                            if(view!=null){
                                addConstraint(view.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,type,constraintLayout,constraintSet,li);
                            }
                            if(view1!=null){
                                addConstraint(view1.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,type,constraintLayout,constraintSet,li);
                            }

                        }
                        else{
                            otherView=(View)idMap.get(connectWith);

                            if(otherView!=null && view!=null){
                                addConstraint(view.getId(),ConstraintSet.LEFT,otherView.getId(),type,constraintLayout,constraintSet,li);
                            }
                            if(otherView!=null &&view1!=null){
                                addConstraint(view1.getId(),ConstraintSet.LEFT,otherView.getId(),type,constraintLayout,constraintSet,li);
                            }
                        }
                    }
                    catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            }
            else{
                if(view!=null){
                    addConstraint(view.getId(),ConstraintSet.LEFT,li.guidelines[3].getId(), ConstraintSet.LEFT,constraintLayout,constraintSet,li);
                    constraintSet.applyTo(constraintLayout);
                    constraintSet.clone(constraintLayout);
                }
                if(view1!=null){
                    addConstraint(view1.getId(),ConstraintSet.LEFT,li.guidelines[3].getId(), ConstraintSet.LEFT,constraintLayout,constraintSet,li);
                    constraintSet.applyTo(constraintLayout);
                    constraintSet.clone(constraintLayout);
                }
            }

        }

        // Bottom edge: uses guideline slot 2 or bcon/bbcon. bcon places the view's bottom at the
        // target's top, which stacks the view above the target. bbcon aligns the two bottoms.
        if(li.guidelines[2]==null){
            if(li.bcon!=null || li.bbcon!=null){
                try{
                    final View otherView;
                    String connectWith;
                    int type;
                    // bcon attaches to the other view's top edge, bbcon to its bottom edge
                    if(li.bcon!=null){
                        connectWith=li.bcon;
                        type=ConstraintSet.TOP;
                    }
                    else {
                        connectWith=li.bbcon;
                        type=ConstraintSet.BOTTOM;
                    }

                    // A "parent" target is used only when view is non-null. Otherwise the name
                    // falls through to the idMap lookup.
                    if(view!=null && connectWith!=null && connectWith.equals("parent")){
                        otherView=(View)view.getParent();

                        addConstraint(view.getId(),ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,type,constraintLayout,constraintSet,li);
                        if(view1!=null){
                            addConstraint(view1.getId(),ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,type,constraintLayout,constraintSet,li);
                        }

                    }
                    else{
                        otherView=(View)idMap.get(connectWith);

                        if(otherView!=null && view!=null){
                            addConstraint(view.getId(),ConstraintSet.BOTTOM,otherView.getId(),type,constraintLayout,constraintSet,li);
                        }
                        if(otherView!=null &&view1!=null){
                            addConstraint(view1.getId(),ConstraintSet.BOTTOM,otherView.getId(),type,constraintLayout,constraintSet,li);
                        }
                    }
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        }
        else{
            if(view!=null){
                addConstraint(view.getId(),ConstraintSet.BOTTOM,li.guidelines[2].getId(),ConstraintSet.BOTTOM,constraintLayout,constraintSet,li);
                constraintSet.applyTo(constraintLayout);
                constraintSet.clone(constraintLayout);
            }
            if(view1!=null){
                addConstraint(view1.getId(),ConstraintSet.BOTTOM,li.guidelines[2].getId(),ConstraintSet.BOTTOM,constraintLayout,constraintSet,li);
                constraintSet.applyTo(constraintLayout);
                constraintSet.clone(constraintLayout);
            }
        }
        // Top edge: uses guideline slot 0 or tcon/ttcon. tcon places the view's top at the
        // target's bottom, which stacks the view below the target. ttcon aligns the two tops.
        if(li.guidelines[0]==null){
            if(li.tcon!=null || li.ttcon!=null){
                try{
                    final View otherView;
                    String connectWith;
                    int type;
                    // tcon attaches to the other view's bottom edge, ttcon to its top edge
                    if(li.tcon!=null){
                        connectWith=li.tcon;
                        type=ConstraintSet.BOTTOM;
                    }
                    else {
                        connectWith=li.ttcon;
                        type=ConstraintSet.TOP;
                    }
                    if(view!=null && connectWith!=null && connectWith.equals("parent")){
                        otherView=(View)view.getParent();

                        addConstraint(view.getId(),ConstraintSet.TOP,ConstraintSet.PARENT_ID,type,constraintLayout,constraintSet,li);
                        if(view1!=null){
                            addConstraint(view1.getId(),ConstraintSet.TOP,ConstraintSet.PARENT_ID,type,constraintLayout,constraintSet,li);
                        }
                    }
                    else{
                        otherView=(View) idMap.get(connectWith);

                        if(otherView!=null && view!=null){
                            addConstraint(view.getId(),ConstraintSet.TOP,otherView.getId(),type,constraintLayout,constraintSet,li);
                        }
                        if(otherView!=null &&view1!=null){
                            addConstraint(view1.getId(),ConstraintSet.TOP,otherView.getId(),type,constraintLayout,constraintSet,li);
                        }
                    }
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        }
        else{
            if(view!=null){
                addConstraint(view.getId(),ConstraintSet.TOP,li.guidelines[0].getId(),ConstraintSet.TOP,constraintLayout,constraintSet,li);
                constraintSet.applyTo(constraintLayout);
                constraintSet.clone(constraintLayout);
            }
            if(view1!=null){
                addConstraint(view1.getId(),ConstraintSet.TOP,li.guidelines[0].getId(),ConstraintSet.TOP,constraintLayout,constraintSet,li);
                constraintSet.applyTo(constraintLayout);
                constraintSet.clone(constraintLayout);
            }
        }
        // This final apply is what commits the connections made in the named-target branches,
        // which only edit the set and do not apply it themselves.
        constraintSet.applyTo(constraintLayout);
    }

}
