/*
 * Drives the field, team, player and league screens against the stub server and checks their rows,
 * filters and the intents they start. setUp restarts the shared stub store and clears the app's
 * stored location before every test, then grants both location permissions. device turns both
 * location providers on or off, shanghai builds a stored location, and located tags a team made by
 * TeamScreensTest.team with a location string. Each test acts on a screen and then uses waitFor
 * until names, which reads one text view from each row shown, matches the expected texts.
 * pickSecondRow confirms the second row of the latest dialog's wheel.
 */
package com.qihoo.lotterymate.activity;

import static com.qihoo.lotterymate.activity.TeamScreensTest.signIn;
import static com.qihoo.lotterymate.activity.TeamScreensTest.team;
import static com.qihoo.lotterymate.activity.TeamScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.model.AppLocation;
import com.qihoo.lotterymate.server.ServerApplication;
import com.qihoo.lotterymate.sharedPref.AppSharedPrefrence;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.recycleviewwrap.PullableRecyclerView;
import com.qihoo.lotterymate.widgets.wheelview.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.StubServer;
import stubs.server.TeamModule;

/** Fields, find team, find player and amateur leagues through their screens. */
@RunWith(RobolectricTestRunner.class)
public class FindScreensTest {

    @Before
    public void setUp() {
        // reset clears data left in the store by an earlier test, because the server itself stays
        // up across tests.
        StubServer.start();
        StubServer.store().reset();
        // Set before any screen is built, so the app's server code has the test application as its
        // context.
        ServerApplication.setContext(RuntimeEnvironment.getApplication());
        // the app keeps its preferences helper across tests
        AppSharedPrefrence.setAppLocation(null);
        // Permissions are always granted here; the location-off test turns the providers off
        // instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void fieldsComeNearestFirstAfterAPullAndNarrowByKeywordAndProvince() throws Exception {
        // Both providers are on, and GPS gets a fix dated now, at latitude 39.9087 and longitude
        // 116.3975.
        ShadowLocationManager device = device(true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9087);
        here.setLongitude(116.3975);
        here.setTime(System.currentTimeMillis());
        device.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        Activity fields = Robolectric.buildActivity(FieldDiscoverActivity.class).setup().get();
        RecyclerView list = (RecyclerView) fields.findViewById(R.id.recycler_view);
        // the screen's first search runs 100 ms after it opens, before any location
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor(() -> !names(list, R.id.tv_name).isEmpty());
        ((PullLayout) fields.findViewById(R.id.pull_layout)).autoPullDown();
        // Only the pull reads the device's fix: after it the nearest field comes first, with a
        // distance of 1.8km from that fix.
        waitFor(() -> names(list, R.id.tv_name).get(0).equals("东单体育中心")
                && "1.8km".contentEquals(((TextView) list.getChildAt(0).findViewById(R.id.tv_distance)).getText()));
        // The pull also stores the fix in the app's preferences.
        assertEquals(116.3975, AppSharedPrefrence.getAppLocation().getLongitude(), 1e-9);

        // the pinyin initials of 足球场
        ((EditText) fields.findViewById(R.id.search_input)).setText("zqc");
        fields.findViewById(R.id.image_search).performClick();
        waitFor(() -> names(list, R.id.tv_name).get(0).equals("五棵松体育中心足球场"));
        // Opens the province picker; the keyword typed above still applies, so the list keeps only
        // the matching fields in that province.
        fields.findViewById(R.id.tv_location).performClick();
        pickSecondRow();
        waitFor(() -> names(list, R.id.tv_name).equals(Arrays.asList("五棵松体育中心足球场", "朝阳体育中心足球场")));
        // The location label now shows the picked province.
        assertEquals("北京", ((TextView) fields.findViewById(R.id.tv_location)).getText().toString());

        // Opening a field passes its id and the fix, longitude 116.3975 then latitude 39.9087, in
        // the browser URL.
        list.getChildAt(0).findViewById(R.id.layout_frame).performClick();
        String url = shadowOf(fields).getNextStartedActivity().getStringExtra(BrowserActivity.INTENT_KEY_URL);
        assertTrue(url, url.contains("id=1002&mso_x=116.3975&mso_y=39.9087"));
        // the route starts where the pull found the device
        list.getChildAt(0).findViewById(R.id.tv_route).performClick();
        url = shadowOf(fields).getNextStartedActivity().getStringExtra(BrowserActivity.INTENT_KEY_URL);
        // The route runs from the device's longitude,latitude to the field's name and its own
        // coordinates.
        assertTrue(url, url.contains("$$116.3975,39.9087&end=五棵松体育中心足球场$$116.279,39.907"));
    }

    @Test
    public void withLocationOffAPullShowsTheTurnOnPrompt() throws Exception {
        // Both providers are off and no fix is set, so the pull can find no location.
        device(false);
        Activity fields = Robolectric.buildActivity(FieldDiscoverActivity.class).setup().get();
        PullableRecyclerView list = (PullableRecyclerView) fields.findViewById(R.id.recycler_view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor(() -> !names(list, R.id.tv_name).isEmpty());
        ((PullLayout) fields.findViewById(R.id.pull_layout)).autoPullDown();
        // The prompt arrives as the list's only header view.
        waitFor(() -> list.getHeaderViewsCount() == 1);
        // A failed pull stores no location.
        assertNull(AppSharedPrefrence.getAppLocation());
    }

    @Test
    public void aStoredLocationOpensTheFieldsOfItsProvince() throws Exception {
        // No provider is set up in this test; the stored location alone picks the province.
        AppSharedPrefrence.setAppLocation(shanghai());
        Activity fields = Robolectric.buildActivity(FieldDiscoverActivity.class).setup().get();
        RecyclerView list = (RecyclerView) fields.findViewById(R.id.recycler_view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Only the two Shanghai fields are listed, and the label reads the province.
        waitFor(() -> names(list, R.id.tv_name).equals(Arrays.asList("源深体育中心足球场", "徐家汇体育公园足球场")));
        assertEquals("上海", ((TextView) fields.findViewById(R.id.tv_location)).getText().toString());
    }

    @Test
    public void teamFoundByPartOfItsNameAndProvinceOpensItsHome() throws Exception {
        // Three teams, two of whose names contain 红; after the province pick only 红星队 remains, so
        // 红旗队's location falls outside that province.
        located("11_1", team("1", "10")).teamName = "红星队";
        located("31_1", team("2", "20")).teamName = "红旗队";
        located("11_2", team("3", "30")).teamName = "蓝天队";
        Activity find = Robolectric.buildActivity(FindTeamActivity.class).setup().get();
        RecyclerView list = (RecyclerView) find.findViewById(R.id.recycler_view);
        waitFor(() -> names(list, R.id.team_name).size() == 3);
        ((EditText) find.findViewById(R.id.search_input)).setText("红");
        find.findViewById(R.id.image_search).performClick();
        // The order is asserted exactly, and it is the reverse of the order the two teams were
        // seeded in.
        waitFor(() -> names(list, R.id.team_name).equals(Arrays.asList("红旗队", "红星队")));
        find.findViewById(R.id.tv_location).performClick();
        pickSecondRow();
        waitFor(() -> names(list, R.id.team_name).equals(Arrays.asList("红星队")));

        list.getChildAt(0).performClick();
        Intent home = shadowOf(find).getNextStartedActivity();
        assertEquals(FootballTeamHomeActivity.class.getName(), home.getComponent().getClassName());
        // The home is opened with the team id "1" that the seeded team was given.
        assertEquals("1", home.getStringExtra("team_id"));
    }

    @Test
    public void playersNearMeAreThoseOfTheNearestFieldsProvince() throws Exception {
        // Team 1, with players 10 and 11, is located in Shanghai's province; member 11 gets the
        // nickname 阿甲. Team 2's only player is 20.
        located("31_1", team("1", "10", "11")).member("11").nickInTeam = "阿甲";
        located("11_1", team("2", "20"));
        AppSharedPrefrence.setAppLocation(shanghai());

        Activity find = Robolectric.buildActivity(FindPlayerActivity.class).setup().get();
        RecyclerView list = (RecyclerView) find.findViewById(R.id.player_list);
        // Only team 1's two players are listed, and the request carries wz=31, taken from the
        // stored Shanghai location.
        waitFor(() -> names(list, R.id.player_name).size() == 2);
        assertTrue(StubServer.requests().stream().anyMatch(r -> r.path().endsWith("/selectPlayer") && "31".equals(r.param("wz"))));
        ((EditText) find.findViewById(R.id.search_player_input)).setText("阿甲");
        find.findViewById(R.id.image_search_player).performClick();
        // Searching by the nickname keeps one row, whose name view reads "11".
        waitFor(() -> names(list, R.id.player_name).equals(Arrays.asList("11")));

        list.getChildAt(0).performClick();
        Intent profile = shadowOf(find).getNextStartedActivity();
        assertEquals(UserMainActivity.class.getName(), profile.getComponent().getClassName());
    }

    @Test
    public void leaderSignsHisTeamUpForALeague() throws Exception {
        // Five players, the minimum the second league asks for.
        String[] players = {"40", "41", "42", "43", "44"};
        team("9", players);
        // Signs in as the first of the five, who acts as the leader.
        signIn("40");
        Activity leagues = Robolectric.buildActivity(AmateurLeagueListActivity.class).setup().get();
        ListView rows = (ListView) leagues.findViewById(R.id.pull_able_list);
        // At least three rows must be loaded before the second league row can be clicked.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() >= 3);
        // the second league wants five to ten players
        rows.performItemClick(null, rows.getHeaderViewsCount() + 1, 0);
        // The league screens start one another for a result, so the intent is taken from the
        // for-result queue.
        Intent toInfo = shadowOf(leagues).getNextStartedActivityForResult().intent;
        Activity info = Robolectric.buildActivity(AmateurLeagueInfoActivity.class, toInfo).setup().get();
        View signUp = info.findViewById(R.id.btn_sign_up);
        waitFor(signUp::isShown);
        signUp.performClick();
        Intent toSignUp = shadowOf(info).getNextStartedActivityForResult().intent;
        Activity form = Robolectric.buildActivity(AmateurLeagueSignUpActivity.class, toSignUp).setup().get();
        RecyclerView list = (RecyclerView) form.findViewById(R.id.listView);
        // One row per player; all five must be laid out before their check boxes are clicked.
        waitFor(() -> list.getChildCount() >= 5);
        // Four checked players are below the league's minimum of five, so the form must not close.
        for (int i = 0; i < 4; i++) {
            list.getChildAt(i).findViewById(R.id.cbx_check).performClick();
        }
        form.findViewById(R.id.btn_match).performClick();
        // The real sleep and the idle give a submission time to be answered before the form is
        // checked to be still open.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(form.isFinishing());
        // Checking the fifth player reaches the minimum of five, so the form can close.
        list.getChildAt(4).findViewById(R.id.cbx_check).performClick();
        form.findViewById(R.id.btn_match).performClick();
        waitFor(form::isFinishing);
        // All five ids, in order, are stored under "2/9", where 9 is the team seeded above.
        assertEquals(Arrays.asList(players), StubServer.store().<String, List<String>>map("league.signups").get("2/9"));

        // The activities are built separately, so the form's result code is handed to the info
        // screen by hand; the button then shows the change label.
        shadowOf(info).receiveResult(toSignUp, shadowOf(form).getResultCode(), null);
        waitFor(() -> info.getString(R.string.change).contentEquals(((TextView) signUp).getText()));
    }

    /** The device's location service, with GPS and network both on or both off. */
    private static ShadowLocationManager device(boolean on) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager device = shadowOf(lm);
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
        // Returns the shadow so a test can also give the device a last known fix.
        return device;
    }

    /** The device in central Shanghai, as LocationEventManager stores it. */
    private static AppLocation shanghai() {
        AppLocation shanghai = new AppLocation();
        shanghai.setLatitude(31.23);
        shanghai.setLongitude(121.47);
        return shanghai;
    }

    /** Picks Beijing on the province picker, whose first row is the whole country. */
    private static void pickSecondRow() {
        ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheelview_normal)).setCurrentItem(1);
        // The choice takes effect only when the dialog's confirm button is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
    }

    private static TeamModule.Team located(String location, TeamModule.Team team) {
        // Changes and returns the same team, so a test can set further fields on the result.
        team.location = location;
        return team;
    }

    /** The texts of that view in the rows shown, top down. */
    private static List<String> names(RecyclerView list, int id) {
        List<String> names = new ArrayList<>();
        // Only rows laid out as children are read, so rows scrolled out of view are not included;
        // rows without that view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(id);
            if (name != null) {
                names.add(((TextView) name).getText().toString());
            }
        }
        return names;
    }
}
