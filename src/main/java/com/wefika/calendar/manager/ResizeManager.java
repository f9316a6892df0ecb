package com.wefika.calendar.manager;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.wefika.calendar.CollapseCalendarView;

/**
 * Collapses the calendar to a week on a swipe up and expands it to the month on a swipe down,
 * unless collapsing is turned off.
 */
public class ResizeManager {

    private final CollapseCalendarView mCalendarView;
    private final GestureDetector mGestureDetector;
    private boolean mIsCollapsable = true;

    public ResizeManager(CollapseCalendarView calendarView) {
        mCalendarView = calendarView;
        mGestureDetector = new GestureDetector(calendarView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return onVerticalFling(velocityX, velocityY);
            }
        });
    }

    public void setIsCollapsable(boolean isCollapsable) {
        mIsCollapsable = isCollapsable;
    }

    public boolean isCollapsable() {
        return mIsCollapsable;
    }

    /** Fed every touch event of the calendar view; returns true when it handled a swipe. */
    public boolean onTouchEvent(MotionEvent event) {
        return mIsCollapsable && mGestureDetector.onTouchEvent(event);
    }

    private boolean onVerticalFling(float velocityX, float velocityY) {
        CalendarManager manager = mCalendarView.getManager();
        if (manager == null || Math.abs(velocityY) <= Math.abs(velocityX)) {
            return false;
        }
        CalendarManager.State state = manager.getState();
        if ((velocityY < 0 && state == CalendarManager.State.MONTH)
                || (velocityY > 0 && state == CalendarManager.State.WEEK)) {
            manager.toggleView();
            return true;
        }
        return false;
    }
}
