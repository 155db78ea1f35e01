package com.quatevik.welink.screen;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Foreground service that holds the media projection, the mirroring virtual display and the
 * landscape overlay. Size, density, surface and notification arrive through static fields set
 * before an action is sent.
 */
public class ScreenService extends Service {

    public static int screenWidth;
    public static int screenHeight;
    public static int screenDensity;
    public static ScreenService instance;
    public MediaProjection mediaProjection;
    public MediaProjectionManager projectionManager;
    public static Notification pendingNotification;
    public VirtualDisplay virtualDisplay;
    public WindowManager.LayoutParams overlayParams;
    public WindowManager windowManager;
    public LinearLayout overlayView;

    public Surface surface = null;

    /**
     * startForeground runs once per instance, on the first command that has a notification.
     */
    public boolean foregroundPending = true;
    public boolean overlayShown = false;
    public int savedAccelerometerRotation = 0;
    public int savedUserRotation = 0;
    public LocalBinder binder = new LocalBinder();
    public boolean overlayUninitialized = true;

    public interface OrientationListener {
        void onOrientationChanged(int orientation);
    }

    /**
     * Cleared in onDestroy, so listeners must be added again after the service is recreated.
     */
    public ArrayList<OrientationListener> orientationListeners = new ArrayList<>();

    /**
     * May run before the service exists. Then only the sizes are kept and the surface is not
     * stored.
     */
    public static void setSurface(Surface surface, int screenWidth, int screenHeight, int screenDensity) {
        ScreenService.screenWidth = screenWidth;
        ScreenService.screenHeight = screenHeight;
        ScreenService.screenDensity = screenDensity;

        if (instance != null) {
            instance.surface = surface;
        }
    }

    public void clearOrientationListeners() {
        orientationListeners.clear();
    }

    public final void notifyOrientation(int rotation) {
        for (OrientationListener l : orientationListeners) {
            l.onOrientationChanged(rotation);
        }
    }

    public void addOrientationListener(OrientationListener listener) {
        orientationListeners.add(listener);
    }

    public boolean isOverlayShown() {
        return overlayShown;
    }

    /**
     * Idempotent. The view stays empty; it exists to carry the landscape screenOrientation.
     */
    public void initOverlay() {
        if (overlayUninitialized) {
            overlayUninitialized = false;

            overlayView = new LinearLayout(this);
            // From O, app overlays must use TYPE_APPLICATION_OVERLAY. FLAG_NOT_TOUCHABLE lets
            // touches pass through to what lies below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                overlayParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        PixelFormat.RGBA_8888);
            } else {
                overlayParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        PixelFormat.RGBA_8888);
            }

            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        }
    }

    public void showOverlay() {
        initOverlay();
        if (!overlayShown) {
            // Saved for hideOverlay to restore; the defaults 0 and 1 apply when a setting is
            // absent.
            savedUserRotation = Settings.System.getInt(getContentResolver(), Settings.System.USER_ROTATION, 0);
            savedAccelerometerRotation = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);

            overlayShown = true;
            // Landscape is forced twice: by the overlay window's orientation and by locking the
            // user rotation to 90 with auto-rotate off. The writes need the write-settings grant.
            overlayParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            windowManager.addView(overlayView, overlayParams);
            overlayView.setVisibility(View.VISIBLE);
            Settings.System.putInt(getContentResolver(), Settings.System.USER_ROTATION, Surface.ROTATION_90);
            Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
            notifyOrientation(Surface.ROTATION_90);
        }
    }

    public void hideOverlay() {
        if (overlayShown) {
            overlayShown = false;
            // The saved user rotation settings are put back before the overlay is removed.
            Settings.System.putInt(getContentResolver(), Settings.System.USER_ROTATION, savedUserRotation);
            Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, savedAccelerometerRotation);
            windowManager.removeView(overlayView);
            overlayView.setVisibility(View.GONE);
            notifyOrientation(Surface.ROTATION_0);
        }
    }

    public ScreenService() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class LocalBinder extends Binder {
        // the service this binder belongs to
        public final ScreenService service = ScreenService.this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        projectionManager = (MediaProjectionManager) getApplicationContext().getSystemService(MEDIA_PROJECTION_SERVICE);

        // The listener list is always empty during onCreate, so this reaches no one.
        notifyOrientation(Surface.ROTATION_0);
    }

    @Override
    public void onDestroy() {
        foregroundPending = true;
        instance = null;
        // Restores the rotation settings if the overlay is still shown when the service stops.
        hideOverlay();
        clearOrientationListeners();
        // Ends the capture too if the service stops while it runs, with no "stop" before.
        if (virtualDisplay != null) {
            virtualDisplay.release();
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs before any action so that every start, including the first startForegroundService,
        // reaches startForeground. With no notification the service never goes foreground.
        if (foregroundPending && pendingNotification != null) {
            startForeground(210006, pendingNotification);
            foregroundPending = false;
        }

        if (intent != null) {
            String action = intent.getAction();
            if ("activityResult".equals(action)) {
                // The default -1 equals Activity.RESULT_OK. The controller only sends this action
                // with RESULT_OK.
                int resultCode = intent.getIntExtra("resultCode", -1);
                Intent data = intent.getParcelableExtra("data");

                if (projectionManager != null) {
                    mediaProjection = projectionManager.getMediaProjection(resultCode, data);
                    // From targetSdk 34 createVirtualDisplay throws unless a callback is registered.
                    mediaProjection.registerCallback(new MediaProjection.Callback() {
                    }, null);
                    // Mirrors into surface at the stored size; the surface stays null if
                    // setSurface came before the service existed.
                    virtualDisplay = mediaProjection.createVirtualDisplay("screenrecordservice",
                            screenWidth, screenHeight, screenDensity,
                            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, surface,
                            null, null);
                }
            } else if ("setSurface".equals(action)) {
                if (virtualDisplay != null) {
                    // Reuses the existing projection, so a new surface or size needs no new
                    // capture grant.
                    virtualDisplay.resize(screenWidth, screenHeight, screenDensity);
                    virtualDisplay.setSurface(surface);
                }
            } else if ("start".equals(action)) {
            } else if ("stop".equals(action)) {
                // The display is released before the projection stops. Nulling both makes a
                // repeated "stop" a no-op.
                if (virtualDisplay != null) {
                    virtualDisplay.release();
                    virtualDisplay = null;
                }
                if (mediaProjection != null) {
                    mediaProjection.stop();
                    mediaProjection = null;
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }


}
