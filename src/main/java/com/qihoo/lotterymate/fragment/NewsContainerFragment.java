/*
 * Hosts the home news tab. It fetches the list of news modules, then builds one NewsListFragment
 * page per module in a ViewPager, with a PagerIndicator showing the module names. While no modules
 * are loaded, the pull-to-refresh layout with a status tip replaces the data view, and pulling
 * down requests the module list again. Module-list results come back to this fragment through
 * mJob, while liveJob fetches header live matches on every resume and page change and posts them
 * on EventBus. Selecting a page asks the current NewsListFragment to refresh if it needs to, and
 * the header quiz entry opens a browser when a quiz configuration exists.
 */
package com.qihoo.lotterymate.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.qihoo.lotterymate.App;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.BrowserActivity;
import com.qihoo.lotterymate.adapter.TabPagerAdapter;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.api.MyEvent;
import com.qihoo.lotterymate.api.ServerNews;
import com.qihoo.lotterymate.model.AppConfigModel;
import com.qihoo.lotterymate.model.AppHeaderLiveMatchesModel;
import com.qihoo.lotterymate.model.NewsModuleListModel;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.job.DownloadJobListener;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.views.PagerIndicator;
import com.qihoo.lotterymate.widgets.StatusView;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.pulltorefresh.Pullable;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * NewsContainerFragment 主页的新闻Fragment Tab
 */
public class NewsContainerFragment extends BaseFragment implements Pullable,
        PullLayout.OnPullDownListener, CompoundButton.OnCheckedChangeListener,
        PagerIndicator.PageChangeListener {

    private LinearLayout
            linearDataView; //数据视图
    private StatusView
            statusView; //状态容器View
    private ViewPager
            mViewPager; //ViewPager
    private TabPagerAdapter
            mAdapter; //包含模块fragment的vierpager适配器
    /**
     * mJob fetches the module list and reports to this fragment; liveJob has its own listener, so
     * cancelling one leaves the other running.
     */
    private DownloadJob
            mJob, liveJob; //网络请求任务
    private NewsModuleListModel.NewsModule
            curModule; //当前模块的对象
    private RadioGroup
            rbgNewsModules; //包括所有新闻模块RadioButton的容器
    private HorizontalScrollView
            scrollView; //容纳新闻模块tab的滚动view
    private PullLayout
            pullLayout; //下拉刷新容器ViewGroup
    private AppConfigModel.QuizConf
            quizConf; //竞猜彩池配置
    /**
     * Tab strip bound to mViewPager; its page changes arrive in onPageSelected.
     */
    private PagerIndicator
            mNewsIndicator;
    /**
     * Block names copied from newsModuleList in the same order and used as the indicator's tab
     * titles.
     */
    List<String>
            mNewsTablist = new ArrayList<>();
    private ArrayList<NewsModuleListModel.NewsModule>
            newsModuleList = new ArrayList<>(); //新闻模块数组

    @Override
    public FragmentType getFragmentType() {
        return FragmentType.HIDE_CHILD;
    }

    @Override
    protected BaseFragment getCurFragment() {
        // The child fragment is the one at the ViewPager's current page.
        return (BaseFragment) mAdapter.getFragment(mViewPager.getCurrentItem());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The module list is requested only while no tabs exist, so coming back to the fragment
        // does not add pages again; live matches are refreshed on every resume.
        if (mAdapter != null && mAdapter.getCount() == 0) {
            requestNewsModuleList(mActivity);
        }
        requestLiveMatches();
    }

    @Override
    public void onDestroy() {
        // Both jobs are cancelled and cleared before the fragment is destroyed.
        if (mJob != null) {
            mJob.cancel();
            mJob = null;
        }
        if (liveJob != null) {
            liveJob.cancel();
            liveJob = null;
        }
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_news_container, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are bound only here, after the view exists, because init looks them up through
        // getView().
        init();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.header_right_menu) { //竞猜入口
            // Without a quiz configuration the header button does nothing.
            if (quizConf != null) {
                BrowserActivity.launch(mActivity, quizConf.getUrl(), null);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        //监听模块切换事件
        if (isChecked) {
            // Only the newly checked button acts; its tag holds the module it was built for in
            // createModuleButton.
            curModule = (NewsModuleListModel.NewsModule) buttonView.getTag();
            // Finds the index of the checked button; if it is not a child, i ends at the child
            // count.
            int i = 0;
            while (i < rbgNewsModules.getChildCount()) {
                View cbx = rbgNewsModules.getChildAt(i);
                if (buttonView == cbx) {
                    break;
                }
                i++;
            }
            // The pager is moved only when the index differs, which avoids re-selecting the
            // current page.
            if (i != mViewPager.getCurrentItem()) {
                showCurrentModulePage();//显示当前指定模块的fragment
            }
            //将选中的tab滚动到可见区域
            if (rbgNewsModules.getChildCount() > 0) {

                // Deferred with post so the tab positions are read on a later pass of the message
                // queue, after the check has been applied.
                rbgNewsModules.post(new Runnable() {

                    @Override
                    public void run() {

                        int start = 0, end = 0;
                        for (int j = 0; j < rbgNewsModules.getChildCount(); j++) {
                            RadioButton rb = (RadioButton) rbgNewsModules.getChildAt(j);
                            if (rb.isChecked()) {
                                start = rb.getLeft();
                                end = start + rb.getWidth();
                                break;
                            }
                        }
                        // Scrolls just enough to bring the tab into view. For example, with width
                        // 300 and scrollX 100, a tab from 50 to 130 gives disb -50 and scrolls 50
                        // left, while a tab from 350 to 430 gives disa 430-100-300 = 30 and
                        // scrolls 30 right; a tab already inside does not move the view.
                        if (start >= 0 && end > 0) {
                            int sw = scrollView.getWidth();
                            int sx = scrollView.getScrollX();
                            int disb = start - sx; //距左边的距离
                            int disa = end - sx - sw; //距右边的距离
                            if (disb < 0) {
                                scrollView.smoothScrollBy(disb, 0);
                            } else if (disa > 0) {
                                scrollView.smoothScrollBy(disa, 0);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void downloadEnded(IModel response) {
        // The unchecked cast holds because mJob is the only job reporting here; liveJob uses its
        // own listener.
        pullLayout.notifyPullDownHandled(0);
        // The stored modules are replaced by the new items, not merged with them.
        newsModuleList.clear();
        newsModuleList.addAll(((NewsModuleListModel) response).getItems());
        // No modules means the tip view with pull-to-refresh; otherwise the indicator titles and
        // pages are built from the list.
        if (newsModuleList.size() <= 0) {
            showTipView(null);
        } else {
            showDataView();
            addAllModules();
            // Tabs are appended, not replaced; apart from onResume with an empty adapter, the list
            // is fetched again only by pulling down, and only showTipView makes the pull layout
            // visible.
            setUpPagers();
        }
    }

    @Override
    public boolean canPullDown() {
        // Pulling down is always allowed, and pulling up is never offered.
        return true;
    }

    @Override
    public boolean canPullUp() {
        return false;
    }

    @Override
    public void onPullDown(PullLayout layout) {
        // Shows loading in the status view, then requests the module list again.
        statusView.showLoading();
        refresh();
    }

    @Override
    public void onPageSelected(int position) {
        // The new page's fragment decides whether to reload, and the header live matches are
        // fetched again.
        refreshIfNecessary();
        requestLiveMatches();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    //初始化头部和各视图
    private void init() {

        //加载竞猜彩池配置
        this.quizConf = App.getQuizConf();
        // The quiz icon appears in the header only when a configuration exists and asks to be
        // shown.
        boolean isShowQuiz = quizConf != null && quizConf.isShow();
        //头部自定义
        initCustomeHeader(null, getString(R.string.tab_main), isShowQuiz ? R.drawable.icon_quiz : null);
        linearDataView = (LinearLayout) getView().findViewById(R.id.fragment_news_container_dataview);
        mViewPager = (ViewPager) getView().findViewById(R.id.fragment_news_container_viewpager);
        statusView = (StatusView) getView().findViewById(R.id.fragment_news_container_statusview);
        // The adapter is tied to this fragment and the pager before any tabs are added.
        mAdapter = new TabPagerAdapter(this, mViewPager);
        pullLayout = (PullLayout) getView().findViewById(R.id.fragment_news_container_pullLayout);
        // This fragment acts both as the pull check and as the pull-down handler.
        pullLayout.setPullable(this);
        pullLayout.setOnPullDownListener(this);
        mNewsIndicator = (PagerIndicator) getView().findViewById(R.id.News_indicator);
    }

    //设置viewpager, 每个fragment的初始化
    private void setUpPagers() {
        if (newsModuleList == null ||  newsModuleList.isEmpty()) {
            return;
        }
        // Each module becomes a NewsListFragment tab titled with its block name, with the module
        // passed in the arguments under "module".
        for (NewsModuleListModel.NewsModule newsModule : newsModuleList) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("module", newsModule);
            mAdapter.addTab(newsModule.getBlockName(), NewsListFragment.class, bundle);
        }
        return;
    }

    private void addAllModules() {
        if (newsModuleList == null || newsModuleList.isEmpty()) {
            return;
        }
        // Titles are rebuilt from scratch; the indicator then binds to the pager at page 0 and
        // sends page changes back to this fragment.
        mNewsTablist.clear();
        for (NewsModuleListModel.NewsModule newsModule: newsModuleList) {
            mNewsTablist.add(newsModule.getBlockName());
        }
        mNewsIndicator.setTabItemTittle(mNewsTablist);
        mNewsIndicator.setViewPager(mViewPager, 0);
        mNewsIndicator.setOnPageChangeListener(this);
    }

    //创建当前模块的RadioButton
    private RadioButton createModuleButton(NewsModuleListModel.NewsModule module) {

        RadioButton rb = new RadioButton(getActivity());
        rb.setBackgroundResource(R.drawable.cbx_tab_white_selector);
        // A transparent button drawable hides the radio circle, so the tab shows only text on its
        // selector background.
        rb.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
        rb.setTextColor(CommonUtils.getResources().getColorStateList(R.color.textcolor_league_item));
        rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtils.getResources().getDimension(R.dimen.textsize_l));
        rb.setText(module.getBlockName());
        // The tag carries the module so onCheckedChanged can read it back.
        rb.setTag(module);
        rb.setGravity(Gravity.CENTER);
        rb.setOnCheckedChangeListener(this);
        return rb;
    }

    private void setCurrentButtonChecked() {
        // Checks the button whose module has the same block ID as curModule, or the first button
        // when no module is current; nothing is checked if no child matches.
        if (curModule != null) {
            int i = 0;
            while (i < rbgNewsModules.getChildCount()) {
                View cbx = rbgNewsModules.getChildAt(i);
                NewsModuleListModel.NewsModule model = (NewsModuleListModel.NewsModule) cbx.getTag();
                if (model.getBlockID() == curModule.getBlockID()) {
                    rbgNewsModules.check(cbx.getId());
                    break;
                }
                i++;
            }
        } else if (rbgNewsModules.getChildCount() > 0) {
            rbgNewsModules.check(rbgNewsModules.getChildAt(0).getId());
        }
    }

    //下拉刷新
    private void refresh() {
        // Passes a null context here, unlike the call from onResume, which passes the activity.
        requestNewsModuleList(null);
    }

    //请求所有新闻模块列表
    private void requestNewsModuleList(Context context) {
        //取消旧的job对象
        if (mJob != null) {
            mJob.cancel();
            mJob = null;
        }
        //生成job对象, 并发起通信
        mJob = DownLoadJobFactory.creatDownLoadJob(context, ServerNews.QUERY_NEWS_MODULE_LIST, new NewsModuleListModel());
        mJob.setDownloadJobListener(this);
        mJob.start();
    }

    private void showDataView() {
        // The data view and the pull layout are shown one at a time.
        linearDataView.setVisibility(View.VISIBLE);
        pullLayout.setVisibility(View.GONE);
    }

    //显示本View应当显示的错误提示tips
    private void showTipView(String tipText) {
        linearDataView.setVisibility(View.GONE);
        pullLayout.setVisibility(View.VISIBLE);
        // With no text, the request-error tip with the empty icon is shown; both callers in this
        // class pass null.
        if (TextUtils.isEmpty(tipText)) {
            statusView.showTipsWithDrawableTop(CommonUtils.getResString(R.string.tip_request_error), R.drawable.icon_tableview_empty);
        } else {
            statusView.showTips(tipText);
        }
    }

    //显示某个模块的fragment
    private void showCurrentModulePage() {
        // Matches by block ID; curModule must already be set, as onCheckedChanged does before
        // calling here, and if no button matches, i equals the child count.
        int i = 0;
        while (i < rbgNewsModules.getChildCount()) {
            View cbx = rbgNewsModules.getChildAt(i);
            NewsModuleListModel.NewsModule model = (NewsModuleListModel.NewsModule) cbx.getTag();
            if (model.getBlockID() == curModule.getBlockID()) {
                break;
            }
            i++;
        }
        mViewPager.setCurrentItem(i);
    }

    //通知当前fragment, 自行决定是否需要刷新
    private void refreshIfNecessary() {
        // The cast holds because setUpPagers adds only NewsListFragment pages.
        NewsListFragment fragment = (NewsListFragment) mAdapter.getFragment(mViewPager.getCurrentItem());
        fragment.refreshIfNecessary();
    }

    //查询头部app的直播比赛
    private void requestLiveMatches() {
        if (liveJob != null) {
            liveJob.cancel();
            liveJob = null;
        }
        liveJob = DownLoadJobFactory.creatDownLoadJob(ServerNews.QUERY_NEWS_APP_HEAD_LIVE_MATCHES, new AppHeaderLiveMatchesModel());
        liveJob.setRefuseIntercept(true);
        liveJob.setDownloadJobListener(new DownloadJobListener() {
            @Override
            public void downloadEnded(IModel response) {
                // Only a live-matches result is forwarded, as a LiveItemEvent carrying its items;
                // the other callbacks ignore errors and cancellation.
                if (response != null && response instanceof AppHeaderLiveMatchesModel) {
                    EventBus.getDefault().post(new MyEvent.LiveItemEvent(((AppHeaderLiveMatchesModel) response).getItems()));
                }
            }

            @Override
            public void onPrepareParams() {
            }

            @Override
            public void onResponseError() {
            }

            @Override
            public void onCancelProgDlg() {
            }
        });
        liveJob.start();
    }

    @Override
    public void onNetError() {
        // Ends the pull-down as failed; the error tip appears only when no modules were loaded
        // before, so existing pages stay visible.
        pullLayout.notifyPullDownHandled(-1);
        if (newsModuleList == null || newsModuleList.isEmpty()) {
            showTipView(null);
        }
    }

    @Override
    public void onResponseIntercept() {
        // An intercepted response only ends the pull-down as failed.
        pullLayout.notifyPullDownHandled(-1);
    }

}
