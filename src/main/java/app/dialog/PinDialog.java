/*
 * A full-screen four-digit PIN lock dialog that the user cannot dismiss with back or an outside
 * tap; it reports to a PinCallback whether the user unlocked or gave up, and it has a second panel
 * for mailing a recovery password. onCreate inflates the layout, binds the keypad, dots and
 * recovery views, and routes every click to onClick. onClick hands each click to enterDigit,
 * deleteDigit, clearPin or the panel switches. applyTheme reloads styling from AppSettings and the
 * stored PIN from SharedPreferences, then resets entry, so it must run after onCreate has bound
 * the views. enterDigit, deleteDigit and clearPin keep enteredPin and the filled pinDots images in
 * step.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AppSettings;
import app.util.AppUtils;
import app.util.LayoutSizer;

import com.oblario.diary.services.CameraService;
import com.tpc.diamond.lock.secret.diary.R;

public class PinDialog extends Dialog implements android.view.View.OnClickListener {
	/**
	 * Receives the outcome. In this dialog, passwordUpdated is always false: (true, false) on a
	 * matching PIN and (false, false) on cancel.
	 */
	public interface PinCallback{
		public abstract void onPatternResult(boolean authorized, boolean passwordUpdated);
	}
   	private LayoutSizer displayLayout;
   	private Context context;
   	private PinCallback callback;
   	private ViewGroup lockContent;
   	private ViewGroup recoveryContent;
   	private ImageView key1,key2,key3,key4,key5,key6,key7,key8,key9,zeroKey,backspaceKey,cancelKey;
   	private RelativeLayout entryContentHolder, backgroundLayout, entryPaperOverlay;
   	private TextView forgotPasswordView, recoveryCancelView, sendRecoveryView;
   	private TextView titleView;
   	/**
   	 * Holds four dot images, one per digit position; dot i shows filled while enteredPin has more
   	 * than i characters.
   	 */
   	private ImageView [] pinDots;
   	private Animation wiggleAnimation;
   	private LinearLayout pinDotsHolder ;
   	/**
   	 * Stays null until clearPin first runs, which applyTheme does at its end.
   	 */
   	private String enteredPin;
   	/**
   	 * Loaded by applyTheme from the "KEY_PASSWORD_PIN" preference, defaulting to an empty string;
   	 * a successful mail reset replaces it in memory.
   	 */
   	private String storedPin;
   	private Typeface typeface;
   	private int themeColor;
   	private int paperStyle;
	private int backgroundStyle;
	private AppSettings appSettings;

	/**
	 * Caches the theme values and sizes the shared LayoutSizer for the given display; no views
	 * exist yet, since they are bound in onCreate.
	 */
	public PinDialog(Context context, Display display, PinCallback callback) {
		super(context);
		this.context = context;
		this.callback = callback;
		displayLayout = LayoutSizer.getInstance();
		displayLayout.updateLayout(display);
		appSettings = AppSettings.getInstance();
		typeface = appSettings.getSelectedTypeface();
		themeColor = appSettings.getSelectedFontColor();
		paperStyle = appSettings.getSelectedPaperStyle();
		backgroundStyle = appSettings.readSelectedFontColor();
		Log.v("OPEN_PASS", "PIN DIALOG CONSTRUCTOR");
	}
	
	/**
	 * Appends one digit, fills the matching dot and swaps cancel for backspace; on the fourth
	 * digit it compares against storedPin. Any Throwable in this path clears the entry and wiggles
	 * the dots.
	 */
	private void enterDigit(int digit){
		try {
			enteredPin += String.valueOf(digit);
			// filled pin dot
			pinDots[enteredPin.length()-1].setImageResource(R.drawable.pin_dot_filled);
			backspaceKey.setVisibility(View.VISIBLE);
			cancelKey.setVisibility(View.GONE);
			// Checks only at exactly four digits; shorter entries just wait for more input.
			if(enteredPin.length()==4){
				if(enteredPin.equalsIgnoreCase(storedPin)){
					System.gc();
					callback.onPatternResult(true,false);
				}
				else{
					// A wrong PIN resets the entry before the wiggle, so the next attempt starts
					// from empty dots.
					clearPin();
					pinDotsHolder.startAnimation(wiggleAnimation);
					// Reads the "KEY_INTRUDER_SELFIE_ON" flag from the package-named private
					// preferences, defaulting to off.
					SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
					boolean intruderSelfieState = preferences.getBoolean("KEY_INTRUDER_SELFIE_ON", false);

					// Starts CameraService only when that flag is set and appSettings.alternate()
					// also returns true.
					if (intruderSelfieState && appSettings.alternate()) {
						Log.v("INTR_SELFIE", "dialog -> take photo");
						Intent cameraService = new Intent(context, CameraService.class);
						context.startService(cameraService);
					}
				}
				}
		} catch (Throwable e) {
			clearPin();
			pinDotsHolder.startAnimation(wiggleAnimation);
		}
	}
	/**
	 * Removes the last digit and empties its dot before shortening the string, so the index still
	 * points at the dot being cleared. Going from one digit to zero brings cancel back in place of
	 * backspace.
	 */
	private void deleteDigit(){
				
		try {
			if(enteredPin.length()>0){
				// empty pin dot
				pinDots[enteredPin.length()-1].setImageResource(R.drawable.pin_dot_empty);
				enteredPin = enteredPin.substring(0, enteredPin.length()-1);				
				if(enteredPin.length()==0){
					backspaceKey.setVisibility(View.GONE);
					cancelKey.setVisibility(View.VISIBLE);
					
				}
			}
			else{
				backspaceKey.setVisibility(View.GONE);
				cancelKey.setVisibility(View.VISIBLE);
			}
		} catch (Throwable e) {
			clearPin();
			pinDotsHolder.startAnimation(wiggleAnimation);
		}
		
		
	}
	/**
	 * Resets the entry to empty, empties all four dots and shows cancel instead of backspace. It
	 * dereferences pinDots and the keys without null checks, so it needs onCreate to have run.
	 */
	private void clearPin(){
		enteredPin = "";
		
		for (ImageView i:pinDots){
			// empty pin dot
			i.setImageResource(R.drawable.pin_dot_empty);
		}
		backspaceKey.setVisibility(View.GONE);
		cancelKey.setVisibility(View.VISIBLE);
	}
	/**
	 * Hides the keypad and the forgot link together so only the recovery panel is visible;
	 * showLockPanel reverses exactly these three changes.
	 */
	private void showRecoveryPanel(){
		lockContent.setVisibility(View.GONE);
		forgotPasswordView.setVisibility(View.GONE);
		recoveryContent.setVisibility(View.VISIBLE);
	}
	private void showLockPanel(){
		lockContent.setVisibility(View.VISIBLE);
		forgotPasswordView.setVisibility(View.VISIBLE);
		recoveryContent.setVisibility(View.GONE);
	}
	/**
	 * Re-reads every style value and the stored PIN, then applies them to whichever views are
	 * bound; most views are null-checked and skipped if absent.
	 */
	public void applyTheme(){
		typeface = appSettings.getSelectedTypeface();
	   	themeColor = appSettings.getSelectedFontColor();
	   	paperStyle = appSettings.getSelectedPaperStyle();
		backgroundStyle = appSettings.readSelectedFontColor();
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		storedPin = preferences.getString("KEY_PASSWORD_PIN", "");	
		if(backgroundLayout != null){
			// Builds the drawable name by appending the settings value to "bg", so a value of 3
			// looks up "bg3".
			int bgResId = context.getResources().getIdentifier("bg"+appSettings.readSelectedFontColor(), "drawable", context.getPackageName());
			backgroundLayout.setBackgroundResource(bgResId);
		}
		if(entryPaperOverlay != null){
			try{
				int paperResId = context.getResources().getIdentifier("paper_"+paperStyle, "drawable", context.getPackageName());
				entryPaperOverlay.setBackgroundResource(paperResId);
			}
			catch(Exception | OutOfMemoryError e){
				entryPaperOverlay.setBackgroundColor(Color.WHITE);
			}
		}				
		if(titleView != null){
			titleView.setText(AppUtils.getLocalizedString(context, R.string.enter_password));
			titleView.setTypeface(typeface);
			titleView.setTextColor(context.getResources().getColor(R.color.header_color));
		}
		if(key1 != null)		key1.setColorFilter(themeColor);
		if(key2 != null)		key2.setColorFilter(themeColor);
		if(key3 != null)		key3.setColorFilter(themeColor);
		if(key4 != null)		key4.setColorFilter(themeColor);
		if(key5 != null)		key5.setColorFilter(themeColor);
		if(key6 != null)		key6.setColorFilter(themeColor);
		if(key7 != null)		key7.setColorFilter(themeColor);
		if(key8 != null)		key8.setColorFilter(themeColor);
		if(key9 != null)		key9.setColorFilter(themeColor);
		if(zeroKey != null)		zeroKey.setColorFilter(themeColor);
		if(backspaceKey != null)		backspaceKey.setColorFilter(themeColor);
		if(cancelKey != null)		cancelKey.setColorFilter(themeColor);
		if(pinDots != null)
		for(ImageView p: pinDots){
			if(p != null)		p.setColorFilter(themeColor);
		}
		if(forgotPasswordView != null){
			// API 24 and later use the FROM_HTML_MODE_LEGACY overload; older versions use the
			// single-argument form.
			if(Build.VERSION.SDK_INT>=24)
				forgotPasswordView.setText(Html.fromHtml(AppUtils.getLocalizedString(context, R.string.forgot_password), Html.FROM_HTML_MODE_LEGACY));
			else
				forgotPasswordView.setText(Html.fromHtml(AppUtils.getLocalizedString(context, R.string.forgot_password)));
			forgotPasswordView.setTextColor(themeColor);
			forgotPasswordView.setTypeface(typeface);
		}
		if(recoveryCancelView != null){
			if(Build.VERSION.SDK_INT>=24)
				recoveryCancelView.setText(Html.fromHtml(AppUtils.getLocalizedString(context, R.string.cancel), Html.FROM_HTML_MODE_LEGACY));
			else
				recoveryCancelView.setText(Html.fromHtml(AppUtils.getLocalizedString(context, R.string.cancel)));
			recoveryCancelView.setTextColor(themeColor);
			recoveryCancelView.setTypeface(typeface);
		}
		if(sendRecoveryView != null){
			if(Build.VERSION.SDK_INT>=24)
				sendRecoveryView.setText(Html.fromHtml(AppUtils.getLocalizedString(context, R.string.send_recovery_mail), Html.FROM_HTML_MODE_LEGACY));
			else
				sendRecoveryView.setText(Html.fromHtml(AppUtils.getLocalizedString(context, R.string.send_recovery_mail)));
			sendRecoveryView.setTextColor(themeColor);
			sendRecoveryView.setTypeface(typeface);
			// Picks the button background "btn_settings_list_" plus backgroundStyle, using
			// Context.getDrawable from API 21 and Resources.getDrawable below that.
			if(Build.VERSION.SDK_INT>=21)	sendRecoveryView.setBackground(context.getDrawable(context.getResources().getIdentifier("btn_settings_list_"+backgroundStyle, "drawable", context.getPackageName())));
			else	sendRecoveryView.setBackground(context.getResources().getDrawable(context.getResources().getIdentifier("btn_settings_list_"+backgroundStyle, "drawable", context.getPackageName())));
			}
		// Ends every theme pass with an empty entry, so re-theming also discards any partly typed
		// PIN.
		clearPin();
	}
	/**
	 * Dispatches by view id; keypad ids map to digits 0 to 9, and the rest drive backspace, cancel
	 * and the two panels.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.pin_btn_1:	enterDigit(1);	break;
			case R.id.pin_btn_2:	enterDigit(2);	break;
			case R.id.pin_btn_3:	enterDigit(3);	break;
			case R.id.pin_btn_4:	enterDigit(4);	break;
			case R.id.pin_btn_5:	enterDigit(5);	break;
			case R.id.pin_btn_6:	enterDigit(6);	break;
			case R.id.pin_btn_7:	enterDigit(7);	break;
			case R.id.pin_btn_8:	enterDigit(8);	break;
			case R.id.pin_btn_9:	enterDigit(9);	break;
			case R.id.pin_btn_0:	enterDigit(0);	break;
			case R.id.pin_btn_backspace:	deleteDigit(); break;
			// Cancel clears the entry first, then reports a failed unlock to the callback.
			case R.id.pin_btn_cancel:		clearPin();
											System.gc();
											callback.onPatternResult(false, false);
											break;
			case R.id.forgot_password:	showRecoveryPanel();		break;
			case R.id.recovery_cancel_btn:	showLockPanel();			break;
			// A network type of 0 shows the no-internet toast instead of a reset. Otherwise a
			// non-empty password returned by resetPasswordViaMail becomes the in-memory PIN for
			// the next comparison.
			case R.id.send_recovery_mail:	if(AppUtils.getNetworkType(context)!=0){
										String newPassword = AppUtils.resetPasswordViaMail(context);
										if(!newPassword.equals("")){
											storedPin = newPassword;
										}
									}
									else{
										Toast.makeText(context, AppUtils.getLocalizedString(context, R.string.no_internet), Toast.LENGTH_SHORT).show();
									}					
		}
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_pin_lock);
		try {
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		} catch (NullPointerException e) {e.printStackTrace();}
		setCancelable(false);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		Log.v("OPEN_PASS", "PIN DIALOG CREATE");
		lockContent = findViewById(R.id.lock_content);
		lockContent.setVisibility(View.VISIBLE);
		recoveryContent = findViewById(R.id.recovery_content);
		recoveryContent.setVisibility(View.GONE);
		backgroundLayout = findViewById(R.id.background_layout);
		entryPaperOverlay = findViewById(R.id.entry_paper_overlay);
		
		entryContentHolder = findViewById(R.id.entry_content_holder);
		// Applies the main layout params from the LayoutSizer that the constructor updated for
		// this display.
		entryContentHolder.setLayoutParams(displayLayout.getMainParams());
		titleView = findViewById(R.id.set_pin_title);
		
		findViewById(R.id.traka_holder).setVisibility(View.GONE);

		key1 = findViewById(R.id.pin_btn_1);
		key2 = findViewById(R.id.pin_btn_2);
		key3 = findViewById(R.id.pin_btn_3);
		key4 = findViewById(R.id.pin_btn_4);
		key5 = findViewById(R.id.pin_btn_5);
		key6 = findViewById(R.id.pin_btn_6);
		key7 = findViewById(R.id.pin_btn_7);
		key8 = findViewById(R.id.pin_btn_8);
		key9 = findViewById(R.id.pin_btn_9);
		zeroKey = findViewById(R.id.pin_btn_0);
		backspaceKey = findViewById(R.id.pin_btn_backspace);
		cancelKey = findViewById(R.id.pin_btn_cancel);
		key1.setOnClickListener(this);
		key2.setOnClickListener(this);
		key3.setOnClickListener(this);
		key4.setOnClickListener(this);
		key5.setOnClickListener(this);
		key6.setOnClickListener(this);
		key7.setOnClickListener(this);
		key8.setOnClickListener(this);
		key9.setOnClickListener(this);
		zeroKey.setOnClickListener(this);
		backspaceKey.setOnClickListener(this);
		cancelKey.setOnClickListener(this);
		
		
		// Fixed at four slots, which matches the length check in enterDigit.
		pinDots = new ImageView[4];
		pinDots[0] = findViewById(R.id.pin_1);
		pinDots[1] = findViewById(R.id.pin_2);
		pinDots[2] = findViewById(R.id.pin_3);
		pinDots[3] = findViewById(R.id.pin_4);
		pinDotsHolder = findViewById(R.id.pins_holder);
		// Loaded once and reused for every wrong entry and every caught error.
		wiggleAnimation = AnimationUtils.loadAnimation(context, R.anim.wiggle_anim);
		forgotPasswordView = findViewById(R.id.forgot_password);
		forgotPasswordView.setOnClickListener(this);		
		recoveryCancelView = findViewById(R.id.recovery_cancel_btn);
		recoveryCancelView.setOnClickListener(this);		
		sendRecoveryView = findViewById(R.id.send_recovery_mail);
		sendRecoveryView.setOnClickListener(this);
		// Sets the text size in raw pixels from the dimension resource, so it does not get density
		// scaling twice.
		sendRecoveryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen._6sdp));			
	}
}
