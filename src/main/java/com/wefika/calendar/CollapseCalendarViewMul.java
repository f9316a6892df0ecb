package com.wefika.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import org.joda.time.LocalDate;

/**
 * The calendar on which several days are picked: the picked days are the manager's
 * ordered days, the last tapped day is ringed when it is not picked.
 */
public class CollapseCalendarViewMul extends CollapseCalendarView {

    public CollapseCalendarViewMul(Context context) {
        super(context);
    }

    public CollapseCalendarViewMul(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollapseCalendarViewMul(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void styleDay(TextView day, LocalDate date) {
        if (getManager().isOrdered(date)) {
            day.setBackgroundResource(R.drawable.bg_btn_calendar_activated_ordered_date_mul);
            setFilledText(day);
        } else if (getManager().isSelected(date)) {
            day.setBackgroundResource(R.drawable.bg_btn_calendar_mulwhite);
            day.setActivated(true);
        } else if (date.equals(LocalDate.now())) {
            day.setBackgroundResource(R.drawable.bg_btn_calendar_activated_current_date_mul);
            setFilledText(day);
        } else {
            day.setBackgroundResource(R.drawable.bg_btn_calendar_mul);
            day.setActivated(false);
        }
    }
}
