/*
 * Shows the diary entries for one date, taken from the "DATE_SELECTED" intent extra, in a themed
 * list under a header with the weekday and date. onCreate sizes the layout, reads theme settings,
 * requests a native ad and builds the views, then observes the view model's entries for that date
 * and feeds each change into the adapter. While registered with the application (onResume
 * registers, onPause unregisters when finishing), the activity raises a PIN, pattern or safe-lock
 * dialog on return to the foreground, chosen by a stored preference. A back press that shows an
 * interstitial sets a flag that suppresses the next lock prompt. Tapping an entry or the add
 * button opens EntryActivity.
 */
package com.oblario.diary.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oblario.diary.application.DiaryApplication;
import com.oblario.diary.database.entity.DiaryEntry;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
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
import app.diary.viewmodel.CalendarViewModel;
import app.diary.viewmodel.CalendarViewModelFactory;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The activity itself is the listener for its dialogs, the ad manager, the application and the
 * entry adapter, so every callback lands on this one instance.
 */
public class EntryListActivity extends AppCompatActivity implements View.OnClickListener, DiaryApplication.ReturnListener, PinDialog.PinCallback, PatternUnlockDialog.PatternResultListener, SafeLockDialog.ResultListener, AdManager.NativeAdListener, AdManager.AdClosedListener, EntryCallback {

    TextView dayInWeekText;

    TextView dateText;

    ImageView backButton;

     ImageView addButton;

    RecyclerView recyclerView;

    RelativeLayout calendarHeader;

    TextView emptyListText;

    RelativeLayout backgroundLayout;

    RelativeLayout paperOverlay;


    // Layout manager, to help with utility methods
    LayoutSizer layoutSettings;

    // Class to handle themes
    AppSettings themeManager;
    int textColor;
    Typeface typeface;
    /**
     * Picks the paper drawable by name: index 2 resolves to "paper_2" in applyTheme.
     */
    private int paperIndex;
    /**
     * Read with readSelectedFontColor, the same value applyTheme uses to build the "bg" drawable
     * name; it is handed to the adapter once in initViews.
     */
    int backgroundIndex;
    /**
     * Set from the intent extra; a missing extra gives -1 milliseconds, just before the epoch.
     */
    Date selectedDate;
    Calendar calendar;
    EntryAdapter adapter;

    Display display;

    CalendarViewModel viewModel;

    /**
     * Set when an interstitial is shown on back, and consumed by the next onReturnToForeground.
     */
    private boolean skipPasswordCheck = false;

    /**
     * The dialogs are created lazily, reused across prompts and cleared in onDestroy.
     */
    PinDialog pinDialog;

    PatternUnlockDialog patternDialog;
    SafeLockDialog safeLockDialog;

    ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstances) {
        super.onCreate(savedInstances);
        setContentView(R.layout.activity_entry_list);

        // The singleton is updated with this display before initViews reads button and list sizes
        // from it.
        layoutSettings = LayoutSizer.getInstance();
        display = getWindowManager().getDefaultDisplay();
        layoutSettings.updateLayout(display);

        themeManager = AppSettings.getInstance();
        // init must run before the reads below, which all come from the same settings object.
        themeManager.init(getApplicationContext());
        this.backgroundIndex = themeManager.readSelectedFontColor();
        textColor = themeManager.getSelectedFontColor();
        paperIndex = themeManager.getSelectedPaperStyle();
        // Switch up the typeface
        typeface = themeManager.getSelectedTypeface();

        Intent intent = getIntent();
        selectedDate = new Date();
        selectedDate.setTime(intent.getLongExtra("DATE_SELECTED", -1));

        calendar = Calendar.getInstance();
        calendar.setTime(selectedDate);
        // The ad may arrive at any time, so onNativeLoaded checks that the adapter exists.
        AdManager.getInstance().setContext(getApplicationContext());
        AdManager.getInstance().loadNativeAd(this);

        viewModel = new CalendarViewModelFactory().create(CalendarViewModel.class);

        initViews();

        final Observer<List<DiaryEntry>> entriesObserver = new Observer<List<DiaryEntry>>() {
            // Called whenever the entries of the selected date change
            @Override
            public void onChanged(List<DiaryEntry> entries) {
                if (adapter != null) {
                    adapter.setEntries(entries);
                    // The empty-list text appears only for an empty result and is hidden
                    // otherwise.
                    emptyListText.setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
                    if ((recyclerView != null) && (entries.size() > 0)) {
                        // Jumps to the last position, so a list of 5 entries is scrolled to
                        // position 4.
                        recyclerView.scrollToPosition(entries.size() - 1);
                    }
                }
            }
        };

        // Observing with the activity as lifecycle owner delivers updates only while it is
        // started, and LiveData drops the observer on destroy.
        viewModel.selectDate(selectedDate).observe(EntryListActivity.this, entriesObserver);
    }

    @Override
    public void onDestroy() {

        // Each dialog is closed in its own try block, so an exception from one does not stop the
        // others from being dismissed.
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            if (pinDialog != null) {
                if (pinDialog.isShowing()) {
                    pinDialog.dismiss();
                }
                pinDialog = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            if (patternDialog != null) {
                if (patternDialog.isShowing()) {
                    patternDialog.dismiss();
                }
                patternDialog = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            if (safeLockDialog != null) {
                if (safeLockDialog.isShowing()) {
                    safeLockDialog.dismiss();
                }
                safeLockDialog = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        DiaryApplication app = (DiaryApplication) getApplication();
        // This runs on every resume, so the activity re-registers each time it returns to the
        // foreground; onPause gives the registration up once the activity is finishing.
        app.setReturnListener(this);

        // Reapplying on every resume picks up theme changes made on other screens.
        applyTheme();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A finishing activity lets go before the screen it returns to registers itself, so the
        // application keeps no destroyed activity to show lock dialogs on.
        if (isFinishing()) {
            ((DiaryApplication) getApplication()).setReturnListener(null);
        }
    }

    /**
     * Rereads the settings instead of using the values cached in onCreate; the null checks guard
     * views that have not been looked up yet.
     */
    private void applyTheme() {
        typeface = themeManager.getSelectedTypeface();
        textColor = themeManager.getSelectedFontColor();
        paperIndex = themeManager.getSelectedPaperStyle();

        if (dayInWeekText != null) {
            dayInWeekText.setTypeface(typeface);
            dayInWeekText.setTextColor(getResources().getColor(R.color.header_color));
        }
        if (dateText != null) {
            dateText.setTypeface(typeface);
            dateText.setTextColor(getResources().getColor(R.color.header_color));
        }

        if (emptyListText != null) {
            emptyListText.setTypeface(typeface);
            emptyListText.setTextColor(textColor);
            emptyListText.setText(AppUtils.getLocalizedString(this, R.string.no_entries_text));
        }

        if (backgroundLayout != null) {
            // getIdentifier builds names such as "bg3" and returns 0 when no drawable matches.
            backgroundLayout.setBackgroundResource(getResources().getIdentifier("bg"+ themeManager.readSelectedFontColor(), "drawable", getPackageName()));
        }
        if (paperOverlay != null) {
            paperOverlay.setBackgroundResource(getResources().getIdentifier("paper_" + paperIndex, "drawable", getPackageName()));
        }
    }


    @Override
    public void onReturnToForeground() {
        // Coming back from an interstitial ad: skip the lock once
        if(skipPasswordCheck) {
            skipPasswordCheck = false;
        } else {
            // The preference file is named after the package; the default 0, and any value other
            // than 1 to 3, shows no lock dialog.
            int passwordType = getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE).getInt("KEY_PASSWORD_TYPE", 0);
            if(passwordType == 1) {
                showPinDialog();
            } else if(passwordType == 2) {
                showPatternDialog();
            } else if(passwordType == 3) {
                showSafeLockDialog();
            }
        }
    }

    @Override
    public void onClosed(int requestCode) {
        // Only the back request code finishes the activity, which completes the deferred exit from
        // onBackPressed; other codes are ignored.
        if(requestCode == getResources().getInteger(R.integer.Back)) {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * The isShowing guard keeps repeated foreground returns from stacking the same dialog; the
     * theme is applied after show.
     */
    private void showPatternDialog() {
        if (patternDialog == null) {
            patternDialog = new PatternUnlockDialog(this, display, this);
        }
        if (!patternDialog.isShowing()) {
            patternDialog.show();
            patternDialog.applyTheme();
        }
    }

    private void showPinDialog() {
        if (pinDialog == null) {
            pinDialog = new PinDialog(this, display, this);
        }
        if (!pinDialog.isShowing()) {
            pinDialog.show();
            pinDialog.applyTheme();
        }
    }

    private void showSafeLockDialog() {
        if (safeLockDialog == null) {
            safeLockDialog = new SafeLockDialog(this, display, this);
        }
        if (!safeLockDialog.isShowing()) {
            safeLockDialog.show();
            // This dialog uses refreshTheme where the other two use applyTheme.
            safeLockDialog.refreshTheme();
        }
    }

    @Override
    public void onPatternResult(boolean success, boolean resetPassword) {
        // A failed result leaves the dialog up. Only the first showing dialog, in this order, is
        // dismissed, and the resetPassword flag is not used.
        if (success) {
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
    public void onNativeLoaded(UnifiedNativeAd nativeAd) {
        if(adapter!=null){
            adapter.setAd(nativeAd);
        }
    }

    @Override
    public void onEntrySelected(DiaryEntry entry) {
        // Request code 1 opens an existing entry by id, while the add button uses 0 for a new one.
        Intent intent = new Intent(this, EntryActivity.class);
        intent.putExtra("ENTRY_ID", entry.getEntryId());
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        // When an interstitial is shown, finishing waits for onClosed. The flag stops the
        // return-to-foreground callback from raising the lock screen once.
        if(AdManager.getInstance().showInterstitial(getResources().getInteger(R.integer.Back), EntryListActivity.this)) {
            // The activity stays open until onClosed receives the back request code.
            skipPasswordCheck = true;
        }else{
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            super.onBackPressed();
        }
    }

    /**
     * Resets the skip flag and wires every view; it must run after layoutSettings and the theme
     * values are loaded in onCreate.
     */
    private void initViews(){
        skipPasswordCheck = false;

        backgroundLayout = findViewById(R.id.background_layout);
        paperOverlay = findViewById(R.id.entry_list_paper_overlay);
        RelativeLayout entryListHolder = findViewById(R.id.entry_list_holder);

        calendarHeader = findViewById(R.id.calendar_header);
        // The header height equals the layout's button size.
        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, layoutSettings.getButtonSize());
        calendarHeader.setLayoutParams(headerParams);

        dayInWeekText = findViewById(R.id.entry_list_day_in_week_text);
        dateText = findViewById(R.id.entry_list_date_text);
        // Weekday at the top of the header, the date below it
        RelativeLayout.LayoutParams dayParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(Math.floor(layoutSettings.getButtonSize()/1.6f)));
        dayParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        // The date takes what remains of the header: a button size of 160 gives floor(160 / 1.6) =
        // 100 for the weekday and 160 - 100 = 60 for the date.
        RelativeLayout.LayoutParams dateParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(Math.floor(layoutSettings.getButtonSize() - dayParams.height)));
        dateParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        dayInWeekText.setLayoutParams(dayParams);
        dateText.setLayoutParams(dateParams);
        // DAY_OF_WEEK runs from 1 to 7, so subtracting 1 indexes the seven-item array from 0.
        dayInWeekText.setText(String.format("%s,", AppUtils.getLocalizedStringArray(getApplicationContext(), R.array.days_in_week_full_su)[calendar.get(Calendar.DAY_OF_WEEK) - 1]));
        // MONTH is zero-based and indexes the month-name array directly; the format then gives the
        // name, the day and the year, such as "<name> 5, <year>".
        dateText.setText(String.format("%1$s %2$d, %3$d", AppUtils.getLocalizedStringArray(getApplicationContext(), R.array.months_3_letter_normal)[calendar.get(Calendar.MONTH)], calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.YEAR)));

        backButton = findViewById(R.id.entry_list_back_button);
        backButton.setLayoutParams(layoutSettings.getLeftTitleParams());
        backButton.setOnClickListener(this);

        addButton = findViewById(R.id.entry_list_plus_add);
        addButton.setLayoutParams(layoutSettings.getBottomCenterParams());
        // The tint is set only here, so applyTheme does not recolor this button after a theme
        // change.
        addButton.setColorFilter(textColor);
        addButton.setOnClickListener(this);

        recyclerView = findViewById(R.id.entry_list_recycler_view);
        recyclerView.setLayoutParams(layoutSettings.getListParams());
        // The activity is passed as both context and entry callback, so taps come back through
        // onEntrySelected.
        adapter = new EntryAdapter(this, this, typeface, textColor, backgroundIndex, true, display);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        Log.v("NATIVE_TEST", "adapter size: " + adapter.getItemCount());


        emptyListText = findViewById(R.id.empty_list_text);
        // Hidden until the observer reports an empty list.
        emptyListText.setVisibility(View.GONE);

        // Runs once the views exist, so the theme is in place before the first resume.
        applyTheme();
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.entry_list_back_button) {
            // The back button goes through onBackPressed, so the interstitial and skip-flag logic
            // applies to it too.
            onBackPressed();
        } else if (id == R.id.entry_list_plus_add) {
            Intent intent = new Intent(this, EntryActivity.class);
            intent.putExtra("DATE_SELECTED", selectedDate.getTime());
            // A new entry carries the list's date, and -1 as its position in the list.
            intent.putExtra("ENTRY_IN_LIST",-1);
            EntryListActivity.this.startActivityForResult(intent, 0);
            EntryListActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }


}
