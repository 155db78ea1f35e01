/*
 * Robolectric tests for the More page, position 5, driven the way the head unit drives it. JSON
 * commands are fed straight into the WLMuManager listener, and key presses arrive as onHuChannel
 * commands that carry pressDownKey. Tiles are read back from the GridView adapter as MoreAppBean
 * view positions and image ids, and taps go through performItemClick. Each test first taps through
 * the first-run guide. The tests then check the tile lists, the driving-limit icon, the recorder
 * tile that state 38 brings, the all-apps dialog holding keys, and the way back to the home page.
 */
package com.ellaza.wedrive.launcher.view;

import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.GridView;

import com.ellaza.wedrive.launcher.Configs;
import com.ellaza.wedrive.launcher.GlobalConfig;
import com.ellaza.wedrive.launcher.LauncherTestSupport;
import com.ellaza.wedrive.launcher.MainActivity;
import com.ellaza.wedrive.launcher.util.CarDeviceSNUtil;
import com.ellaza.wedrive.launcher.util.OutRecordingManager;
import com.ellaza.wedrive.launcher.view.morepage.bean.MoreAppBean;
import com.saic.android.launcher.R;
import com.wedrive.android.welink.muapi.WLMuManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** The More page, opened by head-unit key 6. */
@RunWith(RobolectricTestRunner.class)
public class MorePageTest {

    /** Launches and taps through the first-run guide, which would otherwise take the key presses. */
    private static MainActivity launchPastGuide() {
        MainActivity activity = LauncherTestSupport.launch().get();
        ViewGroup main = (ViewGroup) activity.findViewById(R.id.main_container);
        // Each pass taps the topmost clickable child once and idles; the loop ends only when the
        // activity turns Configs.isShowGuide off.
        while (Configs.isShowGuide) {
            for (int i = main.getChildCount() - 1; i >= 0; i--) {
                if (main.getChildAt(i).hasOnClickListeners()) {
                    main.getChildAt(i).performClick();
                    break;
                }
            }
            idleMainLooper();
        }
        return activity;
    }

    /** A head-unit message, as the car sends it. */
    private static void fromCar(MainActivity activity, String method, String extData) {
        // extData is pasted in unquoted, so callers must pass JSON object text, e.g.
        // {"driveRegulationState":1}.
        WLMuManager.getInstance(activity).getListener().onDataReceive(
                "{\"command\":{\"method\":\"" + method + "\",\"extData\":" + extData + "}}");
        idleMainLooper();
    }

    private static void pressKey(MainActivity activity, int key) {
        // The key goes in as a string, so key 6 gives {"pressDownKey":"6"}.
        fromCar(activity, "onHuChannel", "{\"pressDownKey\":\"" + key + "\"}");
    }

    private static List<Integer> tiles(GridView grid) {
        List<Integer> positions = new ArrayList<Integer>();
        // Positions are kept in adapter order, so the assertions also check tile order.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            positions.add(((MoreAppBean) grid.getAdapter().getItem(i)).getViewPosition());
        }
        return positions;
    }

    private static void clickTile(GridView grid, int position) {
        // Builds a fresh view with no convertView and passes the position as the item id too.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idleMainLooper();
    }

    private static boolean aroundOpened() {
        // Opening the around tile is seen only through its statistics log line. The log is not
        // cleared here, so once this turns true it stays true, and the false check must come
        // before the successful click.
        return ShadowLog.getLogsForTag("MapbarMobStat").toString().contains("Dynamic_Nearby");
    }

    @Test
    public void key6OpensMoreWithLimitAndRecorderAndBackReturns() {
        MainActivity activity = launchPastGuide();
        // Set after launch but before key 6 builds the page, so More gets the non-full-screen tile
        // set.
        GlobalConfig.fullScreenSupport = false;
        pressKey(activity, 6);
        assertEquals(5, activity.getCurrentPagePosition());
        // Opening More must also tell the car channel 6.
        assertTrue(LauncherTestSupport.sentToCar().toString().contains("\"channel\":6"));
        GridView grid = (GridView) activity.getCurrentPageObj().getView().findViewById(R.id.grid_view_app);
        assertEquals("around, rescue, news", "[10002, 10007, 10001]", tiles(grid).toString());

        // Driving limit from the car: the around tile turns gray and no longer opens.
        fromCar(activity, "onDriveRegulation", "{\"driveRegulationState\":1}");
        // State 1 swaps tile 0 to its gray icon and blocks the click; state 2 restores both.
        assertEquals(R.drawable.more_icon_around_gray, ((MoreAppBean) grid.getAdapter().getItem(0)).getImageId());
        clickTile(grid, 0);
        assertFalse(aroundOpened());
        fromCar(activity, "onDriveRegulation", "{\"driveRegulationState\":2}");
        assertEquals(R.drawable.more_icon_around, ((MoreAppBean) grid.getAdapter().getItem(0)).getImageId());
        clickTile(grid, 0);
        assertTrue(aroundOpened());

        // The car reports its SN (state 38): code 64 adds the recorder tile after news; no SN removes it.
        WLMuManager.getInstance(activity).getListener().onStateChanged(38, null);
        idleMainLooper();
        assertEquals("[10002, 10007, 10001, 10100]", tiles(grid).toString());
        // With the saved SN emptied, message code 64 with false must drop the recorder tile again.
        CarDeviceSNUtil.saveSN(activity, "");
        activity.sendToPage(5, 64, false);
        assertEquals("[10002, 10007, 10001]", tiles(grid).toString());

        // Settings over this page: a limit closes Settings, and More shows the around tile gray.
        OutRecordingManager.goToSettingPage(activity, 0, 10014);
        idleMainLooper();
        fromCar(activity, "onDriveRegulation", "{\"driveRegulationState\":1}");
        assertEquals(5, activity.getCurrentPagePosition());
        assertEquals(R.drawable.more_icon_around_gray, ((MoreAppBean) grid.getAdapter().getItem(0)).getImageId());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idleMainLooper();
        // Back from More returns to the home page.
        assertEquals(1, activity.getCurrentPagePosition());
    }

    @Test
    public void fullScreenBuildListsAppsAndAllAppsDialogHoldsKeys() {
        MainActivity activity = launchPastGuide();
        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        // Installing the package in the shadow package manager makes its tile come first.
        shadowOf(activity.getPackageManager()).installPackage(baidu);
        pressKey(activity, 6);
        GridView grid = (GridView) activity.getCurrentPageObj().getView().findViewById(R.id.grid_view_app);
        assertEquals(10, grid.getAdapter().getCount());
        MoreAppBean first = (MoreAppBean) grid.getAdapter().getItem(0);
        assertEquals("com.baidu.BaiduMap", first.getPackageName());

        // A limit must not touch the first app's icon: there is no around tile in this build.
        fromCar(activity, "onDriveRegulation", "{\"driveRegulationState\":1}");
        // The limit leaves this icon as it is, since tile 0 here is an app and not the around
        // tile.
        assertEquals(R.drawable.more_icon_baidu, first.getImageId());

        // An app that is not installed is not started.
        clickTile(grid, 1);
        // Tile 1's app is not installed, so a toast shows instead of a start.
        assertEquals(activity.getString(R.string.pages_app_not_installed), ShadowToast.getTextOfLatestToast());

        // The last tile opens the all-apps dialog; while it shows, key presses switch no page.
        clickTile(grid, 9);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // While the dialog shows, key 1 keeps position 5; after it is dismissed, the same key
        // switches to page 1.
        pressKey(activity, 1);
        assertEquals(5, activity.getCurrentPagePosition());
        ShadowDialog.getLatestDialog().dismiss();
        idleMainLooper();
        pressKey(activity, 1);
        assertEquals(1, activity.getCurrentPagePosition());
    }
}
