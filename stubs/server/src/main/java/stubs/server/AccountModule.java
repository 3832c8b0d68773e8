/*
 * Routes requests for the account, find-account, online-state and passport hosts to handlers that
 * keep all state in StubServer.store() maps, so each handler sees the others' writes. sendSms
 * stores a code that useSms consumes once, and getPostToken issues a token that useToken spends
 * once. captcha stores the answer that login demands once an account has three failed passwords.
 * getUserInfo stores an rd value that loginToBrowser consumes to set a fresh T cookie. Accounts
 * are created only in newAccount, which numbers the qid from the store's counter and publishes the
 * name and avatar.
 */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the account servers: the app's account API (www.sportsapp.example: log in,
 * register, check account, SMS codes, login captcha, third-party sign-in and binding, post
 * tokens, find password), the find-account API (lottery.example /user/...), the online-state
 * report (match.score-server.example) and the passport api.php (passport.example, https on 443
 * with the self-signed certificate of stubs/server/data, plain http for the browser hand-over),
 * whose fields come packed into "parad" (signatures are not checked).
 * It also keeps the account's security: the bound mobile and the password (bind, change and unbind
 * the mobile, change the password, the safety summary) and the one change of the user name.
 * Accounts live in the store map "accounts" (qid to Account), sessions in "sessions" (the T
 * cookie to qid); each account's name and avatar are copied to "users" (qid to {userName,
 * imageUrl}) for the chat stand-in. An SMS code goes to "sms-codes" (mobile to the latest code,
 * as the phone received it), a captcha answer to "captchas" (its cryptCode cookie to the
 * digits). The 360 account SDK's calls (its QucRpc stand-in) come to passport.example /rpc as
 * plain form fields and sign in to the same accounts. WeChat authorization codes are read from "wx-codes" (code to {openid, nickname,
 * headimgurl, sex}), where whoever plays the WeChat app puts them.
 */
public final class AccountModule implements StubServer.Module {

    static final String ACC = "www.sportsapp.example";
    static final String PAY = "lottery.example";
    static final String LIVE = "match.score-server.example";
    static final String PASSPORT = "passport.example";

    /** The passport models' getParard key. */
    private static final String PARAD_KEY = "YOUR_PASSPORT_PARAM_KEY";
    private static final String KEYSTORE_PASSWORD = "stubpass";
    private static final int FAILURES_BEFORE_CAPTCHA = 3;

    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
    private static final Pattern MD5 = Pattern.compile("[0-9a-f]{32}");
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Seven-segment digits: bit 0 top, then clockwise, bit 6 middle. */
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    /** One user account. */
    public static final class Account {
        public final String qid;
        public String username;
        public String mobile;
        public String email;
        public String imageUrl;
        public String sex;
        public String signature;
        public String address;
        /** The player profile (ProfileModule): centimetres, kilograms, yyyy-MM-dd, position name. */
        public String height;
        public String weight;
        public String birthday;
        public String positions;
        /** srctype (qq, wb, wx) to {uid, nickname}. */
        public final Map<String, String[]> binds = new LinkedHashMap<>();
        final long regtime = System.currentTimeMillis() / 1000;
        String solt;
        String password;
        int failures;

        Account(String qid) {
            this.qid = qid;
            this.username = "360U" + qid;
        }

        void setPassword(String md5) {
            solt = random(8);
            password = md5(solt + md5);
        }

        boolean checkPassword(String md5) {
            return password != null && md5 != null && password.equals(md5(solt + md5));
        }

        boolean hasPassword() {
            return password != null;
        }

        /** The user name may be changed once, while it is still the one given at registration. */
        boolean nameChangeable() {
            return username.equals("360U" + qid);
        }
    }

    @Override
    public void register(StubServer server) {
        StubServer.route(ACC, "/account/login", AccountModule::login);
        StubServer.route(ACC, "/account/register", AccountModule::register);
        StubServer.route(ACC, "/Account/findPwd", AccountModule::findPwd);
        StubServer.route(ACC, "/Account/checkAccount", req -> exists(req.param("account"))
                ? result(210, "该账号已注册") : result(0, ""));
        StubServer.route(ACC, "/Account/send", req -> sendSms(req.param("mobile"), req.param("type")));
        StubServer.route(ACC, "/Mycaptcha/cpatcha", req -> captcha());
        StubServer.route(ACC, "/Account/getPostToken", AccountModule::postToken);
        StubServer.route(ACC, "/Account/bindThirdParty", AccountModule::bindThirdParty);
        StubServer.route(ACC, "/Account/unbindThirdParty", AccountModule::unbindThirdParty);
        StubServer.route(ACC, "/Account/userSafety", withUser(AccountModule::userSafety));
        StubServer.route(ACC, "/Account/bindMoblie", withToken((req, me) -> changeMobile(req, me, true)));
        StubServer.route(ACC, "/Account/modifyMoblie", withToken((req, me) -> changeMobile(req, me, false)));
        StubServer.route(ACC, "/Account/unbindMoblie", withToken(AccountModule::unbindMobile));
        StubServer.route(ACC, "/Account/modifyPwd", withToken(AccountModule::modifyPwd));
        StubServer.route(ACC, "/Account/modifyName", withToken(AccountModule::modifyName));
        StubServer.route(PAY, "/user/sendverifycode", req -> sendSms(req.param("Mobile"), "find"));
        StubServer.route(PAY, "/user/queryaccount", req -> {
            if (!useSms(req.param("Mobile"), req.param("VerifyCode"))) {
                return result(203, "验证码错误");
            }
            Account a = byMobile(req.param("Mobile"));
            JSONArray names = new JSONArray();
            if (a != null) {
                names.add(a.username);
            }
            return result(0, "", names);
        });
        StubServer.route(PAY, "/user/qaccountbymail", req -> {
            JSONArray names = new JSONArray();
            for (Account a : accounts().values()) {
                if (a.email != null && a.email.equalsIgnoreCase(req.param("Mail"))) {
                    names.add(a.username);
                }
            }
            return result(0, "", names);
        });
        StubServer.route(LIVE, "/bmlivefollow/userdeviceonline", req -> {
            Account a = sessionAccount(req);
            StubServer.store().map("online").put(req.param("dno"), obj("qid", a == null ? null : a.qid, "st", req.param("st")));
            return Response.json(obj("result_code", 9999, "message", "ok"));
        });
        StubServer.route(PASSPORT, "/api.php", AccountModule::passport);
        StubServer.route(PASSPORT, "/rpc", AccountModule::rpc);
        try (InputStream in = Files.newInputStream(Paths.get("stubs/server/data/passport.p12"))) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            StubServer.addHttps(PASSPORT, context);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The account of the request's session (Cookie T, else the ct field), or null. */
    public static Account sessionAccount(Request req) {
        String t = session(req);
        String qid = t == null ? null : StubServer.store().<String, String>map("sessions").get(t);
        return qid == null ? null : account(qid);
    }

    private static String session(Request req) {
        return req.cookie("T") != null ? req.cookie("T") : req.param("ct");
    }

    public static Account account(String qid) {
        return accounts().get(qid);
    }

    /** The answer to a request whose session is missing or unknown: the app logs out. */
    public static Response expired() {
        return result(-1, "登录已失效，请重新登录");
    }

    /** Answers a request for the account of its session. */
    interface UserHandler {
        Response handle(Request req, Account me) throws Exception;
    }

    /** The handler, for the account of the session; an unknown session logs out. */
    static StubServer.Handler withUser(UserHandler h) {
        return req -> {
            Account me = sessionAccount(req);
            return me == null ? expired() : h.handle(req, me);
        };
    }

    /** withUser, for writes that spend a post token. */
    static StubServer.Handler withToken(UserHandler h) {
        return withUser((req, me) -> useToken(req, me) ? h.handle(req, me) : result(230, "token无效，请重试"));
    }

    /** Takes the post token of the request (from getPostToken) for the session's account. */
    public static boolean useToken(Request req, Account a) {
        String token = req.param("token");
        return token != null && a.qid.equals(StubServer.store().<String, String>map("post-tokens").remove(token));
    }

    private static Map<String, Account> accounts() {
        return StubServer.store().map("accounts");
    }

    private static Response login(Request req) {
        Account a = byAccount(req.param("account"));
        if (a == null) {
            return result(202, "账号或密码错误");
        }
        if (a.failures >= FAILURES_BEFORE_CAPTCHA) {
            if (empty(req.param("code"))) {
                return result(100100, "请输入验证码");
            }
            String answer = req.param("cryptCode") == null ? null
                    : StubServer.store().<String, String>map("captchas").remove(req.param("cryptCode"));
            if (!req.param("code").equals(answer)) {
                return result(100101, "验证码错误");
            }
        }
        if (!a.checkPassword(req.param("password"))) {
            a.failures++;
            return a.failures >= FAILURES_BEFORE_CAPTCHA ? result(100100, "账号或密码错误，请输入验证码")
                    : result(202, "账号或密码错误");
        }
        a.failures = 0;
        return loggedIn(a, null, newSession(a));
    }

    private static Response register(Request req) {
        String mobile = req.param("mobile");
        if (!matches(MOBILE, mobile) || !matches(MD5, req.param("password"))) {
            return result(201, "参数错误");
        }
        if (byMobile(mobile) != null) {
            return result(210, "该手机号已注册");
        }
        if (!useSms(mobile, req.param("code"))) {
            return result(203, "验证码错误");
        }
        Account a = newAccount();
        a.mobile = mobile;
        a.setPassword(req.param("password"));
        return loggedIn(a, null, newSession(a));
    }

    private static Response findPwd(Request req) {
        Account a = byMobile(req.param("mobile"));
        if (a == null) {
            return result(211, "该手机号尚未注册");
        }
        if (!matches(MD5, req.param("password"))) {
            return result(201, "参数错误");
        }
        if (!useSms(a.mobile, req.param("code"))) {
            return result(203, "验证码错误");
        }
        a.setPassword(req.param("password"));
        a.failures = 0;
        return loggedIn(a, null, newSession(a));
    }

    private static Response sendSms(String mobile, String type) {
        if (!matches(MOBILE, mobile)) {
            return result(201, "手机号格式不正确");
        }
        if (empty(type)) {
            return result(201, "参数错误");
        }
        String code = String.valueOf(100000 + RANDOM.nextInt(900000));
        StubServer.store().<String, String>map("sms-codes").put(mobile, code);
        return result(0, "验证码已发送");
    }

    /** True once for the latest code sent to the mobile. */
    private static boolean useSms(String mobile, String code) {
        Map<String, String> codes = StubServer.store().map("sms-codes");
        return code != null && mobile != null && code.equals(codes.get(mobile)) && codes.remove(mobile) != null;
    }

    private static Response captcha() throws IOException {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(RANDOM.nextInt(10));
        }
        BufferedImage img = new BufferedImage(24 * code.length() + 8, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(Color.DARK_GRAY);
        for (int i = 0; i < code.length(); i++) {
            int x = 6 + 24 * i;
            int y = 5;
            int[][] seg = {{x + 2, y, 12, 3}, {x + 14, y + 2, 3, 13}, {x + 14, y + 15, 3, 13},
                    {x + 2, y + 26, 12, 3}, {x, y + 15, 3, 13}, {x, y + 2, 3, 13}, {x + 2, y + 13, 12, 3}};
            for (int k = 0; k < 7; k++) {
                if ((SEGMENTS[code.charAt(i) - '0'] >> k & 1) != 0) {
                    g.fillRect(seg[k][0], seg[k][1], seg[k][2], seg[k][3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        String crypt = random(16);
        StubServer.store().<String, String>map("captchas").put(crypt, code.toString());
        return Response.bytes(png.toByteArray(), "image/png").cookie("cryptCode", crypt).cookie("capStyle", "1");
    }

    private static Response postToken(Request req) {
        Account a = sessionAccount(req);
        if (a == null) {
            return expired();
        }
        String token = random(16);
        StubServer.store().<String, String>map("post-tokens").put(token, a.qid);
        return result(0, "", token);
    }

    private static Response bindThirdParty(Request req) {
        String srctype = req.param("srctype");
        if (!Arrays.asList("qq", "wb", "wx").contains(srctype)) {
            return result(201, "参数错误");
        }
        String uid = req.param("uid");
        String nickname = req.param("nickname");
        String img = req.param("img");
        String sex = req.param("sex");
        if (req.param("srccode") != null) {
            Map<String, String> wx = StubServer.store().<String, Map<String, String>>map("wx-codes")
                    .remove(req.param("srccode"));
            if (wx == null) {
                return result(204, "授权已失效，请重新授权");
            }
            uid = wx.get("openid");
            nickname = wx.get("nickname");
            img = wx.get("headimgurl");
            sex = wx.get("sex");
        }
        if (empty(uid)) {
            return result(201, "参数错误");
        }
        Account owner = byBind(srctype, uid);
        if ("bind".equals(req.param("scene"))) {
            Account me = sessionAccount(req);
            if (me == null) {
                return expired();
            }
            if (!useToken(req, me)) {
                return result(230, "token无效，请重试");
            }
            if (owner != null && owner != me) {
                return result(220, "该账号已绑定其他用户");
            }
            me.binds.put(srctype, new String[] {uid, nickname});
            return loggedIn(me, srctype, session(req));
        }
        if (owner == null) {
            owner = newAccount();
            owner.imageUrl = img;
            publish(owner);
            owner.sex = sex;
            owner.binds.put(srctype, new String[] {uid, nickname});
        }
        return loggedIn(owner, srctype, newSession(owner));
    }

    private static Response unbindThirdParty(Request req) {
        Account me = sessionAccount(req);
        if (me == null) {
            return expired();
        }
        if (!useToken(req, me)) {
            return result(230, "token无效，请重试");
        }
        return me.binds.remove(req.param("src")) == null ? result(221, "尚未绑定该账号") : result(0, "");
    }

    /**
     * UserSafetyModle: the bound mobile, the bound accounts' nicknames, pflag (a password is set),
     * mflag (a mobile is bound).
     */
    private static Response userSafety(Request req, Account me) {
        JSONObject v = obj("mobile", me.mobile == null ? "" : me.mobile);
        for (String type : new String[] {"wx", "wb", "qq"}) {
            String[] bind = me.binds.get(type);
            v.put(type, bind == null ? "" : empty(bind[1]) ? "已绑定" : bind[1]);
        }
        v.put("pflag", me.hasPassword() ? 1 : 0);
        v.put("mflag", me.mobile == null ? 0 : 1);
        return result(0, "", v);
    }

    /**
     * bindMoblie: a mobile and a first password for an account that has none (a third-party
     * sign-in); modifyMoblie: a new mobile, proven by the account's password. Both need the SMS
     * code sent to the new mobile.
     */
    private static Response changeMobile(Request req, Account me, boolean bind) {
        String mobile = req.param("mobile");
        if (!matches(MOBILE, mobile) || !matches(MD5, req.param("password"))) {
            return result(201, "参数错误");
        }
        if (byMobile(mobile) != null) {
            return result(210, "该手机号已注册");
        }
        if (bind && me.hasPassword()) {
            return result(212, "已设置密码，请修改绑定手机");
        }
        if (!bind && !me.checkPassword(req.param("password"))) {
            return result(202, "密码错误");
        }
        if (!useSms(mobile, req.param("code"))) {
            return result(203, "验证码错误");
        }
        me.mobile = mobile;
        if (bind) {
            me.setPassword(req.param("password"));
        }
        return result(0, "");
    }

    private static Response unbindMobile(Request req, Account me) {
        if (me.mobile == null) {
            return result(213, "尚未绑定手机");
        }
        me.mobile = null;
        return result(0, "");
    }

    private static Response modifyPwd(Request req, Account me) {
        if (!matches(MD5, req.param("newPassword"))) {
            return result(201, "参数错误");
        }
        if (!me.checkPassword(req.param("oldPassword"))) {
            return result(202, "原密码错误");
        }
        me.setPassword(req.param("newPassword"));
        return result(0, "");
    }

    private static Response modifyName(Request req, Account me) {
        if (!me.nameChangeable()) {
            return result(240, "用户名仅可修改一次");
        }
        String name = req.param("userName");
        if (empty(name) || exists(name)) {
            return result(210, "该用户名已存在");
        }
        me.username = name;
        publish(me);
        return result(0, "");
    }

    /** Copies the account's name and avatar to the store map "users". */
    static void publish(Account a) {
        StubServer.store().map("users").put(a.qid, obj("userName", a.username, "imageUrl", a.imageUrl));
    }

    // passport api.php: the method and its fields travel DES-packed in "parad".
    private static Response passport(Request req) throws Exception {
        Map<String, String> f = parad(req.param("parad"), PARAD_KEY);
        if (f == null) {
            return fail(1001, "参数错误");
        }
        String method = f.get("method");
        if ("CommonAccount.loginToBrowser".equals(method)) {
            f.put("destUrl", URLDecoder.decode(f.getOrDefault("destUrl", ""), StandardCharsets.UTF_8));
            f.put("rd", URLDecoder.decode(f.getOrDefault("rd", ""), StandardCharsets.UTF_8));
        }
        if ("CommonAccount.checkAccountExist".equals(method)) {
            String name = f.get("account");
            if (!exists(name)) {
                return fail(0, "");
            }
            JSONObject res = errno(1037, "该账号已存在");
            JSONArray free = new JSONArray();
            for (int n = 1; free.size() < 3; n++) {
                if (!exists(name + n)) {
                    free.add(name + n);
                }
            }
            res.put("data", free);
            return Response.json(res);
        }
        if ("CommonAccount.loginToBrowser".equals(method)) {
            String qid = StubServer.store().<String, String>map("passport-rd").remove(f.get("rd"));
            Response res = Response.text("").status(302).header("Location", f.get("destUrl"));
            return qid == null ? res : res.cookie("T", newSession(account(qid)));
        }
        Account me = sessionAccount(req);
        if (me == null) {
            return fail(1003, "请先登录");
        }
        switch (String.valueOf(method)) {
            case "UserIntf.modifyUserName":
                if (!me.nameChangeable()) {
                    return fail(5019, "用户名已设置，不能修改");
                }
                if (empty(f.get("username")) || exists(f.get("username"))) {
                    return fail(1037, "该用户名已存在");
                }
                me.username = f.get("username");
                publish(me);
                return fail(0, "");
            case "CommonAccount.modifyUserCustomInfo":
                if (!me.qid.equals(f.get("qid"))) {
                    return fail(1003, "请先登录");
                }
                JSONObject fields = JSON.parseObject(f.get("fields_data"));
                if (fields.containsKey("sign")) {
                    me.signature = fields.getString("sign");
                }
                if (fields.containsKey("address")) {
                    me.address = fields.getString("address");
                }
                return fail(0, "");
            case "CommonAccount.getUserInfo":
                String rd = random(16);
                StubServer.store().<String, String>map("passport-rd").put(rd, me.qid);
                JSONObject res = errno(0, "");
                res.put("data", obj("qid", me.qid, "username", me.username, "rd", rd));
                return Response.json(res);
            default:
                return fail(1000, "不支持的方法");
        }
    }

    /**
     * The 360 account SDK's RPC (QucRpc): sendSmsCode, login, register (a mobile with its SMS code,
     * or by an uplink SMS the phone sent, or an e-mail) and findAccountPwd, answered with errno and
     * errmsg; a sign-in also carries the account as "user" and sets the Q and T cookies.
     */
    private static Response rpc(Request req) {
        String account = req.param("account");
        Account a;
        switch (String.valueOf(req.param("method"))) {
            case "CommonAccount.sendSmsCode":
                if (!matches(MOBILE, account)) {
                    return fail(1105, "手机号格式不正确");
                }
                sendSms(account, req.param("condition"));
                return fail(0, "");
            case "CommonAccount.login":
                a = byAccount(account);
                if (a == null) {
                    a = byEmail(account);
                }
                if (a == null || !a.checkPassword(req.param("password"))) {
                    return fail(5009, "账号或密码错误");
                }
                return rpcUser(a);
            case "CommonAccount.register":
                boolean email = account != null && account.contains("@");
                if (!email && !matches(MOBILE, account) || !matches(MD5, req.param("password"))) {
                    return fail(1001, "参数错误");
                }
                if (exists(account) || byEmail(account) != null) {
                    return fail(1037, "该账号已注册");
                }
                if (req.param("smscode") != null && !useSms(account, req.param("smscode"))) {
                    return fail(1351, "验证码错误");
                }
                a = newAccount();
                if (email) {
                    a.email = account;
                } else {
                    a.mobile = account;
                }
                a.setPassword(req.param("password"));
                return rpcUser(a);
            case "CommonAccount.findAccountPwd":
                a = byMobile(account);
                if (a == null) {
                    return fail(1660, "该手机号尚未注册");
                }
                if (!matches(MD5, req.param("newpwd"))) {
                    return fail(1001, "参数错误");
                }
                if (!useSms(account, req.param("smscode"))) {
                    return fail(1351, "验证码错误");
                }
                a.setPassword(req.param("newpwd"));
                a.failures = 0;
                return rpcUser(a);
            default:
                return fail(1000, "不支持的方法");
        }
    }

    private static Response rpcUser(Account a) {
        JSONObject res = errno(0, "");
        JSONObject user = obj("qid", a.qid, "username", a.username, "nickname", a.username,
                "loginemail", a.email == null ? "" : a.email, "head_flag", a.imageUrl == null ? 0 : 1,
                "head_pic", a.imageUrl == null ? "" : a.imageUrl, "secemail", a.email == null ? "" : a.email);
        if (a.mobile != null) {
            user.put("secmobile", obj("zone", "86", "number", a.mobile));
        }
        res.put("user", user);
        return Response.json(res).cookie("Q", random(16)).cookie("T", newSession(a));
    }

    /** The fields packed by the app's StringUtil.getParard with that key, or null if they do not decrypt. */
    static Map<String, String> parad(String parad, String paradKey) {
        if (parad == null) {
            return null;
        }
        try {
            byte[] key = Arrays.copyOf(paradKey.getBytes(StandardCharsets.UTF_8), 8);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)),
                    new IvParameterSpec(key));
            String plain = new String(cipher.doFinal(Base64.getDecoder().decode(parad)), StandardCharsets.UTF_8);
            Map<String, String> fields = new LinkedHashMap<>();
            for (String pair : plain.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            return fields;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private static Response loggedIn(Account a, String srctype, String session) {
        JSONObject v = new JSONObject(true);
        v.put("qid", a.qid);
        v.put("username", a.username);
        v.put("imageUrl", a.imageUrl);
        String type = srctype != null ? srctype : a.binds.isEmpty() ? null : a.binds.keySet().iterator().next();
        if (type != null) {
            v.put("bind", obj("srctype", type, "nickname", a.binds.get(type)[1]));
        }
        v.put("status", 1);
        v.put("regtime", String.valueOf(a.regtime));
        return result(0, "", v).cookie("T", session);
    }

    private static String newSession(Account a) {
        String t = random(16);
        StubServer.store().<String, String>map("sessions").put(t, a.qid);
        return t;
    }

    private static Account newAccount() {
        Account a = new Account(String.valueOf(2000000000L + StubServer.store().nextId("qid")));
        accounts().put(a.qid, a);
        publish(a);
        return a;
    }

    private static boolean exists(String account) {
        return byAccount(account) != null;
    }

    /** The account signed in by that mobile or, failing that, by that user name. */
    private static Account byAccount(String account) {
        Account a = byMobile(account);
        return a != null ? a : byName(account);
    }

    private static Account byMobile(String mobile) {
        for (Account a : accounts().values()) {
            if (a.mobile != null && a.mobile.equals(mobile)) {
                return a;
            }
        }
        return null;
    }

    private static Account byName(String name) {
        for (Account a : accounts().values()) {
            if (a.username.equals(name)) {
                return a;
            }
        }
        return null;
    }

    private static Account byEmail(String email) {
        for (Account a : accounts().values()) {
            if (a.email != null && a.email.equalsIgnoreCase(email)) {
                return a;
            }
        }
        return null;
    }

    private static Account byBind(String srctype, String uid) {
        for (Account a : accounts().values()) {
            if (a.binds.containsKey(srctype) && a.binds.get(srctype)[0].equals(uid)) {
                return a;
            }
        }
        return null;
    }

    static Response result(int code, String message) {
        return result(code, message, null);
    }

    static Response result(int code, String message, Object value) {
        JSONObject o = new JSONObject(true);
        o.put("xCode", code);
        o.put("xMessage", message);
        if (value != null) {
            o.put("xValue", value);
        }
        return Response.json(o);
    }

    private static Response fail(int code, String message) {
        return Response.json(errno(code, message));
    }

    private static JSONObject errno(int code, String message) {
        JSONObject o = new JSONObject(true);
        o.put("errno", code);
        o.put("errmsg", message);
        return o;
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static boolean matches(Pattern p, String s) {
        return s != null && p.matcher(s).matches();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String random(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
