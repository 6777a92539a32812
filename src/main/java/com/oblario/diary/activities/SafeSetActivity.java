/*
 * Lets the user pick a three-wheel combination by dragging three concentric wheel images. Each
 * wheel snaps on release to a multiple of 36 degrees, and the OK text stores the three snapped
 * angles in shared preferences along with lock type 3. A touch first lands on a color mask: the
 * pixel under the finger sets one of three flags, and those flags decide which wheel listener
 * keeps the gesture and which matrix the drag deltas rotate. On release the wheel's angle is read
 * back from its matrix, and a spinner runnable turns the wheel degree by degree to the snap point
 * while wheelIdle blocks new grabs. When the application reports a return to the foreground, a
 * lock dialog for the stored type is shown, and banner and interstitial ads are hooked in through
 * AdManager callbacks.
 */
package com.oblario.diary.activities;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblario.diary.application.DiaryApplication;
import com.tpc.diamond.lock.secret.diary.R;

import app.dialog.PatternUnlockDialog;
import app.dialog.PinDialog;
import app.dialog.SafeLockDialog;
import app.util.AdManager;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.LayoutSizer;

public class SafeSetActivity extends Activity implements
        View.OnClickListener, DiaryApplication.ReturnListener, SafeLockDialog.ResultListener,
        PatternUnlockDialog.PatternResultListener, PinDialog.PinCallback,
        AdManager.AdClosedListener, AdManager.BannerStatusListener {
    RelativeLayout backgroundLayout;
    RelativeLayout entryContentLayout;
    RelativeLayout calendarHeaderLayout;
    TextView titleText;
    ImageView backButton;
    AppSettings themeManager;
    LayoutSizer layoutSizer;
    Typeface typeface;
    RelativeLayout paperOverlayLayout;
    ImageView smallWheelImage;
    ImageView mediumWheelImage;
    ImageView bigWheelImage;
    ImageView overlayImage;
    ImageView maskImage;
    ImageView buttonImage;
    /**
     * Rotation state of each wheel image. Drags and spinners post rotations into it, and a release
     * reads the angle back out with angleOf.
     */
    Matrix smallWheelMatrix = new Matrix();
    Matrix mediumWheelMatrix = new Matrix();
    Matrix bigWheelMatrix = new Matrix();
    Bitmap smallWheelBitmap;
    Bitmap mediumWheelBitmap;
    Bitmap bigWheelBitmap;
    Bitmap overlayBitmap;
    Bitmap buttonBitmap;
    Bitmap alternateButtonBitmap;
    /**
     * Hit-test mask. After the first layout it has the overlay's size, and it also fixes the
     * rotation pivot and the centre that touchAngle measures from.
     */
    Bitmap colorMaskBitmap;
    TextView cancelText;
    TextView notifyText;
    TextView okText;
    com.google.android.gms.ads.AdView adView;
    RelativeLayout bannerHolder;
    /**
     * Set by the mask's down handler, with at most one of the three true. It decides which wheel
     * listener keeps the gesture and which matrix rotateActiveWheel turns.
     */
    boolean smallWheelTouched = false;
    boolean mediumWheelTouched = false;
    boolean bigWheelTouched = false;
    /**
     * Returned by the mask listener and false on every path shown, so the mask never consumes a
     * touch.
     */
    boolean touchConsumed = false;
    private int paperIndex;
    private int textColor;

    /**
     * Last angleOf reading taken on release, before snapping. It stays 0 until that wheel is first
     * released.
     */
    private int smallWheelAngle = 0;
    private int mediumWheelAngle = 0;
    private int bigWheelAngle = 0;
    /**
     * Set when Back opens an interstitial and cleared by the next onReturnToForeground.
     */
    private boolean skipPasswordPrompt;
    Display display;
    /**
     * False while a spinner is animating and after OK is pressed. While it is false, a down on the
     * mask selects no wheel.
     */
    boolean wheelIdle = true;
    /**
     * Lock dialogs, each created on first need and then reused.
     */
    SafeLockDialog wheelPasswordDialog;
    PinDialog numericPasswordDialog;
    PatternUnlockDialog patternPasswordDialog;

    /**
     * Null checks let this run before or after views are bound. It is called at the end of
     * initViews and on every resume, so settings changed elsewhere show up here. Background and
     * paper drawables are looked up by name from the current settings, and every wheel, overlay,
     * mask and button image is tinted with the selected font colour.
     */
    private void applyTheme() {
        typeface = themeManager.getSelectedTypeface();
        paperIndex = themeManager.getSelectedPaperStyle();
        textColor = themeManager.getSelectedFontColor();
        if (backgroundLayout != null) {
            backgroundLayout.setBackgroundResource(getResources().getIdentifier("bg" + themeManager.readSelectedFontColor(), "drawable", getPackageName()));
        }
        if (paperOverlayLayout != null) {
            paperOverlayLayout.setBackgroundResource(getResources().getIdentifier("paper_" + paperIndex, "drawable", getPackageName()));
        }
        if (titleText != null) {
            titleText.setTypeface(typeface);
            titleText.setTextColor(getResources().getColor(R.color.header_color));
            titleText.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.set_safe_title));
        }
        if (notifyText != null) {
            notifyText.setTypeface(typeface);
            notifyText.setTextColor(textColor);
            notifyText.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.choose_safe_code_text));
        }
        if (okText != null) {
            okText.setTypeface(typeface);
            okText.setTextColor(textColor);
            okText.setText(AppUtils.getLocalizedString(getApplicationContext(), R.string.ok));
        }
        if (smallWheelImage != null) {
            smallWheelImage.setColorFilter(textColor);
        }
        if (mediumWheelImage != null) {
            mediumWheelImage.setColorFilter(textColor);
        }
        if (bigWheelImage != null) {
            bigWheelImage.setColorFilter(textColor);
        }
        if (overlayImage != null) {
            overlayImage.setColorFilter(textColor);
        }
        if (maskImage != null) {
            maskImage.setColorFilter(textColor);
        }
        if (buttonImage != null) {
            buttonImage.setColorFilter(textColor);
        }
    }

    /**
     * Creates the dialog once and reuses it. Showing it only when it is not already showing keeps
     * repeated foreground returns from stacking it, and theming is applied right after show.
     */
    private void showPatternPasswordDialog() {
        if (patternPasswordDialog == null)
            patternPasswordDialog = new PatternUnlockDialog(this, display, this);
        if (!patternPasswordDialog.isShowing()) {
            patternPasswordDialog.show();
            patternPasswordDialog.applyTheme();
        }
    }

    /**
     * Same reuse and show-once handling as the pattern dialog, for the numeric dialog.
     */
    private void showNumericPasswordDialog() {
        if (numericPasswordDialog == null)
            numericPasswordDialog = new PinDialog(this, display, this);
        if (!numericPasswordDialog.isShowing()) {
            numericPasswordDialog.show();
            numericPasswordDialog.applyTheme();
        }
    }

    /**
     * Same reuse and show-once handling, for the wheel dialog; this one is themed through
     * refreshTheme.
     */
    private void showWheelPasswordDialog() {
        if (wheelPasswordDialog == null)
            wheelPasswordDialog = new SafeLockDialog(this, display, this);
        if (!wheelPasswordDialog.isShowing()) {
            wheelPasswordDialog.show();
            wheelPasswordDialog.refreshTheme();
        }
    }

    /**
     * An Android Matrix holds the cosine at values[0] and the negated sine at values[1], so atan2
     * yields the negated rotation, rounded to whole degrees in -180..180. A wheel turned 90
     * degrees clockwise reads -90.
     */
    private int angleOf(Matrix matrix) {
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);
        return (int) Math.round(Math.atan2(matrixValues[1], matrixValues[0]) * (180 / Math.PI));
    }

    // Snaps an angle to the nearest 36-degree wheel position, keeping its sign.
    private int snapAngle(int angle) {
        // Buckets are 36 wide and centred on their targets: 0..17 gives 0, 18..53 gives 36, 54..89
        // gives 72, 90..125 gives 108, 126..161 gives 144 and 162..180 gives 180. For example,
        // -100 gives -108 and 17 gives 0. Zero takes sign -1 but still returns 0.
        int sign = 1;
        if (angle > 0) {
            sign = 1;
        } else {
            sign = -1;
        }
        int absAngle = Math.abs(angle);
        int snapped = 0;
        if (absAngle >= 18 && absAngle < 54) {
            snapped = 36;
        }
        if (absAngle >= 54 && absAngle < 90) {
            snapped = 72;
        }
        if (absAngle >= 90 && absAngle < 126) {
            snapped = 108;
        }
        if (absAngle >= 126 && absAngle < 162) {
            snapped = 144;
        }
        if (absAngle >= 162 && absAngle <= 180) {
            snapped = 180;
        }
        return snapped * sign;
    }

    // Angle in degrees (0..360) of a touch point around the center of the wheel bitmap.
    private double touchAngle(double x, double y) {
        // Moves the origin to the bitmap centre and flips y to point up, then turns asin into a
        // full counterclockwise angle for each quadrant. Relative to the centre, (10,10) gives 45,
        // (-10,10) gives 135, (-10,-10) gives 225 and (10,-10) gives 315. Touch coordinates must
        // share colorMaskBitmap's frame, which the layout listener scales to the overlay's size.
        double xr = x - colorMaskBitmap.getWidth() / 2.0;
        double yr = colorMaskBitmap.getHeight() - y - colorMaskBitmap.getHeight() / 2.0;
        switch (quadrantOf(xr, yr)) {
            case 1:
                return Math.asin(yr / Math.hypot(xr, yr)) * 180 / Math.PI;
            case 4:
                return Math.asin(yr / Math.hypot(xr, yr)) * 180 / Math.PI + 360;
            case 3:
                return Math.asin(yr / Math.hypot(xr, yr)) * -1 * 180 / Math.PI + 180;
            case 2:
                return 180 - Math.asin(yr / Math.hypot(xr, yr)) * 180 / Math.PI;
            default:
                return 0.0;
        }
    }

    /**
     * Points on an axis go to the quadrant on the non-negative side: (0,-5) is quadrant 4 and
     * (-5,0) is quadrant 2. Only 1 to 4 are ever returned, so touchAngle's default branch is never
     * taken.
     */
    private static int quadrantOf(double x, double y) {
        if (x >= 0) {
            return y >= 0 ? 1 : 4;
        } else {
            return y >= 0 ? 2 : 3;
        }
    }

    /**
     * Binds the views, decodes the wheel, mask and button bitmaps at resource size, and installs
     * the layout and touch listeners. layoutSizer must already be updated from the display, which
     * onCreate does first.
     */
    private void initViews() {
        skipPasswordPrompt = false;
        backgroundLayout = (RelativeLayout) findViewById(R.id.background_layout);
        paperOverlayLayout = (RelativeLayout) findViewById(R.id.entry_paper_overlay);
        entryContentLayout = (RelativeLayout) findViewById(R.id.entry_content_holder);
        entryContentLayout.setLayoutParams(layoutSizer.getListParams());
        calendarHeaderLayout = (RelativeLayout) findViewById(R.id.calendar_header);
        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, layoutSizer.getButtonSize());
        calendarHeaderLayout.setLayoutParams(headerParams);

        backButton = (ImageView) findViewById(R.id.entry_back_button);
        backButton.setLayoutParams(layoutSizer.getLeftTitleParams());
        backButton.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.set_safe_title);
        cancelText = (TextView) findViewById(R.id.cancel_safe_text);
        cancelText.setVisibility(View.GONE);
        okText = (TextView) findViewById(R.id.set_safe_text);
        okText.setOnClickListener(this);
        notifyText = (TextView) findViewById(R.id.txtNotify);
        colorMaskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.safe_mask);
        overlayBitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("wheel_overlay", "drawable", getPackageName()));
        smallWheelBitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("wheel_small", "drawable", getPackageName()));
        mediumWheelBitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("wheel_medium", "drawable", getPackageName()));
        bigWheelBitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("wheel_big", "drawable", getPackageName()));
        buttonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.safe_button);
        alternateButtonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.safe_button_pressed);

        smallWheelImage = (ImageView) findViewById(R.id.imgSmallWheel);
        mediumWheelImage = (ImageView) findViewById(R.id.imgMediumWheel);
        bigWheelImage = (ImageView) findViewById(R.id.imgBigWheel);
        overlayImage = (ImageView) findViewById(R.id.imgOverlay);
        maskImage = (ImageView) findViewById(R.id.imgMask);
        buttonImage = (ImageView) findViewById(R.id.imgButton);
        buttonImage.setVisibility(View.GONE);
        overlayImage.setImageBitmap(overlayBitmap);
        // The overlay's size is only known after layout. Scaling therefore waits for the first
        // global layout, and the listener removes itself so it runs only once.
        overlayImage.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        overlayImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // Every wheel, mask and button bitmap is scaled to the same overlay size.
                        // This makes a mask pixel and the rotation pivot (half the mask size) line
                        // up with the wheel images.
                        colorMaskBitmap = Bitmap.createScaledBitmap(colorMaskBitmap, overlayImage.getWidth(), overlayImage.getHeight(), true);
                        smallWheelBitmap = Bitmap.createScaledBitmap(smallWheelBitmap, overlayImage.getWidth(), overlayImage.getHeight(), true);
                        mediumWheelBitmap = Bitmap.createScaledBitmap(mediumWheelBitmap, overlayImage.getWidth(), overlayImage.getHeight(), true);
                        bigWheelBitmap = Bitmap.createScaledBitmap(bigWheelBitmap, overlayImage.getWidth(), overlayImage.getHeight(), true);
                        buttonBitmap = Bitmap.createScaledBitmap(buttonBitmap, overlayImage.getWidth(), overlayImage.getHeight(), true);
                        alternateButtonBitmap = Bitmap.createScaledBitmap(alternateButtonBitmap, overlayImage.getWidth(), overlayImage.getHeight(), true);

                        smallWheelMatrix.postScale(1f, 1f);
                        smallWheelMatrix.postTranslate(0f, 0f);
                        // MATRIX scale type makes the ImageView draw through the wheel matrix that
                        // the rotate methods change. The wheel bitmaps are first shown here, so no
                        // wheel can be turned before layout.
                        smallWheelImage.setScaleType(ImageView.ScaleType.MATRIX);
                        smallWheelImage.setImageMatrix(smallWheelMatrix);
                        smallWheelImage.setImageBitmap(smallWheelBitmap);
                        mediumWheelMatrix.postScale(1f, 1f);
                        mediumWheelMatrix.postTranslate(0f, 0f);
                        mediumWheelImage.setScaleType(ImageView.ScaleType.MATRIX);
                        mediumWheelImage.setImageMatrix(mediumWheelMatrix);
                        mediumWheelImage.setImageBitmap(mediumWheelBitmap);
                        bigWheelMatrix.postScale(1f, 1f);
                        bigWheelMatrix.postTranslate(0f, 0f);
                        bigWheelImage.setScaleType(ImageView.ScaleType.MATRIX);
                        bigWheelImage.setImageMatrix(bigWheelMatrix);
                        bigWheelImage.setImageBitmap(bigWheelBitmap);
                        buttonImage.setImageBitmap(buttonBitmap);
                    }
                });
        // The color of the mask pixel under the touch selects the wheel: blue small, green medium, red big.
        maskImage.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                    // A wheel can be picked only while no spinner is running. Any other colour, or
                    // a press during a spin or after OK, clears all three flags, so no wheel
                    // listener keeps the gesture.
                    if ((colorMaskBitmap.getPixel((int) event.getX(), (int) event.getY()) == 0xFF0000FF) && wheelIdle) {
                        smallWheelTouched = true;
                        mediumWheelTouched = false;
                        bigWheelTouched = false;
                        touchConsumed = false;
                    } else if ((colorMaskBitmap.getPixel((int) event.getX(), (int) event.getY()) == 0xFF00FF00) && wheelIdle) {
                        smallWheelTouched = false;
                        mediumWheelTouched = true;
                        bigWheelTouched = false;
                        touchConsumed = false;
                    } else if ((colorMaskBitmap.getPixel((int) event.getX(), (int) event.getY()) == 0xFFFF0000) && wheelIdle) {
                        smallWheelTouched = false;
                        mediumWheelTouched = false;
                        bigWheelTouched = true;
                        touchConsumed = false;
                    } else {
                        smallWheelTouched = false;
                        mediumWheelTouched = false;
                        bigWheelTouched = false;
                        touchConsumed = false;
                    }
                }
                // The down event is not consumed here, so it goes on to the other views under the
                // same point.
                return touchConsumed;
            }
        });
        // On down, records the finger's angle; on each move, turns the selected wheel by the
        // change in angle; on up, snaps the wheel. Returning smallWheelTouched from the down event
        // decides whether this view gets the rest of the gesture, because Android stops delivering
        // a gesture to a view that declined its down.
        smallWheelImage.setOnTouchListener(new View.OnTouchListener() {
            private double previousAngle;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        previousAngle = touchAngle(event.getX(), event.getY());
                        break;
                    case MotionEvent.ACTION_UP:
                        // For example, a wheel turned 50 degrees clockwise reads -50 and snaps to
                        // -36. The spinner then gets -14 and turns it back in 14 single degrees to
                        // rest at 36 clockwise.
                        smallWheelAngle = angleOf(smallWheelMatrix);
                        int alpha = snapAngle(smallWheelAngle);
                        smallWheelImage.post(new SmallWheelSpinner((smallWheelAngle - alpha), 1));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // touchAngle grows counterclockwise while a positive postRotate turns
                        // clockwise, so previous minus current makes the wheel follow the finger.
                        // A move from 30 to 40 degrees rotates by -10, which is ten degrees
                        // counterclockwise.
                        double currentAngle = touchAngle(event.getX(), event.getY());
                        rotateActiveWheel((float) (previousAngle - currentAngle));
                        previousAngle = currentAngle;
                        break;
                }

                return smallWheelTouched;
            }
        });

        // Same gesture handling as the small wheel, using the medium wheel's flag, matrix, stored
        // angle and spinner.
        mediumWheelImage.setOnTouchListener(new View.OnTouchListener() {
            private double previousAngle;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        previousAngle = touchAngle(event.getX(), event.getY());
                        break;
                    case MotionEvent.ACTION_UP:
                        mediumWheelAngle = angleOf(mediumWheelMatrix);
                        int alpha = snapAngle(mediumWheelAngle);
                        mediumWheelImage.post(new MediumWheelSpinner((mediumWheelAngle - alpha), 1));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        double currentAngle = touchAngle(event.getX(), event.getY());
                        rotateActiveWheel((float) (previousAngle - currentAngle));
                        previousAngle = currentAngle;
                        break;
                }
                return mediumWheelTouched;
            }
        });
        // Same gesture handling as the small wheel, using the big wheel's flag, matrix, stored
        // angle and spinner.
        bigWheelImage.setOnTouchListener(new View.OnTouchListener() {
            private double previousAngle;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        previousAngle = touchAngle(event.getX(), event.getY());
                        break;
                    case MotionEvent.ACTION_UP:
                        bigWheelAngle = angleOf(bigWheelMatrix);
                        int alpha = snapAngle(bigWheelAngle);
                        bigWheelImage.post(new BigWheelSpinner((bigWheelAngle - alpha), 1));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        double currentAngle = touchAngle(event.getX(), event.getY());
                        rotateActiveWheel((float) (previousAngle - currentAngle));
                        previousAngle = currentAngle;
                        break;
                }
                return bigWheelTouched;
            }
        });
        applyTheme();
    }

    /**
     * Called by the spinner for each step. It rotates about the centre of the scaled mask bitmap,
     * which matches the wheel centre after layout.
     */
    private void rotateBigWheel(float amount) {
        bigWheelMatrix.postRotate(amount, colorMaskBitmap.getWidth() / 2, colorMaskBitmap.getHeight() / 2);
        bigWheelImage.setImageMatrix(bigWheelMatrix);
    }

    private void rotateMediumWheel(float amount) {
        mediumWheelMatrix.postRotate(amount, colorMaskBitmap.getWidth() / 2, colorMaskBitmap.getHeight() / 2);
        mediumWheelImage.setImageMatrix(mediumWheelMatrix);
    }

    private void rotateSmallWheel(float amount) {
        smallWheelMatrix.postRotate(amount, colorMaskBitmap.getWidth() / 2, colorMaskBitmap.getHeight() / 2);
        smallWheelImage.setImageMatrix(smallWheelMatrix);
    }

    /**
     * Applies a drag delta to the wheel the mask selected. When neither the small nor the medium
     * flag is set, the delta goes to the big wheel.
     */
    private void rotateActiveWheel(float amount) {
        if (smallWheelTouched) {
            smallWheelMatrix.postRotate(amount, colorMaskBitmap.getWidth() / 2, colorMaskBitmap.getHeight() / 2);
            smallWheelImage.setImageMatrix(smallWheelMatrix);
        } else if (mediumWheelTouched) {
            mediumWheelMatrix.postRotate(amount, colorMaskBitmap.getWidth() / 2, colorMaskBitmap.getHeight() / 2);
            mediumWheelImage.setImageMatrix(mediumWheelMatrix);
        } else {
            bigWheelMatrix.postRotate(amount, colorMaskBitmap.getWidth() / 2, colorMaskBitmap.getHeight() / 2);
            bigWheelImage.setImageMatrix(bigWheelMatrix);
        }
    }

    /**
     * On a successful unlock, dismisses at most one dialog, checking numeric, then pattern, then
     * wheel. A failed result leaves any dialog open.
     */
    @Override
    public void onPatternResult(boolean pass, boolean passwordReset) {
        if (pass) {
            if (numericPasswordDialog != null && numericPasswordDialog.isShowing()) {
                numericPasswordDialog.dismiss();
            } else if (patternPasswordDialog != null && patternPasswordDialog.isShowing()) {
                patternPasswordDialog.dismiss();
            } else if (wheelPasswordDialog != null && wheelPasswordDialog.isShowing()) {
                wheelPasswordDialog.dismiss();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When an interstitial is shown, closing waits for onClosed with the same Back position.
        // skipPasswordPrompt then absorbs one onReturnToForeground so it raises no lock dialog.
        if (AdManager.getInstance().showInterstitial(getResources().getInteger(R.integer.Back), this)) {
            skipPasswordPrompt = true;
        } else {
            // With no interstitial shown, the activity leaves at once with the fade transition.
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_safe_text:
                // Each wheel's last released reading is snapped again here, giving the position
                // its spinner settled on; a wheel that was never released stores 0. -180 and 180
                // are the same half-turn, so both are stored as 180. For example, a reading of -50
                // stores -36.
                int alpha = snapAngle(smallWheelAngle);
                if (alpha == 180 || alpha == -180) {
                    alpha = 180;
                }
                // Each wheel is written under its own key. The three values together with the type
                // form the saved combination.
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putInt("KEY_PASSWORD_SAFE_SMALL_WHEEL", alpha).apply();
                int beta = snapAngle(mediumWheelAngle);
                if (beta == 180 || beta == -180) {
                    beta = 180;
                }
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putInt("KEY_PASSWORD_SAFE_MEDIUM_WHEEL", beta).apply();
                int gamma = snapAngle(bigWheelAngle);
                if (gamma == 180 || gamma == -180) {
                    gamma = 180;
                }
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putInt("KEY_PASSWORD_SAFE_BIG_WHEEL", gamma).apply();
                // Type 3 marks the wheel lock as active. onReturnToForeground maps 1, 2 and 3 to the
                // numeric, pattern and wheel dialogs.
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putInt("KEY_PASSWORD_TYPE", 3).apply();
                Toast.makeText(this, AppUtils.getLocalizedString(getApplicationContext(), R.string.safe_saved),
                        Toast.LENGTH_SHORT).show();
                // Stops the mask from selecting a wheel while the activity is leaving, including
                // while an interstitial is on screen.
                wheelIdle = false;
                // Leaves through onBackPressed, so saving may also show the Back interstitial
                // before finishing.
                onBackPressed();
                break;

            case R.id.entry_back_button:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_set);
        bannerHolder = (RelativeLayout) findViewById(R.id.BannerHolder);
        // The layout sizer and theme settings are prepared before initViews, which sizes views
        // from layoutSizer and ends with applyTheme.
        layoutSizer = LayoutSizer.getInstance();
        layoutSizer.updateLayout(getWindowManager().getDefaultDisplay());
        themeManager = AppSettings.getInstance();
        themeManager.init(this);
        typeface = themeManager.getSelectedTypeface();
        paperIndex = themeManager.getSelectedPaperStyle();
        textColor = themeManager.getSelectedFontColor();
        // The banner reports back through onStatus, which places it in bannerHolder when the
        // status is true.
        adView = AdManager.getInstance().createBannerAd(this, this);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
        // Frees the decoded bitmap memory, nulling each field after recycling it.
        if (overlayBitmap != null) {
            overlayBitmap.recycle();
            overlayBitmap = null;
        }
        if (smallWheelBitmap != null) {
            smallWheelBitmap.recycle();
            smallWheelBitmap = null;
        }
        if (mediumWheelBitmap != null) {
            mediumWheelBitmap.recycle();
            mediumWheelBitmap = null;
        }
        if (bigWheelBitmap != null) {
            bigWheelBitmap.recycle();
            bigWheelBitmap = null;
        }
        if (colorMaskBitmap != null) {
            colorMaskBitmap.recycle();
            colorMaskBitmap = null;
        }
        if (alternateButtonBitmap != null) {
            alternateButtonBitmap.recycle();
            alternateButtonBitmap = null;
        }
        if (buttonBitmap != null) {
            buttonBitmap.recycle();
            buttonBitmap = null;
        }
        // Each dialog is closed in its own try, so a failure on one still lets the others close
        // and their fields be cleared. Dismissing a dialog that is still showing before the
        // activity goes avoids a leaked window.
        try {
            if (numericPasswordDialog != null) {
                if (numericPasswordDialog.isShowing()) {
                    numericPasswordDialog.dismiss();
                }
                numericPasswordDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (patternPasswordDialog != null) {
                if (patternPasswordDialog.isShowing()) {
                    patternPasswordDialog.dismiss();
                }
                patternPasswordDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (wheelPasswordDialog != null) {
                if (wheelPasswordDialog.isShowing()) {
                    wheelPasswordDialog.dismiss();
                }
                wheelPasswordDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    /**
     * Resumes the banner and registers this activity with the application as the target of
     * onReturnToForeground on every resume.
     */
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
    public void onStatus(boolean status) {
        if (status && adView != null && bannerHolder != null) {
            // Removing the holder's views first keeps it to one child if a true status arrives
            // more than once.
            bannerHolder.removeAllViews();
            bannerHolder.addView(adView);
            bannerHolder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReturnToForeground() {
        if (skipPasswordPrompt) {
            skipPasswordPrompt = false;
        } else {
            // A missing type reads as 0. A value of 0, or anything other than 1, 2 or 3, shows no
            // dialog.
            if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("KEY_PASSWORD_TYPE", 0) == 1) {
                showNumericPasswordDialog();
            } else if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("KEY_PASSWORD_TYPE", 0) == 2) {
                showPatternPasswordDialog();
            } else if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("KEY_PASSWORD_TYPE", 0) == 3) {
                showWheelPasswordDialog();
            }
        }
    }

    @Override
    public void onClosed(int pos) {
        // Only the interstitial opened from Back finishes the activity; closing one shown for any
        // other position leaves it open.
        if (pos == getResources().getInteger(R.integer.Back)) {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * Animates a snap by turning the big wheel one step per posted run until remainingAngle
     * reaches 0. wheelIdle stays false meanwhile, so no new wheel can be grabbed.
     */
    private class BigWheelSpinner implements Runnable {
        private float remainingAngle;
        private int step;
        private int mode;

        BigWheelSpinner(float degrees, int mode) {
            remainingAngle = degrees;
            this.mode = mode;
            // Mode 0 turns 2 degrees per count, twice the requested angle, and resets the matrix
            // at the end. Every spinner created in this class uses mode 1, which turns one degree
            // per count.
            this.step = mode == 0 ? 2 : 1;
        }

        @Override
        public void run() {
            wheelIdle = false;
            // remainingAngle starts as a whole number, so counting by one lands exactly on 0. For
            // example, -14 takes 14 runs of -1 degree, and a 15th run sets wheelIdle back to true.
            if (Math.abs(remainingAngle) > 0) {
                if (remainingAngle > 0) {
                    rotateBigWheel(step);
                } else {
                    rotateBigWheel(-step);
                }
                if (remainingAngle > 0) {
                    remainingAngle--;
                } else {
                    remainingAngle++;
                }
                // Reposting through the view's queue spreads the turn across message-loop passes,
                // so each degree is drawn.
                bigWheelImage.post(this);
            } else {
                wheelIdle = true;
                if (mode == 0) {
                    bigWheelMatrix.reset();
                    bigWheelImage.setImageMatrix(bigWheelMatrix);
                }
            }
        }
    }

    /**
     * Same stepping animation as BigWheelSpinner, turning the medium wheel through
     * rotateMediumWheel.
     */
    private class MediumWheelSpinner implements Runnable {
        private float remainingAngle;
        private int step;
        private int mode;

        MediumWheelSpinner(float degrees, int mode) {
            this.remainingAngle = degrees;
            this.mode = mode;
            step = mode == 0 ? 2 : 1;
        }

        @Override
        public void run() {
            wheelIdle = false;
            if (Math.abs(remainingAngle) > 0) {
                if (remainingAngle > 0) {
                    rotateMediumWheel(step);
                } else {
                    rotateMediumWheel(-step);
                }
                if (remainingAngle > 0) {
                    remainingAngle--;
                } else {
                    remainingAngle++;
                }
                mediumWheelImage.post(this);
            } else {
                wheelIdle = true;
                if (mode == 0) {
                    mediumWheelMatrix.reset();
                    mediumWheelImage.setImageMatrix(mediumWheelMatrix);
                }
            }
        }
    }

    /**
     * Same stepping animation as BigWheelSpinner, turning the small wheel through
     * rotateSmallWheel.
     */
    private class SmallWheelSpinner implements Runnable {
        private float remainingAngle;
        private int step;
        private int mode;

        SmallWheelSpinner(float degrees, int mode) {
            remainingAngle = degrees;
            this.mode = mode;
            this.step = mode == 0 ? 2 : 1;
        }

        @Override
        public void run() {
            wheelIdle = false;
            if (Math.abs(remainingAngle) > 0) {
                if (remainingAngle > 0) {
                    rotateSmallWheel(step);
                } else {
                    rotateSmallWheel(-step);
                }
                if (remainingAngle > 0) {
                    remainingAngle--;
                } else {
                    remainingAngle++;
                }
                smallWheelImage.post(this);
            } else {
                wheelIdle = true;
                if (mode == 0) {
                    smallWheelMatrix.reset();
                    smallWheelImage.setImageMatrix(smallWheelMatrix);
                }
            }
        }
    }

}
