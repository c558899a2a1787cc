/*
 * Wraps one SQLite file. Nearly every method opens it through getDB, which also creates any
 * missing tables, does its work and closes it again, so callers hold no connection between calls.
 * Configuration, watched marks and favourites are kept per domain under the current domain's name,
 * while the panel's tables are replaced wholesale through replaceRows. The guide works
 * differently: createConnectionAndTransaction keeps a connection in epgDB, the store methods
 * insert through compiled statements on it, and disconnectEPGConnection or closeEPGConnection must
 * end it. thePath is static, so setting it on any instance changes the file every instance opens.
 */
package app.client.player.main;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import net.mivitia.smv.utility.Constants;

import app.client.tv.live.models.ChannelItem;
import app.media.player.series.models.SeriesHeader;
import app.media.player.ui.model.Category;
import app.shared.core.data.vod.VodMovie;
import com.brivetor.player.ui.epg.EpgEntry;
import com.dalnebex.app.ui.model.ErrorItem;

/**
 * The program's database, <files dir>/vod: the configuration items of each domain, and the
 * panel's data (live channels, films, series, their categories and the guide).
 */
public class ConfigStore {

    /** The files dir; set once by the start (through ConstantsManager), shared by every store. */
    private static String thePath;
    private User user;

    public void setThePath(String path) {
        thePath = path;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Opens a fresh connection on every call, which the caller must close. Running the CREATE
     * TABLE IF NOT EXISTS statements each time means a new file or one written by other code has
     * every table before it is queried.
     */
    protected SQLiteDatabase getDB() {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(String.format("%s/vod", thePath)).getAbsoluteFile(), null);
        createTables(db);
        return db;
    }

    private void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS CONFIGURATION(key VARCHAR, value VARCHAR, domain VARCHAR)");
        db.execSQL("CREATE TABLE IF NOT EXISTS users(username VARCHAR, password VARCHAR, domain VARCHAR)");
        createDataTables(db);
    }

    /**
     * Null when no domain is selected. Callers pass the result through String.valueOf, which turns
     * null into the text "null", so such rows are both stored and found under "null".
     */
    private static String currentDomain() {
        return Constants.CURRENT_DOMAIN == null ? null : Constants.CURRENT_DOMAIN.getDomainName();
    }

    /** The value of key for the current domain, or null. */
    public String retrieveConfigItem(String key) {
        return retrieveConfigItem(key, currentDomain());
    }

    /**
     * Only the first matching row is read; storeConfigItem keeps at most one per key and domain.
     * Any failure is printed and yields null, the same as a missing key.
     */
    public String retrieveConfigItem(String key, String domain) {
        String value = null;
        try {
            SQLiteDatabase db = getDB();
            Cursor c = db.rawQuery("select value from CONFIGURATION where key = ? and domain = ?", new String[]{key, String.valueOf(domain)});
            if (c.moveToFirst())
                value = c.getString(0);
            c.close();
            db.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }

    public void storeConfigItem(String key, String value) {
        try {
            SQLiteDatabase db = getDB();
            // Deleting before inserting keeps one row per key and domain, so storing "x" twice
            // replaces the value instead of adding a second row.
            db.execSQL("delete from CONFIGURATION where key = ? and domain = ?", new Object[]{key, String.valueOf(currentDomain())});
            db.execSQL("insert into CONFIGURATION VALUES(?, ?, ?)", new Object[]{key, value, String.valueOf(currentDomain())});
            db.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removing a key that is not stored changes nothing.
     */
    public void removeConfigItem(String key) {
        try {
            SQLiteDatabase db = getDB();
            db.execSQL("delete from CONFIGURATION where key = ? and domain = ?", new Object[]{key, String.valueOf(currentDomain())});
            db.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** dd/MM/yyyy, the form TvCategoriesActivity parses. */
    public String sortDate(Date date) {
        return new SimpleDateFormat("dd/MM/yyyy").format(date);
    }

    /**
     * Day/month/year with 24-hour time, formatted in the device's default time zone.
     */
    public String sortDateTime(Date date) {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(date);
    }

    // ---- data part ----

    /** The panel's data and the user's marks; called by createTables. */
    private void createDataTables(SQLiteDatabase db) {
        // The column named visible holds the category's hidden flag as "true" or "false".
        // dbStoreCategories writes it and loadCategoriesFromDB reads it back into setHidden, so
        // the round trip keeps the flag.
        db.execSQL("CREATE TABLE IF NOT EXISTS CATEGORIES(type VARCHAR, category_id VARCHAR, category_name VARCHAR, visible VARCHAR)");
        db.execSQL("CREATE TABLE IF NOT EXISTS LIVE_STREAMS(stream_id VARCHAR, name VARCHAR, stream_icon VARCHAR, epg_channel_id VARCHAR, category_id VARCHAR)");
        db.execSQL("CREATE TABLE IF NOT EXISTS VOD_STREAMS(stream_id VARCHAR, num VARCHAR, name VARCHAR, stream_icon VARCHAR, added VARCHAR, category_id VARCHAR, container_extension VARCHAR, rating VARCHAR)");
        db.execSQL("CREATE TABLE IF NOT EXISTS SERIES(series_id VARCHAR, num VARCHAR, name VARCHAR, cover VARCHAR, plot VARCHAR, series_cast VARCHAR, director VARCHAR, genre VARCHAR, release_date VARCHAR, rating VARCHAR, last_modified VARCHAR, category_id VARCHAR)");
        db.execSQL("CREATE TABLE IF NOT EXISTS SERIES_GENRES(genre VARCHAR)");
        db.execSQL("CREATE TABLE IF NOT EXISTS EPG_CHANNELS(id VARCHAR, display_name VARCHAR, icon VARCHAR)");
        // start_time and end_time are bound from the entry's long times, and loadEPG filters and
        // sorts on them. start and stop keep the guide's text unchanged.
        db.execSQL("CREATE TABLE IF NOT EXISTS EPG(channel VARCHAR, start VARCHAR, stop VARCHAR, start_time INTEGER, end_time INTEGER, title VARCHAR, description VARCHAR)");
        db.execSQL("CREATE TABLE IF NOT EXISTS WATCHED(type INTEGER, stream_id VARCHAR, episode_id VARCHAR, domain VARCHAR)");
        db.execSQL("CREATE TABLE IF NOT EXISTS FAVOURITES(type VARCHAR, id VARCHAR, domain VARCHAR)");
    }

    /** Replaces the rows of table that match where by rows, in one transaction. */
    private void replaceRows(String table, String where, String[] whereArgs, LinkedList<Object[]> rows) {
        SQLiteDatabase db = getDB();
        db.beginTransaction();
        try {
            // A null where deletes every row of the table, which is how the full-table stores use
            // this method.
            db.delete(table, where, whereArgs);
            for (Object[] row : rows) {
                // One placeholder per value: a row of 5 values gives "?, ?, ?, ?, ?". A row whose
                // length differs from the table's column count makes the insert fail, and the
                // whole replacement is undone.
                StringBuilder marks = new StringBuilder("?");
                for (int i = 1; i < row.length; i++)
                    marks.append(", ?");
                db.execSQL(String.format("insert into %s values(%s)", table, marks), row);
            }
            // Only this marks the transaction done. If an exception comes first, the
            // endTransaction in finally rolls back and the old rows stay in place. An empty rows
            // list just empties the matched rows.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Only the categories of this type are replaced; those of the other types are kept.
     */
    public void dbStoreCategories(LinkedList<Category> categories, String type) {
        LinkedList<Object[]> rows = new LinkedList<>();
        for (Category c : categories)
            rows.add(new Object[]{type, c.getCategoryId(), c.getCategoryName(), String.valueOf(c.isHidden())});
        replaceRows("CATEGORIES", "type = ?", new String[]{type}, rows);
    }

    /** The stored categories of type (TV_CATEGORIES, VOD_CATEGORIES or SERIES_CATEGORIES), in the panel's order. */
    public LinkedList<Category> loadCategoriesFromDB(String type) {
        LinkedList<Category> result = new LinkedList<>();
        SQLiteDatabase db = getDB();
        // Ordering by rowid returns rows in insertion order, which replaceRows fills in list
        // order.
        Cursor c = db.rawQuery("select category_id, category_name, visible from CATEGORIES where type = ? order by rowid", new String[]{type});
        while (c.moveToNext()) {
            Category category = new Category();
            category.setCategoryId(c.getString(0));
            category.setCategoryName(c.getString(1));
            // Boolean.parseBoolean gives true only for "true", in any case; null or any other text
            // gives false.
            category.setHidden(Boolean.parseBoolean(c.getString(2)));
            result.add(category);
        }
        c.close();
        db.close();
        return result;
    }

    /**
     * Replaces the whole table. The value order here must match both the CREATE TABLE column order
     * and the column indexes read in loadLiveStreams.
     */
    public void storeLiveStreams(LinkedList<ChannelItem> channels) {
        LinkedList<Object[]> rows = new LinkedList<>();
        for (ChannelItem c : channels)
            rows.add(new Object[]{c.getStreamId(), c.getName(), c.getStreamIcon(), c.getEpgChannelId(), c.getCategoryId()});
        replaceRows("LIVE_STREAMS", null, null, rows);
    }

    /**
     * Eight values per film, in the VOD_STREAMS column order that loadVODMovies reads back by
     * index.
     */
    public void dbStoreVODMovies(LinkedList<VodMovie> movies) {
        LinkedList<Object[]> rows = new LinkedList<>();
        for (VodMovie m : movies)
            rows.add(new Object[]{m.getStream_id(), m.getNum(), m.getName(), m.getStream_icon(), m.getAdded(), m.getCategory_id(), m.getExtension(), m.getRating()});
        replaceRows("VOD_STREAMS", null, null, rows);
    }

    /**
     * Twelve values per series, in the SERIES column order that loadSeriesHeaders reads back by
     * index.
     */
    public void dbStoreSeriesHeaders(LinkedList<SeriesHeader> series) {
        LinkedList<Object[]> rows = new LinkedList<>();
        for (SeriesHeader s : series)
            rows.add(new Object[]{s.getSeries_id(), s.getNum(), s.getName(), s.getCover(), s.getPlots(), s.getCast(), s.getDirector(), s.getGenre(), s.getReleaseDate(), s.getRating(), s.getLast_modified(), s.getCategory_id()});
        replaceRows("SERIES", null, null, rows);
    }

    /** The distinct genres named in the series' comma-separated genre lists. */
    public void dbStoreSeriesGenres(LinkedList<SeriesHeader> series) {
        // Splitting "Drama, Comedy" and "Comedy,Action" stores Drama, Comedy and Action, in
        // first-seen order. Blank pieces are dropped, and matching is case-sensitive, so "drama"
        // and "Drama" are both kept.
        LinkedHashSet<String> genres = new LinkedHashSet<>();
        for (SeriesHeader s : series)
            if (s.getGenre() != null)
                for (String genre : s.getGenre().split(","))
                    if (genre.trim().length() > 0)
                        genres.add(genre.trim());
        LinkedList<Object[]> rows = new LinkedList<>();
        for (String genre : genres)
            rows.add(new Object[]{genre});
        replaceRows("SERIES_GENRES", null, null, rows);
    }

    /** The live channels matching selection (null: all), in the panel's order. */
    public LinkedList<ChannelItem> loadLiveStreams(String selection, String[] args) {
        LinkedList<ChannelItem> result = new LinkedList<>();
        SQLiteDatabase db = getDB();
        // A null column list selects every column in table order, so indexes 0 to 4 follow the
        // CREATE TABLE order.
        Cursor c = db.query("LIVE_STREAMS", null, selection, args, null, null, "rowid");
        while (c.moveToNext()) {
            ChannelItem channel = new ChannelItem();
            channel.setStreamId(c.getString(0));
            channel.setName(c.getString(1));
            channel.setStreamIcon(c.getString(2));
            channel.setEpgChannelId(c.getString(3));
            channel.setCategoryId(c.getString(4));
            result.add(channel);
        }
        c.close();
        db.close();
        return result;
    }

    /** The live channels of a category (null: all), for the players. */
    public ArrayList<ChannelItem> loadChannels(String categoryId) {
        // The result is copied into an ArrayList; a null categoryId returns every channel.
        return new ArrayList<>(categoryId == null ? loadLiveStreams(null, null) : loadLiveStreams("category_id = ?", new String[]{categoryId}));
    }

    /** The films matching selection (null: all), in orderBy's order. */
    public LinkedList<VodMovie> loadVODMovies(String selection, String[] args, String orderBy) {
        LinkedList<VodMovie> result = new LinkedList<>();
        SQLiteDatabase db = getDB();
        // orderBy is SQL text, not a bound argument. CategoryLoader passes "rowid", "random()" or
        // a cast expression.
        Cursor c = db.query("VOD_STREAMS", null, selection, args, null, null, orderBy);
        while (c.moveToNext()) {
            VodMovie movie = new VodMovie();
            movie.setStream_id(c.getString(0));
            movie.setNum(c.getString(1));
            movie.setName(c.getString(2));
            movie.setStream_icon(c.getString(3));
            movie.setAdded(c.getString(4));
            movie.setCategory_id(c.getString(5));
            movie.setExtension(c.getString(6));
            movie.setRating(c.getString(7));
            result.add(movie);
        }
        c.close();
        db.close();
        return result;
    }

    /** The series matching selection (null: all), in the panel's order. */
    public LinkedList<SeriesHeader> loadSeriesHeaders(String selection, String[] args) {
        LinkedList<SeriesHeader> result = new LinkedList<>();
        SQLiteDatabase db = getDB();
        Cursor c = db.query("SERIES", null, selection, args, null, null, "rowid");
        while (c.moveToNext()) {
            SeriesHeader header = new SeriesHeader();
            header.setSeries_id(c.getString(0));
            header.setNum(c.getString(1));
            header.setName(c.getString(2));
            header.setCover(c.getString(3));
            header.setPlots(c.getString(4));
            header.setCast(c.getString(5));
            header.setDirector(c.getString(6));
            header.setGenre(c.getString(7));
            header.setReleaseDate(c.getString(8));
            header.setRating(c.getString(9));
            header.setLast_modified(c.getString(10));
            header.setCategory_id(c.getString(11));
            result.add(header);
        }
        c.close();
        db.close();
        return result;
    }

    // The guide: loadStax opens one connection and transaction, EpgXmlHandler stores each
    // channel and programme through its own statement, and disconnectEPGConnection commits (a
    // guide that cannot be read is undone by EpgXmlParser.pullXML through closeEPGConnection).
    private SQLiteDatabase epgDB;
    /**
     * The statements are compiled on first use against epgDB and dropped by closeEPGConnection, so
     * a statement never outlives the connection it came from.
     */
    private SQLiteStatement epgStatement;
    private SQLiteStatement channelStatement;

    /**
     * Empties both guide tables on its own connection, outside any guide transaction.
     */
    public void cleanEPG() {
        SQLiteDatabase db = getDB();
        db.execSQL("delete from EPG");
        db.execSQL("delete from EPG_CHANNELS");
        db.close();
    }

    public void createConnectionAndTransaction() {
        // Must run before any compile or store call, since they all use epgDB.
        epgDB = getDB();
        epgDB.beginTransaction();
    }

    public void compileEPGStatement() {
        // The null check compiles the statement once per connection and reuses it for every
        // programme.
        if (epgStatement == null)
            epgStatement = epgDB.compileStatement("insert into EPG values(?, ?, ?, ?, ?, ?, ?)");
    }

    public void compileChannelStatement() {
        if (channelStatement == null)
            channelStatement = epgDB.compileStatement("insert into EPG_CHANNELS values(?, ?, ?)");
    }

    /**
     * SQLiteStatement.bindString rejects null, so missing values go through bindNull and are
     * stored as NULL.
     */
    private static void bind(SQLiteStatement statement, int index, String value) {
        if (value == null)
            statement.bindNull(index);
        else
            statement.bindString(index, value);
    }

    /**
     * Stores a guide channel's id, display name and icon, in that order.
     */
    public void storeEPGChannelInDB(ErrorItem channel) {
        compileChannelStatement();
        bind(channelStatement, 1, channel.getId());
        bind(channelStatement, 2, channel.getDisplayName());
        bind(channelStatement, 3, channel.getIcon());
        channelStatement.executeInsert();
    }

    public void storeEPGInDB(EpgEntry entry) {
        compileEPGStatement();
        bind(epgStatement, 1, entry.getChannel());
        bind(epgStatement, 2, entry.getStart());
        bind(epgStatement, 3, entry.getStop());
        epgStatement.bindLong(4, entry.getStartTimeLong());
        epgStatement.bindLong(5, entry.getEndTimeLong());
        bind(epgStatement, 6, entry.getTitle());
        bind(epgStatement, 7, entry.getDescription());
        epgStatement.executeInsert();
    }

    public void disconnectEPGConnection() {
        // Marking the transaction done before closing makes endTransaction commit. Calling
        // closeEPGConnection alone undoes every insert since createConnectionAndTransaction. Only
        // one of the two may follow each opening, because both need epgDB.
        epgDB.setTransactionSuccessful();
        closeEPGConnection();
    }

    /** Ends the guide's transaction, undone unless disconnectEPGConnection has marked it done, and closes its connection. */
    public void closeEPGConnection() {
        epgDB.endTransaction();
        epgDB.close();
        epgDB = null;
        // Clearing the statements forces a fresh compile on the next guide connection.
        epgStatement = null;
        channelStatement = null;
    }

    // Watched marks of the current domain: type 2 is a series season (streamId), episodeId its episode.
    public void storeWatched(int type, String streamId, String episodeId) {
        // Deleting the same mark first keeps one row per mark, so marking an episode twice stores
        // it once.
        SQLiteDatabase db = getDB();
        db.execSQL("delete from WATCHED where type = ? and stream_id = ? and episode_id = ? and domain = ?", new Object[]{type, streamId, episodeId, String.valueOf(currentDomain())});
        db.execSQL("insert into WATCHED values(?, ?, ?, ?)", new Object[]{type, streamId, episodeId, String.valueOf(currentDomain())});
        db.close();
    }

    public LinkedList<String> loadWatched(int type, String streamId) {
        // The marked episode ids of streamId in the current domain, in no set order, since the
        // query has no order by.
        LinkedList<String> result = new LinkedList<>();
        SQLiteDatabase db = getDB();
        Cursor c = db.rawQuery("select episode_id from WATCHED where type = ? and stream_id = ? and domain = ?", new String[]{String.valueOf(type), streamId, String.valueOf(currentDomain())});
        while (c.moveToNext())
            result.add(c.getString(0));
        c.close();
        db.close();
        return result;
    }

    /** Removes every watched mark of streamId. */
    public void removeWatched(int type, String streamId) {
        SQLiteDatabase db = getDB();
        // The marks of other domains are kept.
        db.execSQL("delete from WATCHED where type = ? and stream_id = ? and domain = ?", new Object[]{type, streamId, String.valueOf(currentDomain())});
        db.close();
    }

    // Favourites of the current domain; type is "tv" (stream id), "vod" (stream id) or "series" (series id).
    /** Adds id to the favourites, or removes it when it is one already; true when it is one now. */
    public boolean toggleFavourite(String type, String id) {
        // Reads the current favourites on one connection, then opens another to write. Calling it
        // twice with "vod" and "42" adds then removes, returning true, then false.
        boolean isFavourite = loadFavourites(type).contains(id);
        SQLiteDatabase db = getDB();
        if (isFavourite)
            db.execSQL("delete from FAVOURITES where type = ? and id = ? and domain = ?", new Object[]{type, id, String.valueOf(currentDomain())});
        else
            db.execSQL("insert into FAVOURITES values(?, ?, ?)", new Object[]{type, id, String.valueOf(currentDomain())});
        db.close();
        return !isFavourite;
    }

    public LinkedList<String> loadFavourites(String type) {
        // The ids of one type in the current domain, in no set order.
        LinkedList<String> result = new LinkedList<>();
        SQLiteDatabase db = getDB();
        Cursor c = db.rawQuery("select id from FAVOURITES where type = ? and domain = ?", new String[]{type, String.valueOf(currentDomain())});
        while (c.moveToNext())
            result.add(c.getString(0));
        c.close();
        db.close();
        return result;
    }

    /** The guide of an EPG channel id: its programmes ending after the given time (ms), by start. */
    public LinkedList<EpgEntry> loadEPG(String channel, long endingAfter) {
        LinkedList<EpgEntry> result = new LinkedList<>();
        SQLiteDatabase db = getDB();
        // channel goes through String.valueOf, so a null channel matches rows stored as "null".
        // The result carries only the text fields; the long start and end times are used for
        // filtering and sorting but are not set on the entries.
        Cursor c = db.rawQuery("select channel, start, stop, title, description from EPG where channel = ? and end_time > ? order by start_time", new String[]{String.valueOf(channel), String.valueOf(endingAfter)});
        while (c.moveToNext()) {
            EpgEntry entry = new EpgEntry();
            entry.setChannel(c.getString(0));
            entry.setStart(c.getString(1));
            entry.setStop(c.getString(2));
            entry.setTitle(c.getString(3));
            entry.setDescription(c.getString(4));
            result.add(entry);
        }
        c.close();
        db.close();
        return result;
    }
}
