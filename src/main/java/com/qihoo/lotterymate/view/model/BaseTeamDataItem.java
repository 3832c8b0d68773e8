/*
 * Default team data item, reporting ITEM_TYPE_OTHER unless a subclass overrides getDataType.
 */
package com.qihoo.lotterymate.view.model;

import com.qihoo.lotterymate.view.adapter.TeamDataAdapter;

public class BaseTeamDataItem implements BaseRecyclerItem {

  @Override public int getDataType() {
    return TeamDataAdapter.ITEM_TYPE_OTHER;
  }

}
