/*
 * Downloads a user's catalogue and programme guide from a panel and writes them into local
 * storage, running the steps in a fixed order on one background thread. startReload starts a
 * ReloadRunnable, which runs each fetch task and then its matching store task one after another on
 * that same thread. Fetch tasks share ReloadTaskBase.getDataAsStringBuilder, which builds a
 * player_api.php or xmltv.php URL, tries the user's protocol and then https, and retries the whole
 * exchange up to four times. A fetch task hands its response body to the matching store task
 * through that task's public data field, and the store task parses and persists it through
 * ResponseParser and ConfigStore. The guide is first saved to epg.txt and then parsed from that
 * file, so its fetch must finish before its load; progress goes to the ResponseHandler, and the
 * last update carries true.
 */
package app.client.player.main;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;

import javax.net.ssl.HttpsURLConnection;

import net.mivitia.smv.utility.Constants;

import app.media.player.R;
import com.brivetor.player.ResponseHandler;
import app.media.player.series.models.SeriesHeader;
import app.media.player.ui.model.Category;

import util.crypto.StringDecrypter;

public class DataReloader {

    /**
     * Runs a full reload (justEPG false) on a new thread and returns at once; every stage, and
     * every ResponseHandler update, happens on that thread.
     */
    public void startReload(Context ctx, User user, int id, final int theRootID, ResponseHandler responseHandler) {
        Thread thread = new Thread(new ReloadRunnable(ctx, user, id, theRootID, responseHandler, false));
        thread.start();

    }

    /**
     * With justEPG true the runnable stops after fetching and loading the guide, skipping live,
     * series, movie and category stages, but it still posts the final "Data reloaded" update and
     * stores LPDATE.
     */
    public void startReload(Context ctx, User user, int id, final int theRootID, ResponseHandler responseHandler, final boolean justEPG) {
        Thread thread = new Thread(new ReloadRunnable(ctx, user, id, theRootID, responseHandler, justEPG));
        thread.start();

    }

    /**
     * Shared state and HTTP logic for every stage; callers must set user, context and id (and
     * responseHandler for tasks that post updates) before run(), since the methods read these
     * fields directly.
     */
    class ReloadTaskBase {

        protected Context context;
        protected User user;
        protected ResponseHandler responseHandler;
        protected int id;
        protected boolean finished = false;
        private boolean queued = false;

        private String getHttp() {
            String root = null;
            if (user != null) {
                if (user.getPort() != null) {
                    root = String.format("http://%1$s:%2$s/", user.getUrl(), user.getPort());
                } else {
                    root = String.format("http://%1$s/", user.getUrl());
                }
            }
            return root;
        }

        /**
         * Same shape as getHttp but uses the separate https port field, so http and https may
         * point at different ports on the same host.
         */
        private String getHttps() {
            String root = null;
            if (user != null) {
                if (user.getHttps_port() != null) {
                    root = String.format("https://%1$s:%2$s/", user.getUrl(), user.getHttps_port());
                } else {
                    root = String.format("https://%1$s/", user.getUrl());
                }
            }
            return root;
        }

        /**
         * Any protocol value other than "http" (case-insensitive) selects https; getProtocol must
         * not be null when a user is set, or equalsIgnoreCase throws.
         */
        private String retrieveRootURL() {
            String result = null;
            if (user != null) {
                if (user.getProtocol().equalsIgnoreCase("http")) {
                    result = getHttp();
                } else {
                    result = getHttps();
                }
            }
            return result;
        }

        private String retrieveRootURLSwap() {
            String result = null;
            if (user != null) {
                // http moves to https; https stays on https, so no credentials go over plain http
                result = getHttps();
            }
            return result;
        }

        /**
         * Converts the body to a String; tasks holding large bodies use getDataAsStringBuilder to
         * keep the builder instead.
         */
        public String getData(AppEnums.DataRequest dataRequest, String tmpFile) throws Exception {
            return getDataAsStringBuilder(dataRequest, tmpFile).toString();
        }

        /**
         * The switch only builds the action query for player_api.php; TV_EPG and LOAD_USER leave
         * it empty because they use their own URL forms below. For stream lists an id of -1 means
         * no category filter, otherwise e.g. VOD_STREAMS with id 12 gives
         * "get_vod_streams&category_id=12".
         */
        public StringBuilder getDataAsStringBuilder(AppEnums.DataRequest dataRequest, String tmpFile) throws Exception {
            StringBuilder result = new StringBuilder();
            String action = "";
            switch (dataRequest) {
                case VOD_CATEGORIES:
                    action = "get_vod_categories";
                    break;
                case VOD_STREAMS:
                    action = "get_vod_streams";
                    if (id != -1) {
                        action = String.format("%1$s&category_id=%2$s", action, id);
                    }
                    break;
                case VOD_INFO:
                    action = String.format("get_vod_info&vod_id=%1$s", id);
                    break;
                case SERIES_CATEGORIES:
                    action = "get_series_categories";
                    break;
                case SERIES:
                    action = "get_series";
                    break;
                case SERIES_INFO:
                    action = String.format("get_series_info&series_id=%1$s", id);
                    break;
                case TV_CATEGORIES:
                    action = "get_live_categories";
                    break;
                case TV_LIVE_STREAMS:
                    action = "get_live_streams";
                    if (id != -1) {
                        action = String.format("%1$s&category_id=%2$s", action, id);
                    }
                    break;
                case CATCHUP_DATA_TABLE:
                    action = String.format("get_simple_data_table&stream_id=%1$s", id);
                    break;
                default:
                    break;
            }
            URL url = null;
            BufferedReader reader = null;
            // attempt only rises when an exception escapes the try, and the loop runs while
            // attempt < 5, so there are at most four full tries, each repeating the protocol
            // probe.
            int attempt = 1;
            boolean successfulDataRetrieve = false;
            HttpURLConnection conn = null;
            HttpsURLConnection httpsConn = null;
            do {
                int responseCode = 0;
                try {

                    // count 0 probes with the user's protocol and count 1 with https; a 200 sets
                    // count to 99 to leave early. After the loop, url, rootURL and the connection
                    // fields describe the last probe, which is the one that answered 200 if any
                    // did, and responseCode stays 0 when the probe threw.
                    int count = 0;
                    String rootURL = "";
                    while (count < 2) {
                        Log.d("Load Routine", String.format("Attempt [%1$s]", attempt));
                        if (count == 0) {
                            rootURL = retrieveRootURL();
                        } else {
                            rootURL = retrieveRootURLSwap();
                        }
                        if (dataRequest == AppEnums.DataRequest.TV_EPG) {
                            url = new URL(String.format("%sxmltv.php?username=%s&password=%s", rootURL, user.getUsername(), user.getPassword()));
                        } else if (dataRequest == AppEnums.DataRequest.LOAD_USER) {
                            url = new URL(String.format("%splayer_api.php?username=%s&password=%s", rootURL, user.getUsername(), user.getPassword()));
                        } else {
                            url = new URL(String.format("%splayer_api.php?username=%s&password=%s&action=%s", rootURL, user.getUsername(), user.getPassword(), action));
                        }
                        // Log without the query, which carries the credentials
                        Log.d("Connecting", url.getProtocol() + "://" + url.getHost() + url.getPath());
                        try {
                            if (rootURL.startsWith("https")) {
                                httpsConn = (HttpsURLConnection) url.openConnection();
                                try {
                                    httpsConn.setReadTimeout(60000);
                                    httpsConn.setConnectTimeout(60000);
                                    httpsConn.setRequestMethod("GET");
                                    // getResponseCode sends the request; an exception here is
                                    // swallowed and leaves responseCode at 0, which counts as a
                                    // non-200 answer below.
                                    responseCode = httpsConn.getResponseCode();
                                } catch (Exception s) {
                                    // Try again
                                }
                            } else {
                                conn = (HttpURLConnection) url.openConnection();
                                try {
                                    conn.setReadTimeout(60000);
                                    conn.setConnectTimeout(60000);
                                    conn.setRequestMethod("GET");
                                    responseCode = conn.getResponseCode();
                                } catch (Exception s) {
                                    // Try again with an https
                                }
                            }
                            // Any non-200 code, redirects included, moves on to the next probe.
                            if (responseCode == HttpURLConnection.HTTP_OK) {
                                count = 99;
                            } else {
                                count++;
                            }
                        } catch (Exception e) {
                            // swap from http to https
                            count++;
                        }

                    }
                    Log.d("RESPONSECODE", responseCode + "");

                    // On API levels above M, non-guide bodies are fetched by a second request
                    // through url.openStream() into the private file tmpFile and read back from
                    // disk; this branch does not look at responseCode, so it fails only if the
                    // stream or file calls throw.
                    if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.M) && dataRequest != AppEnums.DataRequest.TV_EPG) {
                        long start = System.currentTimeMillis();
                        ReadableByteChannel rbc = Channels.newChannel(url.openStream());
                        FileOutputStream fos = context.openFileOutput(tmpFile, Context.MODE_PRIVATE);
                        final FileChannel channel = fos.getChannel();
                        // The loop ends as soon as a transferFrom call moves zero bytes.
                        while (channel.transferFrom(rbc, 0, Long.MAX_VALUE) > 0) {
                        }
                        channel.close();
                        fos.close();

                        // Close streams
                        rbc.close();
                        long totalTime = (System.currentTimeMillis() - start) / 1000;
                        Log.d("TMPData", String.format("min [%s] secs [%s] ", totalTime / 60, totalTime % 60));

                        // Lines are appended with no separator, so line breaks in the body are
                        // dropped; the temp file is deleted once read so each stage starts with a
                        // fresh file name.
                        BufferedReader in = new BufferedReader(new InputStreamReader(context.openFileInput(tmpFile)));
                        String line = in.readLine();
                        if (line != null) {
                            result.append(line);
                            while ((line = in.readLine()) != null) {
                                result.append(line);
                            }
                        }
                        in.close();
                        context.deleteFile(tmpFile);
                    } else if (dataRequest == AppEnums.DataRequest.TV_EPG && (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)) {
                        long start = System.currentTimeMillis();
                        ReadableByteChannel rbc = Channels.newChannel(url.openStream());
                        FileOutputStream fos = context.openFileOutput("epg.txt", Context.MODE_PRIVATE);
                        final FileChannel channel = fos.getChannel();
                        while (channel.transferFrom(rbc, 0, Long.MAX_VALUE) > 0) {
                        }
                        channel.close();
                        fos.close();

                        // Close streams
                        rbc.close();
                        long totalTime = (System.currentTimeMillis() - start) / 1000;
                        Log.d("EPG", String.format("min [%s] secs [%s] ", totalTime / 60, totalTime % 60));
                    } else if (dataRequest != AppEnums.DataRequest.TV_EPG) {

                        // Older API levels read the body straight from the probe connection, so
                        // this path needs the 200 check; a non-200 throws and is caught below as a
                        // failed attempt.
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            long start = System.currentTimeMillis();
                            if (rootURL.startsWith("https")) {
                                reader = new BufferedReader(new InputStreamReader(httpsConn.getInputStream()));
                            } else {
                                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                            }
                            String line;
                            while ((line = reader.readLine()) != null) {
                                result.append(line);
                            }
                            long totalTime = (System.currentTimeMillis() - start) / 1000;
                            reader.close();

                            Log.d("DATA RETRIEVE", String.format("min [%s] secs [%s] ", totalTime / 60, totalTime % 60));

                        } else {
                            // Caught by the outer catch, which counts it as one attempt and
                            // retries.
                            throw new Exception("No answer from the panel.");
                        }
                    } else {
                        // TV_EPG is being done here!
                        int bytesRead = 0;
                        // Older API levels copy the guide from the probe connection to epg.txt in
                        // 4096-byte chunks, writing only the bytesRead returned by each read.
                        int Len = 4096;
                        byte[] buf = new byte[Len];
                        FileOutputStream fos = context.openFileOutput("epg.txt", Context.MODE_PRIVATE);
                        InputStream is;

                        if (!rootURL.startsWith("https")) {
                            is = conn.getInputStream();
                        } else {
                            is = httpsConn.getInputStream();
                        }
                        // Start writing out to file.
                        while ((bytesRead = is.read(buf)) != -1) {
                            fos.write(buf, 0, bytesRead);
                        }

                        // Close streams
                        is.close();
                        fos.close();
                    }
                    // Reached only when every step above completed without throwing, which ends
                    // the retry loop.
                    successfulDataRetrieve = true;
                } catch (Exception e) {
                    attempt++;
                    e.printStackTrace();
                }
            } while (attempt < 5 && !successfulDataRetrieve);


            // Four failed attempts end here; fetch tasks catch this and leave their data field
            // null and finished false.
            if (!successfulDataRetrieve) {
                throw new Exception("Failed to retrieve data.");
            }
            return result;
        }


        public boolean isFinished() {
            return finished;
        }

        public boolean isQueued() {
            return queued;
        }

        /**
         * Parses epg.txt into the database. The offset setting is read first: "GMT+2" or "+2"
         * becomes 2 by taking the text after "+", "-3" parses as -3, and null or unparseable text
         * leaves 0.
         */
        public void loadStax() {
            int offsetHours = 0;
            Log.d("STAX", "Start");
            String stringValue = new ConfigStore().retrieveConfigItem("epg_offset");
            try {
                if (stringValue != null) {
                    if (stringValue.contains("+")) {
                        stringValue = stringValue.substring(stringValue.indexOf("+") + 1);
                        offsetHours = Integer.parseInt(stringValue);
                    } else {
                        offsetHours = Integer.parseInt(stringValue);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Long startTime = System.currentTimeMillis();
            EpgXmlParser parser = new EpgXmlParser();
            ConfigStore cs = new ConfigStore();
            // The offset is a static field on EpgXmlParser, so it must be set before pullXML and
            // is shared by every parser instance.
            EpgXmlParser.epgOffsetInt = offsetHours;
            try {
                // Order matters: old guide rows are cleared, a connection and transaction opened
                // and the insert statement compiled before the parser is given the store; if
                // parsing throws, disconnectEPGConnection is skipped and the exception is only
                // printed.
                cs.cleanEPG();
                cs.createConnectionAndTransaction();
                cs.compileEPGStatement();
                parser.setDBRoutines(cs);
                parser.pullXML("epg.txt", context);
                cs.disconnectEPGConnection();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Long result = (System.currentTimeMillis() - startTime) / 1000;
            Log.d("StAX Took", String.format("min [%s] secs [%s] ", result / 60, result % 60));
        }

        public void setResponseHandler(ResponseHandler m) {
            responseHandler = m;
        }

        public void setContext(Context context) {
            this.context = context;
        }

        public void setId(int id) {
            this.id = id;
        }

        /**
         * Takes a boxed Boolean, so passing null throws when it is unboxed.
         */
        public void setQueued(Boolean b) {
            queued = b;
        }

        public void setUser(User u) {
            user = u;
        }
    }

    /**
     * Holds one reload request and runs every stage in sequence; context, user and responseHandler
     * are cleared at the end of reloadData, so an instance runs only once.
     */
    class ReloadRunnable implements Runnable {
        private ResponseHandler responseHandler;
        private Context context;
        private int id;
        private User user;
        private int rootID;
        private boolean justEPG;

        ReloadRunnable(Context c, User u, int i, int r, ResponseHandler m, boolean epgOnly) {
            context = c;
            user = u;
            id = i;
            rootID = r;
            responseHandler = m;
            justEPG = epgOnly;
        }

        @Override
        public void run() {
            reloadData();
        }

        /**
         * Sets user, context and id only; stores that post updates get responseHandler set
         * separately.
         */
        private void setVariables(ReloadTaskBase task) {
            task.setUser(user);
            task.setContext(context);
            task.setId(id);
        }

        public void reloadData() {


            // Store the domain check
            ConfigStore store = new ConfigStore();
            // The old value is removed before the new one is stored, so config_check always holds
            // the value from this reload.
            store.removeConfigItem("config_check");
            String ency = context.getResources().getString(R.string.domain);
            String thePerson = StringDecrypter.decryptString(ency);
            // Base64.DEFAULT inserts line breaks and ends with a newline, so trim and replaceAll
            // remove them and the stored value is a single line.
            store.storeConfigItem("config_check", new String(Base64.encode(PlayerUtils.MashString(thePerson).getBytes(), Base64.DEFAULT)).trim().replaceAll("\n", ""));
            Calendar c = new GregorianCalendar();
            responseHandler.postUpdate("Loading EPG", false);
            EpgFetchTask t1 = new EpgFetchTask();
            setVariables(t1);
            // run() is called directly, so each stage blocks this thread until it ends; stage
            // failures are swallowed inside the tasks and the sequence always carries on.
            t1.run();
            // Reads the epg.txt written by t1; if that fetch failed, it parses whatever epg.txt
            // already holds.
            EpgLoadTask t1S = new EpgLoadTask();
            t1S.setUser(user);
            t1S.setContext(context);
            t1S.setId(id);
            t1S.setResponseHandler(responseHandler);
            t1S.run();
            if (!(justEPG)) {
                responseHandler.postUpdate("Loading Live", false);
                LiveStreamsFetchTask t2 = new LiveStreamsFetchTask();
                setVariables(t2);
                t2.run();
                Log.d("PROCESSING", "t2");
                LiveStreamsStoreTask t2S = new LiveStreamsStoreTask();
                t2S.setUser(user);
                t2S.setContext(context);
                t2S.setId(id);
                // Handing the body over and nulling the fetch task's reference leaves the store
                // task as its only holder, and the store task drops it after saving.
                t2S.data = t2.data;
                t2.data = null;
                t2S.setResponseHandler(responseHandler);
                t2S.run();
                // A collection hint and a short pause separate the large parse stages.
                System.gc();
                try {
                    Thread.sleep(100);
                } catch (Exception dx) {
                }

                responseHandler.postUpdate("Loading Series", false);
                SeriesFetchTask t3 = new SeriesFetchTask();
                setVariables(t3);
                t3.run();
                Log.d("PROCESSING", "t3");
                SeriesStoreTask t3S = new SeriesStoreTask();
                t3S.setUser(user);
                t3S.setContext(context);
                t3S.setId(id);
                t3S.data = t3.data;
                t3S.setResponseHandler(responseHandler);
                t3S.run();
                System.gc();
                try {
                    Thread.sleep(100);
                } catch (Exception dx) {
                }

                responseHandler.postUpdate("Loading Movies Categories", false);
                VodCategoriesFetchTask t4 = new VodCategoriesFetchTask();
                setVariables(t4);
                t4.run();
                Log.d("PROCESSING", "t4");
                VodCategoriesStoreTask t4S = new VodCategoriesStoreTask();
                t4S.setUser(user);
                t4S.setContext(context);
                t4S.setId(id);
                t4S.data = t4.data;
                t4S.setResponseHandler(responseHandler);
                t4S.run();
                System.gc();
                try {
                    Thread.sleep(100);
                } catch (Exception dx) {
                }

                responseHandler.postUpdate("Loading Movies", false);
                VodStreamsFetchTask t5 = new VodStreamsFetchTask();
                setVariables(t5);
                t5.run();
                Log.d("PROCESSING", "t5");
                VodStreamsStoreTask t5S = new VodStreamsStoreTask();
                t5S.setUser(user);
                t5S.setContext(context);
                t5S.setId(id);
                t5S.data = t5.data;
                t5S.setResponseHandler(responseHandler);
                t5S.run();
                System.gc();
                try {
                    Thread.sleep(100);
                } catch (Exception dx) {
                }

                responseHandler.postUpdate("Loading Series Categories", false);
                SeriesCategoriesFetchTask t6 = new SeriesCategoriesFetchTask();
                setVariables(t6);
                t6.run();
                Log.d("PROCESSING", "t6");
                SeriesCategoriesStoreTask t6S = new SeriesCategoriesStoreTask();
                t6S.setUser(user);
                t6S.setContext(context);
                t6S.setId(id);
                t6S.data = t6.data;
                t6S.setResponseHandler(responseHandler);
                t6S.run();
                System.gc();
                try {
                    Thread.sleep(100);
                } catch (Exception dx) {
                }

                responseHandler.postUpdate("Loading Live Categories", false);
                TvCategoriesFetchTask t7 = new TvCategoriesFetchTask();
                setVariables(t7);
                t7.run();
                Log.d("PROCESSING", "t7");
                TvCategoriesStoreTask t7S = new TvCategoriesStoreTask();
                t7S.setUser(user);
                t7S.setContext(context);
                t7S.setId(id);
                t7S.data = t7.data;
                t7S.setResponseHandler(responseHandler);
                t7S.run();

            }
            Log.d("RELOAD COMPLETE", "*** Data reload completed**");
            Log.d("RELOAD TIME", String.format("[%s]", (new GregorianCalendar().getTimeInMillis() - c.getTimeInMillis()) / 1000));
            // true in the second argument marks this as the final update; all earlier updates pass
            // false.
            responseHandler.postUpdate("Data reloaded", true);
            ConfigStore store1 = new ConfigStore();
            store1.setUser(user);
            // Saved only after every stage has run, whether or not each stage succeeded.
            store1.storeConfigItem("LPDATE", store1.sortDateTime(new Date()));
            context = null;
            user = null;
            responseHandler = null;
        }

    }

    /**
     * Downloads the guide to epg.txt; the returned body is empty and ignored, and on failure
     * finished stays false and nothing is reported.
     */
    class EpgFetchTask extends ReloadTaskBase implements Runnable {
        @Override
        public void run() {
            try {
                getData(AppEnums.DataRequest.TV_EPG, "epg.txt");
                finished = true;
                user = null;
                context = null;
            } catch (Exception e) {
            }
        }

    }

    /**
     * Either clears the stored guide, when the current domain disables it, or loads epg.txt and
     * records today as last_epg_load_date before posting "EPG reloaded".
     */
    class EpgLoadTask extends ReloadTaskBase implements Runnable {
        @Override
        public void run() {
            ConfigStore store = new ConfigStore();
            if (Constants.CURRENT_DOMAIN.isDisableepg()) {
                ConfigStore cfgServ = new ConfigStore();
                cfgServ.cleanEPG();
            } else {
                try {
                    loadStax();
                    store.setUser(user);
                    // Written only when loadStax returns, and loadStax catches its own parse
                    // errors, so this date is stored even when parsing failed.
                    store.storeConfigItem("last_epg_load_date", store.sortDate(new Date()));
                    responseHandler.postUpdate("EPG reloaded", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            context = null;
            user = null;
            finished = true;
            responseHandler = null;

        }
    }

    /**
     * Clears user and context once the body is in data, since the store task gets its own values
     * from the runnable.
     */
    class LiveStreamsFetchTask extends ReloadTaskBase implements Runnable {
        public String data;

        @Override
        public void run() {
            try {
                data = getData(AppEnums.DataRequest.TV_LIVE_STREAMS, "ls.txt");
                finished = true;
                context = null;
                user = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * A null data from a failed fetch makes the parser or store throw, which is caught, so no
     * "Live reloaded" update is posted and the reload goes on.
     */
    class LiveStreamsStoreTask extends ReloadTaskBase implements Runnable {
        public String data;

        @Override
        public void run() {
            try {
                new ConfigStore().storeLiveStreams(ResponseParser.parseTVLiveStreams(data));
                responseHandler.postUpdate("Live reloaded", false);
            } catch (Exception e) {
            }
            user = null;
            context = null;
            finished = true;
            data = null;
            responseHandler = null;
        }
    }

    /**
     * Result is read by reloadData through t7.data; on failure data stays null.
     */
    class TvCategoriesFetchTask extends ReloadTaskBase implements Runnable {
        String data;

        @Override
        public void run() {
            try {

                data = getData(AppEnums.DataRequest.TV_CATEGORIES, "tvc.txt");
                finished = true;
            } catch (Exception e) {
            }
        }

    }

    /**
     * The stored list is loaded before parsing and passed to parseCategories with the new body, so
     * the parser sees both before dbStoreCategories writes the result under the same
     * "TV_CATEGORIES" key; this stage posts no progress update.
     */
    class TvCategoriesStoreTask extends ReloadTaskBase implements Runnable {
        public String data;

        @Override
        public void run() {
            try {
                ConfigStore configStore = new ConfigStore();
                LinkedList<Category> oldCats = configStore.loadCategoriesFromDB("TV_CATEGORIES");
                configStore.dbStoreCategories(ResponseParser.parseCategories(data, "TV_CATEGORIES", oldCats), "TV_CATEGORIES");
            } catch (Exception e) {
            }
            user = null;
            context = null;
            finished = true;
            data = null;
            responseHandler = null;
        }
    }

    /**
     * Fetches the series list used by SeriesStoreTask for both headers and genres.
     */
    class SeriesFetchTask extends ReloadTaskBase implements Runnable {
        String data;

        @Override
        public void run() {
            try {
                data = getData(AppEnums.DataRequest.SERIES, "s.txt");
                finished = true;
            } catch (Exception e) {
            }
        }

    }

    /**
     * Parses the series list once and reuses the same LinkedList for both writes.
     */
    class SeriesStoreTask extends ReloadTaskBase implements Runnable {
        public LinkedList<SeriesHeader> seriesData;
        public String data;

        @Override
        public void run() {
            try {
                ConfigStore configStore = new ConfigStore();
                seriesData = ResponseParser.parseSeriesHeaders(data);
                configStore.dbStoreSeriesHeaders(seriesData);
                // We can now get the genre lists from series.
                configStore.dbStoreSeriesGenres(seriesData);
                responseHandler.postUpdate("Series reloaded", false);
            } catch (Exception e) {
            }
            user = null;
            context = null;
            finished = true;
            data = null;
            responseHandler = null;
        }
    }

    /**
     * Category failures leave data null, which the store task catches without posting an update.
     */
    class SeriesCategoriesFetchTask extends ReloadTaskBase implements Runnable {
        String data;

        @Override
        public void run() {
            try {
                data = getData(AppEnums.DataRequest.SERIES_CATEGORIES, "sc.txt");
                finished = true;
            } catch (Exception e) {
            }
        }

    }

    /**
     * Loads the stored "SERIES_CATEGORIES" list first and passes it to the parser with the new
     * body, as TvCategoriesStoreTask does for live categories.
     */
    class SeriesCategoriesStoreTask extends ReloadTaskBase implements Runnable {
        public String data;

        @Override
        public void run() {
            try {
                ConfigStore configStore = new ConfigStore();
                LinkedList<Category> oldCats = configStore.loadCategoriesFromDB("SERIES_CATEGORIES");
                configStore.dbStoreCategories(ResponseParser.parseCategories(data, "SERIES_CATEGORIES", oldCats), "SERIES_CATEGORIES");
            } catch (Exception e) {
            }
            user = null;
            context = null;
            finished = true;
            data = null;
            responseHandler = null;

        }
    }

    /**
     * Fetches movie categories to vc.txt; the result reaches VodCategoriesStoreTask through
     * reloadData.
     */
    class VodCategoriesFetchTask extends ReloadTaskBase implements Runnable {
        String data;

        @Override
        public void run() {

            try {
                data = getData(AppEnums.DataRequest.VOD_CATEGORIES, "vc.txt");
                finished = true;
            } catch (Exception e) {
            }
        }

    }

    /**
     * Same merge-and-store steps as the other category stores, under the "VOD_CATEGORIES" key,
     * with no progress update.
     */
    class VodCategoriesStoreTask extends ReloadTaskBase implements Runnable {
        public String data;

        @Override
        public void run() {
            try {
                ConfigStore configStore = new ConfigStore();
                LinkedList<Category> oldCats = configStore.loadCategoriesFromDB("VOD_CATEGORIES");
                configStore.dbStoreCategories(ResponseParser.parseCategories(data, "VOD_CATEGORIES", oldCats), "VOD_CATEGORIES");
            } catch (Exception e) {
            }
            user = null;
            context = null;
            finished = true;
            data = null;
            responseHandler = null;

        }
    }

    /**
     * Keeps the body as the StringBuilder returned by getDataAsStringBuilder rather than calling
     * getData, so the toString copy is made only once, in the store task.
     */
    class VodStreamsFetchTask extends ReloadTaskBase implements Runnable {
        StringBuilder data;

        @Override
        public void run() {

            try {
                data = getDataAsStringBuilder(AppEnums.DataRequest.VOD_STREAMS, "v.txt");
                finished = true;
            } catch (Exception e) {
            }
        }

    }

    class VodStreamsStoreTask extends ReloadTaskBase implements Runnable {
        public StringBuilder data;

        @Override
        public void run() {
            try {
                // If the fetch failed, data is null and toString throws; the catch skips the
                // "Movies reloaded" update and the reload continues.
                new ConfigStore().dbStoreVODMovies(ResponseParser.parseVodStreams(data.toString()));
                responseHandler.postUpdate("Movies reloaded", false);
            } catch (Exception e) {
            }
            user = null;
            context = null;
            finished = true;
            data = null;
            responseHandler = null;
        }
    }
}
