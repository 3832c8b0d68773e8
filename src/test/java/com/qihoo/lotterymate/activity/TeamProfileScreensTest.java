/*
 * Checks the newer profile screen of a signed-in team member: its in-team nickname, an early tap
 * on that row, and the signature. setUp logs in, stores team 88 with the user as its only member
 * at role 1 with nickname "老王", opens the screen and waits for that nickname, which shows the
 * profile has loaded. Edit screens are built from the intents the profile starts, and their
 * results are handed back by hand.
 */
package com.qihoo.lotterymate.activity;

import static com.qihoo.lotterymate.activity.StartJobsTest.logIn;
import static com.qihoo.lotterymate.activity.TeamScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.widgets.EditTextClearable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubs.server.AccountModule;
import stubs.server.StubServer;
import stubs.server.TeamModule;

/** The newer profile screen of a team member, its signature and in-team nickname. */
@RunWith(RobolectricTestRunner.class)
public class TeamProfileScreensTest {

    private String qid;
    private Activity edit;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        logIn();
        // The team's only member is the logged-in user, so the profile has an in-team nickname to
        // load.
        qid = UserSessionManager.getInstance().getQID();
        TeamModule.Team team = new TeamModule.Team("88", qid);
        team.teamName = "周末队";
        TeamModule.Member me = new TeamModule.Member(qid, 1);
        me.nickInTeam = "老王";
        team.members.put(qid, me);
        StubServer.store().map("teams").put("88", team);
        edit = Robolectric.buildActivity(UserInfoModifyActivityNew.class).setup().get();
        waitFor(() -> "老王".contentEquals(((TextView) edit.findViewById(R.id.tv_nickname)).getText()));
    }

    @Test
    public void nicknameInTeamIsChangedAndShown() throws Exception {
        edit.findViewById(R.id.relative_nickname).performClick();
        ShadowActivity.IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
        Activity nick = Robolectric.buildActivity(ChangeNicknameInTeamActivity.class, started.intent).setup().get();
        // EditTextClearable wraps the field; getEdit reaches the EditText that holds the current
        // nickname.
        EditText field = ((EditTextClearable) nick.findViewById(R.id.edt_new_name)).getEdit();
        assertEquals("老王", field.getText().toString());
        field.setText("王队");
        nick.findViewById(R.id.btn_save).performClick();
        waitFor(nick::isFinishing);
        // The stored member is checked before the result goes back, so the save itself must have
        // reached the server.
        assertEquals("王队", TeamModule.team("88").member(qid).nickInTeam);
        // The profile shows the new nickname only after this result.
        shadowOf(edit).receiveResult(started.intent, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
        waitFor(() -> "王队".contentEquals(((TextView) edit.findViewById(R.id.tv_nickname)).getText()));
    }

    /** The nickname row tapped before the profile has loaded opens nothing. */
    @Test
    public void nicknameTappedBeforeTheProfileHasLoadedOpensNothing() throws Exception {
        // create() without setup() leaves the screen unresumed, so its profile never loads and the
        // tap has nothing to open.
        Activity early = Robolectric.buildActivity(UserInfoModifyActivityNew.class).create().get();
        early.findViewById(R.id.relative_nickname).performClick();
        assertNull(shadowOf(early).getNextStartedActivityForResult());
    }

    /** The signature goes to the passport server (https) and is kept for the account. */
    @Test
    public void signatureIsSavedOnThePassportServer() throws Exception {
        edit.findViewById(R.id.relative_modify_individual_signature).performClick();
        ShadowActivity.IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
        Activity sign = Robolectric.buildActivity(ModifySignatureActivity.class, started.intent).setup().get();
        ((EditText) sign.findViewById(R.id.edit_signature)).setText("每周六下午踢球，欢迎来约");
        sign.findViewById(R.id.btn_submit).performClick();
        waitFor(sign::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());
        // AccountModule keeps the signature per account, so it must match the typed text exactly.
        assertEquals("每周六下午踢球，欢迎来约", AccountModule.account(qid).signature);
    }
}
