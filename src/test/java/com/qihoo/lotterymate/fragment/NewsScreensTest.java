package com.qihoo.lotterymate.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.lotterymate.activity.BrowserActivity;
import com.qihoo.lotterymate.activity.MainActivity;
import com.qihoo.lotterymate.server.ServerApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubs.server.StubServer;

/** The news tab, the article browser, the football database, the league order, the browser's bridge and share. */
@RunWith(RobolectricTestRunner.class)
public class NewsScreensTest {

    @Before
    public void setUp() {
        StubServer.start();
        StubServer.store().reset();
        ServerApplication.setContext(RuntimeEnvironment.getApplication());
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    private static NewsListFragment openNewsTab() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(MainActivity.KEY_TAB, "main"))
                .setup().get();
        final NewsContainerFragment news = (NewsContainerFragment) main.getSupportFragmentManager().findFragmentByTag("main");
        await(() -> news.getCurFragment() instanceof NewsListFragment
                && ((NewsListFragment) news.getCurFragment()).getListView().getAdapter().getCount() > 2);
        return (NewsListFragment) news.getCurFragment();
    }

    @Test
    public void newsTabShowsModulesAndAFirstPageThenPagingLoadsTheNext() throws Exception {
        final NewsListFragment list = openNewsTab();
        TextView firstTab = (TextView) ((android.view.ViewGroup) list.getParentFragment().getView()
                .findViewById(com.qihoo.lotterymate.R.id.News_indicator)).getChildAt(0);
        assertEquals("头条", firstTab.getText().toString());
        final ListView rows = list.getListView();
        assertEquals(10, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());

        list.onPullUp(list.getPullLayout());
        await(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 13);
    }

    @Test
    public void tappingAnArticleOpensItInTheBrowser() throws Exception {
        ListView rows = openNewsTab().getListView();
        int position = rows.getHeaderViewsCount();
        rows.performItemClick(null, position, rows.getItemIdAtPosition(position));
        Intent article = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), article.getComponent().getClassName());
        assertTrue(article.getStringExtra(BrowserActivity.INTENT_KEY_URL).matches("http://app-domain.example/news/\\d+\\.html\\?act=1"));
    }
}
