/*
 * Drives MainActivity through a car connection, pause, resume and destroy, and reads the window's
 * screenBrightness and the system screen-off timeout to see what the activity changes and puts
 * back. The first test seeds brightness 200 and a 30000 ms timeout, then checks the dimming while
 * in front, the restore on pause in manual and automatic modes, the preference that turns dimming
 * off, and that destroying the activity restores the timeout and releases the wake lock. The
 * second test denies the WRITE_SETTINGS app op and expects the timeout untouched.
 */
package com.ellaza.wedrive.launcher;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;
import android.view.WindowManager;

import com.ellaza.wedrive.launcher.manager.MyPreferenceManager;
import com.wedrive.android.welink.muapi.WLMuManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;


import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** While the car is connected the phone's own screen is dimmed and kept on. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityBrightnessTest {

    /**
     * Level 1 of the 0 to 255 settings scale, expressed as the 0 to 1 fraction the window
     * attributes use.
     */
    private static final float DARKEST = 1 / 255f;

    @Test
    public void connectedScreenIsDimmedWhileInFrontAndKeptOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        // the app may modify system settings (WRITE_SETTINGS: allowed by default here)
        ActivityController<MainActivity> controller = LauncherTestSupport.launch();
        MainActivity activity = controller.get();

        // The state change these tests use as the car connecting, sent straight to the listener
        // MainActivity registered.
        WLMuManager.getInstance(activity).getListener().onStateChanged(2, "30");
        idleMainLooper();
        // Integer.MAX_VALUE keeps the screen from turning off on its own while connected.
        assertEquals(Integer.MAX_VALUE, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());

        controller.pause().resume();
        idleMainLooper();
        assertEquals(DARKEST, brightness(activity), 0.0001f);
        controller.pause();
        // 200 / 255f is the seeded level on the window's scale, about 0.784.
        assertEquals("the saved level back", 200 / 255f, brightness(activity), 0.0001f);

        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        controller.resume();
        idleMainLooper();
        assertEquals(DARKEST, brightness(activity), 0.0001f);
        controller.pause();
        // In automatic mode pause clears the override to BRIGHTNESS_OVERRIDE_NONE instead of
        // restoring a level.
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, brightness(activity), 0f);

        MyPreferenceManager.getInstance(activity).commitBoolean(MyPreferenceManager.KEY_BRIGHTNESS_SHOW, false);
        controller.resume();
        idleMainLooper();
        assertEquals("setting off: not dimmed", WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE,
                brightness(activity), 0f);

        // Destroying MainActivity calls System.exit, which exitRefused blocks and reports as true,
        // so the restore checks below still run.
        assertTrue(LauncherTestSupport.exitRefused(() -> controller.pause().stop().destroy()));
        assertEquals(30000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        assertFalse(wakeLock.isHeld());
    }

    @Test
    public void withoutWriteSettingsTheTimeoutIsLeftAlone() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        // the user has not allowed the app to modify system settings
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        MainActivity activity = LauncherTestSupport.launch().get();
        // Same connection as above; with the app op errored the seeded 30000 must stay.
        WLMuManager.getInstance(activity).getListener().onStateChanged(2, "30");
        idleMainLooper();
        assertEquals(30000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
    }

    private static float brightness(MainActivity activity) {
        return activity.getWindow().getAttributes().screenBrightness;
    }
}
