/*
 * Shows a dialog of wheel pickers for year, month, day, hour and minute and reports the chosen
 * moment as a Date. The constructors inflate the layout, find the wheels, and hide the hour,
 * minute or day wheels on request. Each show rebuilds every wheel's entries from the current clock
 * or from one-shot defaults. The year and month wheels rebuild the day wheel whenever they move,
 * so the day count follows the month and leap years. On confirm, the five wheel indices go to the
 * selection listener, which maps them through parallel value lists into a Calendar and passes its
 * Date to OnDateTimeSelectListener.
 */
package com.qihoo.lotterymate.view.widget;

import android.content.Context;
import android.view.View;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.dialog.PickerDialog;
import com.qihoo.lotterymate.utils.StringUtil;
import com.qihoo.lotterymate.widgets.wheelview.OnWheelChangedListener;
import com.qihoo.lotterymate.widgets.wheelview.WheelStyleFractory;
import com.qihoo.lotterymate.widgets.wheelview.WheelStyleFractory.WheelStyle;
import com.qihoo.lotterymate.widgets.wheelview.WheelView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateTimePickerDialog extends PickerDialog {

    /**
     * Year range modes: MIDDLE centres the range on the current year, BEFORE ends it at the
     * current year, and AFTER starts it there.
     */
    public static final int YEAR_TYPE_MIDDLE = 1;
    public static final int YEAR_TYPE_BEFORE = 2;
    public static final int YEAR_TYPE_AFTER = 3;
    private static final int DEFAULT_YEAR_COUNT = 10;
    private WheelView mDayWheel;
    private DataPickerAdapter mHourDataAdapter;
    private WheelView mHourWheel;
    private DataPickerAdapter mMinutesDataAdapter;
    private WheelView mMinutesWheel;
    private DataPickerAdapter mMonthDataAdapter;
    private WheelView mMonthWheel;
    private OnDateTimeSelectListener mOnDateTimeSelectListener;
    private DataPickerAdapter mYearDataAdapter;
    private WheelView mYearWheel;
    /**
     * Span of the year range. The wheel lists mYearCount + 1 years in BEFORE and AFTER modes, and
     * 2*(mYearCount/2)+1 years in MIDDLE mode, so a count of 9 gives 9 entries and a count of 10
     * gives 11.
     */
    private int mYearCount = DEFAULT_YEAR_COUNT;
    /**
     * Day wheel index kept across rebuilds of the day list; -1 means no day has been chosen yet,
     * so the current day of the month is used.
     */
    private int mCurentDaySel = -1;
    private DataPickerAdapter mDaysDataAdapter;
    /**
     * Values behind each wheel position, read by index when the selection is turned into a
     * Calendar; mMonths holds 0 to 11, as Calendar expects.
     */
    List<Integer> mYears = new ArrayList<Integer>();
    List<Integer> mMonths = new ArrayList<Integer>();
    List<Integer> mDays = new ArrayList<Integer>();
    List<Integer> mHours = new ArrayList<Integer>();
    List<Integer> mMinutes = new ArrayList<Integer>();
    private int mCurrentType = YEAR_TYPE_MIDDLE;

    /**
     * One-shot initial selections: the next show applies each one and then resets it to -1. Values
     * of 0 or less mean the current time is used. Month and day are 1-based.
     */
    private int mDefaultYear = -1;
    private int mDefaultMonth = -1;
    private int mDefaultDay = -1;
    private int mDefaultHours = -1;
    private int mDefaultMinutes = -1;

    /**
     * @param yearCount 展示的年数
     * @param hasDetailTime 是否包含时分,false为不包含
     */
    public DateTimePickerDialog(Context context, int yearCount, int type, boolean hasDetailTime, boolean hasDay) {
        super(context);
        this.setContentView(R.layout.dialog_datetime_picker);
        mYearCount = yearCount;
        mCurrentType = type;
        // initView must run after setContentView, because it looks up the wheels in that layout,
        // and before the visibility changes below, which use the wheels it finds.
        initView();

        if (!hasDetailTime) {
            mHourWheel.setVisibility(View.GONE);
            mMinutesWheel.setVisibility(View.GONE);
        }
        if (!hasDay) {
            mDayWheel.setVisibility(View.GONE);
        }
    }

    /**
     * The defaults chain down to the full constructor: 10 years centred on now, with the hour,
     * minute and day wheels shown.
     */
    public DateTimePickerDialog(Context context) {
        this(context, DEFAULT_YEAR_COUNT);
    }

    public DateTimePickerDialog(Context context, int yearCount) {
        this(context, yearCount, true);
    }

    public DateTimePickerDialog(Context context, int yearCount, boolean hasDetailTime) {
        this(context, yearCount, YEAR_TYPE_MIDDLE, hasDetailTime);
    }

    public DateTimePickerDialog(Context context, int yearCount, int type, boolean hasDetailTime) {
        this(context, yearCount, type, hasDetailTime, true);
    }

    public void setOnDateTimeSelectListener(
            OnDateTimeSelectListener onDateTimeSelectListener) {
        mOnDateTimeSelectListener = onDateTimeSelectListener;
    }

    public void setDefaultYear(int defaultYear) {
        this.mDefaultYear = defaultYear;
    }

    public void setDefaultMonth(int defaultMonth) {
        this.mDefaultMonth = defaultMonth;
    }

    public void setDefaultDay(int defaultDay) {
        this.mDefaultDay = defaultDay;
    }

    public void setDefaultHours(int defaultHours) {
        this.mDefaultHours = defaultHours;
    }

    public void setDefaultMinutes(int defaultMinutes) {
        this.mDefaultMinutes = defaultMinutes;
    }

    private void initView() {
        this.initTitle();
        mYearWheel = (WheelView) findViewById(R.id.wheelview_year);
        mMonthWheel = (WheelView) findViewById(R.id.wheelview_month);
        mDayWheel = (WheelView) findViewById(R.id.wheelview_day);
        mHourWheel = (WheelView) findViewById(R.id.wheelview_hour);
        mMinutesWheel = (WheelView) findViewById(R.id.wheelview_minutes);

        WheelStyle mStyle = WheelStyleFractory.getMyStyle();
        // The month, hour, minute and day wheels get this cycling style, so scrolling past the
        // last entry wraps to the first.
        mStyle.isCycle = true;
        mStyle.sizeHorPadding = 0;
        mMonthWheel.setWheelStyle(mStyle);
        mMonthWheel.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // A new month can have a different number of days, so the day list is rebuilt.
                setDayWheelAdapter();
            }
        });

        mHourWheel.setWheelStyle(mStyle);
        mMinutesWheel.setWheelStyle(mStyle);
        mDayWheel.setWheelStyle(mStyle);
        mDayWheel.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Remembers the day so that a rebuild after a month or year change can keep it.
                mCurentDaySel = wheel.getCurrentItem();
            }
        });

        WheelStyle yearStyle = WheelStyleFractory.getMyStyle();
        // The year range is finite, so this wheel stops at its ends instead of wrapping.
        yearStyle.isCycle = false;
        mYearWheel.setWheelStyle(yearStyle);
        mYearWheel.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                setDayWheelAdapter();
            }
        });
        
        this.setOnItemSelectedListener(new OnItemSelectedListener() {
            
            @Override
            public void onItemSelected(int... pos) {
                // pos holds wheel indices in year, month, day, hour, minute order, and each is
                // mapped to its value. Calendar.set leaves the seconds and milliseconds of the
                // current time in place.
                Calendar calendar = Calendar.getInstance();
                calendar.set(mYears.get(pos[0]), mMonths.get(pos[1]), mDays.get(pos[2]), mHours.get(pos[3]), mMinutes.get(pos[4]));
                if(null != mOnDateTimeSelectListener) {
                    mOnDateTimeSelectListener.onSelectDate(calendar.getTime());
                }
            }
        });
    }

    @Override
    public void show() {
        // Order matters: the day wheel reads the current items of the year and month wheels, so
        // those adapters are set first.
        setYearWheelAdapter();
        setMonthWheelAdapter();
        setDayWheelAdapter();
        setHoursWheelAdapter();
        setMinutesWhellAdapter();
        super.show();
    }

    private void setMinutesWhellAdapter() {
        int minutes = Calendar.getInstance().get(Calendar.MINUTE);
        List<String> minutesData = new ArrayList<String>();
        int currentSec = 0;
        int count = 0;
        if (mDefaultMinutes > 0) {
            minutes = mDefaultMinutes;
        }
        // Minutes are offered in 5-minute steps from 00 to 55. The preselected step is the first i
        // with i-5 < minutes <= i, so 7 selects 10 (index 2) and 10 selects 10. Values 56 to 59
        // match no step and fall back to index 0.
        for (int i = 0; i < 60; i = i + 5) {

            if (minutes <= i && minutes > i - 5) {
                currentSec = count;
            }
            NumberFormat format = new DecimalFormat("00");
            minutesData.add(format.format(i));
            mMinutes.add(i);
            count++;
        }

        mMinutesDataAdapter = new DataPickerAdapter(minutesData);
        mMinutesWheel.setAdapter(mMinutesDataAdapter);
        mMinutesWheel.setCurrentItem(currentSec);
        mDefaultMinutes = -1;
    }

    private void setHoursWheelAdapter() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        List<String> hoursData = new ArrayList<String>();
        // The hour index equals the hour, since entries run from 0 to 23; a default of 0 falls
        // back to the current hour.
        int currentSec = hour;
        if (mDefaultHours > 0) {
            currentSec = mDefaultHours;
        }

        for (int i = 0; i < 24; i++) {
            NumberFormat format = new DecimalFormat("00");
            hoursData.add(format.format(i));
            mHours.add(i);
        }
        mHourDataAdapter = new DataPickerAdapter(hoursData);
        mHourWheel.setAdapter(mHourDataAdapter);
        mHourWheel.setCurrentItem(currentSec);
        mDefaultHours = -1;
    }

    private void setMonthWheelAdapter() {
        int month = Calendar.getInstance().get(Calendar.MONTH);
        List<String> months = new ArrayList<String>();
        mMonths.clear();
        for (int i = 0; i < 12; i++) {
            months.add((i + 1) + "月");
            mMonths.add(i);
            // mDefaultMonth is 1-based: 3 selects index 2, shown as 3月.
            if (mDefaultMonth > 0 && i == mDefaultMonth - 1) {
                month = i;
            }
        }
        mMonthDataAdapter = new DataPickerAdapter(months);
        mMonthWheel.setAdapter(mMonthDataAdapter);
        mMonthWheel.setCurrentItem(month);
        mDefaultMonth = -1;
    }

    private void setDayWheelAdapter() {
        // Recovers the selected year from the year index by undoing the range start. In MIDDLE
        // mode with a count of 10, the list starts five years back, so index 7 is the current year
        // plus 2. BEFORE subtracts the whole count and AFTER subtracts nothing.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        year = year + mYearWheel.getCurrentItem() - (mCurrentType == YEAR_TYPE_BEFORE ? mYearCount
                : mCurrentType == YEAR_TYPE_AFTER ? 0 : mYearCount / 2);
        int month = mMonthWheel.getCurrentItem();
        int day = Calendar.getInstance().get(Calendar.DATE);
        List<String> days = new ArrayList<String>();
        mDays.clear();
        // The list holds as many days as the chosen month has, for example 29 for February in a
        // leap year.
        for (int i = 0; i < getMonthDays(year, month + 1); i++) {
            days.add((i + 1) + "日");
            mDays.add(i+1);
        }
        mDaysDataAdapter = new DataPickerAdapter(days);
        mDayWheel.setAdapter(mDaysDataAdapter);
        // Priority for the selection: a one-shot default day first, then the remembered day, then
        // today's date. An index past the new month's end, such as the 31st when moving to a
        // 30-day month, falls back to the 1st.
        if (mDefaultDay > 0) {
            mCurentDaySel = mDefaultDay - 1;
        }
        if (mCurentDaySel < 0) {
            mCurentDaySel = day - 1;
        }
        if (mCurentDaySel >= days.size()) {
            mCurentDaySel = 0;
        }
        mDayWheel.setCurrentItem(mCurentDaySel);
        mDefaultDay = -1;
    }

    /**
     * Days in month m (1 to 12) of year y, using the Gregorian leap rule: divisible by 4 and not
     * by 100, unless divisible by 400. So 2000 gives February 29 days and 1900 gives 28.
     */
    private int getMonthDays(int y, int m) {
        int[] day = new int[] {
                31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31
        };
        int d;
        if (2 == m) {
            if (((0 == y % 4) && ((0 != y % 100) || (0 == y % 400)))) {
                d = 29;
            } else {
                d = 28;
            }
        } else {
            d = day[m - 1];
        }
        return d;
    }

    private void setYearWheelAdapter() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        List<String> years = new ArrayList<String>();
        // start and end are both included, so the list has end - start + 1 years.
        int start = year - mYearCount / 2;
        int end = year + mYearCount / 2;
        if (mCurrentType == YEAR_TYPE_MIDDLE) {
            start = year - mYearCount / 2;
            end = year + mYearCount / 2;
        } else if (mCurrentType == YEAR_TYPE_BEFORE) {
            start = year - mYearCount;
            end = year;
        } else if (mCurrentType == YEAR_TYPE_AFTER) {
            start = year;
            end = year + mYearCount;
        }
        int count = 0;
        if (mDefaultYear > 0) {
            year = mDefaultYear;
        }

        // The selected index counts the listed years below the target, which lands on the target
        // year when it is inside the range; a target before start gives index 0.
        for (int i = start; i <= end; i++) {
            years.add(String.valueOf(i));
            mYears.add(i);
            if (i < year) {
                count++;
            }

        }
        mYearDataAdapter = new DataPickerAdapter(years);
        mYearWheel.setAdapter(mYearDataAdapter);
        mYearWheel.setCurrentItem(count);
        mDefaultYear = -1;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_cancel:
                this.dismiss();
                break;
            case R.id.btn_confirm:
                if (mListener != null) {
                    // Sends wheel indices, not values, in the year, month, day, hour, minute order
                    // that onItemSelected in initView expects.
                    mListener.onItemSelected(mYearWheel.getCurrentItem(), mMonthWheel.getCurrentItem(),
                                             mDayWheel.getCurrentItem(), mHourWheel.getCurrentItem(),
                                             mMinutesWheel.getCurrentItem());
                }
                this.dismiss();
                break;

        }

    }

    /**
     * Wheel adapter over display strings: it measures each item's length with
     * StringUtil.getStringWordLength and returns items unchanged.
     */
    private static class DataPickerAdapter extends PickerAdapter<String> {

        public DataPickerAdapter(List<String> mList) {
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

    /**
     * Receives the confirmed moment; it is called only when a listener has been set.
     */
    public interface OnDateTimeSelectListener {

        public void onSelectDate(Date date);
    }
}
