/*
 * Tests WrapRecyclerView with one header, one footer and an adapter of two rows, laid out at
 * 480x800. Each row's text shows the position the adapter was given together with its name, so the
 * assertions on the children's texts show both where the rows sit and which positions they were
 * bound with. The rows are set after the header and footer are added, and the header is later
 * replaced to check that the rows and the footer keep their places and texts.
 */
package com.qihoo.lotterymate.widgets.recycleviewwrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.qihoo.lotterymate.view.adapter.BaseRecyclerAdapter;
import com.qihoo.lotterymate.view.adapter.BaseRecyclerViewHolder;
import com.qihoo.lotterymate.view.model.BaseRecyclerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * Header views come before the adapter's rows and footer views after them, and the adapter keeps
 * binding by its own positions, also when its data or the headers change later.
 */
@RunWith(RobolectricTestRunner.class)
public class WrapRecyclerViewTest {

    @Test
    public void rowsSitBetweenHeadersAndFootersWithTheirOwnPositions() {
        Context context = RuntimeEnvironment.getApplication();
        WrapRecyclerView list = new WrapRecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        NameAdapter adapter = new NameAdapter(context);
        list.setAdapter(adapter);
        View header = new View(context);
        View footer = new View(context);
        list.addHeaderView(header);
        list.addFooterView(footer);
        // The data arrives only after the header and footer are in place, so the list must pick up
        // changes of the wrapped adapter.
        adapter.updateItems(Arrays.asList(new Name("a"), new Name("b")));
        layout(list);

        // 4 children: header, two rows and footer; the 800 px height leaves room for all of them.
        assertEquals(4, list.getChildCount());
        assertSame(header, list.getChildAt(0));
        // Child 1 shows position 0, not 1: the header does not shift the adapter's own positions.
        assertEquals("0:a", ((TextView) list.getChildAt(1)).getText().toString());
        assertEquals("1:b", ((TextView) list.getChildAt(2)).getText().toString());
        assertSame(footer, list.getChildAt(3));

        View other = new View(context);
        // The old header is removed before the new one is added; the header count of 1 below
        // proves the first header is gone rather than kept next to the new one.
        list.resetHeaderView();
        list.addHeaderView(other);
        layout(list);
        assertEquals(1, list.getHeaderViewsCount());
        assertSame(other, list.getChildAt(0));
        assertEquals("0:a", ((TextView) list.getChildAt(1)).getText().toString());
        // The footer stays at child 3, so the number of rows is unchanged after the header swap.
        assertSame(footer, list.getChildAt(3));
    }

    /**
     * Measures and lays the list out at a fixed 480x800, so the children exist and can be read
     * back.
     */
    private static void layout(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    private static class Name implements BaseRecyclerItem {
        final String name;

        Name(String name) {
            this.name = name;
        }

        @Override
        public int getDataType() {
            // One view type for every row.
            return 0;
        }
    }

    private static class NameAdapter extends BaseRecyclerAdapter<Name> {
        NameAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getItemLayoutRes(int viewType) {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public void convert(BaseRecyclerViewHolder holder, Name item, int position) {
            // E.g. "0:a" for the first row: the position part shows what the adapter received.
            holder.setText(android.R.id.text1, position + ":" + item.name);
        }
    }
}
