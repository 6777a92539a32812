/*
 * Custom LinearLayout showing a month title, seven weekday labels and a 42-cell date grid for
 * currentMonth, with previous and next buttons that move the month by one and rebuild the grid.
 * updateCalendar starts the grid at the week holding day 1, following the app's first-day-of-week
 * setting, then builds a new CalendarGridAdapter each time and pushes the stored entries and style
 * into it. Tapping a cell opens EntryListActivity with that date's milliseconds. The constructor
 * must inflate the views before updateCalendar runs, because it writes to the labels, title and
 * grid.
 */
package app.ui.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblario.diary.activities.EntryListActivity;
import com.oblario.diary.database.entity.DiaryEntry;
import com.tpc.diamond.lock.secret.diary.R;

import app.util.AppSettings;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 *  Calendar view to show dates in grid form
 *
 */

public class CalendarView extends LinearLayout {
    //region ======================================Local variable

    private Context context;

    private GridView dayGrid;
    private ArrayList<TextView> dayLabels;
    private TextView currentDateText;
    private ImageView previousButton, nextButton;
    private Calendar today;

    /**
     * Mutated in place by the month buttons; its time of day is copied into every date the grid
     * builds.
     */
    private Calendar currentMonth = Calendar.getInstance(Locale.ENGLISH);;
    private CalendarGridAdapter adapter;
    /**
     * Used both as the weekday label width and as each grid cell's side, so the labels line up
     * over the columns.
     */
    private int cellSize = 0;
    private Typeface typeface;
    private int textColor;

    /**
     * Kept here so that each new adapter from updateCalendar is given the latest entries.
     */
    List<DiaryEntry> entries;
    //endregion

    public CalendarView(Context context, int cellSize) {
        super(context);

        this.context = context;
        this.cellSize = cellSize;
        entries = new ArrayList<>();

        inflateViews();

        // Captured once, so the today highlight does not move forward while this view exists.
        today = Calendar.getInstance();

        updateCalendar();

        setUpPreviousButton();
        setUpNextButton();

        setUpGridClick();
    }

    //region ======================================Initialization
    private void inflateViews(){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated layout to this view.
        View view = inflater.inflate(R.layout.layout_custom_calendar_view, this);

        previousButton  = view.findViewById(R.id.previous_month);
        nextButton      = view.findViewById(R.id.next_month);
        currentDateText = view.findViewById(R.id.display_current_date);
        dayGrid         = view.findViewById(R.id.calendar_grid);

        LinearLayout.LayoutParams dayParams = new LinearLayout.LayoutParams(cellSize, LinearLayout.LayoutParams.WRAP_CONTENT);

        dayLabels = new ArrayList<>();
        dayLabels.add(view.findViewById(R.id.day_in_week_1));
        dayLabels.add(view.findViewById(R.id.day_in_week_2));
        dayLabels.add(view.findViewById(R.id.day_in_week_3));
        dayLabels.add(view.findViewById(R.id.day_in_week_4));
        dayLabels.add(view.findViewById(R.id.day_in_week_5));
        dayLabels.add(view.findViewById(R.id.day_in_week_6));
        dayLabels.add(view.findViewById(R.id.day_in_week_7));

        for (int i = 0; i < dayLabels.size(); i++){
            // Sunday-first labels set here are overwritten by updateCalendar according to the
            // first-day setting.
            dayLabels.get(i).setText(AppUtils.getLocalizedStringArray(context, R.array.days_in_week_su)[i]);
            dayLabels.get(i).setLayoutParams(dayParams);
        }
    }

    private void setUpGridClick(){
        dayGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, EntryListActivity.class);
                // The date comes from a clone of currentMonth, so the milliseconds carry its time
                // of day, not midnight.
                intent.putExtra("DATE_SELECTED", adapter.getDate(position).getTime());
                context.startActivity(intent);

                ((Activity)context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
    }

    private void setUpNextButton(){
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calendar.add carries into the year, so December plus one month gives January of
                // the next year.
                currentMonth.add(Calendar.MONTH, 1);
                updateCalendar();
            }
        });
    }

    private void setUpPreviousButton(){
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentMonth.add(Calendar.MONTH, -1);
                updateCalendar();
            }
        });
    }
    //endregion

    //region ======================================Internal methods
    public void updateCalendar(){
        List<Date> dates = new ArrayList<>();

        Calendar innerCalendar = (Calendar) currentMonth.clone();

        // Moving to day 1 fixes the week the grid starts from.
        innerCalendar.set(Calendar.DAY_OF_MONTH, 1);

        int firstDayOfWeek = AppSettings.getInstance().getFirstDayOfWeek();

        if (firstDayOfWeek == Calendar.MONDAY){
            // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting 2 makes Monday 0: a
            // month starting on Wednesday (4) gives 2 and steps back two days to a Monday.
            int position = innerCalendar.get(Calendar.DAY_OF_WEEK) - 2;
            // a month starting on Sunday ends the first Monday-based week
            if (position < 0)
                position += 7;

            innerCalendar.add(Calendar.DAY_OF_MONTH, -position);

            for (int i = 0; i < dayLabels.size(); i++){
                dayLabels.get(i).setText(AppUtils.getLocalizedStringArray(context, R.array.days_in_week_mo)[i]);
            }
        } else {
            // Sunday-first: a Wednesday start (4) gives 3, stepping back three days to a Sunday.
            int position = innerCalendar.get(Calendar.DAY_OF_WEEK) - 1;

            innerCalendar.add(Calendar.DAY_OF_MONTH, -position);

            for (int i = 0; i < dayLabels.size(); i++){
                dayLabels.get(i).setText(AppUtils.getLocalizedStringArray(context, R.array.days_in_week_su)[i]);
            }
        }

        // 42 cells make six full weeks, enough for any month's offset and length; the leading and
        // trailing cells come from the neighbouring months.
        while(dates.size() < 42){
            dates.add(innerCalendar.getTime());
            innerCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // Calendar.MONTH is zero-based, which matches indexing the months array directly.
        String date = AppUtils.getLocalizedStringArray(context, R.array.months_full_normal)[currentMonth.get(Calendar.MONTH)] + " " + currentMonth.get(Calendar.YEAR);
        currentDateText.setText(date);

        // A fresh adapter is built on every call, passing the typeface and colour stored by
        // applyStyle; the typeface stays null until applyStyle is first called.
        adapter = new CalendarGridAdapter(context, dates, currentMonth, today, cellSize, typeface, textColor);

        dayGrid.setAdapter(adapter);
        // Entries are pushed after setAdapter, so the new grid shows emojis for the stored
        // entries.
        adapter.setEntries(entries);
    }
    //endregion

    //region ======================================Public methods

    public void applyStyle(Typeface typeface, int color){
        // Stored so that adapters created by later month changes keep the same style.
        this.typeface = typeface;
        this.textColor = color;

        currentDateText.setTypeface(typeface);
        currentDateText.setTextColor(color);

        previousButton.setColorFilter(color);
        nextButton.setColorFilter(color);

        for (TextView text : dayLabels){
            text.setTypeface(typeface);
            text.setTextColor(color);
        }

        // adapter is set in the constructor through updateCalendar, so it exists here.
        adapter.setStyle(typeface, color);
        adapter.notifyDataSetChanged();
    }

    public void setEntries(List<DiaryEntry> _entries){
        // Stored for future adapters; the current adapter is updated as well when one exists.
        entries = _entries;
        if (adapter != null)
            adapter.setEntries(_entries);
    }
    //endregion
}
