/*
 * Sets up the create form for a party: time, a free-text location and a comment. It requires a
 * time and a typed location, then builds the request parameters from the activity's current input.
 * Unlike the match form, it sends no away team, map id or rule.
 */
package com.qihoo.lotterymate.view.helper.form;

import android.text.TextUtils;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.CreateMatchActivity;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import java.util.HashMap;

public class PartyMonitor extends TypeMonitor {

    public PartyMonitor(CreateMatchActivity createExercise){
        super(createExercise);
    }

    @Override
    public ShowItemType[] getShowItems() {
        return new ShowItemType[] {ShowItemType.ITEM_TYPE_LAYOUT,
                ShowItemType.ITEM_TYPE_TIME,
                ShowItemType.ITEM_TYPE_MATCH_LOCATION_INPUT,
                ShowItemType.ITEM_TYPE_COMMENT};
    }

    @Override
    public HashMap<String,String> getParams() {
        HashMap<String,String> params = new HashMap<>();
        params.put("teamLeader",UserSessionManager.getInstance().getQID());
        if(!TextUtils.isEmpty(mCreateExercise.getMatchId())){
            params.put("matchId",mCreateExercise.getMatchId());
        }

        params.put("matchTime",mCreateExercise.getTime());
        // The pitch comes from the typed location input rather than a picked location, which
        // matches ITEM_TYPE_MATCH_LOCATION_INPUT in the shown items.
        params.put("matchPitch",mCreateExercise.getMatchLocationByInput());

        // A null or empty comment becomes "" so that matchMemo is always sent.
        String memo = mCreateExercise.getMatchComment();
        if(TextUtils.isEmpty(memo)){
            memo = "";
        }
        params.put("matchMemo",memo);
        params.put("homeId",mCreateExercise.getCurrentTeamId());
        params.put("type",String.valueOf(mCreateExercise.getExcriseType()));
        return params;
    }

    @Override
    public boolean validator() {
        // The time is checked before the location, so when both are empty only the time toast
        // appears.
        boolean validator = false;
        if(TextUtils.isEmpty(mCreateExercise.getTime())){
            AppToastUtil.showToast(CommonUtils.getResString(R.string.setting_time));
        }else{
            String location = mCreateExercise.getMatchLocationByInput();
            if (TextUtils.isEmpty(location)) {
                AppToastUtil.showToast(CommonUtils.getResString(R.string.setting_location));
            }else{
                validator= true;
            }
        }
        return validator;
    }
}
