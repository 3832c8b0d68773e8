package com.qihoo.lotterymate.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.CheckBox;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.LivePushSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The settings' switches draw as on a device (native graphics), here on the live push settings screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideCheckBoxTest {

    @Test
    public void aSwitchTurnedOffIsDrawnAtRest() {
        CheckBox goal = Robolectric.buildActivity(LivePushSettingActivity.class).setup().get()
                .findViewById(R.id.cbx_matcscore_switch);
        goal.setChecked(!goal.isChecked());
        goal.setChecked(false);
        Canvas canvas = new Canvas(Bitmap.createBitmap(goal.getWidth(), goal.getHeight(), Bitmap.Config.ARGB_8888));
        // the first frame ends the one-step animation, the second draws the switch at rest
        goal.draw(canvas);
        goal.draw(canvas);
    }
}
