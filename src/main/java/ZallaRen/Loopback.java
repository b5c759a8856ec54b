/*
 * Loops 8000 Hz microphone audio to the speaker with gain and a lowered playback rate. The
 * constructor builds the recorder and track and starts the loop thread at once. start() begins
 * recording and playback. stop() interrupts the loop, stops both and releases the recorder; the
 * loop re-checks the interrupt flag once per pass.
 */
package ZallaRen;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

public class Loopback {

    Context context;
    AudioRecord record;
    AudioTrack track;
    Thread thread;
    AudioManager am = null;

    public Loopback(Context context){
        this.context = context;
        init();
        thread = new Thread(){

            @Override
            public void run() {
                recordAndPlay();

            }

        };
        thread.start();


    }

    public void init(){
        Log.v("zallaren","called");
        int bufsize = 8000;
        // bufsize first holds the 8000 Hz rate for the query, then is replaced by the minimum
        // buffer size in bytes that getMinBufferSize returns.
        bufsize = AudioRecord.getMinBufferSize(bufsize, AudioFormat.CHANNEL_IN_MONO,AudioFormat.ENCODING_PCM_16BIT);
        record = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION , 8000, AudioFormat.CHANNEL_IN_DEFAULT,AudioFormat.ENCODING_PCM_16BIT,bufsize);
        Log.v("zallaren",record+"");
        int buffSize = 8000;
        buffSize =AudioTrack.getMinBufferSize(buffSize,AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,AudioFormat.ENCODING_PCM_16BIT, buffSize,AudioTrack.MODE_STREAM);
        Log.v("zallaren",track+"");
    }

    private void recordAndPlay() {
        // 1000 shorts at 8000 Hz is 125 ms of mono audio per pass.
        short[] lin = new short[1000];
        int num = 0;

        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        am.setMode(AudioManager.MODE_NORMAL);
        am.setSpeakerphoneOn(true);


        while (!thread.isInterrupted()){

            num = record.read(lin, 0, lin.length);



            if(num > 0) {
                // amplify each sample, clipped to the 16-bit range
                for(int i = 0; i < num; i++){


                    // Example: 30000 times 1.4 gives 42000, capped to 32767; -30000 gives -32768.
                    lin[i] = (short) Math.max(Math.min(lin[i]*1.4, 32767), -32768);

                }

            }




            // Playing 8000 Hz data at 5890 Hz slows and lowers it by the ratio 5890/8000, about
            // 0.74.
            track.setPlaybackRate(5890);
            track.write(lin, 0, num);
            track.flush();

        }


    }


    public void start(){
        record.startRecording();
        track.play();
    }

    public void stop(){
        thread.interrupt();
        track.stop();
        record.stop();
        record.release();
    }




}
