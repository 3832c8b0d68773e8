/*
 * Covers team screens under Robolectric against StubServer and its TeamModule: creating and
 * editing a team, members and their menus, honours, join requests in the message centre,
 * recommended teams and the old join screen. Every test starts from an emptied store, seeds teams
 * with team(), whose first qid leads, and signs in by putting a session token in the store and on
 * JobRunner. Screens started for a result are built from the recorded intent and given their
 * result by hand; a team home or main screen kept in screen is destroyed in tearDown. waitFor,
 * signIn, team and messages are also used by other test classes.
 */
package com.qihoo.lotterymate.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.fragment.DefaultMainPageFragment;
import com.qihoo.lotterymate.fragment.FootballTeamHomeFragment;
import com.qihoo.lotterymate.fragment.MemberListFragment;
import com.qihoo.lotterymate.model.Honor;
import com.qihoo.lotterymate.model.MemberItemModel;
import com.qihoo.lotterymate.model.TeamCommonInfo;
import com.qihoo.lotterymate.model.account.LoginModel;
import com.qihoo.lotterymate.model.account.ValueOfLogin;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.ServerApplication;
import com.qihoo.lotterymate.server.job.JobRunner;
import com.qihoo.lotterymate.widgets.wheelview.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import stubs.server.Request;
import stubs.server.Response;
import stubs.server.StubServer;
import stubs.server.TeamModule;

/** Team jobs through their screens against the stand-in TeamModule. */
@RunWith(RobolectricTestRunner.class)
public class TeamScreensTest {

    /** The team home (or main screen) a test opened; its fragments leave EventBus, which outlives the test. */
    private ActivityController<? extends Activity> screen;

    @Before
    public void setUp() {
        StubServer.start();
        // Reset so teams, sessions and requests of an earlier test never show here.
        StubServer.store().reset();
        ServerApplication.setContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Null when the test opened no home or main screen, or after a test tore it down early
        // itself.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void createTeamWithNameAndLogo() throws Exception {
        // createScreen has already tapped the logo row, so the first activity started for a result
        // is the logo picker.
        Activity create = createScreen("c1");
        Intent toLogo = shadowOf(create).getNextStartedActivityForResult().intent;
        final Activity logo = Robolectric.buildActivity(TeamLogoSelActivity.class, toLogo).setup().get();
        // Waits until the picker's preview list holds logos before tapping.
        waitFor(() -> ((RecyclerView) logo.findViewById(R.id.img_preview_scroll_layout)).getAdapter().getItemCount() > 0);
        logo.findViewById(R.id.sel_img_from_local).performClick();
        // Whatever result the picker set goes back to the create screen, whose team logo must end
        // non-empty on the server.
        shadowOf(create).receiveResult(toLogo, shadowOf(logo).getResultCode(), shadowOf(logo).getResultIntent());
        ((EditText) create.findViewById(R.id.team_name)).setText("红星队");
        chooseArea(create);

        create.findViewById(R.id.create_footbal_team_btn).performClick();
        waitFor(create::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        // teamOf finds the team by the user who created it.
        TeamModule.Team team = TeamModule.teamOf("c1");
        assertEquals("红星队", team.teamName);
        assertEquals("c1", team.teamLeader);
        assertFalse(team.teamLogo.isEmpty());
    }

    @Test
    public void createTeamWithEmptyNameIsRefused() throws Exception {
        Activity create = createScreen("c2");
        Intent toLogo = shadowOf(create).getNextStartedActivityForResult().intent;
        // The logo comes straight from a hand-made result, so the only thing missing is the name.
        shadowOf(create).receiveResult(toLogo, Activity.RESULT_OK, new Intent().putExtra("path", "http://images.example/logo.png"));
        chooseArea(create);

        // Only requests sent after the tap are checked.
        int before = StubServer.requests().size();
        create.findViewById(R.id.create_footbal_team_btn).performClick();
        // There is no answer to wait for, so the test gives any request 300 ms and a looper idle,
        // then checks that none went to the create team path.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        for (Request sent : StubServer.requests().subList(before, StubServer.requests().size())) {
            // URL_CREATE_TEAM is a full URL and the recorded path its tail, hence endsWith.
            assertFalse(ServerUri.URL_CREATE_TEAM.endsWith(sent.path()));
        }
        assertFalse(create.isFinishing());
        assertNull(TeamModule.teamOf("c2"));
    }

    @Test
    public void memberListShowsTheMembers() throws Exception {
        // membersTab itself waits for all three rows; signing in as 11 shows the list as a plain
        // member sees it.
        membersTab("11", "10", "11", "12");
    }

    @Test
    public void addedHonourShowsInTheListAndIsDeletedFromItsPage() throws Exception {
        // Team 8 is led by 20, who is then signed in, so the create button is expected to show.
        team("8", "20");
        signIn("20");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HonorListActivity.class).putExtra("teamId", "8");
        final Activity list = Robolectric.buildActivity(HonorListActivity.class, intent).setup().get();
        waitFor(() -> list.findViewById(R.id.btn_create_honor).isShown());
        list.findViewById(R.id.btn_create_honor).performClick();
        Intent toEdit = shadowOf(list).getNextStartedActivityForResult().intent;
        Activity edit = Robolectric.buildActivity(EditHonerActivity.class, toEdit).setup().get();
        edit.findViewById(R.id.tv_honor_time).performClick();
        // The date picker is confirmed with the date it opens on.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        ((EditText) edit.findViewById(R.id.edit_honor_description)).setText("市联赛冠军");
        edit.findViewById(R.id.btn_submit).performClick();
        waitFor(edit::isFinishing);

        shadowOf(list).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        final ListView rows = (ListView) list.findViewById(R.id.pull_able_list);
        // The position is taken from the list's own adapter, so it counts any header rows too.
        waitFor(() -> honour(rows, "市联赛冠军") >= 0);

        // the row opens the honour's edit page, whose menu deletes it
        rows.performItemClick(null, honour(rows, "市联赛冠军"), 0);
        toEdit = shadowOf(list).getNextStartedActivityForResult().intent;
        Activity delete = Robolectric.buildActivity(EditHonerActivity.class, toEdit).setup().get();
        delete.findViewById(R.id.header_right_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm).performClick();
        waitFor(delete::isFinishing);
        shadowOf(list).receiveResult(toEdit, shadowOf(delete).getResultCode(), shadowOf(delete).getResultIntent());
        // Deletion is complete once no adapter entry is an Honor of that title.
        waitFor(() -> honour(rows, "市联赛冠军") < 0);
    }

    /** The list position of the honour of that title, or -1. */
    private static int honour(ListView rows, String title) {
        // Entries that are not Honor objects are skipped, so the returned index works directly
        // with performItemClick.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object row = rows.getAdapter().getItem(i);
            if (row instanceof Honor && title.equals(((Honor) row).getHonorTitle())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void joinRequestAgreedInTheMessageCentreAddsTheMember() throws Exception {
        // With verifyFlag "1", 30's request waits for the leader 10 to answer it.
        team("7", "10", "11").verifyFlag = "1";
        signIn("30");
        screen = home("7", 0);
        final View join = screen.get().findViewById(R.id.join_football_team);
        // The join button becomes enabled only after the home has loaded team 7.
        waitFor(join::isEnabled);
        join.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.request_msg)).setText("我踢前锋");
        dialog.findViewById(R.id.ok_btn).performClick();
        // Sending the request disables the button again.
        waitFor(() -> !join.isEnabled());
        // gone before the leader agrees, so that it does not reload then
        tearDown();
        // Cleared so tearDown does not destroy the home a second time.
        screen = null;

        signIn("10");
        Activity centre = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        final ListView rows = (ListView) centre.findViewById(R.id.message_list);
        // One message, 30's request, read from the adapter under the list's footer wrapper.
        waitFor(() -> rows.getAdapter() != null && messages(rows).getCount() == 1);
        View request = messages(rows).getView(0, null, rows);
        assertTrue(((TextView) request.findViewById(R.id.tv_content)).getText().toString().endsWith("我踢前锋"));
        // The right button agrees to the request; 30 then becomes a member in the store.
        request.findViewById(R.id.btn_right).performClick();
        waitFor(() -> TeamModule.team("7").member("30") != null);
    }

    @Test
    public void theLastJoinRequestIgnoredLeavesTheMessageCentre() throws Exception {
        team("7", "10", "11").verifyFlag = "1";
        signIn("30");
        // The request is sent by JobRunner as 30, without the join screen.
        JobRunner.load(ServerUri.URL_JOIN_TEAM, new TeamCommonInfo(), "applyTeamId", "7", "applyMessage", "");
        signIn("10");
        screen = Robolectric.buildActivity(MessageCenterActivity.class).setup();
        final ListView rows = (ListView) screen.get().findViewById(R.id.message_list);
        waitFor(() -> rows.getAdapter() != null && messages(rows).getCount() == 1);
        // The left button ignores it: the store's requests empty, and with the last one gone the
        // list shows no message.
        messages(rows).getView(0, null, rows).findViewById(R.id.btn_left).performClick();
        waitFor(() -> StubServer.store().map("team.requests").isEmpty() && messages(rows).getCount() == 0);
    }

    @Test
    public void leaderFiresAMemberFromTheList() throws Exception {
        final RecyclerView list = membersTab("10", "10", "11", "12");
        // Item 1 of another member's menu, for the leader 10, fires that member after the
        // confirmation.
        menu(list, "11", 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm).performClick();
        // Two rows remain, and none for 11.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && TeamMatchScreensTest.row(list, "11") == null);
        assertNull(TeamModule.team("7").member("11"));
    }

    @Test
    public void membersMoreMenuOpensTheTeamFinanceButOffersNoNewMatch() throws Exception {
        team("7", "10", "11");
        signIn("11");
        screen = home("7", 0);
        final Activity home = screen.get();
        // Waits for the team name so the menu below belongs to a loaded home.
        waitFor(() -> "队7".contentEquals(((TextView) home.findViewById(R.id.team_name)).getText()));
        home.findViewById(R.id.header_right_menu).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // For 11, a plain member, the more menu hides adding a match.
        assertEquals(View.GONE, menu.findViewById(R.id.add_match).getVisibility());
        menu.findViewById(R.id.finance).performClick();
        Intent finance = shadowOf(home).getNextStartedActivity();
        assertEquals(TeamFinanceMainActivity.class.getName(), finance.getComponent().getClassName());
        // The finance screen is started with the team id under "teamId".
        assertEquals("7", finance.getStringExtra("teamId"));
    }

    @Test
    public void memberRenamesHimselfAndLeavesTheTeam() throws Exception {
        final RecyclerView list = membersTab("11", "10", "11");
        // Item 0 of one's own menu opens the rename dialog.
        menu(list, "11", 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText nick = (EditText) dialog.findViewById(R.id.tv_nickname);
        // letters, digits, CJK and underscores only
        nick.setText("小 甲");
        // The space makes the name invalid, so the dialog stays open and nothing is sent.
        dialog.findViewById(R.id.ok_btn).performClick();
        assertTrue(dialog.isShowing());
        nick.setText("小甲_1");
        dialog.findViewById(R.id.ok_btn).performClick();
        waitFor(() -> TeamMatchScreensTest.row(list, "小甲_1") != null);
        assertEquals("小甲_1", TeamModule.team("7").member("11").nickInTeam);

        // Item 1 of one's own menu leaves the team; after confirming, 11 is gone from the store
        // and from the list.
        menu(list, "小甲_1", 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm).performClick();
        waitFor(() -> TeamModule.team("7").member("11") == null && TeamMatchScreensTest.row(list, "小甲_1") == null);
    }

    @Test
    public void leaderChangesAPlayersInfo() throws Exception {
        final RecyclerView list = membersTab("10", "10", "11");
        // For the leader, item 0 of another member's menu starts the player info screen for a
        // result.
        menu(list, "11", 0);
        Intent toEdit = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        Activity edit = Robolectric.buildActivity(ChangePlayerInfoActivity.class, toEdit).setup().get();
        ((EditText) edit.findViewById(R.id.nickname_input)).setText("小甲");
        edit.findViewById(R.id.number_input_layout).performClick();
        // Both pickers are confirmed as they open, which the store then shows as number "0" and
        // position "门将".
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        edit.findViewById(R.id.location_input_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        edit.findViewById(R.id.btn_save).performClick();
        waitFor(edit::isFinishing);
        TeamModule.Member member = TeamModule.team("7").member("11");
        assertEquals("0", member.assignedNumber);
        assertEquals("门将", member.assignedPosition);
        // the list reloads on the screen's MemberListChangeEvent
        waitFor(() -> TeamMatchScreensTest.row(list, "小甲") != null);
    }

    /** Another number picked, then the player's own again: his own stays. */
    @Test
    public void aNumberPickedBackToThePlayersOwnKeepsIt() throws Exception {
        final RecyclerView list = membersTab("10", "10", "11");
        // The player already wears 9, which the screen also gets as its "number" extra.
        TeamModule.team("7").member("11").assignedNumber = "9";
        menu(list, "11", 0);
        Intent toEdit = shadowOf(screen.get()).getNextStartedActivityForResult().intent.putExtra("number", "9");
        Activity edit = Robolectric.buildActivity(ChangePlayerInfoActivity.class, toEdit).setup().get();
        edit.findViewById(R.id.number_input_layout).performClick();
        ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheelview_normal)).setCurrentItem(5);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        edit.findViewById(R.id.number_input_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertEquals("9", ((TextView) edit.findViewById(R.id.number_input)).getText().toString());
        edit.findViewById(R.id.btn_save).performClick();
        waitFor(edit::isFinishing);
        assertEquals("9", TeamModule.team("7").member("11").assignedNumber);
    }

    /** A nickname at the 14-byte limit, selected and typed over, takes the new name. */
    @Test
    public void aFullLengthNicknameCanBeTypedOver() throws Exception {
        final RecyclerView list = membersTab("10", "10", "11");
        menu(list, "11", 0);
        Intent toEdit = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        Activity edit = Robolectric.buildActivity(ChangePlayerInfoActivity.class, toEdit).setup().get();
        EditText nick = (EditText) edit.findViewById(R.id.nickname_input);
        // Seven CJK characters at two bytes each: 7 × 2 = 14, exactly the limit.
        nick.setText("七个字的昵称呀");
        // One replace of the whole range, like typing over a selection; a limit that refused it
        // would leave the old name in place.
        nick.getText().replace(0, nick.length(), "小甲");
        assertEquals("小甲", nick.getText().toString());
    }

    @Test
    public void noTeamHomeOpensARecommendedTeam() throws Exception {
        for (String id : new String[] {"1", "2", "3", "4"}) {
            // Teams 1 to 4, each led by "1" + id, so the registered user belongs to none of them.
            team(id, "1" + id);
        }
        registered();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(MainActivity.KEY_TAB, "manage");
        screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        Activity main = screen.get();
        // newest first
        waitFor(() -> main.findViewById(R.id.option_menu_item1) != null && "队4".contentEquals(
                ((TextView) main.findViewById(R.id.option_menu_item1).findViewById(R.id.option_menu_item_txt)).getText()));
        // The first recommendation opens that team's home with its id.
        main.findViewById(R.id.option_menu_item1).performClick();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(FootballTeamHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("4", home.getStringExtra("team_id"));
    }

    @Test
    public void aRecommendedTeamTappedAfterTheirLoadFailedOpensNothing() throws Exception {
        team("1", "11");
        signIn("20");
        // From here the recommend request answers 503.
        StubServer.route("www.appserver.example", "/qiubanteam/getRecommendTeams", req -> Response.text("busy").status(503));
        Activity main;
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(MainActivity.KEY_TAB, "manage");
            screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
            main = screen.get();
            // Waits for the menu, the loading dialog gone and the 503 actually served, so the tap
            // comes after the failed load.
            waitFor(() -> main.findViewById(R.id.option_menu_item1) != null && !ShadowDialog.getLatestDialog().isShowing()
                    && StubServer.requests().stream().anyMatch(r -> r.status() == 503));
        } finally {
            // the team stand-in's own routes again
            new TeamModule().register(null);
        }
        main.findViewById(R.id.option_menu_item1).performClick();
        // With no teams loaded, the tap starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void teamTabFollowsTheTeamLeftAndTheTeamCreated() throws Exception {
        team("7", "10", "11");
        signIn("11");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(MainActivity.KEY_TAB, "manage")
                .putExtra(MainActivity.KEY_TEAM_ID, "7").putExtra(MainActivity.KEY_MANAGE_TAB, 2);
        screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        final FragmentActivity main = (FragmentActivity) screen.get();
        waitFor(() -> members(main) != null && TeamMatchScreensTest.row(members(main), "11") != null);
        // 11 leaves through item 1 of his own menu; the manage tab must then fall back to
        // DefaultMainPageFragment.
        menu(members(main), "11", 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("manage") instanceof DefaultMainPageFragment);

        main.findViewById(R.id.create_footbal_team).performClick();
        // The create screen is started from the no-team page without a request code.
        Activity create = Robolectric.buildActivity(CreateFootballTeamActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        create.findViewById(R.id.sel_team_logo).performClick();
        Intent toLogo = shadowOf(create).getNextStartedActivityForResult().intent;
        shadowOf(create).receiveResult(toLogo, Activity.RESULT_OK, new Intent().putExtra("path", "http://images.example/logo.png"));
        ((EditText) create.findViewById(R.id.team_name)).setText("红星队");
        chooseArea(create);
        create.findViewById(R.id.create_footbal_team_btn).performClick();
        // Creating the team switches the manage tab back to a team home showing the new name.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("manage") instanceof FootballTeamHomeFragment
                && "红星队".contentEquals(((TextView) main.findViewById(R.id.team_name)).getText()));
    }

    @Test
    public void leaderRenamesTheTeamFromItsInfoPage() throws Exception {
        // teamInfo has tapped the edit menu, so the edit screen's intent is the info page's next
        // one started for a result.
        Activity info = teamInfo();
        Intent toEdit = shadowOf(info).getNextStartedActivityForResult().intent;
        Activity edit = Robolectric.buildActivity(CreateFootballTeamActivity.class, toEdit).setup().get();
        EditText name = (EditText) edit.findViewById(R.id.team_name);
        assertEquals("队7", name.getText().toString());
        name.setText("新七队");
        edit.findViewById(R.id.create_footbal_team_btn).performClick();
        waitFor(edit::isFinishing);
        assertEquals("新七队", TeamModule.team("7").teamName);
        // The location seeded by teamInfo survives a save that only changed the name.
        assertEquals("11_1", TeamModule.team("7").location);
        shadowOf(info).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // The info page shows the new name after the result is handed back.
        waitFor(() -> "新七队".contentEquals(((TextView) info.findViewById(R.id.tv_team)).getText()));
    }

    @Test
    public void familyPhotoTakenOnTheEditScreenIsUploadedAndStored() throws Exception {
        Activity info = teamInfo();
        Activity edit = Robolectric.buildActivity(CreateFootballTeamActivity.class,
                shadowOf(info).getNextStartedActivityForResult().intent).setup().get();
        edit.findViewById(R.id.portraits_layout).performClick();
        // The family photo screen is started for a result from the edit screen.
        Activity photo = Robolectric.buildActivity(ShowFragmentActivity.class,
                shadowOf(edit).getNextStartedActivityForResult().intent).setup().get();
        // a phone whose storage the camera can write to
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        photo.findViewById(R.id.add_btn).performClick();
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview_menu);
        // Item 0 of the add menu starts the camera for a result with an output URI.
        menu.performItemClick(null, 0, 0);
        Intent camera = shadowOf(photo).getNextStartedActivityForResult().intent;
        // The test plays the camera by writing a 64 × 48 PNG to that URI's path before returning
        // RESULT_OK.
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, null);
        photo.findViewById(R.id.btn_save).performClick();
        waitFor(photo::isFinishing);
        String stored = TeamModule.team("7").familyPhoto;
        // Saving uploads the picture and stores the returned URL, which the screen also hands back
        // as "family_photo".
        assertTrue(stored, stored.startsWith("http://images.example/"));
        assertEquals(stored, shadowOf(photo).getResultIntent().getStringExtra("family_photo"));
    }

    @Test
    public void leaderAppointsManagersByTickingMembers() throws Exception {
        // 11 starts as a manager (role 3) and 12 as a plain member.
        team("7", "10", "11", "12").member("11").role = 3;
        signIn("10");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllMemberCheckActivity.class)
                .putExtra("teamId", "7").putExtra(AllMemberCheckActivity.KEY_PRE_LIST, new ArrayList<MemberItemModel>());
        Activity check = Robolectric.buildActivity(AllMemberCheckActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) check.findViewById(R.id.member_list);
        // the leader is not offered; the manager starts ticked
        waitFor(() -> list.getChildCount() == 2 && TeamMatchScreensTest.row(list, "12") != null);
        assertTrue(((CheckBox) TeamMatchScreensTest.row(list, "11").findViewById(R.id.check)).isChecked());
        // Tapping toggles: 11 goes from ticked to unticked and 12 the other way, so after
        // submitting 11 has role 0 and 12 role 3.
        TeamMatchScreensTest.row(list, "11").performClick();
        TeamMatchScreensTest.row(list, "12").performClick();
        check.findViewById(R.id.btn_submit).performClick();
        waitFor(check::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        assertEquals(0, TeamModule.team("7").member("11").role);
        assertEquals(3, TeamModule.team("7").member("12").role);
    }

    @Test
    public void recycleTestListsTheLeadersMessages() throws Exception {
        team("7", "10", "11").verifyFlag = "1";
        signIn("30");
        // Here the request names qid 30 in its parameters and carries a message for the leader's
        // row to show.
        JobRunner.load(ServerUri.URL_JOIN_TEAM, new TeamCommonInfo(), "qid", "30", "applyTeamId", "7", "applyMessage", "我踢前锋");
        signIn("10");
        Activity test = Robolectric.buildActivity(RecycleTestActivity.class).setup().get();
        final RecyclerView rows = (RecyclerView) test.findViewById(R.id.listView);
        // the message, then the list's load-more footer
        waitFor(() -> TeamMatchScreensTest.child(rows, "我踢前锋") != null);
    }

    @Test
    public void oldJoinScreenFindsATeamByNameAndOpensItsHome() throws Exception {
        team("7", "10");
        // Team 7 keeps its default name "队7", while team 8 is renamed so the search below finds
        // only it.
        team("8", "20").teamName = "红星队";
        signIn("30");
        Activity join = Robolectric.buildActivity(JoinFootballTeamActivity.class).setup().get();
        final ListView rows = (ListView) join.findViewById(R.id.content_list);
        // recommendations first, then the search section above them
        waitFor(() -> rows.getAdapter().getCount() == 3);
        ((TextView) join.findViewById(R.id.search_input)).setText("红星");
        join.findViewById(R.id.search_btn).performClick();
        waitFor(() -> rows.getAdapter().getCount() == 5);
        // Row 1 is the found team 8.
        rows.getAdapter().getView(1, null, rows).performClick();
        Intent home = shadowOf(join).getNextStartedActivityForResult().intent;
        assertEquals(FootballTeamHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("8", home.getStringExtra("team_id"));
    }

    /** Signs in the app's way: the account in UserSessionManager, its session as the cookie. */
    static void signIn(String qid) {
        // Token "T-" + qid maps to qid in the store's sessions, so requests carrying it are made
        // as that user.
        StubServer.store().map("sessions").put("T-" + qid, qid);
        // before the login, whose team info request (MemberInfoTools) takes the session
        JobRunner.useSession("T-" + qid);
        LoginModel login = new LoginModel();
        login.setValue(new ValueOfLogin());
        login.getValue().setQid(qid);
        login.getValue().setUserName("user" + qid);
        UserSessionManager.getInstance().loginSuccess(login);
    }

    /** The create screen of a signed-in user, after a tap on its logo row. */
    private static Activity createScreen(String qid) {
        signIn(qid);
        Activity create = Robolectric.buildActivity(CreateFootballTeamActivity.class).setup().get();
        // Taps the logo row so the picker's intent is the next one started for a result.
        create.findViewById(R.id.sel_team_logo).performClick();
        return create;
    }

    /** Confirms the area picker's first province and city. */
    private static void chooseArea(Activity create) {
        create.findViewById(R.id.location_select).performClick();
        // Confirms the picker with the selection it opens on.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
    }

    /** A registered account (the stand-in hands post tokens to known accounts only), signed in. */
    private static String registered() throws Exception {
        // StartJobsTest.logIn registers an account; its qid then gets a session token like any
        // other user.
        StartJobsTest.logIn();
        String qid = UserSessionManager.getInstance().getQID();
        signIn(qid);
        return qid;
    }

    /** Team 7's info page as its leader sees it, after a tap on its edit menu. */
    private static Activity teamInfo() throws Exception {
        // registered() must run first, its qid becoming the leader, with 11 as a member.
        TeamModule.Team team = team("7", registered(), "11");
        // A location and logo are stored so the edit form receives them from the server; the
        // rename test checks that the location survives a save.
        team.location = "11_1";
        team.teamLogo = "http://images.example/u/team-logo-1.png";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamInfoActivity.class).putExtra("team_id", "7");
        Activity info = Robolectric.buildActivity(TeamInfoActivity.class, intent).setup().get();
        waitFor(() -> info.findViewById(R.id.header_right_menu) != null
                && "队7".contentEquals(((TextView) info.findViewById(R.id.tv_team)).getText()));
        // Tapping the menu leaves the edit screen's intent as the info page's next one started for
        // a result.
        info.findViewById(R.id.header_right_menu).performClick();
        return info;
    }

    /** A team in the stand-in's store led by the first qid, with the others as members. */
    static TeamModule.Team team(String teamId, String... qids) {
        // qids must hold at least one id; qids[0] leads.
        TeamModule.Team team = new TeamModule.Team(teamId, qids[0]);
        team.teamName = "队" + teamId;
        team.teamLogo = "";
        team.verifyFlag = "0";
        team.teamBirth = "2020-05-01 00:00:00";
        for (int i = 0; i < qids.length; i++) {
            // Role 1 for the leader, 0 for the rest; a repeated qid overwrites the earlier entry,
            // so team("7", "10", "10") leaves 10 at role 0.
            team.members.put(qids[i], new TeamModule.Member(qids[i], i == 0 ? 1 : 0));
        }
        // Replaces any team already stored under that id.
        StubServer.store().map("teams").put(teamId, team);
        return team;
    }

    private static ActivityController<FootballTeamHomeActivity> home(String teamId, int tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FootballTeamHomeActivity.class)
                .putExtra("team_id", teamId).putExtra("tab_position", tab);
        // Waits for nothing; callers wait for what they need.
        return Robolectric.buildActivity(FootballTeamHomeActivity.class, intent).setup();
    }

    /** The members tab of team 7 (led by the first qid) as the user sees it, once every row shows. */
    private RecyclerView membersTab(String user, String... qids) throws Exception {
        team("7", qids);
        signIn(user);
        // Tab 2 is the members tab; the wait below requires both the adapter count and the
        // laid-out children to equal the number of qids, so every row is bound before a test looks
        // one up by name.
        screen = home("7", 2);
        final Activity home = screen.get();
        // the team's info too: a destroyed home still takes its answer
        waitFor(() -> members(home) != null && members(home).getAdapter().getItemCount() == qids.length
                && members(home).getChildCount() == qids.length
                && "队7".contentEquals(((TextView) home.findViewById(R.id.team_name)).getText()));
        return members(home);
    }

    /** Long-presses the member's row and picks that item of the menu it opens. */
    private static void menu(RecyclerView list, String name, int item) {
        // The long press goes to the row's layout_content view.
        TeamMatchScreensTest.row(list, name).findViewById(R.id.layout_content).performLongClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup items = (ViewGroup) menu.getContentView().findViewById(R.id.pop_content);
        // The popup's items sit at even child indexes, so item n is child 2n: item 1 is child 2.
        items.getChildAt(item * 2).performClick();
    }

    /** The message centre's own adapter, inside the list's footer wrapper. */
    static ListAdapter messages(ListView list) {
        // The cast holds only while the list wraps its adapter in HeaderViewListAdapter, as
        // ListView does once a header or footer is added.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The members tab's list, inside the team home fragment. */
    private static RecyclerView members(Activity home) {
        // Searches the child fragments of each of the activity's fragments, since the member list
        // sits one level down inside the home fragment.
        for (Fragment page : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            for (Fragment tab : page.getChildFragmentManager().getFragments()) {
                // A fragment without a view yet is passed over, so null comes back until the tab
                // has been created.
                if (tab instanceof MemberListFragment && tab.getView() != null) {
                    return (RecyclerView) tab.getView().findViewById(R.id.listView);
                }
            }
        }
        return null;
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 tries with a 20 ms sleep each, about 10 s of sleep in all, plus whatever the
        // idling takes.
        for (int i = 0; i < 500; i++) {
            // The looper is idled before each check, so a condition that holds once posted work
            // has run returns without any sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // A wait that runs out fails the test as an assertion, not an exception.
        throw new AssertionError("screen did not get there in 10 s");
    }
}
