/*
 * Launches MainActivity once and checks the home page and the first exchange with the car:
 * position 1 holds a MapPage, WLMuManager has a listener, and after a connection state change
 * Configs.isConnectCar is set and an onMuChannel message was logged as sent.
 */
package com.ellaza.wedrive.launcher;

import com.ellaza.wedrive.launcher.view.MapPage;
import com.wedrive.android.welink.muapi.WLMuManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launchShowsHomePageAndConnectReachesCar() {
        MainActivity activity = LauncherTestSupport.launch().get();

        assertEquals(1, activity.getCurrentPagePosition());
        assertTrue(activity.getCurrentPageObj().getPage() instanceof MapPage);
        assertNotNull(WLMuManager.getInstance(activity).getListener());

        WLMuManager.getInstance(activity).getListener().onStateChanged(2, "30");
        idleMainLooper();
        assertTrue(Configs.isConnectCar);
        // The logged messages double as the failure text.
        assertTrue(LauncherTestSupport.sentToCar().toString(), LauncherTestSupport.sentToCar().toString().contains("onMuChannel"));
    }
}
