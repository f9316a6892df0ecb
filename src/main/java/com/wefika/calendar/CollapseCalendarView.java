/*
 * Builds its fixed parts once in the constructor and redraws the week rows from a CalendarManager
 * on every change. init must be called before use: it subscribes to the manager and draws the
 * first time, and clicks and redraws all read mManager. Taps on prev or next move the manager's
 * period, and its change listener redraws. A day tap selects the day in the manager and then calls
 * the listener. Every touch also goes to ResizeManager, which can switch between month and week;
 * subclasses change only how enabled days are styled, through styleDay.
 */
package com.wefika.calendar;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wefika.calendar.manager.CalendarManager;
import com.wefika.calendar.manager.ResizeManager;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

/**
 * A month (or week) calendar: a header with the previous/next buttons and the month,
 * the weekday names, and a row per week. Each day is a TextView showing its number and
 * tagged with its LocalDate; tapping one selects it and tells the listener.
 */
public class CollapseCalendarView extends LinearLayout implements View.OnClickListener {

    public interface OnDateSelect {
        void onDateSelected(LocalDate date);
    }

    private CalendarManager mManager;
    private final ResizeManager mResizeManager;
    private OnDateSelect mListener;

    private final TextView mTitleView;
    private final TextView mSelectionTitleView;
    private final ImageButton mPrev;
    private final ImageButton mNext;
    private final LinearLayout mDaysView;
    private final LinearLayout mWeeksView;
    private final LayoutInflater mInflater;

    public CollapseCalendarView(Context context) {
        this(context, null);
    }

    public CollapseCalendarView(Context context, AttributeSet attrs) {
        // Uses the calendarViewStyle theme attribute as the default style.
        this(context, attrs, R.attr.calendarViewStyle);
    }

    public CollapseCalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.calendar_layout, this, true);

        mTitleView = (TextView) findViewById(R.id.title);
        mSelectionTitleView = (TextView) findViewById(R.id.selection_title);
        mPrev = (ImageButton) findViewById(R.id.prev);
        mNext = (ImageButton) findViewById(R.id.next);
        mDaysView = (LinearLayout) findViewById(R.id.days);
        mWeeksView = (LinearLayout) findViewById(R.id.weeks);

        // Hidden from the start; nothing in this class shows it again.
        mSelectionTitleView.setVisibility(GONE);
        mPrev.setOnClickListener(this);
        mNext.setOnClickListener(this);
        // Day names do not depend on the shown period, so they are built once rather than on every
        // redraw.
        populateDayNames();

        // ResizeManager reads this view's manager on each fling and ignores the fling while it is
        // null, so swipes do nothing until init.
        mResizeManager = new ResizeManager(this);
    }

    public void init(CalendarManager manager) {
        mManager = manager;
        mManager.setOnChangeListener(new CalendarManager.OnChangeListener() {
            @Override
            public void onChange() {
                // Every manager change (navigation, selection, toggling, ordered dates) rebuilds
                // all rows.
                populateLayout();
            }
        });
        populateLayout();
    }

    public CalendarManager getManager() {
        return mManager;
    }

    public ResizeManager getResizeManager() {
        return mResizeManager;
    }

    public void setListener(OnDateSelect listener) {
        mListener = listener;
    }

    /**
     * For callers that need a redraw without a manager change.
     */
    public void rePopulateLayout() {
        populateLayout();
    }

    @Override
    public void onClick(View v) {
        if (v == mPrev) {
            mManager.prev();
        } else if (v == mNext) {
            mManager.next();
        } else {
            // Only in-range days get this listener, and each carries its LocalDate tag, so the
            // cast holds.
            LocalDate date = (LocalDate) v.getTag();
            // selectDay already redraws through the change listener before the listener hears of
            // the date.
            mManager.selectDay(date);
            if (mListener != null) {
                mListener.onDateSelected(date);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event reaches the resize manager before the children, so a swipe that starts on a
        // day cell still counts. The result is ignored, so the children still get the event too.
        mResizeManager.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true while collapsing is allowed keeps the later events of a gesture coming to
        // this view, even when no child took the down event.
        return mResizeManager.isCollapsable() || super.onTouchEvent(event);
    }

    private void populateDayNames() {
        // The Monday of the current week is the base, so the names run Monday to Sunday like the
        // rows, in the device's locale.
        LocalDate day = LocalDate.now().withDayOfWeek(DateTimeConstants.MONDAY);
        for (int i = 0; i < 7; i++) {
            TextView name = new TextView(getContext());
            // Zero width with weight 1 gives each of the seven names an equal column.
            name.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            name.setGravity(Gravity.CENTER);
            name.setTextColor(ContextCompat.getColor(getContext(), R.color.text_light));
            name.setText(day.plusDays(i).dayOfWeek().getAsShortText());
            mDaysView.addView(name);
        }
    }

    private void populateLayout() {
        LocalDate from = mManager.getFrom();
        LocalDate to = mManager.getTo();
        LocalDate selected = mManager.getSelectedDay();

        LocalDate titleMonth = from;
        // In week mode the title follows the selected day when it lies in the shown week. For
        // example, a week from the 29th to the 4th with the 4th selected shows the later month.
        // Otherwise the title shows the month of from.
        if (mManager.getState() == CalendarManager.State.WEEK
                && selected != null && !selected.isBefore(from) && !selected.isAfter(to)) {
            titleMonth = selected;
        }
        mTitleView.setText(titleMonth.toString("MMMM yyyy"));
        mPrev.setEnabled(mManager.hasPrev());
        mNext.setEnabled(mManager.hasNext());

        mWeeksView.removeAllViews();
        // Rows start on the Monday on or before from and go on while that Monday is not after to.
        // For example, a month starting on a Wednesday gets a first row whose Monday and Tuesday
        // are empty cells. In week mode from is a Monday and to a Sunday, so no cell is blank.
        LocalDate weekStart = from.withDayOfWeek(DateTimeConstants.MONDAY);
        while (!weekStart.isAfter(to)) {
            LinearLayout week = (LinearLayout) mInflater.inflate(R.layout.week_layout, mWeeksView, false);
            for (int i = 0; i < 7; i++) {
                LocalDate date = weekStart.plusDays(i);
                TextView day = (TextView) mInflater.inflate(R.layout.day_layout, week, false);
                if (date.isBefore(from) || date.isAfter(to)) {
                    // a day of the next or previous month: an empty cell
                    day.setBackgroundResource(0);
                    // Blank cells get neither a tag nor a listener, so onClick only ever sees
                    // tagged days.
                    day.setClickable(false);
                } else {
                    day.setText(String.valueOf(date.getDayOfMonth()));
                    day.setTag(date);
                    // Days outside the manager's min/max bounds show their number greyed and get
                    // no listener, so they cannot be selected.
                    if (mManager.isInRange(date)) {
                        styleDay(day, date);
                        day.setOnClickListener(this);
                    } else {
                        day.setEnabled(false);
                        day.setTextColor(ContextCompat.getColor(getContext(), R.color.text_super_light));
                    }
                }
                week.addView(day);
            }
            mWeeksView.addView(week);
            weekStart = weekStart.plusWeeks(1);
        }
    }

    /** Marks the selected day, the ordered days and today. */
    protected void styleDay(TextView day, LocalDate date) {
        // The order sets the priority: a selected day that is also ordered looks selected, and
        // today is marked only when it is neither.
        if (mManager.isSelected(date)) {
            day.setBackgroundResource(R.drawable.bg_btn_calendar);
            day.setActivated(true);
            setFilledText(day);
        } else if (mManager.isOrdered(date)) {
            day.setBackgroundResource(R.drawable.bg_btn_calendar_activated_ordered_date);
            setFilledText(day);
        } else if (date.equals(LocalDate.now())) {
            day.setBackgroundResource(R.drawable.bg_btn_calendar_activated_current_date);
            setFilledText(day);
        } else {
            day.setBackgroundResource(R.drawable.bg_btn_calendar);
            day.setActivated(false);
        }
    }

    /**
     * Shared with the subclass's styling, so every filled background uses the same text colour.
     */
    protected void setFilledText(TextView day) {
        day.setTextColor(ContextCompat.getColor(getContext(), R.color.colorCalBg));
    }
}
