/*
 * Stand-in for the company's server, for running and testing the app here (the real server
 * cannot be had). It listens on 127.0.0.1 on the port it is given, reads its accounts, guards,
 * rounds, points, tasks and incidence categories from a JSON data file (stubs/server/data.json),
 * answers each request from that data and from what the app sent before, keeps every request
 * in memory and prints one line per request. Round times in the data file are of today.
 * Run from the project root: java backend.ServerStandIn <port> [data file]
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance owns one running HttpServer. The constructor loads the data file and starts the
 * server; handle takes every request on any path, parses and records its body, and answer picks
 * the reply by path. The guards map is built once, while keys, reads, received and the points held
 * in data change as requests arrive. handle is synchronized, so that state is touched by one
 * request at a time.
 */
public class ServerStandIn {
    /**
     * Copied into each login item with getString, so a guard lacking one of these makes login
     * throw a JSONException, which handle answers with InvalidJson.
     */
    private static final String[] GUARD_FIELDS = {"id_cliente", "nombre_cliente", "activo", "webServiceCall",
            "webServiceSMS", "intervaltracker", "status", "defaultSendSMS", "distancetracker"};
    /**
     * The word boundary keeps it from matching inside filename=, so in a header with both
     * name="uploaded_file" and filename="a.txt" the first match is the field name.
     */
    private static final Pattern PART_NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private final JSONObject data;
    private final HttpServer server;
    private final Map<String, JSONObject> guards = new HashMap<>();    // id_cliente -> guard
    private final Map<String, String> keys = new HashMap<>();          // id_cliente -> device key
    private final Map<String, Long> reads = new HashMap<>();           // guard + " " + zone -> time read
    /**
     * Path to parsed bodies, in arrival order; a body is added before it is answered, so it is
     * kept even when the answer fails, but a body that is not JSON is never added.
     */
    private final Map<String, List<JSONObject>> received = new HashMap<>();

    /**
     * The server is listening when the constructor returns; port 0 lets the system pick a free
     * port, which getPort then reports.
     */
    public ServerStandIn(int port, File data) throws IOException {
        try {
            this.data = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
            JSONArray accounts = this.data.getJSONArray("accounts");
            for (int i = 0; i < accounts.length(); i++) {
                JSONArray list = accounts.getJSONObject(i).getJSONArray("guards");
                for (int j = 0; j < list.length(); j++) {
                    // Guards of all accounts share one map, so an id_cliente repeated in a later
                    // account replaces the earlier guard.
                    guards.put(list.getJSONObject(j).getString("id_cliente"), list.getJSONObject(j));
                }
            }
        } catch (JSONException e) {
            throw new IOException("Invalid data file " + data + ": " + e.getMessage(), e);
        }
        // With no executor set, requests are handled on the server's own dispatch thread.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The bodies received on that path, in order (for /Logger: iduser and uploaded_file). */
    public synchronized List<JSONObject> received(String path) {
        // A copy, so the caller cannot change the record; a path never requested gives an empty
        // list.
        return new ArrayList<>(received.getOrDefault(path, new ArrayList<>()));
    }

    /**
     * Every reply goes out with status 200, errors included; only the "error" key of the body
     * tells success from failure.
     */
    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String got = "(not JSON)";
        JSONObject reply;
        try {
            // /Logger comes as a multipart form, every other path as a JSON body.
            JSONObject in = path.equals("/Logger")
                    ? multipart(exchange.getRequestHeaders().getFirst("Content-Type"), body)
                    : new JSONObject(new String(body, StandardCharsets.UTF_8));
            received.computeIfAbsent(path, p -> new ArrayList<>()).add(in);
            got = shorten(in);
            reply = answer(path, in);
        } catch (JSONException e) {
            // Reached both for a body that is not JSON (got stays "(not JSON)") and for a
            // data-file field missing while answering (got already holds the body).
            reply = error("InvalidJson");
        }
        System.out.println(path + " " + got + " -> " + reply);
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private JSONObject answer(String path, JSONObject in) throws JSONException {
        // optString gives "" when the key is absent, so a request without an id is treated as an
        // unknown guard.
        String id = in.optString("id");
        switch (path) {
            case "/login":
                return login(in.optString("user"), in.optString("pass"));
            case "/checklive":
                // Unlike the other unknown-device replies, this one has no mensaje.
                if (!guards.containsKey(id)) return new JSONObject().put("error", true);
                return guards.get(id).optBoolean("enabled") ? ok() : error(data.getString("disabledMessage"));
            case "/firebasekey":
                if (!guards.containsKey(id)) return error("UnknownDevice");
                keys.put(id, in.optString("key"));
                return ok();
            case "/getDataBase":
                // This path names the guard by id_cliente, not id.
                return dataBase(in.optString("id_cliente"));
            case "/getIncidenceCategories":
                if (!guards.containsKey(id)) return error("UnknownDevice");
                return ok().put("Segmento", data.getJSONArray("categories"));
            case "/addLocationPoint": {
                JSONObject point = point(in.optString("point"));
                if (point == null) return error("UnknownPoint");
                // Changes the point inside data itself, so later getDataBase and traccar replies
                // see the new place; a missing coordinate is stored as "0", which traccar counts
                // as no place.
                point.put("lat", in.optString("latitud", "0")).put("lng", in.optString("longitud", "0"));
                return ok();
            }
            case "/createPoint":
                return createPoint(in);
            case "/traccar":
                return traccar(in);
            case "/Logger":
                return in.has("iduser") && in.has("uploaded_file") ? ok() : error("MissingFileOrUser");
            default:
                return error("NotFound");
        }
    }

    /**
     * Only the first account whose cuenta and pass both match is answered; disabled guards are
     * left out of its list. For example, an account with two guards, one of them enabled, gives a
     * Segmento of one item.
     */
    private JSONObject login(String user, String pass) throws JSONException {
        JSONArray accounts = data.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            if (!account.getString("cuenta").equals(user) || !account.getString("pass").equals(pass)) continue;
            JSONArray segmento = new JSONArray();
            JSONArray list = account.getJSONArray("guards");
            for (int j = 0; j < list.length(); j++) {
                JSONObject guard = list.getJSONObject(j);
                if (!guard.optBoolean("enabled")) continue;
                JSONObject item = new JSONObject().put("cuenta", account.getString("cuenta"))
                        .put("prefijo", account.getString("prefijo"));
                for (String field : GUARD_FIELDS) item.put(field, guard.getString(field));
                String token = keys.get(guard.getString("id_cliente"));
                // Without an earlier /firebasekey for this guard, the token is the text "null".
                item.put("token", token == null ? "null" : token);
                item.put("traccar", "127.0.0.1:" + getPort() + "/traccar");
                segmento.put(item);
            }
            // No "error" key on success: MainActivity stops at any login reply that has one.
            return segmento.length() == 0 ? error("NotDisps") : new JSONObject().put("Segmento", segmento);
        }
        // Reached when no account matches, whatever the password.
        return error("InvalidUserPassword");
    }

    /** The guard's rounds (times of today), the points of those rounds and their tasks. */
    private JSONObject dataBase(String id) throws JSONException {
        JSONObject guard = guards.get(id);
        if (guard == null) return error("UnknownDevice");
        // Round times are joined to today's date, so "08:00" becomes today's date, a space, then
        // "08:00".
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        Set<Integer> roundIds = new HashSet<>(), pointIds = new HashSet<>();
        JSONArray rounds = new JSONArray(), points = new JSONArray(), tasks = new JSONArray();
        // Every guard needs a "rondas" array, or the request ends in InvalidJson.
        for (int i = 0; i < guard.getJSONArray("rondas").length(); i++) roundIds.add(guard.getJSONArray("rondas").getInt(i));
        JSONArray all = data.getJSONArray("rounds");
        for (int i = 0; i < all.length(); i++) {
            // Rounds are copied before their times are changed, so the data file's times stay as
            // given; points and tasks below are not copied.
            JSONObject round = new JSONObject(all.getJSONObject(i).toString());
            if (!roundIds.contains(round.getInt("id_ronda"))) continue;
            round.put("hora_inicio", today + " " + round.getString("hora_inicio"));
            round.put("hora_fin", today + " " + round.getString("hora_fin"));
            rounds.put(round);
        }
        all = data.getJSONArray("points");
        for (int i = 0; i < all.length(); i++) {
            JSONObject point = all.getJSONObject(i);
            // Points without id_ronda, such as those made by createPoint, are never sent here.
            if (point.has("id_ronda") && roundIds.contains(point.getInt("id_ronda"))) {
                points.put(point);
                pointIds.add(point.getInt("id_punto"));
            }
        }
        all = data.getJSONArray("tasks");
        for (int i = 0; i < all.length(); i++) {
            // Tasks are chosen through the point ids collected above, so only tasks of this
            // guard's rounds are sent.
            if (pointIds.contains(all.getJSONObject(i).getInt("id_punto"))) tasks.put(all.getJSONObject(i));
        }
        return ok().put("Rounds", rounds).put("Points", points).put("Tasks", tasks);
    }

    /** A point with no round, as the app's createPoint screen sends it. */
    private JSONObject createPoint(JSONObject in) throws JSONException {
        // Both come back as "" when absent, which the next check rejects.
        String zone = in.optString("point"), name = in.optString("nombre");
        if (zone.isEmpty() || name.isEmpty()) return error("ZoneAndNameRequired");
        if (point(zone) != null) return error("PointExists");
        JSONArray points = data.getJSONArray("points");
        int next = 1;
        // Next id is one above the largest id_punto, at least 1: ids 3 and 7 give 8, an empty list
        // gives 1.
        for (int i = 0; i < points.length(); i++) next = Math.max(next, points.getJSONObject(i).getInt("id_punto") + 1);
        // The new point has no id_ronda, so getDataBase never lists it, but point() and traccar
        // find it by zone; type defaults to 4 and missing coordinates to "0".
        points.put(new JSONObject().put("id_punto", next).put("id_zona", zone).put("orden", 0)
                .put("nombre_punto", name).put("lng", in.optString("longitud", "0"))
                .put("lat", in.optString("latitud", "0")).put("info", "").put("type_punto", in.optInt("type", 4)));
        return ok();
    }

    /** Every event the app sends; a QR or NFC read answers with what the zone's point asks. */
    private JSONObject traccar(JSONObject in) throws JSONException {
        String guard = in.optString("id");
        if (!guards.containsKey(guard)) return error("UnknownDevice");
        // Any other event is only acknowledged.
        if (!in.optString("data").equals("qrread") && !in.optString("data").equals("nfcread")) return ok();
        String zone = in.optString("subdata");
        JSONObject point = point(zone);
        if (point == null) return ok().put("mensaje", "CreatePoint");
        Long last = reads.get(guard + " " + zone);
        long now = System.currentTimeMillis();
        // With pointUsedMinutes 5 the window is 300000 ms; a repeat read inside it does not update
        // the stored time, so the window counts from the last accepted read.
        if (last != null && now - last < data.getInt("pointUsedMinutes") * 60000L) return ok().put("mensaje", "PointUsed");
        reads.put(guard + " " + zone, now);
        JSONArray tasks = new JSONArray(), all = data.getJSONArray("tasks");
        for (int i = 0; i < all.length(); i++) {
            JSONObject task = all.getJSONObject(i);
            if (task.getInt("id_punto") != point.getInt("id_punto")) continue;
            // The task's id_task goes out under the key "id".
            tasks.put(new JSONObject().put("id", task.getInt("id_task")).put("id_punto", task.getInt("id_punto"))
                    .put("tarea", task.getString("tarea")).put("info", task.getString("info")));
        }
        List<String> noPlace = Arrays.asList("", "0", "null");
        // A point with "", "0" or "null" for either coordinate is unlocated; the read is still
        // recorded and its tasks still sent, only mensaje changes.
        boolean located = !noPlace.contains(point.optString("lat")) && !noPlace.contains(point.optString("lng"));
        return ok().put("mensaje", located ? "OK" : "NotUbication").put("tasks", tasks);
    }

    /**
     * First point whose id_zona equals the zone, or null; every point needs an id_zona, or this
     * throws.
     */
    private JSONObject point(String zone) throws JSONException {
        JSONArray points = data.getJSONArray("points");
        for (int i = 0; i < points.length(); i++) {
            if (points.getJSONObject(i).getString("id_zona").equals(zone)) return points.getJSONObject(i);
        }
        return null;
    }

    /** The form's fields by name (the file part as its text); the boundary comes from the header. */
    private static JSONObject multipart(String contentType, byte[] body) throws JSONException {
        JSONObject form = new JSONObject();
        // A missing header or boundary gives an empty form, which /Logger answers with
        // MissingFileOrUser.
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) return form;
        // 9 is the length of "boundary="; a header "multipart/form-data; boundary=abc" gives the
        // delimiter "--abc".
        String boundary = "--" + contentType.substring(at + 9).split(";")[0].replace("\"", "").trim();
        // ISO-8859-1 maps each byte to one char, so splitting cannot damage the bytes; each value
        // is decoded as UTF-8 only after being turned back into bytes.
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(split < 0 ? "" : part.substring(0, split));
            // The preamble and the closing "--" piece have no blank line before a name, so they
            // are skipped.
            if (!name.find()) continue;
            String value = part.substring(split + 4);
            // Drops the line break that precedes the next delimiter; a field repeated by name
            // keeps its last value.
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            form.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return form;
    }

    /** The body for the log line, long values (base64 media, log files) cut short. */
    private static String shorten(JSONObject in) throws JSONException {
        JSONObject copy = new JSONObject();
        for (Iterator<String> it = in.keys(); it.hasNext(); ) {
            String key = it.next();
            Object value = in.get(key);
            // Only top-level strings over 60 chars are cut: a 100-char value becomes its first 20
            // chars followed by "...(100 chars)"; nested values stay whole.
            if (value instanceof String && ((String) value).length() > 60) {
                value = ((String) value).substring(0, 20) + "...(" + ((String) value).length() + " chars)";
            }
            copy.put(key, value);
        }
        return copy.toString();
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("error", false);
    }

    /**
     * JSONException is rethrown unchecked, so this can be called without declaring it.
     */
    private static JSONObject error(String mensaje) {
        try {
            return new JSONObject().put("error", true).put("mensaje", mensaje);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        // args[0] is the required port; without it, or if it is not a number, main throws before
        // any server starts.
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data.json");
        ServerStandIn server = new ServerStandIn(Integer.parseInt(args[0]), data);
        System.out.println("ServerStandIn listening on 127.0.0.1:" + server.getPort() + " with " + data);
    }
}
