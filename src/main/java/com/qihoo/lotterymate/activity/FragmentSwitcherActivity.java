/*
 * Keeps a map of tagged fragments and shows one at a time in a container whose id the subclass
 * supplies. addFragment only registers a fragment; show hides every other registered fragment,
 * then adds the chosen one on first use or shows it again, all in one transaction, commits it
 * allowing state loss and records the current tag. A single pending transaction is shared by
 * ensureTransaction, hide and the commit, and is dropped once committed.
 */
package com.qihoo.lotterymate.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.qihoo.lotterymate.fragment.BaseFragment;

import java.util.HashMap;

public abstract class FragmentSwitcherActivity extends BaseActivity {

    /**
     * Static, so the tag is shared by every instance and can be read by isSpecifyFragmentShow
     * without an instance.
     */
    private static String curShowTag;
    private FragmentManager mFragmentManager;
    private Fragment curShowFragment;
    private HashMap<String, BaseFragment> fragmentMap = new HashMap<String, BaseFragment>();
    protected FragmentTransaction mFragmentTransaction;

    /**
     * 选择操作
     *
     * @param tag
     * @param fragment
     */
    protected void onTabChanged(String tag, BaseFragment fragment) {
        this.curShowFragment = fragment;
        // Writes the static tag, so the most recent show call in any instance decides it.
        this.curShowTag = tag;
    }

    /**
     * 获取Fragment布局Id
     *
     * @return
     */
    protected abstract int getFragmentLayoutResID();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragmentManager = getSupportFragmentManager();
    }

    /**
     * 添加Fragment,交于子类管理
     *
     * @param tag
     * @param fragment
     * @param data
     */
    protected void addFragment(String tag, BaseFragment fragment, Bundle data) {
        // Empty tags and null fragments are ignored, so stored values are never null; a repeated
        // tag replaces the earlier fragment.
        if (TextUtils.isEmpty(tag) || fragment == null) return;
        if (data != null) {
            fragment.setArguments(data);
        }
        fragmentMap.put(tag, fragment);
    }

    protected BaseFragment getFragment(String tag) {
        return fragmentMap.get(tag);
    }

    /**
     * 显示对应tag的Fragment
     *
     * @param tag
     */
    protected void show(String tag) {
        // An unknown or empty tag does nothing and leaves the current tag as it was.
        if (TextUtils.isEmpty(tag) || !fragmentMap.containsKey(tag)) return;
        BaseFragment frag = getFragment(tag);
        if (frag != null) {
            ensureTransaction();
            hideAll();
            // First display adds the fragment under its tag; after that it is only shown again.
            if (!frag.isAdded()) {
                mFragmentTransaction.add(getFragmentLayoutResID(), frag, tag);
            } else {
                mFragmentTransaction.show(frag);
            }
            commitTransactionsAllowingStateLoss();
            // The current fragment and tag are recorded only after the commit.
            onTabChanged(tag, frag);
        }
    }

    /**
     * 隐藏对应tag的Fragment
     *
     * @param tag
     */
    protected void hide(String tag) {
        if (TextUtils.isEmpty(tag) || !fragmentMap.containsKey(tag)) return;
        // Hides only inside an open transaction; with none, the call has no effect.
        if (mFragmentTransaction == null) return;
        Fragment frag = getFragment(tag);
        if (frag.isAdded()) {
            mFragmentTransaction.hide(frag);
        }
    }

    /**
     * 隐藏所有的Fragment
     */
    protected void hideAll() {
        if (mFragmentTransaction != null) {
            for (String key : fragmentMap.keySet()) {
                hide(key);
            }
        }
    }

    @SuppressLint("CommitTransaction")
    @Override
    protected FragmentTransaction ensureTransaction() {
        // Reuses the pending transaction if one is open, so hides and shows are batched into a
        // single commit.
        if (mFragmentTransaction == null) {
            mFragmentTransaction = mFragmentManager.beginTransaction();
        }
        return mFragmentTransaction;
    }


    @Override
    protected void commitTransactionsAllowingStateLoss() {
        // An empty transaction is not committed and stays open for reuse by the next call.
        if (mFragmentTransaction != null && !mFragmentTransaction.isEmpty()) {
            mFragmentTransaction.commitAllowingStateLoss();
            mFragmentTransaction = null;
        }
    }


    /**
     * 获取当前显示的Fragment tag
     *
     * @return
     */
    public String getCurrentShowFragmentTag() {
        return curShowTag;
    }

    /**
     * 获取当前显示的Fragment
     *
     * @return
     */
    public Fragment getCurrentShowFragment() {
        return curShowFragment;
    }

    public static boolean isSpecifyFragmentShow(String tag) {
        // A null or empty value on either side gives false.
        if (TextUtils.isEmpty(curShowTag) || TextUtils.isEmpty(tag)) return false;
        return curShowTag.equals(tag);
    }
}
