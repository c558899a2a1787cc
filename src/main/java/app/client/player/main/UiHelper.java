/*
 * Static helpers for an Android player screen: immersive full-screen mode, a single spinner shown
 * in a ConstraintLayout, greeting and detail texts built from bracketed placeholders, a custom
 * toast, a search for the first EditText in a view tree, and opening the settings screen. The
 * placeholder methods build on each other. The content overloads first run the user-level pass,
 * then a shared pass for plot, rating, cast, genre and release date, then their own extra fields.
 * Several methods read global values from Constants, such as the current domain and look-and-feel
 * texts, so those must be set before the calls.
 */
package app.client.player.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;

import net.mivitia.smv.utility.Constants;

import app.media.player.R;
import app.media.player.core.ui.SettingsActivity;
import app.media.player.series.models.SeriesHeader;
import app.media.player.vod.models.ContentSource;

public class UiHelper {
    /**
     * Same as the two-argument form, but the keep-screen-on flag is not added.
     */
    public static void HideBars(Window window) {
        HideBars(window, false);
    }
    /**
     * The sticky immersive flag keeps both bars hidden. A swipe from an edge shows them only for a
     * moment, and then they hide again without this method running again.
     */
    public static void HideBars(Window window, boolean KeepScreenOn) {
        View mDecorView = window.getDecorView();
        mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                // Hide navigation bar
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                // Hide status bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                |View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // Clears the decor view's own background, so it paints no colour around the content where
        // the bars were.
        mDecorView.setBackgroundColor(Color.TRANSPARENT);
        // When false, a keep-screen-on flag that is already set is left as it is, not cleared.
        if (KeepScreenOn)
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    /**
     * The container id must belong to a ConstraintLayout in the activity's current layout. The
     * spinner is found again later only by its tag, so this method and removeProgressBar must use
     * the same container id.
     */
    public static void addProgressBar(AppCompatActivity activity, int container) {
        ConstraintLayout constraintLayout = activity.findViewById(container);
        ProgressBar progressBar = constraintLayout.findViewWithTag("progressBarTag");
        // The tag lookup makes repeat calls harmless: while a spinner is shown, a second call adds
        // nothing.
        if (progressBar == null) {
            progressBar = new ProgressBar(activity, null);
            progressBar.setId(View.generateViewId());
            // Width and height are raw pixels, not dp, so the spinner looks smaller on denser
            // screens.
            ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(300, 300);
            // Each side is tied to the container's own id, which is meant to centre the spinner
            // inside it.
            lp.bottomToBottom = container;
            lp.topToTop = container;
            lp.leftToLeft = container;
            lp.rightToRight = container;
            progressBar.setLayoutParams(lp);
            constraintLayout.addView(progressBar);
            // This tag is what both this method and removeProgressBar search for.
            progressBar.setTag("progressBarTag");
            constraintLayout.requestLayout();
        }
    }
    /**
     * Does nothing when no tagged spinner is present, so calling it twice, or before
     * addProgressBar, is fine.
     */
    public static void removeProgressBar(AppCompatActivity activity, int container) {
        ConstraintLayout constraintLayout = activity.findViewById(container);
        ProgressBar progressBar = constraintLayout.findViewWithTag("progressBarTag");
        if (progressBar != null) {
            constraintLayout.removeView(progressBar);
        }
    }
    /**
     * Gives a two-digit day, the short month name in the default locale and a four-digit year,
     * joined by hyphens. A new formatter is built on each call.
     */
    public static String getDate(Calendar c) {
        Date date = c.getTime();
        return new SimpleDateFormat("dd-MMM-yyyy").format(date);
    }
    /**
     * Picks one of three sources in order. First is the per-domain message, filled in for the
     * user. Next is the generic look-and-feel template. Last is a built-in greeting with the
     * renewal line, welcome text and message of the day, each followed by a blank line.
     */
    public static String createMessage(User user) {
        StringBuffer message = new StringBuffer();
        // An empty domain message counts as missing, so the generic template is used instead.
        if (Constants.CURRENT_DOMAIN != null && Constants.CURRENT_DOMAIN.getMESSAGE() != null && Constants.CURRENT_DOMAIN.getMESSAGE().length() > 0) {
            // The stored template stays, so each user gets their own name, expiry and day count.
            message.append(parseString(Constants.CURRENT_DOMAIN.getMESSAGE(), user));
        } else if ((Constants.LAF_GENERIC_MESSAGE != null && Constants.LAF_GENERIC_MESSAGE.length() > 0)) {
            String m = Constants.LAF_GENERIC_MESSAGE;
            // These are the same replacements parseString makes, except that [domain] becomes
            // empty when there is no current domain.
            m = m.replaceAll("\\[name\\]", Matcher.quoteReplacement(user.getUsername())).replaceAll("\\[exdt\\]", user.getExpiryDateFormatted()).replaceAll("\\[domain\\]", Constants.CURRENT_DOMAIN == null ? "" : Matcher.quoteReplacement(Constants.CURRENT_DOMAIN.getDomainName())).replaceAll("\\[mc\\]", Matcher.quoteReplacement(user.getMax_connections()));
            // The day count is only worked out when the template asks for it.
            if (m.contains("[exdy]")) {
                // 999 stands in when the user has no usable expiry value, including the literal
                // text "null".
                String ExpDays = "999";
                if (user.getExp_date() != null && user.getExp_date().trim().length() > 0 && !user.getExp_date().trim().equalsIgnoreCase("null")) {
                    Calendar c = Calendar.getInstance();
                    // The stored expiry is epoch seconds held as text, so it is multiplied by 1000
                    // to give milliseconds. Text that is not a number throws here.
                    Long d = Long.parseLong(user.getExp_date()) * 1000;
                    // Milliseconds left until expiry, in whole days
                    Long days = (d - c.getTimeInMillis()) / 86400000L;
                    c.setTimeInMillis(d);
                    ExpDays = ("" + days);
                }
                m = m.replaceAll("\\[exdy\\]", ExpDays);
            }
            message.append(m);
        } else {
            // Built-in greeting, used when neither template is set.
            message.append(String.format("%s logged in. ", user.getUsername()));
            if (user.getExp_date() != null && user.getExp_date().trim().length() > 0 && !user.getExp_date().trim().equalsIgnoreCase("null")) {
                Calendar c = Calendar.getInstance();
                Long d = Long.parseLong(user.getExp_date()) * 1000;
                Long days = (d - c.getTimeInMillis()) / 86400000L;
                c.setTimeInMillis(d);
                // getDate formats the expiry instant itself, because c was moved to it on the line
                // above.
                message.append(String.format("%s days till renewal on the %s.", days, getDate(c)));
            }
            // The blank line is added even when there is no renewal sentence.
            message.append("\n\n");
            // Welcome and message-of-the-day texts are skipped when blank after trimming, but they
            // are added untrimmed.
            if (Constants.LAF_WELCOME != null && Constants.LAF_WELCOME.trim().length() > 0)
                message.append(String.format("%s\n\n", Constants.LAF_WELCOME));
            if (Constants.LAF_MOTD != null && Constants.LAF_MOTD.trim().length() > 0)
                message.append(String.format("%s\n\n", Constants.LAF_MOTD));
        }
        return message.toString();
    }
    /**
     * Replaces [name], [exdt], [domain] and [mc] in that order, then [exdy] if present.
     * quoteReplacement keeps any $ or \ in a value literal. Constants.CURRENT_DOMAIN must be
     * non-null here, since its domain name is read without a check.
     */
    public static String parseString(String m, User user) {
        String message = m.replaceAll("\\[name\\]", Matcher.quoteReplacement(user.getUsername()));
        message = message.replaceAll("\\[exdt\\]", user.getExpiryDateFormatted());
        message = message.replaceAll("\\[domain\\]", Matcher.quoteReplacement(Constants.CURRENT_DOMAIN.getDomainName()));
        message = message.replaceAll("\\[mc\\]", Matcher.quoteReplacement(user.getMax_connections()));
        // Same day count and 999 fallback as in createMessage.
        if (message.contains("[exdy]")) {
            String ExpDays = "999";
            if (user.getExp_date() != null && user.getExp_date().trim().length() > 0 && !user.getExp_date().trim().equalsIgnoreCase("null")) {
                Calendar c = Calendar.getInstance();
                Long d = Long.parseLong(user.getExp_date()) * 1000;
                Long days = (d - c.getTimeInMillis()) / 86400000L;
                c.setTimeInMillis(d);
                ExpDays = ("" + days);
            }
            message = message.replaceAll("\\[exdy\\]", ExpDays);
        }
        return message;
    }
    /**
     * Uses the current domain's stored message as the template, so the domain must be set.
     */
    public static String parseString(User user) {
        return parseString(Constants.CURRENT_DOMAIN.getMESSAGE(), user);
    }
    /**
     * User placeholders go first, then the shared fields, then [seriesname]. A value put in by an
     * earlier pass that itself contains a later placeholder, such as a plot holding
     * "[seriesname]", is replaced in turn.
     */
    public static String parseString(String m, User user, SeriesHeader seriesHeader) {
        String message = parseString(m, user);
        message = parseString(message, user, seriesHeader.getPlots(), seriesHeader.getRating(), seriesHeader.getCast(), seriesHeader.getGenre(), seriesHeader.getReleaseDate());
        // A null or blank series name becomes "N/A".
        if (message.contains("[seriesname]")) {
            if (seriesHeader.getName() != null && seriesHeader.getName().trim().length() != 0)
                message = message.replaceAll("\\[seriesname\\]", Matcher.quoteReplacement(seriesHeader.getName()));
            else
                message = message.replaceAll("\\[seriesname\\]", "N/A");
        }
        return message;
    }
    /**
     * Runs the same layers as the series form, then fills [vodname], [age], [director] and
     * [duration], each with "N/A" when the value is null or blank.
     */
    public static String parseString(String m, User user, ContentSource contentSource) {
        String message = parseString(m, user);
        message = parseString(message, user, contentSource.getPlot(), contentSource.getMpaa_rating(), contentSource.getActors(), contentSource.getGenre(), contentSource.getReleasedate());
        if (message.contains("[vodname]")) {
            if (contentSource.getName() != null && contentSource.getName().trim().length() != 0)
                message = message.replaceAll("\\[vodname\\]", Matcher.quoteReplacement(contentSource.getName()));
            else
                message = message.replaceAll("\\[vodname\\]", "N/A");
        }
        if (message.contains("[age]")) {
            if (contentSource.getAge() != null && contentSource.getAge().trim().length() != 0)
                message = message.replaceAll("\\[age\\]", Matcher.quoteReplacement(contentSource.getAge()));
            else
                message = message.replaceAll("\\[age\\]", "N/A");
        }
        if (message.contains("[director]")) {
            if (contentSource.getDirector() != null && contentSource.getDirector().trim().length() != 0)
                message = message.replaceAll("\\[director\\]", Matcher.quoteReplacement(contentSource.getDirector()));
            else
                message = message.replaceAll("\\[director\\]", "N/A");
        }
        if (message.contains("[duration]")) {
            if (contentSource.getDuration() != null && contentSource.getDuration().trim().length() != 0)
                message = message.replaceAll("\\[duration\\]", Matcher.quoteReplacement(contentSource.getDuration()));
            else
                message = message.replaceAll("\\[duration\\]", "N/A");
        }
        return message;
    }
    /**
     * Shared pass for both content types. Each placeholder is handled only when present. Plot
     * falls back to a full sentence, and the other fields fall back to "N/A".
     */
    private static String parseString(String m, User user, String plot, String mpaa, String actors, String genre, String releaseDate) {
        String message = m;
        if (message.contains("[plot]")) {
            if (plot != null && plot.trim().length() != 0)
                message = message.replaceAll("\\[plot\\]", Matcher.quoteReplacement(plot));
            else
                message = message.replaceAll("\\[plot\\]", "There is no plot information currently available.");
        }
        if (message.contains("[mpaa]")) {
            if (mpaa != null && mpaa.trim().length() != 0)
                message = message.replaceAll("\\[mpaa\\]", Matcher.quoteReplacement(mpaa));
            else
                message = message.replaceAll("\\[mpaa\\]", "N/A");
        }
        if (message.contains("[actors]")) {
            if (actors != null && actors.trim().length() != 0)
                message = message.replaceAll("\\[actors\\]", Matcher.quoteReplacement(actors));
            else
                message = message.replaceAll("\\[actors\\]", "N/A");
        }
        if (message.contains("[genre]")) {
            if (genre != null && genre.trim().length() != 0)
                message = message.replaceAll("\\[genre\\]", Matcher.quoteReplacement(genre));
            else
                message = message.replaceAll("\\[genre\\]", "N/A");
        }
        if (message.contains("[release]")) {
            if (releaseDate != null && releaseDate.trim().length() != 0)
                message = message.replaceAll("\\[release\\]", Matcher.quoteReplacement(releaseDate));
            else
                message = message.replaceAll("\\[release\\]", "N/A");
        }
        return message;
    }


    /**
     * duration goes straight to Toast.setDuration, so it takes Toast.LENGTH_SHORT or LENGTH_LONG.
     * The toast is built on the application context, and only inflating the layout uses the
     * activity.
     */
    public static void cToast(String msg, AppCompatActivity activity, Context context, int duration) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast, activity.findViewById(R.id.toast_layout_root));
        TextView text = layout.findViewById(R.id.text);
        text.setText(msg);
        ImageView logo = layout.findViewById(R.id.logon_logo);
        // Picasso loads the logo in the background, so the toast can appear before the image does.
        // A blank LAF_LOGO leaves the layout's default image.
        if (logo != null && Constants.LAF_LOGO != null && Constants.LAF_LOGO.trim().length() > 0) {
            Constants.picasso.load(Constants.LAF_LOGO).into(logo);
        }
        Toast toast = new Toast(context.getApplicationContext());
        // Centred vertically, with no offset.
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null if there is none.
     * Any exception is printed, and null is returned.
     */
    public static EditText getEditText(Context context, View view) {
        try {
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int index = 0; index < group.getChildCount(); index++) {
                    View child = group.getChildAt(index);
                    // A nested group with no EditText gives null, so the loop moves on to the next
                    // sibling.
                    View result = getEditText(context, child);
                    if (result instanceof EditText) {
                        return (EditText) result;
                    }
                }
            } else if (view instanceof EditText) {
                return (EditText) view;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Opens SettingsActivity with the user under the extra key "user". The receiving screen has to
     * read that same key.
     */
    public static void showConfig(View view, User user) {
        Intent i = new Intent(view.getContext(), SettingsActivity.class);
        i.putExtra("user", user);
        view.getContext().startActivity(i);
    }

}
