/*
 * Adds no members, so it behaves exactly like MatchMemberSignFragment under its own class name.
 */
package com.qihoo.lotterymate.fragment;

public class TrainMemberSignFragment extends MatchMemberSignFragment {
}
