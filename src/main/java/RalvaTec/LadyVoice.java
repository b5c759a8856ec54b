/*
 * Plays the microphone back with a resampling effect. start() opens the default microphone at
 * 44100 Hz in 8000-sample buffers. A background thread chains a pitch logger, a rate transposer, a
 * 120 Hz high-pass, a 180 Hz low-pass and a player, then blocks in the dispatcher loop until
 * stop() ends it.
 */
package RalvaTec;

import android.app.Activity;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.AudioProcessor;
import be.tarsos.dsp.filters.HighPass;
import be.tarsos.dsp.filters.LowPassSP;
import be.tarsos.dsp.io.TarsosDSPAudioFormat;
import be.tarsos.dsp.io.android.AndroidAudioPlayer;
import be.tarsos.dsp.io.android.AudioDispatcherFactory;
import be.tarsos.dsp.pitch.PitchDetectionHandler;
import be.tarsos.dsp.pitch.PitchDetectionResult;
import be.tarsos.dsp.pitch.PitchProcessor;
import be.tarsos.dsp.resample.RateTransposer;

public class LadyVoice {

    Activity context;
    private static  final int SAMPLE = 44100;
    private boolean isplaying = false;
    Thread thread;
    AudioDispatcher dispatcher;



    public LadyVoice(Activity context) {
        this.context = context;
    }

    public void start(){
        // At 44100 Hz one 8000-sample buffer covers about 181 ms of audio, with no overlap between
        // buffers.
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
                AudioProcessor pitchEstimator = new PitchProcessor(algo, SAMPLE , 1024, printPitch);
                dispatcher.addAudioProcessor(pitchEstimator);

                // Resamples each buffer by a factor of 0.7 while the player still runs at 44100
                // Hz, which changes pitch and length. It sits after the pitch logger, so logged
                // pitches come from the unaltered input.
                dispatcher.addAudioProcessor(new RateTransposer(0.7));
                dispatcher.addAudioProcessor(new HighPass(120.0f, SAMPLE));
                dispatcher.addAudioProcessor(new LowPassSP(180.0f,SAMPLE));
                dispatcher.addAudioProcessor(new AndroidAudioPlayer( new TarsosDSPAudioFormat(SAMPLE, 90,1,false,false)));

                dispatcher.run();
            }
        });
        thread.start();
    }

    /**
     * Must follow start(); called earlier it throws NullPointerException.
     */
    public void stop(){
        dispatcher.stop();
    }



}
