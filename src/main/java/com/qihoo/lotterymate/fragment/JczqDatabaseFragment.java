/*
 * Shows football league data as a horizontal row of league tabs above a three-page ViewPager:
 * integral ranking, shooter ranking and match schedule. requestLeagueList starts a DownloadJob,
 * and downloadEnded caches the raw JSON, sorts the leagues by the saved id order, stores that
 * order and rebuilds the tab row. Checking a tab hands its LeagueProperty to every page fragment
 * through updateFollowData. On a network error or an intercepted response, the list is rebuilt
 * from the cached JSON instead. The rank-type RadioGroup and the ViewPager follow each other in
 * both directions, and the checked league name and the list are kept in the instance state.
 */
package com.qihoo.lotterymate.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.LeagueListEditionActivity;
import com.qihoo.lotterymate.adapter.TabPagerAdapter;
import com.qihoo.lotterymate.api.ServerUriDatabase;
import com.qihoo.lotterymate.model.DatabaseLeagueListModel;
import com.qihoo.lotterymate.model.LeagueProperty;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.sharedPref.DatabaseSharedPerefrence;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;
import com.qihoo.qhStatAgent.QHStatAgentHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 竞彩足球数据库模块
 */
public class JczqDatabaseFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener,
        DataFragment.DataEventListener, RadioGroup.OnCheckedChangeListener {
    public final static int SCROLL_FINISHED = 1;
    /**
     * Matches the league edition activity's result in onActivityResult.
     */
    private final static int REQUESTCODE_LEAGUEEDITION = 1;

    private static final String KEY_LEAGUE_CHECKED_NAME = "league.checked.name";
    private static final String KEY_LEAGUE_LIST = "league.list";

    public static final String INTENT_KEY_CANBACK = "can_back";

    /**
     * Can become null when it is restored from state or taken from a model, so every reader checks
     * for null first.
     */
    public ArrayList<LeagueProperty> leagueList = new ArrayList<LeagueProperty>();//联赛列表

    private Button btnLeagueEdition;//编辑按钮
    private HorizontalScrollView leagueHorScrollView;

    private RadioGroup leagueRadioGroup;// 用于实现联赛tab切换
    private ViewPager mViewPager;
    private JczqDatabasePagerAdapter mPagerAdapter;//fragment adapter
    private RadioGroup rankTypeRadioGroup;//积分排行榜类型Group

    /**
     * Compared with each tab's simple name to restore the selection after the tab row is rebuilt;
     * an empty value makes setCurLeagueChecked check the first tab.
     */
    private String curCheckedLeagueName = "";// 选中的联赛名称
    private DownloadJob mJob;
    /**
     * Set only when a tab is checked, so it may still be null when updateFollowData is called for
     * an empty list.
     */
    private LeagueProperty curCheckedLeague;

    /**
     * Set once a non-empty list has downloaded; after that onRefresh stops re-requesting the list.
     */
    private boolean isEverRequestSuccess = false; //是否曾经联赛列表加载成功，table对应的fragment是否已执行过数据更新
    /**
     * Lets onResume skip its first call, because onActivityCreated already requests or rebuilds
     * the list then.
     */
    private boolean isFirstLoad = true;
    /**
     * Set by reLoadLeagueList so that the first tab check during the rebuild is consumed without
     * pushing data to the pages again.
     */
    private boolean isBackFromLeagueEdit = false;
    /**
     * Comes from the INTENT_KEY_CANBACK argument and decides whether the header shows a back icon.
     */
    private boolean isCanBack = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments and the saved state are read before super.onCreate. A restored bundle without
        // the list key leaves leagueList null, which later code handles.
        Bundle argument = getArguments();
        if (null != argument) {
            isCanBack = argument.getBoolean(INTENT_KEY_CANBACK);
        }

        if(savedInstanceState != null){
            curCheckedLeagueName = savedInstanceState.getString(KEY_LEAGUE_CHECKED_NAME);
            leagueList = (ArrayList<LeagueProperty>) savedInstanceState.getSerializable(KEY_LEAGUE_LIST);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Later resumes only re-request the list when nothing was loaded or restored.
        if(!isFirstLoad){
            if(leagueList == null || leagueList.isEmpty()){
                requestLeagueList();
            }
        }else{
            isFirstLoad = false;
        }
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_database_jczq, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // init must run before onActivityCreated, which calls updateLeagueSelector and needs
        // leagueRadioGroup.
        init();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isCanBack) {
            initCustomeHeader(R.drawable.navigation_back, getString(R.string.tab_data), null);
        } else {
            initCustomeHeader(null, getString(R.string.tab_data), null);
        }

        // A restored list rebuilds the tabs without a network call.
        if(leagueList == null || leagueList.isEmpty()){
            requestLeagueList();
        }else {
            updateLeagueSelector();
        }

    }

    /**
     * 联赛编辑的回调函数
     * @param view
     */
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.jczq_database_fragment_btn_leagueEditor){
            // Opens the editor only once a list exists; the editor's OK result triggers
            // reLoadLeagueList.
            if(leagueList == null || leagueList.isEmpty()){
                //加载联赛列表失败
                AppToastUtil.showToast(R.string.load_league_list_failed);
            }else{
                QHStatAgentHelper.onEvent(getActivity(), "clk_"+getFragmentTag()+"_edit");
                Intent intent = new Intent(getActivity(), LeagueListEditionActivity.class);
                startActivityForResult(intent, REQUESTCODE_LEAGUEEDITION);
            }

        }else if(view.getId() == R.id.header_left_menu){
            // The header's left menu closes the host activity.
            mActivity.finish();
        }
    }

    @Override
    public void onCancelProgDlg() {

    }

    @Override
    public void downloadEnded(IModel model) {
        // The cast assumes the league list job is the only job reporting to this listener.
        DatabaseLeagueListModel leagueListModel = (DatabaseLeagueListModel)model;

        // This raw JSON is the fallback read by updateViewWithNullModel and reLoadLeagueList.
        DatabaseSharedPerefrence.saveLeagueListJson(leagueListModel.getOriginString());
        leagueList = leagueListModel.getLeagueList();
        // Sorting before saveLeagueSortList means leagues new to the saved order are stored after
        // the known ones.
        leagueSort();
        if(leagueList == null || leagueList.isEmpty()){
            // With no leagues, the pages still get the current league, which may be null.
            updateFollowData(curCheckedLeague);
        }else{
            //联赛列表请求成功，保存联赛列表顺序
            isEverRequestSuccess = true;
            DatabaseSharedPerefrence.saveLeagueSortList(leagueList);
            updateLeagueSelector();
        }
    }

    /**
     * 排行榜类型选择逻辑实现
     *
     * @param group
     *            RadioGroup实例
     * @param checkedId
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the three rank buttons to pages 0, 1 and 2; the page listener in init checks the
        // matching button back.
        switch (checkedId) {
            case R.id.rb_rank_integration: // 积分排行榜
                mViewPager.setCurrentItem(0);
                break;
            case R.id.rb_rank_shooter: // 射手排行榜
                mViewPager.setCurrentItem(1);
                break;
            case R.id.rb_match_schedule:// 赛程
                mViewPager.setCurrentItem(2);
                break;
        }
    }

    /**
     * 联赛tab的点击回调函数
     * @param buttonView
     * @param isChecked
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The unchecked event from the previously checked tab is ignored.
        if(isChecked){
            // This branch consumes the flag set by reLoadLeagueList, so the rebuilt tab keeps the
            // pages' current data.
            if(isBackFromLeagueEdit) {
                //从联赛列表编辑页面返回，不需要更新数据
                isBackFromLeagueEdit = false;
            }else {
                // The scroll is posted, so it measures the button after this check has settled.
                scrollToShowCheckedItem();
                //需要更新数据
                curCheckedLeague = (LeagueProperty) buttonView.getTag();
                curCheckedLeagueName = curCheckedLeague.getLeagueSimpleName();
                updateFollowData(curCheckedLeague);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the league edition request is handled here, and only RESULT_OK reloads; other
        // request codes go to super.
        if (requestCode == REQUESTCODE_LEAGUEEDITION) {
            // 联赛编辑页返回
            if (resultCode == Activity.RESULT_OK) {
                reLoadLeagueList();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both values are restored in onCreate.
        outState.putString(KEY_LEAGUE_CHECKED_NAME,curCheckedLeagueName);
        outState.putSerializable(KEY_LEAGUE_LIST , leagueList);
        super.onSaveInstanceState(outState);
    }

    /**
     * 刷新回调，联赛列表未曾加载成功时重新请求
     */
    @Override
    public void onRefresh() {
        if(!isEverRequestSuccess){
            requestLeagueList();
        }
    }

    @Override
    public void onNetError() {
        // A network failure falls back to the cached list.
        updateViewWithNullModel();
    }

    @Override
    public void onResponseIntercept() {
        updateViewWithNullModel();
    }

    /**
     * 各种错误的时候更新联赛列表和对应fragment，错误处理分为两种：
     * 1).没有成功加载过联赛列表
     * 2).成功加载过联赛列表
     */
    private void updateViewWithNullModel(){
        //联赛列表请求不成功时
        if(leagueList == null || leagueList.isEmpty()){
            //1.尝试从本地获取
            DatabaseLeagueListModel nativeModel = JSON.parseObject(DatabaseSharedPerefrence.getLeagueListJson(),
                    DatabaseLeagueListModel.class);
            // A null parse result leaves leagueList unchanged.
            if(nativeModel != null) {
                leagueList = nativeModel.getLeagueList();
            }
        }
        //2.更新联赛列表
        leagueSort();
        // This returns early if the cache also gave no leagues.
        updateLeagueSelector();

        //联赛列表为空，跟新数据
        if(leagueList == null || leagueList.isEmpty()){
            // With no leagues, the pages still receive the current league so they can update.
            updateFollowData(curCheckedLeague);
        }
    }

    //从编辑页面返回调用
    private void reLoadLeagueList(){
        // Reloads from the cached JSON rather than from the network; an exception leaves the tabs
        // as they were.
        try{
            //1.尝试从本地获取
            DatabaseLeagueListModel nativeModel = JSON.parseObject(DatabaseSharedPerefrence.getLeagueListJson(),
                    DatabaseLeagueListModel.class);
            if (nativeModel != null) {
                // Clearing and refilling keeps the same list object.
                leagueList.clear();
                leagueList.addAll(nativeModel.getLeagueList());
                leagueSort();
                // The rebuild below checks the saved tab, which consumes this flag in
                // onCheckedChanged.
                isBackFromLeagueEdit = true;
                //2.更新联赛列表
                updateLeagueSelector();
                // If the flag is still set, no tab was checked (for example, the saved name no
                // longer exists), so the first tab is checked to load its data.
                if (isBackFromLeagueEdit) {
                    isBackFromLeagueEdit = false;
                    if (leagueRadioGroup.getChildCount() > 0) {
                        ((RadioButton) leagueRadioGroup.getChildAt(0)).setChecked(true);
                    }
                }
            }
        }catch (Exception e){}
    }

    /**
     * Looks up the views, sets up the pager and its tabs, and registers this fragment as the
     * listener for the buttons and the rank group.
     */
    private void init(){
        View rootView = getView();
        btnLeagueEdition = (Button)rootView.findViewById(R.id.jczq_database_fragment_btn_leagueEditor);
        btnLeagueEdition.setOnClickListener(JczqDatabaseFragment.this);

        leagueHorScrollView = (HorizontalScrollView) rootView.findViewById(R.id.league_list_horizontal_scrollview);

        //init viewpager
        mViewPager = (ViewPager)rootView.findViewById(R.id.jczq_database_fragment_viewpager);
        mPagerAdapter = new JczqDatabasePagerAdapter(this,mViewPager);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Position 0 maps to integral, 1 to shooter, and any other position to the
                // schedule.
                if (position == 0) {
                    rankTypeRadioGroup.check(R.id.rb_rank_integration);
                }else if(position == 1){
                    rankTypeRadioGroup.check(R.id.rb_rank_shooter);
                } else {
                    rankTypeRadioGroup.check(R.id.rb_match_schedule);
                }
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        addAllTabs();

        rankTypeRadioGroup = (RadioGroup)rootView.findViewById(R.id.rgb_rank_tab);
        leagueRadioGroup = (RadioGroup) rootView.findViewById(R.id.jczq_database_fragment_rg_leagueContainer);
        rankTypeRadioGroup.setOnCheckedChangeListener(JczqDatabaseFragment.this);
    }

    /**
     * 网络请求获取联赛列表信息
     */
    private void requestLeagueList(){
        // An earlier job is cancelled before a new one is started, so mJob holds only the latest
        // request.
        if(mJob != null){
            mJob.cancel();
        }
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("appType", "qbapp");
        mJob = new DownloadJob(getActivity(), ServerUriDatabase.QUERY_WHOLE_LEAGUE_LIST,new DatabaseLeagueListModel(),params);
        mJob.setDownloadJobListener(this);
        mJob.start();
    }

    private class JczqDatabasePagerAdapter extends TabPagerAdapter{
        /**
         * Titles are indexed by page position, so the array needs at least as many entries as tabs
         * (three).
         */
        String[] tabText = JczqDatabaseFragment.this.getActivity().getResources().getStringArray(R.array.database_tab_name);

        public JczqDatabasePagerAdapter(Fragment fragment, ViewPager pager) {
            super(fragment, pager);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabText[position];
        }

    }

    private void addAllTabs(){
        // Tab order must match the rank buttons' page indexes 0, 1 and 2.
        mPagerAdapter.addTab("top_integral", TopIntegralListFragment.class,null);
        mPagerAdapter.addTab("top_shooter", TopShooterListFragment.class,null);
        mPagerAdapter.addTab("match_schedule", MatchScheduleFragment.class, null);

        // A limit equal to the tab count keeps every page alive, so updateFollowData and the
        // listener loop can reach each page.
        mViewPager.setOffscreenPageLimit(mPagerAdapter.getCount());

        //设置fragment切换监听事件
        for(int i = 0; i < mPagerAdapter.getCount(); i++){
            // Each page is cast to DataFragment, so each tab class must extend it.
            DataFragment dataFragment = (DataFragment)mPagerAdapter.getFragment(i);
            if(dataFragment != null){
                dataFragment.setDataEventListener(JczqDatabaseFragment.this);
            }
        }
    }


    /**
     * 更新联赛选择列表
     */
    private void updateLeagueSelector(){
        // 重置联赛列表控件
        if(leagueList == null || leagueList.isEmpty()) return;

        // One params object is shared by all buttons: content width and full row height.
        RadioGroup.LayoutParams radioBtnLayoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);

        //add button
        leagueRadioGroup.removeAllViews();
        // Buttons are added in the sorted list order, then the saved selection is restored.
        for(int i = 0; i < leagueList.size(); i++){
            leagueRadioGroup.addView(createLeagueButton(leagueList.get(i)),radioBtnLayoutParams);
        }
        setCurLeagueChecked();
    }

    private RadioButton createLeagueButton(LeagueProperty league){
        RadioButton radioButton = new RadioButton(getActivity());
        radioButton.setBackgroundResource(R.drawable.cbx_tab_white_selector);
        // A transparent button drawable hides the radio circle, so only the tab background shows
        // the state.
        radioButton.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
        radioButton.setTextColor(getResources().getColorStateList(R.color.textcolor_league_item));
        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.textsize_l));
        radioButton.setText(league.getLeagueSimpleName());
        // The league tag is read by onCheckedChanged and setCurLeagueChecked.
        radioButton.setTag(league);
        radioButton.setGravity(Gravity.CENTER);

        radioButton.setOnCheckedChangeListener(JczqDatabaseFragment.this);
        return radioButton;
    }

    /**
     * 在更新的时候，选中的联赛需要变化（回到本地选中），如果取消了联赛的关注
     */
    private void setCurLeagueChecked(){

        if(leagueList == null || leagueList.isEmpty()) return;//防止联赛列表为空

        // The first button whose simple name matches is checked. If none matches, nothing is
        // checked and the scroll finds nothing to show.
        if(!TextUtils.isEmpty(curCheckedLeagueName)){
            //有选中项
            for(int i = 0; i < leagueRadioGroup.getChildCount(); i++){
                RadioButton radioButton = (RadioButton) leagueRadioGroup.getChildAt(i);
                LeagueProperty league = (LeagueProperty) radioButton.getTag();
                if(curCheckedLeagueName.equals(league.getLeagueSimpleName())){
                    radioButton.setChecked(true);
                    break;
                }
            }
            scrollToShowCheckedItem();
        }else{
            //初始选中第一项
            ((RadioButton) leagueRadioGroup.getChildAt(0)).setChecked(true);
            scrollToShowCheckedItem();
        }
    }

    /**
     * 联赛列表排序
     */
    private void leagueSort(){
        // Leagues found in the saved id order keep that order, and leagues missing from it go
        // after them. Two missing leagues compare as equal, so Collections.sort, being stable,
        // keeps their server order. For saved ids ["5","2"] and list ids 2, 7, 5, the result is 5,
        // 2, 7.
        final ArrayList<String> nativeIdSortList = DatabaseSharedPerefrence.getLeagueSortList();
        if(leagueList != null && nativeIdSortList != null && !nativeIdSortList.isEmpty()){
            Collections.sort(leagueList, new Comparator<LeagueProperty>() {
                @Override
                public int compare(LeagueProperty lhs, LeagueProperty rhs) {
                    int compareResult = 0;
                    // IDs are turned into strings to match the saved list's entries.
                    String l_Id = "" + lhs.getLeagueID();
                    String r_Id = "" + rhs.getLeagueID();
                    int indexLeft = nativeIdSortList.indexOf(l_Id);
                    int indexRight = nativeIdSortList.indexOf(r_Id);
                    if (indexLeft >= 0 && indexRight >= 0) {
                        //都在已选的里面
                        compareResult = indexLeft - indexRight;
                    } else if(indexLeft >= 0 || indexRight >= 0){
                        //有一个不在里面
                        if(indexLeft < 0){
                            compareResult = 1;
                        }else if(indexRight < 0){
                            compareResult = -1;
                        }
                    }
                    return compareResult;
                }
            });
        }
    }

    /**
     * 当对应的radiobutton选中后，scrollview跟随滚动，使选中的radiobutton显示到可视区
     */
    private void scrollToShowCheckedItem(){
        // The post defers measuring to a later UI pass, after the check change and any newly added
        // buttons can be laid out.
        if(leagueRadioGroup.getChildCount() > 0){
            leagueRadioGroup.post(new Runnable() {
                @Override
                public void run() {
                    int checkedRadioButtonLeft = 0;
                    int checkedRadioButtonRight = 0;
                    for(int i = 0; i < leagueRadioGroup.getChildCount(); i++){
                        RadioButton rb = (RadioButton)leagueRadioGroup.getChildAt(i);
                        if(rb.isChecked()){
                            checkedRadioButtonLeft = rb.getLeft();
                            checkedRadioButtonRight = checkedRadioButtonLeft + rb.getWidth();
                            break;
                        }
                    }

                    // Both bounds stay 0 if no button is checked, so nothing scrolls. Example: a
                    // view 300 wide scrolled to 100 shows 100–400; a button at 350–450 gives
                    // deltaLeft 250 and deltaRight 50, so it scrolls 50 to the right.
                    if(checkedRadioButtonLeft >= 0 && checkedRadioButtonRight > 0){
                        int width = leagueHorScrollView.getWidth();
                        int scrollViewScrollLeft = leagueHorScrollView.getScrollX();
                        int scrollViewScrollRight = scrollViewScrollLeft + width;

                        int deltaLeft = checkedRadioButtonLeft - scrollViewScrollLeft;
                        int deltaRight = checkedRadioButtonRight - scrollViewScrollRight;
                        if(deltaLeft < 0){
                            //左侧被遮挡
                            leagueHorScrollView.smoothScrollBy(deltaLeft, 0);
                        }else if(deltaRight > 0){
                            //右侧被遮挡
                            leagueHorScrollView.smoothScrollBy(deltaRight,0);
                        }
                    }
                }
            });
        }
    }

    /**
     * Passes the league, possibly null, to every page fragment.
     */
    private void updateFollowData(LeagueProperty league){
        //设置viewpager的联赛选择
        if(mPagerAdapter != null) {
            int count = mPagerAdapter.getCount();
            for (int i = 0; i < count; i++) {
                DataFragment f = (DataFragment) mPagerAdapter.getFragment(i);
                if(f != null){
                    f.setLeague(league);
                }
            }
        }
    }

    @Override
    protected FragmentType getFragmentType() {
        return FragmentType.NORMAL;
    }
}
