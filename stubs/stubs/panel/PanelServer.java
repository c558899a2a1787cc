// Stand-in for the IPTV panel server (an Xtream-style API), which cannot be had here. It serves
// player_api.php, xmltv.php, the custom-layout JSON, placeholder images and stream URLs, all
// computed from panel-data.json beside it, on 127.0.0.1 only.
package stubs.panel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PanelServer {

    private static final String DIR = "stubs/panel/";
    private static final DateTimeFormatter XMLTV_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss '+0000'").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter LISTING_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);

    private final HttpServer server;
    private final JSONObject data;

    private PanelServer(HttpServer server, JSONObject data) {
        this.server = server;
        this.data = data;
    }

    /** Starts the stand-in on 127.0.0.1; port 0 takes a free port. */
    public static PanelServer start(int port) throws IOException, JSONException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        PanelServer panel = new PanelServer(http, new JSONObject(read("panel-data.json")));
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    panel.handle(ex);
                } catch (JSONException e) {
                    throw new IOException(e);
                }
            }
        });
        // several requests at once, so a client's HTTPS attempt on the plain port blocks no other
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        http.start();
        return panel;
    }

    public static void main(String[] args) throws Exception {
        PanelServer panel = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Panel stand-in at " + panel.baseUrl());
        Thread.currentThread().join();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    // From the class path when stubs/ is a resource root, else from the source tree (working dir = project root)
    private static String read(String name) throws IOException {
        InputStream in = PanelServer.class.getResourceAsStream("/" + DIR + name);
        if (in == null) {
            in = new FileInputStream("stubs/" + DIR + name);
        }
        try (InputStream s = in) {
            return new String(s.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void handle(HttpExchange ex) throws IOException, JSONException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                q.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
            }
        }
        JSONObject account = account(q.get("username"), q.get("password"));
        if (path.equals("/player_api.php")) {
            Object reply = q.get("action") == null || account == null ? signIn(account) : action(q);
            send(ex, 200, "application/json", reply.toString());
        } else if (path.equals("/xmltv.php")) {
            if (account == null) {
                send(ex, 401, "text/plain", "");
            } else {
                // with the system property panel.emptyguide set (by a test), a guide that answers nothing
                send(ex, 200, "application/xml", Boolean.getBoolean("panel.emptyguide") ? "" : xmltv());
            }
        } else if (path.equals("/layout.json")) {
            send(ex, 200, "application/json", read("layout.json").replace("${base}", baseUrl()));
        } else if (path.startsWith("/images/") && path.endsWith(".png")) {
            // The image is drawn on request from its name, while a real panel links to stored
            // artwork.
            send(ex, 200, "image/png", png(path.substring(8, path.length() - 4)));
        } else {
            boolean known = stream(path.substring(1).split("/"));
            // A known stream always gets the same four bytes rather than video, while a real panel
            // serves the stream itself.
            send(ex, known ? 200 : 404, "video/mp2t", known ? new byte[]{0x47, 0x40, 0x00, 0x10} : new byte[0]);
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private JSONObject account(String username, String password) throws JSONException {
        JSONArray accounts = data.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            if (a.getString("username").equals(username) && a.getString("password").equals(password)) {
                return a;
            }
        }
        return null;
    }

    private JSONObject signIn(JSONObject account) throws JSONException {
        if (account == null) {
            return new JSONObject().put("user_info", new JSONObject().put("auth", 0));
        }
        JSONObject user = new JSONObject().put("auth", 1);
        for (String key : new String[]{"username", "password", "max_connections", "exp_date", "status"}) {
            user.put(key, account.getString(key));
        }
        user.put("active_cons", "0").put("allowed_output_formats", new JSONArray().put("m3u8").put("ts"));
        String port = String.valueOf(getPort());
        // it serves no https: its https port is the standard one, where nothing of it listens
        JSONObject serverInfo = new JSONObject().put("url", "127.0.0.1").put("port", port).put("https_port", "443")
                .put("server_protocol", "http").put("rtmp_port", port).put("timestamp_now", System.currentTimeMillis() / 1000);
        return new JSONObject().put("user_info", user).put("server_info", serverInfo);
    }

    private Object action(Map<String, String> q) throws JSONException {
        String category = q.get("category_id");
        switch (q.get("action")) {
            case "get_live_categories":
            case "get_vod_categories":
            case "get_series_categories":
                return data.getJSONArray(q.get("action").substring(4));
            case "get_live_streams":
                return liveStreams(category);
            case "get_vod_streams":
                return vodStreams(category);
            case "get_series":
                return series(category);
            case "get_vod_info":
                return vodInfo(find("vod_streams", "stream_id", q.get("vod_id")));
            case "get_series_info":
                return seriesInfo(find("series", "series_id", q.get("series_id")));
            case "get_simple_data_table":
                return dataTable(find("live_streams", "stream_id", q.get("stream_id")));
            default:
                return new JSONArray();
        }
    }

    private JSONObject find(String list, String key, String id) throws JSONException {
        JSONArray all = data.getJSONArray(list);
        for (int i = 0; i < all.length(); i++) {
            if (String.valueOf(all.getJSONObject(i).get(key)).equals(id)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    private String image(String name) {
        return baseUrl() + "/images/" + name + ".png";
    }

    private static String daysAgo(int days) {
        return String.valueOf(System.currentTimeMillis() / 1000 - days * 86400L);
    }

    private static String duration(int secs) {
        return String.format("%02d:%02d:%02d", secs / 3600, secs / 60 % 60, secs % 60);
    }

    private JSONArray liveStreams(String category) throws JSONException {
        JSONArray all = data.getJSONArray("live_streams");
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject s = all.getJSONObject(i);
            if (category == null || category.equals(s.getString("category_id"))) {
                out.put(new JSONObject().put("num", i + 1).put("name", s.getString("name")).put("stream_type", "live")
                        .put("stream_id", s.getInt("stream_id")).put("stream_icon", image(s.getString("icon")))
                        .put("epg_channel_id", s.getString("epg_channel_id")).put("added", daysAgo(s.getInt("added_days_ago")))
                        .put("category_id", s.getString("category_id")).put("tv_archive", s.getInt("tv_archive")));
            }
        }
        return out;
    }

    private JSONArray vodStreams(String category) throws JSONException {
        JSONArray all = data.getJSONArray("vod_streams");
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject f = all.getJSONObject(i);
            if (category == null || category.equals(f.getString("category_id"))) {
                out.put(new JSONObject().put("num", i + 1).put("name", f.getString("name")).put("stream_type", "movie")
                        .put("stream_id", f.getInt("stream_id")).put("stream_icon", image(f.getString("icon")))
                        .put("rating", f.getString("rating")).put("added", daysAgo(f.getInt("added_days_ago")))
                        .put("category_id", f.getString("category_id")).put("container_extension", f.getString("container_extension")));
            }
        }
        return out;
    }

    private JSONObject seriesHeader(JSONObject s) throws JSONException {
        JSONObject out = new JSONObject().put("name", s.getString("name")).put("series_id", s.getInt("series_id"))
                .put("cover", image(s.getString("icon"))).put("last_modified", daysAgo(s.getInt("modified_days_ago")))
                .put("category_id", s.getString("category_id"));
        for (String key : new String[]{"plot", "cast", "director", "genre", "releaseDate", "rating"}) {
            out.put(key, s.getString(key));
        }
        return out;
    }

    private JSONArray series(String category) throws JSONException {
        JSONArray all = data.getJSONArray("series");
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject s = all.getJSONObject(i);
            if (category == null || category.equals(s.getString("category_id"))) {
                out.put(seriesHeader(s).put("num", i + 1));
            }
        }
        return out;
    }

    private Object vodInfo(JSONObject f) throws JSONException {
        if (f == null) {
            return new JSONArray();
        }
        JSONObject info = new JSONObject().put("movie_image", image(f.getString("icon")))
                .put("duration_secs", f.getInt("duration_secs")).put("duration", duration(f.getInt("duration_secs")));
        for (String key : new String[]{"plot", "cast", "director", "genre", "releasedate", "rating", "youtube_trailer"}) {
            info.put(key, f.getString(key));
        }
        JSONObject movie = new JSONObject().put("stream_id", f.getInt("stream_id")).put("name", f.getString("name"))
                .put("added", daysAgo(f.getInt("added_days_ago"))).put("category_id", f.getString("category_id"))
                .put("container_extension", f.getString("container_extension"));
        return new JSONObject().put("info", info).put("movie_data", movie);
    }

    private Object seriesInfo(JSONObject s) throws JSONException {
        if (s == null) {
            return new JSONArray();
        }
        JSONArray seasons = new JSONArray();
        JSONObject episodes = new JSONObject();
        JSONArray given = s.getJSONArray("seasons");
        for (int i = 0; i < given.length(); i++) {
            JSONObject season = given.getJSONObject(i);
            int number = season.getInt("season_number");
            JSONArray eps = season.getJSONArray("episodes");
            seasons.put(new JSONObject().put("season_number", number).put("name", "Season " + number)
                    .put("episode_count", eps.length()).put("air_date", season.getString("air_date"))
                    .put("cover", image(s.getString("icon"))));
            JSONArray list = new JSONArray();
            for (int e = 0; e < eps.length(); e++) {
                JSONObject ep = eps.getJSONObject(e);
                JSONObject info = new JSONObject().put("movie_image", image("episode-" + ep.getString("id")))
                        .put("plot", ep.getString("plot")).put("duration_secs", ep.getInt("duration_secs"))
                        .put("duration", duration(ep.getInt("duration_secs")));
                list.put(new JSONObject().put("id", ep.getString("id")).put("episode_num", e + 1).put("title", ep.getString("title"))
                        .put("container_extension", ep.getString("container_extension")).put("season", number).put("info", info)
                        .put("added", daysAgo(s.getInt("modified_days_ago"))));
            }
            episodes.put(String.valueOf(number), list);
        }
        return new JSONObject().put("seasons", seasons).put("info", seriesHeader(s)).put("episodes", episodes);
    }

    // Programme times are minutes from the start of the current half hour, so the guide is always around now
    private static long programmeTime(JSONObject programme, String key) throws JSONException {
        long now = System.currentTimeMillis();
        return now - now % 1800000 + programme.getInt(key) * 60000L;
    }

    private JSONObject dataTable(JSONObject channel) throws JSONException {
        JSONArray listings = new JSONArray();
        JSONArray all = data.getJSONArray("programmes");
        for (int i = 0; channel != null && i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            if (p.getString("channel").equals(channel.getString("epg_channel_id"))) {
                long start = programmeTime(p, "start");
                long stop = programmeTime(p, "stop");
                Base64.Encoder b64 = Base64.getEncoder();
                listings.put(new JSONObject().put("id", String.valueOf(i + 1)).put("epg_id", "1")
                        .put("title", b64.encodeToString(p.getString("title").getBytes(StandardCharsets.UTF_8)))
                        .put("description", b64.encodeToString(p.getString("desc").getBytes(StandardCharsets.UTF_8)))
                        .put("start", LISTING_TIME.format(Instant.ofEpochMilli(start)))
                        .put("end", LISTING_TIME.format(Instant.ofEpochMilli(stop)))
                        .put("channel_id", p.getString("channel"))
                        .put("start_timestamp", String.valueOf(start / 1000)).put("stop_timestamp", String.valueOf(stop / 1000))
                        .put("has_archive", channel.getInt("tv_archive") == 1 && stop < System.currentTimeMillis() ? 1 : 0));
            }
        }
        return new JSONObject().put("epg_listings", listings);
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private String xmltv() throws JSONException {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>\n");
        JSONArray channels = data.getJSONArray("live_streams");
        Set<String> ids = new LinkedHashSet<>();
        for (int i = 0; i < channels.length(); i++) {
            JSONObject c = channels.getJSONObject(i);
            if (c.getString("epg_channel_id").length() > 0 && ids.add(c.getString("epg_channel_id"))) {
                x.append("<channel id=\"").append(xml(c.getString("epg_channel_id"))).append("\"><display-name>")
                        .append(xml(c.getString("name"))).append("</display-name><icon src=\"")
                        .append(xml(image(c.getString("icon")))).append("\"/></channel>\n");
            }
        }
        JSONArray all = data.getJSONArray("programmes");
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            x.append("<programme start=\"").append(XMLTV_TIME.format(Instant.ofEpochMilli(programmeTime(p, "start"))))
                    .append("\" stop=\"").append(XMLTV_TIME.format(Instant.ofEpochMilli(programmeTime(p, "stop"))))
                    .append("\" channel=\"").append(xml(p.getString("channel"))).append("\"><title>")
                    .append(xml(p.getString("title"))).append("</title>")
                    .append(p.has("sub") ? "<sub-title>" + xml(p.getString("sub")) + "</sub-title>" : "")
                    .append("<desc>").append(xml(p.getString("desc")))
                    .append("</desc></programme>\n");
        }
        return x.append("</tv>\n").toString();
    }

    // One solid colour per name, taken from the name itself, with the name as its word
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        java.awt.Color colour = new java.awt.Color(name.hashCode() & 0xFFFFFF);
        g.setColor(colour);
        g.fillRect(0, 0, 160, 90);
        // dark text on light colours, white on dark ones
        boolean light = colour.getRed() * 299 + colour.getGreen() * 587 + colour.getBlue() * 114 > 128000;
        g.setColor(light ? java.awt.Color.BLACK : java.awt.Color.WHITE);
        g.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        String word = name.substring(name.indexOf('-') + 1).toUpperCase();
        g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.BOLD, Math.min(32, 200 / Math.max(word.length(), 1))));
        java.awt.FontMetrics metrics = g.getFontMetrics();
        g.drawString(word, (160 - metrics.stringWidth(word)) / 2, (90 + metrics.getAscent() - metrics.getDescent()) / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // live/<user>/<pass>/<id>[.ts|.m3u8], <user>/<pass>/<id>, movie/<user>/<pass>/<id>.<ext>, series/<user>/<pass>/<episode id>.<ext>
    private boolean stream(String[] p) throws JSONException {
        if ((p.length != 3 && p.length != 4) || account(p[p.length - 3], p[p.length - 2]) == null) {
            return false;
        }
        String kind = p.length == 4 ? p[0] : "";
        String file = p[p.length - 1];
        int dot = file.lastIndexOf('.');
        String id = dot < 0 ? file : file.substring(0, dot);
        String ext = dot < 0 ? "" : file.substring(dot + 1);
        if (kind.equals("live") || (kind.isEmpty() && ext.isEmpty())) {
            return find("live_streams", "stream_id", id) != null && (ext.isEmpty() || ext.equals("ts") || ext.equals("m3u8"));
        }
        if (kind.equals("movie")) {
            JSONObject f = find("vod_streams", "stream_id", id);
            return f != null && f.getString("container_extension").equals(ext);
        }
        if (kind.equals("series")) {
            JSONArray all = data.getJSONArray("series");
            for (int i = 0; i < all.length(); i++) {
                JSONArray seasons = all.getJSONObject(i).getJSONArray("seasons");
                for (int s = 0; s < seasons.length(); s++) {
                    JSONArray eps = seasons.getJSONObject(s).getJSONArray("episodes");
                    for (int e = 0; e < eps.length(); e++) {
                        if (eps.getJSONObject(e).getString("id").equals(id)) {
                            return eps.getJSONObject(e).getString("container_extension").equals(ext);
                        }
                    }
                }
            }
        }
        return false;
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
