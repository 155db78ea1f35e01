package com.ellaza.wedrive.launcher;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import com.ellaza.android.aitalk.AitalkManager;
import com.ellaza.android.control.AppActivity;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.OnDialogListener;
import com.ellaza.android.model.PageObject;
import com.ellaza.wedrive.launcher.manager.ChargingManager;
import com.ellaza.wedrive.launcher.manager.MyPreferenceManager;
import com.ellaza.wedrive.launcher.manager.PermissionLimitViewManager;
import com.ellaza.wedrive.launcher.manager.PopDialogManager;
import com.ellaza.wedrive.launcher.manager.StatisticsManager;
import com.ellaza.wedrive.launcher.manager.XPermissionManager;
import com.ellaza.wedrive.launcher.manager.phone.BtPhoneManager;
import com.ellaza.wedrive.launcher.pcm.audioMix.AudioStateManager;
import com.ellaza.wedrive.launcher.util.JsonStringUtils;
import com.ellaza.wedrive.launcher.util.OutRecordingManager;
import com.ellaza.wedrive.launcher.videorecord.VideoRecord;
import com.ellaza.wedrive.launcher.view.SettingPage;
import com.ellaza.wedrive.launcher.view.aitalkpage.WmAitalkManager;
import com.ellaza.wedrive.launcher.view.aitalkpage.service.SoundRecordManager;
import com.ellaza.wedrive.launcher.view.message.VoiceBroadcast;
import com.ellaza.wedrive.launcher.view.navi.controler.NaviManager;
import com.ellaza.wedrive.launcher.view.navi.controler.OutCallNaviManager;
import com.ellaza.wedrive.launcher.view.setting.SettingPageMessageView;
import com.ellaza.wedrive.launcher.views.widget.SenderDialog;
import com.ellaza.wedrive.launcher.widget.AOAToast;
import com.saic.android.launcher.R;
import com.wedrive.android.welink.muapi.WLMuHelperListener;
import com.wedrive.android.welink.muapi.WLMuManager;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity extends AppActivity implements WLMuHelperListener, MainApplication.OnActivityListener, VideoRecord.VideoRecordListener {

    private BtPhoneManager btPhoneManager;

    //充电中popdialog
    public void showChargingDialog() {
        PopDialogManager.getInstance(this).showChargingSearchDialog(getResources().getString(R.string.dialog_charging_content),
                getResources().getString(R.string.dialog_to_search),
                getResources().getString(R.string.dialog_no_need),
                new OnDialogListener() {
                    @Override
                    public void onOk() {
                        // Cancel does nothing; only OK starts the charging search.
                        ChargingManager.InstanceHolder.chargingManager.search();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }


    private boolean isOnPower;

    /**
     * State 2 mutes the phone-side audio and state 1 restores it; any other value is ignored.
     * isOnPower is updated on every call, but the rest runs only on an actual change.
     */
    private void switchAudio(int state) {
        if (state == 2) {
            isOnPower = false;
            // Configs.isOnExitAudio makes the pause steps run once per transition. A repeated
            // state 2 without a state 1 in between does nothing more.
            if (!Configs.isOnExitAudio) {
                Configs.isOnExitAudio = true;
                sendToPage(1, 119, null);
                if (OutRecordingManager.isWXLogin(this)) {
                    boolean breakIn = VoiceBroadcast.getInstance(this).isBreakIn();
                    boolean liveIn = VoiceBroadcast.getInstance(this).isLiveIn();
                    boolean weatherIn = VoiceBroadcast.getInstance(this).isWeatherIn();
                    if (liveIn || breakIn || weatherIn) {
                        VoiceBroadcast.getInstance(this).pause();
                    }
                }
                if (AitalkManager.getInstance(this).isPlaying()) {
                    AitalkManager.getInstance(this).stop();
                }
                if (OutCallNaviManager.isNaving()) {
                    OutCallNaviManager.naviSoundEnable(false);
                }
                if (SoundRecordManager.getSoundRecordManager().isShowVR()) {
                    SoundRecordManager.getSoundRecordManager().dismiss();
                }
            }
        } else if (state == 1) {
            isOnPower = true;
            if (Configs.isOnExitAudio) {
                Configs.isOnExitAudio = false;
                sendToPage(1, 120, null);
                // Navigation sound is re-enabled even when no navigation is running. Muting, by
                // contrast, only happens while navigating.
                OutCallNaviManager.naviSoundEnable(true);
                if (OutRecordingManager.isWXLogin(this)) {
                    // The broadcasting flag is reset before resume, so playback restarts from a
                    // cleared state.
                    VoiceBroadcast.getInstance(this).resetBroadcastingFlag();
                    VoiceBroadcast.getInstance(this).resume();
                }
            }
        }
    }


    private void skipAitalk() {
        // The request code 102 is passed back in onShowTips. On grant, voice wake-up is refused
        // during a phone call and skipped when any voice or guide scene is already shown.
        XPermissionManager.getInstance(this).requestPermissions(102, new String[]{"android.permission.RECORD_AUDIO"}, new XPermissionManager.OnPermissionListener() {
            @Override
            public void onPermissionGranted() {
                if (Configs.isTelphoneState) {
                    AOAToast.makeText(MainActivity.this, getResources().getString(R.string.welink_mix_telphone_str), 2000).show();
                } else if(Configs.isShowAitalkView || Configs.isShowWXSendView || SoundRecordManager.getSoundRecordManager().isWXLocationScene
                        || SoundRecordManager.getSoundRecordManager().getCurSceneType() == 1 || Configs.isShowGuide) {
                    // 语音界面或其他场景已显示时不再唤醒
                } else {
                    StatisticsManager.onEvent_View_OnClick(MainActivity.this, "Launcher_Voice_ManualAwake");
                    WmAitalkManager.getInstance(MainActivity.this).startAitalkService();
                }
            }
            @Override
            public void onPermissionDenied(String[] deniedPermissions, boolean alwaysDenied, String permissionNames) {
                // A one-time denial does nothing. Only a permanent denial offers the settings
                // page.
                if (alwaysDenied) {
                    PopDialogManager.getInstance(MainActivity.this).showPermissionDialog(104, permissionNames, new OnDialogListener() {
                        @Override
                        public void onOk() {
                            XPermissionManager.getInstance(MainActivity.this).openSettingsPage();
                        }
                        @Override
                        public void onCancel() {
                        }
                    });
                }
            }

            @Override
            public void onShowTips(int requestCode, boolean needShowTips) {
                if (needShowTips) {
                    // Permission tips appear only when connected to the car, but they are
                    // dismissed in every case.
                    if (Configs.isConnectCar) {
                        PermissionLimitViewManager.getInstance(MainActivity.this).showPermissonTips(requestCode);
                    }
                } else {
                    PermissionLimitViewManager.getInstance(MainActivity.this).dismissPermissionTips();
                }
            }
        });

    }


    /**
     * Debug text and error callbacks are deliberately ignored.
     */
    @Override
    public void onDebugText(String txt) {
    }

    @Override
    public void onError(int errorCode, Object obj) {
    }

    /**
     * 启动launcher页面
     *
     * @param btn
     */
    public void switchLauncherPage(int btn) {
        showPageByMuChannel(btn);
    }


    // 处理蓝牙本地电话状态
    private void dealBtPhoneState(JSONObject jsonInfo) throws JSONException {
        if (jsonInfo.has("extData")) {
            JSONObject jsonObject = jsonInfo.getJSONObject("extData");
            if (jsonObject.has("btPhoneState")) {
                int btPhoneState = jsonObject.getInt("btPhoneState");
                if (btPhoneManager != null) {
                    btPhoneManager.onControlPhoneState(btPhoneState);
                }
            }
        }
    }

    // 处理Rvc状态
    private void dealRvcState(JSONObject jsonInfo) {
        if (jsonInfo.has("extData")) {
            try {
                JSONObject jsonObject = jsonInfo.getJSONObject("extData");
                if (jsonObject.has("rvcState")) {
                    int rvcState = jsonObject.getInt("rvcState");
                    // Values other than 1 and 2 leave the flag unchanged but still re-evaluate the
                    // combined state.
                    if (rvcState == 1) {
                        Configs.isRvcState = true;
                    } else if (rvcState == 2) {
                        Configs.isRvcState = false;
                    }
                    dealRvcAndLocalVrState();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    // 处理本地语音识别VPA的状态
    private void dealLocalVrState(JSONObject jsonObject) {
        if (jsonObject.has("extData")) {
            try {
                JSONObject jsonChildObj = jsonObject.getJSONObject("extData");
                if (jsonChildObj.has("localVRState")) {
                    int vrState = jsonChildObj.getInt("localVRState");
                    // Same encoding as rvcState: 1 means active and 2 means inactive.
                    if (vrState == 1) {
                        Configs.isLocalVRState = true;
                    } else if (vrState == 2) {
                        Configs.isLocalVRState = false;
                    }
                    dealRvcAndLocalVrState();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * isRvcState 或 isLocalVRState 状态改变时 处理底层回调过来的状态
     */
    public void dealRvcAndLocalVrState() {
        // Audio counts as blocked while either reverse camera or local voice recognition is
        // active. It is restored only when both flags are false, so one ending while the other is
        // still on keeps everything muted.
        if (!Configs.isLocalVRState && !Configs.isRvcState) {
            AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER.setIsRvcState(false);
            sendToPage(1, 118, null);
            OutCallNaviManager.naviSoundEnable(true);
            // A cached WeChat location is resumed only while the app is in the foreground.
            if (VoiceBroadcast.getInstance(this).hasLocationCache() && isAppLifForeground()) {
                PopDialogManager.getInstance(this).onResumeWXLocation();
            }

        } else {
            // The reverse-camera flag in AudioStateManager is also set for local voice
            // recognition. It stands for either state here.
            AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER.setIsRvcState(true);
            // 语音界面显示时关闭语音界面
            if (Configs.isShowAitalkView) {
                SoundRecordManager.getSoundRecordManager().dismissWithoutWXControl();
            }
            sendToPage(1, 117, null);
            if (SenderDialog.getInstance(this).isShowing()) {
                SenderDialog.getInstance(this).stop(false);
            }
            //正在播放微信消息，需暂停
            boolean locationIn = VoiceBroadcast.getInstance(this).isLocationIn();
            boolean breakIn = VoiceBroadcast.getInstance(this).isBreakIn();
            boolean liveIn = VoiceBroadcast.getInstance(this).isLiveIn();
            boolean weatherIn = VoiceBroadcast.getInstance(this).isWeatherIn();
            if (locationIn) {
                PopDialogManager.getInstance(this).onStopWXLocation();
            }
            if (weatherIn) {
                VoiceBroadcast.getInstance(this).stopWeather();
            }
            if (breakIn || liveIn) {
                VoiceBroadcast.getInstance(this).pause();
            }
            // On page position 4 messages are only set to do-not-disturb. Elsewhere hint voice
            // mode is forced on once; after it is saved as true, this branch is skipped on later
            // calls.
            if (getCurrentPagePosition() == 4) {
                OutRecordingManager.messageDisturb(this, true);
            } else if (!MyPreferenceManager.getInstance(this).getHintVoiceMode()) {
                MyPreferenceManager.getInstance(this).setHintVoiceMode(true);
                AudioManager audioM = (AudioManager) getSystemService(AUDIO_SERVICE);
                audioM.abandonAudioFocus(AitalkManager.getInstance(this).mAudioFocusChangeListener);
                VoiceBroadcast.getInstance(this).clearMessageQueue();
                VoiceBroadcast.getInstance(this).stop();
                VoiceBroadcast.getInstance(this).clearPlayingSid();
                PageObject currentPageObj = getCurrentPageObj();
                if (currentPageObj != null) {
                    BasePage page = currentPageObj.getPage();
                    if (page instanceof SettingPage) {
                        SettingPageMessageView spnv = (SettingPageMessageView) ((SettingPage) page).getSettingPageNaviView();
                        if (spnv != null) {
                            spnv.setButtonStyle(true);
                        }
                    }
                }

            }
            OutCallNaviManager.naviSoundEnable(false);
            if (Configs.isConnectCar) {
                // Buffered navigation PCM is only cleared while connected to the car.
                NaviManager.getNaviManager().clearNaviPcmData();
            }
            //Aitalk后台播报时，手动停止Aitalk
            if (AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER.checkBackgroundVRPlaying()) {
                AitalkManager.getInstance(this).stop();
            }
        }
    }

    /**
     * 播放音乐
     */
    private void controlMusicOrder(boolean notCanPlayMusic, int playmusicfromMainpage) {
        // Replies 2 to the car when music cannot play. Otherwise the page is notified with the
        // given message code first, then it replies 1.
        if (notCanPlayMusic) {
            WLMuManager.getInstance(this).sendData(JsonStringUtils.onMusicPlaySuccess(2));
        } else {
            sendToPage(1, playmusicfromMainpage, null);
            WLMuManager.getInstance(this).sendData(JsonStringUtils.onMusicPlaySuccess(1));
        }
    }

}
