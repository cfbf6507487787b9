// Stand-in for NCalendar (not the real library): a week row, Monday to Sunday.
package com.necer.calendar;

import android.content.Context;
import android.util.AttributeSet;

import org.joda.time.LocalDate;

public class WeekCalendar extends BaseCalendar {

    public WeekCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected LocalDate getPageStart(LocalDate date) {
        return date.minusDays(date.getDayOfWeek() - 1);
    }

    @Override
    protected int getPageDays() {
        return 7;
    }
}
