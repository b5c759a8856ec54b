/*
 * Tests the microphone-to-speaker loopback, both through VoiceActivity's play button and through
 * the Loopback class directly. A fake AudioRecord source repeats four recorded samples, and an
 * audio data listener collects what the track under test is given. The ShortAudioTrack shadow
 * passes short writes on to that listener and keeps the playback rate, so both can be checked.
 * Each loop check clears the collected buffers, waits for three of them and compares them with the
 * amplified pattern.
 */
package com.lorlelin.vigilantevoice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioRecord;
import android.media.AudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

import ZallaRen.Loopback;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoopbackTest.ShortAudioTrack.class)
public class LoopbackTest {

    /**
     * Chosen so that scaling by 1.4 meets every case: 1000 gives 1400, 30000 gives 42000 clipped
     * to 32767, -30000 gives -42000 clipped to -32768, and -5 gives -7.
     */
    private static final short[] RECORDED = {1000, 30000, -30000, -5};
    private static final short[] AMPLIFIED = {1400, 32767, -32768, -7};

    /** Hands write(short[]) on as bytes, and keeps the playback rate, which Robolectric's shadow does not. */
    @Implements(AudioTrack.class)
    public static class ShortAudioTrack extends ShadowAudioTrack {
        /**
         * Kept per shadow instance and 0 until it is set.
         */
        private int playbackRate;

        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            // Two bytes per sample, little-endian, to match what Launcher.samples decodes.
            ByteBuffer bytes = ByteBuffer.allocate(size * 2).order(ByteOrder.LITTLE_ENDIAN);
            bytes.asShortBuffer().put(data, offset, size);
            // The byte write counts bytes, so the result is halved back to samples: a full write
            // of 2000 bytes gives 1000.
            return native_write_byte(bytes.array(), 0, size * 2, format, blocking) / 2;
        }

        @Implementation
        protected int native_set_playback_rate(int rate) {
            // Stored so that getPlaybackRate can return it; assertLoops expects 5890.
            playbackRate = rate;
            return AudioTrack.SUCCESS;
        }

        @Implementation
        protected int native_get_playback_rate() {
            return playbackRate;
        }
    }

    /**
     * Added to from the audio thread and read on the test thread, hence a copy-on-write list.
     */
    private final List<short[]> written = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the listener reads it on the audio thread.
     */
    private volatile AudioTrack underTest;
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
        if (track == underTest) {
            written.add(Launcher.samples(data));
        }
    };

    @Before
    public void feed() {
        ShadowAudioTrack.addAudioDataListener(listener);
        // Each read is filled with the RECORDED pattern from its first element, so a 1000-sample
        // buffer lines up with AMPLIFIED at i % 4.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int length, boolean blocking) {
                for (int i = 0; i < length; i++) {
                    buffer[offset + i] = RECORDED[i % RECORDED.length];
                }
                try {
                    // Paces reads so that the audio thread does not spin.
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the caller still sees the interrupt.
                    Thread.currentThread().interrupt();
                }
                return length;
            }
        });
    }

    @After
    public void clear() {
        // Both the listener list and the source are static in Robolectric's shadows, so they are
        // removed to keep later tests from inheriting them.
        ShadowAudioTrack.removeAudioDataListener(listener);
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void playsStartsStopsAndStartsTheLoopbackAgainAndTheLoopEndsWithTheScreen() throws Exception {
        ActivityController<VoiceActivity> screen = Launcher.launch(VoiceActivity.class);
        VoiceActivity activity = screen.get();
        // Set before the first press so that only this track's writes are kept.
        underTest = activity.track;

        // The button toggles: the first press starts recording and shows the pressed arc.
        activity.plays(null);
        assertEquals(AudioRecord.RECORDSTATE_RECORDING, activity.record.getRecordingState());
        assertEquals(R.drawable.arc_pressed, shadowOf(activity.button.getBackground()).getCreatedFromResId());
        assertLoops();

        // The second press stops both record and track and restores the plain arc.
        activity.plays(null);
        assertEquals(AudioRecord.RECORDSTATE_STOPPED, activity.record.getRecordingState());
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, activity.track.getPlayState());
        assertEquals(R.drawable.arc, shadowOf(activity.button.getBackground()).getCreatedFromResId());

        // A third press must start the same record and track again.
        activity.plays(null);
        assertEquals(AudioRecord.RECORDSTATE_RECORDING, activity.record.getRecordingState());
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, activity.track.getPlayState());
        assertLoops();

        // Recreating the screen must end the old loop thread, and destroying the new screen must
        // end its thread as well.
        screen.recreate();
        Launcher.assertEnds(activity.thread);
        Thread next = screen.get().thread;
        screen.destroy();
        Launcher.assertEnds(next);
    }

    @Test
    public void loopbackLoopsFromStartUntilStop() throws Exception {
        // Loopback's fields are private, so they are read by reflection.
        Loopback loopback = new Loopback(RuntimeEnvironment.getApplication());
        AudioRecord record = ReflectionHelpers.getField(loopback, "record");
        underTest = ReflectionHelpers.getField(loopback, "track");

        loopback.start();
        assertEquals(AudioRecord.RECORDSTATE_RECORDING, record.getRecordingState());
        assertLoops();

        // Stop must release the record, leaving it uninitialized, stop the track and end the
        // thread.
        loopback.stop();
        assertEquals(AudioRecord.STATE_UNINITIALIZED, record.getState());
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, underTest.getPlayState());
        Launcher.assertEnds(ReflectionHelpers.getField(loopback, "thread"));
    }

    /** Several buffers in a row come out amplified 1.4 times, clipped both ways, at 5890 Hz. */
    private void assertLoops() throws InterruptedException {
        // Cleared first so that buffers from an earlier run do not count.
        written.clear();
        Launcher.waitFor(() -> written.size() >= 3);
        short[] expected = new short[1000];
        for (int i = 0; i < expected.length; i++) {
            expected[i] = AMPLIFIED[i % AMPLIFIED.length];
        }
        // Only the first three are compared, since more may arrive during the check.
        for (short[] buffer : written.subList(0, 3)) {
            assertArrayEquals(expected, buffer);
        }
        assertEquals(5890, underTest.getPlaybackRate());
    }
}
