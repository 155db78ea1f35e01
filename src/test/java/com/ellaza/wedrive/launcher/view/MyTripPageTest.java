/*
 * Robolectric tests for the My trip page, position 102, opened through OutCallNaviManager as
 * outside callers open it. shown() joins the visible sub-views with the left title, so one string
 * checks both which sub-view is up and its title. The tests check that a driving limit set before
 * opening applies on appear. They also check switching among main, history and favorites, and the
 * order Back takes: spinner first, then sub-view, then out to the home page.
 */
package com.ellaza.wedrive.launcher.view;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ellaza.wedrive.launcher.LauncherTestSupport;
import com.ellaza.wedrive.launcher.MainActivity;
import com.ellaza.wedrive.launcher.view.navi.controler.OutCallNaviManager;
import com.saic.android.launcher.R;
import com.wedrive.android.welink.muapi.WLMuManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** My trip: opened as the voice command opens it, its three sub-views and the order Back takes. */
@RunWith(RobolectricTestRunner.class)
public class MyTripPageTest {

    private static void back(MainActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idleMainLooper();
    }

    private static void driveLimit(MainActivity activity, int state) {
        // The same command JSON the car sends: state 1 limits driving, state 2 lifts the limit.
        WLMuManager.getInstance(activity).getListener().onDataReceive(
                "{\"command\":{\"method\":\"onDriveRegulation\",\"extData\":{\"driveRegulationState\":" + state + "}}}");
        idleMainLooper();
    }

    private static String shown(View page) {
        String s = "";
        // Each visible sub-view adds its name, so two visible at once give e.g. "mainhistory" and
        // fail every comparison.
        if (page.findViewById(R.id.mytrip_main_view).getVisibility() == View.VISIBLE) s += "main";
        if (page.findViewById(R.id.mytrip_hisdest_view).getVisibility() == View.VISIBLE) s += "history";
        if (page.findViewById(R.id.mytrip_favorite_view).getVisibility() == View.VISIBLE) s += "favorites";
        return s + "/" + ((TextView) page.findViewById(R.id.tv_left_title)).getText();
    }

    @Test
    public void opensOnMainSwitchesSubViewsBackInOrderAndAppliesLimitOnAppear() {
        MainActivity activity = LauncherTestSupport.launch().get();
        // The limit comes before the page opens, so the page must pick up the current state when
        // it appears.
        driveLimit(activity, 1); // the car limits driving while the home page shows
        OutCallNaviManager.openMyTripPage(activity);
        idleMainLooper();
        assertEquals(102, activity.getCurrentPagePosition());
        View page = activity.getCurrentPageObj().getView();
        assertEquals("main/" + activity.getString(R.string.my_trip), shown(page));
        // No home address stored: under limit the go-home entry is covered and editing is off.
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_home_limit).getVisibility());
        assertFalse(page.findViewById(R.id.ll_home_route_edit).isEnabled());
        // Lifting the limit must uncover the go-home entry and enable editing at once.
        driveLimit(activity, 2);
        assertEquals(View.GONE, page.findViewById(R.id.layout_home_limit).getVisibility());
        assertTrue(page.findViewById(R.id.ll_home_route_edit).isEnabled());

        // No idle follows, so the switch must be done within the click itself.
        page.findViewById(R.id.ll_history_dest).performClick();
        assertEquals("history/" + activity.getString(R.string.history_address), shown(page));
        // Back from a sub-view returns to main and stays on page 102.
        back(activity);
        assertEquals("main/" + activity.getString(R.string.my_trip), shown(page));
        page.findViewById(R.id.ll_favorite).performClick();
        assertEquals("favorites/" + activity.getString(R.string.navi_favorite_dir), shown(page));
        page.findViewById(R.id.ll_title_left).performClick(); // the title's back button
        assertEquals("main/" + activity.getString(R.string.my_trip), shown(page));
        assertEquals(102, activity.getCurrentPagePosition());
        // Back from main leaves My trip for the home page.
        back(activity);
        assertEquals(1, activity.getCurrentPagePosition());
    }

    @Test
    public void backClosesSpinnerFirstAndEntryFromOutsideLeavesAtOnce() {
        MainActivity activity = LauncherTestSupport.launch().get();
        // Opened straight on history from outside, without passing through main.
        OutCallNaviManager.showDestHistory(activity); // "history destinations" from outside the page
        idleMainLooper();
        MyTripPage trip = (MyTripPage) activity.getCurrentPageObj().getPage();
        View page = trip.getView();
        assertEquals("history/" + activity.getString(R.string.history_address), shown(page));
        trip.showProgressDialog("…");
        // The first Back only hides the progress bar and keeps the page.
        back(activity);
        assertEquals(View.GONE, page.findViewById(R.id.mapPage_progress_bar).getVisibility());
        assertEquals(102, activity.getCurrentPagePosition());
        // Entered from outside, the second Back leaves for the home page at once rather than going
        // to main.
        back(activity);
        assertEquals(1, activity.getCurrentPagePosition());
    }
}
