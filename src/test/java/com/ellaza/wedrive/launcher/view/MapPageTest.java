/*
 * Robolectric tests that launch MainActivity and check the home page, which is page position 1
 * after launch. The first-run guide overlays are tapped through until the done flag is stored, and
 * data pushed through sendToPage is checked against the page's own views. Back opens an exit
 * dialog whose OK button finishes the activity. Each test launches its own activity through
 * LauncherTestSupport and runs queued main-looper work by hand with idleMainLooper before
 * asserting.
 */
package com.ellaza.wedrive.launcher.view;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaza.wedrive.launcher.Configs;
import com.ellaza.wedrive.launcher.GlobalConfig;
import com.ellaza.wedrive.launcher.LauncherTestSupport;
import com.ellaza.wedrive.launcher.MainActivity;
import com.ellaza.wedrive.launcher.manager.MyPreferenceManager;
import com.ellaza.wedrive.launcher.model.WeatherInfo;
import com.saic.android.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** The home page: its traffic board, the first-run guide and the exit dialog on Back. */
@RunWith(RobolectricTestRunner.class)
public class MapPageTest {

    /** The guide overlay on top of the main container: the clickable child the activity added. */
    private static View guide(MainActivity activity) {
        // The guide is recognised only by having a click listener, so any other clickable child of
        // main_container would be taken for it.
        ViewGroup main = (ViewGroup) activity.findViewById(R.id.main_container);
        // Scans from the last child down, so the topmost clickable overlay is the one returned.
        for (int i = main.getChildCount() - 1; i >= 0; i--) {
            if (main.getChildAt(i).hasOnClickListeners()) {
                return main.getChildAt(i);
            }
        }
        // Null means no overlay is left, which the test uses to assert that the guide is gone.
        return null;
    }

    @Test
    public void launchShowsBoardWithWhatActivitySendsAndGuideRunsOnce() throws Exception {
        MainActivity activity = LauncherTestSupport.launch().get();
        assertEquals(1, activity.getCurrentPagePosition());
        View page = activity.getCurrentPageObj().getView();

        // The first-run guide: three overlays, each tap shows the next, the last stores SharedPreMask.
        assertTrue(Configs.isShowGuide);
        // Before each of the three taps the preference is still false, so only the last tap may
        // store it.
        for (int i = 0; i < 3; i++) {
            assertFalse(MyPreferenceManager.getInstance(activity).getBoolean("SharedPreMask", false));
            guide(activity).performClick();
            // Runs the work the tap queued before the next overlay is looked up.
            idleMainLooper();
        }
        assertFalse(Configs.isShowGuide);
        assertNull(guide(activity));
        assertTrue(MyPreferenceManager.getInstance(activity).getBoolean("SharedPreMask", false));
        // A second request to show the guide after the preference is set must add no overlay.
        activity.showGuideImage();
        assertNull("the guide runs once", guide(activity));

        // What MainActivity sends to page 1: screen switch, limit number, weather, traffic image.
        activity.sendToPage(1, 18, 1);
        assertEquals(View.VISIBLE, page.findViewById(R.id.map_screen_traffic).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.map_screen_navi).getVisibility());
        activity.sendToPage(1, 2, "3号");
        assertTrue(((TextView) page.findViewById(R.id.tv_map_limit)).getText().toString().contains("3号"));
        WeatherInfo wi = new WeatherInfo();
        wi.setLocation("上海");
        wi.setWeatherIcon("晴");
        wi.setTemperature("26");
        activity.sendToPage(1, 1, wi);
        assertEquals("上海今天晴，当前气温26度。", ((TextView) page.findViewById(R.id.tv_map_weather)).getText().toString());
        activity.sendToPage(1, 10, GlobalConfig.apiHost("https://staticmap.example")
                + "/client/staticmap02/drive?center=121.47,31.23&flag=5&direction=N&speed=36&ak=YOUR_TMC_API_KEY");
        ImageView traffic = (ImageView) page.findViewById(R.id.iv_map_traffic);
        // The traffic image arrives asynchronously. The loop polls up to 50 times, 100 ms apart
        // (about 5 s), and idles the looper after each sleep so a result handed to the main thread
        // gets applied. It stops as soon as a bitmap is set.
        for (int i = 0; i < 50 && !(traffic.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(100);
            idleMainLooper();
        }
        assertTrue(traffic.getDrawable() instanceof BitmapDrawable);
        assertEquals(320, ((BitmapDrawable) traffic.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void backOnHomeOpensExitDialogAndOkFinishes() {
        MainActivity activity = LauncherTestSupport.launch().get();
        // Only the down event is sent, so the dialog must open on ACTION_DOWN alone.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.app_exit_tips),
                ((TextView) dialog.findViewById(R.id.tv_pop_title)).getText().toString());
        // Showing the dialog alone must not finish the activity; only OK does.
        assertFalse(activity.isFinishing());
        dialog.findViewById(R.id.btn_pop_ok).performClick();
        idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
