package com.qihoo.lotterymate.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.model.MatchCommonInfo;
import com.qihoo.lotterymate.model.TeamFixture;
import com.qihoo.lotterymate.model.TeamInfoModel;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.JobRunner;
import com.qihoo.lotterymate.model.account.LoginModel;
import com.qihoo.lotterymate.model.account.ValueOfLogin;
import com.qihoo.lotterymate.sharedPref.UserDataSharedPrefrence;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import stubs.server.AccountModule;
import stubs.server.FinanceModule;
import stubs.server.MatchManageModule;
import stubs.server.StubServer;

/** Team finance and team matches through their screens against the stand-ins (team 7 of TeamFixture). */
@RunWith(RobolectricTestRunner.class)
public class TeamMatchScreensTest {

    @Before
    public void setUp() throws Exception {
        TeamFixture.setUp();
        signIn("10");
        UserDataSharedPrefrence.saveTeamId("7");
    }

    @Test
    public void expenseSplitOverMembersShowsInTheLedger() throws Exception {
        Activity main = financeMain();
        main.findViewById(R.id.expense).performClick();
        Intent toEdit = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity edit = Robolectric.buildActivity(EditExpenseActivity.class, toEdit).setup().get();
        ((EditText) edit.findViewById(R.id.edt_money)).setText("300");
        ((EditText) edit.findViewById(R.id.edt_desc)).setText("场地费");
        edit.findViewById(R.id.layout_choose_acc).performClick();
        Intent toSel = shadowOf(edit).getNextStartedActivityForResult().intent;
        Activity sel = Robolectric.buildActivity(FinanceSelMemberActivity.class, toSel).setup().get();
        RecyclerView rows = (RecyclerView) sel.findViewById(R.id.recycler_view);
        waitFor(() -> row(rows, "阿丙") != null);
        for (String nick : new String[] {"阿甲", "阿乙", "阿丙"}) {
            View row = row(rows, nick);
            row.performClick();
            ((EditText) row.findViewById(R.id.edt_deal_money)).setText("100");
        }
        sel.findViewById(R.id.commit).performClick();
        assertTrue(sel.isFinishing());
        shadowOf(edit).receiveResult(toSel, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());

        edit.findViewById(R.id.commit).performClick();
        waitFor(edit::isFinishing);
        FinanceModule.Item item = (FinanceModule.Item) StubServer.store().map("finance.items").values().iterator().next();
        assertEquals(3, item.entries.size());
        assertEquals(item.entries.get(0).amount, item.entries.get(2).amount);

        shadowOf(main).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        RecyclerView ledger = (RecyclerView) main.findViewById(R.id.finance_detail_list);
        waitFor(() -> ledger.getAdapter().getItemCount() > 0 && text(ledger, "场地费")
                && ((TextView) main.findViewById(R.id.expense_sum)).getText().toString().contains("300"));
    }

    @Test
    public void expenseWithNoAmountIsRefused() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditExpenseActivity.class);
        Activity edit = Robolectric.buildActivity(EditExpenseActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.edt_desc)).setText("场地费");
        int before = StubServer.requests().size();
        edit.findViewById(R.id.commit).performClick();
        edit.findViewById(R.id.layout_choose_acc).performClick();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StubServer.requests().subList(before, StubServer.requests().size()).stream()
                .noneMatch(r -> r.path().contains("Finance") || r.path().contains("getPostToken")));
        assertFalse(edit.isFinishing());
        assertEquals(null, shadowOf(edit).getNextStartedActivityForResult());
        assertTrue(StubServer.store().map("finance.items").isEmpty());
    }

    @Test
    public void createdMatchShowsInTheTeamsMatchList() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateMatchActivity.class).putExtra("team_id", "7");
        Activity create = Robolectric.buildActivity(CreateMatchActivity.class, intent).setup().get();
        create.findViewById(R.id.match_team_layout).performClick();
        TeamInfoModel away = new TeamInfoModel();
        away.setTeamId("8");
        away.setTeamName("对手队");
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", away));
        create.findViewById(R.id.sel_time).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        create.findViewById(R.id.match_location_layout).performClick();
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("id", "").putExtra("name", "体育场"));
        create.findViewById(R.id.sel_competition).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        create.findViewById(R.id.commit).performClick();
        waitFor(create::isFinishing);
        assertEquals(MatchHomePageActivity.class.getName(),
                shadowOf(create).getNextStartedActivityForResult().intent.getComponent().getClassName());

        Intent toHome = new Intent(RuntimeEnvironment.getApplication(), FootballTeamHomeActivity.class)
                .putExtra("team_id", "7").putExtra("tab_position", 1);
        ActivityController<FootballTeamHomeActivity> screen = Robolectric.buildActivity(FootballTeamHomeActivity.class, toHome).setup();
        waitFor(() -> screen.get().findViewById(R.id.match_list) != null && text(screen.get().findViewById(R.id.match_list), "对手队"));
        screen.pause().stop().destroy();
    }

    @Test
    public void memberSignsUpFromTheMatchHomePage() throws Exception {
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT)
                .format(new Date(System.currentTimeMillis() + 86400000L));
        String id = ((MatchCommonInfo) JobRunner.load(ServerUri.URL_CREATE_MATCH, new MatchCommonInfo(), "homeId", "7",
                "type", "1", "awayName", "对手队", "matchTime", tomorrow, "matchPitch", "体育场", "matchRule", "11",
                "matchMemo", "")).getMatchId();
        signIn("11");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchHomePageActivity.class).putExtra(MatchHomePageActivity.KEY_MATCH_ID, id);
        ActivityController<MatchHomePageActivity> screen = Robolectric.buildActivity(MatchHomePageActivity.class, intent).setup();
        waitFor(() -> screen.get().findViewById(R.id.btn_sign_up) != null && screen.get().findViewById(R.id.btn_sign_up).isShown());
        screen.get().findViewById(R.id.btn_sign_up).performClick();
        MatchManageModule.Match match = (MatchManageModule.Match) StubServer.store().map("team-matches").get(id);
        waitFor(() -> Boolean.TRUE.equals(match.signUps.get("11")));
        screen.pause().stop().destroy();
    }

    private static Activity financeMain() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamFinanceMainActivity.class)
                .putExtra("role", 1).putExtra("teamId", "7");
        return Robolectric.buildActivity(TeamFinanceMainActivity.class, intent).setup().get();
    }

    /** Signs in the app's way: the account in UserSessionManager, its session as the cookie. */
    private static void signIn(String qid) throws Exception {
        // The account stand-in hands post tokens to known accounts only.
        Constructor<AccountModule.Account> account = AccountModule.Account.class.getDeclaredConstructor(String.class);
        account.setAccessible(true);
        StubServer.store().map("accounts").put(qid, account.newInstance(qid));
        LoginModel login = new LoginModel();
        login.setValue(new ValueOfLogin());
        login.getValue().setQid(qid);
        login.getValue().setUserName("user" + qid);
        UserSessionManager.getInstance().loginSuccess(login);
        TeamFixture.as(qid);
    }

    /** The row of the list whose name reads so. */
    static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = (TextView) list.getChildAt(i).findViewById(R.id.tv_name);
            if (tv != null && name.contentEquals(tv.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Whether some text view under the view reads so. */
    private static boolean text(View view, String s) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().contains(s);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (text(group.getChildAt(i), s)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("screen did not get there in 5 s");
    }
}
