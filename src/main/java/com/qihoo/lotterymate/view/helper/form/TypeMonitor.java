/*
 * Base for the per-type form strategies. Each subclass keeps the activity passed to its
 * constructor and reads that activity's current input to supply shown rows, validation and request
 * parameters.
 */
package com.qihoo.lotterymate.view.helper.form;

import com.qihoo.lotterymate.activity.CreateMatchActivity;

import java.util.HashMap;

public abstract class TypeMonitor {
    protected  CreateMatchActivity  mCreateExercise;
    public abstract ShowItemType[] getShowItems();
    public abstract HashMap<String,String> getParams();
    public abstract boolean validator();

    public TypeMonitor(CreateMatchActivity createExercise){
        mCreateExercise = createExercise;
    }

}
