/*
 * Turns N data items into a ViewPager that swipes without end. When N is above 1 it reports N+2
 * pages: page 0 repeats the last item, page N+1 repeats the first, and pages 1..N show items
 * 0..N-1. When scrolling settles on a duplicate page, the adapter jumps without animation to the
 * real page holding the same item. Subclasses supply the item count, the item views and an
 * optional listener that receives every pager event after this class handles it. setViewPager must
 * be called before paging or notifyDataSetChanged, because both use the pager field.
 */
package com.qihoo.lotterymate.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.lotterymate.server.utils.Log;

import java.util.HashMap;

public abstract class CirculationPagerAdapter<T extends View> extends PagerAdapter implements ViewPager.OnPageChangeListener {

    protected ViewPager viewPager;
    protected Context context;

    /**
     * Keyed by pager position, not data index. Each view is built once and re-added when the pager
     * asks for that position again after destroyItem detached it.
     */
    protected HashMap<Integer, T> viewCache;

    public abstract int getDataCount();

    public abstract T getView(Context context, int position);

    public CirculationPagerAdapter(Context context) {
        this.context = context;
        viewCache = new HashMap<Integer, T>();
    }

    public void setViewPager(ViewPager pager) {
        this.viewPager = pager;
        // The adapter registers itself as the page listener so it can do the wrap-around jump.
        this.viewPager.setOnPageChangeListener(this);
        this.viewPager.setAdapter(this);
    }

    @Override
    public int getCount() {
        int count = getDataCount();
        if (count > 1) {
            // Example: 3 items become 5 pages showing item 2, item 0, item 1, item 2, item 0.
            count += 2;
        }
        return count;

    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and re-create every page after a data change, which
        // matches the cache being cleared in notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it stays in viewCache for reuse.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        T item = null;
        Log.d(getDataCount() + " 获取第" + position + "个视图");

        if (getCount() > 1) {
            if (viewCache.get(position) != null) {
                item = viewCache.get(position);
                // A cached view may still be attached, so it is added only when it has no parent;
                // adding it twice would throw.
                if (item.getParent() == null)
                    container.addView(item);
            } else {
                // Example with 3 items: position 0 shows item 2, position 4 shows item 0, and
                // position 2 shows item 1.
                if (position == 0) {
                    item = getView(context, getDataCount() - 1);
                } else if (position == getDataCount() + 1) {
                    item = getView(context, 0);
                } else {
                    item = getView(context, position - 1);
                }
                container.addView(item);
                viewCache.put(position, item);
            }
        } else {
            if (viewCache.get(position) != null) {
                item = viewCache.get(position);
                if (item.getParent() == null)
                    container.addView(item);
            } else {
                // With one item or none, pages are not padded, so the pager position is the data
                // index.
                item = getView(context, position);
                container.addView(item);
                viewCache.put(position, item);
            }

        }

        return item;

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            int curIndex = viewPager.getCurrentItem();
            if (curIndex == 0) {
                // Page 0 repeats the last item, which is also shown on page N. For example, with 3
                // items, settling on page 0 jumps to page 3.
                viewPager.setCurrentItem(getDataCount(), false);
                Log.d("circlr pager", "滑动到第" + curIndex + "个，跳转到第" + getDataCount() + "个");
            } else if (curIndex == getDataCount() + 1) {
                // Page N+1 repeats the first item, which is shown on page 1.
                viewPager.setCurrentItem(1, false);
                Log.d("circlr pager", "滑动到第" + curIndex + "个，跳转到第1个");
            } else {
                Log.d("circlr pager", "滑动到第" + curIndex + "个");

            }
        }

        // The listener is called after the jump check, so it sees the settled state once the
        // position has already been corrected.
        if (getOnPageChangeListener() != null) {
            getOnPageChangeListener().onPageScrollStateChanged(state);
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (getOnPageChangeListener() != null) {
            getOnPageChangeListener().onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

    }

    @Override
    public void onPageSelected(int position) {
        if (getOnPageChangeListener() != null) {
            getOnPageChangeListener().onPageSelected(position);
        }

    }

    public abstract ViewPager.OnPageChangeListener getOnPageChangeListener();

    @Override
    public void notifyDataSetChanged() {
        // The cache is cleared and the views removed first, so the pager rebuilds every page from
        // the new data instead of reusing stale views.
        clearViewCache();
        viewPager.removeAllViews();
        super.notifyDataSetChanged();

        if (getCount() > 1) {
            // Posted so the jump runs after the pager has handled the change; page 1 holds the
            // first real item.
            viewPager.post(new Runnable() {

                @Override
                public void run() {
                    viewPager.setCurrentItem(1, false);
                }
            });
        }
    }

    public T getItemView(int position) {
        // Returns null for positions not yet built or cleared since.
        if (viewCache.containsKey(position)) {
            return viewCache.get(position);
        }
        return null;
    }

    public void showNext() {
        if (getCount() > 1) {
            // Moves with animation; landing on a duplicate edge page is corrected once scrolling
            // becomes idle.
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }

    public void showPrevious() {
        if (getCount() > 1) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    public void clearViewCache() {
        viewCache.clear();
    }

}
