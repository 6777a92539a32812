/*
 * Robolectric tests that drive the look settings as a user would. open() builds SettingsActivity,
 * clicks a row and checks that the intent it started names the expected screen. It then builds
 * that screen from the same intent, and tapRow clicks a list entry. Each test then checks the int
 * saved under its key in prefs, plus either the value AppSettings now returns or a screen built
 * afterwards that reads it. Every controller goes into started so destroyScreens can take all of
 * them down after the test, and the language test switches the process default locale back before
 * it ends.
 */
package com.oblario.diary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tpc.diamond.lock.secret.diary.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.ui.calendar.CalendarGridAdapter;
import app.util.AppSettings;

/** Font, colour theme, paper, first day of week and language, each opened from its Settings row. */
@RunWith(RobolectricTestRunner.class)
public class SettingLookTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The asserted KEY_ values are read straight from the preference file named after the package,
     * apart from what AppSettings reports in memory.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    /**
     * Controllers in creation order; the configuration-change test relies on the last entry being
     * the screen that open just returned.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void destroyScreens() {
        // Every controller was brought up with setup(), so each one is paused, stopped and
        // destroyed in that order to end its lifecycle.
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
    }

    @Test
    public void fontTapSavesFontAndRestylesTitle() {
        Activity font = open(R.id.settings_font, FontActivity.class);
        tapRow(font, R.id.font_list_recycler, 1);
        assertEquals(1, prefs.getInt("KEY_SELECTED_FONT", 0));
        assertEquals(app.getResources().getStringArray(R.array.fonts_array)[1], AppSettings.getInstance().getSelectedFontName());
        // Besides the saved font, the screen's own title must be restyled: its Typeface must equal
        // the one AppSettings now returns.
        assertEquals(AppSettings.getInstance().getSelectedTypeface(), ((TextView) font.findViewById(R.id.theme_title)).getTypeface());
    }

    @Test
    public void themeTapSavesColour() {
        // The last theme is chosen, e.g. with number_of_themes at 12 the row is 11, which tapRow
        // may have to scroll to before it has a view holder.
        int last = app.getResources().getInteger(R.integer.number_of_themes) - 1;
        Activity theme = open(R.id.settings_font_color, FontColorActivity.class);
        tapRow(theme, R.id.theme_list_recycler, last);
        assertEquals(last, prefs.getInt("KEY_SELECTED_FONT_COLOR", 0));
        // The expected colour is found by resource name, so row 11 maps to theme_color_11; a
        // missing name gives id 0, and getColor then throws.
        int colour = app.getResources().getIdentifier("theme_color_" + last, "color", app.getPackageName());
        assertEquals(app.getColor(colour), AppSettings.getInstance().getSelectedFontColor());
    }

    @Test
    public void paperTapSavesStyle() {
        Activity paper = open(R.id.settings_paper_style, PaperStyleActivity.class);
        tapRow(paper, R.id.style_list_recycler, 2);
        assertEquals(2, prefs.getInt("KEY_SELECTED_PAPER_STYLE", 0));
        assertEquals(2, AppSettings.getInstance().getSelectedPaperStyle());
    }

    @Test
    public void mondayFirstIsSavedAndCalendarStartsOnMonday() {
        Activity firstDay = open(R.id.settings_first_day_of_week, FirstDayActivity.class);
        // Monday is a single view clicked directly, not a list row, so tapRow is not used.
        firstDay.findViewById(R.id.first_day_monday).performClick();
        // Calendar.MONDAY is 2 and the default 0 matches no weekday, so a value that was never
        // saved fails here.
        assertEquals(Calendar.MONDAY, prefs.getInt("KEY_FIRST_DAY_OF_WEEK", 0));

        // StartActivity is built only after the click so its calendar grid reads the saved first
        // day.
        ActivityController<StartActivity> home = Robolectric.buildActivity(StartActivity.class).setup();
        started.add(home);
        CalendarGridAdapter grid = (CalendarGridAdapter) ((GridView) home.get().findViewById(R.id.calendar_grid)).getAdapter();
        Calendar firstCell = Calendar.getInstance();
        // Cell 0 is the first cell of the grid; its weekday shows where the week starts.
        firstCell.setTime(grid.getDate(0));
        assertEquals(Calendar.MONDAY, firstCell.get(Calendar.DAY_OF_WEEK));
    }

    @Test
    public void languageTapSavesAndAppliesLocale() {
        // Rows of the language list follow locale_tags, so a tag's index is the row to tap; if
        // "de" were absent, indexOf would give -1 and the tap would fail.
        List<String> tags = Arrays.asList(app.getResources().getStringArray(R.array.locale_tags));
        Activity language = open(R.id.settings_language, LanguageActivity.class);
        tapRow(language, R.id.language_list_recycler, tags.indexOf("de"));
        // The default -1 keeps an unsaved value apart from row 0.
        assertEquals(tags.indexOf("de"), prefs.getInt("KEY_LOCALE", -1));
        assertEquals("de", Locale.getDefault().getLanguage());
        // A new Settings screen is built to read the title, so its text comes from resources
        // resolved after the switch.
        assertEquals("Einstellungen", settingsTitle());
        // There is no logo_de, so the launcher shows logo_en when it resumes.
        ActivityController<FirstActivity> launcher = Robolectric.buildActivity(FirstActivity.class).setup();
        started.add(launcher);
        ImageView logo = launcher.get().findViewById(R.id.logo);
        assertEquals(R.drawable.logo_en, shadowOf(logo.getDrawable()).getCreatedFromResId());

        // Back to English, which the other tests expect.
        tapRow(language, R.id.language_list_recycler, tags.indexOf("en"));
        assertEquals("en", Locale.getDefault().getLanguage());
        assertEquals("Settings", settingsTitle());
    }

    @Test
    public void languageScreenStillWorksAfterHandledConfigChange() {
        List<String> tags = Arrays.asList(app.getResources().getStringArray(R.array.locale_tags));
        Activity language = open(R.id.settings_language, LanguageActivity.class);
        // A window-only change is handled in place, not by recreating.
        Configuration config = new Configuration(language.getResources().getConfiguration());
        // The last entry in started is the language screen's controller, added by open; the copied
        // configuration is unchanged, so only the window flag marks what changed and the locale
        // stays as it was.
        started.get(started.size() - 1).configurationChange(config, language.getResources().getDisplayMetrics(), ActivityInfo.CONFIG_WINDOW_CONFIGURATION);

        tapRow(language, R.id.language_list_recycler, tags.indexOf("en"));
        assertEquals(tags.indexOf("en"), prefs.getInt("KEY_LOCALE", -1));
        // The same activity must still answer taps after the change: the row above saved English,
        // and the back button must finish it.
        language.findViewById(R.id.entry_back_button).performClick();
        assertTrue(language.isFinishing());
    }

    /** Opens a new Settings screen and returns its title. */
    private String settingsTitle() {
        // A fresh screen each call, so the text reflects the current locale; it is registered in
        // started for teardown.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        started.add(settings);
        return ((TextView) settings.get().findViewById(R.id.settings_title)).getText().toString();
    }

    /** Taps the Settings row and starts the screen from the intent Settings sent. */
    private Activity open(int row, Class<? extends Activity> screen) {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        started.add(settings);
        settings.get().findViewById(row).performClick();
        // Robolectric gives null here if the click started nothing, which would end the test with
        // a NullPointerException on the next line.
        Intent intent = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building the screen from the captured intent passes along any extras Settings put in it.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        return controller.get();
    }

    private static void tapRow(Activity screen, int list, int position) {
        // Idling first lets pending layout and posted work finish before the list is touched.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recycler = screen.findViewById(list);
        recycler.scrollToPosition(position);
        // scrollToPosition only requests a scroll; this idle runs the layout so the row is bound,
        // because findViewHolderForAdapterPosition returns null for an unbound row and the click
        // would then throw.
        shadowOf(Looper.getMainLooper()).idle();
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
