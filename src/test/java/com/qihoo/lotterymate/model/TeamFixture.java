/*
 * Puts team 7 into an emptied store: leader "10" with role 1, and members 11, 12 and 13 with role
 * 0. It also puts a "T-<qid>" session for each of them and for 99, who is in no team, then leaves
 * requests running as the leader. Tests call setUp before anything else and switch users with
 * as().
 */
package com.qihoo.lotterymate.model;

import com.qihoo.lotterymate.server.job.JobRunner;
import com.qihoo.lotterymate.server.ServerApplication;

import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;
import stubs.server.TeamModule;

/** Tests: team 7 (leader 10, members 11, 12 and 13) in the stand-in's store, with a session for each and for 99. */
public final class TeamFixture {

    /**
     * The class offers only static methods, so it is never instantiated.
     */
    private TeamFixture() {
    }

    public static void setUp() {
        StubServer.start();
        StubServer.store().reset();
        ServerApplication.setContext(RuntimeEnvironment.getApplication());
        TeamModule.Team team = new TeamModule.Team("7", "10");
        team.teamName = "七队";
        team.teamLogo = "";
        team.verifyFlag = "1";
        String[] nicks = {"队长", "阿甲", "阿乙", "阿丙"};
        for (int i = 0; i < nicks.length; i++) {
            // The qid comes from the index: 0..3 give "10".."13", and only index 0 gets role 1.
            TeamModule.Member m = new TeamModule.Member(String.valueOf(10 + i), i == 0 ? 1 : 0);
            m.nickInTeam = nicks[i];
            team.members.put(m.qid, m);
        }
        StubServer.store().map("teams").put("7", team);
        // "99" gets a session but no team membership, for requests from outside the team.
        for (String qid : new String[] {"10", "11", "12", "13", "99"}) {
            StubServer.store().map("sessions").put("T-" + qid, qid);
        }
        // Every test starts with the leader's session until it calls as().
        as("10");
    }

    /** The app's next requests carry that user's session cookie. */
    public static void as(String qid) {
        JobRunner.useSession("T-" + qid);
    }
}
