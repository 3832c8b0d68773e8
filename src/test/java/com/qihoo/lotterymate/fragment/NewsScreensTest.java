/*
 * Builds real activities under Robolectric against StubServer and checks both what the user sees
 * and which intents the app starts. The tests cover the news tab's module strip and paging, taps
 * on articles and banners, the football data page and its fixtures, drag reordering of leagues,
 * the browser's JavaScript bridge actions, link handling and the share dialog. Asynchronous loads
 * are awaited with await, which idles the main looper between polls. Screens are compared through
 * texts, which flattens every TextView under a view into a pipe-separated string. Started intents
 * come from the application shadow's queue, so each getNextStartedActivity consumes one, and
 * openNext builds the activity named by the next one.
 */
package com.qihoo.lotterymate.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.lottery.sharesdk.api.ShareDialog;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.BrowserActivity;
import com.qihoo.lotterymate.activity.LeagueListEditionActivity;
import com.qihoo.lotterymate.activity.LoginMainActivity;
import com.qihoo.lotterymate.activity.MainActivity;
import com.qihoo.lotterymate.activity.ShowFragmentActivity;
import com.qihoo.lotterymate.activity.setting.SettingActivity;
import com.qihoo.lotterymate.api.RunJavaScript;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.match.activity.MatchDetailsActivity;
import com.qihoo.lotterymate.model.MatchScheduleModel;
import com.qihoo.lotterymate.model.account.LoginModel;
import com.qihoo.lotterymate.model.account.ValueOfLogin;
import com.qihoo.lotterymate.server.ServerApplication;
import com.qihoo.lotterymate.sharedPref.AppSharedPrefrence;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.concurrent.Callable;

import stubs.server.StubServer;

/** The news tab, the article browser, the football database, the league order, the browser's bridge and share. */
@RunWith(RobolectricTestRunner.class)
public class NewsScreensTest {

    @Before
    public void setUp() {
        // Each test starts from a freshly reset store, and the context is set before any screen
        // loads.
        StubServer.start();
        StubServer.store().reset();
        ServerApplication.setContext(RuntimeEnvironment.getApplication());
    }

    /**
     * Calls done up to 250 times, 20 ms apart (about five seconds), idling the main looper between
     * calls so posted work can run. The final call is asserted, so a timeout fails as an
     * assertion.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    private static NewsListFragment openNewsTab() throws Exception {
        // Starts MainActivity on the main tab, and that tab's container fragment is then looked up
        // under the same tag.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(MainActivity.KEY_TAB, "main"))
                .setup().get();
        final NewsContainerFragment news = (NewsContainerFragment) main.getSupportFragmentManager().findFragmentByTag("main");
        // Waits until the current child is a NewsListFragment whose adapter holds more than two
        // rows; header and footer views count in that number.
        await(() -> news.getCurFragment() instanceof NewsListFragment
                && ((NewsListFragment) news.getCurFragment()).getListView().getAdapter().getCount() > 2);
        return (NewsListFragment) news.getCurFragment();
    }

    @Test
    public void newsTabShowsModulesAndAFirstPageThenPagingLoadsTheNext() throws Exception {
        final NewsListFragment list = openNewsTab();
        ViewGroup strip = (ViewGroup) list.getParentFragment().getView().findViewById(R.id.News_indicator);
        TextView firstTab = (TextView) strip.getChildAt(0);
        assertEquals("头条", firstTab.getText().toString());
        assertEquals(0xFF13AE67, firstTab.getCurrentTextColor());
        final ListView rows = list.getListView();
        // Header and footer views are subtracted from the adapter count, so the first page holds
        // ten news rows.
        assertEquals(10, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());

        // Pulling up loads the next page, which adds three rows: 10 + 3 = 13.
        list.onPullUp(list.getPullLayout());
        await(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 13);

        // the selected module's title is green, the others grey
        strip.getChildAt(1).performClick();
        // Idling lets the click's posted work recolour the strip before the colours are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xFF13AE67, ((TextView) strip.getChildAt(1)).getCurrentTextColor());
        assertEquals(0xFF666666, firstTab.getCurrentTextColor());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void moduleTitlesAreFourteenSpOnADenseScreen() throws Exception {
        ViewGroup strip = (ViewGroup) openNewsTab().getParentFragment().getView().findViewById(R.id.News_indicator);
        // xhdpi has a density of 2, so 14sp becomes 28 px at the default font scale, with half a
        // pixel of tolerance.
        assertEquals(14 * 2, ((TextView) strip.getChildAt(0)).getTextSize(), 0.5f);
    }

    @Test
    public void tappingAnArticleOpensItInTheBrowser() throws Exception {
        ListView rows = openNewsTab().getListView();
        // The first news item sits right after any header views.
        int position = rows.getHeaderViewsCount();
        rows.performItemClick(null, position, rows.getItemIdAtPosition(position));
        Intent article = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), article.getComponent().getClassName());
        // The started URL is the article page with act=1 appended.
        assertTrue(article.getStringExtra(BrowserActivity.INTENT_KEY_URL).matches("http://app-domain.example/news/\\d+\\.html\\?act=1"));
    }

    /**
     * Walks the tree depth-first in child order, appending each TextView's text followed by "|".
     * Views that are neither a TextView nor a ViewGroup add nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private static Activity openNext() throws Exception {
        // Consumes the next started intent and builds the activity class it names, using that
        // intent, through setup.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
    }

    private static Activity openData() throws Exception {
        // A bare Activity is enough to launch from; the data page is ready once the leader 北港联 is
        // shown.
        ShowFragmentActivity.lunchData(Robolectric.buildActivity(Activity.class).setup().get());
        final Activity data = openNext();
        await(() -> texts(data.getWindow().getDecorView()).contains("北港联"));
        return data;
    }

    @Test
    public void theDataPageShowsALeaguesStandings() throws Exception {
        String shown = texts(openData().getWindow().getDecorView());
        assertTrue(shown, shown.contains("英超|"));
        // 北港联 appears before 白石城, so the page lists the standings with the top team first.
        assertTrue(shown, shown.indexOf("北港联|") < shown.indexOf("白石城|"));
    }

    @Test
    public void aFixtureOfTheDataPageOpensItsMatch() throws Exception {
        Activity data = openData();
        data.findViewById(R.id.rb_match_schedule).performClick();
        final ListView fixtures = (ListView) data.findViewById(R.id.match_schedule_list);
        // Waits until a fixture row beyond the headers is laid out and the item at that position
        // is a MatchSchedule.
        await(() -> fixtures.getChildCount() > fixtures.getHeaderViewsCount()
                && fixtures.getItemAtPosition(fixtures.getHeaderViewsCount()) instanceof MatchScheduleModel.MatchSchedule);
        int first = fixtures.getHeaderViewsCount();
        // Child views are indexed from the first visible position, so the adapter position is
        // shifted to a child index before clicking.
        fixtures.getChildAt(first - fixtures.getFirstVisiblePosition()).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MatchDetailsActivity.class.getName(), next.getComponent().getClassName());
        MatchScheduleModel.MatchSchedule shown = (MatchScheduleModel.MatchSchedule) fixtures.getItemAtPosition(first);
        // The match id travels as an int extra; 0 is read only when it is missing.
        assertEquals(shown.getMatchID(), next.getIntExtra(MatchDetailsActivity.KEY_MATCH_ID, 0));
        // the match centre serves the fixture
        Activity match = Robolectric.buildActivity(MatchDetailsActivity.class, next).setup().get();
        await(() -> texts(match.getWindow().getDecorView()).contains(shown.getHomeName() + "|")
                && texts(match.getWindow().getDecorView()).contains(shown.getAwayName() + "|"));
    }

    /**
     * Dispatches a touch horizontally centred on the first drag handle found under the view, at
     * the given y, and then idles the looper. MotionEvent.obtain takes down time and event time of
     * 0, then the action, x, y and a meta state of 0.
     */
    private static void touch(View view, int action, int y) {
        View handle = view.findViewById(R.id.league_item_iv_dragIcon);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, handle.getLeft() + handle.getWidth() / 2, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aReorderedLeagueListIsKept() throws Exception {
        openData().findViewById(R.id.jczq_database_fragment_btn_leagueEditor).performClick();
        Activity edit = openNext();
        ListView leagues = (ListView) edit.findViewById(R.id.league_listview);
        String before = texts(leagues);
        // Down at the middle of row 0, a move to the middle of row 1, then up there: this drags
        // the first league below the second.
        int row = leagues.getChildAt(0).getHeight();
        touch(leagues, MotionEvent.ACTION_DOWN, row / 2);
        touch(leagues, MotionEvent.ACTION_MOVE, row + row / 2);
        touch(leagues, MotionEvent.ACTION_UP, row + row / 2);
        edit.onBackPressed();
        // Going back reports RESULT_OK to the activity that opened the editor.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // was holds the names before the drag. A freshly built editor must show was[1], was[0],
        // was[2], proving the swapped order was stored and not only drawn.
        String[] was = before.split("\\|");
        String kept = texts(Robolectric.buildActivity(LeagueListEditionActivity.class).setup().get()
                .findViewById(R.id.league_listview));
        assertTrue(kept, kept.startsWith(was[1] + "|" + was[0] + "|" + was[2] + "|"));
    }

    /** The bridge of a served article page: the app's own site, whose page actions the browser runs. */
    private static int bridge(String json) throws Exception {
        // Opens the browser on a page of the app's own site. The interface registered as lotteryJs
        // is taken from the shadow WebView and called directly, the way page script would call it;
        // the return value is the bridge's result code.
        Activity browser = Robolectric.buildActivity(BrowserActivity.class, new Intent()
                .putExtra(BrowserActivity.INTENT_KEY_URL, "http://app-domain.example/news/1002.html")).setup().get();
        RunJavaScript js = (RunJavaScript) shadowOf((android.webkit.WebView) browser.findViewById(R.id.act_browser_webview))
                .getJavascriptInterface("lotteryJs");
        return js.runOnAndroidJavaScript(json);
    }

    /** Bridge code 618 opens the match detail of the link's matchId (the parameters come as text). */
    @Test
    public void bridgeCode618OpensTheMatchOfTheLink() throws Exception {
        // code_params is plain text of key=value pairs joined by #, and reverse=1 arrives as the
        // boolean extra true.
        bridge("{\"resultCode\":0,\"actionCode\":618,\"code_params\":\"matchId=5007#reverse=1\"}");
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MatchDetailsActivity.class.getName() + " 5007 true", detail.getComponent().getClassName() + " "
                + detail.getIntExtra(MatchDetailsActivity.KEY_MATCH_ID, 0) + " " + detail.getBooleanExtra(MatchDetailsActivity.KEY_VS_REVERSE, false));
    }

    @Test
    public void bridgeCode601SignsOutAndTellsThePageHowTheLoginEnded() throws Exception {
        // Seeds a logged-in session for 1001 so that the sign-out done by 601 can be observed.
        LoginModel login = new LoginModel();
        login.setValue(new ValueOfLogin());
        login.getValue().setQid("1001");
        UserSessionManager.getInstance().loginSuccess(login);
        Activity browser = Robolectric.buildActivity(BrowserActivity.class, new Intent()
                .putExtra(BrowserActivity.INTENT_KEY_URL, "http://app-domain.example/quiz/")).setup().get();
        WebView page = (WebView) browser.findViewById(R.id.act_browser_webview);
        ((RunJavaScript) shadowOf(page).getJavascriptInterface("lotteryJs"))
                .runOnAndroidJavaScript("{\"resultCode\":0,\"actionCode\":601,\"callback\":\"onLogin\"}");
        // Action 601 signs the user out and starts the login screen for a result.
        assertTrue(!UserSessionManager.isUserLoggedIn());
        ShadowActivity.IntentForResult toLogin = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(LoginMainActivity.class.getName(), toLogin.intent.getComponent().getClassName());

        // the login screen comes back signed in: the page is loaded again, then told
        shadowOf(browser).receiveResult(toLogin.intent, Activity.RESULT_OK, null);
        // The OK result is followed by exactly one reload of the page.
        assertEquals(1, shadowOf(page).getReloadInvocations());
        // Finishing the reloaded page makes the browser load a javascript: URL that calls
        // androidQB.success with code 601, status 1 and the page's callback name.
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://app-domain.example/quiz/");
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl()
                .matches("javascript:androidQB\\.success\\(\\{\"code\":601,\"status\":1,\"callback\":\"onLogin\".*"));
    }

    @Test
    public void bridgeCode672OpensTheUrlInTheBrowser() throws Exception {
        // Action 672 returns SUCCESS and starts another BrowserActivity on the given url.
        assertEquals(RunJavaScript.SUCCESS, bridge("{\"resultCode\":0,\"actionCode\":672,\"url\":\"http://app-domain.example/news/1001.html\",\"title\":\"活动\"}"));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://app-domain.example/news/1001.html", opened.getStringExtra(BrowserActivity.INTENT_KEY_URL));
    }

    /** A page of another site that the browser reached from ours (say by a posted form) gets no bridge action. */
    @Test
    public void anotherSitesPageInTheBrowserGetsNoBridgeAction() throws Exception {
        Activity browser = Robolectric.buildActivity(BrowserActivity.class, new Intent()
                .putExtra(BrowserActivity.INTENT_KEY_URL, "http://app-domain.example/news/1002.html")).setup().get();
        WebView page = (WebView) browser.findViewById(R.id.act_browser_webview);
        RunJavaScript js = (RunJavaScript) shadowOf(page).getJavascriptInterface("lotteryJs");
        String open = "{\"resultCode\":0,\"actionCode\":672,\"url\":\"http://app-domain.example/news/1001.html\"}";
        // Once the page's client reports a page of another site starting, the same action returns
        // FAILED and starts nothing.
        shadowOf(page).getWebViewClient().onPageStarted(page, "http://www.example.org/a.html", null);
        assertEquals(RunJavaScript.FAILED, js.runOnAndroidJavaScript(open));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // back on our site, the page's actions run again
        shadowOf(page).getWebViewClient().onPageStarted(page, "http://app-domain.example/news/1002.html", null);
        assertEquals(RunJavaScript.SUCCESS, js.runOnAndroidJavaScript(open));
    }

    /** 671 hands the page's download link (the stand-in's APK) to the system, outside the app, as a new task. */
    @Test
    public void bridgeCode671HandsTheApkLinkToTheSystem() throws Exception {
        // The download link is read from the server's version map, so the test and the served data
        // agree on it.
        String apk = (String) StubServer.store().map("version").get("url");
        assertEquals(RunJavaScript.SUCCESS, bridge("{\"resultCode\":0,\"actionCode\":671,\"download_url\":\"" + apk + "\"}"));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + apk, opened.getAction() + " " + opened.getDataString());
        // The flag is tested with a bit mask because other flags may be set alongside it.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void aPageOpensInTheChosenTextSizeAndAnotherSitesLinkLeavesForTheSystemBrowser() throws Exception {
        // The LARGE text size shows up as font=l in the URL the page loads.
        AppSharedPrefrence.setDisplayTextSize(SettingActivity.AppTextSize.LARGE);
        Activity browser = Robolectric.buildActivity(BrowserActivity.class, new Intent()
                .putExtra(BrowserActivity.INTENT_KEY_URL, "http://app-domain.example/news/1002.html")).setup().get();
        WebView page = (WebView) browser.findViewById(R.id.act_browser_webview);
        // off wifi, the no-picture mode (on unless turned off) asks for the page without images
        assertEquals("http://app-domain.example/news/1002.html?img=on&font=l", shadowOf(page).getLastLoadedUrl());

        // a link to our site stays in the page, one to another site goes to the system browser
        WebViewClient links = shadowOf(page).getWebViewClient();
        assertTrue(links.shouldOverrideUrlLoading(page, "http://app-domain.example/news/1001.html"));
        // A link to the app's own site is loaded in the same WebView, and true tells the WebView
        // the app handled the load.
        assertEquals("http://app-domain.example/news/1001.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(links.shouldOverrideUrlLoading(page, "http://www.example.org/a.html"));
        Intent out = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://www.example.org/a.html", out.getAction() + " " + out.getDataString());
        // Sending a link out to the system browser also finishes the browser activity.
        assertTrue(browser.isFinishing());
    }

    @Test
    public void bridgeCode673SharesTheLinkToASystemTarget() throws Exception {
        GridView targets = shareTargets();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        // split drops the trailing empty string, so for "A|短信|" it gives two names and the last
        // index is 2 − 1 = 1.
        int sms = texts(targets).split("\\|").length - 1;
        assertTrue(texts(targets), texts(targets).endsWith("短信|"));
        targets.performItemClick(targets.getChildAt(sms), sms, sms);

        // Tapping a target closes the dialog.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The SMS intent goes to the messaging package, with the description followed by the link
        // in sms_body.
        assertEquals(Intent.ACTION_SEND + " com.android.mms 周末约球 http://app-domain.example/news/1001.html",
                sent.getAction() + " " + sent.getPackage() + " " + sent.getStringExtra("sms_body"));
        // the thumbnail goes along as a picture, by a file URI the messaging app can open
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("file", stream.getScheme());
        assertTrue(new File(stream.getPath()).isFile());
    }

    /** The system targets are the installed senders on the white list, less black-listed activities, then SMS; a tap sends to that activity. */
    @Test
    public void bridgeCode673SharesToAnInstalledWhiteListedApp() throws Exception {
        // Of the three registered senders only JumpActivity survives: the second activity of that
        // package and the notes package are both filtered out, leaving one target plus SMS.
        installSender("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        installSender("com.tencent.mobileqq", "com.tencent.mobileqq.activity.qfileJumpActivity");
        installSender("com.example.notes", "com.example.notes.ShareActivity");
        GridView targets = shareTargets();
        assertEquals("QQ好友|短信|", texts(targets));
        targets.performItemClick(targets.getChildAt(0), 0, 0);

        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // flattenToShortString shortens the class name when it starts with the package name.
        assertEquals(Intent.ACTION_SEND + " com.tencent.mobileqq/.activity.JumpActivity",
                sent.getAction() + " " + sent.getComponent().flattenToShortString());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("http://app-domain.example/news/1001.html"));
    }

    /** Bridge code 673 with a link: the system targets of the share dialog it opens. */
    private static GridView shareTargets() throws Exception {
        bridge("{\"resultCode\":0,\"actionCode\":673,\"url\":\"http://app-domain.example/news/1001.html\",\"title\":\"活动\",\"description\":\"周末约球\"}");
        GridView targets = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.shared_view_grid_channel_sys);
        // Idling lets the grid lay out its children before callers read or click them.
        shadowOf(Looper.getMainLooper()).idle();
        return targets;
    }

    /**
     * Registers an activity whose ACTION_SEND filter in the default category accepts plain text
     * and images, so a package-manager query for share targets finds it.
     */
    private static void installSender(String pkg, String activity) throws Exception {
        ComponentName sender = new ComponentName(pkg, activity);
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(sender);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        send.addDataType("image/*");
        packages.addIntentFilterForActivity(sender, send);
    }

    @Test
    public void aBannerWithANativeCodeOpensItsScreen() throws Exception {
        final ListView rows = openNewsTab().getListView();
        // The banner loads separately from the list rows, so its title text is awaited.
        await(() -> texts(rows).contains("积分榜、射手榜和赛程|"));
        // The banner image is a sibling of the title, reached through the title's parent.
        View banner = (View) withText(rows, "积分榜、射手榜和赛程").getParent();
        banner.findViewById(R.id.banner_item_img_picture).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShowFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(JczqDatabaseFragment.class.getName(), next.getStringExtra("fragment_name"));
    }

    @Test
    public void aLiveMatchOfTheNewsHeaderOpensItsDetail() throws Exception {
        final ListView rows = openNewsTab().getListView();
        await(() -> withText(rows, "东岸竞技") != null);
        View live = withText(rows, "东岸竞技");
        // Walks up from the team name to the match row's root view, which is the view that gets
        // clicked.
        while (live.getId() != R.id.linear_match_rootview) {
            live = (View) live.getParent();
        }
        live.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MatchDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(5007, next.getIntExtra(MatchDetailsActivity.KEY_MATCH_ID, 0));
    }

    /** The first view under root that shows that text. */
    public static View withText(View root, String text) {
        // contentEquals compares by characters, so styled text matches too. The search is
        // depth-first in child order and returns null when no view matches.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
