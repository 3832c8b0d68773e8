package stubs.server;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.server.AccountModule.Account;

/**
 * Stands in for the profile and settings servers: the user's profile on www.sportsapp.example
 * (/Account/userInfo for the Me tab, /qiubanplayer/getPlayerBaseTeamInfo for the edit screen, sex,
 * avatar upload, height, weight, birthday and favourite position), and on match.sportsapp.example
 * the feedback box and the version check, whose APK is served from download.example/app/.
 * Profile fields live on the account stand-in's accounts (store map "accounts"); avatars are
 * uploads of images.example. The post, follow and fan counts of the Me tab are the posts
 * stand-in's; the nickname in the team from the team stand-in's "teams" (its public
 * members map, qid to an object with a public nickInTeam). Feedback is kept in the store list
 * "feedback"; the offered version in the map "version" (the keys of VersionModel), its APK bytes
 * in "apks" (file name to bytes).
 */
final class ProfileModule implements StubServer.Module {

    static final String DB = "match.sportsapp.example";
    static final String DOWNLOAD = "download.example";
    /** The app's assign_postion list: changeSpecialPositions sends a 1-based index into it. */
    static final List<String> POSITIONS = Arrays.asList("门将", "左后卫", "中后卫", "右后卫", "后腰", "左前卫",
            "中场", "右前卫", "前腰", "边锋", "前锋");
    private static final String[] SEXES = {"男", "女", "保密"};
    private static final String APK = "zqb_1.1.apk";
    private static final Pattern NUMBER = Pattern.compile("[1-9]\\d{0,2}");
    private static final int FEEDBACK_OK = 9999;

    @Override
    public void register(StubServer server) {
        StubServer.store().seed(() -> {
            Map<String, Object> v = StubServer.store().map("version");
            v.put("version", 2);
            v.put("versionName", "1.1");
            v.put("update_content", "1.1版本：球队资料页全新改版，修复已知问题。");
            v.put("force_upgrade", 0);
            v.put("url", "http://" + DOWNLOAD + "/app/" + APK);
            v.put("apk", APK);
            v.put("upgrade_percent", 100);
            StubServer.store().<String, byte[]>map("apks").put(APK, apk("1.1"));
        });
        String acc = AccountModule.ACC;
        StubServer.route(acc, "/Account/userInfo", AccountModule.withUser(ProfileModule::userInfo));
        StubServer.route(acc, "/qiubanplayer/getPlayerBaseTeamInfo", ProfileModule::teamUserInfo);
        StubServer.route(acc, "/Account/modifySex", AccountModule.withToken(ProfileModule::modifySex));
        StubServer.route(acc, "/Account/uploadImg", AccountModule.withToken(ProfileModule::uploadImg));
        StubServer.route(acc, "/qiubanplayer/changeHeight", AccountModule.withUser((req, me) ->
                change(NUMBER.matcher(str(req.param("height"))).matches(), () -> me.height = req.param("height"))));
        StubServer.route(acc, "/qiubanplayer/changeWeight", AccountModule.withUser((req, me) ->
                change(NUMBER.matcher(str(req.param("weight"))).matches(), () -> me.weight = req.param("weight"))));
        StubServer.route(acc, "/qiubanplayer/changebirthday", AccountModule.withUser((req, me) ->
                change(age(req.param("birthday")) >= 0, () -> me.birthday = req.param("birthday"))));
        StubServer.route(acc, "/qiubanplayer/changeSpecialPositions", AccountModule.withUser((req, me) -> {
            int i = NUMBER.matcher(str(req.param("specialPositions"))).matches()
                    ? Integer.parseInt(req.param("specialPositions")) : 0;
            return change(i >= 1 && i <= POSITIONS.size(), () -> me.positions = POSITIONS.get(i - 1));
        }));
        StubServer.route(DB, "/bmlivefollow/feedback", ProfileModule::feedback);
        StubServer.route(DB, "/bmliveapi/checkversion", req -> Response.json(StubServer.store().map("version")));
        StubServer.routePrefix(DOWNLOAD, "/app/", req -> {
            byte[] data = StubServer.store().<String, byte[]>map("apks").get(req.path().substring(5));
            return data == null ? Response.notFound() : Response.bytes(data, "application/vnd.android.package-archive");
        });
    }

    /** group UserInfoModel (no envelope): the Me tab's card, with the counts of the posts stand-in. */
    private static Response userInfo(Request req, Account me) {
        JSONObject o = PostsModule.userCard(me.qid, me.qid);
        o.put("sex", sex(me));
        int age = age(me.birthday);
        o.put("baseinfo", AccountModule.obj("height", str(me.height), "weight", str(me.weight),
                "age", age < 0 ? "" : String.valueOf(age), "specialPositions", str(me.positions)));
        return Response.json(o);
    }

    /** AccountTeamInfoModel (xCode at the top level, 1007 = not signed in). */
    private static Response teamUserInfo(Request req) {
        Account me = AccountModule.sessionAccount(req);
        JSONObject o = new JSONObject(true);
        if (me == null) {
            o.put("xCode", 1007);
            o.put("xMessage", "请先登录");
            return Response.json(o);
        }
        o.put("xCode", 0);
        o.put("xMessage", "");
        o.put("qid", me.qid);
        o.put("userName", me.username);
        o.put("imageUrl", str(me.imageUrl));
        o.put("sex", sex(me));
        o.put("nFlag", me.nameChangeable() ? 1 : 0);
        o.put("nickInTeam", nickInTeam(me.qid));
        o.put("specialPositions", str(me.positions));
        o.put("height", str(me.height));
        o.put("weight", str(me.weight));
        o.put("birthday", str(me.birthday));
        return Response.json(o);
    }

    /** sex: 1 male, 2 female, 3 secret. */
    private static Response modifySex(Request req, Account me) {
        int i = Arrays.asList("1", "2", "3").indexOf(req.param("sex"));
        if (i < 0) {
            return AccountModule.result(201, "参数错误");
        }
        me.sex = SEXES[i];
        return AccountModule.result(0, "修改成功");
    }

    /** UpdateHeadImageModel: the file part "img" becomes the avatar, served back by URL. */
    private static Response uploadImg(Request req, Account me) {
        Request.Part img = req.part("img");
        if (img == null || img.fileName == null || img.bytes.length == 0) {
            return AccountModule.result(201, "请选择图片");
        }
        me.imageUrl = StubServer.saveUpload(img.bytes, img.fileName);
        AccountModule.publish(me);
        return AccountModule.result(0, "修改成功", AccountModule.obj("imageUrl", me.imageUrl));
    }

    /** The Change*Model answer: the message is shown whatever the code. */
    private static Response change(boolean valid, Runnable store) {
        if (!valid) {
            return AccountModule.result(201, "参数错误");
        }
        store.run();
        return AccountModule.result(0, "修改成功");
    }

    /** FeedBackModel: 9999 once the message is kept. */
    private static Response feedback(Request req) {
        JSONObject answer = new JSONObject(true);
        if (str(req.param("msg")).trim().isEmpty()) {
            answer.put("result_code", 1);
            answer.put("message", "反馈内容不能为空");
            return Response.json(answer);
        }
        Map<String, String> kept = new LinkedHashMap<>();
        for (String key : new String[] {"msg", "contact", "ver", "addr"}) {
            kept.put(key, req.param(key));
        }
        StubServer.store().list("feedback").add(kept);
        answer.put("result_code", FEEDBACK_OK);
        answer.put("message", "感谢您的反馈");
        return Response.json(answer);
    }

    /** The label the app shows: 男, 女, 保密, or 未知 while unset (sign-ins give 男/女 or m/f). */
    private static String sex(Account a) {
        String s = str(a.sex);
        if (s.equals("m") || s.equals("男")) {
            return "男";
        }
        if (s.equals("f") || s.equals("女")) {
            return "女";
        }
        return s.equals("保密") ? "保密" : "未知";
    }

    /** Whole years since a yyyy-MM-dd birthday; -1 if unset, malformed or in the future. */
    private static int age(String birthday) {
        try {
            LocalDate born = LocalDate.parse(str(birthday));
            return born.isAfter(LocalDate.now()) ? -1 : Period.between(born, LocalDate.now()).getYears();
        } catch (DateTimeParseException e) {
            return -1;
        }
    }

    private static String nickInTeam(String qid) {
        for (Object team : StubServer.store().map("teams").values()) {
            try {
                Object member = ((Map<?, ?>) team.getClass().getField("members").get(team)).get(qid);
                if (member != null) {
                    return str((String) member.getClass().getField("nickInTeam").get(member));
                }
            } catch (ReflectiveOperationException | ClassCastException e) {
                return "";
            }
        }
        return "";
    }

    /** A small zip standing for the APK of that version. */
    private static byte[] apk(String versionName) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("assets/version.txt"));
            zip.write(versionName.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }
}
