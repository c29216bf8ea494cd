/*
 * Splash screen that counts down six seconds while advancing a progress bar, then either shows a
 * preloaded interstitial or goes straight to MainActivity. When the ad is shown, its close
 * listener opens MainActivity and requests the next ad, so the list appears only after the ad is
 * dismissed. It also starts TTSService and finishes itself once MainActivity is launched.
 */
package ihl.budscript;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class Start extends Activity {

    private static final long SPLASH_LENGTH_MILLISECONDS = 6000;

    /**
     * Upper bound of the progress bar; each timer tick steps it by one and onFinish fills it.
     */
    private final Integer progressMax = 7;

    CountDownTimer mCountDownTimer;
    private int mProgressStatus=0;
    private long mTimerMilliseconds;

    private TextView textViewStart;

    private ProgressBar progressBar;

    Intent myIntent;

    private InterstitialAd interstitial;

    Variables variables;

    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });


        mInterstitialAd = new InterstitialAd(this);
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));

        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        //when close the add request new ad to stand by for the next round
        mInterstitialAd.setAdListener(new AdListener() {
            // When the countdown ends with a loaded ad, closing that ad is the path to the list.
            public void onAdClosed() {
                startMainActivity();
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        textViewStart = findViewById(R.id.textView2);
        TextView textViewShangRao = findViewById(R.id.textView3);
        TextView textViewBuDa = findViewById(R.id.textView4);
        progressBar = findViewById(R.id.progressBar);
        Animation animationrtl = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.slidertl);

        textViewShangRao.startAnimation(animationrtl);

        progressBar.setMax(progressMax);
        mProgressStatus = 0;
        progressBar.setProgress(mProgressStatus);

        variables = ((Variables)this.getApplicationContext());

        myIntent = new Intent(this, TTSService.class);
        // Started with no extras, so the service creates its two speech engines and schedules its
        // own stop after an hour.
        startService(myIntent);

        // Ticks every second for 6000 ms; each tick appends a character to the status text and
        // moves the bar one step, capped at progressMax.
        mCountDownTimer = new CountDownTimer(SPLASH_LENGTH_MILLISECONDS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTimerMilliseconds = millisUntilFinished;
                textViewStart.append("。");

                mProgressStatus = mProgressStatus + 1;
                if (mProgressStatus >= progressMax )
                    mProgressStatus = progressMax;
                progressBar.setProgress(mProgressStatus);
            }

            @Override
            public void onFinish() {

                mProgressStatus = progressMax;
                progressBar.setProgress(mProgressStatus);

                // If the ad has not loaded by the end of the countdown, the list opens at once
                // without waiting for it.
                if (mInterstitialAd.isLoaded()) {
                    displayInterstitial();
                }else{
                    startMainActivity();
                }

            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Back during the countdown must not open the list later.
        mCountDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Sets the shared click count to 10 when no ad is loaded; with adShown at 0, MainActivity's
     * first checkAd makes it 11, which exceeds 3, so an ad is tried immediately.
     */
    private void displayInterstitial(){

        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }else{
            variables.setClickCount(10);
            startMainActivity();
        }
    }

    /**
     * Finishing here keeps the splash off the back stack, so Back from the list does not return to
     * it.
     */
    private void startMainActivity(){
        Intent i = new Intent();
        i.setClass(Start.this, MainActivity.class);
        startActivity(i);
        finish();

    }

}
