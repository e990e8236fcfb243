/*
 * Pops up year, month and day wheels set to today. Changing the year or month rebuilds the day
 * wheel to that month's length. The submit view turns the three positions into a Date through
 * month(), reports it to the listener and then dismisses.
 */
package com.dm.facheba.wheel;

import android.content.Context;
import android.view.View;

import com.dm.facheba.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Pop-up date picker: year, month and day wheels starting at today; "确定" hands the date
 * (midnight of that day) to the OnTimeSelectListener.
 */
public class TimePickerView extends BasePickerView {
    /**
     * A year's wheel position is the year minus START_YEAR: 1990..2100 gives 111 positions.
     */
    private static final int START_YEAR = 1990;
    private static final int END_YEAR = 2100;

    /** The wheels shown; this picker offers year, month and day. */
    public enum Type {
        YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final WheelView wvYear;
    private final WheelView wvMonth;
    private final WheelView wvDay;
    private OnTimeSelectListener timeSelectListener;

    public TimePickerView(Context context, Type type) {
        super(context, R.layout.pickerview_time);
        wvYear = (WheelView) contentContainer.findViewById(R.id.pickerview_year);
        wvMonth = (WheelView) contentContainer.findViewById(R.id.pickerview_month);
        wvDay = (WheelView) contentContainer.findViewById(R.id.pickerview_day);
        wvYear.setLabel("年");
        wvMonth.setLabel("月");
        wvDay.setLabel("日");
        wvYear.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
        wvMonth.setAdapter(new NumericWheelAdapter(1, 12));
        Calendar now = Calendar.getInstance();
        wvYear.setCurrentItem(now.get(Calendar.YEAR) - START_YEAR);
        // Calendar.MONTH counts from 0, matching month wheel positions 0..11.
        wvMonth.setCurrentItem(now.get(Calendar.MONTH));
        // The day wheel has no adapter until updateDays() runs, so the day position must be set
        // after it, or it would be clamped to 0.
        updateDays();
        wvDay.setCurrentItem(now.get(Calendar.DAY_OF_MONTH) - 1);
        // Both the year and month wheels use this listener, since either can change the month's
        // length, e.g. February 2024 has 29 days and February 2023 has 28.
        OnItemSelectedListener monthChanged = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                updateDays();
            }
        };
        wvYear.setOnItemSelectedListener(monthChanged);
        wvMonth.setOnItemSelectedListener(monthChanged);
        contentContainer.findViewById(R.id.pickerview_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timeSelectListener != null) {
                    Calendar date = month();
                    // Day position 0 is the 1st.
                    date.set(Calendar.DAY_OF_MONTH, wvDay.getCurrentItem() + 1);
                    timeSelectListener.onTimeSelect(date.getTime());
                }
                dismiss();
            }
        });
    }

    /** The first day (00:00) of the chosen month. */
    private Calendar month() {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the time fields so the Date lands on midnight.
        c.clear();
        c.set(START_YEAR + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), 1);
        return c;
    }

    /** Gives the day wheel as many days as the chosen month has (keeping the day when it fits). */
    private void updateDays() {
        // Read before setAdapter, which clamps the old position: the 31st (position 30) becomes
        // the 30th (position 29) on a switch to April.
        int day = wvDay.getCurrentItem();
        wvDay.setAdapter(new NumericWheelAdapter(1, month().getActualMaximum(Calendar.DAY_OF_MONTH)));
        wvDay.setCurrentItem(day);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
        this.timeSelectListener = timeSelectListener;
    }
}
