// Stand-in for the SDK's platform server and event collector, for tests and the example: an
// in-process HTTP server on 127.0.0.1 that answers every path NetWorkMgr and EventNetwork call, in
// the JSON shapes EGParserJson and EventParesJson read, from its own in-memory state. Point the SDK
// at it with System.setProperty("eg.sdk.server", server.baseUrl()).
package com.rensara.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class PlatformServer {

    /** Public half of the key the SDK signs requests with (EGConfig.SIGN_APPKEY), base64 X.509. */
    public static final String SIGN_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCoCcUSJEZOHEW9p2/UcpDwaTL3KVZh6SrsFfW/Q7CR1QFPX9rWCJ+3gftSp4BCTN/Q/1QL62H0m5izdLO88dljy55D/V1rBpjbVaWyDPQ3QAgH0hSEhwB+2mHT6eKyd5JZuch8IkJpWpZpHPXOUh4G9WFMQAtFOLORSTv7tjKSGQIDAQAB";
    /** Lifetime of an issued token, in seconds. */
    public static final long TOKEN_LIFETIME = 7 * 24 * 3600;
    /** Order status: created, and paid (the status OneStore's check reports as done). */
    public static final String ORDER_CREATED = "10";
    public static final String ORDER_PAID = "50";

    /** Relate types, as the SDK's login types: EG account, Facebook, Google. */
    private static final int RELATE_ACCOUNT = 0;
    private static final int RELATE_FB = 3;
    private static final int RELATE_GP = 4;
    private static final Pattern EMAIL = Pattern.compile("(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w+)+)");

    public static class Account {
        public long uid;
        public int cpUid;
        public String username;
        /** md5 of the password, as the SDK sends it. */
        public String password;
        public String nickname;
        public String email;
        public String facebookId;
        public String googleId;
        public int egPoints;
    }

    public static class Order {
        public String orderId;
        public long uid;
        public String goodsId;
        public String orderType;
        public String status = ORDER_CREATED;
    }

    private static class Token {
        String id;
        long uid;
        long createTime;
        long expireTime;
        String deviceId;
    }

    private static class Device {
        Long guestUid;
        int relateType = -1;
    }

    private static class Goods {
        String id;
        String title;
        String price;
    }

    /** A refused request: the code and reason that go back to the SDK. */
    private static class Refused extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        Refused(int code, String reason) {
            super(reason);
            this.code = code;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final PublicKey signKey;
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, Device> devices = new HashMap<>();
    private final Map<String, String> androidIds = new HashMap<>();
    private final Map<String, String> geneIds = new HashMap<>();
    private final Map<String, Goods> goods = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, String> config = new LinkedHashMap<>();
    private final Map<String, String> ads = new LinkedHashMap<>();
    private final List<String> logs = new ArrayList<>();
    private final List<Map<String, String>> events = new ArrayList<>();
    private String googleKey = "google-play-license-key-of-the-game";
    private long nextUid = 100000000001L;
    private int nextCpUid = 10001;
    private int nextOrder = 1;
    private HttpServer server;
    private String failingPath;

    public PlatformServer() {
        try {
            signKey = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.getDecoder().decode(SIGN_PUBLIC_KEY)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // The SDK's own defaults, sent the way the server sends its params.
        config.put("thirdpay", "no");
        config.put("ad_times", "1");
        config.put("in_review", "no");
        config.put("bind_times", "3");
    }

    // ------------------------------------------------------------------ lifecycle

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    /** Stops outside the lock: HttpServer.stop waits for a request in hand, which takes the lock. */
    public void stop() {
        HttpServer running;
        synchronized (this) {
            running = server;
            server = null;
        }
        if (running != null)
            running.stop(0);
    }

    public synchronized String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // ------------------------------------------------------------------ test hooks

    /** Adds an EG account; the password is given in clear and stored as md5, as the SDK sends it. */
    public synchronized Account addAccount(String username, String plainPassword) {
        Account acc = newAccount();
        acc.username = username;
        acc.password = md5(plainPassword);
        return acc;
    }

    public synchronized Account findAccount(String username) {
        for (Account acc : accounts) {
            if (username != null && username.equals(acc.username))
                return acc;
        }
        return null;
    }

    public synchronized Account findAccount(long uid) {
        for (Account acc : accounts) {
            if (acc.uid == uid)
                return acc;
        }
        return null;
    }

    /** Adds or replaces goods; the id is also the Google Play and OneStore product id. */
    public synchronized void addGoods(String goodsId, String title, String price) {
        Goods g = new Goods();
        g.id = goodsId;
        g.title = title;
        g.price = price;
        goods.put(goodsId, g);
    }

    public synchronized void setEgPoints(long uid, int points) {
        findAccount(uid).egPoints = points;
    }

    public synchronized int getEgPoints(long uid) {
        return findAccount(uid).egPoints;
    }

    /** Sets a config param (thirdpay, ad_times, in_review, bind_times, ...); null removes it. */
    public synchronized void setConfigParam(String key, String value) {
        if (value == null)
            config.remove(key);
        else
            config.put(key, value);
    }

    /** Sets the Google Play key; null makes the key request answer 4018. */
    public synchronized void setGoogleKey(String key) {
        googleKey = key;
    }

    /** Replaces the ads: ad id → JSON object text of the ad's data (the id is added to it). */
    public synchronized void setAds(Map<String, String> adsById) {
        ads.clear();
        ads.putAll(adsById);
    }

    /** Makes the server fail (HTTP 500) on that path, as a fault of its own would; null ends it. */
    public synchronized void failPath(String path) {
        failingPath = path;
    }

    /** Makes a token expired; false when the server never issued it. */
    public synchronized boolean expireToken(String token) {
        Token t = tokens.get(token);
        if (t == null)
            return false;
        t.expireTime = now() - 1;
        return true;
    }

    /** Makes every token of the user expired; returns how many. */
    public synchronized int expireTokensOf(long uid) {
        int n = 0;
        for (Token t : tokens.values()) {
            if (t.uid == uid) {
                t.expireTime = now() - 1;
                n++;
            }
        }
        return n;
    }

    /** Texts received on /uout/cp/log. */
    public synchronized List<String> logs() {
        return new ArrayList<>(logs);
    }

    /** Events received by the collector: key, time, sgid, d_id, app, c, pm, v. */
    public synchronized List<Map<String, String>> events() {
        return new ArrayList<>(events);
    }

    public synchronized List<Order> orders() {
        return new ArrayList<>(orders.values());
    }

    // ------------------------------------------------------------------ HTTP

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String body;
        try {
            Map<String, String> params = "POST".equals(exchange.getRequestMethod())
                    ? formParams(readAll(exchange.getRequestBody()))
                    : rawQueryParams(exchange.getRequestURI().getRawQuery());
            synchronized (this) {
                if (path.equals(failingPath))
                    throw new IOException("server fault on " + path);
                JSONObject result;
                try {
                    if (!signOk(params))
                        throw new Refused(-3, "sign error");
                    result = route(path, params);
                    body = result == null ? null : ok(result);
                } catch (Refused r) {
                    body = refuse(r.code, r.getMessage());
                }
            }
            if (body == null)
                status = 404;
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = null;
        }
        byte[] bytes = (body == null ? "" : body).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
        exchange.close();
    }

    /** The result object for a served path, or null when the path is not one of the SDK's. */
    private JSONObject route(String path, Map<String, String> p) throws Exception {
        switch (path) {
            case "/uout/auth/android_id/gene": return geneAndroidId(p);
            case "/uout/info/relate_type": return relateType(p);
            case "/uout/auth/android/device": return tokenFor(deviceGuest(p), p);
            case "/uout/auth/name": return tokenFor(byName(p), p);
            case "/uout/auth/regist": return tokenFor(register(p), p);
            case "/uout/auth/facebook": return tokenFor(byFacebook(p), p);
            case "/uout/auth/google_play": return tokenFor(byGoogle(p), p);
            case "/uout/auth/logout": return logout(p);
            case "/uout/info/get": return userInfo(p);
            case "/uout/relate/facebook": return relateFacebook(p);
            case "/uout/relate/google_play": return relateGoogle(p);
            case "/uout/relate/name": return relateName(p);
            case "/uout/email/get": return getEmail(p);
            case "/uout/email/bind": return bindEmail(p);
            case "/uout/email/resetpw": return resetPassword(p);
            case "/uout/param/confirm": return configParams();
            case "/uout/ad/get": return adsList();
            case "/uout/cp/log": return storeLog(p);
            case "/uout/test/device/reset": return resetDevice(p);
            case "/gameusersdk/activity/gene_url": return activityUrl(p);
            case "/pout/google_key/get": return googleKey();
            case "/pout/eg_pur/pre_data": return pointsAndPrice(p);
            case "/pout/pur_od/create": return createOrder(p);
            case "/pout/pur_od/eg_pay": return payWithPoints(p);
            case "/pout/pur_od/google_pur": return verifyGoogle(p);
            case "/pout/one_store/good": return oneStoreGoods(p);
            case "/pout/one_store": return confirmOneStore(p);
            case "/pout/one_store/check": return checkOneStore(p);
            case "/dc/data/gene_id": return geneId(p);
            case "/dc/data/up": return eventUp(p);
            case "/dc/data/batch_up": return eventsUp(p);
            default: return null;
        }
    }

    // ------------------------------------------------------------------ login and accounts

    private JSONObject geneAndroidId(Map<String, String> p) throws JSONException {
        String deviceId = p.get("device_id");
        String androidId = deviceId == null ? null : androidIds.get(deviceId);
        if (androidId == null) {
            androidId = randomHex(8);
            if (deviceId != null)
                androidIds.put(deviceId, androidId);
        }
        return new JSONObject().put("android_id", androidId);
    }

    private JSONObject relateType(Map<String, String> p) throws Exception {
        Device d = devices.get(required(p, "device_id"));
        if (d == null || d.relateType < 0)
            throw new Refused(1004, "no relation");
        return new JSONObject().put("relate_type", String.valueOf(d.relateType));
    }

    private Account deviceGuest(Map<String, String> p) throws Refused {
        String androidId = required(p, "android_id");
        Device d = devices.get(androidId);
        if (d == null) {
            d = new Device();
            devices.put(androidId, d);
        }
        if (d.guestUid == null)
            d.guestUid = newAccount().uid;
        return findAccount(d.guestUid);
    }

    private Account byName(Map<String, String> p) throws Refused {
        Account acc = findAccount(required(p, "username"));
        if (acc == null)
            throw new Refused(1001, "no such user");
        if (!acc.password.equals(p.get("password")))
            throw new Refused(1002, "wrong password");
        return acc;
    }

    private Account register(Map<String, String> p) throws Refused {
        String username = required(p, "username");
        String password = required(p, "password");
        if (findAccount(username) != null)
            throw new Refused(1006, "user exists");
        Account acc = newAccount();
        acc.username = username;
        acc.password = password;
        return acc;
    }

    private Account byFacebook(Map<String, String> p) throws Refused {
        String fbId = required(p, "facebook_id");
        Account acc = byFacebookId(fbId);
        if (acc == null) {
            acc = newAccount();
            acc.facebookId = fbId;
            acc.nickname = p.get("nickname");
        }
        return acc;
    }

    private Account byGoogle(Map<String, String> p) throws Refused {
        String googleId = required(p, "google_user_id");
        Account acc = byGoogleId(googleId);
        if (acc == null) {
            acc = newAccount();
            acc.googleId = googleId;
            acc.nickname = p.get("google_nickname");
        }
        return acc;
    }

    /** Issues a token for the account: result.access_token {id, uid, expireTime, createTime, deviceId}. */
    private JSONObject tokenFor(Account acc, Map<String, String> p) throws JSONException {
        Token t = new Token();
        t.id = randomHex(16);
        t.uid = acc.uid;
        t.createTime = now();
        t.expireTime = t.createTime + TOKEN_LIFETIME;
        t.deviceId = p.get("device_id") == null ? "" : p.get("device_id");
        tokens.put(t.id, t);
        JSONObject token = new JSONObject()
                .put("id", t.id)
                .put("uid", String.valueOf(t.uid))
                .put("expireTime", String.valueOf(t.expireTime))
                .put("createTime", String.valueOf(t.createTime))
                .put("deviceId", t.deviceId);
        return new JSONObject().put("access_token", token);
    }

    private JSONObject logout(Map<String, String> p) {
        String token = p.get("access_token");
        if (token != null)
            tokens.remove(token);
        return new JSONObject();
    }

    private JSONObject userInfo(Map<String, String> p) throws Exception {
        Account acc = authed(p, "access_token");
        JSONObject info = new JSONObject()
                .put("uid", String.valueOf(acc.uid))
                .put("cpUid", String.valueOf(acc.cpUid))
                .put("bindEg", acc.username != null ? "1" : "0")
                .put("bindEmail", acc.email != null ? "1" : "0");
        String showName = acc.username != null ? acc.username : acc.nickname;
        if (showName != null)
            info.put("showName", showName);
        return new JSONObject().put("userinfo", info);
    }

    private JSONObject relateFacebook(Map<String, String> p) throws Exception {
        Account acc = authed(p, "access_token");
        String fbId = required(p, "facebook_id");
        if (byFacebookId(fbId) != null)
            throw new Refused(1003, "facebook account already bound");
        if (acc.facebookId != null)
            throw new Refused(1007, "already bound to facebook");
        acc.facebookId = fbId;
        if (acc.nickname == null)
            acc.nickname = p.get("nickname");
        related(acc, RELATE_FB);
        return new JSONObject().put("uid", String.valueOf(acc.uid));
    }

    private JSONObject relateGoogle(Map<String, String> p) throws Exception {
        Account acc = authed(p, "access_token");
        String googleId = required(p, "google_user_id");
        if (byGoogleId(googleId) != null)
            throw new Refused(1003, "google account already bound");
        if (acc.googleId != null)
            throw new Refused(1007, "already bound to google");
        acc.googleId = googleId;
        if (acc.nickname == null)
            acc.nickname = p.get("google_nickname");
        related(acc, RELATE_GP);
        return new JSONObject().put("uid", String.valueOf(acc.uid));
    }

    private JSONObject relateName(Map<String, String> p) throws Exception {
        Account acc = authed(p, "access_token");
        String username = required(p, "username");
        String password = required(p, "password");
        if (acc.username != null)
            throw new Refused(1008, "already has an account name");
        if (findAccount(username) != null)
            throw new Refused(1006, "user exists");
        acc.username = username;
        acc.password = password;
        related(acc, RELATE_ACCOUNT);
        return new JSONObject().put("uid", String.valueOf(acc.uid));
    }

    /** The guest device of the account, if it has one, records its first relation. */
    private void related(Account acc, int type) {
        Device d = guestDevice(acc.uid);
        if (d != null && d.relateType < 0)
            d.relateType = type;
    }

    private JSONObject getEmail(Map<String, String> p) throws Exception {
        Account acc = authed(p, "access_token");
        if (acc.email == null)
            throw new Refused(1014, "email not bound");
        return new JSONObject().put("email", acc.email);
    }

    private JSONObject bindEmail(Map<String, String> p) throws Exception {
        Account acc = authed(p, "access_token");
        String email = checkedEmail(p);
        if (acc.email != null)
            throw new Refused(1009, "email already bound");
        acc.email = email;
        return new JSONObject().put("uid", String.valueOf(acc.uid));
    }

    private JSONObject resetPassword(Map<String, String> p) throws Exception {
        Account acc = findAccount(required(p, "username"));
        String email = checkedEmail(p);
        if (acc == null)
            throw new Refused(1001, "no such user");
        if (acc.email == null)
            throw new Refused(1014, "email not bound");
        if (!acc.email.equalsIgnoreCase(email))
            throw new Refused(1015, "email does not match");
        return new JSONObject();
    }

    private JSONObject resetDevice(Map<String, String> p) throws Refused {
        devices.remove(required(p, "device_id"));
        return new JSONObject();
    }

    // ------------------------------------------------------------------ config, ads, logs, pages

    /** result.paramInfoList [{paramKey, paramValue URL-encoded}]. */
    private JSONObject configParams() throws Exception {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> e : config.entrySet()) {
            list.put(new JSONObject()
                    .put("paramKey", e.getKey())
                    .put("paramValue", URLEncoder.encode(e.getValue(), "UTF-8")));
        }
        return new JSONObject().put("paramInfoList", list);
    }

    /** result.ads [{id, ...data}]. */
    private JSONObject adsList() throws JSONException {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> e : ads.entrySet()) {
            JSONObject ad = e.getValue() == null || e.getValue().isEmpty()
                    ? new JSONObject() : new JSONObject(e.getValue());
            list.put(ad.put("id", e.getKey()));
        }
        return new JSONObject().put("ads", list);
    }

    private JSONObject storeLog(Map<String, String> p) throws Refused {
        logs.add(required(p, "log"));
        return new JSONObject();
    }

    /** result.finalUrl: the activity page for the token's user, carrying the game's params. */
    private JSONObject activityUrl(Map<String, String> p) throws Exception {
        Account acc = authed(p, "token");
        JSONObject params;
        try {
            params = new JSONObject(required(p, "params"));
        } catch (JSONException e) {
            throw new Refused(-2, "bad params");
        }
        params.put("uid", String.valueOf(acc.uid));
        StringBuilder url = new StringBuilder(baseUrl()).append("/gameusersdk/activity/page");
        String sep = "?";
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            url.append(sep).append(URLEncoder.encode(key, "UTF-8")).append("=")
                    .append(URLEncoder.encode(params.getString(key), "UTF-8"));
            sep = "&";
        }
        return new JSONObject().put("finalUrl", url.toString());
    }

    private JSONObject googleKey() throws Exception {
        if (googleKey == null)
            throw new Refused(4018, "no google key");
        return new JSONObject().put("key", googleKey);
    }

    // ------------------------------------------------------------------ pay

    /** result {egPoint, price}: the user's points and the goods' price. */
    private JSONObject pointsAndPrice(Map<String, String> p) throws Exception {
        Account acc = authed(p, "access_token");
        Goods g = goods(p.get("good_id"));
        return new JSONObject().put("egPoint", String.valueOf(acc.egPoints)).put("price", g.price);
    }

    private JSONObject createOrder(Map<String, String> p) throws Exception {
        Account acc = authed(p, "access_token");
        Goods g = goods(p.get("goods_id"));
        Order o = new Order();
        o.orderId = "EG" + (System.currentTimeMillis() / 1000) + String.format("%04d", nextOrder++);
        o.uid = acc.uid;
        o.goodsId = g.id;
        o.orderType = required(p, "order_type");
        orders.put(o.orderId, o);
        return new JSONObject().put("orderId", o.orderId);
    }

    private JSONObject payWithPoints(Map<String, String> p) throws Exception {
        Account acc = authed(p, "access_token");
        Order o = orders.get(p.get("order_id"));
        if (o == null || o.uid != acc.uid || ORDER_PAID.equals(o.status))
            throw new Refused(2012, "no payable order");
        if (acc.password == null || !acc.password.equals(p.get("password")))
            throw new Refused(1002, "wrong password");
        int need = new BigDecimal(goods(o.goodsId).price).multiply(new BigDecimal(100)).intValue();
        if (need > acc.egPoints)
            throw new Refused(2010, "points not enough");
        acc.egPoints -= need;
        o.status = ORDER_PAID;
        return new JSONObject().put("orderId", o.orderId);
    }

    /** The purchase must carry an order of this user as payload, its goods as productId, and a signature. */
    private JSONObject verifyGoogle(Map<String, String> p) throws Exception {
        Account acc = authed(p, "access_token");
        String signature = p.get("google_signature");
        Order o = null;
        String productId = null;
        try {
            JSONObject purchase = new JSONObject(required(p, "signed_data"));
            o = orders.get(purchase.optString("developerPayload"));
            productId = purchase.optString("productId");
        } catch (JSONException e) {
            // not a purchase: refused below
        }
        if (o == null || o.uid != acc.uid || !o.goodsId.equals(productId)
                || signature == null || signature.isEmpty())
            throw new Refused(2006, "purchase not verified");
        o.status = ORDER_PAID;
        return new JSONObject().put("orderId", o.orderId);
    }

    /** result.oneStoreGood {egGoodsId, oneStoreGoodsId, oneStoreGoodsTitle}. */
    private JSONObject oneStoreGoods(Map<String, String> p) throws Exception {
        Goods g = goods(p.get("good_id"));
        JSONObject good = new JSONObject()
                .put("egGoodsId", g.id)
                .put("oneStoreGoodsId", g.id)
                .put("oneStoreGoodsTitle", g.title);
        return new JSONObject().put("oneStoreGood", good);
    }

    private JSONObject confirmOneStore(Map<String, String> p) throws Exception {
        Order o = orders.get(p.get("order_id"));
        if (o == null)
            throw new Refused(2012, "no such order");
        o.status = ORDER_PAID;
        return new JSONObject().put("orderId", o.orderId);
    }

    /** result.order_status {orderId: status} for the known orders among order_ids. */
    private JSONObject checkOneStore(Map<String, String> p) throws Exception {
        JSONArray ids;
        try {
            ids = new JSONArray(required(p, "order_ids"));
        } catch (JSONException e) {
            throw new Refused(-2, "bad order_ids");
        }
        JSONObject status = new JSONObject();
        for (int i = 0; i < ids.length(); i++) {
            Order o = orders.get(ids.getString(i));
            if (o != null)
                status.put(o.orderId, o.status);
        }
        return new JSONObject().put("order_status", status);
    }

    // ------------------------------------------------------------------ event collector

    private JSONObject geneId(Map<String, String> p) throws Exception {
        String deviceId = required(p, "device_id");
        String id = geneIds.get(deviceId);
        if (id == null) {
            id = randomHex(8);
            geneIds.put(deviceId, id);
        }
        return new JSONObject().put("gene_id", id);
    }

    private JSONObject eventUp(Map<String, String> p) throws Refused {
        events.add(event(p, required(p, "key"), required(p, "t")));
        return new JSONObject();
    }

    private JSONObject eventsUp(Map<String, String> p) throws Exception {
        JSONArray list;
        try {
            list = new JSONArray(required(p, "events"));
        } catch (JSONException e) {
            throw new Refused(-2, "bad events");
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject e = list.getJSONObject(i);
            events.add(event(p, e.getString("key"), e.getString("time")));
        }
        return new JSONObject();
    }

    private Map<String, String> event(Map<String, String> p, String key, String time) {
        Map<String, String> e = new LinkedHashMap<>();
        e.put("key", key);
        e.put("time", time);
        for (String k : new String[]{"sgid", "d_id", "app", "c", "pm", "v"})
            e.put(k, p.get(k));
        return e;
    }

    // ------------------------------------------------------------------ helpers

    private Account newAccount() {
        Account acc = new Account();
        acc.uid = nextUid++;
        acc.cpUid = nextCpUid++;
        accounts.add(acc);
        return acc;
    }

    private Account byFacebookId(String fbId) {
        for (Account acc : accounts) {
            if (fbId.equals(acc.facebookId))
                return acc;
        }
        return null;
    }

    private Account byGoogleId(String googleId) {
        for (Account acc : accounts) {
            if (googleId.equals(acc.googleId))
                return acc;
        }
        return null;
    }

    private Device guestDevice(long uid) {
        for (Device d : devices.values()) {
            if (d.guestUid != null && d.guestUid == uid)
                return d;
        }
        return null;
    }

    /** The token's user; -4 for an unknown or expired token. */
    private Account authed(Map<String, String> p, String tokenKey) throws Refused {
        Token t = tokens.get(p.get(tokenKey));
        if (t == null || t.expireTime < now())
            throw new Refused(-4, "access token invalid");
        return findAccount(t.uid);
    }

    private Goods goods(String goodsId) throws Refused {
        Goods g = goodsId == null ? null : goods.get(goodsId);
        if (g == null)
            throw new Refused(-2, "no such goods");
        return g;
    }

    private String checkedEmail(Map<String, String> p) throws Refused {
        String email = p.get("email");
        if (email == null || !EMAIL.matcher(email).matches())
            throw new Refused(1015, "bad email");
        return email;
    }

    private static String required(Map<String, String> p, String key) throws Refused {
        String v = p.get(key);
        if (v == null || v.isEmpty())
            throw new Refused(-2, "missing " + key);
        return v;
    }

    /** Sorted params except sign, empty values skipped, joined k=v&k=v, verified as SHA1withRSA. */
    private boolean signOk(Map<String, String> params) {
        String sign = params.get("sign");
        if (sign == null || sign.isEmpty() || sign.length() % 2 != 0)
            return false;
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);
        StringBuilder content = new StringBuilder();
        for (String k : keys) {
            String v = params.get(k);
            if ("sign".equals(k) || v == null || v.isEmpty())
                continue;
            if (content.length() > 0)
                content.append("&");
            content.append(k).append("=").append(v);
        }
        try {
            byte[] sig = new byte[sign.length() / 2];
            for (int i = 0; i < sig.length; i++)
                sig[i] = (byte) Integer.parseInt(sign.substring(2 * i, 2 * i + 2), 16);
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(signKey);
            verifier.update(content.toString().getBytes("UTF-8"));
            return verifier.verify(sig);
        } catch (Exception e) {
            return false;
        }
    }

    /** GET query as the SDK builds it: key=value pairs, values not encoded, so kept raw. */
    private static Map<String, String> rawQueryParams(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null)
            return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return params;
    }

    private static Map<String, String> formParams(String body) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static String ok(JSONObject result) throws JSONException {
        return new JSONObject().put("code", 0).put("reason", "ok").put("result", result).toString();
    }

    private static String refuse(int code, String reason) {
        try {
            return new JSONObject().put("code", code).put("reason", reason).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1)
            buf.write(chunk, 0, n);
        return buf.toString("UTF-8");
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")))
                hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder hex = new StringBuilder();
        for (byte x : b)
            hex.append(String.format("%02x", x & 0xff));
        return hex.toString();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
