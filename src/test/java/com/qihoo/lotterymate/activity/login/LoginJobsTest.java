package com.qihoo.lotterymate.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.LoginMainActivity;
import com.qihoo.lotterymate.activity.MainActivity;
import com.qihoo.lotterymate.activity.SplashActivity;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.model.AppConfigModel;
import com.qihoo.lotterymate.sharedPref.AppSharedPrefrence;
import com.qihoo.lotterymate.utils.AppUtils;
import com.qihoo.lotterymate.widgets.EditTextClearable;
import com.qihoo.lotterymate.widgets.toast.AppToast;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;
import com.qihoo.lotterymate.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.server.AccountModule;
import stubs.server.StubServer;
import stubs.signin.SignInActivity;

/** The login jobs through the login screens against the stand-in account server. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private final List<ActivityController<? extends Activity>> landings = new ArrayList<>();

    @Before
    public void setUp() {
        StubServer.start();
    }

    /** Landing pages (and the old one) leave EventBus (which outlives the test) when destroyed. */
    @After
    public void tearDown() {
        landings.forEach(ActivityController::destroy);
    }

    @Test
    public void registerByMobileThenLogInWithThePasswordAndGoHome() throws Exception {
        register("13900000001", "secret1");
        UserSessionManager.getInstance().logout();
        // the device's online state, reported at each login and logout
        await(() -> "2".equals(online("st")));

        LoginMainActivity main = landing();
        main.findViewById(R.id.btn_login).performClick();
        AccountLoginActivity login = next(main, AccountLoginActivity.class);
        logIn(login, "13900000001", "secret1");
        awaitFinished(login);
        back(main, login);
        awaitStarted(MainActivity.class);
        assertTrue(UserSessionManager.isUserLoggedIn());
        await(() -> "1".equals(online("st")) && UserSessionManager.getInstance().getQID().equals(online("qid")));
    }

    /** The server's online state of this device (st 1 logged in, 2 out; qid of the session). */
    private static Object online(String key) {
        Map<String, Object> state = StubServer.store().<String, Map<String, Object>>map("online").get(AppUtils.getDeviceID());
        return state == null ? null : state.get(key);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        register("13900000002", "secret2");
        AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        logIn(login, "13900000002", "other");
        await(() -> "账号或密码错误".equals(toast()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void qqSignInBindsTheThirdPartyAndGoesHome() throws Exception {
        UserSessionManager.getInstance().logout();
        LoginMainActivity main = landing();
        thirdPartySignIn(main, R.id.btn_qq);
        assertTrue(StubServer.requests().stream().anyMatch(r -> r.path().endsWith("/Account/bindThirdParty")));
        assertTrue(UserSessionManager.isUserLoggedIn());
    }

    /** The splash ad shown after a sign-in has a picture that cannot be loaded: the landing page still goes home. */
    @Test
    public void adPictureThatFailsToLoadStillGoesHome() throws Exception {
        UserSessionManager.getInstance().logout();
        AppConfigModel.BootAdConf ad = new AppConfigModel.BootAdConf();
        ad.setShow(true);
        ad.setImg("http://images.example/u/no-such-ad.png");
        AppSharedPrefrence.setSplashAdvertiseJson(ad);
        LoginMainActivity main = landing();
        thirdPartySignIn(main, R.id.btn_qq);
        awaitFinished(main);
    }

    @Test
    public void weiboSignInBindsTheThirdPartyAndGoesHome() throws Exception {
        UserSessionManager.getInstance().logout();
        LoginMainActivity main = landing();
        thirdPartySignIn(main, R.id.btn_wb);
        assertTrue(StubServer.requests().stream().anyMatch(r -> r.path().endsWith("/Account/bindThirdParty")
                && "wb".equals(r.param("srctype")) && r.param("uid") != null));
        assertTrue(UserSessionManager.isUserLoggedIn());
    }

    /** Taps a third-party button on the landing page, confirms on the stand-in's sign-in page (its "确定" button) and waits for home. */
    private void thirdPartySignIn(LoginMainActivity main, int button) throws Exception {
        main.findViewById(button).performClick();
        Activity signIn = next(main, SignInActivity.class);
        ((ViewGroup) ((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2).performClick();
        back(main, signIn);
        awaitStarted(MainActivity.class);
    }

    /** WeChat answers the auth request with a code; the landing page signs in with it. */
    @Test
    public void weChatCodeSignsInAndGoesHome() throws Exception {
        UserSessionManager.getInstance().logout();
        installWeChat();
        LoginMainActivity main = landing();
        main.findViewById(R.id.btn_wx).performClick();
        Activity ask = next(main, WXEntryActivity.class);
        awaitFinished(ask);

        Map<String, String> user = new HashMap<>();
        user.put("openid", "wx-openid-1");
        user.put("nickname", "微信用户");
        user.put("sex", "1");
        StubServer.store().<String, Map<String, String>>map("wx-codes").put("wxcode1", user);
        Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer("wxcode1")).setup();
        awaitStarted(MainActivity.class);
        assertTrue(UserSessionManager.isUserLoggedIn());
        assertTrue(StubServer.store().<String, Map<String, String>>map("wx-codes").isEmpty());
        assertEquals("wx-openid-1", me().binds.get("wx")[0]);
    }

    /** "forgot password" on the login screen → SMS code and a new password: logged in, the new one works. */
    @Test
    public void resetPasswordBySmsThenLogInWithTheNewOne() throws Exception {
        register("13900000003", "secret3");
        UserSessionManager.getInstance().logout();
        AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        login.findViewById(R.id.login_forget_password).performClick();
        AccountCheckMobileActivity check = next(login, AccountCheckMobileActivity.class);
        back(check, mobileCodeAndPassword(check, "13900000003", "newpass3"));
        assertTrue(UserSessionManager.isUserLoggedIn());
        awaitFinished(check);

        UserSessionManager.getInstance().logout();
        AccountLoginActivity again = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        logIn(again, "13900000003", "newpass3");
        awaitFinished(again);
        assertTrue(UserSessionManager.isUserLoggedIn());
    }

    /** The first key typed over a remembered password wipes it, and the empty field shows no clear button. */
    @Test
    public void aKeyTypedOverTheRememberedPasswordLeavesNoClearButton() throws Exception {
        register("13900000005", "secret5");
        UserSessionManager.getInstance().logout();
        AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        logIn(login, "13900000005", "secret5");
        awaitFinished(login);

        UserSessionManager.getInstance().logout();
        EditTextClearable password = (EditTextClearable) Robolectric.buildActivity(AccountLoginActivity.class).setup().get()
                .findViewById(R.id.login_password);
        assertEquals("*******", password.getEdit().getText().toString());
        password.getEdit().requestFocus();
        password.getEdit().append("x");
        assertEquals("", password.getEdit().getText().toString());
        assertFalse(password.findViewById(2).isShown());
    }

    /** The old login page (SplashActivity) logs in with the password and hands OK back to its caller. */
    @Test
    public void oldLoginPageLogsInAndReturnsOk() throws Exception {
        register("13900000004", "secret4");
        UserSessionManager.getInstance().logout();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SplashActivity.launch(caller);
        ActivityController<SplashActivity> page = Robolectric.buildActivity(SplashActivity.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup();
        landings.add(page);
        SplashActivity old = page.get();
        old.findViewById(R.id.btn_login).performClick();
        AccountLoginActivity login = next(old, AccountLoginActivity.class);
        logIn(login, "13900000004", "secret4");
        back(old, login);
        awaitFinished(old);
        assertEquals(Activity.RESULT_OK, shadowOf(old).getResultCode());
        assertTrue(UserSessionManager.isUserLoggedIn());
    }

    /** Plays the installed WeChat app: its package, signed as the SDK checks. */
    public static void installWeChat() throws Exception {
        Field sign = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        sign.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[] {new Signature((String) sign.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** The intent WeChat sends back to the app's WXEntryActivity with the auth code. */
    public static Intent weChatAnswer(String code) throws Exception {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = "wechat_sdk_demo_test";
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        int version = Build.SDK_INT;
        Method checksum = Class.forName("com.tencent.mm.opensdk.channel.a.a").getMethod("a", String.class, int.class, String.class);
        return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", version)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", (byte[]) checksum.invoke(null, content, version, "com.tencent.mm"));
    }

    /** The stand-in's account of the signed-in user. */
    private static AccountModule.Account me() {
        return AccountModule.account(UserSessionManager.getInstance().getQID());
    }

    /** Landing page → "注册" → mobile check → SMS code and password: registered and logged in. */
    private void register(String mobile, String password) throws Exception {
        LoginMainActivity main = landing();
        main.findViewById(R.id.btn_registe).performClick();
        AccountCheckMobileActivity check = next(main, AccountCheckMobileActivity.class);
        awaitFinished(mobileCodeAndPassword(check, mobile, password));
        assertTrue(UserSessionManager.isUserLoggedIn());
    }

    /**
     * On the mobile check screen: the mobile and "next", then on the screen it opens the SMS code the
     * phone got and the password, submitted; returns that screen.
     */
    public static AccountRegistrationSetPwdActivity mobileCodeAndPassword(AccountCheckMobileActivity check, String mobile,
            String password) throws Exception {
        ((EditTextClearable) check.findViewById(R.id.check_mobile)).getEdit().setText(mobile);
        check.findViewById(R.id.btn_next).performClick();
        AccountRegistrationSetPwdActivity setPwd = next(check, AccountRegistrationSetPwdActivity.class);
        await(() -> StubServer.store().<String, String>map("sms-codes").get(mobile) != null);
        ((EditText) setPwd.findViewById(R.id.edit_vertify_code))
                .setText(StubServer.store().<String, String>map("sms-codes").get(mobile));
        ((EditTextClearable) setPwd.findViewById(R.id.edit_password)).getEdit().setText(password);
        setPwd.findViewById(R.id.btn_registe).performClick();
        return setPwd;
    }

    private static void logIn(AccountLoginActivity login, String user, String password) {
        ((EditTextClearable) login.findViewById(R.id.login_qaet_account)).getEdit().setText(user);
        // the first edit wipes a remembered password, as typing over it does
        EditText edit = ((EditTextClearable) login.findViewById(R.id.login_password)).getEdit();
        edit.setText("");
        edit.setText(password);
        login.findViewById(R.id.login_click).performClick();
    }

    /** The landing page as the splash opens it when logged out. */
    private LoginMainActivity landing() {
        LoginMainActivity.launchNotBeiDong(RuntimeEnvironment.getApplication());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<LoginMainActivity> landing = Robolectric.buildActivity(LoginMainActivity.class, intent).setup();
        landings.add(landing);
        return landing.get();
    }

    /** The screen the activity opened for a result (earlier starts are skipped). */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent[] found = new Intent[1];
        await(() -> {
            ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
            if (started != null && type.getName().equals(started.intent.getComponent().getClassName())) {
                found[0] = started.intent;
            }
            return found[0] != null;
        });
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    /** Hands the finished screen's result back to the one that opened it. */
    public static void back(Activity to, Activity finished) throws Exception {
        awaitFinished(finished);
        ShadowActivity done = shadowOf(finished);
        shadowOf(to).receiveResult(finished.getIntent(), done.getResultCode(), done.getResultIntent());
    }

    private static void awaitFinished(Activity screen) throws Exception {
        await(screen::isFinishing);
    }

    /** Waits until the named screen is started (earlier starts are skipped). */
    private static void awaitStarted(Class<? extends Activity> type) throws Exception {
        await(() -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return started != null && type.getName().equals(started.getComponent().getClassName());
        });
    }

    /** The text of the app's latest toast (AppToastUtil keeps the one AppToast it shows). */
    private static String toast() throws Exception {
        Field shown = AppToastUtil.class.getDeclaredField("sToast");
        shown.setAccessible(true);
        AppToast toast = (AppToast) shown.get(null);
        return toast == null ? null : ((TextView) toast.getView()).getText().toString();
    }

    /** Lets requests and timers run (10 s at most) until the condition holds. */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            if (condition.call()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
