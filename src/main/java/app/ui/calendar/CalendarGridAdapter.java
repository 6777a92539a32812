/*
 * Renders one square cell per date for a month grid in a GridView, from a date list, the displayed
 * month and a reference "today" calendar supplied by the caller. Each cell shows the day number on
 * a background image, tinted by whether the date is today, a Sunday, or in the displayed month
 * when that is today's month. A mood emoji is added when a diary entry falls on the date. Entries
 * and text style can be swapped later; both setters call notifyDataSetChanged so the grid redraws.
 */
package app.ui.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tpc.diamond.lock.secret.diary.R;

import app.util.AdUtils;

import com.oblario.diary.database.entity.DiaryEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.List;

/**
 *  Adapter to show calendar dates in grid view
 *
 */

public class CalendarGridAdapter extends ArrayAdapter {
    //region ======================================Local variable
    private LayoutInflater inflater;

    /**
     * Held by reference and read on every getView, so it reflects the calendar object as it is at
     * draw time.
     */
    private Calendar currentMonthCal;
    private List<Date> dates;
    private int cellSize;
    /**
     * today's day, one-based month and year are taken once in the constructor and never refreshed.
     */
    private int todayDay;
    private int todayMonth;
    private int todayYear;
    /**
     * Set on each getView call and used only within that call.
     */
    private int emojiIndex;

    private Typeface typeface;
    private int textColor;

    /**
     * Starts empty, so no emoji shows until setEntries supplies a list.
     */
    private List<DiaryEntry> entries;
    //endregion

    public CalendarGridAdapter(Context context, List<Date> dates, Calendar mcal, Calendar selectedCal, int cellSize, Typeface typeface, int textColor){
        super(context, R.layout.layout_calendar_single_cell);
        this.textColor = textColor;

        this.dates = dates;
        this.currentMonthCal = mcal;
        this.cellSize = cellSize;
        this.typeface = typeface;
        entries = new ArrayList<>();

        inflater = LayoutInflater.from(context);

        todayDay = selectedCal.get(Calendar.DAY_OF_MONTH);
        // The month is shifted to one-based here to compare with the displayMonth and currentMonth
        // values built the same way in getView.
        todayMonth = selectedCal.get(Calendar.MONTH) + 1;
        todayYear = selectedCal.get(Calendar.YEAR);
    }

    //region ======================================Data Handling

    private int getEmojiForDate(Date date){
        // Scans every entry, so when several share the date the last one's mood wins: moods 2 then
        // 5 on one day give 5. No match returns 0, which hides the emoji.
        try {
            int index = 0;
            for (DiaryEntry entry : entries) {
                if (AdUtils.isSameDay(date, entry.getDate()))
                    index = entry.getMood();
            }

            return index;

        } catch (ConcurrentModificationException e) {
            // If the list is changed during the scan the cell falls back to mood 1 instead of
            // failing, so it shows emoji_1.
            return 1;
        }
    }

    public Date getDate(int position){
        return dates.get(position);
    }

    public void setEntries(List<DiaryEntry> entries){
        // The list is stored by reference, so later changes to it are seen at the next redraw.
        this.entries = entries;
        notifyDataSetChanged();
    }

    public void setStyle(Typeface typeface, int color){
        this.typeface = typeface;
        this.textColor = color;

        notifyDataSetChanged();
    }

    //endregion

    @Override
    public int getCount(){
        return dates.size();
    }

    @Override
    public Object getItem(int position) {
        return dates.get(position);
    }

    @Override
    public int getPosition(Object item) {
        return dates.indexOf(item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        // Positions map one to one onto the dates list, so position must be below getCount.
        Date mDate = dates.get(position);
        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(mDate);
        int dayValue = dateCal.get(Calendar.DAY_OF_MONTH);
        int displayMonth = dateCal.get(Calendar.MONTH) + 1;
        dateCal.get(Calendar.YEAR);
        // The displayed month is one-based like displayMonth, so the two compare directly.
        int currentMonth = this.currentMonthCal.get(Calendar.MONTH) + 1;
        int currentYear = this.currentMonthCal.get(Calendar.YEAR);
        // Today's day of month picks out today's cell; the displayed month's own day may have been
        // clamped by a shorter month. Matching month also means matching year, because 42 cells
        // span at most three consecutive months.
        int currentDay = todayDay;

        int color = textColor;
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        Color.argb(76, red, green, blue);
        // fadedColor keeps the text colour's RGB at alpha 153 of 255, about 60 percent opacity.
        int fadedColor = Color.argb(153, red, green, blue);

        //region =========================Set UI
        emojiIndex = getEmojiForDate(mDate);

        View view = convertView;
        if (view == null)
            view = inflater.inflate(R.layout.layout_calendar_single_cell, parent, false);

        // Every cell, new or recycled, is forced to a cellSize square so the grid stays even.
        view.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));

        TextView itemText = view.findViewById(R.id.calendar_item_text);
        itemText.setTypeface(typeface);
        ImageView dateImage = view.findViewById(R.id.date_image);
        ImageView dateImageOutline = view.findViewById(R.id.date_outline_image);

        // Today needs the displayed month and year to equal today's, the cell's month to equal the
        // displayed month, and its day to equal today's day. Days spilling in from neighbouring
        // months therefore never get the outline.
        if (currentYear == todayYear && currentMonth == displayMonth && currentMonth == todayMonth && currentDay == dayValue) {
            // Today
            dateImageOutline.setVisibility(View.VISIBLE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                dateImageOutline.setColorFilter(textColor);
            else
                dateImageOutline.setColorFilter(textColor);
            itemText.setTextColor(textColor);
            dateImage.setColorFilter(Color.WHITE);
        } else if (currentYear == todayYear && currentMonth == todayMonth && currentMonth == displayMonth && dateCal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            dateImageOutline.setVisibility(View.GONE);
            // Sunday in the current month
            dateImage.setColorFilter(textColor);
            itemText.setTextColor(Color.WHITE);
        } else {
            dateImageOutline.setVisibility(View.GONE);
            // Other dates
            if (dateCal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                // Sunday
                dateImage.setColorFilter(fadedColor);
                itemText.setTextColor(Color.WHITE);
            } else if (currentYear == todayYear && currentMonth == displayMonth && currentMonth == todayMonth) {
                // Current month
                dateImage.setColorFilter(Color.WHITE);
                itemText.setTextColor(textColor);
            } else {
                // Not this month
                dateImage.setColorFilter(Color.WHITE);
                itemText.setTextColor(fadedColor);
            }
        }

        itemText.setText(String.valueOf(dayValue));

        ImageView itemEmoji = view.findViewById(R.id.calendar_item_image);
        // The emoji is 1/2.5 of the cell side, floored, and pinned bottom right: a 100-pixel cell
        // gives a 40-pixel emoji.
        RelativeLayout.LayoutParams emojiParams = new RelativeLayout.LayoutParams((int) Math.floor(cellSize / 2.5f), (int) Math.floor(cellSize / 2.5f));
        emojiParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        emojiParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        itemEmoji.setLayoutParams(emojiParams);
        // Mood 0, meaning no entry, hides the emoji; moods of 1 or more load emoji_<mood>, so the
        // mood value must have a matching drawable.
        if(emojiIndex < 1)
            itemEmoji.setVisibility(View.GONE);
        else {
            itemEmoji.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                itemEmoji.setImageDrawable(getContext().getDrawable(
                        getContext().getResources().getIdentifier("emoji_" + emojiIndex, "drawable", getContext().getPackageName())));
            else
                itemEmoji.setImageDrawable(getContext().getResources().getDrawable(
                        getContext().getResources().getIdentifier("emoji_" + emojiIndex, "drawable", getContext().getPackageName())));
        }
        //endregion

        return view;
    }

}
