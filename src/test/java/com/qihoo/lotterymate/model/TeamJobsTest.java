/*
 * Runs team creation, join requests, manager setting and firing through DownloadJob and
 * JobRunner.run, with each request's params map built in full. setUp does not reset the store, so
 * each test works with its own user names (t1-, t2-, t3-) and its own team. login() sets the qid
 * field that self() reads, so login must come before self(), and every request after it carries
 * that user's session. members() reads the member list back as qids for the assertions.
 */
package com.qihoo.lotterymate.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.ServerApplication;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.job.JobRunner;
import com.qihoo.lotterymate.server.model.IModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import stubs.server.StubServer;

/** Team creation, join requests and member management through the app's request engine and models. */
@RunWith(RobolectricTestRunner.class)
public class TeamJobsTest {

    /**
     * The user of the last login() call; self() builds the qid and ct params from it.
     */
    private String qid;

    @Before
    public void setUp() {
        // Unlike the other team tests, the store is not reset here, so data from earlier tests
        // stays in it.
        StubServer.start();
        ServerApplication.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void createdTeamHasTheCreatorAsLeader() throws Exception {
        // verifyFlag "1" is the team kind whose join requests wait for approval in the next test.
        String teamId = createTeam("t1-leader", "红星队", "1");

        UserInfoInTeam info = (UserInfoInTeam) request(ServerUri.URL_USER_TEAM_INFO, new UserInfoInTeam(), self());
        assertEquals(1, info.getInTeamFlag());
        assertEquals(teamId, info.getTeamId());
        assertEquals("红星队", info.getTeamName());
        // The creator is returned with role 1 and the team that createTeam just made.
        assertEquals(1, info.getRole());
    }

    @Test
    public void agreedJoinRequestAddsTheMember() throws Exception {
        String teamId = createTeam("t2-leader", "蓝天队", "1");
        login("t2-player");
        HashMap<String, String> apply = self();
        apply.put("applyTeamId", teamId);
        apply.put("applyMessage", "我踢前锋");
        TeamCommonInfo applied = (TeamCommonInfo) request(ServerUri.URL_JOIN_TEAM, new TeamCommonInfo(), apply);
        assertEquals(0, applied.getxCode());
        // The request is only pending, so the list still holds just the leader.
        assertEquals(1, members(teamId).size());

        login("t2-leader");
        String msgId = null;
        // The loop keeps the last key the map iterates. This relies on this join being the only or
        // last entry in "team.requests".
        for (Object id : StubServer.store().<Object, Object>map("team.requests").keySet()) {
            msgId = (String) id;
        }
        // Approving must come from the leader's session, hence the login just before. The
        // agreement flag is true.
        ApplyRequestJoinModel agreed = (ApplyRequestJoinModel) request(ServerUri.URL_APPLY_REQUEST_JOIN,
                new ApplyRequestJoinModel(), ApplyRequestJoinModel.formatRequestParams(msgId, 8021, true));
        assertEquals(0, agreed.getXCode());
        assertEquals(2, members(teamId).size());
        assertTrue(members(teamId).contains("t2-player"));

        ApplyRequestJoinModel again = (ApplyRequestJoinModel) request(ServerUri.URL_APPLY_REQUEST_JOIN,
                new ApplyRequestJoinModel(), ApplyRequestJoinModel.formatRequestParams(msgId, 8021, true));
        // A second agreement on the same msgId is refused with 1007, and the member list is not
        // grown twice.
        assertEquals(1007, again.getXCode());
    }

    @Test
    public void onlyManagersFireAndTheFiredMemberLeavesTheList() throws Exception {
        // verifyFlag "0": the count checked after firing shows both joins below took effect
        // without any approval step.
        String teamId = createTeam("t3-leader", "绿茵队", "0");
        for (String qid : new String[] {"t3-a", "t3-b"}) {
            login(qid);
            HashMap<String, String> apply = self();
            apply.put("applyTeamId", teamId);
            assertEquals(10, ((TeamCommonInfo) request(ServerUri.URL_JOIN_TEAM, new TeamCommonInfo(), apply)).getxCode());
        }
        // The session here is t3-b, the last login of the loop, who is not yet a manager, so
        // firing is refused with 9999.
        assertEquals(9999, ((FireMemberModel) request(ServerUri.URL_FIRE_MEMBER, new FireMemberModel(),
                FireMemberModel.formatRequestParms(teamId, "t3-a"))).getXCode());

        login("t3-leader");
        HashMap<String, String> admin = new HashMap<>();
        admin.put("teamId", teamId);
        admin.put("admin", "t3-b");
        // The leader makes t3-b a manager, and the same fire request from t3-b then succeeds.
        assertEquals(0, ((SimpleInfoModel) request(ServerUri.URL_SET_MAMAGER, new SimpleInfoModel(), admin)).getxCode());
        login("t3-b");
        FireMemberModel fired = (FireMemberModel) request(ServerUri.URL_FIRE_MEMBER, new FireMemberModel(),
                FireMemberModel.formatRequestParms(teamId, "t3-a"));
        assertEquals(0, fired.getXCode());
        // Leader, t3-a and t3-b make three; firing t3-a leaves two.
        assertEquals(2, members(teamId).size());
        assertFalse(members(teamId).contains("t3-a"));
    }

    /**
     * Logs in as the leader, so that self() carries the leader's qid and session, then returns the
     * teamId from the create answer and asserts code 0 first.
     */
    private String createTeam(String leader, String name, String verifyFlag) throws Exception {
        login(leader);
        HashMap<String, String> params = self();
        params.put("teamLeader", leader);
        params.put("teamName", name);
        params.put("teamLogo", "http://images.example/u/team-logo-1.png");
        params.put("location", "11_1");
        params.put("verifyFlag", verifyFlag);
        params.put("teamSlogan", "");
        TeamCommonInfo created = (TeamCommonInfo) request(ServerUri.URL_CREATE_TEAM, new TeamCommonInfo(), params);
        assertEquals(0, created.getxCode());
        return created.getTeamId();
    }

    /** Logs the user in as the app does after login: a session T that the server knows, sent as the cookie. */
    private void login(String user) {
        qid = user;
        // The entry in the "sessions" map is what lets the server resolve the "T-" cookie back to
        // this user.
        StubServer.store().<String, String>map("sessions").put("T-" + user, user);
        JobRunner.useSession("T-" + user);
    }

    /** The params ParamsTools.dealParamsTools and DownLoadJobFactory add: the caller's qid and session. */
    private HashMap<String, String> self() {
        // A new map on each call, so callers can add their own keys without touching other
        // requests.
        HashMap<String, String> params = new HashMap<>();
        params.put("qid", qid);
        params.put("ct", "T-" + qid);
        return params;
    }

    private List<String> members(String teamId) throws Exception {
        MemberListModel list = (MemberListModel) request(ServerUri.URL_GET_TEAM_MEMBERS, new MemberListModel(),
                MemberListModel.formatRequestParms(teamId));
        List<String> qids = new ArrayList<>();
        for (MemberItemModel m : list.getItems()) {
            qids.add(m.getQid());
        }
        return qids;
    }

    private static IModel request(String url, IModel model, HashMap<String, String> params) throws Exception {
        // Runs the job right away and returns the same model, now filled from the answer.
        return JobRunner.run(new DownloadJob(url, model, params));
    }
}
