/*
 * Singleton that wraps AdMob and Unity Ads for one app. init reads an ads-on flag from shared
 * preferences and, when it is on, sets test devices, starts both SDKs and preloads a start
 * interstitial. Per-action AdMob interstitials are built once from parallel resource arrays and
 * shown on a countdown kept in preferences. When the AdMob ad is not loaded, they fall back to a
 * Unity Ads interstitial. Unity finish events go through one listener that either reports a reward
 * result or calls the exit listener with the last request code. Every public show or load method
 * does nothing, or returns false or null, while ads are disabled.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.VideoOptions;
import com.tpc.diamond.lock.secret.diary.R;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.List;

public class AdManager {
    /**
     * Created lazily by getInstance, so every caller after the first shares this object, and with
     * it its listeners, request code and interstitials.
     */
    private static AdManager instance;

    /**
     * Both log helpers write under TAG only while loggingEnabled is true, and that flag starts
     * false, so nothing is logged until setLoggingEnabled(true); the direct Log calls elsewhere in
     * this class are not gated by it.
     */
    public static void logError(String message) {
        if (loggingEnabled) {
            Log.e(TAG, message);
        }
    }

    public static void logVerbose(String message) {
        if (loggingEnabled) {
            Log.v(TAG, message);
        }
    }

    private RewardedAd rewardAd;
    private static boolean loggingEnabled;
    private static final String TAG = "ACME_AD_MANAGER";
    /**
     * Holds the application context stored by init, or whatever setContext supplies. The load
     * methods, the preferences write and the Unity finish handler all read it, so they depend on
     * init or setContext having run first.
     */
    private Context context;
    private boolean adsEnabled;
    private Activity activity;
    private UnityAdsListener unityListener;
    private AdClosedListener exitClosedListener;
    private RewardListener rewardListener;
    private AdResultListener startListener;
    /**
     * Set on each finished reward placement: true only when that placement completed.
     */
    boolean rewardGranted = false;

    /**
     * Set by showExitInterstitial and passed to exitClosedListener when a non-reward Unity
     * placement finishes, so it always holds the most recent exit request.
     */
    private int exitRequestCode;
    /**
     * Guards loadAllInterstitials so the per-action interstitials are built only once per
     * instance.
     */
    private boolean initialized = false;
    /**
     * Read only in init, so a list set after init never reaches the request configuration.
     */
    private List<String> testDevices = new ArrayList<>();

    /**
     * Per-action interstitials keyed by their index in the action_names resource array; this stays
     * null until loadAllInterstitials runs with ads enabled.
     */
    private SparseArray<Interstitial> interstitials;
    private Interstitial startInterstitial;

    private AdManager() {
    }

    /**
     * Creates the singleton on the first call and returns that same object on every later call.
     */
    public static AdManager getInstance() {
        if (instance == null)
            instance = new AdManager();
        return instance;
    }

    /**
     * Builds a rewarded ad from the reward_video_id string and starts loading it at once. The ad
     * is returned before loading finishes, and the load outcome is only logged.
     */
    private RewardedAd createRewardAd() {
        RewardedAd rewardedVideoAd = new RewardedAd(this.context, this.context.getString(R.string.reward_video_id));
        rewardedVideoAd.loadAd(new AdRequest.Builder().build(), new com.google.android.gms.ads.rewarded.RewardedAdLoadCallback() {

            @Override
            public void onRewardedAdFailedToLoad(int i) {
                super.onRewardedAdFailedToLoad(i);
                AdManager.logError("admob onRewardedAdFailedToLoad " + i);
            }

            @Override
            public void onRewardedAdLoaded() {
                super.onRewardedAdLoaded();
                AdManager.logVerbose("admob onRewardedAdLoaded");
            }
        });
        return rewardedVideoAd;
    }

    /**
     * Rebuilds the map from three parallel resource arrays, taking the i-th ad unit id and the
     * i-th fire rate for index i. The id and rate arrays must be at least as long as action_names;
     * otherwise the index exception is printed and entries from that index on are absent. The
     * application context is preferred, and the activity is used only when context is null.
     */
    private void loadInterstitials(){
        try {
            interstitials = new SparseArray<>();
            if (context != null) {
                logError("LoadInterstitial using getApplicationContext!");
                for (int i = 0; i < context.getResources().getStringArray(R.array.action_names).length; i++) {
                    Interstitial interstitial = new Interstitial(context, context.getResources().getStringArray(R.array.admob_interstitial_id)[i], i, context.getResources().getIntArray(R.array.interstital_fire_rate)[i]);
                    interstitials.append(i, interstitial);
                }
            } else if (activity != null) {
                logError("LoadInterstitial using Activity!");
                for (int i = 0; i < activity.getResources().getStringArray(R.array.action_names).length; i++) {
                    Interstitial interstitial = new Interstitial(activity, activity.getResources().getStringArray(R.array.admob_interstitial_id)[i], i, activity.getResources().getIntArray(R.array.interstital_fire_rate)[i]);
                    interstitials.append(i, interstitial);
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Reads the id string through activity and the Start integer through context, so it can only
     * run after init has set both. The interstitial captures exitClosedListener and startListener
     * as they are at this moment, which is why init assigns them first.
     */
    private void loadStartInterstitial() {
        String start_interstitial_id = activity.getString(R.string.start_admob_interstitial_id);
        startInterstitial = new Interstitial(context, exitClosedListener, startListener, start_interstitial_id, context.getResources().getInteger(R.integer.Start));
    }

    /**
     * Adds the listener before calling initialize, so Unity events from initialization onward
     * reach UnityAdsListener; the id passed comes from the exit_unity_interstitial_id string.
     */
    private void initUnityAds() {
        unityListener = new UnityAdsListener();
        UnityAds.addListener(unityListener);
        UnityAds.initialize(activity, activity.getString(R.string.exit_unity_interstitial_id));
    }

    /**
     * Returns true only when ads are on, the start interstitial exists and it was actually shown;
     * any throwable from showing is swallowed and reported as false.
     */
    public boolean showStartInterstitial(AdClosedListener adClosedListener) {
        if (adsEnabled) {
            try {
                return startInterstitial != null && startInterstitial.showStartIfRateReached(adClosedListener);
            } catch (Throwable th){
            }
        }
        return false;
    }

    /**
     * Does nothing while ads are disabled. When ads are enabled, the first call builds the
     * interstitials and later calls only log. Calling it while disabled leaves initialized false,
     * so a later call made while enabled still loads them.
     */
    public void loadAllInterstitials(){
        if(adsEnabled) {
            if (!initialized) { //only load interstitials once
                Log.e(TAG, "LoadAllInterstititials");
                loadInterstitials();
                initialized = true;
            }else Log.e(TAG, "LoadAllInterstititials Not Needed!");
        }
    }

    /**
     * Returns null when ads are disabled or when setting up the view throws. Otherwise it returns
     * a smart-size banner whose load has already been requested, and the result reaches listener
     * as true on load or false on failure.
     */
    public AdView createBannerAd(Context context, BannerStatusListener listener) {
        logVerbose("create Admob Banner");
        com.google.android.gms.ads.AdView adView=null;
        if(adsEnabled) {
            try {
                adView = new AdView(context);
                adView.setAdSize(AdSize.SMART_BANNER);
                adView.setAdUnitId(context.getString(R.string.admob_banner_id));

                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        logError("Admob Banner onAdFailedToLoad: " + i);
                        listener.onStatus(false);
                        super.onAdFailedToLoad(i);
                    }

                    @Override
                    public void onAdLoaded() {
                        logVerbose("Admob Banner onAdLoaded");
                        listener.onStatus(true);
                        super.onAdLoaded();
                    }
                });
                adView.loadAd(new AdRequest.Builder().build());
            } catch (Exception e) {
                return null;
            }
        }
        return adView;
    }

    public boolean isAdsEnabled() {
        return adsEnabled;
    }

    /**
     * Each native ad the loader delivers is handed straight to listener, and failures are only
     * logged. It uses the context field, so init or setContext must have run.
     */
    public void loadNativeAd(NativeAdListener listener) {
        if(adsEnabled) {

            com.google.android.gms.ads.AdLoader.Builder adLoaderBuilder = new com.google.android.gms.ads.AdLoader.Builder(context, context.getString(R.string.admob_native_id));
            adLoaderBuilder.forUnifiedNativeAd(nativeContentAd -> listener.onNativeLoaded(nativeContentAd));
            VideoOptions videoOptions = new VideoOptions.Builder().build();
            com.google.android.gms.ads.formats.NativeAdOptions.Builder builder = new com.google.android.gms.ads.formats.NativeAdOptions.Builder();
            builder.setVideoOptions(videoOptions);
            adLoaderBuilder.withNativeAdOptions(builder.build());
            adLoaderBuilder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    logError("Native failed to load: " + errorCode);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    logError("Native opened");
                    // Opening a native ad requests a fresh one with the same listener, so the
                    // caller receives a replacement through onNativeLoaded.
                    loadNativeAd(listener);
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    logError("Native clicked");
                }
            });

            adLoaderBuilder.build().loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Updates the flag that every public show and load method checks. When a context is available,
     * it also stores the flag under ADS_ON, which is the key init reads.
     */
    public void setAdsEnabled(boolean enabled) {
        adsEnabled = enabled;
        if(context!=null) {
            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("ADS_ON", enabled).apply();
        }
    }

    /**
     * Must run before any other call, since it stores the activity, its application context and
     * the two listeners. It then reads ADS_ON, defaulting to true, and does SDK setup and the
     * start interstitial only when that flag is true.
     */
    public void init(Activity activity, AdClosedListener adClosedListener, AdResultListener adResultListener) {
        Log.v(TAG, "To see AcmeAdManager Ad Logs filter logcat with ACME_AD_MANAGER");
        Log.v(TAG, "To turn logs off after getting an instance of AcmeAdManager call method setLogOnOf(false)");
        this.activity = activity;
        context = activity.getApplicationContext();
        exitClosedListener = adClosedListener;
        startListener = adResultListener;
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        adsEnabled = sharedPreferences.getBoolean("ADS_ON", true);

        if (adsEnabled) {
            RequestConfiguration.Builder builder = new RequestConfiguration.Builder();
            builder.setTestDeviceIds(this.testDevices);
            MobileAds.setRequestConfiguration(builder.build());
            MobileAds.initialize(context, initializationStatus -> Log.v(TAG, "init complete, " + initializationStatus.getAdapterStatusMap().toString()));
            initUnityAds();
            loadStartInterstitial();

        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setLoggingEnabled(boolean enable) {
        loggingEnabled = enable;
    }

    public void setTestDevices(List<String> newList) {
        testDevices = newList;
    }

    /**
     * Stores requestCode and the listener before checking readiness, so the Unity finish handler
     * can report them later. Returns true only when a Unity ad was shown; it returns false when
     * ads are off, nothing is ready or an exception occurs.
     */
    public boolean showExitInterstitial( int requestCode, AdClosedListener adClosedListener) {
        try {

            exitRequestCode = requestCode;
            exitClosedListener = adClosedListener;
            if (adsEnabled) {
                if (UnityAds.isReady()) {
                    logError("showExitInterstitial true");
                    UnityAds.show(activity);
                    return true;
                } else {
                    logError("showExitInterstitial false");
                    return false;
                }
            }
        }catch (Exception e){}
        return false;
    }

    public boolean showInterstitial(int id, AdClosedListener adClosedListener) {
        if (adsEnabled) {
            try {
                // An id with no entry makes get return null; the resulting exception is caught and
                // false is returned, the same result as when the map was never loaded.
                return interstitials!=null && interstitials.get(id).showIfRateReached(adClosedListener);
            }catch (Throwable t){}
        }
        return false;
    }

    public interface NativeAdListener {
        void onNativeLoaded(UnifiedNativeAd nativeContentAd);
    }

    /**
     * One listener serves every Unity placement, and it reads rewardListener, exitClosedListener
     * and exitRequestCode from the outer instance at the moment an ad finishes.
     */
    private class UnityAdsListener implements IUnityAdsListener {

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
            logError("onUnityAdsError "+message +", error: "+unityAdsError.toString());
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            logVerbose("onUnityAdsFinish "+placementId +", finish state: "+finishState.toString());
            if(context!=null) {
                // The reward placement notifies rewardListener, if one is set, and rebuilds
                // rewardAd. Any other placement counts as an exit ad and reports exitRequestCode.
                if (placementId.equals(context.getString(R.string.unity_reward_placement))) {
                    rewardGranted = finishState == UnityAds.FinishState.COMPLETED;
                    rewardAd = createRewardAd();
                    if (rewardListener != null)
                        rewardListener.onRewarded(rewardGranted);

                } else {
                    exitClosedListener.onClosed(exitRequestCode);
                }
            }
        }

        @Override
        public void onUnityAdsReady(String placementId) {
            logVerbose("onUnityAdsReady "+placementId);
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            logVerbose("onUnityAdsStart "+placementId);
        }
    }

    /**
     * Receives the request code given to showExitInterstitial, or the interstitial id when an
     * AdMob interstitial closes.
     */
    public interface AdClosedListener {
        void onClosed( int requestCode);
    }

    public interface AdResultListener {
        void onResult( boolean loaded);
    }

    public interface RewardListener {
        void onRewarded( boolean rewarded);
    }

    public interface BannerStatusListener {
        void onStatus( boolean loaded);
    }


    /**
     * Pairs one AdMob interstitial with a show countdown stored in the MY_PREF preferences under
     * RATE followed by its id. Each show request decrements the countdown, and the ad is shown
     * once it reaches zero.
     */
    public class Interstitial {
        private Context context;
        private com.google.android.gms.ads.InterstitialAd interstitialAd;
        private AdClosedListener closedListener;
        private int rate;
        private int id;
        /**
         * Makes the first showIfRateReached call on each instance skip the countdown;
         * showStartIfRateReached ignores this flag.
         */
        private boolean firstRun = true;

        /**
         * Start-interstitial form with a fixed rate of 1, so every showStartIfRateReached call
         * tries to show. Load results go to resultListener, and the ad is not reloaded after it
         * closes.
         */
        public Interstitial(Context context, AdClosedListener listener, AdResultListener resultListener, String adUnitId, int id) {
            Log.e("Create Interstitial", "START - ID: " + id);
            this.rate = 1;
            this.id = id;
            this.context = context;
            // Writing the rate here resets any countdown already left in preferences for this id,
            // every time an instance is created.
            context.getSharedPreferences("MY_PREF", Context.MODE_PRIVATE).edit().putInt("RATE" + this.id, rate).apply();

            interstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
            interstitialAd.setAdUnitId(adUnitId);
            closedListener = listener;
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    closedListener.onClosed( id);
                    logError("Action Start AdMob closed");
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    logError("Action Start AdMob onAdFailedToLoad: " + i);
                    resultListener.onResult( false);
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    logVerbose("Action Start AdMob onAdImpression");
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    logError("Action Start AdMob onAdLeftApplication");
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    logError("Action Start AdMob onAdLoaded");
                    resultListener.onResult( true);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    logError("Action Start AdMob onAdOpened");
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    logVerbose("Action Start AdMob onAdClicked");
                }
            });
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }

        /**
         * Per-action form: closedListener stays unset until a show call supplies one, and the ad
         * requests a new load after each close.
         */
        public Interstitial(Context context, String adUnitId, int id, int rateParam) {

            rate = rateParam;
            this.id = id;
            this.context = context;
            interstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
            interstitialAd.setAdUnitId(adUnitId);
            context.getSharedPreferences("MY_PREF", Context.MODE_PRIVATE).edit().putInt("RATE" + this.id, rateParam).apply();
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    closedListener.onClosed( id);
                    // After a close, another ad is requested unless isLoaded() already reports true.
                    if (!interstitialAd.isLoaded()) {
                        interstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                    logVerbose("Action AdMob closed");
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    logError("Action AdMob onAdFailedToLoad: " + i);
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    logVerbose("Action AdMob onAdImpression " + id);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    logVerbose("Action AdMob onAdLeftApplication " + id);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    logVerbose("Action  AdMob onAdLoaded " + id);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    logVerbose("Action AdMob onAdOpened " + id);
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    logVerbose("Action  AdMob onAdClicked " + id);
                }
            });
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }

        /**
         * Example with rate 3. Construction stores 3. Call 1 is the first run, so it forces 0,
         * stores 3 and shows. Call 2 stores 2 and returns false, and call 3 stores 1. Call 4
         * reaches 0, stores 3 and shows, so after the first call every third call shows.
         */
        public boolean showIfRateReached(AdClosedListener listener) {
            closedListener = listener;
            int rateTemp = context.getSharedPreferences("MY_PREF", Context.MODE_PRIVATE).getInt("RATE" + id, rate);
            rateTemp--;
            // the first request of this instance always tries to show
            if (firstRun) {
                firstRun = false;
                rateTemp = 0;
            }
            Log.e("RATE", "Interstitial ID: " + id + " Rate: " + rateTemp);
            if (rateTemp <= 0) {
                context.getSharedPreferences("MY_PREF", Context.MODE_PRIVATE).edit().putInt("RATE" + id, rate).apply();
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    logError("SHOW INTERSTITIAL!");
                    return true;
                } else {
                    // Falls back to a Unity ad with this id as the request code. This also
                    // replaces the outer exitClosedListener with this interstitial's listener for
                    // later Unity finishes.
                    return showExitInterstitial(id, closedListener);
                }
            } else {
                context.getSharedPreferences("MY_PREF", Context.MODE_PRIVATE).edit().putInt("RATE" + id, rateTemp).apply();
                return false;
            }
        }

        /**
         * Same countdown as showIfRateReached but without the first-run shortcut or the Unity
         * fallback. With the start form's rate of 1, the count reaches 0 on every call, so each
         * call shows the ad if it has loaded.
         */
        public boolean showStartIfRateReached(AdClosedListener listener) {
            closedListener = listener;
            int rateTemp = context.getSharedPreferences("MY_PREF", Context.MODE_PRIVATE).getInt("RATE" + id, rate);
            rateTemp--;
            Log.e("RATE_start", "Interstitial ID: " + id + " Rate: " + rateTemp);
            if (rateTemp <= 0) {
                context.getSharedPreferences("MY_PREF", Context.MODE_PRIVATE).edit().putInt("RATE" + id, rate).apply();
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    logError("SHOW START INTERSTITIAL!");
                    return true;
                } else {
                    logError("FAIL TO SHOW START INTERSTITIAL!");
                    return false;
                }
            } else {
                context.getSharedPreferences("MY_PREF", Context.MODE_PRIVATE).edit().putInt("RATE" + id, rateTemp).apply();
                return false;
            }
        }


    }
}
