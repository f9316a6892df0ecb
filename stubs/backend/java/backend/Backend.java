/*
 * Stand-in for the app's backend (a Frappe/ERPNext server of the app's maker), which can't be had.
 * A small working replacement on the JDK's com.sun.net.httpserver, state in memory (Store),
 * answering what the app's screens send:
 *   /api/method/<any.module>.<method>   -> Methods   (dispatch on the last dotted segment)
 *   /api/resource/<DocType>[/<name>]    -> Resources (GET list / GET one / DELETE / PUT)
 *   /  with cmd=frappe.desk.form.save.savedocs or frappe.desk.reportview.get -> Resources
 *   .../generateChecksum.php, .../verifyChecksum.php -> the Paytm checksum script's stand-in
 *   /files/<name>.<ext>                 -> a small PNG made in code (item, banner and home images)
 * The public port is Front's, which mends request lines the JDK server would refuse and relays them.
 *
 * Seed data: read from the file named by system property "backend.seed", else from
 * "stubs/backend/seed.json" relative to the working directory (the repo root under Maven).
 *
 * Sessions: POST /api/method/login (usr = mobile, pwd = that number's verified OTP) answers
 * Set-Cookie "sid=..."; the sid found anywhere in the Cookie header(s) scopes later calls to the user.
 * OTPs stand in for SMS: they are written to System.out as "OTP for <mobile>: <code>" and can be
 * read back with lastOtp(mobile).
 *
 * Start by hand: javac -d /tmp/backend -cp <org.json jar> stubs/backend/java/backend/*.java
 *                && java -cp /tmp/backend:<org.json jar> backend.Backend [port, default 8000]
 * (any org.json works: org.json:json, or the one inside the Android jar on the test class path)
 * In tests: Backend b = Backend.start(0); ... b.baseUrl(); ... b.stop();
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class Backend {

    /** One request: merged query and form parameters, the session's user (null for a guest). */
    static class Req {
        String method, path, body = "", host, user;
        final Map<String, String> params = new LinkedHashMap<>();
        String p(String... names) {
            for (String n : names) if (params.containsKey(n)) return params.get(n);
            return null;
        }
        String abs(String path) { return path.startsWith("http") ? path : "http://" + host + path; }
    }

    /** One reply: a JSON object, or raw bytes (images). */
    static class Res {
        int status = 200;
        JSONObject json;
        byte[] raw;
        String type = "application/json";
        final List<String> cookies = new ArrayList<>();
        static Res of(JSONObject o) { Res r = new Res(); r.json = o; return r; }
        static Res of(int status, JSONObject o) { Res r = of(o); r.status = status; return r; }
        static Res message(Object m) { return of(obj("message", m)); }
        /** A Frappe-style error: no "message" key, so screens that look for one see a failure. */
        static Res error(int status, String type, String text) {
            return of(status, obj("exc_type", type, "_server_messages", "[\"" + text.replace("\"", "'") + "\"]"));
        }
    }

    final Store store = new Store();
    final Methods methods = new Methods(this);
    final Resources resources = new Resources(this);
    private HttpServer server;
    private Front front;
    private ExecutorService pool;

    // ------------------------------------------------------------------ public API

    public static Backend start(int port) { return start(port, System.getProperty("backend.seed", "stubs/backend/seed.json")); }

    /** Starts on the port (0 = a free one) with the given seed file. */
    public static Backend start(int port, String seed) {
        try {
            Backend b = new Backend();
            b.store.seed(new JSONObject(new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8)));
            b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            b.pool = Executors.newFixedThreadPool(8, r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; });
            b.server.setExecutor(b.pool);
            b.server.createContext("/", b::handle);
            b.server.start();
            b.front = new Front(port, b.server.getAddress().getPort());
            log("backend listening on " + b.baseUrl() + " (seed " + Paths.get(seed).toAbsolutePath() + ")");
            return b;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("backend did not start: " + e, e);
        }
    }

    public int port() { return front.port(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        front.stop();
        server.stop(0);
        pool.shutdownNow();
    }

    /** The last OTP "sent" to the number (as written to the log), or null. */
    public String lastOtp(String mobile) { synchronized (store) { return store.lastOtp.get(mobile); } }

    /** Makes and verifies an OTP for the number (creating the user if new); returns it, the login password. */
    public String verifiedOtp(String mobile) {
        synchronized (store) {
            String otp = store.makeOtp(mobile);
            store.verifyOtp(mobile, otp);
            return otp;
        }
    }

    /** Signs the user in as the app would (verified OTP, then login); returns the Cookie text "sid=...". */
    public String sessionCookie(String mobile) {
        synchronized (store) { return "sid=" + store.login(mobile, verifiedOtp(mobile)); }
    }

    /** Credits the user's wallet (a Wallet doc of the given type, e.g. "Payment" or "Reward"); returns its name. */
    public String credit(String mobile, double amount, String paymentType) {
        synchronized (store) {
            try {
                store.newUser(mobile);
                return store.saveWallet(mobile, obj("payment_type", paymentType, "payment_method", "Cash",
                        "payable_amount", amount, "wallet_balance", amount)).getString("name");
            } catch (JSONException e) { throw new IllegalStateException(e); }
        }
    }

    /** Saves a Sales Order doc for the user as savedocs would, but on any date (e.g. a past one); returns its name. */
    public String saveOrder(String mobile, JSONObject salesOrder) {
        synchronized (store) {
            try { store.newUser(mobile); return store.saveSalesOrder(mobile, Store.copy(salesOrder)).getString("name"); }
            catch (JSONException e) { throw new IllegalStateException(e); }
        }
    }

    /** The user's AvailableBalance (ledger minus every order). */
    public double availableBalance(String mobile) { return store.available(mobile); }

    /** A copy of a stored doc (null if absent), e.g. doc("Sales Order", "SO-00001"). */
    public JSONObject doc(String doctype, String name) {
        synchronized (store) { JSONObject d = store.table(doctype).get(name); return d == null ? null : Store.copy(d); }
    }

    /** Names of the user's docs of a doc type, newest first. */
    public List<String> docNames(String doctype, String mobile) {
        List<String> r = new ArrayList<>();
        for (JSONObject d : store.visible(doctype, mobile)) r.add(d.optString("name"));
        return r;
    }

    /** A copy of a stored user (name = mobile, first_name, last_name, user_type, created_by, HP, HA), or null. */
    public JSONObject user(String mobile) {
        synchronized (store) { JSONObject u = store.user(mobile); return u == null ? null : Store.copy(u); }
    }

    public static void main(String[] args) throws InterruptedException {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8000);
        Runtime.getRuntime().addShutdownHook(new Thread(b::stop));
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        Res res;
        Req req = new Req();
        try {
            req.method = ex.getRequestMethod();
            req.path = ex.getRequestURI().getPath();
            req.host = ex.getRequestHeaders().getFirst("Host") == null ? "127.0.0.1:" + port() : ex.getRequestHeaders().getFirst("Host");
            parseForm(ex.getRequestURI().getRawQuery(), req.params);
            try (InputStream in = ex.getRequestBody()) { req.body = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (!req.body.isEmpty() && (ct == null || !ct.contains("json"))) parseForm(req.body, req.params);
            req.user = sessionUser(ex.getRequestHeaders().get("Cookie"));
            res = route(req);
        } catch (IllegalArgumentException e) {
            res = Res.error(417, "ValidationError", e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            res = Res.error(500, e.getClass().getSimpleName(), String.valueOf(e.getMessage()));
        }
        log(req.method + " " + ex.getRequestURI() + (req.user != null ? " [" + req.user + "]" : "") + " -> " + res.status);
        byte[] out = res.raw != null ? res.raw : res.json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", res.type + (res.raw == null ? "; charset=utf-8" : ""));
        for (String c : res.cookies) ex.getResponseHeaders().add("Set-Cookie", c);
        ex.sendResponseHeaders(res.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private Res route(Req r) throws Exception {
        String path = r.path;
        if (path.startsWith("/api/method/")) {
            String m = path.substring("/api/method/".length()).trim();
            while (m.endsWith("/")) m = m.substring(0, m.length() - 1).trim();
            return methods.call(m.substring(m.lastIndexOf('.') + 1).trim(), r);
        }
        if (path.startsWith("/api/resource/")) return resources.rest(r, path.substring("/api/resource/".length()));
        if (path.endsWith("generateChecksum.php")) return checksum(r, true);
        if (path.endsWith("verifyChecksum.php")) return checksum(r, false);
        if (path.matches("(?i).*\\.(png|jpe?g|gif|webp)$")) {
            Res res = new Res();
            res.raw = png(path);
            res.type = "image/png";
            return res;
        }
        if (r.p("cmd") != null) return resources.cmd(r, r.p("cmd").trim());
        return Res.error(404, "DoesNotExistError", "Not found: " + path);
    }

    private static final Pattern SID = Pattern.compile("(?:^|[;,\\s])sid=([^;,\\s]+)");

    /** The sid of a known session found anywhere in the Cookie header(s), however they were joined. */
    private String sessionUser(List<String> headers) {
        if (headers == null) return null;
        synchronized (store) {
            for (String h : headers) {
                Matcher m = SID.matcher(h);
                while (m.find()) {
                    String u = store.sessions.get(m.group(1));
                    if (u != null) return u;
                }
            }
        }
        return null;
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            into.put(decode(k).trim(), decode(v));
        }
    }

    static String decode(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); }
        catch (IllegalArgumentException e) { return s; } // a stray "%" stays as sent
    }

    // ------------------------------------------------------------------ Paytm checksum script

    /** CHECKSUMHASH = SHA-256 hex of the posted fields (but any CHECKSUMHASH) as sorted key=value pairs joined by "|". */
    private Res checksum(Req r, boolean generate) throws Exception {
        Map<String, String> fields = new java.util.TreeMap<>(r.params);
        String given = fields.remove("CHECKSUMHASH");
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) s.append(s.length() > 0 ? "|" : "").append(e.getKey()).append('=').append(e.getValue());
        byte[] d = MessageDigest.getInstance("SHA-256").digest(s.toString().getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : d) hex.append(String.format("%02x", b));
        if (!generate) return Res.of(obj("IS_CHECKSUM_VALID", hex.toString().equals(given) ? "Y" : "N", "ORDER_ID", r.p("ORDER_ID", "ORDERID")));
        return Res.of(obj("CHECKSUMHASH", hex.toString(), "ORDER_ID", r.p("ORDER_ID"), "payt_STATUS", "1"));
    }

    // ------------------------------------------------------------------ images

    /** A 48x48 solid PNG whose colour comes from the path, written by hand (zlib via java.util.zip). */
    static byte[] png(String path) throws IOException {
        int w = 48, h = 48, c = path.hashCode();
        byte[] rows = new byte[h * (1 + w * 3)];
        for (int y = 0, i = 0; y < h; y++) {
            rows[i++] = 0;
            for (int x = 0; x < w; x++) { rows[i++] = (byte) (c >> 16 | 0x40); rows[i++] = (byte) (c >> 8 | 0x40); rows[i++] = (byte) (c | 0x40); }
        }
        Deflater def = new Deflater();
        def.setInput(rows);
        def.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!def.finished()) z.write(buf, 0, def.deflate(buf));
        def.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(int4(data.length));
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(int4((int) crc.getValue()));
    }

    private static byte[] int4(int v) { return new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v}; }

    // ------------------------------------------------------------------ small helpers

    /** A JSONObject from key, value, key, value... */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
        } catch (JSONException e) { throw new IllegalStateException(e); }
        return o;
    }

    static void log(String s) { System.out.println("[backend] " + s); }
}
