package com.qihoo.lotterymate.match;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.MainActivity;
import com.qihoo.lotterymate.match.activity.MatchDetailsActivity;
import com.qihoo.lotterymate.match.activity.OddsChangeActivity;
import com.qihoo.lotterymate.match.activity.SameOddsActivity;
import com.qihoo.lotterymate.match.adapter.BaseBattleListAdapter;
import com.qihoo.lotterymate.match.adapter.GameLivePagerAdapter;
import com.qihoo.lotterymate.match.db.FollowMatchFailedDB;
import com.qihoo.lotterymate.match.fragment.MatchFragment;
import com.qihoo.lotterymate.match.fragment.details.EuropeOddsFragment;
import com.qihoo.lotterymate.match.fragment.details.LiveFragment;
import com.qihoo.lotterymate.match.service.MatchFollowService;
import com.qihoo.lotterymate.push.message.RefreshMessage;
import com.qihoo.lotterymate.widgets.ScoreViewWithImageNum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import stubs.server.StubServer;

/** The match centre's screens, as the user reaches them, against the stand-in live-score and odds servers. */
@RunWith(RobolectricTestRunner.class)
public class MatchScreensTest {

    /** In the stand-in feed: kicked off 80 minutes before the servers started, 1:1 after 50'. */
    private static final int LIVE_MATCH = 5007;

    /** 橄榄队 against 圣河, kicking off two hours after the servers started. */
    private static final String COMING_MATCH = "5008";

    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<MainActivity> mainScreen;

    @Before
    public void setUp() {
        StubServer.start();
        StubServer.store().reset();
    }

    /** The match tab's refresh receiver is the process's one (AlarmHelper): the screen gives it up when destroyed. */
    @After
    public void tearDown() {
        if (mainScreen != null) {
            mainScreen.destroy();
        }
    }

    @Test
    public void matchTabShowsTodaysMatchesUnderTheDateWithTheirLeagues() throws Exception {
        ViewPager pager = matchTab();
        String today = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();
        String all = texts(page(pager, MatchFragment.TAB_ALL).getView());
        String todays = all.substring(all.indexOf(today));
        assertTrue(todays, todays.contains("英超|") && todays.contains("东岸竞技| 1 - 1 |红磨坊|"));
        assertTrue(todays, todays.contains("中超|") && todays.contains("青山|"));
    }

    /** A refresh push makes the list fetch the instant changes; a goal scored since shows in its row. */
    @Test
    public void aRefreshPushBringsANewGoalIntoTheList() throws Exception {
        final View all = page(matchTab(), MatchFragment.TAB_ALL).getView();
        assertTrue(texts(all).contains("东岸竞技| 1 - 1 |红磨坊|"));
        playOn(LIVE_MATCH, 20);
        new RefreshMessage("r1").handleMessage(app);
        waitFor(() -> texts(all).contains("东岸竞技| 2 - 1 |红磨坊|"));
    }

    /** Runs the stand-in feed's clock for one match the given minutes on (5007 passes its 85th-minute goal after 20). */
    private static void playOn(int matchId, int minutes) throws Exception {
        Object feed = StubServer.store().map("match-centre").get("feed");
        Field matches = feed.getClass().getDeclaredField("matches");
        matches.setAccessible(true);
        for (Object match : (List<?>) matches.get(feed)) {
            Field id = match.getClass().getDeclaredField("id");
            Field kickoff = match.getClass().getDeclaredField("kickoff");
            id.setAccessible(true);
            kickoff.setAccessible(true);
            if (id.getInt(match) == matchId) {
                kickoff.setLong(match, kickoff.getLong(match) - minutes * 60_000L);
            }
        }
    }

    /** A date picked with no matches in the feed (three days ahead, the picker's last) shows the empty state. */
    @Test
    public void pickedDateWithoutMatchesShowsTheEmptyState() throws Exception {
        ViewPager pager = matchTab();
        pager.setCurrentItem(MatchFragment.TAB_ALL);
        ((Activity) pager.getContext()).findViewById(R.id.header_right_menu).performClick();
        ListView dates = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.date_picker_dialog_list);
        dates.performItemClick(null, dates.getCount() - 1, 0);
        final View all = page(pager, MatchFragment.TAB_ALL).getView();
        waitFor(() -> texts(all).contains("暂无对阵") && !texts(all).contains("东岸竞技"));
    }

    @Test
    public void followedMatchShowsInTheFollowedListUntilUnfollowed() throws Exception {
        ViewPager pager = matchTab();
        tapStar(pager, MatchFragment.TAB_ALL, "additemsbydevice");
        pager.setCurrentItem(MatchFragment.TAB_ATTENTION);
        final View followed = page(pager, MatchFragment.TAB_ATTENTION).getView();
        waitFor(() -> texts(followed).contains("橄榄队"));

        // The same match may be operated on again only after a second.
        Thread.sleep(1100);
        tapStar(pager, MatchFragment.TAB_ATTENTION, "removeitemsbydevice");
        pager.setCurrentItem(MatchFragment.TAB_ALL);
        pager.setCurrentItem(MatchFragment.TAB_ATTENTION);
        waitFor(() -> texts(followed).contains("暂无对阵") && !texts(followed).contains("橄榄队"));
    }

    @Test
    public void detailOfALiveMatchShowsItsScoreAndItsEvents() throws Exception {
        MatchDetailsActivity.launch(Robolectric.buildActivity(Activity.class).get(), "", LIVE_MATCH,
                MatchDetailsActivity.TAB_LIVE, false);
        final View screen = start(shadowOf(app).getNextStartedActivity()).getWindow().getDecorView();
        waitFor(() -> texts(screen).contains("吴迪"));
        String shown = texts(screen);
        assertTrue(shown, shown.contains("东岸竞技|排名3|下半场") && shown.contains("|周凯|20'|50'|吴迪|"));
        ScoreViewWithImageNum score = (ScoreViewWithImageNum) screen.findViewById(R.id.match_details_score);
        assertTrue(score.isPlaying());
        assertArrayEquals(new int[] {GameLiveHelper.getScoreDrawableResourse(1, false)}, score.getHomeScoreResArr());
        assertArrayEquals(new int[] {GameLiveHelper.getScoreDrawableResourse(1, false)}, score.getAwayScoreResArr());
    }

    /** A match without events shows the no-data row; with its first event the list opens on its title row again. */
    @Test
    public void theFirstEventOfAMatchBringsBackTheLiveTitleRow() throws Exception {
        MatchDetailsActivity.launch(Robolectric.buildActivity(Activity.class).get(), "", Integer.parseInt(COMING_MATCH),
                MatchDetailsActivity.TAB_LIVE, false);
        final MatchDetailsActivity detail = (MatchDetailsActivity) start(shadowOf(app).getNextStartedActivity());
        final View events = detail.findViewById(R.id.list_live);
        waitFor(() -> texts(events).equals("暂无数据|"));
        // 35 minutes after the kick-off: 贝尼 scored at 30'
        playOn(Integer.parseInt(COMING_MATCH), 155);
        for (android.support.v4.app.Fragment page : detail.getSupportFragmentManager().getFragments()) {
            if (page instanceof LiveFragment) {
                ((LiveFragment) page).refresh();
            }
        }
        waitFor(() -> texts(events).contains("贝尼"));
        assertTrue(texts(events), texts(events).startsWith("主队|时间|客队|"));
    }

    /** Yesterday's 红磨坊 - 北港联 (5004): its brief report and its records (the detail keeps all its tabs). */
    @Test
    public void detailTabsShowTheBriefReportAndTheRecords() throws Exception {
        MatchDetailsActivity.launch(Robolectric.buildActivity(Activity.class).get(), "", 5004,
                MatchDetailsActivity.TAB_BRIEF_REPORT, false);
        final MatchDetailsActivity detail = (MatchDetailsActivity) start(shadowOf(app).getNextStartedActivity());
        final View screen = detail.getWindow().getDecorView();
        waitFor(() -> texts(screen).contains("客胜") && texts(screen).contains("2:1"));
        String shown = texts(screen);
        assertTrue(shown, Pattern.compile("\\|欧赔\\|2.73\\|3.23\\|2.42\\|亚盘\\|1.02\\|0\\|0.84\\|赛果概率\\|\\d+%\\|\\d+%\\|\\d+%\\|"
                + "客胜：\\|客队近况更好").matcher(shown).find());
        // the record tab: one earlier meeting, 北港联 at home won 2:1
        assertTrue(shown, Pattern.compile("\\|历史交锋\\|红磨坊\\|共1场 0胜0平1负 胜率0%\\|.*\\|英超\\|[-\\d]+\\|北港联\\|2:1\\|红磨坊\\|")
                .matcher(shown).find());
    }

    @Test
    public void oddsChangeScreenListsTheCompanysChanges() throws Exception {
        OddsChangeActivity.launch(Robolectric.buildActivity(Activity.class).get(), 2, 1, "海岸指数", LIVE_MATCH,
                "东岸竞技", "红磨坊");
        final View screen = start(shadowOf(app).getNextStartedActivity()).getWindow().getDecorView();
        waitFor(() -> texts(screen).contains("0.93"));
        String shown = texts(screen);
        // Asian odds of company 1, newest first, with the water's trend against the one before.
        assertTrue(shown, Pattern.compile("海岸指数.*\\|0\\.88↓\\|平/半球\\|0\\.98↑\\|.*\\|0\\.93↓\\|平/半球\\|0\\.93↑\\|"
                + ".*\\|0\\.98\\|平/半球\\|0\\.88\\|").matcher(shown).find());
    }

    /** European odds per company, then their Kelly indexes (no tab adds the odds list: it is put on the detail screen here). */
    @Test
    public void europeOddsListTheCompaniesThenTheirKellyIndexes() throws Exception {
        View odds = europeOdds();
        String shown = texts(odds);
        assertTrue(shown, shown.contains("|海岸指数|2.10|3.30|3.40|2.00↓|3.35↑|3.65↑|"));
        ((RadioButton) odds.findViewById(R.id.odds_kelly_data_type)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        shown = texts(odds);
        assertTrue(shown, shown.contains("|返还率|凯利指数|") && shown.contains("|海岸指数|47|28|25|0.92|0.93|0.96|0.93|"));
    }

    /** The live match's detail screen with the European odds fragment put on it, once the companies show. */
    private View europeOdds() throws Exception {
        MatchDetailsActivity.launch(Robolectric.buildActivity(Activity.class).get(), "", LIVE_MATCH,
                MatchDetailsActivity.TAB_LIVE, false);
        final MatchDetailsActivity detail = (MatchDetailsActivity) start(shadowOf(app).getNextStartedActivity());
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("吴迪"));
        final EuropeOddsFragment odds = new EuropeOddsFragment();
        detail.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, odds).commitNow();
        waitFor(() -> texts(odds.getView()).contains("金盘"));
        return odds.getView();
    }

    /** From the European odds row of company 1: past matches that opened with the same European odds (2.10 3.30 3.40), two of them in the same league. */
    @Test
    public void sameOddsScreenCountsPastMatchesWithTheseOdds() throws Exception {
        ViewGroup list = (ViewGroup) europeOdds().findViewById(R.id.odds_iphone_tree_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains("海岸指数")) {
                list.getChildAt(i).findViewById(R.id.odds_same_odds).performClick();
            }
        }
        final Activity screen = start(shadowOf(app).getNextStartedActivity());
        waitFor(() -> texts(screen.getWindow().getDecorView()).contains("共3场"));
        String shown = texts(screen.getWindow().getDecorView());
        assertTrue(shown, shown.contains("全部赛事\n共3场|33%|胜1场|67%|平2场|0%|负0场|当前赛事\n共2场|50%|胜1场|50%|平1场|"));
        assertEquals(3, ((ListView) screen.findViewById(R.id.odds_list_view)).getAdapter().getCount());
    }

    /** Opens MainActivity on its match tab and waits for the all list. */
    private ViewPager matchTab() throws Exception {
        MainActivity.launch(app, MainActivity.TAB_MATCH);
        mainScreen = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        final Activity main = mainScreen.get();
        final ViewPager pager = (ViewPager) main.findViewById(R.id.game_live_act_vPager);
        waitFor(() -> texts(page(pager, MatchFragment.TAB_ALL).getView()).contains("东岸竞技"));
        return pager;
    }

    /** Taps the follow star of the coming match on the page, then lets MatchFollowService send it. */
    private void tapStar(ViewPager pager, int tab, final String route) throws Exception {
        BaseBattleListAdapter adapter = (BaseBattleListAdapter) ((ExpandableListView) page(pager, tab).getView()
                .findViewById(R.id.pullable_expandable_list)).getExpandableListAdapter();
        int[] at = adapter.getPositionByMatchId(COMING_MATCH);
        View row = adapter.getChildView(at[0], at[1], false, null, new FrameLayout(app));
        row.findViewById(R.id.cbx_attention).performClick();
        Intent sent = shadowOf(app).getNextStartedService();
        while (!sent.getComponent().getClassName().equals(MatchFollowService.class.getName())) {
            sent = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(MatchFollowService.class, sent).create().startCommand(0, 1);
        // The service queues the request and drops it once the server has taken it.
        final FollowMatchFailedDB queue = new FollowMatchFailedDB(app);
        waitFor(() -> StubServer.requests().toString().contains(route) && queue.getTopGroupData() == null);
    }

    private static android.support.v4.app.Fragment page(ViewPager pager, int tab) {
        return ((GameLivePagerAdapter) pager.getAdapter()).getFragment(tab);
    }

    public static Activity start(Intent intent) throws Exception {
        return (Activity) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    /** Lets requests and timers run on the main looper until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view != null && view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                out.append(((TextView) view).getText()).append('|');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out.toString();
    }
}
