// Stand-in for the app's backend, Qiniu's upload host and CDN, and the phone-verification server:
// a server that can't be had here.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

public final class StandInServer {

    public static volatile long codeLifetimeMillis = 5 * 60 * 1000L;

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Set<String> UPLOAD_HOSTS = Set.of("upload.qiniu.com", "up.qiniu.com");
    private static final Map<String, String> ORDER_KINDS = Map.of(
            "bottled-water-orders", "water", "store-product-orders", "store", "driving-course-orders", "driving");
    private static final Map<String, String> PRODUCT_KINDS = Map.of(
            "bottled-water-products", "water", "driving-course-products", "driving");
    private static final int BLOCK = 4 * 1024 * 1024;

    private static final Object LOCK = new Object();
    private static final Map<String, JsonArray> products = new HashMap<>();
    private static final List<JsonObject> users = new ArrayList<>();
    private static final List<JsonObject> addresses = new ArrayList<>();
    private static final Map<String, List<JsonObject>> orders = Map.of(
            "water", new ArrayList<>(), "store", new ArrayList<>(), "driving", new ArrayList<>());
    private static final Map<String, Pending> codes = new HashMap<>();
    private static final Map<String, String> lastCodes = new HashMap<>();
    private static final Map<String, String> transIds = new HashMap<>();
    private static final Set<String> tokens = new HashSet<>();
    private static final Map<String, Ctx> contexts = new HashMap<>();
    private static final Map<String, byte[]> files = new LinkedHashMap<>();
    private static final List<String> cdnHits = new ArrayList<>();
    private static final byte[] tokenSecret = randomBytes(20);

    private static HttpServer server;

    private static final class Pending {
        final String code;
        final long madeAt = System.currentTimeMillis();
        int wrong;

        Pending(String code) {
            this.code = code;
        }
    }

    private record Block(byte[] data) {}

    private record Ctx(Block block, int length) {}

    private record Req(String method, String path, String query, Headers headers, byte[] body) {
        String[] segments() {
            return path.length() <= 1 ? new String[0] : path.substring(1).split("/");
        }

        Map<String, String> form() {
            return decodeParams(new String(body, StandardCharsets.UTF_8));
        }

        Map<String, String> params() {
            return decodeParams(query);
        }
    }

    private record Reply(int status, String type, byte[] body, Map<String, String> headers) {}

    private StandInServer() {}

    public static synchronized int start() {
        return start(0);
    }

    private static synchronized int start(int port) {
        if (server != null) return server.getAddress().getPort();
        try {
            load();
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            s.createContext("/", StandInServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in");
                t.setDaemon(true);
                return t;
            }));
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
            return s.getAddress().getPort();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server failed to start", e);
        }
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
        try {
            Thread.currentThread().join();
        } catch (InterruptedException ignored) {
        }
    }

    public static String lastCode(String phone) {
        synchronized (LOCK) {
            return lastCodes.get(phone);
        }
    }

    public static List<JsonObject> orders(String kind) {
        synchronized (LOCK) {
            List<JsonObject> copy = new ArrayList<>();
            for (JsonObject o : orders.get(kind)) copy.add(o.deepCopy());
            return copy;
        }
    }

    public static Map<String, byte[]> uploads() {
        synchronized (LOCK) {
            return new LinkedHashMap<>(files);
        }
    }

    public static List<String> cdnHits() {
        synchronized (LOCK) {
            return new ArrayList<>(cdnHits);
        }
    }

    /**
     * Tests only: puts a water order in a status that the backend's own calls don't reach.
     */
    public static void setStatus(int orderId, int status) {
        synchronized (LOCK) {
            find(orders.get("water"), orderId).addProperty("status", status);
        }
    }

    private static void load() throws Exception {
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin/seed.json")) {
            if (in == null) throw new IllegalStateException("/standin/seed.json is not on the classpath");
            JsonObject seed = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
            synchronized (LOCK) {
                for (String kind : List.of("water", "store", "driving")) products.put(kind, seed.getAsJsonArray(kind));
            }
        }
    }

    private static void handle(HttpExchange ex) {
        try (ex) {
            Reply reply;
            try {
                byte[] body = ex.getRequestBody().readAllBytes();
                Req req = new Req(ex.getRequestMethod(), ex.getRequestURI().getPath(),
                        ex.getRequestURI().getRawQuery(), ex.getRequestHeaders(), body);
                String host = ex.getRequestHeaders().getFirst("Host");
                if (host == null) host = ex.getRequestURI().getHost();
                host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
                synchronized (LOCK) {
                    if (host.equals("api.miaozhua.cn")) reply = backend(req);
                    else if (host.equals("cdn.example")) reply = cdn(req);
                    else if (UPLOAD_HOSTS.contains(host)) reply = upload(req);
                    else reply = verification(req);
                }
            } catch (Exception e) {
                e.printStackTrace();
                reply = error(500, e.toString());
            }
            reply.headers().forEach(ex.getResponseHeaders()::set);
            ex.getResponseHeaders().set("Content-Type", reply.type());
            ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
            ex.getResponseBody().write(reply.body());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Reply json(int status, JsonElement body, Map<String, String> headers) {
        return new Reply(status, "application/json; charset=utf-8",
                GSON.toJson(body).getBytes(StandardCharsets.UTF_8), headers);
    }

    private static Reply json(int status, JsonElement body) {
        return json(status, body, Map.of());
    }

    private static Reply ok() {
        return json(200, new JsonObject());
    }

    private static Reply created(int id) {
        return json(201, new JsonObject(), Map.of("Location", String.valueOf(id)));
    }

    private static Reply error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return json(status, o);
    }

    // ---- backend (api.miaozhua.cn)

    private static Reply backend(Req r) {
        String[] s = r.segments();
        boolean get = r.method().equals("GET"), post = r.method().equals("POST");
        if (get && s.length == 1 && s[0].equals("store-products")) return json(200, products.get("store"));
        if (get && s.length >= 1 && s.length <= 2 && PRODUCT_KINDS.containsKey(s[0])) {
            String kind = PRODUCT_KINDS.get(s[0]);
            if (s.length == 1) return json(200, products.get(kind));
            JsonObject p = product(kind, toInt(s[1]));
            return p == null ? error(404, "no such product") : json(200, p);
        }
        if (get && s.length == 4 && s[0].equals("store-categories") && s[2].equals("products")) {
            JsonObject p = product("store", toInt(s[3]));
            return p == null || p.get("categoryId").getAsInt() != toInt(s[1]) ? error(404, "no such product") : json(200, p);
        }
        if (get && s.length == 2 && s[0].equals("qiniu") && s[1].equals("upload-token")) return uploadToken();
        if (post && s.length == 2 && s[0].equals("users") && s[1].equals("login-by-cia")) return login(r.form());
        if (s.length < 3 || !s[0].equals("users")) return error(404, "not found");
        int uid = toInt(s[1]);
        JsonObject user = find(users, uid);
        if (user == null) return error(404, "no such user");
        if (s.length == 3 && s[2].equals("addresses")) {
            if (get) return json(200, ofUser(addresses, uid));
            if (post) return createAddress(r, user);
        }
        String kind = ORDER_KINDS.get(s[2]);
        if (kind == null) return error(404, "not found");
        if (s.length == 3 && get) return json(200, ofUser(orders.get(kind), uid));
        if (s.length == 3 && post) return createOrder(r, kind, user);
        JsonObject order = s.length <= 5 ? find(orders.get(kind), toInt(s[3])) : null;
        if (order == null || order.get("userId").getAsInt() != uid) return error(404, "no such order");
        if (s.length == 4 && get) return json(200, order);
        if (s.length == 5 && get && s[4].equals("payment-info")) return paymentInfo(kind, order);
        if (s.length == 5 && post && s[4].equals("payment-result")) return paymentResult(kind, order, r.form().get("result"));
        if (s.length == 5 && post && s[4].equals("cancel") && kind.equals("water")) return cancel(order);
        return error(404, "not found");
    }

    private static Reply login(Map<String, String> form) {
        String phone = form.get("mobilePhoneNumber"), transId = form.get("transId");
        if (phone == null || transId == null || !phone.equals(transIds.get(transId))) return error(401, "not verified");
        transIds.remove(transId);
        for (JsonObject u : users)
            if (u.get("mobilePhoneNumber").getAsString().equals(phone)) return json(200, u);
        JsonObject u = new JsonObject();
        u.addProperty("id", users.size() + 1);
        u.addProperty("sessionToken", randomHex(16));
        u.addProperty("username", "用户" + phone.substring(Math.max(0, phone.length() - 4)));
        u.addProperty("mobilePhoneNumber", phone);
        users.add(u);
        return json(200, u);
    }

    private static boolean authorized(Req r, JsonObject user) {
        return user.get("sessionToken").getAsString().equals(r.headers().getFirst("X-Session-Token"));
    }

    private static Reply createAddress(Req r, JsonObject user) {
        if (!authorized(r, user)) return error(401, "bad session token");
        JsonObject a = parseObject(r.body());
        if (a == null) return error(400, "bad address");
        a.addProperty("id", addresses.size() + 1);
        a.add("userId", user.get("id"));
        addresses.add(a);
        return created(a.get("id").getAsInt());
    }

    private static Reply createOrder(Req r, String kind, JsonObject user) {
        if (kind.equals("water") && !authorized(r, user)) return error(401, "bad session token");
        JsonObject o = parseObject(r.body());
        if (o == null || !o.has("product") || !o.get("product").isJsonObject()) return error(400, "bad order");
        JsonObject p = product(kind, toInt(o.getAsJsonObject("product").get("id")));
        if (p == null) return error(400, "no such product");
        List<JsonObject> list = orders.get(kind);
        o.addProperty("id", list.size() + 1);
        o.add("userId", user.get("id"));
        o.add("product", p.deepCopy());
        if (kind.equals("driving")) o.add("totalFee", p.get("price"));
        else o.addProperty("createdAt", LocalDateTime.now().format(DATE));
        if (kind.equals("water")) o.addProperty("status", 0);
        if (!o.has("totalFee") || !o.get("totalFee").isJsonPrimitive()) return error(400, "no totalFee");
        list.add(o);
        return created(o.get("id").getAsInt());
    }

    private static boolean payable(String kind, JsonObject order) {
        return kind.equals("water") ? order.get("status").getAsInt() == 0 : !order.has("paid");
    }

    private static String tradeNo(String kind, JsonObject order) {
        return kind + "-" + order.get("id").getAsInt();
    }

    private static BigDecimal total(JsonObject order) {
        return order.get("totalFee").getAsBigDecimal();
    }

    private static Reply paymentInfo(String kind, JsonObject order) {
        if (!payable(kind, order)) return error(409, "order is not payable");
        JsonObject o = new JsonObject();
        o.addProperty("orderInfo", "app_id=standin&out_trade_no=" + tradeNo(kind, order)
                + "&total_amount=" + total(order).setScale(2, RoundingMode.HALF_UP).toPlainString()
                + "&subject=" + URLEncoder.encode(order.getAsJsonObject("product").get("subject").getAsString(), StandardCharsets.UTF_8));
        return json(200, o);
    }

    private static Reply paymentResult(String kind, JsonObject order, String result) {
        if (!payable(kind, order)) return error(409, "order is not payable");
        JsonObject res = result == null ? null : parseObject(result.getBytes(StandardCharsets.UTF_8));
        JsonElement inner = res == null ? null : res.get("alipay_trade_app_pay_response");
        if (inner == null || !inner.isJsonObject()) return error(400, "bad payment result");
        JsonObject a = inner.getAsJsonObject();
        try {
            if (!"10000".equals(text(a, "code")) || !tradeNo(kind, order).equals(text(a, "out_trade_no"))
                    || new BigDecimal(text(a, "total_amount")).compareTo(total(order)) != 0)
                return error(400, "payment result does not match the order");
        } catch (RuntimeException e) {
            return error(400, "bad payment result");
        }
        if (kind.equals("water")) order.addProperty("status", 1);
        else order.addProperty("paid", true);
        order.addProperty("tradeNo", text(a, "trade_no"));
        return ok();
    }

    private static Reply cancel(JsonObject order) {
        int status = order.get("status").getAsInt();
        if (status != 0 && status != 1) return error(409, "order can't be cancelled");
        order.addProperty("status", 3);
        return ok();
    }

    private static Reply uploadToken() {
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", "miaozhua");
        policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
        String encoded = b64(GSON.toJson(policy).getBytes(StandardCharsets.UTF_8));
        String token = "standin-ak:" + b64(hmac(encoded)) + ":" + encoded;
        tokens.add(token);
        JsonObject o = new JsonObject();
        o.addProperty("uploadToken", token);
        return json(200, o);
    }

    // ---- Qiniu upload hosts

    private static Reply qiniu(int status, JsonObject body) {
        return json(status, body, Map.of("X-Reqid", randomHex(8)));
    }

    private static Reply qiniuError(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return qiniu(status, o);
    }

    private static Reply upload(Req r) {
        if (!r.method().equals("POST")) return qiniuError(405, "method not allowed");
        String[] s = r.segments();
        if (s.length == 0) return formUpload(r);
        String auth = r.headers().getFirst("Authorization");
        // Only checks that the token is one this process issued. The deadline in its policy is
        // never compared with the clock, unlike Qiniu, which refuses an upload token that is past
        // its deadline.
        if (auth == null || !auth.startsWith("UpToken ") || !tokens.contains(auth.substring(8)))
            return qiniuError(401, "bad token");
        if (s.length == 2 && s[0].equals("mkblk")) {
            int size = toInt(s[1]);
            if (size <= 0 || size > BLOCK || r.body().length > size) return qiniuError(400, "bad block size");
            return putChunk(new Ctx(new Block(new byte[size]), 0), r.body());
        }
        if (s.length == 3 && s[0].equals("bput")) {
            Ctx c = contexts.get(s[1]);
            if (c == null || c.length() != toInt(s[2]) || c.length() + r.body().length > c.block().data().length)
                return qiniuError(701, "bad ctx or offset");
            return putChunk(c, r.body());
        }
        if (s.length >= 2 && s[0].equals("mkfile")) return makeFile(s, new String(r.body(), StandardCharsets.UTF_8));
        return qiniuError(404, "not found");
    }

    private static Reply putChunk(Ctx c, byte[] chunk) {
        System.arraycopy(chunk, 0, c.block().data(), c.length(), chunk.length);
        String ctx = randomHex(16);
        contexts.put(ctx, new Ctx(c.block(), c.length() + chunk.length));
        CRC32 crc = new CRC32();
        crc.update(chunk);
        JsonObject o = new JsonObject();
        o.addProperty("ctx", ctx);
        o.addProperty("checksum", b64(sha1(chunk)));
        o.addProperty("crc32", crc.getValue());
        o.addProperty("offset", c.length() + chunk.length);
        o.addProperty("host", "http://upload.qiniu.com");
        return qiniu(200, o);
    }

    private static Reply makeFile(String[] s, String ctxList) {
        long size = toInt(s[1]);
        String key = null;
        // Only the key parameter is read from the mkfile path. Qiniu also honours others, such as
        // mimeType and custom x: variables, which this stub ignores.
        for (int i = 2; i + 1 < s.length; i += 2)
            if (s[i].equals("key")) key = new String(Base64.getUrlDecoder().decode(s[i + 1]), StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String id : ctxList.isEmpty() ? new String[0] : ctxList.split(",")) {
            Ctx c = contexts.get(id.trim());
            if (c == null || c.length() != c.block().data().length) return qiniuError(701, "unknown or unfinished block " + id);
            out.writeBytes(c.block().data());
        }
        if (out.size() != size) return qiniuError(400, "size mismatch: " + out.size() + " != " + size);
        return stored(key, out.toByteArray());
    }

    private static Reply formUpload(Req r) {
        Map<String, byte[]> parts = multipart(r.headers().getFirst("Content-Type"), r.body());
        if (parts == null || !parts.containsKey("file")) return qiniuError(400, "no file part");
        byte[] token = parts.get("token");
        if (token == null || !tokens.contains(new String(token, StandardCharsets.UTF_8))) return qiniuError(401, "bad token");
        byte[] data = parts.get("file");
        if (parts.containsKey("crc32")) {
            CRC32 crc = new CRC32();
            crc.update(data);
            if (!String.valueOf(crc.getValue()).equals(new String(parts.get("crc32"), StandardCharsets.UTF_8).trim()))
                return qiniuError(406, "crc32 not match");
        }
        byte[] key = parts.get("key");
        return stored(key == null ? null : new String(key, StandardCharsets.UTF_8), data);
    }

    private static Reply stored(String key, byte[] data) {
        String hash = etag(data);
        if (key == null) key = hash;
        // A second upload under an existing key silently replaces the stored bytes. Qiniu, given a
        // token whose scope names only the bucket (as uploadToken issues), refuses different
        // content for a key that already exists.
        files.put(key, data);
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        o.addProperty("hash", hash);
        return qiniu(200, o);
    }

    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Matcher m = contentType == null ? null
                : Pattern.compile("boundary=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE).matcher(contentType);
        if (m == null || !m.find()) return null;
        byte[] delimiter = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] padded = new byte[body.length + 2];
        padded[0] = '\r';
        padded[1] = '\n';
        System.arraycopy(body, 0, padded, 2, body.length);
        Pattern name = Pattern.compile("(?im)^content-disposition:.*?\\bname=\"([^\"]*)\"");
        Map<String, byte[]> parts = new LinkedHashMap<>();
        int at = indexOf(padded, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 >= padded.length || padded[start] == '-' && padded[start + 1] == '-') break;
            int headerEnd = indexOf(padded, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headerEnd < 0 ? -1 : indexOf(padded, delimiter, headerEnd + 4);
            if (next < 0) return null;
            Matcher n = name.matcher(new String(padded, start, headerEnd - start, StandardCharsets.UTF_8));
            if (n.find()) parts.put(n.group(1), Arrays.copyOfRange(padded, headerEnd + 4, next));
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- CDN (cdn.example)

    private static Reply cdn(Req r) {
        Matcher m = Pattern.compile("/(.+)-\\d+x\\d+").matcher(r.path());
        byte[] data = r.method().equals("GET") && m.matches() ? files.get(m.group(1)) : null;
        if (data == null) return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), Map.of());
        cdnHits.add(m.group(1));
        return new Reply(200, "application/octet-stream", data, Map.of());
    }

    // ---- phone verification (/cia/...)

    private static Reply verification(Req r) {
        Map<String, String> q = r.params();
        String phone = q.getOrDefault("phone", "").trim();
        if (r.path().equals("/cia/start")) {
            if (phone.isEmpty()) return cia(1010, "号码无效", null);
            String code = String.valueOf(1000 + RANDOM.nextInt(999000));
            codes.put(phone, new Pending(code));
            lastCodes.put(phone, code);
            System.out.println("[stand-in] security code for " + phone + ": " + code);
            return cia(1100, "需要验证码", null);
        }
        if (r.path().equals("/cia/verify")) {
            Pending p = codes.get(phone);
            if (p != null && System.currentTimeMillis() - p.madeAt > codeLifetimeMillis) codes.remove(phone);
            if (p == null || !codes.containsKey(phone)) return cia(1120, "验证码无效或者过期", null);
            if (p.wrong >= 3) return cia(1040, "验证码输入错误次数过多", null);
            if (!p.code.equals(q.get("code"))) {
                return ++p.wrong >= 3 ? cia(1040, "验证码输入错误次数过多", null) : cia(1110, "验证码错误", null);
            }
            codes.remove(phone);
            String transId = randomHex(16);
            transIds.put(transId, phone);
            return cia(1000, "验证通过", transId);
        }
        return error(404, "not found");
    }

    private static Reply cia(int status, String msg, String transId) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        o.addProperty("transId", transId);
        return json(200, o);
    }

    // ---- helpers

    private static JsonObject product(String kind, int id) {
        return find(products.get(kind), id);
    }

    private static JsonObject find(Iterable<? extends JsonElement> items, int id) {
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("id") && o.get("id").getAsInt() == id) return o;
        }
        return null;
    }

    private static JsonArray ofUser(List<JsonObject> items, int uid) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) if (o.get("userId").getAsInt() == uid) a.add(o);
        return a;
    }

    private static JsonObject parseObject(byte[] body) {
        try {
            JsonElement e = GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonElement.class);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int toInt(Object value) {
        try {
            return value instanceof JsonElement e ? e.getAsInt() : Integer.parseInt(String.valueOf(value));
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static Map<String, String> decodeParams(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String etag(byte[] data) {
        ByteArrayOutputStream digests = new ByteArrayOutputStream();
        for (int i = 0; i < Math.max(1, (data.length + BLOCK - 1) / BLOCK); i++)
            digests.writeBytes(sha1(Arrays.copyOfRange(data, i * BLOCK, Math.min(data.length, (i + 1) * BLOCK))));
        byte[] sha = digests.size() == 20 ? digests.toByteArray() : sha1(digests.toByteArray());
        byte[] tag = new byte[21];
        tag[0] = (byte) (digests.size() == 20 ? 0x16 : 0x96);
        System.arraycopy(sha, 0, tag, 1, 20);
        return b64(tag);
    }

    private static byte[] sha1(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hmac(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(tokenSecret, "HmacSHA1"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    private static byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    private static String randomHex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : randomBytes(bytes)) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
