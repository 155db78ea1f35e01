package com.quatevik.welink.screen;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.accessibilityservice.GestureDescription;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import java.lang.ref.WeakReference;

/**
 * Accessibility service. It replays touches passed to forwardTouchEvent as dispatched gestures and
 * reports the foreground app and landscape state to the listener. instance is set in onCreate and
 * cleared in onDestroy.
 */
public class AutoClickService extends AccessibilityService {

    public WLScreenListener listener;
    public static AutoClickService instance;
    public GestureDetector gestureDetector;
    public GestureDetector.SimpleOnGestureListener
            gestureListener;
    /**
     * Message 1 re-posts itself every 100 ms once onServiceConnected posts it, until onDestroy
     * removes it. Rotations that bring no window-state event are still noticed this way.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                updateOrientation();
                handler.sendEmptyMessageDelayed(1, 100);
            }
        }
    };
    /**
     * The first report is sent once a listener exists, even if unchanged; after that, only changes
     * are reported.
     */
    public boolean orientationPending = true;
    public boolean horizontal = false;

    /**
     * Does nothing while the service is not running. A recreated service starts with no listener
     * until this is called again.
     */
    public static void setListener(WLScreenListener listener) {
        Log.e("fatal_screen", "setListener " + instance);
        if (instance != null) {
            instance.listener = listener;
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (listener == null) {
            Log.e("fatal_screen", "onAccessibilityEvent " + listener);
        }

        switch (event.getEventType()) {
            case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
                // Events without a package or class skip the package report but still update
                // orientation.
                if (event.getPackageName() != null && event.getClassName() != null) {
                    ComponentName componentName = new ComponentName(
                            event.getPackageName().toString(),
                            event.getClassName().toString()
                    );
                    ActivityInfo activityInfo = null;
                    try {
                        // A lookup failure leaves activityInfo null. Windows whose class is not a
                        // declared activity are then not reported as the current app.
                        activityInfo = getPackageManager().getActivityInfo(componentName, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                    boolean isActivity = activityInfo != null;

                    if (isActivity && listener != null) {
                        listener.currentAPPPackageName(event.getPackageName().toString());
                    }

                }
                if (listener != null) {
                    if (orientationPending) {
                        horizontal = isHorizontal();
                        listener.isHorizontalScreen(horizontal);
                        orientationPending = false;
                    }
                    if (horizontal != isHorizontal()) {
                        horizontal = isHorizontal();
                        listener.isHorizontalScreen(horizontal);
                    }
                }
                break;
        }
    }

    /**
     * true only for ROTATION_90 and ROTATION_270.
     */
    public final boolean isHorizontal() {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * true when the raw point lies on the real screen. A car touch beside the phone's picture maps
     * off it, and no stroke is built for such a point.
     */
    public final boolean isOnScreen(MotionEvent e) {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getRealSize(size);
        return e.getRawX() >= 0 && e.getRawY() >= 0 && e.getRawX() < size.x && e.getRawY() < size.y;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Log.e("fatal_screen", "onCreate 000");
        // Each recognised gesture becomes one stroke posted to gestureHandler, which dispatches
        // it.
        gestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                logDebug("!AutoClickService onSingleTapUp " + e);
                if (e != null && isOnScreen(e)) {
                    Path path = new Path();
                    path.moveTo(e.getRawX(), e.getRawY());
                    // A tap is a 100 ms press at the raw screen position.
                    GestureDescription.StrokeDescription stroke = new GestureDescription.StrokeDescription(path, 0, 100);

                    Message message = new Message();
                    message.what = 1;
                    message.obj = stroke;
                    instance.gestureHandler.sendMessage(message);
                    return super.onSingleTapUp(e);
                }
                return super.onSingleTapUp(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                logDebug("AutoClickService onFling ," + e1 + "," + e2);
                return super.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                logDebug("!AutoClickService onLongPress " + e);
                if (e != null && isOnScreen(e)) {
                    Path path = new Path();
                    path.moveTo(e.getRawX(), e.getRawY());
                    // A long press is the same point held for 500 ms.
                    GestureDescription.StrokeDescription stroke = new GestureDescription.StrokeDescription(path, 0, 500);

                    Message message = new Message();
                    message.what = 1;
                    message.obj = stroke;
                    instance.gestureHandler.sendMessage(message);
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                logDebug("!AutoClickService onScroll " + e1 + "," + e2);
                // e1 is the original down event. Each onScroll call therefore posts a new 500 ms
                // line from the first touch point to the current one.
                if (e1 != null && e2 != null && isOnScreen(e1) && isOnScreen(e2)) {
                    Path path = new Path();
                    path.moveTo(e1.getRawX(), e1.getRawY());
                    path.lineTo(e2.getRawX(), e2.getRawY());
                    GestureDescription.StrokeDescription stroke = new GestureDescription.StrokeDescription(path, 0, 500);

                    Message message = new Message();
                    message.what = 1;
                    message.obj = stroke;
                    instance.gestureHandler.sendMessage(message);

                    return super.onScroll(e1, e2, distanceX, distanceY);
                }
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public void onShowPress(MotionEvent e) {
                logDebug("AutoClickService onShowPress " + e);
            }

            @Override
            public boolean onDown(MotionEvent e) {
                logDebug("AutoClickService onDown " + e);
                return super.onDown(e);
            }

        };
        gestureDetector = new GestureDetector(AutoClickService.this, gestureListener);
        // Double taps are not detected, so the second of two quick taps reaches onSingleTapUp too.
        gestureDetector.setOnDoubleTapListener(null);
    }

    @Override
    public void onDestroy() {
        instance = null;
        handler.removeMessages(1);
        Log.e("fatal_screen", "AutoClickService onDestroy");
        super.onDestroy();
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        Log.e("fatal_screen", "onServiceConnected 111");
        // Starts the orientation polling loop.
        handler.sendEmptyMessageDelayed(1, 100);
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        // Only window-state events are requested, the sole type handled in onAccessibilityEvent.
        info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            info.flags = AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;
        }
        setServiceInfo(info);
        Log.e("fatal_screen", "onServiceConnected 222");
    }

    /**
     * Touches are dropped while the service is not running. Detector exceptions are logged and
     * swallowed so the caller keeps going.
     */
    public static void forwardTouchEvent(MotionEvent motionEvent) {
        Log.e("fatal_screen", "!AutoClickSrv in autoClickService=" + instance + "," + motionEvent.toString());
        if (instance != null) {
            try {
                instance.gestureDetector.onTouchEvent(motionEvent);
            } catch (Exception e) {
                Log.e("fatal_screen", "gestureDetector.onTouchEvent(motionEvent) error:" + e.toString());
            }
        }
    }

    public static void logDebug(String msg) {
        Log.e("fatal_screen", msg);
    }

    public GestureHandler gestureHandler = new GestureHandler(this);

    /**
     * 是否启动acc服务
     */
    public static boolean isServiceEnabled(Context applicationContext) {
        // The setting is a colon-separated list of "package/class" entries. Each entry is compared
        // case-insensitively with this service's name.
        String service = applicationContext.getPackageName() + "/" + AutoClickService.class.getCanonicalName();
        int accessibilityEnabled = 0;
        try {
            accessibilityEnabled = Settings.Secure.getInt(applicationContext.getApplicationContext().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
        }

        TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');
        // If ACCESSIBILITY_ENABLED is missing, accessibilityEnabled stays 0 and the result is false.
        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(applicationContext.getApplicationContext().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                colonSplitter.setString(settingValue);
                while (colonSplitter.hasNext()) {
                    String componentName = colonSplitter.next();
                    if (componentName.equalsIgnoreCase(service)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void updateOrientation() {
        if (listener != null) {
            if (orientationPending) {
                horizontal = isHorizontal();
                listener.isHorizontalScreen(horizontal);
                orientationPending = false;
            }
            if (horizontal != isHorizontal()) {
                horizontal = isHorizontal();
                listener.isHorizontalScreen(horizontal);
            }
        }
    }

    public void dispatchStroke(GestureDescription.StrokeDescription strokeDescription) {
        GestureDescription gestureDescription = new GestureDescription.Builder()
                .addStroke(strokeDescription)
                .build();
        // No callback is passed, so a gesture's completion or cancellation is not observed.
        dispatchGesture(gestureDescription, null, null);
    }

    @Override
    public boolean onGesture(int gestureId) {
        return super.onGesture(gestureId);
    }

    public static class GestureHandler extends Handler {

        /**
         * Weak, so queued messages do not hold the service; get() returns null once it has been
         * collected.
         */
        public WeakReference<AutoClickService> serviceRef;

        public GestureHandler(AutoClickService autoClickService) {
            this.serviceRef = new WeakReference<>(autoClickService);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                logDebug("dispatchGestureClick");
                GestureDescription.StrokeDescription strokeDescription = (GestureDescription.StrokeDescription) msg.obj;
                AutoClickService autoClickService = this.serviceRef.get();
                autoClickService.dispatchStroke(strokeDescription);
            }
        }
    }
}
