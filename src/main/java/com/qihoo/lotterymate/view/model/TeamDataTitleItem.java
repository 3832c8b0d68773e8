package com.qihoo.lotterymate.view.model;

/**
 * Group title row of the team and user data lists; view type 1.
 */
public class TeamDataTitleItem extends BaseTeamDataItem {

  private String mTitle;

  public TeamDataTitleItem(String title) {
    mTitle = title;
  }

  public String getTitle() {
    return mTitle;
  }

  @Override public int getDataType() {
    return 1;
  }
}
