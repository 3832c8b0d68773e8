package com.qihoo.lotterymate.activity.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.LoginMainActivity;
import com.qihoo.lotterymate.activity.MainActivity;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.widgets.EditTextClearable;
import com.qihoo.lotterymate.widgets.toast.AppToast;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.server.StubServer;
import stubs.signin.SignInActivity;

/** Jobs B1, B3 and B4 through the login screens against the stand-in account server. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @Before
    public void setUp() {
        StubServer.start();
    }

    @Test
    public void registerByMobileThenLogInWithThePasswordAndGoHome() throws Exception {
        register("13900000001", "secret1");
        UserSessionManager.getInstance().logout();

        LoginMainActivity main = landing();
        main.findViewById(R.id.btn_login).performClick();
        AccountLoginActivity login = next(main, AccountLoginActivity.class);
        logIn(login, "13900000001", "secret1");
        awaitFinished(login);
        back(main, login);
        awaitStarted(MainActivity.class);
        assertTrue(UserSessionManager.isUserLoggedIn());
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
        main.findViewById(R.id.btn_qq).performClick();
        Activity signIn = next(main, SignInActivity.class);
        // the stand-in QQ page's "确定" button
        ((ViewGroup) ((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2).performClick();
        back(main, signIn);
        awaitStarted(MainActivity.class);
        assertTrue(StubServer.requests().stream().anyMatch(r -> r.path().endsWith("/Account/bindThirdParty")));
        assertTrue(UserSessionManager.isUserLoggedIn());
    }

    /** Landing page → "注册" → mobile check → SMS code and password: registered and logged in. */
    private void register(String mobile, String password) throws Exception {
        LoginMainActivity main = landing();
        main.findViewById(R.id.btn_registe).performClick();
        AccountCheckMobileActivity check = next(main, AccountCheckMobileActivity.class);
        ((EditTextClearable) check.findViewById(R.id.check_mobile)).getEdit().setText(mobile);
        check.findViewById(R.id.btn_next).performClick();
        AccountRegistrationSetPwdActivity setPwd = next(check, AccountRegistrationSetPwdActivity.class);
        await(() -> StubServer.store().<String, String>map("sms-codes").get(mobile) != null);
        ((EditText) setPwd.findViewById(R.id.edit_vertify_code))
                .setText(StubServer.store().<String, String>map("sms-codes").get(mobile));
        ((EditTextClearable) setPwd.findViewById(R.id.edit_password)).getEdit().setText(password);
        setPwd.findViewById(R.id.btn_registe).performClick();
        awaitFinished(setPwd);
        assertTrue(UserSessionManager.isUserLoggedIn());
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
    private static LoginMainActivity landing() {
        LoginMainActivity.launchNotBeiDong(RuntimeEnvironment.getApplication());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(LoginMainActivity.class, intent).setup().get();
    }

    /** The screen the activity opened for a result (earlier starts are skipped). */
    private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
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
    private static void back(Activity to, Activity finished) throws Exception {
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

    /** Lets requests and timers run (5 s at most) until the condition holds. */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            if (condition.call()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
