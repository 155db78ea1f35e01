package com.ellaza.wedrive.launcher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import com.ellaza.android.aitalk.AitalkManager;
import com.ellaza.android.control.AppActivity;
import com.ellaza.android.model.FilterObj;
import com.ellaza.android.model.OnDialogListener;
import com.ellaza.wedrive.launcher.control.MainController;
import com.ellaza.wedrive.launcher.db.DatabaseManager;
import com.ellaza.wedrive.launcher.download.DownloadInfo;
import com.ellaza.wedrive.launcher.manager.CarUpdateManager;
import com.ellaza.wedrive.launcher.manager.InitManager;
import com.ellaza.wedrive.launcher.manager.MyPreferenceManager;
import com.ellaza.wedrive.launcher.manager.PopDialogManager;
import com.ellaza.wedrive.launcher.manager.StatisticsManager;
import com.ellaza.wedrive.launcher.manager.UpdateProcessManager;
import com.ellaza.wedrive.launcher.manager.XPermissionManager;
import com.ellaza.wedrive.launcher.manager.XiMaPlayer;
import com.ellaza.wedrive.launcher.manager.phone.BtPhoneManager;
import com.ellaza.wedrive.launcher.pcm.audioMix.AudioStateManager;
import com.ellaza.wedrive.launcher.pcm.soundRescourceReq.VoiceSourceRequestManager;
import com.ellaza.wedrive.launcher.receive.CommandReceive;
import com.ellaza.wedrive.launcher.receive.WifiStateChangedReceiver;
import com.ellaza.wedrive.launcher.util.AppUtils;
import com.ellaza.wedrive.launcher.util.IThread;
import com.ellaza.wedrive.launcher.util.JsonStringUtils;
import com.ellaza.wedrive.launcher.util.KeyboardUtils;
import com.ellaza.wedrive.launcher.videorecord.VideoRecord;
import com.ellaza.wedrive.launcher.view.aitalkpage.WmAitalkManager;
import com.ellaza.wedrive.launcher.view.message.PlatformManager;
import com.ellaza.wedrive.launcher.view.navi.NearGasView;
import com.ellaza.wedrive.launcher.view.navi.controler.NaviManager;
import com.ellaza.wedrive.launcher.views.widget.SenderDialog;
import com.saic.android.launcher.R;
import com.tencent.qplayauto.device.QPlayAutoJNI;
import com.wedrive.android.welink.bluetooth.v2.BluetoothManager;
import com.wedrive.android.welink.muapi.WLMuHelperListener;
import com.wedrive.android.welink.muapi.WLMuManager;
import com.wedrive.welink.music.MusicConfigs;
import com.wedrive.welink.music.local.AudioTrackBase;

/**
 * @Description: 主Activity
 **/
@SuppressLint("NewApi")
public class MainActivity extends AppActivity implements WLMuHelperListener,
        MainApplication.OnActivityListener, VideoRecord.VideoRecordListener {

    private int systemLockScreenTime = 0;
    private PowerManager.WakeLock wakeLock;
    public boolean isFinishActivity = false; // 是否完全退出app，作用于onStop方法

    private String packageName;
    private String uri;
    private int index;
    private boolean isMsgRePly;

    boolean isInitNewsTTS;

    private boolean hasRequestLocationPermission;

    // 获取手机通话状态
    private BtPhoneManager btPhoneManager;
    public CommandReceive mCommandReceive;
    private WifiStateChangedReceiver wifiStateChangedReceiver;
    private VideoRecord mVideoRecord;

    //VR是否被唤醒
    private boolean isAwakeup = false;

    public MainController mMainController;

    /**
     * 记录当前app是否处于前台
     */
    public boolean mAppLifeForeground = false;

    private BluetoothManager mBluetoothManager;

    private CarUpdateManager.TransDataToHuListener mTransDataToHuListener;

    @SuppressLint("HandlerLeak")
    private Handler handler;
    private ContentObserver mBrightnessObserver;
    private ContentObserver mCallLogObserver;
    View m_main_container;

    /**
     * @Description: 释放资源
     */
    @Override
    protected void onStop() {
        Log.e("message", "onStop");
        isAwakeup = false;
        SenderDialog.getInstance(this).stop(false);
        super.onStop();
        // Position 1 sends channel 1 and skips both the guide removal and the page message.
        sendMuChannelByViewPos(1);
        Configs.isBackground = true;
        mAppLifeForeground = false;
        releaseRedio();
        PopDialogManager.getInstance(this).onStopWXLocation();
        LogManager.d("mainactivity", "onstop");
        sendIsLimitToCar();
        // While connected, a paused full-screen recording is resumed when the activity stops.
        if (Configs.isConnectCar && mVideoRecord.isFullScreen()
                && mVideoRecord.isPauseFullScreen()) {
            mVideoRecord.resumeFullScreen();
        }

        if (mMainController != null && mMainController.mInputController != null) {
            if (mMainController.mInputController.isKeyboardShow()) {
                mMainController.mInputController.setInputViewVisible(false);
            }
        }
        StatisticsManager.onStopModuleTime(this, System.currentTimeMillis());
    }

    /**
     * @Description: 关闭语音界面
     */
    private void releaseRedio() {
        if (Configs.isShowAitalkView) {
            WmAitalkManager.getInstance(this).dismiss(1);
        }
    }

    // 非锁屏且连接车机时通知车机进入受限状态
    public void sendIsLimitToCar() {
        // A screen-off state is latched into Configs. The limit is sent only while the screen is
        // on, a car is connected and the app is not being finished on purpose.
        if (!Configs.isScreenOff && getIsScreenOff()) {
            Configs.isScreenOff = true;
        }
        if (!Configs.isScreenOff && Configs.isConnectCar && !isFinishActivity) {
            // In full-screen recording the car is not told to limit and recording keeps running.
            if (!mVideoRecord.isFullScreen()) {
                WLMuManager.getInstance(this).sendData(
                        JsonStringUtils.toCarIsLimit("onLimitWelink"));
                mVideoRecord.pause();
            }

        }
    }

    /**
     * @Description: 释放资源
     */
    @SuppressLint("Wakelock")
    @Override
    public void onDestroy() {

        MainApplication.isAitalkTip = false;
        isInitNewsTTS = false;
        isAwakeup = false;
        hasRequestLocationPermission = false;
        // Drops any queued message with what 109 so it cannot run on the handler while the
        // activity is being torn down.
        handler.removeMessages(109);
        VoiceSourceRequestManager.getInstance(getApplicationContext()).removeAllListener();
        AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER.unRegisterAllAudioStateListener();

        // These players are released only when both phone-state and storage permissions are
        // granted. The same pair gates the voice teardown below, listed in a different order.
        if (XPermissionManager.getInstance(this).checkPermissions(new String[]{"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"})) {
            AudioTrackBase.instance(this).onDestroy();
            XiMaPlayer.getInstance(this).onDestroy();
        }
        // 记录连接车机的时长
        if (MainApplication.connectTime != 0) {
            StatisticsManager.onEvent_LinkTime_Launcher(this, System.currentTimeMillis() - MainApplication.connectTime);
            MainApplication.connectTime = 0;
        }

        QPlayAutoJNI.RequestDisconnect();
        QPlayAutoJNI.Stop();
        exitPlay();
        // 重置保存的音乐index
        MyPreferenceManager.getInstance(this).commitInt("musicindex", 0);
        PopDialogManager.getInstance(this).onDestroy();
        WLMuManager.getInstance(getApplicationContext()).stopRecord();

        super.onDestroy();
        mMainController.mInputController.stop();
        if (XPermissionManager.getInstance(this).checkPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"})) {
            WmAitalkManager.getInstance(this).destroy();
        }

        if (!Configs.isSettingExit) {
            WLMuManager.getInstance(this).sendData(JsonStringUtils.toExitWelink(false));
        }

        if (XPermissionManager.getInstance(this).checkPermissions(new String[]{"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"})) {
            AitalkManager.getInstance(this).release();
        }

        SenderDialog.getInstance(this).release();

        DatabaseManager.getInstance(this).release();
        if (wakeLock != null) {
            wakeLock.release();
        }
        // 如果有修改锁屏时间则重置
        if (systemLockScreenTime != 0) {
            setSystemLockScreenTime(systemLockScreenTime);
        }
        // 连接车机时杀死其他应用
        if (Configs.isConnectCar) {
            killOtherAPP();
        }

        //线程池退出
        IThread.shutdown();
        if (mCommandReceive != null) {
            unregisterReceiver(mCommandReceive);
        }
        if (btPhoneManager != null) {
            btPhoneManager.unRegisterPhoneReceiver();
        }
        if (wifiStateChangedReceiver != null) {
            unregisterReceiver(wifiStateChangedReceiver);
        }

        WLMuManager.getInstance(this).destroy();
        // Must stay after the isSettingExit check and the isConnectCar check above, because it
        // clears both flags; moved earlier, the exit notice would always be sent and other apps
        // would never be killed.
        reSet();

        if (MainApplication.isInitMobstat) {
            InitManager.getInstance(this).killMobstat();
        }

        // The call-log observer is unregistered only when call-log permissions are granted, while
        // the brightness observer is always unregistered.
        if (XPermissionManager.getInstance(this).checkPermissions(new String[]{"android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG"})) {
            getContentResolver().unregisterContentObserver(mCallLogObserver);
        }
        getContentResolver().unregisterContentObserver(mBrightnessObserver);

        stopBrightnessTask();
        if (MusicConfigs.qqSongAlbumIcon != null) {
            // The bitmap is recycled and then cleared so no later code touches a recycled bitmap.
            MusicConfigs.qqSongAlbumIcon.recycle();
            MusicConfigs.qqSongAlbumIcon = null;
        }

        // 退出前保存车机导航信息
        NaviManager.getNaviManager().appEndSaveNaviData();

        CarUpdateManager.getInstance(this).onDestroy();

        if (mBluetoothManager != null) {
            mBluetoothManager.unregisterReceivers();
        }
        // 退出下载
        if (UpdateProcessManager.getInstance(this).mServiceMessenger != null) {
            // The service always gets what 1 with a reply messenger. The download fields are
            // attached only when download info exists, otherwise the message carries no data.
            Message msg = Message.obtain();
            msg.what = 1;
            msg.replyTo = UpdateProcessManager.getInstance(this).mClientMessenger;
            DownloadInfo info = CarUpdateManager.getInstance(this).getDownloadInfo();
            if (info != null) {
                Bundle bundle = new Bundle();
                bundle.putLong("id", info.getId());
                bundle.putString("downloadUrl", info.getDownloadUrl());
                bundle.putString("fileName", info.getFileName());
                bundle.putString("fileSavePath", info.getFileSavePath());
                bundle.putLong("progress", info.getProgress());
                bundle.putLong("fileLength", info.getFileLength());
                bundle.putBoolean("autoResume", info.isAutoResume());
                bundle.putBoolean("autoRename", info.isAutoRename());
                msg.setData(bundle);
            }
            try {
                UpdateProcessManager.getInstance(this).mServiceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // The process ends here, so every release, unregister and the download message above must
        // stay before this call; nothing placed after it would run.
        System.exit(0);
    }

    /**
     * @Description: 重置
     */
    private void reSet() {
        Configs.wechat_logout_time_stamp = 0;
        Configs.isSettingExit = false;
        Configs.isStreamMute = false;
        Configs.navi_Brocast = false;
        Configs.whitelockState = false;
        Configs.isShowWeChatQRcode = false;
        Configs.isConnectCar = false;
        MusicConfigs.isConnectCar = false;
        // 如果有回复过消息，退出的时候就解除禁音
        if (isMsgRePly) {
            AppUtils.writeTxtToFile("setStreamMute ==== false");
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            am.setStreamMute(AudioManager.STREAM_MUSIC, false);
        }
    }

    // 获取页面状态
    @Override
    public void onPageActivity() {
        isCanExit = true;
    }

    @Override
    public int getScreenIndex() {
        return 0;
    }

    @Override
    public void setScreenIndex(int screenIndex) {

    }

    private boolean isCanExit;

    /**
     * The first call shows a toast, arms isCanExit and refuses. A later call allows the exit.
     * onPageActivity arms it without the toast.
     */
    @Override
    public boolean canExit() {
        boolean result = true;
        if (!isCanExit) {
            isCanExit = true;
            showAlert(R.string.toast_againto_exit);
            result = false;
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Priority order: the main controller, then the voice manager, then Back on page 1, which
        // asks for confirmation, and finally the default handling. mMainController must be set,
        // since it is used without a null check.
        if (mMainController.onKeyDown(keyCode, event)) {
            handled = true;
        } else if (WmAitalkManager.getInstance(this).onKeyDown(keyCode, event)) {
            handled = true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && getCurrentPagePosition() == 1) {
            PopDialogManager.getInstance(this).showNavTwoButtonDialog(60,
                    getResources().getString(R.string.app_exit_tips),
                    getResources().getString(R.string.app_exit_content),
                    getResources().getString(R.string.navi_exit_p),
                    getResources().getString(R.string.navi_exit_n),
                    new OnDialogListener() {
                        @Override
                        public void onOk() {
                            // Set before finish() so sendIsLimitToCar in onStop skips the limit
                            // message for a deliberate exit.
                            isFinishActivity = true;
                            finish();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    //车机模拟物理按键，保证activity可以收到事件，但页面不一定能收到，也就是主页面收到后，
    //没有向下分发
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean dispatchKeyEvent;
        // Left and right keys on page 1 go straight to the page, bypassing the connected-car
        // routing below.
        if (1 == getCurrentPagePosition() && (KeyEvent.KEYCODE_DPAD_LEFT == event.getKeyCode() || KeyEvent.KEYCODE_DPAD_RIGHT == event.getKeyCode())) {
            dispatchKeyEvent = getCurrentPageObj().getPage().dispatchKeyEvent(event);
        } else if (Configs.isConnectCar) {
            if (mHuEvent) {
                dispatchKeyEvent = CurrentRealView().dispatchKeyEvent(event);
            } else {
                // Focus is moved to the dialog before dispatch so the dialog's views receive the
                // key.
                if (PopDialogManager.getInstance(this).isShowing()) {
                    PopDialogManager.getInstance(this).requestFoucs();
                    dispatchKeyEvent = CurrentRealView().dispatchKeyEvent(event);
                } else {
                    dispatchKeyEvent = super.dispatchKeyEvent(event);
                }
            }
        } else {
            dispatchKeyEvent = super.dispatchKeyEvent(event);
        }
        return dispatchKeyEvent;
    }

    private boolean mHuEvent;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        //处理消息页面，输入法收起的事件
        if (10014 == getCurrentPagePosition() && event.getAction() == MotionEvent.ACTION_DOWN) {
            // The string "input_method" is the value of Context.INPUT_METHOD_SERVICE.
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService("input_method");
            if (inputMethodManager.isActive()) {
                View view = getWindow().peekDecorView();
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        boolean handled;
        // While connected, touches are routed to the container only when mHuEvent is set.
        // Otherwise they are consumed without being dispatched.
        if (Configs.isConnectCar) {
            if (mHuEvent) {
                if (mMainController != null && mMainController.mInputController != null && mMainController.mInputController.isKeyboardShow()) {
                    KeyboardUtils.keyboardAutoClose(this, event);
                }
                if (m_main_container != null) {
                    handled = m_main_container.dispatchTouchEvent(event);
                } else {
                    handled = CurrentRealView().dispatchTouchEvent(event);
                }
            } else {
                handled = true;
            }
        } else {
            if (mMainController != null && mMainController.mInputController != null && mMainController.mInputController.isKeyboardShow()) {
                KeyboardUtils.keyboardAutoClose(this, event);
            }
            handled = super.dispatchTouchEvent(event);
        }
        return handled;
    }

    /**
     * 切换页面，兼容车机和手机端
     */
    public void snapToScreen(int whichScreen) {
        String topPakageName = WLMuManager.getInstance(this).getTopAppPackageName();
        // If another app is on top on the car side, the switch is forwarded via sendToPage instead
        // of done locally. A null or empty package name counts as this launcher.
        if (!"com.wedrive.welink.launcher".equals(topPakageName) && !TextUtils.isEmpty(topPakageName)) {
            sendToPage(1, 18, whichScreen);
        } else {
            mMainController.snapToScreen(whichScreen);
        }
    }

    public void showPageByMuChannel(int btn) {
        byMuChannel(btn);
    }

    /**
     * 用于mu各个系列的按钮事件
     *
     * @param btn
     */
    private void byMuChannel(int btn) {
        // 语音键不回传频道
        if (btn != 7) {
            WLMuManager.getInstance(this).sendData(JsonStringUtils.onMuChannel(btn));
        }

        // The channel has already been sent at this point, so it reaches the car even when no page
        // exists and nothing else runs.
        if (getCurrentPageObj() == null || getCurrentPageObj().getPage() == null) {
            return;
        }

        // home键不移除引导图
        if (btn != 1 && btn != 0) {
            removeGuideImage();
        }

        // 关闭附近加油站浮窗
        if ((btn != 2 && btn != 7) && NearGasView.getNearGasView(getContext()).isShowing()) {
            NearGasView.getNearGasView(getContext()).dismiss();
        }

        // 功能拦截
        PlatformManager.getInstance(this).getInterceptManager().dismiss();
        PlatformManager.getInstance(this).setIsWxPage(false);

        // Each case does nothing when its target page is already shown, so statistics and page
        // changes are not repeated.
        switch (btn) {
            case 1:
                AppUtils.writeTxtToFile("log", "TAB_HOME :: home键");
                if (getCurrentPagePosition() != 1) {
                    StatisticsManager.onEvent_View_OnClick(this, "Launcher_HomePage_Launcher");
                    StatisticsManager.onShowPageModuleTime(this, false, 1006);
                    if (getCurrentFocus() != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    showJumpFirstPage(getMainPosition(), 1, null, null, null);
                }
                break;
            case 2:
                AppUtils.writeTxtToFile("log", "TAB_HOME :: nav键");
                if (getCurrentPagePosition() != 20001) {
                    StatisticsManager.onEvent_View_OnClick(this, "Launcher_HomePage_SimplifiedNavigation");
                    StatisticsManager.onShowPageModuleTime(this, true, 1003);
                    showPage(-1, 20001, null, true, null, null);
                }
                break;
            case 3:
                AppUtils.writeTxtToFile("log", "TAB_HOME :: phone键");
                if (getCurrentPagePosition() != 3) {
                    StatisticsManager.onEvent_View_OnClick(this, "Launcher_HomePage_Phone");
                    StatisticsManager.onShowPageModuleTime(this, true, 1000);
                    showPage(-1, 3, null, true, null, null);
                }
                break;
            case 4:
                AppUtils.writeTxtToFile("log", "TAB_HOME :: music键");
                if (getCurrentPagePosition() != 10017
                        && getCurrentPagePosition() != 10016
                        && getCurrentPagePosition() != 10018) {
                    // recordMusicPlay 0 also logs a module-open event. 0 and 2 open page 10017, 1
                    // opens 10016, 3 opens 10018, and any other value opens nothing.
                    if (MusicConfigs.recordMusicPlay == 0) {
                        StatisticsManager.onEvent_ModuleOpen(this, "Local_Music");
                    }

                    if (MusicConfigs.recordMusicPlay == 2 || MusicConfigs.recordMusicPlay == 0) {
                        StatisticsManager.onShowPageModuleTime(this, true, 1004);
                        showPage(1, 10017, null, true, null, null);
                    } else if (MusicConfigs.recordMusicPlay == 1) {
                        StatisticsManager.onShowPageModuleTime(this, true, 1005);
                        showPage(1, 10016, new FilterObj(3), true, null, null);
                    } else if (MusicConfigs.recordMusicPlay == 3) {
                        FilterObj filterObj = new FilterObj();
                        filterObj.setTag(3);
                        showPage(1, 10018, filterObj, true, null, null);
                    }
                }
                break;
            case 5:
                AppUtils.writeTxtToFile("log", "TAB_HOME :: message键");
                if (getCurrentPagePosition() != 4) {
                    StatisticsManager.onEvent_View_OnClick(this, "Launcher_HomePage_Message");
                    StatisticsManager.onShowPageModuleTime(this, false, 1006);
                    showPage(-1, 4, null, true, null, null);
                }
                break;
            case 6:
                AppUtils.writeTxtToFile("log", "TAB_HOME :: more键");
                if (getCurrentPagePosition() != 5) {
                    StatisticsManager.onEvent_View_OnClick(this, "Launcher_HomePage_More");
                    StatisticsManager.onShowPageModuleTime(this, false, 1006);
                    showPage(-1, 5, null, true, null, null);
                }
                break;
            case 11:
                AppUtils.writeTxtToFile("log", "TAB_HOME :: qplay键");
                if (getCurrentPagePosition() != 10016) {
                    // Relaunches this app's own launch intent in a new task. It is null when the
                    // package has no launchable activity.
                    Intent in = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    if (in != null) {
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(in);
                    }

                }
                break;
            case 12:
                AppUtils.writeTxtToFile("log", "TAB_HOME :: otherapp键");
                // Uses the packageName, uri and index fields, so they must be set before buttons
                // 12 or 13 arrive.
                AppUtils.startAppUriAndExtra(this, packageName, uri, index);
                break;
            case 13:
                AppUtils.writeTxtToFile("log", "TAB_HOME :: appstore键");
                AppUtils.startAppStore(this, packageName);
                break;
            case 7:
            case 138:
                AppUtils.writeTxtToFile("log", "TAB_HOME :: aitalk键");
                // Voice is not started while the guide is showing.
                if (!Configs.isShowGuide) {
                    WmAitalkManager.getInstance(this).startAitalkService();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 根据当前界面给mu发送消息
     *
     * @param position
     */
    public void sendMuChannelByViewPos(int position) {
        // Every position except 1 removes the guide. Every position except 1 and 4 also sends 602
        // to page 4.
        if (position != 1) {
            removeGuideImage();
            if (position != 4) {
                sendToPage(4, 602, null);
            }
        }

        switch (position) {
            case 1:
            case 10013:
            case 10014:
                WLMuManager.getInstance(this).sendData(JsonStringUtils.onMuChannel(1));
                break;
            case 5:
            case 10001:
            case 10002:
            case 10009:
            case 10010:
            case 10006:
            case 10019:
            case 10007:
            case 10008:
                WLMuManager.getInstance(this).sendData(JsonStringUtils.onMuChannel(6));
                break;
            case 10004:
            case 20001:
            case 100:
            case 20005:
                WLMuManager.getInstance(this).sendData(JsonStringUtils.onMuChannel(2));
                break;
            case 3:
                WLMuManager.getInstance(this).sendData(JsonStringUtils.onMuChannel(3));
                break;
            case 10017:
            case 10016:
            case 10018:
            case 10003:
                WLMuManager.getInstance(this).sendData(JsonStringUtils.onMuChannel(4));
                break;
            case 4:
                WLMuManager.getInstance(this).sendData(JsonStringUtils.onMuChannel(5));
                break;
            case 10005:
                WLMuManager.getInstance(this).sendData(JsonStringUtils.onMuChannel(6));
                break;
            // Positions not listed fall back to channel 1, the same as position 1.
            default:
                WLMuManager.getInstance(this).sendData(JsonStringUtils.onMuChannel(1));
                break;
        }
    }

    /**
     * 发送界面id
     **/
    public void sendMuChannel(int tabid) {
        WLMuManager.getInstance(this).sendData(JsonStringUtils.onMuChannel(tabid));
    }

    public void setmTransDataToHuListener(CarUpdateManager.TransDataToHuListener mTransDataToHuListener) {
        this.mTransDataToHuListener = mTransDataToHuListener;
    }
}
