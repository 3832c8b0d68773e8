/*
 * Loads the football database endpoints through JobRunner.load against StubServer and checks the
 * parsed models. Request parameters are passed as alternating name and value strings. The tests
 * cover the league list, a league's standings with its qualification colour bands, and a cup's
 * schedule. The cup test chains two requests: the second uses a round id taken from the round list
 * in the first response.
 */
package com.qihoo.lotterymate.fragment;

import static com.qihoo.lotterymate.server.job.JobRunner.load;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qihoo.lotterymate.api.ServerUriDatabase;
import com.qihoo.lotterymate.model.DatabaseLeagueListModel;
import com.qihoo.lotterymate.model.LeagueIntegralRankModel;
import com.qihoo.lotterymate.model.MatchScheduleModel;
import com.qihoo.lotterymate.server.ServerApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import stubs.server.StubServer;

/** The football database's requests and parsers (JczqDatabaseFragment and its three pages). */
@RunWith(RobolectricTestRunner.class)
public class FootballDataTest {

    @Before
    public void setUp() {
        // Each test starts from a freshly reset store, and the context is set before any load.
        StubServer.start();
        StubServer.store().reset();
        ServerApplication.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void standingsOfALeague() throws Exception {
        DatabaseLeagueListModel leagues = (DatabaseLeagueListModel) load(ServerUriDatabase.QUERY_WHOLE_LEAGUE_LIST,
                new DatabaseLeagueListModel(), "appType", "qbapp");
        assertEquals("英超", leagues.getLeagueList().get(0).getLeagueSimpleName());
        // getOriginString keeps the raw JSON text of the response.
        assertTrue(leagues.getOriginString().startsWith("{"));

        LeagueIntegralRankModel table = (LeagueIntegralRankModel) load(ServerUriDatabase.QUERY_INTEGRAL_RANK,
                new LeagueIntegralRankModel(), "leagueid", "36", "season", "");
        ArrayList<LeagueIntegralRankModel.IntegralInfo> rows = table.getMatchIntegralList();
        // The list is typed as IntegralInfo, so a cast is needed to read the per-team totals.
        LeagueIntegralRankModel.LeagueIntegralInfo top = (LeagueIntegralRankModel.LeagueIntegralInfo) rows.get(0);
        assertEquals("北港联", top.getTeamName());
        // over the match centre's finished matches of the league
        assertEquals("4", top.getWholeTime());
        assertEquals("10", top.getWholeIntegral());
        // Row 3 is 红磨坊, so the full table comes back in rank order, not only the leader.
        assertEquals("红磨坊", rows.get(3).getTeamName());
        assertEquals(3, table.getQualificationColorList().size());
        assertEquals("降级", table.getQualificationColorList().get(2).getDesc());
    }

    /** A cup's fixtures open on its current round, named from the cup's round list. */
    @Test
    public void cupFixturesOpenOnTheCurrentRound() throws Exception {
        MatchScheduleModel schedule = (MatchScheduleModel) load(ServerUriDatabase.QUERY_MATCH_SCHEDULE,
                new MatchScheduleModel(), "leagueid", "90", "season", "", "round", "", "subseason", "", "group", "");
        assertTrue(schedule.isCup());
        // The first fixture's round name maps to index 2 in the cup's round list, so the default
        // schedule opens on the third round.
        assertEquals(2, schedule.findCupRoundIndexByName(schedule.getScheduleList().get(0).getLeagueRound()));

        // Round index 1 is requested by its RoundID and returns six fixtures, the first with match
        // state 99.
        MatchScheduleModel groups = (MatchScheduleModel) load(ServerUriDatabase.QUERY_MATCH_SCHEDULE,
                new MatchScheduleModel(), "leagueid", "90", "season", "",
                "round", String.valueOf(schedule.findCupRoundByIndex(1).getRoundID()), "subseason", "", "group", "");
        assertEquals(6, groups.getScheduleList().size());
        assertEquals(99, groups.getScheduleList().get(0).getMatchState());
    }
}
