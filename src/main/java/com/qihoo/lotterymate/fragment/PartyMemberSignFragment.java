/*
 * Behaves exactly like TrainMemberSignFragment, adding nothing of its own.
 */
package com.qihoo.lotterymate.fragment;

public class PartyMemberSignFragment extends TrainMemberSignFragment {

}
