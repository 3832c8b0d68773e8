/*
 * Loads the news tab's module list, list pages, header extras and live matches through
 * JobRunner.load from StubServer after the store is reset. It checks what the parsers read from
 * each answer. The last test uses only the local read-state database, with no request.
 */
package com.qihoo.lotterymate.news;

import static com.qihoo.lotterymate.server.job.JobRunner.load;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qihoo.lotterymate.api.ServerNews;
import com.qihoo.lotterymate.db.NewsListReadStateDB;
import com.qihoo.lotterymate.model.AppHeaderLiveMatchesModel;
import com.qihoo.lotterymate.model.LiveItem;
import com.qihoo.lotterymate.model.NewsListExtraInfoModel;
import com.qihoo.lotterymate.model.NewsListModel;
import com.qihoo.lotterymate.model.NewsModuleListModel;
import com.qihoo.lotterymate.server.ServerApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/** The news tab's requests and parsers (NewsContainerFragment, NewsListFragment) and its read marks. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Before
    public void setUp() {
        StubServer.start();
        // The reset runs before each test, so every test sees the same news data.
        StubServer.store().reset();
        ServerApplication.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void modulesThenTheFirstPageThenTheNext() throws Exception {
        // This request takes no params.
        NewsModuleListModel modules = (NewsModuleListModel) load(ServerNews.QUERY_NEWS_MODULE_LIST, new NewsModuleListModel());
        NewsModuleListModel.NewsModule headlines = modules.getItems().get(0);
        assertEquals("头条", headlines.getBlockName());
        assertTrue(headlines.isTouTiao());
        assertTrue(headlines.hasBanner());
        // Only the first module reports a banner.
        assertFalse(modules.getItems().get(1).hasBanner());

        NewsListModel first = (NewsListModel) load(ServerNews.QUERY_NEWS_LIST, new NewsListModel(),
                "blockId", "1", "curPage", "1", "pageSize", "10");
        assertEquals(1, first.getCurPageNo());
        // Page 1 of 2 with 10 items; page 2 below holds the remaining 3, so the block has 13 items
        // in all.
        assertEquals(2, first.getTotalPages());
        assertEquals(10, first.getNewsInfoList().size());
        assertTrue(first.getNewsInfoList().get(0).isHeadLineTop());
        assertEquals(2, first.getNewsInfoList().get(2).getNewsType());

        NewsListModel next = (NewsListModel) load(ServerNews.QUERY_NEWS_LIST, new NewsListModel(),
                "blockId", "1", "curPage", "2", "pageSize", "10");
        assertEquals(2, next.getCurPageNo());
        assertEquals(3, next.getNewsInfoList().size());
        // Index 2 of page 2 is the 13th item of the block, whose id is 1013.
        assertEquals(1013, next.getNewsInfoList().get(2).getNewsID());
    }

    /** The header of a module with a banner, and the live matches the tab broadcasts (LiveItem). */
    @Test
    public void bannersAndLiveMatchesOfTheHeader() throws Exception {
        NewsListExtraInfoModel extra = (NewsListExtraInfoModel) load(ServerNews.QUERY_NEWS_EXTRAINFO,
                new NewsListExtraInfoModel(), "blockId", "1");
        NewsListExtraInfoModel.BannerItem banner = extra.getBanner().get(0);
        assertEquals(1, banner.getLinkType());
        assertEquals("606", banner.getLink());
        // The extras carry two live entries besides the banner.
        assertEquals(2, extra.getLive().size());

        AppHeaderLiveMatchesModel live = (AppHeaderLiveMatchesModel) load(ServerNews.QUERY_NEWS_APP_HEAD_LIVE_MATCHES,
                new AppHeaderLiveMatchesModel());
        // Index 1 is the second live match; its whole-match goals are 1 each.
        LiveItem second = live.getItems().get(1);
        assertEquals("5007", second.getMatchId());
        assertEquals("东岸竞技", second.getHomeName());
        assertEquals(3, second.getMatchState());
        assertEquals(1, second.getHomeWholeGoals());
        assertEquals(1, second.getAwayWholeGoals());
        assertEquals("0", second.getLiveLinkFlag());
    }

    @Test
    public void readMarksAreKeptPerModuleAndWholeNewsId() {
        // The database opens on the application's context.
        NewsListReadStateDB db = new NewsListReadStateDB(RuntimeEnvironment.getApplication());
        db.addReadRecord(1, 13);
        db.addReadRecord(1, 1002);
        assertTrue(db.isEverRead(1, 13));
        assertTrue(db.isEverRead(1, 1002));
        assertFalse(db.isEverRead(1, 3));
        // Ids are matched whole: 3 is the tail of 13 and 100 the start of 1002, yet neither counts
        // as read.
        assertFalse(db.isEverRead(1, 100));
        // The same id in another module stays unread, so marks are kept per module.
        assertFalse(db.isEverRead(2, 13));
    }
}
