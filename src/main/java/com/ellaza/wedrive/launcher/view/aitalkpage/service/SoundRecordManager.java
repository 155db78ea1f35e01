/*
 * Runs the in-car voice assistant as a process-wide singleton: it owns the speech engine wrapper,
 * speaks scene prompts through TTS once a voice source is granted, and after each prompt picks the
 * next step from the current scene type. Engine results and errors arrive in speechUserListener.
 * When cue tones are supported they first pass through playDiPcm, openMp3 and dealPlayed, then
 * reach dealAitalkResult or dealErrorState, which report to the listener or call playSceneData.
 * playSceneData calls play, and the TTS end returns through onSoundChanged to dealPlayScene, which
 * listens again, runs an action such as navigating or calling, or closes the dialog. The shared
 * state is curSceneType, preSceneType, curNoSoundType, currentScene, the public scene flags and
 * mPlayData. init must run first with an AppActivity, and many branches also cast the context to
 * MainActivity.
 */
package com.ellaza.wedrive.launcher.view.aitalkpage.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.ellaza.android.aitalk.AitalkManager;
import com.ellaza.android.aitalk.ISpeechUserListener;
import com.ellaza.android.aitalk.SpeechResult;
import com.ellaza.android.control.AppActivity;
import com.ellaza.android.model.CommandInfo;
import com.ellaza.android.model.FilterObj;
import com.ellaza.android.model.OnProviderListener;
import com.ellaza.android.model.ProviderResult;
import com.ellaza.wedrive.launcher.Configs;
import com.ellaza.wedrive.launcher.GlobalConfig;
import com.ellaza.wedrive.launcher.LogManager;
import com.ellaza.wedrive.launcher.MainActivity;
import com.ellaza.wedrive.launcher.MainApplication;
import com.ellaza.wedrive.launcher.bean.WechatSearchBean;
import com.ellaza.wedrive.launcher.constants.StatisticsConstants;
import com.ellaza.wedrive.launcher.manager.PopDialogManager;
import com.ellaza.wedrive.launcher.manager.StatisticsManager;
import com.ellaza.wedrive.launcher.manager.XPermissionManager;
import com.ellaza.wedrive.launcher.pcm.audioMix.AudioStateManager;
import com.ellaza.wedrive.launcher.pcm.pcmTransport.PcmTransportFactory;
import com.ellaza.wedrive.launcher.pcm.pcmTransport.impl.BasePcmTransportImpl;
import com.ellaza.wedrive.launcher.pcm.soundRescourceReq.OnSourceResponseListener;
import com.ellaza.wedrive.launcher.pcm.soundRescourceReq.VoiceSourceRequestManager;
import com.ellaza.wedrive.launcher.provider.SearchProvider;
import com.ellaza.wedrive.launcher.recorder.models.operation.GolukIPCSdkOperation;
import com.ellaza.wedrive.launcher.service.PageChangedService;
import com.ellaza.wedrive.launcher.util.AppUtils;
import com.ellaza.wedrive.launcher.util.CommonUtil;
import com.ellaza.wedrive.launcher.util.FullScreenUtil;
import com.ellaza.wedrive.launcher.util.OutRecordingManager;
import com.ellaza.wedrive.launcher.view.aitalkpage.WmAitalkManager;
import com.ellaza.wedrive.launcher.view.aitalkpage.base.Dialogue;
import com.ellaza.wedrive.launcher.view.aitalkpage.model.PhoneContact;
import com.ellaza.wedrive.launcher.view.aitalkpage.model.PlayData;
import com.ellaza.wedrive.launcher.view.aitalkpage.model.Poi;
import com.ellaza.wedrive.launcher.view.message.VoiceBroadcast;
import com.ellaza.wedrive.launcher.view.navi.controler.OutCallNaviManager;
import com.ellaza.wedrive.launcher.views.widget.SenderDialog;
import com.saic.android.launcher.R;
import com.wedrive.android.welink.muapi.WLMuManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音对外接口
 */
public class SoundRecordManager implements OnAitalkTTSListener {
    /**
     * Set only by the first init call. Many branches cast it to MainActivity, so those paths need
     * init to have received a MainActivity, not just an AppActivity.
     */
    private Context context;
    /* 当前语音场景的模块名称 */
    private String mCurModuleName = "";
    /**
     * The one shared instance, created lazily by getSoundRecordManager. Every method in this class
     * works on this instance's state.
     */
    private static SoundRecordManager mSoundRecordManager;
    /**
     * Receives numeric event codes through onRecordChanged. When it is null those events are
     * dropped, and several steps guarded by it, such as the code 101 list notice, are skipped.
     */
    private OnAitalkListener listener;
    /**
     * Tracks the engine's recording state. It is set to true on speech state 0 and false on state
     * 4 in speechUserListener.
     */
    private boolean isRecording;
    /**
     * True from the moment the voice source is granted until the TTS end event. onSoundChanged
     * only runs dealPlayScene while it is true, so a stopped prompt gets no follow-up action.
     */
    private boolean isPlaying;
    /**
     * Makes init run its setup only once. destory does not reset it, so init cannot rebuild the
     * engine after destory.
     */
    private boolean isInit;
    // 恢复状态
    private int curNoSoundType = 0;
    /**
     * Scene of the prompt currently being spoken. playSceneData sets it before play so that
     * dealPlayScene switches on it when the TTS ends. clearAitalkStatue resets it to 0.
     */
    private int curSceneType = 0;// 当前的场景状态
    /**
     * Scene to return to after a retry prompt. dealAitalkError, dealErrorState and
     * setNextPageStatu save it, and dealPlayScene and resetSceneData copy it back into
     * curSceneType.
     */
    private int preSceneType = 0;
    /**
     * Set to true by every playSceneData call and to false by releaseState,
     * releaseStateWithoutWXControl and stopWXScenePlay. Because it is tested before being set, the
     * first prompt after a reset is not forwarded to the listener as code 14 or 102.
     */
    private boolean isFirst;
    /**
     * These public flags mark a multi-turn dialogue that is still open. dealPlayScene sets one
     * when it keeps listening inside that dialogue, resetSceneData and the SCENE_OTHERERR branch
     * test them, and clearAitalkStatue clears them all. isWXLocationScene also keeps dealPlayScene
     * going when the voice view is hidden.
     */
    public boolean isWXLocationScene = false;
    public boolean isNewsScene = false;
    public boolean isTelphoneScene = false;
    public boolean isDianpingScene = false;
    public boolean isNaviScene = false;
    public boolean isXMLYScene = false;
    public boolean isPeripheryScene = false;
    public boolean isSearchScene = false;
    public boolean isNaviDottingScene = false;
    public boolean isExitNaviScene = false;
    public boolean isWedriveRescueScene = false;
    public boolean isStopNaviScene = false;
    public boolean isWXReplyScene = false;
    public boolean isWeChatSendScene = false;

    /**
     * Used only when PCM is unsupported. It stays true from the start of a cue tone until that
     * tone's MediaPlayer completes, and while it is set startRecording and playDiPcm skip further
     * tones.
     */
    private boolean isPlayed = false;
    /**
     * Remembers that the WX location scene already got one no-speech prompt, so the next error in
     * that scene picks the second, closing message.
     */
    private boolean mSoundNull;

    /**
     * Holds the data of the last playSceneData call that passed non-null data. A null argument
     * keeps the old value, so action branches may read data that came with an earlier prompt.
     */
    private PlayData mPlayData;
    /**
     * 回调操作信息
     */
    private static final int MSG_RECORD_CHANGGE = 5;
    /**
     * Handler message that starts listening for the WX location flow. Message 100 is used directly
     * for a delayed dismiss.
     */
    private static final int MSG_NAVADDRES_CHANGGE = 6;

    /**
     * 场景信息
     */
    private int currentScene = 0;

    /**
     * Resources taken from the init context. dealAitalkError and dealErrorState read prompt
     * strings from it, so they need init to have run.
     */
    private Resources res;
    private Location location;
    /**
     * Holds the SpeechResult or the Integer error code while the end tone plays. dealPlayed reads
     * it according to recordStatus, and releaseDiPcmStatues clears it.
     */
    private Object recordResult;
    private List<PhoneContact> records;
    /**
     * Set to true on speech state 6 and false on states 7 and 8. Exposed through isVadBos.
     */
    private boolean isVadBos;
    /**
     * Engine wrapper created by initSpeech. Every call into it is null-checked, so after destory
     * recording, wake-up and history calls do nothing.
     */
    private WelinkAiuiSpeechImpl welinkAiuiSpeech;
    /**
     * Callback to run when a stop completes. stopPlay runs it at once when nothing is playing, and
     * otherwise passes it to AitalkManager.stop.
     */
    private GuidanceCallback mGuidanceCallback;
    private String mPlayStr;
    /**
     * Created only in the first init. openMp3 streams cue PCM into it when connected to the car
     * with PCM support.
     */
    private BasePcmTransportImpl pcmTransport;
    /**
     * Package names read from resources. dealPlayScene indexes it by the offset of curSceneType
     * from SCENE_APP_INSTALL.
     */
    private String[] appList;
    /**
     * Set before the contact query runs, so uploadContact reads and uploads at most once per
     * instance, even when the query fails or returns nothing.
     */
    private boolean isUpLoadAddressBook;
    // pcm 相关参数
    private int recordStatus = 0; // 0 关闭，1 开启, 2 成功, 3 失败
    private MediaPlayer mediaPlayer;
    /**
     * Shared search provider used for the contact upload, phone book search and wechat search.
     * Each request sets its own listener on it first.
     */
    private SearchProvider provider;
    /**
     * Text waiting for the voice-source grant. The grant callback reads this field, so a second
     * play call before the grant arrives replaces what gets spoken.
     */
    private String playText;
    private AppActivity mActivity;

    /**
     * Private so that getSoundRecordManager is the only way to get an instance.
     */
    private SoundRecordManager() {
        // Empty constructor
    }

    /**
     * Double-checked locking: the unsynchronized check avoids locking once the instance exists,
     * and the check inside the lock stops two threads from both creating one. The instance's
     * Handler field binds to the Looper of the thread that makes the first call.
     */
    public static SoundRecordManager getSoundRecordManager() {
        if (mSoundRecordManager == null) {
            synchronized (SoundRecordManager.class) {
                if (mSoundRecordManager == null) {
                    mSoundRecordManager = new SoundRecordManager();
                }
            }
        }
        return mSoundRecordManager;
    }

    /**
     * 初始化语音组件
     */
    public void init(Context context) {
        // Runs on every init call, including repeat calls after the first, and replaces the
        // provider each time.
        provider = new SearchProvider(context);
        if (!isInit) {
            isInit = true;
            this.context = context;
            // The context must be an AppActivity or this cast throws. uploadContact and the
            // permission check below depend on the values set here.
            mActivity = (AppActivity) context;
            res = context.getResources();
            // 初始化新语音sdk
            initSpeech(context);
            // 上传通讯录
            if (XPermissionManager.getInstance(mActivity).checkPermissions(new String[]{
                    "android.permission.READ_PHONE_STATE", "android.permission.READ_CONTACTS"})) {
                // The contact list is uploaded only when both phone-state and contacts permission
                // are already granted. Otherwise init does not try again.
                uploadContact();
            }
            // pcm
            pcmTransport = PcmTransportFactory.cratePcmTransport(VoiceSourceRequestManager.SOURCE_TYPE_VR, context);
            // The voice head info is set once here, right after the transport is made and before
            // openMp3 can write cue PCM to it.
            pcmTransport.setVoiceHeadInfo(44100, 16, 2, 4);

            // This order must match the SCENE_APP_INSTALL offsets used in dealPlayScene, since an
            // offset past the end of the array throws.
            appList = mActivity.getResources().getStringArray(R.array.app_package_name_list);
        }
    }

    /**
     * 初始化新语音sdk
     *
     * @param context
     */
    private void initSpeech(Context context) {
        // Reuses an existing wrapper. init and the result listener are still applied on every
        // call.
        if (null == welinkAiuiSpeech) {
            welinkAiuiSpeech = new WelinkAiuiSpeechImpl();
        }
        welinkAiuiSpeech.init(context);
        welinkAiuiSpeech.setSpeechUserListener(speechUserListener);
    }

    /**
     * 处理语义结果
     *
     * @param speechResult
     */
    private void dealAitalkResult(SpeechResult speechResult) {
        // Without a listener the result is dropped entirely and nothing is shown. Otherwise the
        // recognised text is added to the dialogue as a request, then the whole result goes to the
        // listener with code 17.
        if (listener != null) {
            WmAitalkManager.getInstance(context).showDistResult(Dialogue.Type.REQUEST,
                    speechResult.getSpeechInput());
            listener.onRecordChanged(17, speechResult);
        }
    }

    public void setAitalkListener(OnAitalkListener listener) {
        this.listener = listener;
    }

    /**
     * TTS播报结束后，根据当前场景类型执行后续操作
     */
    private void dealPlayScene() {
        // Cleared first so that a stopPlay issued by an action below does not stop a prompt that
        // has already ended.
        isPlaying = false;
        // When neither the voice view nor the WX location scene is active, scene handling is
        // skipped and only the broadcast state is restored.
        if (!Configs.isShowAitalkView && !isWXLocationScene) {
            releaseState();
        } else {
            // Each case takes one of three paths: listen again in the same dialogue, run an action
            // and dismiss, or call releaseSceneData and listen afresh. Cases that set a scene flag
            // before startRecording keep the dialogue open for resetSceneData.
            switch (curSceneType) {
                case AitalkConstants.SCENE_NO:
                    startRecording();
                    break;
                case AitalkConstants.SCENE_WX_LOCATION:
                    // After the prompt, the handler waits 750 ms and then checks the microphone
                    // before it starts listening for the location answer.
                    mHandler.sendEmptyMessageDelayed(MSG_NAVADDRES_CHANGGE, 750);
                    break;
                case AitalkConstants.SCENE_WX_LOCATION_Y:
                    // A naviType of 6 takes the group navigation path with the contact info, and
                    // currentScene 13 takes toNaviWechat. Every other value uses toNavi.
                    if (mPlayData.getNaviType() == 6) {
                        toNaviGroup(mPlayData);
                    } else if (currentScene == 13) {
                        toNaviWechat(mPlayData.getPoi());
                    } else {
                        toNavi(mPlayData.getPoi());
                    }
                    if (listener != null) {
                        listener.onRecordChanged(9, null);
                    }
                    WmAitalkManager.getInstance(context).onClose(1);
                    break;
                case AitalkConstants.SCENE_WX_LOCATION_N:
                    if (listener != null) {
                        listener.onRecordChanged(9, null);
                    }
                    break;
                case AitalkConstants.SCENE_WX_NOSUPPORTCOMMAND:
                    startRecording();
                    break;
                case AitalkConstants.SCENE_WX_NOSUPPORTCOMMAND_DOUBLE:
                    if (listener != null) {
                        listener.onRecordChanged(9, null);
                    }
                    dismiss();
                    break;
                case AitalkConstants.SCENE_WX_GROUP_EXIT:
                    OutRecordingManager.stopWechatGroupNavi(context);
                    dismiss();
                    break;
                // On a first no-speech retry, this restores the saved scene and sets
                // curNoSoundType. A second silence then gets the closing prompt in dealErrorState,
                // and preSceneType is cleared so it cannot be restored twice.
                case AitalkConstants.SCENE_RECORD_NOSOUND:
                    curSceneType = preSceneType;
                    curNoSoundType = AitalkConstants.SCENE_RECORD_NOSOUND;
                    preSceneType = 0;
                    startRecording();
                    break;
                case AitalkConstants.SCENE_RECORD_NOSOUND_DOUBLE:
                    if (listener != null && isWXLocationScene) {
                        listener.onRecordChanged(9, null);
                    }
                    dismiss();
                    break;
                case AitalkConstants.SCENE_RECORD_NONET:
                case AitalkConstants.SCENE_RECORD_FAIL:
                case AitalkConstants.SCENE_NEWS_PRIPAGE:
                    dismiss();
                    break;
                case AitalkConstants.SCENE_RECORD_NOSUPPORTCOMMAND:
                    // The listener gets 101 only when the dialogue is showing its list view,
                    // before the scene data is released.
                    if (WmAitalkManager.getInstance(context).getAitalkDialogue() != null
                            && WmAitalkManager.getInstance(context).getAitalkDialogue().getCurrentView() == WmAitalkManager.AitalkDialogue.VIEW_LIST
                            && listener != null) {
                        listener.onRecordChanged(101, null);
                    }
                    releaseSceneData();
                    startRecording();
                    break;
                // This restores the scene saved before the error prompt. When any multi-turn flag
                // is set, preSceneType is also cleared, so a later restore cannot reuse it.
                case AitalkConstants.SCENE_OTHERERR:
                    curSceneType = preSceneType;
                    if (isTelphoneScene || isNaviScene || isPeripheryScene || isDianpingScene || isXMLYScene
                            || isSearchScene || isWedriveRescueScene || isExitNaviScene || isStopNaviScene
                            || isWXReplyScene || isWeChatSendScene) {
                        preSceneType = 0;
                    }
                    startRecording();
                    break;
                case AitalkConstants.SCENE_EXITAITALK:
                    if (listener != null) {
                        listener.onRecordChanged(9, null);
                    }
                    dismiss();
                    break;
                case AitalkConstants.SCENE_CLOSEAITALK:
                case AitalkConstants.START_AITALK_FILE:
                    WmAitalkManager.getInstance(context).onClose(0);
                    PopDialogManager.getInstance(context).closeWXDialog();
                    break;
                case AitalkConstants.SCENE_TELPHONE:
                case AitalkConstants.SCENE_TELPHONE_NOSUPPORT:
                case AitalkConstants.SCENE_TELPHONE_NORESULT:
                case AitalkConstants.SCENE_TELPHONE_NORESULT_NOSUPPORTCOMMAND:
                case AitalkConstants.SCENE_TELPHONE_ONERESULT_NOSUPPORTCOMMAND:
                case AitalkConstants.SCENE_TELPHONE_MORERESULT:
                case AitalkConstants.SCENE_TELPHONE_MORERESULT_OVER:
                case AitalkConstants.SCENE_TELPHONE_MORERESULT_OVER_NOSUPPORTCOMMAND:
                case AitalkConstants.SCENE_TELPHONE_MORERESULT_NOSUPPORTCOMMAND:
                    // Setting the flag makes resetSceneData keep the phone dialogue instead of
                    // releasing it.
                    isTelphoneScene = true;
                    startRecording();
                    break;
                case AitalkConstants.SCENE_TELPHONE_DOUBLE:
                case AitalkConstants.SCENE_WEATHER_NORESULT:
                case AitalkConstants.SCENE_WEATHER_NORESULT_DOUBLE:
                case AitalkConstants.SCENE_WEATHER_RESULT:
                case AitalkConstants.SCENE_BAIKE_NORESULT:
                case AitalkConstants.SCENE_BAIKE_NORESULT_DOUBLE:
                case AitalkConstants.SCENE_BAIKE_RESULT:
                case AitalkConstants.SCENE_NEWS_NOPAGE:
                case AitalkConstants.SCENE_ANSWER:
                    releaseSceneData();
                    startRecording();
                    break;
                case AitalkConstants.SCENE_TELPHONE_ONERESULT:
                case AitalkConstants.SCENE_TELPHONE_ONERESULT_Y:
                case AitalkConstants.SCENE_TELPHONE_MORERESULT_Y: {
                    // The number is copied into a final local so the delayed Runnable does not
                    // read mPlayData, which a later prompt may replace. getPhoneContact must not
                    // be null here.
                    final String num = mPlayData.getPhoneContact().getPhone();
                    dismiss();
                    StatisticsConstants.ModuleType_Phone_Process = true;
                    ((MainActivity) context).switchLauncherPage(3);
                    // The call is placed on the main handler 100 ms after switching to launcher
                    // page 3.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtil.makeCall(context, num);
                        }
                    }, 100);
                    break;
                }
                case AitalkConstants.SCENE_TELPHONE_ONERESULT_N:
                case AitalkConstants.SCENE_TELPHONE_MORERESULT_N:
                case AitalkConstants.SCENE_NAVI_TO_NORESULT_N:
                case AitalkConstants.SCENE_NAVI_TO_MORERESULT_N:
                case AitalkConstants.SCENE_NAVI_EXIT_N:
                case AitalkConstants.SCENE_NAVI_STOP_N:
                case AitalkConstants.SCENE_WEDRIVE_RESCUE_CANCEL:
                    if (WmAitalkManager.getInstance(context).getAitalkDialogue() != null
                            && WmAitalkManager.getInstance(context).getAitalkDialogue().getCurrentView() == WmAitalkManager.AitalkDialogue.VIEW_LIST
                            && listener != null) {
                        listener.onRecordChanged(101, null);
                    }
                    releaseSceneData();
                    startRecording();
                    break;
                case AitalkConstants.SCENE_TELPHONE_MORERESULT_OVER_DOUBLE:
                case AitalkConstants.SCENE_TELPHONE_MORERESULT_DOUBLE:
                case AitalkConstants.SCENE_NAVI_TO_MORERESULT_NOSUPPORTCOMMAND_DOUBLE:
                case AitalkConstants.SCENE_NAVI_TO_MORERESULT_DOUBLE:
                case AitalkConstants.SCENE_NAVI_TO_MORERESULT_OVER_NOSUPPORTCOMMAND:
                case AitalkConstants.SCENE_PERIPHERY_ONERESULT_N:
                case AitalkConstants.SCENE_PERIPHERY_ONERESULT_NOSUPPORT_DOUBLE:
                case AitalkConstants.SCENE_PERIPHERY_MORERESULT_NOSUPPORTCOMMAND_DOUBLE:
                case AitalkConstants.SCENE_PERIPHERY_MORERESULT_OVER_DOUBLE:
                case AitalkConstants.SCENE_SEARCH_N:
                case AitalkConstants.SCENE_SEARCH_NORESULT_DOUBLE:
                case AitalkConstants.SCENE_SEARCH_NORESULT_NOSUPPORT_DOUBLE:
                case AitalkConstants.SCENE_SEARCH_MORERESULT_OVER_NOSUPPORTCOMMAND:
                case AitalkConstants.SCENE_SEARCH_MORERESULT_NOSUPPORTCOMMAND_DOUBLE:
                case AitalkConstants.SCENE_SEARCH_MORERESULT_OVER_DOUBLE:
                case AitalkConstants.SCENE_XMLY_TO_DOUBLE:
                case AitalkConstants.SCENE_WECHAT_SEND_NORESULT_NOSUPPORTCOMMAND_DOUBLE:
                case AitalkConstants.SCENE_WECHAT_SEND_NORESULT_DOUBLE:
                case AitalkConstants.SCENE_WECHAT_SEND_ONERESULT_N:
                case AitalkConstants.SCENE_WECHAT_SEND_ONERESULT_NOSUPPORTCOMMAND_DOUBLE:
                case AitalkConstants.SCENE_WECHAT_SEND_MORERESULT_OVER_DOUBLE:
                case AitalkConstants.SCENE_WECHAT_SEND_MORERESULT_NOSUPPORTCOMMAND_DOUBLE:
                    if (WmAitalkManager.getInstance(context).getAitalkDialogue() != null
                            && WmAitalkManager.getInstance(context).getAitalkDialogue().getCurrentView() == WmAitalkManager.AitalkDialogue.VIEW_LIST
                            && listener != null) {
                        listener.onRecordChanged(101, null);
                    }
                    releaseSceneData();
                    startRecording();
                    break;
                case AitalkConstants.SCENE_WEDRIVE_PHONECALL_TOAST:
                    dismiss();
                    // The permission is requested with request code 106. All three listener
                    // methods are empty, so nothing here follows up on the answer.
                    XPermissionManager.getInstance(MainActivity.getInstance()).requestPermissions(106,
                            new String[]{"android.permission.READ_CALL_LOG"},
                            new XPermissionManager.OnPermissionListener() {
                                @Override
                                public void onPermissionGranted() {
                                }

                                @Override
                                public void onPermissionDenied(String[] deniedPermissions, boolean alwaysDenied,
                                                               String permissionNames) {
                                }

                                @Override
                                public void onShowTips(int requestCode, boolean needShowTips) {
                                }
                            });
                    break;
                case AitalkConstants.SCENE_WEDRIVE_PHONE:
                    dismiss();
                    // Same pattern as above, for CALL_PHONE with request code 103.
                    XPermissionManager.getInstance(MainActivity.getInstance()).requestPermissions(103,
                            new String[]{"android.permission.CALL_PHONE"},
                            new XPermissionManager.OnPermissionListener() {
                                @Override
                                public void onPermissionGranted() {
                                }

                                @Override
                                public void onPermissionDenied(String[] deniedPermissions, boolean alwaysDenied,
                                                               String permissionNames) {
                                }

                                @Override
                                public void onShowTips(int requestCode, boolean needShowTips) {
                                }
                            });
                    break;
                case AitalkConstants.SCENE_MUSIC_ORDER:
                case AitalkConstants.SCENE_MUSIC_OPENMUSIC:
                case AitalkConstants.SCENE_MUSIC_EXIT:
                case AitalkConstants.SCENE_EXITAPP_XMLY:
                    // The music scenes forward the recognised drive result as a broadcast action
                    // of type 2, then close the dialog.
                    WmAitalkManager.getInstance(context).sendDiscernResult("com.wedrive.action.MUSIC_COMMAND_SEND",
                            null, mPlayData.getDriveResult(), 2);
                    dismiss();
                    break;
                case AitalkConstants.SCENE_MUSIC_PLAY23:
                    WmAitalkManager.getInstance(context).sendDiscernResult("com.wedrive.action.MUSIC_COMMAND_SEND",
                            null, mPlayData.getDriveResult(), 2);
                    dismiss();
                    break;
                case AitalkConstants.SCENE_MUSIC_SEARCH:
                    WmAitalkManager.getInstance(context).sendDiscernResult("com.wedrive.action.MUSIC_COMMAND_SEND",
                            null, mPlayData.getDriveResult(), 2);
                    dismiss();
                    break;
                case AitalkConstants.SCENE_MUSIC_SEARCH_NORESULT:
                case AitalkConstants.SCENE_NAVI_OUT_IN:
                    dismiss();
                    break;
                case AitalkConstants.SCENE_MUSIC_NO_SOUND_SOURCE:
                case AitalkConstants.SCENE_NAVI_TO_DOUBLE:
                case AitalkConstants.SCENE_NAVI_TO_HOME_NOSET:
                case AitalkConstants.SCENE_NAVI_TO_COMPANY_NOSET:
                    releaseSceneData();
                    startRecording();
                    break;
                case AitalkConstants.SCENE_MUSIC_UNINSTALL:
                    OutRecordingManager.openQQMusic((MainActivity) context);
                    dismiss();
                    break;
                case AitalkConstants.SCENE_MUSIC_LOCAL:
                    OutRecordingManager.startLoclMusic((MainActivity) context, true);
                    // Message 100 dismisses the dialog 210 ms after the player is started, instead
                    // of right away.
                    mHandler.sendEmptyMessageDelayed(100, 210);
                    break;
                case AitalkConstants.SCENE_START_QQMUSIC:
                    OutRecordingManager.startQQMusic((MainActivity) context, true);
                    mHandler.sendEmptyMessageDelayed(100, 210);
                    break;
                case AitalkConstants.SCENE_NEWS_OVER:
                    isNewsScene = true;
                    startRecording();
                    break;
                case AitalkConstants.SCENE_NEWS_NUMBER:
                    if (mPlayData != null && mPlayData.getDriveResult() != null) {
                        String number = mPlayData.getDriveResult().getName();
                        // getName must hold a decimal number, because Integer.parseInt throws
                        // otherwise. When mPlayData or its drive result is null, only the dismiss
                        // runs.
                        OutRecordingManager.goNewsPageReceive((MainActivity) context, Integer.parseInt(number));
                    }
                    dismiss();
                    break;
                case AitalkConstants.SCENE_NEWS_OVER_DOUBLE:
                case AitalkConstants.SCENE_NEWS_OVER_NOSUPPORTCOMMAND_DOUBLE:
                case AitalkConstants.SCENE_NEWS_N:
                case AitalkConstants.SCENE_START_NAVI_Y:
                case AitalkConstants.SCENE_NAVI_EXIT_NOSUPPORT_DOUBLE:
                case AitalkConstants.SCENE_NAVI_EXIT_NOMAP_PAGE:
                case AitalkConstants.SCENE_OPEN_NAVIGUIDE_FAIL:
                case AitalkConstants.SCENE_WXREPLY_OVER_NOSUPPORTCOMMAND_DOUBLE:
                    releaseSceneData();
                    startRecording();
                    break;
                case AitalkConstants.SCENE_NEWS_OVER_NOSUPPORTCOMMAND:
                case AitalkConstants.SCENE_WXREPLY_OVER_NOSUPPORTCOMMAND:
                    startRecording();
                    break;
                case AitalkConstants.SCENE_NEWS_EXIT:
                    OutRecordingManager.goToHomePage((MainActivity) context, 0);
                    dismiss();
                    break;
                case AitalkConstants.SCENE_START_XMLYMUSIC:
                    OutRecordingManager.startXMLYMusic((MainActivity) context, true);
                    mHandler.sendEmptyMessageDelayed(100, 210);
                    break;
                case AitalkConstants.SCENE_START_NAVI_N:
                    dismiss();
                    ((MainActivity) context).switchLauncherPage(2);
                    break;
                case AitalkConstants.SCENE_EXIT_NAVI:
                case AitalkConstants.SCENE_NAVI_EXIT_Y:
                    OutCallNaviManager.exitNavi();
                    dismiss();
                    break;
                case AitalkConstants.SCENE_NAVI_TO_NORESULT:
                case AitalkConstants.SCENE_NAVI_TO_NORESULT_NOSUPPORTCOMMAND:
                case AitalkConstants.SCENE_NAVI_TO_ONERESULT:
                case AitalkConstants.SCENE_NAVI_TO_ONERESULT_NOSUPPORTCOMMAND:
                case AitalkConstants.SCENE_NAVI_TO_MORERESULT:
                case AitalkConstants.SCENE_NAVI_TO_MORERESULT_OVER:
                case AitalkConstants.SCENE_NAVI_TO_MORERESULT_NOSUPPORTCOMMAND:
                    isNaviScene = true;
                    startRecording();
                    break;
                case AitalkConstants.SCENE_NAVI_TO_ONERESULT_Y:
                case AitalkConstants.SCENE_NAVI_TO_MORERESULT_Y:
                case AitalkConstants.SCENE_PERIPHERY_ONERESULT_Y:
                case AitalkConstants.SCENE_PERIPHERY_MORERESULT_Y:
                    toNavi(mPlayData.getPoi());
                    dismiss();
                    break;
                case AitalkConstants.SCENE_NAVI_TO_HOME:
                    // Under the "WeDriveHome" module the action runs directly. Any other module
                    // name starts the launcher module at the drive result's index.
                    if (mCurModuleName.equals("WeDriveHome")) {
                        OutCallNaviManager.goHome(context, ((MainActivity) context).getCurrentPagePosition());
                    } else {
                        startLauncherModel(mPlayData.getDriveResult().getIndex(), true);
                    }
                    dismiss();
                    break;
                case AitalkConstants.SCENE_NAVI_TO_COMPANY:
                    if (mCurModuleName.equals("WeDriveHome")) {
                        OutCallNaviManager.goCom(context, ((MainActivity) context).getCurrentPagePosition());
                    } else {
                        startLauncherModel(mPlayData.getDriveResult().getIndex(), true);
                    }
                    dismiss();
                    break;
                case AitalkConstants.SCENE_NAVI_TO_PERIPHERY_SUPPORT:
                    toNaviSearchNearby(mPlayData.getDriveResult().getNearby());
                    dismiss();
                    break;
                case AitalkConstants.SCENE_NAVIGROUP_REPLY_MESSAGE:
                    WmAitalkManager.getInstance(context).dismiss(1);
                    OutRecordingManager.messageVoiceReply(context, OutCallNaviManager.getWxGroupNaviContactInfo());
                    break;
                case AitalkConstants.SCENE_NAVI_EXITSCENE:
                case AitalkConstants.SCENE_NAVI_EXIT_NOSUPPORT:
                    isExitNaviScene = true;
                    startRecording();
                    break;
                case AitalkConstants.SCENE_OPEN_NAVIGUIDE:
                    WmAitalkManager.getInstance(context).sendDiscernResult("com.wedrive.action.COMMAND_RESULT",
                            null, mPlayData.getDriveResult(), 3);
                    dismiss();
                    break;
                case AitalkConstants.SCENE_OPEN_ROADSIGNAGE:
                    if (!mCurModuleName.equals("WeDriveHome")) {
                        startLauncherModel(mPlayData.getDriveResult().getIndex(), true);
                    } else {
                        OutRecordingManager.goToHomePage((MainActivity) context, 1);
                    }
                    dismiss();
                    break;
                case AitalkConstants.SCENE_OPEN_MAIN:
                    if (!mCurModuleName.equals("WeDriveHome")) {
                        startLauncherModel(mPlayData.getDriveResult().getIndex(), true);
                    } else {
                        OutRecordingManager.goToHomePage((MainActivity) context, 0);
                    }
                    dismiss();
                    break;
                case AitalkConstants.SCENE_PERIPHERY_ONERESULT:
                case AitalkConstants.SCENE_PERIPHERY_MORERESULT:
                    isPeripheryScene = true;
                    startRecording();
                    break;
                case AitalkConstants.SCENE_PERIPHERY_ONERESULT_NOSUPPORT:
                case AitalkConstants.SCENE_PERIPHERY_MORERESULT_NOSUPPORTCOMMAND:
                case AitalkConstants.SCENE_PERIPHERY_MORERESULT_OVER:
                case AitalkConstants.SCENE_PERIPHERY_MORERESULT_OVER_NOSUPPORTCOMMAND:
                    startRecording();
                    break;
                case AitalkConstants.SCENE_NAVI_DOTTING:
                    // Turns the spoken 1-based number into a 0-based index, so a name of "3"
                    // selects POI index 2. A non-numeric name throws.
                    OutCallNaviManager.selectPoisByIndex(Integer.parseInt(mPlayData.getDriveResult().getName()) - 1);
                    dismiss();
                    break;
                case AitalkConstants.SCENE_NAVI_DOTTING_OVER:
                case AitalkConstants.SCENE_NAVI_DOTTING_OVER_NOSUPPORT:
                    isNaviDottingScene = true;
                    startRecording();
                    break;
                case AitalkConstants.SCENE_NAVI_DOTTING_OVER_NOSUPPORT_DOUBLE:
                case AitalkConstants.SCENE_NAVI_DOTTING_CANCEL:
                    releaseSceneData();
                    startRecording();
                    break;
                case AitalkConstants.SCENE_NAVI_MYLOCATION:
                    StatisticsManager.onEvent_ModuleTime(context, "Module_Navigation_Time", true,
                            System.currentTimeMillis());
                    OutCallNaviManager.goMyPosition(context);
                    dismiss();
                    break;
                case AitalkConstants.SCENE_NAVI_STOP:
                    isStopNaviScene = true;
                    startRecording();
                    break;
                case AitalkConstants.SCENE_NAVI_STOP_Y:
                    OutCallNaviManager.stopNavi();
                    dismiss();
                    break;
                case AitalkConstants.SCENE_NAVI_STOP_NOSUPPORT:
                    startRecording();
                    break;
                case AitalkConstants.SCENE_NAVI_STOP_NOSUPPORT_DOUBLE:
                    releaseSceneData();
                    startRecording();
                    break;
                case AitalkConstants.SCENE_NAVI_ALLROUTES:
                    OutCallNaviManager.skimRoute();
                    dismiss();
                    break;
                case AitalkConstants.SCENE_NAVI_OPENROAD:
                    OutCallNaviManager.openTmc();
                    dismiss();
                    break;
                case AitalkConstants.SCENE_NAVI_DOWN_MAP:
                    if (mCurModuleName.equals("WeDriveHome")) {
                        OutCallNaviManager.openDataUpdatePageCityList(context);
                    } else {
                        startLauncherModel(mPlayData.getDriveResult().getIndex(), true);
                    }
                    dismiss();
                    break;
                case AitalkConstants.SCENE_NAVI_HISTORY_RECORD:
                    if (mCurModuleName.equals("WeDriveHome")) {
                        OutCallNaviManager.showDestHistory(context);
                    } else {
                        startLauncherModel(mPlayData.getDriveResult().getIndex(), true);
                    }
                    dismiss();
                    break;
                case AitalkConstants.SCENE_NAVI_FAVORITE:
                    if (mCurModuleName.equals("WeDriveHome")) {
                        OutCallNaviManager.showFavoriteView(context);
                    } else {
                        // This branch takes the index from mPlayData itself, not from its drive
                        // result as the sibling branches do.
                        startLauncherModel(mPlayData.getIndex(), true);
                    }
                    dismiss();
                    break;
                case AitalkConstants.SCENE_NAVI_SETTING:
                    if (mCurModuleName.equals("WeDriveHome")) {
                        OutRecordingManager.goToSettingPage((MainActivity) context, 3, 10014);
                    } else {
                        startLauncherModel(mPlayData.getDriveResult().getIndex(), true);
                    }
                    dismiss();
                    break;
                case AitalkConstants.SCENE_NAVI_DAYLIGHT:
                    OutCallNaviManager.changMapNightMode(false);
                    dismiss();
                    break;
                case AitalkConstants.SCENE_NAVI_NIGHT:
                    OutCallNaviManager.changMapNightMode(true);
                    dismiss();
                    break;
                case AitalkConstants.SCENE_NAVI_3D:
                    OutCallNaviManager.changMap3DMode();
                    dismiss();
                    break;
                case AitalkConstants.SCENE_NAVI_HEADUP:
                    OutCallNaviManager.changMapHeadUpMode();
                    dismiss();
                    break;
                case AitalkConstants.SCENE_NAVI_NORTH_2D:
                    OutCallNaviManager.changMapNorthUpMode();
                    dismiss();
                    break;
                case AitalkConstants.SCENE_NAVI_OPEN_ROAD_CAMERA:
                    OutCallNaviManager.openCameraBroadcast();
                    dismiss();
                    break;
                case AitalkConstants.SCENE_NAVI_CLOSE_ROAD_CAMERA:
                    OutCallNaviManager.closeCameraBroadcast();
                    dismiss();
                    break;
                case AitalkConstants.SCENE_NAVI_OPEN_TRAFFIC_BROADCAST:
                    OutCallNaviManager.openTrafficBroadcast();
                    dismiss();
                    break;
                case AitalkConstants.SCENE_NAVI_CLOSE_TRAFFIC_BROADCAST:
                    OutCallNaviManager.closeTrafficBroadcast();
                    dismiss();
                    break;
                case AitalkConstants.SCENE_NAVI_2D_HEADUP:
                    OutCallNaviManager.changMap2DHeadUpMode();
                    dismiss();
                    break;
                case AitalkConstants.SCENE_NAVI_START:
                    dismiss();
                    OutCallNaviManager.startNavi();
                    break;
                case AitalkConstants.SCENE_NAVI_SIMULATION:
                    OutCallNaviManager.startSimNavi();
                    dismiss();
                    break;
                case AitalkConstants.SCENE_NAVI_MY_SCHEDULE:
                    if (mCurModuleName.equals("WeDriveHome")) {
                        OutCallNaviManager.openMyTripPage((MainActivity) context);
                    } else {
                        startLauncherModel(mPlayData.getDriveResult().getIndex(), true);
                    }
                    dismiss();
                    break;
                case AitalkConstants.SCENE_NAVI_REGULATING_SCALE:
                    OutCallNaviManager.changNaviAutoZoom(false);
                    dismiss();
                    break;
                case AitalkConstants.SCENE_NAVI_AUTOMATIC_REGULATING_SCALE:
                    OutCallNaviManager.changNaviAutoZoom(true);
                    dismiss();
                    break;
                case AitalkConstants.SCENE_NAVI_DOWN_MAP_MANAGER:
                    if (mCurModuleName.equals("WeDriveHome")) {
                        OutCallNaviManager.openDataUpdatePageDownList(context);
                    } else {
                        startLauncherModel(mPlayData.getDriveResult().getIndex(), true);
                    }
                    dismiss();
                    break;
                case AitalkConstants.SCENE_SEARCH_NORESULT:
                case AitalkConstants.SCENE_SEARCH_MORERESULT:
                    isSearchScene = true;
                    startRecording();
                    break;
                case AitalkConstants.SCENE_SEARCH_NORESULT_NOSUPPORT:
                case AitalkConstants.SCENE_SEARCH_MORERESULT_NOSUPPORTCOMMAND:
                case AitalkConstants.SCENE_SEARCH_MORERESULT_OVER:
                    startRecording();
                    break;
                case AitalkConstants.SCENE_SEARCH_ONERESULT:
                case AitalkConstants.SCENE_SEARCH_MORERESULT_Y:
                    toNavi(mPlayData.getPoi());
                    dismiss();
                    break;
                case AitalkConstants.SCENE_XMLY_TO_ONERESULT:
                case AitalkConstants.SCENE_XMLY_TO_MORERESULT_Y:
                    dismiss();
                    if (mPlayData != null) {
                        OutRecordingManager.playXMLYID((MainActivity) context, mPlayData.getIndex());
                    }
                    break;
                case AitalkConstants.SCENE_XMLY_TO_MORERESULT:
                case AitalkConstants.SCENE_XMLY_TO_NORESULT:
                case AitalkConstants.SCENE_XMLY_TO_MORERESULT_OVER:
                case AitalkConstants.SCENE_XMLY_TO_MORERESULT_NOSUPPORTCOMMAND:
                case AitalkConstants.SCENE_XMLY_TO_NORESULT_NOSUPPORTCOMMAND:
                    isXMLYScene = true;
                    startRecording();
                    break;
                case AitalkConstants.SCENE_XMLY_TO_MORERESULT_DOUBLE:
                case AitalkConstants.SCENE_XMLY_TO_NORESULT_N:
                case AitalkConstants.SCENE_XMLY_TO_MORERESULT_N:
                    isXMLYScene = true;
                    if (WmAitalkManager.getInstance(context).getAitalkDialogue() != null
                            && WmAitalkManager.getInstance(context).getAitalkDialogue().getCurrentView() == WmAitalkManager.AitalkDialogue.VIEW_LIST
                            && listener != null) {
                        listener.onRecordChanged(101, null);
                    }
                    releaseSceneData();
                    startRecording();
                    break;
                // There are three paths. Outside "WeDriveHome" the module is launched. On page 3
                // the page gets flag 402 directly. Otherwise page 3 is shown with a FilterObj
                // carrying 402.
                case AitalkConstants.SCENE_OPEN_TELPHONE_CALLLOG:
                    if (!mCurModuleName.equals("WeDriveHome")) {
                        startLauncherModel(mPlayData.getDriveResult().getIndex(), true);
                    } else if (mCurModuleName.equals("WeDriveHome")
                            && ((MainActivity) context).getCurrentPagePosition() == 3) {
                        ((MainActivity) context).sendToPage(3, 402, null);
                    } else {
                        FilterObj filterObj = new FilterObj();
                        filterObj.setFlag(402);
                        ((MainActivity) context).showPage(((MainActivity) context).getMainPosition(), 3, filterObj,
                                false, null, null);
                    }
                    dismiss();
                    break;
                case AitalkConstants.SCENE_OPEN_TELPHONE_MISSCALL:
                    if (!mCurModuleName.equals("WeDriveHome")) {
                        startLauncherModel(mPlayData.getDriveResult().getIndex(), true);
                    } else if (mCurModuleName.equals("WeDriveHome")
                            && ((MainActivity) context).getCurrentPagePosition() == 3) {
                        ((MainActivity) context).sendToPage(3, 401, null);
                    } else {
                        FilterObj filterObj = new FilterObj();
                        filterObj.setFlag(401);
                        ((MainActivity) context).showPage(((MainActivity) context).getMainPosition(), 3, filterObj,
                                false, null, null);
                    }
                    dismiss();
                    break;
                case AitalkConstants.SCENE_OPEN_TELPHONE_BOOK:
                    if (!mCurModuleName.equals("WeDriveHome")) {
                        startLauncherModel(mPlayData.getDriveResult().getIndex(), true);
                    } else if (mCurModuleName.equals("WeDriveHome")
                            && ((MainActivity) context).getCurrentPagePosition() == 3) {
                        ((MainActivity) context).sendToPage(3, 403, null);
                    } else {
                        FilterObj filterObj = new FilterObj();
                        filterObj.setFlag(403);
                        ((MainActivity) context).showPage(((MainActivity) context).getMainPosition(), 3, filterObj,
                                false, null, null);
                    }
                    dismiss();
                    break;
                case AitalkConstants.SCENE_OPEN_SETTING:
                    if (mCurModuleName.equals("WeDriveHome")) {
                        OutRecordingManager.goToSettingPage((MainActivity) context, 0, 10014);
                    } else {
                        startLauncherModel(mPlayData.getDriveResult().getIndex(), true);
                    }
                    dismiss();
                    break;
                case AitalkConstants.SCENE_OPEN_HELP:
                    if (mCurModuleName.equals("WeDriveHome")) {
                        OutRecordingManager.goToSettingPage((MainActivity) context, 5, 10020);
                    } else {
                        startLauncherModel(mPlayData.getDriveResult().getIndex(), true);
                    }
                    dismiss();
                    break;
                case AitalkConstants.SCENE_CONTACT_CS:
                    OutRecordingManager.playRescueTel(context, OutRecordingManager.TELPHONE_HELP);
                    dismiss();
                    break;
                case AitalkConstants.SCENE_LOGIN_PAGE:
                    if (!mCurModuleName.equals("WeDriveHome")) {
                        startLauncherModel(mPlayData.getDriveResult().getIndex(), true);
                    } else {
                        OutRecordingManager.goToLoginPage((MainActivity) context, false);
                    }
                    dismiss();
                    break;
                case AitalkConstants.SCENE_REGISTER_PAGE:
                    if (!mCurModuleName.equals("WeDriveHome")) {
                        startLauncherModel(mPlayData.getDriveResult().getIndex(), true);
                    } else {
                        OutRecordingManager.goToLoginPage((MainActivity) context, false);
                    }
                    dismiss();
                    break;
                // Under "WeDriveHome" the login view opens only when the current page is not 4. On
                // page 4 the dialog is just dismissed.
                case AitalkConstants.SCENE_WX_MESSAGE_PAGE:
                    if (!mCurModuleName.equals("WeDriveHome")) {
                        startLauncherModel(mPlayData.getDriveResult().getIndex(), true);
                    } else if (mCurModuleName.equals("WeDriveHome")
                            && ((MainActivity) context).getCurrentPagePosition() != 4) {
                        OutRecordingManager.startWechatLoginView(context, false);
                    }
                    dismiss();
                    break;
                case AitalkConstants.SCENE_WX_MESSAGE_PAGE_NOLOGIN:
                    if (!mCurModuleName.equals("WeDriveHome")) {
                        startLauncherModel(mPlayData.getDriveResult().getIndex(), true);
                    } else {
                        OutRecordingManager.startWechatLoginView(context, true);
                    }
                    dismiss();
                    break;
                case AitalkConstants.SCENE_WX_MESSAGE_SETTING_PAGE:
                    if (mCurModuleName.equals("WeDriveHome")) {
                        OutRecordingManager.goToSettingPage((MainActivity) context, 1, 10014);
                    } else {
                        startLauncherModel(mPlayData.getDriveResult().getIndex(), true);
                    }
                    dismiss();
                    break;
                case AitalkConstants.SCENE_AITALK_SETTING_PAGE:
                    if (mCurModuleName.equals("WeDriveHome")) {
                        OutRecordingManager.goToSettingPage((MainActivity) context, 2, 10014);
                    } else {
                        startLauncherModel(mPlayData.getDriveResult().getIndex(), true);
                    }
                    dismiss();
                    break;
                case AitalkConstants.SCENE_OPEN_HELP_ADAPTIONLIST:
                    if (!mCurModuleName.equals("WeDriveHome")) {
                        startLauncherModel(mPlayData.getDriveResult().getIndex(), true);
                    } else if (mCurModuleName.equals("WeDriveHome")) {
                        OutRecordingManager.goToHelpgPage((MainActivity) context, 3);
                    }
                    dismiss();
                    break;
                case AitalkConstants.SCENE_OPEN_HELP_COMMONPROBLEM:
                    if (!mCurModuleName.equals("WeDriveHome")) {
                        startLauncherModel(mPlayData.getDriveResult().getIndex(), true);
                    } else if (mCurModuleName.equals("WeDriveHome")) {
                        OutRecordingManager.goToHelpgPage((MainActivity) context, 2);
                    }
                    dismiss();
                    break;
                case AitalkConstants.SCENE_OPEN_MOREPAGE:
                    if (!mCurModuleName.equals("WeDriveHome")) {
                        startLauncherModel(mPlayData.getDriveResult().getIndex(), true);
                    } else if (mCurModuleName.equals("WeDriveHome")) {
                        ((MainActivity) context).showPage(1, 5, null, false, null, null);
                    }
                    dismiss();
                    break;
                case AitalkConstants.SCENE_WX_NO_DISTURB:
                    OutRecordingManager.messageDisturb(context, true);
                    dismiss();
                    break;
                case AitalkConstants.SCENE_WX_NO_DISTURB_CLOSE:
                    OutRecordingManager.messageDisturb(context, false);
                    dismiss();
                    break;
                case AitalkConstants.SCENE_OPEN_AWAKE:
                    dismiss();
                    OutRecordingManager.setVoiceOpenState((MainActivity) context, true);
                    break;
                case AitalkConstants.SCENE_CLOSE_AWAKE:
                    dismiss();
                    OutRecordingManager.setVoiceOpenState((MainActivity) context, false);
                    break;
                case AitalkConstants.SCENE_WX_EXIT:
                    OutRecordingManager.logoutWechat(context);
                    dismiss();
                    break;
                case AitalkConstants.SCENE_QQMUSIC_START_CONNECT:
                    WmAitalkManager.getInstance(context).sendDiscernResult("com.wedrive.action.MUSIC_COMMAND_SEND",
                            null, mPlayData.getDriveResult(), 2);
                    dismiss();
                    break;
                case AitalkConstants.SCENE_WEDRIVE_RESCUE:
                    isWedriveRescueScene = true;
                    startRecording();
                    break;
                case AitalkConstants.SCENE_WEDRIVE_RESCUE_FIRST:
                    OutRecordingManager.playRescueTel(context, OutRecordingManager.TELPHONE_LAND_RESCUE);
                    dismiss();
                    break;
                case AitalkConstants.SCENE_WEDRIVE_RESCUE_SECOND:
                    OutRecordingManager.playRescueTel(context, OutRecordingManager.TELPHONE_ALLIANCE_HEALTH);
                    dismiss();
                    break;
                case AitalkConstants.SCENE_WEDRIVE_RESCUE_NOSUPPORT:
                case AitalkConstants.SCENE_WEDRIVE_WXREPLY_CANCEL:
                    releaseSceneData();
                    startRecording();
                    break;
                case AitalkConstants.SCENE_WXREPLY_OVER:
                    isWXReplyScene = true;
                    startRecording();
                    break;
                case AitalkConstants.SCENE_WECHAT_SEND:
                case AitalkConstants.SCENE_WECHAT_SEND_NORESULT:
                case AitalkConstants.SCENE_WECHAT_SEND_ONERESULT:
                case AitalkConstants.SCENE_WECHAT_SEND_MORERESULT:
                    isWeChatSendScene = true;
                    startRecording();
                    break;
                case AitalkConstants.SCENE_WECHAT_SEND_NORESULT_NOSUPPORTCOMMAND:
                case AitalkConstants.SCENE_WECHAT_SEND_ONERESULT_NOSUPPORTCOMMAND:
                case AitalkConstants.SCENE_WECHAT_SEND_MORERESULT_OVER:
                case AitalkConstants.SCENE_WECHAT_SEND_MORERESULT_NOSUPPORTCOMMAND:
                    startRecording();
                    break;
                case AitalkConstants.SCENE_WECHAT_SEND_ONERESULT_Y:
                case AitalkConstants.SCENE_WECHAT_SEND_MORERESULT_Y:
                    // When mPlayData is null nothing happens here, and the dialog stays open.
                    if (mPlayData != null) {
                        WmAitalkManager.getInstance(context).onCloseWX();
                        SenderDialog.getInstance(context).showFullScreenWithPremission(mPlayData.getContactInfo());
                    }
                    break;
                case AitalkConstants.SCENE_WECHAT_SEND_MORERESULT_N:
                    dismiss();
                    break;
                case AitalkConstants.SCENE_RECORD_NONEXTPAGE:
                    curSceneType = preSceneType;
                    startRecording();
                    break;
                // When asked again, this returns to the list page. An OVER or NOSUPPORTCOMMAND
                // variant maps back to its base MORERESULT scene, so a saved
                // SCENE_NAVI_TO_MORERESULT_OVER becomes SCENE_NAVI_TO_MORERESULT, and the next
                // answer is read as a list choice.
                case AitalkConstants.SCENE_RECORD_NEXTPAGE:
                    curSceneType = preSceneType;
                    // 重新问时回到对应的上一级页面
                    if (curSceneType == AitalkConstants.SCENE_NAVI_TO_MORERESULT_OVER || curSceneType == AitalkConstants.SCENE_NAVI_TO_MORERESULT_NOSUPPORTCOMMAND) {
                        curSceneType = AitalkConstants.SCENE_NAVI_TO_MORERESULT;
                    } else if (curSceneType == AitalkConstants.SCENE_XMLY_TO_MORERESULT_OVER || curSceneType == AitalkConstants.SCENE_XMLY_TO_MORERESULT_NOSUPPORTCOMMAND) {
                        curSceneType = AitalkConstants.SCENE_XMLY_TO_MORERESULT;
                    } else if (curSceneType == AitalkConstants.SCENE_TELPHONE_MORERESULT_OVER || curSceneType == AitalkConstants.SCENE_TELPHONE_MORERESULT_NOSUPPORTCOMMAND) {
                        curSceneType = AitalkConstants.SCENE_TELPHONE_MORERESULT;
                    } else if (curSceneType == AitalkConstants.SCENE_WECHAT_SEND_MORERESULT_OVER || curSceneType == AitalkConstants.SCENE_WECHAT_SEND_MORERESULT_NOSUPPORTCOMMAND) {
                        curSceneType = AitalkConstants.SCENE_WECHAT_SEND_MORERESULT;
                    }
                    startRecording();
                    break;
                case AitalkConstants.START_AITALK:
                    // Listening starts 750 ms after the greeting through MSG_RECORD_CHANGGE, which
                    // checks the microphone first.
                    mHandler.sendEmptyMessageDelayed(MSG_RECORD_CHANGGE, 750);
                    break;
                case AitalkConstants.START_NAVADDRES_FILE:
                    PopDialogManager.getInstance(context).setRecordFailWx();
                    break;
                case AitalkConstants.SCENE_DRIVING_NOPAGE:
                case AitalkConstants.SCENE_DRIVING_OPEN:
                    GolukIPCSdkOperation.getInstance(context).showHomeStatusPage();
                    dismiss();
                    break;
                case AitalkConstants.SCENE_DRIVING_ZHUAPAI:
                    GolukIPCSdkOperation.getInstance(context).captureVideo(null);
                    dismiss();
                    break;
                case AitalkConstants.SCENE_DRIVING_OPEN_VIDEO:
                    GolukIPCSdkOperation.getInstance(context).showRealTimeVideoPage();
                    dismiss();
                    break;
                case AitalkConstants.SCENE_DRIVING_CLOSE_VIDEO:
                    GolukIPCSdkOperation.getInstance(context).colseRealTimeVideoPage();
                    dismiss();
                    break;
                case AitalkConstants.SCENE_DRIVING_JC_VIDEO:
                    GolukIPCSdkOperation.getInstance(context).showSDVideoPage(1);
                    dismiss();
                    break;
                case AitalkConstants.SCENE_DRIVING_JJ_VIDEO:
                    GolukIPCSdkOperation.getInstance(context).showSDVideoPage(2);
                    dismiss();
                    break;
                case AitalkConstants.SCENE_DRIVING_XH_VIDEO:
                    GolukIPCSdkOperation.getInstance(context).showSDVideoPage(3);
                    dismiss();
                    break;
                case AitalkConstants.SCENE_DRIVING_XZ_VIDEO:
                    GolukIPCSdkOperation.getInstance(context).showLocalVideoPage();
                    dismiss();
                    break;
                case AitalkConstants.SCENE_DRIVING_SETTING:
                    GolukIPCSdkOperation.getInstance(context).showSettingPage();
                    dismiss();
                    break;
                case AitalkConstants.SCENE_DRIVING_CLOSE:
                    GolukIPCSdkOperation.getInstance(context).exitRecorderPage();
                    dismiss();
                    break;
                case AitalkConstants.SCENE_APP_INSTALL:
                case AitalkConstants.SCENE_APP_INSTALL_1:
                case AitalkConstants.SCENE_APP_INSTALL_2:
                case AitalkConstants.SCENE_APP_INSTALL_3:
                case AitalkConstants.SCENE_APP_INSTALL_4:
                case AitalkConstants.SCENE_APP_INSTALL_5:
                    // The scene's offset from SCENE_APP_INSTALL selects the package in appList.
                    FullScreenUtil.getInstance().startThirdApp((MainActivity) context, appList[curSceneType - AitalkConstants.SCENE_APP_INSTALL]);
                    dismiss();
                    break;
                case AitalkConstants.SCENE_NAVI_ZOOM_IN:
                    OutCallNaviManager.zoomInMap();
                    dismiss();
                    break;
                case AitalkConstants.SCENE_NAVI_ZOOM_OUT:
                    OutCallNaviManager.zoomOutMap();
                    dismiss();
                    break;
                case AitalkConstants.SCENE_NAVI_CLOSEROAD:
                    OutCallNaviManager.closeTmc();
                    releaseSceneData();
                    dismiss();
                    break;
                default:
                    // Any scene type not listed above just closes the dialog.
                    dismiss();
                    break;
            }
        }
    }

    /**
     * 播放完成回调
     */
    @Override
    public void onSoundChanged(int status) {
        // Status 0 reports code 12 and status 1 reports code 13. Other statuses are ignored.
        switch (status) {
            case 0:
                if (listener != null) {
                    listener.onRecordChanged(12, null);
                }
                break;
            case 1:
                if (listener != null) {
                    listener.onRecordChanged(13, null);
                }
                if (isPlaying) {
                    // Runs only when the prompt was not stopped, since stopPlay clears isPlaying
                    // before the end event arrives.
                    dealPlayScene();
                }
                break;
            default:
                break;
        }

    }


    /**
     * 播报TTS
     */
    private void play(String ttsVoice, int type) {
        // Resets recordStatus to 0 before speaking, so a later tone completion cannot replay a
        // stale result or error through dealPlayed.
        releaseDiPcmStatues();
        playText = ttsVoice;
        // The TTS starts only after the voice source of this type is granted, so the speech may
        // begin well after play returns.
        VoiceSourceRequestManager.getInstance(context).setOnSourceResponseListener(type, new OnSourceResponseListener() {
            @Override
            public void onResult(int type, boolean isSuccess) {
                LogManager.d("pcm", "VR ：： " + isSuccess);
                if (isSuccess) {
                    isPlaying = true;
                    // The volume is raised before speaking, and this instance is passed as the TTS
                    // listener, so the end event returns to onSoundChanged.
                    AitalkManager.getInstance(context).setHeighVoice();
                    AitalkManager.getInstance(context).playAitalkText(playText, type, SoundRecordManager.this);

                } else {
                    if (Configs.isShowWXSendView) {
                        SenderDialog.getInstance(context).release();
                    }
                    if (PopDialogManager.getInstance(context).isWXLocationShowing()) {
                        PopDialogManager.getInstance(context).dismissLocationDialog();
                    } else if (Configs.isShowAitalkView) {
                        dismiss();
                    }
                }
            }

            @Override
            public void onInterrupt(int type, boolean isInterrupt) {

            }
        });
    }

    /**
     * 停止讲话
     */
    public void stopPlay() {
        // When nothing is playing, the callback runs at once and is dropped. When a prompt is
        // playing, it is handed to AitalkManager.stop and stays stored.
        if (!isPlaying) {
            if (mGuidanceCallback != null) {
                mGuidanceCallback.guidanceDone();
                mGuidanceCallback = null;
            }
        } else {
            isPlaying = false;
            AitalkManager.getInstance(context).stop(mGuidanceCallback);
        }
    }

    // 开始讲话
    public void startRecording() {
        // With cue tone support, recordStatus 1 makes dealPlayed start the engine once the start
        // tone ends. openMp3 does nothing when no voice UI is showing, so in that case no
        // recording starts.
        if (GlobalConfig.isRecordDiSupport()) {
            recordStatus = 1;
            if (!GlobalConfig.isPcmSupport()) {
                // Without PCM support, isPlayed stops a second tone from starting while it is
                // still set. It is cleared when a tone played by openMp3 completes.
                if (!isPlayed) {
                    isPlayed = true;
                    openMp3("startreg.mp3", "start.pcm", null);
                }
            } else {
                openMp3("startreg.mp3", "start.pcm", null);
            }
        } else {
            // Without cue tone support the engine starts listening right away.
            if (welinkAiuiSpeech != null) {
                welinkAiuiSpeech.startRecording();
            }
        }
    }

    // 停止讲话
    public void stopRecording() {
        // Also clears MainActivity's record listener, so the context must be a MainActivity.
        if (welinkAiuiSpeech != null) {
            welinkAiuiSpeech.stopRecording();
        }
        ((MainActivity) context).setRecordListener(null);
    }

    // 唤醒接口
    public void awakeUp() {
        // Wake-up is armed only when the build supports it and the user setting
        // Configs.isOpenArouse is on.
        if (GlobalConfig.isAwakeSupport()) {
            if (Configs.isOpenArouse) {
                if (welinkAiuiSpeech != null) {
                    welinkAiuiSpeech.awakeUp();
                }
            }
        }
    }

    /**
     * Follows the same two checks as awakeUp before cancelling.
     */
    public void cancelAwakeUp() {

        if (GlobalConfig.isAwakeSupport()) {
            if (Configs.isOpenArouse) {
                if (welinkAiuiSpeech != null) {
                    Log.e("message", "取消唤醒");
                    welinkAiuiSpeech.cancalAwakeUp();
                }
            }
        }

    }

    /**
     * 清除历史记录
     */
    public void cleanHistory() {
        if (welinkAiuiSpeech != null) {
            welinkAiuiSpeech.cleanHistory();
        }
    }

    /**
     * 通知语音进入睡眠状态
     */
    public void eventSleep() {
        if (welinkAiuiSpeech != null) {
            welinkAiuiSpeech.eventSleep();
        }
    }

    public boolean isRecording() {
        return isRecording;
    }

    /**
     * Releases the engine and drops the result listener and play data. isInit stays true, so a
     * later init call does not recreate the engine.
     */
    public void destory() {
        if (welinkAiuiSpeech != null) {
            welinkAiuiSpeech.destroy();
            welinkAiuiSpeech = null;
        }

        speechUserListener = null;
        mPlayData = null;

    }

    /**
     * Passes the flag to the engine as the "isUsbRecord" parameter. Without an engine the call is
     * ignored.
     */
    public void setParameters(boolean isUsbRecord) {
        if (welinkAiuiSpeech != null) {
            welinkAiuiSpeech.setParameters("isUsbRecord", isUsbRecord);
        }
    }

    /**
     * dealPlayScene compares this name with "WeDriveHome" to choose between a direct action and
     * startLauncherModel.
     */
    public void setCurModuleName(String mCurModuleName) {
        this.mCurModuleName = mCurModuleName;
    }

    /**
     * dealAitalkError groups these values into ranges: 1 to 3, 4 to 6, 8, 9 and 13. Any other
     * value takes its generic branch.
     */
    public void setCurScene(int currentScene) {
        this.currentScene = currentScene;
    }

    public int getCurScene() {
        return currentScene;
    }

    public void setCurSceneType(int curSceneType) {
        this.curSceneType = curSceneType;
    }

    public int getCurSceneType() {
        return curSceneType;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }


    /**
     * 播放场景音频
     *
     * @param playStr  播放文字
     * @param playData 数据信息bean
     * @param type     场景类型
     */
    public void playSceneData(final String playStr, PlayData playData, int type) {
        // A null or empty text does nothing. The scene type and play data stay unchanged.
        if (!TextUtils.isEmpty(playStr)) {
            mPlayStr = playStr;
            // The text goes to the listener as code 14 only after the first prompt, while the
            // voice view is shown and outside the WX location scene.
            if (listener != null && !isWXLocationScene && Configs.isShowAitalkView && isFirst) {
                listener.onRecordChanged(14, playStr);
            }
            if (playData != null) {
                mPlayData = playData;
            }
            isFirst = true;
            // The scene is set before play so that dealPlayScene reads this prompt's scene when
            // the TTS ends.
            setCurSceneType(type);
            // Pauses any running message broadcast and clears weather data before the prompt.
            VoiceBroadcast.getInstance(context).pause();
            VoiceBroadcast.getInstance(context).clearWeather();
            // 播放tts
            LogManager.d("pcm", "playStr : " + mPlayStr);
            play(mPlayStr, VoiceSourceRequestManager.SOURCE_TYPE_VR);
        }
    }

    /**
     * 播放场景音频
     *
     * @param bean     播放bean
     * @param playData 数据信息bean
     * @param type     场景类型
     */
    public void playSceneData(final Dialogue bean, PlayData playData, int type) {
        // A null bean does nothing. Unlike the String version, this one passes the bean to the
        // listener as code 102 and does not clear weather data.
        if (bean != null) {
            if (listener != null && !isWXLocationScene && Configs.isShowAitalkView && isFirst) {
                listener.onRecordChanged(102, bean);
            }
            if (playData != null) {
                mPlayData = playData;
            }
            isFirst = true;
            setCurSceneType(type);
            VoiceBroadcast.getInstance(context).pause();
            // 播放tts
            play(bean.getMessage(), VoiceSourceRequestManager.SOURCE_TYPE_VR);

        }
    }

    /**
     * 手动取消场景音频
     */
    public void releaseSceneData() {
        // Clears the scene state and also pauses the message broadcast.
        clearAitalkStatue();
        VoiceBroadcast.getInstance(context).pause();
    }

    /**
     * 手动取消场景音频，不包含微信场景
     */
    public void releaseSceneDataWithoutWXControl() {
        // Clears the scene state but leaves the broadcast as it is.
        clearAitalkStatue();
    }

    /**
     * 清除语音场景标识
     */
    private void clearAitalkStatue() {
        // Returns every scene flag and scene int to its idle value. It then clears the dialogue
        // data and stops recording, so MainActivity is required here too.
        isWXLocationScene = false;
        isXMLYScene = false;
        isTelphoneScene = false;
        isNewsScene = false;
        isDianpingScene = false;
        isNaviScene = false;
        isPeripheryScene = false;
        isNaviDottingScene = false;
        isSearchScene = false;
        isExitNaviScene = false;
        isWedriveRescueScene = false;
        isStopNaviScene = false;
        isWXReplyScene = false;
        isWeChatSendScene = false;
        mSoundNull = false;
        curNoSoundType = 0;
        preSceneType = 0;
        curSceneType = 0;
        currentScene = 0;
        WmAitalkManager.getInstance(context).clearData();
        stopRecording();



    }

    /**
     * 停止微信场景的音频播报
     */
    public void stopWXScenePlay() {
        // Clears the location flag and isFirst, resets all scene state, stops the prompt, and then
        // re-arms wake-up.
        isWXLocationScene = false;
        isFirst = false;
        clearAitalkStatue();
        stopPlay();
        awakeUp();
    }

    public void stopWXScenePlay(GuidanceCallback callbacks) {
        // The callback is stored before either path so that stopPlay can run it, either at once or
        // through AitalkManager.stop.
        mGuidanceCallback = callbacks;
        if (isWXLocationScene) {
            stopWXScenePlay();
        } else {
            stopPlay();
        }
    }

    /**
     * 重置scene data
     */
    public void resetSceneData() {
        // When no multi-turn flag is set, everything is released. Otherwise curSceneType decides
        // whether to restore the previous scene or to release it.
        if (isTelphoneScene || isNaviScene || isPeripheryScene || isDianpingScene || isXMLYScene || isSearchScene
                || isNaviDottingScene || isNewsScene || isStopNaviScene || isExitNaviScene || isWedriveRescueScene
                || isWXReplyScene || isWeChatSendScene || isXMLYScene) {
            switch (curSceneType) {
                case AitalkConstants.SCENE_RECORD_NOSOUND:
                    // A pending no-speech retry goes back to the scene it interrupted.
                    curSceneType = preSceneType;
                    break;
                case AitalkConstants.SCENE_RECORD_NOSOUND_DOUBLE:
                case AitalkConstants.SCENE_RECORD_NOSUPPORTCOMMAND:
                case AitalkConstants.SCENE_TELPHONE_DOUBLE:
                case AitalkConstants.SCENE_TELPHONE_ONERESULT_N:
                case AitalkConstants.SCENE_TELPHONE_MORERESULT_N:
                case AitalkConstants.SCENE_TELPHONE_MORERESULT_OVER_DOUBLE:
                case AitalkConstants.SCENE_TELPHONE_MORERESULT_DOUBLE:
                case AitalkConstants.SCENE_WEATHER_NORESULT_DOUBLE:
                case AitalkConstants.SCENE_MUSIC_NO_SOUND_SOURCE:
                case AitalkConstants.SCENE_NEWS_OVER_DOUBLE:
                case AitalkConstants.SCENE_NEWS_N:
                case AitalkConstants.SCENE_START_NAVI_Y:
                case AitalkConstants.SCENE_START_NAVI_N:
                case AitalkConstants.SCENE_NAVI_TO_NORESULT_N:
                case AitalkConstants.SCENE_NAVI_TO_ONERESULT_Y:
                case AitalkConstants.SCENE_NAVI_TO_MORERESULT_N:
                case AitalkConstants.SCENE_NAVI_TO_MORERESULT_NOSUPPORTCOMMAND_DOUBLE:
                case AitalkConstants.SCENE_NAVI_TO_MORERESULT_DOUBLE:
                case AitalkConstants.SCENE_NAVI_TO_MORERESULT_OVER_NOSUPPORTCOMMAND:
                case AitalkConstants.SCENE_NAVI_TO_HOME_NOSET:
                case AitalkConstants.SCENE_NAVI_TO_COMPANY_NOSET:
                case AitalkConstants.SCENE_NAVI_EXIT_N:
                case AitalkConstants.SCENE_NAVI_EXIT_NOSUPPORT_DOUBLE:
                case AitalkConstants.SCENE_NAVI_EXIT_NOMAP_PAGE:
                case AitalkConstants.SCENE_PERIPHERY_ONERESULT_N:
                case AitalkConstants.SCENE_PERIPHERY_ONERESULT_NOSUPPORT_DOUBLE:
                case AitalkConstants.SCENE_PERIPHERY_MORERESULT_NOSUPPORTCOMMAND_DOUBLE:
                case AitalkConstants.SCENE_PERIPHERY_MORERESULT_OVER_DOUBLE:
                case AitalkConstants.SCENE_NAVI_DOTTING_OVER_NOSUPPORT_DOUBLE:
                case AitalkConstants.SCENE_NAVI_DOTTING_CANCEL:
                case AitalkConstants.SCENE_NAVI_STOP_N:
                case AitalkConstants.SCENE_NAVI_STOP_NOSUPPORT_DOUBLE:
                case AitalkConstants.SCENE_SEARCH_NORESULT_DOUBLE:
                case AitalkConstants.SCENE_SEARCH_NORESULT_NOSUPPORT_DOUBLE:
                case AitalkConstants.SCENE_SEARCH_MORERESULT_OVER_NOSUPPORTCOMMAND:
                case AitalkConstants.SCENE_SEARCH_MORERESULT_NOSUPPORTCOMMAND_DOUBLE:
                case AitalkConstants.SCENE_SEARCH_MORERESULT_OVER_DOUBLE:
                case AitalkConstants.SCENE_XMLY_TO_MORERESULT_DOUBLE:
                case AitalkConstants.SCENE_XMLY_TO_NORESULT_N:
                case AitalkConstants.SCENE_XMLY_TO_MORERESULT_N:
                case AitalkConstants.SCENE_XMLY_TO_DOUBLE:
                case AitalkConstants.SCENE_WEDRIVE_RESCUE_CANCEL:
                case AitalkConstants.SCENE_WECHAT_SEND_NORESULT_NOSUPPORTCOMMAND_DOUBLE:
                case AitalkConstants.SCENE_WECHAT_SEND_NORESULT_DOUBLE:
                case AitalkConstants.SCENE_WECHAT_SEND_ONERESULT_N:
                case AitalkConstants.SCENE_WECHAT_SEND_ONERESULT_NOSUPPORTCOMMAND_DOUBLE:
                case AitalkConstants.SCENE_WECHAT_SEND_MORERESULT_N:
                case AitalkConstants.SCENE_WECHAT_SEND_MORERESULT_OVER_DOUBLE:
                case AitalkConstants.SCENE_WECHAT_SEND_MORERESULT_NOSUPPORTCOMMAND_DOUBLE:
                    // These closing or declined scenes end the dialogue. The listener gets 101
                    // only from the list view.
                    if (WmAitalkManager.getInstance(context).getAitalkDialogue() != null
                            && WmAitalkManager.getInstance(context).getAitalkDialogue().getCurrentView() == WmAitalkManager.AitalkDialogue.VIEW_LIST
                            && listener != null) {
                        listener.onRecordChanged(101, null);
                    }
                    releaseSceneData();
                    break;
                // This restores the interrupted scene and marks the no-speech state, so the next
                // silence in dealErrorState plays the closing prompt.
                case AitalkConstants.SCENE_OTHERERR:
                    curSceneType = preSceneType;
                    preSceneType = 0;
                    curNoSoundType = AitalkConstants.SCENE_RECORD_NOSOUND;
                    break;
                default:
                    // Otherwise the saved scene is restored only when both currentScene and
                    // preSceneType are non-zero.
                    if (currentScene != 0 && preSceneType != 0) {
                        curSceneType = preSceneType;
                    }
                    break;
            }
        } else {
            releaseSceneData();
        }
    }

    /**
     * Picks a retry prompt from currentScene and curSceneType, saving the current scene in
     * preSceneType so dealPlayScene can return to it. For example, with currentScene 2 and
     * SCENE_NAVI_TO_MORERESULT, preSceneType keeps that scene and a random prompt plays as
     * SCENE_OTHERERR. When that prompt ends, curSceneType goes back to SCENE_NAVI_TO_MORERESULT
     * and listening resumes.
     */
    private void dealAitalkError() {
        // 导航区域
        if (currentScene <= 3 && currentScene >= 1) {
            switch (curSceneType) {
                case AitalkConstants.SCENE_NAVI_TO_NORESULT:
                    preSceneType = AitalkConstants.SCENE_NAVI_TO_NORESULT;
                    getSoundRecordManager().playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NORECORD), null, AitalkConstants.SCENE_OTHERERR);
                    break;
                case AitalkConstants.SCENE_NAVI_TO_NORESULT_NOSUPPORTCOMMAND:
                    preSceneType = AitalkConstants.SCENE_NAVI_TO_NORESULT_NOSUPPORTCOMMAND;
                    getSoundRecordManager().playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NORECORD), null, AitalkConstants.SCENE_OTHERERR);
                    break;
                case AitalkConstants.SCENE_NAVI_TO_ONERESULT:
                    preSceneType = AitalkConstants.SCENE_NAVI_TO_ONERESULT;
                    getSoundRecordManager().playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NORECORD), null, AitalkConstants.SCENE_OTHERERR);
                    break;
                case AitalkConstants.SCENE_NAVI_TO_ONERESULT_NOSUPPORTCOMMAND:
                    preSceneType = AitalkConstants.SCENE_NAVI_TO_ONERESULT_NOSUPPORTCOMMAND;
                    getSoundRecordManager().playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NORECORD), null, AitalkConstants.SCENE_OTHERERR);
                    break;
                case AitalkConstants.SCENE_NAVI_TO_MORERESULT:
                    preSceneType = AitalkConstants.SCENE_NAVI_TO_MORERESULT;
                    getSoundRecordManager().playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NORECORD), null, AitalkConstants.SCENE_OTHERERR);
                    break;
                case AitalkConstants.SCENE_NAVI_TO_MORERESULT_OVER:
                    preSceneType = AitalkConstants.SCENE_NAVI_TO_MORERESULT_OVER;
                    getSoundRecordManager().playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NORECORD), null, AitalkConstants.SCENE_OTHERERR);
                    break;
                case AitalkConstants.SCENE_NAVI_TO_MORERESULT_NOSUPPORTCOMMAND:
                    preSceneType = AitalkConstants.SCENE_NAVI_TO_MORERESULT_NOSUPPORTCOMMAND;
                    getSoundRecordManager().playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NORECORD), null, AitalkConstants.SCENE_OTHERERR);
                    break;
                default:
                    // A scene not listed in this range gets the fixed no-sound prompt as
                    // SCENE_RECORD_NOSUPPORTCOMMAND, which releases the scene data and starts
                    // listening afresh.
                    getSoundRecordManager().playSceneData(res.getString(R.string.scene_nosound), null, AitalkConstants.SCENE_RECORD_NOSUPPORTCOMMAND);
                    break;
            }
        } else if (currentScene == 13) {// 微信模块
            switch (curSceneType) {
                case AitalkConstants.SCENE_WX_LOCATION:
                    preSceneType = AitalkConstants.SCENE_WX_LOCATION;
                    getSoundRecordManager().playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NORECORD), null, AitalkConstants.SCENE_OTHERERR);
                    break;
                case AitalkConstants.SCENE_WX_NOSUPPORTCOMMAND:
                    preSceneType = AitalkConstants.SCENE_WX_NOSUPPORTCOMMAND;
                    getSoundRecordManager().playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NORECORD), null, AitalkConstants.SCENE_OTHERERR);
                    break;
                default:
                    getSoundRecordManager().playSceneData(res.getString(R.string.scene_nosound), null, AitalkConstants.SCENE_RECORD_NOSUPPORTCOMMAND);
                    break;
            }
        } else if (currentScene >= 4 && currentScene <= 6) { // 电话区域
            switch (curSceneType) {
                case AitalkConstants.SCENE_TELPHONE:
                    preSceneType = AitalkConstants.SCENE_TELPHONE;
                    // The phone scenes use SCENE_RECORD_NOSOUND. When that prompt ends,
                    // curNoSoundType is set, so a second silence leads to the closing prompt.
                    getSoundRecordManager().playSceneData(res.getString(R.string.scene_nosound), null, AitalkConstants.SCENE_RECORD_NOSOUND);
                    break;
                case AitalkConstants.SCENE_TELPHONE_NORESULT:
                    preSceneType = AitalkConstants.SCENE_TELPHONE_NORESULT;
                    getSoundRecordManager().playSceneData(res.getString(R.string.scene_nosound), null, AitalkConstants.SCENE_RECORD_NOSOUND);
                    break;
                case AitalkConstants.SCENE_TELPHONE_NORESULT_NOSUPPORTCOMMAND:
                    preSceneType = AitalkConstants.SCENE_TELPHONE_NORESULT_NOSUPPORTCOMMAND;
                    getSoundRecordManager().playSceneData(res.getString(R.string.scene_nosound), null, AitalkConstants.SCENE_RECORD_NOSOUND);
                    break;
                case AitalkConstants.SCENE_TELPHONE_ONERESULT:
                    preSceneType = AitalkConstants.SCENE_TELPHONE_ONERESULT;
                    getSoundRecordManager().playSceneData(res.getString(R.string.scene_nosound), null, AitalkConstants.SCENE_RECORD_NOSOUND);
                    break;
                case AitalkConstants.SCENE_TELPHONE_ONERESULT_NOSUPPORTCOMMAND:
                    preSceneType = AitalkConstants.SCENE_TELPHONE_ONERESULT_NOSUPPORTCOMMAND;
                    getSoundRecordManager().playSceneData(res.getString(R.string.scene_nosound), null, AitalkConstants.SCENE_RECORD_NOSOUND);
                    break;
                case AitalkConstants.SCENE_TELPHONE_MORERESULT:
                    preSceneType = AitalkConstants.SCENE_TELPHONE_MORERESULT;
                    // The multi-result phone scenes use the random guide prompt as SCENE_OTHERERR,
                    // like the navigation ranges do.
                    getSoundRecordManager().playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NORECORD), null, AitalkConstants.SCENE_OTHERERR);
                    break;
                case AitalkConstants.SCENE_TELPHONE_MORERESULT_OVER:
                    preSceneType = AitalkConstants.SCENE_TELPHONE_MORERESULT_OVER;
                    getSoundRecordManager().playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NORECORD), null, AitalkConstants.SCENE_OTHERERR);
                    break;
                case AitalkConstants.SCENE_TELPHONE_MORERESULT_NOSUPPORTCOMMAND:
                    preSceneType = AitalkConstants.SCENE_TELPHONE_MORERESULT_NOSUPPORTCOMMAND;
                    getSoundRecordManager().playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NORECORD), null, AitalkConstants.SCENE_OTHERERR);
                    break;
                default:
                    getSoundRecordManager().playSceneData(res.getString(R.string.scene_nosound), null, AitalkConstants.SCENE_RECORD_NOSUPPORTCOMMAND);
                    break;
            }
        } else if (currentScene == 8) {
            switch (curSceneType) {

                case AitalkConstants.SCENE_NAVI_EXITSCENE:
                    preSceneType = AitalkConstants.SCENE_NAVI_EXITSCENE;
                    getSoundRecordManager().playSceneData(res.getString(R.string.scene_nosound), null, AitalkConstants.SCENE_RECORD_NOSOUND);

                    break;
                case AitalkConstants.SCENE_NAVI_EXIT_NOSUPPORT:
                    preSceneType = AitalkConstants.SCENE_NAVI_EXIT_NOSUPPORT;
                    getSoundRecordManager().playSceneData(res.getString(R.string.scene_nosound), null, AitalkConstants.SCENE_RECORD_NOSOUND);

                    break;
                default:
                    getSoundRecordManager().playSceneData(res.getString(R.string.scene_nosound), null, AitalkConstants.SCENE_RECORD_NOSUPPORTCOMMAND);
                    break;
            }
        } else if (currentScene == 9) {
            switch (curSceneType) {
                case AitalkConstants.SCENE_NAVI_STOP:
                    preSceneType = AitalkConstants.SCENE_NAVI_STOP;
                    getSoundRecordManager().playSceneData(res.getString(R.string.scene_nosound), null, AitalkConstants.SCENE_RECORD_NOSOUND);
                    break;
                case AitalkConstants.SCENE_NAVI_STOP_NOSUPPORT:
                    preSceneType = AitalkConstants.SCENE_NAVI_STOP;
                    getSoundRecordManager().playSceneData(res.getString(R.string.scene_nosound), null, AitalkConstants.SCENE_RECORD_NOSOUND);
                    break;
                default:
                    getSoundRecordManager().playSceneData(res.getString(R.string.scene_nosound), null, AitalkConstants.SCENE_RECORD_NOSUPPORTCOMMAND);
                    break;
            }
        } else if (currentScene == 13) { // 微信
            switch (curSceneType) {
                case AitalkConstants.SCENE_WX_LOCATION:
                    mSoundNull = true;
                    getSoundRecordManager().playSceneData("您好像没说话哦，请重新说一下", null, AitalkConstants.SCENE_WX_NOSUPPORTCOMMAND);
                    break;
                case AitalkConstants.SCENE_WX_NOSUPPORTCOMMAND:
                    getSoundRecordManager().playSceneData(mSoundNull ? "您还是没有说话，有需要再叫小新" : "没法识别指令，导航已取消", null, AitalkConstants.SCENE_WX_LOCATION_N);
                    mSoundNull = false;
                    isWXLocationScene =false;
                    break;
                default:
                    break;
            }
        } else {
            // Any currentScene outside the checked values gets the random guide prompt without
            // saving a preSceneType.
            getSoundRecordManager().playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NORECORD), null, AitalkConstants.SCENE_OTHERERR);
        }
    }

    public boolean isVadBos() {
        return this.isVadBos;
    }

    /**
     * 处理error类型数据
     *
     * @param code
     */
    public void dealErrorState(int code) {
        // Error codes fall into three groups: no speech, codes answered with the network prompt,
        // and everything else, which goes to dealAitalkError.
        Log.e("message","错误码===" + code);
        switch (code) {
            case WelinkAiuiSpeechImpl.ERROR_NO_SPEECH:
                if (listener != null) {
                    listener.onRecordChanged(7, null);
                }
                // The closing prompt plays when a no-speech retry was already given, by either
                // test. Otherwise the current scene is saved and a retry prompt plays. For
                // example, silence in SCENE_TELPHONE sets preSceneType to SCENE_TELPHONE. After
                // the prompt, curSceneType returns and curNoSoundType is set, so the next silence
                // gives SCENE_RECORD_NOSOUND_DOUBLE and the dialog closes.
                if (curNoSoundType == AitalkConstants.SCENE_RECORD_NOSOUND) {
                    playSceneData("您还是没有说话，有需要再叫我", null, AitalkConstants.SCENE_RECORD_NOSOUND_DOUBLE);
                } else {
                    switch (curSceneType) {
                        case AitalkConstants.SCENE_RECORD_NOSOUND:
                            playSceneData("您还是没有说话，有需要再叫我", null, AitalkConstants.SCENE_RECORD_NOSOUND_DOUBLE);
                            break;
                        default:
                            preSceneType = curSceneType;
                            playSceneData("您好像没说话，请重新说一下", null, AitalkConstants.SCENE_RECORD_NOSOUND);
                    }
                }
                break;
            // These listed codes are handled the same way as ERROR_NETWORK. The listener gets 18,
            // and SCENE_CLOSEAITALK closes the voice view once the prompt ends.
            case 10120:
            case 10146:
            case 10147:
            case WelinkAiuiSpeechImpl.ERROR_NETWORK:
            case 20002:
            case 20003:
                // 网络不给力
                if (listener != null) {
                    listener.onRecordChanged(18, null);
                }
                playSceneData("网络不给力，请稍后再试", null, AitalkConstants.SCENE_CLOSEAITALK);
                break;
            default:
                if (listener != null) {
                    // The listener gets code 7 with a failure text, then dealAitalkError chooses
                    // the retry prompt.
                    listener.onRecordChanged(7, res.getString(R.string.record_fail3));
                }
                dealAitalkError();
        }

    }

    public int getCurrentPagePosition() {
        // Returns -1 when the context is not a MainActivity, including before init.
        int position = -1;
        if (context instanceof MainActivity) {
            MainActivity activity = (MainActivity) context;
            position = activity.getCurrentPagePosition();
        }
        return position;
    }

    // 电话薄查询
    public void searchProvider(String tts) {
        // A new listener is set on the shared provider before each search. uploadContact and
        // wechatSearchProvider set their own listeners on the same provider.
        provider.setOnProviderListener(new OnProviderListener() {

            @Override
            public void onReadResponse(int contentLength, int readLength) {
            }

            @Override
            public void onProviderResponse(int operationId, int responseCode, ProviderResult arg) {
                Gson gson = new Gson();
                // Gson returns null for a null or empty response, which gives code 11. A parsed
                // object gives code 6, and malformed JSON makes fromJson throw.
                AitalkPhoneContactSearchResult obj = gson.fromJson(arg.getResponseStr(),
                        AitalkPhoneContactSearchResult.class);
                if (listener != null) {
                    int code = 0;
                    if (obj == null) {
                        code = 11;
                    } else {
                        code = 6;
                    }
                    listener.onRecordChanged(code, obj);
                }
            }
        });
        provider.phoneBookSearchTTSText(tts);
    }

    /**
     * 结束微信模块的网络请求
     */
    public void releaseWXProvider() {
        if (provider != null) {
            // Cancels any wechat request still running on the shared provider.
            provider.wechatCancel();
        }
    }

    // 根据结果跳转模块
    public void startLauncherModel(int index, boolean isExitApp) {
        // 判断当前模块是否已经启动
        if (WmAitalkManager.getInstance(context).checkCurrentActivity("com.wedrive.welink.launcher", isExitApp)) {
            // When the check passes, the page is shown in this app. Otherwise an adapted phone
            // model starts the activity through WLMuManager, and any other model goes through
            // PageChangedService.
            OutRecordingManager.showPageByModel((MainActivity) context, index);
        }
        else if (Configs.isAdapterPhone(Build.MODEL)) {
            // Activity-manager style component start. Index 3 gives "-n
            // com.wedrive.welink.launcher/com.ellaza.wedrive.launcher.MainActivity --ei index 3".
            String parames = "-n com.wedrive.welink.launcher/com.ellaza.wedrive.launcher.MainActivity --ei index " + index;
            WLMuManager.getInstance(context).adbStartApp(parames);

        } else {
            // The fallback starts PageChangedService with the page-model position and the index.
            // The NEW_TASK flag is set because the start may come from a non-activity context.
            Intent intent = new Intent(context, PageChangedService.class);
            intent.putExtra(PageChangedService.EXTRA_PAGE_POSITION, PageChangedService.PAGE_MODEL);
            intent.putExtra(PageChangedService.EXTRA_INDEX, index);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startService(intent);
        }

    }

    /**
     * 设置重新问页面的前几个页面状态
     */
    public void setNextPageStatu() {
        // Saves a list scene as preSceneType so that SCENE_RECORD_NEXTPAGE can return to it.
        // Scenes not listed leave preSceneType unchanged.
        switch (curSceneType) {
            case AitalkConstants.SCENE_TELPHONE_MORERESULT:
                preSceneType = AitalkConstants.SCENE_TELPHONE_MORERESULT;
                break;
            case AitalkConstants.SCENE_TELPHONE_MORERESULT_OVER:
                preSceneType = AitalkConstants.SCENE_TELPHONE_MORERESULT_OVER;
                break;
            case AitalkConstants.SCENE_TELPHONE_MORERESULT_NOSUPPORTCOMMAND:
                preSceneType = AitalkConstants.SCENE_TELPHONE_MORERESULT_NOSUPPORTCOMMAND;
                break;
            case AitalkConstants.SCENE_NAVI_TO_MORERESULT:
                preSceneType = AitalkConstants.SCENE_NAVI_TO_MORERESULT;
                break;
            case AitalkConstants.SCENE_NAVI_TO_MORERESULT_OVER:
                preSceneType = AitalkConstants.SCENE_NAVI_TO_MORERESULT_OVER;
                break;
            case AitalkConstants.SCENE_NAVI_TO_MORERESULT_NOSUPPORTCOMMAND:
                preSceneType = AitalkConstants.SCENE_NAVI_TO_MORERESULT_NOSUPPORTCOMMAND;
                break;
            case AitalkConstants.SCENE_XMLY_TO_MORERESULT:
                preSceneType = AitalkConstants.SCENE_XMLY_TO_MORERESULT;
                break;
            case AitalkConstants.SCENE_XMLY_TO_MORERESULT_OVER:
                preSceneType = AitalkConstants.SCENE_XMLY_TO_MORERESULT_OVER;
                break;
            case AitalkConstants.SCENE_XMLY_TO_MORERESULT_NOSUPPORTCOMMAND:
                preSceneType = AitalkConstants.SCENE_XMLY_TO_MORERESULT_NOSUPPORTCOMMAND;
                break;
            case AitalkConstants.SCENE_WECHAT_SEND_MORERESULT:
                preSceneType = AitalkConstants.SCENE_WECHAT_SEND_MORERESULT;
                break;
            case AitalkConstants.SCENE_WECHAT_SEND_MORERESULT_OVER:
                preSceneType = AitalkConstants.SCENE_WECHAT_SEND_MORERESULT_OVER;
                break;
            case AitalkConstants.SCENE_WECHAT_SEND_MORERESULT_NOSUPPORTCOMMAND:
                preSceneType = AitalkConstants.SCENE_WECHAT_SEND_MORERESULT_NOSUPPORTCOMMAND;
                break;
            default:
                break;
        }
    }

    /**
     * 导航跳转
     */
    public void toNavi(Poi poi) {
        // Starts navigation to the POI from the current page, records the statistic, and then
        // switches to launcher page 2.
        OutCallNaviManager.goAiltakNaviByPoi(context, poi, ((MainActivity) context).getCurrentPagePosition());
        AppUtils.setMapbarMobStat(context, "com.ellaza.android.carnavi");
        ((MainActivity) context).switchLauncherPage(2);
    }

    /**
     * 导航跳转
     */
    private void toNaviWechat(Poi poi) {
        // Same steps as toNavi, but it uses goNaviByPoi for the WX location flow.
        OutCallNaviManager.goNaviByPoi(context, poi, ((MainActivity) context).getCurrentPagePosition());
        AppUtils.setMapbarMobStat(context, "com.ellaza.android.carnavi");
        ((MainActivity) context).switchLauncherPage(2);
    }

    /**
     * 微信群导航
     *
     * @param playData
     */
    private void toNaviGroup(PlayData playData) {
        // Navigates with both the POI and the contact info taken from the play data.
        OutCallNaviManager.wxGroupNavi(context, playData.getPoi(), playData.getContactInfo());
        AppUtils.setMapbarMobStat(context, "com.ellaza.android.carnavi");
        ((MainActivity) context).switchLauncherPage(2);
    }

    /**
     * 导航查询周边
     *
     * @param typeName
     */
    private void toNaviSearchNearby(String typeName) {
        // Switches to page 2 only when checkCurrentActivity fails for this package. The nearby
        // search then uses the page position read after any switch.
        if (!WmAitalkManager.getInstance(context).checkCurrentActivity(context.getPackageName(), true)) {
            ((MainActivity) context).switchLauncherPage(2);
        }
        OutCallNaviManager.nearBySerach(context, ((MainActivity) context).getCurrentPagePosition(), typeName);
        AppUtils.setMapbarMobStat(context, "com.ellaza.android.carnavi");
    }

    /**
     * 接口加载通讯录
     */
    public void uploadContact() {
        // Runs at most once, since the flag is set before reading. A null context, a null or empty
        // cursor, or an exception still counts as the one attempt.
        if (!isUpLoadAddressBook) {
            isUpLoadAddressBook = true;
            if (context != null) {
                List<PhoneContact> records = new ArrayList<PhoneContact>();
                // 读取手机本地通讯录，并上传信息
                Cursor phones = null;
                try {
                    // Only the number and display name are queried, in that order, so getString(0)
                    // and getString(1) rely on this projection.
                    phones = context.getContentResolver().query(Phone.CONTENT_URI, new String[]{Phone.NUMBER,
                            Phone.DISPLAY_NAME}, null, null, null);
                    if (phones == null) {
                        return;
                    }
                    if (phones.getCount() == 0) {
                        return;
                    }
                    String mobile;
                    if (phones.moveToFirst()) {
                        do {
                            mobile = phones.getString(0);
                            // Blank numbers are skipped. Spaces are removed, so "123 456" is
                            // stored as "123456".
                            if (mobile == null || mobile.equals("")) {
                                continue;
                            }
                            PhoneContact contact = new PhoneContact();
                            String name = phones.getString(1);
                            mobile = mobile.replace(" ", "");
                            contact.setName(name);
                            contact.setPhone(mobile);
                            records.add(contact);
                        } while (phones.moveToNext());
                    }
                } catch (Exception e) {
                    // An exception ends the reading. Contacts read before it are still uploaded
                    // below, and the finally block closes the cursor either way.
                    e.getStackTrace();
                } finally {
                    if (phones != null) {
                        phones.close();
                    }
                }
                // Uploads only a non-empty list. The listener is empty, so the response is not
                // used.
                if (records != null && records.size() != 0) {
                    provider.setOnProviderListener(new OnProviderListener() {
                        @Override
                        public void onReadResponse(int arg0, int arg1) {
                        }

                        @Override
                        public void onProviderResponse(int arg0, int arg1, ProviderResult arg) {

                        }
                    });
                    provider.uploadPhoneContact(records);
                }
            }
        }
    }

    public void sendBroadCast(String action) {
        // Passes the action to the application as a CommandInfo. Only "startMute" and "cancelMute"
        // also change the assistant mute state.
        CommandInfo currentCmd = new CommandInfo();
        currentCmd.setMethod(action);
        MainApplication.getInstance().onCommandReceiveVoice(context, currentCmd);
        if (action.equals("startMute")) {
            AudioStateManager.getInstance().setAitalkMute(true);
        } else if (action.equals("cancelMute")) {
            AudioStateManager.getInstance().setAitalkMute(false);
        }
    }

    // 微信查询
    public void wechatSearchProvider(String chatType, String keyword) {
        provider.setOnProviderListener(new OnProviderListener() {

            @Override
            public void onReadResponse(int contentLength, int readLength) {
            }

            @Override
            public void onProviderResponse(int operationId, int responseCode, ProviderResult arg) {
                Gson gson = new Gson();
                // A null parse result gives code 11, and a parsed object gives code 90.
                WechatSearchBean obj = gson.fromJson(arg.getResponseStr(), WechatSearchBean.class);
                if (listener != null) {
                    int code = 0;
                    if (obj == null) {
                        code = 11;
                    } else {
                        code = 90;
                    }
                    listener.onRecordChanged(code, obj);
                }
            }
        });
        provider.wechatSearchTTSText(chatType, keyword);
    }

    // 语音界面或微信相关弹窗是否显示
    public boolean isShowVR() {
        // True when the voice view, either location dialog state, or the send view is shown.
        // Engine results and cue tones are ignored while it is false.
        return Configs.isShowAitalkView
                || PopDialogManager.getInstance(context).isWXLocationShowing()
                || PopDialogManager.getInstance(context).isWXLocationShowingTiming()
                || Configs.isShowWXSendView;

    }

    /**
     * 处理pcm状态，每次播完提示音时都需要调用
     */
    public void releaseDiPcmStatues() {
        // Status 0 turns dealPlayed into a no-op, and the held result is dropped.
        recordStatus = 0;
        recordResult = null;
    }

    /**
     * 播放提示音
     *
     * @param status 0 关闭，1 开启, 2 成功, 3 失败
     */
    public void playDiPcm(int status, Object object) {
        // The status decides what dealPlayed does when the end tone completes: 2 handles a result
        // and 3 handles an error. The listener gets 18 first.
        recordStatus = status;
        if (listener != null) {
            listener.onRecordChanged(18, null);
        }

        if (!GlobalConfig.isPcmSupport()) {
            if (!isPlayed) {
                isPlayed = true;
                openMp3("endreg.mp3", "end.pcm", object);
            }
        } else {
            openMp3("endreg.mp3", "end.pcm", object);
        }

    }

    private void openMp3(String mp3name, String pcmName, Object object) {
        // Without a voice UI nothing plays and recordResult is not stored, so dealPlayed is never
        // reached for this tone.
        if (isShowVR()) {
            recordResult = object;
            // In car mode with PCM support, the asset's PCM is streamed instead. An empty frame
            // passed 1 comes first, each chunk is passed with 0, and an empty frame passed 2 comes
            // last. This branch does not call dealPlayed or clear isPlayed.
            if (Configs.isConnectCar && GlobalConfig.isPcmSupport()) {
                String file = CommonUtil.getAssetsCacheFile(context, pcmName);


                pcmTransport.producePcm(new byte[0], 1, 0);
                ArrayList<byte[]> readFromFile = AppUtils.readFormFile(file);
                for (int i = 0; i < readFromFile.size(); i++) {
                    byte[] bs = readFromFile.get(i);
                    pcmTransport.producePcm(bs, 0, 0);

                }
                pcmTransport.producePcm(new byte[0], 2, 0);

            } else {
                try {
                    AssetManager assetManager = context.getAssets();
                    // openFd throws for an asset stored compressed. Any exception in this block
                    // leaves mediaPlayer null and skips dealPlayed.
                    AssetFileDescriptor fileDescriptor = assetManager.openFd(mp3name);
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                    // The descriptor can be closed once setDataSource returns, because the player
                    // keeps its own reference.
                    fileDescriptor.close();
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaplayer) {
                            // The player is released on completion and the field is cleared, so
                            // each tone creates a fresh MediaPlayer.
                            mediaplayer.stop();
                            mediaplayer.release();
                            mediaPlayer = null;
                            // In car mode the follow-up waits 500 ms; outside car mode dealPlayed
                            // runs at once. Both clear isPlayed, so the next tone can play.
                            if (Configs.isConnectCar && mHandler != null) {
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        isPlayed = false;
                                        dealPlayed();
                                    }
                                }, 500);
                            } else {
                                isPlayed = false;
                                dealPlayed();
                            }
                        }
                    });
                } catch (Exception e) {
                    mediaPlayer = null;
                }
            }
        }
    }

    public boolean isPlayed() {
        // Always false with PCM support, since isPlayed only matters without it.
        return GlobalConfig.isPcmSupport() ? false : isPlayed;
    }

    /**
     * recordStatus 1 starts the engine, 2 stops it and handles the held SpeechResult, and 3 stops
     * it and handles the held error code. Status 0 does nothing.
     */
    public void dealPlayed() {
        if (recordStatus == 1) {
            if (welinkAiuiSpeech != null) {
                welinkAiuiSpeech.startRecording();
            }
        } else if (recordStatus == 2) {
            stopRecording();
            if (recordResult != null) {
                dealAitalkResult((SpeechResult) recordResult);
            }
        } else if (recordStatus == 3) {
            stopRecording();
            if (recordResult != null) {
                // The error code was boxed into an Integer by playDiPcm(3, errorCode), and this
                // cast unboxes it.
                dealErrorState((int) recordResult);
            }
        }
    }

    /**
     * 语音结束回掉
     */
    public interface GuidanceCallback {
        /**
         * Called once the spoken prompt has stopped, or right away when nothing was playing.
         */
        void guidanceDone();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the singleton, so
     * getSoundRecordManager must first run on a thread with a Looper.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RECORD_CHANGGE:
                    // Starts listening only when the head-unit microphone is available. Otherwise
                    // the dialogue title shows a failure message.
                    if (Configs.huMicState) {
                        startRecording();
                    } else {
                        WmAitalkManager.getInstance(context).aitalkDialogue.changAitalkTitle("主人，麦克风启动失败，请稍后再试");
                    }
                    break;
                case MSG_NAVADDRES_CHANGGE:
                    if (Configs.huMicState) {
                        // The flag is set before recording so that dealPlayScene treats the answer
                        // as the location scene. A microphone failure plays a prompt whose end
                        // marks the location dialog as failed.
                        isWXLocationScene = true;
                        startRecording();
                    } else {
                        playSceneData("麦克风启动失败，请手动点击立即前往", null, AitalkConstants.START_NAVADDRES_FILE);
                    }

                    break;
                case 100:
                    // Message 100 is the delayed close used after starting a music player.
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 关闭语音对话框窗口
     */
    public void dismiss() {
        // 关闭语音或者关闭地址对话框
        if (Configs.isShowAitalkView) {
            // Only the voice view is closed here. The other dialogs are handled by their own
            // managers.
            WmAitalkManager.getInstance(context).dismiss();
        }
    }

    /**
     * 关闭语音对话框窗口，不包含微信控制
     */
    public void dismissWithoutWXControl() {
        // Closes the voice view through WmAitalkManager without the wechat dialog handling.
        WmAitalkManager.getInstance(context).dismissWithoutWXControl();
    }

    /**
     * 恢复语音状态
     */
    public void releaseState() {
        // Resets isFirst and the cue tone state. It clears the broadcasting flag if weather was
        // being read, then resumes the broadcast paused by playSceneData.
        isFirst = false;
        releaseDiPcmStatues();
        if (VoiceBroadcast.getInstance(context).isWeatherIn()) {
            VoiceBroadcast.getInstance(context).resetBroadcastingFlag();
        }
        VoiceBroadcast.getInstance(context).resume();
    }

    /**
     * 恢复语音状态
     */
    public void releaseStateWithoutWXControl() {
        // Same reset as releaseState, but the broadcast is not touched.
        isFirst = false;
        releaseDiPcmStatues();
    }

    /**
     * Engine callbacks. Results and errors are dropped while no voice UI is showing. With cue
     * tones they are held and processed after the end tone.
     */
    ISpeechUserListener speechUserListener = new ISpeechUserListener() {
        @Override
        public void onResult(SpeechResult obj) {
            Log.d("message", "onResult: " + obj.getSpeechInput() + "ishowVr : " + isShowVR());
            if (isShowVR()) { // 弹出识别页面
                if (GlobalConfig.isRecordDiSupport()) {
                    // The result is held through the end tone, and dealPlayed stops recording and
                    // handles it afterwards.
                    playDiPcm(2, obj);
                } else {
                    stopRecording();
                    dealAitalkResult(obj);
                }

            }
        }

        @Override
        public void onPartResult(List<String> result) {
        }

        @Override
        public void onError(int errorCode) {
            if (isShowVR()) {
                if (GlobalConfig.isRecordDiSupport()) {
                    // The error code is held the same way, so dealErrorState runs after the end
                    // tone.
                    playDiPcm(3, errorCode);
                } else {
                    stopRecording();
                    dealErrorState(errorCode);
                }

            }

        }

        @Override
        public void awakeUp(String wakeWordId) { // 唤醒结果处理
            boolean isCarLifeForeground = ((MainActivity) context).isCarLifeForeground();
            boolean isJSKBC = false;
            // isJSKBC becomes true when connected to the car while isCarLifeForeground is false,
            // and that blocks the wake-up.
            if (!isCarLifeForeground && Configs.isConnectCar) {
                isJSKBC = true;
            }
            // 当前场景判断
            if (Configs.isOpenArouse && AppUtils.isCurrTop(context) && !Configs.isOnExitAudio
                    && Configs.isHideDisclaimer && !Configs.isShowAitalkView && !isJSKBC
                    && !Configs.isTelphoneState && !Configs.isShowGuide
                    && ((MainActivity) context).isLifForeground()) {
                Log.e("message", "唤醒词=====" + wakeWordId);
                if (GlobalConfig.isAwakeSupport()) {
                    // Wake word id "0" opens the assistant. Any other id goes to WakeParseData.
                    if ("0".equals(wakeWordId)) {
                        WmAitalkManager.getInstance(context).startAitalkService();
                    } else {
                        WakeParseData.getInstance().parseWeakUpData(context, wakeWordId);
                    }
                }
            }
        }

        @Override
        public void onSpeechState(int state) {
            // Only states 0, 4, 6, 7 and 8 change anything. Other states are ignored.
            if (state == 0) {
                // 开始录音
                isRecording = true;
                if (listener != null) {
                    listener.onRecordChanged(0, null);
                }
            } else if (state == 4) {
                // 结束录音
                isRecording = false;
                if (listener != null) {
                    listener.onRecordChanged(4, null);
                }
            } else if (state == 6) {
                // 说话音频开始了
                isVadBos = true;
            } else if (state == 7 || state == 8) {
                // 说话音频结束了
                isVadBos = false;
            }
        }
    };


}
