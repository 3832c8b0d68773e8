package com.qihoo.lotterymate.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.MyEvent;
import com.qihoo.lotterymate.server.job.DownLoadJobInterceptableListener;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.widgets.TitleBar;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;
import com.qihoo.qhStatAgent.QHStatAgentHelper;

import de.greenrobot.event.EventBus;

/**
 * Activity基类
 */
public abstract class BaseActivity extends FragmentActivity implements DownLoadJobInterceptableListener, View.OnClickListener {

    protected TitleBar titleBar;
    protected FragmentTransaction mFragmentTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses receive EventBus events through their onEvent* methods.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 登录成功. Screens that show account data reload it here.
     */
    public void onEventMainThread(MyEvent.LoginEvent event) {
    }

    /**
     * 退出整个应用 (AppUtils.quitAPP): every open screen closes.
     */
    public void onEventMainThread(MyEvent.QuitAppEvent event) {
        finish();
    }

    public static Intent createIntent(Context context, Class<?> cls) {
        return new Intent(context, cls);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        createHeader();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        createHeader();
    }

    /**
     * The header is optional: without a header_root_view in the layout, titleBar stays null and
     * the header helpers do nothing.
     */
    private void createHeader() {
        View rootHeaderView = findViewById(R.id.header_root_view);
        titleBar = rootHeaderView == null ? null : new TitleBar(this, rootHeaderView);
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

    protected CharSequence getTitleText() {
        return titleBar == null ? null : titleBar.getTitleText();
    }

    protected void setTitleBarBackground(int colorResId) {
        if (titleBar != null) {
            titleBar.setTitleBarBckground(colorResId);
        }
    }

    /**
     * 页面统计使用的标签，默认为类名
     */
    public String getActivityTag() {
        return this.getClass().getSimpleName();
    }

    public Context getActivityContext() {
        return this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        QHStatAgentHelper.onResume(this);
        QHStatAgentHelper.onPageStart(this, getActivityTag());
    }

    @Override
    protected void onPause() {
        QHStatAgentHelper.onPageEnd(this, getActivityTag());
        QHStatAgentHelper.onPause(this);
        super.onPause();
    }

    /**
     * Opens one transaction for several fragment operations; commitTransactionsAllowingStateLoss
     * sends it.
     */
    protected FragmentTransaction ensureTransaction() {
        if (mFragmentTransaction == null) {
            mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        }
        return mFragmentTransaction;
    }

    protected void commitTransactionsAllowingStateLoss() {
        if (mFragmentTransaction != null && !mFragmentTransaction.isEmpty()) {
            mFragmentTransaction.commitAllowingStateLoss();
            mFragmentTransaction = null;
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onPrepareParams() {
    }

    @Override
    public void onCancelProgDlg() {
    }

    /**
     * A parsed answer of a request this activity listens to.
     */
    @Override
    public void downloadEnded(IModel response) {
        downloadEnd(response);
    }

    public abstract void downloadEnd(IModel response);

    /**
     * No usable answer and a non-200 status both end in onNetError.
     */
    @Override
    public void onResponseError() {
        onNetError();
    }

    @Override
    public void onConnectedError(int statusCode) {
        onNetError();
    }

    public void onNetError() {
        AppToastUtil.showRequestErrorToast();
    }

    /**
     * The app-wide listener has taken the answer (for example a lapsed login).
     */
    @Override
    public void onIntercept() {
    }
}
