/*
 * Names the form rows that a TypeMonitor can ask the create screen to show.
 */
package com.qihoo.lotterymate.view.helper.form;

public enum ShowItemType {
    ITEM_TYPE_LAYOUT,
    ITEM_TYPE_MATCH_TEAM,
    ITEM_TYPE_TIME,
    ITEM_TYPE_MATCH_LOCATION,
    ITEM_TYPE_MATCH_LOCATION_INPUT,
    ITEM_TYPE_COMPETITION,
    ITEM_TYPE_COMMENT
}
