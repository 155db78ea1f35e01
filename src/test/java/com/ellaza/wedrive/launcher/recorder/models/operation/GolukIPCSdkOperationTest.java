/*
 * Checks the launcher's answer to the car's capture-key command, first with the dash cam
 * disconnected and then connected. Commands go in through the WLMuManager listener, and replies
 * are read back with LauncherTestSupport.sentToCar. Spoken text is recovered from INFO logs of the
 * AitalkManager tag. Disconnected, the reply carries captureState 0, and a failure message is both
 * spoken and shown; connected, the reply carries 1 with no speech and no dialog.
 */
package com.ellaza.wedrive.launcher.recorder.models.operation;

import android.app.Dialog;
import android.util.Log;
import android.widget.TextView;

import com.ellaza.wedrive.launcher.LauncherTestSupport;
import com.ellaza.wedrive.launcher.MainActivity;
import com.goluk.ipcsdk.main.GolukIPCSdk;
import com.saic.android.launcher.R;
import com.wedrive.android.welink.muapi.WLMuHelperListener;
import com.wedrive.android.welink.muapi.WLMuManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** The car's capture key (onKeyStateInfo 3) asks the dash cam for a clip and tells the car the result. */
@RunWith(RobolectricTestRunner.class)
public class GolukIPCSdkOperationTest {

    /**
     * The same keyState 3 command is sent for both presses.
     */
    private static final String CAPTURE_KEY = "{\"command\":{\"method\":\"onKeyStateInfo\",\"extData\":{\"keyState\":3}}}";

    @Test
    public void captureKeyReportsStateToCar() {
        MainActivity activity = LauncherTestSupport.launch().get();
        WLMuHelperListener car = WLMuManager.getInstance(activity).getListener();
        String failure = activity.getString(R.string.recorder_dialog_recorder_capture_fail_txt);

        car.onDataReceive(CAPTURE_KEY);
        idleMainLooper();
        assertTrue(lastSent().contains("\"method\":\"onCaptureState\",\"extData\":{\"captureState\":0}"));
        assertTrue(spoken().contains(failure));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(failure, ((TextView) dialog.findViewById(R.id.tv_pop_content)).getText().toString());
        // OK on the failure dialog is the connect action.
        dialog.findViewById(R.id.btn_pop_ok).performClick();
        // "connect" jumps to the recorder page 10100, which has no page class here: the framework logs it
        assertTrue(ShadowLog.getLogsForTag("AppActivity").toString().contains("no page for position 10100"));

        // The logs and the dialog record are cleared after connecting, so the second press is
        // judged only on its own output.
        GolukIPCSdk.getInstance().setConnected(true);
        ShadowLog.clear();
        ShadowDialog.reset();
        car.onDataReceive(CAPTURE_KEY);
        idleMainLooper();
        assertTrue(lastSent().contains("\"method\":\"onCaptureState\",\"extData\":{\"captureState\":1}"));
        // The count after the second press is 1, and that message carries state 1, so the first
        // press's reply is not in this list.
        assertEquals("one answer a key press", 1, LauncherTestSupport.sentToCar().size());
        assertEquals("", spoken());
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static String spoken() {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AitalkManager")) {
            // Only INFO messages beginning with "speak" count, joined with no separators, so an
            // empty result means nothing was spoken.
            if (item.type == Log.INFO && item.msg.startsWith("speak")) {
                sb.append(item.msg);
            }
        }
        return sb.toString();
    }

    private static String lastSent() {
        List<String> sent = LauncherTestSupport.sentToCar();
        // An empty list gives "", so the contains checks fail as assertions rather than throwing.
        return sent.isEmpty() ? "" : sent.get(sent.size() - 1);
    }
}
