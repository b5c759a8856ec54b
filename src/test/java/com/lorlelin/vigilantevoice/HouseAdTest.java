/*
 * Drives MicActivity's back button and house-ad download under Robolectric, once with the AdsHost
 * stub serving the ad over HTTPS and once with no host running. The first test runs the looper
 * until the ad image is set before it presses back. The second stores a launch count before launch
 * so that the activity reads it.
 */
package com.lorlelin.vigilantevoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adshost.AdsHost;

@RunWith(RobolectricTestRunner.class)
public class HouseAdTest {

    @Test
    public void firstBackShowsTheHouseAdSecondLeavesAndDownloadOpensItsPage() throws Exception {
        AdsHost.start();
        try {
            MicActivity activity = Launcher.launch(MicActivity.class).get();
            // The image comes from the stub host on another thread, so the looper must run until
            // it arrives.
            Launcher.waitFor(() -> activity.imageview_ads.getDrawable() != null);

            // With the ad loaded, the first back keeps the activity open and shows the ad's frame.
            activity.onBackPressed();
            assertFalse(activity.isFinishing());
            assertEquals(View.VISIBLE, activity.frameLayout.getVisibility());
            assertEquals("Vigilante Voice Pro", activity.title.getText().toString());

            // The handler is called directly with a null view, and the shadow records the browser
            // intent that it starts.
            activity.download(null);
            Intent browser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
            assertEquals("https://ads-host.example/pro", browser.getDataString());

            // A second back, after the ad was shown, finishes the activity.
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
        } finally {
            // Stopped in finally so that a failed assertion does not leave port 443 bound for
            // later tests.
            AdsHost.stop();
        }
    }

    @Test
    public void withoutTheAdsHostBackLeavesAtOnceAndResetsACountOfThree() {
        // commit writes synchronously, so the activity reads 3 when it starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("count", 3).commit();
        MicActivity activity = Launcher.launch(MicActivity.class).get();

        // No host runs, so no ad loads and the first back finishes at once.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(activity).getInt("count", -1));
    }
}
