/*
 * Parses the panel's JSON answers into model objects. The list readers expect a top-level JSON
 * array with one object per item, and the info readers expect a top-level object with nested
 * parts. Every text value goes through text, so a key that is missing or JSON null becomes null in
 * the model rather than failing. Structural mismatches do fail: text that is not a JSON array or
 * object, or an element that is not an object, throws a JSONException out of the parse call, and
 * nothing partial is returned.
 */
package app.client.player.main;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedList;

import app.client.tv.live.models.ChannelItem;
import app.media.player.series.models.SeriesHeader;
import app.media.player.series.models.SeriesItem;
import app.media.player.ui.model.Category;
import app.media.player.vod.models.ContentSource;
import app.shared.core.data.vod.VodMovie;
import com.galdevex.app.ui.model.SeriesDetail;

/**
 * Reads the panel's player_api.php answers into the program's models.
 */
public class ResponseParser {

    /** The value of name as text, or null when it is missing or JSON null. */
    private static String text(JSONObject o, String name) {
        // The null check on o lets callers pass optJSONObject results directly, so a missing info
        // or movie_data object yields null fields; optString turns a number such as 5 into the
        // text 5.
        return o == null || o.isNull(name) ? null : o.optString(name);
    }

    public static LinkedList<ChannelItem> parseTVLiveStreams(String json) throws Exception {
        LinkedList<ChannelItem> result = new LinkedList<>();
        JSONArray streams = new JSONArray(json);
        for (int i = 0; i < streams.length(); i++) {
            JSONObject o = streams.getJSONObject(i);
            ChannelItem channel = new ChannelItem();
            channel.setStreamId(text(o, "stream_id"));
            channel.setName(text(o, "name"));
            channel.setStreamIcon(text(o, "stream_icon"));
            channel.setEpgChannelId(text(o, "epg_channel_id"));
            channel.setCategoryId(text(o, "category_id"));
            result.add(channel);
        }
        return result;
    }

    /**
     * The categories of the answer; a category already stored (same id) keeps its hidden flag.
     */
    public static LinkedList<Category> parseCategories(String json, String type, LinkedList<Category> oldCats) throws Exception {
        LinkedList<Category> result = new LinkedList<>();
        JSONArray categories = new JSONArray(json);
        for (int i = 0; i < categories.length(); i++) {
            JSONObject o = categories.getJSONObject(i);
            Category category = new Category();
            category.setCategoryId(text(o, "category_id"));
            category.setCategoryName(text(o, "category_name"));
            // Every old category is compared, so with duplicate ids the last match sets the flag;
            // for example, an old hidden category with id 7 makes the new category 7 hidden, while
            // a new id is left untouched.
            if (oldCats != null)
                for (Category old : oldCats)
                    if (old.getCategoryId() != null && old.getCategoryId().equals(category.getCategoryId()))
                        category.setHidden(old.isHidden());
            result.add(category);
        }
        return result;
    }

    public static LinkedList<SeriesHeader> parseSeriesHeaders(String json) throws Exception {
        LinkedList<SeriesHeader> result = new LinkedList<>();
        JSONArray series = new JSONArray(json);
        for (int i = 0; i < series.length(); i++) {
            JSONObject o = series.getJSONObject(i);
            SeriesHeader header = new SeriesHeader();
            header.setSeries_id(text(o, "series_id"));
            header.setNum(text(o, "num"));
            header.setName(text(o, "name"));
            header.setCover(text(o, "cover"));
            // The JSON plot key goes to setPlots, and releaseDate is read with that exact
            // capitalisation.
            header.setPlots(text(o, "plot"));
            header.setCast(text(o, "cast"));
            header.setDirector(text(o, "director"));
            header.setGenre(text(o, "genre"));
            header.setReleaseDate(text(o, "releaseDate"));
            header.setRating(text(o, "rating"));
            header.setLast_modified(text(o, "last_modified"));
            header.setCategory_id(text(o, "category_id"));
            result.add(header);
        }
        return result;
    }

    public static LinkedList<VodMovie> parseVodStreams(String json) throws Exception {
        LinkedList<VodMovie> result = new LinkedList<>();
        JSONArray streams = new JSONArray(json);
        for (int i = 0; i < streams.length(); i++) {
            JSONObject o = streams.getJSONObject(i);
            VodMovie movie = new VodMovie();
            movie.setStream_id(text(o, "stream_id"));
            movie.setNum(text(o, "num"));
            movie.setName(text(o, "name"));
            movie.setStream_icon(text(o, "stream_icon"));
            movie.setAdded(text(o, "added"));
            movie.setCategory_id(text(o, "category_id"));
            // The extension comes from container_extension, the key's name in the answer.
            movie.setExtension(text(o, "container_extension"));
            movie.setRating(text(o, "rating"));
            result.add(movie);
        }
        return result;
    }

    /** get_vod_info: the film's details and its stream. */
    public static ContentSource parseVodInfo(String json) throws Exception {
        JSONObject root = new JSONObject(json);
        // Both parts are optional here; a missing one gives null fields rather than an exception.
        JSONObject info = root.optJSONObject("info");
        JSONObject movieData = root.optJSONObject("movie_data");
        ContentSource content = new ContentSource();
        content.setName(text(movieData, "name"));
        content.setMovie_image(text(info, "movie_image"));
        content.setPlot(text(info, "plot"));
        content.setActors(text(info, "cast"));
        content.setDirector(text(info, "director"));
        content.setGenre(text(info, "genre"));
        content.setReleasedate(text(info, "releasedate"));
        // The JSON rating becomes mpaa_rating, and cast becomes actors.
        content.setMpaa_rating(text(info, "rating"));
        content.setAge(text(info, "age"));
        content.setDuration(text(info, "duration"));
        content.setYoutube_trailer(text(info, "youtube_trailer"));
        return content;
    }

    /** get_series_info: one SeriesItem a season, holding its episodes. */
    public static LinkedList<SeriesItem> parseSeriesInfo(String seriesId, String json) throws Exception {
        LinkedList<SeriesItem> result = new LinkedList<>();
        JSONObject root = new JSONObject(json);
        // seasons is optional and only supplies names and covers, while episodes is required:
        // getJSONObject throws when it is missing, so an answer without episodes fails.
        JSONArray seasons = root.optJSONArray("seasons");
        JSONObject episodes = root.getJSONObject("episodes");
        // Each key of episodes is a season number as text, and one SeriesItem is made per key,
        // whether or not seasons lists it.
        Iterator<String> keys = episodes.keys();
        while (keys.hasNext()) {
            String season = keys.next();
            SeriesItem item = new SeriesItem();
            // The id joins series and season, so series 12, season 3 gives 12_3.
            item.setStream_id(String.format("%s_%s", seriesId, season));
            item.setName("Season " + season);
            // A seasons entry matches on season_number read as text, so a numeric 3 still matches
            // key 3; a match without a name keeps the Season default but still sets the cover,
            // possibly to null.
            for (int i = 0; seasons != null && i < seasons.length(); i++) {
                JSONObject s = seasons.getJSONObject(i);
                if (season.equals(text(s, "season_number"))) {
                    if (text(s, "name") != null)
                        item.setName(text(s, "name"));
                    item.setMovie_image(text(s, "cover"));
                }
            }
            // Every season key must hold an array, or getJSONArray throws.
            JSONArray list = episodes.getJSONArray(season);
            for (int i = 0; i < list.length(); i++) {
                JSONObject e = list.getJSONObject(i);
                // info may be absent, and text then leaves the image and plot null.
                JSONObject info = e.optJSONObject("info");
                SeriesDetail detail = new SeriesDetail();
                detail.setId(text(e, "id"));
                detail.setEpisode_num(text(e, "episode_num"));
                detail.setTitle(text(e, "title"));
                detail.setContainer_extension(text(e, "container_extension"));
                detail.setMovie_image(text(info, "movie_image"));
                detail.setPlot(text(info, "plot"));
                item.getSeriesDetailList().add(detail);
            }
            result.add(item);
        }
        return result;
    }
}
