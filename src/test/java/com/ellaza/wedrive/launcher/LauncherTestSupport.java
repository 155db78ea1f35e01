/*
 * Brings MainActivity up under Robolectric the way a user would. launch() and
 * launchWithoutPermissions() follow the same order: restore the app's static fields, start one
 * shared web-API server, clear captured logs, register the app's services, then build the activity
 * and idle the main looper. The server and the static snapshot live in static fields for the whole
 * test JVM, so the first launch fixes both the port and the values that later resets restore.
 * After launch, answer() and deliver() feed permission results back, sentToCar() reads the JSON
 * logged under WLMuManager, and exitRefused() runs code that ends in System.exit.
 */
package com.ellaza.wedrive.launcher;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ellaza.wedrive.launcher.service.QPlayService;
import com.ellaza.wedrive.launcher.service.UpdateService;
import com.ellaza.webapi.WebApiServer;
import com.quatevik.welink.screen.ScreenService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** Starts the launcher the way a user does, with the web-API replacement server running. */
public final class LauncherTestSupport {

    /**
     * Granted all at once by launch(); launchWithoutPermissions() grants none of them, so the
     * activity's own requests can be answered.
     */
    public static final String[] USER_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CALL_PHONE};

    private static WebApiServer server;
    /**
     * Null until the first resetStatics() call, which is how that call knows to record rather than
     * restore.
     */
    private static Map<Field, Object> staticDefaults;

    private LauncherTestSupport() {
    }

    /** Starts the web-API server once and points every API host at it. */
    public static synchronized void startServer() {
        if (server == null) {
            try {
                server = WebApiServer.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            // Set only together with the server, so every later launch sees the same address and
            // port.
            System.setProperty("launcher.api.server", "http://127.0.0.1:" + server.getPort());
        }
    }

    /** Binds the app's own services as the system would. */
    public static void registerServices(Application app) {
        bind(app, QPlayService.class, Robolectric.setupService(QPlayService.class));
        bind(app, UpdateService.class, Robolectric.setupService(UpdateService.class));
        bind(app, ScreenService.class, Robolectric.setupService(ScreenService.class));
    }

    /**
     * Builds the explicit intent the app would pass to bindService and tells the shadow
     * application to answer it with this component and the binder returned by
     * service.onBind(intent).
     */
    private static void bind(Application app, Class<? extends Service> type, Service service) {
        Intent intent = new Intent(app, type);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type),
                service.onBind(intent));
    }

    /**
     * The app keeps its state in static fields and singletons (one activity a process on a phone). Tests
     * share one class loader, so each launch puts every static field of the app's classes back to the
     * value it had at the first launch; the application object itself is left alone.
     */
    public static void resetStatics() {
        try {
            // The first call records every writable static of the compiled app classes, and every
            // later call writes those values back. Fields whose first value was a Context are
            // never recorded and so are never reset.
            if (staticDefaults == null) {
                staticDefaults = new HashMap<Field, Object>();
                List<String> names = new ArrayList<String>();
                // The scan is relative to the working directory; if the directory is absent
                // nothing is found, the map stays empty and later resets do nothing.
                listClasses(new File("target/classes"), "", names);
                for (String name : names) {
                    Class<?> type;
                    try {
                        // Passing false loads the class without running its static initializer;
                        // reading a field below still triggers it.
                        type = Class.forName(name, false, LauncherTestSupport.class.getClassLoader());
                    } catch (Throwable e) {
                        continue;
                    }
                    for (Field field : type.getDeclaredFields()) {
                        int mod = field.getModifiers();
                        if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.isSynthetic()) {
                            field.setAccessible(true);
                            // Reading a static field initializes its class if needed, so the
                            // recorded value is the one right after initialization at the first
                            // launch.
                            Object value = field.get(null);
                            if (!(value instanceof Context)) {
                                staticDefaults.put(field, value);
                            }
                        }
                    }
                }
            } else {
                for (Map.Entry<Field, Object> entry : staticDefaults.entrySet()) {
                    entry.getKey().set(null, entry.getValue());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds fully qualified names one directory at a time, so target/classes/com/a/B$1.class
     * becomes com.a.B$1; a null listing just ends that branch.
     */
    private static void listClasses(File dir, String pkg, List<String> names) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                if (pkg.isEmpty() && name.equals("android")) {
                    continue; // the support library
                }
                listClasses(file, pkg + name + ".", names);
            } else if (name.endsWith(".class") && !name.startsWith("R$") && !name.equals("R.class")) {
                // 6 is the length of ".class"; R.class and R$ inner classes are skipped, other
                // nested classes are kept.
                names.add(pkg + name.substring(0, name.length() - 6));
            }
        }
    }

    /** Creates, starts and resumes MainActivity with every permission granted. */
    public static ActivityController<MainActivity> launch() {
        // The reset must come before the activity is built so it starts from first-launch state;
        // clearing logs lets sentToCar() see only this launch.
        resetStatics();
        startServer();
        ShadowLog.clear();
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(USER_PERMISSIONS);
        registerServices(app);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idleMainLooper();
        return controller;
    }

    /** Creates, starts and resumes MainActivity with nothing granted yet, as on a first start. */
    public static MainActivity launchWithoutPermissions() {
        resetStatics();
        startServer();
        ShadowLog.clear();
        registerServices(org.robolectric.RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleMainLooper();
        return activity;
    }

    /** The user answers the activity's last permission request: all granted or all denied. */
    public static void answer(Activity activity, boolean grant) {
        // One result per requested permission, all the same; when granting, the shadow application
        // is updated too, so later permission checks agree with the delivered result.
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        deliver(activity, request.requestCode, request.requestedPermissions, results);
    }

    /** The system's answer: the permission activity's result, dispatched to the activity. */
    public static void deliver(Activity activity, int requestCode, String[] permissions, int[] results) {
        // The "@android:requestPermissions:" who-string makes the Activity framework route this
        // result to onRequestPermissionsResult instead of onActivityResult.
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", requestCode,
                Activity.RESULT_OK, data);
    }

    /** The JSON messages the head-unit stand-in received, oldest first. */
    public static List<String> sentToCar() {
        List<String> sent = new ArrayList<String>();
        // Only INFO lines starting with "{" count, so other output under the WLMuManager tag is
        // ignored.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WLMuManager")) {
            if (item.type == Log.INFO && item.msg.startsWith("{")) {
                sent.add(item.msg);
            }
        }
        return sent;
    }

    /** Runs r, refusing the System.exit(0) that ends it; true when the exit was called. */
    public static boolean exitRefused(Runnable r) {
        // The replacement allows every permission, including reinstalling the previous manager in
        // finally, and refuses only exit, so System.exit throws out of r.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException();
            }
        });
        try {
            r.run();
            return false;
        } catch (SecurityException e) {
            return true;
        } finally {
            System.setSecurityManager(previous);
        }
    }
}
