package com.qihoo.lotterymate.view.model;

import com.qihoo.lotterymate.view.adapter.TeamDataAdapter;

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
    return TeamDataAdapter.ITEM_TYPE_GROUP_TITLE;
  }
}
