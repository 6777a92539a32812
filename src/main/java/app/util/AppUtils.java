/*
 * Static helpers for network type, backup file paths, MIME lookup, bitmap scaling, locale-aware
 * resource lookup, hiding the keyboard, time formatting and PIN reset. Every locale helper does
 * the same thing: it copies the current Configuration, sets it to Locale.getDefault() and reads
 * the resource through a context or Resources built on that copy. Because setAppLocale changes the
 * default locale, it steers every later lookup. resetPasswordViaMail writes a new PIN to the
 * package-named SharedPreferences and passes it to RecoveryMailTask. That task sends the PIN over
 * SMTPS on a background thread and reports success on the UI thread.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.sun.mail.smtp.SMTPTransport;
import com.tpc.diamond.lock.secret.diary.R;

import java.io.File;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class AppUtils {

	/**
	 * Returns 2 for an active Wi-Fi network and 1 for an active mobile network. Every other case
	 * returns 0, including no active network (null) and other network types such as Ethernet.
	 */
	public static int getNetworkType(Context context){
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
	    if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
	    	return 2;
	    } else if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
	    	return 1;
	    }else if (activeNetwork != null && ! activeNetwork.isConnected()) {
	    		//na internet
	    }
		return 0;
	}
	
	/**
	 * The name comes from the current local time at one-second resolution, so it has the form
	 * AUDIO_yyyyMMdd_HHmmss.3gp. Two calls within the same second give the same name.
	 */
	private static String createAudioFileName(){
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		return "AUDIO_" + timeStamp + ".3gp";
	} 

	/**
	 * Creates the backup folder under the storage path if it is not there, then returns a File for
	 * a new timestamped name inside it. The file itself is not created here.
	 */
	public static File getBackupFile(Context context){
		String filePath = MediaFiles.getStoragePath(context.getApplicationContext());
		String backupFileFolder = filePath+File.separator+"backup"+File.separator;
		String backupFileName = createAudioFileName();
		File file = new File(backupFileFolder);
		if(!file.exists()){
			file.mkdirs();
		}
		File backupFile = new File(backupFileFolder, backupFileName);
		return backupFile; 
	}
	@SuppressWarnings("deprecation")
	public static String getCurrentLocale(Context context){
		String currentLocale = "";

	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
	        Configuration config = new Configuration(context.getResources().getConfiguration());
	        config.setLocale(Locale.getDefault());
	        currentLocale = Locale.getDefault().toString();
	        Log.v("LOCALE_TEST","1 "+currentLocale);
	    } else {
	    	Locale myLocale = Locale.getDefault();
	    	currentLocale = myLocale.toString();
	    	Log.v("LOCALE_TEST","2 "+currentLocale);
	    	Locale.setDefault(myLocale);
	    }
	    return currentLocale;
	}
	
	/**
	 * Content URIs are resolved through the ContentResolver. Any other scheme falls back to the
	 * extension in the URI string, lowercased so "IMG.JPG" maps like "img.jpg". The URI must have
	 * a scheme because getScheme() is dereferenced directly, and the result is null when neither
	 * source knows the type.
	 */
	public static String getMimeType(Context context, Uri uri) {

		String mimeType = null;
		if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
			ContentResolver cr = context.getContentResolver();
			mimeType = cr.getType(uri);
		} else {
			String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri
					.toString());
			mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					fileExtension.toLowerCase());
		}
		return mimeType;
	}
	
	/**
	 * Each axis is scaled on its own, so the aspect ratio is not kept: a 200x100 source scaled to
	 * 100x100 gets scaleX 0.5 and scaleY 1.0. The output is always ARGB_8888, whatever the source
	 * config.
	 */
	public static Bitmap scaleBitmap(Bitmap source, int newWidth, int newHeight) {
	    Bitmap output = Bitmap.createBitmap(newWidth, newHeight,
	            Bitmap.Config.ARGB_8888);

	    float scaleX = newWidth / (float) source.getWidth();
	    float scaleY = newHeight / (float) source.getHeight();
	    
	    Matrix matrix = new Matrix();
	    matrix.setScale(scaleX, scaleY, 0, 0);

	    Canvas canvas = new Canvas(output);
	    canvas.setMatrix(matrix);
	    // FILTER_BITMAP_FLAG turns on bilinear filtering, so scaled pixels are smoothed instead of
	    // sampled from the nearest pixel.
	    canvas.drawBitmap(source, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

	    return output;
	}
	
	/**
	 * Reads a string through a configuration set to Locale.getDefault(), so it follows
	 * setAppLocale even if the context's own resources still carry another locale. API 17 and
	 * later use createConfigurationContext. Older devices build a separate Resources over the same
	 * assets and metrics, with the locale written to config.locale.
	 */
	public static  String getLocalizedString(Context context, int id){
		int version = android.os.Build.VERSION.SDK_INT;
		String string = "";
		if(version >= Build.VERSION_CODES.JELLY_BEAN_MR1){
			Configuration conf = new Configuration(context.getResources().getConfiguration());
			conf.setLocale(Locale.getDefault());
			string = Locale.getDefault().toString();
			Log.v("LOCALE_TEST","1 "+string);
			Context contextNew = context.createConfigurationContext(conf);
			string = contextNew.getResources().getString(id);
		}else{
			Resources currentResources = context.getResources();
			AssetManager assets = currentResources.getAssets();
			DisplayMetrics metrics = currentResources.getDisplayMetrics();
			Configuration config = new Configuration(currentResources.getConfiguration());
			Locale myLocale = Locale.getDefault();
			Log.v("LOCALE_TEST","2 "+myLocale.toString());
			Locale.setDefault(myLocale);
			config.locale = myLocale;
			Resources defaultResources = new Resources(assets, metrics, config);
			string = defaultResources.getString(id);
			new Resources(assets, metrics, currentResources.getConfiguration());
		}
		return string;
	}
	/**
	 * Same lookup as getLocalizedString, but s is passed to getString(id, s) to fill the format
	 * string's first placeholder.
	 */
	public static  String getLocalizedText(Context context, int id, String s){
		int version = android.os.Build.VERSION.SDK_INT;
		String string = "";
		if(version >= Build.VERSION_CODES.JELLY_BEAN_MR1){
			Configuration conf = new Configuration(context.getResources().getConfiguration());
			conf.setLocale(Locale.getDefault());
			Context contextNew = context.createConfigurationContext(conf);
			string = contextNew.getResources().getString(id,s);
		}else{
			Resources currentResources = context.getResources();
			AssetManager assets = currentResources.getAssets();
			DisplayMetrics metrics = currentResources.getDisplayMetrics();
			Configuration config = new Configuration(currentResources.getConfiguration());
			Locale myLocale = Locale.getDefault();
			Locale.setDefault(myLocale);
			config.locale = myLocale;
			Resources defaultResources = new Resources(assets, metrics, config);
			string = defaultResources.getString(id,s);
			new Resources(assets, metrics, currentResources.getConfiguration());
		}
		return string;
	}
	@SuppressLint("NewApi")
	public static  String getLocalizedTextWithArgs(Context context, int id, String s1, String s2){
		int version = android.os.Build.VERSION.SDK_INT;
		String string = "";
		if(version >= Build.VERSION_CODES.JELLY_BEAN_MR1){
			Configuration conf = new Configuration(context.getResources().getConfiguration());
			conf.setLocale(Locale.getDefault());
			Context contextNew = context.createConfigurationContext(conf);
			string = contextNew.getResources().getString(id,s1,s2);
		}else{
			Resources currentResources = context.getResources();
			AssetManager assets = currentResources.getAssets();
			DisplayMetrics metrics = currentResources.getDisplayMetrics();
			Configuration config = new Configuration(currentResources.getConfiguration());
			Locale myLocale = Locale.getDefault();
			Locale.setDefault(myLocale);
			config.locale = myLocale;
			Resources defaultResources = new Resources(assets, metrics, config);
			string = defaultResources.getString(id,s1,s2);
			new Resources(assets, metrics, currentResources.getConfiguration());
		}
		return string;
	}
	@SuppressLint("NewApi")
	public static  String[] getLocalizedStringArray(Context context, int id){
		int version = android.os.Build.VERSION.SDK_INT;
		String[] string = new String[0];
		if(version >= Build.VERSION_CODES.JELLY_BEAN_MR1){
			Configuration conf = new Configuration(context.getResources().getConfiguration());
			conf.setLocale(Locale.getDefault());
			Context contextNew = context.createConfigurationContext(conf);
			string = contextNew.getResources().getStringArray(id);
		}else{
			Resources currentResources = context.getResources();
			AssetManager assets = currentResources.getAssets();
			DisplayMetrics metrics = currentResources.getDisplayMetrics();
			Configuration config = new Configuration(currentResources.getConfiguration());
			Locale myLocale = Locale.getDefault();
			Locale.setDefault(myLocale);
			config.locale = myLocale;
			Resources defaultResources = new Resources(assets, metrics, config);
			string = defaultResources.getStringArray(id);
			new Resources(assets, metrics, currentResources.getConfiguration());
		}
		return string;
	}
	
	/**
	 * Any failure, such as getCurrentFocus() returning null when no view has focus, is caught and
	 * only printed.
	 */
	public static void hideKeyboard(Activity activity){
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(
			      Activity.INPUT_METHOD_SERVICE);
			    try {
				    imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
			    } catch (Exception e) {
			       e.printStackTrace();
			    }
	}
	
	/**
	 * Resets the PIN and returns it, or returns "" on KitKat or older, where a no-valid-mail toast
	 * is shown and nothing is stored. With a stored recovery address, a random four-digit PIN is
	 * saved and mailed; without one, the PIN becomes "0000" and is shown in a toast. Both reset
	 * paths also store 1 under KEY_PASSWORD_TYPE.
	 */
	public static String resetPasswordViaMail(Context context){
		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// resetting the password via recovery mail
		String recoveryMail = "";
		int version = android.os.Build.VERSION.SDK_INT;
		if(version > Build.VERSION_CODES.KITKAT){
			recoveryMail = prefs.getString("KEY_RECOVERY_MAIL", "");
		}else{ 
			Toast.makeText(context, AppUtils.getLocalizedString(context,R.string.no_valid_mail), Toast.LENGTH_SHORT).show();
			return "";
		}
		if(!recoveryMail.equals("")){
			Toast.makeText(context, AppUtils.getLocalizedString(context,R.string.sending_mail), Toast.LENGTH_SHORT).show();
			String pin="" ;
			final String CH = "0123456789";                              
			Random rnd = new SecureRandom();
			// Each pass appends one SecureRandom digit, giving a four-character string; leading
			// zeros are kept because the PIN is a String.
			for(int i=0; i<4; i++){
				pin += String.valueOf(rnd.nextInt(CH.length()-1));;
			}
			// The PIN is saved before the mail task starts, so the new PIN is in force even if
			// sending fails later.
			prefs.edit().putString("KEY_PASSWORD_PIN", pin).apply();
			prefs.edit().putInt("KEY_PASSWORD_TYPE", 1).apply();
			// The task runs in the background and the PIN is returned at once, without waiting for
			// delivery.
			new RecoveryMailTask(context,recoveryMail,pin).execute();
			return pin;
		}else{
			Toast.makeText(context, AppUtils.getLocalizedString(context,R.string.password_title)+": 0000", Toast.LENGTH_LONG).show(); 
			prefs.edit().putString("KEY_PASSWORD_PIN", "0000").apply();
			prefs.edit().putInt("KEY_PASSWORD_TYPE", 1).apply();
			return "0000";
		}
	}
	
	/**
	 * localeindex picks an entry of R.array.locale_tags, and an index outside the array, negative
	 * or too large, falls back to entry 0. The chosen tag becomes the JVM default locale, which
	 * every getLocalized helper reads on each call.
	 */
	public static void setAppLocale(Context context, int localeindex) {
	    Resources res = context.getResources();
	    Locale locale = null;
	    try{
	    	// Locale(String) takes the tag as a language code, so "fr" gives language fr with no
	    	// country.
	    	locale = new Locale(res.getStringArray(R.array.locale_tags)[localeindex]);
	    }catch(ArrayIndexOutOfBoundsException e){
	    	e.printStackTrace();
	    	locale = new Locale(res.getStringArray(R.array.locale_tags)[0]);
	    }
	    Configuration config = res.getConfiguration();
	    DisplayMetrics dm = res.getDisplayMetrics();
	    Locale.setDefault(locale);
	    if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
			config.setLocale(locale);
			context.getApplicationContext().createConfigurationContext(config);
	    }else{
			config.locale = locale;
			// Before API 17 the shared Resources is updated in place, so the context's own lookups
			// switch locale as well.
			res.updateConfiguration(config, dm);
	    }
	}
	
	/**
	 * Pads each part below 10 with a zero: (9, 5) gives "09:05" and (14, 30) gives "14:30". There
	 * is no range check, so (24, 75) gives "24:75".
	 */
	public static String formatTime(int hour, int minute){
		String nHour = "";
		String nMinute = "";
		if(hour < 10){
			nHour = "0"+hour;
		}else{
			nHour = String.valueOf(hour);
		}
		if(minute < 10){
			nMinute = "0"+minute;
		}else{
			nMinute = String.valueOf(minute);
		}
		return nHour+":"+nMinute;
	}

	/**
	 * The fields are set once in the constructor. execute() is called with no params, so
	 * doInBackground ignores its varargs.
	 */
	static class RecoveryMailTask extends AsyncTask<String, Void, String>{

		String recoveryMail;
		/**
		 * Must be an Activity when the send succeeds, because the success toast is posted through
		 * a cast to Activity.
		 */
		Context context;
		String pin;
		
		public RecoveryMailTask(Context context, String mail, String pin){
			this.recoveryMail = mail;
			this.context = context;
			this.pin = pin;
		}
		
		@Override
		protected String doInBackground(String... params) {
			try{
				Log.v("SEND_MAIL","recoveryMail = "+recoveryMail);
				
				// The mail server and its account are settings (system properties), so a run or test
				// can point them at a mail server on this machine; the service's own are the defaults.
				String host = System.getProperty("diary.mail.host", "smtp.mailgun.com");
				String user = System.getProperty("diary.mail.user", "postmaster@mailer.example");
				String password = System.getProperty("diary.mail.password", "SMTP_PASSWORD_PLACEHOLDER");
				// System.getProperties() is the process-wide property set, so the smtps host and
				// auth entries written here stay set for the rest of the process.
				Properties props = System.getProperties();
				props.put("mail.smtps.host",host);
				props.put("mail.smtps.auth","true");
				Session session = Session.getInstance(props, null);
				MimeMessage msg = new MimeMessage(session);
				
				msg.setFrom(new InternetAddress("support@mailer.example"));
				// Passing false turns off strict address parsing. An address that still fails
				// throws AddressException, which is caught below like any send error.
				InternetAddress to = new InternetAddress(recoveryMail, false);
				msg.setRecipient(Message.RecipientType.TO, to);
				msg.setSubject(AppUtils.getLocalizedString(context,R.string.app_name));
				msg.setText(AppUtils.getLocalizedTextWithArgs(context,R.string.recovery_mail_for_sending,AppUtils.getLocalizedString(context,R.string.app_name),pin));
				msg.setSentDate(new Date());
				
				// "smtps" selects SMTP over SSL, matching the mail.smtps properties. Connect, send
				// and close run in this order, and any exception skips the rest, including the
				// success toast.
				SMTPTransport t =(SMTPTransport)session.getTransport("smtps");
				t.connect(host, user, password);
				t.sendMessage(msg, msg.getAllRecipients());
			    t.close();
			    
				Log.v("SEND_MAIL","DONE ");
				((Activity)context).runOnUiThread(new Runnable(){

					@Override
					public void run() {
						Toast.makeText(context, AppUtils.getLocalizedString(context,R.string.mail_sent), Toast.LENGTH_SHORT).show();
					}
					
				});
			    
			}catch (Exception mex){
			      // Failures are only logged; the caller has already returned the PIN and never
			      // learns that the mail did not go out.
			      String msg = mex.getMessage();
				  Log.e("SEND_MAIL",msg);
			}
			return null;
		}
	
	}
	
	/**
	 * For each string, returns the text after the first occurrence of match: "mood=3" with "="
	 * gives "3". If match is absent, indexOf gives -1, so the cut starts at match.length()-1; for
	 * a one-character match that keeps the whole string.
	 */
	public static ArrayList<String> getTextAfter(ArrayList<String> strings, String match){
		ArrayList<String> texts = new ArrayList<String>();
		for(String s: strings){
			texts.add(String.valueOf(s.subSequence(s.indexOf(match)+match.length(), s.length())));
		}
		return texts;
	}
}
