/*
 * Holds counts of members joining and leaving a team and derives the joining share as a whole
 * percentage for a progress display.
 */
package com.qihoo.lotterymate.view.model;

import com.qihoo.lotterymate.view.adapter.TeamDataAdapter;

public class FootballInOutItem extends BaseTeamDataItem {

  private int mInNum;
  private int mOutNum;
  private int mOutProgress;

  public FootballInOutItem(int inNum, int outNum) {
    mInNum = inNum;
    mOutNum = outNum;
  }

  public int getInNum() {
    return mInNum;
  }

  public void setInNum(int inNum) {
    mInNum = inNum;
  }

  public int getOutNum() {
    return mOutNum;
  }

  public void setOutNum(int outNum) {
    mOutNum = outNum;
  }

  public int getInProgress() {
    //在这里若入队人员和出队人员和>0则取值，否则传默认值
    if (mInNum + mOutNum > 0) {
      // Rounds up, so 1 in and 2 out gives 33.33 and returns 34; with no members at all the bar
      // splits evenly at 50.
      return (int) Math.ceil(mInNum * 1.0 / (mInNum + mOutNum) * 100);
    } else {
      return 50;
    }
  }

  @Override public int getDataType() {
    return TeamDataAdapter.ITEM_TYPE_FOOTBALL_IN_OUT_ITEM;
  }
}
