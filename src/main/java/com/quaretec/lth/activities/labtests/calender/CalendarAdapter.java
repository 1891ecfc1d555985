package com.quaretec.lth.activities.labtests.calender;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaretec.lth.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * A month grid for a GridView of 7 columns: six weeks from the Sunday on or before the 1st, so the
 * first row can hold days of the previous month and the last rows days of the next. day_string has
 * the date of each cell as "yyyy-MM-dd". A day can be picked when it is today or later and falls on
 * one of the lab's working days (fromDay to toDay, e.g. "MONDAY" to "SATURDAY"); others are greyed.
 * The GregorianCalendar given is the one shown: callers move it to another month and call
 * refreshDays().
 */
public class CalendarAdapter extends BaseAdapter {

    private static final int CELLS = 42;
    private static final List<String> DAY_NAMES = Arrays.asList(
            "SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY");

    /** The date of each grid cell, "yyyy-MM-dd". */
    public static List<String> day_string = new ArrayList<>();

    private final Context mContext;
    private final GregorianCalendar month;
    private final int fromDay;
    private final int toDay;
    private final List<Boolean> selectable = new ArrayList<>();
    private final List<Boolean> inMonth = new ArrayList<>();
    private final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private View previousView;
    private int selectedPosition = -1;

    public CalendarAdapter(Context context, GregorianCalendar month, String fromDay, String toDay) {
        this.mContext = context;
        this.month = month;
        this.fromDay = DAY_NAMES.indexOf(fromDay == null ? "" : fromDay.trim().toUpperCase(Locale.US));
        this.toDay = DAY_NAMES.indexOf(toDay == null ? "" : toDay.trim().toUpperCase(Locale.US));
        refreshDays();
    }

    /**
     * Rebuilds the cells for the month the calendar now shows.
     */
    public void refreshDays() {
        day_string = new ArrayList<>();
        selectable.clear();
        inMonth.clear();
        selectedPosition = -1;
        Calendar today = Calendar.getInstance();
        String todayText = df.format(today.getTime());
        GregorianCalendar day = new GregorianCalendar(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1);
        day.add(Calendar.DAY_OF_MONTH, -(day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        for (int i = 0; i < CELLS; i++) {
            String text = df.format(day.getTime());
            day_string.add(text);
            inMonth.add(day.get(Calendar.MONTH) == month.get(Calendar.MONTH));
            selectable.add(text.compareTo(todayText) >= 0 && isWorkingDay(day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    private boolean isWorkingDay(int dayIndex) {
        if (fromDay < 0 || toDay < 0) {
            return true;
        }
        if (fromDay <= toDay) {
            return dayIndex >= fromDay && dayIndex <= toDay;
        }
        return dayIndex >= fromDay || dayIndex <= toDay;
    }

    /**
     * Marks the tapped cell as the chosen one.
     */
    public View setSelected(View view, int position) {
        if (previousView != null) {
            previousView.setBackgroundResource(R.drawable.calendar_cel_bg);
        }
        view.setBackgroundResource(R.drawable.calendar_cel_selected_bg);
        previousView = view;
        selectedPosition = position;
        return view;
    }

    @Override
    public int getCount() {
        return day_string.size();
    }

    @Override
    public Object getItem(int position) {
        return day_string.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return selectable.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.calendar_item, parent, false);
        }
        TextView dayView = (TextView) v.findViewById(R.id.calendar_day);
        String[] parts = day_string.get(position).split("-");
        dayView.setText(parts[2].replaceFirst("^0", ""));
        if (!selectable.get(position)) {
            dayView.setTextColor(Color.parseColor("#BDBDBD"));
        } else if (!inMonth.get(position)) {
            dayView.setTextColor(Color.parseColor("#78909C"));
        } else {
            dayView.setTextColor(Color.parseColor("#212121"));
        }
        v.setBackgroundResource(position == selectedPosition ? R.drawable.calendar_cel_selected_bg : R.drawable.calendar_cel_bg);
        return v;
    }
}
