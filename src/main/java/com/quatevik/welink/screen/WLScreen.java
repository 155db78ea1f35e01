/*
 * Drives screen mirroring by forwarding capture start, the target surface, stop, touches and
 * activity results to ScreenController and AutoClickService, and by reporting landscape or
 * portrait changes to the WLScreenListener. Both services may start or be recreated after
 * construction. For that reason start, setIsSwitchToHorizontal, setSurface, touch and
 * onActivityResult each run syncServices first, which re-attaches the listeners and brings the
 * landscape overlay in line with isSwitchToHorizontal. A requested overlay state is therefore
 * stored first and only applied once a ScreenService can be reached.
 */
package com.quatevik.welink.screen;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.Surface;

import app.screen.control.ScreenController;

/**
 * 全屏投屏入口：把 ScreenController（录屏授权、ScreenService 的虚拟显示和横屏浮层）
 * 和 AutoClickService（手势注入、前台应用、横竖屏）组合起来给 VideoRecord 使用。
 */
public class WLScreen {

    private final WLScreenListener mListener;
    private final ScreenController mController;
    /**
     * This is the wanted overlay state; syncServices applies it, not the setter.
     */
    private boolean isSwitchToHorizontal;

    /**
     * ScreenService 的旋转通知（显示/隐藏横屏浮层时）转成横竖屏回调
     */
    private final ScreenService.OrientationListener mOrientationListener = new ScreenService.OrientationListener() {
        @Override
        public void onOrientationChanged(int orientation) {
            if (mListener != null) {
                // ROTATION_90 and ROTATION_270 count as landscape; ROTATION_0 and ROTATION_180
                // report false.
                mListener.isHorizontalScreen(orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270);
            }
        }
    };

    public WLScreen(Activity activity, WLScreenListener listener, boolean isSwitchToHorizontal, Notification notification) {
        mListener = listener;
        this.isSwitchToHorizontal = isSwitchToHorizontal;
        // 启动并绑定 ScreenService，申请浮层和修改系统设置权限
        mController = new ScreenController(activity, true, notification);
        // 无障碍服务未运行时不生效，之后每次操作前再设置一次
        AutoClickService.setListener(listener);
    }

    /**
     * 开始申请录屏，结果在 onActivityResult 中处理（请求码 5065）
     */
    public void start(int width, int height, int densityDpi) {
        syncServices();
        mController.startCapture(width, height, densityDpi);
    }

    /**
     * 是否切到横屏：显示或隐藏 ScreenService 的横屏浮层
     */
    public void setIsSwitchToHorizontal(boolean isSwitchToHorizontal) {
        this.isSwitchToHorizontal = isSwitchToHorizontal;
        syncServices();
    }

    /**
     * 无障碍服务（AutoClickService）是否已开启
     */
    public static boolean isAccessibilitySettingsOn(Context context) {
        return AutoClickService.isServiceEnabled(context);
    }

    /**
     * 设置投屏目标：surface 为空时暂停投屏，否则投到编码器的输入 surface
     */
    public void setSurface(Surface surface, int width, int height, int densityDpi) {
        syncServices();
        mController.setSurface(surface, width, height, densityDpi);
    }

    /**
     * 停止录屏
     */
    public void stop() {
        // Unlike the other instance operations, this does not run syncServices first.
        mController.sendAction("stop");
    }

    /**
     * 全屏时把单点触摸注入到其他应用
     */
    public void touch(MotionEvent motionEvent) {
        syncServices();
        AutoClickService.forwardTouchEvent(motionEvent);
    }

    /**
     * 录屏授权结果，交给 ScreenController
     *
     * @return 结果是否已处理（授权成功）
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        syncServices();
        return mController.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * 服务运行后才能设置监听和浮层，所以每次操作前检查：AutoClickService 的监听，
     * ScreenService 的旋转监听（服务重建后会被清空），以及横屏浮层是否与 isSwitchToHorizontal 一致
     */
    private void syncServices() {
        // Compared by identity, so the listener is set again only when the running service holds a
        // different one or none.
        if (AutoClickService.instance != null && AutoClickService.instance.listener != mListener) {
            AutoClickService.setListener(mListener);
        }
        ScreenService service = getService();
        if (service != null) {
            // The contains check means repeated syncs register this listener only once.
            if (!service.orientationListeners.contains(mOrientationListener)) {
                service.addOrientationListener(mOrientationListener);
            }
            // Acts only on a mismatch, so repeated syncs with the same setting leave the overlay
            // as it is.
            if (isSwitchToHorizontal && !service.isOverlayShown()) {
                service.showOverlay();
            } else if (!isSwitchToHorizontal && service.isOverlayShown()) {
                service.hideOverlay();
            }
        }
    }

    /**
     * Prefers the static running instance and falls back to the service behind the controller's
     * binder; it returns null while neither exists, and then syncServices skips the rotation and
     * overlay steps.
     */
    private ScreenService getService() {
        if (ScreenService.instance != null) {
            return ScreenService.instance;
        }
        if (mController.binder != null) {
            return mController.binder.service;
        }
        return null;
    }
}
