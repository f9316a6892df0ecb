package com.wefika.calendar.manager;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the state of a calendar: the shown month (or week), the selected day,
 * the ordered days and the bounds [minDate, maxDate] navigation may not leave.
 * Weeks start on Monday.
 */
public class CalendarManager {

    public enum State {
        MONTH,
        WEEK
    }

    public interface OnChangeListener {
        void onChange();
    }

    private State mState;
    private LocalDate mSelected;
    private final LocalDate mMinDate;
    private final LocalDate mMaxDate;
    /** First day of the shown period: the 1st of the month, or the Monday of the week. */
    private LocalDate mFrom;
    private List<LocalDate> mOrderedDates = new ArrayList<>();
    private OnChangeListener mOnChangeListener;

    public CalendarManager(LocalDate selected, State state, LocalDate minDate, LocalDate maxDate) {
        mSelected = selected;
        mState = state;
        mMinDate = minDate;
        mMaxDate = maxDate;
        mFrom = periodStart(selected);
    }

    public void setOnChangeListener(OnChangeListener listener) {
        mOnChangeListener = listener;
    }

    /** Selects the day and shows the month (or week) holding it. */
    public void selectDay(LocalDate date) {
        mSelected = date;
        mFrom = periodStart(date);
        notifyChange();
    }

    public void setOrderedDate(List<LocalDate> orderedDates) {
        mOrderedDates = new ArrayList<>(orderedDates);
        notifyChange();
    }

    public LocalDate getSelectedDay() {
        return mSelected;
    }

    public boolean isSelected(LocalDate date) {
        return date.equals(mSelected);
    }

    public boolean isOrdered(LocalDate date) {
        return mOrderedDates.contains(date);
    }

    public boolean isInRange(LocalDate date) {
        return !date.isBefore(mMinDate) && !date.isAfter(mMaxDate);
    }

    public State getState() {
        return mState;
    }

    /** First day of the shown month or week. */
    public LocalDate getFrom() {
        return mFrom;
    }

    /** Last day of the shown month or week. */
    public LocalDate getTo() {
        if (mState == State.MONTH) {
            return mFrom.plusMonths(1).minusDays(1);
        }
        return mFrom.plusWeeks(1).minusDays(1);
    }

    public boolean hasPrev() {
        return !mMinDate.isAfter(mFrom.minusDays(1));
    }

    public boolean hasNext() {
        return !mMaxDate.isBefore(getTo().plusDays(1));
    }

    public boolean prev() {
        if (!hasPrev()) {
            return false;
        }
        mFrom = mState == State.MONTH ? mFrom.minusMonths(1) : mFrom.minusWeeks(1);
        notifyChange();
        return true;
    }

    public boolean next() {
        if (!hasNext()) {
            return false;
        }
        mFrom = mState == State.MONTH ? mFrom.plusMonths(1) : mFrom.plusWeeks(1);
        notifyChange();
        return true;
    }

    /** Switches between month and week, keeping the selected day in view when it is shown. */
    public void toggleView() {
        LocalDate anchor = isShown(mSelected) ? mSelected : mFrom;
        mState = mState == State.MONTH ? State.WEEK : State.MONTH;
        mFrom = periodStart(anchor);
        notifyChange();
    }

    private boolean isShown(LocalDate date) {
        return !date.isBefore(mFrom) && !date.isAfter(getTo());
    }

    private LocalDate periodStart(LocalDate date) {
        if (mState == State.MONTH) {
            return date.withDayOfMonth(1);
        }
        return date.withDayOfWeek(DateTimeConstants.MONDAY);
    }

    private void notifyChange() {
        if (mOnChangeListener != null) {
            mOnChangeListener.onChange();
        }
    }
}
