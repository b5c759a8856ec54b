/*
 * Plays the microphone back through a gain and resampling chain. start() opens the default
 * microphone at 44100 Hz in 8000-sample buffers. A background thread adds 1.3x gain, a rate
 * transposer with factor 1.35 and a player, then blocks in the dispatcher loop until stop() ends
 * it.
 */
package ZallaRen;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.GainProcessor;
import be.tarsos.dsp.io.TarsosDSPAudioFormat;
import be.tarsos.dsp.io.android.AndroidAudioPlayer;
import be.tarsos.dsp.io.android.AudioDispatcherFactory;
import be.tarsos.dsp.resample.RateTransposer;

public class VigilanteVoice {

    Activity context;
    private static  final int SAMPLE = 44100;
    private boolean isplaying = false;
    Thread thread;
    AudioDispatcher dispatcher;
    boolean isPlaying = false;
    AudioManager am;



    public VigilanteVoice(Activity context) {
        this.context = context;
        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

    }

    public void start(){
        dispatcher = AudioDispatcherFactory.fromDefaultMicrophone(SAMPLE,8000,0);
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Gain is applied before resampling, and the player, added last, receives the
                // output of both.
                dispatcher.addAudioProcessor(new GainProcessor(1.3));
                dispatcher.addAudioProcessor(new RateTransposer(1.35));
                dispatcher.addAudioProcessor(new AndroidAudioPlayer( new TarsosDSPAudioFormat(SAMPLE, 40, 1, false, false)));

                dispatcher.run();
            }
        });
        thread.start();
    }

    /**
     * Only valid after start().
     */
    public void stop(){
        dispatcher.stop();
    }



}
