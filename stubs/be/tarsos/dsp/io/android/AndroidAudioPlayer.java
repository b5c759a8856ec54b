/*
 * Small working replacement for TarsosDSP's Android player, which no registry serves: plays each
 * buffer that reaches it on a streaming AudioTrack at the format's sample rate, as 16-bit mono PCM.
 */
package be.tarsos.dsp.io.android;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.AudioProcessor;
import be.tarsos.dsp.io.TarsosDSPAudioFormat;

public class AndroidAudioPlayer implements AudioProcessor {

    private final AudioTrack track;

    public AndroidAudioPlayer(TarsosDSPAudioFormat format) {
        int sampleRate = (int) format.getSampleRate();
        int bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        track.play();
    }

    @Override
    public boolean process(AudioEvent audioEvent) {
        float[] samples = audioEvent.getFloatBuffer();
        int overlap = audioEvent.getOverlap();
        byte[] pcm = new byte[(samples.length - overlap) * 2];
        for (int i = overlap; i < samples.length; i++) {
            int sample = (int) (Math.max(-1f, Math.min(1f, samples[i])) * Short.MAX_VALUE);
            pcm[(i - overlap) * 2] = (byte) sample;
            pcm[(i - overlap) * 2 + 1] = (byte) (sample >> 8);
        }
        track.write(pcm, 0, pcm.length);
        return true;
    }

    @Override
    public void processingFinished() {
        track.stop();
        track.release();
    }
}
