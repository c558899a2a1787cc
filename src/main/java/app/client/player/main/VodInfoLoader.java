/*
 * Logs a user onto a panel's player_api endpoint on a background thread, fills a User from the
 * JSON reply, and fetches the current domain's custom layout. doInBackground first clears every
 * domain's stored layout. It then fetches the reply over https or http according to the address
 * prefix and hands it to parseUserInfo, which runs probeProtocol to find which scheme and port
 * actually answer. Last, it calls loadCustomLayout. The parsed User lives in the user field, so
 * getUser is only meaningful after the task has run, and the raw reply is the task's result.
 */
package app.client.player.main;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import net.mivitia.smv.utility.Constants;

import org.json.JSONObject;

public class VodInfoLoader extends AsyncTask<String, Void, String> {

    /**
     * Created afresh by parseUserInfo before parsing, so after a parse failure it holds only the
     * fields set before the exception.
     */
    private User user;

    /**
     * Does nothing unless the current domain has custom layout enabled and a non-empty layout
     * address. Only an "http:" prefix selects a plain connection; any other address is opened as
     * an HttpsURLConnection. Connect and read each time out after 2 seconds.
     */
    private void loadCustomLayout() {
        if (Constants.CURRENT_DOMAIN.isUseCustomLayout() && Constants.CURRENT_DOMAIN.getCustomLayoutURL() != null &&
                Constants.CURRENT_DOMAIN.getCustomLayoutURL().length() > 0) {
            try {
                URL url = new URL(Constants.CURRENT_DOMAIN.getCustomLayoutURL());
                boolean http = Constants.CURRENT_DOMAIN.getCustomLayoutURL().toLowerCase().startsWith("http:");
                HttpURLConnection conn = null;
                HttpsURLConnection conn2 = null;
                int respCode = -1;
                if (http) {
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setReadTimeout(2000);
                    conn.setConnectTimeout(2000);
                    conn.setRequestMethod("GET");
                    respCode = conn.getResponseCode();
                } else {
                    conn2 = (HttpsURLConnection) url.openConnection();
                    conn2.setReadTimeout(2000);
                    conn2.setConnectTimeout(2000);
                    conn2.setRequestMethod("GET");
                    respCode = conn2.getResponseCode();
                }
                // On any status but 200, or on an exception, no layout is stored here.
                if (respCode == HttpURLConnection.HTTP_OK) {
                    String reply = null;
                    StringBuffer buffer = new StringBuffer();
                    BufferedReader bReader = null;
                    if (conn != null) {
                        bReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    } else {
                        bReader = new BufferedReader(new InputStreamReader(conn2.getInputStream()));
                    }
                    // Lines are appended with no separator, so the stored layout text has no line
                    // breaks.
                    while ((reply = bReader.readLine())!=null) {
                        buffer.append(reply);
                    }
                    bReader.close();
                    reply = buffer.toString();
                    // Strip /* ... */ comments; an unterminated comment runs to the end
                    int cmtStart = reply.indexOf("/*");
                    while (cmtStart > -1) {
                        int cmtEnd = reply.indexOf("*/", cmtStart + 2);
                        if (cmtEnd > -1) {
                            reply = reply.substring(0, cmtStart) + reply.substring(cmtEnd + 2);
                        } else {
                            reply = reply.substring(0, cmtStart);
                        }
                        cmtStart = reply.indexOf("/*");
                    }

                    Constants.CURRENT_DOMAIN.setCustomLayout(reply);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Expects a root object holding "user_info" and "server_info" objects. Every key is read with
     * getString, so a missing key throws, stops filling the User at that point and skips
     * probeProtocol.
     */
    private void parseUserInfo(String json) {
        try {
            user = new User();
            JSONObject dRoot = new JSONObject(json);
            JSONObject dUser = dRoot.getJSONObject("user_info");
            user.setUsername(dUser.getString("username"));
            user.setPassword(dUser.getString("password"));
            user.setAuth(dUser.getString("auth"));
            user.setMax_connections(dUser.getString("max_connections"));
            user.setExp_date(dUser.getString("exp_date"));
            user.setStatus(dUser.getString("status"));
            user.setActive_cons(dUser.getString("active_cons"));
            user.setAllowed_output_formats(dUser.getString("allowed_output_formats"));
            JSONObject dServer = dRoot.getJSONObject("server_info");
            user.setUrl(dServer.getString("url"));
            user.setPort(dServer.getString("port"));
            user.setHttps_port(dServer.getString("https_port"));
            user.setProtocol(dServer.getString("server_protocol"));
            user.setRtmp_port(dServer.getString("rtmp_port"));
            // Runs only after all fields are set, because the probe builds its addresses from the
            // url, ports and credentials.
            probeProtocol();
        } catch (Exception ex) {
            Log.d("ExceptionJSON", "Could not parse player_api reply");
            ex.printStackTrace();
        }
    }

    /**
     * Tries four addresses in order and keeps the first that answers 200 to a get_vod_categories
     * request: https on the bare url, https on url:https_port, http on the bare url, then http on
     * url:port. When a bare url works, the matching port is set to null. If none answers, protocol
     * keeps the server_protocol value from the reply.
     */
    private void probeProtocol() {
        try {
            user.getURLAndPort();
            String url = user.getUrl();
            String port = user.getPort();
            String httpsPort = user.getHttps_port();
            // https first: the credentials go over plain http only when the panel answers on no https address
            URL checkurl = new URL(String.format("https://%s/player_api.php?username=%s&password=%s&action=get_vod_categories",
                    url, user.getUsername(), user.getPassword()));
            if (connectionWorked(checkurl, false)) {
                user.setProtocol("https");
                user.setHttps_port(null);
            } else {
                checkurl = new URL(String.format("https://%s:%s/player_api.php?username=%s&password=%s&action=get_vod_categories",
                        url, httpsPort, user.getUsername(), user.getPassword()));
                if (connectionWorked(checkurl, false)) {
                    user.setProtocol("https");
                } else {
                    checkurl = new URL(String.format("http://%s/player_api.php?username=%s&password=%s&action=get_vod_categories",
                        url, user.getUsername(), user.getPassword()));
                    // Passing true makes connectionWorked open a plain HttpURLConnection for these
                    // two attempts.
                    if (connectionWorked(checkurl, true)) {
                        user.setProtocol("http");
                        user.setPort(null);
                    } else {
                        checkurl = new URL(String.format("http://%s:%s/player_api.php?username=%s&password=%s&action=get_vod_categories",
                                url, port, user.getUsername(), user.getPassword()));
                        if (connectionWorked(checkurl, true)) {
                            user.setProtocol("http");
                        }
                    }
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Counts only status 200 as success. Any other status, or any exception including a 5-second
     * timeout, yields false.
     */
    private boolean connectionWorked(URL checkurl, boolean http) {
        try {
            int respCode = -1;
            if (!http) {
                HttpsURLConnection conn2 = (HttpsURLConnection) checkurl.openConnection();
                conn2.setReadTimeout(5000); // milliseconds
                conn2.setConnectTimeout(5000); // milliseconds
                conn2.setRequestMethod("GET");
                respCode = conn2.getResponseCode();
                conn2.disconnect();
            } else {
                HttpURLConnection conn1 = (HttpURLConnection) checkurl.openConnection();
                conn1.setReadTimeout(5000); // milliseconds
                conn1.setConnectTimeout(5000); // milliseconds
                conn1.setRequestMethod("GET");
                respCode = conn1.getResponseCode();
                conn1.disconnect();
            }
            if (respCode == HttpURLConnection.HTTP_OK) {
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the reply body, or an empty string when the status is not 200 or the request fails.
     * doInBackground relies on that empty result to fall back from https to http.
     */
    private String httpConnect(String url, String username, String password) {
        URL uUrl = null;
        HttpURLConnection conn = null;
        int respCode = -1;
        String reply = null;
        StringBuffer buffer = new StringBuffer();
        try {
            url = url.replaceFirst("(?i)^http://", "");
            uUrl = new URL(String.format("http://%s/player_api.php?username=%s&password=%s", url, username, password));
            // The logged address leaves out the password.
            Log.d("httpURL", String.format("http://%s/player_api.php?username=%s", url, username));
            conn = (HttpURLConnection) uUrl.openConnection();
            // Both timeouts come from the current domain's logon timeout setting.
            conn.setReadTimeout(Constants.CURRENT_DOMAIN.getDnsLogonTimeout()); // milliseconds
            conn.setConnectTimeout(Constants.CURRENT_DOMAIN.getDnsLogonTimeout()); // milliseconds
            conn.setRequestMethod("GET");
            respCode = conn.getResponseCode();
            if (respCode == HttpURLConnection.HTTP_OK) {
                BufferedReader bReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while ((reply = bReader.readLine())!=null) {
                    buffer.append(reply);
                }
                bReader.close();
            }
            conn.disconnect();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return buffer.toString();
    }

    private String httpsConnect(String url, String username, String password) {
        URL uUrl = null;
        HttpsURLConnection conn = null;
        int respCode = -1;
        String reply = null;
        StringBuffer buffer = new StringBuffer();
        try {
            url = url.replaceFirst("(?i)^https://", "");
            uUrl = new URL(String.format("https://%s/player_api.php?username=%s&password=%s", url, username, password));
            conn = (HttpsURLConnection) uUrl.openConnection();
            conn.setReadTimeout(Constants.CURRENT_DOMAIN.getDnsLogonTimeout()); // milliseconds
            conn.setConnectTimeout(Constants.CURRENT_DOMAIN.getDnsLogonTimeout()); // milliseconds
            conn.setRequestMethod("GET");
            respCode = conn.getResponseCode();
            if (respCode == HttpURLConnection.HTTP_OK) {
                BufferedReader bReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while ((reply = bReader.readLine())!=null) {
                    buffer.append(reply);
                }
                bReader.close();
            }
            conn.disconnect();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return buffer.toString();
    }

    public User getUser() {
        return user;
    }

    @Override
    protected String doInBackground(String... strings) { //String[] uPwUrl

        // Clears every domain's custom layout, so a domain whose layout fetch below fails ends
        // with none stored.
        for (DomainSettings dSet : Constants.LAF_DOMAINS) {
            dSet.setCustomLayout(null);
        }

        StringBuffer result = new StringBuffer();
        if (strings[2].toLowerCase().startsWith("http://")) {
            result.append(httpConnect(strings[2],strings[0], strings[1]));
        } else if (strings[2].toLowerCase().startsWith("https://")) {
            result.append(httpsConnect(strings[2], strings[0], strings[1]));
        } else {
            result.append(httpsConnect(strings[2], strings[0], strings[1]));
            if (result.length() == 0) {
                result.append(httpConnect(strings[2],strings[0], strings[1]));
            }
        }
        // Parsing runs even when the reply is empty. An empty string fails JSON parsing, leaving
        // user as a blank User and skipping the probe.
        parseUserInfo(result.toString());
        // The layout fetch runs whether or not the login succeeded.
        loadCustomLayout();
        return result.toString();
    }

    public void setUser(User user) {
        this.user = user;
    }
}
