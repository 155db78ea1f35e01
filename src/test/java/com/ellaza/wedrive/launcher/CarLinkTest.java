/*
 * Robolectric tests that play the part of the head unit. Each test launches MainActivity, takes
 * the WLMuHelperListener it registered with WLMuManager, and feeds it connection states and JSON
 * commands. The tests then check pages, Configs flags, toasts, logs and the messages sent back to
 * the car. start prepares preferences and launches, send wraps a method and its extData into a
 * command and drains the main looper, and press sends a hardware key through onHuChannel. The
 * @After hook resets reverse-camera state, which the AudioStateManager singleton shares across
 * tests.
 */
package com.ellaza.wedrive.launcher;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;

import com.ellaza.wedrive.launcher.pcm.audioMix.AudioStateManager;
import com.ellaza.wedrive.launcher.util.AppUtils;
import com.ellaza.wedrive.launcher.view.MapPage;
import com.saic.android.launcher.R;
import com.wedrive.android.welink.muapi.WLMuHelperListener;
import com.wedrive.android.welink.muapi.WLMuManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** The head unit driving the app through the listener MainActivity registered with WeLink. */
@RunWith(RobolectricTestRunner.class)
public class CarLinkTest {

    private MainActivity activity;
    private WLMuHelperListener car;

    /** Launches with the first-run guide already seen; extra settings as the user left them. */
    private void start(int recordingType) {
        // Committed synchronously before launch, so the activity sees the guide flag, and any
        // recording type, when it starts.
        SharedPreferences.Editor prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("wedrive_launcher", 0).edit().putBoolean("SharedPreMask", true);
        // A negative recordingType leaves the key unset.
        if (recordingType >= 0) {
            prefs.putInt("recordingtype", recordingType);
        }
        prefs.commit();
        activity = LauncherTestSupport.launch().get();
        // This is the listener the launched activity registered; all simulated head-unit input
        // goes through it.
        car = WLMuManager.getInstance(activity).getListener();
    }

    /** The head unit sends a command; extData holds the key/value pairs. */
    private void send(String method, Object... extData) throws Exception {
        // Arguments alternate key and value: send("onHuChannel", "pressDownKey", "6") gives
        // extData {"pressDownKey":"6"}, and an odd count throws ArrayIndexOutOfBoundsException.
        JSONObject ext = new JSONObject();
        for (int i = 0; i < extData.length; i += 2) {
            ext.put((String) extData[i], extData[i + 1]);
        }
        // Logs are cleared first, so later log checks only see what this command produced.
        ShadowLog.clear();
        car.onDataReceive(new JSONObject().put("command", new JSONObject().put("method", method).put("extData", ext)).toString());
        // Runs the work the command posted to the main thread before the caller asserts.
        idleMainLooper();
    }

    private void press(Object key) throws Exception {
        // Toasts are reset so that getLatestToast reflects only this key; the key is sent as a
        // string, so 6 becomes "6".
        ShadowToast.reset();
        send("onHuChannel", "pressDownKey", String.valueOf(key));
    }

    private static boolean sent(String fragment) {
        // A plain substring match over the printed list of messages the app sent to the car.
        return LauncherTestSupport.sentToCar().toString().contains(fragment);
    }

    private static String channel(int channel) {
        // For example, channel(6) gives "onMuChannel","extData":{"channel":6}, the fragment of a
        // channel report.
        return "\"onMuChannel\",\"extData\":{\"channel\":" + channel + "}";
    }

    /** Drive limit as the home page (not on top) and My trip (on top) show it. */
    private void assertLimitShown(boolean shown) {
        // Page 0 is the home page, which stays in the page list while another page is on top.
        View home = activity.getPages().get(0).getView();
        View trip = activity.getCurrentPageObj().getView();
        // Both visibility checks require My trip, position 102, to be the current page.
        assertEquals(102, activity.getCurrentPagePosition());
        assertEquals(shown, home.findViewById(R.id.tv_map_drive_limit).getVisibility() == View.VISIBLE);
        // On My trip the limit shows as fv_right being disabled, not as a visible label.
        assertEquals(shown, !trip.findViewById(R.id.fv_right).isEnabled());
    }

    @After
    public void clearCarAudioState() {
        // Reverse-camera state lives in a singleton that outlives the activity, so it is reset
        // after each test.
        AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER.setIsRvcState(false);
    }

    @Test
    public void connectStartsMirroringAndDisconnectUndoesIt() throws Exception {
        // Stores recording type 1; the test expects carRecording after connecting and
        // phoneRecording after disconnecting.
        start(1);
        activity.showPage(-1, 102, null, false, null, null);
        ShadowLog.clear();

        // State 2 with "30" is the connect case: the codec is asked for 30 fps, mirroring starts,
        // channel 1 is reported and a wake lock is held.
        car.onStateChanged(2, "30");
        idleMainLooper();
        String codec = ShadowLog.getLogsForTag("WLCodecController").toString();
        assertTrue(codec, codec.contains("setVideoFPS 30") && codec.contains("start mode=2 fps=30"));
        assertTrue(Configs.isConnectCar && Configs.isVideoRecord);
        assertTrue(LauncherTestSupport.sentToCar().toString(), sent(channel(1)));
        assertEquals(AppUtils.RecordType.carRecording, Configs.recordingType);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The most recent broadcast must carry the link state as true.
        assertTrue(broadcasts.get(broadcasts.size() - 1).getStringExtra("com.wedrive.extra.COMMAND_DATA")
                .contains("\"adjustLinkState\",\"extData\":{\"linkState\":true}"));
        send("onDriveRegulation", "driveRegulationState", 1);
        assertLimitShown(true);

        // State 7 undoes each part: the flags and the drive limit are cleared, the codec is
        // stopped and the wake lock is released.
        car.onStateChanged(7, null);
        idleMainLooper();
        assertFalse(Configs.isConnectCar || Configs.isVideoRecord || Configs.IS_LIMIT);
        assertTrue(ShadowLog.getLogsForTag("WLCodecController").toString().contains("stop"));
        assertEquals(AppUtils.RecordType.phoneRecording, Configs.recordingType);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertLimitShown(false);
    }

    @Test
    public void headUnitKeySwitchesPageAndAnswersChannel() throws Exception {
        start(-1);
        // Key 6 opens page 5 and is answered with channel 6.
        press(6);
        assertEquals(5, activity.getCurrentPagePosition());
        assertTrue(sent(channel(6)));

        // rvcState 1 blocks keys: key 1 is answered with a toast, the page stays at 5 and channel
        // 1 is not sent.
        send("onHuRVCState", "rvcState", 1);
        press(1);
        assertEquals(activity.getString(R.string.welink_mix_rvc_str), ShadowToast.getTextOfLatestToast());
        assertEquals(5, activity.getCurrentPagePosition());
        assertFalse(sent(channel(1)));

        // rvcState 2 lifts the block, so the same key reaches page 1.
        send("onHuRVCState", "rvcState", 2);
        press(1);
        assertEquals(1, activity.getCurrentPagePosition());
        assertTrue(sent(channel(1)));
    }

    @Test
    public void carBackKeyLeavesEachPageForHome() throws Exception {
        start(-1);
        car.onStateChanged(2, "30");
        press(6);
        // Pages 5, 102 and 10014 are shown in turn, and hardware key state 100 must bring each one
        // back to position 1.
        for (int page : new int[]{5, 102, 10014}) {
            activity.showPage(page);
            send("onHuHardwareKey", "keyState", 100);
            assertEquals(1, activity.getCurrentPagePosition());
        }
        // With the home page on top, a right D-pad key from the head unit moves its map to screen
        // index 1.
        activity.dispatchKeyEventFromHu(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(1, ((MapPage) activity.getCurrentPageObj().getPage()).getScreenIndex());
    }

    @Test
    public void keyGuardsBlockWithTheirToasts() throws Exception {
        start(-1);
        // With these static flags off, keys 3 and 5 answer with a removal toast instead of acting.
        GlobalConfig.phoneSupport = false;
        GlobalConfig.wxSupport = false;
        press(3);
        assertEquals(activity.getString(R.string.toast_function_removal_phone_prompt), ShadowToast.getTextOfLatestToast());
        press(5);
        assertEquals(activity.getString(R.string.toast_function_removal_message_prompt), ShadowToast.getTextOfLatestToast());
        // While local voice is active (state 1) key 6 is blocked; local voice is ended before the
        // Bluetooth call check.
        send("onHuLocalVRState", "localVRState", 1);
        press(6);
        assertEquals(activity.getString(R.string.welink_mix_local_vr_str), ShadowToast.getTextOfLatestToast());
        send("onHuLocalVRState", "localVRState", 2);
        send("onHuBTPhone", "btPhoneState", 1);
        // A Bluetooth call on the head unit blocks key 4, and none of the blocked keys moved the
        // page off 1.
        press(4);
        assertEquals(activity.getString(R.string.welink_mix_telphone_str), ShadowToast.getTextOfLatestToast());
        assertEquals(1, activity.getCurrentPagePosition());

        // Before the disclaimer is accepted a key is only answered with the home channel.
        Configs.isHideDisclaimer = false;
        press(6);
        assertTrue(sent(channel(1)));
        assertEquals(1, activity.getCurrentPagePosition());
        Configs.isHideDisclaimer = true;
        // A key that is not a number is dropped.
        press("six");
        // Neither a message nor a toast appears: the non-numeric key is ignored altogether.
        assertTrue(LauncherTestSupport.sentToCar().isEmpty());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void driveRegulationReachesEveryPage() throws Exception {
        start(-1);
        activity.showPage(-1, 102, null, false, null, null);
        // State 1 sets IS_LIMIT and state 2 clears it, and both pages must follow each change.
        send("onDriveRegulation", "driveRegulationState", 1);
        assertTrue(Configs.IS_LIMIT);
        assertLimitShown(true);
        send("onDriveRegulation", "driveRegulationState", 2);
        assertFalse(Configs.IS_LIMIT);
        assertLimitShown(false);
    }

    @Test
    public void audioAndBlockingStatesFromHeadUnit() throws Exception {
        start(-1);
        AudioStateManager audio = AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER;
        // Mute state 1 and power state 2 set isOnExitAudio; onResumeAudio and ACC state 1 clear
        // it.
        send("onHuMuteState", "huMuteState", 1);
        assertTrue(Configs.isOnExitAudio);
        send("onResumeAudio");
        assertFalse(Configs.isOnExitAudio);
        send("onHuPowerState", "powerState", 2);
        assertTrue(Configs.isOnExitAudio);
        send("onHuACCState", "accState", 1);
        assertFalse(Configs.isOnExitAudio);

        // Reverse camera and local voice both block audio until both have ended.
        send("onHuRVCState", "rvcState", 1);
        send("onHuLocalVRState", "localVRState", 1);
        // The reverse camera has ended but local voice is still on, so PCM stays blocked.
        send("onHuRVCState", "rvcState", 2);
        assertTrue(audio.isPcmBlocked(1));
        send("onControlMobileAudio", "audioState", 3);
        // A play request while audio is blocked is answered with playState 2; after the block
        // ends, the same request gets playState 1.
        assertTrue(sent("\"onMusicPlaySuccess\",\"extData\":{\"playState\":2}"));
        send("onHuLocalVRState", "localVRState", 2);
        assertFalse(audio.isPcmBlocked(1));
        send("onControlMobileAudio", "audioState", 3);
        assertTrue(sent("\"onMusicPlaySuccess\",\"extData\":{\"playState\":1}"));
    }

    @Test
    public void headUnitSettingsAndChecks() throws Exception {
        start(-1);
        send("onNaviDayMode", "dayMode", 2);
        assertEquals(2, Configs.dayNightMode);
        // controlState 2 switches the locale to English, and 1 switches it back to Simplified
        // Chinese.
        send("onControlEnAndCh", "controlState", 2);
        assertEquals(Locale.ENGLISH, activity.getResources().getConfiguration().locale);
        send("onControlEnAndCh", "controlState", 1);
        assertEquals(Locale.SIMPLIFIED_CHINESE, activity.getResources().getConfiguration().locale);
        // The link state is stored under isLink in the launcher preferences.
        send("ToMuLinkStateMsg", "state", true);
        assertTrue(activity.getSharedPreferences("wedrive_launcher", 0).getBoolean("isLink", false));
        // Record permission 1 sets the car microphone flag and 2 clears it.
        send("onRecordPermission", "state", 1);
        assertTrue(Configs.isCarMicOpen);
        send("onRecordPermission", "state", 2);
        assertFalse(Configs.isCarMicOpen);

        // The car's location file is acknowledged only when its size matches.
        File file = new File(activity.getCacheDir(), "gps.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[10]);
        out.close();
        // The file holds 10 bytes, so a stated size of 9 gets isDelete false and a size of 10 gets
        // isDelete true.
        send("onLocationFile", "filePath", file.getPath(), "fileSize", 9);
        assertTrue(sent("\"isDelete\":\"false\""));
        send("onLocationFile", "filePath", file.getPath(), "fileSize", 10);
        assertTrue(sent("\"isDelete\":\"true\""));
    }

    @Test
    public void commandSendBroadcastSwitchesPageAndScreen() throws Exception {
        start(-1);
        activity.showPage(-1, 5, null, false, null, null);
        // Voice result index 65 arrives by broadcast and brings page 5 back to home, position 1.
        activity.sendBroadcast(discern(65));
        idleMainLooper();
        assertEquals(1, activity.getCurrentPagePosition());

        MapPage home = (MapPage) activity.getCurrentPageObj().getPage();
        // Home starts on screen 1 so that index 4 can be seen moving it to screen 0, which is
        // reported as channel 2.
        home.snapToScreen(1);
        ShadowLog.clear();
        activity.sendBroadcast(discern(4));
        idleMainLooper();
        assertEquals(0, home.getScreenIndex());
        assertTrue(sent(channel(2)));
    }

    private static Intent discern(int index) throws Exception {
        // Builds the broadcast an Aitalk voice result uses: moduleName Aitalk and an
        // onDiscernResult command with the given index.
        JSONObject command = new JSONObject().put("method", "onDiscernResult")
                .put("extData", new JSONObject().put("index", index));
        return new Intent("com.wedrive.action.COMMAND_SEND").putExtra("com.wedrive.extra.COMMAND_DATA",
                new JSONObject().put("moduleName", "Aitalk").put("command", command).toString());
    }
}
