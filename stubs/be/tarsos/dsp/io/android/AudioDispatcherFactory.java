/*
 * Small working replacement for TarsosDSP's Android microphone factory, which no registry serves:
 * an AudioRecord read as 16-bit signed little-endian mono and handed to a core AudioDispatcher.
 */
package be.tarsos.dsp.io.android;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.io.TarsosDSPAudioFormat;
import be.tarsos.dsp.io.TarsosDSPAudioInputStream;

public class AudioDispatcherFactory {

    public static AudioDispatcher fromDefaultMicrophone(int sampleRate, int audioBufferSize, int bufferOverlap) {
        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // When the requested buffer is below the platform minimum, this stub uses the minimum
        // instead, unlike TarsosDSP's factory, which throws IllegalArgumentException for a buffer
        // that is too small.
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minBufferSize, audioBufferSize * 2));
        final TarsosDSPAudioFormat format = new TarsosDSPAudioFormat(sampleRate, 16, 1, true, false);
        record.startRecording();
        TarsosDSPAudioInputStream stream = new TarsosDSPAudioInputStream() {
            @Override
            public long skip(long bytesToSkip) {
                return 0;
            }

            @Override
            public int read(byte[] b, int off, int len) {
                int read = record.read(b, off, len);
                return read < 0 ? -1 : read;
            }

            @Override
            public void close() {
                record.stop();
                record.release();
            }

            @Override
            public TarsosDSPAudioFormat getFormat() {
                return format;
            }

            @Override
            public long getFrameLength() {
                return -1;
            }
        };
        return new AudioDispatcher(stream, audioBufferSize, bufferOverlap);
    }
}
