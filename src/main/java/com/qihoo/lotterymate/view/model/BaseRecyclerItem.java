/*
 * List items report an int view type that adapters switch on.
 */
package com.qihoo.lotterymate.view.model;

public interface BaseRecyclerItem {

  int getDataType();
}
