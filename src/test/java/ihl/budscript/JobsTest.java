/*
 * Drives the whole app under Robolectric with one test per user-facing job. Each test builds real
 * activities or the speech service, then reads back views, started intents, shared preferences and
 * the Variables application. The static helpers at the top are also used by RulesTest. openList
 * and openDetail rebuild screens the way a user reaches them, and readyService stands up the
 * speech service with both engines. clickMenu and chooseLanguage tap the action-bar menu and then
 * idle the main looper so that posted work runs. Robolectric gives each test a fresh application,
 * so click counts, list position and preferences start empty every time.
 */
package ihl.budscript;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Locale;

/** One test for each job of ../shared/JOBS.md, through the app as it joins itself. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * The running application is the app's Variables object, which holds the click count, ad-shown
     * count and list position that the screens share across activities.
     */
    static Variables variables() {
        return (Variables) RuntimeEnvironment.getApplication();
    }

    static MainActivity openList() {
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // the list is laid out and its menu built before a test touches it; building the list also
        // adds one to the click count.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static Detail openDetail(int index) {
        // Goes through the list rather than starting Detail directly, so the click counting and
        // extras are exactly what a user's tap produces.
        MainActivity list = openList();
        shadowOf((ListView) list.findViewById(R.id.listView)).performItemClick(index);
        // Builds Detail from the very intent the list fired for the tapped row, so Detail reads
        // the extras MainActivity really sends; the list itself is left finishing.
        return Robolectric.buildActivity(Detail.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String[] array(int id) {
        return RuntimeEnvironment.getApplication().getResources().getStringArray(id);
    }

    /** The device's part: voices installed, both engines ready. */
    static TTSService readyService() {
        // Only locales added here count as available to the shadow engines, one for each of the
        // service's two engines.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("yue", "HK"));
        ShadowTextToSpeech.addLanguageAvailability(Locale.TRADITIONAL_CHINESE);
        TTSService service = Robolectric.buildService(TTSService.class).create().get();
        // onInit is called directly so the service treats both engines as ready; RulesTest shows
        // that a service created without this call speaks nothing.
        service.onInit(TextToSpeech.SUCCESS);
        return service;
    }

    static ShadowTextToSpeech engine(TTSService service, String field) {
        // Reads the service's private TextToSpeech field by its name, so renaming tts or ttsCH in
        // TTSService breaks these tests; the tests pair ttsCH with langType CH and tts with yue.
        return shadowOf((TextToSpeech) ReflectionHelpers.getField(service, field));
    }

    static Intent speech(String word, String langType) {
        // Carries the same two extras Detail puts on its service intent: the text to read and the
        // language code.
        return new Intent().putExtra("word", word).putExtra("langType", langType);
    }

    /** Taps an item of the options menu that the screen put in its action bar. */
    static void clickMenu(Activity activity, int id) {
        // The screen's action bar is an AppCompat Toolbar found by the AppCompat id, and its menu
        // holds the items the activity inflated.
        Toolbar actionBar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        Menu menu = actionBar.getMenu();
        // Fails here if the screen never added the item, instead of letting
        // performIdentifierAction quietly do nothing.
        assertNotNull(menu.findItem(id));
        menu.performIdentifierAction(id, 0);
        // Idling the main looper runs whatever the menu handler posted, such as showing a dialog
        // or queuing an intent.
        shadowOf(getMainLooper()).idle();
    }

    static AlertDialog chooseLanguage(Activity activity, int button) {
        clickMenu(activity, R.id.lang);
        // ShadowAlertDialog returns the dialog shown most recently, so no other dialog may open
        // between the menu tap and this line.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The positive button stores yue and the negative one zh-TW, as
        // languageChoiceIsUsedByTheNextSoundTap checks.
        dialog.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
        return dialog;
    }

    static String language() {
        // Gives null when no language has been stored under that key yet.
        return RuntimeEnvironment.getApplication().getSharedPreferences("myPrefsKey", Context.MODE_PRIVATE)
                .getString("language", null);
    }

    @Test
    public void splashCountsDownThenOpensTheList() {
        ActivityController<Start> controller = Robolectric.buildActivity(Start.class).create();
        // The animation is checked right after create, before start, so it has to be set up in
        // onCreate.
        assertNotNull(controller.get().findViewById(R.id.textView3).getAnimation());
        Start start = controller.start().postCreate(null).resume().visible().get();
        ProgressBar bar = start.findViewById(R.id.progressBar);
        String loading = text(start, R.id.textView2);
        int progress = bar.getProgress();
        assertEquals(7, bar.getMax());
        // The splash starts the speech service with no extras at all, which RulesTest shows speaks
        // nothing.
        Intent warmUp = shadowOf(start).getNextStartedService();
        assertEquals(TTSService.class.getName(), warmUp.getComponent().getClassName());
        assertNull(warmUp.getExtras());

        // One simulated second adds one ideographic full stop to the loading text and one step to
        // the bar, and no screen has been opened yet.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(loading + "。", text(start, R.id.textView2));
        assertEquals(progress + 1, bar.getProgress());
        assertNull(shadowOf(start).getNextStartedActivity());

        // After six seconds in all the bar is at its maximum of 7, MainActivity has been started
        // and the splash has finished itself.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(7, bar.getProgress());
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    @Config(qualifiers = "h240dp")
    public void listShowsEveryTitleNumberedFromTheLastRow() {
        // The stored position is set before create, so the list has to read it while it is being
        // built.
        variables().setListPosition(3);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        for (int id : new int[]{R.id.linearLayout1, R.id.linearLayout2, R.id.linearLayout3}) {
            // Each header layout carries an animation after create alone.
            assertNotNull(controller.get().findViewById(id).getAnimation());
        }
        MainActivity list = controller.start().postCreate(null).resume().visible().get();
        ListView listView = list.findViewById(R.id.listView);
        String[] titles = array(R.array.song);
        assertEquals(titles.length, listView.getAdapter().getCount());
        // Row numbers are one-based: adapter position 2 shows "3" beside the third title.
        View row = listView.getAdapter().getView(2, null, listView);
        assertEquals("3", ((TextView) row.findViewById(R.id.textView2)).getText().toString());
        assertEquals(titles[2], ((TextView) row.findViewById(R.id.item)).getText().toString());
        // h240dp keeps the screen short enough for the rows to overflow it, so the list can scroll
        // row 3 to the top.
        assertEquals(3, listView.getFirstVisiblePosition());
    }

    @Test
    public void rowOpensItsScripture() {
        MainActivity list = openList();
        shadowOf((ListView) list.findViewById(R.id.listView)).performItemClick(1);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(array(R.array.song)[1], intent.getStringExtra("item"));
        // The row's index travels as a String extra, not an int; the list finishes, so it leaves
        // the back stack.
        assertEquals("1", intent.getStringExtra("index"));
        assertTrue(list.isFinishing());

        Detail detail = Robolectric.buildActivity(Detail.class, intent).setup().get();
        assertEquals(array(R.array.song)[1], text(detail, R.id.textViewName));
        // Detail doubles every newline of the scripture, so "a\nb" is shown as "a\n\nb".
        assertEquals(array(R.array.detail)[1].replace("\n", "\n\n"), text(detail, R.id.textViewResult));
    }

    @Test
    public void buttonsSwapTextAndIntroduction() {
        Detail detail = openDetail(2);
        // buttonMean swaps in the introduction; the tapped button then shows btntest and the other
        // one btntest3.
        detail.findViewById(R.id.buttonMean).performClick();
        assertEquals(array(R.array.intro)[2].replace("\n", "\n\n"), text(detail, R.id.textViewResult));
        assertEquals(R.drawable.btntest, shadowOf(detail.findViewById(R.id.buttonMean).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.btntest3, shadowOf(detail.findViewById(R.id.buttonInfo).getBackground()).getCreatedFromResId());

        // buttonInfo switches the text back to the scripture and takes btntest itself.
        detail.findViewById(R.id.buttonInfo).performClick();
        assertEquals(array(R.array.detail)[2].replace("\n", "\n\n"), text(detail, R.id.textViewResult));
        assertEquals(R.drawable.btntest, shadowOf(detail.findViewById(R.id.buttonInfo).getBackground()).getCreatedFromResId());
    }

    @Test
    public void fontSizeIsKeptForTheNextDetail() {
        Detail detail = openDetail(0);
        TextView result = detail.findViewById(R.id.textViewResult);
        // getTextSize is in pixels; it matches the sp size only because Robolectric's default mdpi
        // density and font scale of 1 make sp equal px. The default is 18, and one buttonSize tap
        // adds 1.
        assertEquals(18f, result.getTextSize(), 0f);
        detail.findViewById(R.id.buttonSize).performClick();
        assertEquals(19f, result.getTextSize(), 0f);

        // A fresh Detail also starts at 19, so the size is stored and not only kept in the
        // activity.
        TextView next = openDetail(0).findViewById(R.id.textViewResult);
        assertEquals(19f, next.getTextSize(), 0f);
    }

    @Test
    public void soundButtonReadsAloudThenStops() {
        Detail detail = openDetail(0);
        View sound = detail.findViewById(R.id.buttonSound);
        sound.performClick();
        Intent play = shadowOf(detail).getNextStartedService();
        assertEquals(TTSService.class.getName(), play.getComponent().getClassName());
        // The word is the title, then the fixed ",.,.,.,.,.,." string, then the body as shown, so
        // the doubled newlines reach the engine too; CH is sent while no language has been chosen.
        assertEquals(text(detail, R.id.textViewName) + ",.,.,.,.,.,." + text(detail, R.id.textViewResult), play.getStringExtra("word"));
        assertEquals("CH", play.getStringExtra("langType"));
        assertEquals(R.drawable.stop, shadowOf(sound.getBackground()).getCreatedFromResId());

        // A second tap starts the service again, this time with an empty word, and restores the
        // play image.
        sound.performClick();
        assertEquals("", shadowOf(detail).getNextStartedService().getStringExtra("word"));
        assertEquals(R.drawable.play, shadowOf(sound.getBackground()).getCreatedFromResId());
    }

    @Test
    public void serviceSpeaksOnTheChosenEngine() {
        TTSService service = readyService();
        // CH is spoken on ttsCH only and yue on tts only; the other engine's last text stays
        // empty.
        service.onStartCommand(speech("觀自在菩薩", "CH"), 0, 1);
        assertEquals("觀自在菩薩", engine(service, "ttsCH").getLastSpokenText());
        assertEquals("", engine(service, "tts").getLastSpokenText());

        service.onStartCommand(speech("南無阿彌陀佛", "yue"), 0, 2);
        assertEquals("南無阿彌陀佛", engine(service, "tts").getLastSpokenText());
        assertEquals("", engine(service, "ttsCH").getLastSpokenText());
    }

    @Test
    public void languageChoiceIsUsedByTheNextSoundTap() {
        // Choosing on the list screen stores yue, which the next Detail then sends as langType.
        AlertDialog dialog = chooseLanguage(openList(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.lang), shadowOf(dialog).getTitle().toString());
        assertEquals("yue", language());

        Detail detail = openDetail(0);
        detail.findViewById(R.id.buttonSound).performClick();
        assertEquals("yue", shadowOf(detail).getNextStartedService().getStringExtra("langType"));

        // The same dialog on Detail: the negative button stores zh-TW, which goes out as langType
        // CH, the same code as the default.
        chooseLanguage(detail, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("zh-TW", language());
        detail.findViewById(R.id.buttonSound).performClick();
        assertEquals("CH", shadowOf(detail).getNextStartedService().getStringExtra("langType"));
    }

    @Test
    public void menuShowsAboutRatesAndShares() {
        // Both screens must offer the same three menu items with the same results.
        for (Activity screen : new Activity[]{openList(), openDetail(0)}) {
            clickMenu(screen, R.id.about);
            AlertDialog about = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(screen.getString(R.string.about), shadowOf(about).getTitle().toString());
            assertEquals(screen.getString(R.string.aboutMsg), shadowOf(about).getMessage().toString());

            clickMenu(screen, R.id.rating);
            Intent rate = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, rate.getAction());
            // Rating opens the store's market scheme for the app's own package.
            assertEquals("market://details?id=ihl.budscript", rate.getDataString());

            clickMenu(screen, R.id.share);
            Intent chooser = shadowOf(screen).getNextStartedActivity();
            // Sharing goes through a chooser, so the real share intent is the chooser's
            // EXTRA_INTENT.
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(screen.getString(R.string.share), chooser.getStringExtra(Intent.EXTRA_TITLE));
            assertEquals("text/plain", share.getType());
            assertEquals(screen.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("【佛經經文】"));
        }
    }

    @Test
    public void backOpensTheListAtTheLastRow() {
        Detail detail = openDetail(3);
        // The back image button starts MainActivity instead of finishing back to it. It also saves
        // the opened row, here 3, as the list position the list scrolls to.
        detail.findViewById(R.id.imageButton).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(detail.isFinishing());
        assertEquals(Integer.valueOf(3), variables().getListPosition());
    }

    @Test
    public void fourthCountedTapShowsAnInterstitial() {
        Detail detail = openDetail(0);
        // Getting here counts three taps: building the list adds one (see RulesTest), and the row
        // tap and opening Detail account for the other two.
        assertEquals(Integer.valueOf(3), variables().getClickCount());
        assertEquals(Integer.valueOf(0), variables().getAdShown());
        // This fourth counted tap finds the count at 3. It shows the interstitial, resets the
        // count to 0 and raises the shown count to 1.
        detail.findViewById(R.id.buttonMean).performClick();
        assertEquals(Integer.valueOf(0), variables().getClickCount());
        assertEquals(Integer.valueOf(1), variables().getAdShown());
    }
}
