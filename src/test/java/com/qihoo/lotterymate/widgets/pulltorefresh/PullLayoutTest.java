/*
 * Tests PullLayout around a PullableRecyclerView of 50 rows laid out at 480x400. Pull-down and
 * pull-up listeners only count their calls, and the tests drag a single finger through
 * dispatchTouchEvent and compare the counters. A short drag of 60 px must not refresh while one of
 * 400 px must; pulling up must load more only after the list has been scrolled to its last row.
 */
package com.qihoo.lotterymate.widgets.pulltorefresh;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.view.View;

import com.qihoo.lotterymate.view.adapter.BaseRecyclerAdapter;
import com.qihoo.lotterymate.view.adapter.BaseRecyclerViewHolder;
import com.qihoo.lotterymate.view.model.BaseRecyclerItem;
import com.qihoo.lotterymate.widgets.recycleviewwrap.PullableRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A list in a PullLayout: pulled down past the header at its top it refreshes, pulled up at its
 * end it loads more.
 */
@RunWith(RobolectricTestRunner.class)
public class PullLayoutTest {

    private PullLayout pullLayout;
    private PullableRecyclerView list;
    /**
     * Calls of the pull-down listener; each test starts from 0 because JUnit makes a new test
     * instance per test.
     */
    private int pullDowns;
    /**
     * Calls of the pull-up listener, counted in the same way.
     */
    private int pullUps;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        pullLayout = new PullLayout(context);
        list = new PullableRecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new RowAdapter(context, 50));
        pullLayout.addView(list);
        // Pull-up is switched on here; the tests rely on it to get any pull-up call.
        pullLayout.setPullUpable(true);
        pullLayout.setOnPullDownListener(new PullLayout.OnPullDownListener() {
            @Override
            public void onPullDown(PullLayout view) {
                pullDowns++;
            }
        });
        pullLayout.setOnPullUpListener(new PullLayout.OnPullUpListener() {
            @Override
            public void onPullUp(PullLayout view) {
                pullUps++;
            }
        });
        // A measured and laid-out view is needed before the first touch, or the list would have no
        // rows on screen.
        layout();
    }

    @Test
    public void pullDownPastTheHeaderAtTheTopRefreshes() {
        drag(60);
        assertEquals(0, pullDowns);
        // 400 px, that is 20 moves from y = 200 to y = 600; the moves continue past the 400 px
        // bottom edge.
        drag(400);
        assertEquals(1, pullDowns);
        assertEquals(0, pullUps);
    }

    @Test
    public void pullUpLoadsMoreOnlyAtTheEndOfTheList() {
        // At the top of 50 rows the list is not at its end, so this pull must not count.
        drag(-400);
        assertEquals(0, pullUps);

        list.scrollToPosition(49);
        // scrollToPosition takes effect on the next layout pass, so the layout is run again before
        // dragging.
        layout();
        drag(-400);
        assertEquals(1, pullUps);
        assertEquals(0, pullDowns);
    }

    private void layout() {
        pullLayout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        pullLayout.layout(0, 0, 480, 400);
    }

    /** One finger from the middle, in 20-pixel steps; a positive distance pulls down. */
    private void drag(int distance) {
        // All events share one down time and one event time.
        long t = SystemClock.uptimeMillis();
        float y = 200;
        touch(t, MotionEvent.ACTION_DOWN, y);
        // Whole 20 px steps only: drag(60) makes 3 moves and drag(50) would make 2, ending 10 px
        // short.
        int steps = Math.abs(distance) / 20;
        for (int i = 0; i < steps; i++) {
            y += Math.signum(distance) * 20;
            touch(t, MotionEvent.ACTION_MOVE, y);
        }
        touch(t, MotionEvent.ACTION_UP, y);
    }

    private void touch(long time, int action, float y) {
        // x = 240 is the horizontal middle of the 480 px wide layout.
        MotionEvent ev = MotionEvent.obtain(time, time, action, 240, y, 0);
        pullLayout.dispatchTouchEvent(ev);
        // The event is returned to the platform pool once dispatched; nothing keeps it after this
        // call.
        ev.recycle();
    }

    private static class Row implements BaseRecyclerItem {
        @Override
        public int getDataType() {
            // All rows share data type 0.
            return 0;
        }
    }

    private static class RowAdapter extends BaseRecyclerAdapter<Row> {
        RowAdapter(Context context, int count) {
            super(context);
            List<Row> rows = new ArrayList<Row>();
            for (int i = 0; i < count; i++) {
                rows.add(new Row());
            }
            // The rows are passed to the adapter once, in the constructor, before it is set on the
            // list.
            updateItems(rows);
        }

        @Override
        protected int getItemLayoutRes(int viewType) {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public void convert(BaseRecyclerViewHolder holder, Row item, int position) {
            // Each row shows its adapter position, e.g. "row 49" for the last one.
            holder.setText(android.R.id.text1, "row " + position);
        }
    }
}
