/*
 * Runs the match centre's request models and local helpers against the StubServer live-score and
 * odds routes. Server-backed tests read through JobRunner.load with alternating name and value
 * pairs, and setUp resets the shared store first, so follows made in one test are gone in the
 * next. The retry test swaps the follow route for one refusal, drives MatchFollowService by hand
 * and restores the route in finally. The remaining tests work on local state: the failed-follow
 * database, the refresh alarm through the shadow AlarmManager and EventBus, a sync thread, and
 * SaleTipsHelper's throttles.
 */
package com.qihoo.lotterymate.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.qihoo.lotterymate.server.job.JobRunner.load;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.qihoo.lotterymate.api.MyEvent;
import com.qihoo.lotterymate.match.db.FollowMatchFailedDB;
import com.qihoo.lotterymate.match.model.FollowDataModel;
import com.qihoo.lotterymate.match.model.ResultModel;
import com.qihoo.lotterymate.match.model.matchevent.MatchEvent;
import com.qihoo.lotterymate.match.model.matchevent.MatchEventListModel;
import com.qihoo.lotterymate.match.model.odds.OddsAsia;
import com.qihoo.lotterymate.match.model.odds.OddsAsiaModel;
import com.qihoo.lotterymate.match.model.old.EuropeOddsChangeModel;
import com.qihoo.lotterymate.match.model.old.MatchDetailsModel;
import com.qihoo.lotterymate.match.model.old.OddsChangeModel;
import com.qihoo.lotterymate.match.model.old.TeamCreditsModel;
import com.qihoo.lotterymate.match.model.old.adapteritem.CreditsExpandItem;
import com.qihoo.lotterymate.match.service.MatchFollowService;
import com.qihoo.lotterymate.server.ServerApplication;
import com.qihoo.lotterymate.server.utils.NetUtils;
import com.qihoo.lotterymate.utils.AppUtils;
import com.qihoo.lotterymate.utils.SaleTipsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import stubs.server.MatchModule;
import stubs.server.Response;
import stubs.server.StubServer;

/** The match centre's requests and parsers against the stand-in live-score and odds servers. */
@RunWith(RobolectricTestRunner.class)
public class MatchCentreTest {

    /** In the stand-in feed: kicked off 80 minutes before the servers started, goals at 20' and 50' so far. */
    private static final String LIVE_MATCH = "5007";

    /** The action MatchFragment sets and cancels the refresh alarm with. */
    private static final String REFRESH_ACTION = "com.qihoo.lotteryjczq.MatchTimeRefresh";

    /**
     * The Robolectric application, also given to ServerApplication so app code that needs a
     * context gets this one.
     */
    private Application app;

    @Before
    public void setUp() {
        StubServer.start();
        StubServer.store().reset();
        app = RuntimeEnvironment.getApplication();
        ServerApplication.setContext(app);
    }

    @Test
    public void detailShowsTheScoreAndTheEventsSoFar() throws Exception {
        MatchDetailsModel detail = (MatchDetailsModel) load(ServerOdds.QUERY_JCZQ_MATCH_DETAIL,
                new MatchDetailsModel(), "match", LIVE_MATCH, "dno", "device-1");
        // State 3 with one goal each fits the feed: the 20' goal went to the home side and the 50'
        // goal to the away side.
        assertEquals("东岸竞技", detail.getHomeName());
        assertEquals(3, detail.getMatchState());
        assertEquals(1, detail.getHomeWholeGoals());
        assertEquals(1, detail.getAwayWholeGoals());

        MatchEventListModel events = (MatchEventListModel) load(ServerOdds.QUERY_JCZQ_MATCH_EVENT,
                new MatchEventListModel(), "match", LIVE_MATCH);
        List<MatchEvent> list = events.getEventList();
        // Events come in order of occurrence, so index 1 is the 50-minute away goal.
        assertEquals(2, list.size());
        assertEquals(MatchEventType.GOLA, list.get(1).getEventType());
        assertEquals(MatchEvent.AWAY, list.get(1).getHomeOrAway());
        assertEquals(50, list.get(1).getOccurTime());
    }

    /** MatchFollowService's request: 9999 followed, 8801 (also taken as done) a repeat; the detail then shows it followed. */
    @Test
    public void followByDeviceThenTheDetailShowsItFollowed() throws Exception {
        // The same follow request is sent twice; the second one answers 8801.
        String[] follow = {"date", "2020-01-01", "matchIds", LIVE_MATCH, "dno", "device-2"};
        assertEquals(9999, ((ResultModel) load(ServerGameLive.FOLLOW_MATCH, new ResultModel(), follow)).getCode());
        assertEquals(8801, ((ResultModel) load(ServerGameLive.FOLLOW_MATCH, new ResultModel(), follow)).getCode());

        // The followed flag is kept per device: device-2 sees the match followed and device-3 does
        // not.
        assertTrue(((MatchDetailsModel) load(ServerOdds.QUERY_JCZQ_MATCH_DETAIL, new MatchDetailsModel(),
                "match", LIVE_MATCH, "dno", "device-2")).isAttentioned());
        assertFalse(((MatchDetailsModel) load(ServerOdds.QUERY_JCZQ_MATCH_DETAIL, new MatchDetailsModel(),
                "match", LIVE_MATCH, "dno", "device-3")).isAttentioned());
    }

    /** A follow the server refuses stays queued and MatchFollowService sends it again. */
    @Test
    public void refusedFollowIsRetriedUntilTheServerTakesIt() throws Exception {
        // Cleared so that the count below only sees this test's follow requests.
        StubServer.clearRequests();
        // The first follow request gets 503 and puts the normal FOLLOW handler back, so exactly
        // the second attempt succeeds.
        StubServer.route(MatchModule.LIVE, MatchModule.FOLLOW_PATH, req -> {
            StubServer.route(MatchModule.LIVE, MatchModule.FOLLOW_PATH, MatchModule.FOLLOW);
            return Response.text("busy").status(503);
        });
        // The queue of follows the service could not deliver; the wait checks that the refused
        // follow leaves it.
        final FollowMatchFailedDB queue = new FollowMatchFailedDB(app);
        try {
            // With started services cleared, getNextStartedService returns the intent that
            // followMatches has just started.
            shadowOf(app).clearStartedServices();
            MatchFollowService.followMatches(app, "2020-01-01", Integer.parseInt(LIVE_MATCH));
            // Robolectric does not run a started service by itself, so it is built from that
            // intent and its start command is called here.
            Robolectric.buildService(MatchFollowService.class, shadowOf(app).getNextStartedService()).create()
                    .startCommand(0, 1);
            // Waits for exactly two follow requests, one refused and one accepted, and for an
            // empty queue.
            MatchScreensTest.waitFor(() -> StubServer.requests().stream().filter(r -> r.path().endsWith(
                    MatchModule.FOLLOW_PATH)).count() == 2 && queue.getTopGroupData() == null);
        } finally {
            // Puts the normal handler back even when the wait fails.
            StubServer.route(MatchModule.LIVE, MatchModule.FOLLOW_PATH, MatchModule.FOLLOW);
        }
        // The service follows with this device's id, so the detail for AppUtils.getDeviceID()
        // shows the match followed.
        assertTrue(((MatchDetailsModel) load(ServerOdds.QUERY_JCZQ_MATCH_DETAIL, new MatchDetailsModel(),
                "match", LIVE_MATCH, "dno", AppUtils.getDeviceID())).isAttentioned());
    }

    @Test
    public void oddsChangesOfACompanyComeNewestFirstWithTheirTrend() throws Exception {
        EuropeOddsChangeModel model = (EuropeOddsChangeModel) load(ServerOdds.ODDS_EUROPE_CHANGED,
                new EuropeOddsChangeModel(), "match", LIVE_MATCH, "gcid", "1", "cnt", "10");
        List<OddsChangeModel.OddsChangeRecord> changes = model.getOddsChangeRecordList();
        // Company 1 has three changes, newest first: in the newest, odds3 of 2.00 fell (trend -1)
        // while odds0 rose (1); the oldest has trend 0, with nothing earlier to compare against.
        assertEquals(3, changes.size());
        assertEquals(2.00, changes.get(0).getOdds3(), 0.001);
        assertEquals(-1, changes.get(0).getOdds3Trend());
        assertEquals(1, changes.get(0).getOdds0Trend());
        assertEquals(0, changes.get(2).getOdds3Trend());
        assertEquals(11, changes.get(0).getUpdateTime().length());
    }

    /** The Asian odds list read into OddsAsiaModel keeps each company's id and name apart. */
    @Test
    public void asianOddsCompaniesKeepTheirIdAndName() throws Exception {
        OddsAsia first = ((OddsAsiaModel) load(ServerOdds.ODDS_ASIA, new OddsAsiaModel(), "match", LIVE_MATCH))
                .getCompanyList().get(0);
        assertEquals("1 海岸指数", first.getId() + " " + first.getName());
    }

    /** Away side of match 5004: two home wins, a win and a draw away; credits add both records. */
    @Test
    public void creditsAddTheHomeAndAwayRecords() throws Exception {
        TeamCreditsModel model = (TeamCreditsModel) load(ServerOdds.QUERY_JCZQ_CREDITS,
                new TeamCreditsModel(), "match", "5004");
        CreditsExpandItem away = model.getAwayCredits();
        // Away side: 4 games; 6 points from the two home wins plus 3 for the away win and 1 for
        // the draw; 8 scored minus 3 conceded.
        assertEquals(4, away.getCount());
        assertEquals(6 + 4, away.getCredits());
        assertEquals(8 - 3, away.getRetainedGoals());
        assertEquals(1, away.getRank());
    }

    /** The follow queue sends one group at a time: consecutive rows of the same kind and date. */
    @Test
    public void queuedFollowsComeBackInGroupsOfOneKindAndDate() throws Exception {
        FollowMatchFailedDB db = new FollowMatchFailedDB(app);
        // Starts from an empty table, so the group boundaries below come only from these three
        // rows.
        db.clear();
        add(db, "2020-01-01", "1", 1);
        add(db, "2020-01-01", "2", 1);
        add(db, "2020-01-01", "3", 2);
        // Rows 1 and 2 share date and state 1 and form the first group; row 3, with state 2, ends
        // it.
        ArrayList<FollowDataModel> group = db.getTopGroupData();
        assertEquals(2, group.size());
        assertEquals("2", group.get(1).getMatchIDs());

        // Deleting the first group leaves the state-2 row as the next group; after that the queue
        // returns null rather than an empty list.
        db.deleteRecord(group);
        group = db.getTopGroupData();
        assertEquals(1, group.size());
        assertEquals(2, group.get(0).getState());
        db.deleteRecord(group);
        assertNull(db.getTopGroupData());
    }

    @Test
    public void refreshAlarmPostsTheMatchTimeEventUntilCancelled() {
        TimeEvents subscriber = new TimeEvents();
        // Registered on the default bus so onEvent counts the posts, and unregistered in finally
        // so later tests do not add to the count.
        EventBus.getDefault().register(subscriber);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        try {
            AlarmHelper.getInstance().setMatchRefreshAlarm(app, REFRESH_ACTION);
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
            // The refresh repeats once a minute.
            assertEquals(60 * 1000L, alarm.getIntervalMs());
            alarms.fireAlarm(alarm);
            // Idling the main looper lets the fired alarm's delivery and the bus post run before
            // the count is read; one firing posts exactly one event.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, subscriber.posted);

            // Cancelling with the same action removes the alarm, so none is scheduled afterwards.
            AlarmHelper.getInstance().cancleMatchRefreshAlarm(app, REFRESH_ACTION);
            assertNull(alarms.peekNextScheduledAlarm());
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    /** The purchased-match sync posts its ts and the network type to the live-score server; with no pref file it sends nothing. */
    @Test
    public void buyMatchSyncPostsToTheLiveServer() throws Exception {
        // With an empty pref name the thread sends nothing; with user_buy_match it posts one sync.
        BuyMatchSyncThread none = new BuyMatchSyncThread(null, ServerGameLive.SYNC_USER_BUY, "");
        BuyMatchSyncThread sync = new BuyMatchSyncThread(null, ServerGameLive.SYNC_USER_BUY, "user_buy_match");
        none.start();
        sync.start();
        // Each join waits at most 5 seconds, so a hung thread makes the assertions fail rather
        // than blocking the run.
        none.join(5000);
        sync.join(5000);
        List<Map<String, String>> sent = StubServer.store().<String, List<Map<String, String>>>map("match-syncs").get("");
        // Only one sync is recorded, carrying an empty ts and the app's current network type as
        // nt.
        assertEquals(1, sent.size());
        assertEquals("", sent.get(0).get("ts"));
        assertEquals(NetUtils.getCurrentNetType(app), sent.get(0).get("nt"));
    }

    /** A sale tip for the same match within a second is held back; the 7-day limit time and the once flag are kept. */
    @Test
    public void saleTipsHoldRepeatsAndKeepTheLimitTime() {
        // doAgain is tracked per match: a second call for 5007 straight away is refused, while
        // 5004 still passes.
        assertTrue(SaleTipsHelper.doAgain(5007));
        assertFalse(SaleTipsHelper.doAgain(5007));
        assertTrue(SaleTipsHelper.doAgain(5004));
        // Recording the limit tip's time now makes canTipsForLimit false.
        assertTrue(SaleTipsHelper.canTipsForLimit());
        SaleTipsHelper.updateLastLimitTipsTime();
        assertFalse(SaleTipsHelper.canTipsForLimit());
        // The once flag starts unset and reads set after setTipsOnce.
        assertFalse(SaleTipsHelper.isTipsOnce());
        SaleTipsHelper.setTipsOnce();
        assertTrue(SaleTipsHelper.isTipsOnce());
    }

    /**
     * Counts HasRefresMatchTimeEvent posts; EventBus finds the handler by the name onEvent, so
     * renaming it stops delivery.
     */
    public static class TimeEvents {
        int posted;

        public void onEvent(MyEvent.HasRefresMatchTimeEvent event) {
            posted++;
        }
    }

    private static void add(FollowMatchFailedDB db, String date, String matchIds, int state) throws InterruptedException {
        // Adds one queued follow row; tests call it in order, so the rows keep insertion order.
        FollowDataModel model = new FollowDataModel();
        model.setDate(date);
        model.setMatchIDs(matchIds);
        model.setState(state);
        db.addRecord(model);
        // Rows are deleted by their millisecond timestamp: keep them apart.
        Thread.sleep(3);
    }
}
