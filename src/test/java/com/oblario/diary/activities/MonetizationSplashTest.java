/*
 * Covers the launch screen and the timing parts of monetization. With the first-run flag cleared,
 * one second of looper time hides FirstActivity's loading view, leaves ads enabled and shows the
 * remove-ads button; its settings button opens Settings, which back finishes. The listener
 * AdManager gave to Unity Ads is read by reflection and fed finish events, to check that the
 * reward flag follows each ad. A CountdownTimer that is paused and resumed must keep exactly one
 * tick per second.
 */
package com.oblario.diary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.tpc.diamond.lock.secret.diary.R;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import app.util.AdManager;
import app.widget.CountdownTimer;

@RunWith(RobolectricTestRunner.class)
public class MonetizationSplashTest {

    @Test
    public void splashEndsIntoMenuWithNoAdAndBackFinishesScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // Setting KEY_FIRST_TIME to false skips the first-run path. apply() updates the in-memory
        // preferences at once, so the activity built next already sees the value.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("KEY_FIRST_TIME", false).apply();

        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // idleFor moves the paused looper's clock forward one second and runs the splash's delayed
        // work that falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(View.GONE, first.findViewById(R.id.loading_holder).getVisibility());
        assertTrue(AdManager.getInstance().isAdsEnabled());
        assertEquals(View.VISIBLE, first.findViewById(R.id.remove_ads_btn).getVisibility());

        first.findViewById(R.id.settings).performClick();
        // Building Settings from the intent that FirstActivity recorded shows that the settings
        // button really launched it.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(first).getNextStartedActivity()).setup().get();
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void unityRewardFinishIsReportedPerAd() {
        Robolectric.buildActivity(FirstActivity.class).setup();
        // The listener the app handed to Unity Ads at start.
        IUnityAdsListener unity = ReflectionHelpers.getField(AdManager.getInstance(), "unityListener");
        String reward = RuntimeEnvironment.getApplication().getString(R.string.unity_reward_placement);

        // A COMPLETED finish for the reward placement sets rewardGranted. A later SKIPPED for the
        // same placement clears it again, so the flag reflects the latest ad rather than staying
        // set.
        unity.onUnityAdsFinish(reward, UnityAds.FinishState.COMPLETED);
        assertTrue(ReflectionHelpers.<Boolean>getField(AdManager.getInstance(), "rewardGranted"));
        unity.onUnityAdsFinish(reward, UnityAds.FinishState.SKIPPED);
        assertFalse(ReflectionHelpers.<Boolean>getField(AdManager.getInstance(), "rewardGranted"));
    }

    @Test
    public void pauseAndResumeWithinOneSecondKeepsOneTickPerSecond() {
        int[] ticks = {0};
        // With 10000 ms in total and a 1000 ms interval, the timer has ticks left well past the
        // three seconds that are counted.
        CountdownTimer timer = new CountdownTimer(10000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                ticks[0]++;
            }

            @Override
            public void onFinish() {
            }
        }.start();
        // The first idle delivers any tick that start() posted immediately, before the pause.
        shadowOf(Looper.getMainLooper()).idle();
        // Pause and resume follow each other with no time passing. This is the case where two tick
        // chains could end up running at once.
        timer.pause();
        timer.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The counter is reset so only the next three seconds count. One chain gives 3 ticks,
        // while two chains would give 6.
        ticks[0] = 0;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(3, ticks[0]);
    }
}
