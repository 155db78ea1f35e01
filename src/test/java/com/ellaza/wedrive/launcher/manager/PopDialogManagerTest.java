/*
 * Launches MainActivity with a saved destination and no network, then checks that the dialogs
 * queued at start-up stay hidden while the first-run guide is up and afterwards appear one after
 * another. Car events go in through the WLMuManager listener, and key commands page the guide
 * away. Each dialog's button is clicked, with the main looper idled between steps because the next
 * queued dialog is posted rather than shown inside the click. The `showing` helper identifies the
 * current dialog by its title text.
 */
package com.ellaza.wedrive.launcher.manager;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.ellaza.wedrive.launcher.Configs;
import com.ellaza.wedrive.launcher.LauncherTestSupport;
import com.ellaza.wedrive.launcher.MainActivity;
import com.ellaza.wedrive.launcher.view.aitalkpage.model.Poi;
import com.ellaza.wedrive.launcher.view.navi.controler.OutCallNaviManager;
import com.google.gson.Gson;
import com.saic.android.launcher.R;
import com.wedrive.android.welink.muapi.WLMuHelperListener;
import com.wedrive.android.welink.muapi.WLMuManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** MainActivity's queued dialogs: one at a time, after the guide, each button calling its listener. */
@RunWith(RobolectricTestRunner.class)
public class PopDialogManagerTest {

    @Test
    public void queuedDialogsWaitForGuideThenShowOneAtATime() {
        // a previous run left a destination to continue, and the phone is offline: the first resume
        // queues 2 (offline) and 45 (continue navigation) under the first-run guide
        Context app = RuntimeEnvironment.getApplication();
        // The destination must be saved before launch so that the first resume finds something to
        // continue.
        app.getSharedPreferences("out_call_navi", Context.MODE_PRIVATE).edit()
                .putString("last_history_des", new Gson().toJson(new Poi("人民广场", "上海", 31.23, 121.47))).commit();
        // A null active network makes the launcher see the phone as offline when it starts.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = LauncherTestSupport.launch().get();
        WLMuHelperListener car = WLMuManager.getInstance(activity).getListener();
        PopDialogManager dialogs = PopDialogManager.getInstance(activity);
        assertTrue(Configs.isShowGuide);
        // Car state 41 arrives while the guide flag is still set, so anything it queues must wait
        // behind the guide.
        car.onStateChanged(41, null);
        idleMainLooper();
        assertFalse("nothing over the guide", dialogs.isShowing());

        // the car's keys page through the guide; its end shows the first queued dialog
        for (int i = 0; i < 5 && Configs.isShowGuide; i++) {
            // The loop is capped at five presses, so a guide that never closes fails the assertion
            // below instead of looping; each press is idled so its page change runs.
            car.onDataReceive("{\"command\":{\"method\":\"onHuChannel\",\"extData\":{\"pressDownKey\":\"1\"}}}");
            idleMainLooper();
        }
        assertFalse(Configs.isShowGuide);
        Dialog offline = showing(activity, R.string.pop_offline_title);
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // OK dismisses at once, but the next dialog is only shown once the looper runs, which is
        // why the check comes before idling.
        offline.findViewById(R.id.btn_pop_ok).performClick();
        assertFalse(dialogs.DialogIsShowing());
        idleMainLooper();
        Dialog continueNavi = showing(activity, R.string.pop_continue_navi_title);
        assertNotNull(OutCallNaviManager.getLastHistoryDes());
        continueNavi.findViewById(R.id.btn_pop_cancel).performClick();
        assertNull("cancel calls the listener that drops the destination", OutCallNaviManager.getLastHistoryDes());

        idleMainLooper();
        // A third dialog follows the two start-up ones, so the total counted at the end is 3 and
        // nothing is left showing.
        Dialog carNotice = showing(activity, R.string.pop_hu_notice_title);
        carNotice.findViewById(R.id.btn_pop_ok).performClick();
        idleMainLooper();
        assertFalse(dialogs.isShowing());
        assertEquals(3, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Takes the most recently created dialog, asserts that it is visible and that its title
     * matches titleRes, and returns it so the caller can click its buttons.
     */
    private static Dialog showing(MainActivity activity, int titleRes) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(titleRes),
                ((TextView) dialog.findViewById(R.id.tv_pop_title)).getText().toString());
        return dialog;
    }
}
