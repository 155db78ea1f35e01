/*
 * Drives the launcher's voice assistant end to end under Robolectric, feeding it head-unit
 * commands and recogniser callbacks and asserting what is spoken, shown, recorded, broadcast and
 * dialled. Head-unit messages go in through the link manager's listener, and recognition results
 * go in through the recogniser's listener. The main looper is paused, so every step advances it by
 * idling or by a fixed amount of time. Spoken prompts are read back from the log tag
 * "AitalkManager". Web API answers and the contact upload arrive in real time, so those checks
 * poll with Thread.sleep and can take up to about five seconds each.
 */
package com.ellaza.wedrive.launcher.view.aitalkpage.service;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellaza.android.aitalk.ISpeechUserListener;
import com.ellaza.android.aitalk.SpeechResult;
import com.ellaza.wedrive.launcher.Configs;
import com.ellaza.wedrive.launcher.GlobalConfig;
import com.ellaza.wedrive.launcher.LauncherTestSupport;
import com.ellaza.wedrive.launcher.MainActivity;
import com.ellaza.wedrive.launcher.view.aitalkpage.WmAitalkManager;
import com.ellaza.wedrive.launcher.view.message.VoiceBroadcast;
import com.ellaza.wedrive.launcher.view.navi.controler.OutCallNaviManager;
import com.saic.android.launcher.R;
import com.wedrive.android.welink.muapi.WLMuManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: the voice assistant, started from the head unit's keys and the recogniser's callbacks. */
@RunWith(RobolectricTestRunner.class)
public class SoundRecordManagerTest {

    /**
     * The launched activity; the dialogue manager, the broadcasts and the page position are all
     * reached through it.
     */
    private MainActivity activity;

    /**
     * Runs before each test, and must finish before launch: the tone length, the first-run flag
     * and the contacts provider all have to be in place when the activity starts.
     */
    @Before
    public void setUp() {
        // the start/end tones (assets startreg.mp3, endreg.mp3) play for 200 ms
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // the user has been through the first-run guide before
        RuntimeEnvironment.getApplication().getSharedPreferences("wedrive_launcher", 0).edit()
                .putBoolean("SharedPreMask", true).commit();
        // the phone's address book
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // AppActivity.onStart shows the home page (position 1) on first start, which the back-key
        // test relies on.
        activity = LauncherTestSupport.launch().get();
    }

    @Test
    public void voiceKeyOpensDialoguePromptsRecordsAndClosesAfterSilence() {
        // Each fromCar call idles the main looper, so the dialogue is already attached when the
        // next assertion runs.
        fromCar("onHuChannel", "{\"pressDownKey\":\"7\"}");
        assertTrue(showing());
        // The full spoken list is the failure message, so a wrong prompt shows the whole sequence.
        assertTrue(spoken().toString(), Arrays.asList(AitalkConstants.GUIDE_ANSWER_AITALK).contains(lastSpoken()));
        // 300 ms covers the prompt's two posted reports plus the 200 ms start tone set in setUp.
        run(300); // prompt ends, start tone plays
        assertTrue(srm().isRecording());
        assertEquals(activity.getString(R.string.aitalk_title_listening), title());

        // 5300 ms of looper time with no result is enough for the re-prompt; the dialogue stays
        // open and recording resumes after another 300 ms.
        run(5300); // no speech: re-prompt, then record again
        assertEquals("您好像没说话，请重新说一下", lastSpoken());
        assertTrue(showing());
        run(300);
        assertTrue(srm().isRecording());
        run(5300); // silent again: closing prompt, then the dialogue closes
        assertEquals("您还是没有说话，有需要再叫我", lastSpoken());
        run(100);
        assertFalse(showing());
        assertFalse(srm().isRecording());

        // The key-state path: 1 opens the dialogue and 2 closes it before its start tone ends, so
        // the later 6000 ms shows the pending tone does not start a recording.
        fromCar("onKeyStateInfo", "{\"keyState\":1}");
        assertTrue(showing());
        fromCar("onKeyStateInfo", "{\"keyState\":2}");
        assertFalse(showing());
        run(6000); // the start tone ends: no recording after the dialogue closed
        assertFalse(srm().isRecording());
    }


    @Test
    public void withoutPcmSupportEachToneStillPlaysAndTheResultArrives() throws Exception {
        // The flag is set before the dialogue opens, so the whole session runs with PCM support
        // off.
        GlobalConfig.pcmSupport = false;
        openAndListen(); // the start tone
        ear().onResult(new SpeechResult("今天天气怎么样"));
        run(300); // the end tone, then the result
        assertTrue(bubbles().toString(), bubbles().contains("今天天气怎么样"));
        // Waits for the search answer so the real-time reply is not spoken during the next test.
        answer(1); // the search's answer, before the next test starts
    }

    @Test
    public void wakeWordOpensDialogueWhenAllowedOtherWordsGoToWakeParseData() {
        // During a call, the wake word "0" (the summon word per ISpeechUserListener) is ignored;
        // after the call ends, the same word opens the dialogue.
        fromCar("onHuBTPhone", "{\"btPhoneState\":1}"); // a call on the head unit
        ear().awakeUp("0");
        assertFalse(showing());
        fromCar("onHuBTPhone", "{\"btPhoneState\":2}");
        ear().awakeUp("0");
        assertTrue(showing());
        WmAitalkManager.getInstance(activity).dismiss();

        // A command wake word does not open the dialogue; it is turned into a navigation
        // broadcast, here zoom with step 1.
        ear().awakeUp(AitalkConstants.AWAEUPZOOMIN);
        Intent zoom = lastBroadcast();
        assertEquals("zoom", zoom.getStringExtra(OutCallNaviManager.EXTRA_COMMAND));
        assertEquals(1, zoom.getIntExtra("step", 0));
        assertFalse(showing());
    }

    @Test
    public void speechResultShowsInDialogueAndMovesTheScene() throws Exception {
        openAndListen();
        ear().onResult(new SpeechResult("今天天气怎么样"));
        run(300); // end tone, then the result
        assertTrue(bubbles().toString(), bubbles().contains("今天天气怎么样"));
        assertTrue(Arrays.asList(AitalkConstants.COMMAND_GIDELANGUAGE_NOSUPPORT).contains(answer(1)));
        run(300); // prompt ends: recording again
        assertTrue(srm().isRecording());

        ear().onResult(new SpeechResult("再见"));
        run(300);
        assertTrue(Arrays.asList(AitalkConstants.COMMAND_GIDELANGUAGE_EXITAITALK).contains(lastSpoken()));
        run(100);
        assertFalse(showing());
        // After the dialogue has closed, a new result must add nothing to the spoken list.
        int said = spoken().size();
        ear().onResult(new SpeechResult("导航去天安门")); // no dialogue: ignored
        run(300);
        assertEquals(said, spoken().size());
    }

    @Test
    public void callingAContactByNameDialsAfterThePromptAndSeveralNamesAreListed() throws Exception {
        // Polls the phonebook search for up to 50 × 100 ms until the upload made at launch is
        // visible, so the call test does not race it.
        for (int i = 0; i < 50 && !get("/aitalk/v1/phonebook/search?text=%E7%8E%8B%E4%BA%94").contains("王五"); i++) {
            Thread.sleep(100); // the upload at start
        }
        openAndListen();
        ear().onResult(new SpeechResult("打电话给张三还是王五"));
        run(300);
        // Two matching names are read out joined with a full-width comma and listed as two rows.
        assertEquals("张三，王五", answer(1));
        assertEquals(2, ((ViewGroup) dialogue().findViewById(R.id.aitalk_list)).getChildCount());
        run(300);
        assertTrue(srm().isRecording());

        ear().onResult(new SpeechResult("打电话给张三"));
        run(300);
        // answer(2) waits for a third prompt, the confirmation of the single match; the dial
        // follows once that prompt ends.
        assertEquals("张三", answer(2));
        run(300);
        Intent dial = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        // The provider holds "138 0013 8000", so this also checks that the spaces are removed
        // before dialling.
        assertEquals("tel:13800138000", dial.getDataString());
    }

    @Test
    public void contactsAreUploadedToTheWebApi() throws Exception {
        String found = "";
        for (int i = 0; i < 50 && !found.contains("13800138000"); i++) {
            Thread.sleep(100);
            found = get("/aitalk/v1/phonebook/search?text=" + URLEncoder.encode("打电话给张三", "UTF-8"));
        }
        // The uploaded entry has the spaces removed as well.
        assertTrue(found, found.contains("{\"name\":\"张三\",\"phone\":\"13800138000\"}"));
        // the contact without a number is not uploaded
        String none = get("/aitalk/v1/phonebook/search?text=" + URLEncoder.encode("打电话给李四", "UTF-8"));
        // The contact with an empty number is absent from the upload, so the search returns an
        // empty data array.
        assertTrue(none, none.contains("\"data\":[]"));
    }

    @Test
    public void reverseCameraOrLocalVoiceClosesDialogueStopsBroadcastsAndMutesNavigation() {
        VoiceBroadcast broadcast = VoiceBroadcast.getInstance(activity);
        broadcast.addWeather("今天晴", false);
        broadcast.addWeather("明天雨", false);
        // Each runOneTask handles exactly one queued task, which leaves the first notice speaking
        // and the second still queued.
        shadowOf(getMainLooper()).runOneTask(); // the first notice is being spoken
        shadowOf(getMainLooper()).runOneTask(); // the second waits
        assertTrue(broadcast.isWeatherIn());
        fromCar("onHuRVCState", "{\"rvcState\":1}");
        // Reverse camera on drops the queue and mutes navigation; the queued notice is never
        // spoken, which is why only the first and third appear below.
        assertFalse(broadcast.isWeatherIn());
        assertFalse(naviSound());
        fromCar("onHuRVCState", "{\"rvcState\":2}");
        assertTrue(naviSound());
        broadcast.addWeather("后天阴", false);
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("今天晴", "后天阴"), spoken());

        openAndListen();
        // Local voice recognition also closes the dialogue and mutes navigation.
        fromCar("onHuLocalVRState", "{\"localVRState\":1}");
        assertFalse(showing());
        assertFalse(naviSound());
        fromCar("onHuRVCState", "{\"rvcState\":1}");
        fromCar("onHuLocalVRState", "{\"localVRState\":2}");
        // The mute is held while either the camera or local voice recognition is on; sound returns
        // only when both are off.
        assertFalse(naviSound()); // the camera is still on
        fromCar("onHuRVCState", "{\"rvcState\":2}");
        assertTrue(naviSound());
    }

    @Test
    public void voiceKeyIsRefusedInACallOrWithPowerOffAndTogglesOtherwise() {
        fromCar("onHuBTPhone", "{\"btPhoneState\":1}");
        // During a call the key is refused with a toast; with power state 2 it is refused without
        // one (only the dialogue is checked).
        fromCar("onKeyStateInfo", "{\"keyState\":1}");
        assertFalse(showing());
        assertEquals(activity.getString(R.string.welink_mix_telphone_str), ShadowToast.getTextOfLatestToast());
        fromCar("onHuBTPhone", "{\"btPhoneState\":2}");
        fromCar("onHuPowerState", "{\"powerState\":2}");
        fromCar("onKeyStateInfo", "{\"keyState\":1}");
        assertFalse(showing());
        fromCar("onHuPowerState", "{\"powerState\":1}");

        fromCar("onKeyStateInfo", "{\"keyState\":1}");
        assertTrue(showing());
        fromCar("onKeyStateInfo", "{\"keyState\":1}"); // pressed again: closes
        assertFalse(showing());
        fromCar("onKeyStateInfo", "{\"keyState\":1}");
        // Back closes the dialogue without leaving the home page.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(showing());
        assertEquals(1, activity.getCurrentPagePosition());
    }

    @Test
    public void noNetworkOrANetworkErrorEndsTheDialogue() {
        openAndListen();
        // 20001 is a network error code per ISpeechUserListener, so the network prompt is spoken
        // and the dialogue closes 100 ms after it.
        ear().onError(20001);
        run(300);
        assertEquals("网络不给力，请稍后再试", lastSpoken());
        run(100);
        assertFalse(showing());

        ConnectivityManager cm = (ConnectivityManager) activity.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the dialogue still plays its prompt and both tones before the
        // same network prompt ends it.
        shadowOf(cm).setActiveNetworkInfo(null);
        fromCar("onHuChannel", "{\"pressDownKey\":\"7\"}");
        run(600); // prompt, start tone, end tone
        assertEquals("网络不给力，请稍后再试", lastSpoken());
        run(100);
        assertFalse(showing());
    }

    @Test
    public void inTheCarPromptAndToneAskForTheCarsAudioSource() throws Exception {
        // Puts the link manager into the state this test treats as in the car, so the prompt and
        // tone must request the car's audio source.
        WLMuManager.getInstance(activity).getListener().onStateChanged(2, "30");
        shadowOf(getMainLooper()).idle();
        fromCar("onHuChannel", "{\"pressDownKey\":\"7\"}"); // the car grants the source, the prompt plays
        assertTrue(Arrays.asList(AitalkConstants.GUIDE_ANSWER_AITALK).contains(lastSpoken()));
        for (int i = 0; i < 50 && !srm().isRecording(); i++) { // the tone's PCM goes out on a worker thread
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(srm().isRecording());
        // Checks that the PCM request for source 4 was sent to the car.
        assertTrue(LauncherTestSupport.sentToCar().toString().contains("\"method\":\"onMuRequestPcm\",\"extData\":{\"pcmState\":4}"));
        fromCar("onKeyStateInfo", "{\"keyState\":2}");

        int said = spoken().size();
        // Delivered without idling, so the key's work is still queued when the refusal from
        // fromCar arrives; both then run in one idle, and neither the dialogue nor a new prompt
        // may appear.
        WLMuManager.getInstance(activity).getListener().onDataReceive(
                "{\"command\":{\"method\":\"onHuChannel\",\"extData\":{\"pressDownKey\":\"7\"}}}");
        fromCar("onMuSendPcm", "{\"pcmState\":4,\"isSuccess\":0}"); // refused before the stand-in grants it
        assertFalse(showing());
        assertEquals(said, spoken().size());
    }

    // ---------------------------------------------------------------- helpers

    /** The voice key, then the guide prompt and the start tone: recording. */
    private void openAndListen() {
        // Fails at once if the prompt and start tone do not end in recording within 300 ms.
        fromCar("onHuChannel", "{\"pressDownKey\":\"7\"}");
        run(300);
        assertTrue(srm().isRecording());
    }

    /**
     * Static because it uses no test state; it takes the listener of whichever recogniser front is
     * current.
     */
    private static ISpeechUserListener ear() {
        return WelinkAiuiSpeechImpl.getCurrent().getSpeechUserListener();
    }

    /**
     * Fails with an index error when nothing has been broadcast.
     */
    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    /** The last sound setting sent to the navigation app. */
    private boolean naviSound() {
        // Walks from the newest broadcast back, so the latest sound command wins; a missing
        // "enable" extra counts as true.
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (OutCallNaviManager.CMD_SOUND.equals(sent.get(i).getStringExtra(OutCallNaviManager.EXTRA_COMMAND))) {
                return sent.get(i).getBooleanExtra("enable", true);
            }
        }
        throw new AssertionError("no sound setting sent");
    }

    private List<String> bubbles() {
        // Assumes every child of the bubble group is a TextView; any other view fails the cast.
        ViewGroup group = (ViewGroup) dialogue().findViewById(R.id.aitalk_bubbles);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /** The web API answers in real time: waits until more than `said` prompts were spoken; the last. */
    private static String answer(int said) throws InterruptedException {
        // Polls up to 50 × 100 ms, idling the looper each time. For example, answer(1) returns
        // once two prompts are logged; on timeout it still returns the last prompt, which the
        // caller's assertion then catches.
        for (int i = 0; i < 50 && spoken().size() <= said; i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
        return lastSpoken();
    }

    private static String get(String path) throws Exception {
        // The server base comes from the system property launcher.api.server; without it the URL
        // starts with "null" and construction throws.
        java.net.URL url = new java.net.URL(System.getProperty("launcher.api.server") + path);
        try (java.io.InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    private void fromCar(String method, String extData) {
        // Builds the same envelope the head unit sends; extData must already be JSON text, since
        // it is inserted without quoting.
        WLMuManager.getInstance(activity).getListener().onDataReceive(
                "{\"command\":{\"method\":\"" + method + "\",\"extData\":" + extData + "}}");
        shadowOf(getMainLooper()).idle();
    }

    private static void run(long ms) {
        // Advances the paused main looper's clock by ms and runs every task that becomes due, such
        // as tone completions and timeouts.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static SoundRecordManager srm() {
        return SoundRecordManager.getSoundRecordManager();
    }

    private WmAitalkManager.AitalkDialogue dialogue() {
        return WmAitalkManager.getInstance(activity).getAitalkDialogue();
    }

    private boolean showing() {
        // Showing requires the config flag, a created dialogue and a parent; a detached dialogue
        // counts as closed.
        return Configs.isShowAitalkView && dialogue() != null && dialogue().getParent() != null;
    }

    private String title() {
        return ((TextView) dialogue().findViewById(R.id.aitalk_title)).getText().toString();
    }

    /** What the TTS stand-in was asked to speak, oldest first. */
    private static List<String> spoken() {
        List<String> texts = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AitalkManager")) {
            // AitalkManager logs each prompt at INFO as "speak(type N): text". For example,
            // "speak(type 4): 再见" yields "再见"; its "stop" and "release" lines are skipped by the
            // prefix check.
            if (item.type == Log.INFO && item.msg.startsWith("speak")) {
                texts.add(item.msg.substring(item.msg.indexOf("): ") + 3));
            }
        }
        return texts;
    }

    private static String lastSpoken() {
        List<String> texts = spoken();
        // Null when nothing has been spoken yet, so an equality check against a prompt fails
        // instead of throwing.
        return texts.isEmpty() ? null : texts.get(texts.size() - 1);
    }

    /** The phone's address book: a number written with spaces, a contact without a number, and 王五. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the uri, selection and order and always returns the same three rows. The
            // caller's projection must have exactly two columns, number then name, or addRow
            // rejects the row.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : new Object[][]{{"138 0013 8000", "张三"}, {"", "李四"}, {"13900139000", "王五"}}) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
