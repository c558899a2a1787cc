/*
 * Builds Android screens at run time from the current domain's custom-layout JSON, placing each
 * described element on a ConstraintLayout against guidelines named by the entry's lloc, tloc, rloc
 * and bloc values. Each view builder runs the same pass: read its section's array, swap "go"
 * entries for the top-level object they name, create guides, prefix relative urls with urlroot,
 * pass shared element types to handleBasics, build its own types, then link focus with
 * handleNavigation once every view exists. Builders also write static styling fields and
 * Constants, and configure the adapters or view holders they are given. Most builders print an
 * error and stop early, keeping whatever they had stored up to that point.
 */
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
import android.view.ViewGroup;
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
import androidx.recyclerview.widget.SnapHelper;

import java.util.Hashtable;

import net.mivitia.smv.utility.Constants;

import org.json.JSONArray;
import org.json.JSONObject;

import app.media.player.R;
import app.client.tv.ui.common.SearchAllActivity;
import app.media.player.favourites.FavouritesActivity;
import app.media.player.core.epg.NewEpgActivity;
import app.media.player.core.epg.NewEpgSettings;
import app.media.player.core.ui.NetworkStatus;
import app.media.player.core.ui.SettingsActivity;
import app.media.player.catchup.ui.CatchUpActivity;
import app.media.player.multiscreen.ui.MultiScreenActivity;
import app.media.player.series.ui.SeriesListActivity;
import app.media.player.series.ui.SeriesActivity;
import app.media.player.series.ui.DelayedSetupHost;
import app.media.player.series.models.SeriesHeader;
import app.media.player.series.models.SeriesItem;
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
 * Holds only static state and methods. Every view build except the old EPG one replaces
 * LayoutBuilder.layoutBits, and builders overwrite the static fields below, so only the most
 * recent build's values are held.
 */
public class MenuLayoutBuilder extends LayoutBuilder {




    /**
     * Cell height for image grids, taken from a recycler entry's cellh. It is -1 until such an
     * entry is built. After that it keeps the last value written, across screens too, because no
     * builder resets it.
     */
    public static int gridRecyclerHeight = -1;
    /**
     * Text-size counterpart of gridRecyclerHeight, taken from textsize. It has the same -1 start
     * and the same rule that the last write wins.
     */
    public static int gridRecyclerTextSize = -1;
    public static int cornerRadius;
    /**
     * Category background settings. Each category build replaces this with a new instance and
     * fills it only when the layout has a categorybackgrounds block, so an unfilled instance means
     * none was configured.
     */
    public static CategoryBackground cb;

    /**
     * Normal and highlighted category background urls. They are cleared to null at the start of
     * each category build. Whenever a root exists they are prefixed with urlroot, without the http
     * check that element urls get.
     */
    public static String cathighlightbg;
    public static String catbg;

    /**
     * Set only through setUser. The builders take a user parameter of the same name, which shadows
     * this field inside them.
     */
    private static User user;

    public static void setUser(User user) {
        MenuLayoutBuilder.user = user;
    }

    /**
     * Builds the home menu and returns its views keyed by feature name (tv, vod, clock and so on),
     * or by the entry's name for text and image entries. The same table is the lookup
     * handleNavigation uses for focus links. Entries whose type matches no branch, or whose
     * feature flag in Constants is off, get guides but no view.
     */
    public static Hashtable<String,Object> buildMainMenu(ConstraintLayout cl, Context cx, AppCompatActivity act, User user) {
        Hashtable<String,Object> m = new Hashtable<>();
        try {
            LayoutBuilder.layoutBits = new Hashtable<>();
            //get metrics
            DisplayMetrics metrics = cx.getResources().getDisplayMetrics();
            // Width in dp is pixels divided by density. For example, 1080 px at density 3.0 gives
            // 360 dp, which is below 750, so custommenus is used if it exists; 1920 px at density
            // 1.0 gives 1920 dp, which selects custommenu.
            float dpWidth = metrics.widthPixels / metrics.density;
            // verticalCenter is half the screen width in pixels, not dp: 1080 px gives 540.
            verticalCenter = (metrics.widthPixels/2f);
            Log.d("DISPLAYWIDTH", String.format("%s", dpWidth));

            // Records which optional sections the layout defines. Only has() is checked, so an
            // empty or malformed section still sets its flag. The flags are refreshed only on a
            // home-menu build.
            JSONObject customLayout = Constants.CURRENT_DOMAIN.getCustomLayout();
            hasVodCats = customLayout.has("vodcats");
            hasVodContentList = customLayout.has("vodcontent");
            hasVodDetail = customLayout.has("voddetail");
            hasSeriesCats = customLayout.has("seriescats");
            hasSeriesContentList = customLayout.has("seriescontentlist");
            hasSeriesOverviewList = customLayout.has("seriesoverviewlist");
            hasSeriesDetail = customLayout.has("seriesdetail");
            hasLiveCats = customLayout.has("livecats");
            hasnewepg = customLayout.has("newepg");
            hasoldepg = customLayout.has("oldepg");
            hasSearchAll = customLayout.has("allsearch");
            hasFavourites = customLayout.has("favs");

            // When present, urlroot is prefixed to relative element urls further down.
            String urlRoot = null;
            boolean percentMeasure = true;
            if(customLayout.has("urlroot")) urlRoot = customLayout.getString("urlroot");
            JSONArray ja;
            // custommenus is chosen only when it exists. Otherwise custommenu must exist, or
            // getJSONArray throws and the method returns the still-empty table.
            if(dpWidth < 750f && customLayout.has("custommenus")) ja = customLayout.getJSONArray("custommenus");
            else ja = customLayout.getJSONArray("custommenu");
            // Any measure value other than exactly "px" keeps percentage mode. That mode decides
            // how addGuides reads the guide values.
            if(customLayout.has("measure")) {
                if(customLayout.getString("measure").equals("px")) {
                    percentMeasure = false;
                }
            }
            // Guides are looked up by the raw lloc/rloc strings (vertical) and tloc/bloc strings
            // (horizontal), so entries that give the same value resolve to the same table entry.
            Hashtable<String, Guideline> horizontalGuides = new Hashtable<>();
            Hashtable<String, Guideline> verticalGuides = new Hashtable<>();
            for(int i=0;i<ja.length();i++) {
                JSONObject o = ja.getJSONObject(i);


                // An entry carrying "go" is only a reference: its type names a top-level object,
                // which replaces it for placement and type. Keys such as backgroundcolor and
                // vpnonurl are still read from the referencing entry, and handleNavigation also
                // sees the referencing entry, not the resolved one.
                if(o.has("go")) {
                    o = customLayout.getJSONObject(o.getString("type"));
                }
                // Guides are created per entry before the lookups below, so an entry can use
                // guides it defines itself as well as guides from earlier entries.
                addGuides(o, horizontalGuides, verticalGuides, percentMeasure, cl, cx);


                String type = o.getString("type");
                String hType = null;
                if(o.has("htype")) {
                    hType = o.getString("htype");
                }
                String w = null;
                if(o.has("width")) w = o.getString("width");
                String h = null;
                if(o.has("height")) h = o.getString("height");
                // An empty url stays empty, and a url starting with "http" (which covers https as
                // well) is left as is. Any other url gets the root prepended: root "skin/" with
                // "tv.png" gives "skin/tv.png". A url of only spaces is not empty, so it is
                // prefixed too.
                String url = null;
                if(o.has("url")) {
                    url = o.getString("url");
                    if(urlRoot!=null) {
                        if(!url.equals("")) {
                            if(!url.startsWith("http")) {
                                url = urlRoot + url;
                            }
                        }
                    }
                }

                // A missing key, or a name with no guide, leaves the anchor null, and the helpers
                // receive null for that side.
                Guideline gll = null;
                if(o.has("lloc")) {
                    gll = verticalGuides.get(o.getString("lloc"));
                }
                Guideline gtl = null;
                if(o.has("tloc")) {
                    gtl = horizontalGuides.get(o.getString("tloc"));
                }
                Guideline glr = null;
                if(o.has("rloc")) {
                    glr = verticalGuides.get(o.getString("rloc"));
                }
                Guideline glb = null;
                if(o.has("bloc")) {
                    glb = horizontalGuides.get(o.getString("bloc"));
                }


                // In this menu w and h default to null, and Integer.parseInt(null) throws. Icon
                // entries must therefore give a numeric width and height, or the whole build
                // stops. If a feature's LAF_SHOW flag is off, its entry falls through the later
                // tests, none of which match its type, so it is skipped.
                if(Constants.LAF_SHOW_TV && type.equals("tv")) {
                    // The three booleans after the guides are the reload, logout and message
                    // flags, in the order custom entries fill them from triggerreload,
                    // triggerlogout and motd. The class argument is the screen linked to the icon.
                    m.put("tv", addMainIconImage(Integer.parseInt(w), Integer.parseInt(h), url, TvCategoriesActivity.class, cl, gll, gtl, false, false, false, cx, act, user, hType, o, m));

                }
                else if(Constants.LAF_SHOW_VOD && type.equals("vod")) {
                    m.put("vod", addMainIconImage(Integer.parseInt(w), Integer.parseInt(h), url, VodCategoriesActivity.class, cl, gll, gtl, false, false, false, cx, act, user, hType, o, m));

                }
                else if(Constants.LAF_SHOW_SERIES && type.equals("series")) {
                    m.put("series", addMainIconImage(Integer.parseInt(w), Integer.parseInt(h), url, SeriesActivity.class, cl, gll, gtl, false, false, false, cx, act, user, hType, o, m));

                }
                else if(type.equals("motd")) {
                    // A message entry with no image url, or only spaces, becomes a message box.
                    // backgroundcolor is read from the raw array entry, so with "go" it comes from
                    // the referencing entry, and getString throws if that entry lacks it.
                    if(url==null || url.trim().length()<1) {
                        m.put("motd", addMainMessageBox(cl, gll, gtl, ja.getJSONObject(i).getString("backgroundcolor"), cx, user, m, o, glr, glb));
                    }
                    else {
                        // With an image url, the message is shown as an icon with the message flag
                        // set and no target screen.
                        m.put("motd", addMainIconImage(Integer.parseInt(w), Integer.parseInt(h), url, null, cl, gll, gtl, false, false, true, cx, act, user, hType, o, m));
                    }
                }
                else if(Constants.LAF_SHOW_SPORTS && type.equals("sports")) {
                    m.put("sports", addMainIconImage(Integer.parseInt(w), Integer.parseInt(h), url, SportsActivity.class, cl, gll, gtl, false, false, false, cx, act, user, hType, o, m));

                }
                else if(type.equals("searchall")) {
                    // This test reads the raw url trimmed, not the prefixed one, and it throws if
                    // the entry has no url key. A blank url gives an inline search box stored as
                    // searchalltxt; otherwise an icon opening SearchAllActivity is stored as
                    // searchall.
                    if(o.getString("url").trim().length()==0) {
                        m.put("searchalltxt", addSearchView(Integer.parseInt(w), Integer.parseInt(h), cx, cl, gll, gtl, null, user, null, null, null, null, null, o, m, null, true, true,glr, glb));
                    }
                    else m.put("searchall", addMainIconImage(Integer.parseInt(w), Integer.parseInt(h), url, SearchAllActivity.class, cl, gll, gtl, false, false, false, cx, act, user, hType, o, m));
                }
                else if(type.equals("favs")) {
                    m.put("favs", addMainIconImage(Integer.parseInt(w), Integer.parseInt(h), url, FavouritesActivity.class, cl, gll, gtl, false, false, false, cx, act, user, hType, o, m));

                }
                else if(Constants.LAF_SHOW_CATCH_UP && type.equals("catchup")) {
                    m.put("catchup", addMainIconImage(Integer.parseInt(w), Integer.parseInt(h), url, CatchUpActivity.class, cl, gll, gtl, false, false, false, cx, act, user, hType, o, m));
                }
                else if(type.equals("reload")) {
                    // The reload and logout icons both pass CatchUpActivity as their class. What
                    // sets them apart is the reload or logout flag.
                    m.put("reload", addMainIconImage(Integer.parseInt(w), Integer.parseInt(h), url, CatchUpActivity.class, cl, gll, gtl, true, false, false, cx, act, user, hType, o, m));
                }
                else if(Constants.LAF_SHOW_CONFIG && type.equals("settings")) {
                    m.put("settings", addMainIconImage(Integer.parseInt(w), Integer.parseInt(h), url, SettingsActivity.class, cl, gll, gtl, false, false, false, cx, act, user, hType, o, m));

                }
                else if(type.equals("logout")) {
                    m.put("logout", addMainIconImage(Integer.parseInt(w), Integer.parseInt(h), url, CatchUpActivity.class, cl, gll, gtl, false, true, false, cx, act, user, hType, o, m));
                }
                else if(Constants.LAF_SHOW_MULTISCREEN && (Integer.parseInt(user.getMax_connections())>1 && type.equals("multi"))) {
                    m.put("multi", addMainIconImage(Integer.parseInt(w), Integer.parseInt(h), url, MultiScreenActivity.class, cl, gll, gtl, false, false, false, cx, act, user, hType, o, m));
                }
                else if(type.equals("logo")) {
                    // addLogo receives the prefixed url, the root and the table, and does its own
                    // storing; nothing is put into the table here.
                    addLogo(o, url, urlRoot, m, w, h, cl, gll, gtl,  false, false, false, cx, act, user, hType);
                }
                else if(type.equals("clock")) {
                    // getClockVars must return at least four strings, which are passed in order to
                    // the clock builder.
                    String[] sData = getClockVars(o);
                    m.put("clock", addTextClock(cx, gll, gtl, cl, sData[0], sData[1], sData[2], sData[3], o, m));
                }
                else if(type.equals("ad1")) {
                    m.put("ad1", addMainIconImage(Integer.parseInt(w), Integer.parseInt(h), url, null, cl, gll, gtl, false, false, false, cx, act, user, hType, o, m));
                }
                else if(type.equals("ad2")) {
                    m.put("ad2", addMainIconImage(Integer.parseInt(w), Integer.parseInt(h), url, null, cl, gll, gtl, false, false, false,  cx, act, user, hType, o, m));
                }
                else if(type.equals("vpn")) {
                    // If the raw entry has vpnonurl and the network reports connected, that url
                    // replaces the icon url. It is used as written, without the urlroot prefix.
                    if(ja.getJSONObject(i).has("vpnonurl")) {
                        if(NetworkStatus.isConnected()) {
                            url = ja.getJSONObject(i).getString("vpnonurl");
                        }
                    }
                    m.put("vpn", addMainIconImage(Integer.parseInt(w), Integer.parseInt(h), url, NetworkStatus.class, cl, gll, gtl, false, false, false, cx, act, user, hType, o, m));
                }
                else if(type.equals("text")) {
                    // Text and image entries are keyed by their name, which lets them serve as
                    // focus targets. A repeated name makes the table keep only the later view.
                    m.put(o.getString("name"), addText(o, w, h, cx, cl, gll, gtl, user, m, null, null, null, null));
                }
                else if(type.equals("image")) {
                    m.put(o.getString("name"), addImageView(Integer.parseInt(w), Integer.parseInt(h), cx, cl, gll, gtl, url, o, m));
                }
                else if(type.equals("custom")) {
                    // The class is loaded through the context's class loader. If loading fails,
                    // the error is printed, c stays null, and the icon is still created with no
                    // target class.
                    Class c = null;
                    if(o.has("classname")) {
                        try {
                            String className = o.getString("classname");
                            ClassLoader classLoader = cx.getClassLoader();
                            c = classLoader.loadClass(className);
                        }
                        catch(Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Only the exact string "1" turns each of these flags on; any other value
                    // leaves it off.
                    boolean reloadTrigger = o.has("triggerreload") && (o.getString("triggerreload").equals("1"));
                    boolean logoutTrigger = o.has("triggerlogout") && (o.getString("triggerlogout").equals("1"));
                    boolean isMotd = o.has("motd") && (o.getString("motd").equals("1"));

                    // The view returned for a custom entry is not put into the table here.
                    addMainIconImage(Integer.parseInt(w), Integer.parseInt(h), url, c, cl, gll, gtl, reloadTrigger, logoutTrigger, isMotd, cx, act, user, hType, o, m);

                }
                else if(type.equals("scrollmenu")) {
                    // scrollmenu needs bloc and rloc: getString throws without them and ends the
                    // build. The guides they name are passed as the bottom and right anchors.
                    m.put("scrollmenu", addScrollingMenu(o, cx, cl, gll, gtl, horizontalGuides.get(o.getString("bloc")), verticalGuides.get(o.getString("rloc")), user));
                }
            }
            // This runs after the loop, so entries can link focus to views created later in the
            // array.
            handleNavigation(ja,m);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return m;
    }

    /**
     * Favourites version of the home menu. It reads favs, or favss below 750 dp when that key
     * exists, and builds the same element types. It then replaces the click handlers of the tv,
     * vod and series icons so they open list screens with a favourites extra. It does not set the
     * section flags and returns nothing.
     */
    public static void buildFavouritesMenu(ConstraintLayout cl, Context cx, AppCompatActivity act, User user) {
        try {
            LayoutBuilder.layoutBits = new Hashtable<>();
            //get metrics
            DisplayMetrics metrics = cx.getResources().getDisplayMetrics();
            float dpWidth = metrics.widthPixels / metrics.density;
            verticalCenter = (metrics.widthPixels/2f);
            Log.d("DISPLAYWIDTH", String.format("%s", dpWidth));
            JSONObject customLayout = Constants.CURRENT_DOMAIN.getCustomLayout();

            // The view table stays local: it serves handleNavigation only, so callers cannot reach
            // these views through this method.
            Hashtable<String,Object> m = new Hashtable<>();

            String urlRoot = null;
            boolean percentMeasure = true;
            if(customLayout.has("urlroot")) urlRoot = customLayout.getString("urlroot");
            JSONArray ja;
            // Same 750 dp threshold as the home menu. favs must exist when favss is not used, or
            // the build stops before placing anything.
            if(dpWidth<750f && customLayout.has("favss")) ja = customLayout.getJSONArray("favss");
            else ja = customLayout.getJSONArray("favs");

            if(customLayout.has("measure")) {
                if(customLayout.getString("measure").equals("px")) {
                    percentMeasure = false;
                }
            }
            Hashtable<String, Guideline> horizontalGuides = new Hashtable<>();
            Hashtable<String, Guideline> verticalGuides = new Hashtable<>();
            for(int i=0;i<ja.length();i++) {
                JSONObject o = ja.getJSONObject(i);
                if(o.has("go")) {
                    o = customLayout.getJSONObject(o.getString("type"));
                }
                addGuides(o, horizontalGuides, verticalGuides, percentMeasure, cl, cx);


                String type = o.getString("type");
                String hType = null;
                if(o.has("htype")) {
                    hType = o.getString("htype");
                }
                String w = null;
                if(o.has("width")) w = o.getString("width");
                String h = null;
                if(o.has("height")) h = o.getString("height");

                String url = null;
                if(o.has("url")) {
                    url = o.getString("url");
                    if(urlRoot!=null) {
                        if(!url.equals("")) {
                            if(!url.startsWith("http")) {
                                url = urlRoot + url;
                            }
                        }
                    }
                }

                Guideline gll = null;
                // Only the left and top guides are resolved in this menu, so elements here get no
                // right or bottom anchor, apart from scrollmenu, which looks its own up.
                if(o.has("lloc")) gll = verticalGuides.get(o.getString("lloc"));
                Guideline gtl = null;
                if(o.has("tloc")) gtl = horizontalGuides.get(o.getString("tloc"));


                if(Constants.LAF_SHOW_TV && type.equals("tv")) {
                    // setOnClickListener replaces any handler the icon already had, so the
                    // favourites target wins over the class passed to the icon helper. The cast
                    // needs that helper to have returned an ImageView.
                    m.put("tv", addMainIconImage(Integer.parseInt(w), Integer.parseInt(h), url, TvCategoriesActivity.class, cl, gll, gtl, false, false, false, cx, act, user, hType, o, m));
                    ((ImageView) m.get("tv")).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = null;
                            ConfigStore configStore = new ConfigStore();
                            // The EPG screen is chosen when the icon is clicked, not at build
                            // time. Only the exact config value "on" opens NewEpgActivity; null or
                            // any other value opens OldEpgActivity. Either way the user and
                            // favourites="true" are passed.
                            String epg = configStore.retrieveConfigItem("config_tvnewepg");
                            if(epg==null || !epg.equals("on")) {
                                i = new Intent(cx, OldEpgActivity.class);
                            }
                            else{
                                i = new Intent(cx, NewEpgActivity.class);
                            }
                            i.putExtra("user", user);
                            i.putExtra("favourites", "true");
                            cx.startActivity(i);
                        }
                    });
                }
                else if(Constants.LAF_SHOW_VOD && type.equals("vod")) {
                    m.put("vod", addMainIconImage(Integer.parseInt(w), Integer.parseInt(h), url, VodCategoriesActivity.class, cl, gll, gtl, false, false, false, cx, act, user, hType, o, m));
                    ((ImageView) m.get("vod")).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The favourites vod icon opens VodListActivity directly, not the
                            // categories screen given when the icon was built.
                            Intent i = new Intent(cx, VodListActivity.class);
                            i.putExtra("user", user);
                            i.putExtra("favourites", "true");
                            cx.startActivity(i);
                        }
                    });
                }
                else if(Constants.LAF_SHOW_SERIES && type.equals("series")) {
                    m.put("series", addMainIconImage(Integer.parseInt(w), Integer.parseInt(h), url, SeriesActivity.class, cl, gll, gtl, false, false, false, cx, act, user, hType, o, m));
                    ((ImageView) m.get("series")).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The favourites series icon opens SeriesListActivity with the same
                            // two extras.
                            Intent i = new Intent(cx, SeriesListActivity.class);
                            i.putExtra("user", user);
                            i.putExtra("favourites", "true");
                            cx.startActivity(i);
                        }
                    });
                }
                else if(type.equals("motd")) {
                    if(url==null || url.trim().length()<1) {
                        // The message box gets no right or bottom guide here, unlike on the home
                        // menu.
                        m.put("motd", addMainMessageBox(cl, gll, gtl, ja.getJSONObject(i).getString("backgroundcolor"), cx, user, m, o, null, null));
                    }
                    else {
                        m.put("motd", addMainIconImage(Integer.parseInt(w), Integer.parseInt(h), url, null, cl, gll, gtl, false, false, true, cx, act, user, hType, o, m));
                    }
                }
                else if(Constants.LAF_SHOW_SPORTS && type.equals("sports")) {
                    m.put("sports", addMainIconImage(Integer.parseInt(w), Integer.parseInt(h), url, SportsActivity.class, cl, gll, gtl, false, false, false, cx, act, user, hType, o, m));

                }
                else if(type.equals("searchall")) {
                    // Here searchall is always an icon; there is no inline search box for a blank
                    // url as on the home menu.
                    m.put("searchall", addMainIconImage(Integer.parseInt(w), Integer.parseInt(h), url, SearchAllActivity.class, cl, gll, gtl, false, false, false, cx, act, user, hType, o, m));
                }
                else if(type.equals("favs")) {
                    m.put("favs", addMainIconImage(Integer.parseInt(w), Integer.parseInt(h), url, FavouritesActivity.class, cl, gll, gtl, false, false, false, cx, act, user, hType, o, m));
                }
                else if(Constants.LAF_SHOW_CATCH_UP && type.equals("catchup")) {
                    m.put("catchup", addMainIconImage(Integer.parseInt(w), Integer.parseInt(h), url, CatchUpActivity.class, cl, gll, gtl, false, false, false, cx, act, user, hType, o, m));
                }
                else if(type.equals("reload")) {
                    m.put("reload", addMainIconImage(Integer.parseInt(w), Integer.parseInt(h), url, CatchUpActivity.class, cl, gll, gtl, true, false, false, cx, act, user, hType, o, m));
                }
                else if(Constants.LAF_SHOW_CONFIG && type.equals("settings")) {
                    m.put("settings", addMainIconImage(Integer.parseInt(w), Integer.parseInt(h), url, SettingsActivity.class, cl, gll, gtl, false, false, false, cx, act, user, hType, o, m));

                }
                else if(type.equals("logout")) {
                    m.put("logout", addMainIconImage(Integer.parseInt(w), Integer.parseInt(h), url, CatchUpActivity.class, cl, gll, gtl, false, true, false, cx, act, user, hType, o, m));
                }
                else if(Constants.LAF_SHOW_MULTISCREEN && (Integer.parseInt(user.getMax_connections())>1 && type.equals("multi"))) {
                    m.put("multi", addMainIconImage(Integer.parseInt(w), Integer.parseInt(h), url, MultiScreenActivity.class, cl, gll, gtl, false, false, false, cx, act, user, hType, o, m));
                }
                else if(type.equals("logo")) {
                    addLogo(o, url, urlRoot, m, w, h, cl, gll, gtl,  false, false, false, cx, act, user, hType);
                }
                else if(type.equals("clock")) {
                    String[] sData = getClockVars(o);
                    m.put("clock", addTextClock(cx, gll, gtl, cl, sData[0], sData[1], sData[2], sData[3], o, m));
                }
                else if(type.equals("ad1")) {
                    m.put("ad1", addMainIconImage(Integer.parseInt(w), Integer.parseInt(h), url, null, cl, gll, gtl, false, false, false, cx, act, user, hType, o, m));
                }
                else if(type.equals("ad2")) {
                    m.put("ad2", addMainIconImage(Integer.parseInt(w), Integer.parseInt(h), url, null, cl, gll, gtl, false, false, false,  cx, act, user, hType, o, m));
                }
                else if(type.equals("vpn")) {
                    // Same as the home menu: vpnonurl from the raw entry replaces the url when
                    // connected, without the root prefix.
                    if(ja.getJSONObject(i).has("vpnonurl")) {
                        if(NetworkStatus.isConnected()) {
                            url = ja.getJSONObject(i).getString("vpnonurl");
                        }
                    }
                    m.put("vpn", addMainIconImage(Integer.parseInt(w), Integer.parseInt(h), url, NetworkStatus.class, cl, gll, gtl, false, false, false, cx, act, user, hType, o, m));
                }
                else if(type.equals("text")) {
                    m.put(o.getString("name"), addText(o, w, h, cx, cl, gll, gtl, user, m, null, null, null, null));
                }
                else if(type.equals("image")) {
                    m.put(o.getString("name"), addImageView(Integer.parseInt(w), Integer.parseInt(h), cx, cl, gll, gtl, url, o, m));
                }
                else if(type.equals("custom")) {
                    Class c = null;
                    if(o.has("classname")) {
                        try {
                            String className = o.getString("classname");
                            ClassLoader classLoader = cx.getClassLoader();
                            c = classLoader.loadClass(className);
                        }
                        catch(Exception e) {
                            e.printStackTrace();
                        }
                    }

                    boolean reloadTrigger = o.has("triggerreload") && (o.getString("triggerreload").equals("1"));
                    boolean logoutTrigger = o.has("triggerlogout") && (o.getString("triggerlogout").equals("1"));
                    boolean isMotd = o.has("motd") && (o.getString("motd").equals("1"));

                    // As on the home menu, a custom icon is built but not stored under a key here.
                    addMainIconImage(Integer.parseInt(w), Integer.parseInt(h), url, c, cl, gll, gtl, reloadTrigger, logoutTrigger, isMotd, cx, act, user, hType, o, m);

                }
                else if(type.equals("scrollmenu")) {
                    m.put("scrollmenu", addScrollingMenu(o, cx, cl, gll, gtl, horizontalGuides.get(o.getString("bloc")), verticalGuides.get(o.getString("rloc")), user));
                }
            }
            // Links focus only among views stored in the local table.
            handleNavigation(ja,m);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Live categories use the CategoryAdapter overload and bind to the recycler with id
     * tvCategories.
     */
    public static void buildLiveCatsLayout(ConstraintLayout cl, Context cx, AppCompatActivity act, User user, RecyclerView rv, CategoryAdapter adapter) {

        buildCatsLayout(cl, cx, act, user, rv, adapter, "livecats", R.id.tvCategories);
    }

    /**
     * VOD and series categories use the CatsAdapterSettingsAlt overload, each with its own section
     * key and recycler id.
     */
    public static void buildVODCatsLayout(ConstraintLayout cl, Context cx, AppCompatActivity act, User user, RecyclerView rv, CatsAdapterSettingsAlt catsAdapter) {

        buildCatsLayout(cl, cx, act, user, rv, catsAdapter, "vodcats", R.id.vodCategories);

    }

    public static void buildSeriesCatsLayout(ConstraintLayout cl, Context cx, AppCompatActivity act, User user, RecyclerView rv, CatsAdapterSettingsAlt catsAdapter) {

        buildCatsLayout(cl, cx, act, user, rv, catsAdapter, "seriescats", R.id.seriescategories);
    }

    /**
     * Both content list builders share one implementation and differ only in section key, recycler
     * id and adapter.
     */
    public static Hashtable<String,Object> buildVODContentListLayout(ConstraintLayout cl, Context cx, AppCompatActivity act, User user, RecyclerView rv, VodContentAdapter contentAdapter) {

        return buildGenericContentListLayout(cl, cx, act, user, rv, "vodcontent", R.id.vodMoviesList, contentAdapter);

    }

    public static Hashtable<String,Object> buildSeriesContentListLayout(ConstraintLayout cl, Context cx, AppCompatActivity act, User user, RecyclerView rv, SeriesContentAdapter contentAdapter) {

        return buildGenericContentListLayout(cl, cx, act, user, rv, "seriescontentlist", R.id.vw_seriesList, contentAdapter);

    }

    /**
     * Builds a content list screen from the section named by sectionKey. Only the views a caller
     * interacts with go into the returned table. All elements also go into m, which backs
     * containers and focus links.
     */
    public static Hashtable<String,Object> buildGenericContentListLayout(ConstraintLayout cl, Context cx, AppCompatActivity act, User user, RecyclerView rv, String sectionKey, int viewid, RecyclerView.Adapter adapter) {
        Hashtable<String,Object> views = new Hashtable<>();
        LayoutBuilder.layoutBits = new Hashtable<>();
        try {
            Hashtable<String,Object> m = new Hashtable<>();
            JSONObject customLayout = Constants.CURRENT_DOMAIN.getCustomLayout();
            String urlRoot = null;
            if(customLayout.has("urlroot")) urlRoot = customLayout.getString("urlroot");
            // getJSONArray throws if the section is missing, and the caller then gets the empty
            // views table.
            JSONArray ja = customLayout.getJSONArray(sectionKey);

            boolean percentMeasure = true;
            if(customLayout.has("measure")) {
                if(customLayout.getString("measure").equals("px")) {
                    percentMeasure = false;
                }
            }
            Hashtable<String, Guideline> horizontalGuides = new Hashtable<>();
            Hashtable<String, Guideline> verticalGuides = new Hashtable<>();
            for(int i=0;i<ja.length();i++) {
                JSONObject o = ja.getJSONObject(i);

                if(o.has("go")) {
                    o = customLayout.getJSONObject(o.getString("type"));
                }

                addGuides(o, horizontalGuides, verticalGuides, percentMeasure, cl, cx);


                String type = o.getString("type");
                // Width and height default to "0" here, so entries without them still parse and
                // get zero sizes instead of stopping the build.
                String w = "0";
                if(o.has("width")) w = o.getString("width");
                String h = "0";
                if(o.has("height")) h = o.getString("height");
                String url = null;
                if(o.has("url")) {
                    url = o.getString("url");
                    if(urlRoot!=null) {
                        if(!url.equals("")) {
                            if(!url.startsWith("http")) {
                                url = urlRoot + url;
                            }
                        }
                    }
                }
                Guideline gll = null;
                if(o.has("lloc")) gll = verticalGuides.get(o.getString("lloc"));
                Guideline gs = null;
                if(o.has("tloc")) gs = horizontalGuides.get(o.getString("tloc"));
                Guideline gle = null;
                if(o.has("rloc")) gle = verticalGuides.get(o.getString("rloc"));
                Guideline ge = null;
                if(o.has("bloc")) ge = horizontalGuides.get(o.getString("bloc"));


                // handleBasics runs for every entry before the type switch. It builds containers,
                // message, logout, logo, clock and ad entries, and it catches its own errors, so a
                // bad shared entry does not stop this loop. backgroundcolor comes from the raw
                // array entry.
                handleBasics(horizontalGuides, verticalGuides, urlRoot, m, o, cl, cx, act, user, ja.getJSONObject(i).has("backgroundcolor") ? ja.getJSONObject(i).getString("backgroundcolor"): null);

                if(type.equals("text")) {
                    m.put(o.getString("name"), addText(o, w, h, cx, cl, gll, gs, user, m, null, null, null, null));
                }
                else if(type.equals("image")) {
                    m.put(o.getString("name"), addImageView(Integer.parseInt(w), Integer.parseInt(h), cx, cl, gll, gs, url, o, m));
                }
                else if(type.equals("recycler")) {
                    // addRecyclerView anchors the recycler to all four guides. requestLayout only
                    // schedules a layout pass; it does not measure now, so the width read below is
                    // whatever was last measured.
                    RecyclerView rvMain = addRecyclerView(cx, o, cl, m, gll, gs, gle, ge);
                    rvMain.getParent().requestLayout();
                    int gridCols = 5;
                    // These are static writes that outlive this screen, and every recycler entry
                    // that carries the keys overwrites them.
                    if(o.has("cellh")) gridRecyclerHeight = o.getInt("cellh");
                    if(o.has("textsize")) gridRecyclerTextSize = o.getInt("textsize");
                    // gec overrides the default of 5. getInt throws when the key is missing or
                    // non-numeric, which keeps 5. A numeric string such as "4" is accepted.
                    try {
                        gridCols = o.getInt("gec");
                    }
                    catch(Exception e) {
                    }


                    try {
                        if(o.has("imwidth")) {

                            int width = o.getInt("imwidth");

                            // without an explicit column count, fit as many images as the width allows
                            if(!o.has("gec") && rvMain.getWidth() >= width) {
                                // Example: a 1200 px wide recycler with imwidth 240 gives 5
                                // columns. The width is read at this point in the build: a
                                // recycler not laid out yet, or narrower than one image, keeps
                                // the current column count. If imwidth is 0, the division throws
                                // and the outer catch keeps it too.
                                gridCols = rvMain.getWidth()/width;

                                try {
                                    Log.d("RV Width", String.format("[%s]", rvMain.getWidth()));
                                }
                                catch(Exception e) {

                                }
                            }

                        }


                    }
                    catch(Exception e) {

                    }

                    // The chosen column count is fixed here and is not recalculated after layout.
                    rvMain.setLayoutManager(new ImageGridLayoutManager(cx, gridCols));
                    // The recycler is returned under its entry name.
                    views.put(o.getString("name"), rvMain);
                }

                else if(type.equals("search")) {


                    // The left and right percentages reduce to rloc minus lloc. With lloc 10 and
                    // rloc 60: 90 − 40 = 50 percent. At 1920 px, integer division makes one
                    // percent 19 px rather than 19.2, so the maximum width is 950 px.
                    int vw = 100 - Integer.parseInt(o.getString("lloc"));
                    int vw2 = 100 - Integer.parseInt(o.getString("rloc"));
                    int vw3 = vw - vw2;

                    int screenWidth = cx.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
                    int percent = screenWidth/100;
                    int actualWidth = vw3 * percent;


                   // The search box is anchored only at top and start; its width is capped by
                   // setMaxWidth, not by a right guide.
                   SearchView sw = new SearchView(cx);
                    sw.setId(View.generateViewId());

                    sw.setBackground(ContextCompat.getDrawable(cx, R.drawable.rounded_searchbox));
                    sw.setFocusable(true);
                    sw.setIconifiedByDefault(false);
                    sw.setMaxWidth(actualWidth);

                    cl.addView(sw);

                    // clone captures the constraints children already have, so applying the set
                    // adds these two connections on top of them. The tloc and lloc guides must
                    // exist, or get returns null and getId throws.
                    ConstraintSet cs = new ConstraintSet();
                    cs.clone(cl);
                    cs.connect(sw.getId(), ConstraintSet.TOP, horizontalGuides.get(o.getString("tloc")).getId(), ConstraintSet.TOP);
                    cs.connect(sw.getId(), ConstraintSet.START, verticalGuides.get(o.getString("lloc")).getId(), ConstraintSet.START);


                    cs.applyTo(cl);

                    m.put("search", sw);
                    views.put("search", sw);
                }

                else if(type.equals("sortorder")) {
                    // The sort button uses the overload that takes bottom and right guides, both
                    // null here. It has no url and shows the atoz drawable on the rounded search
                    // background.
                    ImageView imageView = addImageView(Integer.parseInt(w), Integer.parseInt(h), cx, cl, gll, gs, null, o, m, null, null);
                    imageView.setBackground(ContextCompat.getDrawable(cx, R.drawable.rounded_searchbox));
                    imageView.setFocusable(true);
                    imageView.setClickable(true);
                    imageView.setImageResource(R.drawable.atoz);
                    // The sort button reaches callers only through the views table.
                    views.put("sortorder", imageView);
                }


            }
            // Links focus among the views in m, which include the search box under the key
            // "search".
            handleNavigation(ja,m);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        // The table may be partial if the loop failed partway.
        return views;
    }

/**
 * Builds the search-everything screen from "allsearch". Returns only the recycler, search box and
 * sort button; every other element is kept in the local table elements.
 */
public static Hashtable<String,Object> buildSearchAllLayout(ConstraintLayout cl, Context cx, AppCompatActivity act, User user) {
    Hashtable<String, Object> m = new Hashtable<>();
    LayoutBuilder.layoutBits = new Hashtable<>();
        try {
            Hashtable<String, Guideline> horizontalGuides = new Hashtable<>();
            Hashtable<String, Guideline> verticalGuides = new Hashtable<>();

            JSONObject customLayout = Constants.CURRENT_DOMAIN.getCustomLayout();

            String urlRoot = null;
            boolean percentMeasure = true;
            if(customLayout.has("urlroot")) urlRoot = customLayout.getString("urlroot");
            // Uses the allsearch section, the same key whose presence sets hasSearchAll during a
            // home-menu build.
            JSONArray ja = customLayout.getJSONArray("allsearch");

            if(customLayout.has("measure")) {
                if(customLayout.getString("measure").equals("px")) {
                    percentMeasure = false;
                }
            }
            // elements plays the role m has in the other builders: it holds every element for containers
            // and focus links, while m is what the caller receives.
            Hashtable<String,Object> elements = new Hashtable<>();

            for(int i=0;i<ja.length();i++) {
                JSONObject j = ja.getJSONObject(i);
                if(j.has("go")) {
                    j = customLayout.getJSONObject(j.getString("type"));
                }
                // Guides are created before the lookups below, as in the other builders.
                addGuides(j, horizontalGuides, verticalGuides, percentMeasure, cl, cx);

                String type = j.getString("type");
                String w = "0";
                if(j.has("width")) w = j.getString("width");
                String h = "0";
                if(j.has("height")) h = j.getString("height");
                String url = null;
                if(j.has("url")) {
                    url = j.getString("url");
                    if(urlRoot!=null) {
                        if(!url.equals("")) {
                            if(!url.startsWith("http")) {
                                url = urlRoot + url;
                            }
                        }
                    }
                }
                Guideline gl = null;
                if(j.has("lloc")) gl = verticalGuides.get(j.getString("lloc"));
                Guideline gs = null;
                if(j.has("tloc")) gs = horizontalGuides.get(j.getString("tloc"));
                Guideline gre = null;
                if(j.has("rloc")) gre = verticalGuides.get(j.getString("rloc"));
                Guideline ge = null;
                if(j.has("bloc")) ge = horizontalGuides.get(j.getString("bloc"));


                handleBasics(horizontalGuides, verticalGuides, urlRoot, elements, j, cl, cx, act, user, ja.getJSONObject(i).has("backgroundcolor") ? ja.getJSONObject(i).getString("backgroundcolor"): null);

                if(type.equals("text")) {
                    elements.put(j.getString("name"), addText(j, w, h, cx, cl, gl, gs, user, elements, null, null, null, null));
                }
                else if(type.equals("image")) {
                    elements.put(j.getString("name"), addImageView(Integer.parseInt(w), Integer.parseInt(h), cx, cl, gl, gs, url, j, elements));
                }
                else if(type.equals("recycler")) {
                    // The recycler is anchored to all four guides of its entry and registered in
                    // elements.
                    RecyclerView rvMain = addRecyclerView(cx, j, cl, elements, gl, gs, gre, ge);
                    rvMain.getParent().requestLayout();
                    int gridCols = 5;
                    if(j.has("cellh")) gridRecyclerHeight = j.getInt("cellh");

                    if(j.has("textsize")) gridRecyclerTextSize = j.getInt("textsize");

                    try {
                        // An explicit gec takes precedence, and it also switches off the
                        // width-based column count below.
                        gridCols = j.getInt("gec");
                    }
                    catch(Exception e) {
                    }



                    try {
                        if(j.has("imwidth")) {
                            int width = j.getInt("imwidth");

                            // without an explicit column count, fit as many images as the width allows
                            if(!j.has("gec") && rvMain.getWidth() >= width) {
                                // Example: a 1000 px recycler with imwidth 300 gives 3 columns;
                                // the 100 px left over does not raise the count.
                                gridCols = rvMain.getWidth()/width;
                                try {
                                    Log.d("RV Width", String.format("[%s]", rvMain.getWidth()));
                                }
                                catch(Exception e) {

                                }
                            }
                        }

                    }
                    catch(Exception e) {

                    }

                    // The recycler is returned to the caller under its entry name.
                    rvMain.setLayoutManager(new ImageGridLayoutManager(cx, gridCols));
                    m.put(j.getString("name"), rvMain);
                }
                else if(type.equals("search")) {


                    // Same width formula as the content list: lloc 20 and rloc 80 give 60 percent.
                    // At 1280 px one percent is 12 px, so the maximum width is 720 px.
                    int vw = 100 - Integer.parseInt(j.getString("lloc"));
                    int vw2 = 100 - Integer.parseInt(j.getString("rloc"));
                    int vw3 = vw - vw2;

                    int screenWidth = cx.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
                    int percent = screenWidth/100;
                    int actualWidth = vw3 * percent;


                    SearchView sw = new SearchView(cx);
                    sw.setId(View.generateViewId());

                    sw.setBackground(ContextCompat.getDrawable(cx, R.drawable.rounded_searchbox));
                    sw.setFocusable(true);
                    sw.setIconifiedByDefault(false);
                    sw.setMaxWidth(actualWidth);

                    cl.addView(sw);

                    ConstraintSet cs = new ConstraintSet();
                    cs.clone(cl);
                    cs.connect(sw.getId(), ConstraintSet.TOP, horizontalGuides.get(j.getString("tloc")).getId(), ConstraintSet.TOP);
                    cs.connect(sw.getId(), ConstraintSet.START, verticalGuides.get(j.getString("lloc")).getId(), ConstraintSet.START);


                    cs.applyTo(cl);

                    // The search box goes into both tables: elements for focus links, m for the caller.
                    elements.put("search", sw);
                    m.put("search", sw);
                }
                else if(type.equals("sortorder")) {
                    // The sort button is placed from the left and top guides only, and is returned
                    // under "sortorder".
                    ImageView sortOrderImageView = addImageView(Integer.parseInt(w), Integer.parseInt(h), cx, cl, gl, gs, null, j, elements);
                    sortOrderImageView.setBackground(ContextCompat.getDrawable(cx, R.drawable.rounded_searchbox));
                    sortOrderImageView.setFocusable(true);
                    sortOrderImageView.setClickable(true);
                    sortOrderImageView.setImageResource(R.drawable.atoz);
                    m.put("sortorder", sortOrderImageView);
                }
            }
            // Links focus among the elements table, which excludes the recycler and the sort
            // button.
            handleNavigation(ja,elements);
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return m;
    }

    /**
     * Category screen builder for CatsAdapterSettingsAlt. It applies categorybackgrounds, then for
     * each entry creates the entry's guides, runs handleBasics, and configures the adapter (icons,
     * remote images, colours, animation), the preview image, and the recycler with id resid,
     * either as a grid or as a centred horizontal list. Nothing is returned: the results land in
     * the adapter, the static background fields and the layout.
     */
    public static void buildCatsLayout(ConstraintLayout cl, Context cx, AppCompatActivity act, User user, RecyclerView rv, CatsAdapterSettingsAlt adapter, String sectionKey, int resid) {
        try {
            Hashtable<String, Guideline> horizontalGuides = new Hashtable<>();
            Hashtable<String, Guideline> verticalGuides = new Hashtable<>();
            LayoutBuilder.layoutBits = new Hashtable<>();
            JSONObject customLayout = Constants.CURRENT_DOMAIN.getCustomLayout();
            Hashtable<String,Object> m = new Hashtable<>();
            // These are reset on every call, so a layout without categorybackgrounds leaves an
            // empty cb and null urls instead of values from an earlier screen.
            cb = new CategoryBackground();
            catbg = null;
            cathighlightbg = null;
            String urlRoot = null;
            if(customLayout.has("urlroot")) urlRoot = customLayout.getString("urlroot");

            if(customLayout.has("categorybackgrounds")) {

                // getString throws on a missing key instead of returning null. All eight keys
                // (bgnormal, bghighlight, width, height, mt, mr, mb, ml) must therefore be
                // present, or the build ends before the section array is read.
                catbg = customLayout.getJSONObject("categorybackgrounds").getString("bgnormal");
                cathighlightbg = customLayout.getJSONObject("categorybackgrounds").getString("bghighlight");

                if(urlRoot!=null) {
                    // The root is prepended whatever the value, so "cat.png" with root "skin/"
                    // becomes "skin/cat.png", and an absolute url would be prefixed as well.
                    catbg = urlRoot + catbg;
                    cathighlightbg = urlRoot + cathighlightbg;
                }

                cb.setBgNormal(catbg);
                cb.setBgHighlight(cathighlightbg);

                if(customLayout.getJSONObject("categorybackgrounds").getString("width")!=null) {
                    cb.setWidth(customLayout.getJSONObject("categorybackgrounds").getString("width"));
                }
                if(customLayout.getJSONObject("categorybackgrounds").getString("height")!=null) {
                    cb.setHeight(customLayout.getJSONObject("categorybackgrounds").getString("height"));
                }
                if(customLayout.getJSONObject("categorybackgrounds").getString("mt")!=null) {
                    cb.setMarginTop(customLayout.getJSONObject("categorybackgrounds").getString("mt"));
                };
                if(customLayout.getJSONObject("categorybackgrounds").getString("mr")!=null) {
                    cb.setMarginRight(customLayout.getJSONObject("categorybackgrounds").getString("mr"));
                };
                if(customLayout.getJSONObject("categorybackgrounds").getString("mb")!=null) {
                    cb.setMarginBottom(customLayout.getJSONObject("categorybackgrounds").getString("mb"));
                };
                if(customLayout.getJSONObject("categorybackgrounds").getString("ml")!=null) {
                    cb.setMarginLeft(customLayout.getJSONObject("categorybackgrounds").getString("ml"));
                };
            }

            // The section key comes from the caller, such as vodcats or seriescats.
            JSONArray ja = customLayout.getJSONArray(sectionKey);

            boolean percentMeasure = true;
            if(customLayout.has("measure")) {
                if(customLayout.getString("measure").equals("px")) {
                    percentMeasure = false;
                }
            }

            for(int i=0;i<ja.length();i++) {
                JSONObject o = ja.getJSONObject(i);
                if(o.has("go")) {
                    o = customLayout.getJSONObject(o.getString("type"));
                }

                // Guides are created one key at a time here: tloc and bloc go into the horizontal
                // table, lloc and rloc into the vertical one.
                addGuide("tloc", o, horizontalGuides, percentMeasure, cl, cx);
                addGuide("lloc", o, verticalGuides, percentMeasure, cl, cx);
                addGuide("rloc", o, verticalGuides, percentMeasure, cl, cx);
                addGuide("bloc", o, horizontalGuides, percentMeasure, cl, cx);

                String w = "0";
                String type = o.getString("type");
                if(o.has("width")) w = o.getString("width");
                String h = "0";
                if(o.has("height")) h = o.getString("height");
                String url = null;
                if(o.has("url")) {
                    url = o.getString("url");
                    if(urlRoot!=null) {
                        if(!url.equals("")) {
                            if(!url.startsWith("http")) {
                                url = urlRoot + url;
                            }
                        }
                    }
                }
                Guideline gll = null;
                if(o.has("lloc")) gll = verticalGuides.get(o.getString("lloc"));
                Guideline gs = null;
                if(o.has("tloc")) gs = horizontalGuides.get(o.getString("tloc"));
                Guideline ge = null;
                if(o.has("bloc")) ge = horizontalGuides.get(o.getString("bloc"));
                Guideline gle = null;
                if(o.has("rloc")) gle = verticalGuides.get(o.getString("rloc"));

                // Shared element types are built here before the switch, and their errors stay
                // inside handleBasics.
                handleBasics(horizontalGuides, verticalGuides, urlRoot, m, o, cl, cx, act, user, ja.getJSONObject(i).has("backgroundcolor") ? ja.getJSONObject(i).getString("backgroundcolor"): null);

                if(type.equals("text")) {
                    addText(o, w, h, cx, cl, gll, gs, user, m, null, null, null, null);
                }
                else if(type.equalsIgnoreCase("image")) {

                    // The image is stretched between all four guides and given the vodblank
                    // drawable. The adapter receives it as categoryImage1; with several image
                    // entries, the last one built wins.
                    ImageView image1 = addImageView(Integer.parseInt(w), Integer.parseInt(h), cx, cl, gll, gs, url, o, m, ge, gle);

                    image1.setImageResource(R.drawable.vodblank);
                    adapter.categoryImage1 = image1;

                    m.put(o.getString("name"), image1);

                }
                else if(type.equals("adapter")) {

                    // Icons are turned on only by the exact string "true", while remoteimages is
                    // compared ignoring case. An adapter entry without these keys resets both to
                    // false.
                    if(o.has("useicons") && o.getString("useicons").equals("true")) adapter.useIcons = true;
                    else adapter.useIcons = false;

                    // For the remote image root, the layout-level urlroot takes precedence over
                    // the entry's own urlRoot. If neither exists, remoteImagesRootURL keeps
                    // whatever value it had before.
                    if(o.has("remoteimages") && o.getString("remoteimages").equalsIgnoreCase("true")) {
                        adapter.remoteImages = true;
                        if(urlRoot!=null) adapter.remoteImagesRootURL = urlRoot;
                        else if(o.has("urlRoot")) adapter.remoteImagesRootURL = o.getString("urlRoot");
                    }
                    else {
                        adapter.remoteImages = false;
                        adapter.remoteImagesRootURL = null;
                    }

                    // r must be numeric: getInt throws otherwise and ends the whole build, since
                    // it has no local catch.
                    if(o.has("r")) adapter.cornerRadius = o.getInt("r");

                    // An unparsable colour is ignored and the adapter keeps its current colour;
                    // the same holds for thcolor and animationduration.
                    if(o.has("tcolor")) {


                        try {
                            adapter.textColor = Color.parseColor(o.getString("tcolor"));
                        }
                        catch(Exception e) {}
                    }
                    if(o.has("thcolor")) {


                        try {
                            adapter.textHighlightColor = Color.parseColor(o.getString("thcolor"));
                        }
                        catch(Exception e) {

                        }
                    }

                    if(o.has("animationduration")) {
                        try {
                            adapter.animationduration = o.getInt("animationduration");
                        }
                        catch(Exception e) {}
                    }

                }
                else if(type.equals("text")) {
                    addText(o, w, h, cx, cl, gll, gs, user, m, null, null, null, null);
                }
                else if(type.equals("scroll")) {
                    // Text paddings for the category cells. These getInt calls have no local
                    // catch, so a non-numeric value ends the build.
                    if(o.has("ttp")) {
                        adapter.textPaddingTop = o.getInt("ttp");
                    }
                    if(o.has("trp")) {
                        adapter.textPaddingRight = o.getInt("trp");
                    }
                    if(o.has("tbp")) {
                        adapter.textPaddingBottom = o.getInt("tbp");
                    }
                    if(o.has("tlp")) {
                        adapter.textPaddingLeft = o.getInt("tlp");
                    }

                    if(Constants.FLATTEN_MENU) {
                        // In flattened mode gec is required, and it sets both the grid column
                        // count and the divisor for the cell width.
                        int cols = o.getInt("gec");
                        int pixelWidth = 0;

                        if(!percentMeasure) {
                            // In pixel mode the span is the difference between the guide values:
                            // rloc 1800 and lloc 200 give 1600 px.
                            pixelWidth = o.getInt("rloc") - o.getInt("lloc");
                        }
                        else {

                            // guides are percentages: convert the span between them to pixels
                            int leftPercent = Integer.parseInt(o.getString("lloc"));
                            int rightPercent = (100 - Integer.parseInt(o.getString("rloc")));
                            int width = 100 - leftPercent - rightPercent;
                            Log.d("ScrollWidth ", "" + width);
                            int screenWidth = cx.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
                            int percent = screenWidth / 100;
                            Log.d("ScrollWidth ", String.format("[%s] [%s] ", screenWidth, percent));
                            pixelWidth = width * percent;
                            Log.d("ScrollWidth ", "" + pixelWidth);
                        }
                        // Integer maths runs left to right. Percent example: lloc 10, rloc 90
                        // gives 80 percent; 1920 px gives 19 px per percent, so 1520 px. Then
                        // 1520/100 = 15, ×90 = 1350, ÷5 columns = 270 px per cell, about 90
                        // percent of the span, with 20 px lost in the first division. A gec of 0
                        // throws and ends the build.
                        int cellWidth = pixelWidth / 100 * 90 / cols;
                        adapter.setPixelWidth(cellWidth);
                        rv.setLayoutManager(new GridLayoutManager(cx, cols));
                        // In flattened mode the lp, tp, rp and bp padding keys must all be
                        // present.
                        rv.setPadding(o.getInt("lp"),o.getInt("tp"),o.getInt("rp"),o.getInt("bp"));
                        ConstraintSet cs = new ConstraintSet();
                        cs.clone(cl);

                        // The recycler is tied to all four guides on both the left/right and
                        // start/end sides. Each guide name must resolve, or get returns null and
                        // the build stops.
                        cs.connect(resid, ConstraintSet.RIGHT, verticalGuides.get(o.getString("rloc")).getId(), ConstraintSet.RIGHT);
                        cs.connect(resid, ConstraintSet.END, verticalGuides.get(o.getString("rloc")).getId(), ConstraintSet.END);

                        cs.connect(resid, ConstraintSet.LEFT, verticalGuides.get(o.getString("lloc")).getId(), ConstraintSet.LEFT);
                        cs.connect(resid, ConstraintSet.START, verticalGuides.get(o.getString("lloc")).getId(), ConstraintSet.START);

                        cs.connect(resid, ConstraintSet.TOP, horizontalGuides.get(o.getString("tloc")).getId(), ConstraintSet.TOP);
                        cs.connect(resid, ConstraintSet.BOTTOM, horizontalGuides.get(o.getString("bloc")).getId(), ConstraintSet.BOTTOM);

                        cs.applyTo(cl);
                    }
                    else {

                        // In non-flattened mode the list is a horizontal line starting at item 0,
                        // constrained on left, right, top and bottom only.
                        HorizontalLayoutManager llm = new HorizontalLayoutManager(cx, LinearLayoutManager.HORIZONTAL, false);
                        rv.setLayoutManager(llm);
                        llm.scrollToPosition(0);
                        ConstraintSet cs = new ConstraintSet();

                        cs.clone(cl);
                        cs.connect(resid, ConstraintSet.RIGHT, verticalGuides.get(o.getString("rloc")).getId(), ConstraintSet.RIGHT);
                        cs.connect(resid, ConstraintSet.LEFT, verticalGuides.get(o.getString("lloc")).getId(), ConstraintSet.LEFT);
                        cs.connect(resid, ConstraintSet.TOP, horizontalGuides.get(o.getString("tloc")).getId(), ConstraintSet.TOP);
                        cs.connect(resid, ConstraintSet.BOTTOM, horizontalGuides.get(o.getString("bloc")).getId(), ConstraintSet.BOTTOM);

                        cs.applyTo(cl);

                        // post defers the centring until the queued layout has run, so widths are
                        // known. A list that has no child yet is left as it is, and no snap helper
                        // is attached.
                        rv.post(new Runnable() {
                            @Override
                            public void run() {
                                // centre the first item and snap to items
                                if (rv.getChildAt(0) != null) {
                                    // Example: a 1000 px list with a 200 px first item gives 400,
                                    // and the list is scrolled by −400 px horizontally.
                                    int midpoint = (rv.getWidth() - rv.getChildAt(0).getWidth()) / 2;
                                    rv.scrollBy(-midpoint, 0);
                                    SnapHelper snapHelper = new LinearSnapHelper();
                                    snapHelper.attachToRecyclerView(rv);
                                }
                            }
                        });
                    }
                }


            }
            // Focus links cover the views stored in m by handleBasics and by the image branch.
            handleNavigation(ja,m);

        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the overview of one series from seriesoverviewlist: the poster comes from the item's
     * cover, text is bound to the item, and there is a trailer button, an optional backdrop marker
     * and image grids. The scroll entry sets up the existing seriesHeaderList recycler and fixes
     * its column count after layout. It returns plot, title, poster, trailer, usebackdrop and
     * recyclers by name; all other views stay in elements.
     */
    public static Hashtable<String,Object> buildSeriesOverviewLayout(ConstraintLayout cl, Context cx, AppCompatActivity act, User user, SeriesHeader item, SeriesHeaderAdapter adapter) {

        Hashtable<String,Object> m = new Hashtable<>();
        LayoutBuilder.layoutBits = new Hashtable<>();
        try {
            // elements holds every view built here, for container lookups and focus links; m holds
            // only what the caller receives.
            Hashtable<String,Object> elements = new Hashtable<>();
            Hashtable<String,Guideline> horizontalGuides = new Hashtable<>();
            Hashtable<String,Guideline> verticalGuides = new Hashtable<>();

            String urlRoot = null;
            JSONObject customLayout = Constants.CURRENT_DOMAIN.getCustomLayout();
            if(customLayout.has("urlroot")) urlRoot = customLayout.getString("urlroot");
            JSONArray ja = customLayout.getJSONArray("seriesoverviewlist");

            boolean percentMeasure = true;
            if(customLayout.has("measure")) {
                if(customLayout.getString("measure").equals("px")) {
                    percentMeasure = false;
                }
            }

            for(int i=0;i<ja.length();i++) {
                JSONObject o = ja.getJSONObject(i);
                if(o.has("go")) {
                    o = customLayout.getJSONObject(o.getString("type"));
                }
                addGuides(o, horizontalGuides, verticalGuides, percentMeasure, cl, cx);

                String type = o.getString("type");
                String w = "0";
                if(o.has("width")) w = o.getString("width");
                String h = "0";
                if(o.has("height")) h = o.getString("height");
                String url = null;
                if(o.has("url")) {
                    url = o.getString("url");
                    if(urlRoot!=null) {
                        if(!url.equals("")) {
                            if(!url.startsWith("http")) {
                                url = urlRoot + url;
                            }
                        }
                    }
                }

                // grabGuides returns left, top, right and bottom, in the order the names below
                // assume.
                Guideline[] gls = grabGuides(verticalGuides, horizontalGuides, o);

                Guideline gl = gls[0];
                Guideline gs = gls[1];
                Guideline gre = gls[2];
                Guideline ge = gls[3];

                handleBasics(horizontalGuides, verticalGuides, urlRoot, elements, o, cl, cx, act, user, ja.getJSONObject(i).has("backgroundcolor") ? ja.getJSONObject(i).getString("backgroundcolor"): null);

                if(type.equals("text")) {
                    String name = o.getString("name");

                    ConstraintLayout container = null;

                    // A named container is found only if handleBasics created it for an earlier
                    // entry of the array; otherwise elements returns null and that is passed on as
                    // the container.
                    if(o.has("container")) {
                        String containerName = o.getString("container");
                        container = (ConstraintLayout)elements.get(containerName);
                    }
                    else {
                        container = cl;
                    }

                    TextView tv;
                    // Both branches pass the series item and the right and bottom guides, so every
                    // text entry here is bounded on four sides.
                    if(name.equals("plot")) {
                        tv = addText(o, w, h, cx, container, gl, gs, user, elements, gre, ge, null, item);
                    }
                    else {
                        tv = addText(o, w, h, cx, container, gl, gs, user, elements, gre, ge, null, item);
                    }

                    // The plot is returned but made neither focusable nor clickable here, whereas
                    // the VOD detail screen makes it both.
                    if(name.equals("plot")) {
                        m.put("plot", tv);
                        tv.setFocusable(false);
                        tv.setClickable(false);
                    }
                }
                else if(type.equals("image")) {
                    elements.put(o.getString("name"), addImageView(Integer.parseInt(w), Integer.parseInt(h), cx, cl, gl, gs, url, o, elements));
                }
                else if(type.equals("title")) {

                    m.put("title", addText(o, w, h, cx, cl, gl, gs, user, elements, gre, ge, null, null));
                }
                else if(type.equals("poster")) {
                    // The poster url is the item's cover, not the entry's url, so item must be
                    // non-null when a poster entry exists.
                    elements.put("poster", addImageView(Integer.parseInt(w), Integer.parseInt(h), cx, cl, gl, gs, item.getCover(), o, elements));

                    m.put("poster", elements.get("poster"));
                    if(item.getCover()!=null) Log.d("IMG:", item.getCover());
                }
                else if(type.equals("trailer")) {
                    // The trailer is a text view made focusable and clickable, and is returned
                    // under "trailer".
                    TextView tv = addText(o, w, h, cx, cl, gl, gs, user, elements, gre, ge, null, null);

                    tv.setClickable(true);
                    tv.setFocusable(true);
                    elements.put("trailer", tv);
                    m.put("trailer", tv);

                    // Trailer styling is stored in shared Constants. This builder does not reset
                    // them first, so keys missing from this entry keep values from an earlier
                    // build.
                    if(o.has("background")) Constants.T_VOD_TRAILER_BG = o.getString("background");
                    if(o.has("highlight")) Constants.T_VOD_TRAILER_HG = o.getString("highlight");
                    if(o.has("rad")) Constants.T_VOD_TRAILER_RADIUS = o.getInt("rad");
                }
                else if(type.equals("usebackdrop")) {
                    // The bare View is never added to the layout; the key's presence in the table
                    // is all this entry contributes.
                    m.put("usebackdrop", new View(cx));
                }
                else if(type.equals("recycler")) {
                    // Same grid sizing as the other builders, with an optional imheight handed to
                    // the layout manager.
                    RecyclerView rvMain = addRecyclerView(cx, o, cl, elements, gl, gs, gre, ge);
                    rvMain.getParent().requestLayout();
                    int gridCols = 5;
                    if(o.has("cellh")) gridRecyclerHeight = o.getInt("cellh");
                    if(o.has("textsize")) gridRecyclerTextSize = o.getInt("textsize");

                    try {
                        gridCols = o.getInt("gec");
                    }
                    catch(Exception e) {
                    }

                    try {
                        if(o.has("imwidth")) {

                            int width = o.getInt("imwidth");

                            // without an explicit column count, fit as many images as the width allows
                            if(!o.has("gec") && rvMain.getWidth() >= width) {
                                gridCols = rvMain.getWidth()/width;

                                try {
                                    Log.d("RV Width", String.format("[%s]", rvMain.getWidth()));
                                }
                                catch(Exception e) {

                                }
                            }

                        }
                    }
                    catch(Exception e) {
                    }

                    ImageGridLayoutManager glm = new ImageGridLayoutManager(cx, gridCols);
                    // A bad imheight is ignored and the manager keeps its default height.
                    if(o.has("imheight")) {
                        try {
                            glm.setImHeight(o.getInt("imheight"));
                        }
                        catch(Exception e) {}
                    }
                    rvMain.setLayoutManager(glm);
                    m.put(o.getString("name"), rvMain);
                }
                else if(type.equals("scroll")) {

                    // txtsize sets the header adapter's text size; a non-numeric value is skipped.
                    if(o.has("txtsize")) {
                        try {
                            adapter.setTextSize(o.getInt("txtsize"));
                        }
                        catch(Exception e) {}
                    }


                    // The recycler comes from cl's existing views, so the inflated layout must
                    // contain seriesHeaderList.
                    RecyclerView rv = cl.findViewById(R.id.seriesHeaderList);

                    // Margins from the entry are applied, then the recycler is anchored by its
                    // left and top guides only.
                    addMargins(o, rv);
                    handleConstraints(cl.findViewById(R.id.seriesHeaderList), null, cl, gl, gs, null, null, o, elements);
                    int gridColsHeader = -1;
                    int gridImWidthHeader = -1;
                    int gridImHeightHeader = -1;

                    if(o.has("gec")) {
                        gridColsHeader = o.getInt("gec");
                    }
                    if(o.has("imwidth")) {
                        gridImWidthHeader = o.getInt("imwidth");
                    }
                    if(o.has("imheight")) {
                        gridImHeightHeader = o.getInt("imheight");
                    }

                    // The adapter gets a grid manager with gec columns, or 5, right away; the
                    // recycler's own manager is settled later in the layout listener.
                    if(gridColsHeader==-1) adapter.setGridLayoutManager(new GridLayoutManager(cx, 5));
                    else adapter.setGridLayoutManager(new GridLayoutManager(cx, gridColsHeader));



                    // Final copies let the anonymous listener read these values; -1 means the key
                    // was absent.
                    final int finalGridColsHeader = gridColsHeader;
                    final int finalGridImWidthHeader = gridImWidthHeader;
                    final int finalGridImHeightHeader = gridImHeightHeader;
                    // the column count depends on the measured width, so finish the setup after layout
                    rv.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {


                                    // The listener removes itself first, so the setup runs on the
                                    // first layout only.
                                    rv.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                                    // Examples: without gec, with imwidth 300 and a measured width
                                    // of 1500, the count is 5. With gec 4, the count is 4 whatever
                                    // the width, though the adapter width is still set. With
                                    // imwidth 0 the division throws, the count stays 5 and
                                    // setWidth is skipped.
                                    int colCount = finalGridColsHeader;
                                    if(colCount<=-1) colCount = 5;

                                    if(finalGridImWidthHeader>-1) {

                                        try {
                                            if(finalGridColsHeader==-1) {
                                                colCount = rv.getWidth() / finalGridImWidthHeader;
                                                Log.d("RV Width", String.format("[%s]", rv.getWidth()));
                                            }
                                            adapter.setWidth(finalGridImWidthHeader);

                                        }
                                        catch(Exception e) {

                                        }

                                    }
                                    if(finalGridImHeightHeader>-1) {
                                        try {
                                            adapter.setHeight(finalGridImHeightHeader);
                                        }
                                        catch(Exception e) {}
                                    }

                                    // The recycler's manager must be a GridLayoutManager or null.
                                    // After it, the context must implement DelayedSetupHost. Both
                                    // casts run in the layout callback, outside the builder's try,
                                    // so its catch does not cover them.
                                    GridLayoutManager layoutManager = (GridLayoutManager) rv.getLayoutManager();
                                    if(layoutManager==null) {
                                        rv.setLayoutManager(new GridLayoutManager(cx, colCount));
                                    }
                                    else {
                                        layoutManager.setSpanCount(colCount);
                                    }
                                    ((DelayedSetupHost)cx).delayedRecyclerViewSetup();

                                }
                            });
                }
            }
            // Focus is linked among elements, which hold views from handleBasics, text children
            // and images.
            handleNavigation(ja,elements);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return m;
    }

    /**
     * Reads EPG styling from the first object of newepg into a new NewEpgSettings. Each key is
     * optional, and an absent key leaves that setting at its default.
     */
    public static NewEpgSettings buildNewEPG() {
        NewEpgSettings newEpgSettings = new NewEpgSettings();
        // Errors are swallowed without logging and the object is still returned. A bad value keeps
        // every setting parsed before it and leaves defaults for all later ones, so the order of
        // these checks matters.
        try {
            JSONObject customLayout = Constants.CURRENT_DOMAIN.getCustomLayout();
            JSONArray ja = customLayout.getJSONArray("newepg");

            // Only the first array element is read. An empty array or a missing section throws
            // here, and the caller receives plain defaults.
            JSONObject params = ja.getJSONObject(0);

            if (params.has("showclock")) {
                // getBoolean accepts a JSON boolean or the strings "true"/"false"; anything else
                // throws and ends parsing.
                newEpgSettings.SHOWEPGTIME = (params.getBoolean("showclock"));
            }
            if (params.has("clockdayformat")) {
                newEpgSettings.epgCLOCK_DAY_FORMAT = (params.getInt("clockdayformat"));
            }
            if (params.has("clockshowseconds")) {
                newEpgSettings.epgCLOCK_SHOW_SECONDS = (params.getInt("clockshowseconds"));
            }
            if (params.has("clocktimebarstyle")) {
                newEpgSettings.epgTIME_BAR_STYLE = (params.getInt("clocktimebarstyle"));
            }
            if (params.has("clocktimebarendsize")) {
                newEpgSettings.epgTIME_BAR_END_SIZE = (params.getInt("clocktimebarendsize"));
            }
            if (params.has("epgrefreshmillis")) {
                newEpgSettings.epgEPG_REFRESH_RATE_MILLIS = (params.getInt("epgrefreshmillis"));
            }
            if (params.has("clockfontsize")) {
                newEpgSettings.epgCLOCK_FONT_SIZE = (params.getInt("clockfontsize"));
            }
            if (params.has("clockfontcolor")) {
                newEpgSettings.epgCLOCK_FONT_COLOR = (params.getString("clockfontcolor"));
            }
            if (params.has("epgbackgroundcolor")) {
                // Colours go through Color.parseColor, which throws on strings it cannot parse.
                // The clock font colour above is kept as a raw string and is not parsed.
                newEpgSettings.EPGBACKGROUND_COLOR = Color.parseColor(params.getString("epgbackgroundcolor"));
            }
            if (params.has("epgtimefontcolor")) {
                newEpgSettings.EPGTIME_FONT_COLOUR = Color.parseColor(params.getString("epgtimefontcolor"));
            }
            if (params.has("epgcurrenttimecolor")) {
                newEpgSettings.EPGCURRENT_TIME_COLOR = Color.parseColor(params.getString("epgcurrenttimecolor"));
            }
            if (params.has("epgchanneltextcolor")) {
                newEpgSettings.EPGCHANNEL_TEXT_COLOUR = Color.parseColor(params.getString("epgchanneltextcolor"));
            }
            if (params.has("epgprogramtextcolor")) {
                newEpgSettings.EPGPROGRAM_TEXT_COLOUR = Color.parseColor(params.getString("epgprogramtextcolor"));
            }
            if (params.has("epgprogramcolor")) {
                newEpgSettings.EPGPROGRAM_COLOR = Color.parseColor(params.getString("epgprogramcolor"));
            }
            if (params.has("epgcurrentprogramcolor")) {
                newEpgSettings.EPGCURRENTPROGRAM_COLOR = Color.parseColor(params.getString("epgcurrentprogramcolor"));
            }
            if (params.has("epgcurrentprogramtextcolor")) {
                newEpgSettings.EPGCURRENTPROGRAM_TEXT_COLOUR = Color.parseColor(params.getString("epgcurrentprogramtextcolor"));
            }
            if (params.has("epghighlightedprogramcolor")) {
                newEpgSettings.EPGHIGHLIGHTED_PROGRAM_COLOR = Color.parseColor(params.getString("epghighlightedprogramcolor"));
            }
            if (params.has("epghighlightedprogramtextcolor")) {
                newEpgSettings.EPGHIGHLIGHTED_PROGRAM_TEXT_COLOR = Color.parseColor(params.getString("epghighlightedprogramtextcolor"));
            }
            if (params.has("epgprogramfontsize")) {
                newEpgSettings.EPGPROGRAM_FONT_SIZE = params.getInt("epgprogramfontsize");
            }
            if (params.has("epgchannelfontsize")) {
                newEpgSettings.EPGCHANNEL_FONT_SIZE = params.getInt("epgchannelfontsize");
            }
            if (params.has("epgtimefontsize")) {
                newEpgSettings.EPGTIME_FONT_SIZE = params.getInt("epgtimefontsize");
            }
            if (params.has("epglinecolor")) {
                newEpgSettings.EPGLINE_COLOR = Color.parseColor(params.getString("epglinecolor"));
            }
            if (params.has("epgchannelheight")) {
                newEpgSettings.EPGCHANNEL_HEIGHT = (params.getInt("epgchannelheight"));
            }
            if (params.has("epgprogrammargin")) {
                newEpgSettings.EPGPROGRAM_MARGIN = (params.getInt("epgprogrammargin"));
            }
            if (params.has("epgtimebarheight")) {
                newEpgSettings.EPGTIMEBAR_HEIGHT = (params.getInt("epgtimebarheight"));
            }
            // The time scale is parsed from a string so fractional values work. Its own catch
            // means a bad value skips only this setting.
            if (params.has("epgdefaulttimescale")) {
                try {
                    newEpgSettings.EPGDEFAULT_TIME_SCALE = (Float.parseFloat(params.getString("epgdefaulttimescale")));
                }
                catch(Exception ee) {}
            }
            if (params.has("epgtimebarwidth")) {
                newEpgSettings.EPGTIMEBAR_WIDTH = (params.getInt("epgtimebarwidth"));
            }
            if (params.has("epgpaddingleft")) {
                newEpgSettings.EPGPADDINGLEFT = (params.getInt("epgpaddingleft"));
            }
            if (params.has("epgpaddingtop")) {
                newEpgSettings.EPGPADDINGTOP = (params.getInt("epgpaddingtop"));
            }
            if (params.has("epgparringright")) {
                newEpgSettings.EPGPADDINGRIGHT = (params.getInt("epgparringright"));
            }
            if (params.has("epgpaddingbottom")) {
                newEpgSettings.EPGPADDINGBOTTOM = (params.getInt("epgpaddingbottom"));
            }
            if (params.has("epgminiscreenbackgroundcolor")) {
                newEpgSettings.EPGMINISCREENBACKGROUND_COLOR = Color.parseColor(params.getString("epgminiscreenbackgroundcolor"));
            }
            if (params.has("epgprogdesctitlecolor")) {
                newEpgSettings.EPGPROGDESC_TITLE_COLOR = Color.parseColor(params.getString("epgprogdesctitlecolor"));
            }
            if (params.has("epgprogdesctimecolor")) {
                newEpgSettings.EPGPROGDESC_TIME_COLOR = Color.parseColor(params.getString("epgprogdesctimecolor"));
            }
            if (params.has("epgminiscreenbackgroundcolor")) {
                newEpgSettings.EPGMINISCREENBACKGROUND_COLOR = Color.parseColor(params.getString("epgminiscreenbackgroundcolor"));
            }
            if (params.has("epgtimebarcolor")) {
                newEpgSettings.EPGTIME_BAR_COLOUR = Color.parseColor(params.getString("epgtimebarcolor"));
            }
            if (params.has("epgprogdesctitlesize")) {
                newEpgSettings.EPGPROGDESC_TITLE_SIZE = (params.getInt("epgprogdesctitlesize"));
            }
            if (params.has("epgprogdesctimesize")) {
                newEpgSettings.EPGPROGDESC_TIME_SIZE = (params.getInt("epgprogdesctimesize"));
            }
            if (params.has("epgprogdesctextsize")) {
                newEpgSettings.EPGPROGDESC_TEXT_SIZE = (params.getInt("epgprogdesctextsize"));
            }
            if (params.has("epgprogdesctextcolor")) {
                newEpgSettings.EPGPROGDESC_TEXT_COLOR = Color.parseColor(params.getString("epgprogdesctextcolor"));
            }
        }
        catch(Exception e) {

        }

        // The returned object is never null, even when parsing failed at the first key.
        return newEpgSettings;
    }

    /**
     * Old EPG screen from oldepg. It builds search, sort and grid views for the caller, plus
     * shared elements through handleBasics with a null activity. Unlike the other view builders it
     * leaves LayoutBuilder.layoutBits as it is.
     */
    public static Hashtable<String,Object> buildOldEPG(ConstraintLayout cl, Context cx, User user) {
        Hashtable<String,Object> m = new Hashtable<>();
        try {
            Hashtable<String,Object> elements = new Hashtable<>();
            Hashtable<String, Guideline> horizontalGuides = new Hashtable<>();
            Hashtable<String, Guideline> verticalGuides = new Hashtable<>();

            JSONObject customLayout = Constants.CURRENT_DOMAIN.getCustomLayout();

            String urlRoot = null;
            boolean percentMeasure = true;
            if(customLayout.has("urlroot")) urlRoot = customLayout.getString("urlroot");
            JSONArray ja = customLayout.getJSONArray("oldepg");

            if(customLayout.has("measure")) {
                if(customLayout.getString("measure").equals("px")) {
                    percentMeasure = false;
                }
            }
            for(int i=0;i<ja.length();i++) {
                JSONObject o = ja.getJSONObject(i);
                if(o.has("go")) {
                    o = customLayout.getJSONObject(o.getString("type"));
                }
                addGuides(o, horizontalGuides, verticalGuides, percentMeasure, cl, cx);


                String type = o.getString("type");
                String w = "0";
                if(o.has("width")) w = o.getString("width");
                String h = "0";
                if(o.has("height")) h = o.getString("height");
                String url = null;
                if(o.has("url")) {
                    url = o.getString("url");
                    if(urlRoot!=null) {
                        if(!url.equals("")) {
                            if(!url.startsWith("http")) {
                                url = urlRoot + url;
                            }
                        }
                    }
                }

                Guideline gl = null;
                if(o.has("lloc")) gl = verticalGuides.get(o.getString("lloc"));
                Guideline gs = null;
                if(o.has("tloc")) gs = horizontalGuides.get(o.getString("tloc"));
                Guideline gre = null;
                if(o.has("rloc")) gre = verticalGuides.get(o.getString("rloc"));
                Guideline ge = null;
                if(o.has("bloc")) ge = horizontalGuides.get(o.getString("bloc"));

                // The activity passed to handleBasics is null here, so icons such as logout
                // receive no activity.
                handleBasics(horizontalGuides, verticalGuides, urlRoot, elements, o, cl, cx, null, user, ja.getJSONObject(i).has("backgroundcolor") ? ja.getJSONObject(i).getString("backgroundcolor"): null);

                if(type.equals("text")) {
                    elements.put(o.getString("name"), addText(o, w, h, cx, cl, gl, gs, user, elements, null, null, null, null));
                }
                else if(type.equals("image")) {
                    elements.put(o.getString("name"), addImageView(Integer.parseInt(w), Integer.parseInt(h), cx, cl, gl, gs, url, o, elements));
                }
                else if(type.equals("search")) {
                    SearchView sw = new SearchView(cx);
                    sw.setId(View.generateViewId());

                    sw.setBackground(ContextCompat.getDrawable(cx, R.drawable.rounded_searchbox));
                    sw.setFocusable(true);
                    sw.setIconifiedByDefault(false);
                    // The same lp/tp/rp/bp values serve as padding and as margins, so a value of
                    // 10 gives 10 px inside the box and 10 px around it.
                    int top = 0;
                    if(o.has("tp")) top = o.getInt("tp");
                    int right = 0;
                    if(o.has("rp")) right = o.getInt("rp");
                    int bottom = 0;
                    if(o.has("bp")) bottom = o.getInt("bp");
                    int left = 0;
                    if(o.has("lp")) left = o.getInt("lp");

                    sw.setPadding(left,top,right,bottom);
                    cl.addView(sw);
                    // The width is MATCH_CONSTRAINT, so the box spans between its left and right
                    // guides, unlike the other search boxes, which cap themselves with
                    // setMaxWidth.
                    ConstraintLayout.LayoutParams clParams =
                            new ConstraintLayout.LayoutParams(
                                    ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                            );
                    clParams.setMargins(left,top,right,bottom);
                     sw.setLayoutParams(clParams);

                    // The box is anchored by all four guides and then stored in both tables.
                    handleConstraints(sw, null, cl, gl, gs, gre, ge, o, elements);

                    m.put("search", sw);
                    elements.put("search", sw);
                }
                else if(type.equals("sortorder")) {
                    // The sort button is placed from the left and top guides and returned only
                    // through m.
                    ImageView sortOrderIV = addImageView(Integer.parseInt(w), Integer.parseInt(h), cx, cl, gl, gs, null, o, elements);
                    sortOrderIV.setBackground(ContextCompat.getDrawable(cx, R.drawable.rounded_searchbox));
                    sortOrderIV.setFocusable(true);
                    sortOrderIV.setClickable(true);
                    sortOrderIV.setImageResource(R.drawable.atoz);

                    m.put("sortorder", sortOrderIV);
                }
                else if(type.equals("recycler")) {
                    // The grid uses the same column rules as the other builders: gec, else a
                    // width-based count, else 5.
                    RecyclerView rvMain = addRecyclerView(cx, o, cl, elements, gl, gs, gre, ge);
                    rvMain.getParent().requestLayout();
                    int gridCols = 5;
                    if(o.has("cellh")) gridRecyclerHeight = o.getInt("cellh");
                    if(o.has("textsize")) gridRecyclerTextSize = o.getInt("textsize");

                    try {
                        gridCols = o.getInt("gec");
                    }
                    catch(Exception e) {
                    }


                    try {
                        if(o.has("imwidth")) {

                            int width = o.getInt("imwidth");

                            // without an explicit column count, fit as many images as the width allows
                            if(!o.has("gec") && rvMain.getWidth() >= width) {
                                gridCols = rvMain.getWidth()/width;

                                try {
                                    Log.d("RV Width", String.format("[%s]", rvMain.getWidth()));
                                }
                                catch(Exception e) {

                                }
                            }

                        }


                    }
                    catch(Exception e) {

                    }


                    rvMain.setLayoutManager(new ImageGridLayoutManager(cx, gridCols));
                    m.put(o.getString("name"), rvMain);
                }
            }
            // Focus is linked among elements, which include the search box.
            handleNavigation(ja,elements);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return m;
    }

    /**
     * Builds the detail screen of one VOD item from voddetail. Text is bound to contentSource, the
     * poster uses its movie image, and optional tick, trailer, rating and backdrop views are
     * created. It returns those views together with plot and title; everything else stays in
     * elements.
     */
    public static Hashtable<String,Object> buildVODDetailLayout(ConstraintLayout cl, Context cx, AppCompatActivity act, User user, ContentSource contentSource) {

        Hashtable<String,Object> m = new Hashtable<>();
        LayoutBuilder.layoutBits = new Hashtable<>();
        try {
            // Trailer styling is cleared before parsing, so only this screen's trailer entry can
            // set it; -99 is the radius that stands when no rad is given.
            Constants.T_VOD_TRAILER_BG = null;
            Constants.T_VOD_TRAILER_HG = null;
            Constants.T_VOD_TRAILER_RADIUS = -99;
            Hashtable<String,Object> elements = new Hashtable<>();
            JSONObject customLayout = Constants.CURRENT_DOMAIN.getCustomLayout();
            String urlRoot = null;
            if(customLayout.has("urlroot")) urlRoot = customLayout.getString("urlroot");

            JSONArray ja = customLayout.getJSONArray("voddetail");



            boolean percentMeasure = true;
            if(customLayout.has("measure")) {
                if(customLayout.getString("measure").equals("px")) {
                    percentMeasure = false;
                }
            }


            Hashtable<String, Guideline> horizontalGuides = new Hashtable<>();
            Hashtable<String, Guideline> verticalGuides = new Hashtable<>();

            for(int i=0;i<ja.length();i++) {
                JSONObject j = ja.getJSONObject(i);

                if(j.has("go")) {
                    j = customLayout.getJSONObject(j.getString("type"));
                }
                addGuides(j, horizontalGuides, verticalGuides, percentMeasure, cl, cx);
                String type = j.getString("type");
                String w = "0";
                if(j.has("width")) w = j.getString("width");
                String h = "0";
                if(j.has("height")) h = j.getString("height");
                String url = null;
                if(j.has("url")) {
                    url = j.getString("url");
                    if(urlRoot!=null) {
                        if(!url.equals("")) {
                            if(!url.startsWith("http")) {
                                url = urlRoot + url;
                            }
                        }
                    }
                }

                Guideline gl = null;
                if(j.has("lloc")) gl = verticalGuides.get(j.getString("lloc"));
                Guideline gs = null;
                if(j.has("tloc")) gs = horizontalGuides.get(j.getString("tloc"));
                Guideline gre = null;
                if(j.has("rloc")) gre = verticalGuides.get(j.getString("rloc"));
                Guideline ge = null;
                if(j.has("bloc")) ge = horizontalGuides.get(j.getString("bloc"));
                handleBasics(horizontalGuides, verticalGuides, urlRoot, elements, j, cl, cx, act, user, ja.getJSONObject(i).has("backgroundcolor") ? ja.getJSONObject(i).getString("backgroundcolor"): null);

                if(type.equals("text")) {
                    String name = j.getString("name");

                    ConstraintLayout container = null;

                    if(j.has("container")) {
                        String containerName = j.getString("container");
                        container = (ConstraintLayout)elements.get(containerName);
                    }
                    else {
                        container = cl;
                    }

                    TextView tv;
                    // Only the plot receives the right and bottom guides, which bound its area;
                    // other text is anchored at left and top. All text gets contentSource.
                    if(name.equals("plot")) {
                        tv = addText(j, w, h, cx, container, gl, gs, user, elements, gre, ge, contentSource, null);
                    }
                    else {
                        tv = addText(j, w, h, cx, container, gl, gs, user, elements, null, null, contentSource, null);
                    }
                    if(name.equals("plot")) {
                        m.put("plot", tv);
                        // Here the plot is focusable and clickable, unlike on the series overview.
                        tv.setFocusable(true);
                        tv.setClickable(true);
                    }
                }
                else if(type.equals("image")) {
                    String imName = j.getString("name");
                    ImageView imgInQuestion = addImageView(Integer.parseInt(w), Integer.parseInt(h), cx, cl, gl, gs, url, j, elements);
                    elements.put(imName, imgInQuestion);

                    // An image named tick gets the greentick drawable through the shared image
                    // loader. fit() scales it to the view's measured size, and the view is
                    // returned under "tick".
                    if(imName.equals("tick")) {
                        Constants.picasso.load(R.drawable.greentick).fit().into(imgInQuestion);
                        m.put("tick", imgInQuestion);
                    }
                }
                else if(type.equals("title")) {
                    m.put("title", addText(j, w, h, cx, cl, gl, gs, user, elements, gre, ge, null, null));
                }
                else if(type.equals("poster")) {
                    // The poster url comes from the content's movie image, not the entry url, so
                    // contentSource must be non-null.
                    elements.put("poster",addImageView(Integer.parseInt(w), Integer.parseInt(h), cx, cl, gl, gs, contentSource.getMovie_image(), j, elements));
                    m.put("poster", elements.get("poster"));
                    if(contentSource.getMovie_image()!=null) Log.d("IMG:", contentSource.getMovie_image());
                }
                else if(type.equals("trailer")) {
                    TextView tv = addText(j, w, h, cx, cl, gl, gs, user, elements, gre, ge, null, null);

                    tv.setClickable(true);
                    tv.setFocusable(true);
                    elements.put("trailer", tv);
                    m.put("trailer", tv);

                    // Trailer styling keys are optional; those absent keep the values reset at the
                    // start of this build.
                    if(j.has("background")) Constants.T_VOD_TRAILER_BG = j.getString("background");
                    if(j.has("highlight")) Constants.T_VOD_TRAILER_HG = j.getString("highlight");
                    if(j.has("rad")) Constants.T_VOD_TRAILER_RADIUS = j.getInt("rad");
                }
                else if(type.equals("usebackdrop")) {
                    m.put("usebackdrop", new View(cx));
                }
                else if(type.equals("rating")) {
                    // The scale defaults to 1, and an unparsable value keeps 1.
                    Float scale = 1f;
                    try {
                        if(j.has("scale")) {
                            scale = Float.parseFloat(j.getString("scale"));
                        }
                    }
                    catch(Exception e) {

                    }



                    // The rating bar is anchored by its left, top and right guides, with width and
                    // height passed as strings.
                    RatingBar rb = addRatingBar(w, h, cx, cl, gl, gs, gre, scale, j, elements);

                    // In the stock rating bar drawable, layer 0 is the background, layer 1 the
                    // secondary progress and layer 2 the filled progress. fg tints layer 2; bg
                    // tints layers 0 and 1. SRC_ATOP keeps the star shapes while replacing their
                    // colour.
                    LayerDrawable stars = (LayerDrawable) rb.getProgressDrawable();


                    if(j.has("fg")) {
                        try {
                            int color = Color.parseColor(j.getString("fg"));
                            stars.getDrawable(2).setColorFilter(color, PorterDuff.Mode.SRC_ATOP); // Foreground color
                        }
                        catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if(j.has("bg")) {
                        try {
                            int color = Color.parseColor(j.getString("bg"));
                            stars.getDrawable(0).setColorFilter(color, PorterDuff.Mode.SRC_ATOP); // Background color
                            stars.getDrawable(1).setColorFilter(color, PorterDuff.Mode.SRC_ATOP); // Background color
                        }
                        catch(Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Stored in both tables: elements for focus links, m for the caller.
                    elements.put("rating", rb);
                    m.put("rating", rb);
                }
            }
            handleNavigation(ja,elements);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return m;
    }

    /**
     * Builds the detail screen of one series from seriesdetail and hands episode styling to the
     * given view holder. It returns title, usebackdrop and recyclers by name; text and images stay
     * in elements.
     */
    public static Hashtable<String,Object> buildSeriesDetailLayout(ConstraintLayout cl, Context cx, AppCompatActivity act, User user, SeriesItem item, EpisodeViewHolder evh) {

        Hashtable<String, Object> m = new Hashtable<>();
        LayoutBuilder.layoutBits = new Hashtable<>();
        try {

            Hashtable<String, Object> elements = new Hashtable<>();
            JSONObject customLayout = Constants.CURRENT_DOMAIN.getCustomLayout();
            String urlRoot = null;
            if (customLayout.has("urlroot")) urlRoot = customLayout.getString("urlroot");

            JSONArray ja = customLayout.getJSONArray("seriesdetail");

            boolean percentMeasure = true;
            if (customLayout.has("measure")) {
                if (customLayout.getString("measure").equals("px")) {
                    percentMeasure = false;
                }
            }
            // The flag is set before the loop, so the holder is marked for custom styling even if
            // a later entry fails.
            evh.customLayout = true;

            Hashtable<String, Guideline> horizontalGuides = new Hashtable<>();
            Hashtable<String, Guideline> verticalGuides = new Hashtable<>();

            for (int i = 0; i < ja.length(); i++) {
                JSONObject j = ja.getJSONObject(i);

                if (j.has("go")) {
                    j = customLayout.getJSONObject(j.getString("type"));
                }

                addGuides(j, horizontalGuides, verticalGuides, percentMeasure, cl, cx);
                String type = j.getString("type");
                String w = "0";
                if (j.has("width")) w = j.getString("width");
                String h = "0";
                if (j.has("height")) h = j.getString("height");
                String url = null;
                if (j.has("url")) {
                    url = j.getString("url");
                    if (urlRoot != null) {
                        if (!url.equals("")) {
                            if (!url.startsWith("http")) {
                                url = urlRoot + url;
                            }
                        }
                    }
                }

                // grabGuides returns the anchors in left, top, right, bottom order.
                Guideline[] guidelines = grabGuides(verticalGuides, horizontalGuides, j);
                Guideline gl = guidelines[0];
                Guideline gs = guidelines[1];
                Guideline gre = guidelines[2];
                Guideline ge = guidelines[3];

                handleBasics(horizontalGuides, verticalGuides, urlRoot, elements, j, cl, cx, act, user, ja.getJSONObject(i).has("backgroundcolor") ? ja.getJSONObject(i).getString("backgroundcolor") : null);

                if (type.equals("text")) {
                    String name = j.getString("name");

                    ConstraintLayout container = null;

                    // The container must have been created by handleBasics for an earlier entry;
                    // otherwise null is passed.
                    if (j.has("container")) {
                        String containerName = j.getString("container");
                        container = (ConstraintLayout) elements.get(containerName);
                    }
                    else {
                        container = cl;
                    }

                    // Text here is anchored at left and top only and is not returned to the
                    // caller.
                    addText(j, w, h, cx, container, gl, gs, user, elements, null, null, null, null);

                }
                else if (type.equals("image")) {
                    String hashKey = j.getString("name");
                    elements.put(hashKey, addImageView(Integer.parseInt(w), Integer.parseInt(h), cx, cl, gl, gs, url, j, elements));
                }
                else if (type.equals("title")) {
                    m.put("title", addText(j, w, h, cx, cl, gl, gs, user, elements, gre, ge, null, null));
                }
                else if (type.equals("usebackdrop")) {
                    m.put("usebackdrop", new View(cx));

                }
                else if (type.equals("recycler")) {
                    // The recycler is returned without a layout manager; none is set here.
                    RecyclerView rvMain = addRecyclerView(cx, j, cl, elements, gl, gs, gre, ge);
                    rvMain.getParent().requestLayout();
                    m.put(j.getString("name"), rvMain);
                }
                else if (type.equals("episode")) {
                    // episode styling is handed to the view holder
                    try {
                        // image is read without a has() check, so a missing key throws, is
                        // swallowed, and leaves the holder's default.
                        evh.imagePosition = j.getInt("image");
                    } catch (Exception e) {

                    }
                    try {
                        // Each style key has its own try, so one bad value does not block the
                        // rest. The colours are stored as raw strings.
                        if(j.has("tts")) {
                            evh.titleSize = j.getInt("tts");
                        }
                    }
                    catch(Exception e) {}
                    try {
                        if(j.has("bts")) {
                            evh.bodySize = j.getInt("bts");
                        }
                    }
                    catch(Exception e) {}

                    try {
                        if(j.has("highlight")) {
                            evh.highlight = j.getInt("highlight");
                        }
                    }
                    catch(Exception e) {}

                    try {
                        if(j.has("txtbgcr")) {
                            evh.txtAreaRadius = j.getInt("txtbgcr");
                        }
                    }
                    catch(Exception e) {}

                    try {
                        if(j.has("ttc")) {
                            evh.titleColor = j.getString("ttc");
                        }
                    }
                    catch(Exception e) {}

                    try {
                        if(j.has("btc")) {
                            evh.bodyColor = j.getString("btc");
                        }
                    }
                    catch(Exception e) {}

                    try {
                        if(j.has("txtbg")) {
                            evh.txtAreaBackgroundColor = j.getString("txtbg");
                        }
                    }
                    catch(Exception e) {}

                    try {
                        if(j.has("txthighlightbg")) {
                            evh.txtAreaHighlightBackgroundColor = j.getString("txthighlightbg");
                        }
                    }
                    catch(Exception e) {}
                }
            }

            // Focus is linked among elements.
            handleNavigation(ja,elements);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return m;
    }

    /**
     * Builds the element types shared by the non-menu screens (container, motd, logout, logo,
     * clock, ad1, ad2) and ignores all others. It catches its own exceptions, so a bad entry here
     * does not stop the calling builder's loop.
     */
    private static void handleBasics(Hashtable<String,Guideline> horizontalGuides,
                                     Hashtable<String,Guideline> verticalGuides,
                                     String urlRoot,
                                     Hashtable<String,Object> m,
                                     JSONObject o,
                                     ConstraintLayout cl,
                                     Context cx,
                                     AppCompatActivity act,
                                     User user,
                                     String backgroundColor) {
        try {
            // ElementSpec supplies this entry's type, width, height, hType and image url.
            ElementSpec elementSpec = new ElementSpec(o, urlRoot);
            Guideline[] guidelines = grabGuides(verticalGuides, horizontalGuides, o);
            Guideline gl = guidelines[0];
            Guideline gs = guidelines[1];
            Guideline gre = guidelines[2];
            Guideline ge = guidelines[3];

            // A container is a child ConstraintLayout with a rounded GradientDrawable background.
            // It is stored by name so later text entries can be placed inside it.
            if (elementSpec.type.equals("container")) {
                ConstraintLayout container = new ConstraintLayout(cx);
                container.setId(View.generateViewId());
                // The default is a translucent grey, kept when bg is absent or unparsable. Each
                // numeric key below likewise falls back to 0 on its own.
                int color = Color.parseColor("#99aaaaaa");

                if (o.has("bg")) {
                    try {
                        color = Color.parseColor(o.getString("bg"));
                    } catch (Exception e) {
                    }
                }

                int stroke = 0;
                if (o.has("sw")) {
                    try {
                        stroke = o.getInt("sw");
                    } catch (Exception e) {
                    }
                }

                int radius = 0;

                if (o.has("r")) {
                    try {
                        radius = o.getInt("r");
                    } catch (Exception e) {
                    }
                }

                int lp = 0;
                if (o.has("lp")) {
                    try {
                        lp = o.getInt("lp");
                    } catch (Exception e) {
                    }
                }

                int tp = 0;
                if (o.has("tp")) {
                    try {
                        tp = o.getInt("tp");
                    } catch (Exception e) {
                    }
                }

                int rp = 0;
                if (o.has("rp")) {
                    try {
                        rp = o.getInt("rp");
                    } catch (Exception e) {
                    }
                }

                int bp = 0;
                if (o.has("bp")) {
                    try {
                        bp = o.getInt("bp");
                    } catch (Exception e) {
                    }
                }
                // Padding from lp, tp, rp and bp insets the container's children.
                container.setPadding(lp, tp, rp, bp);
                GradientDrawable gradientDrawable = new GradientDrawable();
                // The stroke colour is the domain's flat-menu highlight colour when that is
                // non-blank, otherwise black. With the default width of 0 no border shows.
                if(Constants.CURRENT_DOMAIN.getFlatMenuHighlightColor()!=null && Constants.CURRENT_DOMAIN.getFlatMenuHighlightColor().trim().length()>0) {
                    gradientDrawable.setStroke(stroke, Color.parseColor(Constants.CURRENT_DOMAIN.getFlatMenuHighlightColor()));
                }
                else {
                    gradientDrawable.setStroke(stroke, Color.parseColor("#000000"));
                }
                gradientDrawable.setCornerRadius(radius);
                gradientDrawable.setColor(color);
                container.setBackground(gradientDrawable);
                // The container is added before handleConstraints so it is a child of cl when
                // constraints are applied.
                cl.addView(container);

                handleConstraints(container, null, cl, gl, gs, gre, ge, o, m);
                m.put(o.getString("name"), container);
            }
            else if (elementSpec.type.equals("motd")) {
                // The message box uses the backgroundColor the caller read from the raw array
                // entry.
                if (elementSpec.imageURL == null || elementSpec.imageURL.trim().length() < 1) {
                    m.put("motd", addMainMessageBox(cl, gl, gs, backgroundColor, cx, user, m, o, null, null));
                } else {
                    // Width and height must be numeric strings; otherwise parseInt throws and the
                    // local catch skips this entry.
                    m.put("motd", addMainIconImage(Integer.parseInt(elementSpec.width), Integer.parseInt(elementSpec.height), elementSpec.imageURL, null, cl, gl, gs, false, false, true, cx, act, user, elementSpec.hType, o, m));
                }
            }
            else if (elementSpec.type.equals("logout")) {
                m.put("logout", addMainIconImage(Integer.parseInt(elementSpec.width), Integer.parseInt(elementSpec.height), elementSpec.imageURL, CatchUpActivity.class, cl, gl, gs, false, true, false, cx, act, user, elementSpec.hType, o, m));
            }
            else if (elementSpec.type.equals("logo")) {
                addLogo(o, elementSpec.imageURL, urlRoot, m, elementSpec.width, elementSpec.height, cl, gl, gs,  false, false, false, cx, act, user, elementSpec.hType);
            } else if (elementSpec.type.equals("clock")) {
                String[] sData = getClockVars(o);
                m.put("clock", addTextClock(cx, gl, gs, cl, sData[0], sData[1], sData[2], sData[3], o, m));
            } else if (elementSpec.type.equals("ad1")) {
                // Ad icons are created but not stored under a key here.
                addMainIconImage(Integer.parseInt(elementSpec.width), Integer.parseInt(elementSpec.height), elementSpec.imageURL, null, cl, gl, gs, false, false, false, cx, act, user, elementSpec.hType, o, m);
            } else if (elementSpec.type.equals("ad2")) {
                addMainIconImage(Integer.parseInt(elementSpec.width), Integer.parseInt(elementSpec.height), elementSpec.imageURL, null, cl, gl, gs, false, false, false,  cx, act, user, elementSpec.hType, o, m);
            }
        } catch (Exception e) {
            // The error is printed and the calling builder carries on with its next entry.
            e.printStackTrace();
        }

    }

    /**
     *
     * @param cl the base layout
     * @param cx the context being used
     * @param act the activity being used
     * @param rv the recyclerview being drawn into
     * @param adapter the adapter used for the categories
     * @param sectionKey the section of the custom layout where the cat view is described
     * @param resid the id of the given recyclerview - so we can pick up the guidelines and/or anchors
     */
    public static void buildCatsLayout(ConstraintLayout cl, Context cx, AppCompatActivity act, User user, RecyclerView rv, CategoryAdapter adapter, String sectionKey, int resid) {
        try {
            Hashtable<String, Guideline> horizontalGuides = new Hashtable<>();
            Hashtable<String, Guideline> verticalGuides = new Hashtable<>();
            // Same flow as the CatsAdapterSettingsAlt overload, with a CategoryAdapter.
            LayoutBuilder.layoutBits = new Hashtable<>();
            JSONObject customLayout = Constants.CURRENT_DOMAIN.getCustomLayout();

            Hashtable<String,Object> m = new Hashtable<>();
            cb = new CategoryBackground();
            catbg = null;
            cathighlightbg = null;
            String urlRoot = null;
            if(customLayout.has("urlroot")) urlRoot = customLayout.getString("urlroot");

            if(customLayout.has("categorybackgrounds")) {
                cb = new CategoryBackground();
                catbg = customLayout.getJSONObject("categorybackgrounds").getString("bgnormal");
                cathighlightbg = customLayout.getJSONObject("categorybackgrounds").getString("bghighlight");

                if(urlRoot!=null) {
                    catbg = urlRoot + catbg;
                    cathighlightbg = urlRoot + cathighlightbg;
                }

                cb.setBgNormal(catbg);
                cb.setBgHighlight(cathighlightbg);

                if(customLayout.getJSONObject("categorybackgrounds").getString("width")!=null) {
                    cb.setWidth(customLayout.getJSONObject("categorybackgrounds").getString("width"));
                }
                if(customLayout.getJSONObject("categorybackgrounds").getString("height")!=null) {
                    cb.setHeight(customLayout.getJSONObject("categorybackgrounds").getString("height"));
                }
                if(customLayout.getJSONObject("categorybackgrounds").getString("mt")!=null) {
                    cb.setMarginTop(customLayout.getJSONObject("categorybackgrounds").getString("mt"));
                };
                if(customLayout.getJSONObject("categorybackgrounds").getString("mr")!=null) {
                    cb.setMarginRight(customLayout.getJSONObject("categorybackgrounds").getString("mr"));
                };
                if(customLayout.getJSONObject("categorybackgrounds").getString("mb")!=null) {
                    cb.setMarginBottom(customLayout.getJSONObject("categorybackgrounds").getString("mb"));
                };
                if(customLayout.getJSONObject("categorybackgrounds").getString("ml")!=null) {
                    cb.setMarginLeft(customLayout.getJSONObject("categorybackgrounds").getString("ml"));
                };
            }

            // The caller supplies the section key; for live categories it is livecats.
            JSONArray ja = customLayout.getJSONArray(sectionKey);

            boolean percentMeasure = true;
            if(customLayout.has("measure")) {
                if(customLayout.getString("measure").equals("px")) {
                    percentMeasure = false;
                }
            }

            for(int i=0;i<ja.length();i++) {
                JSONObject o = ja.getJSONObject(i);
                if(o.has("go")) {
                    o = customLayout.getJSONObject(o.getString("type"));
                }
                // Each guide key is added separately: tloc and bloc are horizontal, lloc and rloc
                // vertical.
                addGuide("tloc", o, horizontalGuides, percentMeasure, cl, cx);
                addGuide("lloc", o, verticalGuides, percentMeasure, cl, cx);
                addGuide("rloc", o, verticalGuides, percentMeasure, cl, cx);
                addGuide("bloc", o, horizontalGuides, percentMeasure, cl, cx);

                String w = "0";
                String type = o.getString("type");
                if(o.has("width")) w = o.getString("width");
                String h = "0";
                if(o.has("height")) h = o.getString("height");
                String url = null;
                if(o.has("url")) {
                    url = o.getString("url");
                    if(urlRoot!=null) {
                        if(!url.equals("")) {
                            if(!url.startsWith("http")) {
                                url = urlRoot + url;
                            }
                        }
                    }
                }
                Guideline gll = null;
                if(o.has("lloc")) gll = verticalGuides.get(o.getString("lloc"));
                Guideline gs = null;
                if(o.has("tloc")) gs = horizontalGuides.get(o.getString("tloc"));
                Guideline ge = null;
                if(o.has("bloc")) ge = horizontalGuides.get(o.getString("bloc"));
                Guideline gle = null;
                if(o.has("rloc")) gle = verticalGuides.get(o.getString("rloc"));


                // Shared element types go through handleBasics, which catches its own errors.
                handleBasics(horizontalGuides, verticalGuides, urlRoot, m, o, cl, cx, act, user, ja.getJSONObject(i).has("backgroundcolor") ? ja.getJSONObject(i).getString("backgroundcolor"): null);

                // Same adapter rules as the other overload: exact "true" for icons, remoteimages
                // compared ignoring case, and urlroot before the entry's urlRoot.
                if(type.equals("adapter")) {

                    if(o.has("useicons") && o.getString("useicons").equals("true")) adapter.useIcons = true;
                    else adapter.useIcons = false;

                    if(o.has("remoteimages") && o.getString("remoteimages").equalsIgnoreCase("true")) {
                        adapter.remoteImages = true;
                        if(urlRoot!=null) adapter.remoteImagesRootURL = urlRoot;
                        else if(o.has("urlRoot")) adapter.remoteImagesRootURL = o.getString("urlRoot");
                    }
                    else {
                        adapter.remoteImages = false;
                        adapter.remoteImagesRootURL = null;
                    }

                    if(o.has("r")) adapter.cornerRadius = o.getInt("r");

                    if(o.has("tcolor")) {


                        try {
                            adapter.textColor = Color.parseColor(o.getString("tcolor"));
                        }
                        catch(Exception e) {}
                    }
                    if(o.has("thcolor")) {


                        try {
                            adapter.textHighlightColor = Color.parseColor(o.getString("thcolor"));
                        }
                        catch(Exception e) {

                        }
                    }

                    if(o.has("animationduration")) {
                        try {
                            adapter.animationduration = o.getInt("animationduration");
                        }
                        catch(Exception e) {}
                    }

                }

                else if(type.equals("text")) {


                    addText(o, w, h, cx, cl, gll, gs, user, m, null, null, null, null);
                }
                else if(type.equals("image")) {
                    // Unlike the other overload, the type test here is case-sensitive, so only
                    // "image" matches.
                    ImageView image1 = addImageView(Integer.parseInt(w), Integer.parseInt(h), cx, cl, gll, gs, url, o, m, ge, gle);

                    image1.setImageResource(R.drawable.vodblank);
                    // If there are several image entries, the adapter keeps the last one built.
                    adapter.categoryImage1 = image1;

                    m.put(o.getString("name"), image1);


                }
                else if(type.equals("scroll")) {
                    if(o.has("ttp")) {
                        adapter.textPaddingTop = o.getInt("ttp");
                    }
                    if(o.has("trp")) {
                        adapter.textPaddingRight = o.getInt("trp");
                    }
                    if(o.has("tbp")) {
                        adapter.textPaddingBottom = o.getInt("tbp");
                    }
                    if(o.has("tlp")) {
                        adapter.textPaddingLeft = o.getInt("tlp");
                    }
                    // In flattened mode gec and the four padding keys are required, just as in the
                    // other overload.
                    if(Constants.FLATTEN_MENU) {
                        int cols = o.getInt("gec");
                        int pixelWidth = 0;

                        if(!percentMeasure) {
                            pixelWidth = o.getInt("rloc") - o.getInt("lloc");
                        }
                        else {

                            // guides are percentages: convert the span between them to pixels
                            int leftPercent = Integer.parseInt(o.getString("lloc"));
                            int rightPercent = (100 - Integer.parseInt(o.getString("rloc")));
                            int width = 100 - leftPercent - rightPercent;
                            Log.d("ScrollWidth ", "" + width);
                            int screenWidth = cx.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
                            int percent = screenWidth / 100;
                            Log.d("ScrollWidth ", String.format("[%s] [%s] ", screenWidth, percent));
                            pixelWidth = width * percent;
                            Log.d("ScrollWidth ", "" + pixelWidth);
                        }
                        // Pixel-mode example: 1600/100 = 16, ×90 = 1440, ÷4 columns = 360 px per
                        // cell.
                        int cellWidth = pixelWidth / 100 * 90 / cols;
                        adapter.setPixelWidth(cellWidth);
                        rv.setLayoutManager(new GridLayoutManager(cx, cols));
                        rv.setPadding(o.getInt("lp"),o.getInt("tp"),o.getInt("rp"),o.getInt("bp"));
                        ConstraintSet cs = new ConstraintSet();
                        cs.clone(cl);
                        // All four guide names must resolve, or a null guide stops the build.
                        cs.connect(resid, ConstraintSet.RIGHT, verticalGuides.get(o.getString("rloc")).getId(), ConstraintSet.RIGHT);
                        cs.connect(resid, ConstraintSet.END, verticalGuides.get(o.getString("rloc")).getId(), ConstraintSet.END);
                        cs.connect(resid, ConstraintSet.LEFT, verticalGuides.get(o.getString("lloc")).getId(), ConstraintSet.LEFT);
                        cs.connect(resid, ConstraintSet.START, verticalGuides.get(o.getString("lloc")).getId(), ConstraintSet.START);
                        cs.connect(resid, ConstraintSet.TOP, horizontalGuides.get(o.getString("tloc")).getId(), ConstraintSet.TOP);
                        cs.connect(resid, ConstraintSet.BOTTOM, horizontalGuides.get(o.getString("bloc")).getId(), ConstraintSet.BOTTOM);
                        cs.applyTo(cl);
                    }
                    else {
                        // Non-flattened mode gives a horizontal list starting at item 0.
                        HorizontalLayoutManager llm = new HorizontalLayoutManager(cx, LinearLayoutManager.HORIZONTAL, false);
                        rv.setLayoutManager(llm);
                        llm.scrollToPosition(0);
                        ConstraintSet cs = new ConstraintSet();
                        cs.clone(cl);
                        cs.connect(resid, ConstraintSet.RIGHT, verticalGuides.get(o.getString("rloc")).getId(), ConstraintSet.RIGHT);
                        cs.connect(resid, ConstraintSet.LEFT, verticalGuides.get(o.getString("lloc")).getId(), ConstraintSet.LEFT);
                        cs.connect(resid, ConstraintSet.TOP, horizontalGuides.get(o.getString("tloc")).getId(), ConstraintSet.TOP);
                        cs.connect(resid, ConstraintSet.BOTTOM, horizontalGuides.get(o.getString("bloc")).getId(), ConstraintSet.BOTTOM);
                        cs.applyTo(cl);
                        // Centring waits for layout. An empty list gets neither the scroll nor the
                        // snap helper.
                        rv.post(new Runnable() {
                            @Override
                            public void run() {
                                // centre the first item and snap to items
                                if(rv.getChildAt(0)!=null) {
                                    int midpoint = (rv.getWidth()-rv.getChildAt(0).getWidth()) / 2;
                                    rv.scrollBy(-midpoint, 0);
                                    SnapHelper snapHelper = new LinearSnapHelper();
                                    snapHelper.attachToRecyclerView(rv);
                                }
                            }
                        });
                    }
                }
            }
            // Focus links cover the views held in m.
            handleNavigation(ja,m);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Links the focus order of the built views: each element may name the element to move to
     * on up (nu), down (nd), left (nl) and right (nr).
     */
    private static void handleNavigation(JSONArray ja, Hashtable<String,Object> m) throws Exception {
        // Iterates the raw array entries, so "go" entries are handled by their own type. The
        // source view is looked up by the entry's type, so only views stored under their type,
        // such as clock, search or rating, can be focus sources; views stored by name can only be
        // targets.
        for(int i=0;i<ja.length();i++) {
            JSONObject o = ja.getJSONObject(i);
            String[] directions = {"nu", "nd", "nl", "nr"};
            // The cast needs a View under that key; null just skips the entry.
            View v = (View) m.get(o.getString("type"));
            if(v!=null) {
                for(String direction : directions) {
                    if(o.has(direction)) {
                        // A target name not found in the table is skipped without error; otherwise
                        // its id becomes the next-focus id for that direction.
                        View target = (View) m.get(o.getString(direction));
                        if(target!=null) {
                            switch(direction) {
                                case "nu":
                                    v.setNextFocusUpId(target.getId());
                                    break;
                                case "nd":
                                    v.setNextFocusDownId(target.getId());
                                    break;
                                case "nl":
                                    v.setNextFocusLeftId(target.getId());
                                    break;
                                case "nr":
                                    v.setNextFocusRightId(target.getId());
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }

}
