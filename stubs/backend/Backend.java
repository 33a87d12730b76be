// Stand-in for the app's backend server (not part of the app): the REST API under /api that
// LanromexRestClient and the Retrofit services call, plus the outside hosts whose address the app's
// settings point here (Google-style geocoding JSON, a mail sink for the Emailer, the hosted payment
// page, report pages, form PDFs, queue-card pages, marketing and logo images, app update APKs). In-memory
// state seeded from seed.json; JDK HttpServer + Gson, and Apache PDFBox for the form PDFs.
package stubs.backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.*;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.form.*;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.*;

/**
 * Every request to the server goes through handle. handle reads the body and the query, then
 * routes the request while holding LOCK, so handlers use the in-memory maps one at a time, and
 * writes back the Reply: its bytes when set, otherwise its body text. A path under /api first
 * checks the outage switch, then the two endpoints that need no login, and only then resolves a
 * user from Basic or Bearer authorization. Any other path serves generated files, pages or images.
 * The test hooks change the flags and the seed between requests. start() reloads the seed and
 * clears all maps and lists, so no state survives a restart.
 */
public class Backend {

    static final String AUTH_ERROR = "{\"errors\":[{\"type\":\"auth\",\"message\":\"Invalid username or password.\"}]}";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    static final Object LOCK = new Object();

    private static HttpServer server;
    static volatile boolean paymentsApproved, down;

    // State, rebuilt from the seed by start()
    static JsonObject seed;
    static final Map<String, JsonObject> subjects = new LinkedHashMap<>(); // by Hid
    static final Map<String, Long> changed = new HashMap<>();               // Hid -> last change (ms)
    static final Map<String, String> tokens = new HashMap<>();              // OAuth token -> user
    static final Map<String, Integer> noteStatus = new HashMap<>();         // user/id -> status
    static final Map<String, JsonArray> texts = new HashMap<>();            // phone -> texts
    static final List<JsonObject> knocks = new ArrayList<>(), answers = new ArrayList<>(), events = new ArrayList<>(),
            appointments = new ArrayList<>(), sales = new ArrayList<>(), mails = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 8089));
        System.out.println("Stand-in backend on http://127.0.0.1:" + server.getAddress().getPort() + "/api");
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with fresh state from the seed; returns the port. */
    public static synchronized int start(int port) throws IOException {
        stop();
        load();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", Backend::handle);
        server.start();
        return server.getAddress().getPort();
    }

    /** Stops the server and switches payment approval and the outage back off. */
    public static synchronized void stop() {
        paymentsApproved = down = false;
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Payments (sale, sale token, card/ACH check, hosted page, prescreen) are declined until a test approves them (reset by stop()). */
    public static void approvePayments(boolean approvePayments) {
        paymentsApproved = approvePayments;
    }

    /** While down, every API call answers 503, as a server in maintenance does (reset by stop()). */
    public static void down(boolean isDown) {
        down = isDown;
    }

    /** Sets a user's password, as an admin would mid-session: the old one is refused from now on (reset by start()). */
    public static void password(String user, String password) {
        synchronized (LOCK) {
            userObj(user).addProperty("password", password);
        }
    }

    /** Events the API stored (login, logout, gps, ...), oldest first. */
    public static List<JsonObject> events() {
        synchronized (LOCK) {
            return new ArrayList<>(events);
        }
    }

    /** Publishes a new app release: from now on the update check offers it and /files/ serves its APK. */
    public static void publishRelease(String version) {
        synchronized (LOCK) {
            seed.getAsJsonObject("app").addProperty("version", version);
        }
    }

    /** Mails the sink received, oldest first (the posted JSON plus id and time). */
    public static List<JsonObject> mails() {
        synchronized (LOCK) {
            return new ArrayList<>(mails);
        }
    }

    /** Survey answers ("answers"), sales ("sales") or queued events ("events") the server stored, oldest first. */
    public static List<JsonObject> stored(String kind) {
        synchronized (LOCK) {
            return new ArrayList<>(kind.equals("answers") ? answers : kind.equals("sales") ? sales : events);
        }
    }

    /** The petition the server hands out at login; a test may change it first (reset by start()). */
    public static JsonObject petition() {
        return seed.getAsJsonObject("petition");
    }

    /** The user's own petition settings, laid over the shared one at login; a test may change them first. */
    public static JsonObject petition(String user) {
        return userObj(user).getAsJsonObject("petition");
    }

    static void load() throws IOException {
        String name = System.getProperty("backend.seed");
        InputStream in = name == null ? Backend.class.getResourceAsStream("seed.json") : null;
        if (in == null) in = Files.newInputStream(Path.of(name == null ? "stubs/backend/seed.json" : name));
        synchronized (LOCK) {
            try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                seed = JsonParser.parseReader(r).getAsJsonObject();
            }
            for (List<?> l : List.of(knocks, answers, events, appointments, sales, mails)) l.clear();
            subjects.clear(); changed.clear(); tokens.clear(); noteStatus.clear(); texts.clear();
            for (JsonElement loc : seed.getAsJsonArray("locations"))
                for (JsonElement e : loc.getAsJsonObject().getAsJsonArray("Walklist")) {
                    JsonObject s = e.getAsJsonObject().deepCopy();
                    s.addProperty("Location", str(loc, "Name"));
                    subjects.put(str(s, "Hid"), s);
                    changed.put(str(s, "Hid"), 0L);
                }
        }
    }


    static final class Reply {
        int code = 200;
        String type = "application/json; charset=utf-8", body = "", location;
        byte[] data;

        Reply(int code, String type, String body) {
            this.code = code;
            if (type != null) this.type = type;
            this.body = body;
        }

        Reply bytes(byte[] data) {
            this.data = data;
            return this;
        }
    }

    static Reply json(int code, Object o) {
        return new Reply(code, null, o instanceof String ? (String) o : GSON.toJson(o));
    }

    static Reply text(int code, String type, String s) {
        return new Reply(code, type, s);
    }

    static Reply error(int code, String type, String message) {
        return json(code, obj("errors", arr(obj("type", type, "message", message))));
    }

    static JsonArray arr(Object... items) {
        JsonArray a = new JsonArray();
        for (Object i : items) a.add(i instanceof JsonElement ? (JsonElement) i : GSON.toJsonTree(i));
        return a;
    }

    static void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            synchronized (LOCK) {
                r = route(ex, ex.getRequestMethod().toUpperCase(Locale.ROOT), ex.getRequestURI().getPath(), q, body);
            }
        } catch (Exception e) {
            r = error(500, "ServerError", String.valueOf(e));
        }
        byte[] bytes = r.data != null ? r.data : r.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", r.type);
        if (r.location != null) ex.getResponseHeaders().set("Location", r.location);
        if (r.code == 401) ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"Lanromex\"");
        boolean empty = r.code == 204 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(r.code, empty ? -1 : bytes.length);
        if (!empty) try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        ex.close();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            int i = part.indexOf('=');
            String k = i < 0 ? part : part.substring(0, i), v = i < 0 ? "" : part.substring(i + 1);
            q.put(dec(k).toLowerCase(Locale.ROOT), dec(v));
        }
        return q;
    }

    static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** User name for a Basic (standard or URL-safe Base64) or Bearer authorization, else null. */
    static String user(String auth) {
        if (auth == null) return null;
        String a = auth.trim();
        if (a.regionMatches(true, 0, "Basic ", 0, 6)) {
            try {
                // This mapping also accepts URL-safe Base64 by turning '-' and '_' back into '+'
                // and '/'; standard Basic authorization uses only the standard alphabet. Malformed
                // Base64 is caught below and gives null, so the caller answers 401 rather than
                // 500.
                String b64 = a.substring(6).trim().replace('-', '+').replace('_', '/');
                String up = new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8);
                int i = up.indexOf(':');
                JsonObject u = i < 0 ? null : userObj(up.substring(0, i));
                return u != null && str(u, "password").equals(up.substring(i + 1)) ? str(u, "username") : null;
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        // The "Bearer " prefix is optional here: a bare token with no scheme word is looked up
        // just the same.
        if (a.regionMatches(true, 0, "Bearer ", 0, 7)) a = a.substring(7).trim();
        return tokens.get(a);
    }

    static JsonObject userObj(String name) {
        for (JsonElement e : seed.getAsJsonArray("users"))
            if (str(e, "username").equalsIgnoreCase(name)) return e.getAsJsonObject();
        return null;
    }

    static Reply route(HttpExchange ex, String m, String path, Map<String, String> q, String body) throws IOException {
        String host = "http://" + ex.getRequestHeaders().getFirst("Host");
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String p = path.toLowerCase(Locale.ROOT);
        if (p.startsWith("/api/")) return api(m, p.substring(5), q, body, auth, host);
        if (p.equals("/maps/api/geocode/json")) return Checks.geocode(q);
        if (p.startsWith("/mail")) return m.equals("GET") ? json(200, mails) : Checks.mail(ex, body);
        if (p.equals("/paymentrequest.aspx")) return Money.hostedPage(q, user(auth));
        if (p.equals("/paymentresult.aspx")) return Money.result(q.get("localtoken"));
        if (p.equals("/reports/mobilereport.aspx")) return Walk.report(q.get("name"), user(auth));
        if (p.startsWith("/files/") && p.endsWith(".apk"))
            return text(200, "application/vnd.android.package-archive", path.substring(7) + " " + str(seed.get("app"), "version"));
        if (p.startsWith("/files/") && p.endsWith(".pdf")) return text(200, "application/pdf", "").bytes(pdf(path.substring(7)));
        if (p.startsWith("/files/") && seed.getAsJsonObject("images").has(path.substring(7)))
            return text(200, "image/png", "").bytes(png(seed.getAsJsonObject("images").get(path.substring(7)).getAsString()));
        if (p.startsWith("/pages/") && p.endsWith(".png")) return text(200, "image/png", "").bytes(png("#000000"));
        if (p.startsWith("/pages/") && seed.getAsJsonObject("pages").has(path.substring(7)))
            return text(200, "text/html", seed.getAsJsonObject("pages").get(path.substring(7)).getAsString().replace("{host}", host));
        return error(404, "NotFound", "No such resource: " + path);
    }

    static Reply api(String m, String p, Map<String, String> q, String body, String auth, String host) {
        if (down) return error(503, "Unavailable", "Down for maintenance");
        if (p.equals("token")) return tokenGrant(query(body));
        if (p.equals("utils/check-app-updates")) return appUpdate(q, host);
        String user = user(auth);
        if (user == null) return json(401, AUTH_ERROR);
        JsonObject u = userObj(user);
        switch (m + " " + p) {
            case "GET ping": return text(200, "text/plain", "pong");
            case "GET petition": case "GET v2/petition": return json(200, petition(u, host));
            case "GET walklist": case "GET v2/walklist": {
                JsonArray w = Walk.walklist(u, null, -1);
                return w.size() == 0 ? text(204, null, "") : json(200, obj("Walklist", w));
            }
            case "GET walklist/get": return Walk.walklistGet(u, q);
            case "GET locations": return json(200, obj("Locations", Walk.locations(u)));
            case "PUT events/knock": return Walk.knock(user, body);
            case "PUT events/login": case "PUT events/logout": case "PUT events/gps": case "PUT petition/ingenico-response":
                events.add(obj("user", user, "type", p, "time", now(), "body", body));
                return json(200, "{}");
            case "PUT petition/answers": return Walk.answers(u, body);
            case "GET petition/subject-lookup": return json(200, Walk.lookup(q.get("zip"), q.get("lastname")));
            case "GET petition/get-nearest-neighbor": return Walk.nearestNeighbor(q);
            case "GET petition/get-user-tally": return json(200, Walk.userTally(u));
            case "GET petition/get-question-tally": return Walk.questionTally(q.get("questionid"));
            case "GET report/list": return json(200, seed.get("reports"));
            case "GET utils/verify-email": return Checks.email(q.get("email"), "Status", "Message");
            case "GET v2/utils/verify-email": return Checks.email(q.get("email"), "status", "message");
            case "GET utils/verify-phone": case "GET v2/utils/verify-phone": return Checks.phone(q.get("phone"));
            case "GET v2/utils/validate-address": return Checks.address(q);
            case "GET v2/utils/lookup-city-state": return Checks.cityState(q.get("zipcode"));
            case "GET utils/nearestlocation": return Checks.nearestLocations(q);
            case "GET calendar/freebusy": return Walk.freeBusy(q);
            case "GET transunion/prescreen": return Money.prescreen(q);
            case "GET notifications/mobile-list": return json(200, obj("notifications", notifications(user)));
            case "POST notifications/update-status": return notificationStatus(user, q.get("id"), body);
            case "POST v1/twilio/sendtext": return Checks.sendText(body);
            case "POST v1/twilio/gettext": return Checks.getTexts(body);
            case "GET v1/twilio/accesstoken": return text(200, "text/plain", "AT" + UUID.randomUUID().toString().replace("-", ""));
            case "POST v2/petition/get-survey-link": {
                String link = UUID.randomUUID().toString().substring(0, 8);
                events.add(obj("user", user, "type", "survey-link", "time", now(), "body", link + " " + body));
                return text(200, "text/plain", link);
            }
            case "GET v2/petition/get-sale-token": return Money.saleToken(user, q.get("authorizationcode"));
            case "POST v2/petition/execute-sale": return Money.sale(user, body);
            case "POST utils/validate-payment-info": return Money.validate(body);
            default: return error(404, "NotFound", "No endpoint " + m + " " + p);
        }
    }


    /**
     * Only username and password are read from the form. An OAuth 2.0 password grant requires
     * grant_type=password, and an OAuth 2.0 server answers unsupported_grant_type for any other
     * value; this stub ignores grant_type and any client fields.
     */
    static Reply tokenGrant(Map<String, String> form) {
        JsonObject u = userObj(form.getOrDefault("username", ""));
        if (u == null || !str(u, "password").equals(form.get("password")))
            return json(400, obj("error", "invalid_grant", "error_description", "The user name or password is incorrect."));
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, str(u, "username"));
        JsonObject r = obj("access_token", t, "token_type", "bearer", "userName", str(u, "username"));
        // Nothing in this server enforces this lifetime. A token stays valid until start() clears
        // the tokens map.
        r.addProperty("expires_in", 86399);
        return json(200, r);
    }

    static Reply appUpdate(Map<String, String> q, String host) {
        String latest = str(seed.get("app"), "version"), have = q.getOrDefault("versionnumber", "");
        JsonObject r = obj("version", latest, "updateUrl", host + "/files/" + q.getOrDefault("packagename", "app") + ".apk");
        r.addProperty("hasUpdate", compareVersions(have, latest) < 0);
        return json(200, r);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    static JsonObject petition(JsonObject u, String host) {
        JsonObject p = JsonParser.parseString(seed.get("petition").toString().replace("{host}", host)).getAsJsonObject();
        p.addProperty("UserFirstName", str(u, "firstName"));
        p.addProperty("UserLastName", str(u, "lastName"));
        if (u.has("petition")) JsonParser.parseString(u.get("petition").toString().replace("{host}", host)).getAsJsonObject()
                .entrySet().forEach(e -> p.add(e.getKey(), e.getValue())); // the user's own settings
        return p;
    }

    static JsonArray notifications(String user) {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("notifications")) {
            JsonObject n = e.getAsJsonObject().deepCopy();
            String to = str(n, "to");
            n.remove("to");
            if (!to.isEmpty() && !to.equalsIgnoreCase(user)) continue;
            Integer st = noteStatus.get(user + "/" + str(n, "id"));
            if (st != null) n.addProperty("statusId", st);
            out.add(n);
        }
        return out;
    }

    static Reply notificationStatus(String user, String id, String body) {
        for (JsonElement n : notifications(user))
            if (str(n, "id").equals(id)) {
                JsonElement st = find(parse(body), "status", "statusId");
                int status = st != null && st.isJsonPrimitive() ? num(st.getAsString()) : 1;
                noteStatus.put(user + "/" + id, status);
                n.getAsJsonObject().addProperty("statusId", status);
                return json(200, obj("notificationResponseMessage", "Status updated", "notificationResponseObject", n));
            }
        return error(404, "NotFound", "No notification " + id);
    }

    /** A plain picture, one solid rectangle in the colour ("#RRGGBB"), as PNG bytes: queue-card pages, the seed's "images". */
    static byte[] png(String colour) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 32, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.decode(colour));
        g.fillRect(0, 0, 64, 32);
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * A one-page PDF (made with Apache PDFBox) showing the file's name; for a form named in the seed's
     * "forms", a labelled fill-in field per name (signature fields for names with SIGNATURE), e.g. "$FIRST_NAME".
     */
    static byte[] pdf(String name) throws IOException {
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDPage page = new PDPage(PDRectangle.LETTER);
            doc.addPage(page);
            PDAcroForm form = new PDAcroForm(doc);
            doc.getDocumentCatalog().setAcroForm(form);
            form.setDefaultResources(new PDResources());
            form.getDefaultResources().put(COSName.getPDFName("Helv"), PDType1Font.HELVETICA);
            form.setDefaultAppearance("/Helv 0 Tf 0 g");
            JsonElement fields = seed.has("forms") ? seed.getAsJsonObject("forms").get(name) : null;
            try (PDPageContentStream text = new PDPageContentStream(doc, page)) {
                label(text, 18, 720, name);
                int y = 680;
                if (fields != null) for (JsonElement f : fields.getAsJsonArray()) {
                    String field = f.getAsString();
                    label(text, 11, y + 6, field.replace("$", ""));
                    PDTerminalField box = field.contains("SIGNATURE") ? new PDSignatureField(form) : new PDTextField(form);
                    box.setPartialName(field);
                    box.getWidgets().get(0).setRectangle(new PDRectangle(200, y, 340, 22));
                    box.getWidgets().get(0).setPrinted(true);
                    page.getAnnotations().add(box.getWidgets().get(0));
                    form.getFields().add(box);
                    y -= 40;
                }
            }
            doc.save(out);
            return out.toByteArray();
        }
    }

    static void label(PDPageContentStream text, int size, int y, String s) throws IOException {
        text.beginText();
        text.setFont(PDType1Font.HELVETICA, size);
        text.newLineAtOffset(72, y);
        text.showText(s);
        text.endText();
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else o.addProperty((String) kv[i], v == null ? null : v.toString());
        }
        return o;
    }

    static JsonObject parse(String body) {
        try {
            JsonElement e = JsonParser.parseString(body);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    /** Member of o named like one of keys, ignoring case; null when absent. */
    static JsonElement find(JsonElement o, String... keys) {
        if (o == null || !o.isJsonObject()) return null;
        for (String k : keys)
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject().entrySet())
                if (e.getKey().equalsIgnoreCase(k) && !e.getValue().isJsonNull()) return e.getValue();
        return null;
    }

    static String str(JsonElement o, String... keys) {
        JsonElement e = find(o, keys);
        return e == null ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static double dbl(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    static long now() {
        return System.currentTimeMillis();
    }

    /** Parses the app's times ("yyyy-MM-dd'T'HH:mm:ss" with or without an offset, '+' possibly decoded to ' '); -1 if unreadable. */
    static long time(String s) {
        try {
            TemporalAccessor t = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm[:ss][XXX][Z]")
                    .parseBest(s.trim().replace(' ', '+'), OffsetDateTime::from, LocalDateTime::from);
            return (t instanceof OffsetDateTime ? ((OffsetDateTime) t).toInstant()
                    : ((LocalDateTime) t).atZone(ZoneId.systemDefault()).toInstant()).toEpochMilli();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static String format(long ms) {
        return DateTimeFormatter.ofPattern(str(seed, "timeFormat")).format(LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), ZoneId.systemDefault()));
    }
}
