/*
 * Turns a batch of underscore-separated match update strings into MatchInfo objects. addAll hands
 * the raw items to the base class first, then rebuilds matchList from getItems(), so the parsed
 * list reflects the items as they stand after that call.
 */
package com.qihoo.lotterymate.match.model;

import com.qihoo.lotterymate.server.model.BaseArrayModel;
import com.qihoo.lotterymate.server.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 对阵数据变更，每条数据为以"_"分隔的11个字段
 */
public class MatchInfoChangedModel extends BaseArrayModel<String> {

    private ArrayList<MatchInfo> matchList = new ArrayList<>();

    @Override
    public void addAll(List<?> items) {
        super.addAll(items);
        // Clearing the same list instance drops entries from earlier batches, while references
        // already returned by getMatchList stay valid and see the new contents.
        matchList.clear();
        for (String infoStr : getItems()) {
            String[] infos = infoStr.split("_", -1);
            // A negative limit keeps trailing empty pieces. A record ending in empty fields, such as a
            // blank time, therefore still counts 11 pieces and is accepted.
            if (infos.length != 11) {
                Log.d(getClass(), "更新对阵数据，>>" + infoStr + "<<数据长度错误，判定为无效");
                continue;
            }
            // Record order is id, state, home half, home full, home red, home yellow, the same
            // four for away, then time; for example 7_2_1_2_0_1_0_0_0_2_45 gives id 7, home
            // full-time goals 2 and time 45.
            MatchInfo info = new MatchInfo();
            info.setMatchID(infos[0]);
            info.setMatchState(infos[1]);
            info.setHomeHalfGoals(infos[2]);
            info.setHomeWholeGoals(infos[3]);
            info.setHomeRedCard(infos[4]);
            info.setHomeYellowCard(infos[5]);
            info.setAwayHalfGoals(infos[6]);
            info.setAwayWholeGoals(infos[7]);
            info.setAwayRedCard(infos[8]);
            info.setAwayYellowCard(infos[9]);
            info.setMatchTime(infos[10]);

            matchList.add(info);
        }
    }

    
    
    
    /**
     * Returns the live list, not a copy, so the next addAll changes what the caller holds.
     */
    public ArrayList<MatchInfo> getMatchList() {
		return matchList;
	}




	@Override
    public String getItemType() {
        return new String();
    }

}
