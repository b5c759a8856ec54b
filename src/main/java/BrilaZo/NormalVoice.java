/*
 * Runs a live microphone effect. start() opens the default microphone at 44100 Hz in 8000-sample
 * buffers with no overlap. A background thread then chains a pitch logger, a 120 Hz high-pass, a
 * 180 Hz low-pass, 1.5x gain and a player, and blocks in the dispatcher loop. stop() ends that
 * loop, which lets the thread finish. Each start() replaces the dispatcher field, so stop()
 * reaches only the latest one.
 */
package BrilaZo;

import android.app.Activity;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.AudioProcessor;
import be.tarsos.dsp.GainProcessor;
import be.tarsos.dsp.filters.HighPass;
import be.tarsos.dsp.filters.LowPassSP;
import be.tarsos.dsp.io.TarsosDSPAudioFormat;
import be.tarsos.dsp.io.android.AndroidAudioPlayer;
import be.tarsos.dsp.io.android.AudioDispatcherFactory;
import be.tarsos.dsp.pitch.PitchDetectionHandler;
import be.tarsos.dsp.pitch.PitchDetectionResult;
import be.tarsos.dsp.pitch.PitchProcessor;

public class NormalVoice {

    Activity context;
    private static  final int SAMPLE = 44100;
    private boolean isplaying = false;
    Thread thread;
    AudioDispatcher dispatcher;



    public NormalVoice(Activity context) {
        this.context = context;
    }

    public void start(){
        // Made on the caller's thread, so stop() finds it as soon as start() returns.
        dispatcher = AudioDispatcherFactory.fromDefaultMicrophone(SAMPLE,8000,0);
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                PitchDetectionHandler printPitch = new PitchDetectionHandler() {
                    @Override
                    public void handlePitch(PitchDetectionResult pitchDetectionResult, AudioEvent audioEvent) {
                        System.out.println(pitchDetectionResult.getPitch());
                    }
                };
                PitchProcessor.PitchEstimationAlgorithm algo = PitchProcessor.PitchEstimationAlgorithm.YIN;
                // YIN estimates pitch over 1024-sample windows, and the handler prints each
                // estimate to standard output. Because it is added first, it sees the raw
                // microphone audio before any filter.
                AudioProcessor pitchEstimator = new PitchProcessor(algo, SAMPLE , 1024, printPitch);
                dispatcher.addAudioProcessor(pitchEstimator);
                // Processors run in the order they are added, so the player at the end of the
                // chain receives audio already narrowed to roughly 120–180 Hz and boosted by 1.5.
                // For example, a 250 Hz tone is attenuated before playback.
                dispatcher.addAudioProcessor(new HighPass(120.0f, SAMPLE));
                dispatcher.addAudioProcessor(new LowPassSP(180.0f,SAMPLE));
                dispatcher.addAudioProcessor(new GainProcessor(1.5));
                dispatcher.addAudioProcessor(new AndroidAudioPlayer( new TarsosDSPAudioFormat(SAMPLE, 60, 1, false, false)));
                dispatcher.run();
            }
        });
        thread.start();
    }

    /**
     * Throws NullPointerException if start() has not been called.
     */
    public void stop(){
        dispatcher.stop();
    }



}
