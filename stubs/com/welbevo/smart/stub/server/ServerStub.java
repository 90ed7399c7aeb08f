// Stands in for the app's REST server (AppConstants.ApiEndpoints host): accounts, tokens, users, family
// members, questionnaire answers, brush records, feedback, uploads, bindings, upgrade check and buy pages,
// answering in the BaseResponseBean envelope and the shapes the app's beans parse. Runs on 127.0.0.1.
package com.welbevo.smart.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServerStub implements HttpHandler {
    public static final int TOKEN_LIFE = 7200; // seconds
    private static final String[] PROFILE = {"nickName", "sex", "relation", "birthYear", "birthMonth", "birthDay", "height", "weight", "headUrl"};
    private static final String[] RECORD = {"startTime", "endTime", "durationSec", "durationMs10", "planDuration", "calorie", "memberId", "uploadStatus", "sportCode", "macAddress"};
    private static final Pattern NAME = Pattern.compile("(?:^|[;\\s:])name=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final AtomicLong ids = new AtomicLong(1000);
    private final List<JsonObject> accounts = new ArrayList<>();      // login accounts (bindings): PHONE / THIRD_*
    private final Map<String, String> passwords = new HashMap<>();    // phone -> password
    private final Map<Long, JsonObject> users = new LinkedHashMap<>(), members = new LinkedHashMap<>(),
            asqs = new LinkedHashMap<>(), records = new LinkedHashMap<>(), feedbacks = new LinkedHashMap<>();
    private final Map<String, Token> accessTokens = new HashMap<>(), refreshTokens = new HashMap<>();
    private final Map<String, String[]> smsIds = new HashMap<>();     // smsId -> phone, code
    private final Map<String, String> smsInbox = new HashMap<>();     // phone -> last code sent
    private final List<JsonObject> releases = new ArrayList<>();
    private HttpServer server;
    private File fileDir;

    static class Token { long userId, expiresAt; String access, refresh; }

    static class Req {
        String method, path, token;
        Map<String, String> p = new HashMap<>(), fileNames = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        JsonElement json;
    }

    static class Fail extends RuntimeException {
        final String code;
        Fail(String code, String des) { super(des); this.code = code; }
    }

    /** Starts on 127.0.0.1 with a free port, seeded from stubs/server-data.json (or -Dstub.server.data). */
    public static ServerStub start() {
        try {
            ServerStub s = new ServerStub();
            s.fileDir = Files.createTempDirectory("server-stub").toFile();
            s.load(new File(System.getProperty("stub.server.data", "stubs/server-data.json")));
            s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            s.server.createContext("/", s);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        File[] fs = fileDir.listFiles();
        if (fs != null) for (File f : fs) f.delete();
        fileDir.delete();
    }

    /** The last SMS code sent to a phone (registration, password reset, phone binding). */
    public synchronized String smsCode(String phone) { return smsInbox.get(phone); }

    /** Lets every access token issued so far run out (the refresh tokens stay valid). */
    public synchronized void expireTokens() { for (Token t : accessTokens.values()) t.expiresAt = 0; }

    /** Support staff answering a feedback. */
    public synchronized void replyFeedback(long reportId, String msg) {
        JsonObject item = feedbacks.get(reportId);
        if (item == null) throw new IllegalArgumentException("no feedback " + reportId);
        item.getAsJsonArray("replies").add(obj("feedbackId", reportId, "msgType", "reply", "sendName", "客服", "msg", msg,
                "gmtCreate", now(), "gmtModified", now(), "msgStatus", 1));
        put(item.getAsJsonObject("feedback"), "msgStatus", "1", "gmtModified", now());
    }

    private void load(File f) throws IOException {
        if (!f.exists()) return;
        JsonObject d = gson.fromJson(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), JsonObject.class);
        for (JsonElement e : d.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            String phone = a.get("phone").getAsString();
            JsonObject u = newUser(a.has("nickName") ? a.get("nickName").getAsString() : phone, phone);
            addAccount(u.get("userId").getAsLong(), "PHONE", phone, null, null);
            passwords.put(phone, a.get("password").getAsString());
        }
        if (d.has("releases")) for (JsonElement e : d.getAsJsonArray("releases")) releases.add(e.getAsJsonObject());
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Object out;
        int status = 200;
        try {
            Req r = read(ex);
            synchronized (this) { out = route(r); }
            if (out == null) {
                status = 404;
                out = fail(null, "接口不存在");
            }
        } catch (Fail f) {
            out = fail(f.code, f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = fail(null, "服务器内部错误");
        }
        if (out instanceof File) {
            File f = (File) out;
            if (f.isFile()) send(ex, 200, URLConnection.guessContentTypeFromName(f.getName()), Files.readAllBytes(f.toPath()));
            else send(ex, 404, "text/plain", new byte[0]);
        } else if (out instanceof String) {
            send(ex, status, "text/html;charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8));
        } else {
            JsonObject o = (JsonObject) out;
            if (!o.has("resultCode")) put(o, "returnCode", "SUCCESS", "resultCode", "SUCCESS");
            send(ex, status, "application/json;charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object route(Req r) {
        String p = r.path;
        boolean del = "DELETE".equals(r.method), get = "GET".equals(r.method);
        if (p.startsWith("/files/")) {
            String name = p.substring(7);
            return name.contains("/") || name.startsWith(".") ? null : new File(fileDir, name);
        }
        if (p.equals("/smart/toothbrush/buy")) return page("购买牙刷", "智能声波牙刷");
        if (p.equals("/smart/toothbrush/buyHead")) return page("购买刷头", "替换刷头（建议每90天更换一次）");
        if (p.equals("/oauth/token")) return "refresh_token".equals(r.p.get("grant_type")) ? refresh(r.p.get("refresh_token")) : passwordLogin(r);
        if (p.startsWith("/oauth/token/")) return thirdLogin(third(r, p.substring(13)));
        if (p.equals("/account/regist/phonecode")) return sendCode(r.p.get("userName"), false);
        if (p.equals("/account/passwd/backcode")) return sendCode(r.p.get("userName"), true);
        if (p.equals("/account/regist/phone")) return register(r);
        if (p.equals("/account/passwd/back")) return resetPassword(r);

        if (!p.matches("/(user|account/passwd|family|sportrecord|smart/toothbrush/asq|app/userfeedback|appclient)(/.*)?")) return null;
        long uid = auth(r);
        JsonObject user = users.get(uid);
        String tail = p.substring(p.lastIndexOf('/') + 1);
        if (p.equals("/user/info")) {
            if (!get) {
                copy(r, "", user, PROFILE);
                String head = saveFile(r, "headFile");
                if (head != null) user.addProperty("headUrl", head);
            }
            return obj("userInfo", user);
        }
        if (p.equals("/user/head")) {
            String head = saveFile(r, "headFile");
            if (head == null) throw new Fail(null, "请选择头像图片");
            return obj("headUrl", head, "integralNum", 0);
        }
        if (p.equals("/user/nickName")) {
            if (blank(r.p.get("value"))) throw new Fail(null, "昵称不能为空");
            user.addProperty("nickName", r.p.get("value"));
            return new JsonObject();
        }
        if (p.equals("/account/passwd")) return changePassword(uid, r);
        if (p.equals("/user/account")) {
            JsonArray a = new JsonArray();
            for (JsonObject acc : accounts) if (acc.get("userId").getAsString().equals(String.valueOf(uid))) a.add(acc);
            return obj("accounts", a);
        }
        if (p.equals("/user/account/bind/phonecode")) return sendCode(r.p.get("phoneNum"), false);
        if (p.equals("/user/account/bind/phone")) {
            String phone = r.p.get("phoneNum");
            checkCode(r.p.get("smsId"), phone, r.p.get("code"));
            if (blank(r.p.get("pwd"))) throw new Fail(null, "请输入密码");
            if (accountOf(uid, "PHONE") != null) throw new Fail(null, "已绑定手机号");
            passwords.put(phone, r.p.get("pwd"));
            user.addProperty("userName", phone);
            return obj("account", addAccount(uid, "PHONE", phone, null, null));
        }
        if (p.equals("/user/account/bind/wechat")) return bindThird(uid, third(r, "wechat"));
        if (p.equals("/user/account/bind/qq")) return bindThird(uid, third(r, "qq"));
        if (p.equals("/user/account/sinaweibo")) return bindThird(uid, third(r, "sinaweibo"));
        if (p.matches("/user/account/bind/\\d+")) {
            for (Iterator<JsonObject> it = accounts.iterator(); it.hasNext(); ) {
                JsonObject a = it.next();
                if (a.get("id").getAsString().equals(tail) && a.get("userId").getAsString().equals(String.valueOf(uid))) {
                    it.remove();
                    if ("PHONE".equals(str(a, "accountType"))) passwords.remove(str(a, "userName"));
                    return new JsonObject();
                }
            }
            throw new Fail(null, "绑定账号不存在");
        }
        if (p.equals("/family/member")) {
            if (!hasPrefix(r, "info.") && !r.files.containsKey("headFile")) {
                JsonArray a = new JsonArray();
                for (JsonObject m : members.values()) if (m.get("userId").getAsLong() == uid) a.add(m);
                return obj("members", a);
            }
            String id = r.p.get("info.id");
            JsonObject m = members.containsKey(num(id, -1)) ? member(uid, id) : null;
            if (m == null) {
                m = obj("id", ids.incrementAndGet(), "userId", uid, "gmtCreate", now());
                members.put(m.get("id").getAsLong(), m);
            }
            copy(r, "info.", m, PROFILE);
            String head = saveFile(r, "headFile");
            if (head != null) m.addProperty("headUrl", head);
            m.addProperty("recordTime", now());
            return obj("info", m);
        }
        if (p.equals("/family/member/sportrecord")) return listRecords(r, uid, member(uid, r.p.get("memberId")).get("id").getAsLong());
        if (p.matches("/family/member/sportrecord/\\d+|/sportrecord/general/\\d+")) {
            JsonObject rec = records.get(num(tail, -1));
            if (rec == null || rec.get("userId").getAsLong() != uid) throw new Fail(null, "记录不存在");
            if (!del) return obj("record", rec);
            records.remove(rec.get("id").getAsLong());
            return new JsonObject();
        }
        if (p.matches("/family/member/\\d+")) {
            final long mid = member(uid, tail).get("id").getAsLong();
            members.remove(mid);
            records.values().removeIf(x -> x.get("memberId").getAsLong() == mid);
            asqs.values().removeIf(x -> x.has("memberId") && x.get("memberId").getAsLong() == mid);
            return new JsonObject();
        }
        if (p.equals("/family/sportrecord/general")) return saveRecord(r, uid, true);
        if (p.equals("/sportrecord/general")) return hasPrefix(r, "record.") ? saveRecord(r, uid, false) : listRecords(r, uid, 0);
        if (p.equals("/smart/toothbrush/asq")) return saveAsqs(r, uid);
        if (p.equals("/smart/toothbrush/asq/user")) return listAsqs(uid, null);
        if (p.matches("/smart/toothbrush/asq/member/\\d+")) return listAsqs(uid, member(uid, tail).get("id").getAsLong());
        if (p.equals("/app/userfeedback")) return get || !r.p.containsKey("feedback.feedbackDetail") ? listFeedback(uid) : saveFeedback(r, uid, user);
        if (p.equals("/appclient/checkupgrade")) return checkUpgrade(r.p.get("clientVer"));
        return null;
    }

    // ---- accounts and tokens ----

    private long auth(Req r) {
        String t = r.token == null ? "" : r.token.trim();
        if (t.toLowerCase().startsWith("bearer")) t = t.substring(6).trim();
        Token tk = accessTokens.get(t);
        if (tk == null) throw new Fail("APP40031", "登录信息无效，请重新登录");
        if (tk.expiresAt < System.currentTimeMillis()) throw new Fail("APP40030", "登录已过期");
        return tk.userId;
    }

    private JsonObject issue(long uid, String refresh) {
        Token t = new Token();
        t.userId = uid;
        t.access = UUID.randomUUID().toString().replace("-", "");
        t.refresh = refresh != null ? refresh : UUID.randomUUID().toString().replace("-", "");
        t.expiresAt = System.currentTimeMillis() + TOKEN_LIFE * 1000L;
        accessTokens.put(t.access, t);
        refreshTokens.put(t.refresh, t);
        return obj("access_token", t.access, "token_type", "bearer", "expires_in", TOKEN_LIFE, "refresh_token", t.refresh,
                "scope", "read", "userId", uid);
    }

    private JsonObject refresh(String refreshToken) {
        // The refresh token stays valid; the access token it replaces counts as expired from now on.
        Token t = refreshToken == null ? null : refreshTokens.get(refreshToken);
        if (t == null) throw new Fail("APP40031", "登录信息无效，请重新登录");
        t.expiresAt = 0;
        return issue(t.userId, refreshToken);
    }

    private JsonObject passwordLogin(Req r) {
        String phone = r.p.get("username"), pwd = r.p.get("password");
        JsonObject a = find("PHONE", phone);
        if (a == null || pwd == null || !pwd.equals(passwords.get(phone))) throw new Fail(null, "用户名或密码错误");
        return issue(a.get("userId").getAsLong(), null);
    }

    /** type, id, nickName, head, sex of a third-party account as the app sends it. */
    private String[] third(Req r, String which) {
        String[] t;
        if (which.equals("wechat")) t = new String[]{"THIRD_WCHAT", first(r.p.get("oauthCode"), r.p.get("code")), null, null, null};
        else if (which.equals("qq")) t = new String[]{"THIRD_QQ", first(r.p.get("qq.openId"), r.p.get("qq.unionId")),
                r.p.get("qq.nickName"), r.p.get("qq.headUrl"), r.p.get("qq.sex")};
        else if (which.equals("sinaweibo")) t = new String[]{"THIRD_SINAWEIBO", first(r.p.get("sinaweibo.openid"), r.p.get("sinaweibo.unionid")),
                r.p.get("sinaweibo.nickName"), r.p.get("sinaweibo.picUrl"), r.p.get("sinaweibo.sex")};
        else throw new Fail(null, "不支持的登录方式");
        if (blank(t[1])) throw new Fail(null, "授权信息无效");
        return t;
    }

    private JsonObject thirdLogin(String[] t) {
        JsonObject a = find(t[0], t[1]);
        if (a == null) {
            JsonObject u = put(newUser(blank(t[2]) ? null : t[2], null), "headUrl", t[3], "sex", t[4]);
            a = addAccount(u.get("userId").getAsLong(), t[0], t[1], t[2], t[3]);
        }
        return issue(a.get("userId").getAsLong(), null);
    }

    private JsonObject bindThird(long uid, String[] t) {
        JsonObject a = find(t[0], t[1]);
        if (a != null && !a.get("userId").getAsString().equals(String.valueOf(uid))) throw new Fail(null, "该账号已绑定其他用户");
        if (a == null && accountOf(uid, t[0]) != null) throw new Fail(null, "已绑定同类账号");
        return obj("account", a != null ? a : addAccount(uid, t[0], t[1], t[2], t[3]));
    }

    private JsonObject sendCode(String phone, boolean mustExist) {
        if (blank(phone)) throw new Fail(null, "请输入手机号");
        boolean exists = find("PHONE", phone) != null;
        if (exists != mustExist) throw new Fail(null, exists ? "该手机号已注册" : "该手机号未注册");
        String smsId = UUID.randomUUID().toString().replace("-", ""), code = String.format("%06d", random.nextInt(1000000));
        smsIds.put(smsId, new String[]{phone, code});
        smsInbox.put(phone, code);
        // No SMS leaves this stub: the code is printed and kept in smsInbox for smsCode, unlike a
        // real SMS service, which delivers it to the phone.
        System.out.println("[ServerStub] SMS to " + phone + ": " + code);
        return obj("smsId", smsId, "canUse", "true");
    }

    private void checkCode(String smsId, String phone, String code) {
        String[] s = smsId == null ? null : smsIds.get(smsId);
        if (s == null || !s[0].equals(phone) || !s[1].equals(code)) throw new Fail(null, "验证码错误");
        smsIds.remove(smsId);
    }

    private JsonObject register(Req r) {
        String phone = r.p.get("userName"), pwd = r.p.get("pwd");
        checkCode(r.p.get("smsId"), phone, r.p.get("code"));
        if (blank(pwd)) throw new Fail(null, "请输入密码");
        if (find("PHONE", phone) != null) throw new Fail(null, "该手机号已注册");
        long uid = newUser(phone, phone).get("userId").getAsLong();
        addAccount(uid, "PHONE", phone, null, null);
        passwords.put(phone, pwd);
        return obj("id", uid);
    }

    private JsonObject resetPassword(Req r) {
        String phone = r.p.get("userName"), pwd = r.p.get("newPasswd");
        checkCode(r.p.get("smsId"), phone, r.p.get("code"));
        JsonObject a = find("PHONE", phone);
        if (a == null) throw new Fail(null, "该手机号未注册");
        if (blank(pwd)) throw new Fail(null, "请输入密码");
        passwords.put(phone, pwd);
        return obj("id", a.get("userId").getAsLong());
    }

    private JsonObject changePassword(long uid, Req r) {
        JsonObject a = accountOf(uid, "PHONE");
        if (a == null) throw new Fail(null, "未绑定手机号");
        String phone = str(a, "userName");
        if (!passwords.get(phone).equals(r.p.get("oldPwd"))) throw new Fail(null, "原密码错误");
        if (blank(r.p.get("newPwd"))) throw new Fail(null, "请输入新密码");
        passwords.put(phone, r.p.get("newPwd"));
        return new JsonObject();
    }

    private JsonObject newUser(String nickName, String userName) {
        long id = ids.incrementAndGet();
        JsonObject u = obj("userId", id, "id", id, "displayId", String.valueOf(id), "userName", userName,
                "nickName", nickName != null ? nickName : "用户" + id, "userType", "0", "isLocked", "false",
                "isEnabled", "true", "isExpired", "false", "gmtCreate", now());
        users.put(id, u);
        return u;
    }

    private JsonObject addAccount(long uid, String type, String key, String nick, String head) {
        JsonObject a = obj("id", ids.incrementAndGet(), "userId", String.valueOf(uid), "accountType", type,
                type.equals("PHONE") ? "userName" : "unionId", key, "thirdNickName", nick, "thirdHeadUrl", head, "bindDate", now());
        accounts.add(a);
        return a;
    }

    private JsonObject find(String type, String key) {
        for (JsonObject a : accounts)
            if (type.equals(str(a, "accountType")) && key != null && (key.equals(str(a, "userName")) || key.equals(str(a, "unionId")))) return a;
        return null;
    }

    private JsonObject accountOf(long uid, String type) {
        for (JsonObject a : accounts)
            if (type.equals(str(a, "accountType")) && a.get("userId").getAsString().equals(String.valueOf(uid))) return a;
        return null;
    }

    // ---- members, answers, records, feedback, upgrade ----

    private JsonObject member(long uid, String id) {
        JsonObject m = members.get(num(id, -1));
        if (m == null || m.get("userId").getAsLong() != uid) throw new Fail(null, "成员不存在");
        return m;
    }

    private JsonObject saveAsqs(Req r, long uid) {
        JsonArray in = new JsonArray();
        if (r.json != null && r.json.isJsonArray()) in = r.json.getAsJsonArray();
        else in.add(gson.toJsonTree(r.p));
        JsonArray out = new JsonArray();
        for (JsonElement e : in) {
            JsonObject a = e.getAsJsonObject();
            String key = str(a, "asqKey");
            if (blank(key)) throw new Fail(null, "问卷内容为空");
            Long mid = num(str(a, "memberId"), 0) > 0 ? num(str(a, "memberId"), 0) : null;
            if (mid != null) member(uid, String.valueOf(mid));
            JsonObject s = null;
            for (JsonObject x : asqs.values())
                if (x.get("userId").getAsLong() == uid && key.equals(str(x, "asqKey")) && String.valueOf(mid).equals(String.valueOf(str(x, "memberId")))) s = x;
            if (s == null) {
                s = obj("id", ids.incrementAndGet());
                asqs.put(s.get("id").getAsLong(), s);
            }
            out.add(put(s, "asqKey", key, "asqValue", str(a, "asqValue"), "asqValueDetail", str(a, "asqValueDetail"),
                    "smartKey", first(str(a, "smartKey"), "TOOTHBRUSH"), "userId", uid, "memberId", mid, "recordTime", now()));
        }
        return obj("asqs", out);
    }

    private JsonObject listAsqs(long uid, Long mid) {
        JsonArray a = new JsonArray();
        for (JsonObject x : asqs.values())
            if (x.get("userId").getAsLong() == uid && String.valueOf(mid).equals(String.valueOf(str(x, "memberId")))) a.add(x);
        return obj("asqs", a);
    }

    private JsonObject saveRecord(Req r, long uid, boolean family) {
        JsonObject rec = new JsonObject();
        copy(r, "record.", rec, RECORD);
        long mid = rec.has("memberId") ? rec.get("memberId").getAsLong() : 0;
        if (family) member(uid, String.valueOf(mid));
        JsonObject old = records.get(num(r.p.get("record.id"), -1));
        if (old != null && old.get("userId").getAsLong() != uid) old = null;
        long id = old != null ? old.get("id").getAsLong() : ids.incrementAndGet();
        records.put(id, put(rec, "memberId", family ? mid : 0, "userId", uid, "id", id,
                "gmtCreate", old != null ? str(old, "gmtCreate") : now(), "recordTime", now()));
        return obj("id", id);
    }

    private JsonObject listRecords(Req r, long uid, long mid) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject x : records.values()) if (x.get("userId").getAsLong() == uid && x.get("memberId").getAsLong() == mid) l.add(x);
        Collections.sort(l, (a, b) -> String.valueOf(str(b, "startTime")).compareTo(String.valueOf(str(a, "startTime"))));
        int start = (int) num(r.p.get("pageStart"), 0), size = (int) num(r.p.get("pageSize"), 50);
        JsonArray a = new JsonArray();
        for (int i = Math.max(start, 0); i < l.size() && i < start + size; i++) a.add(l.get(i));
        return obj("records", a, "totalCount", l.size());
    }

    private JsonObject saveFeedback(Req r, long uid, JsonObject user) {
        if (blank(r.p.get("feedback.feedbackDetail"))) throw new Fail(null, "请先输入反馈内容。");
        long id = ids.incrementAndGet();
        JsonObject f = new JsonObject();
        for (Map.Entry<String, String> e : r.p.entrySet())
            if (e.getKey().startsWith("feedback.") && e.getValue() != null) f.addProperty(e.getKey().substring(9), e.getValue());
        JsonArray imgs = new JsonArray();
        for (String k : new String[]{"imgFirst", "imgSecond", "imgThird"}) {
            String url = saveFile(r, k);
            if (url != null) imgs.add(url);
        }
        put(f, "reportId", id, "userId", uid, "sendName", str(user, "nickName"), "gmtCreate", now(), "gmtModified", now(),
                "feedbackTime", now(), "msgStatus", "0", "imgs", imgs);
        feedbacks.put(id, obj("feedback", f, "replies", new JsonArray()));
        return obj("reportId", id);
    }

    private JsonObject listFeedback(long uid) {
        JsonArray a = new JsonArray();
        List<JsonObject> l = new ArrayList<>(feedbacks.values());
        Collections.reverse(l);
        for (JsonObject item : l) if (item.getAsJsonObject("feedback").get("userId").getAsLong() == uid) a.add(item);
        return obj("feedbacks", a, "totalCount", a.size());
    }

    private JsonObject checkUpgrade(String clientVer) {
        JsonObject best = null;
        JsonArray logs = new JsonArray();
        for (JsonObject rel : releases) {
            if (compareVersions(str(rel, "version"), clientVer) <= 0) continue;
            logs.add(obj("version", str(rel, "version"), "detail", str(rel, "detail")));
            if (best == null || compareVersions(str(rel, "version"), str(best, "version")) > 0) best = rel;
        }
        if (best == null) return obj("update", "false", "version", clientVer);
        return obj("update", "true", "id", releases.indexOf(best) + 1, "version", str(best, "version"), "url", str(best, "url"),
                "forced", first(str(best, "forced"), "false"), "upgradeLogs", logs);
    }

    private static int compareVersions(String a, String b) {
        String[] x = String.valueOf(a).split("\\."), y = String.valueOf(b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long c = (i < x.length ? num(x[i], 0) : 0) - (i < y.length ? num(y[i], 0) : 0);
            if (c != 0) return c > 0 ? 1 : -1;
        }
        return 0;
    }

    private String page(String title, String product) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + product + "</p></body></html>";
    }

    // ---- request reading and helpers ----

    private Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase();
        r.path = ex.getRequestURI().getPath();
        if (r.path.length() > 1 && r.path.endsWith("/")) r.path = r.path.substring(0, r.path.length() - 1);
        form(ex.getRequestURI().getRawQuery(), r.p);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        byte[] body = bo.toByteArray();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        ct = ct == null ? "" : ct;
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
        if (ct.toLowerCase().startsWith("multipart/") && b.find()) {
            multipart(body, b.group(1).trim(), r);
        } else if (body.length > 0) {
            String s = new String(body, StandardCharsets.UTF_8).trim();
            if (ct.toLowerCase().contains("json") || s.startsWith("{") || s.startsWith("[")) {
                r.json = gson.fromJson(s, JsonElement.class);
                if (r.json != null && r.json.isJsonObject()) flatten("", r.json.getAsJsonObject(), r.p);
            } else {
                form(s, r.p);
            }
        }
        r.token = ex.getRequestHeaders().getFirst("authorization");
        if (r.token == null) r.token = r.p.get("authorization");
        return r;
    }

    private static void form(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private static void flatten(String prefix, JsonObject o, Map<String, String> p) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getValue().isJsonObject()) flatten(prefix + e.getKey() + ".", e.getValue().getAsJsonObject(), p);
            else if (e.getValue().isJsonPrimitive()) p.put(prefix + e.getKey(), e.getValue().getAsString());
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        String s = new String(body, StandardCharsets.ISO_8859_1), d = "--" + boundary;
        int i = s.indexOf(d);
        while (i >= 0 && !s.startsWith("--", i + d.length())) {
            int start = i + d.length(), next = s.indexOf(d, start);
            if (next < 0) break;
            String part = s.substring(start, next);
            int h = part.indexOf("\r\n\r\n");
            if (h >= 0) {
                String head = part.substring(0, h);
                byte[] content = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length()).getBytes(StandardCharsets.ISO_8859_1);
                Matcher n = NAME.matcher(head), f = FILE.matcher(head);
                if (n.find()) {
                    if (f.find()) {
                        r.files.put(n.group(1), content);
                        r.fileNames.put(n.group(1), f.group(1));
                    } else {
                        r.p.put(n.group(1), new String(content, StandardCharsets.UTF_8));
                    }
                }
            }
            i = next;
        }
    }

    /** Keeps an uploaded part as a file and returns the URL this server serves it at. */
    private String saveFile(Req r, String field) {
        byte[] data = r.files.get(field);
        if (data == null || data.length == 0) return null;
        String fn = r.fileNames.get(field), ext = fn != null && fn.lastIndexOf('.') >= 0 ? fn.substring(fn.lastIndexOf('.')) : ".png";
        String name = ids.incrementAndGet() + ext.replaceAll("[^.A-Za-z0-9]", "");
        try {
            Files.write(new File(fileDir, name).toPath(), data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return baseUrl() + "/files/" + name;
    }

    private static void copy(Req r, String prefix, JsonObject to, String... keys) {
        for (String k : keys) {
            String v = r.p.get(prefix + k);
            if (blank(v) || "null".equals(v)) continue;
            if (v.matches("-?[1-9]\\d{0,17}|0")) to.addProperty(k, Long.parseLong(v));
            else to.addProperty(k, v);
        }
    }

    private static boolean hasPrefix(Req r, String prefix) {
        for (String k : r.p.keySet()) if (k.startsWith(prefix)) return true;
        return false;
    }

    private static JsonObject fail(String code, String des) {
        return obj("returnCode", "SUCCESS", "resultCode", "FAIL", "errCode", code, "errCodeDes", des);
    }

    private static JsonObject obj(Object... kv) { return put(new JsonObject(), kv); }

    /** Sets name/value pairs; null values are left out. */
    private static JsonObject put(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v != null && !blank(v.toString())) o.addProperty((String) kv[i], v.toString());
        }
        return o;
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    private static long num(String s, long def) {
        try {
            return s == null ? def : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    private static String first(String a, String b) { return blank(a) ? b : a; }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        OutputStream o = ex.getResponseBody();
        o.write(b);
        o.close();
    }
}
