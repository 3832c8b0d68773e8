/*
 * Shows a dialog with two cyclic wheels, one for the home team and one for the away team, each
 * listing the scores 0 to 20. Change listeners copy each wheel's selected index into a score
 * field. When the user confirms, the dialog passes both scores to the registered listener and then
 * dismisses itself. The score list must be built before the wheels are set up, and setScore only
 * works after the constructor has found the wheels.
 */
package com.qihoo.lotterymate.view.widget;

import android.content.Context;
import android.view.View;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.dialog.PickerDialog;
import com.qihoo.lotterymate.utils.StringUtil;
import com.qihoo.lotterymate.widgets.wheelview.OnWheelChangedListener;
import com.qihoo.lotterymate.widgets.wheelview.WheelStyleFractory;
import com.qihoo.lotterymate.widgets.wheelview.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能： 竞彩比分Picker Dialog
 */
public class ScorePickerDialog extends PickerDialog {

    /**
     * Each wheel item at index i shows the text i, so the selected index is also the score.
     */
    private int homeScore = 0;
    private int awayScore = 0;

    private WheelView wheelHome = null;
    private WheelView wheelAway = null;

    private OnScorPickerListener listener = null;

    public interface OnScorPickerListener{
        void onScorPick(int homeScore,int awayScore);
    }

    public ScorePickerDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_picker_score);
        initData();
        initUI();
    }

    private List<String> data = null;

    /**
     * Builds 21 entries, "0" through "20", and both wheel adapters share this one list.
     */
    private void initData(){
        data = new ArrayList<>();
        for(int i = 0; i< 21; i++){
            data.add(""+i);
        }
    }

    public void setOnScorPickerListener(OnScorPickerListener listener){
        // A null argument is ignored, so the previous listener stays in place.
        if(null != listener){
            this.listener = listener;
        }
    }

    private void initUI(){
        initTitle();

        wheelAway = (WheelView) findViewById(R.id.wheelview_away);
        wheelHome = (WheelView) findViewById(R.id.wheelview_home);

        WheelStyleFractory.WheelStyle mStyle = WheelStyleFractory.getMyStyle();
        // Cycling lets the wheel wrap around, for example from 20 back to 0.
        mStyle.isCycle = true;
        mStyle.sizeHorPadding = 0;
        wheelHome.setWheelStyle(mStyle);
        wheelHome.setAdapter(new ScorAdapter(data));
        wheelHome.setCurrentItem(homeScore,false);
        wheelHome.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Stores the new index, which is also the new home score.
                if(oldValue != newValue) {
                    ScorePickerDialog.this.homeScore = newValue;
                }
            }
        });

        WheelStyleFractory.WheelStyle aStyle = WheelStyleFractory.getMyStyle();
        aStyle.isCycle = true;
        aStyle.sizeHorPadding = 0;
        wheelAway.setWheelStyle(aStyle);
        wheelAway.setAdapter(new ScorAdapter(data));
        wheelAway.setCurrentItem(awayScore,false);
        wheelAway.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if(oldValue != newValue){
                    ScorePickerDialog.this.awayScore = newValue;
                }
            }
        });
    }

    /**
     * Parameters are away first and then home, the reverse of the listener's order; the fields are
     * also set directly so a confirm reports exactly these values.
     */
    public void setScore(int away,int home){
        wheelAway.setCurrentItem(away,false);
        wheelHome.setCurrentItem(home,false);

        this.awayScore = away;
        this.homeScore = home;
    }

    @Override
    public void onClick(View v){
        super.onClick(v);

        // Confirm reports home and then away before dismissing, while cancel dismisses without
        // calling the listener.
        if(v.getId() == R.id.btn_confirm){
            if(null != listener ){
                listener.onScorPick(homeScore,awayScore);
            }
            ScorePickerDialog.this.dismiss();
        }else if(v.getId() == R.id.btn_cancel){
            ScorePickerDialog.this.dismiss();
        }
    }

    /**
     * Each item's length comes from StringUtil's word length, and items are returned as the stored
     * strings unchanged.
     */
    class ScorAdapter extends PickerDialog.PickerAdapter<String>{


        public ScorAdapter(List<String> mList) {
            super(mList);
        }

        @Override
        protected int getLen(String item) {
            return StringUtil.getStringWordLength(item);
        }

        @Override
        public String getItem(int index) {
            return getOriginalItem(index);
        }

    }

}
