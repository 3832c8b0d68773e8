/*
 * Drives team finance, match creation, sign-up, check-in, score entry and team data screens under
 * Robolectric. Before each test, TeamFixture, signIn and UserDataSharedPrefrence set the user and
 * team; afterwards the tests read the StubServer store and request log to see what the screens
 * sent. Each screen is started through open, which records its controller in the static opened
 * list so tearDown can destroy it. Screen-to-screen navigation is replayed by hand: next takes the
 * intent a screen started, open launches it, and receiveResult hands the child's result code and
 * intent back to the parent. Asynchronous loads are awaited with TeamScreensTest.waitFor, and
 * views are found by their displayed text rather than by position.
 */
package com.qihoo.lotterymate.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.qihoo.lotterymate.activity.TeamScreensTest.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.dialog.CustomDialog;
import com.qihoo.lotterymate.fragment.MatchGoalLiveFragment;
import com.qihoo.lotterymate.fragment.MatchListFragment;
import com.qihoo.lotterymate.fragment.MatchStatisticsFragment;
import com.qihoo.lotterymate.fragment.SignInListFragment;
import com.qihoo.lotterymate.fragment.TeamDataFragment;
import com.qihoo.lotterymate.fragment.UserDataFragment;
import com.qihoo.lotterymate.model.MatchCommonInfo;
import com.qihoo.lotterymate.model.SigninMember;
import com.qihoo.lotterymate.model.SigninPlayersModel;
import com.qihoo.lotterymate.model.TeamFixture;
import com.qihoo.lotterymate.model.account.LoginModel;
import com.qihoo.lotterymate.model.account.ValueOfLogin;
import com.qihoo.lotterymate.net.ParamsTools;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.JobRunner;
import com.qihoo.lotterymate.sharedPref.UserDataSharedPrefrence;
import com.qihoo.lotterymate.view.widget.ScorePickerDialog;
import com.qihoo.lotterymate.widgets.wheelview.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import stubs.server.AccountModule;
import stubs.server.FinanceModule;
import stubs.server.MatchManageModule;
import stubs.server.StubServer;
import stubs.server.TeamModule;

/** Team finance and team matches through their screens against the stand-ins (team 7 of TeamFixture). */
@RunWith(RobolectricTestRunner.class)
public class TeamMatchScreensTest {

    /** The screens a test opened, destroyed after it (their event subscriptions outlive the test). */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * Every test starts as member 10 with team 7 saved as the current team; a test needing another
     * user calls signIn again after this.
     */
    @Before
    public void setUp() throws Exception {
        TeamFixture.setUp();
        signIn("10");
        UserDataSharedPrefrence.saveTeamId("7");
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    /**
     * Controllers are taken through pause, stop and destroy in lifecycle order. The static list is
     * then cleared so the next tearDown never meets a screen that is already destroyed.
     */
    static void closeScreens() {
        for (ActivityController<?> screen : opened) {
            screen.pause().stop().destroy();
        }
        opened.clear();
    }

    /**
     * Records an expense of 300 split as three shares of 100 and checks the stored item. It then
     * returns the edit screen's result to the finance main screen and waits for the ledger to show
     * the description and the total.
     */
    @Test
    public void expenseSplitOverMembersShowsInTheLedger() throws Exception {
        Activity main = financeMain();
        main.findViewById(R.id.expense).performClick();
        // Taking the started intent also consumes it; the same intent object is passed back to
        // receiveResult, so the parent sees the request it started.
        Intent toEdit = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity edit = open(EditExpenseActivity.class, toEdit);
        ((EditText) edit.findViewById(R.id.edt_money)).setText("300");
        ((EditText) edit.findViewById(R.id.edt_desc)).setText("场地费");
        edit.findViewById(R.id.layout_choose_acc).performClick();
        Intent toSel = shadowOf(edit).getNextStartedActivityForResult().intent;
        Activity sel = open(FinanceSelMemberActivity.class, toSel);
        RecyclerView rows = (RecyclerView) sel.findViewById(R.id.recycler_view);
        // Rows bind only after the member list has loaded, so the test waits for the third
        // member's row before touching any of them.
        waitFor(() -> row(rows, "阿丙") != null);
        for (String nick : new String[] {"阿甲", "阿乙", "阿丙"}) {
            View row = row(rows, nick);
            // The row is selected before its amount is typed into that row's own money field.
            row.performClick();
            ((EditText) row.findViewById(R.id.edt_deal_money)).setText("100");
        }
        sel.findViewById(R.id.commit).performClick();
        // Asserted right after the click with no wait, so the selection screen finishes from the
        // click itself rather than after a server answer.
        assertTrue(sel.isFinishing());
        // Robolectric does not deliver results between screens by itself; receiveResult runs the
        // edit screen's result handling with the selection screen's code and data.
        shadowOf(edit).receiveResult(toSel, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());

        edit.findViewById(R.id.commit).performClick();
        // Saving goes through the server, so the test polls until the edit screen finishes.
        waitFor(edit::isFinishing);
        // This test saves only one expense, so the map's first value is that item.
        FinanceModule.Item item = (FinanceModule.Item) StubServer.store().map("finance.items").values().iterator().next();
        assertEquals(3, item.entries.size());
        // With 300 split as 100, 100 and 100, the first and third entries must carry the same
        // amount.
        assertEquals(item.entries.get(0).amount, item.entries.get(2).amount);

        // Handing the result to the main screen is what makes it reload the ledger and the expense
        // sum that the wait below checks.
        shadowOf(main).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        RecyclerView ledger = (RecyclerView) main.findViewById(R.id.finance_detail_list);
        waitFor(() -> ledger.getAdapter().getItemCount() > 0 && text(ledger, "场地费")
                && ((TextView) main.findViewById(R.id.expense_sum)).getText().toString().contains("300"));
    }

    /**
     * With a description but no amount, neither the commit tap nor the member picker tap may reach
     * the server or open a screen, and nothing may be stored.
     */
    @Test
    public void expenseWithNoAmountIsRefused() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditExpenseActivity.class);
        Activity edit = open(EditExpenseActivity.class, intent);
        ((EditText) edit.findViewById(R.id.edt_desc)).setText("场地费");
        // The count of requests made so far; the check below looks only at requests added after
        // it, so earlier setup traffic is ignored.
        int before = StubServer.requests().size();
        edit.findViewById(R.id.commit).performClick();
        edit.findViewById(R.id.layout_choose_acc).performClick();
        // No event marks that nothing happened, so a fixed sleep followed by idling the main
        // looper gives any background request time to appear before the check.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StubServer.requests().subList(before, StubServer.requests().size()).stream()
                .noneMatch(r -> r.path().contains("Finance") || r.path().contains("getPostToken")));
        assertFalse(edit.isFinishing());
        // A null here means the member picker was never started for a result.
        assertEquals(null, shadowOf(edit).getNextStartedActivityForResult());
        assertTrue(StubServer.store().map("finance.items").isEmpty());
    }

    /** The entry's date wheel: February of a leap year runs to the 29th. */
    @Test
    public void anEntryCanBeDatedTheTwentyNinthOfALeapFebruary() throws Exception {
        Activity edit = open(EditExpenseActivity.class, new Intent(RuntimeEnvironment.getApplication(), EditExpenseActivity.class));
        edit.findViewById(R.id.layout_sel_time).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Rounds the current year up to the next multiple of four: a year with remainder 1 gets (4
        // - 1) % 4 = 3 added, while a year already divisible by 4 gets (4 - 0) % 4 = 0.
        int leap = year + (4 - year % 4) % 4;
        // the wheel lists the ten years before this one to the ten after
        ((WheelView) picker.findViewById(R.id.wheelview_year)).setCurrentItem(leap - year + 10);
        ((WheelView) picker.findViewById(R.id.wheelview_month)).setCurrentItem(1);
        ((WheelView) picker.findViewById(R.id.wheelview_day)).setCurrentItem(28);
        // Month index 1 and day index 28 are zero-based, so they select February and the 29th; the
        // day wheel must offer 29 entries for that month.
        picker.findViewById(R.id.btn_confirm).performClick();
        // The chosen date comes back as year-month-day with a two-digit month and day.
        assertEquals(leap + "-02-29", ((TextView) edit.findViewById(R.id.tv_time)).getText().toString());
    }

    /**
     * Builds a match by choosing a rival through team search and a field through field search,
     * then checks the stored match, the route link on the match page and the entry in the team's
     * match list.
     */
    @Test
    public void aMatchMadeWithASearchedRivalAndFieldRoutesToItsPitchAndIsListed() throws Exception {
        // Team 8 is put straight into the store so the rival search has a team whose name contains
        // the search text.
        TeamModule.Team rival = new TeamModule.Team("8", "20");
        rival.teamName = "对手队";
        rival.teamLogo = "";
        StubServer.store().map("teams").put("8", rival);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateMatchActivity.class).putExtra("team_id", "7");
        Activity create = open(CreateMatchActivity.class, intent);
        create.findViewById(R.id.match_team_layout).performClick();
        // next is used because the rival chooser may be started with or without a request for a
        // result.
        Intent toRival = next(create);
        Activity find = open(GetFindTeamInfoActivity.class, toRival);
        ((EditText) find.findViewById(R.id.search_input)).setText("对手");
        find.findViewById(R.id.image_search).performClick();
        waitFor(() -> child(find.findViewById(R.id.recycler_view), "对手队") != null);
        child(find.findViewById(R.id.recycler_view), "对手队").performClick();
        shadowOf(create).receiveResult(toRival, shadowOf(find).getResultCode(), shadowOf(find).getResultIntent());
        create.findViewById(R.id.sel_time).performClick();
        // The time picker is confirmed with whatever time it opens on.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        create.findViewById(R.id.match_location_layout).performClick();
        Intent toField = next(create);
        Activity fields = open(FieldSearchActivity.class, toField);
        ((EditText) fields.findViewById(R.id.search_input)).setText("朝阳");
        fields.findViewById(R.id.image_search).performClick();
        // Advances the main looper's clock by 100 ms so any delayed work the search posts has run
        // before the wait starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor(() -> child(fields.findViewById(R.id.recycler_view), "朝阳体育中心足球场") != null);
        // The click goes to the row's layout_frame child rather than to the row itself.
        child(fields.findViewById(R.id.recycler_view), "朝阳体育中心足球场").findViewById(R.id.layout_frame).performClick();
        shadowOf(create).receiveResult(toField, shadowOf(fields).getResultCode(), shadowOf(fields).getResultIntent());
        create.findViewById(R.id.sel_competition).performClick();
        // The competition picker is confirmed with its default choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        create.findViewById(R.id.commit).performClick();
        waitFor(create::isFinishing);
        // Only one match is made in this test, so the map's first value is that match.
        MatchManageModule.Match made = (MatchManageModule.Match) StubServer.store().map("team-matches").values().iterator().next();
        assertEquals("8", made.awayId);
        assertEquals("1001", made.mapId);
        // The new match's page: its pitch opens the route to the field on the web map.
        MatchHomePageActivity page = open(MatchHomePageActivity.class, next(create));
        waitFor(() -> page.findViewById(R.id.match_location) != null
                && "朝阳体育中心足球场".contentEquals(((TextView) page.findViewById(R.id.match_location)).getText()));
        page.findViewById(R.id.match_location).performClick();
        // The browser intent's URL must carry the chosen field's name as the route's end.
        assertTrue(next(page).getStringExtra(BrowserActivity.INTENT_KEY_URL).contains("&end=朝阳体育中心足球场$$116.518"));

        // Tab 1 of the team home is the tab holding match_list, where the new match must show up.
        Intent toHome = new Intent(RuntimeEnvironment.getApplication(), FootballTeamHomeActivity.class)
                .putExtra("team_id", "7").putExtra("tab_position", 1);
        FootballTeamHomeActivity screen = open(FootballTeamHomeActivity.class, toHome);
        waitFor(() -> screen.findViewById(R.id.match_list) != null && text(screen.findViewById(R.id.match_list), "对手队"));
    }

    @Test
    public void memberSignsUpFromTheMatchHomePage() throws Exception {
        // The match is made one day ahead while member 10 is still signed in; only after that does
        // member 11 take the session.
        String id = match(1, 1);
        signIn("11");
        MatchHomePageActivity screen = matchHome(id, 0);
        // the button shows before the sign-up list (which its answer updates) has loaded
        String empty = screen.getString(R.string.empty_match_member);
        waitFor(() -> shown(screen, R.id.btn_sign_up) && text(screen.getWindow().getDecorView(), empty));
        screen.findViewById(R.id.btn_sign_up).performClick();
        MatchManageModule.Match match = (MatchManageModule.Match) StubServer.store().map("team-matches").get(id);
        // A TRUE value under member 11 in the stored sign-ups is the signed-up state.
        waitFor(() -> Boolean.TRUE.equals(match.signUps.get("11")));
    }

    @Test
    public void leaderChecksInAndEntersTheScoreAndTheMatchTabsShowIt() throws Exception {
        // The match lies one day in the past, which lets the statistics tab show its bottom bar
        // with the check-in button.
        String id = match(-1, 1);
        stored(id).signUps.put("11", true);
        stored(id).signUps.put("12", true);
        MatchHomePageActivity home = matchHome(id, MatchHomePageActivity.TAB_STATISTIC);
        waitFor(() -> tab(home, MatchStatisticsFragment.class) != null
                && tab(home, MatchStatisticsFragment.class).findViewById(R.id.layout_bottom).isShown());
        tab(home, MatchStatisticsFragment.class).findViewById(R.id.btn_statistics).performClick();
        Intent toCheck = next(home);
        Activity check = open(PreMemberCheckActivity.class, toCheck);
        RecyclerView roll = (RecyclerView) check.findViewById(R.id.member_list);
        waitFor(() -> row(roll, "阿丙") != null);
        // Members 11 and 12 start checked because they signed up; tapping 阿乙 and 阿丙 flips both,
        // leaving 11 and 13, as the assertion below expects.
        row(roll, "阿乙").performClick();
        row(roll, "阿丙").performClick();
        check.findViewById(R.id.btn_submit).performClick();
        // A one-element array serves as a holder, because the lambda can only capture effectively
        // final locals.
        Intent[] next = new Intent[1];
        // next is called inside the wait and consumes the intent, so its result is kept in the
        // holder for the checks that follow.
        waitFor(() -> stored(id).signIns != null && (next[0] = next(check)) != null);
        assertEquals(MatchStatisticEditActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(new HashSet<>(Arrays.asList("11", "13")), stored(id).signIns);

        Intent toEdit = next[0];
        Activity edit = open(MatchStatisticEditActivity.class, toEdit);
        // The score picker opens by itself when the edit screen starts; the test waits until it is
        // showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ScorePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog score = ShadowDialog.getLatestDialog();
        ((WheelView) score.findViewById(R.id.wheelview_home)).setCurrentItem(2);
        ((WheelView) score.findViewById(R.id.wheelview_away)).setCurrentItem(1);
        // Wheel positions 2 and 1 become home 2 and away 1, as the stored result checked below
        // shows.
        score.findViewById(R.id.btn_confirm).performClick();
        ListView goals = (ListView) edit.findViewById(R.id.list_statistics);
        // A goal row opens the editor once the attendees are loaded (before that the tap reloads them).
        waitFor(() -> {
            // The tap is repeated on every poll until the goal editor has been started.
            goals.performItemClick(null, 0, 0);
            return (next[0] = next(edit)) != null;
        });
        GoalEditActivity goal = open(GoalEditActivity.class, next[0]);
        // The attendee order in the editor's intent decides which wheel position belongs to which
        // player.
        List<?> attendees = (List<?>) next[0].getSerializableExtra("listSignin");
        ViewGroup wheels = (ViewGroup) goal.findViewById(R.id.layout_main);
        // For example, if member 11 is the first attendee (i = 0), the scorer wheel is set to
        // position 1, because position 0 means not set.
        for (int i = 0; i < attendees.size(); i++) {
            String qid = ((SigninMember) attendees.get(i)).getQid();
            // the wheels: goal type, scorer, assist; entry 0 of a player wheel is "not set"
            if (qid.equals("11") || qid.equals("13")) {
                ((com.qihoo.lotterymate.view.widget.WheelView) wheels.getChildAt(qid.equals("11") ? 1 : 2)).setSelection(i + 1);
            }
        }
        goal.findViewById(R.id.btn_submit).performClick();
        // The goal editor's result goes back to the statistics editor before saving, so the saved
        // goals include it.
        shadowOf(edit).receiveResult(next[0], shadowOf(goal).getResultCode(), shadowOf(goal).getResultIntent());
        edit.findViewById(R.id.btn_save).performClick();
        waitFor(edit::isFinishing);
        assertEquals(Integer.valueOf(2), stored(id).result.get("homeWholeGoals"));
        assertEquals(Integer.valueOf(1), stored(id).result.get("awayWholeGoals"));
        // The saved goal row reads goal type 1, scorer 11 and assist 13.
        assertEquals("[1, 11, 13]", Arrays.toString(stored(id).goals.get(0)));
        // The check-in screen receives the edit screen's code with no data and must finish on it.
        shadowOf(check).receiveResult(toEdit, shadowOf(edit).getResultCode(), null);
        assertTrue(check.isFinishing());

        // Returning the check-in result to the match page triggers the reload that the tab texts
        // below come from.
        shadowOf(home).receiveResult(toCheck, shadowOf(check).getResultCode(), null);
        // Two players took part in the match, and both the scorer and the assister appear in the
        // goal tab.
        waitFor(() -> text(tab(home, MatchStatisticsFragment.class), "参赛球员(2)")
                && text(tab(home, MatchGoalLiveFragment.class), "阿甲")
                && text(tab(home, MatchGoalLiveFragment.class), "阿丙"));
    }

    @Test
    public void leaderChecksInATrainingAndItsCheckInListShowsTheAttendees() throws Exception {
        // A training (type 2) one day in the past; tab 1 of its page is the check-in list.
        String id = match(-1, 2);
        stored(id).signUps.put("11", true);
        stored(id).signUps.put("12", true);
        MatchHomePageActivity home = matchHome(id, 1);
        waitFor(() -> tab(home, SignInListFragment.class) != null
                && tab(home, SignInListFragment.class).findViewById(R.id.layout_bottom).isShown());
        // Before anyone is checked in, the list must not name member 11.
        assertFalse(text(tab(home, SignInListFragment.class), "阿甲"));
        tab(home, SignInListFragment.class).findViewById(R.id.btn_statistics).performClick();
        Intent toCheck = next(home);
        Activity check = open(PreMemberCheckActivity.class, toCheck);
        waitFor(() -> row((RecyclerView) check.findViewById(R.id.member_list), "阿乙") != null);
        // Submitted without changes, so the two signed-up members are the ones checked in.
        check.findViewById(R.id.btn_submit).performClick();
        waitFor(check::isFinishing);

        shadowOf(home).receiveResult(toCheck, shadowOf(check).getResultCode(), null);
        waitFor(() -> text(tab(home, SignInListFragment.class), "签到球员(2)")
                && text(tab(home, SignInListFragment.class), "阿乙"));
    }

    /** Share tapped while the page opened by match id still waits for its match: nothing happens. */
    @Test
    public void shareTappedBeforeTheMatchHasLoadedDoesNothing() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchHomePageActivity.class)
                .putExtra(MatchHomePageActivity.KEY_MATCH_ID, match(1, 1));
        // Built with create alone and tapped at once with no wait, so the tap lands before the
        // match can have loaded. The controller is kept out of opened, so it is destroyed here by
        // hand.
        ActivityController<MatchHomePageActivity> home = Robolectric.buildActivity(MatchHomePageActivity.class, intent).create();
        home.get().findViewById(R.id.header_right_menu).performClick();
        assertFalse(home.get().isFinishing());
        home.destroy();
    }

    @Test
    public void aSignedUpMemberAsksForLeave() throws Exception {
        String id = match(1, 1);
        Button change = leaveButtonOfSignedUpMember(id);
        change.performClick();
        // Asking for leave sets member 12's sign-up to FALSE, and the same button must then offer
        // 报名 again.
        waitFor(() -> Boolean.FALSE.equals(stored(id).signUps.get("12")) && "报名".contentEquals(change.getText()));
    }

    @Test
    public void aLeaveRequestWhoseLoadingIsCancelledCanBeSentAgain() throws Exception {
        Button change = leaveButtonOfSignedUpMember(match(1, 1));
        change.performClick();
        // the back key on its loading dialog
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling the loading dialog must leave the button enabled, so the request can be
        // tapped again.
        assertTrue(change.isEnabled());
    }

    /** Member 12, signed up for match id, opens its page: the sign-up button offers 请假. */
    private Button leaveButtonOfSignedUpMember(String id) throws Exception {
        // The sign-up is stored and member 12 signed in before the page opens, so the page loads
        // the signed-up state.
        stored(id).signUps.put("12", true);
        signIn("12");
        MatchHomePageActivity home = matchHome(id, 0);
        waitFor(() -> shown(home, R.id.btn_transaction_cancel)
                && "请假".contentEquals(((Button) home.findViewById(R.id.btn_transaction_cancel)).getText()));
        return (Button) home.findViewById(R.id.btn_transaction_cancel);
    }

    @Test
    public void aVisitorWhoSignsUpIsAskedToJoinTheTeamFirst() throws Exception {
        String id = match(1, 1);
        // Member 99 is a visitor with no saved team, so tapping sign-up asks them to join first
        // instead of signing up.
        signIn("99");
        UserDataSharedPrefrence.saveTeamId("");
        MatchHomePageActivity home = matchHome(id, 0);
        waitFor(() -> shown(home, R.id.btn_sign_up));
        home.findViewById(R.id.btn_sign_up).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
        // Confirming the join prompt opens the application dialog, which becomes the latest
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm).performClick();
        Dialog apply = ShadowDialog.getLatestDialog();
        ((EditText) apply.findViewById(R.id.request_msg)).setText("我踢左边锋");
        apply.findViewById(R.id.ok_btn).performClick();
        waitFor(() -> StubServer.store().map("team.requests").size() == 1);
        // The typed message must travel as the request's applyMessage parameter.
        assertTrue(StubServer.requests().stream().anyMatch(r -> "我踢左边锋".equals(r.param("applyMessage"))));
        // Joining leaves the match sign-ups untouched.
        assertFalse(stored(id).signUps.containsKey("99"));
    }

    @Test
    public void leaderOpensEditsThenDeletesAMatchFromTheTeamsList() throws Exception {
        String id = match(1, 1);
        FootballTeamHomeActivity team = teamHome(1);
        waitFor(() -> team.findViewById(R.id.match_list) != null && text(team.findViewById(R.id.match_list), "对手队"));
        View list = team.findViewById(R.id.match_list);
        // A plain tap on the row's content opens the match page; next consumes that intent so the
        // edit intent is the next one afterwards.
        child(list, "对手队").findViewById(R.id.content).performClick();
        assertEquals(MatchHomePageActivity.class.getName(), next(team).getComponent().getClassName());
        // The menu comes once the team's info says this user may change matches.
        waitFor(() -> menu(child(list, "对手队").findViewById(R.id.content)) != null);
        // Menu entry 0 opens the match for editing in CreateMatchActivity.
        menu(child(list, "对手队").findViewById(R.id.content)).getChildAt(0).performClick();
        // The edit screen is started without a request for a result, so the plain started-activity
        // queue holds it.
        Intent toEdit = shadowOf(team).getNextStartedActivity();
        Activity edit = open(CreateMatchActivity.class, toEdit);
        ((EditText) edit.findViewById(R.id.match_comment)).setText("带白色球衣");
        edit.findViewById(R.id.commit).performClick();
        waitFor(edit::isFinishing);
        assertEquals("带白色球衣", stored(id).matchMemo);
        // Saving the edit updates the one match in place rather than adding another.
        assertEquals(1, StubServer.store().map("team-matches").size());

        // Menu entry 2 deletes the match after the confirmation dialog.
        menu(child(list, "对手队").findViewById(R.id.content)).getChildAt(2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm).performClick();
        String empty = team.getString(R.string.empty_team_match_leader);
        // Once the match is deleted the list is hidden and the leader's empty-list text shows in
        // the match tab.
        waitFor(() -> StubServer.store().map("team-matches").isEmpty() && !list.isShown()
                && text(tab(team, MatchListFragment.class), empty));
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void teamDataAndTheScorersRankingAndDataFollowAPlayedMatch() throws Exception {
        // A match played one day ago is set up by hand: members 11 and 13 checked in, a 2 to 1
        // result, and one goal by 11 assisted by 13.
        String id = match(-1, 1);
        MatchManageModule.Match m = stored(id);
        m.signIns = new LinkedHashSet<>(Arrays.asList("11", "13"));
        m.result.put("homeWholeGoals", 2);
        m.result.put("awayWholeGoals", 1);
        m.goals.add(new String[] {"1", "11", "13"});
        // Member 11 gets an account in the store because the ranking leads to that user's page.
        account("11");
        FootballTeamHomeActivity team = teamHome(3);
        waitFor(() -> tab(team, TeamDataFragment.class) != null && text(tab(team, TeamDataFragment.class), "胜1场")
                && text(tab(team, TeamDataFragment.class), "阿甲"));
        tab(team, TeamDataFragment.class).findViewById(R.id.hornor_shooter).performClick();
        Activity ranking = open(TeamDataDetailsActivity.class, shadowOf(team).getNextStartedActivity());
        RecyclerView rows = (RecyclerView) ranking.findViewById(R.id.data_details_list);
        waitFor(() -> rows.getChildCount() > 1 && text(rows, "阿甲"));
        // The wait requires more than one child, and the first child may lack rank_root, so the
        // first child that carries it is taken as the top row.
        View first = null;
        for (int i = 0; first == null && i < rows.getChildCount(); i++) {
            first = rows.getChildAt(i).findViewById(R.id.rank_root);
        }
        assertTrue(text(first, "阿甲"));
        first.performClick();
        Intent toUser = next(ranking);
        assertEquals("11", toUser.getStringExtra("qid"));
        // tab_position 1 opens the user page on the tab holding UserDataFragment.
        UserMainActivity user = open(UserMainActivity.class, toUser.putExtra("tab_position", 1));
        waitFor(() -> tab(user, UserDataFragment.class) != null && text(tab(user, UserDataFragment.class), "胜1场"));
    }

    @Test
    public void radioPickOfASignedInPlayerReturnsHimForTheSlot() throws Exception {
        String id = match(-1, 1);
        stored(id).signIns = new LinkedHashSet<>(Arrays.asList("11", "13"));
        // the signed-in players as the goal editor loads them
        SigninPlayersModel players = (SigninPlayersModel) JobRunner.run(DownLoadJobFactory.creatDownLoadJob(
                ServerUri.URL_MANAGE_GET_SIGNIN_PLAYERS, new SigninPlayersModel(), ParamsTools.getSignInPlayersParams(id)));
        // No player is checked yet, and slot position 2 must be echoed back in the result.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignInMemberRadioActivity.class)
                .putExtra("list", new ArrayList<>(players.getxVlalue().getSignInPlayers())).putExtra("checkedId", (String) null)
                .putExtra(SignInMemberRadioActivity.KEY_POSITION, 2).putExtra(SignInMemberRadioActivity.KEY_GOAL_FLAG, true);
        SignInMemberRadioActivity pick = open(SignInMemberRadioActivity.class, intent);
        View grid = pick.findViewById(R.id.member_list);
        waitFor(() -> child(grid, "阿丙") != null);
        child(grid, "阿甲").performClick();
        // Picking a player finishes the screen at once, with no confirm step.
        assertTrue(pick.isFinishing());
        Intent result = shadowOf(pick).getResultIntent();
        assertEquals("11", ((SigninMember) result.getSerializableExtra(SignInMemberRadioActivity.KEY_CHECKED_ITEM)).getQid());
        assertEquals(2, result.getIntExtra(SignInMemberRadioActivity.KEY_POSITION, -1));
    }

    /** A match (type 1), training (2) or party (3) of team 7 some days from now, made by the leader. */
    static String match(int days, int type) throws Exception {
        // days is multiplied by a long constant, so the product is a long; days = 1 adds
        // 86,400,000 ms and days = -1 dates the match one day back.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT)
                .format(new Date(System.currentTimeMillis() + days * 86400000L));
        // Creates the match through ServerUri.URL_CREATE_MATCH with team 7 as home and returns the
        // new id from the answer.
        return ((MatchCommonInfo) JobRunner.load(ServerUri.URL_CREATE_MATCH, new MatchCommonInfo(), "homeId", "7",
                "type", String.valueOf(type), "awayName", "对手队", "matchTime", time, "matchPitch", "体育场",
                "matchRule", "11", "matchMemo", "")).getMatchId();
    }

    /**
     * Reads the match with that id from the store's team-matches map.
     */
    private static MatchManageModule.Match stored(String id) {
        return (MatchManageModule.Match) StubServer.store().map("team-matches").get(id);
    }

    /**
     * Opens the match page for that id on the given tab.
     */
    private static MatchHomePageActivity matchHome(String id, int tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchHomePageActivity.class)
                .putExtra(MatchHomePageActivity.KEY_MATCH_ID, id).putExtra(MatchHomePageActivity.TAB_POSITION, tab);
        return open(MatchHomePageActivity.class, intent);
    }

    /**
     * Opens team 7's home page on the given tab.
     */
    private static FootballTeamHomeActivity teamHome(int tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FootballTeamHomeActivity.class)
                .putExtra("team_id", "7").putExtra("tab_position", tab);
        return open(FootballTeamHomeActivity.class, intent);
    }

    /** Starts the screen as Android would (create, start, resume). */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Recording the controller in opened is what lets tearDown destroy the screen.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        opened.add(screen);
        return screen.get();
    }

    /** The view of the activity's page of that type, or null. */
    private static View tab(FragmentActivity activity, Class<?> type) {
        // Searches the top-level fragments and one level of child fragments; the first fragment of
        // the type that has a view wins, and deeper nesting is not searched.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return f.getView();
            }
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child) && child.getView() != null) {
                    return child.getView();
                }
            }
        }
        return null;
    }

    /** The intent of the next activity the screen started (for a result or not), or null. */
    static Intent next(Activity activity) {
        // Started-for-result intents are checked first; only when there is none does the plain
        // started queue answer.
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        if (forResult == null) {
            return shadowOf(activity).getNextStartedActivity();
        }
        // Robolectric lists it among all started activities too: that twin goes, or a later call takes it
        if (shadowOf(activity).peekNextStartedActivity() == forResult.intent) {
            shadowOf(activity).getNextStartedActivity();
        }
        return forResult.intent;
    }

    /** Long-presses the view; the menu it opens, or null. */
    static ViewGroup menu(View pressed) {
        // A long press that no listener handles returns false, so there is no menu to look for.
        if (pressed == null || !pressed.performLongClick()) {
            return null;
        }
        // The latest popup window is read from the application's shadow; only a showing one
        // counts, and its pop_content group holds the entries.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return pop != null && pop.isShowing() ? (ViewGroup) pop.getContentView().findViewById(R.id.pop_content) : null;
    }

    private static Activity financeMain() throws Exception {
        // Opens the finance main screen for team 7 with role 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamFinanceMainActivity.class)
                .putExtra("role", 1).putExtra("teamId", "7");
        return open(TeamFinanceMainActivity.class, intent);
    }

    /** Signs in the app's way: the account in UserSessionManager, its session as the cookie. */
    static void signIn(String qid) throws Exception {
        account(qid);
        // before the login, whose team info request (MemberInfoTools) takes the session
        TeamFixture.as(qid);
        LoginModel login = new LoginModel();
        login.setValue(new ValueOfLogin());
        login.getValue().setQid(qid);
        // The user name is built from the qid, e.g. user11 for qid 11.
        login.getValue().setUserName("user" + qid);
        UserSessionManager.getInstance().loginSuccess(login);
        UserSessionManager.saveLastLoginUserQid(qid);
    }

    /** The user's account in the account stand-in (which hands post tokens to known accounts only). */
    static void account(String qid) throws Exception {
        // The constructor is found with getDeclaredConstructor and made accessible, so the account
        // can be created whatever its visibility.
        Constructor<AccountModule.Account> account = AccountModule.Account.class.getDeclaredConstructor(String.class);
        account.setAccessible(true);
        StubServer.store().map("accounts").put(qid, account.newInstance(qid));
    }

    /** The row of the list whose name reads so. */
    static View row(RecyclerView list, String name) {
        // Only attached rows are searched, and the name must match exactly, unlike text, which
        // accepts a substring.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = (TextView) list.getChildAt(i).findViewById(R.id.tv_name);
            if (tv != null && name.contentEquals(tv.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Whether the screen has the view and shows it. */
    static boolean shown(Activity screen, int id) {
        // isShown is true only when the view and all its ancestors are visible and attached to a
        // window.
        return screen.findViewById(id) != null && screen.findViewById(id).isShown();
    }

    /** The first child of the list that shows the text, or null. */
    static View child(View list, String s) {
        // The view passed in must be a ViewGroup; each child is searched with text, so a partial
        // match counts.
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            if (text(((ViewGroup) list).getChildAt(i), s)) {
                return ((ViewGroup) list).getChildAt(i);
            }
        }
        return null;
    }

    /** Whether some text view under the view reads so. */
    static boolean text(View view, String s) {
        // Matching is by substring and depth-first, so any text view anywhere under the view can
        // satisfy it.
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

}
