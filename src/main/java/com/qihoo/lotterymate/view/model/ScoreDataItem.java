/*
 * Describes one score row: a colour resource, a title and a progress fraction, tagged with
 * TEAM_PRESENT or TEAM_BATTLE_RESULT. The progress is either given directly or worked out lazily
 * from a match count over a total.
 */
package com.qihoo.lotterymate.view.model;

import com.qihoo.lotterymate.view.adapter.TeamDataAdapter;

public class ScoreDataItem extends BaseTeamDataItem {

  public static final int TEAM_PRESENT = 1;
  public static final int TEAM_BATTLE_RESULT = 2;

  private int mColorResId;
  private String mScoreTitle;
  private int mMatchs;
  private int mTotalMatchs;
  /**
   * A negative value marks progress as not yet known, so getProgress computes it from the match
   * counts.
   */
  private float mProgress = -1f;
  int mScoreDataType = -1;

  public ScoreDataItem(int colorResId, String scoreTitle, float progress, int scoreDataType) {
    mColorResId = colorResId;
    mScoreTitle = scoreTitle;
    mProgress = progress;
    mScoreDataType = scoreDataType;
  }

  /**
   * Leaves mProgress at -1, so the first getProgress call derives it from matchs and totalMatchs.
   */
  public ScoreDataItem(int colorResId, String scoreTitle, int matchs, int totalMatchs, int scoreDataType) {
    mColorResId = colorResId;
    mScoreTitle = scoreTitle;
    mMatchs = matchs;
    mTotalMatchs = totalMatchs;
    mScoreDataType = scoreDataType;
  }

  public int getScoreDataType() {
    return mScoreDataType;
  }

  public void setScoreDataType(int scoreDataType) {
    this.mScoreDataType = scoreDataType;
  }

  public int getColorResId() {
    return mColorResId;
  }

  public void setColorResId(int colorResId) {
    mColorResId = colorResId;
  }

  public String getScoreTitle() {
    return mScoreTitle;
  }

  public void setScoreTitle(String scoreTitle) {
    mScoreTitle = scoreTitle;
  }

  public int getMatchs() {
    return mMatchs;
  }

  public void setMatchs(int matchs) {
    mMatchs = matchs;
  }

  public int getTotalMatchs() {
    return mTotalMatchs;
  }

  public void setTotalMatchs(int totalMatchs) {
    mTotalMatchs = totalMatchs;
  }

  public float getProgress() {
    // The computed value is cached in mProgress, so changing the counts afterwards has no effect
    // unless setProgress is given a negative value again. Example: 3 of 4 matches gives 0.75; a
    // total of zero or less gives 0.
    if (mProgress < 0) {
      //mProgress 为负值时要动态计算数值
      if (getTotalMatchs() <= 0) {
        mProgress = 0f;
      } else {
        mProgress = getMatchs() * 1.0f / getTotalMatchs();
      }
    }
    return mProgress;
  }

  public void setProgress(float progress) {
    mProgress = progress;
  }

  @Override public int getDataType() {
    return TeamDataAdapter.ITEM_TYPE_SCORE_ITEM;
  }
}
