/*
 * Base fragment that reports page start and end to QHStatAgentHelper and builds an optional title
 * bar. The subclass's getFragmentType decides which lifecycle events drive the reporting. NORMAL
 * follows resume and pause, VIEWPAGER_CHILD follows the pager's visible hint through onEnter and
 * onLeave, HIDE_CHILD also follows show and hide and passes them on to the child from
 * getCurFragment, and NOT_RECORD reports nothing. The download job callbacks are also handled
 * here: both error callbacks show a toast and then call the subclass's onNetError.
 */
package com.qihoo.lotterymate.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.server.job.DownLoadJobInterceptableListener;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.widgets.TitleBar;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;
import com.qihoo.qhStatAgent.QHStatAgentHelper;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment implements DownLoadJobInterceptableListener, View.OnClickListener {

    protected Activity mActivity;                                   // 所在Activity的引用
    protected boolean isCreated = false;                             // Fragment是否已经创建（与ViewPager配合使用）
    protected boolean isVisible = false;                             // Fragment是否已经显示为用户可见（与ViewPager配合使用）
    /**
     * Makes onEnter and onLeave idempotent, so a page start is never reported twice without a page
     * end in between.
     */
    protected boolean isEnter = false;                               // Fragment页面统计是否已开始（与ViewPager以及setHint配合使用）
    /**
     * Also written by a HIDE_CHILD parent on its current child, so the child's onResume and
     * onPause respect the parent's hidden state.
     */
    protected boolean isHide = false;                                // 是否已隐藏（自身在父容器）
    protected TitleBar titleBar;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        createHeader();
    }

    private void createHeader() {
        View rootView = getView();
        // When the layout has no header_root_view, titleBar stays null and the header helpers
        // below silently do nothing.
        View rootHeaderView = rootView.findViewById(R.id.header_root_view);
        if (rootHeaderView != null) {
            titleBar = new TitleBar(getActivity(), rootHeaderView, this);
        }
    }

    protected void initHeader(TitleBar.TitleMenu[] left, TitleBar.TitleMenu mid, TitleBar.TitleMenu[] right) {
        if (titleBar != null) {
            titleBar.init(left, mid, right);
        }
    }

    protected void initCustomeHeader(Object left, Object mid, Object right) {
        if (titleBar != null) {
            titleBar.initCustome(left, mid, right);
        }
    }


    protected void setTitleText(CharSequence txt) {
        if (titleBar != null) {
            titleBar.setTitle(txt);
        }
    }

    /**
     * 页面统计使用的标签，默认为类名
     */
    public String getFragmentTag() {
        return this.getClass().getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCreated = true;
        // Picks up a hint that setUserVisibleHint received before onCreate, which it ignored
        // because isCreated was still false.
        isVisible = getUserVisibleHint();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHide = hidden;

        // Calls nest on show and hide: when shown, the parent's page starts before the child's,
        // and when hidden, the child's page ends before the parent's. Fragment types other than
        // HIDE_CHILD ignore hide changes here.
        BaseFragment curFragment = getCurFragment();
        switch (getFragmentType()) {
            case HIDE_CHILD:
                if (!hidden) {
                    dhPageStart();
                    if (curFragment != null) {
                        curFragment.isHide = hidden;
                        curFragment.dhPageStart();
                    }
                } else {
                    if (curFragment != null) {
                        curFragment.isHide = hidden;
                        curFragment.dhPagePause();
                    }
                    dhPagePause();
                }
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // A VIEWPAGER_CHILD only enters when it is the visible pager page and not hidden. A NORMAL
        // fragment always starts its page, a HIDE_CHILD starts only while shown, and NOT_RECORD
        // does nothing.
        switch (getFragmentType()) {
            case VIEWPAGER_CHILD:
                if (isVisible && !isHide) {
                    onEnter();
                }
                break;
            case NORMAL:
                dhPageStart();
                break;
            case HIDE_CHILD:
                if (isHide == false) {
                    dhPageStart();
                }
                break;
        }
    }

    @Override
    public void onPause() {
        // Mirrors onResume case by case, so each page start reported there gets a matching end.
        // super.onPause runs last.
        switch (getFragmentType()) {
            case VIEWPAGER_CHILD:
                if (isVisible && !isHide) {
                    onLeave();
                }
                break;
            case NORMAL:
                dhPagePause();
                break;
            case HIDE_CHILD:
                if (isHide == false) {
                    dhPagePause();
                }
                break;
        }
        super.onPause();
    }

    /**
     * 当ViewPager内不同Fragment被选择/unselected，会触发该Fragment setUserVisibleHint被调用
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 必须在onCreate完成后才有效
        if (isCreated) {
            // For example, swiping from page A to page B calls A with false, which goes through
            // onLeave and ends A's page, and calls B with true, which goes through onEnter and
            // starts B's page.
            isVisible = isVisibleToUser;
            if (isVisibleToUser) {
                onEnter();
            } else {
                onLeave();
            }
        }
    }

    /**
     * fragment进入
     */
    public void onEnter() {
        if (!isEnter) {
            dhPageStart();
            isEnter = true;
        }
    }

    public void onLeave() {
        if (isEnter) {
            dhPagePause();
            isEnter = false;
        }
    }


    /**
     * Fragment类型，决定页面统计的方式
     */
    public enum FragmentType {
        NORMAL, VIEWPAGER_CHILD, HIDE_CHILD, NOT_RECORD
    }

    protected abstract FragmentType getFragmentType();

    /**
     * Returns null by default. A HIDE_CHILD container overrides it to return the child that should
     * follow its own hide and show changes.
     */
    protected BaseFragment getCurFragment() {
        return null;
    }

    public void dhPageStart() {
        QHStatAgentHelper.onPageStart(getActivity(), getFragmentTag());
    }

    public void dhPagePause() {
        QHStatAgentHelper.onPageEnd(getActivity(), getFragmentTag());
    }

    @Override
    public void onPrepareParams() {

    }

    @Override
    public void onCancelProgDlg() {

    }

    @Override
    public void downloadEnded(IModel response) {

    }

    @Override
    public void onResponseError() {
        // Response errors and connection errors are handled the same way; the status code is not
        // used.
        AppToastUtil.showRequestErrorToast();
        onNetError();
    }

    @Override
    public void onConnectedError(int statusCode) {
        AppToastUtil.showRequestErrorToast();
        onNetError();
    }

    /**
     * Returns false by default; the pull-to-refresh subclasses override it.
     */
    public boolean canScrollDown() {
        return false;
    }

    public abstract void onNetError();

    public void onFragmentRefresh() {
    }

    @Override
    public void onIntercept() {
        // Forwards interception to the subclass's abstract hook.
        onResponseIntercept();
    }

    public abstract void onResponseIntercept();
}
