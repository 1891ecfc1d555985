/*
 * Builds a month calendar from plain views. init lays out a header with previous and next buttons
 * around the month title, a Sunday-to-Saturday row of letters and an empty grid, then draws the
 * current month. updateCalendar redraws the grid from mMonth and the event days. Event days are
 * kept as "yyyyMMdd" strings, so a match ignores the time of day. The buttons move mMonth and
 * redraw with the marks kept, and a long press on any cell hands its date to the EventHandler if
 * one is set.
 */
package com.quaretec.lth.app;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

/**
 * A month grid of day cells with buttons for the previous and next month. The event days (the
 * doctor's available days) are marked (and activated); a long press on a day calls the EventHandler.
 */
public class CalendarView extends LinearLayout {

    public interface EventHandler {
        void onDayLongPress(Date date);
    }

    /**
     * The shown month. Only its year and month matter, because drawing starts from a copy set to
     * the 1st.
     */
    private final Calendar mMonth = Calendar.getInstance();
    /**
     * Day key for event matching and for cell tags. A fixed locale keeps the keys independent of
     * the device locale.
     */
    private final SimpleDateFormat mDayFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
    private HashSet<String> mEventDays = new HashSet<>();
    private EventHandler mEventHandler;
    private TextView mTitle;
    private LinearLayout mGrid;

    public CalendarView(Context context) {
        super(context);
        init();
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(getContext());
        Button previous = new Button(getContext());
        previous.setText("<");
        previous.setTag("previous");
        mTitle = new TextView(getContext());
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setTypeface(Typeface.DEFAULT_BOLD);
        Button next = new Button(getContext());
        next.setText(">");
        next.setTag("next");
        header.addView(previous);
        header.addView(mTitle, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        header.addView(next);
        addView(header);
        LinearLayout weekDays = new LinearLayout(getContext());
        for (String name : new String[]{"S", "M", "T", "W", "T", "F", "S"}) {
            TextView weekDay = new TextView(getContext());
            weekDay.setGravity(Gravity.CENTER);
            weekDay.setText(name);
            weekDays.addView(weekDay, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(weekDays);
        mGrid = new LinearLayout(getContext());
        mGrid.setOrientation(VERTICAL);
        addView(mGrid);
        // Both buttons share this listener and are told apart by their tags. Calendar.add rolls
        // the year, so "next" from December shows January of the next year.
        OnClickListener monthChange = new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMonth.add(Calendar.MONTH, "next".equals(v.getTag()) ? 1 : -1);
                // Passing null keeps the marks set by the last call that passed events.
                updateCalendar(null);
            }
        };
        previous.setOnClickListener(monthChange);
        next.setOnClickListener(monthChange);
        updateCalendar(null);
    }

    public void setEventHandler(EventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    /**
     * Draws the shown month, marking the given event days (null keeps the days marked before).
     */
    public void updateCalendar(HashSet<Date> events) {
        if (events != null) {
            // A fresh set replaces the old marks, so an empty set clears them all.
            mEventDays = new HashSet<>();
            for (Date event : events) {
                mEventDays.add(mDayFormat.format(event));
            }
        }
        mTitle.setText(new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(mMonth.getTime()));
        mGrid.removeAllViews();
        // The clone lets the grid walk without moving mMonth. The time is zeroed so that each
        // cell's Date is midnight of its day.
        Calendar day = (Calendar) mMonth.clone();
        day.set(Calendar.DAY_OF_MONTH, 1);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so this steps back to the Sunday on or
        // before the 1st. For example, a month starting on a Wednesday (4) steps back 3 days into
        // the previous month.
        day.add(Calendar.DAY_OF_MONTH, 1 - day.get(Calendar.DAY_OF_WEEK));
        // Six rows of seven always reach past the month's end: the 1st sits at most 6 cells in,
        // and 6 + 31 = 37 fits in 42 cells. The trailing cells show the next month.
        for (int week = 0; week < 6; week++) {
            LinearLayout row = new LinearLayout(getContext());
            for (int i = 0; i < 7; i++) {
                // Kept final so the long-press listener holds this cell's date while day moves on.
                final Date date = day.getTime();
                TextView cell = new TextView(getContext());
                cell.setGravity(Gravity.CENTER);
                cell.setPadding(0, 12, 0, 12);
                cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
                cell.setTag(mDayFormat.format(date));
                // Event days get the green look whatever month they fall in. Other cells are black
                // inside the shown month and light grey outside it.
                if (mEventDays.contains(mDayFormat.format(date))) {
                    cell.setActivated(true);
                    cell.setTypeface(Typeface.DEFAULT_BOLD);
                    cell.setTextColor(Color.WHITE);
                    cell.setBackgroundColor(Color.rgb(67, 160, 71));
                } else {
                    cell.setTextColor(day.get(Calendar.MONTH) == mMonth.get(Calendar.MONTH) ? Color.BLACK : Color.LTGRAY);
                }
                cell.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (mEventHandler != null) {
                            mEventHandler.onDayLongPress(date);
                        }
                        // Returns true even when no handler is set, so the long press is always
                        // consumed.
                        return true;
                    }
                });
                row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            mGrid.addView(row);
        }
    }
}
