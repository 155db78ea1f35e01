package app.screen.control;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.quatevik.welink.screen.ScreenService;

/**
 * Binds to ScreenService and hands the bound service's binder back to the controller.
 */
public class ScreenServiceConnection implements ServiceConnection {

    public final ScreenController controller;

    public ScreenServiceConnection(ScreenController controller) {
        this.controller = controller;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        controller.binder = (ScreenService.LocalBinder) service;

        // A listener stored before binding finished is attached here, so it receives orientation
        // changes sent after connect.
        ScreenService.OrientationListener pendingListener = controller.pendingListener;
        if (pendingListener != null) {
            controller.binder.service.addOrientationListener(pendingListener);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
