/*
 * Drives account, profile, avatar, mobile-binding, feedback, version-check and cache-clearing
 * requests end to end through JobRunner, DownloadJob and the models' own parameter builders
 * against StubServer. setUp starts the server, gives the engine the application context and
 * registers the sessions list with JobRunner.keepSessions. signIn then takes the newest entry of
 * that list as the session every later load sends, and tearDown clears it. Each account change
 * fetches a fresh post token through token() first, and some checks read StubServer.store()
 * directly.
 */
package com.qihoo.lotterymate.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qihoo.lotterymate.api.DataCleanManager;
import com.qihoo.lotterymate.api.ServerUri;
import com.qihoo.lotterymate.group.model.UserInfoModel;
import com.qihoo.lotterymate.model.account.AccountCommenModel;
import com.qihoo.lotterymate.model.account.AccountTokenModel;
import com.qihoo.lotterymate.model.account.LoginModel;
import com.qihoo.lotterymate.model.account.UpdateHeadImageModel;
import com.qihoo.lotterymate.model.account.UserSafetyModle;
import com.qihoo.lotterymate.server.ServerApplication;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.job.JobRunner;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.utils.HttpUtil;
import com.qihoo.lotterymate.utils.MD5Tool;

import android.content.Context;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.StubServer;

/** The profile and settings requests through the app's engine, models and request builders. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /**
     * Filled by JobRunner once handed to keepSessions; JUnit builds a new instance per test, so
     * each test starts with an empty list.
     */
    private final List<String> sessions = new ArrayList<>();

    @Before
    public void setUp() {
        StubServer.start();
        ServerApplication.setContext(RuntimeEnvironment.getApplication());
        JobRunner.keepSessions(sessions);
    }

    @After
    public void tearDown() {
        JobRunner.useSession(null);
    }

    @Test
    public void profileChangesComeBackOnTheNextRead() throws Exception {
        signIn("qq-profile");
        // The height parameters come from the model's own builder; xCode 0 is required before the
        // value is read back.
        assertEquals(0, ((ChangeHeightModel) run(ServerUri.COMMIT_CHANGE_HEIGHT, new ChangeHeightModel(),
                ChangeHeightModel.formatRequestParams("182"))).getXCode());
        // Position code 11 is sent here and read back below by its name 前锋.
        run(ServerUri.COMMIT_CHANGE_POSITION, new ChangePositionModel(), ChangePositionModel.formatRequestParams("11"));
        // Sex goes out as code 2 and returns as 女; like every account change, it carries a freshly
        // fetched token.
        assertEquals(0, ((AccountCommenModel) JobRunner.load(ServerUri.QUERY_ACCOUNT_MODIFY_SEX, new AccountCommenModel(),
                "sex", "2", "token", token())).getCode());

        AccountTeamInfoModel info = (AccountTeamInfoModel) JobRunner.load(ServerUri.QUERY_ACCOUNT_TEAM_USERINFO,
                new AccountTeamInfoModel());
        assertEquals("182", info.getHeight());
        assertEquals("前锋", info.getSpecialPositions());
        assertEquals("女", info.getSex());
        // The user card is a second read path; its name and height must agree with the team info.
        UserInfoModel card = (UserInfoModel) JobRunner.load(ServerUri.QUERY_ACCOUNT_USERINFO, new UserInfoModel());
        assertEquals(info.getUsername(), card.getUserName());
        assertEquals("182", card.getBaseInfo().getHeight());
    }

    @Test
    public void uploadedAvatarIsServedBackByUrl() throws Exception {
        signIn("qq-avatar");
        File crop = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.jpg");
        // A few bytes written as the cropped image; the same bytes must come back from the
        // returned URL.
        byte[] image = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        Files.write(crop.toPath(), image);
        // The FileInfo sends the file under the field img, with the token map as the other
        // parameters.
        UpdateHeadImageModel uploaded = (UpdateHeadImageModel) JobRunner.run(new DownloadJob(null,
                ServerUri.QUERY_ACCOUNT_UPLOAD_AVATAR, new UpdateHeadImageModel(), new DownloadJob.FileInfo("img", crop),
                tokenParams()));
        assertEquals(0, uploaded.getCode());
        String url = uploaded.getValue().getImageUrl();
        assertArrayEquals(image, download(url));
        // The team info now points to the same URL as the upload reply.
        assertEquals(url, ((AccountTeamInfoModel) JobRunner.load(ServerUri.QUERY_ACCOUNT_TEAM_USERINFO,
                new AccountTeamInfoModel())).getImageUrl());
    }

    @Test
    public void bindMobileChangePasswordThenUnbind() throws Exception {
        signIn("qq-mobile");
        // pflag 0: a QQ sign-in has set no password yet.
        assertEquals(0, safety().getPflag());
        // Type 1 asks for a verification SMS; code() then reads the issued code straight from the
        // store.
        sms("13900000001", "1");
        assertEquals(0, ((AccountCommenModel) JobRunner.load(ServerUri.QUERY_ACCOUNT_BIND_MOBILE, new AccountCommenModel(),
                "mobile", "13900000001", "password", MD5Tool.md5("first1"), "code", code("13900000001"),
                "token", token())).getCode());
        UserSafetyModle.SafetyValue bound = safety();
        assertEquals("13900000001", bound.getMobile());
        // Binding with a password sets both the password flag and the mobile flag.
        assertEquals(1, bound.getPflag());
        assertEquals(1, bound.getMflag());

        AccountCommenModel wrong = (AccountCommenModel) JobRunner.load(ServerUri.QUERY_ACCOUNT_MODIFY_PWD,
                new AccountCommenModel(), "oldPassword", MD5Tool.md5("other"), "newPassword", MD5Tool.md5("second2"),
                "token", token());
        // A wrong old password is refused with this message and leaves first1 in place.
        assertEquals("原密码错误", wrong.getMessage());
        JobRunner.load(ServerUri.QUERY_ACCOUNT_MODIFY_PWD, new AccountCommenModel(), "oldPassword", MD5Tool.md5("first1"),
                "newPassword", MD5Tool.md5("second2"), "token", token());
        // Signing in by mobile with the new password proves both the binding and the change.
        assertEquals(0, ((LoginModel) run(ServerUri.QUERY_ACCOUNT_LOGIN, new LoginModel(),
                LoginModel.getParams("13900000001", MD5Tool.md5("second2"), null, null, null))).getCode());

        assertEquals(0, ((AccountCommenModel) JobRunner.load(ServerUri.QUERY_ACCOUNT_UNBIND_MOBILE, new AccountCommenModel(),
                "token", token())).getCode());
        assertEquals(0, safety().getMflag());
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        FeedBackModel.ReqeustData data = new FeedBackModel.ReqeustData();
        data.mMsg = "比赛列表加载太慢 VerName:1.0 Tel:13900000002";
        data.mAddr = "127.0.0.1";
        data.mContact = "13900000002";
        FeedBackModel sent = (FeedBackModel) run(ServerUri.URL_FEEDBACK, new FeedBackModel(),
                FeedBackModel.formatRequestParms(data));
        // The feedback reply is checked for 9999, unlike the 0 the account models return.
        assertEquals(9999, sent.mResultCode);
        List<Map<String, String>> kept = StubServer.store().list("feedback");
        // The last stored entry is taken, as the feedback list may already hold others.
        assertEquals(data.mMsg, kept.get(kept.size() - 1).get("msg"));
    }

    @Test
    public void aNewerVersionIsOfferedWithItsApk() throws Exception {
        VersionModel version = (VersionModel) JobRunner.load(ServerUri.URL_VERSION_CHECK, new VersionModel());
        Context app = RuntimeEnvironment.getApplication();
        // The offered version code must be strictly greater than the installed one.
        assertTrue(version.getVersion() > app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
        byte[] apk = download(HttpUtil.appendAppParamsToUrl(version.getLink()));
        // An APK is a ZIP file, whose first two bytes are P and K; ISO-8859-1 turns each byte into
        // one character.
        assertEquals("PK", new String(apk, 0, 2, "ISO-8859-1"));
    }

    @Test
    public void clearingTheCacheEmptiesBothCacheFolders() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The nested image/fresco folder means the clean-up must remove subfolders too, not only
        // files.
        File image = new File(app.getExternalCacheDir(), "image/fresco/a.cnt");
        image.getParentFile().mkdirs();
        Files.write(image.toPath(), new byte[] {1});
        File log = new File(app.getCacheDir(), "log.txt");
        Files.write(log.toPath(), new byte[] {2});

        DataCleanManager.cleanApplicationData(app);

        assertEquals(0, app.getExternalCacheDir().list().length);
        // Both folders must be left with no entries at all, including the image subfolder.
        assertEquals(0, app.getCacheDir().list().length);
    }

    /** Signs in through a QQ identity (no password yet) and sends its session from then on. */
    private void signIn(String uid) throws Exception {
        // Each test passes its own uid, and the sign-in itself sends no session.
        LoginModel login = (LoginModel) JobRunner.load(ServerUri.QUERY_ACCOUNT_BIND_THIRD_PARTY, new LoginModel(),
                "srctype", "qq", "scene", "login", "src", "android_test", "uid", uid, "nickname", "QQ" + uid);
        assertEquals(0, login.getCode());
        // The newest session kept by JobRunner is the one this sign-in produced; an empty list
        // here throws IndexOutOfBoundsException.
        JobRunner.useSession(sessions.get(sessions.size() - 1));
    }

    private static String token() throws Exception {
        return ((AccountTokenModel) JobRunner.load(ServerUri.QUERY_ACCOUNT_GET_POST_TOKEN, new AccountTokenModel())).getToken();
    }

    private static UserSafetyModle.SafetyValue safety() throws Exception {
        return ((UserSafetyModle) JobRunner.load(ServerUri.QUERY_ACCOUNT_USER_SAFETY, new UserSafetyModle())).getValue();
    }

    private static void sms(String mobile, String type) throws Exception {
        assertEquals(0, ((AccountCommenModel) JobRunner.load(ServerUri.QUERY_ACCOUNT_SEND, new AccountCommenModel(),
                "mobile", mobile, "type", type)).getCode());
    }

    private static String code(String mobile) {
        // Reads the code issued for the mobile from the store's sms-codes map; it is null if no
        // SMS was sent.
        return StubServer.store().<String, String>map("sms-codes").get(mobile);
    }

    private static byte[] download(String url) throws Exception {
        // Uses the app's own HTTP client and reads the whole body into memory.
        return EntityUtils.toByteArray(HttpUtil.getNewHttpClient().execute(new HttpGet(url)).getEntity());
    }

    private static HashMap<String, String> tokenParams() throws Exception {
        // Wraps a fresh token in the HashMap form that DownloadJob takes for extra parameters.
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token());
        return map;
    }

    private static IModel run(String url, IModel model, HashMap<String, String> params) throws Exception {
        // Unlike JobRunner.load with key/value pairs, this takes a map already built by a model's
        // own formatter.
        return JobRunner.run(new DownloadJob(url, model, params));
    }
}
