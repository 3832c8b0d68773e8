/*
 * Exercises the team ledger screens for team 7 under Robolectric against the stub server,
 * borrowing TeamMatchScreensTest's setup, teardown and screen helpers. Items reach the server
 * either through the income screen or through add, which posts them straight through the app's
 * finance-add model with a new post token. The tests open TeamFinanceMainActivity through
 * financeMain, walk to each further screen with next and open, and pass results back with
 * receiveResult. They check outcomes in two places: the text on screen and the stub server's
 * finance.items map of FinanceModule.Item records. The h1600dp qualifier gives a tall screen, so
 * more rows of each list are laid out at once.
 */
package com.qihoo.lotterymate.activity;

import static com.qihoo.lotterymate.activity.TeamMatchScreensTest.child;
import static com.qihoo.lotterymate.activity.TeamMatchScreensTest.menu;
import static com.qihoo.lotterymate.activity.TeamMatchScreensTest.next;
import static com.qihoo.lotterymate.activity.TeamMatchScreensTest.open;
import static com.qihoo.lotterymate.activity.TeamMatchScreensTest.row;
import static com.qihoo.lotterymate.activity.TeamMatchScreensTest.signIn;
import static com.qihoo.lotterymate.activity.TeamMatchScreensTest.text;
import static com.qihoo.lotterymate.activity.TeamScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.model.BaseSimpleModel;
import com.qihoo.lotterymate.model.TeamFixture;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.JobRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.FinanceModule;
import stubs.server.StubServer;

/** The team ledger's item detail, receipts, change log, balances, personal account and totals through their screens (team 7). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class TeamFinanceScreensTest {

    /** Team 7 with the leader signed in, as for the match screens. */
    @Before
    public void setUp() throws Exception {
        // Runs the match tests' setUp on a new instance, so both classes start from the same team
        // and signed-in leader.
        new TeamMatchScreensTest().setUp();
    }

    @After
    public void tearDown() {
        // Uses the match tests' teardown, in step with the setup borrowed above.
        TeamMatchScreensTest.closeScreens();
    }

    @Test
    public void aFeeRecordedOnTheIncomeScreenShowsWhoPaidAndWhoOwes() throws Exception {
        // Leader tests call financeMain with 1 and the member test calls it with 0.
        Activity main = financeMain(1);
        main.findViewById(R.id.income).performClick();
        Intent toIncome = next(main);
        Activity income = open(FinanceIncomeActivity.class, toIncome);
        ((EditText) income.findViewById(R.id.edt_money)).setText("100");
        ((EditText) income.findViewById(R.id.edt_desc)).setText("五月队费");
        // Marks two members as paid and one as unpaid; each pick hands its result back to the
        // income screen.
        pick(income, R.id.layout_sel_pay_member, "阿甲", "阿乙");
        pick(income, R.id.layout_sel_unpay_member, "阿丙");
        income.findViewById(R.id.commit).performClick();
        waitFor(income::isFinishing);
        // This is the only item in the store, so the first value is the fee just saved.
        FinanceModule.Item fee = (FinanceModule.Item) StubServer.store().map("finance.items").values().iterator().next();
        // There is one entry per member picked, two payers and one unpaid member. The unpaid one
        // comes last with status 2, and the confirm test expects 1 there once the leader confirms
        // it.
        assertEquals(3, fee.entries.size());
        assertEquals(2, fee.entries.get(2).status);
        // After this result reaches the ledger, it has to show the 100.0 still owed.
        shadowOf(main).receiveResult(toIncome, shadowOf(income).getResultCode(), shadowOf(income).getResultIntent());
        waitFor(() -> text(main.findViewById(R.id.finance_detail_list), "未收款:100.0"));
    }

    @Test
    public void theLeaderConfirmsAnUnpaidFeeOnTheItemsDetail() throws Exception {
        // params are key/value pairs; the pay and unpay lists join member qid and amount with _
        // and separate members with ;. Here 11 and 12 have paid 100.0 each and 13 owes 100.0.
        String ftId = add("1", "五月队费", "avgAmount", "100.0", "payQidsInfo", "11_100.0;12_100.0", "unpayQidsInfo", "13_100.0");
        Activity main = financeMain(1);
        View ledger = main.findViewById(R.id.finance_detail_list);
        waitFor(() -> text(ledger, "未收款:100.0"));
        child(ledger, "五月队费").performClick();
        Activity detail = open(TeamFinanceDetailActivity.class, next(main));
        View rows = detail.findViewById(R.id.recycler_view);
        // Only the unpaid member's row shows the confirm button; a paid member's row has none.
        waitFor(() -> confirm(rows, "阿丙") != null);
        assertEquals(null, confirm(rows, "阿甲"));
        confirm(rows, "阿丙").performClick();
        // After the click the row must stay while its button goes, which happens once the server's
        // answer is back.
        waitFor(() -> child(rows, "阿丙") != null && confirm(rows, "阿丙") == null);
        FinanceModule.Item fee = (FinanceModule.Item) StubServer.store().map("finance.items").get(ftId);
        assertEquals(1, fee.entries.get(2).status);
        // With nobody left unpaid, the not-received total must be hidden.
        assertFalse(detail.findViewById(R.id.tv_unreceive).isShown());
    }

    @Test
    public void theLedgersAccountHeaderAndTheItemsTotalsSpanTheList() throws Exception {
        String ftId = add("1", "五月队费", "avgAmount", "160.0", "payQidsInfo", "11_160.0", "unpayQidsInfo", "13_160.0");
        ViewGroup ledger = (ViewGroup) financeMain(1).findViewById(R.id.finance_detail_list);
        waitFor(() -> child(ledger, "五月队费") != null);
        // The first child is the account header, which must be exactly as wide as the list.
        assertEquals(ledger.getWidth(), ledger.getChildAt(0).getWidth());
        Activity detail = open(TeamFinanceDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TeamFinanceDetailActivity.class).putExtra("FT_ID", ftId).putExtra("TEAM_ID", "7"));
        ViewGroup rows = (ViewGroup) detail.findViewById(R.id.recycler_view);
        waitFor(() -> detail.findViewById(R.id.tv_have_received).isShown());
        assertEquals(rows.getWidth(), rows.getChildAt(0).getWidth());
        // The received total must fit on a single line.
        assertEquals(1, ((TextView) detail.findViewById(R.id.tv_have_received)).getLineCount());
    }

    @Test
    public void anAmountChangedOnTheItemsDetailShowsInItsChangeLog() throws Exception {
        String ftId = add("2", "买球", "totalAmount", "50.0", "amount", "50.0");
        Activity detail = open(TeamFinanceDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TeamFinanceDetailActivity.class).putExtra("FT_ID", ftId).putExtra("TEAM_ID", "7"));
        waitFor(() -> detail.findViewById(R.id.bt_finance_detail_modify).isShown());
        detail.findViewById(R.id.bt_finance_detail_modify).performClick();
        Activity edit = open(EditExpenseActivity.class, next(detail));
        EditText money = (EditText) edit.findViewById(R.id.edt_money);
        // Waits until the stored amount has loaded into the field, so the 60 typed next is not
        // overwritten by it.
        waitFor(() -> money.getText().toString().startsWith("50"));
        money.setText("60");
        edit.findViewById(R.id.commit).performClick();
        waitFor(edit::isFinishing);

        // The detail's header menu opens the change log, which must show both the new amount and
        // the creation entry.
        detail.findViewById(R.id.header_right_menu).performClick();
        Activity log = open(TeamFinanceRecordActivity.class, next(detail));
        View records = log.findViewById(R.id.recycler_view);
        waitFor(() -> text(records, "60.0") && text(records, "创建了支出"));
    }

    @Test
    public void aMemberSeesTheBalancesAndOpensHisOwnAccount() throws Exception {
        // One expense of 300.0 shared by members 11, 12 and 13 at 100.0 each.
        add("2", "场地费", "totalAmount", "300.0", "amount", "0.0", "payQidsInfo", "11_100.0;12_100.0;13_100.0");
        // From here on the screens run as member 13, and the ledger opens with role 0.
        signIn("13");
        Activity main = financeMain(0);
        // balance_sum may not exist until the page loads, hence the null check; the team balance
        // must read -300 for this one expense.
        waitFor(() -> main.findViewById(R.id.balance_sum) != null && text(main.findViewById(R.id.balance_sum), "-300"));
        main.findViewById(R.id.balance_sum).performClick();
        Activity balances = open(TeamFinanceBalanceActivity.class, next(main));
        View rows = balances.findViewById(R.id.recycler_view);
        // Each member's balance row shows his 100.0 share as -100.0.
        waitFor(() -> child(rows, "阿丙") != null && text(child(rows, "阿丙"), "-100.0") && text(child(rows, "阿甲"), "-100.0"));
        child(rows, "阿丙").performClick();
        Activity mine = open(PersonalFinanceActivity.class, next(balances));
        View items = mine.findViewById(R.id.finance_detail_list);
        waitFor(() -> text(mine.findViewById(R.id.balance_sum), "-100.0") && child(items, "场地费") != null);
        child(items, "场地费").performClick();
        Activity detail = open(TeamFinanceDetailActivity.class, next(mine));
        waitFor(() -> text(detail.findViewById(R.id.recycler_view), "阿丙"));
        // Opened by a member, the detail must not show the modify button.
        assertFalse(detail.findViewById(R.id.bt_finance_detail_modify).isShown());
    }

    @Test
    public void theTotalsListOnlyExpensesOrOnlyIncome() throws Exception {
        add("2", "场地费", "totalAmount", "300.0", "amount", "0.0", "payQidsInfo", "11_100.0;12_100.0;13_100.0");
        // add puts inType 1 first, and this later pair gives the income inType 2.
        add("1", "赞助", "inType", "2", "totalAmount", "500.0", "amount", "500.0");
        Activity main = financeMain(1);
        waitFor(() -> text(main.findViewById(R.id.finance_detail_list), "赞助"));
        main.findViewById(R.id.expense_sum).performClick();
        Activity expenses = open(FinanceTotalExpenseActivity.class, next(main));
        View list = expenses.findViewById(R.id.finance_detail_list);
        waitFor(() -> text(list, "场地费"));
        // Each totals screen must list only items of its own kind.
        assertFalse(text(list, "赞助"));
        main.findViewById(R.id.income_sum).performClick();
        View incomes = open(FinanceTotalIncomeActivity.class, next(main)).findViewById(R.id.finance_detail_list);
        waitFor(() -> text(incomes, "赞助"));
        assertFalse(text(incomes, "场地费"));
    }

    @Test
    public void deletingAnItemFromTheLedgerRestoresTheBalances() throws Exception {
        add("2", "场地费", "totalAmount", "300.0", "amount", "0.0", "payQidsInfo", "11_100.0;12_100.0;13_100.0");
        Activity main = financeMain(1);
        View ledger = main.findViewById(R.id.finance_detail_list);
        waitFor(() -> child(ledger, "场地费") != null);
        // The third child of the row's menu is clicked, and the latest dialog's confirm button
        // carries the deletion through.
        menu(child(ledger, "场地费")).getChildAt(2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm).performClick();
        // Deletion must both empty the store and bring the shown balance back to 0.0.
        waitFor(() -> StubServer.store().map("finance.items").isEmpty()
                && "0.0".contentEquals(((TextView) main.findViewById(R.id.balance_sum)).getText()));
    }

    /** Another manager deleted the expense first: the answer carries no totals, and the row still goes. */
    @Test
    public void deletingAnExpenseAlreadyDeletedTakesItOffTheTotals() throws Exception {
        String ftId = add("2", "场地费", "totalAmount", "300.0", "amount", "0.0", "payQidsInfo", "11_100.0;12_100.0;13_100.0");
        Activity main = financeMain(1);
        waitFor(() -> text(main.findViewById(R.id.finance_detail_list), "场地费"));
        main.findViewById(R.id.expense_sum).performClick();
        View list = open(FinanceTotalExpenseActivity.class, next(main)).findViewById(R.id.finance_detail_list);
        waitFor(() -> child(list, "场地费") != null);
        menu(child(list, "场地费")).getChildAt(2).performClick();
        // The item is removed on the server between the menu click and the confirm, as if another
        // manager had deleted it first.
        StubServer.store().map("finance.items").remove(ftId);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm).performClick();
        // The row must leave the totals list even though the answer carries no totals.
        waitFor(() -> child(list, "场地费") == null);
    }

    /** Picks the members on the member screen the row opens, and hands the pick back. */
    private static void pick(Activity edit, int layout, String... nicks) throws Exception {
        edit.findViewById(layout).performClick();
        Intent toSel = next(edit);
        Activity sel = open(FinanceSelMemberActivity.class, toSel);
        RecyclerView rows = (RecyclerView) sel.findViewById(R.id.recycler_view);
        // Picking waits until the member list has loaded, taking the row of one known member as
        // the sign.
        waitFor(() -> row(rows, "阿丙") != null);
        for (String nick : nicks) {
            row(rows, nick).performClick();
        }
        sel.findViewById(R.id.commit).performClick();
        // The result is passed back by hand so the edit screen sees the chosen members.
        shadowOf(edit).receiveResult(toSel, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
    }

    /** The shown "confirm receipt" button on the member's row, or null. */
    private static View confirm(View rows, String nick) {
        // When the member has no row the answer is null at once, without a search for the button.
        View button = child(rows, nick) == null ? null : child(rows, nick).findViewById(R.id.btn_confirm_receive);
        // A button that exists but is hidden counts as absent.
        return button != null && button.isShown() ? button : null;
    }

    /** Adds an item of the type (1 income, 2 expense) through the app's model, as the leader (later pairs win); its ftId. */
    /** A member's team messages list a new fee of his and a new match, newest first; each opens its page. */
    @Test
    public void aNewFeeAndANewMatchReachTheMembersMessagesAndOpenTheirPages() throws Exception {
        String ftId = add("1", "五月队费", "avgAmount", "100.0", "payQidsInfo", "11_100.0", "unpayQidsInfo", "13_100.0");
        String matchId = TeamMatchScreensTest.match(3, 1);
        signIn("13");
        Activity centre = open(MessageCenterActivity.class, null);
        ListView rows = (ListView) centre.findViewById(R.id.message_list);
        // Waits for exactly two messages, one for the fee and one for the match.
        waitFor(() -> rows.getAdapter() != null && TeamScreensTest.messages(rows).getCount() == 2);
        ListAdapter messages = TeamScreensTest.messages(rows);
        // Position 0 is the newest message, the match created after the fee; its click must carry
        // the match id.
        messages.getView(0, null, rows).findViewById(R.id.root_view).performClick();
        assertEquals(matchId, next(centre).getStringExtra(MatchHomePageActivity.KEY_MATCH_ID));
        // Position 1 is the fee, whose page is opened with its ftId under FT_ID.
        messages.getView(1, null, rows).findViewById(R.id.root_view).performClick();
        assertEquals(ftId, next(centre).getStringExtra("FT_ID"));
    }

    private static String add(String type, String memo, String... params) throws Exception {
        // Each call takes a new number from the store's test-token counter and registers the token
        // against member 10, so no two posts share a token.
        String token = "tok" + StubServer.store().nextId("test-token");
        StubServer.store().map("post-tokens").put(token, "10");
        // The fixed pairs come first and the caller's after them, so a caller can give fields such
        // as inType again.
        List<String> all = new ArrayList<>(Arrays.asList("token", token, "teamId", "7", "type", type, "inType", "1",
                "genTime", "2024-05-01", "memo", memo));
        all.addAll(Arrays.asList(params));
        TeamFixture.as("10");
        // The store is read right after this call, so the item has to be in it once load returns.
        JobRunner.load(ServerUri.URL_FINANCE_ADD, new BaseSimpleModel(), all.toArray(new String[0]));
        String ftId = null;
        // Goes through all items and keeps the ftId of the last one whose memo matches; null if
        // none matched.
        for (Object item : StubServer.store().map("finance.items").values()) {
            ftId = memo.equals(((FinanceModule.Item) item).memo) ? ((FinanceModule.Item) item).ftId : ftId;
        }
        return ftId;
    }

    /**
     * Passes role and teamId to the ledger's main screen; team 7 is the team that setUp prepares.
     */
    private static Activity financeMain(int role) {
        return open(TeamFinanceMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), TeamFinanceMainActivity.class)
                .putExtra("role", role).putExtra("teamId", "7"));
    }
}
