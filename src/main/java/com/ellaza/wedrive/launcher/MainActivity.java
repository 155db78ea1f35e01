package com.ellaza.wedrive.launcher;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.widget.FrameLayout;
import com.ellaza.android.control.AppActivity;
import com.ellaza.android.model.OnProviderListener;
import com.ellaza.scale.ScaleButton;
import com.ellaza.wedrive.launcher.control.MainController;
import com.ellaza.wedrive.launcher.manager.CarUpdateManager;
import com.ellaza.wedrive.launcher.manager.phone.BtPhoneManager;
import com.ellaza.wedrive.launcher.model.LimitCityInfo;
import com.ellaza.wedrive.launcher.model.WeatherInfo;
import com.ellaza.wedrive.launcher.provider.TodayLimtNumProvider;
import com.ellaza.wedrive.launcher.receive.CommandReceive;
import com.ellaza.wedrive.launcher.receive.WifiStateChangedReceiver;
import com.ellaza.wedrive.launcher.recorder.models.operation.CaptureListener;
import com.ellaza.wedrive.launcher.service.QPlayService;
import com.ellaza.wedrive.launcher.videorecord.VideoRecord;
import com.ellaza.wedrive.launcher.view.aitalkpage.service.OnAwakeListener;
import com.ellaza.wedrive.launcher.view.aitalkpage.service.OnRecordListener;
import com.ellaza.wedrive.launcher.view.weather.models.bean.WeatherBean;
import com.wedrive.android.welink.bluetooth.v2.BluetoothManager;
import com.wedrive.android.welink.bluetooth.v2.WLBluetoothMuListener;
import com.wedrive.android.welink.muapi.WLMuHelperListener;

/**
 * This silences API-level lint checks for the whole class, so calls above the minimum SDK need
 * their own version checks.
 */
@SuppressLint("NewApi")
public class MainActivity extends AppActivity implements WLMuHelperListener, MainApplication.OnActivityListener, VideoRecord.VideoRecordListener {
    /**
     * Static, so it outlives any one activity instance. It starts null, so readers must allow for
     * null.
     */
    private static MainActivity INSTANCE = null;

    View m_main_container;
    private FrameLayout frameLayout;
    private int systemLockScreenTime = 0; // lock screen time
    public int systemBrightness;
    private int index;
    private boolean isControlBright;


    private boolean isAwakeup = false;  //is awake up start
    public CommandReceive mCommandReceive;
    private static final int MESSAGE_AUTO_LOGOUT = 109;
    public int currBtn = 0;
    private WifiStateChangedReceiver wifiStateChangedReceiver;
    public boolean isFinishActivity = false;

    private FrameLayout main_container;//the main view
    public View mRLKeyboard;          //the view of keyboard
    public MainController mMainController;

    private boolean isPause = false; //if activity is pause
    public boolean mAppLifeForeground = false;

    /**
     * Starts true while the app foreground flag starts false.
     */
    private boolean mCarLifeForeground = true;

    //request permission
    private boolean isShowPermissionDialog = false;
    /**
     * Starts true, unlike the other permission flags.
     */
    private boolean isApplyPermission = true;
    private boolean isShowMustPermissionDialog = false;

    private LimitCityInfo limitCityInfo;
    private WeatherInfo wi;
    private int[] guideResourceIdArr;
    private ScaleButton is_limit;// 显示限行数字

    private boolean locationMobStat = true;
    private boolean locationFirst = true;

    private TodayLimtNumProvider todayLimtNumProvider;
    private String cityName = null;
    private String cityNameTemp = null;
    private WeatherBean.DataBean weatherBean;

    private boolean iswaiteUpWeather = false;
    /**
     * Blank finals: every constructor must assign each one exactly once, or the class will not
     * compile.
     */
    private final int upWeatherDelayTime;
    private final int waiteGpsDataTime;
    /**
     * All coordinates start at 0.0 until a value is stored.
     */
    private double tmc_Longitude;
    private double tmc_Latitude;
    private double loc_Longitude, sogou_Longitude;
    private double loc_Latitude, sogou_Latitude;

    /**
     * Starts at 0 until a fetch time is stored.
     */
    private long getTMCTime;
    private final int TMCTimeInterval1;
    private final int TMCTimeInterval2;
    private final int TMCTimeInterval3;
    private boolean isHasGps;

    private boolean isMsgRePly;//短信回复是否成功

    private View guideImage;
    private int mainPageCurrentItem;//主页item序号



    //music pause(when operate qPlayService failed,is music play in fore.)
    private int musicPauseFrom;//暂停操作的来源
    /**
     * Not constants: these start at 0 until assigned, so until then all three compare equal to
     * each other and to musicPauseFrom.
     */
    private int QQ_MUSIC_PAUSE;
    private int LOCAL_MUSIC_PAUSE;
    private int XIMA_MUSIC_PAUSE;

    boolean isInitNewsTTS;//是否初始化过新闻TTS

    public boolean hasUpdateFunction;//是否有升级功能

    private boolean isOpenButton;

    private boolean hasRequestLocationPermission;

    /**Record button start time. */
    private long recordUserClickBegin;

    private final int ONKEYSTATEINFO_VOICE_START; /**< voice. */
    private final int ONKEYSTATEINFO_VOICE_END; /**< voice. */
    private final int ONKEYSTATEINFO_RECORDER_CAPTURE;/**< recorder capture. */
    private boolean isOnPower;/**< recorder power. */

    /**
     * The lint check for handlers that keep the activity reachable is silenced, so pending
     * messages need removing when the activity goes away.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler;
    private PowerManager.WakeLock wakeLock;
    private String packageName;

    public OnProviderListener weatherListener;

    public OnProviderListener todayLimtNumListener;


    private boolean isFinishInit;
    private boolean isCanExit;
    private WLBluetoothMuListener listener;



    ServiceConnection serviceConnection;


    private boolean mHuEvent;

    public int TEXT_SIZE;

    private OnProviderListener onProviderListener;

    private CaptureListener captureListener;

    /**
     * OkHttp runs enqueued callbacks off the main thread, so view updates from here must be posted
     * to the UI thread.
     */
    public okhttp3.Callback callback;
    private CarUpdateManager.TransDataToHuListener mTransDataToHuListener;
    private VideoRecord mVideoRecord;

    private boolean hasWeather;//是否获取过天气数据 为true 代表获取过天气数据
    private boolean hasUpdateWeather;//是否需要更新天气数据 为true 代表需要更新天气数据

    private Handler mhandler;
    private QPlayService qPlaySerice;
    private ContentObserver mBrightnessObserver;
    private ContentObserver mCallLogObserver;
    private Intent KillQPlayServiceNotificationIntent;


    private OnAwakeListener onAwakeListener;
    private OnRecordListener onRecordListener;
    private OnRecordListener onWXRecordListener;
    private long lastUpdateWeather;
    private String mLastCityLocation;
    private long updateWeatherTime;
    private String cityCode;
    private BluetoothManager mBluetoothManager;
    private BtPhoneManager btPhoneManager;
    private String uri;


}
