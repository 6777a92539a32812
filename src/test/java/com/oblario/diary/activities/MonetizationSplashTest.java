package com.oblario.diary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.tpc.diamond.lock.secret.diary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.util.AdManager;

@RunWith(RobolectricTestRunner.class)
public class MonetizationSplashTest {

    @Test
    public void splashEndsIntoMenuWithNoAdAndBackFinishesScreen() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("KEY_FIRST_TIME", false).apply();

        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(View.GONE, first.findViewById(R.id.loading_holder).getVisibility());
        assertTrue(AdManager.getInstance().isAdsEnabled());
        assertEquals(View.VISIBLE, first.findViewById(R.id.remove_ads_btn).getVisibility());

        first.findViewById(R.id.settings).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(first).getNextStartedActivity()).setup().get();
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }
}
