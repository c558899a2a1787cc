package app.client.player.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Hashtable;

import net.mivitia.smv.utility.Constants;

import org.json.JSONArray;
import org.json.JSONObject;

import app.media.player.R;
import app.client.tv.ui.common.SearchAllActivity;
import app.media.player.favourites.FavouritesActivity;
import app.media.player.core.epg.NewEpgActivity;
import app.media.player.core.epg.NewEpgSettings;
import app.media.player.core.ui.SettingsActivity;
import app.media.player.core.ui.NetworkStatus;
import app.media.player.catchup.ui.CatchUpActivity;
import app.media.player.multiscreen.ui.MultiScreenActivity;
import app.media.player.series.ui.SeriesListActivity;
import app.media.player.series.ui.SeriesActivity;
import app.media.player.series.ui.DelayedSetupHost;
import app.media.player.series.models.SeriesHeader;
import com.galdevex.app.ui.adapter.SeriesHeaderAdapter;
import com.galdevex.app.ui.adapter.SeriesContentAdapter;
import com.galdevex.app.ui.adapter.EpisodeViewHolder;
import com.dalnebex.app.ui.main.TvCategoriesActivity;
import com.dalnebex.app.ui.main.OldEpgActivity;
import com.brivetor.player.ui.adapter.CategoryAdapter;
import app.media.player.ui.main.VodListActivity;
import app.media.player.ui.main.VodCategoriesActivity;
import app.media.player.vod.models.ContentSource;
import app.media.player.vod.adapters.CatsAdapterSettingsAlt;
import app.media.player.vod.adapters.VodContentAdapter;

/**
 * A holder of static builders only: every method here is static and works on the current domain's
 * layout JSON, so no instance state is kept and the shared state lives in the static fields below.
 */
public class MenuLayoutBuilder2 extends LayoutBuilder2 {


    /**
     * Cell height taken from a recycler entry's "cellh". It stays -1 until such an entry sets it,
     * and no builder here resets it, so a value set for one screen remains for every later screen.
     */
    public static int gridRecyclerHeight=-1;
    /**
     * Text size taken from a recycler entry's "textsize", with the same lifetime as
     * gridRecyclerHeight: -1 until set, then kept across screens until another recycler entry sets
     * it.
     */
    public static int gridRecyclerTextSize=-1;
    /**
     * The entry currently being built. Every builder replaces it at the start of each entry, and
     * handleBasics reads it instead of taking it as a parameter, so it must be assigned for the
     * entry before handleBasics is called.
     */
    public static LayoutItem currentObject;
    /**
     * Normal and highlighted category background addresses. Both buildCatsLayout overloads set
     * them to null and refill them from "categorybackgrounds", with urlroot prepended when the
     * layout has one.
     */
    public static String catbg, cathighlightbg;
    public static int cornerRadius;

    /**
     * Category background settings. Each buildCatsLayout call replaces it with a new object, which
     * is filled only when the layout has a "categorybackgrounds" object.
     */
    public static CategoryBackground cb;

    /**
     * Class-wide user set through setUser. The build methods take their own user parameter, which
     * shadows this field inside them.
     */
    private static User user;


    /**
     * Builds the main menu from the "custommenu" array, or "custommenus" on narrow screens, and
     * returns every created view keyed by its action, or by "name" for text and image entries.
     * Menu buttons are made through addImage with either an activity class to open or a system
     * event to fire. Most are also gated by a Constants.LAF_SHOW_* flag, so the entry of a
     * switched-off feature builds nothing. Any exception ends the loop, skips navigation wiring
     * and returns the views built up to that point.
     */
    public static Hashtable<String, Object> buildMainMenu(ConstraintLayout baseLayout, Context context, final AppCompatActivity activity, User user) {



        Hashtable<String, Object> views = new Hashtable<String, Object>();
        Hashtable<String, Guideline> guidelinesH = new Hashtable<String, Guideline>();
        Hashtable<String, Guideline> guidelinesV = new Hashtable<String, Guideline>();


        try {
            // The shared layoutBits table is replaced at the start of the build, so nothing stored
            // in it by a previous screen's build is kept.
            layoutBits = new Hashtable<String, Object>();


            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // Width in dp decides which menu array is used below. For example, 1080 pixels at
            // density 2.0 give 540 dp, which counts as narrow, while 1920 pixels at density 1.0
            // give 1920 dp.
            final float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
            // verticalCenter is half the screen width in pixels, e.g. 960 on a 1920-pixel screen.
            // It is a shared field and is set before any entry is built.
            verticalCenter = displayMetrics.widthPixels / 2f;

            Log.d("DISPLAYWIDTH", String.format("%s", dpWidth));



            // The whole layout comes from the current domain. If the domain or its layout is null,
            // the next line throws and the method returns an empty table.
            JSONObject layout = Constants.CURRENT_DOMAIN.getCustomLayout();

            // These shared flags record which screen arrays the layout defines. They are refreshed
            // each time the main menu is built, and only the presence of each key is tested, not
            // its content.
            hasVodCats = layout.has("vodcats");
            hasVodContentList = layout.has("vodcontent");
            hasVodDetail = layout.has("voddetail");
            hasSeriesCats = layout.has("seriescats");
            hasSeriesContentList  = layout.has("seriescontentlist");
            hasSeriesOverviewList = layout.has("seriesoverviewlist");
            hasSeriesDetail = layout.has("seriesdetail");
            hasLiveCats = layout.has("livecats");
            hasnewepg = layout.has("newepg");
            hasoldepg = layout.has("oldepg");
            hasSearchAll = layout.has("allsearch");
            hasFavourites = layout.has("favs");

            JSONArray entries = null;
            String urlroot = null;

            // When present, urlroot is prefixed to relative image addresses below and is handed to
            // every LayoutItem.
            if (layout.has("urlroot")) {
                urlroot = layout.getString("urlroot");
            }

            // narrow screens use the small-screen menu when the layout defines one
            if (dpWidth < 750 && layout.has("custommenus")) {

                entries = layout.getJSONArray("custommenus");
            } else {
                // getJSONArray throws when "custommenu" is missing, which ends the build with an
                // empty table.
                entries = layout.getJSONArray("custommenu");
            }

            // positions are percentages unless the layout is measured in px
            boolean percent = true;
            // Only the exact value "px" switches guide positions to pixels. Any other value, or no
            // "measure" key at all, keeps percentages. The flag is passed to addGuides for every
            // entry.
            if (layout.has("measure") && layout.getString("measure").equals("px")) {
                percent = false;
            }

            // Entries are built in array order. Focus links are wired only after the loop, so a
            // navigation target may come later in the array than its source.
            for (int i = 0; i < entries.length(); i++) {
                JSONObject v = entries.getJSONObject(i);

                // A "go" entry is a reference: its "type" names a top-level object of the layout,
                // and that object replaces the entry for building. The raw array entry is still
                // what the vpn override and handleNavigation read.
                if (v.has("go")) {

                    v = layout.getJSONObject(v.getString("type"));
                }

                // LayoutItem wraps the resolved entry together with urlroot. Every builder in this
                // class passes null as the second argument.
                currentObject = new LayoutItem(v, null, urlroot);


                // Both guideline maps persist across entries and are later looked up by the
                // entry's lloc, tloc, rloc and bloc names. The horizontal map goes first here, and
                // the result of addGuides is kept on currentObject.guidelines.
                currentObject.guidelines = addGuides(currentObject, guidelinesH, guidelinesV, percent, baseLayout, context);
                Guideline l, r, t, b;

                // The action string selects the branch below. getString throws if an entry has no
                // "type", which ends the whole build.
                String menuAction = v.getString("type");

                String width = null;
                String height = null;
                String url = null;

                if (v.has("htype")) {
                    String hType = v.getString("htype");


                }


                if (v.has("width")) {
                    width = v.getString("width");
                }

                if (v.has("height")) {
                    height = v.getString("height");
                }


                if (v.has("url")) {
                    url = v.getString("url");
                    // A relative url, one not starting with "http", is joined to urlroot with no
                    // separator added. For example, urlroot "media/" and url "menu.png" give
                    // "media/menu.png". Empty and absolute values stay as they are.
                    if (urlroot != null && !url.equals("")) {
                        if (!url.startsWith("http")) {
                            url = String.format("%s%s", urlroot, url);
                        }
                    }
                }

                // l, t, r and b are the guidelines named by the entry's edge keys. A name that is
                // not yet in its map gives null.
                l = t = r = b = null;

                if (v.has("lloc")) {
                    l = guidelinesV.get(v.getString("lloc"));
                }

                if (v.has("tloc")) {
                    t = guidelinesH.get(v.getString("tloc"));
                }

                if (v.has("rloc")) {
                    r = guidelinesV.get(v.getString("rloc"));
                }

                if (v.has("bloc")) {
                    b = guidelinesH.get(v.getString("bloc"));
                }


                // Branches are tried in order and the first match wins. When a button's LAF flag
                // is off, its type fails every later test as well, so the entry builds nothing.
                if (Constants.LAF_SHOW_TV && menuAction.equals("tv")) {
                    // addImage receives the activity class to open together with
                    // SystemEvent.ignore. The views table is passed in too, and the returned view
                    // is stored under the action name.
                    ImageView tv = addImage(currentObject, TvCategoriesActivity.class, baseLayout, AppEnums.SystemEvent.ignore, context, activity, user, views);
                    views.put("tv", tv);


                } else if (Constants.LAF_SHOW_VOD && menuAction.equals("vod")) {
                    ImageView vod = addImage(currentObject, VodCategoriesActivity.class, baseLayout, AppEnums.SystemEvent.ignore, context, activity, user, views);
                    views.put("vod", vod);
                } else if (Constants.LAF_SHOW_SERIES && menuAction.equals("series")) {
                    ImageView series = addImage(currentObject, SeriesActivity.class, baseLayout, AppEnums.SystemEvent.ignore, context, activity, user, views);
                    views.put("series", series);
                }else if(menuAction.equals("motd")){

                    // A non-blank url makes the message of the day an image that fires the motd
                    // event. A null or blank url builds a text message box instead.
                    if (url != null && url.trim().length() > 0) {
                        ImageView motd = addImage(currentObject, null, baseLayout, AppEnums.SystemEvent.motd, context, activity, user, views);
                        views.put("motd", motd);
                    }else{

                        TextView motd = addMainMessageBox(currentObject, baseLayout, context, user, views);
                        views.put("motd", motd);
                    }
                } else if (Constants.LAF_SHOW_SPORTS && menuAction.equals("sports")) {
                    ImageView sports = addImage(currentObject, SportsActivity.class, baseLayout, AppEnums.SystemEvent.ignore, context, activity, user, views);
                    views.put("sports", sports);
                } else if (menuAction.equals("searchall")) {
                    ImageView search = addImage(currentObject, SearchAllActivity.class, baseLayout, AppEnums.SystemEvent.ignore, context, activity, user, views);
                    views.put("searchall", search);
                } else if (menuAction.equals("favs")) {
                    ImageView fav = addImage(currentObject, FavouritesActivity.class, baseLayout, AppEnums.SystemEvent.ignore, context, activity, user, views);
                    views.put("favs", fav);
                } else if (Constants.LAF_SHOW_CATCH_UP && menuAction.equals("catchup")) {
                    ImageView catchup = addImage(currentObject, CatchUpActivity.class, baseLayout, AppEnums.SystemEvent.ignore, context, activity, user, views);
                    views.put("catchup", catchup);
                } else if (menuAction.equals("reload"))
                {
                    // Buttons with no activity class pass null and carry a system event instead,
                    // here triggerReload. Logout below does the same with triggerLogout.
                    ImageView reload = addImage(currentObject, null, baseLayout, AppEnums.SystemEvent.triggerReload, context, activity, user, views);
                    views.put("reload", reload);
                } else if (Constants.LAF_SHOW_CONFIG && menuAction.equals("settings"))
                {
                    ImageView settings = addImage(currentObject, SettingsActivity.class, baseLayout, AppEnums.SystemEvent.ignore, context, activity, user, views);
                    views.put("settings", settings);
                } else if (menuAction.equals("logout"))
                {
                    ImageView logout = addImage(currentObject, null, baseLayout, AppEnums.SystemEvent.triggerLogout, context, activity, user, views);
                    views.put("logout", logout);
                } else if (Constants.LAF_SHOW_MULTISCREEN && Integer.parseInt(user.getMax_connections()) > 1 && menuAction.equals("multi"))
                {
                    ImageView multi = addImage(currentObject, MultiScreenActivity.class, baseLayout, AppEnums.SystemEvent.ignore, context, activity, user, views);
                    views.put("multi", multi);
                } else if (menuAction.equals("logo")) {
                    // The logo view is created, but this branch does not put it into views.
                    addImageView(currentObject, context, baseLayout, views);
                } else if (menuAction.equals("clock")) {
                    TextView clock = addTextClock(currentObject, context, baseLayout, views);
                    views.put("clock", clock);
                }
                else if (menuAction.equals("ad1"))
                {
                    // ad1 and ad2 are plain images with no activity class and SystemEvent.ignore,
                    // each stored under its own action name.
                    ImageView ad1 = addImage(currentObject, null, baseLayout, AppEnums.SystemEvent.ignore, context, activity, user, views);
                    views.put("ad1", ad1);
                }
                else if (menuAction.equals("ad2"))
                {
                    ImageView ad2 = addImage(currentObject, null, baseLayout, AppEnums.SystemEvent.ignore, context, activity, user, views);
                    views.put("ad2", ad2);
                }
                else if (menuAction.equals("vpn")) {

                    // vpnonurl is read from the raw array entry, not from the object a "go" entry
                    // points to. When the key is present and NetworkStatus.isConnected() is true,
                    // it replaces currentObject.url, so addImage receives that address.
                    if (entries.getJSONObject(i).has("vpnonurl") && NetworkStatus.isConnected()) {
                        currentObject.url = entries.getJSONObject(i).getString("vpnonurl");
                    }

                    ImageView vpn = addImage(currentObject, NetworkStatus.class, baseLayout, AppEnums.SystemEvent.ignore, context, activity, user, views);
                    views.put("vpn", vpn);
                } else if (menuAction.equals("text"))
                {
                    // Text entries are stored under their "name" key, which must be present or
                    // getString throws. Two entries with the same name replace each other in
                    // views.
                    TextView tv = addTextView(currentObject, context, baseLayout, user, null, views, null, false, false);
                    views.put(v.getString("name"), tv);
                } else if (menuAction.equals("image"))
                {
                    ImageView iv = addImageView(currentObject, context, baseLayout, views);
                    views.put(currentObject.name, iv);
                } else if (menuAction.equals("custom")) {
                    // The classname is loaded through the context's class loader inside its own
                    // try. A class that cannot be found prints a stack trace, and building goes on
                    // with the flags below.
                    if (v.has("classname")) {
                        try {
                            String className = v.getString("classname");
                            context.getClassLoader().loadClass(className);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    ImageView custom = null;

                    // Each flag set to "1" builds an image that fires the matching event. If
                    // several are set, each one builds another image and custom holds the last.
                    // custom is not put into views.
                    if (v.has("triggerreload") && v.getString("triggerreload").equals("1")) {
                        custom = addImage(currentObject, null, baseLayout, AppEnums.SystemEvent.triggerReload, context, activity, user, views);


                    }

                    if (v.has("triggerlogout") && v.getString("triggerlogout").equals("1")) {
                        custom = addImage(currentObject, null, baseLayout, AppEnums.SystemEvent.triggerLogout, context, activity, user, views);


                    }

                    if (v.has("motd") && v.getString("motd").equals("1")) {
                        custom = addImage(currentObject, null, baseLayout, AppEnums.SystemEvent.motd, context, activity, user, views);


                    }

                }



            }

            // Navigation is wired only after every entry exists, because a focus target may be
            // defined later in the array than its source.
            handleNavigation(entries, views);


        } catch (Exception e) {
            // Any parse or build failure lands here, so the returned table can be partial, with no
            // focus links at all.
            e.printStackTrace();
        }


        return views;
    }


    /**
     * Copies EPG styling from the first object of the "newepg" array into a fresh NewEpgSettings.
     * Each key is optional and overrides only its own field. Integers are read with getInt and
     * colours with Color.parseColor, which accepts forms such as "#RRGGBB" and "#AARRGGBB". A
     * missing array, a wrong type or a colour that Color.parseColor rejects ends the copying
     * silently, and the settings come back with only the fields set up to that point.
     */
    public static NewEpgSettings buildNewEPG() {
        NewEpgSettings settings = new NewEpgSettings();

        try {
            JSONObject layout = Constants.CURRENT_DOMAIN.getCustomLayout();

            // Only element 0 of the array is read; any further elements are ignored. An empty
            // array throws here, and every field keeps its NewEpgSettings default.
            JSONObject epg = layout.getJSONArray("newepg").getJSONObject(0);

            if (epg.has("showclock")) {
                // getBoolean accepts a JSON boolean or the strings "true" and "false".
                settings.SHOWEPGTIME = epg.getBoolean("showclock");
            }

            if (epg.has("clockdayformat")) {
                // getInt also accepts a number written as a string, such as "2". Any other text
                // throws and stops every key after this one.
                settings.epgCLOCK_DAY_FORMAT = epg.getInt("clockdayformat");
            }

            if (epg.has("clockshowseconds")) {
                settings.epgCLOCK_SHOW_SECONDS = epg.getInt("clockshowseconds");
            }

            if (epg.has("clocktimebarstyle")) {
                settings.epgTIME_BAR_STYLE = epg.getInt("clocktimebarstyle");
            }

            if (epg.has("clocktimebarendsize")) {
                settings.epgTIME_BAR_END_SIZE = epg.getInt("clocktimebarendsize");
            }

            if (epg.has("epgrefreshmillis")) {
                settings.epgEPG_REFRESH_RATE_MILLIS = epg.getInt("epgrefreshmillis");
            }

            if (epg.has("clockfontsize")) {
                settings.epgCLOCK_FONT_SIZE = epg.getInt("clockfontsize");
            }

            if (epg.has("clockfontcolor")) {
                // The clock colour is kept as a string, while the other colours below are parsed
                // to int values.
                settings.epgCLOCK_FONT_COLOR = epg.getString("clockfontcolor");
            }

            if (epg.has("epgbackgroundcolor")) {
                // Color.parseColor throws IllegalArgumentException on a colour it does not know.
                // The outer catch swallows it, so every key after that one goes unread.
                settings.EPGBACKGROUND_COLOR = Color.parseColor(epg.getString("epgbackgroundcolor"));
            }

            if (epg.has("epgtimefontcolor")) {
                settings.EPGTIME_FONT_COLOUR = Color.parseColor(epg.getString("epgtimefontcolor"));
            }

            if (epg.has("epgcurrenttimecolor")) {
                settings.EPGCURRENT_TIME_COLOR = Color.parseColor(epg.getString("epgcurrenttimecolor"));
            }

            if (epg.has("epgchanneltextcolor")) {
                settings.EPGCHANNEL_TEXT_COLOUR = Color.parseColor(epg.getString("epgchanneltextcolor"));
            }

            if (epg.has("epgprogramtextcolor")) {
                settings.EPGPROGRAM_TEXT_COLOUR = Color.parseColor(epg.getString("epgprogramtextcolor"));
            }

            if (epg.has("epgprogramcolor")) {
                settings.EPGPROGRAM_COLOR = Color.parseColor(epg.getString("epgprogramcolor"));
            }

            if (epg.has("epgcurrentprogramcolor")) {
                settings.EPGCURRENTPROGRAM_COLOR = Color.parseColor(epg.getString("epgcurrentprogramcolor"));
            }

            if (epg.has("epgcurrentprogramtextcolor")) {
                settings.EPGCURRENTPROGRAM_TEXT_COLOUR = Color.parseColor(epg.getString("epgcurrentprogramtextcolor"));
            }

            if (epg.has("epghighlightedprogramcolor")) {
                settings.EPGHIGHLIGHTED_PROGRAM_COLOR = Color.parseColor(epg.getString("epghighlightedprogramcolor"));
            }

            if (epg.has("epghighlightedprogramtextcolor")) {
                settings.EPGHIGHLIGHTED_PROGRAM_TEXT_COLOR = Color.parseColor(epg.getString("epghighlightedprogramtextcolor"));
            }

            if (epg.has("epgprogramfontsize")) {
                settings.EPGPROGRAM_FONT_SIZE = epg.getInt("epgprogramfontsize");
            }

            if (epg.has("epgchannelfontsize")) {
                settings.EPGCHANNEL_FONT_SIZE = epg.getInt("epgchannelfontsize");
            }

            if (epg.has("epgtimefontsize")) {
                settings.EPGTIME_FONT_SIZE = epg.getInt("epgtimefontsize");
            }

            if (epg.has("epglinecolor")) {
                settings.EPGLINE_COLOR = Color.parseColor(epg.getString("epglinecolor"));
            }

            if (epg.has("epgchannelheight")) {
                settings.EPGCHANNEL_HEIGHT = epg.getInt("epgchannelheight");
            }

            if (epg.has("epgprogrammargin")) {
                settings.EPGPROGRAM_MARGIN = epg.getInt("epgprogrammargin");
            }

            if (epg.has("epgtimebarheight")) {
                settings.EPGTIMEBAR_HEIGHT = epg.getInt("epgtimebarheight");
            }

            if (epg.has("epgdefaulttimescale")) {
                try {
                    // The time scale has its own try, so a value such as "abc" is skipped without
                    // stopping the keys after it. Float.parseFloat accepts text such as "1.5".
                    settings.EPGDEFAULT_TIME_SCALE = Float.parseFloat(epg.getString("epgdefaulttimescale"));

                } catch (Exception e) {
                    ;
                }
            }

            if (epg.has("epgtimebarwidth")) {
                settings.EPGTIMEBAR_WIDTH = epg.getInt("epgtimebarwidth");
            }

            if (epg.has("epgpaddingleft")) {
                settings.EPGPADDINGLEFT = epg.getInt("epgpaddingleft");
            }

            if (epg.has("epgpaddingtop")) {
                settings.EPGPADDINGTOP = epg.getInt("epgpaddingtop");
            }

            if (epg.has("epgpaddingright")) {
                settings.EPGPADDINGRIGHT = epg.getInt("epgpaddingright");
            }

            if (epg.has("epgpaddingbottom")) {
                settings.EPGPADDINGBOTTOM = epg.getInt("epgpaddingbottom");
            }

            if (epg.has("epgminiscreenbackgroundcolor")) {
                settings.EPGMINISCREENBACKGROUND_COLOR = Color.parseColor(epg.getString("epgminiscreenbackgroundcolor"));
            }

            if (epg.has("epgprogdesctitlecolor")) {
                settings.EPGPROGDESC_TITLE_COLOR = Color.parseColor(epg.getString("epgprogdesctitlecolor"));
            }

            if (epg.has("epgprogdesctimecolor")) {
                settings.EPGPROGDESC_TIME_COLOR = Color.parseColor(epg.getString("epgprogdesctimecolor"));
            }

            if (epg.has("epgminiscreenbackgroundcolor")) {
                settings.EPGMINISCREENBACKGROUND_COLOR = Color.parseColor(epg.getString("epgminiscreenbackgroundcolor"));
            }

            if (epg.has("epgtimebarcolor")) {
                settings.EPGTIME_BAR_COLOUR = Color.parseColor(epg.getString("epgtimebarcolor"));
            }

            if (epg.has("epgprogdesctitlesize")) {
                settings.EPGPROGDESC_TITLE_SIZE = epg.getInt("epgprogdesctitlesize");
            }

            if (epg.has("epgprogdesctimesize")) {
                settings.EPGPROGDESC_TIME_SIZE = epg.getInt("epgprogdesctimesize");
            }

            if (epg.has("epgprogdesctextsize")) {
                settings.EPGPROGDESC_TEXT_SIZE = epg.getInt("epgprogdesctextsize");
            }

            if (epg.has("epgprogdesctextcolor")) {
                settings.EPGPROGDESC_TEXT_COLOR = Color.parseColor(epg.getString("epgprogdesctextcolor"));
            }
        } catch (Exception e) {
            // Failures are dropped without logging. NewEpgSettings defaults stay for every field
            // that was not reached.
            ;
        }

        return settings;
    }


    /**
     * Builds the live TV category screen from the "livecats" array. The CategoryAdapter argument
     * selects the buildCatsLayout overload for that adapter type, and R.id.tvCategories names the
     * recycler to constrain.
     */
    public static void buildLiveCatsLayout(ConstraintLayout baseLayout, Context context, AppCompatActivity activity, User user, RecyclerView recyclerView, CategoryAdapter catsAdapter) {
        buildCatsLayout(baseLayout, context, activity, user, recyclerView, catsAdapter, "livecats", R.id.tvCategories);
    }




    /**
     * Builds the old EPG screen from the "oldepg" array. Each entry first goes through
     * handleBasics for the shared types, then through this method's own branches: text, image,
     * recycler grid, search box or sort button. Only the recyclers (by name), "search" and
     * "sortorder" are returned. No activity is passed to handleBasics here.
     */
    public static Hashtable<String, Object> buildOldEPG(ConstraintLayout baseLayout, Context context, User user) {


        Hashtable<String, Object> result = new Hashtable<String, Object>();

        // result is what the caller receives. views gathers the built views for handleBasics,
        // container lookups and handleNavigation.
        Hashtable<String, Object> views = new Hashtable<String, Object>();

        Hashtable<String, Guideline> guidelinesH = new Hashtable<String, Guideline>();
        Hashtable<String, Guideline> guidelinesV = new Hashtable<String, Guideline>();

        try {
            JSONObject layout = Constants.CURRENT_DOMAIN.getCustomLayout();

            JSONArray entries = null;
            String urlroot = null;

            if (layout.has("urlroot")) {
                urlroot = layout.getString("urlroot");
            }

            entries = layout.getJSONArray("oldepg");



            boolean percent = true;
            if (layout.has("measure") && layout.getString("measure").equals("px")) {
                percent = false;
            }


            for (int i = 0; i < entries.length(); i++) {
                JSONObject v = entries.getJSONObject(i);

                if (v.has("go")) {

                    v = layout.getJSONObject(v.getString("type"));
                }

                currentObject = new LayoutItem(v, null, urlroot);

                // Here addGuides receives the maps as (guidelinesV, guidelinesH), the reverse of
                // buildMainMenu. The edge lookups below and the handleBasics call follow the same
                // reversed order, so the three must be changed together.
                addGuides(currentObject, guidelinesV, guidelinesH, percent, baseLayout, context);


                String menuAction = v.getString("type");

                String width = null;
                String height = null;
                String url = null;

                if (v.has("width")) {
                    width = v.getString("width");
                }

                if (v.has("height")) {
                    height = v.getString("height");
                }


                if (v.has("url")) {
                    url = v.getString("url");
                    if (urlroot != null && !url.equals("")) {
                        if (!url.startsWith("http")) {
                            url = String.format("%s%s", urlroot, url);
                        }
                    }
                }

                Guideline l, r, t, b;

                l = t = r = b = null;

                if (v.has("lloc")) {
                    l = guidelinesH.get(v.getString("lloc"));
                }

                if (v.has("tloc")) {
                    t = guidelinesV.get(v.getString("tloc"));
                }

                if (v.has("rloc")) {
                    r = guidelinesH.get(v.getString("rloc"));
                }

                if (v.has("bloc")) {
                    b = guidelinesV.get(v.getString("bloc"));
                }


                // handleBasics runs before this method's own branches for every entry. None of the
                // types it handles (container, motd, logout, logo, clock, ad1, ad2) has a branch
                // below, so each entry is built once. The background colour is read from the raw
                // entry.
                handleBasics(guidelinesV, guidelinesH, urlroot, views, v, baseLayout, context, null, user, entries.getJSONObject(i).has("backgroundcolor")?entries.getJSONObject(i).getString("backgroundcolor"):null);


                if (menuAction.equals("text")) {
                    TextView tv = addTextView(currentObject, context, baseLayout, user, null, views, null, false, false);
                    views.put(v.getString("name"), tv);
                } else if (menuAction.equals("image")) {
                    ImageView iv = addImageView(currentObject, context, baseLayout, views);
                    views.put(currentObject.name, iv);
                } else if (menuAction.equals("recycler"))
                {

                    RecyclerView rv = addRecyclerView(currentObject, context, baseLayout, views);
                    // The recycler is added through addRecyclerView, and its parent is asked to
                    // lay out again so that the new child gets measured.
                    rv.getParent().requestLayout();
                    if (v.has("cellh")) {
                        // cellh and textsize go into the static grid fields, so whichever recycler
                        // is built last, on any screen, decides their values.
                        gridRecyclerHeight = v.getInt("cellh");
                    }

                    if (v.has("textsize")) {
                        gridRecyclerTextSize = v.getInt("textsize");
                    }

                    // The column count is 5 by default and is replaced by "gec". getInt throws
                    // when gec is absent, and the empty catch keeps the 5.
                    int cols = 5;

                    try {
                        cols = v.getInt("gec");
                    } catch (Exception e) {
                        ;
                    }

                    if (v.has("imwidth")) {
                        try {
                            int imageWidth = v.getInt("imwidth");
                            // the image width sets the column count only when "gec" is absent
                            if (!v.has("gec") && rv.getWidth() >= imageWidth) {
                                // The division is done on ints before the float conversion. For
                                // example, a 1200-pixel recycler with imwidth 250 gives 1200 / 250
                                // = 4 columns. getWidth() reports 0 until the view has been laid
                                // out, and in that case a positive imwidth fails the test and the
                                // count stays as set above.
                                float fittingColumns = rv.getWidth() / imageWidth;
                                cols = (int) fittingColumns;
                                Log.d("RV Width", String.format("[%s]", rv.getWidth()));
                            }
                        } catch (Exception e) {
                            ;
                        }
                    }


                    // The grid layout manager gets the chosen span count, and the recycler is
                    // returned under the entry's name.
                    rv.setLayoutManager(new ImageGridLayoutManager(context, cols));
                    result.put(v.getString("name"), rv);
                } else if (menuAction.equals("search"))
                {
                    // The search box is built inline. A generated id lets constraints and focus
                    // links refer to it, and setIconifiedByDefault(false) shows the text field at
                    // once rather than only the icon.
                    SearchView searchbox = new SearchView(context);
                    searchbox.setId(View.generateViewId());
                    searchbox.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_searchbox));
                    searchbox.setFocusable(true);
                    searchbox.setIconifiedByDefault(false);


                    // The padding keys tp, rp, bp and lp each default to 0. The same four values
                    // are also used below as the box's margins.
                    int top = v.has("tp") ? v.getInt("tp") : 0;
                    int right = v.has("rp") ? v.getInt("rp") : 0;
                    int bottom = v.has("bp") ? v.getInt("bp") : 0;
                    int left = v.has("lp") ? v.getInt("lp") : 0;

                    searchbox.setPadding(left, top, right, bottom);

                    baseLayout.addView(searchbox);
                    // A MATCH_CONSTRAINT width takes the width from the constraints that
                    // handleConstraints sets, not from the content, while the height wraps the
                    // content.
                    ConstraintLayout.LayoutParams clp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);

                    clp.setMargins(left, top, right, bottom);

                    searchbox.setLayoutParams(clp);
                    // Constraints are set only after addView, because the box must already be a
                    // child of baseLayout.
                    handleConstraints(searchbox, null, baseLayout, currentObject, views);

                    result.put("search", searchbox);
                    views.put("search", searchbox);

                } else if (menuAction.equals("sortorder"))
                {
                    // The sort button is an image view with the search-box background and the
                    // A-to-Z icon. It is made focusable and clickable so it can take focus and
                    // clicks.
                    ImageView iv = addImageView(currentObject, context, baseLayout, views);
                    iv.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_searchbox));
                    iv.setFocusable(true);
                    iv.setClickable(true);

                    iv.setImageResource(R.drawable.atoz);

                    result.put("sortorder", iv);

                }
            }

            // Focus links are drawn from this method's internal views table and the raw entries,
            // after all entries are built.
            handleNavigation(entries, views);


        } catch (Exception e) {
            e.printStackTrace();
        }


        return result;
    }




    /**
     * Builds the search-everything screen from the "allsearch" array. It follows the same steps as
     * buildOldEPG, but passes the activity to handleBasics and places the search box with its own
     * constraints. It returns the recyclers by name plus "search" and "sortorder". The other views
     * stay in the internal table used for navigation.
     */
    public static Hashtable<String, Object> buildSearchAllLayout(ConstraintLayout baseLayout, Context context, AppCompatActivity activity, User user) {


        Hashtable<String, Object> result = new Hashtable<String, Object>();

        Hashtable<String, Object> views = new Hashtable<String, Object>();


        Hashtable<String, Guideline> guidelinesH = new Hashtable<String, Guideline>();
        Hashtable<String, Guideline> guidelinesV = new Hashtable<String, Guideline>();

        try {
            // layoutBits is reset here, which buildOldEPG does not do.
            layoutBits = new Hashtable<>();

            JSONObject layout = Constants.CURRENT_DOMAIN.getCustomLayout();

            JSONArray entries = null;
            String urlroot = null;

            if (layout.has("urlroot")) {
                urlroot = layout.getString("urlroot");
            }

            entries = layout.getJSONArray("allsearch");



            boolean percent = true;
            if (layout.has("measure") && layout.getString("measure").equals("px")) {
                percent = false;
            }


            for (int i = 0; i < entries.length(); i++) {
                JSONObject v = entries.getJSONObject(i);

                if (v.has("go")) {

                    v = layout.getJSONObject(v.getString("type"));
                }

                currentObject = new LayoutItem(v, null, urlroot);

                // The maps are passed to addGuides as (guidelinesV, guidelinesH), the same
                // reversed order as in buildOldEPG, and the lookups and the handleBasics call
                // below match that order.
                addGuides(currentObject, guidelinesV, guidelinesH, percent, baseLayout, context);


                String menuAction = v.getString("type");

                String width = null;
                String height = null;
                String url = null;

                if (v.has("width")) {
                    width = v.getString("width");
                }

                if (v.has("height")) {
                    height = v.getString("height");
                }


                if (v.has("url")) {
                    url = v.getString("url");
                    if (urlroot != null && !url.equals("")) {
                        if (!url.startsWith("http")) {
                            url = String.format("%s%s", urlroot, url);
                        }
                    }
                }

                Guideline l, r, t, b;

                l = t = r = b = null;

                if (v.has("lloc")) {
                    l = guidelinesH.get(v.getString("lloc"));
                }

                if (v.has("tloc")) {
                    t = guidelinesV.get(v.getString("tloc"));
                }

                if (v.has("rloc")) {
                    r = guidelinesH.get(v.getString("rloc"));
                }

                if (v.has("bloc")) {
                    b = guidelinesV.get(v.getString("bloc"));
                }


                handleBasics(guidelinesV, guidelinesH, urlroot, views, v, baseLayout, context, activity, user, entries.getJSONObject(i).has("backgroundcolor")?entries.getJSONObject(i).getString("backgroundcolor"):null);


                if (menuAction.equals("text")) {
                    TextView tv = addTextView(currentObject, context, baseLayout, user, null, views, null, false, false);
                    views.put(v.getString("name"), tv);
                } else if (menuAction.equals("image")) {
                    ImageView iv = addImageView(currentObject, context, baseLayout, views);
                    views.put(currentObject.name, iv);
                } else if (menuAction.equals("recycler"))
                {

                    RecyclerView rv = addRecyclerView(currentObject, context, baseLayout, views);
                    rv.getParent().requestLayout();
                    if (v.has("cellh")) {
                        gridRecyclerHeight = v.getInt("cellh");
                    }

                    if (v.has("textsize")) {
                        gridRecyclerTextSize = v.getInt("textsize");
                    }

                    int cols = 5;

                    try {
                        cols = v.getInt("gec");
                    } catch (Exception e) {
                        ;
                    }

                    if (v.has("imwidth")) {
                        try {
                            int imageWidth = v.getInt("imwidth");
                            // the image width sets the column count only when "gec" is absent
                            if (!v.has("gec") && rv.getWidth() >= imageWidth) {
                                float fittingColumns = rv.getWidth() / imageWidth;
                                cols = (int) fittingColumns;
                                Log.d("RV Width", String.format("[%s]", rv.getWidth()));
                            }
                        } catch (Exception e) {
                            ;
                        }
                    }


                    rv.setLayoutManager(new ImageGridLayoutManager(context, cols));
                    result.put(v.getString("name"), rv);
                } else if (menuAction.equals("search"))
                {
                    // The maximum width treats lloc and rloc as percentages whatever the measure
                    // setting is. The term (100 - lloc - (100 - rloc)) equals rloc - lloc, and it
                    // is multiplied by the pixel width divided by 100 in integer arithmetic. For
                    // lloc 10, rloc 70 and 1920 pixels, that is 60 * 19 = 1140. Both keys must be
                    // integer strings, or parseInt throws and the build ends.
                    int maxWidth = (100 - Integer.parseInt(v.getString("lloc")) - (100 - Integer.parseInt(v.getString("rloc")))) * (context.getApplicationContext().getResources().getDisplayMetrics().widthPixels/100);
                    SearchView searchbox = new SearchView(context);
                    searchbox.setId(View.generateViewId());
                    searchbox.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_searchbox));
                    searchbox.setFocusable(true);
                    searchbox.setIconifiedByDefault(false);

                    searchbox.setMaxWidth(maxWidth);

                    baseLayout.addView(searchbox);
                    // clone copies the constraints of every current child, which is why the box is
                    // added first. applyTo then writes the set back onto the layout.
                    ConstraintSet constraintSet = new ConstraintSet();
                    constraintSet.clone(baseLayout);
                    // Only the top and start edges are connected, to the guidelines named by tloc
                    // and lloc, in the same reversed map order as above. A name with no guideline
                    // makes get return null and getId throw.
                    constraintSet.connect(searchbox.getId(), ConstraintSet.TOP, guidelinesV.get(v.getString("tloc")).getId(), ConstraintSet.TOP);
                    constraintSet.connect(searchbox.getId(), ConstraintSet.START, guidelinesH.get(v.getString("lloc")).getId(), ConstraintSet.START);

                    constraintSet.applyTo(baseLayout);

                    views.put("search", searchbox);
                    result.put("search", searchbox);


                } else if (menuAction.equals("sortorder"))
                {
                    ImageView iv = addImageView(currentObject, context, baseLayout, views);
                    iv.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_searchbox));
                    iv.setFocusable(true);
                    iv.setClickable(true);

                    iv.setImageResource(R.drawable.atoz);

                    result.put("sortorder", iv);
                }



            }

            handleNavigation(entries, views);


        } catch (Exception e) {
            e.printStackTrace();
        }


        return result;
    }



    /**
     * Builds the favourites menu from the "favs" array, or "favss" on narrow screens, using the
     * same branches as buildMainMenu. The TV, VOD and series buttons also get click listeners that
     * open those lists with the extra "favourites" set to "true". Nothing is returned; the views
     * exist only as children of baseLayout. As in the main menu, an exception ends the loop and
     * skips navigation wiring.
     */
    public static void buildFavouritesMenu(ConstraintLayout baseLayout, Context context, AppCompatActivity activity, User user) {


        Hashtable<String, Object> views = new Hashtable<String, Object>();


        Hashtable<String, Guideline> guidelinesH = new Hashtable<String, Guideline>();
        Hashtable<String, Guideline> guidelinesV = new Hashtable<String, Guideline>();


        JSONArray entries = null;

        try {

            layoutBits = new Hashtable<String, Object>();


            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            final float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
            verticalCenter = displayMetrics.widthPixels / 2f;

            Log.d("DISPLAYWIDTH", String.format("%s", dpWidth));


            JSONObject layout = Constants.CURRENT_DOMAIN.getCustomLayout();



            String urlroot = null;

            if (layout.has("urlroot")) {
                urlroot = layout.getString("urlroot");
            }

            // narrow screens use the small-screen favourites layout when one exists
            if (dpWidth < 750 && layout.has("favss")) {

                entries = layout.getJSONArray("favss");
            } else {
                entries = layout.getJSONArray("favs");
            }

            boolean percent = true;
            if (layout.has("measure") && layout.getString("measure").equals("px")) {
                percent = false;
            }




            for (int i = 0; i < entries.length(); i++) {
                JSONObject v = entries.getJSONObject(i);

                if (v.has("go")) {

                    v = layout.getJSONObject(v.getString("type"));
                }

                currentObject = new LayoutItem(v, null, urlroot);


                // As in buildMainMenu, addGuides receives the horizontal map first, and only lloc
                // and tloc are looked up afterwards.
                currentObject.guidelines = addGuides(currentObject, guidelinesH, guidelinesV, percent, baseLayout, context);
                Guideline l, r, t, b;
                String menuAction = v.getString("type");

                String width = null;
                String height = null;
                String url = null;

                if (v.has("htype")) {
                    String hType = v.getString("htype");


                }


                if (v.has("width")) {
                    width = v.getString("width");
                }

                if (v.has("height")) {
                    height = v.getString("height");
                }


                if (v.has("url")) {
                    url = v.getString("url");
                    if (urlroot != null && !url.equals("")) {
                        if (!url.startsWith("http")) {
                            url = String.format("%s%s", urlroot, url);
                        }
                    }
                }

                l = t = r = b = null;


                if (v.has("lloc")) {
                    l = guidelinesV.get(v.getString("lloc"));
                }

                if (v.has("tloc")) {
                    t = guidelinesH.get(v.getString("tloc"));
                }


                if (Constants.LAF_SHOW_TV && menuAction.equals("tv")) {
                    ImageView tv = addImage(currentObject, TvCategoriesActivity.class, baseLayout, AppEnums.SystemEvent.ignore, context, activity, user, views);
                    views.put("tv", tv);

                    // setOnClickListener replaces any listener that addImage set, since a View
                    // keeps only one click listener. The listener captures the context and user
                    // parameters.
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = null;
                            // The config item config_tvnewepg is read at click time, not at build
                            // time: "on" opens NewEpgActivity, and any other value, or none, opens
                            // OldEpgActivity.
                            ConfigStore config = new ConfigStore();
                            String value = config.retrieveConfigItem("config_tvnewepg");
                            if (value != null && value.equals("on")) {
                                intent = new Intent(context, NewEpgActivity.class);
                            } else {
                                intent = new Intent(context, OldEpgActivity.class);
                            }

                            intent.putExtra("user", user);
                            // The marker is the string "true", not a boolean, so the receiving
                            // activity must read it as a string extra.
                            intent.putExtra("favourites", "true");
                            context.startActivity(intent);
                        }
                    });

                } else if (Constants.LAF_SHOW_VOD && menuAction.equals("vod")) {
                    ImageView vod = addImage(currentObject, VodCategoriesActivity.class, baseLayout, AppEnums.SystemEvent.ignore, context, activity, user, views);
                    views.put("vod", vod);

                    vod.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // VOD favourites open VodListActivity directly, instead of
                            // VodCategoriesActivity, which was given to addImage.
                            Intent intent = new Intent(context, VodListActivity.class);
                            intent.putExtra("user", user);
                            intent.putExtra("favourites", "true");
                            context.startActivity(intent);
                        }
                    });

                } else if (Constants.LAF_SHOW_SERIES && menuAction.equals("series")) {
                    ImageView series = addImage(currentObject, SeriesActivity.class, baseLayout, AppEnums.SystemEvent.ignore, context, activity, user, views);
                    views.put("series", series);

                    series.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Series favourites open SeriesListActivity, not SeriesActivity, which
                            // was given to addImage.
                            Intent intent = new Intent(context, SeriesListActivity.class);
                            intent.putExtra("user", user);
                            intent.putExtra("favourites", "true");
                            context.startActivity(intent);
                        }
                    });

                } else if(menuAction.equals("motd")){

                    // The message-of-the-day choice works as in the main menu: an image with the
                    // motd event for a non-blank url, otherwise a text box.
                    if (url != null && url.trim().length() > 0) {
                        ImageView motd = addImage(currentObject, null, baseLayout, AppEnums.SystemEvent.motd, context, activity, user, views);
                        views.put("motd", motd);
                    }else{
                        TextView motd = addMainMessageBox(currentObject, baseLayout, context, user, views);
                        views.put("motd", motd);
                    }
                } else if (Constants.LAF_SHOW_SPORTS && menuAction.equals("sports")) {
                    ImageView sports = addImage(currentObject, SportsActivity.class, baseLayout, AppEnums.SystemEvent.ignore, context, activity, user, views);
                    views.put("sports", sports);
                } else if (menuAction.equals("searchall")) {
                    ImageView search = addImage(currentObject, SearchAllActivity.class, baseLayout, AppEnums.SystemEvent.ignore, context, activity, user, views);
                    views.put("searchall", search);
                } else if (menuAction.equals("favs")) {
                    ImageView fav = addImage(currentObject, FavouritesActivity.class, baseLayout, AppEnums.SystemEvent.ignore, context, activity, user, views);
                    views.put("favs", fav);
                } else if (Constants.LAF_SHOW_CATCH_UP && menuAction.equals("catchup")) {
                    ImageView catchup = addImage(currentObject, CatchUpActivity.class, baseLayout, AppEnums.SystemEvent.ignore, context, activity, user, views);
                    views.put("catchup", catchup);
                } else if (menuAction.equals("reload"))
                {
                    ImageView reload = addImage(currentObject, null, baseLayout, AppEnums.SystemEvent.triggerReload, context, activity, user, views);
                    views.put("reload", reload);
                } else if (Constants.LAF_SHOW_CONFIG && menuAction.equals("settings"))
                {
                    ImageView settings = addImage(currentObject, SettingsActivity.class, baseLayout, AppEnums.SystemEvent.ignore, context, activity, user, views);
                    views.put("settings", settings);
                } else if (menuAction.equals("logout"))
                {
                    ImageView logout = addImage(currentObject, null, baseLayout, AppEnums.SystemEvent.triggerLogout, context, activity, user, views);
                    views.put("logout", logout);
                } else if (Constants.LAF_SHOW_MULTISCREEN && Integer.parseInt(user.getMax_connections()) > 1 && menuAction.equals("multi"))
                {
                    ImageView multi = addImage(currentObject, MultiScreenActivity.class, baseLayout, AppEnums.SystemEvent.ignore, context, activity, user, views);
                    views.put("multi", multi);
                } else if (menuAction.equals("logo")) {
                    addImageView(currentObject, context, baseLayout, views);
                } else if (menuAction.equals("clock")) {
                    TextView clock = addTextClock(currentObject, context, baseLayout, views);
                    views.put("clock", clock);
                }
                else if (menuAction.equals("ad1"))
                {
                    ImageView ad1 = addImage(currentObject, null, baseLayout, AppEnums.SystemEvent.ignore, context, activity, user, views);
                    views.put("ad1", ad1);
                }
                else if (menuAction.equals("ad2"))
                {
                    ImageView ad2 = addImage(currentObject, null, baseLayout, AppEnums.SystemEvent.ignore, context, activity, user, views);
                    views.put("ad2", ad2);
                }
                else if (menuAction.equals("vpn")) {

                    // vpnonurl again comes from the raw array entry, so for a "go" entry the
                    // override must sit on the referencing entry.
                    if (entries.getJSONObject(i).has("vpnonurl") && NetworkStatus.isConnected()) {
                        currentObject.url = entries.getJSONObject(i).getString("vpnonurl");
                    }

                    ImageView vpn = addImage(currentObject, NetworkStatus.class, baseLayout, AppEnums.SystemEvent.ignore, context, activity, user, views);
                    views.put("vpn", vpn);
                } else if (menuAction.equals("text"))
                {
                    TextView tv = addTextView(currentObject, context, baseLayout, user, null, views, null, false, false);
                    views.put(v.getString("name"), tv);
                } else if (menuAction.equals("image"))
                {
                    ImageView iv = addImageView(currentObject, context, baseLayout, views);
                    views.put(currentObject.name, iv);
                } else if (menuAction.equals("custom")) {
                    if (v.has("classname")) {
                        try {
                            String className = v.getString("classname");
                            context.getClassLoader().loadClass(className);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (v.has("triggerreload") && v.getString("triggerreload").equals("1")) {
                        // In this builder the custom flags pass VodCategoriesActivity as the class
                        // along with the event. Each image is held only in a local and is not
                        // stored in views.
                        ImageView custom = addImage(currentObject, VodCategoriesActivity.class, baseLayout, AppEnums.SystemEvent.triggerReload, context, activity, user, views);

                    }

                    if (v.has("triggerlogout") && v.getString("triggerlogout").equals("1")) {
                        ImageView custom = addImage(currentObject, VodCategoriesActivity.class, baseLayout, AppEnums.SystemEvent.triggerLogout, context, activity, user, views);

                    }

                    if (v.has("motd") && v.getString("motd").equals("1")) {
                        ImageView custom = addImage(currentObject, VodCategoriesActivity.class, baseLayout, AppEnums.SystemEvent.motd, context, activity, user, views);

                    }
                }
            }


            // Navigation uses the original array, so the nu, nd, nl and nr keys of a "go" entry
            // are read from the referencing entry.
            handleNavigation(entries, views);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Builds a content-list screen from the layout array named by key. The VOD and series content
     * builders call it with their own keys. The steps match buildOldEPG: handleBasics first, then
     * text, image, recycler grid, search box or sort button. It returns the recyclers by name plus
     * "search" and "sortorder". An exception returns what was built up to that point.
     */
    public static Hashtable<String, Object> buildGenericContentListLayout(ConstraintLayout baseLayout, Context context, AppCompatActivity activity, User user, RecyclerView recyclerView, String key, int recyclerId, RecyclerView.Adapter adapter) {


        Hashtable<String, Object> result = new Hashtable<String, Object>();
        Hashtable<String, Object> views = new Hashtable<String, Object>();
        Hashtable<String, Guideline> guidelinesH = new Hashtable<String, Guideline>();
        Hashtable<String, Guideline> guidelinesV = new Hashtable<String, Guideline>();


        try {
            layoutBits = new Hashtable<String, Object>();




            JSONObject layout = Constants.CURRENT_DOMAIN.getCustomLayout();

            JSONArray entries = null;
            String urlroot = null;

            if (layout.has("urlroot")) {
                urlroot = layout.getString("urlroot");
            }

            // The key decides which array is used. A key absent from the layout makes getJSONArray
            // throw, and the result stays empty.
            entries = layout.getJSONArray(key);

            boolean percent = true;
            if (layout.has("measure") && layout.getString("measure").equals("px")) {
                percent = false;
            }

            for (int i = 0; i < entries.length(); i++) {
                JSONObject v = entries.getJSONObject(i);

                if (v.has("go")) {

                    v = layout.getJSONObject(v.getString("type"));
                }

                currentObject = new LayoutItem(v, null, urlroot);


                // The maps are passed to addGuides in reversed order, and the lookups and the
                // handleBasics call below follow the same order.
                addGuides(currentObject, guidelinesV, guidelinesH, percent, baseLayout, context);


                String menuAction = v.getString("type");



                if (v.has("width")) {
                    v.getString("width");
                }

                if (v.has("height")) {
                    v.getString("height");
                }


                if (v.has("url")) {
                    String url = v.getString("url");
                    if (urlroot != null && !url.equals("")) {
                        if (!url.startsWith("http")) {
                            url = String.format("%s%s", urlroot, url);
                        }
                    }
                }

                Guideline l, r, t, b;

                l = t = r = b = null;

                if (v.has("lloc")) {
                    l = guidelinesH.get(v.getString("lloc"));
                }

                if (v.has("tloc")) {
                    t = guidelinesV.get(v.getString("tloc"));
                }

                if (v.has("rloc")) {
                    r = guidelinesH.get(v.getString("rloc"));
                }

                if (v.has("bloc")) {
                    b = guidelinesV.get(v.getString("bloc"));
                }


                handleBasics(guidelinesV, guidelinesH, urlroot, views, v, baseLayout, context, activity, user, entries.getJSONObject(i).has("backgroundcolor")?entries.getJSONObject(i).getString("backgroundcolor"):null);


                if (menuAction.equals("text")) {
                    TextView tv = addTextView(currentObject, context, baseLayout, user, null, views, null, false, false);
                    views.put(v.getString("name"), tv);
                } else if (menuAction.equals("image")) {
                    ImageView iv = addImageView(currentObject, context, baseLayout, views);
                    views.put(currentObject.name, iv);
                } else if(menuAction.equals("recycler")) {

                    RecyclerView rv = addRecyclerView(currentObject, context, baseLayout, views);
                    rv.getParent().requestLayout();
                    if (v.has("cellh")) {
                        gridRecyclerHeight = v.getInt("cellh");
                    }

                    if (v.has("textsize")) {
                        gridRecyclerTextSize = v.getInt("textsize");
                    }

                    int cols = 5;

                    try {
                        cols = v.getInt("gec");
                    }catch(Exception e){
                        ;
                    }

                    if (v.has("imwidth")) {
                        try {
                            int imageWidth = v.getInt("imwidth");
                            // the image width sets the column count only when "gec" is absent
                            if (!v.has("gec") && rv.getWidth() >= imageWidth) {
                                // The same fit rule as in the other grid builders applies. For
                                // example, a 1000-pixel recycler with imwidth 300 gives 1000 / 300
                                // = 3 columns, provided gec is absent and the view has already
                                // been laid out.
                                float fittingColumns = rv.getWidth() / imageWidth;
                                cols = (int) fittingColumns;
                                Log.d("RV Width", String.format("[%s]", rv.getWidth()));
                            }
                        }catch(Exception e){
                            ;
                        }
                    }

                    rv.setLayoutManager(new ImageGridLayoutManager(context, cols));
                    result.put(v.getString("name"), rv);
                }
                else if (menuAction.equals("search")) {

                    // The same percentage width rule as in buildSearchAllLayout applies. For
                    // example, lloc 20 and rloc 80 on 1280 pixels give 60 * 12 = 720 pixels.
                    int maxWidth = (100 - Integer.parseInt(v.getString("lloc")) - (100 - Integer.parseInt(v.getString("rloc")))) * (context.getApplicationContext().getResources().getDisplayMetrics().widthPixels/100);
                    SearchView searchbox = new SearchView(context);
                    searchbox.setId(View.generateViewId());
                    searchbox.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_searchbox));
                    searchbox.setFocusable(true);
                    searchbox.setIconifiedByDefault(false);
                    searchbox.setMaxWidth(maxWidth);

                    baseLayout.addView(searchbox);
                    ConstraintSet constraintSet = new ConstraintSet();
                    constraintSet.clone(baseLayout);
                    // tloc and lloc must both name guidelines created so far. Otherwise get
                    // returns null and getId throws, which ends the build.
                    constraintSet.connect(searchbox.getId(), ConstraintSet.TOP, guidelinesV.get(v.getString("tloc")).getId(), ConstraintSet.TOP);
                    constraintSet.connect(searchbox.getId(), ConstraintSet.START, guidelinesH.get(v.getString("lloc")).getId(), ConstraintSet.START);

                    constraintSet.applyTo(baseLayout);

                    views.put("search", searchbox);
                    result.put("search", searchbox);

                } else if (menuAction.equals("sortorder")) {

                    ImageView sortorder = addImageView(currentObject, context, baseLayout, views);
                    sortorder.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_searchbox));
                    sortorder.setFocusable(true);
                    sortorder.setClickable(true);
                    sortorder.setImageResource(R.drawable.atoz);

                    result.put("sortorder", sortorder);

                }
            }

            handleNavigation(entries, views);

        } catch (Exception e) {
            e.printStackTrace();
        }


        return result;
    }


    /**
     * Builds the VOD category screen from the "vodcats" array. A CatsAdapterSettingsAlt selects
     * the second buildCatsLayout overload, and R.id.vodCategories names the recycler to constrain.
     */
    public static void buildVODCatsLayout(ConstraintLayout baseLayout, Context context, AppCompatActivity activity, User user, RecyclerView recyclerView, CatsAdapterSettingsAlt catsAdapter) {
        buildCatsLayout(baseLayout, context, activity, user, recyclerView, catsAdapter, "vodcats", R.id.vodCategories);
    }


    public static Hashtable<String, Object> buildVODContentListLayout(ConstraintLayout baseLayout, Context context, AppCompatActivity activity, User user, RecyclerView recyclerView, VodContentAdapter vodContentAdapter) {
        // Delegates to the generic content-list builder with the "vodcontent" array and the VOD
        // list recycler id.
        return buildGenericContentListLayout(baseLayout, context, activity, user, recyclerView, "vodcontent", R.id.vodMoviesList, vodContentAdapter);
    }



    public static Hashtable<String, Object> buildSeriesContentListLayout(ConstraintLayout baseLayout, Context context, AppCompatActivity activity, User user, RecyclerView recyclerView, SeriesContentAdapter seriesContentAdapter) {
        // Delegates to the generic content-list builder with the "seriescontentlist" array and the
        // series list recycler id.
        return buildGenericContentListLayout(baseLayout, context, activity, user, recyclerView, "seriescontentlist", R.id.vw_seriesList, seriesContentAdapter);
    }



    public static void buildSeriesCatsLayout(ConstraintLayout baseLayout, Context context, AppCompatActivity activity, User user, RecyclerView recyclerView, CatsAdapterSettingsAlt catsAdapter) {
        // Builds the series category screen from the "seriescats" array through the
        // CatsAdapterSettingsAlt overload.
        buildCatsLayout(baseLayout, context, activity, user, recyclerView, catsAdapter, "seriescats", R.id.seriescategories);
    }



    /**
     * Builds the movie detail screen from the "voddetail" array for one ContentSource. Shared
     * types go through handleBasics first. Then text, image, title, poster, trailer, backdrop
     * marker and rating entries are built. The returned table holds only "plot", "tick", "title",
     * "usebackdrop" and "rating"; other views stay internal for navigation. Trailer styling is
     * written to static Constants fields rather than returned.
     */
    public static Hashtable<String, Object> buildVODDetailLayout(ConstraintLayout baseLayout, Context context, AppCompatActivity activity, User user, ContentSource showContent) {


        Hashtable<String, Object> result = new Hashtable<String, Object>();

        Hashtable<String, Object> views = new Hashtable<String, Object>();



        Hashtable<String, Guideline> guidelinesH = new Hashtable<String, Guideline>();
        Hashtable<String, Guideline> guidelinesV = new Hashtable<String, Guideline>();

        String name = "";

        try {
            layoutBits = new Hashtable<String, Object>();


            // Trailer styling is cleared first, so a previous screen's values do not carry over.
            // Background and highlight go back to null and the radius to -99, and they stay so
            // unless a trailer entry sets them.
            Constants.T_VOD_TRAILER_BG = null;
            Constants.T_VOD_TRAILER_HG = null;
            Constants.T_VOD_TRAILER_RADIUS = -99;


            JSONObject layout = Constants.CURRENT_DOMAIN.getCustomLayout();

            JSONArray entries = null;
            String urlroot = null;

            if (layout.has("urlroot")) {
                urlroot = layout.getString("urlroot");
            }

            entries = layout.getJSONArray("voddetail");

            boolean percent = true;
            if (layout.has("measure") && layout.getString("measure").equals("px")) {
                percent = false;
            }

            for (int i = 0; i < entries.length(); i++) {
                JSONObject v = entries.getJSONObject(i);

                if (v.has("go")) {

                    v = layout.getJSONObject(v.getString("type"));
                }

                currentObject = new LayoutItem(v, null, urlroot);

                // Here addGuides receives the maps in the main-menu order (horizontal first), and
                // the edge lookups and the handleBasics call match that order.
                addGuides(currentObject, guidelinesH, guidelinesV, percent, baseLayout, context);


                String menuAction = v.getString("type");

                String width = null;
                String height = null;
                String url = null;



                if (v.has("width")) {
                    width = v.getString("width");
                }

                if (v.has("height")) {
                    height = v.getString("height");
                }


                if (v.has("url")) {
                    url = v.getString("url");
                    if (urlroot != null && !url.equals("")) {
                        if (!url.startsWith("http")) {
                            url = String.format("%s%s", urlroot, url);
                        }
                    }
                }

                Guideline l, r, t, b;

                l = t = r = b = null;

                if (v.has("lloc")) {
                    l = guidelinesV.get(v.getString("lloc"));
                }

                if (v.has("tloc")) {
                    t = guidelinesH.get(v.getString("tloc"));
                }

                if (v.has("rloc")) {
                    r = guidelinesV.get(v.getString("rloc"));
                }

                if (v.has("bloc")) {
                    b = guidelinesH.get(v.getString("bloc"));
                }

                handleBasics(guidelinesH, guidelinesV, urlroot, views, v, baseLayout, context, activity, user, entries.getJSONObject(i).has("backgroundcolor")?entries.getJSONObject(i).getString("backgroundcolor"):null);



                if (menuAction.equals("text")) {
                    name = v.getString("name");
                    ConstraintLayout parent = null;
                    // A text entry can sit inside a container built earlier by handleBasics, found
                    // by the container's name in views. The container must come earlier in the
                    // array; an unknown name gives a null parent.
                    if (v.has("container")) {
                        parent = (ConstraintLayout) views.get(v.getString("container"));
                    } else {
                        parent = baseLayout;
                    }

                    // showContent goes in the fifth argument here, where the other text views in
                    // this method pass null.
                    TextView tv = addTextView(currentObject, context, parent, user, showContent, views, null, false, false);

                    // Only the plot text is returned. It is made focusable and clickable so it can
                    // take focus.
                    if (name.equals("plot")) {
                        result.put("plot", tv);
                        tv.setFocusable(true);
                        tv.setClickable(true);
                    }

                } else if (menuAction.equals("image")) {
                    ImageView iv = addImageView(currentObject, context, baseLayout, views);
                    views.put(currentObject.name, iv);

                    if (currentObject.name.equals("tick")) {
                        // An image named "tick" gets the bundled green tick through Picasso. fit()
                        // waits until the view has a size and then scales the image to it.
                        Constants.picasso.load(R.drawable.greentick).fit().into(iv);
                        result.put("tick", iv);
                    }

                } else if (menuAction.equals("title")) {
                    TextView tv = addTextView(currentObject, context, baseLayout, user, null, views, null, false, false);

                    result.put("title", tv);

                } else if (menuAction.equals("poster")) {
                    // The poster address comes from the content and is set on currentObject before
                    // addImageView reads it.
                    currentObject.url = showContent.getMovie_image();
                    ImageView iv = addImageView(currentObject, context, baseLayout, views);
                    views.put("poster", iv);
                } else if (menuAction.equals("trailer")) {
                    // Both boolean flags are true only for trailer text views. Its background,
                    // highlight and radius are then copied into the static Constants trailer
                    // fields.
                    TextView tv = addTextView(currentObject, context, baseLayout, user, null, views, null, true, true);

                    views.put("trailer", tv);
                    if (v.has("background")) {
                        Constants.T_VOD_TRAILER_BG = v.getString("background");
                    }
                    if (v.has("highlight")) {
                        Constants.T_VOD_TRAILER_HG = v.getString("highlight");
                    }

                    if (v.has("rad")) {
                        Constants.T_VOD_TRAILER_RADIUS = v.getInt("rad");
                    }

                } else if (menuAction.equals("usebackdrop")) {
                    // usebackdrop creates an empty View that serves only as a marker in the
                    // result; the entry matters only by being present.
                    result.put("usebackdrop", new View(context));
                } else if (menuAction.equals("rating")) {
                    float scale = 0f;
                    // scale defaults to 0, and a value that does not parse leaves it at 0.
                    if (v.has("scale")) {
                        try {
                            scale = Float.parseFloat(v.getString("scale"));
                        } catch (Exception e) {

                        }
                    }

                    RatingBar rb = addRatingBar(currentObject, context, baseLayout, views);
                    // The rating bar's progress drawable is cast to LayerDrawable so that each
                    // star layer can be tinted on its own.
                    LayerDrawable stars = (LayerDrawable) rb.getProgressDrawable();

                    // layer 2 is the filled stars, layers 0 and 1 the background
                    if (v.has("fg")) {

                        try {
                            String colour = v.getString("fg");
                            // SRC_ATOP keeps each layer's shape and replaces its colour. For
                            // example, "fg" set to "#FFFF00" turns the filled stars yellow. A
                            // colour that does not parse is printed and skipped.
                            stars.getDrawable(2).setColorFilter(Color.parseColor(colour), PorterDuff.Mode.SRC_ATOP);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (v.has("bg")) {

                        try {
                            String colour = v.getString("bg");
                            stars.getDrawable(0).setColorFilter(Color.parseColor(colour), PorterDuff.Mode.SRC_ATOP);
                            stars.getDrawable(1).setColorFilter(Color.parseColor(colour), PorterDuff.Mode.SRC_ATOP);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    views.put("rating", rb);
                    result.put("rating", rb);
                }




            }

            handleNavigation(entries, views);


        } catch (Exception e) {
            e.printStackTrace();
        }


        return result;
    }


    /**
     * Builds a series overview screen from the "seriesoverviewlist" array for one SeriesHeader,
     * configuring its header grid through headerAdapter. After handleBasics, entries build text,
     * images, title, poster, trailer, a backdrop marker, image grids and a "scroll" entry. The
     * scroll entry sets up the existing seriesHeaderList recycler after its first layout. The
     * method returns "plot", "title", "usebackdrop" and the recyclers by name.
     */
    public static Hashtable<String, Object> buildSeriesOverviewLayout(ConstraintLayout baseLayout, Context context, AppCompatActivity activity, User user, SeriesHeader showContent, SeriesHeaderAdapter headerAdapter) {


        Hashtable<String, Object> result = new Hashtable<String, Object>();

        Hashtable<String, Object> views = new Hashtable<String, Object>();



        Hashtable<String, Guideline> guidelinesH = new Hashtable<String, Guideline>();
        Hashtable<String, Guideline> guidelinesV = new Hashtable<String, Guideline>();

        String name = "";

        try {
            layoutBits = new Hashtable<String, Object>();


            JSONObject layout = Constants.CURRENT_DOMAIN.getCustomLayout();

            JSONArray entries = null;
            String urlroot = null;

            if (layout.has("urlroot")) {
                urlroot = layout.getString("urlroot");
            }

            entries = layout.getJSONArray("seriesoverviewlist");

            boolean percent = true;
            if (layout.has("measure") && layout.getString("measure").equals("px")) {
                percent = false;
            }

            for (int i = 0; i < entries.length(); i++) {
                JSONObject v = entries.getJSONObject(i);

                if (v.has("go")) {

                    v = layout.getJSONObject(v.getString("type"));
                }

                currentObject = new LayoutItem(v, null, urlroot);

                addGuides(currentObject, guidelinesH, guidelinesV, percent, baseLayout, context);


                String menuAction = v.getString("type");

                String width = null;
                String height = null;
                String url = null;



                if (v.has("width")) {
                    width = v.getString("width");
                }

                if (v.has("height")) {
                    height = v.getString("height");
                }


                if (v.has("url")) {
                    url = v.getString("url");
                    if (urlroot != null && !url.equals("")) {
                        if (!url.startsWith("http")) {
                            url = String.format("%s%s", urlroot, url);
                        }
                    }
                }

                // grabGuides returns four guidelines, taken by index as left, top, right and
                // bottom.
                Guideline[] guides = grabGuides(guidelinesV, guidelinesH, v);

                Guideline l = guides[0];
                Guideline t = guides[1];
                Guideline r = guides[2];
                Guideline b = guides[3];


                handleBasics(guidelinesH, guidelinesV, urlroot, views, v, baseLayout, context, activity, user, entries.getJSONObject(i).has("backgroundcolor")?entries.getJSONObject(i).getString("backgroundcolor"):null);


                if (menuAction.equals("text")) {
                    name = v.getString("name");
                    // the container is looked up, but the text is placed on the base layout
                    ConstraintLayout parent = null;
                    if (v.has("container")) {
                        parent = (ConstraintLayout) views.get(v.getString("container"));
                    }

                    // showContent goes in the seventh argument here, whereas buildVODDetailLayout
                    // passes its content in the fifth.
                    TextView tv = addTextView(currentObject, context, baseLayout, user, null, views, showContent, false, false);

                    // Unlike the movie screen, this plot is made neither focusable nor clickable.
                    if (name.equals("plot")) {
                        result.put("plot", tv);
                        tv.setFocusable(false);
                        tv.setClickable(false);
                    }

                } else if (menuAction.equals("image")) {
                    ImageView iv = addImageView(currentObject, context, baseLayout, views);
                    views.put(currentObject.name, iv);
                } else if (menuAction.equals("title")) {
                    TextView tv = addTextView(currentObject, context, baseLayout, user, null, views, null, false, false);

                    result.put("title", tv);

                } else if (menuAction.equals("poster")) {
                    // The cover address from the series header becomes the image url before
                    // addImageView reads it, and the same address is logged.
                    currentObject.url = showContent.getCover();
                    ImageView iv = addImageView(currentObject, context, baseLayout, views);
                    views.put("poster", iv);
                    Log.d("IMG:", showContent.getCover());
                } else if (menuAction.equals("trailer")) {
                    TextView tv = addTextView(currentObject, context, baseLayout, user, null, views, null, true, true);

                    views.put("trailer", tv);
                    // The trailer styling goes to the same Constants fields as on the movie
                    // screen. This method does not clear them first, so values from an earlier
                    // screen remain for any key this entry omits.
                    if (v.has("background")) {
                        Constants.T_VOD_TRAILER_BG = v.getString("background");
                    }
                    if (v.has("highlight")) {
                        Constants.T_VOD_TRAILER_HG = v.getString("highlight");
                    }

                    if (v.has("rad")) {
                        Constants.T_VOD_TRAILER_RADIUS = v.getInt("rad");
                    }

                } else if (menuAction.equals("usebackdrop")) {
                    result.put("usebackdrop", new View(context));
                } else if(menuAction.equals("recycler")) {

                    RecyclerView rv = addRecyclerView(currentObject, context, baseLayout, views);
                    rv.getParent().requestLayout();
                    if (v.has("cellh")) {
                        gridRecyclerHeight = v.getInt("cellh");
                    }

                    if (v.has("textsize")) {
                        gridRecyclerTextSize = v.getInt("textsize");
                    }

                    int cols = 5;

                    try {
                        cols = v.getInt("gec");
                    }catch(Exception e){
                        ;
                    }

                    if (v.has("imwidth")) {
                        try {
                            int imageWidth = v.getInt("imwidth");
                            // the image width sets the column count only when "gec" is absent
                            if (!v.has("gec") && rv.getWidth() >= imageWidth) {
                                float fittingColumns = rv.getWidth() / imageWidth;
                                cols = (int) fittingColumns;
                                Log.d("RV Width", String.format("[%s]", rv.getWidth()));
                            }
                        }catch(Exception e){
                            ;
                        }
                    }

                    ImageGridLayoutManager layoutManager = new ImageGridLayoutManager(context, cols);
                    // A parseable imheight is passed to the layout manager; a bad value is
                    // skipped, and the manager is set either way.
                    if (v.has("imheight")) {
                        try {
                            layoutManager.setImHeight(v.getInt("imheight"));
                        }catch(Exception e){
                            ;
                        }
                    }

                    rv.setLayoutManager(layoutManager);
                    result.put(v.getString("name"), rv);

                }
                else if (menuAction.equals("scroll")) {

                    if (v.has("txtsize")) {
                        try {
                            // txtsize sets the header adapter's text size; a non-integer value is
                            // ignored.
                            headerAdapter.setTextSize(v.getInt("txtsize"));
                        } catch (Exception e) {
                            ;
                        }
                    }


                    // The scroll entry adjusts the recycler already in baseLayout with the id
                    // seriesHeaderList. findViewById returns null if no such view exists, and the
                    // calls that follow then throw.
                    RecyclerView seriesRecycler = baseLayout.findViewById(R.id.seriesHeaderList);
                    addMargins(currentObject, seriesRecycler);

                    handleConstraints(baseLayout.findViewById(R.id.seriesHeaderList), null, baseLayout, currentObject, views);

                    final int cols;

                    final int cardHeight, cardWidth;

                    // -1 marks gec, imwidth or imheight as absent. The values are final so that
                    // the layout listener can read them.
                    if (v.has("gec")) {
                        cols = v.getInt("gec");
                    } else {
                        cols = -1;
                    }

                    if (v.has("imwidth")) {
                        cardWidth = v.getInt("imwidth");
                    } else {
                        cardWidth = -1;
                    }

                    if (v.has("imheight")) {
                        cardHeight = v.getInt("imheight");
                    } else {
                        cardHeight = -1;
                    }

                    // The adapter first gets a grid with gec columns, or 5 without gec. The
                    // recycler's span count is set again in the listener once its width is known.
                    if (cols == -1) {
                        headerAdapter.setGridLayoutManager(new GridLayoutManager(context, 5));
                    } else {
                        headerAdapter.setGridLayoutManager(new GridLayoutManager(context, cols));
                    }

                    // the span count needs the measured width, so it is set after the first layout pass
                    seriesRecycler.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself first, so the setup runs once even
                            // though global layout events repeat.
                            seriesRecycler.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                            int cols2 = 5;

                            if (cols > -1) {
                                cols2 = cols;
                            }


                            if (cardWidth > -1) {
                                try {

                                    int totWidth = seriesRecycler.getWidth();



                                    if (cols == -1) {
                                        // Without gec, the column count is how many whole cards
                                        // fit. For example, a 1500-pixel recycler and imwidth 300
                                        // give 5. An imwidth of 0 throws ArithmeticException,
                                        // which the catch swallows, and setWidth is then skipped
                                        // as well.
                                        cols2 = totWidth / cardWidth;

                                        Log.d("RV Width", String.format("[%s]", seriesRecycler.getWidth()));
                                    }

                                    headerAdapter.setWidth(cardWidth);
                                } catch (Exception e) {
                                    ;
                                }
                            }

                            if (cardHeight > -1) {
                                try {
                                    headerAdapter.setHeight(cardHeight);
                                } catch (Exception e) {
                                    ;
                                }
                            }

                            // The recycler's own layout manager gets the computed span count, or a
                            // new grid manager is set if it has none. After that, the context is
                            // cast to DelayedSetupHost and delayedRecyclerViewSetup is called. A
                            // context that does not implement DelayedSetupHost throws
                            // ClassCastException inside the listener, outside this method's try.
                            GridLayoutManager manager = (GridLayoutManager) seriesRecycler.getLayoutManager();

                            if (manager == null) {
                                manager = new GridLayoutManager(context, cols2);
                                seriesRecycler.setLayoutManager(manager);
                            } else {
                                manager.setSpanCount(cols2);
                            }


                            ((DelayedSetupHost) context).delayedRecyclerViewSetup();

                        }


                    });
                }

            }

            handleNavigation(entries, views);


        } catch (Exception e) {
            e.printStackTrace();
        }


        return result;
    }



    /**
     * Builds the entries of any named layout array, target, and returns one table holding every
     * view by type or name. The same table is handed to the add* helpers and to handleNavigation.
     * It also fills an EpisodeViewHolder from "episode" entries, and builds poster and trailer
     * entries only when a SeriesHeader is given. Only TV, VOD, series and sports are gated by LAF
     * flags here, and handleBasics is not called.
     */
    public static Hashtable<String, Object> buildObjectsFromJSON(ConstraintLayout baseLayout, Context context, AppCompatActivity activity, User user, String target, Object viewHolder, SeriesHeader seriesHeader) {


        Hashtable<String, Object> result = new Hashtable<String, Object>();



        Hashtable<String, Guideline> guidelinesH = new Hashtable<String, Guideline>();
        Hashtable<String, Guideline> guidelinesV = new Hashtable<String, Guideline>();

        boolean epi = false;
        EpisodeViewHolder epv= null;


        try {
            layoutBits = new Hashtable<String, Object>();


            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            final float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
            verticalCenter = displayMetrics.widthPixels / 2f;

            JSONObject layout = Constants.CURRENT_DOMAIN.getCustomLayout();

            JSONArray entries = null;
            String urlroot = null;

            if (layout.has("urlroot")) {
                urlroot = layout.getString("urlroot");
            }

            // narrow screens use the target's small-screen variant when one exists
            if (dpWidth < 750 && layout.has(target + "s")) {

                // For example, with target "info", a layout that also holds "infos" supplies the
                // array used on a 540 dp screen.
                entries = layout.getJSONArray(target + "s");
            } else {
                entries = layout.getJSONArray(target);
            }

            boolean percent = true;
            if (layout.has("measure") && layout.getString("measure").equals("px")) {
                percent = false;
            }

            // The holder is marked customLayout before any entry is read, so the mark is set even
            // when no "episode" entry follows.
            if (viewHolder instanceof  EpisodeViewHolder) {
                epi = true;
                epv = (EpisodeViewHolder) viewHolder;
                epv.customLayout = true;
            }

            for (int i = 0; i < entries.length(); i++) {

                JSONObject v = entries.getJSONObject(i);

                if (v.has("go")) {

                    v = layout.getJSONObject(v.getString("type"));
                }

                currentObject = new LayoutItem(v, null, urlroot);

                // Each entry replaces currentObject and gets its guidelines from addGuides, in
                // main-menu map order, before its type is tested.
                currentObject.guidelines = addGuides(currentObject, guidelinesH, guidelinesV, percent, baseLayout, context);


                if (Constants.LAF_SHOW_TV && currentObject.type.equals("tv")) {
                    ImageView tv = addImage(currentObject, TvCategoriesActivity.class, baseLayout, AppEnums.SystemEvent.ignore, context, activity, user, result);
                    // Buttons are keyed by currentObject.type, so two entries of the same type
                    // overwrite each other in the result.
                    result.put(currentObject.type, tv);


                } else if (Constants.LAF_SHOW_VOD && currentObject.type.equals("vod")) {
                    ImageView vod = addImage(currentObject, VodCategoriesActivity.class, baseLayout, AppEnums.SystemEvent.ignore, context, activity, user, result);
                    result.put(currentObject.type, vod);
                } else if (Constants.LAF_SHOW_SERIES && currentObject.type.equals("series")) {
                    ImageView series = addImage(currentObject, SeriesActivity.class, baseLayout, AppEnums.SystemEvent.ignore, context, activity, user, result);
                    result.put(currentObject.type, series);
                } else if (Constants.LAF_SHOW_SPORTS && currentObject.type.equals("sports")) {
                    ImageView sports = addImage(currentObject, SportsActivity.class, baseLayout, AppEnums.SystemEvent.ignore, context, activity, user, result);
                    result.put(currentObject.type, sports);
                } else if (currentObject.type.equals("searchall")) {
                    ImageView search = addImage(currentObject, SearchAllActivity.class, baseLayout, AppEnums.SystemEvent.ignore, context, activity, user, result);
                    result.put(currentObject.type, search);
                } else if (currentObject.type.equals("favs")) {
                    ImageView fav = addImage(currentObject, FavouritesActivity.class, baseLayout, AppEnums.SystemEvent.ignore, context, activity, user, result);
                    result.put(currentObject.type, fav);
                } else if (currentObject.type.equals("catchup")) {
                    ImageView catchup = addImage(currentObject, CatchUpActivity.class, baseLayout, AppEnums.SystemEvent.ignore, context, activity, user, result);
                    result.put(currentObject.type, catchup);
                } else if (currentObject.type.equals("reload"))
                {
                    ImageView reload = addImage(currentObject, null, baseLayout, AppEnums.SystemEvent.triggerReload, context, activity, user, result);
                    result.put(currentObject.type, reload);
                } else if (currentObject.type.equals("settings"))
                {
                    ImageView settings = addImage(currentObject, SettingsActivity.class, baseLayout, AppEnums.SystemEvent.ignore, context, activity, user, result);
                    result.put(currentObject.type, settings);
                } else if (currentObject.type.equals("logout"))
                {
                    ImageView logout = addImage(currentObject, null, baseLayout, AppEnums.SystemEvent.triggerLogout, context, activity, user, result);
                    result.put(currentObject.type, logout);
                } else if (currentObject.type.equals("multi")) {
                    ImageView multi = addImage(currentObject, MultiScreenActivity.class, baseLayout, AppEnums.SystemEvent.ignore, context, activity, user, result);
                    result.put(currentObject.type, multi);
                } else if (currentObject.type.equals("ad1") || currentObject.type.equals("ad2") || currentObject.type.equals("logo")) {
                    ImageView ad = addImage(currentObject, null, baseLayout, AppEnums.SystemEvent.ignore, context, activity, user, result);
                    result.put(currentObject.type, ad);
                }  else if (currentObject.type.equals("text")) {

                    ConstraintLayout parent = baseLayout;
                    if (v.has("container")) {
                        // The container must name a ConstraintLayout already in result from an
                        // earlier entry; an unknown name gives a null parent.
                        parent = (ConstraintLayout) result.get(v.getString("container"));
                    }

                    TextView tv = addTextView(currentObject, context, parent, user, null, result, null, false, false);

                    result.put(currentObject.name, tv);
                }
                else if (currentObject.type.equals("image")) {

                    ImageView iv = addImageView(currentObject, context, baseLayout, result);

                    result.put(currentObject.name, iv);
                }
                else if (currentObject.type.equals("title")) {

                    TextView tv = addTextView(currentObject, context, baseLayout, user, null, result, null, false, false);
                    result.put(currentObject.type, tv);

                } else if (currentObject.type.equals("usebackdrop")) {
                    result.put("usebackdrop", new View(context));
                } else if (currentObject.type.equals("recycler")) {
                    // Unlike the other recycler branches, this one sets no layout manager or
                    // column count, so the caller gets the bare recycler under its name.
                    RecyclerView rv = addRecyclerView(currentObject, context, baseLayout, result);
                    rv.getParent().requestLayout();
                    result.put(v.getString("name"), rv);

                } else if (currentObject.type.equals("episode")) {

                    // epi is true only when viewHolder was an EpisodeViewHolder, so for any other
                    // holder, episode entries do nothing.
                    if (epi) {
                        // Each numeric style value is parsed with Integer.parseInt, so image, tts,
                        // bts, highlight and txtbgcr must all be integer strings. A missing or
                        // non-numeric one throws and ends the build, leaving the remaining entries
                        // unbuilt. The colours are copied as strings.
                        epv.imagePosition = Integer.parseInt(currentObject.image);
                        epv.titleSize = Integer.parseInt(currentObject.tts);
                        epv.bodySize = Integer.parseInt(currentObject.bts);
                        epv.highlight = Integer.parseInt(currentObject.highlight);
                        epv.txtAreaRadius = Integer.parseInt(currentObject.txtbgcr);
                        epv.titleColor = currentObject.ttc;
                        epv.bodyColor = currentObject.btc;
                        epv.txtAreaBackgroundColor = currentObject.txtbg;
                        epv.txtAreaHighlightBackgroundColor = currentObject.txthighlightbg;

                    }

                } else if (currentObject.type.equals("poster") && seriesHeader != null) {
                    currentObject.url = seriesHeader.getCover();
                    ImageView iv = addImageView(currentObject, context, baseLayout, result);
                    result.put("poster", iv);
                } else if (currentObject.type.equals("trailer") && seriesHeader != null) {
                    TextView tv = addTextView(currentObject, context, baseLayout, user, null, result, null, true, true);

                    result.put("trailer", tv);
                    // Trailer styling comes from the LayoutItem fields here rather than straight
                    // from the JSON. rad is parsed in its own try, so a bad radius leaves the
                    // previous value in place.
                    if (currentObject.background != null) {

                        Constants.T_VOD_TRAILER_BG = currentObject.background;
                    }

                    if (currentObject.highlight != null) {
                        Constants.T_VOD_TRAILER_HG = currentObject.highlight;
                    }

                    if (currentObject.rad != null) {
                        try {
                            Constants.T_VOD_TRAILER_RADIUS = Integer.parseInt(currentObject.rad);
                        } catch (Exception e) {
                            ;
                        }
                    }
                }
            }

            handleNavigation(entries, result);


        } catch (Exception e) {
            e.printStackTrace();
        }


        return result;
    }


    /**
     * Builds the entry types shared by the content and category screens: containers, message of
     * the day, logout, logo, clock and ads. It reads the static currentObject, so callers set that
     * for the entry first. Built views go into views, and containers are stored under their "name"
     * so later text entries can be placed in them. The method has its own try, so a failure here
     * is printed and the caller's loop continues.
     */
    private static void handleBasics(Hashtable<String, Guideline> guidelinesH, Hashtable<String, Guideline> guidelinesV, String urlroot, Hashtable<String, Object> views, JSONObject v, ConstraintLayout baseLayout, Context context, AppCompatActivity activity, User user, String backgroundColor) {

        try {
            // LayoutSpec reads the entry again to supply the type and imageURL tested below.
            LayoutSpec spec = new LayoutSpec(v, urlroot);

            Guideline[] guides = grabGuides(guidelinesV, guidelinesH, v);

            Guideline l = guides[0];
            Guideline t = guides[1];
            Guideline r = guides[2];
            Guideline b = guides[3];

            if (spec.type.equals("container")) {
                ConstraintLayout container = new ConstraintLayout(context);
                container.setId(View.generateViewId());

                // Default fill colour, used when "bg" is missing or is not a colour that
                // Color.parseColor accepts.
                int fillColor = Color.parseColor("#99aaaaaa");
                if (v.has("bg")) {
                    try {
                        fillColor = Color.parseColor(v.getString("bg"));
                    } catch (Exception e) {
                        ;
                    }
                }

                // Each style value has its own try, so one malformed key keeps its default of 0
                // without affecting the others. sw is the stroke width and r the corner radius,
                // both in pixels.
                int strokeWidth = 0;
                if (v.has("sw")) {
                    try {
                        strokeWidth = v.getInt("sw");
                    } catch (Exception e) {
                        ;
                    }
                }

                int radius = 0;
                if (v.has("r")) {
                    try {
                        radius = v.getInt("r");
                    } catch (Exception e) {
                        ;
                    }
                }

                int left = 0;
                if (v.has("lp")) {
                    try {
                        left = v.getInt("lp");
                    } catch (Exception e) {
                        ;
                    }
                }

                int top = 0;
                if (v.has("tp")) {
                    try {
                        top = v.getInt("tp");
                    } catch (Exception e) {
                        ;
                    }
                }

                int right = 0;
                if (v.has("rp")) {
                    try {
                        right = v.getInt("rp");
                    } catch (Exception e) {
                        ;
                    }
                }

                int bottom = 0;
                if (v.has("bp")) {
                    try {
                        bottom = v.getInt("bp");
                    } catch (Exception e) {
                        ;
                    }
                }

                // The padding keys lp, tp, rp and bp, each 0 by default, set the space between the
                // container's edge and its children.
                container.setPadding(left, top, right, bottom);

                // the border uses the domain's menu highlight colour, black when none is set
                GradientDrawable drawable = new GradientDrawable();
                if (Constants.CURRENT_DOMAIN.getFlatMenuHighlightColor() != null && Constants.CURRENT_DOMAIN.getFlatMenuHighlightColor().trim().length() > 0) {
                    drawable.setStroke(strokeWidth, Color.parseColor(Constants.CURRENT_DOMAIN.getFlatMenuHighlightColor()));
                } else {
                    drawable.setStroke(strokeWidth, Color.parseColor("#000000"));
                }
                drawable.setCornerRadius(radius);
                drawable.setColor(fillColor);
                container.setBackground(drawable);

                baseLayout.addView(container);
                // The container is added to baseLayout before handleConstraints runs, and only
                // then stored, so later lookups by name find a placed view.
                handleConstraints(container, null, baseLayout, currentObject, views);
                views.put(v.getString("name"), container);
            } else if (spec.type.equals("motd")) {
                // A non-blank image address makes the message an image that fires the motd event;
                // otherwise it becomes a text message box.
                if (spec.imageURL != null && spec.imageURL.trim().length() > 0) {
                    views.put("motd", addImage(currentObject, null, baseLayout, AppEnums.SystemEvent.motd, context, activity, user, views));
                } else {
                    views.put("motd", addMainMessageBox(currentObject, baseLayout, context, user, views));
                }
            } else if (spec.type.equals("logout")) {
                // Logout is built with CatchUpActivity as its class together with the
                // triggerLogout event.
                views.put("logout", addImage(currentObject, CatchUpActivity.class, baseLayout, AppEnums.SystemEvent.triggerLogout, context, activity, user, views));
            } else if (spec.type.equals("logo")) {
                // The logo's view is not stored in views by this branch.
                addImageView(currentObject, context, baseLayout, views);
            } else if (spec.type.equals("clock")) {
                views.put("clock", addTextClock(currentObject, context, baseLayout, views));
            } else if (spec.type.equals("ad1")) {
                views.put("ad1", addImage(currentObject, null, baseLayout, AppEnums.SystemEvent.ignore, context, activity, user, views));
            } else if (spec.type.equals("ad2")) {
                views.put("ad2", addImage(currentObject, null, baseLayout, AppEnums.SystemEvent.ignore, context, activity, user, views));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets the D-pad focus order between built views. For each entry, the source is the view
     * stored under the entry's "type", and each of nu, nd, nl and nr that is present names a
     * target view by its key in views. So only entries stored under their type, such as menu
     * buttons, can be sources, while any stored view can be a target. Missing sources or targets
     * are skipped. A stored value that is not a View throws ClassCastException, which reaches the
     * caller's catch.
     */
    private static void handleNavigation(JSONArray entries, Hashtable<String, Object> views) throws Exception {

        for (int i = 0; i < entries.length(); i++) {
            JSONObject v = entries.getJSONObject(i);

            String[] nav = {"nu", "nd", "nl", "nr"};

            // Raw entries are used, so for a "go" entry the key looked up is the name of the
            // referenced object, not that object's own type.
            View sourceView = (View) views.get(v.getString("type"));
            if (sourceView != null) {

                for (String dir : nav) {

                    if (v.has(dir)) {
                        View targetView = (View) views.get(v.getString(dir));
                        if (targetView != null) {
                            switch (dir) {

                                case "nu":
                                    // Links use view ids. A target without an id gives View.NO_ID,
                                    // which leaves the default focus search in place for that
                                    // direction.
                                    sourceView.setNextFocusUpId(targetView.getId());
                                    break;
                                case "nd":
                                    sourceView.setNextFocusDownId(targetView.getId());
                                    break;
                                case "nl":
                                    sourceView.setNextFocusLeftId(targetView.getId());
                                    break;
                                case "nr":
                                    sourceView.setNextFocusRightId(targetView.getId());
                                    break;

                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Builds a category screen for a CategoryAdapter from the array named menuLayout and positions
     * the existing recycler with the id recyclerViewId. The shared category background settings
     * are reset and refilled from "categorybackgrounds". An "adapter" entry sets the adapter's
     * icons, remote images, radius, colours and animation time. A "scroll" entry sets text padding
     * and uses a grid when Constants.FLATTEN_MENU is on, otherwise a horizontal list with
     * snapping. Nothing is returned, and any exception ends the build.
     */
    public static void buildCatsLayout(ConstraintLayout baseLayout, Context context, AppCompatActivity activity, User user, RecyclerView recyclerView, CategoryAdapter catsAdapter, String menuLayout, int recyclerViewId) {


        try {

            Hashtable<String, Object> views = new Hashtable<String, Object>();

            layoutBits = new Hashtable<>();

            JSONObject layout = Constants.CURRENT_DOMAIN.getCustomLayout();

            cb = new CategoryBackground();
            // Reset before reading, so a layout without "categorybackgrounds" leaves them null for
            // this screen.
            catbg = null;
            cathighlightbg = null;

            String urlroot = null;

            if (layout.has("urlroot")) {
                urlroot = layout.getString("urlroot");
            }

            if (layout.has("categorybackgrounds")) {
                cb = new CategoryBackground();
                // getString throws for a missing key, so bgnormal, bghighlight, width, height, mt,
                // mr, mb and ml must all be present, or the build stops at the first missing one.
                catbg = layout.getJSONObject("categorybackgrounds").getString("bgnormal");
                cathighlightbg = layout.getJSONObject("categorybackgrounds").getString("bghighlight");


                if (urlroot != null) {
                    // urlroot is prepended whenever it exists, with no "http" test. For example,
                    // "root/" and "cat.png" become "root/cat.png".
                    catbg = urlroot + catbg;
                    cathighlightbg = urlroot + cathighlightbg;
                }

                cb.setBgNormal(catbg);
                cb.setBgHighlight(cathighlightbg);

                if (layout.getJSONObject("categorybackgrounds").getString("width") != null) {
                    cb.setWidth(layout.getJSONObject("categorybackgrounds").getString("width"));
                }

                if (layout.getJSONObject("categorybackgrounds").getString("height") != null) {
                    cb.setHeight(layout.getJSONObject("categorybackgrounds").getString("height"));
                }

                if (layout.getJSONObject("categorybackgrounds").getString("mt") != null) {
                    cb.setMarginTop(layout.getJSONObject("categorybackgrounds").getString("mt"));
                }

                if (layout.getJSONObject("categorybackgrounds").getString("mr") != null) {
                    cb.setMarginRight(layout.getJSONObject("categorybackgrounds").getString("mr"));
                }

                if (layout.getJSONObject("categorybackgrounds").getString("mb") != null) {
                    cb.setMarginBottom(layout.getJSONObject("categorybackgrounds").getString("mb"));
                }

                if (layout.getJSONObject("categorybackgrounds").getString("ml") != null) {
                    cb.setMarginLeft(layout.getJSONObject("categorybackgrounds").getString("ml"));
                }
            }

            JSONArray entries = layout.getJSONArray(menuLayout);

            boolean percent = true;
            if (layout.has("measure") && layout.getString("measure").equals("px")) {
                percent = false;
            }

            Hashtable<String, Guideline> guidelinesH = new Hashtable<String, Guideline>();
            Hashtable<String, Guideline> guidelinesV = new Hashtable<String, Guideline>();

            for (int i = 0; i < entries.length(); i++) {
                JSONObject v = entries.getJSONObject(i);

                if (v.has("go")) {

                    v = layout.getJSONObject(v.getString("type"));
                }

                currentObject = new LayoutItem(v, null, urlroot);

                currentObject.guidelines = addGuides(currentObject, guidelinesH, guidelinesV, percent, baseLayout, context);

                String menuAction = v.getString("type");

                String width = null;
                String height = null;
                String url = null;

                if (v.has("width")) {
                    width = v.getString("width");
                }

                if (v.has("height")) {
                    height = v.getString("height");
                }


                if (v.has("url")) {
                    url = v.getString("url");
                    if (urlroot != null && !url.equals("")) {
                        if (!url.startsWith("http")) {
                            url = String.format("%s%s", urlroot, url);
                        }
                    }
                }

                Guideline l, r, t, b;

                l = t = r = b = null;

                if (v.has("lloc")) {
                    l = guidelinesV.get(v.getString("lloc"));
                }

                if (v.has("tloc")) {
                    t = guidelinesH.get(v.getString("tloc"));
                }

                if (v.has("rloc")) {
                    r = guidelinesV.get(v.getString("rloc"));
                }

                if (v.has("bloc")) {
                    b = guidelinesH.get(v.getString("bloc"));
                }


                // handleBasics runs first. Its types (container, motd, logout, logo, clock, ad1,
                // ad2) have no branch below, so each entry is built once.
                handleBasics(guidelinesH, guidelinesV, urlroot, views, v, baseLayout, context, activity, user, entries.getJSONObject(i).has("backgroundcolor")?entries.getJSONObject(i).getString("backgroundcolor"):null);


                if (menuAction.equals("adapter")) {
                    // useicons must be exactly "true", while remoteimages is compared ignoring
                    // case, so "TRUE" also switches it on.
                    if (v.has("useicons") && v.getString("useicons").equals("true")) {
                        catsAdapter.useIcons = true;
                    } else {
                        catsAdapter.useIcons = false;
                    }

                    if (v.has("remoteimages") && v.getString("remoteimages").equalsIgnoreCase("true")) {
                        catsAdapter.remoteImages = true;
                        // The remote image root is the layout's urlroot when present, or else this
                        // entry's "urlRoot". With neither, the adapter's current root is left
                        // unchanged.
                        if (urlroot != null) {
                            catsAdapter.remoteImagesRootURL = urlroot;
                        } else if (v.has("urlRoot")) {
                            catsAdapter.remoteImagesRootURL = v.getString("urlRoot");
                        }
                    } else {
                        catsAdapter.remoteImages = false;
                        catsAdapter.remoteImagesRootURL = null;
                    }


                    if (v.has("r")) {
                        // r is read with getInt outside any inner try, so a non-numeric value ends
                        // the build.
                        catsAdapter.cornerRadius = v.getInt("r");
                    }

                    if (v.has("tcolor")) {
                        try {
                            // The colours and the animation time each have their own try, so a bad
                            // value is ignored and the adapter keeps its previous setting.
                            catsAdapter.textColor = Color.parseColor(v.getString("tcolor"));
                        } catch (Exception e) {
                            ;
                        }
                    }

                    if (v.has("thcolor")) {
                        try {
                            catsAdapter.textHighlightColor = Color.parseColor(v.getString("thcolor"));
                        } catch (Exception e) {
                            ;
                        }
                    }

                    if (v.has("animationduration")) {
                        try {
                            catsAdapter.animationduration = v.getInt("animationduration");
                        } catch (Exception e) {
                            ;
                        }
                    }


                } else if (menuAction.equals("text")) {
                    TextView tv = addTextView(currentObject, context, baseLayout, user, null, views, null, false, false);
                } else if (menuAction.equals("image")) {
                    ImageView iv = addImageView(currentObject, context, baseLayout, views);

                    iv.setImageResource(R.drawable.vodblank);

                    // The image starts with the vodblank placeholder and is handed to the adapter
                    // as categoryImage1, then stored by name.
                    catsAdapter.categoryImage1 = iv;

                    views.put(v.getString("name"), iv);
                } else if (menuAction.equals("scroll")) {


                    if (v.has("ttp")) {
                        // Text padding for the category cells is copied to the adapter only for
                        // the keys present.
                        catsAdapter.textPaddingTop = v.getInt("ttp");
                    }

                    if (v.has("trp")) {
                        catsAdapter.textPaddingRight = v.getInt("trp");
                    }

                    if (v.has("tbp")) {
                        catsAdapter.textPaddingBottom = v.getInt("tbp");
                    }

                    if (v.has("tlp")) {
                        catsAdapter.textPaddingLeft = v.getInt("tlp");
                    }

                    if (Constants.FLATTEN_MENU) {
                        // gec is required in flat mode; getInt throws without it.
                        int cols = v.getInt("gec");

                        int widthBound = 0;
                        if (percent) {
                            // In percent mode the width is rloc - lloc percent times the whole
                            // pixels per percent. For example, lloc 5 and rloc 95 on 1920 pixels
                            // give 90 * 19 = 1710. In px mode it is simply rloc - lloc.
                            int widthDiff = 100 - Integer.parseInt(v.getString("lloc")) - (100 - Integer.parseInt(v.getString("rloc")));
                            Log.d("ScrollWidth ", "" + widthDiff);
                            int pixelWidth = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
                            int scrollPixelWidth = widthDiff * (pixelWidth / 100);
                            Log.d("ScrollWidth ", "[" + pixelWidth + "] [" + (pixelWidth / 100) + "] ");
                            Log.d("ScrollWidth ", "" + scrollPixelWidth);
                            int pixelsPerPercent = (pixelWidth / 100);
                            widthBound = pixelsPerPercent * widthDiff;
                        } else {
                            widthBound = v.getInt("rloc") - v.getInt("lloc");
                        }
                        // each cell gets an equal share of 90% of the scroll width
                        catsAdapter.setPixelWidth((widthBound / 100) * 90 / cols);

                        // With 1710 pixels and 6 columns, the cell width above is (1710 / 100) *
                        // 90 / 6 = 17 * 90 / 6 = 255 pixels. Dividing by 100 first drops the
                        // remainder, and a gec of 0 throws ArithmeticException. The grid then uses
                        // the same gec column count.
                        recyclerView.setLayoutManager(new GridLayoutManager(context, cols));
                        // lp, tp, rp and bp are all required here. The padding sits inside the
                        // recycler's constrained box.
                        recyclerView.setPadding(v.getInt("lp"), v.getInt("tp"), v.getInt("rp"), v.getInt("bp"));


                        ConstraintSet constraintSet = new ConstraintSet();
                        constraintSet.clone(baseLayout);

                        // Both START/END and LEFT/RIGHT are connected, so the box is bound in
                        // either layout direction. Every guideline named must exist, or get
                        // returns null and getId throws.
                        constraintSet.connect(recyclerViewId, ConstraintSet.END, guidelinesV.get(v.getString("rloc")).getId(), ConstraintSet.END);
                        constraintSet.connect(recyclerViewId, ConstraintSet.RIGHT, guidelinesV.get(v.getString("rloc")).getId(), ConstraintSet.RIGHT);

                        constraintSet.connect(recyclerViewId, ConstraintSet.START, guidelinesV.get(v.getString("lloc")).getId(), ConstraintSet.START);
                        constraintSet.connect(recyclerViewId, ConstraintSet.LEFT, guidelinesV.get(v.getString("lloc")).getId(), ConstraintSet.LEFT);

                        constraintSet.connect(recyclerViewId, ConstraintSet.TOP, guidelinesH.get(v.getString("tloc")).getId(), ConstraintSet.TOP);
                        constraintSet.connect(recyclerViewId, ConstraintSet.BOTTOM, guidelinesH.get(v.getString("bloc")).getId(), ConstraintSet.BOTTOM);

                        constraintSet.applyTo(baseLayout);

                    } else {
                        // Without flat mode, the categories scroll in one horizontal row that
                        // starts at position 0.
                        HorizontalLayoutManager layoutManager = new HorizontalLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                        recyclerView.setLayoutManager(layoutManager);
                        layoutManager.scrollToPosition(0);

                        ConstraintSet constraintSet = new ConstraintSet();
                        constraintSet.clone(baseLayout);

                        constraintSet.connect(recyclerViewId, ConstraintSet.RIGHT, guidelinesV.get(v.getString("rloc")).getId(), ConstraintSet.RIGHT);
                        constraintSet.connect(recyclerViewId, ConstraintSet.LEFT, guidelinesV.get(v.getString("lloc")).getId(), ConstraintSet.LEFT);

                        constraintSet.connect(recyclerViewId, ConstraintSet.TOP, guidelinesH.get(v.getString("tloc")).getId(), ConstraintSet.TOP);
                        constraintSet.connect(recyclerViewId, ConstraintSet.BOTTOM, guidelinesH.get(v.getString("bloc")).getId(), ConstraintSet.BOTTOM);

                        constraintSet.applyTo(baseLayout);

                        // once laid out, centre the first item and snap scrolling to items
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                // The runnable runs after pending layout, when children exist.
                                // With no first child, as with an empty adapter, nothing is
                                // scrolled and no snap helper is attached.
                                final View v = recyclerView.getChildAt(0);
                                if (v!=null) {
                                    LinearSnapHelper snapHelper = new LinearSnapHelper();

                                    // distance is the gap that would centre the first child. For
                                    // example, a 1600-pixel list and a 400-pixel child give 600,
                                    // applied as scrollBy(-600, 0). The LinearSnapHelper then
                                    // makes flings come to rest with an item centred.
                                    int distance = (recyclerView.getWidth() - v.getWidth()) / 2;
                                    recyclerView.scrollBy(-distance, 0);
                                    snapHelper.attachToRecyclerView(recyclerView);

                                }
                            }
                        });
                    }
                }

            }

            // Focus links are wired from the raw entries after every entry is built.
            handleNavigation(entries, views);

        } catch (Exception e) {
            e.printStackTrace();
        }




    }





    /**
     * Runs the same steps as the CategoryAdapter version, but for a CatsAdapterSettingsAlt. The
     * compiler picks this overload for the VOD and series category screens by the adapter's type.
     * The image type is compared ignoring case here, and the background settings object is created
     * only once per call.
     */
    public static void buildCatsLayout(ConstraintLayout baseLayout, Context context, AppCompatActivity activity, User user, RecyclerView recyclerView, CatsAdapterSettingsAlt catsAdapterSettings, String menuLayout, int recyclerViewId) {


        try {

            Hashtable<String, Object> views = new Hashtable<String, Object>();

            layoutBits = new Hashtable<>();

            JSONObject layout = Constants.CURRENT_DOMAIN.getCustomLayout();

            cb = new CategoryBackground();
            catbg = null;
            cathighlightbg = null;

            String urlroot = null;

            if (layout.has("urlroot")) {
                urlroot = layout.getString("urlroot");
            }

            if (layout.has("categorybackgrounds")) {
                // The same required keys as in the other overload apply: each getString throws if
                // its key is missing.
                catbg = layout.getJSONObject("categorybackgrounds").getString("bgnormal");
                cathighlightbg = layout.getJSONObject("categorybackgrounds").getString("bghighlight");


                if (urlroot != null) {
                    // As before, urlroot is prepended without testing for an absolute address.
                    catbg = urlroot + catbg;
                    cathighlightbg = urlroot + cathighlightbg;
                }

                cb.setBgNormal(catbg);
                cb.setBgHighlight(cathighlightbg);

                if (layout.getJSONObject("categorybackgrounds").getString("width") != null) {
                    cb.setWidth(layout.getJSONObject("categorybackgrounds").getString("width"));
                }

                if (layout.getJSONObject("categorybackgrounds").getString("height") != null) {
                    cb.setHeight(layout.getJSONObject("categorybackgrounds").getString("height"));
                }

                if (layout.getJSONObject("categorybackgrounds").getString("mt") != null) {
                    cb.setMarginTop(layout.getJSONObject("categorybackgrounds").getString("mt"));
                }

                if (layout.getJSONObject("categorybackgrounds").getString("mr") != null) {
                    cb.setMarginRight(layout.getJSONObject("categorybackgrounds").getString("mr"));
                }

                if (layout.getJSONObject("categorybackgrounds").getString("mb") != null) {
                    cb.setMarginBottom(layout.getJSONObject("categorybackgrounds").getString("mb"));
                }

                if (layout.getJSONObject("categorybackgrounds").getString("ml") != null) {
                    cb.setMarginLeft(layout.getJSONObject("categorybackgrounds").getString("ml"));
                }
            }

            JSONArray entries = layout.getJSONArray(menuLayout);

            boolean percent = true;
            if (layout.has("measure") && layout.getString("measure").equals("px")) {
                percent = false;
            }

            Hashtable<String, Guideline> guidelinesH = new Hashtable<String, Guideline>();
            Hashtable<String, Guideline> guidelinesV = new Hashtable<String, Guideline>();

            for (int i = 0; i < entries.length(); i++) {
                JSONObject v = entries.getJSONObject(i);

                if (v.has("go")) {

                    v = layout.getJSONObject(v.getString("type"));
                }

                currentObject = new LayoutItem(v, null, urlroot);

                currentObject.guidelines = addGuides(currentObject, guidelinesH, guidelinesV, percent, baseLayout, context);

                String menuAction = v.getString("type");

                String width = null;
                String height = null;
                String url = null;

                if (v.has("width")) {
                    width = v.getString("width");
                }

                if (v.has("height")) {
                    height = v.getString("height");
                }


                if (v.has("url")) {
                    url = v.getString("url");
                    if (urlroot != null && !url.equals("")) {
                        if (!url.startsWith("http")) {
                            url = String.format("%s%s", urlroot, url);
                        }
                    }
                }

                Guideline l, r, t, b;

                l = t = r = b = null;

                if (v.has("lloc")) {
                    l = guidelinesV.get(v.getString("lloc"));
                }

                if (v.has("tloc")) {
                    t = guidelinesH.get(v.getString("tloc"));
                }

                if (v.has("rloc")) {
                    r = guidelinesV.get(v.getString("rloc"));
                }

                if (v.has("bloc")) {
                    b = guidelinesH.get(v.getString("bloc"));
                }


                handleBasics(guidelinesH, guidelinesV, urlroot, views, v, baseLayout, context, activity, user, entries.getJSONObject(i).has("backgroundcolor")?entries.getJSONObject(i).getString("backgroundcolor"):null);


                if (menuAction.equals("text")) {
                    TextView tv = addTextView(currentObject, context, baseLayout, user, null, views, null, false, false);
                } else if (menuAction.equalsIgnoreCase("image")) {
                    ImageView iv = addImageView(currentObject, context, baseLayout, views);

                    iv.setImageResource(R.drawable.vodblank);

                    catsAdapterSettings.categoryImage1 = iv;

                    views.put(v.getString("name"), iv);
                } else if (menuAction.equals("adapter")) {
                    if (v.has("useicons") && v.getString("useicons").equals("true")) {
                        catsAdapterSettings.useIcons = true;
                    } else {
                        catsAdapterSettings.useIcons = false;
                    }

                    // The remote image root follows the same order as the other overload: the
                    // layout's urlroot, then the entry's "urlRoot", otherwise unchanged.
                    if (v.has("remoteimages") && v.getString("remoteimages").equalsIgnoreCase("true")) {
                        catsAdapterSettings.remoteImages = true;
                        if (urlroot != null) {
                            catsAdapterSettings.remoteImagesRootURL = urlroot;
                        } else if (v.has("urlRoot")) {
                            catsAdapterSettings.remoteImagesRootURL = v.getString("urlRoot");
                        }
                    } else {
                        catsAdapterSettings.remoteImages = false;
                        catsAdapterSettings.remoteImagesRootURL = null;
                    }


                    if (v.has("r")) {
                        catsAdapterSettings.cornerRadius = v.getInt("r");
                    }

                    if (v.has("tcolor")) {
                        try {
                            catsAdapterSettings.textColor = Color.parseColor(v.getString("tcolor"));
                        } catch (Exception e) {
                            ;
                        }
                    }

                    if (v.has("thcolor")) {
                        try {
                            catsAdapterSettings.textHighlightColor = Color.parseColor(v.getString("thcolor"));
                        } catch (Exception e) {
                            ;
                        }
                    }

                    if (v.has("animationduration")) {
                        try {
                            catsAdapterSettings.animationduration = v.getInt("animationduration");
                        } catch (Exception e) {
                            ;
                        }
                    }


                } else if (menuAction.equals("text")) {
                    TextView tv = addTextView(currentObject, context, baseLayout, user, null, views, null, false, false);
                } else if (menuAction.equals("scroll")) {


                    if (v.has("ttp")) {
                        catsAdapterSettings.textPaddingTop = v.getInt("ttp");
                    }

                    if (v.has("trp")) {
                        catsAdapterSettings.textPaddingRight = v.getInt("trp");
                    }

                    if (v.has("tbp")) {
                        catsAdapterSettings.textPaddingBottom = v.getInt("tbp");
                    }

                    if (v.has("tlp")) {
                        catsAdapterSettings.textPaddingLeft = v.getInt("tlp");
                    }

                    if (Constants.FLATTEN_MENU) {
                        int cols = v.getInt("gec");

                        int widthBound = 0;
                        if (percent) {
                            // The same width rule as the other overload applies. For example, lloc
                            // 10 and rloc 90 on 1280 pixels give 80 * 12 = 960, and then (960 /
                            // 100) * 90 / 4 = 9 * 90 / 4 = 202 pixels per cell for 4 columns,
                            // after integer division.
                            int widthDiff = 100 - Integer.parseInt(v.getString("lloc")) - (100 - Integer.parseInt(v.getString("rloc")));
                            Log.d("ScrollWidth ", "" + widthDiff);
                            int pixelWidth = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
                            int scrollPixelWidth = widthDiff * (pixelWidth / 100);
                            Log.d("ScrollWidth ", "[" + pixelWidth + "] [" + (pixelWidth / 100) + "] ");
                            Log.d("ScrollWidth ", "" + scrollPixelWidth);
                            int pixelsPerPercent = (pixelWidth / 100);
                            widthBound = pixelsPerPercent * widthDiff;
                        } else {
                            widthBound = v.getInt("rloc") - v.getInt("lloc");
                        }
                        // each cell gets an equal share of 90% of the scroll width
                        catsAdapterSettings.setPixelWidth((widthBound / 100) * 90 / cols);

                        recyclerView.setLayoutManager(new GridLayoutManager(context, cols));
                        // All four padding keys are required, as in the other overload.
                        recyclerView.setPadding(v.getInt("lp"), v.getInt("tp"), v.getInt("rp"), v.getInt("bp"));


                        ConstraintSet constraintSet = new ConstraintSet();
                        constraintSet.clone(baseLayout);

                        constraintSet.connect(recyclerViewId, ConstraintSet.END, guidelinesV.get(v.getString("rloc")).getId(), ConstraintSet.END);
                        constraintSet.connect(recyclerViewId, ConstraintSet.RIGHT, guidelinesV.get(v.getString("rloc")).getId(), ConstraintSet.RIGHT);

                        constraintSet.connect(recyclerViewId, ConstraintSet.START, guidelinesV.get(v.getString("lloc")).getId(), ConstraintSet.START);
                        constraintSet.connect(recyclerViewId, ConstraintSet.LEFT, guidelinesV.get(v.getString("lloc")).getId(), ConstraintSet.LEFT);

                        constraintSet.connect(recyclerViewId, ConstraintSet.TOP, guidelinesH.get(v.getString("tloc")).getId(), ConstraintSet.TOP);
                        constraintSet.connect(recyclerViewId, ConstraintSet.BOTTOM, guidelinesH.get(v.getString("bloc")).getId(), ConstraintSet.BOTTOM);

                        constraintSet.applyTo(baseLayout);

                    } else {
                        HorizontalLayoutManager layoutManager = new HorizontalLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                        recyclerView.setLayoutManager(layoutManager);
                        layoutManager.scrollToPosition(0);

                        ConstraintSet constraintSet = new ConstraintSet();
                        constraintSet.clone(baseLayout);

                        constraintSet.connect(recyclerViewId, ConstraintSet.RIGHT, guidelinesV.get(v.getString("rloc")).getId(), ConstraintSet.RIGHT);
                        constraintSet.connect(recyclerViewId, ConstraintSet.LEFT, guidelinesV.get(v.getString("lloc")).getId(), ConstraintSet.LEFT);

                        constraintSet.connect(recyclerViewId, ConstraintSet.TOP, guidelinesH.get(v.getString("tloc")).getId(), ConstraintSet.TOP);
                        constraintSet.connect(recyclerViewId, ConstraintSet.BOTTOM, guidelinesH.get(v.getString("bloc")).getId(), ConstraintSet.BOTTOM);

                        constraintSet.applyTo(baseLayout);

                        // once laid out, centre the first item and snap scrolling to items
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                final View v = recyclerView.getChildAt(0);
                                if (v!=null) {
                                    LinearSnapHelper snapHelper = new LinearSnapHelper();

                                    // For example, a 1280-pixel list and a 320-pixel first child
                                    // give a distance of 480, applied as scrollBy(-480, 0).
                                    int distance = (recyclerView.getWidth() - v.getWidth()) / 2;
                                    recyclerView.scrollBy(-distance, 0);
                                    snapHelper.attachToRecyclerView(recyclerView);

                                }
                            }
                        });
                    }
                }

            }

            handleNavigation(entries, views);

        } catch (Exception e) {
            e.printStackTrace();
        }




    }





    /**
     * Replaces the class-wide user, which is shared by every caller until the next call. The
     * builders above use their own user parameter instead.
     */
    public static void setUser(User user) {
        MenuLayoutBuilder2.user = user;
    }

}
