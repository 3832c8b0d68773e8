/*
 * Builds a WheelView with three image items in a bare activity and taps just below the lower
 * border of the selected row. The wheel must move to the row below and report that item through
 * its picker listener. Items, offset and selection are set before the view is attached, and the
 * border read after idling comes from that laid-out wheel.
 */
package com.qihoo.lotterymate.view.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * GoalEditActivity takes the scorer from the image wheel's wheelSelect callback.
 */
@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    /**
     * Each item supplies only a text; its url is empty and its drawable is null.
     */
    private static WheelImageItem item(final String text) {
        return new WheelImageItem() {
            public String getImageUrl() { return ""; }
            public String getText() { return text; }
            public Drawable getDrawable() { return null; }
            public void setDrawable(Drawable drawable) { }
        };
    }

    @Test
    public void tapOnTheRowBelowSelectsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WheelView wheel = new WheelView(activity);
        // Selection 0 puts 未设置 in the selected row, so the tap below is expected to land on 张三 at
        // index 1.
        wheel.setOffset(1);
        List<WheelImageItem> items = new ArrayList<>();
        items.add(item("未设置"));
        items.add(item("张三"));
        items.add(item("李四"));
        wheel.setItems(items);
        wheel.setSelection(0);
        final List<WheelImageItem> picked = new ArrayList<>();
        wheel.setOnWheelPickerListener((position, item) -> picked.add(item));
        // A fixed width of 300 makes x = 150 the horizontal middle of the wheel for the tap.
        activity.setContentView(wheel, new ViewGroup.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
        shadowOf(Looper.getMainLooper()).idle();
        // Index 1 of the border array is used as the lower edge, and 5 pixels beyond it is where
        // the tap lands.
        int[] border = wheel.getmBorderHeight();
        float below = border[1] + 5;
        // DOWN and UP at the same point, 50 ms apart, make a tap rather than a drag.
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, below, 0));
        wheel.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 150, below, 0));
        // Letting one second of clock pass gives any scroll to the new row time to finish before
        // the position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, wheel.getCurrentItem());
        // The last callback is checked, because the listener may be called more than once.
        assertSame(items.get(1), picked.get(picked.size() - 1));
    }
}
