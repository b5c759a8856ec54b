/*
 * Checks what launching MicActivity records and what happens when permissions are refused. The
 * first test launches twice through Launcher, which grants the four permissions, and reads the
 * in-memory Firebase stub and the default shared preferences after each launch. The second test
 * builds the activity without those grants, so the activity hands off to Dexter's permission
 * screen, and the test denies every request there.
 */
package com.lorlelin.vigilantevoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.database.FirebaseDatabase;
import com.karumi.dexter.DexterActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void theFirstLaunchCountsTheInstallAndEveryLaunchCountsAnOpen() {
        // The database stub is one process-wide instance, so its tree is cleared to make the
        // install count start from nothing.
        FirebaseDatabase.getInstance().root.clear();
        MicActivity first = Launcher.launch(MicActivity.class).get();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(first);
        // push stores each value under a random UUID key, so only the values are compared: one
        // entry, "1", is one recorded install.
        Map<?, ?> installs = (Map<?, ?>) FirebaseDatabase.getInstance().root.get("installs");
        assertEquals(Arrays.asList("1"), Arrays.asList(installs.values().toArray()));
        // The first launch turns isFirst to false and sets the open count to 1.
        assertFalse(preferences.getBoolean("isFirst", true));
        assertEquals(1, preferences.getInt("count", 0));
        assertNotNull(first.stack);
        assertNotNull(first.imageView);
        // The stub interstitial reports loaded only after loadAd, so this shows that one was
        // requested at launch.
        assertTrue(first.interstitial.isLoaded());

        // installs is the same live map, so a second launch must leave its size at 1 while the
        // count rises to 2.
        Launcher.launch(MicActivity.class);
        assertEquals(1, installs.size());
        assertEquals(2, preferences.getInt("count", 0));
    }

    @Test
    public void theScreenClosesWhenTheUserDeniesThePermissionsInDexter() {
        // Built by hand instead of through Launcher, so no permissions are granted.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MicActivity.class);
        MicActivity activity = Robolectric.buildActivity(MicActivity.class, launcher).setup().get();
        // Without permissions the activity does not set up its stack.
        assertNull(activity.stack);

        // The activity asks for permissions by starting Dexter's activity, which the test runs
        // itself so it can answer the request.
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), asked.getComponent().getClassName());
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, asked).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        assertEquals(new HashSet<>(Arrays.asList(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.BLUETOOTH)),
                new HashSet<>(Arrays.asList(request.requestedPermissions)));
        // Every requested permission is answered as denied, then the main looper is idled so that
        // Dexter's callbacks reach the activity.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        shadowOf(Looper.getMainLooper()).idle();

        // The denial closes the screen before setup, so no stack exists and no open was counted.
        assertTrue(activity.isFinishing());
        assertNull(activity.stack);
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(activity).getInt("count", 0));
    }
}
