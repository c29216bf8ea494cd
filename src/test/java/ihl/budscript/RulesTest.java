/*
 * Pins down the edge rules behind JobsTest, reusing its static helpers to build the screens and
 * the ready speech service. Ad pacing is read through the Variables counts. Font size is read
 * through the text view and its stored preference. The service is checked through the shadow
 * engines' spoken lists and its stop state. The last test builds Detail from hand-made intents to
 * cover missing and out-of-range extras.
 */
package ihl.budscript;

import static android.os.Looper.getMainLooper;
import static ihl.budscript.JobsTest.engine;
import static ihl.budscript.JobsTest.openDetail;
import static ihl.budscript.JobsTest.openList;
import static ihl.budscript.JobsTest.readyService;
import static ihl.budscript.JobsTest.speech;
import static ihl.budscript.JobsTest.text;
import static ihl.budscript.JobsTest.variables;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

/** The rules that the jobs rest on: ad pacing, font size, the speech service, Detail's extras. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private static void assertCounts(int clicks, int adShown) {
        // Both sides are boxed Integer values, matching the getters, so assertEquals compares them
        // as objects.
        assertEquals(Integer.valueOf(clicks), variables().getClickCount());
        assertEquals(Integer.valueOf(adShown), variables().getAdShown());
    }

    @Test
    public void listShowsAnAdOnlyPastTheThresholdAndWrapsTheShownCount() {
        // Starting at 2, building the list adds one to reach 3 with no ad; the row tap then finds
        // 3, shows the ad and resets the count to 0.
        variables().setClickCount(2);
        MainActivity list = openList();
        assertCounts(3, 0);
        shadowOf((ListView) list.findViewById(R.id.listView)).performItemClick(0);
        assertCounts(0, 1);

        // With 5 ads already shown and the count far past the threshold at 13, building the list
        // shows one ad and resets the count. The shown count starts over at 1 instead of becoming
        // 6.
        variables().setAdShown(5);
        variables().setClickCount(13);
        openList();
        assertCounts(0, 1);
    }

    @Test
    public void fontTapsCountButShowNoAd() {
        Detail detail = openDetail(0);
        // Set after Detail is open, so only the font taps are measured: they raise 20 to 23 yet
        // show no ad, although the count is past 3.
        variables().setClickCount(20);
        for (int id : new int[]{R.id.buttonSize, R.id.buttonSize2, R.id.buttonSize3}) {
            detail.findViewById(id).performClick();
        }
        assertCounts(23, 0);
    }

    @Test
    public void fontSizeWrapsAtBothEndsAndResetsTo18() {
        // commit() writes synchronously, so the stored 50 is in place before Detail reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("myPrefsKeyFont", Context.MODE_PRIVATE)
                .edit().putInt("fontKey", 50).commit();
        Detail detail = openDetail(0);
        TextView result = detail.findViewById(R.id.textViewResult);
        // Each pair is a button and the size after its tap. 50 goes up to 51, then wraps to 8;
        // down gives 7, then wraps to 50; buttonSize3 resets to 18.
        int[][] taps = {{R.id.buttonSize, 51}, {R.id.buttonSize, 8}, {R.id.buttonSize2, 7},
                {R.id.buttonSize2, 50}, {R.id.buttonSize3, 18}};
        assertEquals(50f, result.getTextSize(), 0f);
        for (int[] tap : taps) {
            detail.findViewById(tap[0]).performClick();
            assertEquals(tap[1], result.getTextSize(), 0f);
        }
        // The reset is saved as well, so the next Detail opens at 18.
        assertEquals(18, detail.getSharedPreferences("myPrefsKeyFont", Context.MODE_PRIVATE).getInt("fontKey", 0));
    }

    @Test
    public void longTextIsQueuedInPiecesThatMakeTheWholeText() {
        StringBuilder word = new StringBuilder();
        // At least 9000 characters is more than two 4000-character pieces, so the text must be cut
        // at least twice.
        while (word.length() < 9000) {
            word.append("南無阿彌陀佛 ");
        }
        // Chinese text often has no spaces: then the cuts fall where the space search begins.
        String noSpaces = word.toString().replace(" ", "");
        String[][] requests = {{word.toString(), "CH", "ttsCH"}, {noSpaces, "CH", "ttsCH"}, {noSpaces, "yue", "tts"}};
        for (String[] request : requests) {
            TTSService service = readyService();
            service.onStartCommand(speech(request[0], request[1]), 0, 1);
            List<String> pieces = engine(service, request[2]).getSpokenTextList();
            assertTrue(pieces.size() > 2);
            // Joining the pieces must give back the input exactly, so no character, space
            // included, is lost or repeated at a cut.
            assertEquals(request[0], String.join("", pieces));
            for (String piece : pieces) {
                assertTrue(piece.length() < 4000);
            }
            // The last piece is queued with QUEUE_ADD, so it does not flush the pieces before it.
            assertEquals(TextToSpeech.QUEUE_ADD, engine(service, request[2]).getQueueMode());
        }
    }

    @Test
    public void requestsBeforeTheEnginesAreReadyOrWithoutExtrasSpeakNothing() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.TRADITIONAL_CHINESE);
        // Created without onInit, so the engines are not ready when the request arrives.
        TTSService early = Robolectric.buildService(TTSService.class).create().get();
        early.onStartCommand(speech("南無", "CH"), 0, 1);
        assertTrue(engine(early, "ttsCH").getSpokenTextList().isEmpty());

        TTSService warmUp = readyService();
        // An intent without extras, like the splash's start, speaks on neither engine.
        warmUp.onStartCommand(new Intent(), 0, 1);
        assertTrue(engine(warmUp, "tts").getSpokenTextList().isEmpty());
        assertTrue(engine(warmUp, "ttsCH").getSpokenTextList().isEmpty());
    }

    @Test
    public void serviceStopsAnHourAfterTheLastCommand() {
        TTSService service = readyService();
        service.onStartCommand(speech("南無", "CH"), 0, 1);
        // The second command, 30 minutes in and with an empty word, restarts the hour. At 89
        // minutes after the first command the service is still running, and it stops once 61
        // minutes have passed since the second.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(30));
        service.onStartCommand(speech("", "CH"), 0, 2);
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(59));
        assertFalse(shadowOf(service).isStoppedBySelf());
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void detailWithoutAValidIndexKeepsItsLayoutTexts() {
        // Without extras both texts keep the layout's empty text.
        Detail none = Robolectric.buildActivity(Detail.class).setup().get();
        assertEquals("", text(none, R.id.textViewName));
        assertEquals("", text(none, R.id.textViewResult));

        // Index 99 is past the arrays. The title still comes from the item extra, but the body
        // stays empty and no exception is thrown.
        Intent outOfRange = new Intent().putExtra("item", "南無").putExtra("index", "99");
        Detail detail = Robolectric.buildActivity(Detail.class, outOfRange).setup().get();
        assertEquals("南無", text(detail, R.id.textViewName));
        assertEquals("", text(detail, R.id.textViewResult));
    }
}
