/*
 * Drawing screen that places a square DrawingView between a header and a toolbar footer, with a
 * colour picker panel and an animated three-button stroke-thickness menu. onCreate reads screen
 * size and settings and derives three stroke widths, then initComponents finds, sizes and wires
 * every view. Toolbar clicks route through onClick, and DrawingView reports undo, redo and clear
 * state back through DrawStateListener, which swaps the grey and coloured icons. Save writes the
 * drawing to an image through MediaFiles and returns its path under "INTENT_DRAWING_PATH" with
 * RESULT_OK, while back may first show an interstitial. On each return to the foreground, a lock
 * dialog picked by the stored password type is shown.
 */
package com.oblario.diary.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblario.diary.application.DiaryApplication;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.ValueBar;
import com.tpc.diamond.lock.secret.diary.R;

import diary.callback.DrawStateListener;
import app.dialog.PatternUnlockDialog;
import app.dialog.PatternUnlockDialog.PatternResultListener;
import app.dialog.PinDialog;
import app.dialog.PinDialog.PinCallback;
import app.dialog.SafeLockDialog;
import app.dialog.SafeLockDialog.ResultListener;
import app.util.AdManager;
import app.util.AdManager.AdClosedListener;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.LayoutSizer;
import app.util.MediaFiles;
import app.widget.DrawingView;

public class DrawActivity extends Activity implements DiaryApplication.ReturnListener, PinCallback,
		PatternResultListener, ResultListener, View.OnClickListener, DrawStateListener, AdClosedListener {

	RelativeLayout backgroundLayout, entryContentHolder, calendarHeader, paperOverlay;
	RelativeLayout drawingPaperHolder;
	LayoutSizer layoutMetrics;
	ImageView backButton, saveButton;
	ImageView pencilButton, thicknessButton, eraserButton, undoButton, redoButton, deleteButton;
	LinearLayout footer;
	LinearLayout colorPickerHolder;
	DrawingView drawingView;
	ColorPicker colorPicker;
	ValueBar valueBar;
	OpacityBar opacityBar;
	/**
	 * Pencil and eraser flags are kept opposite by selectPencil and selectEraser; initComponents
	 * starts with the pencil selected.
	 */
	boolean pencilSelected, eraserSelected;
	Drawable selectedBackground;
	TextView setColorButton;
	/**
	 * Last colour confirmed with the set-colour button; the picker is reset to it on reopen, so
	 * unconfirmed picker changes are dropped.
	 */
	int pickedColor;
	String drawingPath;

	LinearLayout thicknessMenuHolder;
	ImageView thicknessSmallButton, thicknessMediumButton, thicknessBigButton;
	/**
	 * thicknessMenuVisible flips only when a fade ends, and thicknessMenuAnimating blocks a second
	 * show or hide while a fade runs.
	 */
	boolean thicknessMenuVisible, thicknessMenuAnimating, colorPickerOpen;

	Display display;
	DisplayMetrics metrics;
	int screenWidth, screenHeight;
	AppSettings settings;
	Typeface typeface;
	int textColor;
	/**
	 * Fractions of screen width, floored: at 1080 px wide they are 21, 32 and 49 px.
	 */
	private int thinStrokeWidth, mediumStrokeWidth, thickStrokeWidth;
	private int paperStyle;
	/**
	 * When true, the next return to the foreground clears it and shows no lock dialog.
	 */
	private boolean skipPasswordCheck;

	PinDialog numberPasswordDialog;
	PatternUnlockDialog patternPasswordDialog;
	SafeLockDialog safeLockDialog;


	/**
	 * Fades the buttons out over staggered times (small 300 ms, medium 500, big 700), so the big
	 * button ends last and carries the listener that clears the flags and hides the holder. Does
	 * nothing while hidden or mid-animation.
	 */
	private void hideThicknessMenu() {
		if (thicknessMenuVisible && !thicknessMenuAnimating) {
			thicknessMenuAnimating = true;
			thicknessBigButton.animate().alpha(0f).setDuration(700).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					thicknessMenuVisible = false;
					thicknessMenuAnimating = false;
					// The listener stays on this view's animator, so it is removed to keep later
					// fades of this button from rerunning this end handler.
					thicknessBigButton.animate().setListener(null);
					thicknessMenuHolder.setVisibility(View.GONE);
				}
			}).start();
			thicknessMediumButton.animate().alpha(0f).setDuration(500).start();
			thicknessSmallButton.animate().alpha(0f).setDuration(300).start();
		}
	}

	/**
	 * Mirror of hide: the holder becomes visible before the fades start, and the small button,
	 * fading in last over 700 ms, ends the animation state.
	 */
	private void showThicknessMenu() {
		if (!thicknessMenuVisible && !thicknessMenuAnimating) {
			thicknessMenuAnimating = true;
			thicknessMenuHolder.setVisibility(View.VISIBLE);
			thicknessBigButton.animate().alpha(1f).setDuration(300).start();
			thicknessMediumButton.animate().alpha(1f).setDuration(500).start();
			thicknessSmallButton.animate().alpha(1f).setDuration(700).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					thicknessMenuVisible = true;
					thicknessMenuAnimating = false;
					thicknessSmallButton.animate().setListener(null);
				}
			}).start();
		}
	}

	/**
	 * The first tap switches from eraser to pencil; a tap while the pencil is already selected
	 * opens the colour picker, preset to pickedColor.
	 */
	private void selectPencil() {
		if (!pencilSelected) {
			drawingView.setEraser(false);
			pencilSelected = true;
			eraserSelected = false;
			pencilButton.setBackground(selectedBackground);
			eraserButton.setBackground(null);
		} else {
			if (!colorPickerOpen) {
				colorPickerOpen = true;
				colorPicker.setColor(pickedColor);
				colorPickerHolder.setVisibility(View.VISIBLE);
			}
		}
	}

	private void toggleThicknessMenu() {
		if (thicknessMenuVisible) {
			hideThicknessMenu();
		} else {
			showThicknessMenu();
		}
	}

	/**
	 * Hides the menu and sets it fully transparent so the next show fades in from nothing. X is
	 * the left edge of a centred row of six buttons plus two button widths: screen 1080 and button
	 * 120 give (1080 - 720) / 2 + 240 = 420.
	 */
	private void resetThicknessMenu() {
		thicknessMenuHolder.setVisibility(View.GONE);
		thicknessMenuHolder
				.setX((layoutMetrics.getScreenWidth() - layoutMetrics.getButtonSize() * 6) / 2f + layoutMetrics
				.getButtonSize() * 2);
		thicknessSmallButton.setAlpha(0f);
		thicknessMediumButton.setAlpha(0f);
		thicknessBigButton.setAlpha(0f);
	}

	private void selectEraser() {
		if (!eraserSelected) {
			eraserSelected = true;
			pencilSelected = false;
			eraserButton.setBackground(selectedBackground);
			pencilButton.setBackground(null);
			drawingView.setEraser(true);
		}
	}

	/**
	 * Backgrounds are looked up by resource name built from the stored font colour and paper
	 * style; textColor must already be set, which onCreate does before initComponents.
	 */
	private void applyPaperTheme() {
		typeface = settings.getSelectedTypeface();
		paperStyle = settings.getSelectedPaperStyle();
		if (backgroundLayout != null)
			backgroundLayout.setBackgroundResource(
					getResources().getIdentifier("bg" + settings.readSelectedFontColor(), "drawable", getPackageName()));
		if (paperOverlay != null)
			paperOverlay.setBackgroundResource(
					getResources().getIdentifier("paper_" + paperStyle, "drawable", getPackageName()));
		if (setColorButton != null) {
			setColorButton.setTypeface(typeface);
			setColorButton.setTextColor(textColor);
			setColorButton.setText(AppUtils.getLocalizedString(this, R.string.set_color_text));
		}
		if (footer != null)
			footer.setBackgroundColor(textColor);
	}

	/**
	 * Relies on layoutMetrics, screen size, settings and stroke widths from onCreate, so it must
	 * run after those are set.
	 */
	private void initComponents() {

		Log.v("DRAW_TEST", "initComponents");
		skipPasswordCheck = false;

		backgroundLayout = findViewById(R.id.background_layout);
		paperOverlay = findViewById(R.id.entry_paper_overlay);

		entryContentHolder = findViewById(R.id.entry_content_holder);
		entryContentHolder.setLayoutParams(layoutMetrics.getListParams());

		calendarHeader = findViewById(R.id.calendar_header);
		RelativeLayout.LayoutParams calendarHeaderParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, layoutMetrics.getButtonSize());
		calendarHeader.setLayoutParams(calendarHeaderParams);

		backButton = findViewById(R.id.entry_back_button);
		backButton.setLayoutParams(layoutMetrics.getLeftTitleParams());
		backButton.setOnClickListener(this);

		saveButton = findViewById(R.id.save_button);
		RelativeLayout.LayoutParams rel_btn = new RelativeLayout.LayoutParams(layoutMetrics.getLeftTitleParams().width,
				layoutMetrics.getLeftTitleParams().height);
		rel_btn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		rel_btn.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		// Right margin is a third of the button width, floored: a width of 90 gives 30.
		rel_btn.setMargins(0, 0, (int) Math.floor(rel_btn.width / 3f), 0);
		saveButton.setLayoutParams(rel_btn);
		saveButton.setOnClickListener(this);

		footer = findViewById(R.id.footer);
		RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
				.MATCH_PARENT, layoutMetrics.getButtonSize());
		footerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		footer.setLayoutParams(footerParams);

		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(layoutMetrics.getButtonSize(),
				layoutMetrics.getButtonSize());

		pencilButton = findViewById(R.id.draw_pencil_btn);
		thicknessButton = findViewById(R.id.draw_thickness_btn);
		eraserButton = findViewById(R.id.draw_ereaser_btn);
		undoButton = findViewById(R.id.draw_undo_btn);
		redoButton = findViewById(R.id.draw_redo_btn);
		deleteButton = findViewById(R.id.draw_delete_btn);

		pencilButton.setOnClickListener(this);
		thicknessButton.setOnClickListener(this);
		eraserButton.setOnClickListener(this);
		undoButton.setOnClickListener(this);
		redoButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);

		pencilButton.setLayoutParams(buttonParams);
		thicknessButton.setLayoutParams(buttonParams);
		eraserButton.setLayoutParams(buttonParams);
		undoButton.setLayoutParams(buttonParams);
		redoButton.setLayoutParams(buttonParams);
		deleteButton.setLayoutParams(buttonParams);

		TextView title = findViewById(R.id.style_title);
		title.setText(AppUtils.getLocalizedString(this, R.string.draw_title));

		drawingPaperHolder = findViewById(R.id.drawing_paper_holder);

		drawingView = new DrawingView(this, this);
		// Largest square that fits the width and the height left after header and footer, each one
		// button tall. At 1080x1920 with 120 px buttons, 1680 >= 1080 gives 1080; at 1920x1080,
		// 840 < 1920 gives 840.
		int drawingViewSize = screenWidth <= screenHeight - layoutMetrics.getButtonSize() * 2 ? screenWidth :
				screenHeight - layoutMetrics.getButtonSize() * 2;
		// The colour picker is a square 80% of screen width, and the value and opacity bars share
		// that width.
		int colorPickerWidth = (int) Math.floor(screenWidth * 0.8f);

		colorPickerHolder = findViewById(R.id.color_picker_holder);
		colorPickerHolder.setVisibility(View.GONE);
		colorPicker = findViewById(R.id.drawing_color_picker);
		LinearLayout.LayoutParams colorPickerParams = new LinearLayout.LayoutParams(colorPickerWidth, colorPickerWidth);
		colorPicker.setLayoutParams(colorPickerParams);
		colorPicker.setShowOldCenterColor(false);

		valueBar = findViewById(R.id.drawing_color_value_bar);
		LinearLayout.LayoutParams valueBarParams = new LinearLayout.LayoutParams(colorPickerWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		valueBar.setLayoutParams(valueBarParams);
		// Bars are attached to the picker so their changes feed into colorPicker.getColor().
		colorPicker.addValueBar(valueBar);

		opacityBar = findViewById(R.id.drawing_color_opacity_bar);
		opacityBar.setLayoutParams(valueBarParams);
		colorPicker.addOpacityBar(opacityBar);

		// Starts from the picker's own default colour, which also becomes the colour the picker
		// returns to on first open.
		pickedColor = colorPicker.getColor();

		colorPickerOpen = false;

		pencilSelected = true;
		eraserSelected = false;
		thicknessMenuVisible = false;
		thicknessMenuAnimating = false;
		// Context.getDrawable(int) exists from API 21; older devices use the Resources overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			selectedBackground = getDrawable(R.drawable.draw_tool_selected);
		} else {
			selectedBackground = getResources().getDrawable(R.drawable.draw_tool_selected);
		}
		pencilButton.setBackground(selectedBackground);

		setColorButton = findViewById(R.id.drawing_set_color_btn);
		setColorButton.setOnClickListener(this);

		thicknessMenuHolder = findViewById(R.id.thickness_menu_holder);
		thicknessSmallButton = findViewById(R.id.thickness_small);
		thicknessMediumButton = findViewById(R.id.thickness_medium);
		thicknessBigButton = findViewById(R.id.thickness_big);

		LinearLayout.LayoutParams thicknessButtonsParams = new LinearLayout.LayoutParams(layoutMetrics.getButtonSize
				(), layoutMetrics.getButtonSize());
		thicknessSmallButton.setLayoutParams(thicknessButtonsParams);
		thicknessMediumButton.setLayoutParams(thicknessButtonsParams);
		thicknessBigButton.setLayoutParams(thicknessButtonsParams);

		thicknessSmallButton.setOnClickListener(this);
		thicknessMediumButton.setOnClickListener(this);
		thicknessBigButton.setOnClickListener(this);

		// The undo, redo and delete icons start grey because the new canvas has nothing to undo,
		// redo or clear.
		undoButton = findViewById(R.id.draw_undo_btn);
		undoButton.setOnClickListener(this);
		undoButton.setImageResource(R.drawable.draw_undo_grey);

		redoButton = findViewById(R.id.draw_redo_btn);
		redoButton.setOnClickListener(this);
		redoButton.setImageResource(R.drawable.draw_redo_grey);

		deleteButton = findViewById(R.id.draw_delete_btn);
		deleteButton.setOnClickListener(this);
		deleteButton.setImageResource(R.drawable.draw_delete_grey);

		// Must follow the lookups of the thickness views above, which it positions and fades.
		resetThicknessMenu();

		drawingPaperHolder = findViewById(R.id.drawing_paper_holder);
		RelativeLayout.LayoutParams drawingViewParams = new RelativeLayout.LayoutParams(drawingViewSize,
				drawingViewSize);
		drawingViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		drawingView.setLayoutParams(drawingViewParams);
		// Pencil and eraser both start at the thin width, matching the small thickness button.
		drawingView.setPaintStrokeWidth(thinStrokeWidth);
		drawingView.setEraserStrokeWidth(thinStrokeWidth);
		drawingPaperHolder.addView(drawingView);
		drawingPath = "";

		applyPaperTheme();

	}

	@Override
	public void onBackPressed() {
		// When the interstitial is shown, finishing waits for onClosed with the same Back request
		// code; otherwise the screen finishes at once as cancelled.
		if (!AdManager.getInstance().showInterstitial(getResources().getInteger(R.integer.Back), this)) {
			setResult(Activity.RESULT_CANCELED);
			finish();
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.entry_back_button:
				onBackPressed();
				break;
			case R.id.save_button:
				// Whatever path MediaFiles returns is passed back as the result, and the screen
				// closes.
				drawingPath = MediaFiles.saveViewAsImage(this, drawingView);
				Intent result = new Intent();
				result.putExtra("INTENT_DRAWING_PATH", drawingPath);
				setResult(Activity.RESULT_OK, result);
				finish();
				break;
			case R.id.draw_thickness_btn:
				toggleThicknessMenu();
				break;
			// Each thickness choice sets the same width for pencil and eraser.
			case R.id.thickness_small:
				hideThicknessMenu();
				drawingView.setPaintStrokeWidth(thinStrokeWidth);
				drawingView.setEraserStrokeWidth(thinStrokeWidth);
				break;
			case R.id.thickness_medium:
				hideThicknessMenu();
				drawingView.setPaintStrokeWidth(mediumStrokeWidth);
				drawingView.setEraserStrokeWidth(mediumStrokeWidth);
				break;
			case R.id.thickness_big:
				hideThicknessMenu();
				drawingView.setPaintStrokeWidth(thickStrokeWidth);
				drawingView.setEraserStrokeWidth(thickStrokeWidth);
				break;
			case R.id.draw_pencil_btn:
				// Every tool tap except thickness closes an open thickness menu first.
				hideThicknessMenu();
				selectPencil();
				break;
			case R.id.draw_redo_btn:
				hideThicknessMenu();
				drawingView.redo();
				break;
			case R.id.draw_ereaser_btn:
				hideThicknessMenu();
				selectEraser();
				break;
			case R.id.draw_undo_btn:
				hideThicknessMenu();
				drawingView.undo();
				break;
			case R.id.draw_delete_btn:
				hideThicknessMenu();
				drawingView.clearCanvas();
				break;
			// Commits the picker colour to the drawing and closes the panel, then falls through
			// into default, which only breaks.
			case R.id.drawing_set_color_btn:
				pickedColor = colorPicker.getColor();
				colorPickerOpen = false;
				colorPickerHolder.setVisibility(View.GONE);
				drawingView.setColor(pickedColor);
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_draw);
		layoutMetrics = LayoutSizer.getInstance();
		display = getWindowManager().getDefaultDisplay();
		// The shared layout sizes are refreshed for this display before initComponents reads them.
		layoutMetrics.updateLayout(display);
		metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		settings = AppSettings.getInstance();
		settings.init(this);
		typeface = settings.getSelectedTypeface();
		textColor = settings.getSelectedFontColor();
		paperStyle = settings.getSelectedPaperStyle();
		settings.readSelectedFontColor();
		thinStrokeWidth = (int) Math.floor(screenWidth * 0.02f);
		mediumStrokeWidth = (int) Math.floor(screenWidth * 0.03f);
		thickStrokeWidth = (int) Math.floor(screenWidth * 0.046f);

		initComponents();
	}

	@Override
	public void onDestroy() {
		// Each dialog is closed in its own try, so a failure on one still lets the others be
		// dismissed and their references cleared.
		try {
			if (numberPasswordDialog != null) {
				if (numberPasswordDialog.isShowing())
					numberPasswordDialog.dismiss();
				numberPasswordDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (patternPasswordDialog != null) {
				if (patternPasswordDialog.isShowing())
					patternPasswordDialog.dismiss();
				patternPasswordDialog = null;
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
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("DRAW_TEST", "onResume");
		((DiaryApplication) getApplication()).setReturnListener(this);
	}

	@Override
	public void onReturnToForeground() {
		Log.e("DRAW_TEST", "openPass");
		// A pending skip is used up once and shows no dialog.
		if (skipPasswordCheck) {
			skipPasswordCheck = false;
		} else {
			// Password type 1 is PIN, 2 is pattern, 3 is safe lock. Any other value,
			// including the default 0, shows no dialog.
			if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("KEY_PASSWORD_TYPE",
					0) == 1) {
				showNumberPasswordDialog();
			} else if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt(
					"KEY_PASSWORD_TYPE", 0) == 2) {
				showPatternPasswordDialog();
			} else if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt(
					"KEY_PASSWORD_TYPE", 0) == 3) {
				showSafeLockDialog();
			}
		}
	}

	/**
	 * The dialog is created once and reused; its theme is applied after show, and a dialog already
	 * showing is left as is.
	 */
	private void showPatternPasswordDialog() {
		if (patternPasswordDialog == null) {
			patternPasswordDialog = new PatternUnlockDialog(this, display, this);
		}
		if (!patternPasswordDialog.isShowing()) {
			patternPasswordDialog.show();
			patternPasswordDialog.applyTheme();
		}

	}

	/**
	 * Same lazy create-and-show as the pattern dialog, for the PIN dialog.
	 */
	private void showNumberPasswordDialog() {
		if (numberPasswordDialog == null) {
			numberPasswordDialog = new PinDialog(this, display, this);
		}
		if (!numberPasswordDialog.isShowing()) {
			numberPasswordDialog.show();
			numberPasswordDialog.applyTheme();
		}
	}

	/**
	 * Same as the other two, but the theme call is refreshTheme.
	 */
	private void showSafeLockDialog() {
		if (safeLockDialog == null) {
			safeLockDialog = new SafeLockDialog(this, display, this);
		}
		if (!safeLockDialog.isShowing()) {
			safeLockDialog.show();
			safeLockDialog.refreshTheme();
		}
	}

	// Shared result callback of all three password dialogs
	@Override
	public void onPatternResult(boolean isValid, boolean isReset) {
		// Dismisses only the first showing dialog, checked as PIN, pattern, safe lock. An invalid
		// result leaves it open, and isReset is not used.
		if (isValid) {
			if (numberPasswordDialog != null && numberPasswordDialog.isShowing()) {
				numberPasswordDialog.dismiss();
			} else if (patternPasswordDialog != null && patternPasswordDialog.isShowing()) {
				patternPasswordDialog.dismiss();
			} else if (safeLockDialog != null && safeLockDialog.isShowing()) {
				safeLockDialog.dismiss();
			}
		}
	}

	/**
	 * Redo is greyed only when no undone path is left; undo and delete always turn coloured here.
	 */
	@Override
	public void onUndonePathsChanged(boolean noRedoLeft) {
		if (noRedoLeft) {
			redoButton.setImageResource(R.drawable.draw_redo_grey);
		} else {
			redoButton.setImageResource(R.drawable.draw_redo);
		}
		undoButton.setImageResource(R.drawable.draw_undo);
		deleteButton.setImageResource(R.drawable.draw_delete);
	}

	/**
	 * A new stroke leaves something to undo and clear, so those icons turn coloured and redo turns
	 * grey.
	 */
	@Override
	public void onStrokeStarted() {
		undoButton.setImageResource(R.drawable.draw_undo);
		redoButton.setImageResource(R.drawable.draw_redo_grey);
		deleteButton.setImageResource(R.drawable.draw_delete);
	}

	/**
	 * Everything goes grey since the canvas is empty.
	 */
	@Override
	public void onCanvasCleared() {
		redoButton.setImageResource(R.drawable.draw_redo_grey);
		undoButton.setImageResource(R.drawable.draw_undo_grey);
		deleteButton.setImageResource(R.drawable.draw_delete_grey);
	}

	/**
	 * Undo is greyed only when no path is left; redo and delete turn coloured.
	 */
	@Override
	public void onPathsChanged(boolean noUndoLeft) {
		if (noUndoLeft) {
			undoButton.setImageResource(R.drawable.draw_undo_grey);
		} else {
			undoButton.setImageResource(R.drawable.draw_undo);
		}
		redoButton.setImageResource(R.drawable.draw_redo);
		deleteButton.setImageResource(R.drawable.draw_delete);
	}

	@Override
	public void onClosed(int requestCode) {
		// Only the Back interstitial closing finishes the screen; other request codes are ignored.
		if (requestCode == getResources().getInteger(R.integer.Back)) {
			finish();
		}
	}
}
