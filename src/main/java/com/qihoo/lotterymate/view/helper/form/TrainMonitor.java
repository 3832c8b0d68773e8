/*
 * Sets up the create form for training: time, a picked location and a comment. validator()
 * requires a time and a location before submitting. getParams() then reads the activity's current
 * input into request parameters, with no away team or rule.
 */
package com.qihoo.lotterymate.view.helper.form;

import android.text.TextUtils;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.CreateMatchActivity;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import java.util.HashMap;

public class TrainMonitor extends TypeMonitor {

    public TrainMonitor(CreateMatchActivity createExercise){
        super(createExercise);
    }

    @Override
    public ShowItemType[] getShowItems() {
        return new ShowItemType[] {ShowItemType.ITEM_TYPE_LAYOUT,
                                    ShowItemType.ITEM_TYPE_TIME,
                                    ShowItemType.ITEM_TYPE_MATCH_LOCATION,
                                    ShowItemType.ITEM_TYPE_COMMENT};
    }

    @Override
    public HashMap<String,String> getParams() {
        HashMap<String,String> params = new HashMap<>();
        params.put("teamLeader",UserSessionManager.getInstance().getQID());
        // The matchId is sent only when non-empty, so a missing id leaves the key out of the
        // request.
        if(!TextUtils.isEmpty(mCreateExercise.getMatchId())){
            params.put("matchId",mCreateExercise.getMatchId());
        }
        params.put("matchTime",mCreateExercise.getTime());
        params.put("matchPitch",mCreateExercise.getMatchLocation());
        // The mapId is sent only when the picked location has an id, so a location without one
        // sends matchPitch alone.
        if(!TextUtils.isEmpty(mCreateExercise.getMatchLocationId())){
            params.put("mapId",mCreateExercise.getMatchLocationId());
        }
        // An empty comment becomes "" so that matchMemo is always present.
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
        boolean validator = false;
        // The time is checked first, then the location. Only the first missing field is reported,
        // and true is returned only when both are filled.
        if(TextUtils.isEmpty(mCreateExercise.getTime())){
            AppToastUtil.showToast(CommonUtils.getResString(R.string.setting_time));
        }else{
            String location = mCreateExercise.getMatchLocation();
            if (TextUtils.isEmpty(location)) {
                AppToastUtil.showToast(CommonUtils.getResString(R.string.setting_location));
            }else{
                validator= true;
            }
        }
        return validator;
    }
}
