/*
 * Sets up the create form for a match. It lists the form rows to show, checks the activity's
 * input, and turns that input into a string map of request parameters. Callers build the form from
 * getShowItems(), call validator() before submitting, and call getParams() only once validation
 * has passed. Each call to getParams() reads the activity's fields afresh, so it reflects the
 * current input. It is the only form here that sends away-team and competition-rule data.
 */
package com.qihoo.lotterymate.view.helper.form;

import android.text.TextUtils;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.CreateMatchActivity;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import java.util.HashMap;

public class MatchMonitor extends TypeMonitor {

    public MatchMonitor(CreateMatchActivity createExercise){
        super(createExercise);
    }

    @Override
    public ShowItemType[] getShowItems() {
        return new ShowItemType[] {ShowItemType.ITEM_TYPE_LAYOUT,
                ShowItemType.ITEM_TYPE_MATCH_TEAM,
                ShowItemType.ITEM_TYPE_TIME,
                ShowItemType.ITEM_TYPE_MATCH_LOCATION,
                ShowItemType.ITEM_TYPE_COMPETITION,
                ShowItemType.ITEM_TYPE_COMMENT};
    }

    @Override
    public HashMap<String,String> getParams() {
        // The optional ids (matchId, awayId, mapId) are added only when non-empty, so a missing id
        // leaves its key out rather than sending an empty value.
        HashMap<String,String> params = new HashMap<>();
        params.put("teamLeader",UserSessionManager.getInstance().getQID());
        if(!TextUtils.isEmpty(mCreateExercise.getMatchId())){
            params.put("matchId",mCreateExercise.getMatchId());
        }
        params.put("awayName",mCreateExercise.getAwayName());
        if(!TextUtils.isEmpty(mCreateExercise.getAwayId())){
            params.put("awayId",mCreateExercise.getAwayId());
        }
        params.put("matchTime",mCreateExercise.getTime());
        params.put("matchPitch",mCreateExercise.getMatchLocation());
        if(!TextUtils.isEmpty(mCreateExercise.getMatchLocationId())){
            params.put("mapId",mCreateExercise.getMatchLocationId());
        }
        // A null or empty comment becomes "" so that matchMemo is always present in the request.
        String memo = mCreateExercise.getMatchComment();
        if(TextUtils.isEmpty(memo)){
            memo = "";
        }
        params.put("matchMemo",memo);

        params.put("homeId",mCreateExercise.getCurrentTeamId());
        if(!TextUtils.isEmpty(mCreateExercise.getAwayId())){
            params.put("awayId",mCreateExercise.getAwayId());
        }
        // The integer type and rule ids are sent as decimal strings, for example 7 becomes "7".
        params.put("type",String.valueOf(mCreateExercise.getExcriseType()));
        params.put("matchRule",String.valueOf(mCreateExercise.getMathchComptition()));
        return params;
    }

    @Override
    public boolean validator() {
        // Checks run in a fixed order: away name, then time, then location, then rule. Only the
        // first failing field is reported by a toast, and the result stays false unless every
        // check passes.
        boolean validator = false;
        String teamName = mCreateExercise.getAwayName();
        if(TextUtils.isEmpty(teamName)){
            AppToastUtil.showToast(CommonUtils.getResString(R.string.setting_match_away_name));
        }else if(TextUtils.isEmpty(mCreateExercise.getTime())){
            AppToastUtil.showToast(CommonUtils.getResString(R.string.setting_time));
        }else{
            String location = mCreateExercise.getMatchLocation();
            if (TextUtils.isEmpty(location)) {
                AppToastUtil.showToast(CommonUtils.getResString(R.string.setting_location));
            }else{
                int mComptitionId = mCreateExercise.getMathchComptition();
                // Accepts rule ids 5 through 11 inclusive. A value of 4 or 12 shows the
                // competition toast and returns false.
                if(mComptitionId>=5 && mComptitionId<=11){
                    validator= true;
                }else {
                    AppToastUtil.showToast(CommonUtils.getResString(R.string.setting_match_comptition));
                }
            }
        }
        return validator;
    }
}
