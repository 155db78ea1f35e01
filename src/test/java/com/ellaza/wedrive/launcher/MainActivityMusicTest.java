/*
 * Exercises MainActivity's music handling through the listener it registers with WLMuManager:
 * connection state changes, JSON commands from the car, the audio-source request and grant
 * exchange, and voice commands delivered by broadcast or onCommandReceive. setUp gives every media
 * source a fixed duration, installs a media-store provider with two local tracks and launches the
 * activity. Assertions read the players' states and the JSON logged as sent to the car. The tests
 * cover QPlay through activity.play, the local player through LocalMusicPlayer and AudioTrackBase,
 * and XiMaPlayer.
 */
package com.ellaza.wedrive.launcher;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.ellaza.wedrive.launcher.manager.LocalMusicPlayer;
import com.ellaza.wedrive.launcher.manager.XiMaPlayer;
import com.ellaza.wedrive.launcher.view.aitalkpage.service.SoundRecordManager;
import com.ellaza.wedrive.launcher.view.qplaypage.QPlayUtil;
import com.tencent.qplayauto.device.QPlayAutoJNI;
import com.wedrive.android.welink.muapi.WLMuHelperListener;
import com.wedrive.android.welink.muapi.WLMuManager;
import com.wedrive.welink.music.MusicConfigs;
import com.wedrive.welink.music.local.AudioTrackBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** Music while the car connects: pause, the car's audio-source grant, its audio requests, voice search. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityMusicTest {

    /**
     * The car's reply to an audio-source request; %d is filled with 1 for a grant and 0 for a
     * refusal.
     */
    private static final String GRANT = "{\"command\":{\"method\":\"onMuSendPcm\",\"extData\":{\"pcmState\":1,\"isSuccess\":%d}}}";
    /**
     * Matched as a substring of the logged JSON the activity sends when it asks the car for the
     * audio source.
     */
    private static final String REQUEST_SOURCE = "\"method\":\"onMuRequestPcm\",\"extData\":{\"pcmState\":1}";

    // The head-unit stand-in grants every audio source request on the next loop; these tests answer
    // first, as a car that answers otherwise would.
    private MainActivity activity;
    /**
     * Calling this listener plays the car's side of the exchange.
     */
    private WLMuHelperListener car;

    @Before
    public void setUp() {
        // Every source reports 200000 ms and no preparation delay, so players can prepare and play
        // without real files.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200000, 0));
        // Registered before launch under MediaStore's authority so the activity's media queries
        // get the LocalTracks rows.
        Robolectric.setupContentProvider(LocalTracks.class, MediaStore.AUTHORITY);
        activity = LauncherTestSupport.launch().get();
        car = WLMuManager.getInstance(activity).getListener();
    }

    @Test
    public void playingQPlayPausesOnConnectResumesOnGrantAndCarAudioRequestsAreAnswered() {
        activity.play(0);
        assertTrue(activity.isPlaying());

        // Connecting pauses QPlay and sends the source request before any grant arrives.
        car.onStateChanged(2, "30");
        assertEquals(QPlayAutoJNI.PLAY_STATE_PAUSE, QPlayAutoJNI.GetPlayState());
        assertTrue(LauncherTestSupport.sentToCar().toString().contains(REQUEST_SOURCE));

        // The idle runs the resume the grant posts to the main thread.
        car.onDataReceive(String.format(GRANT, 1));
        idleMainLooper();
        assertTrue(activity.isPlaying());

        // With nothing blocking playback, audioState 2 is answered with playState 1; after the
        // rvcState 1 notice, audioState 3 is answered with playState 2.
        car.onDataReceive("{\"command\":{\"method\":\"onControlMobileAudio\",\"extData\":{\"audioState\":2}}}");
        assertTrue(lastSent().contains("\"method\":\"onMusicPlaySuccess\",\"extData\":{\"playState\":1}"));
        // the reverse camera is on: music can't play
        car.onDataReceive("{\"command\":{\"method\":\"onHuRVCState\",\"extData\":{\"rvcState\":1}}}");
        car.onDataReceive("{\"command\":{\"method\":\"onControlMobileAudio\",\"extData\":{\"audioState\":3}}}");
        assertTrue(lastSent().contains("\"method\":\"onMusicPlaySuccess\",\"extData\":{\"playState\":2}"));
    }

    @Test
    public void localTrackStaysPausedOnRefusalAndXiMaResumesOnGrant() {
        LocalMusicPlayer.getInstance(activity).play(LocalMusicPlayer.CMD_PLAY);
        assertTrue(AudioTrackBase.instance(activity).isPlaying());
        car.onStateChanged(2, "30");
        assertFalse(AudioTrackBase.instance(activity).isPlaying());
        // A refusal arriving first decides it: the later grant does not restart the local track.
        car.onDataReceive(String.format(GRANT, 0));
        car.onDataReceive(String.format(GRANT, 1));
        idleMainLooper();
        assertFalse("a refused source is not asked again", AudioTrackBase.instance(activity).isPlaying());

        // After this state change the reconnect below pauses XiMa, and a grant resumes XiMa while
        // the local track stays stopped.
        car.onStateChanged(7, null);
        idleMainLooper();
        XiMaPlayer xiMa = XiMaPlayer.getInstance(activity);
        assertTrue(xiMa.play("http://127.0.0.1/xima/1.m4a"));
        car.onStateChanged(2, "30");
        assertFalse(xiMa.isPlaying());
        car.onDataReceive(String.format(GRANT, 1));
        idleMainLooper();
        assertTrue(xiMa.isPlaying());
        assertFalse(AudioTrackBase.instance(activity).isPlaying());
    }

    @Test
    public void carAndVoiceMusicControlsReachThePlayerInUse() {
        activity.play(0);
        // onExitAudio and onResumeAudio stop and restart QPlay, keyState 2 moves the play index to
        // 1, and a voice result with index 68 stops playback.
        car.onDataReceive(command("onExitAudio", "{}"));
        assertFalse(activity.isPlaying());
        car.onDataReceive(command("onResumeAudio", "{}"));
        assertTrue(activity.isPlaying());
        car.onDataReceive(command("onHuHardwareKey", "{\"keyState\":2}"));
        assertEquals(1, QPlayAutoJNI.GetPlayIndex());
        activity.onCommandReceive(command("onDiscernResult", "{\"index\":68}"), false);
        assertFalse(activity.isPlaying());

        // With MusicConfigs.recordMusicPlay at 2, keyState 5 starts the local AudioTrackBase
        // player instead of QPlay.
        MusicConfigs.recordMusicPlay = 2;
        car.onDataReceive(command("onHuHardwareKey", "{\"keyState\":5}"));
        assertTrue(AudioTrackBase.instance(activity).isPlaying());
        // huMuteState 1 pauses the local player and 2 resumes it, while QPlay, stopped earlier by
        // voice, stays stopped.
        car.onDataReceive(command("onHuMuteState", "{\"huMuteState\":1}"));
        assertFalse(AudioTrackBase.instance(activity).isPlaying());
        car.onDataReceive(command("onHuMuteState", "{\"huMuteState\":2}"));
        assertTrue(AudioTrackBase.instance(activity).isPlaying());
        assertFalse("only what the car's grab paused plays again", activity.isPlaying());
    }

    @Test
    public void voiceMuteBeforeQPlayIsBoundNotesThePlayingTrack() throws Exception {
        Field qPlay = MainActivity.class.getDeclaredField("qPlaySerice"); // the service is not bound yet
        qPlay.setAccessible(true);
        qPlay.set(activity, null);
        assertTrue(XiMaPlayer.getInstance(activity).play("http://127.0.0.1/xima/1.m4a"));
        // With the field null and XiMa playing, the startMute broadcast must still set
        // QPlayUtil.isBeforePlaying.
        SoundRecordManager.getSoundRecordManager().sendBroadCast("startMute");
        assertTrue(QPlayUtil.isBeforePlaying);
    }

    private static String command(String method, String extData) {
        // extData is inserted as raw JSON, so callers pass "{}" or an object literal.
        return "{\"command\":{\"method\":\"" + method + "\",\"extData\":" + extData + "}}";
    }

    @Test
    public void voiceMusicSearchOpensLocalPageOnlyForALocalTrack() {
        // Title and singer match a LocalTracks row, so the local page is asked for and channel 4
        // is sent to the car.
        search("稻香", "周杰伦");
        assertEquals("local page 10017 asked", 1, pageRequests(10017));
        assertEquals(0, pageRequests(10016));
        assertTrue(lastSent().contains("\"method\":\"onMuChannel\",\"extData\":{\"channel\":4}"));

        // Same title with a singer not in LocalTracks: the online page is asked for and the
        // current page stays at 1.
        search("稻香", "刘若英");
        assertEquals("online page 10016 asked", 1, pageRequests(10016));
        assertEquals(1, activity.getCurrentPagePosition());
    }

    private void search(String song, String singer) {
        // Clearing first makes pageRequests and lastSent count only this search.
        ShadowLog.clear();
        String data = "{\"moduleName\":\"Aitalk\",\"version\":0,\"command\":{\"method\":\"onDiscernResult\","
                + "\"extData\":{\"index\":23,\"song\":\"" + song + "\",\"singer\":\"" + singer + "\"}}}";
        // Delivered as a broadcast rather than through the car listener; the idle runs the
        // receiver.
        activity.sendBroadcast(new Intent("com.wedrive.action.MUSIC_COMMAND_RESULT")
                .putExtra("com.wedrive.extra.COMMAND_DATA", data));
        idleMainLooper();
    }

    /** Pages 10016/10017 have no page class here: the framework logs each request to show one. */
    private static int pageRequests(int position) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppActivity")) {
            // The trailing comma makes the match exact, so a request for 100160 is not counted as
            // 10016.
            if (item.type == Log.WARN && item.msg.startsWith("no page for position " + position + ",")) {
                count++;
            }
        }
        return count;
    }

    private static String lastSent() {
        List<String> sent = LauncherTestSupport.sentToCar();
        // An empty string keeps contains() checks failing rather than throwing when nothing was
        // sent.
        return sent.isEmpty() ? "" : sent.get(sent.size() - 1);
    }

    /** The phone's local tracks, as the media store lists them. */
    public static class LocalTracks extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The same two rows with only these three columns come back for every query, whatever
            // the projection, selection or sort.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST});
            cursor.addRow(new Object[]{11L, "后来", "刘若英"});
            cursor.addRow(new Object[]{12L, "稻香", "周杰伦"});
            return cursor;
        }

        /**
         * The other operations do nothing; the tests only query.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
