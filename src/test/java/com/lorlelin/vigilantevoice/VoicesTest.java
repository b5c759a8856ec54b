/*
 * Tests MicActivity's three voice buttons by feeding the microphone a sine tone and measuring the
 * third buffer that the voices' player writes. The listener finds that player by its 44100 Hz
 * sample rate and keeps its track. The source provider keeps the AudioRecord it feeds, so
 * assertStopsWith can check that a stopping press releases both and empties the activity's stack.
 * gain, hertz and peak measure the output's level, its frequency by zero crossings, and its peak
 * against the input tone.
 */
package com.lorlelin.vigilantevoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioRecord;
import android.media.AudioTrack;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VoicesTest {

    /**
     * The fake tone's sample rate and the rate by which the listener picks out the voices' track.
     */
    private static final int RATE = 44100;
    /**
     * Tone peak as a fraction of full scale: 0.3 × 32767 ≈ 9830.
     */
    private static final double AMPLITUDE = 0.3;

    /** What the voices' player was handed, a write each. */
    private final List<short[]> played = new CopyOnWriteArrayList<>();
    /**
     * Volatile because both are set on audio threads and read on the test thread.
     */
    private volatile AudioTrack track;
    private volatile AudioRecord microphone;
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (audioTrack, data, format) -> {
        // Tracks at other rates are skipped; the matching one is kept for assertStopsWith.
        if (audioTrack.getSampleRate() == RATE) {
            track = audioTrack;
            played.add(Launcher.samples(data));
        }
    };
    private ActivityController<MicActivity> screen;
    private MicActivity activity;

    @Before
    public void launch() {
        // Added before launch so that writes after the first press are seen.
        ShadowAudioTrack.addAudioDataListener(listener);
        screen = Launcher.launch(MicActivity.class);
        activity = screen.get();
    }

    @After
    public void clear() {
        ShadowAudioTrack.removeAudioDataListener(listener);
        // The source provider is static in Robolectric's shadow, so it is cleared after each test.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void normalPassesTheLowBandWithGainAndTheNextPressStopsIt() throws Exception {
        // 150 Hz should pass, with gain comparing the RMS out against the tone's RMS in.
        double low = gain(play(() -> activity.normalStart(null), 150));
        assertEquals("Plug in Headsets/Speaker for clear sound!", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.arc_pressed, shadowOf(activity.imageView.getDrawable()).getCreatedFromResId());
        assertStopsWith(() -> activity.normalStart(null));
        assertEquals(R.drawable.arc, shadowOf(activity.imageView.getDrawable()).getCreatedFromResId());

        // 2 kHz should be mostly cut: a gain under 0.2 against one over 0.7 at 150 Hz.
        double high = gain(play(() -> activity.normalStart(null), 2000));
        assertTrue("150 Hz kept at " + low, low > 0.7);
        assertTrue("2 kHz cut to " + high, high < 0.2);
        assertStopsWith(() -> activity.normalStart(null));

        // Two presses in a row, the second before the first voice's thread has run, must still
        // leave the stack empty.
        activity.normalStart(null);
        activity.normalStart(null);
        assertTrue("a press before the voice's thread ran", activity.stack.empty());
    }

    @Test
    public void vigilanteAmplifiesAndLowersThePitch() throws Exception {
        short[] out = play(() -> activity.vigStart(null), 440);
        // Each played buffer is 8000 × 1.35 = 10800 samples.
        assertEquals(Math.round(8000 * 1.35), out.length);
        // The pitch drops by the same factor: 440 / 1.35 ≈ 325.9 Hz, within 15 Hz.
        assertEquals(440 / 1.35, hertz(out), 15);
        // The peak should be 1.3 × 0.3 = 0.39 of full scale, within 0.04.
        assertEquals(1.3 * AMPLITUDE, peak(out), 0.04);
        assertStopsWith(() -> activity.vigStart(null));
    }

    @Test
    public void ladyRaisesThePitchAndLeavingTheScreenStopsIt() throws Exception {
        short[] out = play(() -> activity.ladyStart(null), 120);
        // Lady scales by 0.7: 8000 × 0.7 = 5600 samples, and 120 / 0.7 ≈ 171.4 Hz within 10 Hz.
        assertEquals(Math.round(8000 * 0.7), out.length);
        assertEquals(120 / 0.7, hertz(out), 10);
        // Destroying the screen must release the voice's track and record.
        assertStopsWith(screen::destroy);
    }

    @Test
    public void aPressWhileAVoiceRunsOnlyStopsItAndInterstitialsShowEveryThirdOrFourthStart() throws Exception {
        play(() -> activity.ladyStart(null), 150);
        // The interstitial was loaded at launch; the stub clears loaded when it is shown, so false
        // here means that the first start showed it.
        assertFalse("shown at the start", activity.interstitial.isLoaded());
        // Reloaded so that a later show can be seen as loaded turning false.
        activity.interstitial.loadAd(activity.adRequestI);

        assertStopsWith(() -> activity.vigStart(null));
        assertTrue("not shown at 1", activity.interstitial.isLoaded());
        assertEquals(R.drawable.arc, shadowOf(activity.imageView.getDrawable()).getCreatedFromResId());

        // With adsCount at 3, the vig start must leave the ad loaded, and the press that follows,
        // which stops the voice, must spend it.
        activity.adsCount = 3;
        play(() -> activity.vigStart(null), 150);
        assertTrue("vig skips 3", activity.interstitial.isLoaded());
        assertStopsWith(() -> activity.vigStart(null));
        assertFalse("vig shows at 4", activity.interstitial.isLoaded());
        assertEquals(R.drawable.arc, shadowOf(activity.imageView.getDrawable()).getCreatedFromResId());
    }

    /** Feeds the microphone a tone, presses, and returns the third buffer played. */
    private short[] play(Runnable press, double hertz) throws InterruptedException {
        // Cleared so that only buffers from this press count.
        played.clear();
        // The provider runs when an AudioRecord needs a source; it keeps that record for
        // assertStopsWith and feeds it the tone.
        ShadowAudioRecord.setSourceProvider(record -> {
            microphone = record;
            return tone(hertz);
        });
        press.run();
        Launcher.waitFor(() -> played.size() >= 3);
        return played.get(2);
    }

    private void assertStopsWith(Runnable press) {
        press.run();
        // Checked straight after the press returns, so the stop must release both before it
        // returns.
        assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
        assertEquals(AudioRecord.STATE_UNINITIALIZED, microphone.getState());
        assertTrue(activity.stack.empty());
    }

    private static ShadowAudioRecord.AudioRecordSource tone(double hertz) {
        return new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int length, boolean blocking) {
                // length is in bytes, and each 16-bit sample goes out low byte first; i restarts
                // at 0 on every read, so each read starts the tone at phase 0.
                for (int i = 0; i < length / 2; i++) {
                    short sample = (short) (AMPLITUDE * Short.MAX_VALUE * Math.sin(2 * Math.PI * hertz * i / RATE));
                    buffer[offset + 2 * i] = (byte) sample;
                    buffer[offset + 2 * i + 1] = (byte) (sample >> 8);
                }
                try {
                    // Paces reads at 20 ms so that the audio thread does not spin.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return length;
            }
        };
    }

    /** Output against input level, over the second half of the buffer, where the filters have settled. */
    private static double gain(short[] samples) {
        double sum = 0;
        // Second half only: for a 10800-sample buffer, samples 5400 to 10799, a count of 10800 −
        // 5400 = 5400.
        for (int i = samples.length / 2; i < samples.length; i++) {
            sum += (double) samples[i] * samples[i];
        }
        // A sine with peak A has RMS A / √2, so the input RMS is about 9830 / 1.414 ≈ 6951, and a
        // gain of 1 means equal levels.
        return Math.sqrt(sum / (samples.length - samples.length / 2)) / (AMPLITUDE * Short.MAX_VALUE / Math.sqrt(2));
    }

    private static double hertz(short[] samples) {
        int crossings = 0;
        // Starts one past the midpoint so that each compared pair lies within the second half;
        // zero counts as non-negative.
        for (int i = samples.length / 2 + 1; i < samples.length; i++) {
            if ((samples[i - 1] < 0) != (samples[i] < 0)) {
                crossings++;
            }
        }
        // Two crossings per cycle over n − n/2 − 1 steps: at 325.9 Hz over 10800 samples, 5399
        // steps ≈ 0.1224 s ≈ 39.9 cycles ≈ 80 crossings, giving 80 / 2 × 44100 / 5399 ≈ 326.7 Hz.
        return crossings / 2.0 * RATE / (samples.length - samples.length / 2 - 1);
    }

    private static double peak(short[] samples) {
        int peak = 0;
        for (short sample : samples) {
            // The short is widened to int first, so -32768 gives 32768 and the result can reach
            // just over 1.0.
            peak = Math.max(peak, Math.abs(sample));
        }
        return peak / (double) Short.MAX_VALUE;
    }
}
