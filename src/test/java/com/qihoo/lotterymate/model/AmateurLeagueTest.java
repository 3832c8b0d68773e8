/*
 * Checks that the amateur-league requests of the league screens come back from StubServer parsed
 * into the app's models, with each call going through JobRunner.load with key/value arguments. The
 * sign-up test seeds the store's teams and sessions maps and picks the leader's session before its
 * first load. It then walks one flow in order: league info, the team's players, a rejected
 * four-player submission, an accepted five-player one, then the same two reads again, now marked
 * as signed up.
 */
package com.qihoo.lotterymate.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.ServerApplication;
import com.qihoo.lotterymate.server.job.JobRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import stubs.server.StubServer;
import stubs.server.TeamModule;

/** The amateur-league requests of the league screens through the app's engine and models. */
@RunWith(RobolectricTestRunner.class)
public class AmateurLeagueTest {

    @Before
    public void setUp() {
        StubServer.start();
        // The job engine runs on the application context, so it is set before any load.
        ServerApplication.setContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Drops the session chosen with useSession so that it does not carry into the next test.
        JobRunner.useSession(null);
    }

    @Test
    public void theFirstLoadGetsTheFirstPageOfLeagues() throws Exception {
        // the list screen's first request carries no curPage
        AmateurLeagueListValue page = (AmateurLeagueListValue) JobRunner.load(
                ServerUri.URL_GET_LEAGUE_MATCHES_LIST, new AmateurLeagueListValue(), "ct", "");
        // With no curPage sent, the reply must be page 1 of a single page holding three leagues.
        assertEquals(1, page.getCurPage());
        assertEquals(1, page.getPages());
        assertEquals(3, page.getRecord().size());
        assertEquals("1", page.getRecord().get(0).getLeagueId());
        // The first league has id 1 and room for at most 16 teams.
        assertEquals(16, page.getRecord().get(0).getTeamMaxNum());
    }

    @Test
    public void theLeaderSignsHisTeamUpForALeague() throws Exception {
        // Five player ids; the first becomes the team leader and the session owner below.
        List<String> players = Arrays.asList("3000000001", "3000000002", "3000000003", "3000000004", "3000000005");
        // the team stand-in's team: the first player leads it
        TeamModule.Team leagueTeam = new TeamModule.Team("league-team", players.get(0));
        for (String qid : players) {
            // Role 1 marks the leader and 0 every other member, so exactly one member leads.
            leagueTeam.members.put(qid, new TeamModule.Member(qid, qid.equals(players.get(0)) ? 1 : 0));
        }
        StubServer.store().map("teams").put("league-team", leagueTeam);
        // The session name maps to the leader's id, so every following load acts as the leader.
        StubServer.store().map("sessions").put("league-leader", players.get(0));
        JobRunner.useSession("league-leader");

        AmateurLeagueInfoModel info = (AmateurLeagueInfoModel) JobRunner.load(
                ServerUri.URL_GET_LEAGUE_MATCHES_INFO, new AmateurLeagueInfoModel(), "leagueid", "2");
        assertEquals("league-team", info.getLeagueInfo().getTeamId());
        // The team has not signed up before the submission.
        assertFalse(info.getLeagueInfo().isSignUp());

        AmateurTeamPlayerModel team = (AmateurTeamPlayerModel) JobRunner.load(ServerUri.URL_GET_LEAGUE_TEAM_PLAYER,
                new AmateurTeamPlayerModel(), "leagueid", "2", "teamid", "league-team");
        assertEquals(5, team.getInfoValue().getList().size());
        // The league asks for at least five players, which is why the four-player list below is
        // refused.
        assertEquals(5, team.getInfoValue().getPlayerMinNum());

        AmateurSignupSubmitModel tooFew = (AmateurSignupSubmitModel) JobRunner.load(ServerUri.URL_SUBMIT_LEAGUE_TEAM_PLAYER,
                new AmateurSignupSubmitModel(), "leagueid", "2", "teamid", "league-team",
                "playerlist", String.join("|", players.subList(0, 4)));
        // Four ids joined with '|' fall under the minimum of five and give xCode 1.
        assertEquals(1, tooFew.getXCode());

        AmateurSignupSubmitModel signed = (AmateurSignupSubmitModel) JobRunner.load(ServerUri.URL_SUBMIT_LEAGUE_TEAM_PLAYER,
                new AmateurSignupSubmitModel(), "leagueid", "2", "teamid", "league-team",
                "playerlist", String.join("|", players));
        assertEquals(0, signed.getXCode());
        // The store keeps the accepted list under "leagueid/teamid", here 2/league-team, in the
        // order it was sent.
        assertEquals(players, StubServer.store().<String, List<String>>map("league.signups").get("2/league-team"));

        info = (AmateurLeagueInfoModel) JobRunner.load(
                ServerUri.URL_GET_LEAGUE_MATCHES_INFO, new AmateurLeagueInfoModel(), "leagueid", "2");
        assertTrue(info.getLeagueInfo().isSignUp());
        team = (AmateurTeamPlayerModel) JobRunner.load(ServerUri.URL_GET_LEAGUE_TEAM_PLAYER,
                new AmateurTeamPlayerModel(), "leagueid", "2", "teamid", "league-team");
        // The fifth player (index 4) is flagged as signed up, so the flag is set for every
        // submitted player, not only the leader.
        assertTrue(team.getInfoValue().getList().get(4).isSignup());
    }
}
