package com.qihoo.lotterymate.fragment;

/**
 *活动签到列表
 *
 */
public class PartySignInListFragment extends SignInListFragment {
}
