/*
 * Runs one match of team 7 from creation to the views computed from its result. createMatch always
 * acts as the leader. sign() switches to the given member before posting, so each sign-up or
 * ask-off carries that member's session. The first test follows sign-ups by 11 and 12, an ask-off
 * by 13, the leader signing in 11 and 13, and a 2–1 result. It then checks sign-in, statistics,
 * team and personal data. The second test checks that a non-member is refused and that only the
 * leader can delete.
 */
package com.qihoo.lotterymate.model;

import static com.qihoo.lotterymate.server.job.JobRunner.load;
import static com.qihoo.lotterymate.server.job.JobRunner.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.DownloadJob;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import stubs.server.StubServer;

/** Team fixtures through the app's models: sign-up, check-in, result, and what is computed from them. */
@RunWith(RobolectricTestRunner.class)
public class TeamMatchTest {

    @Before
    public void setUp() {
        TeamFixture.setUp();
    }

    private static String createMatch() throws Exception {
        TeamFixture.as("10");
        // 86400000 ms is 24 × 60 × 60 × 1000, one day, so the match time lies a day before now.
        // Locale.ROOT keeps the formatted digits the same whatever the default locale.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT)
                .format(new Date(System.currentTimeMillis() - 86400000L));
        MatchCommonInfo created = (MatchCommonInfo) load(ServerUri.URL_CREATE_MATCH, new MatchCommonInfo(),
                "homeId", "7", "type", "1", "awayName", "对手队", "matchTime", yesterday, "matchPitch", "体育场",
                "matchRule", "11", "matchMemo", "");
        assertEquals(0, created.getxCode());
        return created.getMatchId();
    }

    private static void sign(String qid, String url, String flag, String matchId) throws Exception {
        TeamFixture.as(qid);
        // The flag name (signUpFlag or askOffFlag) is passed by the caller and always set to "1".
        assertEquals(0, ((BaseSimpleModel) load(url, new BaseSimpleModel(), "teamId", "7", "matchId", matchId,
                flag, "1")).getXCode());
    }

    private static DeleteMatchModel delete(String matchId) throws Exception {
        // DeleteMatchModel builds its own params map, so the job is built and run directly instead
        // of through load's name/value varargs.
        return (DeleteMatchModel) run(new DownloadJob(ServerUri.URL_DELETE_MATCH, new DeleteMatchModel(),
                DeleteMatchModel.formatRequestParms(matchId, "7")));
    }

    @Test
    public void aTwoOneResultFeedsTheStatisticsTimelineTeamDataAndPlayerData() throws Exception {
        String id = createMatch();
        sign("11", ServerUri.URL_MANAGE_MATCH_SIGN_UP, "signUpFlag", id);
        sign("12", ServerUri.URL_MANAGE_MATCH_SIGN_UP, "signUpFlag", id);
        sign("13", ServerUri.URL_MANAGE_MATCH_ASK_OFF, "askOffFlag", id);
        MatchPreMemberModel pre = (MatchPreMemberModel) load(ServerUri.URL_MANAGE_GET_MATCH_PRE_MEMBER,
                new MatchPreMemberModel(), "teamId", "7", "matchId", id);
        assertEquals(2, pre.getSignUpPlayers().size());
        // The session is still member 13's after the last sign(), so this view shows 13's own
        // ask-off flag.
        assertEquals("1", pre.getAskOffFlag());

        TeamFixture.as("10");
        SignUpMembersModel roll = (SignUpMembersModel) load(ServerUri.URL_MANAGE_GET_SIGNUP_AND_SIGNIN_PLAYERS,
                new SignUpMembersModel(), "matchId", id);
        // The roll lists all four members of team 7, whatever their answer; the row at index 1
        // reads as signed up.
        assertEquals(4, roll.getItems().size());
        assertEquals("1", roll.getItems().get(1).getSignUp());
        // Only 11 and 13 are signed in: 12 signed up but does not attend, and 13 asked off but
        // attends.
        assertEquals(0, ((BaseSimpleModel) load(ServerUri.URL_MANAGE_SIGN_IN, new BaseSimpleModel(),
                "teamId", "7", "matchId", id, "qids", "11;13")).getXCode());
        // goalsDetails has two ";"-separated entries with "_"-separated fields: "7_1_11_13" is
        // read back below as a type-1 goal by 11 with an assist by 13, and "7_3_13_" as a type-3
        // goal by 13 with no assist.
        assertEquals(0, ((BaseSimpleModel) load(ServerUri.URL_MANAGE_MATCH_STATISTICS, new BaseSimpleModel(),
                "matchId", id, "homeId", "7", "awayId", "", "homeWholeGoals", "2", "awayWholeGoals", "1",
                "goalsDetails", "7_1_11_13;7_3_13_")).getXCode());

        SigninPlayers attended = ((SigninPlayersModel) load(ServerUri.URL_MANAGE_GET_SIGNIN_PLAYERS,
                new SigninPlayersModel(), "matchId", id)).getxVlalue();
        assertEquals(2, attended.getSignInPlayers().size());
        // Index 1 of the signed-in list is 13, shown by nickname.
        assertEquals("阿丙", attended.getSignInPlayers().get(1).getText());
        MatchStatisticModel result = (MatchStatisticModel) load(ServerUri.URL_MANAGE_GET_STATISTICS,
                new MatchStatisticModel(), "matchId", id, "homeId", "7");
        assertEquals("2", result.getHomeScore());
        assertEquals("1", result.getAwayScore());
        assertEquals("阿甲", result.getGoalsDetails().get(0).getGoalNickInTeam());
        assertEquals("阿丙", result.getGoalsDetails().get(0).getAssistNickInTeam());
        assertEquals(3, result.getGoalsDetails().get(1).getGoalType());
        MatchStatisticsMembersModel players = (MatchStatisticsMembersModel) load(
                ServerUri.URL_MANAGE_GET_TEAM_ONE_MATCH_STATISTICS, new MatchStatisticsMembersModel(),
                "teamId", "7", "matchId", id);
        assertEquals("1", players.getRole());
        // Only the two signed-in players get rows. Row 1, member 13, holds one goal and one assist
        // from the two entries.
        assertEquals(2, players.getStatistics().size());
        assertEquals(1, players.getStatistics().get(1).getGoals());
        assertEquals(1, players.getStatistics().get(1).getAssists());

        TeamStatModel.Value team = ((TeamStatModel) load(ServerUri.URL_GET_TEAM_STAT, new TeamStatModel(),
                "teamId", "7")).getxValue();
        // The 2–1 result gives the team one win, 2 goals for and 1 against; 13 leads the assists
        // with its one assist.
        assertEquals(1, team.getBattleStat().getW());
        assertEquals(2, team.getBattleStat().getGf());
        assertEquals(1, team.getBattleStat().getGa());
        assertEquals("13", team.getPlayerStat().getAssists().getQid());
        RankListModel attendance = (RankListModel) load(ServerUri.URL_TEAM_DATA_DETAILS, new RankListModel(),
                "teamId", "7", "type", "attend");
        assertEquals("1.00", attendance.getList().get(0).getmOnPitchPer());
        UserDataModel.PersonalStat pigeon = ((UserDataModel) load(ServerUri.URL_PERSONAL_STAT,
                new UserDataModel(), "qid", "12")).getUserDataValue().getPersonalStat();
        // Member 12 signed up but was not signed in, and its personal data shows that as "1".
        assertEquals("1", pigeon.getPigeon());
        UserDataModel.PersonalStat scorer = ((UserDataModel) load(ServerUri.URL_PERSONAL_STAT,
                new UserDataModel(), "qid", "13")).getUserDataValue().getPersonalStat();
        // Member 13 attended the win and is credited with the second goal and the first assist.
        assertEquals(1, scorer.getW());
        assertEquals("1", scorer.getGoals());
        assertEquals("1", scorer.getAssists());
    }

    @Test
    public void aNonMemberIsSentToJoinAndOnlyTheLeaderDeletes() throws Exception {
        String id = createMatch();
        TeamFixture.as("99");
        // Member 99 has a session but is not in team 7, and the sign-up answers 1001.
        assertEquals(1001, ((BaseSimpleModel) load(ServerUri.URL_MANAGE_MATCH_SIGN_UP, new BaseSimpleModel(),
                "teamId", "7", "matchId", id, "signUpFlag", "1")).getXCode());

        TeamFixture.as("11");
        // A plain member's delete gets a non-zero code, and the match stays until the leader's
        // delete.
        assertFalse(delete(id).getXCode() == 0);
        TeamFixture.as("10");
        assertEquals(0, delete(id).getXCode());
        // After the leader's delete the match is gone from the store's "team-matches" map itself.
        assertFalse(StubServer.store().map("team-matches").containsKey(id));
    }
}
