/*
 * Covers the app's start-up path with Robolectric and the stub server: the splash, the guide, the
 * boot ad, MainActivity's tabs, the find menu, the crash handler and the logout on an expired
 * session. The framework never launches a screen here; each test builds the next activity from the
 * intent the previous one started, which settle collects while it advances the main looper. logIn
 * registers and signs in a fresh numbered account on each call, and other screen tests reach it
 * through static import. lastConfigItem reads back what the splash asked the server, and shown
 * reads what MainActivity has on screen.
 */
package com.qihoo.lotterymate.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qihoo.lotterymate.App;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.ServerUri;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.fragment.DefaultMainPageFragment;
import com.qihoo.lotterymate.fragment.FindFragment;
import com.qihoo.lotterymate.fragment.NewsContainerFragment;
import com.qihoo.lotterymate.fragment.UserCenterFragment;
import com.qihoo.lotterymate.match.fragment.MatchFragment;
import com.qihoo.lotterymate.model.AppConfigModel;
import com.qihoo.lotterymate.model.account.AccountCommenModel;
import com.qihoo.lotterymate.model.account.LoginModel;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.job.JobRunner;
import com.qihoo.lotterymate.sharedPref.AppSharedPrefrence;
import com.qihoo.lotterymate.utils.AppUtils;
import com.qihoo.lotterymate.utils.MD5Tool;

import com.qihoo.lotterymate.utils.LibIOUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/** The launcher splash, the guide, the boot ad, MainActivity's tabs, the find menu and the crash log. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * Counts logIn calls so that each call registers a new mobile number; being static, it keeps
     * counting across all tests run in the same JVM.
     */
    private static int users;

    @Before
    public void setUp() {
        // Every request from logIn and from the screens goes to this server, so it has to be
        // running before either.
        StubServer.start();
    }

    /** The first run fetches the config, opens the guide once; its last page leads to login. */
    @Test
    public void firstRunShowsTheGuideOnceThenLogin() throws Exception {
        Intent guide = open(NewSplashActivity.class, null);
        assertEquals(GuidActivity.class.getName(), guide.getComponent().getClassName());
        // lastConfigItem gives the item parameter of the latest config request: the first start
        // sends ni, and a later start, once the guide is done, sends st.
        assertEquals("ni", lastConfigItem());

        // With no session, leaving the guide from its last page leads to login, and so does the
        // next splash start, which skips the guide.
        assertEquals(LoginMainActivity.class.getName(), lastPage(guide).getComponent().getClassName());
        assertEquals(LoginMainActivity.class.getName(), open(NewSplashActivity.class, null).getComponent().getClassName());
        assertEquals("st", lastConfigItem());
    }

    /** The config answer is stored; a logged-in user leaving the guide sees its ad, then MainActivity. */
    @Test
    public void storedConfigShowsTheBootAdBeforeMain() throws Exception {
        logIn();
        Intent guide = open(NewSplashActivity.class, null);
        assertEquals("604", AppSharedPrefrence.getSplashAdvertise().getLink());
        assertTrue(App.getQuizConf() != null);

        GuidActivity screen = Robolectric.buildActivity(GuidActivity.class, guide).setup().get();
        clickLastPage(screen);
        View ad = screen.findViewById(R.id.img_splash_advertising);
        // settle stops as soon as the ad is visible, and it may also return a start seen in that
        // same step; when it returns null, the next settle call collects MainActivity instead.
        Intent main = settle(() -> ad.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(MainActivity.class.getName(), (main != null ? main : settle(null)).getComponent().getClassName());
    }

    /** A boot ad whose picture fails to load still lets the guide go on to MainActivity. */
    @Test
    public void aBootAdPictureThatFailsStillLeadsToMain() throws Exception {
        logIn();
        Intent guide = open(NewSplashActivity.class, null);
        AppConfigModel.BootAdConf ad = AppSharedPrefrence.getSplashAdvertise();
        // Stores back an ad whose picture the stub server does not serve, so the guide works from
        // an ad that fails to load.
        ad.setImg("http://images.example/u/missing.png");
        AppSharedPrefrence.setSplashAdvertiseJson(ad);
        assertEquals(MainActivity.class.getName(), lastPage(guide).getComponent().getClassName());
    }

    /** A stored session reaches MainActivity; each tab shows its fragment, the team tab the no-team page. */
    @Test
    public void storedSessionReachesMainAndItsTabs() throws Exception {
        logInPastTheGuide();
        Intent main = open(NewSplashActivity.class, null);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity screen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // shown idles first and returns a fragment only when it is visible, so an instanceof check
        // also fails for a hidden tab.
        assertTrue(shown(screen, "main") instanceof NewsContainerFragment);
        screen.findViewById(R.id.main_tab_match).performClick();
        assertTrue(shown(screen, "match") instanceof MatchFragment);
        screen.findViewById(R.id.main_tab_manage).performClick();
        // The manage tab may need a request before its page appears, so the test waits for the
        // fragment before asserting.
        settle(() -> shown(screen, "manage") instanceof DefaultMainPageFragment);
        assertTrue(shown(screen, "manage") instanceof DefaultMainPageFragment);
        screen.findViewById(R.id.main_tab_find).performClick();
        assertTrue(shown(screen, "find") instanceof FindFragment);
        screen.findViewById(R.id.main_tab_user).performClick();
        assertTrue(shown(screen, "user") instanceof UserCenterFragment);
        // The first tab's fragment is still found by its tag after the switches, but it must no
        // longer be visible.
        assertFalse(screen.getSupportFragmentManager().findFragmentByTag("main").isVisible());
    }

    /** A tap on the boot ad opens MainActivity, then the ad's native page (604: the match tab). */
    @Test
    public void aTapOnTheBootAdOpensItsPage() throws Exception {
        logIn();
        GuidActivity screen = Robolectric.buildActivity(GuidActivity.class, open(NewSplashActivity.class, null)).setup().get();
        clickLastPage(screen);
        View ad = screen.findViewById(R.id.img_splash_advertising);
        settle(() -> ad.getVisibility() == View.VISIBLE);
        ad.performClick();
        // the latest start comes first: the ad's page, then MainActivity under it
        assertEquals("match", settle(null).getStringExtra(MainActivity.KEY_TAB));
        assertEquals(null, settle(null).getStringExtra(MainActivity.KEY_TAB));
        // Once it has started both screens, the guide must be finishing.
        assertTrue(screen.isFinishing());
    }

    /** A splash left by back, or by its timer before its ad loaded, opens no screen afterwards. */
    @Test
    public void aSplashThatHasLeftOpensNothingMore() throws Exception {
        logInPastTheGuide();
        assertEquals(MainActivity.class.getName(), open(NewSplashActivity.class, null).getComponent().getClassName());
        // With the memory cache cleared, the next splash cannot take the ad picture from memory
        // and has to load it.
        ImageLoader.getInstance().clearMemoryCache();

        // This splash is left through back and then destroyed; settle must then see no new screen
        // during its whole wait.
        ActivityController<NewSplashActivity> left = Robolectric.buildActivity(NewSplashActivity.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        assertEquals(null, settle(null));

        // With the image loader paused the ad picture cannot arrive, so the splash must go on to
        // MainActivity without it; after resume, the late picture must start nothing more.
        ImageLoader.getInstance().pause();
        Robolectric.buildActivity(NewSplashActivity.class).setup();
        assertEquals(MainActivity.class.getName(), settle(null).getComponent().getClassName());
        ImageLoader.getInstance().resume();
        assertEquals(null, settle(null));
    }

    /** A tap on the boot ad after its config was removed still takes the splash away. */
    @Test
    public void aTapOnABootAdWhoseConfigIsGoneLeavesTheSplash() throws Exception {
        logInPastTheGuide();
        open(NewSplashActivity.class, null);
        NewSplashActivity splash = Robolectric.buildActivity(NewSplashActivity.class).setup().get();
        View ad = splash.findViewById(R.id.img_splash_advertising);
        settle(() -> ad.getVisibility() == View.VISIBLE);
        // Runs the main looper for one more second with the ad shown before the stored config is
        // cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // With the stored config gone the click has no ad to follow, yet the splash must still
        // finish.
        AppSharedPrefrence.setSplashAdvertiseJson(null);
        ad.performClick();
        assertTrue(splash.isFinishing());
    }

    /** The find tab's entries open their screens; the league entry stays hidden. */
    @Test
    public void findTabEntriesOpenTheirScreens() throws Exception {
        logIn();
        Intent find = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(MainActivity.KEY_TAB, "find");
        View menu = shown(Robolectric.buildActivity(MainActivity.class, find).setup().get(), "find").getView();
        assertEquals(View.GONE, menu.findViewById(R.id.menu_item_League).getVisibility());
        // entries and screens are parallel arrays: clicking the entry at index i must start the
        // screen class at the same index.
        int[] entries = {R.id.menu_item_group, R.id.menu_item_data, R.id.menu_item_team_list, R.id.menu_item_player, R.id.menu_item_field};
        Class<?>[] screens = {ShowFragmentActivityWithTitleBar.class, ShowFragmentActivity.class, FindTeamActivity.class,
                FindPlayerActivity.class, FieldDiscoverActivity.class};
        for (int i = 0; i < entries.length; i++) {
            menu.findViewById(entries[i]).performClick();
            // settle takes only the next started intent off the list, so each assertion sees just
            // the screen its own click opened.
            assertEquals(screens[i].getName(), settle(null).getComponent().getClassName());
        }
    }

    /** An uncaught exception's stack, causes included, is written to the crash log. */
    @Test
    public void anUncaughtCrashIsLogged() throws Exception {
        File log = new File(LibIOUtil.getLogCachePath(RuntimeEnvironment.getApplication()), "crash.log");
        // Deletes any earlier log, so the text read below can only come from this crash.
        log.delete();
        // Calls the installed default handler directly with a chain of two exceptions, so both
        // messages must reach the file.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("boom", new IOException("disk full")));
        // If the handler has not written the file by the time it returns, this read throws and the
        // test fails.
        String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertTrue(text.contains("IllegalStateException: boom"));
        assertTrue(text.contains("IOException: disk full"));
    }

    /** App.interceptDownLoadJobCallBack: a code -1 answer (session gone on the server) logs out and opens login. */
    @Test
    public void expiredSessionLogsOutAndOpensLogin() throws Exception {
        logIn();
        // With the server's sessions cleared, the session this client holds is no longer known, so
        // the manage tab's requests must lead to login.
        StubServer.store().map("sessions").clear();
        Intent main = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(MainActivity.KEY_TAB, "manage");
        Robolectric.buildActivity(MainActivity.class, main).setup();
        Intent login = settle(null);
        assertEquals(LoginMainActivity.class.getName(), login.getComponent().getClassName());
        // The session must also be dropped on the client, not only the login screen opened.
        assertFalse(UserSessionManager.isUserLoggedIn());
    }

    /** Registers a new account with the stand-in and logs in as the login screen does with its answer. */
    public static void logIn() throws Exception {
        // The counter gives 13900000001, 13900000002 and so on; %04d keeps each number at 11
        // digits for up to 9999 calls.
        String mobile = "1390000" + String.format("%04d", ++users);
        HashMap<String, String> send = new HashMap<>();
        send.put("mobile", mobile);
        send.put("type", "0");
        // The registration below reads this mobile's code back from the stub server's sms-codes
        // map, so the send-code request has to run first.
        JobRunner.run(new DownloadJob(ServerUri.QUERY_ACCOUNT_SEND, new AccountCommenModel(), send));
        HashMap<String, String> reg = new HashMap<>();
        reg.put("mobile", mobile);
        // The password goes out as its MD5 hash, the same hash the login call below sends.
        reg.put("password", MD5Tool.md5("secret"));
        reg.put("code", StubServer.store().<String, String>map("sms-codes").get(mobile));
        reg.put("src", "android_test");
        JobRunner.run(new DownloadJob(ServerUri.QUERY_ACCOUNT_REGISTER, new LoginModel(), reg));
        LoginModel login = (LoginModel) JobRunner.run(new DownloadJob(ServerUri.QUERY_ACCOUNT_LOGIN, new LoginModel(),
                LoginModel.getParams(mobile, MD5Tool.md5("secret"), null, null, null)));
        // Any code other than 0 fails the test here, before the session is stored.
        assertEquals(0, login.getCode());
        // From here on, every request and screen in the test runs as this new account.
        UserSessionManager.getInstance().loginSuccess(login);
    }

    /** Logs in on a start whose guide has been seen, so the splash goes on to MainActivity. */
    private static void logInPastTheGuide() throws Exception {
        logIn();
        // Both settings are needed for the splash to treat the guide as already seen.
        AppUtils.updateGuideState();
        AppSharedPrefrence.setIsShowGuide(true);
    }

    private static Intent lastPage(Intent guide) throws InterruptedException {
        clickLastPage(Robolectric.buildActivity(GuidActivity.class, guide).setup().get());
        return settle(null);
    }

    private static void clickLastPage(Activity guide) {
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guid_view_filpper);
        // Jumps straight to the last page without smooth scrolling; idling then lets the pager lay
        // out the page views.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Rather than map pages to child indexes, the loop clicks the first child whose
        // guid_img_main has a click listener; reaching the throw means no such page was laid out.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.guid_img_main);
            if (button.hasOnClickListeners()) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no last page");
    }

    /**
     * Runs the screen through setup and returns the next screen it starts within settle's wait, or
     * null.
     */
    private static Intent open(Class<? extends Activity> screen, Intent intent) throws InterruptedException {
        Robolectric.buildActivity(screen, intent).setup();
        return settle(null);
    }

    /**
     * Idles first so that pending fragment transactions from a tab click are applied. Returns null
     * when no fragment has the tag or when it is hidden.
     */
    static Fragment shown(MainActivity main, String tab) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(tab);
        return f != null && f.isVisible() ? f : null;
    }

    /**
     * Goes through every recorded request in order and keeps the item query of the last one to
     * /int/getbmconf; null if there was none.
     */
    private static String lastConfigItem() {
        String item = null;
        for (stubs.server.Request r : StubServer.requests()) {
            if (r.path().equals("/int/getbmconf")) {
                item = r.query("item");
            }
        }
        return item;
    }

    /** Lets requests and timers run (10 s at most) until another screen opens or the condition holds. */
    private static Intent settle(BooleanSupplier until) throws InterruptedException {
        // Each of the 200 rounds advances the looper clock by 100 ms and sleeps 50 ms of real
        // time, so work done on other threads can finish and post its results.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // && binds tighter than ||: the wait ends on a started intent that names a component
            // or on a true condition, and in the second case next may be null. An intent without a
            // component is taken off the list and not returned.
            if (next != null && next.getComponent() != null || until != null && until.getAsBoolean()) {
                return next;
            }
            Thread.sleep(50);
        }
        // null means nothing was started and the condition never held in the time allowed.
        return null;
    }
}
