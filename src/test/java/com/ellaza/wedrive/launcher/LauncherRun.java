package com.ellaza.wedrive.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.wedrive.android.welink.muapi.WLMuManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app on the host (README: "Start the app"): MainApplication and MainActivity through their
 * lifecycle with the web-API server running and the permissions granted, then the car connects. Prints
 * the page that shows and what the car received, and writes the window to target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land")
public class LauncherRun {

    @Test
    public void start() throws Exception {
        MainActivity activity = LauncherTestSupport.launchWithoutPermissions();
        // The user grants each permission request of the start-up chain as it comes.
        PermissionsRequest answered = null;
        for (int i = 0; i < 20; i++) {
            PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && request != answered) {
                System.out.println("Permissions granted: " + Arrays.toString(request.requestedPermissions));
                LauncherTestSupport.answer(activity, true);
                answered = request;
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        WLMuManager.getInstance(activity).getListener().onStateChanged(2, "30");
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        System.out.println("Page shown: " + activity.getCurrentPagePosition() + " ("
                + activity.getCurrentPageObj().getPage().getClass().getSimpleName() + ")");
        System.out.println("Sent to the car:");
        for (String message : LauncherTestSupport.sentToCar()) {
            System.out.println("  " + message);
        }
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/launcher.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
