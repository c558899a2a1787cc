/*
 * Builds Android views at runtime from JSON element descriptions and places them inside a
 * ConstraintLayout. Guideline positions come from the JSON as percent or pixel strings, and each
 * distinct string is turned into one shared Guideline. Each add method creates its view, gives it
 * a generated id and adds it to the layout. It then calls handleConstraints, which ties the view's
 * edges either to guides or to views registered by name earlier in a Hashtable that the caller
 * passes along. Order matters: a view can anchor only to names already in that table, and layout
 * params are read only after addView has attached the view. Icon builders also set click actions
 * (reload, exit prompt, message popup or opening an activity) and focus effects, and the menu
 * builder fills a horizontal RecyclerView with entries mapped from JSON types.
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
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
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
import android.widget.SearchView;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Callback;

import java.util.Hashtable;
import java.util.LinkedList;

import net.mivitia.smv.utility.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.media.player.R;
import app.media.player.ReloadableActivity;
import app.media.player.catchup.ui.CatchUpActivity;
import app.media.player.favourites.FavouritesActivity;
import app.media.player.core.ui.NetworkStatus;
import app.media.player.core.ui.SettingsActivity;
import iptv.player.app.main.adapters.MenuAdapter;
import app.media.player.multiscreen.ui.MultiScreenActivity;
import app.media.player.series.ui.SeriesActivity;
import app.media.player.series.models.SeriesHeader;
import com.dalnebex.app.ui.main.TvCategoriesActivity;
import app.media.player.ui.main.VodCategoriesActivity;
import app.media.player.vod.models.ContentSource;

public class LayoutBuilder {

    protected static Hashtable<String, Object> layoutBits;

    public static int screenWidth;
    public static int screenHeight;

    /**
     * X position in pixels that the "cv" mode of handleConstraints centres views on; it is set
     * outside this code and must hold a real value before any element with "cv" is built.
     */
    protected static float verticalCenter;

    public static boolean hasSeriesContentList;
    public static boolean hasSeriesDetail;
    public static boolean hasVodDetail;
    public static boolean hasSeriesOverviewList;
    public static boolean hasVodCats;
    public static boolean hasLiveCats;
    public static boolean hasSeriesCats;
    public static boolean hasVodContentList;
    public static boolean hasnewepg;
    public static boolean hasoldepg;
    public static boolean hasFavourites;
    public static boolean hasSearchAll;

    /**
     * Adds one connection to the given ConstraintSet without applying it, so the caller decides
     * when applyTo runs. If the element has "horizontalbias", that bias is set for the view on
     * every call, whichever side is being connected.
     */
    protected static void addConstraint(int id, int side1, int toId, int side2, ConstraintLayout constraintLayout, ConstraintSet constraintSet, JSONObject element) {
        constraintSet.connect(id, side1, toId, side2);
        // The bias is read as a string and parsed; an unparseable value is printed and skipped,
        // and the connection made above stays in the set.
        if (element.has("horizontalbias")) {
            try {
                constraintSet.setHorizontalBias(id, Float.parseFloat(element.getString("horizontalbias")));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns the guideline for the JSON key loc ("tloc", "rloc", "bloc" or "lloc"), creating it
     * on first use and caching it in vguides under its raw string. It returns null when the key is
     * absent or its value can't be parsed.
     */
    protected static Guideline addGuide(String loc, JSONObject jsonObject, Hashtable<String, Guideline> vguides, boolean percent, ConstraintLayout layout, Context context) throws JSONException {
        Guideline guideline = null;
        // A guide is created only when this string value has not been seen before; otherwise the
        // cached guide is reused, so elements with the same value share one guideline.
        if (jsonObject.has(loc) && !vguides.containsKey(jsonObject.getString(loc))) {
            String toProcess = jsonObject.getString(loc);
            try {
                // When percent is true the value is a percent of the layout, so "25" gives
                // guidePercent 0.25. Otherwise the same string is read as a pixel offset from the
                // start edge, and it must then be a plain integer.
                float position = Float.parseFloat(toProcess) / 100;
                guideline = new Guideline(context);
                guideline.setId(View.generateViewId());
                ConstraintLayout.LayoutParams constraintProperties = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                if (percent) {
                    constraintProperties.guidePercent = position;
                } else {
                    constraintProperties.guideBegin = Integer.parseInt(toProcess);
                }
                // Left and right positions become vertical lines that mark an x offset; top and
                // bottom positions become horizontal lines that mark a y offset.
                if (loc.equals("lloc") || loc.equals("rloc")) {
                    constraintProperties.orientation = ConstraintLayout.LayoutParams.VERTICAL;
                } else {
                    constraintProperties.orientation = ConstraintLayout.LayoutParams.HORIZONTAL;
                }
                guideline.setLayoutParams(constraintProperties);
                layout.addView(guideline);
                // The cache key is the raw string, so "25" and "25.0" give two separate guidelines
                // at the same place.
                vguides.put(toProcess, guideline);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (jsonObject.has(loc) && vguides.containsKey(jsonObject.getString(loc))) {
            guideline = vguides.get(jsonObject.getString(loc));
        }
        return guideline;
    }

    /**
     * Creates or reuses the four guides of an element and returns them in the order top, right,
     * bottom, left. Top and bottom share the vguides table, and right and left share hguides, so a
     * top and a bottom with the same value resolve to the same guideline.
     */
    protected static Guideline[] addGuides(JSONObject jsonObject, Hashtable<String, Guideline> vguides, Hashtable<String, Guideline> hguides, boolean percent, ConstraintLayout layout, Context context) throws Exception {
        Guideline[] guides = new Guideline[4];
        guides[0] = addGuide("tloc", jsonObject, vguides, percent, layout, context);
        guides[1] = addGuide("rloc", jsonObject, hguides, percent, layout, context);
        guides[2] = addGuide("bloc", jsonObject, vguides, percent, layout, context);
        guides[3] = addGuide("lloc", jsonObject, hguides, percent, layout, context);
        return guides;
    }

    /**
     * Looks up guides that addGuides has already made; it never creates one, and a missing key or
     * an unknown value leaves that slot null. The result is ordered left, top, right, bottom,
     * which matches loc1 to loc4 of handleConstraints. Left and right are read from the first
     * table, so it must be the one addGuides filled for "lloc" and "rloc".
     */
    protected static Guideline[] grabGuides(Hashtable<String, Guideline> horizontal, Hashtable<String, Guideline> vertical, JSONObject jsonObject) throws Exception {
        Guideline[] useGuides = new Guideline[4];
        if (jsonObject.has("lloc")) {
            useGuides[0] = horizontal.get(jsonObject.getString("lloc"));
        }
        if (jsonObject.has("tloc")) {
            useGuides[1] = vertical.get(jsonObject.getString("tloc"));
        }
        if (jsonObject.has("rloc")) {
            useGuides[2] = horizontal.get(jsonObject.getString("rloc"));
        }
        if (jsonObject.has("bloc")) {
            useGuides[3] = vertical.get(jsonObject.getString("bloc"));
        }
        return useGuides;
    }

    // loc1 anchors the left side, loc2 the top, loc3 the right and loc4 the bottom.
    protected static void handleConstraints(View viewA, View viewB, View viewC, ConstraintLayout layout, Guideline loc1, Guideline loc2, Guideline loc3, Guideline loc4, JSONObject jsonObject, Hashtable<String, Object> viewSet) {

        // Starting from a clone of the layout keeps every constraint already in place; applyTo
        // replaces the layout's constraints with the set's contents.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(layout);

        // With "cv" the views are centred on verticalCenter, and the left and right sections below
        // are skipped; top and bottom are still handled afterwards.
        if (jsonObject.has("cv")) {
            if (viewA != null) {
                int width;
                // A view with no maximum width (sized by its constraints or its text) takes the width it has
                if (viewA instanceof ImageView && ((ImageView) viewA).getMaxWidth() < Integer.MAX_VALUE) {
                    width = ((ImageView) viewA).getMaxWidth() / 2;
                } else if (viewA instanceof TextView && ((TextView) viewA).getMaxWidth() < Integer.MAX_VALUE) {
                    width = ((TextView) viewA).getMaxWidth() / 2;
                } else {
                    width = viewA.getWidth() / 2;
                }
                Guideline guideline = new Guideline(viewA.getContext());
                guideline.setId(View.generateViewId());
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                // The guide sits half the view's width before the centre. With verticalCenter 960
                // and a maximum width of 400, guideBegin is 760, so a 400 px wide view spans 760
                // to 1160.
                params.guideBegin = (int) (verticalCenter - width);
                params.orientation = ConstraintLayout.LayoutParams.VERTICAL;
                guideline.setLayoutParams(params);
                layout.addView(guideline);
                // The set is cloned again after the guideline is added so that it knows the new
                // guideline before the view is connected to it.
                constraintSet.clone(layout);
                constraintSet.connect(viewA.getId(), ConstraintSet.LEFT, guideline.getId(), ConstraintSet.RIGHT);
                constraintSet.applyTo(layout);
            }
            if (viewB != null) {
                int width;
                if (viewB instanceof ImageView && ((ImageView) viewB).getMaxWidth() < Integer.MAX_VALUE) {
                    width = ((ImageView) viewB).getMaxWidth() / 2;
                } else if (viewB instanceof TextView && ((TextView) viewB).getMaxWidth() < Integer.MAX_VALUE) {
                    width = ((TextView) viewB).getMaxWidth() / 2;
                } else {
                    width = viewB.getWidth() / 2;
                }
                Guideline guideline = new Guideline(viewB.getContext());
                guideline.setId(View.generateViewId());
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                params.guideBegin = (int) (verticalCenter - width);
                params.orientation = ConstraintLayout.LayoutParams.VERTICAL;
                guideline.setLayoutParams(params);
                layout.addView(guideline);
                constraintSet.clone(layout);
                constraintSet.connect(viewB.getId(), ConstraintSet.LEFT, guideline.getId(), ConstraintSet.RIGHT);
                constraintSet.applyTo(layout);
            }
            if (viewC != null) {
                // viewC is cast to ImageView here with no type check, so only an ImageView can be
                // passed as the third view when "cv" is used.
                int width = (((ImageView) viewC).getMaxWidth() < Integer.MAX_VALUE ? ((ImageView) viewC).getMaxWidth() : viewC.getWidth()) / 2;
                Guideline guideline = null;
                if (viewA != null) {
                    guideline = new Guideline(viewA.getContext());
                }
                if (guideline != null) {
                    guideline.setId(View.generateViewId());
                }
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                params.guideBegin = (int) (verticalCenter - width);
                params.orientation = ConstraintLayout.LayoutParams.VERTICAL;
                if (guideline != null) {
                    guideline.setLayoutParams(params);
                }
                layout.addView(guideline);
                constraintSet.clone(layout);
                if (guideline != null) {
                    constraintSet.connect(viewC.getId(), ConstraintSet.LEFT, guideline.getId(), ConstraintSet.RIGHT);
                }
                constraintSet.applyTo(layout);
            }
        } else {
            // Right side: with no right guide, the right edge follows "rcon" or "rrcon", which
            // name another view or "parent".
            if (loc3 == null) {
                if (jsonObject.has("rcon") || jsonObject.has("rrcon")) {
                    try {
                        String other = null;
                        int opposingSide = ConstraintSet.RIGHT;
                        // "rcon" puts the view's right edge against the other view's left edge,
                        // placing it to that view's left; "rrcon" aligns the two right edges. When
                        // both keys are present, "rcon" wins.
                        if (jsonObject.has("rcon")) {
                            other = jsonObject.getString("rcon");
                            opposingSide = ConstraintSet.LEFT;
                        } else if (jsonObject.has("rrcon")) {
                            other = jsonObject.getString("rrcon");
                            opposingSide = ConstraintSet.RIGHT;
                        }
                        // For "parent" the edge is tied to the ConstraintLayout itself through
                        // PARENT_ID, using the same side as for a named view.
                        if (other != null && other.equals("parent")) {
                            View parent = (View) viewA.getParent();
                            if (viewA != null) {
                                addConstraint(viewA.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, opposingSide, layout, constraintSet, jsonObject);
                            }
                            if (viewB != null) {
                                addConstraint(viewB.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, opposingSide, layout, constraintSet, jsonObject);
                            }
                            if (viewC != null) {
                                addConstraint(viewC.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, opposingSide, layout, constraintSet, jsonObject);
                            }
                        } else {
                            // The name must already be in viewSet, so the anchor view has to be
                            // built and registered before this element; an unknown name leaves
                            // that side unconstrained.
                            View otherAnchor = (View) viewSet.get(other);
                            if (otherAnchor != null && viewA != null) {
                                addConstraint(viewA.getId(), ConstraintSet.RIGHT, otherAnchor.getId(), opposingSide, layout, constraintSet, jsonObject);
                            }
                            if (otherAnchor != null && viewB != null) {
                                addConstraint(viewB.getId(), ConstraintSet.RIGHT, otherAnchor.getId(), opposingSide, layout, constraintSet, jsonObject);
                            }
                            if (otherAnchor != null && viewC != null) {
                                addConstraint(viewC.getId(), ConstraintSet.RIGHT, otherAnchor.getId(), opposingSide, layout, constraintSet, jsonObject);
                            }
                        }
                    } catch (Exception en) {
                        en.printStackTrace();
                    }
                }
            } else {
                // Each connection to a guide is applied and the set re-cloned at once, so the
                // layout holds every connection made so far before the next view is handled.
                if (viewA != null) {
                    addConstraint(viewA.getId(), ConstraintSet.RIGHT, loc3.getId(), ConstraintSet.RIGHT, layout, constraintSet, jsonObject);
                    constraintSet.applyTo(layout);
                    constraintSet.clone(layout);
                }
                if (viewB != null) {
                    addConstraint(viewB.getId(), ConstraintSet.RIGHT, loc3.getId(), ConstraintSet.RIGHT, layout, constraintSet, jsonObject);
                    constraintSet.applyTo(layout);
                    constraintSet.clone(layout);
                }
                if (viewC != null) {
                    addConstraint(viewC.getId(), ConstraintSet.RIGHT, loc3.getId(), ConstraintSet.RIGHT, layout, constraintSet, jsonObject);
                    constraintSet.applyTo(layout);
                    constraintSet.clone(layout);
                }
            }
            // Left side, mirroring the right side: with no left guide, the left edge follows
            // "lcon" or "llcon".
            if (loc1 == null) {
                if (jsonObject.has("lcon") || jsonObject.has("llcon")) {
                    try {
                        String other = null;
                        int opposingSide = ConstraintSet.RIGHT;
                        // "lcon" puts the view's left edge against the other view's right edge,
                        // placing it to that view's right; "llcon" aligns the two left edges.
                        if (jsonObject.has("lcon")) {
                            other = jsonObject.getString("lcon");
                        } else if (jsonObject.has("llcon")) {
                            other = jsonObject.getString("llcon");
                            opposingSide = ConstraintSet.LEFT;
                        }
                        if (viewA != null && other != null && other.equals("parent")) {
                            View parent = (View) viewA.getParent();
                            if (viewA != null) {
                                addConstraint(viewA.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, opposingSide, layout, constraintSet, jsonObject);
                            }
                            if (viewB != null) {
                                addConstraint(viewB.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, opposingSide, layout, constraintSet, jsonObject);
                            }
                            if (viewC != null) {
                                addConstraint(viewC.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, opposingSide, layout, constraintSet, jsonObject);
                            }
                        } else {
                            View otherAnchor = (View) viewSet.get(other);
                            if (otherAnchor != null && viewA != null) {
                                addConstraint(viewA.getId(), ConstraintSet.LEFT, otherAnchor.getId(), opposingSide, layout, constraintSet, jsonObject);
                            }
                            if (otherAnchor != null && viewB != null) {
                                addConstraint(viewB.getId(), ConstraintSet.LEFT, otherAnchor.getId(), opposingSide, layout, constraintSet, jsonObject);
                            }
                            if (otherAnchor != null && viewC != null) {
                                addConstraint(viewC.getId(), ConstraintSet.LEFT, otherAnchor.getId(), opposingSide, layout, constraintSet, jsonObject);
                            }
                        }
                    } catch (Exception en) {
                        en.printStackTrace();
                    }
                }
            } else {
                if (viewA != null) {
                    addConstraint(viewA.getId(), ConstraintSet.LEFT, loc1.getId(), ConstraintSet.LEFT, layout, constraintSet, jsonObject);
                    constraintSet.applyTo(layout);
                    constraintSet.clone(layout);
                }
                if (viewB != null) {
                    addConstraint(viewB.getId(), ConstraintSet.LEFT, loc1.getId(), ConstraintSet.LEFT, layout, constraintSet, jsonObject);
                    constraintSet.applyTo(layout);
                    constraintSet.clone(layout);
                }
                if (viewC != null) {
                    addConstraint(viewC.getId(), ConstraintSet.LEFT, loc1.getId(), ConstraintSet.LEFT, layout, constraintSet, jsonObject);
                    constraintSet.applyTo(layout);
                    constraintSet.clone(layout);
                }
            }
        }

        // Bottom and top run for every element, including "cv" ones.
        if (loc4 == null) {
            if (jsonObject.has("bcon") || jsonObject.has("bbcon")) {
                try {
                    String other = null;
                    int opposingSide = 0;
                    // "bcon" puts the bottom edge against the other view's top, placing the view
                    // above it; "bbcon" aligns the two bottoms.
                    if (jsonObject.has("bcon")) {
                        other = jsonObject.getString("bcon");
                        opposingSide = ConstraintSet.TOP;
                    } else if (jsonObject.has("bbcon")) {
                        other = jsonObject.getString("bbcon");
                        opposingSide = ConstraintSet.BOTTOM;
                    }
                    if (viewA != null && other != null && other.equals("parent")) {
                        View parent = (View) viewA.getParent();
                        addConstraint(viewA.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, opposingSide, layout, constraintSet, jsonObject);
                        if (viewB != null) {
                            addConstraint(viewB.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, opposingSide, layout, constraintSet, jsonObject);
                        }
                        if (viewC != null) {
                            addConstraint(viewC.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, opposingSide, layout, constraintSet, jsonObject);
                        }
                    } else {
                        View otherAnchor = (View) viewSet.get(other);
                        if (otherAnchor != null && viewA != null) {
                            addConstraint(viewA.getId(), ConstraintSet.BOTTOM, otherAnchor.getId(), opposingSide, layout, constraintSet, jsonObject);
                        }
                        if (otherAnchor != null && viewB != null) {
                            addConstraint(viewB.getId(), ConstraintSet.BOTTOM, otherAnchor.getId(), opposingSide, layout, constraintSet, jsonObject);
                        }
                        if (otherAnchor != null && viewC != null) {
                            addConstraint(viewC.getId(), ConstraintSet.BOTTOM, otherAnchor.getId(), opposingSide, layout, constraintSet, jsonObject);
                        }
                    }
                } catch (Exception en) {
                    en.printStackTrace();
                }
            }
        } else {
            if (viewA != null) {
                addConstraint(viewA.getId(), ConstraintSet.BOTTOM, loc4.getId(), ConstraintSet.BOTTOM, layout, constraintSet, jsonObject);
                constraintSet.applyTo(layout);
                constraintSet.clone(layout);
            }
            if (viewB != null) {
                addConstraint(viewB.getId(), ConstraintSet.BOTTOM, loc4.getId(), ConstraintSet.BOTTOM, layout, constraintSet, jsonObject);
                constraintSet.applyTo(layout);
                constraintSet.clone(layout);
            }
            if (viewC != null) {
                addConstraint(viewC.getId(), ConstraintSet.BOTTOM, loc4.getId(), ConstraintSet.BOTTOM, layout, constraintSet, jsonObject);
                constraintSet.applyTo(layout);
                constraintSet.clone(layout);
            }
        }

        // Top side: "tcon" puts the top edge against the other view's bottom, placing the view
        // below it; "ttcon" aligns the two tops.
        if (loc2 == null) {
            if (jsonObject.has("tcon") || jsonObject.has("ttcon")) {
                try {
                    String other = null;
                    int opposingSide = ConstraintSet.BOTTOM;
                    if (jsonObject.has("tcon")) {
                        other = jsonObject.getString("tcon");
                        opposingSide = ConstraintSet.BOTTOM;
                    } else if (jsonObject.has("ttcon")) {
                        other = jsonObject.getString("ttcon");
                        opposingSide = ConstraintSet.TOP;
                    }
                    if (viewA != null && other != null && other.equals("parent")) {
                        View parent = (View) viewA.getParent();
                        addConstraint(viewA.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, opposingSide, layout, constraintSet, jsonObject);
                        if (viewB != null) {
                            addConstraint(viewB.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, opposingSide, layout, constraintSet, jsonObject);
                        }
                        if (viewC != null) {
                            addConstraint(viewC.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, opposingSide, layout, constraintSet, jsonObject);
                        }
                    } else {
                        View otherAnchor = (View) viewSet.get(other);
                        if (viewA != null && otherAnchor != null) {
                            addConstraint(viewA.getId(), ConstraintSet.TOP, otherAnchor.getId(), opposingSide, layout, constraintSet, jsonObject);
                        }
                        if (viewB != null && otherAnchor != null) {
                            addConstraint(viewB.getId(), ConstraintSet.TOP, otherAnchor.getId(), opposingSide, layout, constraintSet, jsonObject);
                        }
                        if (viewC != null && otherAnchor != null) {
                            addConstraint(viewC.getId(), ConstraintSet.TOP, otherAnchor.getId(), opposingSide, layout, constraintSet, jsonObject);
                        }
                    }
                } catch (Exception en) {
                    en.printStackTrace();
                }
            }
        } else {
            if (viewA != null) {
                addConstraint(viewA.getId(), ConstraintSet.TOP, loc2.getId(), ConstraintSet.TOP, layout, constraintSet, jsonObject);
                constraintSet.applyTo(layout);
                constraintSet.clone(layout);
            }
            if (viewB != null) {
                addConstraint(viewB.getId(), ConstraintSet.TOP, loc2.getId(), ConstraintSet.TOP, layout, constraintSet, jsonObject);
                constraintSet.applyTo(layout);
                constraintSet.clone(layout);
            }
            if (viewC != null) {
                addConstraint(viewC.getId(), ConstraintSet.TOP, loc2.getId(), ConstraintSet.TOP, layout, constraintSet, jsonObject);
                constraintSet.applyTo(layout);
                constraintSet.clone(layout);
            }
        }
        // Final commit; connections to named views and to the parent are only added to the set
        // above, and they reach the layout here.
        constraintSet.applyTo(layout);
    }

    /**
     * Two-view form: the second view given is passed on as the third view, with no middle view.
     */
    protected static void handleConstraints(View viewA, View viewC, ConstraintLayout layout, Guideline loc1, Guideline loc2, Guideline loc3, Guideline loc4, JSONObject jsonObject, Hashtable<String, Object> viewSet) {
        handleConstraints(viewA, null, viewC, layout, loc1, loc2, loc3, loc4, jsonObject, viewSet);
    }


    /**
     * Builds a text element from its JSON description. "message" is required, and width and
     * height must be integer strings. Failures in either are thrown to the caller.
     */
    protected static TextView addText(JSONObject ele, String width, String height, Context context, ConstraintLayout constraintLayout, Guideline loc1, Guideline loc2, User user, Hashtable<String, Object> viewSet, Guideline loc3, Guideline loc4, ContentSource contentSource, SeriesHeader seriesHeader) throws Exception {
        String name = null;
        String background = null;
        String textColor = null;
        String textSize = null;
        String border = null;
        TextView textView;

        if (ele.has("name")) {
            name = ele.getString("name");
        }
        if (ele.has("bd")) {
            border = ele.getString("bd");
        }
        if (ele.has("background")) {
            background = ele.getString("background");
        }
        if (ele.has("tsize")) {
            textSize = ele.getString("tsize");
        }
        if (ele.has("tcolor")) {
            textColor = ele.getString("tcolor");
        }
        // A "plot" element is the only text made focusable and clickable. Its height then follows
        // the text, and its width fills the space between its constraints.
        if (name != null && name.equalsIgnoreCase("plot")) {
            textView = addTextView(Integer.parseInt(width), Integer.parseInt(height), context, constraintLayout, loc1, loc2, ele.getString("message"), user, background, textSize, textColor, border, contentSource, ele, viewSet, seriesHeader, true, true, loc3, loc4);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) textView.getLayoutParams();
            params.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            params.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
        } else {
            textView = addTextView(Integer.parseInt(width), Integer.parseInt(height), context, constraintLayout, loc1, loc2, ele.getString("message"), user, background, textSize, textColor, border, contentSource, ele, viewSet, seriesHeader, false, false, loc3, loc4);
        }
        // "center" is the only gravity value acted on; any other value leaves the default gravity.
        if (ele.has("gravity")) {
            if (ele.getString("gravity").equals("center")) {
                textView.setGravity(Gravity.CENTER);
            }
        }
        // The view is registered under its name only after its own constraints are set, so later
        // elements can anchor to it. A repeated name replaces the earlier entry.
        if (name != null) {
            viewSet.put(name, textView);
        }
        return textView;
    }

    /**
     * width sets a fixed width and height a fixed height; each applies only when it is
     * positive. Colours need more than six characters, as in "#RRGGBB" or "#AARRGGBB". Shorter
     * values are skipped without notice.
     */
    protected static TextView addTextView(int width, int height, Context context, ConstraintLayout constraintLayout, Guideline loc1, Guideline loc2, String message, User user, String background, String textSize, String textColor, String border, ContentSource contentSource, JSONObject element, Hashtable<String, Object> viewSet, SeriesHeader seriesHeader, boolean focusable, boolean clickable, Guideline loc3, Guideline loc4) {
        TextView textView = new TextView(context);

        textView.setId(View.generateViewId());

        // With "bd" the rounded_button drawable is used as the background, tinted by the
        // background colour. Without "bd" a plain background colour is set.
        if (border != null) {
            try {
                Drawable img = ContextCompat.getDrawable(context, R.drawable.rounded_button);
                if (background != null && background.length() > 6 && img != null) {
                    img.setColorFilter(Color.parseColor(background), PorterDuff.Mode.DST_ATOP);
                }
                textView.setBackground(img);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (background != null && background.length() > 6) {
            try {
                textView.setBackgroundColor(Color.parseColor(background));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // A corner radius in "r" replaces any background set above with a GradientDrawable of that
        // radius, filled with the background colour when one is given. A radius that is not an
        // integer is ignored without a log, and the corners stay square.
        if (element.has("r")) {
            GradientDrawable gradDraw = new GradientDrawable();
            try {
                gradDraw.setCornerRadius(element.getInt("r"));
            } catch (Exception err) {

            }
            if (background != null && background.length() > 6) {
                try {
                    gradDraw.setColor(Color.parseColor(background));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            textView.setBackground(gradDraw);
        }


        if (textColor != null) {
            if (textColor.length() > 6) {
                try {
                    textView.setTextColor(Color.parseColor(textColor));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // TextView.setTextSize(float) reads the number as scaled pixels, so "18" means 18 sp.
        if (textSize != null) {
            try {
                textView.setTextSize(Float.parseFloat(textSize));
            } catch (Exception en) {
                en.printStackTrace();
            }
        }

        // The placeholders in message are filled from the content source first, then from the
        // series header, and from the user alone when neither is given.
        if (contentSource != null) {
            textView.setText(UiHelper.parseString(message, user, contentSource));
        } else if (seriesHeader != null) {
            textView.setText(UiHelper.parseString(message, user, seriesHeader));
        } else {
            textView.setText(UiHelper.parseString(message, user));
        }


        int topM = 0;
        int rightM = 0;
        int leftM = 0;
        int bottomM = 0;
        textView.setFocusable(focusable);
        textView.setClickable(clickable);
        // All four margins are read in one try. If "rm" is not an integer, topM keeps its value
        // while right, bottom and left all stay 0.
        try {
            topM = element.has("tm") ? element.getInt("tm") : topM;
            rightM = element.has("rm") ? element.getInt("rm") : rightM;
            bottomM = element.has("bm") ? element.getInt("bm") : bottomM;
            leftM = element.has("lm") ? element.getInt("lm") : leftM;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The view must be attached first: addView supplies ConstraintLayout.LayoutParams, and the
        // cast on the next line depends on that.
        constraintLayout.addView(textView);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) textView.getLayoutParams();
        params.setMargins(leftM, topM, rightM, bottomM);
        textView.setLayoutParams(params);
        int topP = 0;
        int rightP = 0;
        int leftP = 0;
        int bottomP = 0;

        // Padding is set only when all four values parse; one bad value leaves the view with no
        // JSON padding at all.
        try {
            topP = element.has("tp") ? element.getInt("tp") : topP;
            rightP = element.has("rp") ? element.getInt("rp") : rightP;
            bottomP = element.has("bp") ? element.getInt("bp") : bottomP;
            leftP = element.has("lp") ? element.getInt("lp") : leftP;
            textView.setPadding(leftP, topP, rightP, bottomP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Setting the minimum and maximum to the same value fixes the size. A width of 0 or less
        // leaves the view sized by its content or constraints.
        if (width > 0) {
            textView.setMaxWidth(width);
            textView.setMinimumWidth(width);
        }
        if (height > 0) {
            textView.setMaxHeight(height);
            textView.setMinimumHeight(height);
        }
        // The key only has to be present; its value is never read. A constrained height keeps
        // wrap-content text from growing past its constraints.
        if (element.has("constrainheight")) {
            ConstraintLayout.LayoutParams params2 = (ConstraintLayout.LayoutParams) textView.getLayoutParams();
            params2.constrainedHeight = true;
            textView.setLayoutParams(params2);
        }

        if (element.has("constrainwidth")) {
            ConstraintLayout.LayoutParams params2 = (ConstraintLayout.LayoutParams) textView.getLayoutParams();
            params2.constrainedWidth = true;
            textView.setLayoutParams(params2);
        }
        try {
            // "matchparent" set to "true" replaces the layout params with new ones, so the margins
            // and constrained flags set above are lost, and the view fills the layout.
            if (element.has("matchparent") && element.getString("matchparent").equals("true")) {
                textView.setLayoutParams(new ConstraintLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                ));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Constraints are added last, so they are written onto whichever layout params the view
        // ends up with.
        handleConstraints(textView, null, constraintLayout, loc1, loc2, loc3, loc4, element, viewSet);
        return textView;
    }

    /**
     * Returns format, background, text size and text colour in that order, matching the parameters
     * of addTextClock. The format defaults to "HH:mm:ss", and the other three are null when
     * absent.
     */
    protected static String[] getClockVars(JSONObject jsonObject) throws Exception {
        String[] clockVars = new String[4];
        clockVars[0] = "HH:mm:ss";
        if (jsonObject.has("format")) {
            clockVars[0] = jsonObject.getString("format");
        }
        if (jsonObject.has("background")) {
            clockVars[1] = jsonObject.getString("background");
        }
        if (jsonObject.has("tsize")) {
            clockVars[2] = jsonObject.getString("tsize");
        }
        if (jsonObject.has("tcolor")) {
            clockVars[3] = jsonObject.getString("tcolor");
        }
        return clockVars;
    }

    /**
     * Builds a non-focusable clock. It is given only left and top guides, so its right and bottom
     * edges can follow only named views or the parent.
     */
    protected static TextClock addTextClock(Context context, Guideline loc1, Guideline loc2, ConstraintLayout constraintLayout, String clockFormat, String background, String textSize, String textColor, JSONObject element, Hashtable<String, Object> viewSet) {
        TextClock textClock = new TextClock(context);
        textClock.setId(View.generateViewId());
        textClock.setClickable(false);
        textClock.setFocusable(false);
        if (clockFormat != null && clockFormat.trim().length() > 0) {
            try {
                // The same format goes into both the 12-hour and 24-hour slots, so the device's
                // clock setting makes no difference. Constants.showTimeAs24Hour picks the hour
                // style by swapping "hh" and "HH": "hh:mm a" becomes "HH:mm a" when it is true. A
                // single "h" or "H" is left as written.
                if (Constants.showTimeAs24Hour) {
                    textClock.setFormat12Hour(clockFormat.replace("hh", "HH"));
                    textClock.setFormat24Hour(clockFormat.replace("hh", "HH"));
                } else {
                    textClock.setFormat12Hour(clockFormat.replace("HH", "hh"));
                    textClock.setFormat24Hour(clockFormat.replace("HH", "hh"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                textClock.setFormat12Hour("HH:mm:ss");
                textClock.setFormat24Hour("HH:mm:ss");
            }
        } else {
            // A null or blank format falls back to hours, minutes and seconds in the chosen hour
            // style.
            if (Constants.showTimeAs24Hour) {
                textClock.setFormat12Hour("HH:mm:ss");
                textClock.setFormat24Hour("HH:mm:ss");
            } else {
                textClock.setFormat12Hour("hh:mm:ss");
                textClock.setFormat24Hour("hh:mm:ss");
            }
        }

        if (background != null && background.length() > 6) {
            try {
                textClock.setBackgroundColor(Color.parseColor(background));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (textColor != null && textColor.length() > 6) {
            try {
                textClock.setTextColor(Color.parseColor(textColor));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // The size is parsed as a float and applied in scaled pixels; an unparseable value is
        // printed and the default size kept.
        if (textSize != null) {
            try {
                textClock.setTextSize(Float.parseFloat(textSize));
            } catch (Exception en) {
                en.printStackTrace();
            }
        }

        constraintLayout.addView(textClock);
        handleConstraints(textClock, null, constraintLayout, loc1, loc2, null, null, element, viewSet);
        return textClock;
    }

    /**
     * Builds the home logo through addMainIconImage and registers the returned background view in
     * viewSet under "logo", replacing any earlier entry. The icon width and height strings must be
     * integers, or NumberFormatException reaches the caller.
     */
    protected static void addLogo(JSONObject jsonObject, String logoPath, String altLogoPath, Hashtable<String, Object> viewSet, String mainIconWidthHome, String mainIconHeightHome, ConstraintLayout layout, Guideline loc1, Guideline loc2, Boolean reloadOnClick, Boolean returnOnClick, Boolean showMessageOnClick, Context context, AppCompatActivity activity, User user, String highlightType) throws Exception {
        String logoUrl = logoPath;

        // A key named after the current domain overrides logoPath. A relative value is appended to
        // altLogoPath, so "base/" and "logo.png" give "base/logo.png". A value starting with
        // "http", an empty value, or a missing altLogoPath uses the value as it stands.
        if (jsonObject.has(Constants.CURRENT_DOMAIN.getDomainName())) {
            String tempUrl = jsonObject.getString(Constants.CURRENT_DOMAIN.getDomainName());
            if (altLogoPath != null && (!tempUrl.equals("") && !tempUrl.startsWith("http"))) {
                logoUrl = altLogoPath + tempUrl;
            } else {
                logoUrl = tempUrl;
            }
        }

        viewSet.put("logo", addMainIconImage(
                Integer.parseInt(mainIconWidthHome),
                Integer.parseInt(mainIconHeightHome),
                logoUrl, null, layout, loc1, loc2, reloadOnClick, returnOnClick, showMessageOnClick, context, activity, user, highlightType, jsonObject, viewSet));
    }

    /**
     * Short form with no right or bottom guide.
     */
    protected static ImageView addImageView(int width, int height, Context context, ConstraintLayout constraintLayout, Guideline loc1, Guideline loc2, String url, JSONObject element, Hashtable<String, Object> viewSet) {
        return addImageView(width, height, context, constraintLayout, loc1, loc2, url, element, viewSet, null, null);
    }

    /**
     * Builds a non-focusable image view, places it, and then starts loading url into it.
     */
    protected static ImageView addImageView(int width, int height, Context context, ConstraintLayout constraintLayout, Guideline loc1, Guideline loc2, String url, JSONObject element, Hashtable<String, Object> viewSet, Guideline loc3, Guideline loc4) {
        ImageView iv = new ImageView(context);
        iv.setId(View.generateViewId());

        // A non-zero width fixes both dimensions, including the height, even when the height is 0.
        if (width != 0) {
            iv.setMaxWidth(width);
            iv.setMaxHeight(height);
            iv.setMinimumWidth(width);
            iv.setMinimumHeight(height);
        }
        iv.setFocusable(false);
        iv.setClickable(false);
        // Width 0 switches to MATCH_CONSTRAINT in both directions, so the image fills the space
        // between its constraints and is scaled to fit, not cropped.
        if (width == 0) {
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setAdjustViewBounds(true);
            iv.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT));
        } else {
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setAdjustViewBounds(true);
        }
        constraintLayout.addView(iv);
        // The fourth guide given here reaches the right side and the third reaches the bottom, the
        // reverse of this method's parameter order.
        handleConstraints(iv, null, constraintLayout, loc1, loc2, loc4, loc3, element, viewSet);
        // Picasso's fit() waits until the view has a size and then resizes the image to it. On a
        // failed load, one more attempt is made with no callback, so a second failure is silent.
        if (url != null && url.trim().length() > 0) {
            Constants.picasso.load(url).fit().into(iv, new Callback() {
                @Override
                public void onSuccess() {
                    Log.d("PICASSO LOAD", "SUCCESS");
                }

                @Override
                public void onError(Exception e) {
                    Constants.picasso.load(url).fit().into(iv);
                }
            });
        }

        return iv;
    }

    /**
     * Builds two or three stacked views: a focusable background layer (textBack), the icon, and an
     * optional second icon for focus. textBack is returned and carries all click and focus
     * handling.
     */
    protected static ImageView addMainIconImage(int width, int height, String url, Class targetClass, ConstraintLayout constraintLayout, Guideline loc1, Guideline loc2, boolean reloadOnClick, boolean returnOnClick, boolean showMessageOnClick, Context context, AppCompatActivity contextActivity, User user, String highlightType, JSONObject jsonObject, Hashtable<String, Object> imageSet) {

        int mainIconLeftPad = 0;
        int mainIconTopPad = 0;
        int mainIconRightPad = 0;
        int mainIconBottomPad = 0;

        // Each padding is optional; a value that is not an integer is ignored and leaves that side
        // at 0.
        if (jsonObject.has("lpad")) {
            try {
                mainIconLeftPad = jsonObject.getInt("lpad");
            } catch (Exception e) {

            }
        }
        if (jsonObject.has("tpad")) {
            try {
                mainIconTopPad = jsonObject.getInt("tpad");
            } catch (Exception e) {

            }
        }
        if (jsonObject.has("rpad")) {
            try {
                mainIconRightPad = jsonObject.getInt("rpad");
            } catch (Exception e) {

            }
        }
        if (jsonObject.has("bpad")) {
            try {
                mainIconBottomPad = jsonObject.getInt("bpad");
            } catch (Exception e) {

            }
        }

        // These sums are doubled below, so lpad and rpad each shrink the width twice. With width
        // 300 and lpad 10, textBack is 300 − 10 × 2 = 280 wide.
        int verticalPad = mainIconTopPad + mainIconBottomPad;
        int horizontalPad = mainIconLeftPad + mainIconRightPad;

        ImageView iv = new ImageView(context);
        iv.setId(View.generateViewId());
        // The icon gets an extra 15 px on every side beyond the JSON padding. With width 300
        // and lpad and rpad of 10, its width is 300 − (20 + 15) × 2 = 230, and textBack's is 300 −
        // 20 × 2 = 260.
        iv.setMaxHeight(height - (verticalPad + 15) * 2);
        iv.setMaxWidth(width - (horizontalPad + 15) * 2);
        iv.setMinimumWidth(width - (horizontalPad + 15) * 2);
        iv.setMinimumHeight(height - (verticalPad + 15) * 2);
        iv.setFocusable(false);
        iv.setClickable(false);

        int finalMainIconLeftPad = mainIconLeftPad + 15;
        int finalMainIconTopPad = mainIconTopPad + 15;
        int finalMainIconRightPad = mainIconRightPad + 15;
        int finalMainIconBottomPad = mainIconBottomPad + 15;

        iv.setPadding(finalMainIconLeftPad, finalMainIconTopPad, finalMainIconRightPad, finalMainIconBottomPad);

        // textBack is the only focusable and clickable layer; the icons above it stay passive, so
        // all key and touch input goes to textBack.
        ImageView textBack = new ImageView(context);
        textBack.setId(View.generateViewId());
        textBack.setMaxHeight(height - verticalPad * 2);
        textBack.setMaxWidth(width - horizontalPad * 2);
        textBack.setMinimumWidth(width - horizontalPad * 2);
        textBack.setMinimumHeight(height - verticalPad * 2);
        textBack.setFocusable(true);
        textBack.setClickable(true);
        textBack.setPadding(mainIconLeftPad, mainIconTopPad, mainIconRightPad, mainIconBottomPad);

        // GIF files go through Glide so they animate; every other URL goes through Picasso.
        if (url != null && url.endsWith(".gif")) {
            Glide.with(context).load(url).into(iv);
        } else {
            Constants.picasso.load(url).fit().into(iv);
        }

        ImageView altIv = null;

        // "url2" adds a second icon at the same size and padding as the first. The icons swap on
        // focus, and any failure while building it is swallowed, leaving altIv null or unloaded.
        if (jsonObject.has("url2")) {
            try {
                String mainIconPath2 = jsonObject.getString("url2");
                if (!mainIconPath2.startsWith("http")) {
                    // A relative url2 is resolved against the folder of url: url "img/a/icon.png"
                    // and url2 "icon_on.png" give "img/a/icon_on.png".
                    mainIconPath2 = url.substring(0, url.lastIndexOf("/") + 1) + mainIconPath2;
                }
                altIv = new ImageView(context);
                altIv.setId(View.generateViewId());
                altIv.setMaxHeight(height - (verticalPad + 15) * 2);
                altIv.setMaxWidth(width - (horizontalPad + 15) * 2);
                altIv.setMinimumWidth(width - (horizontalPad + 15) * 2);
                altIv.setMinimumHeight(height - (verticalPad + 15) * 2);
                altIv.setFocusable(false);
                altIv.setClickable(false);
                altIv.setPadding(finalMainIconLeftPad, finalMainIconTopPad, finalMainIconRightPad, finalMainIconBottomPad);
                if (mainIconPath2 != null && mainIconPath2.endsWith(".gif")) {
                    Glide.with(context).load(mainIconPath2).into(altIv);
                } else {
                    Constants.picasso.load(mainIconPath2).fit().into(altIv);
                }
            } catch (Exception e) {
            }
        }

        // Only one click action is set, in the order reload, then exit prompt, then message, then
        // opening targetClass.
        if (reloadOnClick) {
            textBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ((ReloadableActivity) contextActivity).reloadData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (returnOnClick) {
            textBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only "Yes" acts. It stops the VPN when the network is connected and
                            // then closes this activity together with every activity below it that
                            // shares its affinity; "No" just dismisses the dialog.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                if (NetworkStatus.isConnected()) {
                                    NetworkStatus.stopVPNOnLogOut();
                                }
                                contextActivity.finishAffinity();

                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Exit?").setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).show();
                }
            });
        } else if (showMessageOnClick) {
            // Opens a full-screen, untitled popup that shows the user's message in a scroll area
            // with a highlight-coloured border.
            textBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.message_popup);
                    TextView messageBoxTextView = dialog.findViewById(R.id.message_text);
                    messageBoxTextView.setText(UiHelper.createMessage(user));
                    messageBoxTextView.setTextSize(Constants.LAF_MESSAGE_SIZE);
                    ScrollView scrollView = dialog.findViewById(R.id.message_scroll);
                    GradientDrawable shape = new GradientDrawable();
                    shape.setStroke(Constants.LAF_ICON_HIGHLIGHT_SIZE, Constants.LAF_ICON_HIGHLIGHT_COLOR);
                    shape.setCornerRadius(15);
                    scrollView.setBackground(shape);
                    dialog.show();
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    Window window = dialog.getWindow();
                    if (window != null) {
                        lp.copyFrom(dialog.getWindow().getAttributes());
                    }
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.alpha = 1.0f;
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                    dialog.getWindow().setAttributes(lp);
                }
            });
        } else {
            // With no action and no target class, textBack is made neither clickable nor
            // focusable, so the icon can't be reached by focus navigation.
            if (targetClass == null) {
                textBack.setClickable(false);
                textBack.setFocusable(false);
            } else {
                textBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, targetClass);
                        intent.putExtra("user", user);
                        context.startActivity(intent);
                    }
                });
            }
        }

        // "at" sets the cross-fade time in milliseconds for the second icon, defaulting to 3000; a
        // value that is not an integer keeps the default.
        int transitionMillis = 3000;
        if (jsonObject.has("at")) {
            try {
                transitionMillis = jsonObject.getInt("at");
            } catch (Exception e) {

            }
        }

        if (altIv != null) {
            ImageView finalAltIv = altIv;
            int finalTransitionMillis = transitionMillis;
            textBack.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, final boolean hasFocus) {
                    // A Handler built with no arguments posts to the current thread's looper, here
                    // the UI thread, so the fade starts on the next pass of the message loop.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            ImageView onImage = null;
                            ImageView offImage = null;
                            if (hasFocus) {
                                onImage = iv;
                                offImage = finalAltIv;
                            } else {
                                onImage = finalAltIv;
                                offImage = iv;
                            }

                            // On focus, the second icon fades to full opacity while the first
                            // fades out; losing focus reverses this. Both run over the "at"
                            // duration.
                            offImage.animate()
                                    .alpha(1f)
                                    .setDuration(finalTransitionMillis)
                                    .setListener(null);

                            onImage.animate()
                                    .alpha(0f)
                                    .setDuration(finalTransitionMillis)
                                    .setListener(null);

                        }
                    }, 0);
                }
            });
        } else {
            // Without a second icon, focus scales the icon by 1.2. When highlightType is null or "1", the
            // shared FocusHandlers.ImageViewHandler is used instead.
            if (highlightType != null && !highlightType.equals("1")) {
                textBack.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            iv.setScaleX(1.2f);
                            iv.setScaleY(1.2f);
                        } else {
                            iv.setScaleX(1f);
                            iv.setScaleY(1f);
                        }
                    }
                });
            } else {
                textBack.setOnFocusChangeListener(FocusHandlers.ImageViewHandler);
            }
        }

        // Views added later draw on top, so textBack lies under the icon, and the second icon lies
        // over both.
        constraintLayout.addView(textBack);
        constraintLayout.addView(iv);
        if (altIv != null) {
            constraintLayout.addView(altIv);
            altIv.setAlpha(0f);
            // All views get the same constraints so they stack exactly. The second icon starts
            // invisible, matching the unfocused state of the cross-fade.
            handleConstraints(iv, altIv, textBack, constraintLayout, loc1, loc2, null, null, jsonObject, imageSet);
        } else {
            handleConstraints(iv, textBack, constraintLayout, loc1, loc2, null, null, jsonObject, imageSet);
        }
        return textBack;
    }

    /**
     * Builds a focusable input layout. Its hint is "Username" or "Password" when inputType matches
     * either name, ignoring case; any other type gets no hint.
     */
    protected static TextInputLayout addTextBoxView(int width, int height, Context context, ConstraintLayout constraintLayout, Guideline loc1, Guideline loc2, String hint, JSONObject element, Hashtable<String, Object> viewSet, String inputType) {
        TextInputLayout textInputLayout = new TextInputLayout(context);
        textInputLayout.setId(View.generateViewId());
        textInputLayout.setFocusable(true);
        if (inputType.equalsIgnoreCase("username")) {
            textInputLayout.setHint("Username");
        } else if (inputType.equalsIgnoreCase("password")) {
            textInputLayout.setHint("Password");
        }

        constraintLayout.addView(textInputLayout);
        handleConstraints(textInputLayout, null, constraintLayout, loc1, loc2, null, null, element, viewSet);
        return textInputLayout;
    }

    /**
     * Builds a search box with a rounded background that is always expanded rather than shown as
     * an icon, with its maximum width derived from the element's guide positions.
     */
    protected static SearchView addSearchView(int width, int height, Context context, ConstraintLayout constraintLayout, Guideline loc1, Guideline loc2, String background, User user, String categoryName, String backgroundColor, String textColor, String name, ContentSource categoryIntent, JSONObject jsonObject, Hashtable<String, Object> viewSet, SeriesHeader seriesHeader, boolean focusable, boolean clickable, Guideline loc3, Guideline loc4) {

        // Width in percent of the screen, taken from the left and right guide positions.
        int searchViewWidth = 100;

        try {
            // The width percent works out to rloc − lloc: "lloc" 20 and "rloc" 70 give 100 − 20 −
            // 30 = 50. A missing key is caught and skips only its own term. A value that is not an
            // integer string throws NumberFormatException to the caller.
            searchViewWidth = searchViewWidth - Integer.parseInt(jsonObject.getString("lloc"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            searchViewWidth = searchViewWidth - (100 - Integer.parseInt(jsonObject.getString("rloc")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This local value, read from the display metrics, shadows the static screenWidth field.
        int screenWidth = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        // The division happens first and drops the remainder, so a 1920 px screen at 50 % gives 19
        // × 50 = 950 px, not 960.
        int cWidth = screenWidth / 100 * searchViewWidth;
        SearchView searchView = new SearchView(context);
        searchView.setId(View.generateViewId());
        searchView.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_searchbox));
        searchView.setFocusable(true);
        searchView.setIconifiedByDefault(false);

        searchView.setMaxWidth(cWidth);

        constraintLayout.addView(searchView);
        handleConstraints(searchView, null, constraintLayout, loc1, loc2, null, null, jsonObject, viewSet);

        return searchView;
    }

    /**
     * Builds a scrollable, focusable text area holding the user's message, plus a zero-size image
     * placed with the same constraints that shows a border while the text has focus.
     */
    protected static TextView addMainMessageBox(ConstraintLayout layout, Guideline loc1, Guideline loc2, String background, Context context, User user, Hashtable<String, Object> viewSet, JSONObject element, Guideline loc3, Guideline loc4) {
        ImageView imageViewBackground = new ImageView(context);
        imageViewBackground.setId(View.generateViewId());
        imageViewBackground.setFocusable(false);
        imageViewBackground.setClickable(false);
        // A size of 0 is ConstraintLayout's MATCH_CONSTRAINT, so once constrained this background
        // stretches over the same area as the message box.
        imageViewBackground.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        imageViewBackground.setBackgroundColor(Color.TRANSPARENT);
        layout.addView(imageViewBackground);

        int boxHeight = 0;
        int boxWidth = 0;
        // A JSON width and height are read only when the right or bottom guide is missing. With
        // both guides the size stays 0, so the box fills the space between the guides.
        if (loc3 == null || loc4 == null) {
            if (element.has("height")) {
                try {
                    boxHeight = element.getInt("height");
                } catch (Exception e) {

                }
            }
            if (element.has("width")) {
                try {
                    boxWidth = element.getInt("width");
                } catch (Exception e) {

                }
            }
        }

        LinearLayoutCompat messageHolder = new LinearLayoutCompat(context);
        messageHolder.setId(View.generateViewId());
        messageHolder.setLayoutParams(new LinearLayout.LayoutParams(boxWidth, boxHeight));
        messageHolder.setFocusable(false);
        messageHolder.setClickable(false);
        messageHolder.setBackgroundColor(Color.TRANSPARENT);
        layout.addView(messageHolder);
        // messageHolder goes first and the background view takes the third place, so both receive
        // identical constraints.
        handleConstraints(messageHolder, imageViewBackground, layout, loc1, loc2, loc3, loc4, element, viewSet);

        NestedScrollView scrollView = new NestedScrollView(context);
        scrollView.setBackgroundColor(Color.TRANSPARENT);
        messageHolder.addView(scrollView);
        scrollView.setId(View.generateViewId());
        LinearLayoutCompat.LayoutParams scrollParams = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT);
        // The scroll area is inset inside the box, with a larger top margin of 25.
        scrollParams.setMargins(15, 25, 15, 15);
        scrollView.setLayoutParams(scrollParams);
        scrollView.setFocusable(false);

        AppCompatTextView messageView = new AppCompatTextView(context);
        scrollView.addView(messageView);
        messageView.setId(View.generateViewId());
        messageView.setText(UiHelper.createMessage(user));

        if (element.has("tcolor")) {
            String textColor = null;
            try {
                textColor = element.getString("tcolor");
            } catch (Exception e) {

            }
            if (textColor != null && textColor.length() > 6) {
                try {
                    messageView.setTextColor(Color.parseColor(textColor));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (element.has("tsize")) {
            String textSize = null;
            try {
                textSize = element.getString("tsize");
            } catch (Exception e) {

            }
            if (textSize != null) {
                try {
                    messageView.setTextSize(Float.parseFloat(textSize));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // background is parsed without a length check or catch, so a null or invalid colour throws
        // out of this method.
        messageView.setBackgroundColor(Color.parseColor(background));
        messageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        messageView.setPadding(15, 15, 15, 15);
        messageView.setFocusable(true);
        // Focus shows a rounded border in the shared highlight colour and size on the background
        // view, fading in over one second; losing focus removes it.
        messageView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    GradientDrawable border = new GradientDrawable();
                    border.setStroke(Constants.LAF_ICON_HIGHLIGHT_SIZE, Constants.LAF_ICON_HIGHLIGHT_COLOR);
                    border.setCornerRadius(Constants.LAF_ICON_CORNER_RADIUS);
                    imageViewBackground.setBackground(border);
                    AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
                    fadeIn.setDuration(1000);
                    imageViewBackground.startAnimation(fadeIn);
                } else {
                    imageViewBackground.setBackground(null);
                }
            }
        });
        return messageView;
    }

    /**
     * Reads the four "tm", "rm", "bm" and "lm" margins, each defaulting to 0. Any value that fails
     * to parse means none of them is applied. The view must already be inside a ConstraintLayout
     * for the cast to hold.
     */
    protected static void addMargins(JSONObject element, View view) {
        try {
            int topM = element.has("tm") ? element.getInt("tm") : 0;
            int rightM = element.has("rm") ? element.getInt("rm") : 0;
            int bottomM = element.has("bm") ? element.getInt("bm") : 0;
            int leftM = element.has("lm") ? element.getInt("lm") : 0;
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) view.getLayoutParams();
            params.setMargins(leftM, topM, rightM, bottomM);
            view.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a five-star, display-only rating bar that starts at 0 and moves in steps of 0.1. It
     * is given no bottom guide, so its bottom follows only "bcon", "bbcon" or nothing.
     */
    protected static RatingBar addRatingBar(String width, String height, Context context, ConstraintLayout constraintLayout, Guideline loc1, Guideline loc2, Guideline loc3, float scale, JSONObject element, Hashtable<String, Object> viewSet) throws Exception {
        RatingBar ratingBar = new RatingBar(context);
        ratingBar.setId(View.generateViewId());
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(0.1f);
        ratingBar.setRating(0f);
        ratingBar.setClickable(false);
        ratingBar.setFocusable(false);
        // Scaling changes only how the bar is drawn, around its centre by default; its layout size
        // and constraints are unchanged.
        ratingBar.setScaleX(scale);
        ratingBar.setScaleY(scale);
        constraintLayout.addView(ratingBar);
        ratingBar.setIsIndicator(true);
        // The constrainheight and constrainwidth flags are set after the constraints, on the
        // params the view then has.
        handleConstraints(ratingBar, null, constraintLayout, loc1, loc2, loc3, null, element, viewSet);
        if (element.has("constrainheight")) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) ratingBar.getLayoutParams();
            params.constrainedHeight = true;
            ratingBar.setLayoutParams(params);
        }
        if (element.has("constrainwidth")) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) ratingBar.getLayoutParams();
            params.constrainedWidth = true;
            ratingBar.setLayoutParams(params);
        }
        return ratingBar;
    }

    /**
     * Builds a four-column grid list and registers it in viewSet under "name" before any sizing. A
     * missing name skips the registration without a log.
     */
    protected static RecyclerView addRecyclerView(Context context, JSONObject element, ConstraintLayout layout, Hashtable<String, Object> viewSet, Guideline loc1, Guideline loc2, Guideline loc3, Guideline loc4) {
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setId(View.generateViewId());
        layout.addView(recyclerView);
        try {
            viewSet.put(element.getString("name"), recyclerView);
        } catch (Exception e) {

        }

        int width = 0;
        int height = 0;
        if (element.has("width")) {
            try {
                width = Integer.parseInt(element.getString("width"));
            } catch (Exception e) {

            }
        }
        if (element.has("height")) {
            try {
                height = Integer.parseInt(element.getString("height"));
            } catch (Exception e) {

            }
        }
        recyclerView.setMinimumWidth(width);
        recyclerView.setMinimumHeight(height);
        // A positive width or height becomes a minimum with wrap-content sizing. 0 or a missing
        // value means MATCH_CONSTRAINT, filling the space between constraints.
        int layoutWidth = width > 0 ? ConstraintLayout.LayoutParams.WRAP_CONTENT : ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
        int layoutHeight = height > 0 ? ConstraintLayout.LayoutParams.WRAP_CONTENT : ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;

        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(layoutWidth, layoutHeight);
        // Each margin is read on its own, so one bad value skips only that margin.
        if (element.has("tm")) {
            try {
                params.topMargin = element.getInt("tm");
            } catch (Exception e) {

            }
        }
        if (element.has("rm")) {
            try {
                params.rightMargin = element.getInt("rm");
            } catch (Exception e) {

            }
        }
        if (element.has("bm")) {
            try {
                params.bottomMargin = element.getInt("bm");
            } catch (Exception e) {

            }
        }
        if (element.has("lm")) {
            try {
                params.leftMargin = element.getInt("lm");
            } catch (Exception e) {

            }
        }
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutParams(params);
        handleConstraints(recyclerView, null, layout, loc1, loc2, loc3, loc4, element, viewSet);
        return recyclerView;
    }

    /**
     * Builds a horizontal, snapping menu list inside a holder that is pinned to four guides. Any
     * failure is printed and the method returns null; the holder may already be in the layout by
     * then.
     */
    protected static RecyclerView addScrollingMenu(JSONObject element, Context context, ConstraintLayout layout, Guideline loc1, Guideline loc2, Guideline loc3, Guideline loc4, User user) {
        try {
            LinearLayoutCompat menuHolder = new LinearLayoutCompat(context);
            menuHolder.setId(View.generateViewId());
            menuHolder.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            menuHolder.setFocusable(false);
            menuHolder.setClickable(false);
            menuHolder.setBackgroundColor(Color.TRANSPARENT);
            layout.addView(menuHolder);

            RecyclerView menuView = new RecyclerView(context);
            menuView.setId(View.generateViewId());
            menuView.setFocusable(true);
            menuView.setClickable(true);
            menuView.setMinimumHeight(0);
            menuView.setMinimumWidth(0);
            menuView.setBackgroundColor(Color.TRANSPARENT);

            // The icon size and the four icon paddings are required, and so is the "elements"
            // array. A missing key throws JSONException and ends in null.
            int imageWidth = element.getInt("iwidth");
            int imageHeight = element.getInt("iheight");
            int imagePaddingTop = element.getInt("ipt");
            int imagePaddingRight = element.getInt("ipr");
            int imagePaddingBottom = element.getInt("ipb");
            int imagePaddingLeft = element.getInt("ipl");

            JSONArray elements = element.getJSONArray("elements");
            LinkedList<MenuEntry> menuEntries = new LinkedList<>();
            for (int index = 0; index < elements.length(); index++) {
                JSONObject entryJson = elements.getJSONObject(index);
                String type = entryJson.getString("type");
                MenuEntry menuEntry = new MenuEntry();
                menuEntry.setImageURI(entryJson.getString("url"));
                // Most types link to their activity only when the matching Constants.LAF_SHOW flag
                // is on; "favs" and "logout" have no such flag. "logout" gets a title instead of a
                // target class.
                if (Constants.LAF_SHOW_TV && type.equals("tv")) {
                    menuEntry.setClassToLinkTo(TvCategoriesActivity.class);
                } else if (Constants.LAF_SHOW_VOD && type.equals("vod")) {
                    menuEntry.setClassToLinkTo(VodCategoriesActivity.class);
                } else if (Constants.LAF_SHOW_SERIES && type.equals("series")) {
                    menuEntry.setClassToLinkTo(SeriesActivity.class);
                } else if (Constants.LAF_SHOW_SPORTS && type.equals("sports")) {
                    menuEntry.setClassToLinkTo(SportsActivity.class);
                } else if (type.equals("favs")) {
                    menuEntry.setClassToLinkTo(FavouritesActivity.class);
                } else if (Constants.LAF_SHOW_CATCH_UP && type.equals("catchup")) {
                    menuEntry.setClassToLinkTo(CatchUpActivity.class);
                } else if (Constants.LAF_SHOW_CONFIG && type.equals("settings")) {
                    menuEntry.setClassToLinkTo(SettingsActivity.class);
                } else if (type.equals("logout")) {
                    menuEntry.setTitle("logout");
                } else if (Constants.LAF_SHOW_MULTISCREEN && Integer.parseInt(user.getMax_connections()) > 1 && type.equals("multi")) {
                    menuEntry.setClassToLinkTo(MultiScreenActivity.class);
                }
                // Every entry is added in JSON order with its image, even when no branch matched
                // and it has neither a link nor a title.
                menuEntries.addLast(menuEntry);
            }

            // The adapter receives the user, context, list and icon sizes, and it builds each item
            // from these settings.
            MenuAdapter menuAdapter = new MenuAdapter(menuEntries);
            menuAdapter.setUser(user);
            menuAdapter.setContext(context);
            menuAdapter.setRecyclerView(menuView);
            menuAdapter.setImageHeight(imageHeight);
            menuAdapter.setImageWidth(imageWidth);
            menuAdapter.setImagePaddingBottom(imagePaddingBottom);
            menuAdapter.setImagePaddingLeft(imagePaddingLeft);
            menuAdapter.setImagePaddingRight(imagePaddingRight);
            menuAdapter.setImagePaddingTop(imagePaddingTop);
            menuView.setAdapter(menuAdapter);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
            menuView.setLayoutManager(linearLayoutManager);
            menuView.setHasFixedSize(true);
            menuView.setLayoutParams(params);
            menuHolder.addView(menuView);
            // 150 px of padding on each side, with clipToPadding on, keeps items out of the padded
            // strip while they scroll.
            menuView.setPadding(150, 0, 150, 0);
            menuView.setClipToPadding(true);
            // Posting waits until the list has been laid out, so its width and the width of its
            // first item are known. With a 1600 px list and a 400 px first item, the scroll is by
            // −600.
            menuView.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("SCROLL", String.format("[%1$s] [%2$s] [%3$s]",
                            Integer.valueOf(menuView.getWidth()),
                            Integer.valueOf(menuView.getChildAt(0).getWidth()),
                            Integer.valueOf(menuView.getWidth() - menuView.getChildAt(0).getWidth())));
                    // Scroll back by half the free space so the first item starts centred.
                    int offset = (menuView.getWidth() - menuView.getChildAt(0).getWidth()) / 2;
                    menuView.scrollBy(-offset, 0);
                    // The snap helper is attached only after the first scroll, so snapping applies
                    // to the user's scrolling that follows.
                    new LinearSnapHelper().attachToRecyclerView(menuView);
                }
            });

            // The holder's left edge follows loc1, its top loc2, its right loc4 and its bottom
            // loc3. All four guides must be non-null, or the call fails and null is returned.
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(layout);
            constraintSet.connect(menuHolder.getId(), ConstraintSet.LEFT, loc1.getId(), ConstraintSet.LEFT);
            constraintSet.connect(menuHolder.getId(), ConstraintSet.TOP, loc2.getId(), ConstraintSet.TOP);
            constraintSet.connect(menuHolder.getId(), ConstraintSet.RIGHT, loc4.getId(), ConstraintSet.RIGHT);
            constraintSet.connect(menuHolder.getId(), ConstraintSet.BOTTOM, loc3.getId(), ConstraintSet.BOTTOM);
            constraintSet.applyTo(layout);
            return menuView;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


}
