/*
 * Tests DragListView by building it in a Robolectric activity with four rows and feeding it raw
 * touch events. Each row is 50 px tall, with a 50x50 handle view at its right end whose id the
 * adapter reports as the drag view, so the touch x decides whether a press hits the handle or the
 * text. Both gestures use the same list and data list, so the second assertion checks that a press
 * on the text leaves the order from the first drag unchanged.
 */
package com.qihoo.lotterymate.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.lotterymate.adapter.BaseDragListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reordering the league list drags a row by its handle; the caller's list takes the new order.
 */
@RunWith(RobolectricTestRunner.class)
public class DragListViewTest {

    /**
     * Height of each row and width of its handle, in pixels; the touch coordinates are derived
     * from it so that each event lands in the middle of a row.
     */
    private static final int ROW = 50;

    static class RowAdapter extends BaseDragListAdapter<String> {
        RowAdapter(Context context) {
            super(context);
        }

        @Override
        public int getChildDragViewID(int position) {
            // The drag handle is the row child with this id, the same id getChildView gives to the
            // handle view.
            return android.R.id.icon;
        }

        @Override
        public void hideView(View childItemView) {
            // INVISIBLE keeps the dragged row's 50 px in the layout, unlike GONE.
            childItemView.setVisibility(View.INVISIBLE);
        }

        @Override
        public View getChildView(String dataItem) {
            LinearLayout row = new LinearLayout(context);
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ROW));
            TextView text = new TextView(context);
            text.setText(dataItem);
            // Zero width with weight 1 lets the text fill whatever the fixed 50 px handle leaves,
            // so the handle always sits at the row's right edge.
            row.addView(text, new LinearLayout.LayoutParams(0, ROW, 1));
            View handle = new View(context);
            handle.setId(android.R.id.icon);
            row.addView(handle, new LinearLayout.LayoutParams(ROW, ROW));
            return row;
        }
    }

    /**
     * Idling the main looper after each event runs the work the list posted for it before the next
     * event arrives.
     */
    private static void touch(View view, int action, int x, int y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void draggingTheFirstRowByItsHandleMovesItToTheThirdPlace() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DragListView list = new DragListView(activity);
        activity.setContentView(list, new ViewGroup.LayoutParams(300, 400));
        ArrayList<String> leagues = new ArrayList<>(Arrays.asList("A", "B", "C", "D"));
        RowAdapter adapter = new RowAdapter(activity);
        adapter.setData(leagues);
        list.setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idle();

        // The middle of the handle, which covers the last 50 px of the row: with a 300 px wide
        // list this is x = 275, inside 250..300.
        int handleX = list.getWidth() - ROW / 2;
        // Press row 0 at y = 25, pass the middle of row 1 (y = 75) and release in the middle of
        // row 2 (y = 125), so "A" ends at index 2.
        touch(list, MotionEvent.ACTION_DOWN, handleX, ROW / 2);
        touch(list, MotionEvent.ACTION_MOVE, handleX, ROW + ROW / 2);
        touch(list, MotionEvent.ACTION_MOVE, handleX, 2 * ROW + ROW / 2);
        touch(list, MotionEvent.ACTION_UP, handleX, 2 * ROW + ROW / 2);
        assertEquals(List.of("B", "C", "A", "D"), leagues);

        // A press on the text, not the handle, scrolls the list instead of dragging.
        touch(list, MotionEvent.ACTION_DOWN, 10, ROW / 2);
        // x = 10 falls on the text, so the same vertical path does not reorder anything.
        touch(list, MotionEvent.ACTION_MOVE, 10, 2 * ROW + ROW / 2);
        touch(list, MotionEvent.ACTION_UP, 10, 2 * ROW + ROW / 2);
        assertEquals(List.of("B", "C", "A", "D"), leagues);
    }
}
