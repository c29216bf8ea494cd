/*
 * Shows one entry's text and lets the user switch between two string arrays for the same index,
 * resize the text and have it spoken by a separate service in one of two language modes. The
 * entry's name and index arrive as intent extras. The index selects from the "detail" and "intro"
 * arrays. The back, tab and sound taps, and opening the screen, go through checkAd, which counts
 * taps in the shared application object and shows an interstitial ad once the count passes a
 * threshold that depends on how many ads were shown before. Font size and language live in two
 * private preference files, read in onCreate and written whenever the user changes them.
 */
package ihl.budscript;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;

public class Detail extends AppCompatActivity {
    private TextView textViewName, textViewDetail;
    private Button buttonInfo, buttonSound, buttonMean;
    /**
     * Parallel arrays loaded from resources, both indexed by the parsed value of position.
     */
    private String[] Details, Intros;
    MediaPlayer player;
    /**
     * Index of the entry as a string, taken from the "index" extra and parsed again on each tab
     * tap.
     */
    private String position;
    /**
     * "Y" means the next sound tap starts speech and "N" means it stops speech; it starts as "Y"
     * in onCreate.
     */
    private String playing;
    private Intent myIntent;
    Variables variables;
    Integer adshown=0;
    /**
     * Local copy of the tap count; the value that persists across screens is the one held in
     * variables.
     */
    private Integer clickCount=0;
    private Integer adShown=0;
    AdRequest adRequest;
    Boolean listClicked=false;
    Integer clickedPosition=0;
    String mean;
    AdView adView;
    private String languageToLoad;
    /**
     * Starts at 18, the same default loadFontSize uses when nothing is saved.
     */
    private Integer fontSize=18;
    private int REFRESH_RATE_IN_SECONDS = 5;
    private InterstitialAd interstitial;
    InterstitialAd mInterstitialAd;
    boolean mTryAgain = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail);
        // SCREEN_ORIENTATION_LOCKED exists only from API 18 (JELLY_BEAN_MR2), so older devices
        // keep the default orientation.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
        // The ad requests below are sent without waiting for this initialization callback, which
        // is empty.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        adView=findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The banner's callbacks are all empty, so its load result has no effect on the rest of
        // the screen.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {


            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdLeftApplication() {

            }
        });

        // The interstitial is requested up front so that checkAd can find it loaded when the tap
        // threshold is crossed.
        mInterstitialAd = new InterstitialAd(this );
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        AdRequest adRequestInter = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequestInter);

        // A new request starts as soon as a shown ad is closed, so a later threshold can show the
        // next ad without a wait.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdRequest adRequestInter = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequestInter);
            }
        });

        // The application object holds the tap count, ads shown and ad interval, so these counters
        // carry over from screen to screen.
        variables = (Variables) getApplicationContext();

        // One intent is reused for every speech request; each tap overwrites its "word" and
        // "langType" extras.
        myIntent = new Intent(this, TTSService.class);

        // Logs a select-content event with fixed values; any exception while building or logging
        // it is ignored.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "name");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        } catch (Exception e){}

        Details = getResources().getStringArray(R.array.detail);
        Intros = getResources().getStringArray(R.array.intro);
        ImageButton imageButton = findViewById(R.id.imageButton);
        Button buttonSize = findViewById(R.id.buttonSize);
        Button buttonSize2 = findViewById(R.id.buttonSize2);
        Button buttonSize3 = findViewById(R.id.buttonSize3);
        buttonInfo = findViewById(R.id.buttonInfo);
        buttonMean = findViewById(R.id.buttonMean);
        buttonSound = findViewById(R.id.buttonSound);
        LinearLayout linearLayout1 = findViewById(R.id.linearLayout1);
        LinearLayout linearLayout2 = findViewById(R.id.linearLayout2);
        LinearLayout linearLayout3 = findViewById(R.id.linearLayout3);
        textViewDetail = findViewById(R.id.textViewResult);
        textViewName = findViewById(R.id.textViewName);

        // The reads are guarded, so if reading the font preference fails, fontSize keeps its
        // default of 18.
        try{loadLanguage();}catch(Exception e){}

        try{loadFontSize();}catch(Exception e){}
        textViewDetail.setTextSize(fontSize);

        // Must run after the arrays are loaded and the text views are found, since it writes into
        // both views using Details.
        getString();

        // Goes back to MainActivity and finishes this screen, then counts the tap toward the next
        // interstitial.
        imageButton.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View view) {
                                               Intent intent = new Intent();
                                               intent.setClass(Detail.this, MainActivity.class);
                                               startActivity(intent);
                                               finish();
                                               checkAd(1);
                                           }
                                       }
        );

        buttonSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sizes wrap around: 50 becomes 51, and 51 becomes 8, so increasing stays within 8
                // to 51.
                if(fontSize>50){
                    fontSize=8;
                }else{
                    fontSize=fontSize+1;
                }
                textViewDetail.setTextSize(fontSize);
                saveFontSize(fontSize);
                // Size taps only add to the count; the ad check waits for the next tap that calls
                // checkAd.
                addClick(1);

            }
        });

        buttonSize2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Decreasing from 8 gives 7, and from 7 wraps to 50, so the two size buttons
                // together keep the size within 7 to 51.
                if(fontSize<8){
                    fontSize=50;
                }else{
                    fontSize=fontSize-1;
                }
                textViewDetail.setTextSize(fontSize);

                saveFontSize(fontSize);
                addClick(1);
            }
        });

        buttonSize3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets to 18, the same value loadFontSize falls back to.
                fontSize=18;
                textViewDetail.setTextSize(fontSize);

                saveFontSize(fontSize);
                addClick(1);
            }
        });

        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every line break is doubled to leave a blank line between paragraphs, so "a\nb"
                // is shown as "a\n\nb".
                textViewDetail.setText(Details[Integer.valueOf(position)].replace("\n","\n\n"));
                // The selected tab gets btntest and the other gets btntest3; the mean button does
                // the reverse.
                buttonInfo.setBackgroundResource(R.drawable.btntest);
                buttonMean.setBackgroundResource(R.drawable.btntest3);
                checkAd(1);
            }
        });

        buttonMean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textViewDetail.setText(Intros[Integer.valueOf(position)].replace("\n","\n\n"));
                buttonInfo.setBackgroundResource(R.drawable.btntest3);
                buttonMean.setBackgroundResource(R.drawable.btntest);
                checkAd(1);
            }
        });


        playing="Y";
        buttonSound.setBackgroundResource(R.drawable.play);
        buttonSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only "yue" and "zh-TW" start the service; any other language value changes
                // nothing but still counts the tap.
                if(playing.equals("Y")) {
                    switch (languageToLoad){
                        case "yue":
                            // The service receives the name and the shown text joined by a fixed
                            // separator string, with "yue" passed through as the language type.
                            myIntent.putExtra("word", textViewName.getText().toString()+",.,.,.,.,.,."+textViewDetail.getText().toString());
                            myIntent.putExtra("langType", "yue");
                            startService(myIntent);
                            playing = "N";
                            buttonSound.setBackgroundResource(R.drawable.stop);
                            break;
                        case "zh-TW":
                            myIntent.putExtra("word", textViewName.getText().toString()+",.,.,.,.,.,."+textViewDetail.getText().toString());
                            // For "zh-TW" the language type sent to the service is "CH", not the
                            // stored language code.
                            myIntent.putExtra("langType", "CH");
                            startService(myIntent);
                            playing = "N";
                            buttonSound.setBackgroundResource(R.drawable.stop);
                            break;
                    }
                }else{
                    // An empty word tells the service to stop speaking
                    switch (languageToLoad){
                        case "yue":
                            myIntent.putExtra("word", "");
                            myIntent.putExtra("langType", "yue");
                            startService(myIntent);
                            playing = "Y";
                            buttonSound.setBackgroundResource(R.drawable.play);
                            break;
                        case "zh-TW":
                            myIntent.putExtra("word", "");
                            myIntent.putExtra("langType", "CH");
                            startService(myIntent);
                            playing = "Y";
                            buttonSound.setBackgroundResource(R.drawable.play);
                            break;
                    }
                }
                checkAd(1);
            }
        });

        // Rows slide in from alternating sides: the first and third right to left, the middle one
        // left to right.
        Animation animationltr = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slideltr);
        Animation animationrtl = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slidertl);
        linearLayout1.startAnimation(animationrtl);
        linearLayout2.startAnimation(animationltr);
        linearLayout3.startAnimation(animationrtl);

        // Opening the screen counts as one tap toward the next interstitial.
        checkAd(1);

    }

    /**
     * Reads "fontKey" from the same preference file saveFontSize writes, falling back to 18 when
     * the key is absent.
     */
    private void loadFontSize() {
        SharedPreferences sharedPreferences = getSharedPreferences("myPrefsKeyFont", MODE_PRIVATE);
        if (sharedPreferences != null) {
            fontSize = sharedPreferences.getInt("fontKey", 18);
        }
    }

    /**
     * apply() writes in the background; the caller has already updated fontSize in memory.
     */
    private void saveFontSize(Integer size){
        SharedPreferences sharedPreferences = getSharedPreferences("myPrefsKeyFont", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("fontKey", size);
        editor.apply();
    }

    /**
     * Adds i to the shared tap count without the threshold check that checkAd makes.
     */
    private void addClick(int i){
        clickCount=variables.getClickCount()+i;
        variables.setClickCount(clickCount);
    }

    // Counts the click and shows an interstitial once enough clicks have accumulated
    private void checkAd(int i){
        // The ad shows once clickCount > adShown*adInterval+3; for example, with adShown 2 and
        // adInterval 5 it takes the 14th tap, since 14 > 13.
        clickCount=variables.getClickCount()+i;
        variables.setClickCount(clickCount);
        adShown=variables.getAdShown();
        Integer adInterval=variables.getAdInterval();
        if(clickCount>(adShown*adInterval+3)){
            // The count is reset only when an ad is actually shown; otherwise it keeps growing, so
            // the next tap tries again.
            if(mInterstitialAd.isLoaded()){
                clickCount=0;
                variables.setClickCount(0);
                // adShown steps 1, 2, 3, 4, 5 and then back to 1, so the threshold rises for five
                // ads and then starts low again.
                if(adShown>4){
                    adShown=1;
                    variables.setAdShown(adShown);
                }else{
                    adShown=adShown+1;
                    variables.setAdShown(adShown);
                }
                mInterstitialAd.show();
            } else if (!mInterstitialAd.isLoading()) {
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
            }
        }
    }

    /**
     * Reads "language" from "myPrefsKey", falling back to "zh-TW" when nothing is saved.
     */
    private void loadLanguage() {
        SharedPreferences sharedPreferences = getSharedPreferences("myPrefsKey", MODE_PRIVATE);
        if (sharedPreferences != null) {
            languageToLoad = sharedPreferences.getString("language", "zh-TW");
        }
    }

    /**
     * Writes under the same file and key that loadLanguage reads, so the choice applies the next
     * time this screen opens.
     */
    private void saveLanguage(String language){
        SharedPreferences sharedPreferences = getSharedPreferences("myPrefsKey", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("language", language);
        editor.apply();
    }

    private void getString() {
        Bundle extras= getIntent().getExtras();
        // Without extras, position stays null and the screen keeps its layout defaults.
        if(extras!=null)
        {
            String item = extras.getString("item");
            position= extras.getString("index");
            // Each step is guarded on its own, so a missing or non-numeric index still leaves the
            // name shown; for example, index "3" shows Details[3].
            try {
                textViewName.setText(item);
            }catch(Exception e){

            }
            try {
                textViewDetail.setText(Details[Integer.valueOf(position)].replace("\n","\n\n"));
            }catch(Exception e){

            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu whose lang, about, rating and share items are handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        // The lang and default cases break and fall through to the superclass call; the other
        // cases return true themselves.
        switch(id){
            case R.id.lang:
                // The dialog's two buttons set the language: the positive button picks "yue" and
                // the negative button picks "zh-TW".
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Add the buttons
                builder.setTitle(R.string.lang);
                builder.setPositiveButton(R.string.cant, new  DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // The choice is saved under the same "language" key that loadLanguage
                        // reads. The next sound tap uses it at once.
                        languageToLoad = "yue";
                        saveLanguage(languageToLoad);
                    }
                });
                builder.setNegativeButton(R.string.pth, new  DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // "zh-TW" is also the default that loadLanguage returns, so this choice is
                        // the same as having no saved language.
                        languageToLoad = "zh-TW";
                        saveLanguage(languageToLoad);
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                break;
            case R.id.about:
                AlertDialog.Builder about = new AlertDialog.Builder(Detail.this);
                about.setTitle(getResources().getString(R.string.about));
                about.setMessage(getResources().getString(R.string.aboutMsg));
                about.create();
                // show() on the builder creates and displays its own dialog.
                about.show();
                return true;
                case R.id.rating:
                    // Opens this app's store listing through a market: URI.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=ihl.budscript"));
            startActivity(intent);
                    return true;
                    case R.id.share:
                        // Shares a fixed plain-text message with the app name as the subject,
                        // letting the user pick the receiving app in a chooser.
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
// Add data to the intent, the receiving app will decide what to do with it.
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            String shareMsg = "【佛經經文】\nhttps://play.google.com/store/apps/details?id=ihl.budscript";
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));
            return true;
            default:
            break;
        }

        return super.onOptionsItemSelected(item);
    }

}
