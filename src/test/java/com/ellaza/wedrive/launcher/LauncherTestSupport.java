package com.ellaza.wedrive.launcher;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;

import com.ellaza.wedrive.launcher.service.QPlayService;
import com.ellaza.wedrive.launcher.service.UpdateService;
import com.ellaza.webapi.WebApiServer;
import com.quatevik.welink.screen.ScreenService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** Starts the launcher the way a user does, with the web-API replacement server running. */
public final class LauncherTestSupport {

    public static final String[] USER_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CALL_PHONE};

    private static WebApiServer server;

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
            System.setProperty("launcher.api.server", "http://127.0.0.1:" + server.getPort());
        }
    }

    /** Binds the app's own services as the system would. */
    public static void registerServices(Application app) {
        bind(app, QPlayService.class, Robolectric.setupService(QPlayService.class));
        bind(app, UpdateService.class, Robolectric.setupService(UpdateService.class));
        bind(app, ScreenService.class, Robolectric.setupService(ScreenService.class));
    }

    private static void bind(Application app, Class<? extends Service> type, Service service) {
        Intent intent = new Intent(app, type);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type),
                service.onBind(intent));
    }

    /** Creates, starts and resumes MainActivity with every permission granted. */
    public static ActivityController<MainActivity> launch() {
        startServer();
        ShadowLog.clear();
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(USER_PERMISSIONS);
        registerServices(app);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idleMainLooper();
        return controller;
    }

    /** The JSON messages the head-unit stand-in received, oldest first. */
    public static List<String> sentToCar() {
        List<String> sent = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WLMuManager")) {
            if (item.type == Log.INFO && item.msg.startsWith("{")) {
                sent.add(item.msg);
            }
        }
        return sent;
    }
}
