/*
 * handle() sends GET requests to serveFile and parses each POST body as JSON, treating a
 * non-object body as empty. It then runs answer() while holding this server's lock, the same lock
 * setData and codeFor use, so all stored maps are touched under one monitor. A handler either
 * returns data, sets a non-zero code on the envelope, or throws Refused. Any other runtime error
 * becomes PARAM_ERROR, and every reply goes out with HTTP 200. Data files are read and parsed
 * again on each call, so changes made to parsed objects never carry over. Calls must come in
 * order: sendCode before login or bindPhone, and a login before any call that needs a token.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import fenrolix.com.taxilibrary.network.AppErrorEnums;

/**
 * Stand-in for the app's backend server (the one HttpService talks to). A JDK HttpServer on a free
 * loopback port, answering HttpService's JSON POSTs under /miandiaoyi with the envelope
 * {code, errorStr, token, data}. Answers come from the files in stubs/server/data (read relative to
 * the project root; "${base}" in them becomes this server's address) and from what earlier calls
 * stored: SMS codes, users and their tokens, device tokens, usage logs and DIY-use counts.
 * GET serves the data files themselves (images, help page). Sign-in is a plain stand-in: a code it
 * issued (printed to its log) logs in once; QQ/WX sign-in takes the openid as it comes.
 */
public class BackendServer {
    public static final String CONTEXT = "/miandiaoyi";
    /** a request refused for its parameters */
    public static final int PARAM_ERROR = -100;
    /** checkActivate: a MAC the server has no record of */
    public static final int DEVICE_UNKNOWN = -49;
    private static final long CODE_LIFETIME_MS = 5 * 60 * 1000;
    private static final int GOODS_PAGE_SIZE = 10;

    private final File mDataDir = new File("stubs/server/data");
    private final Gson mGson = new Gson();
    private final SecureRandom mRandom = new SecureRandom();
    private final HttpServer mServer;

    private final Map<String, Code> mCodes = new HashMap<>();
    /** key "phone:<phone>" or "<type>:<openid>" → user */
    private final Map<String, User> mUsers = new HashMap<>();
    private final Map<String, User> mTokens = new HashMap<>();
    private final Map<String, JsonObject> mDeviceTokens = new HashMap<>();
    private final List<JsonObject> mLogs = new ArrayList<>();
    private final Map<Integer, Integer> mDiyUses = new HashMap<>();
    /** data file name → text that replaces it (setData) */
    private final Map<String, String> mDataOverrides = new HashMap<>();

    private static class Code {
        String value;
        long issuedAt;
        boolean spent;
    }

    private static class User {
        String userId;
        String phone = "";
        String sex = "";
        String nickname = "";
        String headimgurl = "";
        long birthday;
        String type;
        String openid = "";
    }

    /** thrown by a handler to refuse the call */
    private static class Refused extends Exception {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }

        Refused(AppErrorEnums e) {
            this(e.getCode(), e.getMsg());
        }
    }

    private BackendServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext(CONTEXT, this::handle);
    }

    public static BackendServer start() {
        try {
            BackendServer server = new BackendServer();
            server.mServer.start();
            server.log("started on " + server.host());
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** the value for AccessLayerHost.getInstance().setHttpHost(...) */
    public String host() {
        return "127.0.0.1:" + mServer.getAddress().getPort() + CONTEXT;
    }

    public void stop() {
        mServer.stop(0);
    }

    /** answers from this text instead of the data file of that name (a test's own data) */
    public synchronized void setData(String name, String json) {
        mDataOverrides.put(name, json);
    }

    /** the last SMS/voice code issued to this phone, or null */
    public synchronized String codeFor(String phone) {
        Code code = mCodes.get(phone);
        return code == null ? null : code.value;
    }

    private void log(String msg) {
        System.out.println("[BackendServer] " + msg);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(CONTEXT.length());
        if ("GET".equals(ex.getRequestMethod())) {
            serveFile(ex, path);
            return;
        }
        JsonObject envelope = new JsonObject();
        try (InputStreamReader in = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement body = JsonParser.parseReader(in);
            JsonObject params = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
            String token = ex.getRequestHeaders().getFirst("token");
            log(path + " " + params);
            JsonElement data;
            synchronized (this) {
                data = answer(path, params, token, envelope);
            }
            if (!envelope.has("code")) {
                envelope.addProperty("code", 0);
            }
            envelope.add("data", data == null ? JsonNull.INSTANCE : data);
        } catch (Refused r) {
            envelope = new JsonObject();
            envelope.addProperty("code", r.code);
            envelope.addProperty("errorStr", r.getMessage());
            log(path + " refused: " + r.code + " " + r.getMessage());
        } catch (RuntimeException e) {
            envelope = new JsonObject();
            envelope.addProperty("code", PARAM_ERROR);
            envelope.addProperty("errorStr", "参数错误：" + e.getMessage());
        }
        send(ex, 200, "application/json; charset=utf-8", mGson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement answer(String path, JsonObject p, String token, JsonObject envelope) throws Refused, IOException {
        switch (path) {
            case "/app/check":
                return data("check.json");
            case "/app/update":
                return data("update.json").getAsJsonObject().get(str(p, "isAudit"));
            case "/banner/list": {
                JsonArray banners = new JsonArray();
                for (JsonElement b : byLanguage(data("banners.json").getAsJsonArray(), str(p, "language"))) {
                    JsonObject banner = new JsonObject();
                    banner.add("imgUrl", b.getAsJsonObject().get("imgUrl"));
                    banners.add(banner);
                }
                return banners;
            }
            case "/goods/list": {
                JsonArray goods = data("goods.json").getAsJsonArray();
                JsonArray page = new JsonArray();
                int from = (p.get("page").getAsInt() - 1) * GOODS_PAGE_SIZE;
                for (int i = Math.max(from, 0); i < goods.size() && i < from + GOODS_PAGE_SIZE; i++) {
                    page.add(goods.get(i));
                }
                return page;
            }
            case "/rolling/list":
                return data("words.json");
            case "/diy/list": {
                JsonArray list = new JsonArray();
                for (JsonElement d : data("diy.json").getAsJsonArray()) {
                    if (str(d.getAsJsonObject(), "buwei").equals(str(p, "position"))) {
                        list.add(d);
                    }
                }
                return list;
            }
            case "/device/checkActivate": {
                for (JsonElement d : data("devices.json").getAsJsonArray()) {
                    if (str(d.getAsJsonObject(), "mac").equalsIgnoreCase(str(p, "mac"))) {
                        envelope.addProperty("code", d.getAsJsonObject().get("activated").getAsBoolean() ? 1 : 0);
                        return null;
                    }
                }
                throw new Refused(DEVICE_UNKNOWN, "设备未登记");
            }
            case "/user/sendCode": {
                String phone = phone(p);
                Code code = new Code();
                code.value = String.format("%06d", mRandom.nextInt(1000000));
                code.issuedAt = System.currentTimeMillis();
                mCodes.put(phone, code);
                log(("voice".equals(str(p, "type")) ? "voice" : "sms") + " code for " + phone + ": " + code.value);
                return null;
            }
            case "/user/login": {
                String phone = phone(p);
                spendCode(phone, str(p, "code"));
                User user = mUsers.get("phone:" + phone);
                if (user == null) {
                    user = newUser("phone:" + phone, "phone");
                    user.phone = phone;
                    user.nickname = "用户" + phone.substring(phone.length() - 4);
                }
                return login(user, envelope);
            }
            case "/user/thirdLogin": {
                String type = str(p, "type");
                String openid = str(p, "openid");
                if (type.isEmpty() || openid.isEmpty()) {
                    throw new Refused(PARAM_ERROR, "缺少 type 或 openid");
                }
                User user = mUsers.get(type + ":" + openid);
                if (user == null) {
                    user = newUser(type + ":" + openid, type);
                    user.openid = openid;
                }
                user.nickname = str(p, "nickname");
                user.headimgurl = str(p, "headimgurl");
                user.sex = str(p, "sex");
                return login(user, envelope);
            }
            case "/user/bindPhone": {
                String phone = phone(p);
                spendCode(phone, str(p, "code"));
                User user = mUsers.get(str(p, "type") + ":" + str(p, "openid"));
                if (user == null) {
                    user = mUsers.get("phone:" + phone);
                }
                if (user == null) {
                    user = newUser("phone:" + phone, "phone");
                }
                user.phone = phone;
                mUsers.put("phone:" + phone, user);
                return login(user, envelope);
            }
            case "/user/deviceToken": {
                User user = token == null ? null : user(token);
                JsonObject record = new JsonObject();
                record.addProperty("deviceToken", str(p, "deviceToken"));
                record.addProperty("fromtype", p.get("fromtype").getAsInt());
                record.addProperty("userId", user == null ? null : user.userId);
                mDeviceTokens.put(str(p, "deviceToken"), record);
                return record;
            }
            case "/log/save": {
                JsonObject entry = p.deepCopy();
                entry.addProperty("userId", user(token).userId);
                entry.addProperty("time", System.currentTimeMillis());
                mLogs.add(entry);
                JsonObject result = new JsonObject();
                result.addProperty("count", logCount(user(token)));
                return result;
            }
            case "/diy/useAdd": {
                user(token);
                int id = p.get("id").getAsInt();
                if (diyProgram(id) == null) {
                    throw new Refused(PARAM_ERROR, "方案不存在");
                }
                mDiyUses.merge(id, 1, Integer::sum);
                JsonObject result = new JsonObject();
                result.addProperty("id", id);
                result.addProperty("count", mDiyUses.get(id));
                return result;
            }
            case "/site/list": {
                user(token);
                JsonObject site = data("sites.json").getAsJsonObject();
                site.add("buwei", byLanguage(site.getAsJsonArray("buwei"), str(p, "language")));
                // a scheme's user count grows with each use of its position's DIY programs
                for (JsonElement f : site.getAsJsonArray("fangAn")) {
                    JsonObject fangAn = f.getAsJsonObject();
                    int count = fangAn.get("count").getAsInt();
                    for (Map.Entry<Integer, Integer> use : mDiyUses.entrySet()) {
                        if (str(diyProgram(use.getKey()), "buwei").equals(str(fangAn, "nameFlag"))) {
                            count += use.getValue();
                        }
                    }
                    fangAn.addProperty("count", count);
                }
                return site;
            }
            case "/site/usePos": {
                JsonElement usePos = data("sitepos.json").getAsJsonObject().get(str(p, "nameFlag"));
                if (usePos == null) {
                    throw new Refused(PARAM_ERROR, "部位不存在");
                }
                return usePos;
            }
            case "/task/redList": {
                int done = logCount(user(token));
                JsonArray tasks = data("tasks.json").getAsJsonArray();
                for (JsonElement t : tasks) {
                    JsonObject task = t.getAsJsonObject();
                    task.addProperty("taskCount", Math.min(done, task.get("count").getAsInt()));
                    task.addProperty("liqucount", 0);
                }
                JsonObject result = new JsonObject();
                result.add("returnList", tasks);
                return result;
            }
            default:
                throw new Refused(PARAM_ERROR, "未知接口 " + path);
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private JsonElement data(String name) throws IOException {
        String text = mDataOverrides.containsKey(name) ? mDataOverrides.get(name)
                : new String(Files.readAllBytes(new File(mDataDir, name).toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(text.replace("${base}", "http://" + host()));
    }

    /** the items for this language; the Chinese ones ("1") when it has none */
    private static JsonArray byLanguage(JsonArray items, String language) {
        JsonArray chosen = new JsonArray();
        for (String lang : new String[]{language, "1"}) {
            for (JsonElement item : items) {
                if (str(item.getAsJsonObject(), "language").equals(lang)) {
                    chosen.add(item);
                }
            }
            if (chosen.size() > 0) {
                break;
            }
        }
        return chosen;
    }

    private JsonObject diyProgram(int id) throws IOException {
        for (JsonElement d : data("diy.json").getAsJsonArray()) {
            if (d.getAsJsonObject().get("id").getAsInt() == id) {
                return d.getAsJsonObject();
            }
        }
        return null;
    }

    private static String phone(JsonObject p) throws Refused {
        String phone = str(p, "phone");
        if (!phone.matches("1\\d{10}")) {
            throw new Refused(PARAM_ERROR, "手机号格式不正确");
        }
        return phone;
    }

    /** a code logs in once, within its lifetime */
    private void spendCode(String phone, String value) throws Refused {
        Code code = mCodes.get(phone);
        if (code == null || code.spent || !code.value.equals(value)) {
            throw new Refused(AppErrorEnums.APP_CODE_WRONG);
        }
        if (System.currentTimeMillis() - code.issuedAt > CODE_LIFETIME_MS) {
            throw new Refused(AppErrorEnums.APP_CODE_TIMEOUT);
        }
        code.spent = true;
    }

    private User newUser(String key, String type) {
        User user = new User();
        user.userId = String.valueOf(10000 + mUsers.size() + 1);
        user.type = type;
        mUsers.put(key, user);
        return user;
    }

    /** issues a new token for the user; data is {"userId", "user":{...}} */
    private JsonElement login(User user, JsonObject envelope) {
        String token = UUID.randomUUID().toString().replace("-", "");
        mTokens.put(token, user);
        envelope.addProperty("token", token);
        JsonObject u = new JsonObject();
        u.addProperty("phone", user.phone);
        u.addProperty("sex", user.sex);
        u.addProperty("nickname", user.nickname);
        u.addProperty("headimgurl", user.headimgurl);
        u.addProperty("birthday", user.birthday);
        u.addProperty("type", user.type);
        u.addProperty("openid", user.openid);
        JsonObject data = new JsonObject();
        data.addProperty("userId", user.userId);
        data.add("user", u);
        return data;
    }

    private User user(String token) throws Refused {
        User user = token == null ? null : mTokens.get(token);
        if (user == null) {
            throw new Refused(AppErrorEnums.APP_TOKEN_INVALID);
        }
        return user;
    }

    private int logCount(User user) {
        int n = 0;
        for (JsonObject entry : mLogs) {
            if (user.userId.equals(str(entry, "userId"))) {
                n++;
            }
        }
        return n;
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        File file = new File(mDataDir, path);
        if (path.contains("..") || !file.isFile()) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String type = path.endsWith(".png") ? "image/png" : path.endsWith(".html") ? "text/html; charset=utf-8"
                : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
