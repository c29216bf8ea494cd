/*
 * Shows the main list of titles from a string-array resource and opens a Detail screen for the
 * tapped row, finishing itself each time. Counters that must outlive this activity live in the
 * Variables application object: the tap count, ad-show count, ad interval and last list position.
 * Because of that, each new instance can restore the scroll position and continue the interstitial
 * pacing. checkAd runs once on creation and once per row tap, showing a full-screen ad when enough
 * taps have built up. The options menu switches the stored speech language, opens the store page,
 * shows an about box or shares a text link.
 */
package ihl.budscript;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Random;

public class MainActivity extends AppCompatActivity {

    private static final String TOAST_TEXT = "Test ads are being shown. To show live ads, replace the ad unit ID in res/values/strings.xml with your own ad unit ID.";

	String[] Ref;
    String[] ID;
    String[] Detail;
	String[] Name;
	String[] Writer;
	String[] SongType;
	String[] Type;
	String[] SortedSongs;
	String[] selectedItem;
	String[] searchSongs;
	String[] WriterList;
	String[] WriterListDetail;
	String[] WriterListName;
	String[] WriterListRef;
    Integer[] UsedImgid;


	Intent myIntent;

	private FirebaseAnalytics mFirebaseAnalytics;

	Spinner spinnerWriter;
	Spinner spinnerSong;
	EditText editTextSearch;
	ArrayAdapter<String> adapterWriter;
	ArrayAdapter<String> adapterSongType;

	private String languageToLoad;

	private ListView listView ;

	Variables variables;

	Integer writerPosition = 0;
	Integer songPosition = 0;
	Integer selectedNum = 0;

    AdView adView;
    AdRequest adRequest;

	private InterstitialAd interstitial;

	Random random = new Random();
	ArrayList<Integer> imglist = new ArrayList<Integer>();
	ArrayList<Integer> imglistRemain = new ArrayList<Integer>();

	Integer adshown=0;
	private Integer clickCount = 0;
	private Integer adShown=0;

	Boolean listClicked = false;
    Integer clickedPosition = 0;

	Integer[] imgid = new Integer[]{

	};

    private int REFRESH_RATE_IN_SECONDS = 5;
    boolean mTryAgain=true;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // SCREEN_ORIENTATION_LOCKED exists only from API 18, so older devices keep the default
        // orientation behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }

        // Starts the ads SDK; the completion callback does nothing, so the loads below are issued
        // without waiting for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // The banner request is built and loaded once per activity instance; the listener
        // callbacks below are empty hooks.
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }

            @Override
            public void onAdFailedToLoad(int error) {
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }


        });

        // Each MainActivity instance owns its own interstitial; the close listener reloads it so
        // another ad is ready for the next checkAd threshold.
        mInterstitialAd = new InterstitialAd(this);
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));

        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        //when close the add request new ad to stand by for the next round
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		// The cast works only because Variables is this app's Application class; it is the shared
		// store that survives this activity finishing.
		variables = ((Variables)this.getApplicationContext());

        myIntent = new Intent(this, TTSService.class);

		listView = findViewById(R.id.listView);
		String[] titles = getResources().getStringArray(R.array.song);
		final LinearLayout linearLayout1 = findViewById(R.id.linearLayout1);
		final LinearLayout linearLayout2 = findViewById(R.id.linearLayout2);
		final LinearLayout linearLayout3 = findViewById(R.id.linearLayout3);

		// Any exception here is swallowed, leaving languageToLoad at its previous value, which is
		// null on a fresh instance.
		try {
			loadLanguage();
		} catch (Exception e) {

		}

		Animation animationltr = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.slideltr);
		Animation animationrtl = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.slidertl);
		linearLayout1.startAnimation(animationltr);
		linearLayout2.startAnimation(animationrtl);
		linearLayout3.startAnimation(animationrtl);

		// Adapter failures are swallowed, leaving the list empty rather than stopping the screen.
		try {
			MyList adapter = new MyList(MainActivity.this, titles);
			listView.setAdapter(adapter);
		} catch (Exception e) {

		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                try {
					Bundle bundle = new Bundle();
					bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id");
					bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "name");
					bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
					mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
				}catch(Exception e){

				}

                // Saved in the application object so a later MainActivity instance can scroll back
                // to this row.
                variables.setListPosition(position);

				Intent i = new Intent();
				i.setClass(MainActivity.this, Detail.class);
				// Detail receives the row's title string and its index as a string.
				i.putExtra("item", listView.getItemAtPosition(position).toString());
				i.putExtra("index", String.valueOf(position));
				startActivity(i);
				// Each row tap counts as one click toward the interstitial threshold; finish then
				// removes this instance so it is not left on the back stack.
				checkAd(1);

				finish();

            }
        });

		// Restores the row last tapped in any earlier instance; it is 0 on first launch because
		// Variables starts it at 0.
		Integer previousPosition = variables.getListPosition();
        listView.setSelection(previousPosition);

        // Opening the list also counts as one click, so every arrival here advances the ad
        // counter.
        checkAd(1);

	}

	/**
	 * Adds clickTime to the shared click count without checking the ad threshold; checkAd opens
	 * with the same three steps.
	 */
	private void addClick(int clickTime){
		clickCount = variables.getClickCount();
		clickCount += clickTime;
		variables.setClickCount(clickCount);
	}

    /**
     * Adds clickTime to the shared click count and shows the interstitial once the count exceeds 3
     * + adInterval × adShown. With the default interval of 2, the first show needs a count of 4,
     * then 6, 8, 10, 12 and 14. After the sixth show adShown wraps from 5 to 1, so the next show
     * needs 6 again. The count resets to 0 only when an ad is actually shown; otherwise it keeps
     * growing.
     */
    private void checkAd(int clickTime) {

		clickCount = variables.getClickCount();
		clickCount += clickTime;
		variables.setClickCount(clickCount);

		adShown  = variables.getAdShown();
		Integer adInter = variables.getAdInterval();
		if ((clickCount > 3+(adInter*adShown))) {
            if (mInterstitialAd.isLoaded()) {
                clickCount = 0;
                variables.setClickCount(0);
                if(adShown>4){
                    adShown = 1;
                    variables.setAdShown(1);
                }else{
                    adShown++;
                    variables.setAdShown(adShown);
                }
                mInterstitialAd.show();

            } else { // load ad if we didn't click enough times, so it will be ready by time ads show
                // check if load already requested
                if (!mInterstitialAd.isLoading()) {
                    // Reached only when the threshold is met but no ad is ready, so the next
                    // qualifying click can show it.
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mInterstitialAd.loadAd(adRequest);
                }
            }
        }
    }

    /**
     * Reads the stored speech language, falling back to zh-TW when none has been saved.
     */
    private void loadLanguage(){

        //get sharedpreference
        // Get from the SharedPreferences
        SharedPreferences settings = getSharedPreferences("myPrefsKey",Context.MODE_PRIVATE);
        if (settings!=null) {
            // Same file and key that saveLanguage writes.
            languageToLoad = settings.getString("language", "zh-TW");
        }

    }

    /**
     * Writes under the same file and key that loadLanguage reads; apply() writes to disk in the
     * background, but later reads in this process see the new value at once.
     */
    private void saveLanguage(String language) {

        //create sharedpreference
        // We need an Editor object to make preference changes.
        SharedPreferences settings = getSharedPreferences("myPrefsKey",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("language", language);

        // Commit the edits!
        editor.apply();
    }


    public void AppendString(String[] allSound) {
        StringBuilder AppendString = new StringBuilder();
        for(int i = 0; i < allSound.length; i++) {
            AppendString.append(allSound[i]);
        }
        String text = AppendString.toString();
    }




	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_main, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Take appropriate action for each action item click
		switch (item.getItemId()) {

            // The positive button stores yue and the negative stores zh-TW; this case breaks out
            // of the switch, so it also reaches the superclass call.
            case R.id.lang:

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(R.string.lang);
                builder.setPositiveButton(R.string.cant, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        languageToLoad = "yue";
                        saveLanguage(languageToLoad);
                    }
                });
                builder.setNegativeButton(R.string.pth, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        languageToLoad = "zh-TW";
                        saveLanguage(languageToLoad);
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();

                break;
				
			// Opens the app's own store page through the market: scheme.
			case R.id.rating:
				Uri uri = Uri.parse("market://details?id=" + "ihl.budscript");
				Intent rate = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(rate);
				return true;

            // The result of create() is discarded; show() on the builder builds and displays a
            // fresh dialog.
            case R.id.about:
                AlertDialog.Builder aboutDialog = new AlertDialog.Builder(this);
                aboutDialog.setTitle(getResources().getString(R.string.about));
                aboutDialog.setMessage(getResources().getString(R.string.aboutMsg));
                aboutDialog.create();
                aboutDialog.show();
                return true;

            // Shares a fixed plain-text message containing the app's store link through the system
            // chooser.
            case R.id.share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");

                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                sendIntent.putExtra(Intent.EXTRA_TEXT, "\u3010\u4F5B\u7D93\u7D93\u6587\u3011\nhttps://play.google.com/store/apps/details?id=ihl.budscript");
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share)));
                return true;

		}
		// Reached for the language item and for any id not handled above.
		return super.onOptionsItemSelected(item);
	}



	InterstitialAd mInterstitialAd;

}
