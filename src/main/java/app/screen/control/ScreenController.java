package app.screen.control;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Surface;

import com.quatevik.welink.screen.ScreenService;

/**
 * Starts and binds ScreenService and asks for the grants it needs. Before starting, it writes the
 * sizes, surface and notification into the service's static fields.
 */
public class ScreenController {

    public Activity activity;

    public Notification notification;
    public ScreenService.LocalBinder binder;
    public ServiceConnection connection;
    public boolean useScreenService;
    public ScreenService.OrientationListener pendingListener;

    public MediaProjectionManager projectionManager;

    public ScreenController(Activity activity, boolean useScreenService, Notification notification) {
        this.activity = activity;
        this.notification = notification;
        this.useScreenService = useScreenService;

        if (useScreenService) {
            connection = new ScreenServiceConnection(this);
            // "ScreenHorizontal" matches no branch in onStartCommand. The call only starts the
            // service and puts it in the foreground before the bind below.
            sendAction("ScreenHorizontal");

            Intent intent = new Intent(this.activity, ScreenService.class);
            this.activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);

            // Overlay and write-settings grants exist only from API 23. The service needs them to
            // add its overlay window and to rewrite the rotation settings.
            if (Build.VERSION.SDK_INT >= 23) {
                if (!Settings.canDrawOverlays(this.activity)) {
                    Intent overlayIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    overlayIntent.setData(Uri.parse("package:" + this.activity.getPackageName()));
                    this.activity.startActivityForResult(overlayIntent, 1);
                }

                if (!Settings.System.canWrite(this.activity)) {
                    Intent writeSettingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    writeSettingsIntent.setData(Uri.parse("package:" + this.activity.getPackageName()));
                    this.activity.startActivityForResult(writeSettingsIntent, 2);
                }
            }
        }
    }

    public void sendAction(String action) {
        // Must be set before the start: onStartCommand reads it to call startForeground, which API
        // 26+ requires after startForegroundService.
        ScreenService.pendingNotification = notification;
        Intent intent = new Intent(activity, ScreenService.class);
        intent.setAction(action);
        if (Build.VERSION.SDK_INT >= 26) {
            activity.startForegroundService(intent);
        } else {
            activity.startService(intent);
        }
    }

    public void startCapture(int screenWidth, int screenHeight, int screenDensity) {
        // Stored before the start so the virtual display created on "activityResult" gets these
        // sizes.
        ScreenService.screenWidth = screenWidth;
        ScreenService.screenHeight = screenHeight;
        ScreenService.screenDensity = screenDensity;

        sendAction("start");

        projectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Intent captureIntent = projectionManager.createScreenCaptureIntent();
        // 5065: request code of the screen-capture permission dialog
        activity.startActivityForResult(captureIntent, 5065);

        Log.e("fatal3", "fullscreen start " );
    }

    public void setSurface(Surface surface, int screenWidth, int screenHeight, int screenDensity) {
        // Statics are written first; the "setSurface" action then resizes and retargets an
        // existing virtual display, or does nothing if none exists yet.
        ScreenService.setSurface(surface, screenWidth, screenHeight, screenDensity);
        sendAction("setSurface");
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("fatal3", "onActivityResult " + requestCode + "," + resultCode);

        // Only a granted capture result is forwarded. false tells the caller the result was not
        // consumed here, including request codes 1 and 2.
        if (requestCode == 5065 && resultCode == Activity.RESULT_OK) {

            // The projection is created inside the service, so the result code and data travel in
            // the start intent.
            Intent intent = new Intent(activity, ScreenService.class);
            intent.setAction("activityResult");
            intent.putExtra("resultCode", resultCode);
            intent.putExtra("data", data);

            Log.e("fatal3", "onActivityResult Agree");

            // 启动 Service 让 Service 进行录屏采集
            if (Build.VERSION.SDK_INT >= 26) {
                activity.startForegroundService(intent);
            } else {
                activity.startService(intent);
            }
            return true;
        } else {
            return false;
        }
    }
}
