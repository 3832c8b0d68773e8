/*
 * Drives the settings hub, account security, password change, push switches, the older settings
 * page and the test page under Robolectric, with StubServer answering every request. setUp starts
 * the server and logs in, then keeps that account's server record in `me`. The tests read `me`'s
 * fields (`binds`, `mobile`, `qid`) after screen actions to see what the server stored. Screen
 * updates arrive asynchronously, so checks poll with waitFor instead of asserting once. A click
 * that starts another screen is followed by building that screen from the started intent (open,
 * next, getNextStartedActivityForResult), and login(...) sends a real login request to show which
 * password the server now accepts.
 */
package com.qihoo.lotterymate.activity.setting;

import static com.qihoo.lotterymate.activity.StartJobsTest.logIn;
import static com.qihoo.lotterymate.activity.TeamScreensTest.waitFor;
import static com.qihoo.lotterymate.activity.login.LoginJobsTest.installWeChat;
import static com.qihoo.lotterymate.activity.login.LoginJobsTest.mobileCodeAndPassword;
import static com.qihoo.lotterymate.activity.login.LoginJobsTest.next;
import static com.qihoo.lotterymate.activity.login.LoginJobsTest.weChatAnswer;
import static com.qihoo.lotterymate.activity.login.QihooAccountScreensTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.lottery.pushsdk.api.ProviderManager;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.login.AccountCheckMobileActivity;
import com.qihoo.lotterymate.api.ServerUri;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.model.account.AccountRequestParams;
import com.qihoo.lotterymate.model.account.LoginModel;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.job.JobRunner;
import com.qihoo.lotterymate.utils.MD5Tool;
import com.qihoo.lotterymate.widgets.EditTextClearable;
import com.qihoo.lotterymate.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import stubs.server.AccountModule;
import stubs.server.StubServer;
import stubs.signin.SignInActivity;

/** Settings (and the old flat settings page), the test page, account security and push settings through their screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountSecurityScreensTest {

    /**
     * The server's account record for the signed-in user; the tests read it after screen actions,
     * so it must reflect what the server has stored, and qqAccountBindsThenUnbindsAMobile
     * reassigns it after switching accounts.
     */
    private AccountModule.Account me;

    @Before
    public void setUp() throws Exception {
        // Must run before logIn, whose requests the server answers.
        StubServer.start();
        // a mobile registered with the password "secret"
        logIn();
        // Looked up by the session's QID, so it is whichever account logIn signed in.
        me = AccountModule.account(UserSessionManager.getInstance().getQID());
    }

    /** The hub shows the account as protected (a mobile is bound) and opens account security. */
    @Test
    public void settingsShowProtectionAndOpenAccountSecurity() throws Exception {
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The label fills in after the screen loads; polling until it shows the protected text
        // keeps the click below from running on an unloaded screen.
        waitFor(() -> "已保护".contentEquals(((TextView) settings.findViewById(R.id.text_protect)).getText()));
        settings.findViewById(R.id.layout_account_protect).performClick();
        // open builds the activity the click started, so it has to come after the click.
        Activity security = open(AccountProtectActivity.class);
        waitFor(() -> me.mobile.contentEquals(((TextView) security.findViewById(R.id.tv_mobile)).getText()));
        // Weibo is not bound for a fresh account, so its row still shows the bind prompt.
        assertEquals("绑定", ((TextView) security.findViewById(R.id.tv_weibo)).getText().toString());
    }

    /** Weibo bound from account security shows its name, then unbinding it asks and removes it. */
    @Test
    public void bindThenUnbindWeibo() throws Exception {
        Activity security = Robolectric.buildActivity(AccountProtectActivity.class).setup().get();
        TextView weibo = (TextView) security.findViewById(R.id.tv_weibo);
        waitFor(() -> "绑定".contentEquals(weibo.getText()));
        security.findViewById(R.id.layout_weibo).performClick();
        // The click starts a sign-in screen for a result; its intent is replayed into
        // SignInActivity so that screen gets the same extras.
        ShadowActivity.IntentForResult ask = shadowOf(security).getNextStartedActivityForResult();
        Activity signIn = Robolectric.buildActivity(SignInActivity.class, ask.intent).setup().get();
        ((ViewGroup) ((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2).performClick();
        // Hands the sign-in result back to the security screen as the platform would on return;
        // without it the security screen never learns of the sign-in.
        shadowOf(security).receiveResult(ask.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        // A binding is an array keyed by provider; index 1 is the name the row must show once the
        // bind is stored.
        waitFor(() -> me.binds.containsKey("wb") && me.binds.get("wb")[1].contentEquals(weibo.getText()));

        // Clicking a row that is already bound asks for confirmation, and the dialog's confirm
        // starts the unbind.
        security.findViewById(R.id.layout_weibo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm).performClick();
        // Unbinding must both drop the key from the record and put the bind prompt back on the
        // row.
        waitFor(() -> !me.binds.containsKey("wb") && "绑定".contentEquals(weibo.getText()));
    }

    /** WeChat bound from account security with the code WeChat answers; the screen shows its name. */
    @Test
    public void bindWeChatWithItsCode() throws Exception {
        // Called before the screen is built, so WeChat counts as installed when its row is
        // clicked.
        installWeChat();
        Activity security = Robolectric.buildActivity(AccountProtectActivity.class).setup().get();
        waitFor(() -> "绑定".contentEquals(((TextView) security.findViewById(R.id.tv_miromsg)).getText()));
        security.findViewById(R.id.layout_micromsg).performClick();
        Map<String, String> user = new HashMap<>();
        user.put("openid", "wx-openid-7");
        user.put("nickname", "微信球友");
        // Seeds the server's code table so that the code wxcode7 resolves to this openid and
        // nickname when the app sends it.
        StubServer.store().<String, Map<String, String>>map("wx-codes").put("wxcode7", user);
        // Delivers WeChat's answer carrying that code; the app turns it into the bind request.
        Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer("wxcode7")).setup();
        waitFor(() -> me.binds.containsKey("wx"));
        // Index 0 of a binding holds the openid.
        assertEquals("wx-openid-7", me.binds.get("wx")[0]);
        // A newly built screen, so the nickname has to come from a fresh load of the bindings.
        Activity again = Robolectric.buildActivity(AccountProtectActivity.class).setup().get();
        waitFor(() -> "微信球友".contentEquals(((TextView) again.findViewById(R.id.tv_miromsg)).getText()));
    }

    /** The password changed on AccountModifyPwdActivity is the one that logs in. */
    @Test
    public void changePasswordThenLogInWithIt() throws Exception {
        Activity security = Robolectric.buildActivity(AccountProtectActivity.class).setup().get();
        waitFor(() -> me.mobile.contentEquals(((TextView) security.findViewById(R.id.tv_mobile)).getText()));
        security.findViewById(R.id.layout_password_manage).performClick();
        Activity modify = open(AccountModifyPwdActivity.class);
        ((EditTextClearable) modify.findViewById(R.id.edit_old_pwd)).getEdit().setText("secret");
        ((EditTextClearable) modify.findViewById(R.id.edit_new_pwd)).getEdit().setText("secret9");
        // The old password is the one logIn registered; the new one is then submitted.
        modify.findViewById(R.id.btn_submit).performClick();
        // Waiting for the screen to finish keeps the logins below from running before the change
        // has gone through.
        waitFor(modify::isFinishing);
        // The test treats code 0 as an accepted login: the new password must now work.
        assertEquals(0, login("secret9").getCode());
        // And the old password must no longer be accepted.
        assertFalse(login("secret").getCode() == 0);
    }

    /** A QQ-only account binds a mobile with a first password, then unbinds the mobile. */
    @Test
    public void qqAccountBindsThenUnbindsAMobile() throws Exception {
        // Logs in through the third-party bind request with a QQ openid and no mobile, which
        // yields a different account from the one setUp signed in.
        LoginModel qq = (LoginModel) JobRunner.run(new DownloadJob(ServerUri.QUERY_ACCOUNT_BIND_THIRD_PARTY, new LoginModel(),
                AccountRequestParams.getThirdPartyLoginParams("qq-openid-5", "QQ球友", "", "男", null, "qq")));
        // Makes the QQ account the session's, so the screens act on it.
        UserSessionManager.getInstance().loginSuccess(qq);
        // `me` has to follow the new session; otherwise the checks below would read setUp's
        // account.
        me = AccountModule.account(UserSessionManager.getInstance().getQID());
        Activity security = Robolectric.buildActivity(AccountProtectActivity.class).setup().get();
        TextView mobile = (TextView) security.findViewById(R.id.tv_mobile);
        // With no mobile bound the row shows the bind prompt.
        waitFor(() -> "绑定".contentEquals(mobile.getText()));
        security.findViewById(R.id.layout_mobile).performClick();
        // next picks up the AccountCheckMobileActivity that the click started.
        AccountCheckMobileActivity check = next(security, AccountCheckMobileActivity.class);
        // mobileCodeAndPassword fills in the number, code and password and submits; the screen
        // finishing marks the bind as done.
        waitFor(mobileCodeAndPassword(check, "13800000010", "first1")::isFinishing);
        assertEquals("13800000010", me.mobile);
        // login uses `me.mobile`, so this logs in with the newly bound number and the first
        // password.
        assertEquals(0, login("first1").getCode());

        Activity again = Robolectric.buildActivity(AccountProtectActivity.class).setup().get();
        waitFor(() -> "13800000010".contentEquals(((TextView) again.findViewById(R.id.tv_mobile)).getText()));
        // On a bound number the same row leads to the check screen again, this time for unbinding.
        again.findViewById(R.id.layout_mobile).performClick();
        AccountCheckMobileActivity unbind = next(again, AccountCheckMobileActivity.class);
        // The header's right menu starts the unbind, which the dialog's confirm button completes.
        unbind.findViewById(R.id.header_right_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm).performClick();
        waitFor(unbind::isFinishing);
        assertNull(me.mobile);
    }

    /** The team-message and information switches change what the push providers accept. */
    @Test
    public void pushSwitchesChangeTheProviders() throws Exception {
        Activity push = Robolectric.buildActivity(PushSettingsActivity.class).setup().get();
        // A team message payload; providerMessage returns null for it while the switch has turned
        // such messages off.
        JSONObject teamMessage = new JSONObject().put("type", 1).put("teamId", "1").put("msgContent", "加入申请");
        // The first click turns team messages off, as the null result below shows.
        push.findViewById(R.id.cbx_team_msg_switch).performClick();
        assertNull(ProviderManager.getInstance().getProvider(6).providerMessage(teamMessage, "m1"));
        // A second click turns them back on, so the same payload is accepted again.
        push.findViewById(R.id.cbx_team_msg_switch).performClick();
        assertNotNull(ProviderManager.getInstance().getProvider(6).providerMessage(teamMessage, "m2"));

        // Instead of assuming the information switch's starting state, records whether provider 5
        // is registered and checks that one click flips it.
        boolean info = ProviderManager.getInstance().getProvider(5) != null;
        push.findViewById(R.id.cbx_information_switch).performClick();
        assertEquals(!info, ProviderManager.getInstance().getProvider(5) != null);
    }

    /** The old flat settings page: its "@ me" switch takes type 3 out of the social provider. */
    @Test
    public void oldSettingsAtMeSwitchChangesTheSocialProvider() throws Exception {
        // Fully qualified to pick the SettingActivity in the activity package rather than the
        // same-named one in this package.
        Activity old = Robolectric.buildActivity(com.qihoo.lotterymate.activity.SettingActivity.class).setup().get();
        // The payload's pushqid is the signed-in user's own qid.
        JSONObject atMe = new JSONObject().put("type", 3).put("user", "球友").put("pushqid", me.qid);
        old.findViewById(R.id.cbx_pointedme_switch).performClick();
        assertNull(ProviderManager.getInstance().getProvider(4).providerMessage(atMe, "m3"));
        old.findViewById(R.id.cbx_pointedme_switch).performClick();
        assertNotNull(ProviderManager.getInstance().getProvider(4).providerMessage(atMe, "m4"));
    }

    /** The test page shows the signed-in account. */
    @Test
    public void testPageShowsTheAccount() throws Exception {
        Activity test = Robolectric.buildActivity(com.qihoo.lotterymate.activity.TestActivity.class).setup().get();
        // The density text view holds JSON; its qid field must be the signed-in account's.
        String shown = ((TextView) test.findViewById(R.id.tv_density)).getText().toString();
        assertEquals(me.qid, new JSONObject(shown).getString("qid"));
    }

    /**
     * Sends a login request for `me.mobile` with the MD5 of the given password through JobRunner
     * and returns the parsed model, whose code tells whether the server accepted it.
     */
    private LoginModel login(String password) throws InterruptedException {
        return (LoginModel) JobRunner.run(new DownloadJob(ServerUri.QUERY_ACCOUNT_LOGIN, new LoginModel(),
                LoginModel.getParams(me.mobile, MD5Tool.md5(password), null, null, null)));
    }
}
