/*
 * Holds a team's average height, weight and age as display strings and reports, through
 * getDataType, the view type the team data adapter uses to pick its row layout.
 */
package com.qihoo.lotterymate.view.model;

import com.qihoo.lotterymate.view.adapter.TeamDataAdapter;

public class AvgDataItem extends BaseTeamDataItem {

  private String mAvgHeight;
  private String mAvgWeight;
  private String mAvgAge;

  public AvgDataItem(String avgHeight, String avgWeight, String avgAge) {
    mAvgHeight = avgHeight;
    mAvgWeight = avgWeight;
    mAvgAge = avgAge;
  }

  public String getAvgHeight() {
    return mAvgHeight;
  }

  public void setAvgHeight(String avgHeight) {
    mAvgHeight = avgHeight;
  }

  public String getAvgWeight() {
    return mAvgWeight;
  }

  public void setAvgWeight(String avgWeight) {
    mAvgWeight = avgWeight;
  }

  public String getAvgAge() {
    return mAvgAge;
  }

  public void setAvgAge(String avgAge) {
    mAvgAge = avgAge;
  }

  /**
   * Reports the team-member data view type instead of the base class's ITEM_TYPE_OTHER.
   */
  @Override public int getDataType() {
    return TeamDataAdapter.ITEM_TYPE_TEAM_MEMBER_DATA_ITEM;
  }
}
