/*
 * Pairs two honour entries, top scorer and top assister, into one adapter row of the honour view
 * type. Each HornorItem takes a member's avatar URL and display name at construction, along with a
 * count, a title and a value label, and all of them can be replaced later through setters.
 */
package com.qihoo.lotterymate.view.model;

import android.text.TextUtils;

import com.qihoo.lotterymate.model.MemberItemModel;
import com.qihoo.lotterymate.view.adapter.TeamDataAdapter;

public class HornorDataItem extends BaseTeamDataItem {

  /**
   * Either entry may be null; the constructor stores whatever it is given.
   */
  private HornorItem mShooterItem;
  private HornorItem mAssistItem;

  public HornorDataItem(HornorItem shooterItem, HornorItem assistItem) {
    mShooterItem = shooterItem;
    mAssistItem = assistItem;
  }

  public HornorItem getShooterItem() {
    return mShooterItem;
  }

  public void setShooterItem(HornorItem shooterItem) {
    mShooterItem = shooterItem;
  }

  public HornorItem getAssistItem() {
    return mAssistItem;
  }

  public void setAssistItem(HornorItem assistItem) {
    mAssistItem = assistItem;
  }

  @Override public int getDataType() {
    return TeamDataAdapter.ITEM_TYPE_HORNOR_ITEM;
  }

  public static class HornorItem {
    private String mHeadIconUrl;
    private String mUsername;
    private int mCount;    //进球数或者助攻数
    private String mHornorTitle;  //进球或者助攻
    private String mHornorValue;  //进球粉 助攻粉

    /**
     * A null player leaves the avatar URL and name null, while count, title and value are still
     * set. The name prefers the member's nickname in the team and falls back to the user name when
     * that nickname is null or empty.
     */
    public HornorItem(MemberItemModel player, int count, String hornorTitle, String hornorValue) {
      if (player != null) {
        this.mHeadIconUrl = player.getImageUrl();
        this.mUsername = TextUtils.isEmpty(player.getNickInTeam()) ? player.getUserName() : player.getNickInTeam();
      }
      this.mCount = count;
      this.mHornorTitle = hornorTitle;
      this.mHornorValue = hornorValue;
    }

    public String getHeadIconUrl() {
      return mHeadIconUrl;
    }

    public void setHeadIconUrl(String headIconUrl) {
      mHeadIconUrl = headIconUrl;
    }

    public String getUsername() {
      return mUsername;
    }

    public void setUsername(String username) {
      mUsername = username;
    }

    public int getCount() {
      return mCount;
    }

    public void setCount(int count) {
      mCount = count;
    }

    public String getHornorTitle() {
      return mHornorTitle;
    }

    public void setHornorTitle(String hornorTitle) {
      mHornorTitle = hornorTitle;
    }

    public String getHornorValue() {
      return mHornorValue;
    }

    public void setHornorValue(String hornorValue) {
      mHornorValue = hornorValue;
    }
  }
}
