/*
 * Runs a search screen where the user finds diary entries either by picking a date or by typing a
 * keyword, and opens a chosen entry in its own screen. Date picks and keyword button taps send a
 * query to the search view model, and one shared observer puts each result list into the adapter
 * and shows the empty-list text when nothing matched. The requestCode field records which kind of
 * query ran last, so the same query can be rerun when the entry screen returns. Settings are read
 * in onCreate before the views are built, and read again on every resume. Ads and lock dialogs
 * share the skipLockCheck flag, so that closing a back-press interstitial does not bring up the
 * lock.
 */
package com.oblario.diary.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oblario.diary.application.DiaryApplication;
import com.oblario.diary.database.entity.DiaryEntry;
import com.google.android.gms.ads.AdView;
import com.tpc.diamond.lock.secret.diary.R;

import app.ui.adapter.EntryAdapter;
import diary.callback.EntryCallback;
import app.dialog.PatternUnlockDialog;
import app.dialog.PinDialog;
import app.dialog.SafeLockDialog;
import app.util.AdManager;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.LayoutSizer;
import app.diary.viewmodel.EntrySearchViewModel;
import app.diary.viewmodel.EntrySearchViewModelFactory;
import app.widget.DatePickerView;

import java.util.Date;
import java.util.List;

/**
 * Search screen for diary entries, by calendar date or by keyword, shown as two panels that slide
 * between each other. It also shows the lock dialogs when a return to the foreground is reported.
 */
public class SearchActivity extends AppCompatActivity
        implements View.OnClickListener, DatePickerView.OnDateSelectedListener, DiaryApplication.ReturnListener,
        SafeLockDialog.ResultListener, PatternUnlockDialog.PatternResultListener,
        PinDialog.PinCallback, AdManager.BannerStatusListener, AdManager.AdClosedListener,
        EntryCallback {
    PinDialog pinDialog;
    RelativeLayout entryContentHolder;
    PatternUnlockDialog patternDialog;
    SafeLockDialog safeLockDialog;
    ProgressDialog progressDialog;
    RelativeLayout calendarHeader;
    TextView searchTitle;
    TextView dateTab;
    TextView keywordTab;
    ImageView backButton;
    RelativeLayout searchHolder;
    DatePickerView calendarView;
    View keywordLayout;
    EditText searchEditText;
    ImageView searchButton;
    /**
     * True while a panel slide is running; selectTab ignores taps until the keyword panel's end
     * listener clears it.
     */
    private boolean isAnimating;
    RecyclerView entryList;
    EntryAdapter entryAdapter;
    TextView emptyListText;
    /**
     * Last date picked in the calendar, kept so onActivityResult can repeat the date query.
     */
    private Date selectedDate;
    /**
     * Last keyword query, already wrapped in percent signs, kept so onActivityResult can repeat
     * it.
     */
    private String searchKeyword;
    AppSettings settings;
    LayoutSizer layoutHelper;
    Typeface typeface;
    int textColor;
    private int backgroundStyle;
    RelativeLayout backgroundLayout;
    private int paperStyle;
    RelativeLayout entryPaperOverlay;
    Display display;
    AdView adView;
    EntrySearchViewModel searchViewModel;
    /**
     * Shared by every query, so date and keyword results fill the same list in the same way.
     */
    Observer<List<DiaryEntry>> entriesObserver;
    /**
     * Set when a back-press interstitial is shown, so the return to the foreground after the ad
     * does not show a lock dialog.
     */
    private boolean skipLockCheck;
    RelativeLayout bannerHolder;
    /**
     * Static, so it outlives the instance, but initViews resets it to 0 each time the screen is
     * built, matching the calendar panel that starts visible.
     */
    private static int currentTab;
    // 0 = date search, 1 = keyword search; tells onActivityResult which query to rerun
    private int requestCode = 0;

    /**
     * Slides the calendar one screen width to the left and fades it out, while the keyword panel
     * slides from its right-hand offset back to its layout position and fades in. Both run for
     * 1000 ms, and only the keyword animation's listener clears isAnimating.
     */
    private void showKeywordPanel() {
        isAnimating = true;
        calendarView.animate().setDuration(1000L).translationX(-layoutHelper.getScreenWidth()).alpha(0f).start();
        keywordLayout.animate().setDuration(1000L).translationX(0f).alpha(1f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isAnimating = false;
            }
        }).start();
    }

    /**
     * Reverses showKeywordPanel: the calendar returns to translation 0, and the keyword panel
     * moves one screen width to the right and fades out. A new end listener replaces the one set
     * by the previous slide.
     */
    private void showCalendarPanel() {
        isAnimating = true;
        calendarView.animate().setDuration(1000L).translationX(0f).alpha(1f).start();
        keywordLayout.animate().setDuration(1000L).translationX(layoutHelper.getScreenWidth()).alpha(0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isAnimating = false;
            }
        }).start();
    }

    /**
     * Builds and sizes the views from the LayoutSizer measurements. typeface, textColor and
     * backgroundStyle must already be set, because the adapter and the search button tint use them
     * here.
     */
    private void initViews() {
        skipLockCheck = false;
        backgroundLayout = findViewById(R.id.background_layout);
        entryPaperOverlay = findViewById(R.id.entry_paper_overlay);
        currentTab = 0;

        entryContentHolder = findViewById(R.id.entry_content_holder);
        entryContentHolder.setLayoutParams(layoutHelper.getListParams());
        calendarHeader = findViewById(R.id.calendar_header);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, layoutHelper.getButtonSize());
        calendarHeader.setLayoutParams(layoutParams);

        backButton = findViewById(R.id.entry_back_button);
        backButton.setLayoutParams(layoutHelper.getLeftTitleParams());
        backButton.setOnClickListener(this);

        searchTitle = findViewById(R.id.search_title);

        searchHolder = findViewById(R.id.search_holder);

        RelativeLayout.LayoutParams dateTabParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        dateTabParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        dateTabParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        // Margin is a ninth of the list width, e.g. width 800 gives 800 / 9 = 88 px by integer
        // division; the keyword tab gets the same margin on the right.
        dateTabParams.setMargins((int) Math.floor(layoutHelper.getListParams().width / 9), 0, 0, 0);

        RelativeLayout.LayoutParams keywordTabParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        keywordTabParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        keywordTabParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        keywordTabParams.setMargins(0, 0, (int) Math.floor(layoutHelper.getListParams().width / 9), 0);

        dateTab = findViewById(R.id.search_date_tab);
        dateTab.setLayoutParams(dateTabParams);
        dateTab.setOnClickListener(this);
        keywordTab = findViewById(R.id.search_keyword_tab);
        keywordTab.setLayoutParams(keywordTabParams);
        keywordTab.setOnClickListener(this);

        // Calendar is three quarters of the list width with a 2.66 width-to-height ratio, e.g.
        // width 800 gives 600 x 225 (600 / 2.66 = 225.56, floored).
        RelativeLayout.LayoutParams calendarViewParams = new RelativeLayout.LayoutParams((int) Math.floor(layoutHelper.getListParams().width * 0.75f), (int) Math.floor(layoutHelper.getListParams().width * 0.75f / 2.66f));
        calendarViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // Each day cell is a quarter of the calendar width and a third of its height, e.g. 150 x
        // 75 for a 600 x 225 calendar.
        LinearLayout.LayoutParams dayListParams = new LinearLayout.LayoutParams((int) Math.floor(calendarViewParams.width / 4f), (int) Math.floor(calendarViewParams.height / 3f));
        calendarView = new DatePickerView(this, this, dayListParams);
        calendarView.setLayoutParams(calendarViewParams);
        searchHolder.addView(calendarView);

        // Keyword panel starts off-screen to the right and fully transparent
        keywordLayout = findViewById(R.id.search_keyword_layout);
        // Keyword panel reuses the calendar's size, so the two panels occupy the same area and can
        // swap in place.
        keywordLayout.setLayoutParams(calendarViewParams);
        keywordLayout.setX(layoutHelper.getScreenWidth());
        keywordLayout.setAlpha(0f);

        // Edit text takes the calendar width minus one day cell, e.g. 600 - 150 = 450 px, leaving
        // room for the search button sized as one cell on the right.
        RelativeLayout.LayoutParams etParams = new RelativeLayout.LayoutParams(calendarViewParams.width - dayListParams.width, dayListParams.height);
        etParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        etParams.addRule(RelativeLayout.LEFT_OF, R.id.search_edit_text);
        searchEditText = findViewById(R.id.search_edit_text);
        searchEditText.clearFocus();
        searchEditText.setLayoutParams(etParams);

        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(dayListParams.width, dayListParams.height);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        buttonParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        searchButton = findViewById(R.id.search_button_keyword);
        searchButton.setOnClickListener(this);
        searchButton.setLayoutParams(buttonParams);
        searchButton.setColorFilter(textColor);

        isAnimating = false;
        entryList = findViewById(R.id.search_entry_list);
        entryAdapter = new EntryAdapter(this, this, typeface, textColor, backgroundStyle, false, display);
        entryList.setAdapter(entryAdapter);
        entryList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        entryList.setLayoutManager(layoutManager);
        entryList.setItemAnimator(new DefaultItemAnimator());

        emptyListText = findViewById(R.id.empty_list_text);
        emptyListText.setVisibility(View.GONE);
        // Called last, when every view it styles has been found, so none of its null checks skip a
        // view here.
        applyTheme();
    }

    /**
     * Rereads font, color, paper and background choices from settings and restyles whichever views
     * exist. The null checks let it run before initViews has found them.
     */
    private void applyTheme() {
        typeface = settings.getSelectedTypeface();
        textColor = settings.getSelectedFontColor();
        paperStyle = settings.getSelectedPaperStyle();
        backgroundStyle = settings.readSelectedFontColor();

        if (emptyListText != null) {
            emptyListText.setTypeface(typeface);
            emptyListText.setTextColor(textColor);
            emptyListText.setText(AppUtils.getLocalizedString(this, R.string.no_entries_search_text));
        }

        if (searchEditText != null) {
            searchEditText.setTypeface(typeface);
            searchEditText.setTextColor(textColor);
            // Hint uses the text color at alpha 100 of 255, about 39% opacity, e.g. text
            // 0xFF202020 gives hint 0x64202020.
            int red = Color.red(textColor);
            int green = Color.green(textColor);
            int blue = Color.blue(textColor);
            searchEditText.setHintTextColor(Color.argb(100, red, green, blue));
            searchEditText.setHint(AppUtils.getLocalizedString(getApplicationContext(), R.string.search_keyword_hint));
            // Context.getDrawable(int) exists only from API 21; older devices go through
            // Resources.getDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                searchEditText.setBackground(getDrawable(getResources().getIdentifier("btn_settings_list_" + backgroundStyle, "drawable", getPackageName())));
            else
                searchEditText.setBackground(getResources().getDrawable(getResources().getIdentifier("btn_settings_list_" + backgroundStyle, "drawable", getPackageName())));
        }

        if (keywordTab != null) {
            keywordTab.setTypeface(typeface);
            keywordTab.setTextColor(textColor);
            keywordTab.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.search_keyword_text));
        }

        if (dateTab != null) {
            dateTab.setTypeface(typeface);
            dateTab.setTextColor(textColor);
            dateTab.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.search_date_text));
        }

        if (searchTitle != null) {
            searchTitle.setTypeface(typeface);
            searchTitle.setTextColor(getResources().getColor(R.color.header_color));
            searchTitle.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.search_activity_text));
        }

        if (backgroundLayout != null) {
            backgroundLayout.setBackgroundResource(getResources().getIdentifier("bg" + settings.readSelectedFontColor(), "drawable", getPackageName()));
        }

        // Paper overlay is likewise found by name, e.g. paperStyle 2 resolves "paper_2".
        if (entryPaperOverlay != null)
            entryPaperOverlay.setBackgroundResource(getResources().getIdentifier("paper_" + paperStyle, "drawable", getPackageName()));
    }

    /**
     * Acts only on a real change of panel (0 to 1 or 1 to 0) and when no slide is running. A tap
     * on the tab already shown, or during a slide, does nothing.
     */
    private void selectTab(int target) {
        if (!isAnimating) {
            if (currentTab == 0 && target == 1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    dateTab.setBackground(getDrawable(R.drawable.check));
                    keywordTab.setBackground(getDrawable(R.drawable.uncheck));
                } else {
                    dateTab.setBackground(getResources().getDrawable(R.drawable.check));
                    keywordTab.setBackground(getResources().getDrawable(R.drawable.uncheck));
                }
                showKeywordPanel();
                currentTab = target;
            } else if (currentTab == 1 && target == 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    dateTab.setBackground(getDrawable(R.drawable.uncheck));
                    keywordTab.setBackground(getDrawable(R.drawable.check));
                } else {
                    dateTab.setBackground(getResources().getDrawable(R.drawable.uncheck));
                    keywordTab.setBackground(getResources().getDrawable(R.drawable.check));
                }
                showCalendarPanel();
                currentTab = target;
            }
        }
    }

    /**
     * Creates the dialog once and reuses it later; the theme is applied after show so it targets
     * the shown dialog.
     */
    private void showPatternDialog() {
        if (patternDialog == null)
            patternDialog = new PatternUnlockDialog(this, display, this);
        if (!patternDialog.isShowing()) {
            patternDialog.show();
            patternDialog.applyTheme();
        }
    }

    /**
     * Same lazy create-and-reuse pattern as the pattern dialog, and the same isShowing check so
     * the dialog is not shown twice.
     */
    private void showPinDialog() {
        if (pinDialog == null)
            pinDialog = new PinDialog(this, display, this);
        if (!pinDialog.isShowing()) {
            pinDialog.show();
            pinDialog.applyTheme();
        }
    }

    /**
     * Same lazy pattern, though this dialog's theme call is refreshTheme rather than applyTheme.
     */
    private void showSafeLockDialog() {
        if (safeLockDialog == null)
            safeLockDialog = new SafeLockDialog(this, display, this);
        if (!safeLockDialog.isShowing()) {
            safeLockDialog.show();
            safeLockDialog.refreshTheme();
        }
    }

    @Override
    public void onDateSelected(Date date) {
        AppUtils.hideKeyboard(this);
        selectedDate = date;
        requestCode = 0;
        searchViewModel.filterByDate(date).observe(this, entriesObserver);
    }

    @Override
    public void onPatternResult(boolean result, boolean show) {
        // Only the first showing dialog, in the order PIN, pattern, safe lock, is dismissed. A
        // false result leaves all dialogs open.
        if (result) {
            if (pinDialog != null && pinDialog.isShowing()) {
                pinDialog.dismiss();
            } else if (patternDialog != null && patternDialog.isShowing()) {
                patternDialog.dismiss();
            } else if (safeLockDialog != null && safeLockDialog.isShowing()) {
                safeLockDialog.dismiss();
            }
        }
    }

    @Override
    public void onEntrySelected(DiaryEntry entry) {
        Intent intent = new Intent(SearchActivity.this, EntryActivity.class);
        intent.putExtra("ENTRY_ID", entry.getEntryId());
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppUtils.hideKeyboard(this);
        if (requestCode == 0)
            searchViewModel.filterByDate(selectedDate).observe(this, entriesObserver);
        else if (requestCode == 1)
            searchViewModel.searchByText(searchKeyword).observe(this, entriesObserver);
    }

    @Override
    public void onBackPressed() {
        if (AdManager.getInstance().showInterstitial(getResources().getInteger(R.integer.Back), this)) {
            // Closing the ad brings the app back to the foreground, and this flag makes
            // onReturnToForeground skip the lock for that one return.
            skipLockCheck = true;
        } else {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            super.onBackPressed();
        }
    }

    /**
     * Routes taps from the back button, the two tabs and the keyword search button, which all
     * register this activity as their listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.entry_back_button:
                onBackPressed();
                break;
            case R.id.search_date_tab:
                AppUtils.hideKeyboard(this);
                selectTab(0);
                break;
            case R.id.search_keyword_tab:
                selectTab(1);
                break;
            case R.id.search_button_keyword:
                searchKeyword = searchEditText.getText().toString();
                // An empty box only shows a warning toast; requestCode and the stored query stay
                // as they were.
                if (searchKeyword.equals("")) {
                    Toast.makeText(getApplicationContext(), AppUtils.getLocalizedString(getApplicationContext(), R.string.search_keyword_warning), Toast.LENGTH_SHORT).show();
                } else {
                    requestCode = 1;
                    // Wrap the keyword in wildcards for a "contains" match
                    searchKeyword = "%" + searchEditText.getText().toString() + "%";
                    AppUtils.hideKeyboard(this);
                    searchViewModel.searchByText(searchKeyword).observe(this, entriesObserver);
                }
                break;
        }
    }

    /**
     * Order matters: the layout sizer is updated from the display and the settings are initialized
     * before initViews uses their values. The view model and observer are created afterwards, and
     * only user input reaches them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        bannerHolder = findViewById(R.id.BannerHolder);
        layoutHelper = LayoutSizer.getInstance();
        display = getWindowManager().getDefaultDisplay();
        // Measurements such as screen width and list params come from this display, so it runs
        // before any view is sized.
        layoutHelper.updateLayout(display);
        settings = AppSettings.getInstance();
        settings.init(this);
        typeface = settings.getSelectedTypeface();
        textColor = settings.getSelectedFontColor();
        paperStyle = settings.getSelectedPaperStyle();
        backgroundStyle = settings.readSelectedFontColor();

        adView = AdManager.getInstance().createBannerAd(this, this);

        initViews();
        searchViewModel = new EntrySearchViewModelFactory().create(EntrySearchViewModel.class);
        entriesObserver = new Observer<List<DiaryEntry>>() {
            // Hands each result list to the adapter and shows the empty-list text only when the
            // list has no entries, e.g. zero matches makes it visible.
            @Override
            public void onChanged(List<DiaryEntry> diaryEntries) {
                if (entryAdapter != null)
                    entryAdapter.setEntries(diaryEntries);
                if (emptyListText != null) {
                    if (diaryEntries.size() > 0)
                        emptyListText.setVisibility(View.GONE);
                    else
                        emptyListText.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    @Override
    public void onDestroy() {

        if (adView != null) {
            adView.destroy();
        }
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (pinDialog != null) {
                if (pinDialog.isShowing())
                    pinDialog.dismiss();
                pinDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (patternDialog != null) {
                if (patternDialog.isShowing())
                    patternDialog.dismiss();
                patternDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (safeLockDialog != null) {
                if (safeLockDialog.isShowing())
                    safeLockDialog.dismiss();
                safeLockDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        ((DiaryApplication) getApplication()).setReturnListener(this);
        applyTheme();
    }

    @Override
    public void onStatus(boolean success) {
        if (success && adView != null && bannerHolder != null) {
            bannerHolder.removeAllViews();
            bannerHolder.addView(adView);
            bannerHolder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReturnToForeground() {
        // skipLockCheck is one-shot: it swallows exactly one return to the foreground, and is then cleared so
        // the next one locks again.
        if (skipLockCheck) {
            skipLockCheck = false;

        } else {
            // Lock type 1 shows the PIN dialog, 2 the pattern dialog and 3 the safe-lock dialog;
            // 0 (the default) or any other value shows nothing.
            if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("KEY_PASSWORD_TYPE", 0) == 1) {
                showPinDialog();
            } else if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("KEY_PASSWORD_TYPE", 0) == 2) {
                showPatternDialog();

            } else if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("KEY_PASSWORD_TYPE", 0) == 3) {
                showSafeLockDialog();
            }
        }
    }

    @Override
    public void onClosed(int placementId) {
        if (placementId == getResources().getInteger(R.integer.Back)) {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }
}
