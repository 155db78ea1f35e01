/*
 * Tests how the settings page and the launcher's exit exchange an unfinished update download with
 * UpdateService through the "update_service" preferences. A download saved before launch shows up
 * as the settings list's new-version mark only after the main looper runs, and CarUpdateManager
 * then holds its progress. When the activity is destroyed, the launcher writes the download info
 * it holds back into the preferences. If it never asked for that info, the saved URL stays as it
 * was.
 */
package com.ellaza.wedrive.launcher.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.ellaza.wedrive.launcher.LauncherTestSupport;
import com.ellaza.wedrive.launcher.MainActivity;
import com.ellaza.wedrive.launcher.manager.CarUpdateManager;
import com.saic.android.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** The settings page asks UpdateService for its state (what 5); on exit the download goes back (what 1). */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    /**
     * The URL is only stored as a string and must come back unchanged.
     */
    private static final String URL = "http://127.0.0.1/update/hu-2.1.bin";

    @Test
    public void settingsPageGetsRedDotFromServiceAndExitHandsDownloadBack() throws Exception {
        SharedPreferences saved = RuntimeEnvironment.getApplication()
                .getSharedPreferences("update_service", Context.MODE_PRIVATE);
        // a download left unfinished by the last run
        saved.edit().putString("downloadUrl", URL).putString("fileName", "hu-2.1.bin").putLong("progress", 4096)
                .putLong("fileLength", 8192).commit();
        ActivityController<MainActivity> controller = LauncherTestSupport.launch();
        MainActivity activity = controller.get();

        // Page 10014 is opened directly, and the mark is still false until the service's reply is
        // handled on the looper.
        activity.showPage(10014);
        assertFalse(redDot(activity));
        idleMainLooper();
        assertTrue(redDot(activity));
        // The progress of 4096 is the value saved before launch, passed on through the service.
        assertEquals(4096, CarUpdateManager.getInstance(activity).getDownloadInfo().getProgress());

        // The preferences are cleared before exit, so the values checked afterwards can only come
        // from the launcher handing the download back.
        saved.edit().clear().commit();
        // Destroying the activity makes the launcher attempt an exit, which exitRefused must
        // report for this to pass.
        assertTrue(LauncherTestSupport.exitRefused(() -> controller.pause().stop().destroy()));
        idleMainLooper();
        assertEquals(URL, saved.getString("downloadUrl", null));
        assertEquals("hu-2.1.bin", saved.getString("fileName", null));
        // The length of 8192 is the one saved before launch, so the info handed back carries the
        // length as well as the URL and name.
        assertEquals(8192, saved.getLong("fileLength", 0));
    }

    @Test
    public void exitWithoutAskingKeepsTheSavedDownload() {
        SharedPreferences saved = RuntimeEnvironment.getApplication()
                .getSharedPreferences("update_service", Context.MODE_PRIVATE);
        saved.edit().putString("downloadUrl", URL).commit();
        ActivityController<MainActivity> controller = LauncherTestSupport.launch();
        // the settings page was never opened: the launcher has no download info to hand back
        assertNull(CarUpdateManager.getInstance(controller.get()).getDownloadInfo());
        // With no download info held, the exit has nothing to write, and the URL saved before
        // launch survives.
        assertTrue(LauncherTestSupport.exitRefused(() -> controller.pause().stop().destroy()));
        idleMainLooper();
        assertEquals(URL, saved.getString("downloadUrl", null));
    }

    /** The settings left list's "new version" mark (its adapter's state). */
    private static boolean redDot(MainActivity activity) throws Exception {
        // The adapter's private hasNewVersion field is read by reflection; this throws
        // NoSuchFieldException if the adapter type lacks it.
        Object adapter = ((ListView) activity.findViewById(R.id.main_leftlist)).getAdapter();
        Field field = adapter.getClass().getDeclaredField("hasNewVersion");
        field.setAccessible(true);
        return field.getBoolean(adapter);
    }
}
