/*
 * Runs XPermissionManager's start-up permission chain on a MainActivity launched with nothing
 * granted, answering each request through LauncherTestSupport. The chain goes through the request
 * codes 101, 105, 108 and 102 in order. Each next request is posted to the main looper rather than
 * issued inside the result, so the tests idle between answers. A denied 101 stops the chain with a
 * dialog whose cancel finishes the activity. Later denials let the chain go on, and a settings
 * dialog appears only for a permission that may not be asked again. `last` and `assertRequest`
 * read the shadow activity's most recent request.
 */
package com.ellaza.wedrive.launcher.manager;

import static android.Manifest.permission.*;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.ellaza.wedrive.launcher.LauncherTestSupport;
import com.ellaza.wedrive.launcher.MainActivity;
import com.saic.android.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The start-up permission chain, launched with nothing granted and answered as the system answers. */
@RunWith(RobolectricTestRunner.class)
public class XPermissionManagerTest {

    @Test
    public void grantedRequiredSetStartsLocationThenCallLogThenMicrophone() {
        MainActivity activity = LauncherTestSupport.launchWithoutPermissions();
        assertRequest(activity, 101, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE, WRITE_CALL_LOG);
        LauncherTestSupport.answer(activity, true);
        // Right after the answer the last request is still 101, because the next step is posted;
        // only idling issues 105.
        assertEquals("222 is posted, not handled inside the result", 101, last(activity).requestCode);
        idleMainLooper();
        assertRequest(activity, 105, ACCESS_FINE_LOCATION);
        LauncherTestSupport.answer(activity, true);
        idleMainLooper();
        assertEquals(105, last(activity).requestCode);
        // The step after location is delayed, so the clock is advanced 50 ms before 108 can
        // appear.
        idleMainLooper(50, TimeUnit.MILLISECONDS);
        assertRequest(activity, 108, READ_CALL_LOG, READ_CONTACTS, CALL_PHONE);
        LauncherTestSupport.answer(activity, true);
        idleMainLooper();
        assertRequest(activity, 102, RECORD_AUDIO);
        LauncherTestSupport.answer(activity, true);
        // Once 102 is granted the manager has no current request, and no dialog came up along the
        // way.
        assertEquals(XPermissionManager.NO_REQUEST, XPermissionManager.getInstance(activity).getCurrentRequestCode());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void deniedRequiredSetOpensDialogWhoseCancelEndsTheApp() {
        MainActivity activity = LauncherTestSupport.launchWithoutPermissions();
        // Denying the first set is what stops the chain here.
        LauncherTestSupport.answer(activity, false);
        idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String content = ((TextView) dialog.findViewById(R.id.tv_pop_content)).getText().toString();
        // The content may hold more than the phone-state text, so containment is checked rather
        // than equality.
        assertTrue(content, content.contains(activity.getString(R.string.str_pop_permission_phone_state_content)));
        assertEquals("the chain stops at the required set", 101, last(activity).requestCode);

        assertTrue("cancel ends the process",
                LauncherTestSupport.exitRefused(() -> dialog.findViewById(R.id.btn_pop_cancel).performClick()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedStepsGoOnAndOnlyAlwaysDeniedOffersSettings() {
        MainActivity activity = LauncherTestSupport.launchWithoutPermissions();
        LauncherTestSupport.answer(activity, true);
        idleMainLooper();
        // With no rationale flag set, the denied location is treated as not askable again, so the
        // settings dialog comes up.
        LauncherTestSupport.answer(activity, false); // location, "don't ask again"
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // OK starts the app-details settings screen for this package.
        dialog.findViewById(R.id.btn_pop_ok).performClick();
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        // After the settings dialog the chain still moves on to 108 after the same 50 ms delay.
        idleMainLooper(50, TimeUnit.MILLISECONDS);
        assertEquals(108, last(activity).requestCode);

        // contacts denied, but it may be asked again: no dialog, the microphone follows
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ_CONTACTS, true);
        // The dialog record is cleared so the null check below sees only dialogs raised by this
        // result.
        ShadowDialog.reset();
        // The app's granted state is made to agree with the results delivered next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_CALL_LOG, CALL_PHONE);
        LauncherTestSupport.deliver(activity, 108, new String[]{READ_CALL_LOG, READ_CONTACTS, CALL_PHONE},
                new int[]{PERMISSION_GRANTED, PERMISSION_DENIED, PERMISSION_GRANTED});
        idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(102, last(activity).requestCode);
    }

    /** Like LauncherTestSupport.launch(), but nothing is granted beforehand. */
    private static PermissionsRequest last(MainActivity activity) {
        return shadowOf(activity).getLastRequestedPermission();
    }

    private static void assertRequest(MainActivity activity, int code, String... permissions) {
        assertEquals(code, last(activity).requestCode);
        // The permission array is compared element by element, so both order and content must
        // match.
        assertArrayEquals(permissions, last(activity).requestedPermissions);
    }
}
