/*
 * Tests WheelView by building a ten-item wheel, showing "0" to "9", in a Robolectric activity and
 * dragging it up by a number of item heights. Each drag is slow enough not to fling, and the
 * looper is idled so the wheel settles. The tests check the current item and the values its
 * changing listener reported, once on a cycling wheel and once on a non-cycling one.
 */
package com.qihoo.lotterymate.widgets.wheelview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
 * The picker dialogs read the wheel's current item on confirm and follow it through onChanged.
 */
@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    /**
     * Values reported by the changing listener; JUnit makes a new test instance per test, so each
     * test starts empty.
     */
    private final List<Integer> changes = new ArrayList<>();

    private WheelView wheel(boolean cycle, int current) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WheelView wheel = new WheelView(activity);
        WheelStyleFractory.WheelStyle style = WheelStyleFractory.getMyStyle();
        style.isCycle = cycle;
        wheel.setWheelStyle(style);
        wheel.setAdapter(new WheelAdapter() {
            public int getItemsCount() { return 10; }
            public String getItem(int item) { return String.valueOf(item); }
            public int getMaximumLength() { return 2; }
        });
        // The current item is set before the listener is added, so setting it is never reported.
        wheel.setCurrentItem(current);
        wheel.addChangingListener((w, oldValue, newValue) -> changes.add(newValue));
        activity.setContentView(wheel, new ViewGroup.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Idling lets the activity lay the wheel out, so its height and item height are known
        // before dragging.
        shadowOf(Looper.getMainLooper()).idle();
        return wheel;
    }

    /** Drags the content up by the given number of rows, slowly enough not to fling. */
    private static void dragUp(WheelView wheel, float rows) {
        // Drag distance in pixels: 2.2 rows with 40 px items would be 88 px.
        float dy = rows * wheel.getItemHeightPx();
        // Starts 1 px above the bottom edge, so the finger stays inside the view.
        float y = wheel.getHeight() - 1;
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, y, 0));
        // A full second for the move and another before release keeps the speed low enough not to
        // fling.
        wheel.onTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, 100, y - dy, 0));
        wheel.onTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 100, y - dy, 0));
        // One second of looper time lets the wheel finish scrolling and settle on an item.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void dragPastTheLastItemWrapsOnACyclingWheel() {
        WheelView wheel = wheel(true, 9);
        // From item 9, 2.2 rows up gives 11, which wraps to 1 on ten items; the 0.2 row settles
        // back to a whole item.
        dragUp(wheel, 2.2f);
        assertEquals(1, wheel.getCurrentItem());
        // Only one change is reported, for the item the wheel settles on, not for each item it
        // passed.
        assertEquals(List.of(1), changes);
    }

    @Test
    public void dragPastTheLastItemStopsThereWithoutCycling() {
        WheelView wheel = wheel(false, 8);
        // From item 8, three rows up would reach 11, but without cycling the wheel stops at the
        // last item, 9.
        dragUp(wheel, 3);
        assertEquals(9, wheel.getCurrentItem());
        assertEquals(List.of(9), changes);
    }
}
