/*
 * Builds a full-screen, transparent popup that shows one or more tabs, each holding a
 * non-scrolling grid of menu items taken from array resources or from a string array. Each
 * constructor wraps every tab's data in a MenuData, whose grid uses the tab id as its view id.
 * init then adds each grid to the TabView found in the inflated layout and shows the focused tab.
 * A click on a grid item arrives in onItemClick, which reads the tab id back from the grid, stores
 * it as the focused tab and passes tab id and position to the listener. showAsDropDown with a
 * highlight text marks that text in the focused tab before the popup is shown.
 */
package com.qihoo.lotterymate.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.adapter.MenuGridAdapter;
import com.qihoo.lotterymate.server.utils.Log;

import java.util.ArrayList;

/**
 * 弹出式菜单栏，里面有很多的菜单选项
 */
public class MenuTab extends PopupWindow implements AdapterView.OnItemClickListener {
    /**
     * Set only when a constructor gets a non-null context and at least one item. MenuData builds
     * its views from this field, so it must be assigned before any MenuData is created.
     */
    private Context mContext;
    private OnTabItemClickListener mTabItemListener;
    /**
     * Stays null until init runs, and init runs only when at least one tab was built, so the
     * setters below check it.
     */
    private TabView mTabView;
    private ArrayList<MenuData> mSubMenuList;
    private View mRootView;
    /**
     * Id of the tab that is shown and highlighted. Item clicks, getItemTitle and setTabFocusId
     * change it.
     */
    private int mTabFocusId = 0;

    /**
     * tabId is the id of the grid that was clicked, which is the tab id, and index is the item's
     * position in that grid.
     */
    public interface OnTabItemClickListener {
        void onTabItemClick(int tabId, int index);
    }

    /**
     * Each array starts with four slots that hold 0.
     */
    public static class MenuDescribe {
        public int[] tabResArray = new int[4];

        public int[] tabItemTitleResArray = new int[4];
        public int[] tabItemSubTitleResArray = new int[4];

        /**
         * Copies the given ids into tabResArray starting at index 0, and makes a new array only
         * when the input is longer. With the default length of 4, passing two ids leaves slots 2
         * and 3 as they were, while passing six ids makes a new array of six. Null input changes
         * nothing.
         */
        public void setTabRes(int... resArray) {
            if (resArray != null) {
                int len = resArray.length;
                if (tabResArray.length < len) {
                    tabResArray = new int[len];
                }

                for (int i = 0; i < len; i++) {
                    tabResArray[i] = resArray[i];
                }
            }
        }

        /**
         * Uses the same copy rule as setTabRes, applied to tabItemTitleResArray.
         */
        public void setTabItemTitleRes(int... resArray) {
            if (resArray != null) {
                int len = resArray.length;
                if (tabItemTitleResArray.length < len) {
                    tabItemTitleResArray = new int[len];
                }

                for (int i = 0; i < len; i++) {
                    tabItemTitleResArray[i] = resArray[i];
                }
            }
        }

        /**
         * Uses the same copy rule as setTabRes, applied to tabItemSubTitleResArray.
         */
        public void setTabItemSubTitleRes(int... resArray) {
            if (resArray != null) {
                int len = resArray.length;
                if (tabItemSubTitleResArray.length < len) {
                    tabItemSubTitleResArray = new int[len];
                }

                for (int i = 0; i < len; i++) {
                    tabItemSubTitleResArray[i] = resArray[i];
                }
            }
        }
    }

    /**
     * As an inner class it reads the outer mContext and registers the outer MenuTab as its grid's
     * item-click listener.
     */
    private class MenuData {
        private View mRootView;
        private GridView mGridView;
        private MenuGridAdapter.MenuAdapterData mAdapterData;
        private MenuGridAdapter mAdapter;
        private int mGridColumns = 3;
        private int mTabId;
        private String mTitle;

        /**
         * resIdArray is one array resource holding the items, and resIdSubTitleArray is -1 when
         * the caller has no subtitle array.
         */
        public MenuData(Context ctx, int resIdArray, int resIdSubTitleArray, int tabId) {
            mTabId = tabId;
            mAdapterData = new MenuGridAdapter.MenuAdapterData(resIdArray, resIdSubTitleArray);
            mAdapter = new MenuGridAdapter(mAdapterData);

            mRootView = createView(mAdapter);
        }

        /**
         * Builds a tab from literal item strings instead of resources.
         */
        public MenuData(Context ctx, String[] menuArray, int tabId) {
            mTabId = tabId;
            mAdapterData = new MenuGridAdapter.MenuAdapterData(ctx, menuArray);
            mAdapter = new MenuGridAdapter(mAdapterData);

            mRootView = createView(mAdapter);
        }

        /**
         * Builds the view again only if it was cleared, because both constructors already build
         * it.
         */
        public View getView() {
            if (mRootView != null) {
                return mRootView;
            } else {
                mRootView = createView(mAdapter);
                return mRootView;
            }
        }

        /**
         * Wraps the grid in a horizontal LinearLayout padded on all sides by R.dimen.spacing.
         */
        private View createView(MenuGridAdapter adapter) {
            LinearLayout ly = new LinearLayout(mContext);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            ly.setLayoutParams(lp);
            ly.setOrientation(LinearLayout.HORIZONTAL);

            int spacing = mContext.getResources().getDimensionPixelSize(R.dimen.spacing);
            ly.setPadding(spacing, spacing, spacing, spacing);
            ly.addView(createGridView(adapter));
            return ly;
        }

        private View createGridView(MenuGridAdapter adapter) {
            // MyGridView measures to the full height of its content and ignores drag moves, so the
            // grid never scrolls.
            mGridView = new MyGridView(mContext);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.FILL_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            // The grid id carries the tab id, and onItemClick reads it back through parent.getId()
            // to learn which tab was clicked.
            mGridView.setId(mTabId);
            mGridView.setAdapter(mAdapter);
            mGridView.setLayoutParams(lp);
            mGridView.setNumColumns(mGridColumns);
            mGridView.setGravity(Gravity.CENTER);
            // These spacings are raw pixel values and are not scaled for screen density.
            mGridView.setVerticalSpacing(6);
            mGridView.setHorizontalSpacing(8);
            // transparent selector, no highlight on press
            mGridView.setSelector(new ColorDrawable(0));
            mGridView.setOnItemClickListener(MenuTab.this);
            return mGridView;
        }

        /**
         * Passing null clears the focus text, and notifyDataSetChanged redraws the cells with the
         * new value.
         */
        public void refresh(String focusText) {
            mAdapter.setFocusText(focusText);
            mAdapter.notifyDataSetChanged();
        }

        public int getTabId() {
            return mTabId;
        }

        public void setTitle(String title) {
            mTitle = title;
        }

        /**
         * Turns a null title into an empty string, so callers always get a non-null title.
         */
        public String getTitle() {
            if (mTitle == null) {
                mTitle = "";
            }
            return mTitle;
        }

        /**
         * Returns null when getItem throws or returns something that is not a String.
         */
        public String getItemTitle(int index) {
            String title = null;
            try {
                title = (String) mAdapter.getItem(index);
            } catch (Exception e) {
            }
            return title;
        }

        /**
         * Updates both the live grid and the stored column count.
         */
        public void setColumns(int column) {
            mGridView.setNumColumns(column);
            mGridColumns = column;
        }
    }

    /**
     * Leaves the popup with no content, no tabs and no listener.
     */
    public MenuTab(Context context) {
        super(context);
    }

    /**
     * Each entry of tabItemResArray becomes a tab whose id is its index. The tab is titled by the
     * string at the same index of tabResArray and subtitled by the same index of
     * tabItemSubTitleResArray. tabResArray must be non-null here, because its length is read
     * without a check.
     */
    public MenuTab(Context context, OnTabItemClickListener itemClickEvent,
                   int[] tabItemResArray, int[] tabItemSubTitleResArray,
                   int[] tabResArray, int tabId) {
        super(context);
        mTabFocusId = tabId;
        if (context == null) {
            Log.d("MenuTab context error!");
        } else if (tabItemResArray != null && tabItemResArray.length >= 1) {
            // Assigned before the loop because MenuData.createView reads mContext.
            mContext = context;
            mTabItemListener = itemClickEvent;
            mSubMenuList = new ArrayList<MenuData>();

            int len = tabItemResArray.length;
            int titleLen = tabResArray.length;

            // A focus id greater than the title count falls back to 0. With three titles, tabId 5
            // becomes 0, while tabId 3 is kept.
            if (mTabFocusId > titleLen) {
                mTabFocusId = 0;
            }

            for (int i = 0; i < len; i++) {
                int arrayRes = tabItemResArray[i];
                // -1 marks a tab that has no subtitles.
                int subTitleResId = -1;
                if (tabItemSubTitleResArray != null && i < tabItemSubTitleResArray.length) {
                    subTitleResId = tabItemSubTitleResArray[i];
                }
                // Entries of 0 or below are skipped but still use up their index, so {A, 0, C}
                // gives tabs with ids 0 and 2.
                if (arrayRes > 0) {
                    MenuData item = new MenuData(context, arrayRes, subTitleResId, i);
                    String title = null;
                    if (i < titleLen) {
                        // If the title resource cannot be read, title stays null and becomes an
                        // empty string below.
                        try {
                            title = mContext.getString(tabResArray[i]);
                        } catch (Exception e) {
                        }
                    }
                    if (title == null) {
                        title = "";
                    }
                    item.setTitle(title);
                    mSubMenuList.add(item);
                }
            }
            // init runs only if at least one entry was valid; otherwise the popup has no content.
            if (mSubMenuList.size() > 0) {
                init(context, itemClickEvent, null);
            }
        }
    }

    /**
     * Builds a single tab with id tabId from literal strings, and that tab's title stays empty.
     */
    public MenuTab(Context context, OnTabItemClickListener itemClickEvent,
                   String[] tabItemArray, int tabId) {
        super(context);
        mTabFocusId = tabId;
        if (context == null) {
            Log.d("MenuTab context error!");
        } else if (tabItemArray != null && tabItemArray.length >= 1) {
            mContext = context;
            mTabItemListener = itemClickEvent;
            mSubMenuList = new ArrayList<MenuData>();

            MenuData item = new MenuData(context, tabItemArray, tabId);
            mSubMenuList.add(item);
            if (mSubMenuList.size() > 0) {
                init(context, itemClickEvent, null);
            }
        }
    }

    public MenuTab(Context context, OnTabItemClickListener itemClickEvent,
                   int[] tabItemResArray, int[] tabResArray, int tabId) {
        // Passes null for the subtitle arrays, so every tab gets -1 as its subtitle id.
        this(context, itemClickEvent, tabItemResArray, null, tabResArray, tabId);
    }

    /**
     * Inflates menu_tab once and adds every MenuData as a tab keyed by the string form of its id.
     * It then shows the focused tab and makes the popup full-screen, transparent and focusable.
     */
    private void init(Context context, OnTabItemClickListener itemClickEvent,
        String highlightText) {
        if (mTabView == null) {
            mRootView = LayoutInflater.from(mContext).inflate(R.layout.menu_tab, null);
            mTabView = (TabView) mRootView.findViewById(R.id.menu_tab);
            // A click on the root view itself dismisses the popup.
            mRootView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        if (mTabView != null) {
            int size = mSubMenuList.size();
            for (int i = 0; i < size; i++) {
                MenuData item = mSubMenuList.get(i);
                mTabView.addTab("" + item.getTabId(), item.getTitle(), item.getView());
            }
            // TabView keys its tabs by strings, so the id is converted here the same way as in
            // addTab.
            mTabView.showTab("" + mTabFocusId);
        }
        setContentView(mRootView);
        setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
        // Focusable, so the popup takes input focus and key events.
        setFocusable(true);
    }

    @Override
    public void showAsDropDown(View anchor) {
        int offX = 0, offY = 0;
        Rect anchorRect = new Rect();
        anchor.getWindowVisibleDisplayFrame(anchorRect);

        int[] location = {0, 0};
        anchor.getLocationOnScreen(location);

        offY = location[1] + anchor.getHeight();
        // The root view is passed as the parent to showAtLocation, which takes its window token
        // from that view.
        View root = anchor.getRootView();
        setAnimationStyle(android.R.style.Animation_Toast);
        showAtLocation(root, Gravity.LEFT | Gravity.TOP, offX, offY);
    }

    /**
     * Marks highlightText only in the focused tab and clears it in every other tab. The super call
     * runs PopupWindow's own placement, not the override above.
     */
    public void showAsDropDown(View anchor, String highlightText) {
        Log.d("MenuState: showing");
        if (mSubMenuList != null) {
            for (MenuData data : mSubMenuList) {
                if (data.getTabId() == mTabFocusId) {
                    data.refresh(highlightText);
                } else {
                    data.refresh(null);
                }
            }
        }

        super.showAsDropDown(anchor);
    }

    /**
     * Gives every tab's adapter the same colors and backgrounds, and drops any exception the
     * adapters throw.
     */
    public void setMenuItemConfig(int textColorFocus, int textColorResId,
                                  int resIdBgSelected, int resIdBg) {
        try {
            if (mSubMenuList != null) {
                for (MenuData data : mSubMenuList) {
                    data.mAdapter.setItemConfig(textColorFocus, textColorResId,
                            resIdBgSelected, resIdBg);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Requires mTabView to be non-null, which is true only after init has run.
     */
    public void setTabConfig(int resIdTabBgSelected, int resIdTabBg,
                             int resIdBr, int resIdFontSelected, int resIdFont) {
        mTabView.setConfig(resIdTabBgSelected, resIdTabBg, resIdBr,
                resIdFontSelected, resIdFont);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The focus moves to the tab whose item was last clicked.
        mTabFocusId = parent.getId();
        Log.d(getClass(), "mTabId:" + mTabFocusId);
        if (mTabItemListener != null) {
            mTabItemListener.onTabItemClick(parent.getId(), position);
        }
    }

    public String getItemTitle(int tabId, int index) {
        // Also makes tabId the focused tab. The tab is looked up by its id in mSubMenuList.
        mTabFocusId = tabId;
        for (MenuData menuData : mSubMenuList) {
            if (menuData.getTabId() == mTabFocusId) {
                return menuData.getItemTitle(index);
            }
        }
        // Reached when no tab has that id.
        return null;
    }

    /**
     * When no tab view was built, this does nothing and leaves mTabFocusId unchanged.
     */
    public void setTabFocusId(int tabId) {
        if (mTabView != null) {
            mTabFocusId = tabId;
            mTabView.showTab("" + mTabFocusId);
        }
    }

    public void setTabBackgroundResource(int resId) {
        if (mTabView != null) {
            mTabView.setBackgroundResource(resId);
        }
    }

    /**
     * Applies the column count to every tab, and does nothing when there are no tabs.
     */
    public void setNumColumns(int column) {
        if (mSubMenuList == null || mSubMenuList.size() == 0) {
            return;
        }
        for (MenuData data : mSubMenuList) {
            data.setColumns(column);
        }
    }
}
