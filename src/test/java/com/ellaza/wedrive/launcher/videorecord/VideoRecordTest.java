/*
 * Drives a MainActivity connected to a simulated car and checks how car touch commands, sent as
 * state 51, reach the activity and, in full-screen mode, become accessibility gestures.
 * `recordTouches` swaps the page container for a recording view so forwarded MotionEvents can be
 * checked. Full-screen tests grant screen capture with a fake media-projection token and run
 * ScreenService's started commands by hand. They enable AutoClickService through secure settings,
 * then follow the mirror display's surface through the activity lifecycle and the car's video
 * stop.
 */
package com.ellaza.wedrive.launcher.videorecord;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.RectF;
import android.hardware.display.DisplayManager;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import com.ellaza.wedrive.launcher.Configs;
import com.ellaza.wedrive.launcher.LauncherTestSupport;
import com.ellaza.wedrive.launcher.MainActivity;
import com.quatevik.welink.screen.AutoClickService;
import com.quatevik.welink.screen.ScreenService;
import com.saic.android.launcher.R;
import com.wedrive.android.welink.muapi.WLMuHelperListener;
import com.wedrive.android.welink.muapi.WLMuManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAccessibilityService.GestureDispatch;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** Touches from the car and full-screen mirroring, on a landscape phone the size of the car video. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class VideoRecordTest {

    /**
     * This package is registered with a launcher filter in startFullScreenAndGrant, so the
     * launcher can start it.
     */
    private static final String APP = "com.baidu.BaiduMap";

    /**
     * These fields are set by connect, which every test calls first, directly or through
     * startFullScreenAndGrant.
     */
    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WLMuHelperListener car;

    private void connect() {
        app = RuntimeEnvironment.getApplication();
        // The flag is written before launch so the activity reads it at start-up.
        app.getSharedPreferences("wedrive_launcher", 0).edit().putBoolean("SharedPreMask", true).commit();
        controller = LauncherTestSupport.launch();
        activity = controller.get();
        car = WLMuManager.getInstance(activity).getListener();
        car.onStateChanged(2, "30");
        idleMainLooper();
    }

    private void touch(String command) {
        car.onStateChanged(51, command);
        // Each command is idled at once so its events are delivered before the next command, which
        // keeps the recorded order the same as the sending order.
        idleMainLooper();
    }

    /** Records the touches the activity hands to its page container. */
    private List<MotionEvent> recordTouches() throws Exception {
        final List<MotionEvent> events = new ArrayList<MotionEvent>();
        View recorder = new View(activity);
        // MotionEvent.obtain keeps a copy, since the dispatched event may be recycled after
        // delivery.
        recorder.setOnTouchListener((v, e) -> events.add(MotionEvent.obtain(e)));
        // Replacing the private m_main_container field sends the touches the activity forwards to
        // its container to the recorder; the recorder is never attached to a window.
        Field container = MainActivity.class.getDeclaredField("m_main_container");
        container.setAccessible(true);
        container.set(activity, recorder);
        return events;
    }

    private static void assertEvent(MotionEvent e, int action, float... xy) {
        assertEquals(action, e.getAction());
        // Each x and y pair is one pointer, so the pointer count must be half the arguments;
        // coordinates are compared with zero tolerance.
        assertEquals(xy.length / 2, e.getPointerCount());
        for (int i = 0; i < xy.length / 2; i++) {
            assertEquals("x" + i, xy[2 * i], e.getX(i), 0);
            assertEquals("y" + i, xy[2 * i + 1], e.getY(i), 0);
        }
    }

    @Test
    public void carTouchesAndKeysReachActivity() throws Exception {
        connect();
        List<MotionEvent> events = recordTouches();
        touch("motionevent 100 200 down");
        touch("motionevent 100 250 up");
        assertEvent(events.get(0), MotionEvent.ACTION_DOWN, 200, 220);
        assertEvent(events.get(1), MotionEvent.ACTION_UP, 250, 220);
        // The motionevent2 downs are buffered until "comm", which produces a single pointer-down
        // for the second finger, 0x105, that is ACTION_POINTER_DOWN with pointer index 1.
        touch("motionevent2 1024 1024 down");
        touch("motionevent2 512 1024 down");
        touch("motionevent2 comm");
        assertEvent(events.get(2), 0x105, 235, 160, 235, 240);
        touch("motionevent3 640 360 0 down");
        touch("motionevent3 comm");
        assertEvent(events.get(3), MotionEvent.ACTION_DOWN, 235, 160);
        // Four events in all shows that the buffered downs produced no separate events.
        assertEquals(4, events.size());

        // The page is given focus so the key event the activity dispatches reaches its listener;
        // the car's key 100 arrives as key code 4, KEYCODE_BACK.
        View page = activity.CurrentRealView();
        List<Integer> keys = new ArrayList<Integer>();
        page.setOnKeyListener((v, code, e) -> keys.add(code));
        page.setFocusableInTouchMode(true);
        page.requestFocus();
        car.onDataReceive("{\"command\":{\"method\":\"onHuHardwareKey\",\"extData\":{\"keyState\":100}}}");
        idleMainLooper();
        assertEquals("[4]", keys.toString());
    }

    @Test
    public void multiTouchBatchesFollowCarVideoSize() throws Exception {
        connect();
        // Car state 55 sets a 1920 by 1080 video size, against which the motionevent3 coordinates
        // are scaled: 960 540 maps to 235 160, and half of it, 480 270, maps to 117 80.
        car.onStateChanged(55, "{\"mWidth\":1920,\"mHeight\":1080}");
        List<MotionEvent> events = recordTouches();
        touch("motionevent3 960 540 0 down");
        touch("motionevent3 480 270 1 down");
        touch("motionevent3 comm");
        // Two downs in one batch: the first finger alone, then both.
        assertEvent(events.get(0), MotionEvent.ACTION_DOWN, 235, 160);
        assertEvent(events.get(1), 0x105, 235, 160, 117, 80);
        touch("motionevent3 480 270 1 up");
        touch("motionevent3 comm");
        // 0x106 is the pointer-up for index 1, and the finger that remains is still listed in it.
        assertEvent(events.get(2), 0x106, 235, 160, 117, 80);
        // The lifted finger is forgotten.
        touch("motionevent3 1000 540 0 move");
        touch("motionevent3 comm");
        // 1000 maps to 244, in line with 235 × 1000 / 960 ≈ 244.8 rounded down, and only one
        // pointer is left.
        assertEvent(events.get(3), MotionEvent.ACTION_MOVE, 244, 160);
        assertEquals(4, events.size());
    }

    /** Full screen for APP with the capture granted; accessibility still off. */
    private void startFullScreenAndGrant() {
        connect();
        ComponentName main = new ComponentName(APP, APP + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);

        activity.getVideoRecord().startFullScreen(APP);
        idleMainLooper();
        assertTrue(Configs.isShowFSPrompt);
        ShadowActivity.IntentForResult request;
        // Other activities started for a result are skipped until the one with request code 5065,
        // which receives the capture grant.
        do {
            request = shadowOf(activity).getNextStartedActivityForResult();
        } while (request.requestCode != 5065);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, projectionGrant());
        idleMainLooper();
        // The ScreenService commands started by the grant only run when they are handed over here.
        runScreenService();
    }

    /** The capture grant the system returns: a media-projection token. */
    private static Intent projectionGrant() {
        final Binder token = new Binder();
        // The proxy answers every IMediaProjection call with true, 0, 0L, the token for asBinder,
        // or null, so no real projection service is involved.
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(
                IMediaProjection.class.getClassLoader(), new Class<?>[]{IMediaProjection.class},
                (p, method, args) -> {
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? Boolean.TRUE : type == int.class ? 0 : type == long.class ? 0L
                            : method.getName().equals("asBinder") ? token : null;
                });
        // attachInterface makes the token's queryLocalInterface return the proxy, so code that
        // reads the binder from the extra gets it back in-process.
        token.attachInterface(projection, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }

    /** The system delivers the commands started on ScreenService. */
    private void runScreenService() {
        Intent intent;
        // Robolectric records startService calls without running them, so each one aimed at
        // ScreenService is passed to its running instance with start id 1, and any others are
        // dropped from the queue.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (ScreenService.class.getName().equals(intent.getComponent().getClassName())) {
                ScreenService.instance.onStartCommand(intent, 0, 1);
            }
        }
    }

    /** The user turns the service on and the system starts and connects it; the app's poller then asks for Bluetooth. */
    private AutoClickService enableAccessibilityAndWait() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        // Listing the service and turning accessibility on gives the enabled state that the app
        // checks for.
        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + AutoClickService.class.getName());
        Settings.Secure.putInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        AutoClickService service = Robolectric.setupService(AutoClickService.class);
        service.onServiceConnected();
        // Waits up to 100 rounds of a 50 ms sleep plus a looper idle, about 5 s, for the Bluetooth
        // prompt flag; the assertion then fails the test if the flag never came.
        for (int i = 0; i < 100 && !Configs.isConnectCarBTPrompted; i++) {
            Thread.sleep(50);
            idleMainLooper();
        }
        assertTrue(Configs.isConnectCarBTPrompted);
        return service;
    }

    @Test
    public void fullScreenMirrorsThroughScreenService() throws Exception {
        startFullScreenAndGrant();
        ScreenService screen = ScreenService.instance;
        assertNotNull(screen.virtualDisplay);
        // Before accessibility is on, the display exists but has no surface, so nothing is
        // mirrored yet.
        assertNull(screen.virtualDisplay.getSurface());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialog_screen_assist),
                ((TextView) prompt.findViewById(R.id.tv_desc)).getText().toString());
        // After 1.5 s the prompt is still up and no Bluetooth prompt has come, showing that the
        // flow waits for the user.
        Thread.sleep(1500);
        idleMainLooper();
        assertTrue(prompt.isShowing() && Configs.isShowFSPrompt && !Configs.isConnectCarBTPrompted);

        prompt.findViewById(R.id.btn_ok).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        enableAccessibilityAndWait();
        // Cancelling the Bluetooth prompt lets the full-screen flow go on; the commands it starts
        // give the display a surface, and APP is launched.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pop_cancel).performClick();
        runScreenService();
        assertNotNull(screen.virtualDisplay.getSurface());
        Intent started;
        do {
            started = shadowOf(activity).getNextStartedActivity();
        } while (started.getComponent() == null || !APP.equals(started.getComponent().getPackageName()));

        // The launcher back in front pauses mirroring; leaving it resumes; the car's video stop ends it.
        controller.pause().stop().restart().start().resume();
        runScreenService();
        assertNull(screen.virtualDisplay.getSurface());
        controller.pause().stop();
        runScreenService();
        assertNotNull(screen.virtualDisplay.getSurface());
        car.onStateChanged(54, null);
        runScreenService();
        // Both the display and the projection are released after the video stop.
        assertNull(screen.virtualDisplay);
        assertNull(screen.mediaProjection);
    }

    /** On a phone wider than the car video, whose picture the car shows between margins. */
    @Test
    @Config(qualifiers = "w780dp-h360dp-land-xxhdpi")
    public void fullScreenTouchesBecomeGestures() throws Exception {
        // At xxhdpi, 780 by 360 dp is 2340 by 1080 pixels, which is why the portrait case below
        // sets 1080 by 2340.
        startFullScreenAndGrant();
        AutoClickService clicker = enableAccessibilityAndWait();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pop_cancel).performClick();
        touch("motionevent 100 200 down");
        touch("motionevent 100 200 up");
        // A second tap soon after is a tap too.
        idleMainLooper(100, TimeUnit.MILLISECONDS);
        touch("motionevent 100 200 down");
        touch("motionevent 100 200 up");
        // A drag is a swipe alone, with no tap where it starts.
        touch("motionevent 100 200 down");
        // This stroke runs from 365 to 548 in x at y 1015, and no separate tap is dispatched at
        // its start.
        touch("motionevent 100 300 move");
        touch("motionevent 100 300 up");
        // Turned to portrait: the touch is mapped into the portrait frame.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(APP);
        event.setClassName(APP + ".Main");
        ShadowDisplay display = shadowOf(activity.getWindowManager().getDefaultDisplay());
        display.setRotation(0);
        display.setRealWidth(1080);
        display.setRealHeight(2340);
        // The window-state event makes the service read the new rotation and size, and the next
        // tap lands at 540 2015.
        clicker.onAccessibilityEvent(event);
        touch("motionevent 100 640 down");
        touch("motionevent 100 640 up");
        // A tap on the car's margin beside the portrait picture lies off the screen: no stroke,
        // not even once the long-press timeout has passed.
        touch("motionevent 100 200 down");
        touch("motionevent 100 200 up");
        // Advancing a full second lets any delayed stroke run, so the list of four gestures also
        // rules those out.
        idleMainLooper(1, TimeUnit.SECONDS);

        List<String> taps = new ArrayList<String>();
        for (GestureDispatch dispatch : shadowOf(clicker).getGesturesDispatched()) {
            RectF at = new RectF();
            // The first stroke of each gesture is bounded: a tap gives a zero-size rectangle, and
            // the swipe a horizontal segment.
            dispatch.description().getStroke(0).getPath().computeBounds(at, true);
            taps.add(at.toShortString());
        }
        assertEquals("[[365.0,1015.0][365.0,1015.0], [365.0,1015.0][365.0,1015.0], [365.0,1015.0][548.0,1015.0], [540.0,2015.0][540.0,2015.0]]",
                taps.toString());
        // Turned off, the service polls the orientation no more.
        clicker.onDestroy();
        assertFalse(clicker.handler.hasMessages(1));
        // Stopped while mirroring, ScreenService gives its display up.
        int mirror = ScreenService.instance.virtualDisplay.getDisplay().getDisplayId();
        ScreenService.instance.onDestroy();
        assertNull(app.getSystemService(DisplayManager.class).getDisplay(mirror));
    }
}
