/*
 * Stand-in for the lab-results web service the app talks to (BuildConfig.Host,
 * ".../webresult/service.svc"). A plain HTTP server on 127.0.0.1 that answers the app's calls from
 * its seed data (stubs/data/seed.json, read from the class path), keeps what the app submits in
 * memory and serves the files it lists under /files/... (stubs/data/files; result PDFs are made
 * from the result's data). Every call is dispatched on the last path segment, which is the
 * utils.Constants URL field name without "_URL".
 *
 * Tests: LabServer server = LabServer.start(0); point HOST_URL and LOGIN_URL at server.baseUrl();
 * server.stop() at the end. Manual run: main [port] (or -Dlabserver.port), default 8080.
 */
package labserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class LabServer {

    static final String SERVICE_PATH = "/webresult/service.svc";

    // Reply shapes other than APIResult, as the callers parse them (ServiceController): a failed
    // list is an empty array, a failed single object is an HTTP 400, a failed string too.
    private static final Set<String> LISTS = new HashSet<>(Arrays.asList("ALL_IMAGES", "BOOKS", "BROCHURES",
            "CONTACT_US", "EVENTS", "EXPANSIONS", "GetAllHealthTips", "GetPatientTitles", "GetPromotions",
            "GetUserResult", "LAB_INFO", "LOAD_ALL_LABS", "LOGIN", "NEWSLETTER", "PRESS_RELEASE", "PUBLICATION",
            "RequestUserResults", "SCIENTIFIC_NEWS", "TEST_CATEGORIES", "USER_PROFILE", "WEB_RESULT_VERSION"));
    private static final Set<String> OBJECTS = new HashSet<>(Arrays.asList("GetUserbyId", "GetUserResultByAccession",
            "RequestHomeVisit"));
    private static final String STRING = "SAVE_USER_TOKEN";

    private static final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer http;
    final JsonObject data;
    // Files the app uploaded (question images, home-visit photos), by their "files/..." path
    final Map<String, byte[]> uploads = new HashMap<>();
    String lastCode;
    // While true, every call waits before it is answered, as on a slow network (see hold)
    private boolean held;
    private final Object holdLock = new Object();
    private final Accounts accounts = new Accounts(this);
    private final Services services = new Services(this);

    private LabServer(int port) throws IOException {
        try (InputStreamReader in = new InputStreamReader(LabServer.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public static LabServer start(int port) throws IOException {
        LabServer server = new LabServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("labserver.port", 8080);
        System.out.println("Lab server at " + start(port).baseUrl());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + SERVICE_PATH;
    }

    public void stop() {
        http.stop(0);
    }

    // The live data, in the seed's shape: the seed plus everything stored since. A test may
    // change it between calls (raise a menu's version, write a doctor's reply).
    public synchronized JsonObject data() {
        return data;
    }

    public synchronized List<JsonObject> homeVisitRequests() {
        return objs(arr("homeVisits"));
    }

    // The activation code last sent for a patient number, or null (as the text message would show it)
    public synchronized String activationCode(String patientNo) {
        JsonObject a = data.getAsJsonObject("activations").getAsJsonObject(patientNo);
        return a == null ? null : s(a, "code");
    }

    // The activation code sent last, to any patient, or null
    public synchronized String lastActivationCode() {
        return lastCode;
    }

    // Holds every answer until hold(false), as a slow network does: a test can leave a screen before its answer arrives
    public void hold(boolean on) {
        synchronized (holdLock) {
            held = on;
            holdLock.notifyAll();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        synchronized (holdLock) {
            while (held) {
                try {
                    holdLock.wait();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
        }
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/files/")) {
                byte[] file;
                synchronized (this) {
                    file = file(path.substring(1));
                }
                String type = path.endsWith(".pdf") ? "application/pdf" : path.endsWith(".png") ? "image/png" : "image/jpeg";
                send(ex, file == null ? 404 : 200, type, file == null ? new byte[0] : file);
                return;
            }
            String name = path.substring(path.lastIndexOf('/') + 1);
            String body = null;
            if ("POST".equals(ex.getRequestMethod())) {
                try (InputStream in = ex.getRequestBody()) {
                    body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
            Req r = new Req(ex.getRequestURI().getRawQuery(), body);
            int status = 200;
            JsonElement out;
            synchronized (this) {
                try {
                    if (body == null)
                        checkCommon(r);
                    out = answer(name, r);
                    if (out == null) {
                        status = 404;
                        out = result("404", "Unknown service " + name, null);
                    }
                } catch (Refused e) {
                    System.out.println("labserver: " + name + " refused: " + e.getMessage());
                    if (LISTS.contains(name)) {
                        out = new JsonArray();
                    } else if (OBJECTS.contains(name) || STRING.equals(name)) {
                        status = 400;
                        out = result("400", e.getMessage(), null);
                    } else {
                        out = result("400", e.getMessage(), r.searchKey());
                    }
                }
                out = withUrls(out, "http://127.0.0.1:" + port() + "/");
            }
            send(ex, status, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private byte[] file(String path) throws IOException {
        if (uploads.containsKey(path))
            return uploads.get(path);
        if (path.startsWith("files/results/"))
            return services.resultPdf(path.substring("files/results/".length()).replace(".pdf", ""));
        if (path.contains(".."))
            return null;
        try (InputStream in = LabServer.class.getResourceAsStream("/" + path)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private JsonElement answer(String name, Req r) {
        switch (name) {
            case "WEB_RESULT_VERSION":
                return list(objs(arr("versions")));
            case "USER_PROFILE": {
                JsonArray items = data.getAsJsonObject("homeItems").getAsJsonArray(r.need("userTypeId"));
                if (items == null)
                    throw new Refused("Unknown user type");
                return list(objs(items));
            }
            case "GetServiceListSetting":
                return okValue(data.get("serviceListSetting"));
            case "ALL_IMAGES":
                return list(objs(arr("images")));
            case "LAB_INFO":
                return list(List.of(data.getAsJsonObject("lab")));
            case "GetCountryList":
                return ok(objs(arr("countries")).toArray(new JsonElement[0]));
            case "GetGovernorateList": {
                List<JsonElement> out = new ArrayList<>();
                for (JsonObject g : objs(arr("governorates")))
                    if (r.need("CountryId").equals(s(g, "CountryId")))
                        out.add(governorate(g));
                return ok(out.toArray(new JsonElement[0]));
            }
            case "GetAreaList": {
                List<JsonElement> out = new ArrayList<>();
                for (JsonObject a : objs(arr("areas")))
                    if (r.need("GovernorateID").equals(s(a, "GovernorateId")))
                        out.add(area(a));
                return ok(out.toArray(new JsonElement[0]));
            }
            case "LOAD_ALL_LABS": {
                // XPoint is the longitude and YPoint the latitude, as in the branch rows; no point
                // (or 0,0) keeps the branches' own order, else the nearest comes first.
                List<JsonObject> labs = objs(arr("labs"));
                double x = r.number("XPoint"), y = r.number("YPoint");
                if (x != 0 || y != 0)
                    labs.sort(Comparator.comparingDouble(b -> Math.pow(d(b, "XPoint") - x, 2) + Math.pow(d(b, "YPoint") - y, 2)));
                return list(labs);
            }
            case "PUBLICATION":
                return list(objs(arr("publications")));
            case "BOOKS":
                return list(objs(arr("books")));
            case "BROCHURES":
                return list(objs(arr("brochures")));
            case "NEWSLETTER":
                return list(objs(arr("newsletters")));
            case "PRESS_RELEASE":
                return list(objs(arr("pressReleases")));
            case "SCIENTIFIC_NEWS":
                return list(objs(arr("scientificNews")));
            case "GetAllHealthTips":
                return list(objs(arr("healthTips")));
            case "EXPANSIONS":
                return list(objs(arr("expansions")));
            case "EVENTS": {
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject e : objs(arr("events"))) {
                    JsonObject copy = e.deepCopy();
                    copy.addProperty("date", date(s(e, "date")));
                    out.add(copy);
                }
                return list(out);
            }
            case "GetPromotions":
                return list(objs(arr("promotions")));
            case "CONTACT_US":
                return list(objs(arr("contacts")));
            case "GetPatientTitles":
                return list(objs(arr("patientTitles")));
            case "TEST_CATEGORIES":
                return list(objs(arr("testCategories")));
            default:
                JsonElement out = accounts.answer(name, r);
                return out != null ? out : services.answer(name, r);
        }
    }

    // ---- common checks

    private static void checkCommon(Req r) {
        if (!"1".equals(r.p("applicationOwnerId")) || !"1.1".equals(r.p("applicationVersion")))
            throw new Refused("Unknown application");
        checkAuthCode(r.p("authCode"));
    }

    static void checkAuthCode(String code) {
        if (!authCode().equals(code))
            throw new Refused("Invalid authentication code");
    }

    // As utils.CommonApi.getMD5AuthCode: MD5 of (m*2)+2+(d+2)+(y*2) for today's UTC date
    static String authCode() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int d = c.get(Calendar.DAY_OF_MONTH), m = c.get(Calendar.MONTH) + 1, y = c.get(Calendar.YEAR);
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(Integer.toString((m * 2) + 2 + (d + 2) + (y * 2)).getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b & 0xFF));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // The user that the AUTH params (CommonApi.addAuthenticationParams) name
    JsonObject user(Req r) {
        JsonObject u = user(r.p("userName"), r.p("userPassword"), r.p("userType"));
        if (r.p("userId") != null && !r.p("userId").equals(s(u, "id")))
            throw new Refused("Invalid user name or password");
        return u;
    }

    // The user that a POSTed object names (Username/userName, Password/userPassword, userType)
    JsonObject user(JsonObject o) {
        return user(s(o, "Username") != null ? s(o, "Username") : s(o, "userName"),
                s(o, "Password") != null ? s(o, "Password") : s(o, "userPassword"), s(o, "userType"));
    }

    JsonObject user(String name, String password, String type) {
        for (JsonObject u : objs(arr("users")))
            if (s(u, "UserName").equals(name) && s(u, "Password").equals(password) && (type == null || type.equals(s(u, "type"))))
                return u;
        throw new Refused("Invalid user name or password");
    }

    // A patient by patient number, or by the user name of the patient's account
    JsonObject patient(String no) {
        JsonObject p = find(arr("patients"), "patientNumber", no);
        if (p == null) {
            JsonObject u = find(arr("users"), "UserName", no);
            if (u != null && s(u, "patientNo") != null)
                p = find(arr("patients"), "patientNumber", s(u, "patientNo"));
        }
        return p;
    }

    JsonObject userOfPatient(String patientNo) {
        return find(arr("users"), "patientNo", patientNo);
    }

    // ---- replies

    // APIResult: Status "200" and the given ResultList
    static JsonObject ok(JsonElement... items) {
        return result("200", null, null, items);
    }

    // APIResult with one plain value (Boolean, Integer, String)
    static JsonObject okValue(Object value) {
        return ok(value instanceof JsonElement ? (JsonElement) value : gson.toJsonTree(value));
    }

    static JsonObject result(String status, String error, String searchKey, JsonElement... items) {
        JsonObject o = new JsonObject();
        o.addProperty("Status", status);
        o.addProperty("ErrorEn", error);
        o.addProperty("SearchKey", searchKey);
        JsonArray list = new JsonArray();
        for (JsonElement e : items)
            list.add(e);
        o.add("ResultList", list);
        return o;
    }

    // A model array: each element carries ResponseStatusCode "200" (ServiceController reads [0])
    static JsonArray list(List<JsonObject> items) {
        JsonArray out = new JsonArray();
        for (JsonObject o : items)
            out.add(withStatus(o));
        return out;
    }

    static JsonObject withStatus(JsonObject o) {
        JsonObject copy = o.deepCopy();
        copy.addProperty("ResponseStatusCode", "200");
        return copy;
    }

    // Copies the reply, turning the data's "files/..." paths into this server's URLs
    private static JsonElement withUrls(JsonElement e, String root) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("files/"))
            return new JsonPrimitive(root + e.getAsString());
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement x : e.getAsJsonArray())
                out.add(withUrls(x, root));
            return out;
        }
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet())
                out.add(x.getKey(), withUrls(x.getValue(), root));
            return out;
        }
        return e;
    }

    JsonObject country(String id) {
        JsonObject c = find(arr("countries"), "Id", id);
        return c != null ? c : named(null);
    }

    JsonObject governorate(JsonObject g) {
        if (g == null)
            return named(null);
        JsonObject out = named(g);
        out.addProperty("GovernorateId", g.get("Id").getAsLong());
        return out;
    }

    JsonObject area(JsonObject a) {
        if (a == null)
            return named(null);
        JsonObject out = named(a);
        JsonObject g = find(arr("governorates"), "Id", s(a, "GovernorateId"));
        out.addProperty("Governorate", g == null ? null : s(g, "Name"));
        return out;
    }

    // {Id, Name}; an empty one where the data has none, since callers show its name
    private static JsonObject named(JsonObject o) {
        JsonObject out = new JsonObject();
        out.addProperty("Id", o == null ? 0 : o.get("Id").getAsLong());
        out.addProperty("Name", o == null ? "" : s(o, "Name"));
        return out;
    }

    // ---- data helpers

    JsonArray arr(String key) {
        return data.getAsJsonArray(key);
    }

    static List<JsonObject> objs(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a)
            out.add(e.getAsJsonObject());
        return out;
    }

    // The rows of a table that belong to a user
    List<JsonObject> owned(String key, JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : objs(arr(key)))
            if (s(o, "userId").equals(s(user, "id")))
                out.add(o);
        return out;
    }

    static JsonObject find(JsonArray a, String key, String value) {
        for (JsonElement e : a)
            if (value != null && value.equals(s(e.getAsJsonObject(), key)))
                return e.getAsJsonObject();
        return null;
    }

    static int nextId(JsonArray a, String key) {
        int max = 0;
        for (JsonElement e : a)
            max = Math.max(max, e.getAsJsonObject().get(key).getAsInt());
        return max + 1;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static double d(JsonObject o, String key) {
        return o.get(key).getAsDouble();
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    // ---- dates: the data keeps "yyyy-MM-dd" or "yyyy-MM-ddTHH:mm" (UTC); the app gets
    // "/Date(ms+0000)/" (DateUtil.convertDateServerToString) and sends that or "ddMMyyyyHHmmss"

    static String date(String iso) {
        return iso == null ? null : "/Date(" + ms(iso) + "+0000)/";
    }

    static long ms(String iso) {
        try {
            return utc(iso.length() > 10 ? "yyyy-MM-dd'T'HH:mm" : "yyyy-MM-dd").parse(iso).getTime();
        } catch (ParseException e) {
            throw new Refused("Bad date " + iso);
        }
    }

    static String iso(long ms) {
        return utc("yyyy-MM-dd'T'HH:mm").format(ms);
    }

    static long clientDate(String s) {
        try {
            if (s.startsWith("/Date("))
                return Long.parseLong(s.substring(6, s.length() - 2).split("[+-]")[0]);
            return utc("ddMMyyyyHHmmss").parse(s).getTime();
        } catch (ParseException | RuntimeException e) {
            throw new Refused("Bad date " + s);
        }
    }

    static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        f.setLenient(false);
        return f;
    }

    // A call the service refuses: Status "400" with this text
    static class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    // One call's parameters: the query string as ServiceController builds it ("?&k=v&...", each
    // key and value URL-encoded) and, for a POST, the JSON object body (GsonRequest.getBody)
    static class Req {
        private final Map<String, String> q = new HashMap<>();
        private final JsonObject body;

        Req(String query, String body) {
            if (query != null)
                for (String part : query.split("&")) {
                    int eq = part.indexOf('=');
                    if (eq > 0)
                        q.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
                }
            this.body = body == null || body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        }

        // A query parameter
        String p(String key) {
            return q.get(key);
        }

        // A query parameter as the user typed it, not trimmed (passwords and user names)
        String raw(String key) {
            return q.get(key);
        }

        String need(String key) {
            String v = p(key);
            if (empty(v))
                throw new Refused(key + " is required");
            return v.trim();
        }

        double number(String key) {
            try {
                return empty(p(key)) ? 0 : Double.parseDouble(p(key));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        int integer(String key, int otherwise) {
            try {
                return Integer.parseInt(p(key));
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }

        String searchKey() {
            return q.get("searchKey");
        }

        // A POSTed object, nested or sent as a JSON string; its authCode is checked
        JsonObject obj(String key) {
            JsonElement e = body.get(key);
            if (e != null && e.isJsonPrimitive())
                e = JsonParser.parseString(e.getAsString());
            if (e == null || !e.isJsonObject())
                throw new Refused(key + " is required");
            JsonObject o = e.getAsJsonObject();
            checkAuthCode(s(o, "authCode") != null ? s(o, "authCode") : s(o, "AuthCode"));
            return o;
        }
    }
}
