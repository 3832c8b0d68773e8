/*
 * Runs registration, login, post-token and find-account requests through DownloadJob and
 * JobRunner.run. JobRunner.keepSessions collects the T cookie of each POST answer into T_COOKIES,
 * and tearDown clears that list and the sent session. The store is not reset, so each test uses
 * its own mobile number. register() asks for an SMS code, reads the code back from the store's
 * "sms-codes" map, and registers with the MD5 of the password. Login then sends the same MD5, so
 * the two match.
 */
package com.qihoo.lotterymate.model.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qihoo.lotterymate.api.ServerUri;
import com.qihoo.lotterymate.model.user.FindAccountByPhoneModel;
import com.qihoo.lotterymate.model.user.FindAccountSendMSGModel;
import com.qihoo.lotterymate.server.ServerApplication;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.job.JobRunner;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.MD5Tool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import stubs.server.StubServer;

/** The account requests of the login screens through the app's engine and models. */
@RunWith(RobolectricTestRunner.class)
public class AccountRequestsTest {

    /** The T cookies of the POST answers, as App hands them to UserSessionManager. */
    private static final List<String> T_COOKIES = new ArrayList<>();

    @Before
    public void setUp() {
        StubServer.start();
        ServerApplication.setContext(RuntimeEnvironment.getApplication());
        // Each POST answer in the test appends its T cookie to this list.
        JobRunner.keepSessions(T_COOKIES);
    }

    @After
    public void tearDown() {
        // Clearing both keeps one test's session and cookie count out of the next.
        JobRunner.useSession(null);
        T_COOKIES.clear();
    }

    @Test
    public void registerWithTheSmsCodeThenLogInWithTheMd5Password() throws Exception {
        LoginModel registered = register("13800000001", "secret1");
        assertEquals(0, registered.getCode());
        String qid = registered.getValue().getQid();
        // The user name is the new qid with the fixed "360U" prefix in front.
        assertEquals("360U" + qid, registered.getValue().getUserName());

        LoginModel login = (LoginModel) run(ServerUri.QUERY_ACCOUNT_LOGIN, new LoginModel(),
                LoginModel.getParams("13800000001", MD5Tool.md5("secret1"), null, null, null));
        assertEquals(0, login.getCode());
        assertEquals(qid, login.getValue().getQid());
        // Registration and login each give one T cookie, so the login's cookie is at index 1.
        assertEquals(2, T_COOKIES.size());

        // the app sends the session back; a write then gets its post token
        JobRunner.useSession(T_COOKIES.get(1));
        AccountTokenModel token = (AccountTokenModel) run(ServerUri.QUERY_ACCOUNT_GET_POST_TOKEN,
                new AccountTokenModel(), null);
        assertEquals(0, token.getCode());
        // This request has no params; the post token comes back only through the session set just
        // above.
        assertFalse(token.getToken().isEmpty());
    }

    @Test
    public void wrongPasswordsGetTheServersMessageThenTheCaptcha() throws Exception {
        register("13800000002", "secret2");
        // The MD5 of another password is sent three times in a row with the same params map.
        HashMap<String, String> wrong = LoginModel.getParams("13800000002", MD5Tool.md5("other"), null, null, null);

        LoginModel first = (LoginModel) run(ServerUri.QUERY_ACCOUNT_LOGIN, new LoginModel(), wrong);
        // The first failure carries the server's message text.
        assertEquals("账号或密码错误", first.getMessage());
        run(ServerUri.QUERY_ACCOUNT_LOGIN, new LoginModel(), wrong);
        LoginModel third = (LoginModel) run(ServerUri.QUERY_ACCOUNT_LOGIN, new LoginModel(), wrong);
        // By the third failure the code is at least 100100, which the test name reads as the
        // captcha being required.
        assertTrue(third.getCode() >= 100100);
    }

    @Test
    public void findAccountByPhoneListsItsAccountAfterTheSmsCode() throws Exception {
        String name = register("13800000003", "secret3").getValue().getUserName();
        FindAccountSendMSGModel sent = new FindAccountSendMSGModel();
        // The SMS request is sent to the same number before the lookup, so that the store holds a
        // code for it.
        assertEquals(0, ((FindAccountSendMSGModel) run(ServerUri.SEND_VERIFYMSG, sent,
                sent.formatRequestParms("13800000003"))).getCode());

        FindAccountByPhoneModel found = new FindAccountByPhoneModel();
        found = (FindAccountByPhoneModel) run(ServerUri.QUERY_ACCOUNT_BY_PHONE, found,
                found.formatRequestParms("13800000003", smsCode("13800000003")));
        assertEquals(0, found.getCode());
        // Exactly one account, the one registered above, is listed for the number.
        assertEquals(List.of(name), found.getAccounts());
    }

    private LoginModel register(String mobile, String password) throws Exception {
        HashMap<String, String> send = new HashMap<>();
        send.put("mobile", mobile);
        send.put("type", "0");
        // The SMS request must answer 0 before registering; type "0" is passed as is.
        assertEquals(0, ((AccountCommenModel) run(ServerUri.QUERY_ACCOUNT_SEND, new AccountCommenModel(), send)).getCode());
        HashMap<String, String> reg = new HashMap<>();
        reg.put("mobile", mobile);
        reg.put("password", MD5Tool.md5(password));
        reg.put("code", smsCode(mobile));
        reg.put("src", "android_test");
        return (LoginModel) run(ServerUri.QUERY_ACCOUNT_REGISTER, new LoginModel(), reg);
    }

    private static String smsCode(String mobile) {
        // Gives null when no code was sent for that number.
        return StubServer.store().<String, String>map("sms-codes").get(mobile);
    }

    private static IModel run(String url, IModel model, HashMap<String, String> params) throws Exception {
        // Runs the job at once and returns the filled model.
        return JobRunner.run(new DownloadJob(url, model, params));
    }
}
