package com.qihoo.lotterymate.view.model;

public class BaseTeamDataItem implements BaseRecyclerItem {

  /**
   * -1 marks a row without a concrete type; subclasses override it.
   */
  @Override public int getDataType() {
    return -1;
  }

}
