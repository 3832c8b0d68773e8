package com.qihoo.lotterymate.group.model;

import com.qihoo.lotterymate.server.model.BaseArrayModel;

/**
 * 频道列表: the answer of /Comment/getGroupsList without a gid, an array of groups.
 */
public class GroupListModel extends BaseArrayModel<GroupItemModel> {

    @Override
    public GroupItemModel getItemType() {
        return new GroupItemModel();
    }
}
