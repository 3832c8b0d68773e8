package com.qihoo.lotterymate.model;

import com.alibaba.fastjson.JSON;
import com.qihoo.lotterymate.server.ServerApplication;

import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/** Tests: team 7 (leader 10, members 11, 12 and 13) in the stand-in's store, with a session for each and for 99. */
final class TeamFixture {

    private static final String TEAM = "{teamId:'7',teamName:'七队',teamLogo:'',verifyFlag:1,members:["
            + "{qid:'10',role:1,nickInTeam:'队长',userName:'u10'},{qid:'11',role:0,nickInTeam:'阿甲',userName:'u11'},"
            + "{qid:'12',role:0,nickInTeam:'阿乙',userName:'u12'},{qid:'13',role:0,nickInTeam:'',userName:'u13'}]}";

    private TeamFixture() {
    }

    static void setUp() {
        StubServer.start();
        StubServer.store().reset();
        ServerApplication.setContext(RuntimeEnvironment.getApplication());
        StubServer.store().map("teams").put("7", JSON.parseObject(TEAM));
        for (String qid : new String[] {"10", "11", "12", "13", "99"}) {
            StubServer.store().map("sessions").put("T-" + qid, qid);
        }
        as("10");
    }

    /** The app's next requests carry that user's session cookie. */
    static void as(String qid) {
        ServerApplication.getInstance().updateCookie("T=T-" + qid);
        ServerApplication.getInstance().setHasCookie(true);
    }
}
