/*
 * Carries the account and server fields between screens as a Parcelable, and builds the two
 * derived values the screens show. Every field is text, and the Parcel constructor must read the
 * fields in exactly the order writeToParcel writes them. getURLAndPort composes the base address
 * from protocol, url and port, and getExpiryDateFormatted turns the epoch-seconds expiry into a
 * display date.
 */
package app.client.player.main;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

/**
 * The signed-in account: the panel's user_info and server_info, as VodInfoLoader reads them.
 */
public class User implements Parcelable {

    private String username;
    private String password;
    private String auth;
    private String max_connections;
    private String exp_date;
    private String status;
    private String active_cons;
    private String allowed_output_formats;
    private String url;
    private String port;
    private String https_port;
    private String protocol;
    private String rtmp_port;

    public User() {
    }

    /**
     * Reads the thirteen strings in writeToParcel's order; adding, removing or moving a field in
     * one method without the other shifts every later value into the wrong field.
     */
    protected User(Parcel in) {
        username = in.readString();
        password = in.readString();
        auth = in.readString();
        max_connections = in.readString();
        exp_date = in.readString();
        status = in.readString();
        active_cons = in.readString();
        allowed_output_formats = in.readString();
        url = in.readString();
        port = in.readString();
        https_port = in.readString();
        protocol = in.readString();
        rtmp_port = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(username);
        dest.writeString(password);
        dest.writeString(auth);
        dest.writeString(max_connections);
        dest.writeString(exp_date);
        dest.writeString(status);
        dest.writeString(active_cons);
        dest.writeString(allowed_output_formats);
        dest.writeString(url);
        dest.writeString(port);
        dest.writeString(https_port);
        dest.writeString(protocol);
        dest.writeString(rtmp_port);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild a User from a Parcel, for example one passed as an intent extra,
     * through the protected constructor.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * protocol://url:port (https_port for https), or protocol://url when no such port is set; http
     * when no protocol is set.
     */
    public String getURLAndPort() {
        // A null or blank protocol falls back to http; any other value is used as given, so its
        // case is kept in the result.
        String theProtocol = (protocol == null || protocol.trim().length() == 0) ? "http" : protocol;
        // Trailing slashes are stripped so the port can be appended; url must be set, because it
        // is dereferenced here.
        String theUrl = url.replaceAll("/+$", "");
        String thePort = theProtocol.equalsIgnoreCase("https") ? https_port : port;
        // A blank or null port leaves the port out entirely rather than ending with a colon.
        if (thePort == null || thePort.trim().length() == 0)
            return String.format("%s://%s", theProtocol, theUrl);
        return String.format("%s://%s:%s", theProtocol, theUrl, thePort);
    }

    /**
     * The expiry date as dd-MMM-yyyy, or "never" when the account has none.
     */
    public String getExpiryDateFormatted() {
        try {
            Calendar c = Calendar.getInstance();
            // exp_date holds seconds, hence the multiplication: 86400 becomes 86,400,000
            // milliseconds.
            c.setTimeInMillis(Long.parseLong(exp_date.trim()) * 1000);
            return UiHelper.getDate(c);
        } catch (Exception ex) {
            return "never";
        }
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getMax_connections() {
        return max_connections;
    }

    public void setMax_connections(String max_connections) {
        this.max_connections = max_connections;
    }

    public String getExp_date() {
        return exp_date;
    }

    public void setExp_date(String exp_date) {
        this.exp_date = exp_date;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setActive_cons(String active_cons) {
        this.active_cons = active_cons;
    }

    public void setAllowed_output_formats(String allowed_output_formats) {
        this.allowed_output_formats = allowed_output_formats;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getHttps_port() {
        return https_port;
    }

    public void setHttps_port(String https_port) {
        this.https_port = https_port;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setRtmp_port(String rtmp_port) {
        this.rtmp_port = rtmp_port;
    }
}
