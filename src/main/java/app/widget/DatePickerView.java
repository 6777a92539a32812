/*
 * A date entry panel that inflates a layout of day, month and year text fields, each with plus and
 * minus buttons, and adds a search button. One Calendar holds the state: the buttons change it and
 * rewrite all three fields, and the text watchers parse typed text back into it. Each change is
 * reported to the optional OnDateChangedListener. The year is kept between minYear and maxYear,
 * which start at 1900 and the current year, and the search button passes the calendar's time to
 * the OnDateSelectedListener.
 */
package app.widget;

import static java.util.Calendar.DAY_OF_MONTH;
import static java.util.Calendar.MONTH;
import static java.util.Calendar.YEAR;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.util.AppSettings;

import com.tpc.diamond.lock.secret.diary.R;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePickerView extends LinearLayout {
    private Calendar calendar;
    private EditText dayEdit, monthEdit, yearEdit;
    private ImageView plusMonthButton, minusMonthButton, plusDayButton, minusDayButton, plusYearButton,
            minusYearButton, searchButton;
    /**
     * Set to the current year by initDate and changed afterwards only through setEndYear or a swap
     * in validateYearRange.
     */
    private int maxYear;
    private int minYear = 1900;
    private View dialogView;
    /**
     * Applied to every bound button and field in bindViews.
     */
    LinearLayout.LayoutParams layoutParams;

    AppSettings theme;
    int themeColor;
    Typeface typeface;
    OnDateChangedListener onDateChangedListener = null;
    OnDateSelectedListener onDateSelectedListener;

    private String getDay() {
        return String.valueOf(calendar.get(DAY_OF_MONTH));
    }

    /**
     * The listener receives the date when the search button is pressed.
     */
    public DatePickerView(Context context, OnDateSelectedListener onDateSelectedListener, LayoutParams layoutParams) {
        super(context);
        this.onDateSelectedListener = onDateSelectedListener;
        this.layoutParams = layoutParams;
        initView(context);
    }

    public void setDateChangedListener(OnDateChangedListener onDateChangedListener) {
        this.onDateChangedListener = onDateChangedListener;
    }

    /**
     * Rebuilds the day filter for the calendar's current month, e.g. 1..29 for February of a leap
     * year. If building it throws, the day text is rewritten from the calendar instead.
     */
    private void updateDayFilter() {
        try {
            dayEdit.setFilters(new InputFilter[]{new RangeInputFilter(1, calendar.getActualMaximum(DAY_OF_MONTH))});
        } catch (Exception e) {
            dayEdit.setText("" + getDay());
            e.printStackTrace();
        }
    }

    private void initView(Context context) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // bindViews reads typeface and themeColor, so they are loaded before it runs.
        theme = AppSettings.getInstance();
        typeface = theme.getSelectedTypeface();
        themeColor = theme.getSelectedFontColor();
        dialogView = inflater.inflate(R.layout.date_picker_layout, null);
        addView(dialogView);
        bindViews();
    }

    /**
     * The calendar is created before any setText, because the watchers attached in bindViews run
     * on these writes and read it.
     */
    private void initDate() {
        calendar = Calendar.getInstance();
        maxYear = calendar.get(YEAR);
        monthEdit.setText(String.valueOf(calendar.get(MONTH) + 1));
        dayEdit.setText(getDay());
        yearEdit.setText(String.valueOf(calendar.get(YEAR)));
    }

    private void refreshFields() {
        monthEdit.setText(String.valueOf(calendar.get(MONTH) + 1));
        dayEdit.setText(getDay());
        yearEdit.setText(String.valueOf(calendar.get(YEAR)));
    }

    /**
     * bindViews calls this after initDate because the filters read the calendar. The month range
     * comes out as 1..12. The year is only capped at four characters; its range is enforced by
     * yearTextWatcher.
     */
    private void setupFilters() {
        try {
            dayEdit.setFilters(new InputFilter[]{new RangeInputFilter(1, calendar.getActualMaximum(DAY_OF_MONTH))});
            monthEdit.setFilters(new InputFilter[]{new RangeInputFilter(1, calendar.getActualMaximum(MONTH) + 1)});
            InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(4)};
            yearEdit.setFilters(filters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews() {
        plusMonthButton = dialogView.findViewById(R.id.plus_month);
        plusMonthButton.setLayoutParams(layoutParams);
        plusMonthButton.setOnClickListener(plusMonthListener);
        plusMonthButton.setColorFilter(themeColor);

		monthEdit = dialogView.findViewById(R.id.edit_month);
        monthEdit.addTextChangedListener(monthTextWatcher);
        monthEdit.setTypeface(typeface);
        monthEdit.setLayoutParams(layoutParams);
        monthEdit.setTextColor(themeColor);
        monthEdit.clearFocus();

        minusMonthButton = dialogView.findViewById(R.id.minus_month);
        minusMonthButton.setOnClickListener(minusMonthListener);
        minusMonthButton.setLayoutParams(layoutParams);
        minusMonthButton.setColorFilter(themeColor);

        plusDayButton = dialogView.findViewById(R.id.plus_day);
        plusDayButton.setOnClickListener(plusDayListener);
        plusDayButton.setLayoutParams(layoutParams);
        plusDayButton.setColorFilter(themeColor);

		dayEdit = dialogView.findViewById(R.id.edit_day);
        dayEdit.addTextChangedListener(dayTextWatcher);
        dayEdit.setTypeface(typeface);
        dayEdit.setTextColor(themeColor);
        dayEdit.setLayoutParams(layoutParams);
        dayEdit.clearFocus();

        minusDayButton = dialogView.findViewById(R.id.minus_day);
        minusDayButton.setOnClickListener(minusDayListener);
        minusDayButton.setLayoutParams(layoutParams);
        minusDayButton.setColorFilter(themeColor);

        plusYearButton = dialogView.findViewById(R.id.plus_year);
        plusYearButton.setOnClickListener(plusYearListener);
        plusYearButton.setLayoutParams(layoutParams);
        plusYearButton.setColorFilter(themeColor);

		yearEdit = dialogView.findViewById(R.id.edit_year);
        yearEdit.setOnFocusChangeListener(yearFocusListener);
        yearEdit.addTextChangedListener(yearTextWatcher);
        yearEdit.setTypeface(typeface);
        yearEdit.setTextColor(themeColor);
        yearEdit.setLayoutParams(layoutParams);
        yearEdit.clearFocus();

        minusYearButton = dialogView.findViewById(R.id.minus_year);
        minusYearButton.setOnClickListener(minusYearListener);
        minusYearButton.setLayoutParams(layoutParams);
        minusYearButton.setColorFilter(themeColor);

        searchButton = dialogView.findViewById(R.id.search_button_date);
        searchButton.setOnClickListener(searchClickListener);
        searchButton.setLayoutParams(layoutParams);
        searchButton.setColorFilter(themeColor);
        initDate();
        setupFilters();
    }

    /**
     * The change listener is optional, and with none set the report is skipped.
     */
    private void notifyDateChanged() {
        if (onDateChangedListener != null) {
            onDateChangedListener.onDateChanged(calendar);
        }
    }

    public interface OnDateChangedListener {
        void onDateChanged(Calendar calendar);
    }

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);
    }

    /**
     * Swaps the bounds if they cross, e.g. start 2020 and end 2010 give 2010..2020. It then moves
     * the calendar to the end year and rewrites all fields, which runs the watchers again.
     */
    private void validateYearRange() {
        if (minYear > maxYear) {
            int tmp = minYear;
            minYear = maxYear;
            maxYear = tmp;
        }
        calendar.set(YEAR, maxYear);
        refreshFields();
    }

    View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Hands over the calendar's current instant, including the time of day captured when
            // initDate created it.
            onDateSelectedListener.onDateSelected(calendar.getTime());
        }
    };
    View.OnClickListener plusMonthListener = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                // Calendar.add rolls the year and pins the day to the new month's end, e.g. Jan 31
                // becomes Feb 28 or 29. Stepping past December of maxYear gives January of maxYear
                // + 1, and the check below pulls that back to January of maxYear.
                calendar.add(MONTH, 1);
                monthEdit.setText(String.valueOf(calendar.get(MONTH) + 1));
                if (calendar.get(YEAR) > maxYear) {
                    calendar.set(YEAR, maxYear);
                }
                yearEdit.setText(String.valueOf(calendar.get(YEAR)));
                dayEdit.setText(getDay());
                updateDayFilter();
                notifyDateChanged();
            } catch (Exception ex) {

            }
        }
    };

    View.OnClickListener minusMonthListener = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                // Going back from January of minYear lands in December of minYear - 1, which is
                // reset to December of minYear.
                calendar.add(MONTH, -1);
                if (calendar.get(YEAR) < minYear) {
                    calendar.set(YEAR, minYear);
                }
                monthEdit.setText(String.valueOf(calendar.get(MONTH) + 1));
                yearEdit.setText(String.valueOf(calendar.get(YEAR)));
                dayEdit.setText(getDay());
                updateDayFilter();
                notifyDateChanged();
            } catch (Exception ex) {

            }
        }
    };

    View.OnClickListener plusDayListener = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                dayEdit.requestFocus();
                // Adding a day can roll the month and year. For example, Dec 31 of maxYear becomes
                // Jan 1, and the clamp below keeps it in maxYear.
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                if (calendar.get(YEAR) > maxYear) {
                    calendar.set(YEAR, maxYear);
                }
                monthEdit.setText(String.valueOf(calendar.get(MONTH) + 1));
                yearEdit.setText(String.valueOf(calendar.get(YEAR)));
                // The filter is updated before the day text is written, so that text passes
                // through the new month's range, e.g. Jan 31 plus one day gives Feb 1 under a
                // 1..28 or 1..29 filter.
                updateDayFilter();
                dayEdit.setText(getDay());
                notifyDateChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    View.OnClickListener minusDayListener = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                dayEdit.requestFocus();
                // Jan 1 of minYear becomes Dec 31 of minYear - 1, which the clamp turns into Dec
                // 31 of minYear.
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                if (calendar.get(YEAR) < minYear) {
                    calendar.set(YEAR, minYear);
                }
                monthEdit.setText(String.valueOf(calendar.get(MONTH) + 1));
                yearEdit.setText(String.valueOf(calendar.get(YEAR)));
                updateDayFilter();
                dayEdit.setText(getDay());
                notifyDateChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    View.OnClickListener plusYearListener = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                yearEdit.requestFocus();
                // The year wraps: at or past maxYear it jumps to minYear, e.g. 2024 becomes 1900
                // with the default bounds. A year change can move a Feb 29, so month and day are
                // redrawn.
                if (calendar.get(YEAR) >= maxYear) {
                    calendar.set(YEAR, minYear);
                } else {
                    calendar.add(YEAR, 1);
                }
                monthEdit.setText(String.valueOf(calendar.get(MONTH) + 1));
                yearEdit.setText(String.valueOf(calendar.get(YEAR)));
                dayEdit.setText(getDay());
                updateDayFilter();
                notifyDateChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    View.OnClickListener minusYearListener = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                yearEdit.requestFocus();
                // Wraps the other way: at or below minYear the year jumps to maxYear.
                if (calendar.get(YEAR) <= minYear) {
                    calendar.set(YEAR, maxYear);
                } else {
                    calendar.add(YEAR, -1);
                }
                monthEdit.setText(String.valueOf(calendar.get(MONTH) + 1));
                yearEdit.setText(String.valueOf(calendar.get(YEAR)));
                dayEdit.setText(getDay());
                updateDayFilter();
                notifyDateChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    OnFocusChangeListener yearFocusListener = new OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
            // When focus leaves the field, text that was never applied, such as a partial "20" or
            // a year outside the range, is replaced by the calendar's year.
            if (!hasFocus) {
                yearEdit.setText(String.valueOf(calendar.get(YEAR)));
            }
        }
    };

    TextWatcher dayTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {

        }

        // The day filter keeps a typed number within the month, so set only changes the day. Empty
        // text, as while retyping, leaves the calendar alone.
        public void afterTextChanged(Editable editable) {
            try {
                if (editable.toString().length() > 0) {
                    calendar.set(DAY_OF_MONTH,
                            Integer.parseInt(editable.toString()));
                    // The month field is rewritten in case the day change moved the month. Its
                    // watcher ignores text that already equals the calendar's month.
                    monthEdit.setText(String.valueOf(calendar.get(MONTH) + 1));
                    notifyDateChanged();
                }
            } catch (NumberFormatException ne) {
                ne.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    TextWatcher monthTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {

        }

        public void afterTextChanged(Editable editable) {
            try {
                // A typed month is applied like the month buttons: the day is clamped to the new
                // month's end. Text already matching the calendar, as the fields' own refreshes
                // write, changes nothing.
                if (editable.toString().length() > 0) {
                    // Example: with Jan 31 set, typing 4 gives month 3, so add moves three months
                    // to April and pins the day to 30.
                    int month = Integer.parseInt(editable.toString()) - 1;
                    if (month != calendar.get(MONTH)) {
                        calendar.add(MONTH, month - calendar.get(MONTH));
                        updateDayFilter();
                        dayEdit.setText(getDay());
                        notifyDateChanged();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    TextWatcher yearTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {

        }

        public void afterTextChanged(Editable editable) {
            try {
                // Only a full four-digit year is applied, clamped to minYear..maxYear. Listeners
                // are notified on every edit, even partial ones. A leap day in a common year rolls
                // to March 1, so the month and day fields are redrawn from the calendar.
                if (editable.toString().length() == 4) {
                    // Example: typing 2099 with maxYear 2024 stores 2024, but the field keeps
                    // showing 2099 until focus leaves it.
                    int yr = Integer.parseInt(editable.toString());
                    if (yr > maxYear) {
                        calendar.set(YEAR, maxYear);
                    } else if (yr < minYear) {
                        calendar.set(YEAR, minYear);
                    } else {
                        calendar.set(YEAR, yr);
                    }
                    monthEdit.setText(String.valueOf(calendar.get(MONTH) + 1));
                    updateDayFilter();
                    dayEdit.setText(getDay());
                }
                notifyDateChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    public int getEndYear() {
        return maxYear;
    }

    public int getStartYear() {
        return minYear;
    }

    public void setDate(String date) {
        // Expects the day in the first two characters, the English short month name in the next
        // word and the year from index 7 to the end.
        // Example: "05 Mar 2021" gives day 5, March and year 2021.
        int day = Integer.parseInt(date.substring(0, 2));
        int year = Integer.parseInt(date.substring(7, date.length()));
        calendar.set(DAY_OF_MONTH, day);
        // indexOf on the English short month names gives the zero-based month, e.g. "Mar" gives 2.
        calendar.set(MONTH, Arrays.asList(new DateFormatSymbols(Locale.ENGLISH).getShortMonths()).indexOf(date.substring(3, 6)));
        calendar.set(YEAR, year);
        // The day filter follows the new month before the day text is written through it.
        updateDayFilter();
        monthEdit.setText(String.valueOf(calendar.get(MONTH) + 1));
        dayEdit.setText(getDay());
        yearEdit.setText(String.valueOf(calendar.get(YEAR)));
        notifyDateChanged();
    }

    public void setEndYear(int endYear) {
        // Accepted range is 1901 up to the current year; 1900 itself is rejected. Throws
        // NumberFormatException otherwise.
        if (endYear > Calendar.getInstance().get(YEAR) || endYear <= 1900) {
            throw new NumberFormatException("endYear should be in the range of 1900 to current year");
        }
        maxYear = endYear;
        // validateYearRange then also moves the calendar to the new end year.
        validateYearRange();
    }

    public void setStartYear(int startYear) {
        // Same bounds and error as setEndYear. Afterwards the calendar still moves to maxYear, not
        // to the start year.
        if (startYear > Calendar.getInstance().get(YEAR) || startYear <= 1900) {
            throw new NumberFormatException("StartYear should be in the range of 1900 to current year");
        }
        minYear = startYear;
        validateYearRange();
    }

    /**
     * Accepts an edit only if the resulting text parses to a number between the two bounds.
     */
    class RangeInputFilter implements InputFilter {
        private int minValue;
        private int maxValue;

        public RangeInputFilter(int minValue, int maxValue) {
            this.minValue = minValue;
            this.maxValue = maxValue;
        }

        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            try {
                // Checks the text the edit would leave: the new characters replace dest's
                // dstart..dend, wherever the cursor or selection is. Returning null accepts the
                // edit and "" rejects it. Example: "1" then "5" with range 1..12 gives 15, which
                // is rejected.
                int input = Integer.parseInt(new StringBuilder(dest).replace(dstart, dend, source.subSequence(start, end).toString()).toString());
                if (inRange(minValue, maxValue, input)) {
                    return null;
                }
            } catch (NumberFormatException nfe) {
            }
            // Deletions are never blocked: their source is empty, so returning "" matches the
            // deletion itself. This is how a field can be cleared to empty text, while pasted
            // non-digits are refused.
            return "";
        }

        private boolean inRange(int min, int max, int value) {
            // The bounds may come in either order, e.g. (12, 1) still accepts 5.
            return max > min ? value >= min && value <= max : value >= max && value <= min;
        }
    }

}
