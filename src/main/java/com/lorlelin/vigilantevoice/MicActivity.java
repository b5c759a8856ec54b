/*
 * Main screen for three live voice effects, each toggled by its own button, plus a banner, an
 * interstitial and a remote image ad. onCreate counts the install, loads ads and runs the
 * permission check, and a successful check calls init(). init() builds the effects, the views and
 * the stack that holds the running effect. Each effect button stops whatever the stack holds, or
 * starts its own effect when the stack is empty, so at most one effect runs at a time. The first
 * back press reveals the ad overlay and a second press leaves.
 */
package com.lorlelin.vigilantevoice;

import RalvaTec.LadyVoice;

import BrilaZo.NormalVoice;

import ValvoVel.InstallCounter;

import ZallaRen.VigilanteVoice;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.gson.JsonObject;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;
import java.util.Stack;

import shortroid.com.shortroid.ShortRoidPreferences.ShortRoidPreferences;

public class MicActivity extends AppCompatActivity {

    ImageView imageView,imageview_ads;
    NormalVoice normalVoice;
    LadyVoice ladyVoice;
    VigilanteVoice vigilanteVoice;
    AudioManager am;
    FrameLayout frameLayout;
    TextView title;
    ShortRoidPreferences preferences;
    /**
     * Counts effect starts on this screen; the buttons show an interstitial when this count is
     * divisible by 3 or 4.
     */
    int adsCount;
    /**
     * Launch count as read before init() stores it plus one.
     */
    int imageAdsCount;
    Bitmap bitmap;
    String title_text;
    String download_url;

    public  PublisherInterstitialAd interstitial;
    public  PublisherAdRequest adRequestI;
    /**
     * Holds at most one entry, the effect object now running; generic receives whatever is popped.
     */
    Stack<Object>stack;
    Object generic;

    /**
     * Stays false until the first back press has shown the ad overlay.
     */
    boolean isBackPressed = false;

    private final String InterstitalKey = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private boolean isPlaying = false;
    boolean isHeadSeatOn = false;
    boolean flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mic);

        InstallCounter installCounter = new InstallCounter(this);
        installCounter.fireInstall();

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        interstitial = new PublisherInterstitialAd(this);
        interstitial.setAdUnitId(InterstitalKey);
        adRequestI = new PublisherAdRequest.Builder().build();
        interstitial.loadAd(adRequestI);

        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

         // Views and effects are set up only from the permission callback, so any handler that
         // uses them needs init() to have run.
         permissions();

    }



    public void init(){
        stack = new Stack<>();
        preferences = new ShortRoidPreferences(this);
        normalVoice = new NormalVoice(this);
        ladyVoice = new LadyVoice(this);
        vigilanteVoice = new VigilanteVoice(this);
        title = (TextView)findViewById(R.id.title123);
        adsCount = 0;

        // Example: on the first launch 0 is read and 1 stored. On the fourth launch 3 is read, and
        // a first back press then resets the stored value to 0.
        imageAdsCount = preferences.getPrefInt("count",0);
        preferences.setPrefInt("count",imageAdsCount+1);

        imageView = (ImageView) findViewById(R.id.imageView);
        imageview_ads = (ImageView)findViewById(R.id.image_ads);
        frameLayout = (FrameLayout) findViewById(R.id.frame_layout);
        // Only exceptions thrown while issuing the request are caught; the request itself
        // completes later in its callback.
        try{
            getAds();
        }catch (Exception e){

        }

    }


    public void getAds(){
       String url = "https://ads-host.example/ads.json";

        // The JSON result must carry image, url and name. On success the url and name go into
        // fields used by download() and the back overlay, and the image loads into the ad view. A
        // failed request leaves them unset.
        Ion.with(this).load(url).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if(e==null){
                    Log.v("debugg json",""+result);
                    String image_url = result.get("image").getAsString();
                     download_url = result.get("url").getAsString();
                     title_text = result.get("name").getAsString();
                   getImage(image_url);
                }
            }
        });
    }





    public void getImage(String url){
        Log.v("debugg img","called");
        // Crops and scales the image to the ad view's size.
        Picasso.with(this).load(url).centerCrop().fit().into(imageview_ads);
    }


    public void normalStart(View view) {
        // adsCount rises only when an effect starts, so a stop press repeats the previous check.
        // With 0 an ad is tried; starts then push the count to 1, 2 and 3, and the press at 3
        // tries again.
        if(adsCount%3==0){
            displayInterstitial();
        }
        // This press stops any running effect, not only this one, so a second press is needed to
        // start normal voice.
        if(!stack.empty()){
            generic = stack.pop();
            isPlaying = false;
            // Whichever mic was popped, the image goes back to released.
            setDrawableReleased();
            // An exact class comparison picks which field to stop, because the popped object is
            // the same instance as that field.
            if(generic.getClass().equals(LadyVoice.class)){
                ladyVoice.stop();
            }
            else if(generic.getClass().equals(VigilanteVoice.class)){
                vigilanteVoice.stop();
            }
            else if(generic.getClass().equals(NormalVoice.class)){
                normalVoice.stop();
            }

        }else {
            if(!isPlaying) {
                // Warns, but still starts, when no wired headset is detected.
                if (!am.isWiredHeadsetOn()) {
                    Toast.makeText(this, "Plug in Headsets/Speaker for clear sound!", Toast.LENGTH_LONG).show();
                }
                adsCount++;
                normalVoice.start();
                isPlaying = true;
                // Pushing marks this effect as running for the next button press or for onDestroy.
                stack.push(normalVoice);
                setDrawablePressed();
            }else {
                Toast.makeText(this, "Plug in Headsets/Speaker", Toast.LENGTH_LONG).show();
            }
        }

    }

    public void vigStart(View view){
        // Checks every fourth start count, so an interstitial is tried when adsCount is 0, 4 or 8.
        if(adsCount%4==0){
            displayInterstitial();
        }

        if(!stack.empty()){
            generic = stack.pop();
            isPlaying = false;
            setDrawableReleased();
            // These are independent ifs, but only one class can match the popped object.
            if(generic.getClass().equals(NormalVoice.class)){
                normalVoice.stop();
            }
            if(generic.getClass().equals(LadyVoice.class)){
                ladyVoice.stop();
            }
            if(generic.getClass().equals(VigilanteVoice.class)){
                vigilanteVoice.stop();
            }
        }else {
            if(!isPlaying) {
                if (!am.isWiredHeadsetOn()) {
                    Toast.makeText(this, "Plug in Headsets/Speaker for clear sound!", Toast.LENGTH_LONG).show();
                }
                adsCount++;
                vigilanteVoice.start();
                isPlaying = true;
                stack.push(vigilanteVoice);
                setDrawablePressed();
            }else {
                Toast.makeText(this, "Plug in Headsets/Speaker", Toast.LENGTH_LONG).show();
            }
        }
    }

    public void ladyStart(View view) {
        if(adsCount%3==0){
            displayInterstitial();
        }
        if(!stack.empty()){
            generic = stack.pop();
            isPlaying = false;
            setDrawableReleased();
            if(generic.getClass().equals(NormalVoice.class)){
                normalVoice.stop();
            }
            if(generic.getClass().equals(VigilanteVoice.class)){
                vigilanteVoice.stop();
            }
            if(generic.getClass().equals(LadyVoice.class)){
                ladyVoice.stop();
            }
        }else {
            // Unlike the other two buttons, this one shows no headset warning before starting.
            if(!isPlaying) {
                adsCount++;
                ladyVoice.start();
                isPlaying = true;
                setDrawablePressed();
                stack.push(ladyVoice);
            }else {
                Toast.makeText(this, "Plug in Headsets/Speaker", Toast.LENGTH_LONG).show();
            }
        }
    }




    @Override
    public void onResume() {
        super.onResume();
        // The ad overlay is hidden whenever the screen resumes; the first back press shows it
        // again.
        frameLayout = (FrameLayout) findViewById(R.id.frame_layout);
        frameLayout.setVisibility(View.INVISIBLE);
    }






    private boolean checkPermission() {
        // Only the microphone permission is checked.
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.RECORD_AUDIO);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        // When a rationale is due, nothing is requested. Otherwise the request uses code 1, which
        // onRequestPermissionsResult handles.
        if (ActivityCompat.shouldShowRequestPermissionRationale(MicActivity.this, android.Manifest.permission.RECORD_AUDIO)) {
        } else {
            ActivityCompat.requestPermissions(
                    MicActivity.this,
                    new String[]{android.Manifest.permission.RECORD_AUDIO},
                    1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:

                // An empty result array counts as a denial, and a denial ends the process through
                // System.exit(1).
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                   init();
                } else {
                    System.exit(1);
                    finish();
                }
                break;
        }
    }


    public void setDrawablePressed(){
        // From API 21 the drawable is resolved with the app theme; earlier versions use the
        // overload without a theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.arc_pressed, getApplicationContext().getTheme() ));
        } else  {
            imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.arc_pressed));
        }
    }
    public void setDrawableReleased(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.arc, getApplicationContext().getTheme() ));
        } else  {
            imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.arc));
        }
    }



    private void displayInterstitial() {
        Log.v("InterStitial ","" +interstitial);
        // Shows the interstitial only once it has finished loading; otherwise the call does
        // nothing.
        if (interstitial!=null && interstitial.isLoaded()) {
            interstitial.show();
        }
    }


    public void download(View view){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // download_url is set only by a successful getAds() response.
        intent.setData(Uri.parse(download_url));
        startActivity(intent);
    }


    @Override
    public void onDestroy(){
        // Cancels any pending load into target before the screen goes away.
        Picasso.with(this).cancelRequest(target);
        // A mic still running is stopped with the screen.
        if(stack!=null && !stack.empty()){
            generic = stack.pop();
            if(generic.getClass().equals(NormalVoice.class)){
                normalVoice.stop();
            }
            if(generic.getClass().equals(LadyVoice.class)){
                ladyVoice.stop();
            }
            if(generic.getClass().equals(VigilanteVoice.class)){
                vigilanteVoice.stop();
            }
        }
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        if(!isBackPressed){
            // Without an ad title the default back action runs, and the overlay steps below still
            // execute.
            if(title_text==null){
                super.onBackPressed();
            }
            frameLayout.setVisibility(View.VISIBLE);
            title.setText(title_text);
            isBackPressed = true;
            Log.v("debugg bitmap",""+bitmap);

            // A value of 3 means this was the fourth launch; resetting it to 0 restarts the
            // four-launch cycle.
            if(imageAdsCount==3){
                preferences.setPrefInt("count",0);
            }
        }else {
            super.onBackPressed();
        }
    }


    /**
     * Stores a loaded bitmap in the field that back press logs; failures and placeholders are
     * ignored.
     */
    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bmp, com.squareup.picasso.Picasso.LoadedFrom from) {
            bitmap = bmp;
            Log.v("debugg bitmap",""+bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };




    /**
     * init() runs once the check completes with the microphone granted; without it the screen
     * closes.
     */
    public void permissions(){
        Dexter.withActivity(this)
                .withPermissions(
                        android.Manifest.permission.RECORD_AUDIO,
                        android.Manifest.permission.ACCESS_NETWORK_STATE,
                        android.Manifest.permission.MODIFY_AUDIO_SETTINGS,
                        android.Manifest.permission.BLUETOOTH
                ).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                // Only RECORD_AUDIO decides the outcome; the other three requested permissions do
                // not affect whether init() runs.
                if (checkPermission()) {
                    init();
                } else {
                    finish();
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
            }
        }).check();
    }


    

    

    
}
