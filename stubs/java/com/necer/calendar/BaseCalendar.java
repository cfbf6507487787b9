// Stand-in for NCalendar (not the real library): a row of days between a start and an end date; tapping a day selects it.
package com.necer.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.necer.enumeration.SelectedModel;
import com.necer.listener.OnCalendarChangedListener;

import org.joda.time.LocalDate;

/**
 * Shows the days of the page that holds the selected date. setDateInterval bounds the dates and
 * selects the initial one, which is reported to the listener as every later selection is.
 */
public abstract class BaseCalendar extends LinearLayout {

    private SelectedModel selectedModel = SelectedModel.SINGLE_SELECTED;
    private OnCalendarChangedListener onCalendarChangedListener;
    private LocalDate startDate;
    private LocalDate endDate;
    private LocalDate selectedDate;

    public BaseCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** The first day of the page that holds the given date. */
    protected abstract LocalDate getPageStart(LocalDate date);

    protected abstract int getPageDays();

    public void setSelectedMode(SelectedModel selectedModel) {
        this.selectedModel = selectedModel;
    }

    public void setOnCalendarChangedListener(OnCalendarChangedListener listener) {
        this.onCalendarChangedListener = listener;
    }

    /** The initial date is reported once the calendar's owner has finished setting it up (posted). */
    public void setDateInterval(String startFormatDate, String endFormatDate, String formatInitializeDate) {
        startDate = new LocalDate(startFormatDate);
        endDate = new LocalDate(endFormatDate);
        selectedDate = new LocalDate(formatInitializeDate);
        showPage();
        post(new Runnable() {
            @Override
            public void run() {
                select(selectedDate);
            }
        });
    }

    /** Selects the same day of the previous page. */
    public void toLastPager() {
        select(selectedDate.minusDays(getPageDays()));
    }

    /** Selects the same day of the next page. */
    public void toNextPager() {
        select(selectedDate.plusDays(getPageDays()));
    }

    public void toToday() {
        select(new LocalDate());
    }

    private void select(LocalDate date) {
        if (date.isBefore(startDate) || date.isAfter(endDate)) {
            return;
        }
        selectedDate = date;
        showPage();
        if (onCalendarChangedListener != null) {
            onCalendarChangedListener.onCalendarChange(this, date.getYear(), date.getMonthOfYear(), date);
        }
    }

    private void showPage() {
        removeAllViews();
        LocalDate day = getPageStart(selectedDate);
        for (int i = 0; i < getPageDays(); i++, day = day.plusDays(1)) {
            final LocalDate date = day;
            TextView dayView = new TextView(getContext());
            dayView.setGravity(Gravity.CENTER);
            dayView.setText(String.valueOf(date.getDayOfMonth()));
            boolean inRange = !date.isBefore(startDate) && !date.isAfter(endDate);
            boolean selected = date.equals(selectedDate) && selectedModel != SelectedModel.SINGLE_UNSELECTED;
            dayView.setTextColor(selected ? 0xFFFFFFFF : inRange ? 0xFF333333 : 0xFFC8C8C8);
            dayView.setBackgroundColor(selected ? 0xFF0780EC : 0x00000000);
            dayView.setTag(date.toString());
            dayView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(date);
                }
            });
            addView(dayView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }
}
