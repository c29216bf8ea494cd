package ihl.budscript;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Started service that speaks the text in EXTRA_WORD with one of two engines, chosen by
 * EXTRA_TYPE. It stops itself an hour after the last start command.
 */
@SuppressWarnings("deprecation")
public class TTSService extends Service implements TextToSpeech.OnInitListener {

//handler which runs timer
private  Handler handler;

//Words and meanings extras parsed from intents
public static final String EXTRA_WORD = "word";
public static final String EXTRA_MEANING = "meaning";

public static final String EXTRA_TYPE = "langType";

public static final String EXTRA_Sound = "SpeakOrNot";

private String meaning;
private String word;

//TTS
private TextToSpeech tts;
private boolean isInit;

private TextToSpeech ttsCH;

@Override
public void onCreate() {
    super.onCreate();
    //Initialise TTS with the application context
    this.tts = new TextToSpeech(getApplicationContext(), this);
    // Both engines report to this same onInit, so it runs once per engine.
    this.ttsCH = new TextToSpeech(getApplicationContext(), this);

    handler = new Handler();
}

@Override
public int onStartCommand(Intent intent, int flags, int startId) {

    //remove any callbacks from the handler (if previous TTS was called) - Prevents service from being closed when timer is running from previous event.
    handler.removeCallbacksAndMessages(null);

    String langType;

    try {
        //extract word and language type strings from intent
        this.word = intent.getStringExtra(EXTRA_WORD);
        // A missing word or langType makes the code below throw inside this try. Nothing is
        // spoken, but the stop timer is still posted.
        langType = intent.getStringExtra(EXTRA_TYPE);


        // Requests that arrive before onInit succeeds are dropped, not queued.
        if (isInit) {
            // "CH" selects the Traditional Chinese engine; every other value uses the yue-HK
            // engine.
            if (langType.equals("CH")) {
                this.speakCH();

                // An empty utterance with QUEUE_FLUSH clears whatever the other engine was still
                // saying, so only one voice plays.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    tts.speak("", TextToSpeech.QUEUE_FLUSH, null, null);
                } else {
                    tts.speak("", TextToSpeech.QUEUE_FLUSH, null);
                }
            } else {

                this.speak();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ttsCH.speak("", TextToSpeech.QUEUE_FLUSH, null, null);
                } else {
                    ttsCH.speak("", TextToSpeech.QUEUE_FLUSH, null);
                }

            }
        }

    }catch(Exception e){

    }

    // After the timer completes, shutdown the service to save resources. This prevents the service stacking up.
    handler.postDelayed(new Runnable() {
        @Override
        public void run() {
            TTSService.this.stopSelf();
        }
    }, 3600000); //60 min

    // If the process is killed, the service is not recreated until the next startService.
    return START_NOT_STICKY;
}

@Override
public void onDestroy() {
    // stop drops queued speech first; shutdown then releases the engine's connection.
    if (tts != null) {
        tts.stop();
        tts.shutdown();
    }
    if (ttsCH != null) {
        ttsCH.stop();
        ttsCH.shutdown();
    }
    super.onDestroy();
}

//When TTS server initiated, configure the languages
@Override
public void onInit(int status) {
    // isInit becomes true if either engine accepts its language, so the engine actually used may
    // still lack voice data.
    if (status == TextToSpeech.SUCCESS) {

        // "yue" is the ISO 639 code for Cantonese; this locale is Cantonese as used in Hong Kong.
        Locale loc = new Locale("yue", "HK");

        int result = tts.setLanguage(loc);
        tts.setPitch(1f);
        tts.setSpeechRate(1f);
        if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED) {
            this.isInit = true;
        }

        int resultch = ttsCH.setLanguage(Locale.TRADITIONAL_CHINESE);
        ttsCH.setPitch(1f);
        ttsCH.setSpeechRate(1f);
        if (resultch != TextToSpeech.LANG_MISSING_DATA && resultch != TextToSpeech.LANG_NOT_SUPPORTED) {
            this.isInit = true;
        }
    }
}

/**
 * Speaks word on the yue-HK engine. Text of 3900 characters or more is split into pieces to stay
 * under the engine's input limit (getMaxSpeechInputLength, 4000).
 */
private void speak () {

    if (tts != null) {

        // The four-argument speak exists from Lollipop on; older versions use the deprecated
        // three-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            if (word.length() >= 3900) {

                int stringLength = word.length(); // string length
                ArrayList<String> eachSpeech = new ArrayList<String>();

                int count = 0;
                int start, end;

                // The piece count rounds up: 8000 characters gives 8000 / 3900 = 2 with remainder
                // 200, so 3.
                count = stringLength / 3900;
                int paddingLength = stringLength % 3900;
                if (paddingLength != 0) {
                    count++;
                }
                // Each cut falls at the first space at least 3900 characters past the previous
                // cut, so pieces break between words; where no space follows, the cut falls 3900
                // characters past it. Once the search passes the end, the last piece ends at the
                // string's length.
                end = word.indexOf(" ", 3900);
                start = 0;
                // split the text at spaces into chunks of roughly 3900 characters
                for (int i = 0; i <= count; i++) {
                    if (end < 0) {
                        end = start + 3900;
                    }
                    eachSpeech.add(word.substring(start, end));
                    int nextSearch = end + 3900;
                    int nextEnd = nextSearch < stringLength ? word.indexOf(" ", nextSearch) : stringLength;
                    start = end;
                    end = nextEnd;
                }


                for (int i = 0; i < eachSpeech.size(); i++) {
                    // QUEUE_ADD plays the pieces one after another in order. The short path uses
                    // QUEUE_FLUSH to replace whatever was already playing.
                    tts.speak(eachSpeech.get(i), TextToSpeech.QUEUE_ADD, null, null);
                }
            } else {
                tts.speak(word, TextToSpeech.QUEUE_FLUSH, null, null);
            }

        } else {

            if (word.length() >= 3900) {
                int stringLength = word.length(); // string length

                ArrayList<String> eachSpeech = new ArrayList<String>();

                int count = 0;
                int start, end;

                count = stringLength / 3900;
                int paddingLength = stringLength % 3900;
                if (paddingLength != 0) {
                    count++;
                }
                end = word.indexOf(" ", 3900);

                start = 0;
                // split the text at spaces into chunks of roughly 3900 characters
                for (int i = 0; i <= count; i++) {
                    if (end < 0) {
                        end = start + 3900;
                    }
                    eachSpeech.add(word.substring(start, end));
                    int nextSearch = end + 3900;
                    int nextEnd = nextSearch < stringLength ? word.indexOf(" ", nextSearch) : stringLength;
                    start = end;
                    end = nextEnd;
                }

                for (int i = 0; i < eachSpeech.size(); i++) {
                    tts.speak(eachSpeech.get(i), TextToSpeech.QUEUE_ADD, null);
                }

            } else {
                tts.speak(word, TextToSpeech.QUEUE_FLUSH, null);
            }
        }
    }
}


/**
 * Same splitting and queueing as speak, but on the Traditional Chinese engine.
 */
private void speakCH () {

    if (ttsCH != null) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            if (word.length() >= 3900) {

                int stringLength = word.length(); // string length
                ArrayList<String> eachSpeech = new ArrayList<String>();

                int count = 0;
                int start, end;

                count = stringLength / 3900;
                int paddingLength = stringLength % 3900;
                if (paddingLength != 0) {
                    count++;
                }
                end = word.indexOf(" ", 3900);
                start = 0;
                // split the text at spaces into chunks of roughly 3900 characters
                for (int i = 0; i <= count; i++) {
                    if (end < 0) {
                        end = start + 3900;
                    }
                    eachSpeech.add(word.substring(start, end));
                    int nextSearch = end + 3900;
                    int nextEnd = nextSearch < stringLength ? word.indexOf(" ", nextSearch) : stringLength;
                    start = end;
                    end = nextEnd;
                }


                for (int i = 0; i < eachSpeech.size(); i++) {
                    ttsCH.speak(eachSpeech.get(i), TextToSpeech.QUEUE_ADD, null, null);
                }
            } else {
                ttsCH.speak(word, TextToSpeech.QUEUE_FLUSH, null, null);
            }

        } else {

            if (word.length() >= 3900) {
                int stringLength = word.length(); // string length

                ArrayList<String> eachSpeech = new ArrayList<String>();

                int count = 0;
                int start, end;

                count = stringLength / 3900;
                int paddingLength = stringLength % 3900;
                if (paddingLength != 0) {
                    count++;
                }
                end = word.indexOf(" ", 3900);

                start = 0;
                // split the text at spaces into chunks of roughly 3900 characters
                for (int i = 0; i <= count; i++) {
                    if (end < 0) {
                        end = start + 3900;
                    }
                    eachSpeech.add(word.substring(start, end));
                    int nextSearch = end + 3900;
                    int nextEnd = nextSearch < stringLength ? word.indexOf(" ", nextSearch) : stringLength;
                    start = end;
                    end = nextEnd;
                }

                for (int i = 0; i < eachSpeech.size(); i++) {
                    ttsCH.speak(eachSpeech.get(i), TextToSpeech.QUEUE_ADD, null);
                }

            } else {
                ttsCH.speak(word, TextToSpeech.QUEUE_FLUSH, null);
            }
        }
    }
}

@Override
public IBinder onBind(Intent intent) {
    //This service is not using as a bind service.
    return null;
}
}
