/*
 * Keeps the user's display and reminder settings in one process-wide instance, backed by a private
 * SharedPreferences file named after the package. init must run before any setter or cached
 * getter: it loads every font listed in a string array from assets, builds the theme colour list
 * from color resources named theme_color_0 onward, and restores the saved indices. The font and
 * colour are stored as indices and resolved into these arrays. Setters persist with apply, which
 * writes asynchronously, and update the cached field at the same time.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.util.Log;

import com.tpc.diamond.lock.secret.diary.R;

import java.util.ArrayList;

public class AppSettings {

    public static String appTag="diary.thalia";
    private static AppSettings instance;

    private SharedPreferences prefs;

    private Typeface selectedTypeface;
    private int selectedFontColor;

    private int reminderMode;
    private String reminderTime;

    private String selectedFontName;

    private int firstDayOfWeek;
    private int locale;
    /**
     * Counter for alternate; init resets it to 0.
     */
    public int alternateCounter;
    /**
     * fonts and fontNames are parallel arrays, so one index selects both a typeface and its name.
     */
    private Typeface[] fonts;
    private String[] fontNames;

    /**
     * Resolved colour ints, indexed by theme number.
     */
    private ArrayList<Integer> themeColors;

    private AppSettings() {
    }

    public static AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    public int getSelectedFontColor() {
        return selectedFontColor;
    }

    public int getFirstDayOfWeek() {
        return this.firstDayOfWeek;
    }

    public Typeface getSelectedTypeface() {
        return this.selectedTypeface;
    }

    /**
     * Read from preferences on every call rather than cached; any exception, such as prefs still
     * being null before init, yields style 0.
     */
    public int getSelectedPaperStyle() {
        int paperStyle = 0;

        try {
            paperStyle = this.prefs.getInt("KEY_SELECTED_PAPER_STYLE", 0);
        } catch (Exception e) {
            ;
        }

        return paperStyle;
    }

    public String getSelectedFontName() {
        return this.selectedFontName;
    }

    public int getReminderMode() {
        return this.reminderMode;
    }

    public String getReminderTime() {
        return this.reminderTime;
    }

    public int getLocale() {
        return this.locale;
    }

    /**
     * Returns the saved colour index, not the colour; 0 before init or when nothing is saved.
     */
    public int readSelectedFontColor() {
        return this.prefs != null ? this.prefs.getInt("KEY_SELECTED_FONT_COLOR", 0) : 0;
    }

    /**
     * index must lie within themeColors; the index is persisted and the resolved colour int is
     * returned.
     */
    public int setSelectedFontColor(int index) {
        this.prefs.edit().putInt("KEY_SELECTED_FONT_COLOR", index).apply();
        this.selectedFontColor = this.themeColors.get(index);
        return this.selectedFontColor;
    }

    /**
     * index must lie within the font arrays filled by init.
     */
    public Typeface setSelectedFont(int index) {
        this.prefs.edit().putInt("KEY_SELECTED_FONT", index).apply();
        this.selectedFontName = this.fontNames[index];
        this.selectedTypeface = this.fonts[index];
        return this.selectedTypeface;
    }

    public int setFirstDayOfWeek(int day) {
        this.prefs.edit().putInt("KEY_FIRST_DAY_OF_WEEK", day).apply();
        this.firstDayOfWeek = day;
        return day;
    }

    /**
     * Applies the locale immediately through AppUtils as well as persisting it.
     */
    public int setLocale(Context context, int localeIndex) {
        this.prefs.edit().putInt("KEY_LOCALE", localeIndex).apply();
        AppUtils.setAppLocale(context, localeIndex);
        this.locale = localeIndex;
        return localeIndex;
    }

    public int setSelectedPaperStyle(int paperStyle) {
        this.prefs.edit().putInt("KEY_SELECTED_PAPER_STYLE", paperStyle).apply();
        return paperStyle;
    }

    public void init(Context context) {
        this.prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        Resources resources = context.getResources();
        this.fontNames = resources.getStringArray(R.array.fonts_array);
        this.fonts = new Typeface[this.fontNames.length];

        for(int fontIndex = 0; fontIndex < this.fontNames.length; ++fontIndex) {
            // Each fonts_array entry is used directly as an asset path.
            this.fonts[fontIndex] = Typeface.createFromAsset(context.getAssets(), this.fontNames[fontIndex]);
        }

        this.selectedTypeface = this.fonts[this.prefs.getInt("KEY_SELECTED_FONT", 0)];
        this.selectedFontName = this.fontNames[this.prefs.getInt("KEY_SELECTED_FONT", 0)];
        this.themeColors = new ArrayList();

        // For themeIndex 0 to number_of_themes − 1, looks up the colour resource by name;
        // Context.getColor exists only from API 23, so older devices use Resources.getColor.
        for(int themeIndex = 0; themeIndex < resources.getInteger(R.integer.number_of_themes); ++themeIndex) {
            int colorId;
            if (VERSION.SDK_INT >= VERSION_CODES.M) {
                colorId = context.getResources().getIdentifier("theme_color_" + themeIndex, "color", context.getPackageName());
                this.themeColors.add(context.getColor(colorId));
            } else {
                colorId = context.getResources().getIdentifier("theme_color_" + themeIndex, "color", context.getPackageName());
                this.themeColors.add(context.getResources().getColor(colorId));
            }
        }

        this.selectedFontColor = this.themeColors.get(this.prefs.getInt("KEY_SELECTED_FONT_COLOR", 0));
        this.prefs.getInt("KEY_SELECTED_PAPER_STYLE", 0);
        // Defaults when nothing is saved: first day 1, locale 0, reminder mode 1, time "02:00,PM".
        this.firstDayOfWeek = this.prefs.getInt("KEY_FIRST_DAY_OF_WEEK", 1);
        this.locale = this.prefs.getInt("KEY_LOCALE", 0);
        this.reminderMode = this.prefs.getInt("KEY_REMINDER_MODE", 1);
        this.reminderTime = this.prefs.getString("KEY_REMINDER_TIME", "02:00,PM");
        // The saved locale is re-applied on every init.
        AppUtils.setAppLocale(context, this.locale);
        Log.v("LOCALE_TEST", "set locale end " + this.locale);
        this.alternateCounter=0;
    }

    /**
     * Returns false, true, false, true… on successive calls, so true comes on every second call.
     */
    public boolean alternate() {
        if (this.alternateCounter >= 1) {
            this.alternateCounter = 0;
            return true;
        } else {
            ++this.alternateCounter;
            return false;
        }
    }

    /**
     * Only the mode is written; the cached time is refreshed from the stored value.
     */
    public void setReminderMode(int mode) {
        this.prefs.edit().putInt("KEY_REMINDER_MODE", mode).apply();
        this.reminderMode = mode;
        this.reminderTime = this.prefs.getString("KEY_REMINDER_TIME", "02:00,PM");
    }

    /**
     * The mode is always saved, while a null time keeps the previous reminder time.
     */
    public void setReminder(int mode, String time) {
        this.prefs.edit().putInt("KEY_REMINDER_MODE", mode).apply();
        this.reminderMode = mode;
        if (time != null) {
            this.prefs.edit().putString("KEY_REMINDER_TIME", time).apply();
            this.reminderTime = time;
        }
    }
}
