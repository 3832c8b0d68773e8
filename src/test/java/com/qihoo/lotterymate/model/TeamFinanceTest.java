/*
 * Drives the team-finance requests through JobRunner.load against StubServer, with TeamFixture
 * rebuilding team 7 before each test. Each write posts a fresh post token that the store maps to
 * qid "10", and reports the answer's xCode. After each write the tests read state back: balances()
 * turns the balance page into a qid-to-balance map, and firstItem() takes the ftId of the first
 * row of the finance list. The first test traces an expense and a fee up to the confirmed payment.
 * The second traces an edit, its log and a delete, then reuses a spent token.
 */
package com.qihoo.lotterymate.model;

import static com.qihoo.lotterymate.server.job.JobRunner.load;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.qihoo.lotterymate.model.forum.DeleteItemBasicModel;
import com.qihoo.lotterymate.net.ServerUri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import stubs.server.FinanceModule;
import stubs.server.StubServer;

/** Team finance through the app's models: items, members' shares, confirmed payments, balances and the change log. */
@RunWith(RobolectricTestRunner.class)
public class TeamFinanceTest {

    /**
     * The store is emptied here before every test, so ids, items and balances begin from the same
     * state in both tests.
     */
    @Before
    public void setUp() {
        TeamFixture.setUp();
    }

    /** A post token for the leader, as the account stand-in's getPostToken hands it out. */
    private static String token() {
        // The store's "test-token" counter gives a new number on each call, so no two tokens are
        // equal, even within one test.
        String token = "tok" + StubServer.store().nextId("test-token");
        // Mapping the token to "10", the team leader, lets the server accept the write as the
        // leader's.
        StubServer.store().map("post-tokens").put(token, "10");
        return token;
    }

    private static int write(String url, String... params) throws Exception {
        // Only the answer code is kept; 0 is the success value the tests assert against.
        return ((BaseSimpleModel) load(url, new BaseSimpleModel(), params)).getXCode();
    }

    private static int addExpense(String total, String share) throws Exception {
        // payQidsInfo lists "qid_amount" pairs joined by ";"; with share "100.0" it becomes
        // "11_100.0;12_100.0;13_100.0". An empty unpayQidsInfo leaves no member listed as unpaid.
        return write(ServerUri.URL_FINANCE_ADD, "token", token(), "teamId", "7", "type", "2", "inType", "0",
                "avgAmount", "0.0", "totalAmount", total, "amount", "0.0", "genTime", "2024-05-01", "memo", "场地费",
                "payQidsInfo", "11_" + share + ";12_" + share + ";13_" + share, "unpayQidsInfo", "");
    }

    private static Map<String, String> balances() throws Exception {
        // Page 1 with size 10 holds all four members of team 7, so one request covers every
        // balance.
        TeamFinanceBalanceModel model = (TeamFinanceBalanceModel) load(ServerUri.URL_TEAM_FINANCE_BALANCE,
                new TeamFinanceBalanceModel(), "teamId", "7", "curPage", "1", "pageSize", "10");
        Map<String, String> balances = new HashMap<>();
        // A qid that is missing from the page gives null from the returned map, which fails the
        // string comparisons below.
        for (TeamFinanceBalanceModel.BalanceList row : model.getmFinanceBalance().getBalanceList()) {
            balances.put(row.getQid(), row.getBalance());
        }
        return balances;
    }

    private static String firstItem() throws Exception {
        FinanceListBasicModel list = (FinanceListBasicModel) load(ServerUri.URL_FINANCE_LIST,
                new FinanceListBasicModel(), "teamId", "7", "curPage", "1", "pageSize", "10", "type", "");
        // get(0) needs a non-empty list. The first test relies on the newest item coming first,
        // since after the fee is added this returns the fee rather than the expense.
        return list.getxValue().getmFinanceDetial().get(0).getFtId();
    }

    @Test
    public void anExpenseSplitOverMembersStaysOnTheirBalanceUntilTheirFeeIsReceived() throws Exception {
        // A 300.0 expense split 100.0 three ways leaves each of 11, 12 and 13 at -100.0.
        assertEquals(0, addExpense("300.0", "100.0"));
        assertEquals("-100.0", balances().get("13"));

        // Type "1" with avgAmount 100.0 is a fee: 11 and 12 are listed as paid and 13 as unpaid.
        assertEquals(0, write(ServerUri.URL_FINANCE_ADD, "token", token(), "teamId", "7", "type", "1", "inType", "1",
                "avgAmount", "100.0", "totalAmount", "0.0", "amount", "0.0", "genTime", "2024-05-02", "memo", "五月队费",
                "payQidsInfo", "11_100.0;12_100.0", "unpayQidsInfo", "13_100.0"));
        // Member 11 goes from -100.0 back to 0.0 through the paid fee, while 13's unpaid entry
        // leaves it at -100.0.
        assertEquals("0.0", balances().get("11"));
        assertEquals("-100.0", balances().get("13"));

        // The item is read straight from the store's "finance.items" map to reach the fpId of each
        // entry, which the answers shown here do not carry.
        FinanceModule.Item fee = (FinanceModule.Item) StubServer.store().map("finance.items").get(firstItem());
        // Index 2 is taken as 13's unpaid entry, after the two paid entries in the order
        // payQidsInfo listed them.
        String unpaid = fee.entries.get(2).fpId;
        // Confirming receipt of that entry counts it as paid, which brings 13 from -100.0 to 0.0.
        assertEquals(0, write(ServerUri.URL_CONFIRM_RECEIVE, "token", token(), "fpId", unpaid, "teamId", "7"));
        assertEquals("0.0", balances().get("13"));
        FinanceHeaderModel account = ((FinanceHeaderBasicModel) load(ServerUri.URL_FINANCE_HEADER,
                new FinanceHeaderBasicModel(), "teamId", "7")).getxValue();
        // Income is the three 100.0 fee shares, and expense is the 300.0 item, so the account
        // balance nets to 0.0.
        assertEquals("300.0", account.getmIncome());
        assertEquals("300.0", account.getmExpense());
        assertEquals("0.0", account.getmBalance());
    }

    @Test
    public void editsAndDeletesChangeTheBalancesAndTheLogAndNeedAFreshToken() throws Exception {
        assertEquals(0, addExpense("300.0", "100.0"));
        String ftId = firstItem();
        assertEquals(0, write(ServerUri.URL_FINANCE_EDIT, "token", token(), "teamId", "7", "ftId", ftId,
                "avgAmount", "0.0", "totalAmount", "330.0", "amount", "0.0", "genTime", "2024-05-01", "memo", "场地费",
                "payQidsInfo", "11_110.0;12_110.0;13_110.0", "unpayQidsInfo", ""));
        // The edit replaces the shares rather than adding to them: 12 ends at -110.0, not -210.0.
        assertEquals("-110.0", balances().get("12"));
        TeamFinanceRecordModel log = (TeamFinanceRecordModel) load(ServerUri.URL_FINANCE_LOG,
                new TeamFinanceRecordModel(), "teamId", "7", "ftId", ftId, "curPage", "1", "pageSize", "20");
        // Two log records, for the add and for the edit; record 0 carries the new total 330.0, so
        // the newest record comes first.
        assertEquals(2, log.getXValue().getRecord().size());
        assertTrue(log.getXValue().getRecord().get(0).getMsgContent().contains("330.0"));

        // This token is kept in a variable so that it can be sent a second time after the delete.
        String token = token();
        DeleteItemBasicModel deleted = (DeleteItemBasicModel) load(ServerUri.URL_DELETE_FINANCE,
                new DeleteItemBasicModel(), "token", token, "ftId", ftId, "teamId", "7");
        // The delete answer carries the account header. Its expense is back to 0.0 because the
        // only item is gone, and 12's balance returns to 0.0 with it.
        assertEquals(0, deleted.getxCode());
        assertEquals("0.0", deleted.getxValue().getmExpense());
        assertEquals("0.0", balances().get("12"));
        // Sending the token the delete already used must give a non-zero code, as the test name
        // puts it: each write needs a fresh token.
        assertNotEquals(0, write(ServerUri.URL_FINANCE_ADD, "token", token, "teamId", "7", "type", "1",
                "inType", "2", "totalAmount", "50.0", "amount", "50.0", "genTime", "2024-05-03", "memo", "赞助"));
    }
}
