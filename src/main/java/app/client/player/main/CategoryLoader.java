/*
 * Runs one data request off the UI thread. The constructor fixes the request kind and the id.
 * doInBackground then picks a branch by request, reading rows through ConfigStore or fetching from
 * the panel through DataReloader tasks, and onPostExecute hands the outcome to the TaskListener.
 * An exception in any branch is caught and becomes an ErrorItem put ahead of whatever items were
 * already gathered. TV_EPG does not fill the list: it only sets epgLoaded in the background, and
 * onPostExecute reads it afterwards on the UI thread.
 */
package app.client.player.main;

import android.content.Context;
import android.os.AsyncTask;

import java.util.LinkedList;

import com.brivetor.player.ResponseHandler;
import com.dalnebex.app.TaskListener;

import net.mivitia.smv.utility.Constants;
import com.dalnebex.app.ui.model.ErrorItem;
import com.galdevex.app.ui.model.SeriesDetail;
import app.media.player.series.models.SeriesItem;

/**
 * Loads what a screen shows, from the database or (film and series details, the guide) from the
 * panel, and answers on the UI thread: processFinish(LinkedList) with the items, whose first is an
 * ErrorItem when the load failed, or processFinish(String, String) for TV_EPG.
 */
public class CategoryLoader extends AsyncTask<String, Void, LinkedList> {

    private TaskListener delegate;
    private String filesDir;
    private User user;
    private Context context;
    private AppEnums.DataRequest request;
    /** A category id ("-1" for all, "lastmonth" and "random" for films), a series, channel or film id. */
    private String id;
    /** The search text of SEARCH_ALL. */
    private String searchText;
    /**
     * Set only by the guide load's response handler during TV_EPG. It stays false when the
     * download does not finish, when the load never reports back, or when an exception ends the
     * branch.
     */
    private boolean epgLoaded = false;

    /**
     * Turns the id into its decimal text, so both constructors store the same kind of id; 12
     * becomes "12".
     */
    public CategoryLoader(TaskListener delegate, String filesDir, User user, Context context, AppEnums.DataRequest request, int id) {
        this(delegate, filesDir, user, context, request, String.valueOf(id));
    }

    public CategoryLoader(TaskListener delegate, String filesDir, User user, Context context, AppEnums.DataRequest request, String id) {
        this.delegate = delegate;
        this.filesDir = filesDir;
        this.user = user;
        this.context = context;
        this.request = request;
        this.id = id;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    /** A DataReloader task set up to fetch for this user and id. */
    private <T extends DataReloader.ReloadTaskBase> T setUp(T task) {
        task.setUser(user);
        task.setContext(context);
        // Integer.parseInt throws for a non-numeric id such as "lastmonth". The exception is
        // caught in doInBackground and reported as an ErrorItem, so only the panel requests need a
        // numeric id.
        task.setId(Integer.parseInt(id));
        return task;
    }

    @Override
    protected LinkedList doInBackground(String... params) {
        LinkedList result = new LinkedList();
        ConfigStore store = new ConfigStore();
        store.setThePath(filesDir);
        store.setUser(user);
        DataReloader reloader = new DataReloader();
        // With id "-1" the selection and its arguments are null, so the query returns every row.
        // Any other id becomes a bound argument: "7" gives "category_id = ?" with {"7"}.
        String byCategory = id.equals("-1") ? null : "category_id = ?";
        String[] categoryArgs = id.equals("-1") ? null : new String[]{id};
        try {
            switch (request) {
                case TV_CATEGORIES:
                case VOD_CATEGORIES:
                case SERIES_CATEGORIES:
                    result.addAll(store.loadCategoriesFromDB(request.name()));
                    break;
                case TV_LIVE_STREAMS:
                    result.addAll(store.loadLiveStreams(byCategory, categoryArgs));
                    break;
                case SERIES:
                    result.addAll(store.loadSeriesHeaders(byCategory, categoryArgs));
                    break;
                // The last-month cutoff is in seconds: now/1000 minus 30 × 86400 = 2,592,000. At
                // 1,700,000,000 s that is 1,697,408,000, compared with added cast to an integer,
                // so only rows whose added holds Unix seconds compare as intended.
                case VOD_STREAMS:
                    // the two entries VodCategoriesActivity adds: films added in the last 30 days, newest first, and all films shuffled
                    if (id.equals("lastmonth"))
                        result.addAll(store.loadVODMovies("cast(added as integer) >= ?", new String[]{String.valueOf(System.currentTimeMillis() / 1000 - 30 * 86400L)}, "cast(added as integer) desc"));
                    else if (id.equals("random"))
                        result.addAll(store.loadVODMovies(null, null, "random()"));
                    else
                        result.addAll(store.loadVODMovies(byCategory, categoryArgs, "rowid"));
                    break;
                case SEARCH_ALL:
                    // The text is wrapped in % on both sides and bound as a LIKE argument, so it
                    // matches anywhere in a name. setSearchText has to be called before the task
                    // runs. The result holds films, then series, then channels, in one mixed list.
                    String[] like = new String[]{"%" + searchText + "%"};
                    result.addAll(store.loadVODMovies("name like ?", like, "rowid"));
                    result.addAll(store.loadSeriesHeaders("name like ?", like));
                    result.addAll(store.loadLiveStreams("name like ?", like));
                    break;
                case FAVOURITES_TV:
                    // The subquery keeps only favourites stored with type "tv" under the current
                    // domain's name, matching what ConfigStore.toggleFavourite writes.
                    result.addAll(store.loadLiveStreams("stream_id in (select id from FAVOURITES where type = 'tv' and domain = ?)", new String[]{String.valueOf(Constants.CURRENT_DOMAIN.getDomainName())}));
                    break;
                case FAVOURITES_VOD:
                    result.addAll(store.loadVODMovies("stream_id in (select id from FAVOURITES where type = 'vod' and domain = ?)", new String[]{String.valueOf(Constants.CURRENT_DOMAIN.getDomainName())}, "rowid"));
                    break;
                case FAVOURITES_SERIES:
                    result.addAll(store.loadSeriesHeaders("series_id in (select id from FAVOURITES where type = 'series' and domain = ?)", new String[]{String.valueOf(Constants.CURRENT_DOMAIN.getDomainName())}));
                    break;
                case RETRIEVE_SINGLE_SERIES:
                    result.addAll(store.loadSeriesHeaders("series_id = ?", new String[]{id}));
                    break;
                case RETRIEVE_SINGLE_CHANNEL:
                    result.addAll(store.loadLiveStreams("stream_id = ?", new String[]{id}));
                    break;
                case VOD_INFO:
                    // A single item is added: whatever ResponseParser makes of the panel's film
                    // answer.
                    result.add(ResponseParser.parseVodInfo(setUp(reloader.new ReloadTaskBase()).getData(request, "vi.txt")));
                    break;
                case SERIES_INFO:
                    // For each parsed season, the watched episode ids stored under type 2 and that
                    // season's stream id are loaded with one query, and every episode is flagged
                    // by membership. With watched {"101", "103"}, episodes 101 and 103 are flagged
                    // and the rest are cleared.
                    for (SeriesItem season : ResponseParser.parseSeriesInfo(id, setUp(reloader.new ReloadTaskBase()).getData(request, "si.txt"))) {
                        LinkedList<String> watched = store.loadWatched(2, season.getStream_id());
                        for (SeriesDetail episode : season.getSeriesDetailList())
                            episode.setWatched(watched.contains(episode.getId()));
                        result.add(season);
                    }
                    break;
                case CATCHUP_DATA_TABLE:
                    // the panel's answer as it comes; CatchUpActivity reads its listings
                    result.add(setUp(reloader.new ReloadTaskBase()).getData(request, "cu.txt"));
                    break;
                case TV_EPG:
                    // as a reload does it: download, then load (which stores last_epg_load_date)
                    DataReloader.EpgFetchTask fetch = setUp(reloader.new EpgFetchTask());
                    // run is called directly, so the download happens on this task's background
                    // thread and has ended before isFinished is checked.
                    fetch.run();
                    // The load runs only after a finished download; otherwise epgLoaded stays
                    // false and the listener hears "failed".
                    if (fetch.isFinished()) {
                        DataReloader.EpgLoadTask load = setUp(reloader.new EpgLoadTask());
                        load.setResponseHandler(new ResponseHandler() {
                            @Override
                            public void postUpdate(String message, boolean finished) {
                                // Any call marks success, whatever its message or finished flag.
                                epgLoaded = true;
                            }
                        });
                        load.run();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            // The display name is the exception's message, or "null" through String.valueOf when
            // it has none. addFirst puts the error at the head, and items added before the failure
            // stay behind it. For TV_EPG the list is ignored, so a failure there shows only as
            // "failed".
            ex.printStackTrace();
            ErrorItem error = new ErrorItem();
            error.setDisplayName(String.valueOf(ex.getMessage()));
            result.addFirst(error);
        }
        return result;
    }

    @Override
    protected void onPostExecute(LinkedList result) {
        // TV_EPG answers through the two-string callback with the request name and "loaded" or
        // "failed". Every other request gets the list, which is empty for the default branch.
        if (request == AppEnums.DataRequest.TV_EPG)
            delegate.processFinish(request.name(), epgLoaded ? "loaded" : "failed");
        else
            delegate.processFinish(result);
    }
}
