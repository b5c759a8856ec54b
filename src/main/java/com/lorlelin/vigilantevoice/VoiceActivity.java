/*
 * Loops 8000 Hz microphone audio to the speaker with 1.4x gain and a slowed playback rate. The
 * background thread reads, amplifies and writes in a loop, while the plays button switches
 * recording and playback on and off. Back stops and releases the audio, opens the home screen and
 * exits the process.
 */
package com.lorlelin.vigilantevoice;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Standalone 8000 Hz loopback screen whose loop thread starts in onCreate, before plays() begins
 * recording, and ends in onDestroy.
 */
public class VoiceActivity extends AppCompatActivity {

    Button button;
    AudioTrack track;
    AudioRecord record;
    AudioManager am = null;
    Thread thread;

    boolean isPlaying = false;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        button = (Button)findViewById(R.id.button);


        // Volume keys adjust the music stream, the same stream the track plays on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        init();

        thread = new Thread() {

            @Override
            public void run() {
                recordAndPlay();
            }

        };
        thread.start();

    }






    private void init() {
        int bufsize = 8000;
        // bufsize holds the rate 8000 for the query, then the minimum recorder buffer size in
        // bytes.
        bufsize = AudioRecord.getMinBufferSize(bufsize, AudioFormat.CHANNEL_IN_MONO,AudioFormat.ENCODING_PCM_16BIT);
        record = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION , 8000, AudioFormat.CHANNEL_IN_DEFAULT,AudioFormat.ENCODING_PCM_16BIT,bufsize);

        int buffSize = 8000;
        buffSize =AudioTrack.getMinBufferSize(buffSize,AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,AudioFormat.ENCODING_PCM_16BIT, buffSize,AudioTrack.MODE_STREAM);

    }




    private void recordAndPlay() {
        // Each pass moves up to 1000 samples, which is 125 ms at 8000 Hz.
        short[] lin = new short[1000];
        int num = 0;

        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Routes output to the speakerphone; back turns it off again.
        am.setMode(AudioManager.MODE_NORMAL);
        am.setSpeakerphoneOn(true);


        // The interrupt flag is checked once per pass, so an interrupt takes effect at the start
        // of the next pass.
        while (!thread.isInterrupted()){
            num = record.read(lin, 0, lin.length);

            if(num > 0) {
                // amplify each sample, clipped to the 16-bit range
                for(int i = 0; i < num; i++){
                    // Example: 25000 times 1.4 gives 35000, capped to 32767; -25000 gives -32768.
                    lin[i] = (short) Math.max(Math.min(lin[i]*1.4, 32767), -32768);
                }
            }

            // Sets playback to 5890 Hz on an 8000 Hz stream, lowering the pitch.
            track.setPlaybackRate(5890);
            // num is the count read in this pass, so only the samples just read are written.
            track.write(lin, 0, num);
            track.flush();

        }


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Stops and releases the recorder and stops the track before leaving, then switches the
        // speakerphone off.
        record.stop();
        record.release();
        track.stop();
        am.setSpeakerphoneOn(false);
        // Opens the home screen; finish() and System.exit(0) then end the screen and the process.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
        System.exit(0);
    }

    @Override
    protected void onDestroy() {
        // Interrupting first lets the loop leave at its next check, before the recorder and track
        // are released.
        thread.interrupt();
        record.release();
        track.release();
        super.onDestroy();
    }


    /**
     * Toggles between recording plus playback and stopped; back releases the recorder.
     */
    public void plays(View view){
        // isPlaying matches the button image: arc while stopped, arc_pressed while running.
        if(isPlaying){
            isPlaying = false;
            track.stop();
            record.stop();
            button.setBackgroundResource(R.drawable.arc);
        }
        else {
            isPlaying = true;
            record.startRecording();
            track.play();
            button.setBackgroundResource(R.drawable.arc_pressed);
        }
    }




}
