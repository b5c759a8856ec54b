package com.lorlelin.vigilantevoice;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts activities as the launcher does, waits for work on other threads, and reads what a track played. */
class Launcher {

    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    static <T extends Activity> ActivityController<T> launch(Class<T> activity) {
        // Granted before launch, so activities that check these permissions go straight on without
        // a prompt.
        grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.BLUETOOTH);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), activity);
        // setup() takes the activity through create, start, postCreate, resume and visible.
        return Robolectric.buildActivity(activity, intent).setup();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            // Checked only while the condition is false, so a condition that already holds never
            // waits, and a false one fails after about ten seconds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Advances the main looper by 50 ms so delayed tasks fire, then sleeps so worker
            // threads get real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Waits ten seconds at most for a thread to end. */
    static void assertEnds(Thread thread) throws InterruptedException {
        thread.join(10_000);
        assertFalse("still running", thread.isAlive());
    }

    /** 16-bit little-endian PCM, as an AudioTrack is handed it. */
    static short[] samples(byte[] data) {
        // An odd trailing byte is dropped, so 5 bytes give 2 samples.
        short[] samples = new short[data.length / 2];
        ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        return samples;
    }
}
