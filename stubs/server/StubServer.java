// Stand-in for the app's own server (HttpHelper.HOST_NEW_SERVER, .../metro/api/...) and for the
// loyalty host api.retail.example and the account host social.retail.example, which cannot be had
// here. Plain JDK, one file: java stubs/server/StubServer.java [--port 8080] [--http-port 80]
// [--https-port 443 --keystore server.p12 --storepass PASS] [--seed seed.json] [--stop-after-seconds N]
// It keeps all state in memory, starting from the seed file; it stands in for the SMS gateway too
// (it prints the codes it issues). It exits when its stdin closes (unless stdin is /dev/null) or
// after --stop-after-seconds.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    static final Object LOCK = new Object();
    static final SecureRandom RND = new SecureRandom();
    static final long DAY = 24L * 3600 * 1000;
    static final long START = System.currentTimeMillis();
    static final long SMS_VALID_MS = 5 * 60 * 1000;

    // ---- state (seed data + everything the app sends) ----
    static Map<String, Object> seed;
    static final List<Map<String, Object>> stores = new ArrayList<>();   // flattened, each with cityId/cityName/cityNameEn
    static List<Map<String, Object>> members, messages, orders;
    static final List<Map<String, Object>> invoices = new ArrayList<>();
    static final Map<String, String[]> sms = new LinkedHashMap<>();     // phone -> {code, type, expiresAt}
    static final Map<String, Object> sessions = new LinkedHashMap<>();  // phone -> login time
    static final List<Object> statistics = new ArrayList<>(), feedback = new ArrayList<>(), activations = new ArrayList<>(),
            logouts = new ArrayList<>(), avatars = new ArrayList<>(), feedbackFiles = new ArrayList<>();
    static final Map<String, byte[]> files = new HashMap<>();            // path under /metro/files/ -> bytes
    static final Map<String, String> fileTypes = new HashMap<>();
    static int seq = 2000, requests = 0;

    public static void main(String[] args) throws Exception {
        Map<String, String> opt = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (!args[i].startsWith("--")) throw new IllegalArgumentException("bad option " + args[i]);
            opt.put(args[i].substring(2), args[i + 1]);
        }
        String seedPath = opt.get("seed");
        if (seedPath == null) {
            Path src = Paths.get(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            seedPath = src.resolveSibling("seed.json").toString();
        }
        loadSeed(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));

        start(HttpServer.create(new InetSocketAddress(Integer.parseInt(opt.getOrDefault("port", "8080"))), 0), "app server http");
        if (opt.containsKey("http-port"))
            start(HttpServer.create(new InetSocketAddress(Integer.parseInt(opt.get("http-port"))), 0), "fixed hosts http");
        if (opt.containsKey("https-port")) {
            char[] pass = opt.getOrDefault("storepass", "changeit").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(opt.get("keystore"))) { ks.load(in, pass); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer hs = HttpsServer.create(new InetSocketAddress(Integer.parseInt(opt.get("https-port"))), 0);
            hs.setHttpsConfigurator(new HttpsConfigurator(ssl));
            start(hs, "fixed hosts https");
        }
        if (opt.containsKey("stop-after-seconds")) {
            long ms = (long) (Double.parseDouble(opt.get("stop-after-seconds")) * 1000);
            Thread t = new Thread(() -> { sleep(ms); System.out.println("stop after " + ms / 1000 + " s"); System.exit(0); });
            t.setDaemon(true);
            t.start();
        }
        boolean devNull = false;
        try { devNull = Files.readSymbolicLink(Paths.get("/proc/self/fd/0")).toString().equals("/dev/null"); } catch (Exception e) { devNull = opt.containsKey("stop-after-seconds"); }
        if (!devNull) {
            Thread t = new Thread(() -> {
                try { while (System.in.read() >= 0) { } } catch (Exception ignored) { }
                System.out.println("stdin closed, exiting");
                System.exit(0);
            });
            t.setDaemon(true);
            t.start();
        }
        System.out.println("StubServer ready: " + stores.size() + " stores, " + members.size() + " members (seed " + seedPath + ")");
    }

    static void start(HttpServer s, String what) {
        s.createContext("/", StubServer::handle);
        s.setExecutor(Executors.newFixedThreadPool(4));
        s.start();
        System.out.println(what + " on port " + s.getAddress().getPort());
    }

    static void sleep(long ms) { try { Thread.sleep(ms); } catch (InterruptedException ignored) { } }

    @SuppressWarnings("unchecked")
    static void loadSeed(String text) {
        seed = (Map<String, Object>) new Json(text).value();
        for (Object p : list(seed, "provinces"))
            for (Object c : list((Map<String, Object>) p, "cities"))
                for (Object s : list((Map<String, Object>) c, "stores")) {
                    Map<String, Object> st = (Map<String, Object>) s, city = (Map<String, Object>) c;
                    st.put("cityId", city.get("cityId"));
                    st.put("cityName", city.get("cityName"));
                    st.put("cityNameEn", city.get("cityNameEn"));
                    stores.add(st);
                }
        members = (List<Map<String, Object>>) (List<?>) list(seed, "members");
        messages = (List<Map<String, Object>>) (List<?>) list(seed, "messages");
        orders = (List<Map<String, Object>>) (List<?>) list(seed, "orders");
        for (Map<String, Object> m : messages) m.put("createdTime", String.valueOf(START - (long) (num(m, "daysAgo") * DAY)));
        for (Map<String, Object> o : orders) {
            o.put("time", START - (long) (num(o, "daysAgo") * DAY));
            Map<String, Object> is = (Map<String, Object>) o.get("issued");
            if (is != null) addInvoice(o, s(is, "buyerPhone"), s(is, "buyerEmail"), s(is, "taxNo"), (long) o.get("time") + 3600_000L);
        }
    }

    // ================= HTTP plumbing =================

    static class Req {
        String method, path, base;
        final Map<String, String> p = new LinkedHashMap<>();
        String fileName, fileType;
        byte[] fileData;
        final Map<String, String> h = new TreeMap<>();   // request headers, names in lower case
        String body = "";
    }

    static class Res {
        int status = 200;
        String type = "application/json;charset=UTF-8", location, note = "";
        byte[] body = new byte[0];
    }

    static void handle(HttpExchange ex) {
        Res res;
        String uri = ex.getRequestURI().toString();
        try {
            Req r = read(ex);
            synchronized (LOCK) { requests++; res = route(r); }
            if (res.type.startsWith("application/json") || res.type.startsWith("text/"))
                res.body = new String(res.body, StandardCharsets.UTF_8).replace("{base}", r.base).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            res = json(500, map("code", 0, "message", "server error: " + e));
            e.printStackTrace();
        }
        try {
            ex.getResponseHeaders().set("Content-Type", res.type);
            if (res.location != null) ex.getResponseHeaders().set("Location", res.location);
            boolean head = ex.getRequestMethod().equals("HEAD");
            ex.sendResponseHeaders(res.status, head || res.body.length == 0 ? -1 : res.body.length);
            if (!head && res.body.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(res.body); }
            ex.close();
        } catch (Exception e) {
            System.out.println("write failed: " + e);
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + uri + " -> " + res.status + res.note);
    }

    static Req read(HttpExchange ex) throws Exception {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getRawPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = (ex instanceof com.sun.net.httpserver.HttpsExchange ? "https://" : "http://")
                + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
        form(r.p, ex.getRequestURI().getRawQuery());
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) all.write(buf, 0, n);
            body = all.toByteArray();
        }
        for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) r.h.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue().get(0));
        r.body = new String(body, StandardCharsets.UTF_8);
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (ct.startsWith("multipart/form-data")) multipart(r, body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""));
        else if (ct.contains("json") && body.length > 0) {
            Object o = new Json(new String(body, StandardCharsets.UTF_8)).value();
            if (o instanceof Map) for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) r.p.put(String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
        } else if (body.length > 0) form(r.p, new String(body, StandardCharsets.UTF_8));
        return r;
    }

    static void form(Map<String, String> p, String q) {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = dec(i < 0 ? kv : kv.substring(0, i));
            p.put(k, i < 0 ? "" : dec(kv.substring(i + 1)));
        }
    }

    static void multipart(Req r, byte[] body, String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1);   // byte-preserving
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), data = part.substring(h + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            String name = attr(head, "name"), file = attr(head, "filename");
            if (file != null) {
                r.fileName = file;
                r.fileData = data.getBytes(StandardCharsets.ISO_8859_1);
                for (String line : head.split("\r\n")) if (line.toLowerCase().startsWith("content-type:")) r.fileType = line.substring(13).trim();
            } else if (name != null) r.p.put(name, new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    static String attr(String head, String a) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + a + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static Res json(int status, Object o) {
        Res r = new Res();
        r.status = status;
        r.body = Json.write(o).getBytes(StandardCharsets.UTF_8);
        if (o instanceof Map && ((Map<?, ?>) o).containsKey("code")) r.note = " code " + ((Map<?, ?>) o).get("code")
                + ("0".equals(String.valueOf(((Map<?, ?>) o).get("code"))) ? " (" + ((Map<?, ?>) o).get("message") + ")" : "");
        return r;
    }

    static Res raw(int status, String type, byte[] body) {
        Res r = new Res();
        r.status = status;
        r.type = type;
        r.body = body;
        return r;
    }

    static Res text(String type, String s) { return raw(200, type, s.getBytes(StandardCharsets.UTF_8)); }

    static Res ok(Object object) { return json(200, map("code", 200, "message", "success", "object", object)); }

    static Res err(String message) { return json(200, map("code", 0, "message", message)); }

    /** Registration answers carry a status: 0 done, 1 choose a card, 2 refused (message shown). */
    static Res regAnswer(int code, int status, String message, Object object) {
        return json(200, map("code", code, "status", status, "message", message, "object", object));
    }

    /** The first of the named parameters that is absent or blank, or null. */
    static String missing(Req r, String... names) {
        for (String n : names) if (r.p.get(n) == null || r.p.get(n).trim().isEmpty()) return n;
        return null;
    }

    // ================= routing =================

    static Res route(Req r) throws Exception {
        String path = dec(r.path.replace("+", "%2B"));
        if (path.equals("/state")) return json(200, state());
        if (path.equals("/push")) return pushMessage(r);
        if (path.equals("/echo")) return echo(r);
        int files = path.indexOf("/metro/files/");
        if (files >= 0) return file(path.substring(files + 13));
        int api = path.indexOf("/api/");
        if (api < 0) {   // the fixed hosts (any host name; routed by path)
            String p = path.endsWith("/") ? path : path + "/";
            if (p.startsWith("/lp/GetLPMemberDetails/")) return lpMemberDetails(r);
            if (p.startsWith("/pilot3v/getlistcount/")) return couponCount(r);
            if (p.startsWith("/retailapis/querycardholder/") || p.startsWith("/retailapis_test/querycardholder/")) return cardHolder(r);
            if (p.startsWith("/retailapis/sms/getcode/")) return lpSmsCode(r);
            if (p.startsWith("/retailapis/queryopenidbycardnoandmobile/")) return lpOpenId(r);
            if (p.startsWith("/app/getcc/")) return accountBalance(r);
            if (p.startsWith("/joinlp")) return joinLp(r, p);
            if (p.startsWith("/lpwebapp")) return lpWebApp(r);
            if (p.equals("/V1/Promotion/Banner/")) return oldBanner();
        }
        String[] seg = (api >= 0 ? path.substring(api + 5) : path.substring(1)).split("/");
        switch (seg[0]) {
            case "getStoreCityList": return ok(storeCityList());
            case "getStoreInfo": return ok(storeTree());
            case "getStore": return storeDetail(seg.length > 1 ? seg[1] : "");
            case "getScreenList": return storeList(r.p.get("storeId"), "screens");
            case "getPromotionList": return storeList(seg.length > 1 ? seg[1] : "", "promotions");
            case "getCategoryPromotionList": return categoryPromotions(seg.length > 1 ? seg[1] : "");
            case "getPostGoods": return postGoods(r);
            case "getBannerList": return ok(list(seed, "banners"));
            case "getAnnouncementList": return ok(list(seed, "notices"));
            case "getChosenList": return ok(list(seed, "chosen"));
            case "getExchange": return seed.get("exchange") == null ? err("no exchange item") : ok(seed.get("exchange"));
            case "getScoreActivityList": return ok(map("scoreActivityList", list(seed, "scoreActivities"), "scoreExchangeList", list(seed, "scoreExchanges")));
            case "getScoreExchangeList": return scoreExchanges(r);
            case "getUpdateRemind": return updateRemind(r);
            case "checkAppUpdate": return checkAppUpdate(r);
            case "appUpdateInfo": return appUpdateInfo();
            case "getMsgCode": return msgCode(r);
            case "login": return login(r);
            case "mobileLogin": return mobileLogin(r);
            case "weChatLogin": return weChatLogin(r);
            case "normalRegistration": return register(r, false);
            case "weChatRegistration": return register(r, true);
            case "setDefaultMemberCard": return setDefaultCard(r);
            case "addNewMemberCard": return addNewCard(r);
            case "scanCodeBindMember": return bindCard(r);
            case "logout": return logout(r);
            case "uploadAvata": return uploadAvatar(r);
            case "getUnReadMessageCount": return unreadCount(r);
            case "getMessage": return messageList(r, seg);
            case "deleteMessageById": return deleteMessage(r);
            case "getPosInfoList": return posInfoList(r);
            case "issueInvoice": return issueInvoice(r);
            case "queryInvoice": return queryInvoice(r);
            case "queryMyInvoiceList": return myInvoices(r);
            case "addFeedBack": return addFeedback(r);
            case "uploadFeedbackFile": return uploadFeedbackFile(r);
            case "uploadAppVisitInfo": return uploadStatistics(r);
            case "activation": return activation(r);
            case "getWeatherInfo": return weather(r);
            default: return json(404, map("code", 0, "message", "no such path: " + path));
        }
    }

    // ================= stores and home content =================

    static Map<String, Object> store(String storeId) {
        for (Map<String, Object> s : stores) if (s(s, "storeId").equals(storeId)) return s;
        return null;
    }

    static Map<String, Object> storeByNumber(String number) {
        for (Map<String, Object> s : stores) if (String.valueOf(lng(s, "storeNumber")).equals(number)) return s;
        return null;
    }

    @SuppressWarnings("unchecked")
    static List<Object> storeCityList() {
        List<Object> out = new ArrayList<>();
        for (Object p : list(seed, "provinces"))
            for (Object c : list((Map<String, Object>) p, "cities")) {
                Map<String, Object> city = (Map<String, Object>) c;
                List<Object> sl = new ArrayList<>();
                for (Object o : list(city, "stores")) {
                    Map<String, Object> s = (Map<String, Object>) o;
                    sl.add(map("storeId", s(s, "storeId"), "storeNumber", lng(s, "storeNumber"), "storeName", s(s, "storeName"),
                            "storeNameEn", s(s, "storeNameEn"), "CityNameEn", s(city, "cityNameEn"), "latitude", s.get("latitude"), "longitude", s.get("longitude")));
                }
                out.add(map("cityId", s(city, "cityId"), "cityName", s(city, "cityName"), "storeList", sl));
            }
        return out;
    }

    @SuppressWarnings("unchecked")
    static List<Object> storeTree() {
        List<Object> out = new ArrayList<>();
        for (Object po : list(seed, "provinces")) {
            Map<String, Object> p = (Map<String, Object>) po;
            List<Object> cities = new ArrayList<>();
            for (Object co : list(p, "cities")) {
                Map<String, Object> c = (Map<String, Object>) co;
                List<Object> sl = new ArrayList<>();
                for (Object o : list(c, "stores")) {
                    Map<String, Object> s = (Map<String, Object>) o;
                    sl.add(map("storeId", s(s, "storeId"), "storeName", s(s, "storeName"), "latitude", s(s, "latitude"), "longitude", s(s, "longitude")));
                }
                cities.add(map("cityId", s(c, "cityId"), "cityName", s(c, "cityName"), "storeList", sl));
            }
            out.add(map("provinceId", s(p, "provinceId"), "provinceName", s(p, "provinceName"), "cityStoreList", cities));
        }
        return out;
    }

    static Res storeDetail(String storeId) {
        Map<String, Object> s = store(storeId);
        if (s == null) return err("unknown store " + storeId);
        Map<String, Object> o = map("storeId", s(s, "storeId"), "storeNumber", String.valueOf(lng(s, "storeNumber")), "storeName", s(s, "storeName"),
                "storeNameEn", s(s, "storeNameEn"), "address", s(s, "address"), "addressEn", s(s, "addressEn"), "servicePhone", s(s, "servicePhone"),
                "businesHours", s(s, "businesHours"), "latitude", s.get("latitude"), "longitude", s.get("longitude"));
        o.put("location", s(s, "cityName"));
        return ok(o);
    }

    /** A per-store list of the seed (screens, promotions); a store without one has an empty list. */
    static Res storeList(String storeId, String key) {
        Map<String, Object> s = store(storeId == null ? "" : storeId);
        return s == null ? err("unknown store " + storeId) : ok(list(s, key));
    }

    @SuppressWarnings("unchecked")
    static Res categoryPromotions(String storeId) {
        Map<String, Object> s = store(storeId);
        if (s == null) return err("unknown store " + storeId);
        List<Object> out = new ArrayList<>();
        for (Object o : list(s, "promotions")) {
            Map<String, Object> p = (Map<String, Object>) o;
            out.add(map("coverPngURL", s(p, "coverPngNewURL"), "coverPngEnURL", s(p, "coverPngEnNewURL"), "url", s(p, "url"),
                    "subject", s(p, "shareTitle"), "last_update", fmt("yyyy-MM-dd HH:mm:ss", START)));
        }
        return ok(out);
    }

    // the drawer version's banner: the first banner's id and up to three banner images
    @SuppressWarnings("unchecked")
    static Res oldBanner() {
        List<Object> banners = list(seed, "banners");
        if (banners.isEmpty()) return json(200, map());
        Map<String, Object> results = map("id", s((Map<String, Object>) banners.get(0), "id"));
        for (int i = 0; i < banners.size() && i < 3; i++) results.put("fileid" + (i + 1), s((Map<String, Object>) banners.get(i), "imageUrl"));
        return json(200, map("results", results));
    }

    static Res postGoods(Req r) {
        String miss = missing(r, "storeId");
        if (miss != null) return err("missing field: " + miss);
        return storeList(r.p.get("storeId"), "products");
    }

    @SuppressWarnings("unchecked")
    static Res scoreExchanges(Req r) {
        String type = r.p.get("type");
        List<Object> out = new ArrayList<>();
        for (Object o : list(seed, "scoreExchanges"))
            if (type == null || type.isEmpty() || String.valueOf(lng((Map<String, Object>) o, "type")).equals(type)) out.add(o);
        return ok(out);
    }

    @SuppressWarnings("unchecked")
    static Res updateRemind(Req r) {
        String miss = missing(r, "version");
        if (miss != null) return err("missing field: " + miss);
        Map<String, Object> u = (Map<String, Object>) seed.get("update");
        String v = r.p.get("version").trim();
        return ok(map("version", s(u, "version"), "needUpdate", compareVersions(v, s(u, "version")) < 0,
                "forcedUpdate", compareVersions(v, s(u, "minVersion")) < 0, "andriodFileUrl", s(u, "andriodFileUrl")));
    }

    /** The in-app library's update check (VersionUpdateManager): app, version (code), platform. */
    static Res checkAppUpdate(Req r) {
        Map<String, Object> u = (Map<String, Object>) seed.get("update");
        long version = Long.parseLong(r.p.getOrDefault("version", "0").trim());
        if (version >= lng(u, "versionCode")) return json(200, map("result", map("has_update", false, "desc", "up to date")));
        return json(200, map("result", map("has_update", true, "next_time", lng(u, "nextTime"), "cur_version", lng(u, "versionCode"),
                "force", version < lng(u, "minVersionCode"), "desc", s(u, "desc"), "url", s(u, "andriodFileUrl"))));
    }

    /** The in-app library's older update info (UpdateManager). */
    static Res appUpdateInfo() {
        Map<String, Object> u = (Map<String, Object>) seed.get("update");
        return json(200, map("results", map("version_name", s(u, "version"), "version_code", lng(u, "versionCode"),
                "build", s(u, "build"), "apk_download_url", s(u, "andriodFileUrl"))));
    }

    /** Any server a library call is pointed at: answers what reached it; ?status=N answers with that HTTP status. */
    static Res echo(Req r) {
        Res res = json(200, map("method", r.method, "params", r.p, "headers", r.h, "body", r.fileName == null ? r.body : "",
                "fileName", r.fileName, "fileSize", r.fileData == null ? 0 : r.fileData.length));
        if (r.p.containsKey("status")) res.status = Integer.parseInt(r.p.get("status"));
        return res;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? intOf(x[i]) : 0, i < y.length ? intOf(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    static int intOf(String s) {
        String d = s.replaceAll("\\D.*", "");
        return d.isEmpty() ? 0 : Integer.parseInt(d);
    }

    // ================= members, SMS, login, registration =================

    static Map<String, Object> memberByCard(String card) {
        for (Map<String, Object> m : members) if (s(m, "cardNumber").equals(card)) return m;
        return null;
    }

    static Map<String, Object> memberById(String id) {
        for (Map<String, Object> m : members) if (s(m, "id").equals(id)) return m;
        return null;
    }

    static List<Map<String, Object>> cardsOfPhone(String phone) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : members) if (!phone.isEmpty() && s(m, "phoneNumber").equals(phone)) out.add(m);
        return out;
    }

    /** The app user of a phone number: its registered default card (or first registered card). */
    static Map<String, Object> userOfPhone(String phone) {
        Map<String, Object> first = null;
        for (Map<String, Object> m : cardsOfPhone(phone == null ? "" : phone)) {
            if (!bool(m, "registered")) continue;
            if (bool(m, "default")) return m;
            if (first == null) first = m;
        }
        return first;
    }

    static Map<String, Object> profile(Map<String, Object> m) {
        Map<String, Object> o = map("id", s(m, "id"), "cardNumber", s(m, "cardNumber"), "name", s(m, "lastName") + s(m, "firstName"),
                "firstName", s(m, "firstName"), "lastName", s(m, "lastName"), "phoneNumber", s(m, "phoneNumber"),
                "couponCount", lng(m, "coupons"), "score", lng(m, "points"), "avatar", s(m, "avatar"));
        for (String k : new String[]{"companyName", "companyMobile", "bankAccount", "bankName", "threeSectionNumber", "vatNo",
                "street1", "street2", "branchID", "email", "gender", "birthday"}) o.put(k, s(m, k));
        return o;
    }

    static List<Object> cardList(String phone) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : cardsOfPhone(phone))
            out.add(map("cardNumber", s(c, "cardNumber"), "firstName", s(c, "firstName"), "lastName", s(c, "lastName"),
                    "phoneNumber", phone, "defaultFlag", bool(c, "registered") && bool(c, "default") ? 1 : 0));
        return out;
    }

    static Map<String, Object> profileWithCards(Map<String, Object> m) {
        Map<String, Object> o = profile(m);
        o.put("cardList", cardList(s(m, "phoneNumber")));
        return o;
    }

    /** Makes card the registered default card of its phone number. */
    static void makeDefault(Map<String, Object> card) {
        for (Map<String, Object> c : cardsOfPhone(s(card, "phoneNumber"))) c.put("default", false);
        card.put("registered", true);
        card.put("default", true);
    }

    static boolean validPhone(String p) { return p != null && p.matches("1\\d{10}"); }

    static Res msgCode(Req r) {
        String miss = missing(r, "mobile", "type");
        if (miss != null) return err("missing field: " + miss);
        String phone = r.p.get("mobile").trim(), type = r.p.get("type").trim();
        if (!validPhone(phone)) return err("invalid mobile number");
        if (type.equals("1") && userOfPhone(phone) == null) return err("this mobile number is not registered, please register first");
        if (!type.equals("1") && !type.equals("2")) return err("unknown code type " + type);
        return issueCode(phone, type) == null ? err("could not send") : ok("");
    }

    static String issueCode(String phone, String type) {
        String code = String.format("%06d", RND.nextInt(1_000_000));
        sms.put(phone, new String[]{code, type, String.valueOf(System.currentTimeMillis() + SMS_VALID_MS)});
        System.out.println("SMS code for " + phone + ": " + code);
        return code;
    }

    /** True (and the code is used up) when code is the live code of the given type issued to phone. */
    static boolean useCode(String phone, String code, String type) {
        String[] c = sms.get(phone);
        if (c == null || code == null || !c[0].equals(code.trim()) || !c[1].equals(type) || Long.parseLong(c[2]) < System.currentTimeMillis()) return false;
        sms.remove(phone);
        return true;
    }

    static Res signedIn(Map<String, Object> m) {
        sessions.put(s(m, "phoneNumber"), fmt("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
        return ok(profile(m));
    }

    static Res login(Req r) {
        String miss = missing(r, "phoneNumber", "accessToken");
        if (miss != null) return err("missing field: " + miss);
        Map<String, Object> m = userOfPhone(r.p.get("phoneNumber").trim());
        if (m == null) return err("unknown user");
        if (!useCode(s(m, "phoneNumber"), r.p.get("accessToken"), "1")) return err("wrong or expired verification code");
        return signedIn(m);
    }

    static Res mobileLogin(Req r) {
        String miss = missing(r, "userid");
        if (miss != null) return err("missing field: " + miss);
        Map<String, Object> m = memberById(r.p.get("userid").trim());
        if (m == null || !bool(m, "registered")) return err("unknown user");
        return signedIn(m);
    }

    static Res weChatLogin(Req r) {
        String open = r.p.getOrDefault("weChatOpenId", ""), union = r.p.getOrDefault("weChatUnionId", "");
        if (open.isEmpty() && union.isEmpty()) return err("missing field: weChatOpenId");
        for (Map<String, Object> m : members)
            if (bool(m, "registered") && bool(m, "default") && ((!open.isEmpty() && open.equals(s(m, "weChatOpenId"))) || (!union.isEmpty() && union.equals(s(m, "weChatUnionId")))))
                return signedIn(m);
        return err("this WeChat account is not bound to a member");
    }

    static Res register(Req r, boolean weChat) {
        String miss = weChat ? missing(r, "phoneNumber", "firstName", "lastName", "identityType", "identityId", "storeId", "accessToken", "weChatOpenId")
                : missing(r, "phoneNumber", "firstName", "lastName", "identityType", "identityId", "storeId", "accessToken");
        if (miss != null) return regAnswer(0, 2, "missing field: " + miss, null);
        String phone = r.p.get("phoneNumber").trim();
        if (!validPhone(phone)) return regAnswer(0, 2, "invalid mobile number", null);
        if (!r.p.get("identityType").matches("[123]")) return regAnswer(0, 2, "unknown identity type", null);
        Map<String, Object> st = store(r.p.get("storeId"));
        if (st == null) return regAnswer(0, 2, "unknown store", null);
        if (userOfPhone(phone) != null) return regAnswer(0, 2, "this mobile number is already registered", null);
        if (!useCode(phone, r.p.get("accessToken"), "2")) return regAnswer(0, 2, "wrong or expired verification code", null);
        List<Map<String, Object>> cards = cardsOfPhone(phone);
        for (Map<String, Object> c : cards) {   // existing physical cards of this phone
            c.put("identityType", r.p.get("identityType"));
            c.put("identityId", r.p.get("identityId"));
            if (weChat) { c.put("weChatOpenId", r.p.get("weChatOpenId")); c.put("weChatUnionId", r.p.getOrDefault("weChatUnionId", "")); }
        }
        if (cards.size() > 1) {
            Map<String, Object> o = map("id", "", "cardNumber", s(cards.get(0), "cardNumber"), "firstName", r.p.get("firstName"),
                    "lastName", r.p.get("lastName"), "phoneNumber", phone, "cardList", cardList(phone));
            return regAnswer(200, 1, "several member cards found for this mobile number, choose the default card", o);
        }
        Map<String, Object> m = cards.isEmpty() ? newMember(r, st, phone) : cards.get(0);
        if (weChat) { m.put("weChatOpenId", r.p.get("weChatOpenId")); m.put("weChatUnionId", r.p.getOrDefault("weChatUnionId", "")); }
        makeDefault(m);
        sessions.put(phone, fmt("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
        return regAnswer(200, 0, "registered", profileWithCards(m));
    }

    static Map<String, Object> newMember(Req r, Map<String, Object> st, String phone) {
        int n = ++seq;
        Map<String, Object> m = map("id", "U" + n, "cardNumber", String.format("86000%03d%08d010000", lng(st, "storeNumber"), n), "phoneNumber", phone,
                "lastName", r.p.get("lastName").trim(), "firstName", r.p.get("firstName").trim(), "registered", true, "default", true,
                "memberType", "NORMAL", "mappid", "MAPP" + n, "openId", "", "unionId", "", "points", 0L, "coupons", 0L, "avatar", "",
                "branchID", String.valueOf(lng(st, "storeNumber")), "identityType", r.p.get("identityType"), "identityId", r.p.get("identityId"),
                "customerType", r.p.getOrDefault("customerType", ""), "createdAt", fmt("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
        members.add(m);
        return m;
    }

    static Res setDefaultCard(Req r) {
        String miss = missing(r, "phoneNumber", "cardNumber");
        if (miss != null) return err("missing field: " + miss);
        Map<String, Object> c = memberByCard(r.p.get("cardNumber").trim());
        if (c == null || !s(c, "phoneNumber").equals(r.p.get("phoneNumber").trim())) return err("this card does not belong to this mobile number");
        makeDefault(c);
        return signedIn(c);
    }

    static Res addNewCard(Req r) {
        String miss = missing(r, "phoneNumber", "firstName", "lastName", "identityType", "identityId", "storeId");
        if (miss != null) return err("missing field: " + miss);
        if (!validPhone(r.p.get("phoneNumber").trim())) return err("invalid mobile number");
        Map<String, Object> st = store(r.p.get("storeId"));
        if (st == null) return err("unknown store");
        Map<String, Object> m = newMember(r, st, r.p.get("phoneNumber").trim());
        makeDefault(m);
        return signedIn(m);
    }

    static Res bindCard(Req r) {
        String miss = missing(r, "phoneNumber", "firstName", "lastName", "cardNumber", "accessToken");
        if (miss != null) return err("missing field: " + miss);
        String phone = r.p.get("phoneNumber").trim();
        Map<String, Object> c = memberByCard(r.p.get("cardNumber").trim());
        if (c == null) return err("unknown member card");
        if (!s(c, "lastName").equalsIgnoreCase(r.p.get("lastName").trim()) || !s(c, "firstName").equalsIgnoreCase(r.p.get("firstName").trim()))
            return err("the name does not match the card holder");
        if (bool(c, "registered") && !s(c, "phoneNumber").equals(phone)) return err("this card is already bound to another mobile number");
        if (!useCode(phone, r.p.get("accessToken"), "2")) return err("wrong or expired verification code");
        c.put("phoneNumber", phone);
        makeDefault(c);
        return signedIn(c);
    }

    static Res logout(Req r) {
        String miss = missing(r, "phoneNumber");
        if (miss != null) return err("missing field: " + miss);
        String phone = r.p.get("phoneNumber").trim();
        if (userOfPhone(phone) == null) return err("unknown user");
        sessions.remove(phone);
        logouts.add(map("phoneNumber", phone, "time", fmt("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis())));
        return ok("");
    }

    static Res uploadAvatar(Req r) {
        String miss = missing(r, "phoneNumber", "avata");
        if (miss != null) return err("missing field: " + miss);
        String phone = r.p.get("phoneNumber").trim();
        if (userOfPhone(phone) == null) return err("unknown user");
        byte[] img;
        try { img = Base64.getMimeDecoder().decode(r.p.get("avata").replace(' ', '+')); } catch (IllegalArgumentException e) { return err("avata is not Base64"); }
        if (img.length == 0) return err("empty image");
        String name = "avatar/" + phone + "-" + (++seq) + ".jpg";
        files.put(name, img);
        fileTypes.put(name, "image/jpeg");
        String url = "{base}/metro/files/" + name;
        for (Map<String, Object> c : cardsOfPhone(phone)) c.put("avatar", url);
        avatars.add(map("phoneNumber", phone, "url", url, "bytes", (long) img.length));
        return ok(url);
    }

    // ================= messages =================

    static Res unreadCount(Req r) {
        String miss = missing(r, "phoneNumber");
        if (miss != null) return err("missing field: " + miss);
        String phone = r.p.get("phoneNumber").trim();
        if (cardsOfPhone(phone).isEmpty()) return err("unknown user");
        long n = 0;
        for (Map<String, Object> m : messages) if (s(m, "phone").equals(phone) && !bool(m, "read")) n++;
        return ok(n);
    }

    static Res messageList(Req r, String[] seg) {
        String phone = seg.length > 1 ? seg[1] : "";
        if (cardsOfPhone(phone).isEmpty()) return err("unknown user");
        if (seg.length > 2 && seg[2].equals("1")) return ok(new ArrayList<>());   // the recycle bin (isdel 1): deleted messages are gone here
        int page = intOf(r.p.getOrDefault("nextPage", "0")), size = Math.max(1, intOf(r.p.getOrDefault("pageSize", "20")));
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> m : messages) if (s(m, "phone").equals(phone)) mine.add(m);
        mine.sort((a, b) -> Long.compare(Long.parseLong(s(b, "createdTime")), Long.parseLong(s(a, "createdTime"))));
        List<Object> out = new ArrayList<>();
        for (int i = page * size; i < Math.min(mine.size(), (page + 1) * size); i++) {
            Map<String, Object> m = mine.get(i);
            m.put("read", true);   // listed = read
            out.add(map("id", s(m, "id"), "message", map("id", s(m, "id"), "subject", s(m, "subject"), "detail", s(m, "detail"),
                    "hyperLink", s(m, "hyperLink"), "createdTime", s(m, "createdTime"), "modifiedTime", s(m, "createdTime"))));
        }
        return ok(out);
    }

    /** The back office sends a member a message (the push service then tells the app): {phoneNumber, subject, detail, hyperLink}. */
    static Res pushMessage(Req r) {
        String miss = missing(r, "phoneNumber", "subject");
        if (miss != null) return err("missing field: " + miss);
        String id = "M" + (++seq);
        messages.add(map("id", id, "phone", r.p.get("phoneNumber").trim(), "subject", r.p.get("subject"), "detail", r.p.getOrDefault("detail", ""),
                "hyperLink", r.p.getOrDefault("hyperLink", ""), "createdTime", String.valueOf(System.currentTimeMillis()), "read", false));
        return ok(id);
    }

    static Res deleteMessage(Req r) {
        String miss = missing(r, "messageId");
        if (miss != null) return err("missing field: " + miss);
        for (Iterator<Map<String, Object>> it = messages.iterator(); it.hasNext(); )
            if (s(it.next(), "id").equals(r.p.get("messageId").trim())) { it.remove(); return ok(""); }
        return err("unknown message");
    }

    // ================= orders and invoices =================

    static Map<String, Object> order(String no) {
        for (Map<String, Object> o : orders) if (s(o, "orderInfoNo").equals(no)) return o;
        return null;
    }

    static Map<String, Object> invoiceOf(String orderNo) {
        for (Map<String, Object> i : invoices) if (s(i, "posNo").equals(orderNo)) return i;
        return null;
    }

    static String money(double d) { return String.format(Locale.ROOT, "%.2f", d); }

    /** {total, discount, paid} of an order's lines. */
    @SuppressWarnings("unchecked")
    static double[] sums(Map<String, Object> o) {
        double total = 0, disc = 0;
        for (Object l : list(o, "lines")) {
            Map<String, Object> line = (Map<String, Object>) l;
            total += num(line, "price") * num(line, "number");
            disc += num(line, "discount");
        }
        return new double[]{total, disc, total - disc};
    }

    static boolean invoiceable(Map<String, Object> o) {
        return invoiceOf(s(o, "orderInfoNo")) == null && !bool(o, "hasPaper") && sums(o)[2] > 0
                && System.currentTimeMillis() - lng(o, "time") < 365 * DAY;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> orderItem(Map<String, Object> o) {
        Map<String, Object> st = storeByNumber(String.valueOf(lng(o, "storeNumber")));
        double[] sum = sums(o);
        String time = fmt("yyyy-MM-dd HH:mm:ss", lng(o, "time"));
        List<Object> lines = new ArrayList<>();
        long pieces = 0;
        for (Object l : list(o, "lines")) {
            Map<String, Object> line = (Map<String, Object>) l;
            pieces += lng(line, "number");
            lines.add(map("itemName", s(line, "itemName"), "price", money(num(line, "price")), "number", String.valueOf(lng(line, "number")),
                    "discount", money(num(line, "discount")), "payAmmount", money(num(line, "price") * num(line, "number") - num(line, "discount"))));
        }
        return map("orderInfoNo", s(o, "orderInfoNo"), "storeNumber", String.valueOf(lng(o, "storeNumber")),
                "storeName", st == null ? "" : s(st, "storeName"), "storeNameEn", st == null ? "" : s(st, "storeNameEn"),
                "orderTime", time, "invoiceTime", time, "invoiceTotal", String.valueOf(pieces), "totalPrice", money(sum[0]), "discount", money(sum[1]),
                "expense", money(sum[2]), "taxNo", st == null ? "" : s(st, "taxNo"), "invoicePdf", "{base}/metro/files/slip/" + s(o, "orderInfoNo") + ".pdf",
                "hasInvoice", invoiceOf(s(o, "orderInfoNo")) != null, "hasPaper", bool(o, "hasPaper"), "canIssue", invoiceable(o), "orderDetailList", lines);
    }

    static Res posInfoList(Req r) {
        String miss = missing(r, "userId");
        if (miss != null) return err("missing field: " + miss);
        String user = r.p.get("userId").trim(), from = r.p.getOrDefault("startDate", ""), to = r.p.getOrDefault("endDate", ""),
                storeNum = r.p.getOrDefault("storeNum", "").trim();
        if (memberById(user) == null) return err("unknown user");
        int page = Math.max(1, intOf(r.p.getOrDefault("pageNo", "1"))), size = Math.max(1, intOf(r.p.getOrDefault("pageSize", "50")));
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> o : orders) {
            String day = fmt("yyyyMMdd", lng(o, "time"));
            if (!s(o, "userId").equals(user) || (!storeNum.isEmpty() && !String.valueOf(lng(o, "storeNumber")).equals(storeNum))) continue;
            if ((!from.isEmpty() && day.compareTo(from) < 0) || (!to.isEmpty() && day.compareTo(to) > 0)) continue;
            mine.add(o);
        }
        mine.sort((a, b) -> Long.compare(lng(b, "time"), lng(a, "time")));
        List<Object> out = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) out.add(orderItem(mine.get(i)));
        return ok(out);
    }

    static Map<String, Object> addInvoice(Map<String, Object> o, String phone, String email, String taxNo, long when) {
        Map<String, Object> st = storeByNumber(String.valueOf(lng(o, "storeNumber")));
        Map<String, Object> inv = map("posNo", s(o, "orderInfoNo"), "userId", s(o, "userId"), "invoiceDate", fmt("yyyy-MM-dd HH:mm:ss", when),
                "storeName", st == null ? "" : s(st, "storeName"), "storeNameEn", st == null ? "" : s(st, "storeNameEn"),
                "sellerTaxNo", st == null ? "" : s(st, "taxNo"), "buyerPhone", phone, "buyerEmail", email, "taxNo", taxNo,
                "amount", money(sums(o)[2]), "invoiceNo", String.format("%08d", 10000000 + invoices.size() + 1),
                "pdfUrl", "{base}/metro/files/invoicePDF/" + s(o, "orderInfoNo") + ".pdf");
        invoices.add(inv);
        return inv;
    }

    static Res issueInvoice(Req r) {
        String miss = missing(r, "userId", "invoiceSerialNum", "buyerPhone", "buyerEmail");
        if (miss != null) return err("missing field: " + miss);
        Map<String, Object> o = order(r.p.get("invoiceSerialNum").trim());
        if (o == null || !s(o, "userId").equals(r.p.get("userId").trim())) return err("unknown order");
        if (invoiceOf(s(o, "orderInfoNo")) != null) return err("an invoice has already been issued for this order");
        if (!invoiceable(o)) return err("no electronic invoice can be issued for this order");
        String org = r.p.getOrDefault("orgCode", "");
        if (!org.isEmpty() && !org.equals(String.valueOf(lng(o, "storeNumber")))) return err("orgCode does not match the order's store");
        if (!r.p.get("buyerEmail").contains("@")) return err("invalid e-mail address");
        return ok(s(addInvoice(o, r.p.get("buyerPhone").trim(), r.p.get("buyerEmail").trim(), r.p.getOrDefault("taxNo", "").trim(), System.currentTimeMillis()), "pdfUrl"));
    }

    static Res queryInvoice(Req r) {
        String miss = missing(r, "invoiceSerialNum");
        if (miss != null) return err("missing field: " + miss);
        Map<String, Object> inv = invoiceOf(r.p.get("invoiceSerialNum").trim());
        return inv == null ? err("no invoice for this order") : ok(s(inv, "pdfUrl"));
    }

    static Res myInvoices(Req r) {
        String miss = missing(r, "userId");
        if (miss != null) return err("missing field: " + miss);
        if (memberById(r.p.get("userId").trim()) == null) return err("unknown user");
        List<Object> out = new ArrayList<>();
        for (int i = invoices.size() - 1; i >= 0; i--) {
            Map<String, Object> inv = invoices.get(i);
            if (s(inv, "userId").equals(r.p.get("userId").trim()))
                out.add(map("posNo", s(inv, "posNo"), "invoiceDate", s(inv, "invoiceDate"), "storeName", s(inv, "storeName"),
                        "storeNameEn", s(inv, "storeNameEn"), "pdfUrl", s(inv, "pdfUrl")));
        }
        return ok(out);
    }

    // ================= uploads: feedback, statistics, activation =================

    static Res addFeedback(Req r) {
        String miss = missing(r, "type", "content");
        if (miss != null) return err("missing field: " + miss);
        if (!r.p.get("type").trim().matches("[0-3]")) return err("unknown feedback type");
        if (r.p.get("content").length() > 200) return err("content longer than 200 characters");
        Map<String, Object> f = map("id", "F" + (++seq), "time", fmt("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
        f.putAll(r.p);
        feedback.add(f);
        return ok(s(f, "id"));
    }

    static Res uploadFeedbackFile(Req r) {
        if (r.fileData == null || r.fileData.length == 0) return err("missing field: file");
        String name = "feedback/" + (++seq) + "-" + r.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(name, r.fileData);
        fileTypes.put(name, r.fileType != null ? r.fileType : "application/octet-stream");
        String url = "{base}/metro/files/" + name;
        feedbackFiles.add(map("url", url, "name", r.fileName, "bytes", (long) r.fileData.length));
        return ok(url);
    }

    @SuppressWarnings("unchecked")
    static Res uploadStatistics(Req r) {
        String miss = missing(r, "jsonArray");
        if (miss != null) return err("missing field: " + miss);
        Object rows;
        try { rows = new Json(r.p.get("jsonArray")).value(); } catch (RuntimeException e) { return err("jsonArray is not JSON: " + e.getMessage()); }
        if (!(rows instanceof List)) return err("jsonArray is not an array");
        statistics.addAll((List<Object>) rows);
        return ok((long) ((List<Object>) rows).size());
    }

    static Res activation(Req r) {
        String miss = missing(r, "deviceId");
        if (miss != null) return err("missing field: " + miss);
        Map<String, Object> a = new LinkedHashMap<>(r.p);
        a.put("receivedAt", fmt("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
        activations.add(a);
        return ok("");
    }

    // ================= fixed hosts: loyalty API and account API =================

    static String xml(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    static Res lpMemberDetails(Req r) {
        Map<String, Object> m = memberByCard(r.p.getOrDefault("cardno", "").trim());
        String body = m == null ? "<Error>card not found</Error>"
                : "<CardNumber>" + s(m, "cardNumber") + "</CardNumber><CardHolderFirstName>" + xml(s(m, "firstName")) + "</CardHolderFirstName>"
                + "<CardHolderLastName>" + xml(s(m, "lastName")) + "</CardHolderLastName><MemberType>" + xml(s(m, "memberType")) + "</MemberType>"
                + "<AvailablePoints>" + lng(m, "points") + "</AvailablePoints>";
        Res res = text("application/xml;charset=UTF-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<LPMemberDetails>" + body + "</LPMemberDetails>");
        if (m == null) res.note = " (card not found)";
        return res;
    }

    static Map<String, Object> memberByMappid(String mappid) {
        for (Map<String, Object> m : members) if (!mappid.isEmpty() && s(m, "mappid").equals(mappid)) return m;
        return null;
    }

    static Res couponCount(Req r) {
        Map<String, Object> m = memberByMappid(r.p.getOrDefault("mappid", "").trim());
        return m == null ? json(200, map("error", "unknown mappid")) : json(200, map("campaigncount", lng(m, "coupons")));
    }

    static Res cardHolder(Req r) {
        Map<String, Object> m = memberByCard(r.p.getOrDefault("cardno", "").trim());
        if (m == null) return json(200, map("cardholders", null, "message", "card not found"));
        return json(200, map("cardholders", map("OpenID", s(m, "openId"), "UnionID", s(m, "unionId"), "MAPPID", s(m, "mappid"),
                "MemberType", s(m, "memberType"), "CardNumber", s(m, "cardNumber"))));
    }

    @SuppressWarnings("unchecked")
    static Res accountBalance(Req r) {
        Map<String, Object> m = memberByCard(r.p.getOrDefault("cardnumber", "").trim());
        Map<String, Object> b = m == null ? null : (Map<String, Object>) m.get("balance");
        if (b == null) return json(200, map("Error", m == null ? "card not found" : "no account for this card"));
        double tobp = 0;
        List<Object> datas = new ArrayList<>();
        for (Object o : list(b, "Datas")) {
            Map<String, Object> d = (Map<String, Object>) o;
            long when = START - (long) (num(d, "daysAgo") * DAY);
            tobp += num(d, "TbpAmt");
            datas.add(map("CustDesc", s(d, "CustDesc"), "Date", fmt("yyyy/MM/dd", when), "Invoice", s(d, "Invoice"), "PurAmt", num(d, "PurAmt"),
                    "TbpAmt", num(d, "TbpAmt"), "DueDate", fmt("yyyy/MM/dd", when + (long) (num(b, "dueDays") * DAY))));
        }
        tobp = Math.round(tobp * 100) / 100.0;
        double aval = Math.round((num(b, "Cdtl") - num(b, "Pncd") - tobp) * 100) / 100.0;
        return json(200, map("AvaL", aval, "Status", s(b, "Status"), "CustType", s(b, "CustType"), "MetroLimitFlag", s(b, "MetroLimitFlag"),
                "Payt", s(b, "Payt"), "Cdtl", num(b, "Cdtl"), "Pncd", num(b, "Pncd"), "Tobp", tobp, "Datas", datas));
    }

    /** Old loyalty verification: SMS code to a mobile number (plain text answer). */
    static Res lpSmsCode(Req r) {
        String phone = r.p.getOrDefault("mobile", "").trim();
        if (!validPhone(phone)) return text("text/plain;charset=UTF-8", "0");
        issueCode(phone, "lp");
        return text("text/plain;charset=UTF-8", "1");
    }

    /** Plain text: "1" wrong code, "2" mobile does not match the card, "4" no openId, "5" not a member, else the openId. */
    static Res lpOpenId(Req r) {
        Map<String, Object> m = memberByCard(r.p.getOrDefault("cardno", "").trim());
        String phone = r.p.getOrDefault("mobile", "").trim(), ans;
        if (m == null) ans = "5";
        else if (!useCode(phone, r.p.get("authcode"), "lp")) ans = "1";
        else if (!s(m, "phoneNumber").isEmpty() && !s(m, "phoneNumber").equals(phone)) ans = "2";
        else ans = s(m, "openId").isEmpty() ? "4" : s(m, "openId");
        return text("text/plain;charset=UTF-8", ans);
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + xml(title) + "</title></head><body><h1>" + xml(title) + "</h1>" + body + "</body></html>";
    }

    static String enc(String s) {
        try { return URLEncoder.encode(s, "UTF-8"); } catch (java.io.UnsupportedEncodingException e) { throw new IllegalStateException(e); }
    }

    static String dec(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (java.io.UnsupportedEncodingException e) { throw new IllegalStateException(e); }
    }

    /** Join page of the loyalty programme: /joinlp/ shows it, /joinlp/join makes the member LP and goes on to redirect. */
    static Res joinLp(Req r, String p) {
        Map<String, Object> m = memberByCard(r.p.getOrDefault("cardno", "").trim());
        if (m == null) m = memberByMappid(r.p.getOrDefault("mappid", "").trim());
        if (m == null) return raw(404, "text/html;charset=UTF-8", page("Unknown member", "").getBytes(StandardCharsets.UTF_8));
        String redirect = r.p.getOrDefault("redirect", "");
        if (p.startsWith("/joinlp/join/")) {
            m.put("memberType", "LP");
            Res res = text("text/html;charset=UTF-8", page("Joined", "<a href=\"" + xml(redirect) + "\">continue</a>"));
            if (!redirect.isEmpty()) { res.status = 302; res.location = redirect; }
            return res;
        }
        String join = "/joinlp/join?cardno=" + enc(s(m, "cardNumber")) + "&redirect=" + enc(redirect);
        return text("text/html;charset=UTF-8", page("Join the loyalty programme", "<p>" + xml(s(m, "lastName") + s(m, "firstName")) + " "
                + s(m, "cardNumber") + " (" + xml(s(m, "memberType")) + ")</p><a id=\"join\" href=\"" + xml(join) + "\">Join</a>"));
    }

    static Res lpWebApp(Req r) {
        Map<String, Object> m = memberByMappid(r.p.getOrDefault("mappid", "").trim());
        return text("text/html;charset=UTF-8", m == null ? page("Loyalty programme", "<p>Please sign in from the app.</p>")
                : page("Loyalty programme", "<p>" + xml(s(m, "lastName") + s(m, "firstName")) + "</p><p id=\"points\">" + lng(m, "points") + "</p>"));
    }

    // ================= files: uploads, images, PDFs =================

    static Res file(String name) {
        if (files.containsKey(name)) return raw(200, fileTypes.get(name), files.get(name));
        if (name.startsWith("img/") && name.endsWith(".png")) return raw(200, "image/png", png(name, 240, 120));
        if (name.startsWith("apk/") && name.endsWith(".apk")) return raw(200, "application/vnd.android.package-archive", apk(name));
        if (name.startsWith("html/") && name.endsWith(".zip")) return raw(200, "application/zip", htmlZip(name));
        if (name.startsWith("invoicePDF/") && name.endsWith(".pdf")) {
            Map<String, Object> inv = invoiceOf(name.substring(11, name.length() - 4));
            if (inv != null) return raw(200, "application/pdf", pdf(Arrays.asList("Electronic invoice " + s(inv, "invoiceNo"), "Order: " + s(inv, "posNo"),
                    "Date: " + s(inv, "invoiceDate"), "Seller: " + s(inv, "storeNameEn") + "  tax no " + s(inv, "sellerTaxNo"),
                    "Buyer: " + s(inv, "buyerPhone") + "  " + s(inv, "buyerEmail") + "  tax no " + s(inv, "taxNo"), "Amount: CNY " + s(inv, "amount"))));
        }
        if (name.startsWith("slip/") && name.endsWith(".pdf")) {
            Map<String, Object> o = order(name.substring(5, name.length() - 4));
            if (o != null) {
                Map<String, Object> item = orderItem(o);
                List<String> lines = new ArrayList<>(Arrays.asList("Sales slip " + s(o, "orderInfoNo"), "Store: " + s(item, "storeNameEn"), "Time: " + s(item, "orderTime")));
                for (Object l : list(item, "orderDetailList")) {
                    @SuppressWarnings("unchecked") Map<String, Object> d = (Map<String, Object>) l;
                    lines.add(s(d, "number") + " x " + s(d, "price") + "  -" + s(d, "discount") + "  = " + s(d, "payAmmount") + "  " + s(d, "itemName"));
                }
                lines.add("Total " + s(item, "totalPrice") + "  discount " + s(item, "discount") + "  paid " + s(item, "expense"));
                return raw(200, "application/pdf", pdf(lines));
            }
        }
        return raw(404, "text/plain", ("no file " + name).getBytes(StandardCharsets.UTF_8));
    }

    /** A one-page PDF with the lines in Helvetica (characters outside ASCII shown as '?'). */
    static byte[] pdf(List<String> lines) {
        StringBuilder c = new StringBuilder("BT /F1 12 Tf 50 790 Td 18 TL\n");
        for (String l : lines) c.append('(').append(l.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        c.append("ET");
        String[] obj = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>", "<< /Length " + c.length() + " >>\nstream\n" + c + "\nendstream"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n");
        int[] off = new int[obj.length];
        for (int i = 0; i < obj.length; i++) { off[i] = b.length(); b.append(i + 1).append(" 0 obj\n").append(obj[i]).append("\nendobj\n"); }
        int xref = b.length();
        b.append("xref\n0 ").append(obj.length + 1).append("\n0000000000 65535 f \n");
        for (int o : off) b.append(String.format("%010d 00000 n \n", o));
        b.append("trailer\n<< /Size ").append(obj.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return b.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** The update package: a tiny zip shaped like an APK (a manifest entry; unsigned, so no installer takes it). */
    static byte[] apk(String name) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"cn.com.torreren\" file=\"" + name + "\"/>\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A web page packed as a zip (index.html), as the library's WebViewActivity unpacks. */
    static byte[] htmlZip(String name) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("index.html"));
            zip.write(page(name, "<p>packed page</p>").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A solid PNG whose colour follows from the name, so different images tell apart. */
    static byte[] png(String name, int w, int h) {
        int rgb = name.hashCode() & 0xffffff | 0x404040;
        byte[] raw = new byte[(w * 3 + 1) * h];
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
            int i = y * (w * 3 + 1) + 1 + x * 3;
            raw[i] = (byte) (rgb >> 16); raw[i + 1] = (byte) (rgb >> 8); raw[i + 2] = (byte) rgb;
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        put(out, new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", new byte[]{0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void put(ByteArrayOutputStream out, byte[] b) { out.write(b, 0, b.length); }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int n = data.length;
        long c = crc.getValue();
        put(out, new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        put(out, t);
        put(out, data);
        put(out, new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    // ================= weather of the old store page =================

    /** POST {city}: the city's weather of the seed, by its name (with or without 市) or English name. */
    @SuppressWarnings("unchecked")
    static Res weather(Req r) {
        String miss = missing(r, "city");
        if (miss != null) return err("missing field: " + miss);
        String city = r.p.get("city").trim();
        for (Object o : list(seed, "weather")) {
            Map<String, Object> w = (Map<String, Object>) o;
            if (city.equals(s(w, "city")) || city.equals(s(w, "city") + "市") || city.equalsIgnoreCase(s(w, "cityEn")))
                return ok(map("current_temperature", w.get("current_temperature"), "temp_h", w.get("temp_h"), "temp_l", w.get("temp_l"),
                        "status", s(w, "status"), "icon_path", s(w, "icon_path")));
        }
        return err("no weather for " + city);
    }

    // ================= /state: what reached the server =================

    static Map<String, Object> state() {
        List<Object> ms = new ArrayList<>();
        for (Map<String, Object> m : members)
            ms.add(map("id", s(m, "id"), "cardNumber", s(m, "cardNumber"), "phoneNumber", s(m, "phoneNumber"), "registered", bool(m, "registered"),
                    "default", bool(m, "default"), "memberType", s(m, "memberType"), "avatar", s(m, "avatar"), "weChatOpenId", s(m, "weChatOpenId")));
        Map<String, Object> codes = new LinkedHashMap<>();
        for (Map.Entry<String, String[]> e : sms.entrySet()) codes.put(e.getKey(), e.getValue()[0]);
        List<Object> msgs = new ArrayList<>();
        for (Map<String, Object> m : messages) msgs.add(map("id", s(m, "id"), "phone", s(m, "phone"), "read", bool(m, "read")));
        return map("requests", (long) requests, "statistics", statistics, "feedback", feedback, "feedbackFiles", feedbackFiles, "avatars", avatars,
                "activations", activations, "sessions", sessions, "logouts", logouts, "sms", codes, "members", ms, "messages", msgs, "invoices", invoices);
    }

    // ================= small helpers =================

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1] instanceof Integer ? Long.valueOf((Integer) kv[i + 1]) : kv[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Map<String, Object> m, String k) {
        Object o = m.get(k);
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    static String s(Map<String, Object> m, String k) {
        Object o = m.get(k);
        return o == null ? "" : String.valueOf(o);
    }

    static double num(Map<String, Object> m, String k) {
        Object o = m.get(k);
        return o instanceof Number ? ((Number) o).doubleValue() : o == null || o.toString().isEmpty() ? 0 : Double.parseDouble(o.toString());
    }

    static long lng(Map<String, Object> m, String k) { return Math.round(num(m, k)); }

    static boolean bool(Map<String, Object> m, String k) { return Boolean.TRUE.equals(m.get(k)); }

    static String fmt(String pattern, long time) { return new SimpleDateFormat(pattern, Locale.ROOT).format(new Date(time)); }

    /** A tiny JSON reader (objects as LinkedHashMap, arrays as ArrayList, numbers as Long or Double) and writer. */
    static class Json {
        final String s;
        int i;

        Json(String s) { this.s = s; }

        Object value() {
            Object v;
            try { v = read(); } catch (IndexOutOfBoundsException e) { throw new IllegalArgumentException("unexpected end"); }
            ws();
            if (i < s.length()) throw new IllegalArgumentException("trailing text at " + i);
            return v;
        }

        void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        Object read() {
            ws();
            if (i >= s.length()) throw new IllegalArgumentException("unexpected end");
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (s.charAt(i) == '}') { i++; return m; }
                while (true) {
                    ws();
                    String k = str();
                    ws();
                    expect(':');
                    m.put(k, read());
                    ws();
                    if (s.charAt(i) == ',') { i++; continue; }
                    expect('}');
                    return m;
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == ']') { i++; return l; }
                while (true) {
                    l.add(read());
                    ws();
                    if (s.charAt(i) == ',') { i++; continue; }
                    expect(']');
                    return l;
                }
            }
            if (c == '"') return str();
            for (String w : new String[]{"true", "false", "null"})
                if (s.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : Boolean.valueOf(w); }
            int st = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(st, i);
            if (n.isEmpty()) throw new IllegalArgumentException("unexpected '" + c + "' at " + st);
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        void expect(char c) {
            if (i >= s.length() || s.charAt(i) != c) throw new IllegalArgumentException("expected '" + c + "' at " + i);
            i++;
        }

        String str() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(e);
                }
            }
        }

        static String write(Object o) {
            StringBuilder b = new StringBuilder();
            write(b, o);
            return b.toString();
        }

        static void write(StringBuilder b, Object o) {
            if (o == null || o instanceof Boolean || o instanceof Long || o instanceof Integer) b.append(o);
            else if (o instanceof Number) {
                double d = ((Number) o).doubleValue();
                b.append(Double.isFinite(d) ? (Object) d : "null");
            } else if (o instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    if (!first) b.append(',');
                    first = false;
                    write(b, String.valueOf(e.getKey()));
                    b.append(':');
                    write(b, e.getValue());
                }
                b.append('}');
            } else if (o instanceof Collection) {
                b.append('[');
                boolean first = true;
                for (Object e : (Collection<?>) o) {
                    if (!first) b.append(',');
                    first = false;
                    write(b, e);
                }
                b.append(']');
            } else {
                b.append('"');
                for (char c : String.valueOf(o).toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            }
        }
    }
}
