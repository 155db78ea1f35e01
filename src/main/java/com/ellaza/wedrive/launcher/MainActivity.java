/*
 * Runs the launcher's single activity. It creates the MainController that owns the pages, and it
 * starts a chain of permission requests: storage and phone first, then location, call log and
 * contacts, and last the microphone. On its first onResume it loads the link certificates and
 * starts the WeLink session through WLMuManager. Link callbacks then arrive in onStateChanged
 * (connect, disconnect and head-unit events) and in onDataReceive (JSON commands picked by their
 * "method" field), and most branches end in sendToPage(pageId, messageCode, payload) or in JSON
 * sent back with sendData. Location fixes pass through onLocationChanged into weather,
 * traffic-image, position and city updates, and a weather result in turn starts the
 * driving-restriction lookup that ends in the spoken weather. Much of the state is held in static
 * Configs flags shared with other classes, and several fields here (mHuEvent, isOnPower,
 * musicPauseFrom, the weather flags) depend on the order in which these callbacks arrive.
 */
package com.ellaza.wedrive.launcher;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Point;
import android.location.Location;
import android.media.AudioManager;
import android.media.session.PlaybackState;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.CallLog;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.ellaza.android.aitalk.AitalkManager;
import com.ellaza.android.control.AppActivity;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.CommandInfo;
import com.ellaza.android.model.FilterObj;
import com.ellaza.android.model.OnDialogListener;
import com.ellaza.android.model.OnProviderListener;
import com.ellaza.android.model.PageObject;
import com.ellaza.android.model.ProviderResult;
import com.ellaza.android.statistics.api.MapbarMobStat;
import com.ellaza.android.tools.LogUtil;
import com.ellaza.mapdal.WorldManager;
import com.ellaza.mobstat.MobstatInterface;
import com.ellaza.scale.ScaleButton;
import com.ellaza.wedrive.launcher.bean.MusicBean;
import com.ellaza.wedrive.launcher.constants.StatisticsConstants;
import com.ellaza.wedrive.launcher.control.MainController;
import com.ellaza.wedrive.launcher.db.DatabaseManager;
import com.ellaza.wedrive.launcher.download.DownloadInfo;
import com.ellaza.wedrive.launcher.manager.CarUpdateManager;
import com.ellaza.wedrive.launcher.manager.ChargingManager;
import com.ellaza.wedrive.launcher.manager.InitManager;
import com.ellaza.wedrive.launcher.manager.LocalMusicPlayer;
import com.ellaza.wedrive.launcher.manager.MyPreferenceManager;
import com.ellaza.wedrive.launcher.manager.PermissionLimitViewManager;
import com.ellaza.wedrive.launcher.manager.PopDialogManager;
import com.ellaza.wedrive.launcher.manager.StatisticsManager;
import com.ellaza.wedrive.launcher.manager.UpdateProcessManager;
import com.ellaza.wedrive.launcher.manager.WeatherManager;
import com.ellaza.wedrive.launcher.manager.XPermissionManager;
import com.ellaza.wedrive.launcher.manager.XiMaPlayer;
import com.ellaza.wedrive.launcher.manager.phone.BtPhoneManager;
import com.ellaza.wedrive.launcher.model.CarLimitInfo;
import com.ellaza.wedrive.launcher.model.LimitCityInfo;
import com.ellaza.wedrive.launcher.model.WeatherInfo;
import com.ellaza.wedrive.launcher.pcm.audioMix.AudioStateManager;
import com.ellaza.wedrive.launcher.pcm.pcmTransport.PCMManager;
import com.ellaza.wedrive.launcher.pcm.soundRescourceReq.OnSourceResponseListener;
import com.ellaza.wedrive.launcher.pcm.soundRescourceReq.VoiceSourceRequestManager;
import com.ellaza.wedrive.launcher.provider.SearchProvider;
import com.ellaza.wedrive.launcher.provider.TodayLimtNumProvider;
import com.ellaza.wedrive.launcher.provider.WeatherProvider;
import com.ellaza.wedrive.launcher.receive.CommandReceive;
import com.ellaza.wedrive.launcher.receive.GeneralReceive;
import com.ellaza.wedrive.launcher.receive.WifiStateChangedReceiver;
import com.ellaza.wedrive.launcher.recorder.models.operation.CaptureListener;
import com.ellaza.wedrive.launcher.recorder.models.operation.GolukIPCSdkOperation;
import com.ellaza.wedrive.launcher.service.KillQPlayServiceNotification;
import com.ellaza.wedrive.launcher.service.PageChangedService;
import com.ellaza.wedrive.launcher.service.QPlayService;
import com.ellaza.wedrive.launcher.service.UpdateService;
import com.ellaza.wedrive.launcher.util.AppUtils;
import com.ellaza.wedrive.launcher.util.BluetoothAddressUtil;
import com.ellaza.wedrive.launcher.util.CarDeviceSNUtil;
import com.ellaza.wedrive.launcher.util.CommonUtil;
import com.ellaza.wedrive.launcher.util.IThread;
import com.ellaza.wedrive.launcher.util.JsonStringUtils;
import com.ellaza.wedrive.launcher.util.KeyboardUtils;
import com.ellaza.wedrive.launcher.util.OutRecordingManager;
import com.ellaza.wedrive.launcher.util.PropertiesUtil;
import com.ellaza.wedrive.launcher.util.ThreadPoolUtil;
import com.ellaza.wedrive.launcher.util.Tools;
import com.ellaza.wedrive.launcher.util.newsTool;
import com.ellaza.wedrive.launcher.videorecord.VideoRecord;
import com.ellaza.wedrive.launcher.view.MapPage;
import com.ellaza.wedrive.launcher.view.SettingPage;
import com.ellaza.wedrive.launcher.view.aitalkpage.WmAitalkManager;
import com.ellaza.wedrive.launcher.view.aitalkpage.model.Poi;
import com.ellaza.wedrive.launcher.view.aitalkpage.service.OnAwakeListener;
import com.ellaza.wedrive.launcher.view.aitalkpage.service.OnRecordListener;
import com.ellaza.wedrive.launcher.view.aitalkpage.service.SoundRecordManager;
import com.ellaza.wedrive.launcher.view.message.PlatformManager;
import com.ellaza.wedrive.launcher.view.message.VoiceBroadcast;
import com.ellaza.wedrive.launcher.view.navi.NearGasView;
import com.ellaza.wedrive.launcher.view.navi.controler.NaviManager;
import com.ellaza.wedrive.launcher.view.navi.controler.OutCallNaviManager;
import com.ellaza.wedrive.launcher.view.navi.controler.UserMsg;
import com.ellaza.wedrive.launcher.view.navi.utils.NetInfoUtil;
import com.ellaza.wedrive.launcher.view.qplaypage.QPlayUtil;
import com.ellaza.wedrive.launcher.view.setting.SettingPageMessageView;
import com.ellaza.wedrive.launcher.view.weather.models.api.WeatherCallback;
import com.ellaza.wedrive.launcher.view.weather.models.bean.WeatherBean;
import com.ellaza.wedrive.launcher.view.weather.models.dao.WeatherData;
import com.ellaza.wedrive.launcher.view.weather.models.dao.WeatherNewManager;
import com.ellaza.wedrive.launcher.views.widget.SenderDialog;
import com.ellaza.wedrive.launcher.widget.AOAToast;
import com.ellaza.wedrive.launcher.widget.CarConnectState;
import com.goluk.ipcsdk.listener.IPCInitListener;
import com.goluk.ipcsdk.main.GolukIPCSdk;
import com.google.gson.Gson;
import com.iflytek.tts.TtsService.TtsResource;
import com.saic.android.launcher.R;
import com.tencent.qplayauto.device.QPlayAutoJNI;
import com.wedrive.android.welink.bluetooth.v2.BluetoothManager;
import com.wedrive.android.welink.bluetooth.v2.WLBluetoothMuListener;
import com.wedrive.android.welink.codecapi.WLCodecController;
import com.wedrive.android.welink.muapi.WLMuHelperListener;
import com.wedrive.android.welink.muapi.WLMuManager;
import com.wedrive.welink.music.MusicConfigs;
import com.wedrive.welink.music.MusicHelper;
import com.wedrive.welink.music.local.AudioTrackBase;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This silences API-level lint checks for the whole class, so calls above the minimum SDK need
 * their own version checks.
 *
 * 入口
 *
 * Launcher activity that hosts the page controller, drives the WeLink phone-to-car link, and
 * routes voice, weather and traffic data to pages.
 *
 * @Description: 主Activity
 *
 * Main launcher activity. It receives WeLink commands and voice results, routes them to pages by
 * page ID and message code, wraps the bound QPlayService for playback calls, and shows the chained
 * start-up guide overlay.
 */
@SuppressLint("NewApi")
public class MainActivity extends AppActivity implements WLMuHelperListener, MainApplication.OnActivityListener, VideoRecord.VideoRecordListener {
    /**
     * Set in attachBaseContext, so getInstance returns the most recently attached activity and
     * null before the first attach; the cancel button of showDinedDialog finishes the activity
     * through it.
     */
    private static MainActivity INSTANCE = null;
    /**
	 * guide
	 */
    private FrameLayout frameLayout;
    /**
     * Screen-off timeout read in onCreate, and only when WRITE_SETTINGS is granted. The value 0
     * means it was not read, and in that case neither the disconnect branch nor onDestroy writes a
     * timeout back after lockScreen has raised it to Integer.MAX_VALUE.
     */
    private int systemLockScreenTime = 0; // lock screen time
    //系统亮度
    public int systemBrightness;
    /**
     * Passed with packageName and uri to AppUtils.startAppUriAndExtra when channel button 12
     * arrives in byMuChannel.
     */
    private int index;
    //是否控制亮度
    private boolean isControlBright;


    //第一次初始化唤醒
    //VR是否被唤醒
    private boolean isAwakeup = false;  //is awake up start
    //命令接收类
    public CommandReceive mCommandReceive;
    /**
     * What value of the self-reposting one-second tick on handler. Disconnecting while the web WX
     * platform is logged in starts it, each run adds one to Configs.wechat_logout_time_stamp, and
     * a reconnect removes the pending tick and resets the count.
     */
    private static final int MESSAGE_AUTO_LOGOUT = 109;
    // 默认当前处于第1页面 0：第一页面
    public int currBtn = 0;
    // wifi连接变化广播接收器
    private WifiStateChangedReceiver wifiStateChangedReceiver;
    // 是否完全退出app，作用于onStop方法
    public boolean isFinishActivity = false;

    /**
     * Root FrameLayout; its layout listener reports the new landscape size to the car.
     * showGuideImage looks up the same id again to host the guide overlay.
     */
    private FrameLayout main_container;//the main view
    /**
     * Keyboard area view. onCreate gives it a touch listener that consumes every touch, so views
     * beneath the keyboard area never react.
     */
    public View mRLKeyboard;          //the view of keyboard
    //控制view主体
    //控制Controller(发命令，收结果)
    public MainController mMainController;

    /**
     * True from onPause until the end of the next onResume; other classes read and set it through
     * getAppIsPause and setAppIsPause.
     */
    private boolean isPause = false; //if activity is pause
    //app生命周期的前台
    /**
     * 记录当前app是否处于前台
     */
    /**应用处于前台时为true*/
    public boolean mAppLifeForeground = false;

    /**
     * Whether the head unit is showing this app's screen. The onHuAppFront command sets it, and a
     * disconnect resets it to true, which is also its starting value.
     */
    private boolean mCarLifeForeground = true;

    //request permission
    private boolean isShowPermissionDialog = false;
    //判断是否申请了权限
    private boolean isApplyPermission = true;
    /**
     * True while the required-permission dialog from showDinedDialog is up. Handler message 222
     * dismisses that dialog once the permissions are found granted, and both dialog buttons clear
     * the flag.
     */
    private boolean isShowMustPermissionDialog = false;

    /**
     * List of cities with driving restrictions, taken either from provider request 201 or from the
     * cached limitCity file in resolveLimitCityData.
     */
    private LimitCityInfo limitCityInfo;
    /**
     * Current weather built by resolveWeatherData in the older weather path; it supplies the
     * spoken weather text and is passed to page 1 again on language changes and on disconnect.
     */
    private WeatherInfo wi;
    /**
     * Layouts of the start-up guide, chosen per release channel in showGuideImage; each click on a
     * guide shows the next index until the array runs out.
     */
    private int[] guideResourceIdArr;
    /**
     * Button that shows the restricted number.
     */
    private ScaleButton is_limit;// 显示限行数字

    /**
     * Lets onLocationChanged report a location to MapbarMobStat only once, with the first fix that
     * has a city in its extras.
     */
    private boolean locationMobStat = true;
    // 是否看板天气优先进入界面
    private boolean locationFirst = true;

    // 限行城市列表
    private TodayLimtNumProvider todayLimtNumProvider;
    /**
     * 城市名字
     */
    //城市
    private String cityName = null;
    /**
     * Holds the city of the latest fix so onLocationChanged can compare it with cityName to detect
     * a change of city.
     */
    private String cityNameTemp = null;
    /**
     * Latest result of the new weather path; playWeatherStr speaks it when
     * GlobalConfig.isNewWeatherSupport is on.
     */
    private WeatherBean.DataBean weatherBean;

    //是否等待上传天气
    private boolean iswaiteUpWeather = false;
    /**
     * Held for as long as the car is connected: lockScreen creates and acquires it on connect, and
     * both the disconnect branch of onStateChanged and onDestroy release it.
     */
    private PowerManager.WakeLock wakeLock;
    private String packageName;
    private CarUpdateManager.TransDataToHuListener mTransDataToHuListener;
    //视频录制
    //屏幕录屏功能类
    private VideoRecord mVideoRecord;
    /**
     * Null until serviceConnection delivers the service, so each playback wrapper at the end of
     * the class checks it before forwarding. The bind starts from mhandler message 3, which only
     * the first onResume posts.
     */
    private QPlayService qPlaySerice;
    /**
     * Intent of the companion service that bindQPlayService starts just before binding
     * QPlayService.
     */
    private Intent KillQPlayServiceNotificationIntent;


    /**
     * The three record listeners are set from outside through the setters near the end of the
     * class, and onReceiveRecordDataChanncel hands every buffer to each one that is not null.
     */
    private OnAwakeListener onAwakeListener;
    private OnRecordListener onRecordListener;
    private OnRecordListener onWXRecordListener;
    /**
     * City from setSogouCity: for GPS fixes it comes from the map region lookup, for other
     * providers from the fix extras; an empty result keeps the previous name.
     */
    private String mLastCityLocation;
    /**
     * Code of the current city in the restriction list. resolveLimitCityData fills it, and
     * onProviderListener puts it into the restriction query.
     */
    private String cityCode;
    /**
     * Created on a worker thread when the car asks for a Bluetooth connection. The
     * onAutoBTConnection branch creates it under a lock on the activity, while onStateChanged
     * state 50 replaces it each time.
     */
    private BluetoothManager mBluetoothManager;
    // 获取手机通话状态
    private BtPhoneManager btPhoneManager;
    private String uri;
    /**
     * Seconds that iswaiteUpWeather blocks further weather requests; when they pass, mhandler
     * message 1 clears the flags.
     */
    private final int upWeatherDelayTime = 60;    //上传天气延迟时间
    /**
     * Seconds without a GPS fix after which mhandler message 2 clears isHasGps.
     */
    private final int waiteGpsDataTime = 15;

    /**
     * Position of the last traffic-image request. Both coordinates start at 0, so the first slow
     * fix is far from (0,0) and always qualifies for a request.
     */
    private double tmc_Longitude = 0;
    private double tmc_Latitude = 0;

    //gps数据
    private double loc_Longitude = 0;
    private double loc_Latitude = 0;

    /**
     * Position of the last GPS fix passed to setSogouCity; like loc_Longitude and loc_Latitude it
     * only moves after a change of 1000 m or more.
     */
    private double sogou_Longitude = 0;
    private double sogou_Latitude = 0;

    /**
     * Time in ms of the last traffic request. It starts at 0, so on the first fix the elapsed-time
     * test of updateTMCByLocation passes at any speed.
     */
    private long getTMCTime = 0;
    /**
     * Minimum seconds between traffic requests, used by updateTMCByLocation: the first for 40–60
     * km/h, the second above 60 and below 80 km/h, the third for 80 km/h and above.
     */
    private final int TMCTimeInterval1 = 30;
    private final int TMCTimeInterval2 = 60;
    private final int TMCTimeInterval3 = 120;

    /**
     * Set by any GPS fix and cleared 15 s after the last one. While it is set, only GPS fixes
     * reach the traffic check.
     */
    private boolean isHasGps = false;
    //短信回复是否成功
    private boolean isMsgRePly = false;
    private View guideImage = null;

    //主页item序号
    //当前的view
    private int mainPageCurrentItem = 0;

    /**
     * Values that stopMusic stores in musicPauseFrom so checkMusic knows which player to resume.
     * The switch in checkMusic uses the matching literals 1, 2 and 3, and -1 means nothing was
     * paused.
     */
    private int QQ_MUSIC_PAUSE = 1;
    private int LOCAL_MUSIC_PAUSE = 2;
    private int XIMA_MUSIC_PAUSE = 3;
    //music pause(when operate qPlayService failed,is music play in fore.)
    //暂停操作的来源
    private int musicPauseFrom = -1;
    //是否初始化过新闻TTS
    boolean isInitNewsTTS = false;//新闻只初始化一遍音频


    //是否有升级功能
    public boolean hasUpdateFunction = false;

    /**
     * Toggle for key 33 in jumpPage. Each press flips it and passes the opposite of the new value
     * to OutRecordingManager.messageDisturb, so the first press passes true.
     */
    private boolean isOpenButton = true;

    /**
     * Handler message 222 can run on every onResume; this flag keeps it from starting the location
     * → call log → microphone chain more than once per activity. onDestroy resets it.
     */
    private boolean hasRequestLocationPermission = false;//是否申请过权限

    /**Record button start time. */
    private long recordUserClickBegin = 0;

    /**
     * keyState values of the onKeyStateInfo command: press opens voice only while isOnPower is
     * set, release dismisses a shown voice view, and 3 starts a recorder capture.
     */
    private final int ONKEYSTATEINFO_VOICE_START = 1;
    /**< voice. */
    private final int ONKEYSTATEINFO_VOICE_END = 2;
    /**< voice. */
    private final int ONKEYSTATEINFO_RECORDER_CAPTURE = 3;

    /**< recorder capture. */
    private boolean isOnPower = true;

    /**< recorder power. */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Main-thread handler for delayed work. Messages 9, 10 and 11 forward codes 30, 22 and 23
        // to page 1; 222 runs the post-permission start-up; 107 and 108 show screen 0 or 1 of page
        // 1; 110 refreshes pending dialogs; MESSAGE_AUTO_LOGOUT counts the time offline. Any other
        // what value is ignored.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Delayed copies of page 1 codes; the voice handler in onCommandReceive(Context,
                // CommandInfo) posts 9, 10 and 11 with a 300 ms delay.
                case 9:
                    sendToPage(1, 30, null);
                    break;
                case 10:
                    sendToPage(1, 22, null);
                    break;
                case 11:
                    sendToPage(1, 23, null);
                    break;
                // Sent when the start-up permissions are granted and by every onResume that finds
                // them granted, so it repeats. The flags below make the permission chain, the
                // first wake-up and the map engine start happen only once.
                case 222:
                    if (isShowMustPermissionDialog) {
                        isShowMustPermissionDialog = false;
                        PopDialogManager.getInstance(MainActivity.this).dismissPermissionDialog();
                    }
                    // When connected and the dark-screen preference is on, dims the window again;
                    // onPause undid the dimming.
                    if (Configs.isConnectCar) {
                        if (MyPreferenceManager.getInstance(MainActivity.this).getBrightnessShow()) {//判断是否是暗屏显示状态
                            startBrightnessTask();
                        }
                    }

                    if (!hasRequestLocationPermission) {
                        hasRequestLocationPermission = true;
                        requestLocaltionPermission();
                    }
                    // onStop and onDestroy clear isAwakeup, so the wake-up runs again after the
                    // app returns, unless the voice view is already shown.
                    if (!isAwakeup) {//第一次初始化
                        isAwakeup = true;
                        Log.e("message", "第一次初始化唤醒===");
                        if(!Configs.isShowAitalkView){
                            SoundRecordManager.getSoundRecordManager().awakeUp();
                        }
                    }
                    // The map engine flag is a static Configs field, so this runs once per
                    // process, not once per activity.
                    if (!Configs.isInitNivaEngine) {
                        Configs.isInitNivaEngine = true;
                        MapPage.initNivaEngine(MainActivity.this);
                    }
                    break;
                case 107://导航主页
                    // arg1 holds the voice index. 50001 always snaps to screen 0. For other
                    // values, when this app is in front: on page 1 at screen 0 only index 66
                    // speaks a prompt, on page 1 at another screen it snaps to 0, and on another
                    // page it snaps and switches to channel 1.
                    if (msg.arg1 == 50001) {
                        mMainController.snapToScreen(0);
                    } else {
                        if (WmAitalkManager.getInstance(MainActivity.this).checkCurrentActivity(getPackageName(), true)) {
                            if (getCurrentPagePosition() == 1) {
                                if (mMainController.getPageIndex() == 0) {
                                    if (msg.arg1 == 66) {
                                        mMainController.sendPlayTextBroadcast("轻导航已经打开，请问您是否需要别的服务？");
                                    }
                                } else {
                                    mMainController.snapToScreen(0);
                                }
                            } else {
                                mMainController.snapToScreen(0);
                                showPageByMuChannel(1);
                            }
                        } else {
                            // With another app in front, PageChangedService is asked to bring page
                            // 1 forward at screen 0.
                            Intent intentToAipageChangedService = new Intent(MainActivity.this, PageChangedService.class);
                            intentToAipageChangedService.putExtra("PAGE_POSITION", 1);
                            intentToAipageChangedService.putExtra("SNAP_SCREEN", 0);
                            intentToAipageChangedService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            MainActivity.this.startService(intentToAipageChangedService);
                        }
                    }
                    break;
                case 108://路况主页
                    // Same pattern as 107, for screen 1. Here the prompt is spoken whenever screen
                    // 1 is already showing, with no index check.
                    if (WmAitalkManager.getInstance(MainActivity.this).checkCurrentActivity(getPackageName(), true)) {
                        if (getCurrentPagePosition() == 1) {
                            if (mMainController.getPageIndex() == 1) {
                                mMainController.sendPlayTextBroadcast("路况看板已经打开，请问您是否需要别的服务？");
                            } else {
                                mMainController.snapToScreen(1);
                            }
                        } else {
                            mMainController.snapToScreen(1);
                            showPageByMuChannel(1);
                        }
                    } else {
                        Intent intentToAipageChangedService = new Intent(MainActivity.this, PageChangedService.class);
                        intentToAipageChangedService.putExtra("PAGE_POSITION", 1);
                        intentToAipageChangedService.putExtra("SNAP_SCREEN", 1);
                        intentToAipageChangedService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MainActivity.this.startService(intentToAipageChangedService);
                    }
                    break;

                case 110:
                    // Posted after the guide is removed or finished; refreshDialog runs only when
                    // no dialog is already up.
                    if (!PopDialogManager.getInstance(MainActivity.this).DialogIsShowing()) {
                        PopDialogManager.getInstance(MainActivity.this).refreshDialog();
                    }
                    break;
                case MESSAGE_AUTO_LOGOUT://微信在线记数
                    // The count is raised before the test, so starting from 0 the logout happens
                    // on the 1200th run, about 20 minutes of ticks. The count is then reset to 0
                    // and the tick is not posted again.
                    Configs.wechat_logout_time_stamp++;
                    if (Configs.wechat_logout_time_stamp >= 1200) {
                        Configs.wechat_logout_time_stamp = 0;
                        PlatformManager.getInstance(MainActivity.this).getWebWXPlatform().release();
                        PlatformManager.getInstance(MainActivity.this).getMessageListenerManager().onSignStatus(null);
                    } else {
                        handler.sendEmptyMessageDelayed(MESSAGE_AUTO_LOGOUT, 1000);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 观察者监听
     */
    private ContentObserver mBrightnessObserver = new ContentObserver(null) {
        // Keeps systemBrightness in step with the system setting, so that stopBrightnessTask
        // restores the value the user chose last.
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            systemBrightness = CommonUtil.getSystemBrightness(MainActivity.this);
        }
    };

    /**
     * 通话记录观察者内容
     */
    private ContentObserver mCallLogObserver = new ContentObserver(null) {
        // Any change under CallLog.Calls sends code 203 to page 1. The observer is registered in
        // onCreate and again when the call log permission is granted.
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            sendToPage(1, 203, null);
        }
    };

    /**
     * Root container given to WLCodecController in onCreate; touches from the head unit are
     * dispatched straight to it in dispatchTouchEvent.
     */
    View m_main_container = null;


    /**
     * Receives the restriction query started in onProviderListener and builds the spoken text: the
     * weather sentence followed by a restriction sentence, or the weather alone on any failure.
     * okhttp calls it on a background thread.
     */
    public okhttp3.Callback callback = new okhttp3.Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            playWeatherStr();
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            if (response != null) {
                // The body is read once into responseBody because the same string is parsed twice:
                // here for status and below by Gson.
                String responseBody = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    int status = jsonObject.getInt("status");
                    // Any status other than 200, or a body that is not JSON, speaks the weather
                    // alone.
                    if (status != 200) {
                        playWeatherStr();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    playWeatherStr();
                    return;
                }

                Gson gson = new Gson();
                CarLimitInfo carLimitInfo = gson.fromJson(responseBody, CarLimitInfo.class);
                // Only the first entry of the info list is used. An empty or missing list speaks
                // the weather alone.
                if (carLimitInfo.getInfo() == null || carLimitInfo.getInfo().isEmpty()) {
                    playWeatherStr();
                    return;
                }
                CarLimitInfo.InfoBean infoBean = carLimitInfo.getInfo().get(0);
                //开始拼接数据
                String number = infoBean.getNumber();
                // Takes the last two characters of the plate number and speaks them with a space
                // between them: for "A12345" the text starts "您尾号4 5". The number needs at least
                // two characters.
                StringBuffer stringBuffer = new StringBuffer("您尾号" + number.substring(number.length() - 2, number.length() - 1));
                stringBuffer.append(" " + number.substring(number.length() - 1));
                // Today and tomorrow are both compared with the marker "限行". When neither matches,
                // no restriction sentence is built and only the weather is queued.
                if (infoBean.getTodayLimit().equals("限行") && infoBean.getTomorrowLimit().equals("限行")) {
                    stringBuffer.append("的爱车今明两天限行，请您留意");
                } else if (infoBean.getTodayLimit().equals("限行")) {
                    stringBuffer.append("的爱车今天限行，请您留意");
                } else if (infoBean.getTomorrowLimit().equals("限行")) {
                    stringBuffer.append("的爱车明天限行，请您留意");
                } else {
                    playWeatherStr();
                    return;
                }
                // The weather sentence is put in front only when wi exists and gives non-empty
                // text; otherwise the restriction sentence is queued alone, with the same second
                // argument true.
                String montageTTSStr = null;
                if (wi != null) {
                    montageTTSStr = WeatherManager.getInstance(MainActivity.this).montageTTSStr(wi);
                }
                if (!TextUtils.isEmpty(montageTTSStr)) {
                    VoiceBroadcast.getInstance(MainActivity.this).addWeather(montageTTSStr + stringBuffer.toString(), true);
                } else {
                    VoiceBroadcast.getInstance(MainActivity.this).addWeather(stringBuffer.toString(), true);
                }
            }
        }
    };
    /**
     * Bluetooth state callback of BluetoothManager. It updates Configs.isConnectCarBT, reports
     * states 1 and 2 to the car, and queues dialog 15 or 14 when GlobalConfig allows Bluetooth
     * popups. State 0 only clears the flag and is not reported.
     */
    private WLBluetoothMuListener listener = new WLBluetoothMuListener() {
        /**
         * 蓝牙状态变化
         * 1  为断开
         * 2  为连接
         */
        @Override
        public void onStateBTChanged(int state) {
            AppUtils.writeTxtToFile("蓝牙", "蓝牙地址==" + state);
            switch (state) {
                case 0:
                    Configs.isConnectCarBT = false;
                    break;
                case 1://断开
                    Configs.isConnectCarBT = false;
                    WLMuManager.getInstance(MainActivity.this).sendData(JsonStringUtils.onBluetoothState(state));
                    if (GlobalConfig.isBTPopDialogSupport()) {
                        PopDialogManager.getInstance(MainActivity.this).addDialogID(15);
                    }
                    break;
                case 2://连接
                    Configs.isConnectCarBT = true;
                    WLMuManager.getInstance(MainActivity.this).sendData(JsonStringUtils.onBluetoothState(state));
                    if (GlobalConfig.isBTPopDialogSupport()) {
                        PopDialogManager.getInstance(MainActivity.this).addDialogID(14);
                    }
                    break;
            }
        }
    };
    /**
     * QPlaySerice服务连接状态
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        // The disconnect callback leaves qPlaySerice unchanged, so the wrappers go on forwarding
        // to the last instance.
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service comes from the QPlayBinder that QPlayService returns when bound.
            qPlaySerice = ((QPlayService.QPlayBinder) service).getService();
        }
    };
    /**
     * Default text size; getTextSize in onCreate replaces it according to screen density.
     */
    public int TEXT_SIZE = 16;

    /**
     * Result of WeatherProvider in the older weather path. A body records the update time and is
     * parsed by resolveWeatherData. With no body, page 1 gets code 219 and the restriction lookup
     * is tried. Without earlier weather the next fix requests again at once; with earlier weather
     * further requests wait upWeatherDelayTime seconds.
     */
    public OnProviderListener weatherListener = new OnProviderListener() {
        @Override
        public void onReadResponse(int requestCode, int result) {

        }

        @Override
        public void onProviderResponse(int requestCode, int resultType, ProviderResult body) {
            if (body != null) {
                lastUpdateWeather = System.currentTimeMillis();
                resolveWeatherData(body.getResponseStr());
            } else {
                sendToPage(1, 219, null);
                updateLimitInfo();
                if (!hasWeather) {
                    locationFirst = true;
                    hasUpdateWeather = false;
                } else {
                    iswaiteUpWeather = true;
                    mhandler.sendEmptyMessageDelayed(1, upWeatherDelayTime * 1000);
                }
            }

        }
    };//解析天气数据
    // 获取限行城市列表的 回调
    public OnProviderListener todayLimtNumListener = new OnProviderListener() {
        // Handles both TodayLimtNumProvider requests, and only when resultType is 0: 200 carries a
        // '|'-separated record with today's restricted digits in its tenth field, and 201 carries
        // the restricted-city list.
        @Override
        public void onReadResponse(int requestCode, int result) {

        }

        @Override
        public void onProviderResponse(int requestCode, int resultType, ProviderResult body) {

            if (resultType == 0) {
                switch (requestCode) {
                    case 200:
                        if (body != null && body.getResponseStr() != null) {
                            // Records with fewer than ten fields are dropped. Field 9 goes to page
                            // 1 with code 2: "3和8" is sent unchanged, "单" or "双" get "号" appended,
                            // and any other value is also sent unchanged.
                            String[] weatherArr = body.getResponseStr().split("\\|");
                            if (weatherArr != null && weatherArr.length > 9) {
                                String limtNum = weatherArr[9];
                                if (limtNum.matches("\\d和\\d")) {

                                    sendToPage(1, 2, limtNum);
                                } else if ("单".equals(limtNum) || "双".equals(limtNum)) {
                                    sendToPage(1, 2, limtNum + "号");
                                } else {
                                    sendToPage(1, 2, limtNum);
                                }
                            }
                        }
                        break;
                    case 201://获取限行城市详细信息
                        if (body != null && body.getResponseStr() != null) {
                            Gson gson = new Gson();
                            // The list is cached with the current time so that inupdateperiod can
                            // skip the network until the period ends; it is then matched against
                            // cityName.
                            limitCityInfo = gson.fromJson(body.getResponseStr(), LimitCityInfo.class);
                            saveLimitCityInfo(limitCityInfo, System.currentTimeMillis());
                            resolveLimitCityData(body.getResponseStr());
                        }
                        break;
                }
            }
        }
    };

    /**
     * False until the first onResume has done its one-time setup. Later resumes take the shorter
     * refresh branch instead of the first-start branch.
     */
    private boolean isFinishInit = false;

    /**
     * canExit lets an exit through while this is true. When it is false, canExit shows a toast,
     * sets it back to true and refuses once, so a second attempt succeeds.
     */
    private boolean isCanExit = true;
    /**
     * Handles request 21 from SearchProvider.getUserDetail. With code 200 it reads the first car's
     * licence number and queries the restriction service. An empty car list shows the car-limit
     * dialog. A missing number, any other code and bad JSON speak the weather alone.
     */
    private OnProviderListener onProviderListener = new OnProviderListener() {
        @Override
        public void onReadResponse(int requestCode, int result) {

        }

        @Override
        public void onProviderResponse(int requestCode, int resultType, ProviderResult body) {
            switch (requestCode) {
                case 21://获取车辆信息
                    // Responses whose resultType is not 0 get no answer, so nothing is spoken for
                    // them.
                    if (resultType == 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(body.getResponseStr());
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("carInfo");
                                // showCarLimitDialog speaks the weather itself before offering the
                                // dialog.
                                if (jsonArray == null || jsonArray.length() == 0) {
                                    showCarLimitDialog();
                                    return;
                                }
                                String carLisenceNo = new JSONObject(jsonArray.get(0).toString()).getString("lisenceNo");
                                if (TextUtils.isEmpty(carLisenceNo)) {
                                    playWeatherStr();
                                    return;
                                }
                                // The query carries cityCode from resolveLimitCityData and the
                                // plate as a one-element JSON array in the query string; the
                                // answer arrives in callback on an okhttp thread.
                                OkHttpClient client = new OkHttpClient();
                                StringBuffer apiUrl = new StringBuffer(GlobalConfig.apiHost("https://api.example") + "/limitline/p1/getlimitInfoList");
                                apiUrl.append("?limitInfoReuest=");
                                apiUrl.append("[{\"cityCode\":\"" + cityCode + "\",\"number\":\"" + carLisenceNo + "\"}]");
                                apiUrl.append("&apiKey=YOUR_API_KEY");
                                Request request = new Request.Builder().url(apiUrl.toString()).build();
                                client.newCall(request).enqueue(callback);
                            } else {
                                playWeatherStr();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            playWeatherStr();
                        }
                    }
                    break;
            }
        }
    };

    //是否需要更新天气数据 为true 代表需要更新天气数据
    // 是否更新过天气
    private boolean hasUpdateWeather = false;

    /**
     * Second main-thread handler, used for timers. Message 1 ends the wait after a weather result
     * and clears cityName, so the next fix counts as a change of city. Message 2 marks the GPS
     * feed as stale. Message 3 runs the deferred part of the first onResume.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //等待天气
                case 1:
                    // hasUpdateWeather is also cleared, so updateWeather is free to send once the
                    // next fix arrives.
                    iswaiteUpWeather = false;
                    hasUpdateWeather = false;
                    cityName = null;
                    break;
                //gps数据
                case 2:
                    isHasGps = false;
                    break;
                //初始化
                case 3:
                    // Data collection starts only when fine location is granted; QPlayService is
                    // bound in either case.
                    if (XPermissionManager.getInstance(MainActivity.this).checkPermissions(
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
                            ) {
                        InitManager.getInstance(MainActivity.this).initCollection();
                    }
                    bindQPlayService();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Starts at creation time, so for an unchanged city the hourly refresh fires no earlier than
     * an hour after start-up. Each provider response that has a body sets it again.
     */
    private long lastUpdateWeather = System.currentTimeMillis();
    /**
     * One hour in ms; onLocationChanged refreshes weather for an unchanged city after this much
     * time.
     */
    private long updateWeatherTime = 60 * 60 * 1000;//1个小时更新一次天气
    //是否获取过天气数据 为true 代表获取过天气数据
    // 是否已经显示了天气
    private boolean hasWeather = false;
    /**
     * True while dispatchTouchEventFromHu or dispatchKeyEventFromHu dispatches a head-unit event,
     * and also when onHuAppFront reports the app off the car screen. When connected, it decides
     * whether touches and keys reach the views or are consumed.
     */
    private boolean mHuEvent = false;
    /**
     * Listener for one recorder capture; it is installed just before catchVideo and removed in
     * either callback. A failed connection speaks an error and shows a dialog whose OK opens page
     * 10100, and reports state 0. A finished capture reports 1 for success and 2 for failure.
     */
    private CaptureListener captureListener = new CaptureListener() {
        @Override
        public void onConnected(boolean conn) {

            if (!conn) {

                AitalkManager.getInstance(getContext()).playAitalkText(getContext().getString(R.string.recorder_dialog_recorder_capture_fail_txt), 6, null);
                PopDialogManager.getInstance(MainActivity.this).showRecorderNoConnectCaptureDialog(getContext().getString(R.string.recorder_dialog_recorder_capture_fail_txt), new OnDialogListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onOk() {
                        showJumpFirstPage(-1, 10100, null);
                    }
                });
                WLMuManager.getInstance(MainActivity.this).sendData(JsonStringUtils.toCaptureState(0));
            }
            GolukIPCSdkOperation.getInstance(MainActivity.this).setCaptureListener(null);
        }

        @Override
        public void onCaptureResult(boolean success) {
            WLMuManager.getInstance(MainActivity.this)
                    .sendData(
                            JsonStringUtils
                                    .toCaptureState(success ? 1
                                            : 2));
            GolukIPCSdkOperation.getInstance(MainActivity.this).setCaptureListener(null);
        }

    };//截屏监听

    // 申请定位权限
    private void requestLocaltionPermission() {
        // Second step of the start-up chain. Whether fine location is granted or denied, the call
        // log request follows 50 ms later; a permanent denial also offers the settings page.
        XPermissionManager.getInstance(this).requestPermissions(105,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new XPermissionManager.OnPermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                requestCallLogPermisson();
                            }
                        }, 50);
                    }

                    @Override
                    public void onPermissionDenied(String[] deniedPermissions, boolean isAlwaysDenied,
                                                   String permissionNames) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                requestCallLogPermisson();
                            }
                        }, 50);
                        // Cleared on a location denial and set back to true on disconnect.
                        isApplyPermission = false;
                        if (isAlwaysDenied) { // 永久拒绝权限
                            PopDialogManager.getInstance(MainActivity.this).showPermissionDialog(
                                    103, permissionNames, new OnDialogListener() {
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
                    public void onShowTips(int requestCode, boolean isShowTips) {
                        showPermissionLimitView(requestCode, isShowTips);
                    }
                });
    }

    private void requestCallLogPermisson() {
        // Third step. A full grant registers the call log observer, uploads contacts and moves on
        // to the microphone. On a partial denial only the parts whose permission is missing from
        // the denied list run, and the chain still moves on.
        XPermissionManager.getInstance(this).requestPermissions(108, new String[]{
                Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE}, new XPermissionManager.OnPermissionListener() {
            @Override
            public void onPermissionGranted() {
                getContentResolver().registerContentObserver(
                        CallLog.Calls.CONTENT_URI, true, mCallLogObserver);
                SoundRecordManager.getSoundRecordManager().uploadContact();
                requestRecordAudioPermission();
            }

            @Override
            public void onPermissionDenied(String[] deniedPermissions, boolean isAlwaysDenied, String permissionNames) {
                List<String> deniedList = Arrays.asList(deniedPermissions);
                if (!deniedList.contains(Manifest.permission.READ_CONTACTS)) {
                    SoundRecordManager.getSoundRecordManager().uploadContact();
                }
                if (!deniedList.contains(Manifest.permission.READ_CALL_LOG)) {
                    getContentResolver().registerContentObserver(
                            CallLog.Calls.CONTENT_URI, true, mCallLogObserver);
                }
                if (isAlwaysDenied) {
                    PopDialogManager.getInstance(MainActivity.this)
                            .showPermissionDialog(103, permissionNames,
                                    new OnDialogListener() {
                                        @Override
                                        public void onOk() {
                                            XPermissionManager.getInstance(MainActivity.this).openSettingsPage();
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    });
                }
                requestRecordAudioPermission();
            }

            @Override
            public void onShowTips(int requestCode, boolean isShowTips) {
                showPermissionLimitView(requestCode, isShowTips);
            }
        });
    }

    private void requestRecordAudioPermission() {
        // Last step of the chain. A grant starts the voice wake-up; a denial ends the chain
        // silently.
        XPermissionManager.getInstance(this).requestPermissions(102,
                new String[]{Manifest.permission.RECORD_AUDIO}, new XPermissionManager.OnPermissionListener() {

                    @Override
                    public void onPermissionGranted() {
                        SoundRecordManager.getSoundRecordManager().awakeUp();
                    }

                    @Override
                    public void onPermissionDenied(String[] deniedPermissions, boolean isAlwaysDenied,
                                                   String permissionNames) {
                    }

                    @Override
                    public void onShowTips(int requestCode, boolean isShowTips) {
                    }
                });
    }

    public void startBrightnessTask() {
        // Dims the window to 0 once. isControlBright stops repeated calls and tells
        // stopBrightnessTask there is something to undo. Skipped while in the background and while
        // VideoRecord shows its system-settings dialog.
        if (!isControlBright && !Configs.isBackground && !mVideoRecord.isAccessSettingSystemDialogShowing()) {
            isControlBright = true;
            CommonUtil.changeAppBrightness(MainActivity.this, 0);
        }
    }

    public void stopBrightnessTask() {
        // Restores the window brightness only if startBrightnessTask dimmed it. It passes -1 when
        // automatic brightness is on, and otherwise the last systemBrightness read by the
        // observer.
        if (isControlBright) {
            isControlBright = false;
            if (CommonUtil.isAutoBrightness(MainActivity.this)) {
                CommonUtil.changeAppBrightness(MainActivity.this, -1);
            } else {
                CommonUtil.changeAppBrightness(MainActivity.this, systemBrightness);
            }
        }
    }

    @Override
    public Location getMyLocation() {
        return super.getMyLocation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up everything that does not depend on the link: window flags, the first permission
        // request, the controller and views, receivers, content observers, the WLMuManager config
        // and, where supported, recorder, TTS and new-weather setup. The link itself is started in
        // onResume.
        super.onCreate(savedInstanceState);
        GeneralReceive.setActivity(this);
        mAppLifeForeground = true;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestPremissions();
        CarDeviceSNUtil.initCurSN(this);
        setContentView(R.layout.main);
        // Creates the manager with the config JSON; the first onResume calls the same overload
        // again just before startWeLink.
        WLMuManager.getInstance(this, com.ellaza.wedrive.launcher.GlobalConfig.getJsonStr());
        Configs.isOpenArouse = MyPreferenceManager.getInstance(this).getBoolean("isOpenArouse", true);
        // Pool of 20 threads used by IThread callers; onDestroy shuts it down.
        IThread.initThreadPool(20);
        mMainController = new MainController(this);
        mRLKeyboard = findViewById(R.id.rl_keyboard);
        mRLKeyboard.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //屏蔽软键盘以下的区域的响应操作
                return true;
            }
        });
        initReceiver();
        mVideoRecord = new VideoRecord(this);
        mVideoRecord.setVideoRecrodListener(this);
        getContentResolver().registerContentObserver(
                CallLog.Calls.CONTENT_URI, true, mCallLogObserver);
        getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), true, mBrightnessObserver);
        // The timeout is read here, before any connect, so the Integer.MAX_VALUE that lockScreen
        // writes is never stored as the value to restore.
        readSystemLockScreenTime();
        MainApplication.getInstance().setOnActivityListener(this);
        NetInfoUtil.initInstance(this);
        UserMsg.initUserMsg(this);
        LogUtil.sDebug = true;
        MainApplication.isAitalkTip = false;
        WmAitalkManager.getInstance(MainActivity.this);
        getTextSize();
        main_container = (FrameLayout) findViewById(R.id.main_container);
        // Only landscape size changes are reported: right 1920 with bottom 1080 after a different
        // size is sent, while right 1080 with bottom 1920 is not.
        main_container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // 横屏且尺寸变化时上报新的宽高
                if ((right != oldRight || bottom != oldBottom)
                        && right > bottom) {
                    sendScreenLayoutWH(right, bottom);
                }
            }
        });

        // Recorder support also binds the process to a cellular network in bindSimNetwork.
        if (GlobalConfig.isRecorderSupport()) {
            initGoluk();
            bindSimNetwork();
        }

        // AP31 builds start with the head-unit microphone flag off until onHuMicState reports it.
        if (ReleaseChannel.isAp31Channel()) {
            Configs.huMicState = false;
        }

        // TTS resource files are prepared on a pool thread, and the result is only logged.
        initTts();

        m_main_container = findViewById(R.id.root_container);
        // The root container is what WLCodecController renders for the car.
        WLCodecController.setSwapView(m_main_container);

        if (GlobalConfig.isNewWeatherSupport()) {
            initNewWeather();
        }
    }

    /**
     * Runs off the main thread because TtsResource.initFile works with files.
     */
    private void initTts() {
        ThreadPoolUtil.getsInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean result = TtsResource.initFile(MainActivity.this);
                LogManager.d("TTS", "MainActivity run : init tts resource file is " + (result ? "success." : "failed."));
            }
        });
    }

    /**
     * The SDK result is only logged; later capture requests go through GolukIPCSdkOperation.
     */
    private void initGoluk() {
        GolukIPCSdk.getInstance().initSDK(this, getResources().getString(R.string.recorder_appid), new IPCInitListener() {
            @Override
            public void initCallback(boolean isSuccess, String msg) {
                LogManager.d("goluk", "GolukIPCSdk initCallback --> isSuccess = " + isSuccess + ", msg = " + msg);
            }
        });
    }

    /**
     * Asks for a cellular network with internet capability. When one becomes available, the whole
     * process is bound to it: bindProcessToNetwork on API 23 and later, setProcessDefaultNetwork
     * on API 21–22. After that, sockets opened by this process use that network. The losing and
     * lost callbacks only call super.
     */
    private void bindSimNetwork() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
            NetworkRequest request = builder.build();
            ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        connectivityManager.bindProcessToNetwork(network);
                    } else {//else if Android 5.x
                        ConnectivityManager.setProcessDefaultNetwork(network);
                    }
                }

                @Override
                public void onLosing(Network network, int maxMsToLive) {
                    super.onLosing(network, maxMsToLive);
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                }
            };
            connectivityManager.requestNetwork(request, networkCallback); // API level 21
            //registerNetworkCallback() and requestNetwork() both are available after API level 21
            connectivityManager.registerNetworkCallback(request, networkCallback);

        }
    }


    private void requestPremissions() {
        // First step of the chain, run from onCreate. A grant posts handler message 222, which
        // continues with location, call log and microphone. A denial shows the required-permission
        // dialog.
        XPermissionManager.getInstance(this).requestPermissions(101,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_CALL_LOG}, new XPermissionManager.OnPermissionListener() {

                    @Override
                    public void onPermissionGranted() {
                        handler.sendEmptyMessage(222);
                    }

                    @Override
                    public void onPermissionDenied(String[] deniedPermissions, boolean isAlwaysDenied,
                                                   String permissionNames) {
                        showDinedDialog(permissionNames);
                    }

                    @Override
                    public void onShowTips(int requestCode, boolean isShowTips) {
                        showPermissionLimitView(requestCode, isShowTips);
                    }
                });
    }

    /**
     * 弹出权限确认弹窗.
     */
    private void showDinedDialog(String permissionNames) {
        // Its cancel button finishes the activity and calls System.exit, so without these
        // permissions the app does not keep running.
        isShowMustPermissionDialog = true;
        PopDialogManager.getInstance(MainActivity.this)
                .showPermissionDialog(102, permissionNames,
                        new OnDialogListener() {
                            @Override
                            public void onOk() {
                                isShowMustPermissionDialog = false;
                                XPermissionManager.getInstance(MainActivity.this).openSettingsPage();
                            }

                            @Override
                            public void onCancel() {
                                isShowMustPermissionDialog = false;
                                MainActivity.getInstance().finish();
                                System.exit(0);
                            }
                        });

    }

    // 获取限行城市列表
    private void getLimitCityInfo() {
        // Runs only with the restriction-hint preference on. Because of the short-circuit,
        // inupdateperiod is called only then; when the cache is fresh it resolves the cached list
        // itself and no request is sent. The provider object is reused across calls.
        boolean limitHintEnable = MyPreferenceManager.getInstance(this).getHintLimitMode();
        if (limitHintEnable && !inupdateperiod()) { // 提示开启 并且在更新时间外
            if (todayLimtNumProvider == null) {
                todayLimtNumProvider = new TodayLimtNumProvider(MainActivity.this);
            }
            todayLimtNumProvider.getLimitCityList();// 获取当前限行城市
            todayLimtNumProvider.setOnProviderListener(todayLimtNumListener);
        }
    }

    private void updateLimitInfo() {
        getLimitCityInfo();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        WLMuManager.getInstance(this).startAoa(intent);
        currBtn = intent.getIntExtra("PAGE_POSITION", 0);
        if (currBtn != 8) {
            showPageByMuChannel(currBtn);
        }
        super.onNewIntent(intent);
        if (intent.hasExtra("index")) {
            int index = intent.getIntExtra("index", -1);
            if (index != -1) {
                OutRecordingManager.showPageByModel(MainActivity.this, index);
            }
        }
    }

    private void initReceiver() {
        // One CommandReceive handles the WeLink command and result broadcasts together with
        // connectivity, media button, screen, battery, Bluetooth, locale and shutdown system
        // events. The ACL disconnect action is added only with Bluetooth protocol support.
        // onDestroy unregisters the three receivers registered here.
        mCommandReceive = new CommandReceive(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.wedrive.action.COMMAND_SEND");
        filter.addAction("com.wedrive.action.COMMAND_RESULT");
        filter.addAction("com.wedrive.action.NAVI_COMMAND_RESULT");
        filter.addAction("com.wedrive.action.MUSIC_COMMAND_RESULT");
        filter.addAction("com.wedrive.action.OBD_COMMAND_RESULT");
        filter.addAction("com.wedrive.action.NEWS_COMMAND_RESULT");
        filter.addAction("com.wedrive.action.AITALK_COMMAND_SEND");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_MEDIA_BUTTON);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        filter.addAction(Intent.ACTION_SHUTDOWN);
        filter.setPriority(1000);
        if (com.ellaza.wedrive.launcher.GlobalConfig.isBTProtocolSupport()) {
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        }
        registerReceiver(mCommandReceive, filter);
        btPhoneManager = new BtPhoneManager(this);
        btPhoneManager.registerPhoneReceiver();
        registerWifiStateChangedReceiver();
    }

    private void registerWifiStateChangedReceiver() {
        wifiStateChangedReceiver = new WifiStateChangedReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.STATE_CHANGE");
        registerReceiver(wifiStateChangedReceiver, filter);
    }

    /**
     * 获取实时路况的判断是否可以请求路况
     *
     * @param location
     */
    private void updateTMCByLocation(Location location) {
        // Limits traffic-image requests by speed, and only while screen index 1 is showing and
        // drawing is enabled.
        if (mMainController.getPageIndex() == 1 && Configs.isDrawTMC) {
            // m/s to km/h, truncated: 15 m/s gives 54 km/h, so a request needs more than 30 s
            // since the last one. 16.7 m/s gives 60 and falls in the same band.
            int speed = (int) (location.getSpeed() * 3.6f);
            int distance = (int) CommonUtil
                    .getDistance(location.getLatitude(), location.getLongitude(), tmc_Latitude, tmc_Longitude);
            long time = (System.currentTimeMillis() - getTMCTime) / 1000l;
            // Under 40 km/h elapsed time is ignored and a move of more than 50 m from the last
            // request point is needed. Under 40 km/h with 50 m or less, nothing is sent.
            if (speed < 40 && distance > 50) { // 注意这里的大于 小于，定要想清除，不然会有逻辑漏洞
                getLoctionTMC(location);
            } else if ((speed >= 40 && 60 >= speed)) {
                if (time > TMCTimeInterval1) { // 30s更新一次
                    getLoctionTMC(location);
                }
            } else if (speed > 60 && speed < 80) {
                if (time > TMCTimeInterval2) { // 60s更新一次
                    getLoctionTMC(location);
                }
            } else if (speed >= 80) {
                if (time > TMCTimeInterval3) { // 120s更新一次
                    getLoctionTMC(location);
                }
            }
        }
    }

    /**
     * 实时位置更新
     *
     * @param location
     */
    private void updateLocalByLocation(Location location) {
        // GPS fixes reach page 1 (code 47) only after a move of 1000 m from the last sent point in
        // loc_Latitude and loc_Longitude; the first GPS fix is measured from (0,0) and always goes
        // out. Fixes from other providers are always sent and do not move the reference point.
        if ("gps".equals(location.getProvider())) { // GPS
            int distance = (int) CommonUtil.getDistance(location.getLatitude(), location.getLongitude(), loc_Latitude,
                    loc_Longitude);
            if (distance >= 1000) {
                loc_Longitude = location.getLongitude();
                loc_Latitude = location.getLatitude();
                sendToPage(1, 47, location);
            }
        } else {
            sendToPage(1, 47, location);
        }
    }

    /**
     * Same 1000 m gate as updateLocalByLocation, with its own reference point, in front of
     * setSogouCity.
     */
    private void updateSoGouCity(Location location) {
        if ("gps".equals(location.getProvider())) { // GPS
            int distance = (int) CommonUtil.getDistance(location.getLatitude(), location.getLongitude(), sogou_Latitude,
                    sogou_Longitude);
            if (distance >= 1000) {
                sogou_Longitude = location.getLongitude();
                sogou_Latitude = location.getLatitude();
                setSogouCity(location);
            }
        } else {
            setSogouCity(location);
        }

    }

    @Override
    public boolean isUseLocation() {
        return true;
    }

    @Override
    public void onLocationChanged(final Location location) {
        super.onLocationChanged(location);
        if (location == null || location.getExtras() == null) {
            return;
        }
        NaviManager.getNaviManager().setLocation(location);
        SoundRecordManager.getSoundRecordManager().setLocation(location);
        // The new weather path gets every fix; the older path below decides on its own when to
        // request.
        if (GlobalConfig.isNewWeatherSupport()) {
            WeatherNewManager.getInstance().update(location);
        }
        // The first fix requests weather at once. If it has a city, that becomes cityName;
        // otherwise cityName is filled later from the response.
        if (locationFirst) {
            if (!TextUtils.isEmpty(location.getExtras().getString("city"))) {
                cityName = location.getExtras().getString("city");
            }
            updateWeather(location);
            locationFirst = false;
        } else if (!iswaiteUpWeather && hasWeather) {
            // With weather already present and no wait running, a request goes out on a change of
            // city or once updateWeatherTime has passed. A fix without a city changes nothing.
            cityNameTemp = location.getExtras().getString("city");
            if (!TextUtils.isEmpty(cityNameTemp)) {
                if (TextUtils.isEmpty(cityName) || !cityName.equals(cityNameTemp)) {
                    //发生了城市变化 更新天气
                    cityName = cityNameTemp;
                    hasUpdateWeather = false;
                    updateWeather(location);
                } else {
                    // 超过更新间隔后刷新天气
                    if (System.currentTimeMillis() - lastUpdateWeather > updateWeatherTime) {
                        cityName = cityNameTemp;
                        hasUpdateWeather = false;
                        updateWeather(location);
                    }
                }
            }
        } else if (!iswaiteUpWeather) {
            // With no weather yet, every fix outside a wait retries; updateWeather itself skips
            // while a request is outstanding.
            updateWeather(location);
        }
        // Reported once, in release builds with statistics started, and only from a fix whose
        // extras contain a city.
        if (locationMobStat && GlobalConfig.isReleaseApk && MainApplication.isInitMobstat) {
            if (location.getExtras().containsKey("city")) {
                double Latitude = location.getLatitude();// 纬度
                double Longitude = location.getLongitude(); // 经度
                double Accuracy = location.getAccuracy(); // 精度
                double Altitude = location.getAltitude(); // 海拔
                long LocationTime = location.getTime(); // 定位时间
                String city = location.getExtras().getString("city"); //城市
                MapbarMobStat.setLocationInfo(Latitude, Longitude, Accuracy, Altitude, LocationTime, city);
                locationMobStat = false;
            }
        }
        //实时路况跟新
        if (isHasGps) {
            // The flag is set by every GPS fix and cleared 15 s after the last one. While set,
            // only GPS fixes reach the traffic check; while clear, every fix does, and a GPS fix
            // also sets the flag again.
            if ("gps".equals(location.getProvider())) {
                isHasGps = true;
                mhandler.removeMessages(2);
                mhandler.sendEmptyMessageDelayed(2, waiteGpsDataTime * 1000);
                updateTMCByLocation(location);
            }
        } else {
            if ("gps".equals(location.getProvider())) {
                isHasGps = true;
                mhandler.removeMessages(2);
                mhandler.sendEmptyMessageDelayed(2, waiteGpsDataTime * 1000);
            }
            updateTMCByLocation(location);
        }
        //真实位置更新
        updateLocalByLocation(location);
        // 搜狗城市更新：环境噪声
        updateSoGouCity(location);
    }

	/**
	 * Page ids used with showJumpFirstPage and showPage. 1 is the page the rest of the class
	 * treats as home, and 20001 is the page the nav channel button opens in byMuChannel.
	 */
	public int getMainPosition() {
		return 1;
	}
	public int getOutPosition() {
		return 20001;
	}
	public int getNonePositioin() {
		return -1;
	}

	@Override
	public void onFinishedInit(int oldPosition) {		
	}

	public int getViewNoneFlag() {
		return -1;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	@Override
	protected void onPause() {
		mMainController.onPause();
		super.onPause();
		isPause = true;

		if(Configs.isConnectCar){
			if(MyPreferenceManager.getInstance(this).getBrightnessShow()){
				stopBrightnessTask();
			}
		}
	}

	@Override
	protected void onStart() {
		// Start of the module-time measurement; onStop records its end.
		super.onStart();
		//统计模块总时长 - 起始时间
		StatisticsManager.onStartModuleTime(this,System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		LogManager.d("mainactivity", "onresume1");
		mMainController.onResume();

		super.onResume();
		String brand = Build.BRAND;
		String device = Build.MODEL;
		Log.e("brand", "brand = "+brand+"  device = "+device);
		mAppLifeForeground = true;
		Configs.isBackground = false;		//设置前台
		//系统语言
		Tools.setLanguage(MainActivity.this, Configs.isZh);

		//检查权限
		if (!XPermissionManager.getInstance(this).checkPermissions(
				new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE})){
			StringBuffer stringBuffer = new StringBuffer(getResources().getString(R.string.str_pop_permission_authorize_title));
			//查找缺失的权限，弹提示框
			String[] permissions= XPermissionManager.getInstance(this).getPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE});
			// Only missing write-storage and phone-state permissions add a reason line; with only
			// read storage missing, the title stands alone.
			for (String permission:permissions){
				if(permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
					stringBuffer.append("\n");
					stringBuffer.append(getResources().getString(R.string.str_pop_permission_authorize_content));
				}else  if(permission.equals(Manifest.permission.READ_PHONE_STATE)){
					stringBuffer.append("\n");
					stringBuffer.append(getResources().getString(R.string.str_pop_permission_phone_state_content));
				}
			}
			// isShowPermissionDialog is set only after this check, so the first resume never shows
			// the dialog here; the request made in onCreate covers that case.
			if (isShowPermissionDialog)
				showDinedDialog(stringBuffer.toString());
		}else {
			handler.sendEmptyMessage(222);
		}
		isShowPermissionDialog = true;

		if(!Configs.isTelphoneState && !Configs.isLocalVRState && !Configs.isRvcState) {
			//刷新定位图标
			PopDialogManager.getInstance(MainActivity.this).onResumeWXLocation();
		}
		LogManager.d("mainactivity", "onresume2");
		if(Configs.isConnectCar){
			// "onResumeWelink" undoes the "onLimitWelink" that sendIsLimitToCar sends when the app
			// goes to the background.
			WLMuManager.getInstance(this).sendData(JsonStringUtils.toCarIsLimit("onResumeWelink"));
			//幕布全屏后暂停车机录像
			if(mVideoRecord.isFullScreen()&&!mVideoRecord.isPauseFullScreen()){
				// The full-screen mode paused here is resumed in onStop, so the two calls stay
				// paired.
				mVideoRecord.pauseFullScreen();
			}
			if(Configs.isShowFSPrompt&&!mVideoRecord.isAccessSettingSystemDialogShowing()){
				mVideoRecord.setFSPromptBitmapOnCar(null);
			}
			mVideoRecord.resume();
		}

		isPause = false;
		// Later resumes report the current page's channel to the car, reset currBtn, refresh
		// dialogs when the guide is not up, and send code 17 to page 1.
		if (isFinishInit) {
			sendMuChannelByViewPos(getCurrentPagePosition());
			currBtn=0;
			//刷新弹框
			if(!Configs.isShowGuide && !PopDialogManager.getInstance(this).DialogIsShowing()){
				PopDialogManager.getInstance(this).refreshDialog();

			}
			sendToPage(1, 17, null);


		}else{
			//断网状态是否有弹框（网络情况下不执行）
			if(!checkNetworkState()){
				// First resume only: being offline queues dialog 2, the brightness baseline is
				// read, and a saved last destination queues the continue-navigation dialog.
				PopDialogManager.getInstance(this).addDialogID(2);
			}

			systemBrightness = CommonUtil.getSystemBrightness(this);
			//历史记录出来的子点接续导航
			Poi poi = OutCallNaviManager.getLastHistoryDes();
			if (poi != null) {
				setContinuteNav(this,poi);
			}
		}
		// One-time link start-up: load both PKCS12 stores from assets, register this listener,
		// size the screen stream, start WeLink, Bluetooth and AOA, start and bind UpdateService,
		// then hand the remaining work to mhandler message 3. A certificate error is only printed
		// and start-up goes on without that store.
		if(!isFinishInit) {
			isFinishInit = true;
			String keyStoreType = "PKCS12";
			String keyStorePassword = "YOUR_KEYSTORE_PASSWORD";//密码
			try {
				InputStream keyInput = getAssets().open("welink_release.p12");
				KeyStore trustStore = KeyStore.getInstance(keyStoreType);
				trustStore.load(keyInput, keyStorePassword.toCharArray());
				keyInput.close();
				WLMuManager.getInstance(this).setServerCertInfo(trustStore,keyStorePassword);

				// The client certificate is loaded only when GlobalConfig.getSOCKET_ENCRYPT
				// returns false.
				if(!GlobalConfig.getSOCKET_ENCRYPT()) {
					InputStream certInput = getAssets().open("client_release.p12");
					KeyStore certStore = KeyStore.getInstance(keyStoreType);
					certStore.load(certInput, keyStorePassword.toCharArray());
					certInput.close();
					WLMuManager.getInstance(this).setClientCertInfo(certStore,keyStorePassword);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (CertificateException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (KeyStoreException e) {
				e.printStackTrace();
			}
			WLMuManager.getInstance(this).setOnWLMuHelperListener(this);
			DisplayMetrics mDisplayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
			// setWH always receives the longer side first, so a phone held either way gives the
			// same pair; for example 1080×2340 becomes setWH(2340, 1080). The pair it returns, not
			// the raw screen size, goes to setPhoneWH.
			int[] select = null ;
			int width = mDisplayMetrics.widthPixels;
			int height = mDisplayMetrics.heightPixels;
			if (width > height) {
				select = mVideoRecord.setWH(width, height);
			} else {
				select = mVideoRecord.setWH(height, width);
			}
			WLMuManager.getInstance(this).setPhoneWH(select[0], select[1]);
			WLMuManager.getInstance(this,GlobalConfig.getJsonStr());
			WLMuManager.getInstance(this).startWeLink();
			WLMuManager.getInstance(this).enableBluetooth();
			WLMuManager.getInstance(this).setOnWLMuHelperListener(this);
			WLMuManager.getInstance(this).startAoa(getIntent());
			//绑定升级service服务
			Intent updateService = new Intent(this, UpdateService.class);
			// The "isMain" extra marks the start as coming from this activity; binding with
			// UpdateProcessManager's connection gives that manager the messenger that onDestroy
			// uses.
			updateService.putExtra("isMain",true);
			startService(updateService);
			bindService(updateService, UpdateProcessManager.getInstance(this).connection, Context.BIND_ABOVE_CLIENT);
			// Permission-dependent collection and the QPlayService binding run in a separate
			// message, after this resume has returned.
			mhandler.sendEmptyMessage(3);
		}
	}
	/***********************************
	 * @解析命令
	 ***********************************/
	public void onCommandReceive(final String data, final boolean sendSystemCommand) {
		// Parses a raw command JSON of the form {command:{method, extData}}. Some onDiscernResult
		// indexes are handled here and return; the rest go to the current page as a CommandInfo.
		// notifyGpsInfo turns the car's position into a Location. Any parse error is printed and
		// the command dropped.
		PageObject obj;
		if(!TextUtils.isEmpty(data)){
			try {
				JSONObject jObj = new JSONObject(data);
				if(jObj.has("command")){
					jObj = jObj.getJSONObject("command");
					if(jObj.has("method")){
						String method = jObj.getString("method");
						if (method.equals("updateWeather")) {
							// no action for this command
						} else if (method.equals("onDiscernResult")) {
							if(null != mMainController && jObj.has("extData")) {
								jObj = jObj.getJSONObject("extData");
								if(jObj.has("index")){
									int index = jObj.getInt("index");

									if(GlobalConfig.DEBUG) {
										Log.d("mapbarLog", "index = " + index);
									}

									//语音控制上一曲
									if(index == 26){
										// Voice indexes 26, 27 and 8 send page 1 the same codes
										// 23, 22 and 24 that other paths use for these controls.
										sendToPage(1, 23, null);
										return;
									}else if(index == 27){//语音控制下一曲
										sendToPage(1, 22, null);
										return;
									}else if(index == 8){//语音控制音乐
										sendToPage(1, 24, null);
										return;
									} else if (index == 65) {
										// Index 65 switches to page 1 when another page is
										// showing, then sends code 3.
										if (getCurrentPagePosition() != 1) {
											showJumpFirstPage(getMainPosition(), 1, null, null, null);
										}
										sendToPage(1, 3, null);
										return ;
									} else if (index == 66 || index == 50001) {
										// 66 and 50001 go through handler message 107 after one
										// second, with the index in arg1 so that 107 can tell them
										// apart; 67 does the same through 108.
										Message msg = new Message();
										msg.what = 107;
										msg.arg1 = index;
										handler.sendMessageDelayed(msg, 1000);
										return ;
									} else if (index == 67) {
										handler.sendEmptyMessageDelayed(108, 1000);
										return ;
									} else if (index == 68) {
										sendToPage(1, 30, null);
										return ;
									} else if (index == 77) {
										sendToPage(1, 30, null);
										return ;
									} else if (index == 72) {//路况信息
										// Index 72 shows page 3 in place when this app is in front
										// and through PageChangedService otherwise, and reports
										// its channel in both cases.
										if (!WmAitalkManager.getInstance(this).checkCurrentActivity(getPackageName(), true)) {
											Intent intent = new Intent(this, PageChangedService.class);
											intent.putExtra("PAGE_POSITION", 3);
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											startService(intent);
										} else {
											showPageByMuChannel(3);
										}
										sendMuChannelByViewPos(3);
										return ;
									} else if (index == 4) {
										//语音退出地图
										sendMuChannelByViewPos(10004);
										// Reports position 10004 to the car, which
										// sendMuChannelByViewPos maps to channel 2, then snaps to
										// screen 0.
										mMainController.snapToScreen(0);
										return ;
									}
								}

								// Any other index, or a result without one, is handed to the
								// current page together with extData; with no current page the
								// command is dropped.
								CommandInfo commandInfo = new CommandInfo();
								commandInfo.setMethod(method);
								commandInfo.setExtData(jObj);
								obj = getCurrentPageObj();
								if (null != obj) {
									obj.getPage().onCommandReceive(commandInfo);
								}
								return ;
							}
						} else if (method.equals("onStartSpeek")) {
							//开始语音合成
							if(null != mMainController)
								mMainController.onStartSpeek();
						} else if (method.equals("onStartDiscern")) {
							//开始语音识别
							if(null != mMainController)
								mMainController.onStartDiscern();
						}else if(method.equals("notifyGpsInfo")){
							if(null != mMainController && jObj.has("extData")){
								jObj = jObj.getJSONObject("extData");
								// The car's fix gets an empty extras Bundle so that
								// onLocationChanged does not drop it. Having no city, it requests
								// weather without changing cityName.
								Location location = new Location("gps");
								location.setLongitude(jObj.getDouble("longitude"));
								location.setLatitude(jObj.getDouble("latitude"));
								location.setTime(jObj.getLong("time"));
								location.setSpeed((float)jObj.getDouble("speed"));
								location.setBearing((float)jObj.getDouble("bearing"));
								location.setExtras(new Bundle());
								onLocationChanged(location);
							}
						} else if (method.equals("updateRouteTmc")) {
							if(null != mMainController){
								if(jObj.has("extData")){
									jObj = jObj.getJSONObject("extData");
									String text=jObj.getString("text");
									String url=jObj.getString("icon");
									String[] textAndIcon=new String[2];
									textAndIcon[0]=text;
									textAndIcon[1]=url;
									Message msg = handler.obtainMessage();
									msg.arg1 = 10;
									msg.obj = textAndIcon;
									handler.sendMessage(msg);
								}

							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void showAlert(final String strInfo){
		AOAToast.makeText(this, strInfo, 2000).show();
	}

	@Override
	public void showAlert(final int id){
		AOAToast.makeText(this, id, 2000).show();
	}

	@Override
	public int getAnimatorResId() {
		return R.id.animator;
	}


	@Override
	public PageObject createPage(int pageId) {
		return mMainController.createPage(pageId);
	}

	@Override
	public int getRootviewId() {
		return R.id.root_container;
	}

	/*************************************************
	 * 解析天气数据
	 * @param data
	 */
	public void resolveWeatherData(final String data){
		// Parses the older weather response. Empty data, or a missing controller, is handled like
		// a failed request in weatherListener.
		if(null == mMainController
				||TextUtils.isEmpty(data))
		{
			if (!hasWeather){
				locationFirst=true;
				hasUpdateWeather = false;
			}
			else{
				iswaiteUpWeather=true;
				mhandler.sendEmptyMessageDelayed(1, upWeatherDelayTime * 1000);
			}
			return;
		}
		JSONArray arrObjs;
		ArrayList<WeatherInfo> weatherList;
		WeatherInfo weatherItemInfo ;
		try {
			JSONObject jObj = new JSONObject(data);
			// Without a currentWeather block the response is ignored and the flags stay as they
			// are.
			if(jObj.has("currentWeather")){
				JSONObject obj = jObj.getJSONObject("currentWeather");
				wi = jsonToWeatherObj(obj);
				// Each forecast item carries an indices array that becomes a type → level map; for
				// a repeated type the later level wins. A missing indices array throws, and the
				// catch ends parsing and allows another request.
				if(jObj.has("forecast")){
					weatherList = new ArrayList<WeatherInfo>();
					arrObjs = jObj.getJSONArray("forecast");
					int len = arrObjs.length();
					for(int i=0; i<len; ++i){
						weatherItemInfo = jsonToWeatherObj(arrObjs.getJSONObject(i));
						HashMap<Integer, Integer> airMap=new HashMap<Integer, Integer>();

						JSONArray indices = arrObjs.getJSONObject(i).getJSONArray("indices");
						for(int j=0; j<indices.length(); ++j){
							airMap.put(indices.getJSONObject(j).getInt("type"), indices.getJSONObject(j).getInt("level"));
						}
						if(null != weatherItemInfo){
							weatherItemInfo.setAirMap(airMap);
						}
						if(null != weatherItemInfo){
							weatherList.add(weatherItemInfo);
						}
					}
					wi.setWeatherList(weatherList);
				}
				//添加城市
				if(jObj.has("location")){
					JSONObject location=jObj.getJSONObject("location");
					wi.setLocation(location.getString("adminname"));
				}
				// A publish date also asks TodayLimtNumProvider for today's restricted digits of
				// wi's location.
				if(jObj.has("publishDate")){
					wi.setPublishDate(jObj.getString("publishDate"));
					if(jObj.getString("publishDate")!=null){
						if(todayLimtNumProvider==null){
							todayLimtNumProvider=new TodayLimtNumProvider(this);
						}
						todayLimtNumProvider.getTodayLimtNumData(wi.getLocation());
						todayLimtNumProvider.setOnProviderListener(todayLimtNumListener);
					}
				}
				if(!TextUtils.isEmpty(wi.getLocation())){
					// A location name different from cityName starts the upWeatherDelayTime wait.
					// For example, after mhandler message 1 has cleared cityName, any named
					// response starts the wait and then becomes cityName.
					if(!wi.getLocation().equals(cityName)){
						iswaiteUpWeather=true;
						mhandler.sendEmptyMessageDelayed(1, upWeatherDelayTime * 1000);
					}
					cityName=wi.getLocation();
					getLimitCityInfo();
					hasWeather=true;
					sendToPage(1, 1, wi);

				}else if(hasWeather){
					//如果已经获取到天气
					iswaiteUpWeather=true;
					// No location name but weather from before: wait before requesting again. With
					// neither, the next fix requests again through locationFirst.
					mhandler.sendEmptyMessageDelayed(1, upWeatherDelayTime * 1000);
				}
				else {
					locationFirst=true;
					hasUpdateWeather=false;
					getLimitCityInfo();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A failed parse only allows a new request; whatever weather was shown before stays.
			hasUpdateWeather = false;
		}
	}

	/**
	 * Copies only the keys that are present. Any exception while reading gives null, and forecast
	 * entries that come back null are not added.
	 */
	private WeatherInfo jsonToWeatherObj(JSONObject obj){
		WeatherInfo info = null; 
		try {
			info = new WeatherInfo();
			if(obj.has("temperature"))		info.setTemperature(obj.getString("temperature"));
			if(obj.has("time"))				info.setTime(obj.getString("time"));
			if(obj.has("weather"))			info.setWeatherIcon(obj.getString("weather"));
			if(obj.has("windDirection"))	info.setWindDirection(obj.getString("windDirection"));
			if(obj.has("windPower"))		info.setWindPower(obj.getString("windPower"));
		} catch (Exception e) {
			info = null; 
		}
		return info;
	}

	//设置搜狗当前城市
	private void setSogouCity(Location location) {
		// GPS fixes are converted to integer degrees × 100000, truncated toward zero: 116.5°
		// becomes 11650000. WorldManager is initialized on first use before the region lookup.
		if ("gps".equals(location.getProvider())) {
			Point point = new Point((int) (location.getLongitude() * 100000.0),
					(int) (location.getLatitude() * 100000.0));
			if (!WorldManager.getInstance().isInited()) {
				WorldManager.getInstance().init();
			}
			String currentLocationCity = NaviManager.getNaviManager().getRegionByPoint(point);
			if (!TextUtils.isEmpty(currentLocationCity)) {
				mLastCityLocation = currentLocationCity;
			}
		} else {
			// 非GPS定位时从附加信息中取城市名
			String currentCity = location.getExtras().getString("city");
			if (!TextUtils.isEmpty(currentCity)) {
				mLastCityLocation = currentCity;
			}
		}
	}

	private void getLoctionTMC(Location location){
		// Offline, nothing is built and the reference point and time are not advanced, so the next
		// qualifying fix tries again.
		if (CommonUtil.isNetworkAvailable(this)) {
			StringBuffer url = new StringBuffer(GlobalConfig.apiHost("https://staticmap.example") + "/client/staticmap02/drive");
			url.append("?center="+location.getLongitude()+","+location.getLatitude());
			float bear=location.getBearing();
			String bearstr="N";
			// Bearing is rounded to one of four sectors: 315–360 and 0–45 give N, for example 100°
			// gives E, 180° gives S and 300° gives W.
			if(bear>=315||bear<45){
				bearstr="N";
			}else if(bear>=45&&bear<135){
				bearstr="E";
			}else if(bear>=135&&bear<225){
				bearstr="S";
			}else if(bear>=225&&bear<315){
                bearstr="W";
            }
            // This fix and time become the reference that updateTMCByLocation measures distance
            // and elapsed time from.
            tmc_Longitude = location.getLongitude();
            tmc_Latitude = location.getLatitude();
            getTMCTime = System.currentTimeMillis();
            url.append("&flag=5")
            .append("&direction="+bearstr)
            .append("&speed="+(int)(location.getSpeed()*3.6f))
            .append("&ak=YOUR_TMC_API_KEY");
            String imgUrl = url.toString();
            if(!TextUtils.isEmpty(imgUrl)){
				// The URL is sent to page 1 with code 10.
				sendToPage(1, 10, imgUrl);
			}
        }
    }

	/**
	 * 注册天气回调监听
	 */
	private void initNewWeather() {
		// 默认先清理
		WeatherCallback weatherCallback = new WeatherCallback() {
			// Callbacks from WeatherNewManager: a running request sends 218, a result is stored in
			// weatherBean, shown with code 1 and spoken, and an error sends 217 for no location or
			// 219 for anything else.
			@Override
			public void onWeatherRequesting() {
				super.onWeatherRequesting();
				sendToPage(1, 218, null);
			}

			@Override
			public void onWeatherNotify(WeatherBean.DataBean bean) {
				super.onWeatherNotify(bean);
				weatherBean = bean;
				sendToPage(1, 1, bean);
				playWeatherStr();
			}

			@Override
			public void onWeatherError(String err) {
				super.onWeatherError(err);
				switch (err) {
				case "weather_no_location"://无定位信息
					sendToPage(1, 217, null);
					break;
				default:
					sendToPage(1, 219, null);
					break;
				}
			}
		};

		// Clears the previous result, registers the callback, starts the permission and location
		// check, and then asks for any stored result so the page can fill in before a new fix
		// arrives.
		WeatherNewManager.getInstance().clearLastInfo();
		// 注册回调
		WeatherNewManager.getInstance().addWeatherCallback(weatherCallback);
		// 检查权限
		WeatherNewManager.getInstance().checkLocationAndNet(this);// 1.检查权限 ，2.获取定位
		WeatherNewManager.getInstance().getInfoFromLocal(weatherCallback);
	}

	private void updateWeather(Location location) {
		// Only the older weather path sends requests here; with new-weather support,
		// onLocationChanged feeds WeatherNewManager instead.
		if (!GlobalConfig.isNewWeatherSupport()) {
			if (hasUpdateWeather)// 回来时就不用在次更新
			{
				return;
			}
            if (CommonUtil.isNetworkAvailable(this)){
                // The flag is set only when online, so an offline fix leaves it clear and a later
                // fix tries again. Longitude goes before latitude in the provider call.
                hasUpdateWeather = true;
                double latitude = location.getLatitude();
                double longitute = location.getLongitude();
                String periodType = "daily";
                WeatherProvider mWeatherProvider = new WeatherProvider(MainActivity.this);
                mWeatherProvider.setOnProviderListener(weatherListener);
                mWeatherProvider.getWeatherData(periodType, longitute, latitude);
            }
		}
	}

    /**
     * @Description: 释放资源
     */
    @Override
    protected void onStop() {
        // Runs when the activity leaves the screen. It stops the sender dialog, reports channel 1
        // to the car, marks the app as in the background, closes the voice view and the keyboard,
        // and through sendIsLimitToCar tells a connected car that the app is now restricted. It
        // also resumes the full-screen mode that onResume paused.
        Log.e("message", "onStop");
        isAwakeup = false;
        SenderDialog.getInstance(this).stop(false);
        super.onStop();
        sendMuChannelByViewPos(1);
        Configs.isBackground = true;
        mAppLifeForeground = false;
        releaseRedio();
        PopDialogManager.getInstance(this).onStopWXLocation();
        LogManager.d("mainactivity", "onstop");
        sendIsLimitToCar();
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
        // Closes the voice view with argument 1, and only when it is shown.
        if (Configs.isShowAitalkView) {
            WmAitalkManager.getInstance(this).dismiss(1);
        }
    }

    // 非锁屏且连接车机时通知车机进入受限状态
    public void sendIsLimitToCar() {
        // A screen found off or locked is latched into Configs.isScreenOff; this method never
        // clears it. "onLimitWelink" is sent and screen sending paused only with the screen on, a
        // car connected, no full exit under way, and VideoRecord not in full-screen mode.
        if (!Configs.isScreenOff && getIsScreenOff()) {
            Configs.isScreenOff = true;
        }
        if (!Configs.isScreenOff && Configs.isConnectCar && !isFinishActivity) {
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

        // Releases resources and ends the process: listeners and players, QPlay JNI, WeLink
        // messaging, the controller's input, voice managers, the database, wake lock and screen
        // timeout, receivers and observers, brightness, saved navigation data and the update
        // download. It finishes with System.exit. Some releases run only if the permissions they
        // needed are still granted.
        MainApplication.isAitalkTip = false;
        isInitNewsTTS = false;
        isAwakeup = false;
        hasRequestLocationPermission = false;
        handler.removeMessages(MESSAGE_AUTO_LOGOUT);
        VoiceSourceRequestManager.getInstance(getApplicationContext()).removeAllListener();
        AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER.unRegisterAllAudioStateListener();

        // These players are released only when both permissions are granted.
        if (XPermissionManager.getInstance(this).checkPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            AudioTrackBase.instance(this).onDestroy();
            XiMaPlayer.getInstance(this).onDestroy();
        }
        // 记录连接车机的时长
        if (MainApplication.connectTime != 0) {
            // Records the connection time, as the disconnect branch does, and resets it so it is
            // not counted twice.
            StatisticsManager.onEvent_LinkTime_Launcher(this, System.currentTimeMillis() - MainApplication.connectTime);
            MainApplication.connectTime = 0;
        }

        // QPlay is told to disconnect and stop before the bound service is asked to exit playback.
        QPlayAutoJNI.RequestDisconnect();
        QPlayAutoJNI.Stop();
        exitPlay();
        // 重置保存的音乐index
        MyPreferenceManager.getInstance(this).commitInt(LocalMusicPlayer.KEY_MUSIC_INDEX, 0);
        PopDialogManager.getInstance(this).onDestroy();
        WLMuManager.getInstance(getApplicationContext()).stopRecord();

        super.onDestroy();
        mMainController.mInputController.stop();
        if (XPermissionManager.getInstance(this).checkPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE})) {
            WmAitalkManager.getInstance(this).destroy();
        }

        // Unless the exit came from settings (Configs.isSettingExit), the car is told the app has
        // left.
        if (!Configs.isSettingExit) {
            WLMuManager.getInstance(this).sendData(JsonStringUtils.toExitWelink(false));
        }

        if (XPermissionManager.getInstance(this).checkPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            AitalkManager.getInstance(this).release();
        }

        SenderDialog.getInstance(this).release();

        DatabaseManager.getInstance(this).release();
        // Releases the wake lock that lockScreen acquired, if the disconnect branch did not
        // already release it.
        if (wakeLock != null) {
            wakeLock.release();
        }
        // 如果有修改锁屏时间则重置
        if (systemLockScreenTime != 0) {
            // Writes back the timeout read in onCreate, undoing lockScreen's Integer.MAX_VALUE.
            setSystemLockScreenTime(systemLockScreenTime);
        }
        // 连接车机时杀死其他应用
        if (Configs.isConnectCar) {
            // While connected, other WeLink apps are told to exit through a COMMAND_SEND
            // broadcast.
            killOtherAPP();
        }

        //线程池退出
        IThread.shutdown();
        // The receivers from initReceiver are unregistered only if they were created.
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
        reSet();

        if (MainApplication.isInitMobstat) {
            InitManager.getInstance(this).killMobstat();
        }

        // The call log observer is unregistered only while both call log permissions are granted.
        if (XPermissionManager.getInstance(this).checkPermissions(new String[]{Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG})) {
            getContentResolver().unregisterContentObserver(mCallLogObserver);
        }
        getContentResolver().unregisterContentObserver(mBrightnessObserver);

        // Puts the window brightness back if it is still dimmed.
        stopBrightnessTask();
        if (MusicConfigs.qqSongAlbumIcon != null) {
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
            // When the update service messenger exists, MSG_EXIT_DOWNLOAD is sent with the current
            // download's id, URL, file name, save path, progress, length and resume and rename
            // flags; without a current download the message goes out with no data. Replies go to
            // the client messenger.
            Message msg = Message.obtain();
            msg.what = UpdateService.MSG_EXIT_DOWNLOAD;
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
        // Ends the process even though super.onDestroy has already run, so no static state from
        // this run survives.
        System.exit(0);
    }

    /**
     * @Description: 重置
     */
    private void reSet() {
        // Clears the static Configs and MusicConfigs flags tied to the car link and messaging.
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
            // The music stream is unmuted only when isMsgRePly is set; state 37 in onStateChanged
            // clears it and unmutes too.
            AppUtils.writeTxtToFile("setStreamMute ==== false");
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            am.setStreamMute(AudioManager.STREAM_MUSIC, false);
        }
    }

    // 获取页面状态
    @Override
    public void onPageActivity() {
        // Re-arms exiting; canExit refuses only while isCanExit is false.
        isCanExit = true;
    }

    @Override
    public int getScreenIndex() {
        return 0;
    }

    @Override
    public void setScreenIndex(int screenIndex) {

    }

    @Override
    public boolean canExit() {
        // For example: isCanExit false → toast and false, and the flag is set back to true, so the
        // next call returns true.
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
        // The page controller, then the voice manager, get the key first. Only an unhandled back
        // press on page 1 reaches the exit dialog.
        if (mMainController.onKeyDown(keyCode, event)) {
            handled = true;
        } else if (WmAitalkManager.getInstance(this).onKeyDown(keyCode, event)) {
            handled = true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && getCurrentPagePosition() == 1) {
            // Back on page 1 is always consumed: the dialog opens and the base class never sees
            // the key.
            PopDialogManager.getInstance(this).showNavTwoButtonDialog(60,
                    getResources().getString(R.string.app_exit_tips),
                    getResources().getString(R.string.app_exit_content),
                    getResources().getString(R.string.navi_exit_p),
                    getResources().getString(R.string.navi_exit_n),
                    new OnDialogListener() {
                        @Override
                        public void onOk() {
                            // Marks a full exit so that the following onStop does not send
                            // "onLimitWelink" to the car.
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
        boolean handled;
        // Left and right on page 1 go straight to that page, even when the page does not pass keys
        // on by itself.
        if (1 == getCurrentPagePosition() && (KeyEvent.KEYCODE_DPAD_LEFT == event.getKeyCode() || KeyEvent.KEYCODE_DPAD_RIGHT == event.getKeyCode())) {
            handled = getCurrentPageObj().getPage().dispatchKeyEvent(event);
        } else if (Configs.isConnectCar) {
            // When connected, keys from the head unit go to the current view. While a popup dialog
            // shows, it is given focus and the key goes to the current view. Otherwise normal
            // dispatch applies.
            if (mHuEvent) {
                handled = CurrentRealView().dispatchKeyEvent(event);
            } else {
                if (PopDialogManager.getInstance(this).isShowing()) {
                    PopDialogManager.getInstance(this).requestFoucs();
                    handled = CurrentRealView().dispatchKeyEvent(event);
                } else {
                    handled = super.dispatchKeyEvent(event);
                }
            }
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        //处理消息页面，输入法收起的事件
        if (10014 == getCurrentPagePosition() && event.getAction() == MotionEvent.ACTION_DOWN) {
            // On page 10014 every touch-down first hides the soft keyboard if the input method is
            // active.
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager.isActive()) {
                View view = getWindow().peekDecorView();
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        boolean handled;
        // When connected, only touches marked as from the head unit are dispatched, to
        // m_main_container when it exists; other touches are consumed and dropped. Not connected:
        // normal dispatch, closing the keyboard when it is shown.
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
        // When the top app reported by WLMuManager is another package, page 1 is asked to switch
        // through code 18; when it is the named launcher package or the name is empty, the
        // controller switches directly.
        String topPakageName = WLMuManager.getInstance(this).getTopAppPackageName();
        if (!"com.wedrive.welink.launcher".equals(topPakageName) && !TextUtils.isEmpty(topPakageName)) {
            sendToPage(1, 18, whichScreen);
        } else {
            mMainController.snapToScreen(whichScreen);
        }
    }

    public void showPageByMuChannel(int btn) {
        // Public entry to byMuChannel, used by voice results, the car's channel keys and
        // onNewIntent.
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
            // Every button except voice (7) is reported to the car first, even when no page exists
            // yet to act on it.
            WLMuManager.getInstance(this).sendData(JsonStringUtils.onMuChannel(btn));
        }

        // Without a current page nothing below runs, so an early call only informs the car.
        if (getCurrentPageObj() == null || getCurrentPageObj().getPage() == null) {
            return;
        }

        // home键不移除引导图
        if (btn != 1 && btn != 0) {
            // Buttons 0 and 1 keep the guide; any other button removes it.
            removeGuideImage();
        }

        // 关闭附近加油站浮窗
        if ((btn != 2 && btn != 7) && NearGasView.getNearGasView(getContext()).isShowing()) {
            // The nearby-gas popup closes for every button except 2 and 7.
            NearGasView.getNearGasView(getContext()).dismiss();
        }

        // 功能拦截
        PlatformManager.getInstance(this).getInterceptManager().dismiss();
        // The WX interceptor is closed and the WX-page flag cleared before any page opens.
        PlatformManager.getInstance(this).setIsWxPage(false);

        // Each button opens its page unless that page is already current; 11, 12 and 13 start apps
        // instead and 7 and 138 start voice.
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
                // Any of the three music pages counts as already open.
                if (getCurrentPagePosition() != 10017
                        && getCurrentPagePosition() != 10016
                        && getCurrentPagePosition() != 10018) {
                    // recordMusicPlay chooses the page: 0 or 2 opens 10017, 1 opens 10016 with
                    // FilterObj(3), and 3 opens 10018 with tag 3. 0 also logs the Local_Music
                    // event.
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
            // Relaunches this package with its own launch intent when page 10016 is not showing.
            case 11:
                AppUtils.writeTxtToFile("log", "TAB_HOME :: qplay键");
                if (getCurrentPagePosition() != 10016) {
                    Intent in = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    if (in != null) {
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(in);
                    }

                }
                break;
            // Uses the packageName, uri and index fields as they stand when the button arrives.
            case 12:
                AppUtils.writeTxtToFile("log", "TAB_HOME :: otherapp键");
                AppUtils.startAppUriAndExtra(this, packageName, uri, index);
                break;
            case 13:
                AppUtils.writeTxtToFile("log", "TAB_HOME :: appstore键");
                AppUtils.startAppStore(this, packageName);
                break;
            // 7 and 138 start the voice service, unless the guide is showing.
            case 7:
            case 138:
                AppUtils.writeTxtToFile("log", "TAB_HOME :: aitalk键");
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
        // Every position other than 1 removes the guide, and every position other than 1 and 4
        // also sends code 602 to page 4.
        if (position != 1) {
            removeGuideImage();
            if (position != 4) {
                sendToPage(4, 602, null);
            }
        }

        // Maps a page position to the channel the car shows: for example 20001 → 2, 3 → 3, 10017 →
        // 4, 4 → 5, 10005 → 6; unknown positions → 1.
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
            default:
                WLMuManager.getInstance(this).sendData(JsonStringUtils.onMuChannel(1));
                break;
        }
    }

    /**
     * 发送界面id
     **/
    public void sendMuChannel(int tabid) {
        // Sends a channel number as given, with no position mapping.
        WLMuManager.getInstance(this).sendData(JsonStringUtils.onMuChannel(tabid));
    }

    /**
     * Stores the listener; no code in this class calls it.
     */
    public void setmTransDataToHuListener(CarUpdateManager.TransDataToHuListener mTransDataToHuListener) {
        this.mTransDataToHuListener = mTransDataToHuListener;
    }

	/**
	 * Dispatches the car's JSON commands by command.method. A missing key or bad JSON aborts that
	 * command through the outer catch. Branches change Configs flags, forward codes with
	 * sendToPage, or answer the car with sendData.
	 */
	@Override
	public void onDataReceive(String result) {
		try {
			JSONObject obj = new JSONObject(
					result);
			obj = obj.getJSONObject("command");
			String method = obj.getString("method");

			// Channel key from the car's buttons; the pressed key is in extData.pressDownKey.
			if (method.equals("onHuChannel")) {
				JSONObject extObj = obj.getJSONObject("extData");
				if (extObj.has("pressDownKey")) {
					if (!mAppLifeForeground) {
						// When the app is not in front, any channel key removes the guide first.
						removeGuideImage();
					}
					// While the guide shows, a key only reports channel 1 and clicks the guide
					// forward.
					if (Configs.isShowGuide) {
						WLMuManager.getInstance(this).sendData(
								JsonStringUtils.onMuChannel(1));
						if (frameLayout != null && guideImage != null) {
							guideImage.performClick();
						}
					} else {
						// A non-numeric key makes parseInt throw, and the outer catch ends the
						// command.
						int btn = Integer.parseInt(extObj
								.getString("pressDownKey"));
						mMainController.mInputController.setInputViewVisible(false);
						// Until the disclaimer is hidden, only key 8 passes; every other key just
						// reports channel 1 back to the car.
						if (Configs.isHideDisclaimer == true || btn == 8) {

							// 声明对话框展示情况下（包括微信发表），收到其它指令直接打断并关闭对话框
							if (Configs.isShowWXSendView && btn != 5) {
								// The WX sender view is stopped by any key except 5.
								SenderDialog.getInstance(this).stop(false);
							}
							// Page 4 with the sender view shown, or any popup, swallows the key
							// after the sender has been handled.
							if (getCurrentPagePosition() == 4
									&& Configs.isShowWXSendView) {
								return;
							}
							if (PopDialogManager.getInstance(this).isShowing()) {
								return;
							}
							// Keys 1–7 bring the task to the front when it is not already there.
							// With the full-screen prompt or all-apps view up, the key returns
							// here, so the second test below is always true when reached.
							if(!Configs.isShowFSPrompt && !Configs.isShowMoreAllApp){
								if (btn > 0 && btn < 8 && !CommonUtil.isRunningForeground(this)) {
									AppUtils.moveTaskToFront(this);
								}
							} else{
								return;
							}
							if (!Configs.isShowFSPrompt && !Configs.isShowMoreAllApp) {

								switch (btn) {
								case 1:
								case 2:
								case 3:
								case 4:
								case 5:
								case 6:
									// Keys 1–6 are checked in order: removed phone or message
									// feature, RVC, local VR, then a car call for key 4. The first
									// match shows a toast and ends the key.
									if (!GlobalConfig.isPhoneSupport()
											&& btn == 3) {
										showToast(getResources()
												.getString(
														R.string.toast_function_removal_phone_prompt));
										break;
									}
									if (!GlobalConfig.isWXSupport()
											&& btn == 5) {
										showToast(getResources()
												.getString(
														R.string.toast_function_removal_message_prompt));
										break;
									}
									if (Configs.isRvcState) {
										showToast(getResources().getString(
												R.string.welink_mix_rvc_str));
										break;
									}
									if (Configs.isLocalVRState) {
										showToast(getResources().getString(
												R.string.welink_mix_local_vr_str));
										break;
									}
									//车机端通话中状态
									if (Configs.isTelphoneState && btn == 4) {
										showToast(getResources().getString(
												R.string.welink_mix_telphone_str));
										break;
									}

									// An open voice view, WX sender, WX location scene, scene type
									// 1 or the guide drop the key without a toast.
									if (Configs.isShowAitalkView || Configs.isShowWXSendView || SoundRecordManager.getSoundRecordManager().isWXLocationScene
											|| SoundRecordManager.getSoundRecordManager().getCurSceneType() == 1 || Configs.isShowGuide) {
										return;
									}

									// Before switching, the music dialog closes, page 10018 gets
									// code 1000, and a shown voice view is dismissed.
									closeMusicDialog();
									sendToPage(10018, 1000, null);
									if (SoundRecordManager.getSoundRecordManager().isShowVR()) {
										SoundRecordManager .getSoundRecordManager().dismiss();
									}
									switchLauncherPage(btn);
									break;
								case 7:

									skipAitalk();

									break;
								case 8:

									adapterMobilePhone(btn);

									break;
								// 138 starts voice just as 7 does; falling into default adds
								// nothing more.
								case 138:
									skipAitalk();
								default:
									break;
								}
							}
						} else {
							WLMuManager.getInstance(this).sendData(
									JsonStringUtils.onMuChannel(1));
						}
					}
				}
			} else if (method.equals("ToMuLinkStateMsg")) {
				// Stores the link state under "isLink" and tells page 10014 with code 301.
				if (obj.has("extData")) {
					obj = obj.getJSONObject("extData");
					if (obj.has("state")) {
						boolean isLink = obj.getBoolean("state");
						MyPreferenceManager.getInstance(this).commitBoolean("isLink",
								isLink);
						sendToPage(10014, 301, true);
					}
				}

			} else if (method.equals("onLocationChanged")) {
				// Forwards the car's live position to statistics, only with fine location granted.
				if (XPermissionManager.getInstance(this).checkPermissions(
						new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
						&& obj.has("extData")) {
					JSONObject jsonObject = obj.getJSONObject("extData");
					MobstatInterface.sendCarGPSOnLine(jsonObject.toString());
				}
			} else if (method.equals("onLocationFile")) {
				// A file of stored car positions is uploaded only if it exists. When fileSize is
				// given, a mismatch answers "false" and skips the upload, and a match answers
				// "true" and uploads; without fileSize it uploads with no answer.
				if (XPermissionManager.getInstance(this).checkPermissions(
						new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
					JSONObject jsonObject = obj.getJSONObject("extData");
					if (jsonObject != null && !jsonObject.isNull("filePath")) {
						String filePath = jsonObject.getString("filePath");
						File file = new File(filePath);
						if (file.exists()) {
							if (!jsonObject.isNull("fileSize")) {
								long fileSize = jsonObject.getLong("fileSize");
								if (file.length() != fileSize) {
									WLMuManager.getInstance(this).sendData(
											JsonStringUtils.toDeleteLocation("false"));
									return;
								} else {
									WLMuManager.getInstance(this).sendData(
											JsonStringUtils.toDeleteLocation("true"));
								}
							}
							MobstatInterface.sendCarGPSOffLine(filePath);
						}
					}
				}
			} else if (method.equals("onWeChatResponse")) {// 微信回调
				AppUtils.writeTxtToFile("**********Wechat**********" + "onDataReceive "
						+ result);

				// Code 1 releases and logs out the web WX session and reports a null sign status;
				// code 5 starts a login.
				if (obj.has("extData")) {
					obj = obj.getJSONObject("extData");
					if (obj.has("code")) {
						int code = obj.getInt("code");
						switch (code) {
						case 1:
							// 退出登录
							PlatformManager.getInstance(this)
									.getWebWXPlatform().release();
							PlatformManager.getInstance(this)
									.getWebWXPlatform().logout();
							PlatformManager
									.getInstance(this)
									.getMessageListenerManager()
									.onSignStatus(null);
							break;
						case 5:
							PlatformManager.getInstance(this).login(0);
							break;
						default:
							break;
						}
					}
				}
			} else if (method.equals("onCarStart")) {
				// Marks an automatic launch in statistics.
				StatisticsManager.onEvent_StartLauncher(this, "Automatic");
			} else if (method.equals("onHuAppFront")) {// 车机通知车互联应用是否位于前台
				// state false means the car has left this app's screen; true means it is back.
				if (obj.has("extData")) {
					obj = obj.getJSONObject("extData");
					if (obj.has("state")) {
						mCarLifeForeground = obj.getBoolean("state");// 车机是否滑动到车互联应用页面
						// Leaving sets mHuEvent, stops the sender, stops the location broadcast
						// unless its timer is running, dismisses voice and sends 121 to page 1.
						if (mCarLifeForeground == false) {
							mHuEvent = true;
							SenderDialog.getInstance(this).stop(false);
							if (!PopDialogManager.getInstance(this).isWXLocationShowingTiming() ) {
								VoiceBroadcast.getInstance(this).restoreLocationIfExist();
								PopDialogManager.getInstance(this).onStopWXLocation();
								SoundRecordManager.getSoundRecordManager().sendBroadCast("cancelMute");
							}
							if (Configs.isShowAitalkView) {
								WmAitalkManager.getInstance(this).dismiss();
							}
							sendToPage(1, 121, null);
						} else {
							// Returning clears mHuEvent, resumes the location broadcast and sends
							// 122.
							mHuEvent = false;
							PopDialogManager.getInstance(this).onResumeWXLocation();
							sendToPage(1, 122, null);
						}
					}
				}
			} else if (method.equals("onCarUpdateData")) {
				// ignored
			} else if (method.equals("onKeyDown")) {
				// The key number goes to jumpPage; only 29, 30, 32 and 33 do anything there.
				if (obj.has("extData")) {
					obj = obj.getJSONObject("extData");
					int onKeyDown = obj.getInt("onKeyDown");
					jumpPage(onKeyDown);
				}
			} else if (method.equals("onAutoBTConnection")) {
				// Only base and AP31 channels connect. The connection runs on a new thread, and
				// the manager is created under a lock on the activity. A missing or empty address
				// does nothing.
				if (ReleaseChannel.isBaseChannel() || ReleaseChannel.isAp31Channel()) {
					final String blueToothAddress;
					if (obj.has("extData")) {
						obj = obj.getJSONObject("extData");

						blueToothAddress = obj.getString("btmacInfo");
					} else{
						blueToothAddress = null;
					}
					new Thread(new Runnable() {
						@Override
						public void run() {
							if (!TextUtils.isEmpty(blueToothAddress)) {
								synchronized (MainActivity.this) {
									if (mBluetoothManager == null) {
										mBluetoothManager = new BluetoothManager(MainActivity.this, listener);
									}
								}
								mBluetoothManager.connect(blueToothAddress, MainActivity.this, "android",0);
							}
						}
					}).start();
				}

			} else if (method.equals("onControlEnAndCh")) {
				AppUtils.writeTxtToFile("log", "544-------------"
						+ obj.toString());
				// 1 sets the language flag to true and 2 to false (the same flag onResume passes
				// from Configs.isZh); pages 1 and 4 then get code 63, with wi for page 1.
				if (obj.has("extData")) {
					obj = obj.getJSONObject("extData");
					int controlState = obj.getInt("controlState");
					switch (controlState) {
					case 1:
						Tools.setLanguage(this, true);
						sendToPage(1, 63, wi);
						sendToPage(4, 63, null);
						break;
					case 2:
						Tools.setLanguage(this, false);
						sendToPage(1, 63, wi);
						sendToPage(4, 63, null);
						break;
					default:
						break;
					}
				}
			} else if (method.equals("onDriveRegulation")) {
				// 1 turns the restriction on and hides the input view, 2 turns it off. For any
				// value, the current Configs.IS_LIMIT then goes to the voice manager and, with
				// code 56, to every open page.
				if (obj.has("extData")) {
					obj = obj.getJSONObject("extData");
					int driveRegulationState = obj.getInt("driveRegulationState");
					switch (driveRegulationState) {
					case 1:
						Configs.IS_LIMIT = true;
						mMainController.mInputController.setInputViewVisible(false);
						break;
					case 2:
						Configs.IS_LIMIT = false;
						break;
					default:
						break;
					}
					WmAitalkManager.getInstance(this).carGoLimit(Configs.IS_LIMIT);
					ArrayList<PageObject> pos = getPages();
					for(int i = 0; i < pos.size(); i++) {
						sendToPage(pos.get(i).getPosition(), 56, Configs.IS_LIMIT);
					}
				}
			} else if (method.equals("onKeyStateInfo")) {
				// Press starts voice only while isOnPower is set; release closes a shown voice
				// view; 3 installs captureListener and asks the recorder for a capture.
				if (obj.has("extData")) {
					obj = obj.getJSONObject("extData");
					int keyState = obj.getInt("keyState");
					switch (keyState) {
					case ONKEYSTATEINFO_VOICE_START://按键按下
						if (isOnPower) {
							WmAitalkManager.getInstance(this).onButtonSingleTapConfirmed();
						}
						break;
					case ONKEYSTATEINFO_VOICE_END://按键松开
						if (Configs.isShowAitalkView) {
							WmAitalkManager.getInstance(this).dismiss();
						}
						break;
					case ONKEYSTATEINFO_RECORDER_CAPTURE:
						GolukIPCSdkOperation.getInstance(this).setCaptureListener(captureListener);
						GolukIPCSdkOperation.getInstance(this).catchVideo();
						break;
					default:
						break;
					}

				}
			} else if (method.equals("onKeyStateinfo")) {
				// Method names are matched exactly, so this spelling is a separate command from
				// onKeyStateInfo. Press opens voice regardless of power; release and long press
				// send 22 and 23 to page 1 when voice is not showing.
				if (obj.has("extData")) {
					obj = obj.getJSONObject("extData");
					int keyState = obj.getInt("keyState");

					switch (keyState) {
					case 1://按键按下
						WmAitalkManager.getInstance(this)
								.onButtonSingleTapConfirmed();
						break;
					case 2://按键松开
						if (!Configs.isShowAitalkView) {
							sendToPage(1, 22, null);
						}
						break;
					case 3://按键长按
						if (!Configs.isShowAitalkView) {
							sendToPage(1, 23, null);
						}
						break;

					default:
						break;
					}
				}
			} else if (method.equals("onHuHardwareKey")) {
				// Debounce: after a handled release at t=0, a long press at t=300 ms is dropped
				// and one at t=600 ms sends 23. Presses (1) are never debounced and do not move
				// the time.
				if (obj.has("extData")) {
					obj = obj.getJSONObject("extData");
					int keyState = obj.getInt("keyState");
					// ignore release and long-press events within 500 ms of the previous one
					if (keyState==2 || keyState==3) {
						if(System.currentTimeMillis()-recordUserClickBegin<500){
							return;
						}
					}

					switch (keyState) {
					case 1://按键按下
						WmAitalkManager.getInstance(this).onButtonSingleTapConfirmed();
						break;
					case 2://按键松开
						if (!Configs.isShowAitalkView) {
							sendToPage(1, 22, null);//短按
							recordUserClickBegin = System.currentTimeMillis();
						}
						break;
					case 3://按键长按
						if (!Configs.isShowAitalkView) {
							sendToPage(1, 23, null);//长按
							recordUserClickBegin=System.currentTimeMillis();
						}
						break;
						case 4:
							WmAitalkManager.getInstance(this).dismiss();
							break;
						case 5:
							sendToPage(1, 24, null);
							break;
						case 6:
							sendToPage(1, 30, null);
							break;
						// 100 is passed to VideoRecord as the text "keyevent 4".
						case 100:
							mVideoRecord.doTouchEvent("keyevent 4");
							break;
					default:
						break;
					}
				}
			} else if (method.equals("onExitAudio")) {
				// Only the first exit notice acts, because Configs.isOnExitAudio is a latch. Page
				// 1 gets 119, active WX broadcasts pause, voice TTS stops and navigation is muted.
				// onResumeAudio, mute state 2 and power state 1 undo it.
				if (!Configs.isOnExitAudio) {
					Configs.isOnExitAudio = true;
					sendToPage(1, 119, null);
					// WX broadcasts pause only when logged in and a live, break-in or weather
					// broadcast is active.
					if(OutRecordingManager.isWXLogin(this)) {
						boolean isBreak = VoiceBroadcast.getInstance(this).isBreakIn();
						boolean isLiveIn = VoiceBroadcast.getInstance(this).isLiveIn();
						boolean isWeatherIn = VoiceBroadcast.getInstance(this).isWeatherIn();
						if (isLiveIn || isBreak || isWeatherIn) {
							VoiceBroadcast.getInstance(this).pause();
						}
					}
					// 停地方话
					if (AitalkManager.getInstance(this).isPlaying()) {
						AitalkManager.getInstance(this).stop();
					}
					// 设置导航静音
					if(OutCallNaviManager.isNaving()) {
						OutCallNaviManager.naviSoundEnable(false);
					}
				}
			} else if (method.equals("onControlMobileAudio")) {
				if (obj.has("extData")) {
					obj = obj.getJSONObject("extData");
					int audioState = obj.getInt("audioState");
					// Any of these conditions blocks music control: RVC, local VR, a car call, the
					// voice view or the sender dialog.
					boolean notCanPlayMusic = Configs.isRvcState
							|| Configs.isLocalVRState || Configs.isTelphoneState
							|| Configs.isShowAitalkView
							|| SenderDialog.getInstance(this).isShowing();
					// 1 always sends 30 to page 1. 2, 3 and 4 forward 24, 22 and 23 when not
					// blocked, and controlMusicOrder reports 1 to the car when forwarded and 2
					// when blocked.
					switch (audioState) {
					case 1:
						sendToPage(1, 30, null);
						break;
					case 2:
						controlMusicOrder(notCanPlayMusic, 24);

						break;
					case 3:
						controlMusicOrder(notCanPlayMusic, 22);

						break;
					case 4:
						controlMusicOrder(notCanPlayMusic, 23);

						break;
					default:
						break;
					}

				}
			} else if (method.equals("onHuMuteState")) {
				if (obj.has("extData")) {
					obj = obj.getJSONObject("extData");
					int huMuteState = obj.getInt("huMuteState");
					// 1 runs the same silencing as onExitAudio; 2 runs the same restore as
					// onResumeAudio.
					switch (huMuteState) {
					case 1:
						if (!Configs.isOnExitAudio) {
							Configs.isOnExitAudio = true;
							sendToPage(1, 119, null);
							if(OutRecordingManager.isWXLogin(this)) {
								boolean isBreak = VoiceBroadcast.getInstance(this).isBreakIn();
								boolean isLiveIn = VoiceBroadcast.getInstance(this).isLiveIn();
								boolean isWeatherIn = VoiceBroadcast.getInstance(this).isWeatherIn();
								if (isLiveIn || isBreak || isWeatherIn) {
									VoiceBroadcast.getInstance(this).pause();
								}
							}

							// 停地方话
							if (AitalkManager.getInstance(this).isPlaying()) {
								AitalkManager.getInstance(this).stop();
							}
							// 设置导航静音
							if(OutCallNaviManager.isNaving()) {
								OutCallNaviManager.naviSoundEnable(false);
							}
						}
						break;
					case 2:
						if (Configs.isOnExitAudio) {
							Configs.isOnExitAudio = false;
							sendToPage(1, 120, null);
							// 取消设置导航静音
							OutCallNaviManager.naviSoundEnable(true);
							if(OutRecordingManager.isWXLogin(this)) {
								VoiceBroadcast.getInstance(this).resetBroadcastingFlag();
								VoiceBroadcast.getInstance(this).resume();
							}
							Configs.isOnExitAudio = false;
						}
						break;
					default:
						break;
					}
				}
			} else if (method.equals("onResumeAudio")) {
				// Restores only after a silencing: page 1 gets 120, navigation sound returns, and
				// the WX broadcast flag is reset and playback resumed.
				if (Configs.isOnExitAudio) {
					Configs.isOnExitAudio = false;
					sendToPage(1, 120, null);
					// 取消设置导航静音
					OutCallNaviManager.naviSoundEnable(true);
					if(OutRecordingManager.isWXLogin(this)) {
						VoiceBroadcast.getInstance(this).resetBroadcastingFlag();
						VoiceBroadcast.getInstance(this).resume();
					}
					Configs.isOnExitAudio = false;
				}
			} else if (method.equals("onNaviEnd")) {
				// 1 stops navigation, returns to page 1 when the current page is one that
				// sendMuChannelByViewPos maps to channel 2, and queues dialog 62.
				if (obj.has("extData")) {
					obj = obj.getJSONObject("extData");
					int naviEnd = obj.getInt("naviEnd");
					switch (naviEnd) {
					case 1:
						OutCallNaviManager.stopNavi();
						if(getCurrentPagePosition() == 20005
								|| getCurrentPagePosition() == 20001
								|| getCurrentPagePosition() == 100
								|| getCurrentPagePosition() == 10004){
							showJumpFirstPage(getMainPosition(), 1, null, null, null);

						}
						PopDialogManager.getInstance(this).addDialogID(62);

						break;
					default:
						break;
					}
				}


			} else if (method.equals("onHuMicState")) {
				// A true microphone state replays the VR prompt when a voice dialogue exists.
				if (obj.has("extData")) {
					obj = obj.getJSONObject("extData");
					Configs.huMicState = obj.getBoolean("huMicState");

					if (Configs.huMicState) {
						if (WmAitalkManager.getInstance(getContext().getApplicationContext())
								.getAitalkDialogue() != null) {
							WmAitalkManager.getInstance(getContext().getApplicationContext())
									.getAitalkDialogue().playVRPrompt();
						}
					}
				}

			} else if (method.equals("onHuClstrDspSOCSts")) {

				// Offers a charging-station search.
				showChargingDialog();
			} else if (method.equals("onMuSendPcm")) {
				// Answers a pending sound-source request: pcmState and isSuccess == 1 go to
				// VoiceSourceRequestManager, which calls the listeners that checkMusic installed.
				if (obj.has("extData")) {
					obj = obj.getJSONObject("extData");
					LogManager.d("navitts", obj.toString());
					int pcmState = obj.getInt("pcmState");
					int isSuccess = obj.getInt("isSuccess");
					VoiceSourceRequestManager.getInstance(getContext().getApplicationContext()).handleResponse(pcmState, (isSuccess == 1));
				}
			} else if (method.equals("onStartOpenMedia")) {
				// Code 8, then code 24, then the music channel, in that order.
				sendToPage(1, 8, null);
				sendToPage(1, 24, null);
				switchLauncherPage(4);
			} else if (method.equals("onNaviDayMode")) {
				// The mode is always stored in Configs.dayNightMode and applied to the map only
				// once the map has finished its init.
				if (obj.has("extData")) {
					obj = obj.getJSONObject("extData");
					int dayMode = obj.getInt("dayMode");
					Configs.dayNightMode = dayMode;
					if (NaviManager.getNaviManager().isMapInitFinish()) {
						NaviManager.getNaviManager().setMapNightMode(dayMode);
					}
				}

			} else if (method.equals("onRecordPermission")) {
				// 1 and 2 both stop the sender dialog; they set the car microphone flag on and
				// off.
				if (obj.has("extData")) {
					obj = obj.getJSONObject("extData");
					int permissionState = obj.getInt("state");
					if (permissionState == 1) {
						SenderDialog.getInstance(this).stop(false);
						Configs.isCarMicOpen = true;
					} else if (permissionState == 2) {
						SenderDialog.getInstance(this).stop(false);
						Configs.isCarMicOpen = false;
					}
				}
			} else if(method.equals("onControlNews")){
				// Forwarded with code 700 only to 10019 or 10001, and only when that page is
				// current.
				if(obj.has("extData")){
					obj = obj.getJSONObject("extData");

					int controlState = obj.getInt("controlState");
					AppUtils.writeTxtToFile("callLog", "controlNewsState: " + controlState);
					if (getCurrentPagePosition() == 10019) {
						sendToPage(10019, 700, controlState);
					} else if(getCurrentPagePosition() == 10001){
						sendToPage(10001, 700, controlState);
					}
				}
			} else if (method.equals("onBreakWechat")) {
				//true表示应该暂停播放
				if(PlatformManager.getInstance(this).isMute()) {
					// When the platform reports mute, WX playback pauses; otherwise the message
					// disturb mode turns on and dialog 65 is queued.
					VoiceBroadcast.getInstance(this).pause();
				} else {
					OutRecordingManager.messageDisturb(this, true);
					PopDialogManager.getInstance(this).addDialogID(65);
				}
			} else if (method.equals("onHuPowerState") || method.equals("onHuACCState")) {
				// powerState wins when both keys are present; with neither, 0 is passed, which
				// switchAudio ignores.
				if (obj.has("extData")) {
					obj = obj.getJSONObject("extData");
					int state = 0;
					if (obj.has("powerState")) {
						state = obj.getInt("powerState");
					} else if (obj.has("accState")) {
						state = obj.getInt("accState");
					}
					switchAudio(state);
				}
			} else if (method.equals("onHuBTPhone")) {// 蓝牙电话
				// Passes btPhoneState to BtPhoneManager when both it and the key exist.
				dealBtPhoneState(obj);
			} else if (method.equals("onHuRVCState")) {
				dealRvcState(obj);
			} else if (method.equals("onHuLocalVRState")) {
				dealLocalVrState(obj);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

    //充电中popdialog
    public void showChargingDialog() {
        // OK starts a charging-station search through ChargingManager; cancel does nothing.
        PopDialogManager.getInstance(this).showChargingSearchDialog(getResources().getString(R.string.dialog_charging_content),
                getResources().getString(R.string.dialog_to_search),
                getResources().getString(R.string.dialog_no_need),
                new OnDialogListener() {
                    @Override
                    public void onOk() {
                        ChargingManager.InstanceHolder.chargingManager.search();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    private void switchAudio(int state) {
        // 2 clears isOnPower so that voice keys stop starting voice, and silences app audio once,
        // like onExitAudio, also closing a shown VR view. 1 sets isOnPower again and restores
        // audio. The latch is shared with the mute commands, so either path can undo the other.
        if (state == 2) {
            isOnPower = false;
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
                OutCallNaviManager.naviSoundEnable(true);
                if (OutRecordingManager.isWXLogin(this)) {
                    VoiceBroadcast.getInstance(this).resetBroadcastingFlag();
                    VoiceBroadcast.getInstance(this).resume();
                }
            }
        }
    }


    private void skipAitalk() {
        // Voice key handling, gated on RECORD_AUDIO.
        XPermissionManager.getInstance(this).requestPermissions(102, new String[]{Manifest.permission.RECORD_AUDIO}, new XPermissionManager.OnPermissionListener() {
            @Override
            public void onPermissionGranted() {
                // In a car call only a toast shows; an active voice, WX or guide scene ignores the
                // key; otherwise the voice service starts.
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
                // Only a permanent denial offers the settings page; a plain denial does nothing.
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
                // Permission tips show on the car only while connected; hiding works in either
                // state.
                if (needShowTips) {
                    if (Configs.isConnectCar) {
                        PermissionLimitViewManager.getInstance(MainActivity.this).showPermissonTips(requestCode);
                    }
                } else {
                    PermissionLimitViewManager.getInstance(MainActivity.this).dismissPermissionTips();
                }
            }
        });

    }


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
        // Same entry as showPageByMuChannel.
        showPageByMuChannel(btn);
    }


    // 处理蓝牙本地电话状态
    private void dealBtPhoneState(JSONObject jsonInfo) throws JSONException {
        if (jsonInfo.has("extData")) {
            JSONObject jsonObject = jsonInfo.getJSONObject("extData");
            if (jsonObject.has("btPhoneState")) {
                int btPhoneState = jsonObject.getInt("btPhoneState");
                // Without a BtPhoneManager the state is dropped.
                if (btPhoneManager != null) {
                    btPhoneManager.onControlPhoneState(btPhoneState);
                }
            }
        }
    }

    // 处理Rvc状态
    private void dealRvcState(JSONObject jsonInfo) {
        // 1 turns RVC on and 2 turns it off; any other value leaves the flag but still re-checks
        // the combined state.
        if (jsonInfo.has("extData")) {
            try {
                JSONObject jsonObject = jsonInfo.getJSONObject("extData");
                if (jsonObject.has("rvcState")) {
                    int rvcState = jsonObject.getInt("rvcState");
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
        // Same rule as dealRvcState, for the local VR flag.
        if (jsonObject.has("extData")) {
            try {
                JSONObject jsonChildObj = jsonObject.getJSONObject("extData");
                if (jsonChildObj.has("localVRState")) {
                    int vrState = jsonChildObj.getInt("localVRState");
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
        // Both RVC and local VR off: audio restored, page 1 gets 118, navigation sound returns,
        // and a cached location broadcast resumes when the app is in front.
        if (!Configs.isLocalVRState && !Configs.isRvcState) {
            AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER.setIsRvcState(false);
            sendToPage(1, 118, null);
            OutCallNaviManager.naviSoundEnable(true);
            if (VoiceBroadcast.getInstance(this).hasLocationCache() && isAppLifForeground()) {
                PopDialogManager.getInstance(this).onResumeWXLocation();
            }

        } else {
            // Either one on: the voice view closes, page 1 gets 117, the sender stops, and
            // location, weather and WX broadcasts stop or pause.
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
            // On page 4 message disturb is turned on instead of the voice-hint preference.
            if (getCurrentPagePosition() == 4) {
                OutRecordingManager.messageDisturb(this, true);
            } else if (!MyPreferenceManager.getInstance(this).getHintVoiceMode()) {
                // The voice-hint preference is switched on only when it is off, so audio focus is
                // given up and the broadcast queue cleared only on that switch.
                MyPreferenceManager.getInstance(this).setHintVoiceMode(true);
                AudioManager audioM = (AudioManager) getSystemService(AUDIO_SERVICE);
                audioM.abandonAudioFocus(AitalkManager.getInstance(this).mAudioFocusChangeListener);
                VoiceBroadcast.getInstance(this).clearMessageQueue();
                VoiceBroadcast.getInstance(this).stop();
                VoiceBroadcast.getInstance(this).clearPlayingSid();
                // The settings page's button style is updated only when its navigation view is the
                // message view.
                PageObject currentPageObj = getCurrentPageObj();
                if (currentPageObj != null) {
                    BasePage page = currentPageObj.getPage();
                    if (page instanceof SettingPage) {
                        // The view is the navigation page's when that item is selected.
                        Object naviView = ((SettingPage) page).getSettingPageNaviView();
                        if (naviView instanceof SettingPageMessageView) {
                            ((SettingPageMessageView) naviView).setButtonStyle(true);
                        }
                    }
                }

            }
            // Navigation sound is muted in every RVC or local VR case, and pending navigation PCM
            // is dropped while connected.
            OutCallNaviManager.naviSoundEnable(false);
            if (Configs.isConnectCar) {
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
    private void controlMusicOrder(boolean notCanPlayMusic, int pageMsgCode) {
        // Reports 2 to the car when blocked and sends nothing to the page; otherwise it forwards
        // the code and reports 1.
        if (notCanPlayMusic) {
            WLMuManager.getInstance(this).sendData(JsonStringUtils.onMusicPlaySuccess(2));
        } else {
            sendToPage(1, pageMsgCode, null);
            WLMuManager.getInstance(this).sendData(JsonStringUtils.onMusicPlaySuccess(1));
        }
    }

	@Override
	public void onStateChanged(int state, Object args) {
		// Link state: 2 connects, 7 disconnects (only when connected), 20 and 21 set
		// whitelockState, 37 unmutes music, 50 connects Bluetooth, 51–55 drive VideoRecord, 38
		// handles the head-unit SN, 41 queues dialog 59, and 48 and 49 end the process.
		switch (state) {
		case 2:
			LogManager.i("connect"," --> WLMuManager.getInstance(getApplicationContext()).isHuSupportRecording() = "+WLMuManager.getInstance(getApplicationContext()).isHuSupportRecording());
			CarUpdateManager.isConnect = true;
			Configs.isConnectCar = true;
			// The first playing source found is paused and recorded in musicPauseFrom; checkMusic
			// then installs a listener that resumes it when the car grants the music source.
			stopMusic();
			if (GlobalConfig.isPcmSupport()) {
				MusicConfigs.isConnectCar = true;
			}
			checkMusic();
			// If the first permission request is still pending, its tip now appears on the car.
			int currentRequestCode = XPermissionManager.getInstance(MainActivity.this).getCurrentRequestCode();
			if(currentRequestCode == 101){
				PermissionLimitViewManager.getInstance(this).showPermissonTips(currentRequestCode);
			}

			// A reconnect cancels the auto-logout count that the disconnect started.
			if (handler.hasMessages(MESSAGE_AUTO_LOGOUT)) {
				handler.removeMessages(MESSAGE_AUTO_LOGOUT);
				Configs.wechat_logout_time_stamp = 0;
			}


			VoiceBroadcast.getInstance(this).huStateHandler(2);

			sendMuChannelByViewPos(getCurrentPagePosition());

			// args carries the integer, as text, that startVideo receives.
			mVideoRecord.startVideo(Integer.parseInt(args.toString()));

			SenderDialog.getInstance(this).stop(false);

			sendToPage(1,212,null);
			sendToPage(10020,212,null);
			// The music page of the last source gets code 212, as pages 1 and 10020 do.
			checkCurSource();
			startPcmTrabsport();
			// A saved type wins. Without one, the head unit's default is used when it is a valid
			// RecordType index, and otherwise the first value: with three values, a default of 5
			// falls back to index 0.
			int recordingtype = MyPreferenceManager.getInstance(this).getInt("recordingtype", -1);
			if (recordingtype == -1) {
				if((WLMuManager.getInstance(getApplicationContext()).getRecordDefault()) <= AppUtils.RecordType.values().length - 1){
					Configs.recordingType = AppUtils.RecordType.values()[WLMuManager.getInstance(getApplicationContext()).getRecordDefault()];
				}else{
					Configs.recordingType = AppUtils.RecordType.values()[0];
				}
			}else {
				Configs.recordingType = AppUtils.RecordType.values()[recordingtype];
			}
			SoundRecordManager.getSoundRecordManager().setParameters(Configs.recordingType == AppUtils.RecordType.carRecording);
			AppUtils.writeTxtToFile("===STATUS_CONNECTED===="+recordingtype+";;;"+Configs.recordingType);
			// Car recording starts only when awake support is on and the head unit supports
			// recording.
			if (GlobalConfig.isAwakeSupport() && WLMuManager.getInstance(getApplicationContext()).isHuSupportRecording()) {
				WLMuManager.getInstance(getApplicationContext()).startRecord();
			}

			MainApplication.connectTime = System.currentTimeMillis();
			AppUtils.writeTxtToFile("====onStateChanged::===="+"STATUS_CONNECTED::"+"STATUS_AVAIL_TRUE");

			// Keeps the phone screen on for the whole connection.
			lockScreen();

			if (getCurrentPagePosition() == 10014) {
				sendToPage(10014, 232, null);
			}

			sendToPage(4, 600, true);

		    Configs.whitelockState = true;

			// Broadcasts linkState true to other WeLink apps.
			sendStartAidl();

			if (getCurrentPagePosition() == 10014) {
				sendToPage(10014, 302, null);
			}
			sendToPage(10121, 212, false);
			sendToPage(10120, 212, false);
			sendToPage(10115, 212, false);
			setAwakeConnet();

			// If the app is already in the background when the car connects, the restriction is
			// sent and screen sending paused at once.
			if(!Configs.isScreenOff && Configs.isBackground && !isFinishActivity){
				WLMuManager.getInstance(this).sendData(JsonStringUtils.toCarIsLimit("onLimitWelink"));

				mVideoRecord.pause();
			}

			// Pages away from 1 report their channel when getCurrPageTabIndex knows one.
			if(getCurrentPagePosition() != 1){
				int tab = getCurrPageTabIndex(getCurrentPagePosition());
				if(tab != -1){
					WLMuManager.getInstance(this).sendData(JsonStringUtils.onMuChannel(tab));
				}
			}

			if(OutCallNaviManager.isNaving()){
				WLMuManager.getInstance(this).sendData(JsonStringUtils.toNaviState(1));
			}

			// The 21M channel sends the same background restriction and tab again, then the
			// Bluetooth address and name (only when a name exists), the phone brand and model, the
			// record mode and the app version.
			if(ReleaseChannel.is21MChannel()){
                if(!Configs.isScreenOff && Configs.isBackground && !isFinishActivity){
                    WLMuManager.getInstance(this).sendData(JsonStringUtils.toCarIsLimit("onLimitWelink"));

                    mVideoRecord.pause();
                }

                if(getCurrentPagePosition() != 1){
                    int tab = getCurrPageTabIndex(getCurrentPagePosition());
                    if(tab != -1){
                        WLMuManager.getInstance(this).sendData(JsonStringUtils.onMuChannel(tab));
                    }
                }
                
				String bluetoothAddress = BluetoothAddressUtil.getBluetoothAddress();
				String bluetoothName = BluetoothAddressUtil.getBtName();
				if(!TextUtils.isEmpty(bluetoothName)){
                    byte[] bytes = JsonStringUtils.toBluetoothAddressJson(bluetoothAddress,bluetoothName).getBytes(StandardCharsets.UTF_8);
                    String deviceJson = new String(bytes,StandardCharsets.UTF_8);
                    WLMuManager.getInstance(this).sendData(deviceJson);

				}

				WLMuManager.getInstance(this).sendData(JsonStringUtils.toPhoneDeviceInfo(Build.BRAND,Build.MODEL));

				/**
				 * 录音状态同步
				 */
				int mode = MyPreferenceManager.getInstance(getApplicationContext()).getInt("recordingtype",1);
				// A saved 0 is sent as 2; 1, the default when nothing is saved, and any other
				// value are sent as 1.
				WLMuManager.getInstance(this).sendData(JsonStringUtils.toRecordMode(mode == 0 ? 2 : 1));

				/**
				 * 手机端版本信息同步
				 */
				WLMuManager.getInstance(this).sendData(JsonStringUtils.toWelinkVersion(this));
            }
			// Listeners of CarConnectState learn of the connection last, after all flags are set.
			CarConnectState.getInstance().notify(true);
			break;
		case 7:

			// Ignored when no connection was recorded, so a repeated disconnect does nothing.
			if (Configs.isConnectCar) {
			    Configs.isCarBackground = false;

				// The flags set on connect are reset first, so the pages notified below see the
				// disconnected state.
				VoiceSourceRequestManager.getInstance(getApplicationContext()).removeAllListener();
				mHuEvent = false;
				hasUpdateFunction = false;
				isApplyPermission = true;
				CarUpdateManager.isConnect = false;
				Configs.IS_COMMUNICATION_OK =false;
				Configs.IS_LIMIT = false;
				mCarLifeForeground = true;
				Configs.isConnectCar = false;
				Configs.isConnectCarBTPrompted = false;
				MusicConfigs.isConnectCar = false;
				isOnPower = true;
				Configs.recordingType = AppUtils.RecordType.phoneRecording;
				SoundRecordManager.getSoundRecordManager().setParameters(false);

                // Screen sending stops before music and PCM transport are cancelled.
                mVideoRecord.disconnect();

				stopMusic();
				cancelPcmTrabsport();
				setAwakeConnet();
				/**
				 *把是否解析称限制状态的值传入
				 */
				WmAitalkManager.getInstance(this).carGoLimit(Configs.IS_LIMIT);
				// Every open page gets code 56 with the now-false restriction.
				ArrayList<PageObject> pages = getPages();
				for (int i = 0; i < pages.size(); i++) {
					sendToPage(pages.get(i).getPosition(),
							56,
							Configs.IS_LIMIT);
				}

				if (getCurrentPagePosition() == 10014) {
					sendToPage(10014, 302, null);
				}
				sendToPage(1, 213, null);
				if (getCurrentPagePosition() == 10014) {
					sendToPage(10014, 213, null);
				}

				sendToPage(10020, 213, null);
				MyPreferenceManager.getInstance(this).commitBoolean(
						"isClick", false);
				// The web WX session starts its logout count only if it is logged in and no count
				// is running.
				if (PlatformManager.getInstance(this).getWebWXPlatform().isLogin() && !handler.hasMessages(MESSAGE_AUTO_LOGOUT)) {
					handler.sendEmptyMessageDelayed(MESSAGE_AUTO_LOGOUT, 1000);
				}
				// RVC and local VR are cleared with the car gone, and the combined handler
				// restores audio.
				if ((Configs.isRvcState || Configs.isLocalVRState)) {
					Configs.isRvcState = false;
					Configs.isLocalVRState = false;
					dealRvcAndLocalVrState();
				}
				SenderDialog.getInstance(this).stop(false);
				// An ongoing recording in the WX location scene is stopped.
				if (SoundRecordManager.getSoundRecordManager().isRecording()
						&& SoundRecordManager.getSoundRecordManager().isWXLocationScene) {
					SoundRecordManager.getSoundRecordManager().stopRecording();
				}

				if (MainApplication.connectTime != 0) {
					StatisticsManager.onEvent_LinkTime_Launcher(MainActivity.this,
							System.currentTimeMillis() - MainApplication.connectTime);
					MainApplication.connectTime = 0;
				}
				Configs.whitelockState = false;
				Configs.isShowWeChatQRcode = false;

				sendToPage(4, 600, false);

				// Screen brightness and the screen-off timeout taken on connect are given back.
				stopBrightnessTask();
				// The wake lock and the screen-off timeout that the connect took are given back.
				if (wakeLock != null) {
					wakeLock.release();
					wakeLock = null;
				}
				if (systemLockScreenTime != 0) {
					setSystemLockScreenTime(systemLockScreenTime);
				}

				sendToPage(1,52,null);

				CarUpdateManager.getInstance(this).onDisConnect();

				// The language goes back to the value true and page 1 redraws with wi.
				Tools.setLanguage(this, true);

				sendToPage(1,63,wi);

				PermissionLimitViewManager.getInstance(this).dismissPermissionTips();

				VoiceBroadcast.getInstance(this).huStateHandler(7);

				CarConnectState.getInstance().notify(false);
			}
			break;
		case 20:
			// getCurrentPagePosition is called here without using its result.
			AppUtils.writeTxtToFile("====onStateChanged::::STATUS_AVAIL_TRUE");
			getCurrentPagePosition();
			Configs.whitelockState = true;
			break;
		case 21:
			AppUtils.writeTxtToFile("====onStateChanged::::STATUS_AVAIL_FALSE");
			Configs.whitelockState = false;
			break;
		case 37:
			isMsgRePly = false;
			Configs.isStreamMute = false;
			// Unmutes music and clears isMsgRePly and the stream-mute flag.
			AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			manager.setStreamMute(AudioManager.STREAM_MUSIC, false);
			break;
		case 50:

			// args is the Bluetooth address as text. Each event creates a new BluetoothManager on
			// a new thread, and an address that connect rejects with IllegalArgumentException is
			// skipped.
			new Thread(new Runnable() {

				@Override
				public void run() {
					if (args != null) {
						mBluetoothManager = new BluetoothManager(
								MainActivity.this, listener);
						String blueToothAddress = args.toString();
						AppUtils.writeTxtToFile("bluetooth", "blueToothAddress==" + blueToothAddress);
						if (!TextUtils.isEmpty(blueToothAddress)) {
							try {
								mBluetoothManager.connect(blueToothAddress,
										MainActivity.this, "android", 0);
							} catch (IllegalArgumentException e) { }
						}
					}
				}
			}).start();
			break;
		case 51 :
			// 51 and 52 pass their text argument unchanged to VideoRecord.doTouchEvent.
			mVideoRecord.doTouchEvent(args.toString());
			break;
		case 52 :
			mVideoRecord.doTouchEvent(args.toString());
			break;
		case 53 :
			// 53 and 54 mirror each other: the car shows or hides the app, and screen sending and
			// dimming follow.
			Configs.isCarBackground = false;
			mVideoRecord.start();
			startBrightnessTask();
			break;
		case 54 :
			Configs.isCarBackground = true;
			mVideoRecord.stop();
			stopBrightnessTask();
			break;
		case 55 :
			mVideoRecord.doOnHUReady(args.toString());
			break;
		case 38:
			String sn = WLMuManager.getInstance(this).getHuSnCode();
			LogManager.d("SN","MainActivity onStateChanged : sn = "+sn);
			// The SN is saved before receiveSNPerformRecorder decides whether the recorder entries
			// show.
			CarDeviceSNUtil.saveSN(this,sn);
            receiveSNPerformRecorder();
			
			// A non-empty SN checks the storage and phone permissions again; on a grant, dimming
			// resumes, page 10014 learns of the SN with code 300, and statistics start or record
			// the terminal id.
			if (!TextUtils.isEmpty(sn)){
				XPermissionManager.getInstance(this).requestPermissions(101, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE}, new XPermissionManager.OnPermissionListener() {
					@Override
					public void onPermissionGranted() {
						if(Configs.isConnectCar && MyPreferenceManager.getInstance(MainActivity.this).getBrightnessShow()){
							startBrightnessTask();
						}
						sendToPage(10014,300,true);
						MobstatInterface.sendCarDeviceSN(sn);
						// Statistics start only once per process; the guid is recorded only after
						// they have started.
						if(!MainApplication.isInitMobstat){
							InitManager.getInstance(MainActivity.this).initMobstat(sn);
						}
						if(MainApplication.isInitMobstat){
							String guid = WLMuManager.getInstance(MainActivity.this).getGuid();
							if(!TextUtils.isEmpty(guid)){
								StatisticsManager.onEvent_Terminal_UID(guid);
							}
						}
					}

					@Override
					public void onPermissionDenied(String[] deniedPermission, boolean isShowRational, String deniedPermissionName) {
						showDinedDialog(deniedPermissionName);
					}

					@Override
					public void onShowTips(int requestcode ,boolean show) {
						showPermissionLimitView(requestcode,show);
					}
				});
			}
			break;
		case 41:
			PopDialogManager.getInstance(this).addDialogID(59);
			break;
		case 48:
			System.exit(0);
			break;
		case 49 :
			System.exit(0);
			break;
		default:
			break;
		}
	}

	private void receiveSNPerformRecorder() {
        // Shows or hides the recorder entries on pages 1 and 5 with code 64. When hidden and a
        // page in 10100–10121 is current, it returns to page 1 with a filter tagged 0.
        if (CarDeviceSNUtil.canShowRecorder()){
        	sendToPage(1,64,true);
			sendToPage(5,64,true);

        } else {
            if(getCurrentPagePosition()<=10121&&getCurrentPagePosition()>=10100){
				FilterObj obj = new FilterObj();
				obj.setTag(0);
                showJumpFirstPage(-1, 1,obj);
            }
        	sendToPage(1,64,false);
			sendToPage(5,64,false);
        }

	}

	private void cancelPcmTrabsport() {
		// Reverse of startPcmTrabsport, in the opposite order, and it also drops the source
		// listeners.
		if (GlobalConfig.isPcmSupport()) {
			NaviManager.getNaviManager().disconnectCar();
			AitalkManager.getInstance(this).onConnectStateChanged(false);
			PCMManager.getInstance(this).cancelpcmThread();
			VoiceSourceRequestManager.getInstance(getApplicationContext()).removeAllListener();
		}
	}

	private void startPcmTrabsport() {
		// With PCM support, the PCM thread starts before navigation and voice are told about the
		// car.
		if (GlobalConfig.isPcmSupport()) {
			PCMManager.getInstance(this).startPcmThread();
			NaviManager.getNaviManager().connectCar();
			AitalkManager.getInstance(this).onConnectStateChanged(true);
		}
	}

	public void showPermissionLimitView(int requestCode,boolean needShow){
		// Shows a permission tip on the car only while connected; hiding always runs.
		if(needShow){
			if(Configs.isConnectCar){
				PermissionLimitViewManager.getInstance(this).showPermissonTips(requestCode);
			}
		}else {
			PermissionLimitViewManager.getInstance(this).dismissPermissionTips();
		}
	}

	private void checkCurSource() {
		// Tells the page of the last played source that the car connected; 0 or unknown sources
		// tell none.
		if (MusicConfigs.recordMusicPlay == 1) {
			sendToPage(10016,
					212, null);
		}else if (MusicConfigs.recordMusicPlay == 2) {
			sendToPage(10017,
					212, null);
		}else if (MusicConfigs.recordMusicPlay == 3) {
			sendToPage(10018,
					212, null);
		}
	}
	private void stopMusic() {
		// Checks QPlay, then local music, then XiMa; only the first one that is playing is paused
		// and recorded.
		if (isPlaying()) {
			pause();
			musicPauseFrom = QQ_MUSIC_PAUSE;
		} else if (LocalMusicPlayer.getInstance(this).isPlaying()) {
			LocalMusicPlayer.getInstance(this).play(LocalMusicPlayer.CMD_PAUSE);
			musicPauseFrom = LOCAL_MUSIC_PAUSE;
		}else if (XiMaPlayer.getInstance(this).isPlaying()) {
			XiMaPlayer.getInstance(this).pause();
			musicPauseFrom = XIMA_MUSIC_PAUSE;
		}
	}

	private void checkMusic() {
		// Installs a one-source listener for the music type; the paused player resumes only when
		// VoiceSourceRequestManager reports a granted result. Nothing happens if nothing was
		// paused.
		switch (musicPauseFrom) {
		case 1:
			VoiceSourceRequestManager.getInstance(this).setOnSourceResponseListener(VoiceSourceRequestManager.SOURCE_TYPE_MUSIC, new OnSourceResponseListener() {
				
				@Override
				public void onResult(int sourceType, boolean result) {
					if (result) {
						play();
					}
				}
				
				@Override
				public void onInterrupt(int sourceType, boolean interrupt) {
					
				}
			});
			break;
		case 2:
			VoiceSourceRequestManager.getInstance(this).setOnSourceResponseListener(VoiceSourceRequestManager.SOURCE_TYPE_MUSIC, new OnSourceResponseListener() {
				
				@Override
				public void onResult(int sourceType, boolean result) {
					if (result) {
						LocalMusicPlayer.getInstance(MainActivity.this).play(LocalMusicPlayer.CMD_PLAY);
					}
				}
				
				@Override
				public void onInterrupt(int sourceType, boolean interrupt) {
					
				}
			});
			break;
		case 3:
			VoiceSourceRequestManager.getInstance(this).setOnSourceResponseListener(VoiceSourceRequestManager.SOURCE_TYPE_MUSIC, new OnSourceResponseListener() {

				@Override
				public void onResult(int sourceType, boolean result) {
					if (result) {
						XiMaPlayer.getInstance(MainActivity.this).play();
					}
				}

				@Override
				public void onInterrupt(int sourceType, boolean interrupt) {

				}
			});
			break;
		default:
			break;
		}
		// Reset whatever the case, so a later connect does not resume an old source.
		musicPauseFrom = -1;
	}

	@Override
	public void receiveCarDataFromHu(byte[] data, Object result) {
	}

	private void lockScreen() {
		// The wake lock is created and acquired on connect; the disconnect releases it. A repeated
		// connect only reapplies the screen-off timeout.
		if (wakeLock == null) {
			PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK
							| PowerManager.ON_AFTER_RELEASE,
					"com.wedrive.welink");
			wakeLock.acquire();
		}

		// Integer.MAX_VALUE as the screen-off timeout keeps the phone from timing out; it is
		// written only with WRITE_SETTINGS, otherwise the wake lock alone applies.
		setSystemLockScreenTime(Integer.MAX_VALUE);
	}

	private void setSystemLockScreenTime(int lockTime) {
		// Writes the system screen-off timeout when WRITE_SETTINGS is granted; any failure is only
		// logged in debug builds.
		try {
			if (XPermissionManager.getInstance(MainActivity.this).checkPermissions(new String[]{Manifest.permission.WRITE_SETTINGS})) {
				android.provider.Settings.System.putInt(getContentResolver(),
						android.provider.Settings.System.SCREEN_OFF_TIMEOUT,
						lockTime);
			}
			if (GlobalConfig.DEBUG) {
				Log.e("MainActivity", "设置系统锁时间为" + lockTime);
			}
		} catch (Exception e) {
			if (GlobalConfig.DEBUG) {
				Log.e("MainActivity", "设置系统锁屏时间失败", e);
			}
		}
	}

	public String getCurrentPkgName() {
		// Top app as WLMuManager reports it, used by snapToScreen for the same test.
		return WLMuManager.getInstance(this).getTopAppPackageName();
	}


	/**
     * 读取系统锁屏时间
     */
	private void readSystemLockScreenTime() {
        // Without WRITE_SETTINGS the field stays 0, which later means "nothing to restore".
        try {
            if(XPermissionManager.getInstance(this).checkPermissions(new String[]{
                    Manifest.permission.WRITE_SETTINGS})){
                systemLockScreenTime = android.provider.Settings.System
                        .getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            }
        } catch (Settings.SettingNotFoundException e) {
           if(GlobalConfig.DEBUG)Log.e("MainActivity","设置系统锁屏时间失败",e);
        }
    }


	/**
	 * 通知其他应用退出WeLink
	 */
	public void killOtherAPP() {
		// Broadcasts onExitWelink through the controller; without a controller nothing is sent.
		if (mMainController != null) {
			mMainController.sendCommandBroadCast(
					"com.wedrive.action.COMMAND_SEND", "WeLink",
					"onExitWelink", null);
		}

	}

	@Override
	public void onTouchReceive(int x, int y, int action) {
	}

	@Override
	public void onReceiveDataChanncel(byte[] bytes, int length) {
	}

	@Override
	public void requestData(Intent intent, int requestCode) {
	}

	public void sendStartAidl(){
		// Builds the same {moduleName, version, command:{method, extData}} shape the command
		// receivers read. initReceiver registers COMMAND_SEND, so this app's own CommandReceive
		// gets the broadcast too. Errors are dropped.
		try{
			JSONObject jObj = new JSONObject();
			jObj.put("moduleName","WeDriveLink");
			jObj.put("version",0);

			JSONObject jComd = new JSONObject();
			jComd.put("method","adjustLinkState");
			JSONObject extData = new JSONObject();
			extData.put("linkState",true);
			jComd.put("extData",extData);

			jObj.put("command",jComd);
			String commandData=jObj.toString();

			Intent intent=new Intent();
			intent.setAction("com.wedrive.action.COMMAND_SEND");
			intent.putExtra("com.wedrive.extra.COMMAND_DATA", commandData);
			sendBroadcast(intent);
		}catch (Exception e){

		}
	}

	/**
	 * 处理来自WeLink的命令
	 *
	 * @param command
	 */
	@Override
	public void onCommandReceive(Context context, CommandInfo command) {
		// Voice results and audio events that reach this activity as a CommandInfo.
		// onDiscernResult indexes play, search or step music; cancelMute and startMute toggle
		// navigation sound; callRINGING and callIDLE time the phone module.
		String method = command.getMethod();
		if (method.equals("onDiscernResult")) {
			JSONObject obj = (JSONObject) command.getExtData();
			// Results without an extData object or without an index are dropped.
			if (obj == null || !obj.has("index"))
				return;
			try {
				int index = obj.getInt("index");
				Log.e("message","播放的地址======"+index);
				switch (index) {
				// 6 opens music: page 1 gets code 8, then the music channel opens.
				case 6:
					sendToPage(1, 8, null);
					switchLauncherPage(4);

					break;
				case 8:
					sendToPage(1, 24, null);
					break;
				case 23:
					String keyword = "";
					String singer = "";
					String song = "";
					String style = "";
					String toptype = "";
					String key = "";
					String instrument = "";
					String scene = "";
					String language = "";
					String mood = "";
					if (!obj.isNull("song")) song = obj.getString("song");
					if (!obj.isNull("singer")) singer = obj.getString("singer");
					if (!obj.isNull("keyword")) keyword = obj.getString("keyword");
					if (!obj.isNull("style")) style = obj.getString("style");
					if (!obj.isNull("instrument")) instrument = obj.getString("instrument");
					if (!obj.isNull("scene")) scene = obj.getString("scene");
					if (!obj.isNull("language")) language = obj.getString("language");
					if (!obj.isNull("mood")) mood = obj.getString("mood");
					if (!obj.isNull("toptype")) toptype = obj.getString("toptype");
					if (!obj.isNull("key")) key = obj.getString("key");

					// Song search: missing fields stay empty, and an empty song takes the keyword.
					if (TextUtils.isEmpty(song)) {
						song = keyword;
					}
					// A non-negative position means a local match; local matches go to 10017 with
					// code 43, others to 10016 with code 35.
					int searchLocalMusicListPosition = MusicConfigs.getSearchLocalMusicListPosition(song,singer,this);

					MusicBean musicbean=new MusicBean();
					musicbean.setSinger(singer);
					musicbean.setSong(song);
					musicbean.setKeyword(keyword);
					musicbean.setSongIndex(searchLocalMusicListPosition);
					musicbean.setInstrument(instrument);
					musicbean.setKey(key);
					musicbean.setToptype(toptype);
					musicbean.setStyle(style);
					musicbean.setLanguage(language);
					musicbean.setMood(mood);
					musicbean.setScene(scene);
				if(getCurrentPageIndex() == 10017){
					toMusicPage(searchLocalMusicListPosition,musicbean);
				}else if(getCurrentPageIndex() == 10016){
					toMusicPage(searchLocalMusicListPosition,musicbean);
				}else{
					// With no source played yet and another app in front, PageChangedService
					// brings this app forward first.
					if(MusicConfigs.recordMusicPlay == 0){
						if (!WmAitalkManager.getInstance(this).checkCurrentActivity(getPackageName(), true)) {
							Intent intent = new Intent(this, PageChangedService.class);
							intent.putExtra("PAGE_POSITION", 11);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startService(intent);
						}
						if(searchLocalMusicListPosition>=0){
							if(getCurrentPageIndex() != 10017){
								showPage(1,10017, null,false, null, null);
							}

							sendToPage(10017,43, musicbean);
						}else{
							if(getCurrentPageIndex() != 10016){
								showPage(1,10016, null,false, null, null);
							}
							sendToPage(10016, 35, musicbean);
						}
						}else{
							toMusicPage(searchLocalMusicListPosition,musicbean);
						}
				}
					// The car is told channel 4 after any song search.
					WLMuManager.getInstance(this).sendData(JsonStringUtils.onMuChannel(4));
					break;
				// Track steps go through handler messages 11 and 10 after 300 ms rather than
				// straight to the page.
				case 26:
				handler.sendEmptyMessageDelayed(11, 300);
				break;
			case 27:
				handler.sendEmptyMessageDelayed(10, 300);
				break;
				case 41:
					sendToPage(1, 44, null);
					break;
				case 49:
				case 77:
					handler.sendEmptyMessageDelayed(9, 300);
					break;
				case 52:
					sendToPage(1, 26, null);
					break;
				case 53:
					sendToPage(1, 27, null);
					break;
				case 54:
					sendToPage(1, 28, null);
					break;
				// Leaves a music page for page 1, and sends code 30 after 300 ms when a source has
				// been played before.
				case 76:
				case 2031:
					if (getCurrentPagePosition() == 10017
							|| getCurrentPagePosition() == 10016
							|| getCurrentPagePosition() == 10018) {
						showJumpFirstPage(getCurrentPagePosition(), 1,null);
					}
					if (MusicConfigs.recordMusicPlay != 0) {
						handler.sendEmptyMessageDelayed(9, 300);
					}
					break;
				case 132:
					sendToPage(1, 31, null);
					break;

				default:
					break;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if ("cancelMute".equalsIgnoreCase(method)
				&& !Configs.isOnExitAudio) {

			// Unmutes only when the app is not in its exit-audio state.
			sendToPage(1, 118, null);
			OutCallNaviManager.naviSoundEnable(true);
		} else if ("startMute".equalsIgnoreCase(method)) {
			// Stores in QPlayUtil.isBeforePlaying whether local, QPlay or XiMa audio was playing
			// at the moment of muting.
			QPlayUtil.isBeforePlaying = AudioTrackBase.instance(this)
					.isPlaying()
					|| (qPlaySerice != null && qPlaySerice.getPlayState() == PlaybackState.STATE_PLAYING)
					|| XiMaPlayer.getInstance(this).isPlaying();

			OutCallNaviManager.naviSoundEnable(false);
				sendToPage(1, 117, null);

		}else if("callRINGING".equalsIgnoreCase(method)){
			// Phone module time is counted only when the phone page (3) is not current; idle also
			// clears the phone process flag.
			if(3 != getCurrentPagePosition())StatisticsManager.onEvent_ModuleTime(this, "Module_Phone_Time", true, System.currentTimeMillis());
		}else if("callIDLE".equalsIgnoreCase(method)){
			StatisticsConstants.ModuleType_Phone_Process = false;
			if(3 != getCurrentPagePosition())StatisticsManager.onEvent_ModuleTime(this, "Module_Phone_Time", false, System.currentTimeMillis());

		}
	}

	private void toMusicPage(int searchLocalMusicListPosition, MusicBean musicbean) {
		// A current local page or a last source of 2 or 3 prefers the local page for a match;
		// otherwise every search goes to 10016.
		if(getCurrentPageIndex() == 10017||MusicConfigs.recordMusicPlay == 2||getCurrentPageIndex() == 10018||MusicConfigs.recordMusicPlay == 3){
			if(searchLocalMusicListPosition>=0){
				showPage(1,10017, null,false, null, null);
				sendToPage(10017,43, musicbean);
			}else{
				if(getCurrentPageIndex() != 10016){
					showPage(1,10016, null,true, null, null);
				}
				sendToPage(10016, 35, musicbean);
			}
		}else{
			// The online page opens only when it is not current, then receives the search.
			if(getCurrentPageIndex() != 10016){
				showPage(1,10016, null,true, null, null);
			}
			sendToPage(10016, 35, musicbean);
		}
	}


	/**
	 * @return true为onPause状态
	 */
	public  boolean getAppIsPause() {
		return isPause;
	}
	/**
	 * APP前台
	 * @return
	 */
	public  boolean isAppLifForeground() {
		return mAppLifeForeground;
	}
	/**
	 * 车机前台
	 * @return
	 */
	public  boolean isCarLifeForeground() {
		return mCarLifeForeground;
	}
	/**
	 * 设置当前activity是否为Pause状态
	 */
	public void setAppIsPause(boolean state) {
		isPause=state;
	}

	/**
	 * 判断Activity 是否已销毁
	 */
	public boolean getAppIsDestroy() {
		// Returns Activity.isDestroyed, which needs API 17.
		return isDestroyed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Landscape only: page 3 gets 400 after 200 ms when current, and dialogs re-layout.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (getCurrentPagePosition() == 3) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						sendToPage(3, 400, null);
					}
				}, 200);
			}
			PopDialogManager.getInstance(this).updateDialog();
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 适配手机
	 */
	public  void adapterMobilePhone(int btn) {
		// Models in the adapter list start components through WLMuManager.adbStartApp: the voice
		// app for 7 and 138, or the launcher with PAGE_POSITION. Other models use
		// PageChangedService with the same extra.
		if(Configs.isAdapterPhone(Build.MODEL)){
			System.out.println("66666666666333333333btn == "+btn);
			AppUtils.writeTxtToFile("====adapterMobilePhone==111111111111111:::"+btn);
			LogManager.d("message","adapterphone");
			if (btn == 7
					|| btn == 138) {
			    // 启动语义
				WLMuManager.getInstance(this).adbStartApp("-n com.wedrive.welink.aitalk/com.ellaza.wedrive.aitalk.MainActivity");

			}else{
				WLMuManager.getInstance(this).adbStartApp("-n com.fgfda.android.launcher/com.ellaza.wedrive.launcher.MainActivity --ei PAGE_POSITION "+btn);

			}
		}else{
			LogManager.d("message","adapterelse");
			AppUtils.writeTxtToFile("====adapterMobilePhone==else:::::"+btn);
			Intent it = new Intent(this, PageChangedService.class);
			it.putExtra("PAGE_POSITION", btn);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startService(it);
		}
	}

	@Override
	public boolean isBackgroundLocation(){
		return true;
	}
    /**
     * 拍照录像回调
     * @param isRecord
     */
	@Override
	public void onVideoRecord(boolean isRecord) {
		// Any record event sends code 10021 to page 10016.
		sendToPage(10016, 10021, null);
	}


    /**
     * Static helper; writes logcat output to a file in the Testlog directory of external storage.
     */
    public static void initLogs(){
        String dir = Environment.getExternalStorageDirectory().getPath() + "/Testlog/";
        try
        {
            File folder = new File(dir);
            if(!folder.exists())
                folder.mkdir();
            Time t = new Time();
            t.setToNow();
            // File name is year_month_day_hour h minute m second s, with month made 1-based.
            String dateString = t.year + "_" + (t.month + 1) + "_" + t.monthDay + "_" + t.hour + "h" + t.minute + "m" + t.second +"s";
            String cmd = "logcat -v long -f " + dir + dateString + ".txt";
            // Starts logcat as a separate process and does not wait for it.
            Runtime.getRuntime().exec(cmd);
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public void closeMusicDialog() {
		// Closes QPlayUtil's music dialog through back when it is showing.
		if(QPlayUtil.musicDialog != null && QPlayUtil.musicDialog.isShowing()){
			QPlayUtil.musicDialog.back();
		}
	}

	@Override
	public void onReceiveRecordDataChanncel(byte[] data) {
		if(onAwakeListener !=null){
			onAwakeListener.onReceiveAwakeChange(data);
		}

		if(onRecordListener !=null){
			onRecordListener.onReceiveRecordChange(data);
		}

		if(onWXRecordListener !=null){
			onWXRecordListener.onReceiveRecordChange(data);
		}
	}

	/**
	 *播放数据回调
	 * @param bs
	 */
	@Override
	public void onStopPlayVoice(byte[] bs) {
		// Empty or null buffers are not parsed.
		if(bs!=null&&bs.length>0){
			AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER.parsePcmPlayCallback(bs);
		}
	}

	public void setAwakeListener(OnAwakeListener onAwakeListener) {
		this.onAwakeListener = onAwakeListener;
	}

	public void setRecordListener(OnRecordListener onRecordListener){
		this.onRecordListener = onRecordListener;
	}
	public void setWXRecordListener(OnRecordListener onRecordListener) {
		this.onWXRecordListener = onRecordListener;
	}
	public void setContinuteNav(final Context context, final Poi poi){
		// OK navigates to the saved destination; cancel drops it from history. Dialog 45 is then
		// queued.
		PopDialogManager.getInstance(context).setNavDialogDialogListener(new OnDialogListener() {
			@Override
			public void onOk() {
				OutCallNaviManager.goNaviByPoi(context,poi,1);
			}

			@Override
			public void onCancel() {
				OutCallNaviManager.cancleLastHistoryDes();
			}
		}, null);
		PopDialogManager.getInstance(context).addDialogID(45);
	}
    /**
     * 绑定QPlay播放Service
     */
    private void bindQPlayService() {
        // The companion service starts before the bind, and BIND_AUTO_CREATE creates QPlayService
        // if it is not running.
        KillQPlayServiceNotificationIntent = new Intent(this,
                KillQPlayServiceNotification.class);
        startService(KillQPlayServiceNotificationIntent);
        Intent intent = new Intent(this, QPlayService.class);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Forwarders to QPlayService; those returning booleans give false and getPlayState gives -1
     * until the service connects.
     */
    public boolean playPre() {
        return qPlaySerice == null ? false : qPlaySerice
                .playPre();
    }

    public boolean playNext() {
        return qPlaySerice == null ? false : qPlaySerice
                .playNext();
    }

    public void play(int position) {
        if (qPlaySerice != null) {
            qPlaySerice.play(position);
        }
    }

    public void setPlayExitFlagState(boolean playexitflagstate) {
        if (qPlaySerice != null) {
            qPlaySerice.setPlayExitFlagState(playexitflagstate);
        }
    }

    public boolean getPlayExitFlagState(){
        return qPlaySerice.getPlayExitFlagState();
    }

    public int getPlayPosition() {
        return qPlaySerice.GetPlayPosition();
    }

    public int getPlayState() {
        return qPlaySerice != null ? qPlaySerice
                .GetPlayState() : -1;
    }

    public void setOnProgressListener(
            MusicHelper.OnProgressListener onProgressListener) {
        if (qPlaySerice != null) {
            qPlaySerice
                    .setOnProgressListener(onProgressListener);

        }
    }

    public void exitPlay() {
        if (qPlaySerice != null) {
            qPlaySerice.ExitPlay();
        }
    }

    public void pause() {
        if (qPlaySerice != null){
            qPlaySerice.Pause();
        }
    }

    public void play() {
        if (qPlaySerice != null) {
            qPlaySerice.Play();
        }
    }

    /**
     * Needs the service's state to be STATE_PLAYING and its isPlaying flag to be true at once.
     */
    public boolean isPlaying() {
        return qPlaySerice == null ? false : qPlaySerice
                .getPlayState() == PlaybackState.STATE_PLAYING ? (qPlaySerice
                .isPlaying() ? true : false) : false;
    }

    public void setLyricList(HashMap<String, String> parser) {
        if (qPlaySerice != null) {
            qPlaySerice.setLyricList(parser);

        }
    }

    public void stop() {
        if (qPlaySerice != null) {
            qPlaySerice.Stop();
        }
    }

    public void setHandler(Handler hd) {
        if (qPlaySerice != null) {
            qPlaySerice.setHandler(hd);
        }
    }

    public int getTotalTimes() {
        return qPlaySerice.GetTotalTimes();
    }

    public void startPaly() {
        if (qPlaySerice != null) {
            qPlaySerice.StartPaly();
        }
    }

	/**
	 * 移除引导
	 */
	public void removeGuideImage() {
		// Acts only while the guide is flagged: the current guide view is removed, the flag
		// cleared and dialogs refreshed after 500 ms.
		try {
			if (Configs.isShowGuide) {
				if (frameLayout != null && guideImage != null) {
					frameLayout.removeView(guideImage);
				}
				Configs.isShowGuide = false;
				handler.sendEmptyMessageDelayed(110, 500);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
//开机引导
	private void addGuideImage(int layoutResId, final int id) {
		// Inflates one guide layout full size into frameLayout; a layout id of 0 or a missing
		// frame does nothing.
		if (frameLayout != null&&layoutResId!=0) {
			guideImage = View.inflate(this, layoutResId, null);
			FrameLayout.LayoutParams frame = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			guideImage.setLayoutParams(frame);
			if(!Configs.isShowGuide){
				Configs.isShowGuide = true;

			}
			// Index 1 is customized per channel: 21M and base show the voice hint row and the same
			// logo, and only base shows the wake text. Index 2 switches the rescue parts.
			switch (id) {
				case 1:
					if(ReleaseChannel.isBaseChannel()||ReleaseChannel.is21MChannel()){
						final ImageView iv = (ImageView) guideImage.findViewById(R.id.iv_logo_hint);
						if(ReleaseChannel.is21MChannel()){
							View voiceHint = guideImage.findViewById(R.id.ll_voice_hint);
							voiceHint.setVisibility(View.VISIBLE);
							View tv_voice = guideImage.findViewById(R.id.tv_voice_wake);
							tv_voice.setVisibility(View.GONE);
							iv.setImageResource(R.drawable.mb_ic_huishouye);
						}else if(ReleaseChannel.isBaseChannel()) {
							View voiceHint = guideImage.findViewById(R.id.ll_voice_hint);
							voiceHint.setVisibility(View.VISIBLE);
							View tv_voice = guideImage.findViewById(R.id.tv_voice_wake);
							tv_voice.setVisibility(View.VISIBLE);
							iv.setImageResource(R.drawable.mb_ic_huishouye);
						}
					}
					break;
				case 2:
					guidShowWhich(GlobalConfig.isRescueSupport());
					break;
				default:
					break;
			}

			guideImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// On base and 21M channels, clicks on guides 1 and 2 send code 229 with the
					// index to page 1.
					if(ReleaseChannel.isBaseChannel()||ReleaseChannel.is21MChannel()){
							if (id == 1) {
								sendToPage(1, 229,id);
							} else if (id == 2) {
								sendToPage(1, 229,id);
							}
					}
						if(frameLayout!=null){
							frameLayout.removeView(guideImage);
						}
					// 还有下一张引导图则继续显示，否则结束引导
					if(guideResourceIdArr!=null&&guideResourceIdArr.length>(id+1)){
						// A click removes this guide and shows the next index: three layouts go 0
						// → 1 → 2 → done, and AP31 without full screen ends after one click.
						addGuideImage(guideResourceIdArr[id + 1], id + 1);
					}else{
						Configs.isShowGuide = false;
						// The last click records the guide as seen so showGuideImage never shows
						// it again, then refreshes dialogs and actions.
						MyPreferenceManager.getInstance(MainActivity.this).commitBoolean("SharedPreMask", true);
						PopDialogManager.getInstance(MainActivity.this).refreshDialog();
						setActionDialogAndIcon();
						handler.sendEmptyMessageDelayed(110, 200);
					}


				}
			});
			frameLayout.addView(guideImage);
			// Keeps the permission tips above the new guide.
			PermissionLimitViewManager.getInstance(this).bringToFornt();
		}
	}


    public void setMainPageCurrentItem(int position) {
        // showGuideImage shows the guide only when this is 0.
        this.mainPageCurrentItem = position;
    }

    private void guidShowWhich(boolean visibleRescue) {
        // With rescue support, the rescue parts show and the alternate part and placeholder hide;
        // without it, the reverse.
        guideImage.findViewById(R.id.guid_second_part_1).setVisibility(visibleRescue ? View.VISIBLE : View.GONE);
        guideImage.findViewById(R.id.guid_third_part_1).setVisibility(visibleRescue ? View.VISIBLE : View.GONE);

        guideImage.findViewById(R.id.guid_second_part_2).setVisibility(visibleRescue ? View.GONE : View.VISIBLE);
        guideImage.findViewById(R.id.guid_part_placeholder1).setVisibility(!visibleRescue ? View.VISIBLE : View.GONE);
    }

    public void showGuideImage() {
        // Shown once per install (SharedPreMask), only on page 1 at item 0, and only when the
        // container is a FrameLayout.
        boolean guideShown = MyPreferenceManager.getInstance(this).getBoolean("SharedPreMask", false);

        if (guideShown || getCurrentPagePosition() != 1 || mainPageCurrentItem != 0) {
            return;
        }
        View viewParent = findViewById(R.id.main_container);
        if (viewParent == null) {
            return;
        }
        // Base and 21M use three layouts, AP31 one or two depending on full-screen support; other
        // channels leave the array as it was.
        if (ReleaseChannel.isBaseChannel() || ReleaseChannel.is21MChannel()) {
            guideResourceIdArr =
                    new int[]{R.layout.layout_guide_mask_one, R.layout.layout_guide_mask_two, R.layout.layout_guide_mask_three};
        } else if (ReleaseChannel.isAp31Channel()) {
            if (GlobalConfig.isFullScreenSupport()) {
                guideResourceIdArr = new int[]{R.layout.layout_guide_mask_ap31, R.layout.layout_guide_mask_ap31_two};
            } else {
                guideResourceIdArr = new int[]{R.layout.layout_guide_mask_ap31};
            }
        }
        //开启全面屏
        setSystemUiVisibility(230);
        // System bars are hidden before the type check, so they stay hidden even when no guide is
        // added.
        if (viewParent instanceof FrameLayout) {
            frameLayout = (FrameLayout) viewParent;
            if (guideResourceIdArr == null || guideResourceIdArr.length < 1) {
                return;
            }
            addGuideImage(guideResourceIdArr[0], 0);
        }

    }


    /**
     * 隐藏和 显示虚拟键
     */
    public void setSystemUiVisibility(int VisibilityState) {
        // 230 hides the navigation and status bars, sticky from API 19 on; 231 shows them. API
        // 12–18 uses the older flags, and API 11 and below are left untouched.
        int uiFlags = 3;
        /**4.4之前的方式 */
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            View v = this.getWindow().getDecorView();
            if (VisibilityState == 231) {

                v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            } else if (VisibilityState == 230) {
                v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
            /**4.4以后方式 实现沉浸式状态栏的效果的 */
        } else if (Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            if (VisibilityState == 231) {
                uiFlags = View.SYSTEM_UI_FLAG_VISIBLE;
            } else if (VisibilityState == 230) {
                uiFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            }
            decorView.setSystemUiVisibility(uiFlags);
        }
    }

    public void setActionDialogAndIcon() {
        // Online and with no guide, page 1 gets code 51 when either relatedActivity flag is set.
        if (checkNetworkState()) {
            if (!Configs.isShowGuide) {
                if (MainApplication.notRelatedActivity) {
                    sendToPage(1, 51, null);

                } else if (MainApplication.relatedActivity) {
                    sendToPage(1, 51, null);

                }
            }
        }
    }

    private void jumpPage(int Keycode) {

        // Car keys: 29 toggles voice, 30 opens 20001 or leaves navigation, 32 opens page 4 or
        // returns home, 33 opens page 4 and toggles disturb mode.
        switch (Keycode) {
            //语音键
            case 29:
                if (!Configs.isShowAitalkView && !Configs.isShowGuide) {
                    WmAitalkManager.getInstance(this).startAitalkService();
                } else {
                    WmAitalkManager.getInstance(this).dismiss();

                }
                break;
            //导航键
            case 30:
                if (20001 != getCurrentPagePosition()) {
                    showPage(-1, 20001, null, true, null, null);
                    WLMuManager.getInstance(this).sendData(JsonStringUtils.onMuChannel(0x2));
                } else {
                    OutCallNaviManager.exitNavi();
                }
                break;
            //app栏
            case 32:
                if (4 != getCurrentPagePosition()) {
                    showPage(-1, 4, null, true, null, null);
                    WLMuManager.getInstance(this).sendData(JsonStringUtils.onMuChannel(0x5));

                } else {
                    showJumpFirstPage(getMainPosition(), 1, null, null, null);
                }
                break;

            // Unlike 32, key 33 never goes home; it only flips isOpenButton.
            case 33:
                if (4 != getCurrentPagePosition()) {
                    showPage(-1, 4, null, true, null, null);
                    WLMuManager.getInstance(this).sendData(JsonStringUtils.onMuChannel(0x5));

                }
                if (isOpenButton) {
                    isOpenButton = false;
                    OutRecordingManager.messageDisturb(this, true);
                } else {
                    isOpenButton = true;
                    OutRecordingManager.messageDisturb(this, false);
                }
                break;
        }
    }

    public void onClick_View_OnClick_Event(Context mContext, String mTitle) {
        // Sends the title under the key News_OnClick.
        HashMap<String, String> extra = new HashMap<>();
        extra.put("News_OnClick", mTitle);
        MapbarMobStat.onEventKv(mContext, "A_Event_OnClick", extra);
    }


    private void getTextSize() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);

        // 120 or less → 12, 121–159 → 14, exactly 160 → 23, 161–239 → 16, 240 and above → 18.
        int DENSITY_DPI = metric.densityDpi;
        if (DENSITY_DPI <= 120) { //120dpi (LDPI )
            TEXT_SIZE = 12;
        } else if (DENSITY_DPI > 120 && DENSITY_DPI < 160) {
            TEXT_SIZE = 14;
        } else if (DENSITY_DPI > 160 && DENSITY_DPI < 240) {
            TEXT_SIZE = 16;
        } else if (DENSITY_DPI == 160) {// 160dpi (MDPI)
            TEXT_SIZE = 23;
        } else {//其他
            TEXT_SIZE = 18;
        }
    }

    private void sendScreenLayoutWH(int w, int h) {
        // "command" is first put as a string and then replaced by the object. extData is filled
        // after being added, which works because JSONObject keeps the reference.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject command = new JSONObject();
            JSONObject extData = new JSONObject();

            jsonObject.put("command", "WeLink");
            jsonObject.put("platform", "android");
            jsonObject.put("version", 0);
            jsonObject.put("moduleName", "WeLink");

            command.put("method", "onScreenChange");


            command.put("extData", extData);

            extData.put("width", w);
            extData.put("height", h);

            jsonObject.put("command", command);
            WLMuManager.getInstance(this).sendData(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public VideoRecord getVideoRecord() {
        // Returns the field in every case, null before onCreate.
        if (mVideoRecord != null)
            return mVideoRecord;
        return null;
    }

    private boolean getIsScreenOff() {
        // A restricted keyguard counts as off; otherwise a screen that is not on does. Any error
        // gives false.
        boolean flag = false;
        try {
            KeyguardManager mKeyguardManager = ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE));
            flag = mKeyguardManager.inKeyguardRestrictedInputMode();   //判断是否为锁屏
            AppUtils.writeTxtToFile("flag=====================" + flag + ",,,,,,,===" + MyPreferenceManager.getInstance(this).getBoolean("isShutDown", false));
            if (!flag) {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                if (!pm.isScreenOn()) {
                    flag = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }

        return flag;


    }


    /**
     * Static access to the attached activity; see INSTANCE.
     */
    public static MainActivity getInstance() {
        return INSTANCE;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set before onCreate, so other classes can reach the activity during its own setup.
        INSTANCE = this;
    }

    public void saveLimitCityInfo(LimitCityInfo limitCityInfo, long updateTime) {
        // Stores the list as JSON in files/limitCity with the given update time, which
        // inupdateperiod reads back.
        File file = new File(getFilesDir(), "limitCity");
        limitCityInfo.setUpdatetime(updateTime);
        newsTool.toFile(new Gson().toJson(limitCityInfo), file);
    }

    //原来缓存的是否在更新周期内
    private boolean inupdateperiod() {
        // Fresh means younger than newsTool.UPDATE_PERIOD days, with a day counted as 86,400,000
        // ms. A fresh cache is resolved right here, as a side effect. A missing, empty, unparsable
        // or old cache returns false.
        boolean inPeriod = false;
        long nowtime = System.currentTimeMillis();
        File file = new File(getFilesDir(), "limitCity");
        String filecontent = newsTool.toString(file);
        System.out.println("====inupdateperiod====111111111111:::" + filecontent);
        if (filecontent == null || filecontent.equals("")) {
            return false;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(filecontent);
                long updateTime = jsonObject.getLong("updatetime");
                if ((nowtime - updateTime) < (newsTool.UPDATE_PERIOD * 24 * 60 * 60 * 1000)) {
                    resolveLimitCityData(filecontent);
                    inPeriod = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return inPeriod;
    }

    //解析缓存的限行城市数据
    private void resolveLimitCityData(String filecontent) {
        // Without a cityName nothing happens.
        if (TextUtils.isEmpty(cityName)) {
            return;
        }
        boolean isLimit = false;
        limitCityInfo = new Gson().fromJson(filecontent, LimitCityInfo.class);
        List<LimitCityInfo.DataBean> data = limitCityInfo.getData();
        // Finds cityName in the list and keeps its cityCode; a city not in the list speaks the
        // weather alone.
        for (int i = 0; i < data.size(); i++) {
            isLimit = data.get(i).getCityName().equals(cityName);
            if (isLimit) {
                cityCode = data.get(i).getCityCode();
                break;
            }
        }
        if (!isLimit) {
            playWeatherStr();
            return;
        }

        // A restricted city needs a logged-in user (id and token in the properties file); without
        // one the car-limit dialog shows.
        String user = PropertiesUtil.getProperties(this, "WeDrive_Login_User_ID");
        String token = PropertiesUtil.getProperties(this, "WeDrive_Login_Token");
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(user)) {
            showCarLimitDialog();
            return;
        }

        // The user's cars are fetched as request 21, which onProviderListener handles.
        SearchProvider searchProvider = new SearchProvider(MainActivity.this);
        searchProvider.getUserDetail(token, "welink");
        searchProvider.setOnProviderListener(onProviderListener);
    }

    //播放语音天气
    private void playWeatherStr() {
        // Picks the new or the older weather text; nothing is spoken until a result exists.
        if (GlobalConfig.isNewWeatherSupport()) {
            if (weatherBean != null) {
                VoiceBroadcast.getInstance(this).addWeather(WeatherData.montageTTSStr(weatherBean), true);
            }
        } else {
            if (wi != null) {
                VoiceBroadcast.getInstance(this).addWeather(WeatherManager.getInstance(this).montageTTSStr(wi)
                        , true);
            }
        }
    }

    private void showCarLimitDialog() {
        playWeatherStr();
        // The dialog shows until the user presses OK once (car_limit becomes false); cancel opens
        // page 10013.
        Boolean showCarLimit = MyPreferenceManager.getInstance(this).getBoolean("car_limit", true);
        if (showCarLimit) {
            PopDialogManager.getInstance(this).setNavDialogDialogListener(new OnDialogListener() {

                @Override
                public void onCancel() {
                    showPage(10013);

                }

                @Override
                public void onOk() {

                    MyPreferenceManager.getInstance(MainActivity.this).commitBoolean("car_limit", false);
                }
            }, null);
            PopDialogManager.getInstance(this).addDialogID(61);
        }
    }


    /**
     * Wraps dispatch with mHuEvent set, so the connected-mode checks let the event through. It
     * always returns true and clears the flag afterwards, even if onHuAppFront had set it.
     */
    public boolean dispatchTouchEventFromHu(MotionEvent ev) {
        mHuEvent = true;
        dispatchTouchEvent(ev);
        mHuEvent = false;
        return true;
    }

    /**
     * Same wrapping for keys.
     */
    public boolean dispatchKeyEventFromHu(KeyEvent event) {
        mHuEvent = true;
        dispatchKeyEvent(event);
        mHuEvent = false;
        return true;
    }


    /**
     * Only 100 (→ 2) and 10007–10009 (→ 6) have a tab; all others give -1, which means nothing is
     * sent.
     */
    private int getCurrPageTabIndex(int currentPagePosition) {
        int index = -1;
        switch (currentPagePosition) {
            case 100:
                index = 2;
                break;
            case 10007:
            case 10008:
            case 10009:
                index = 6;
                break;
        }
        return index;


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        //交给XPermissionManager处理权限结果
        XPermissionManager.getInstance(this)
                .onRequestPermissionsResult(requestCode, permissions, grantResults);
        // XPermissionManager gets the results first, so its listener callbacks run before the base
        // class sees them.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void setAwakeConnet() {
        // A shown voice view is dismissed; otherwise wake-up starts when the head unit supports
        // recording.
        if (Configs.isShowAitalkView) {
            SoundRecordManager.getSoundRecordManager().dismiss();
        } else if (WLMuManager.getInstance(this).isHuSupportRecording()) {
            SoundRecordManager.getSoundRecordManager().awakeUp();
        }
    }


    public boolean isLifForeground() {
        // In the background, true only when the screen is off and a car is connected.
        if (mAppLifeForeground) {
            return true;
        } else {
            if (!Configs.isScreenOff) {
                return false;
            } else {
                return Configs.isConnectCar;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The result goes to VideoRecord's screen capture and then to VideoRecord itself.
        super.onActivityResult(requestCode, resultCode, data);
        if (mVideoRecord != null && mVideoRecord.getWlScreen() != null) {
            mVideoRecord.getWlScreen().onActivityResult(requestCode, resultCode, data);
        }
        if (mVideoRecord != null) {
            mVideoRecord.activityResult(requestCode, resultCode);
        }
    }

    private void showToast(String text) {
        // AOAToast shown for 2000 ms.
        AOAToast.makeText(this, text,
                2000).show();
    }


    public interface NavOkClickListener {
        void okToNav();
    }
}
