/*
 * Home page with two screens, of which only one is visible at a time. MainActivity pushes data
 * through onReceiveData. Each handler stores the latest value in a field and calls render, which
 * rebuilds every text from those fields, so language changes and reappearance redraw from one
 * place. The screen index together with the showing state sets Configs.isDrawTMC. Traffic images
 * download on OkHttp threads and are posted back to the main thread, where only the newest URL is
 * shown. Music codes go to the player named by MusicConfigs.recordMusicPlay.
 */
package com.ellaza.wedrive.launcher.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.mapdal.WorldManager;
import com.ellaza.wedrive.launcher.Configs;
import com.ellaza.wedrive.launcher.LogManager;
import com.ellaza.wedrive.launcher.MainActivity;
import com.ellaza.wedrive.launcher.manager.LocalMusicPlayer;
import com.ellaza.wedrive.launcher.manager.WeatherManager;
import com.ellaza.wedrive.launcher.manager.XiMaPlayer;
import com.ellaza.wedrive.launcher.model.WeatherInfo;
import com.ellaza.wedrive.launcher.view.weather.models.bean.WeatherBean;
import com.ellaza.wedrive.launcher.view.weather.models.dao.WeatherData;
import com.saic.android.launcher.R;
import com.wedrive.welink.music.MusicConfigs;
import com.wedrive.welink.music.local.AudioTrackBase;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 首页（位置 1）：两屏，0 为轻导航地图（显示当前位置），1 为路况看板（天气、今日限行、路况图）。
 * It shows what MainActivity sends to page 1: weather (code 1, states 217/218/219, 63 on a language
 * change), the limit number (2), the static traffic map URL (10, loaded with OkHttp), location fixes (47),
 * the driving limit (56) and screen switches (18). The music controls (22 next, 23 previous, 24 play,
 * 30 pause, 119 the car took the audio, 120 the car gave it back) go to the player of the source in use.
 * Other codes are for widgets this page does not have and are ignored.
 */
public class MapPage extends BasePage {

    private static final String TAG = "MapPage";

    /**
     * One OkHttpClient is shared by all instances and created lazily in httpClient().
     */
    private static OkHttpClient sHttpClient;

    private final Context mContext;
    private final ActivityInterface mAif;
    /**
     * Carries decoded traffic images from the OkHttp callback thread back to the main thread,
     * where views can be changed.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private final View mScreenNavi;
    private final View mScreenTraffic;
    private final TextView mTvLocation;
    private final TextView mTvWeather;
    private final TextView mTvLimit;
    private final ImageView mIvTraffic;
    private final TextView mTvDriveLimit;

    /** 当前屏：0 轻导航，1 路况看板 */
    private int mScreenIndex = 0;
    private boolean mShowing = false;
    private boolean mDestroyed = false;

    // 最近一次收到的内容，语言切换时重新显示
    private Object mWeather;
    /**
     * Starting at 218 makes the weather text read as loading until a state or a weather value
     * arrives.
     */
    private int mWeatherState = 218;
    private String mLimitNum;
    private Location mLocation;
    /** 车机占用音频时暂停的音源（见 playingSource），0 为没有 */
    private int mPausedByCar = 0;
    /** The traffic image URL being loaded or shown; an older answer is dropped. */
    private String mTrafficUrl;

    public MapPage(Context context, View view, ActivityInterface aif) {
        super(context, view, aif);
        mContext = context;
        mAif = aif;
        mScreenNavi = view.findViewById(R.id.map_screen_navi);
        mScreenTraffic = view.findViewById(R.id.map_screen_traffic);
        mTvLocation = (TextView) view.findViewById(R.id.tv_map_location);
        mTvWeather = (TextView) view.findViewById(R.id.tv_map_weather);
        mTvLimit = (TextView) view.findViewById(R.id.tv_map_limit);
        mIvTraffic = (ImageView) view.findViewById(R.id.iv_map_traffic);
        mTvDriveLimit = (TextView) view.findViewById(R.id.tv_map_drive_limit);
        // showScreen runs while mShowing is still false, so isDrawTMC starts false.
        showScreen();
        // No data has arrived yet, so every text gets its placeholder here.
        render();
    }

    /**
     * 初始化导航引擎：地图世界数据（区域查询前必须初始化）。
     */
    public static void initNivaEngine(Context context) {
        // init runs only while the world manager reports itself uninitialised. The log then shows
        // whether it is initialised.
        WorldManager worldManager = WorldManager.getInstance();
        if (!worldManager.isInited()) {
            worldManager.init();
        }
        LogManager.d(TAG, "initNivaEngine: world data inited = " + worldManager.isInited());
    }

    @Override
    public int getMyViewPosition() {
        // Position 1 is the home position that OutRecordingManager and MainActivity address.
        return 1;
    }

    /** 当前屏：0 轻导航，1 路况看板 */
    public int getScreenIndex() {
        return mScreenIndex;
    }

    /** 切换到第 whichScreen 屏（0 轻导航，1 路况看板），其他值忽略 */
    public void snapToScreen(int whichScreen) {
        // Only 0 and 1 exist. Any other value, for example 2 from a screen-switch message, leaves
        // the screen unchanged.
        if (whichScreen != 0 && whichScreen != 1) {
            return;
        }
        mScreenIndex = whichScreen;
        showScreen();
        // The activity's main pager is moved only while this page is showing. Otherwise only the
        // index is kept, and viewDidAppear applies it later.
        if (mShowing) {
            ((MainActivity) mAif).setMainPageCurrentItem(mScreenIndex);
        }
    }

    private void showScreen() {
        // Exactly one screen is visible at a time. GONE is used so the hidden screen takes no
        // layout space.
        mScreenNavi.setVisibility(mScreenIndex == 0 ? View.VISIBLE : View.GONE);
        mScreenTraffic.setVisibility(mScreenIndex == 1 ? View.VISIBLE : View.GONE);
        // The traffic map is requested (MainActivity.updateTMCByLocation) only while the board shows.
        Configs.isDrawTMC = mShowing && mScreenIndex == 1;
    }

    @Override
    public void viewWillAppear(int enterType) {
        super.viewWillAppear(enterType);
        // Redraws just before the page comes into view, picking up IS_LIMIT and any data that
        // changed while it was hidden.
        render();
    }

    @Override
    public void viewDidAppear(int enterType) {
        super.viewDidAppear(enterType);
        // mShowing is set before showScreen, so the traffic map is requested at once if the board
        // is the current screen.
        mShowing = true;
        showScreen();
        MainActivity activity = (MainActivity) mAif;
        // The channel for view position 1 is sent first, then the pager is moved to the remembered
        // screen.
        activity.sendMuChannelByViewPos(1);
        activity.setMainPageCurrentItem(mScreenIndex);
        // 首次使用的引导图（已显示时不重复添加）
        if (!Configs.isShowGuide) {
            activity.showGuideImage();
        }
    }

    @Override
    public void viewWillDisappear(int exitType) {
        super.viewWillDisappear(exitType);
        // Clearing mShowing and recomputing stops traffic map requests while the page is hidden.
        mShowing = false;
        showScreen();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume and onPause mirror viewDidAppear and viewWillDisappear for activity pauses,
        // toggling the same flag.
        mShowing = true;
        showScreen();
    }

    @Override
    public void onPause() {
        super.onPause();
        mShowing = false;
        showScreen();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both the mDestroyed flag and the cleared mTrafficUrl make a late image callback drop its
        // bitmap.
        mDestroyed = true;
        mShowing = false;
        mTrafficUrl = null;
        showScreen();
    }

    /** 左右键切换两屏 */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Only left and right are handled. Any other key returns false so other handlers can take
        // it.
        if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
            return false;
        }
        // Both the down and the up of left and right are consumed, but only the down switches
        // screens, so one press switches once.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            snapToScreen(keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? 0 : 1);
        }
        return true;
    }

    @Override
    public void onReceiveData(int position, int code, Object data) {
        super.onReceiveData(position, code, data);
        switch (code) {
            case 1: // 天气（WeatherInfo 或 WeatherBean.DataBean）
                // A null weather on code 1 is ignored and the last weather is kept, whereas code
                // 63 below redraws even with null.
                if (data != null) {
                    mWeather = data;
                    render();
                }
                break;
            case 63: // 语言切换：重新显示（data 为最近的天气，可能为 null）
                if (data != null) {
                    mWeather = data;
                }
                render();
                break;
            case 217: // 无定位信息
            case 218: // 正在获取天气
            case 219: // 获取天气失败
                // The state is stored and the weather cleared, so render falls back to the state
                // text. For example, 219 shows the failure text until new weather arrives.
                mWeatherState = code;
                mWeather = null;
                render();
                break;
            case 2: // 今日限行尾号
                // Any non-null value is shown through String.valueOf; for example, Integer 4
                // becomes "4". Null or empty falls back to the none text in render.
                mLimitNum = data == null ? null : String.valueOf(data);
                render();
                break;
            case 10: // 路况图地址
                // Non-string or empty data is ignored, and the previous image stays.
                if (data instanceof String && !TextUtils.isEmpty((String) data)) {
                    loadTrafficImage((String) data);
                }
                break;
            case 18: // 切屏
                // Only a boxed Integer is accepted here, and snapToScreen then rejects any value
                // other than 0 or 1.
                if (data instanceof Integer) {
                    snapToScreen((Integer) data);
                }
                break;
            case 47: // 位置更新
                if (data instanceof Location) {
                    mLocation = (Location) data;
                    render();
                }
                break;
            case 56: // 驾驶限制状态
                // Nothing is stored for this code, because render reads Configs.IS_LIMIT directly.
                render();
                break;
            case 22: // 下一曲
            case 23: // 上一曲
            case 24: // 播放
            case 30: // 暂停
                // The target is the last source started through OutRecordingManager, read from
                // MusicConfigs.recordMusicPlay.
                controlMusic(MusicConfigs.recordMusicPlay, code);
                break;
            case 119: // 车机占用音频：暂停正在播放的音乐，记下是哪个音源
                // The source is remembered so that 120 resumes only what 119 paused. If nothing is
                // playing, the value stays 0 and 120 does nothing.
                mPausedByCar = playingSource();
                if (mPausedByCar != 0) {
                    controlMusic(mPausedByCar, 30);
                }
                break;
            case 120: // 车机归还音频：只继续 119 暂停的音乐
                if (mPausedByCar != 0) {
                    // The field is reset after resuming, so a second 120 does not start playback
                    // again.
                    controlMusic(mPausedByCar, 24);
                    mPausedByCar = 0;
                }
                break;
            default:
                // 连接、引导等消息：本页没有对应控件
                break;
        }
    }

    /** 正在播放的音源：1 QQ 音乐（QPlay），2 本地音乐，3 喜马拉雅，0 没有 */
    private int playingSource() {
        // Sources are checked in the order QPlay, local, XiMa, and the first one that reports
        // playing wins.
        if (((MainActivity) mAif).isPlaying()) {
            return 1;
        } else if (LocalMusicPlayer.getInstance(mContext).isPlaying()) {
            return 2;
        } else if (XiMaPlayer.getInstance(mContext).isPlaying()) {
            return 3;
        }
        return 0;
    }

    /** 交给音源的播放器：22 下一曲，23 上一曲，24 播放，30 暂停；2 本地音乐，3 喜马拉雅，其他为 QQ 音乐 */
    private void controlMusic(int source, int code) {
        MainActivity activity = (MainActivity) mAif;
        if (source == 2) {
            // For local music, next and previous move the AudioTrackBase position by one. At
            // position 5, code 22 plays 6 and code 23 plays 4. Any code other than 24 pauses.
            AudioTrackBase player = AudioTrackBase.instance(mContext);
            if (code == 22 || code == 23) {
                player.playPosition(player.getPosition() + (code == 22 ? 1 : -1));
            } else {
                LocalMusicPlayer.getInstance(mContext).play(code == 24 ? LocalMusicPlayer.CMD_PLAY
                        : LocalMusicPlayer.CMD_PAUSE);
            }
        } else if (source == 3) {
            // The XiMa player handles only play and pause. Codes 22 and 23 do nothing for it.
            if (code == 24) {
                XiMaPlayer.getInstance(mContext).play();
            } else if (code == 30) {
                XiMaPlayer.getInstance(mContext).pause();
            }
        } else if (code == 22) {
            activity.playNext();
        } else if (code == 23) {
            activity.playPre();
        } else if (code == 24) {
            activity.play();
        } else {
            activity.pause();
        }
    }

    /** 按最近收到的内容刷新文字 */
    private void render() {
        // Latitude and longitude are placed into map_location_format. Before the first fix, the
        // locating text is shown.
        if (mLocation != null) {
            mTvLocation.setText(mContext.getString(R.string.map_location_format,
                    mLocation.getLatitude(), mLocation.getLongitude()));
        } else {
            mTvLocation.setText(R.string.map_locating);
        }

        // Weather text wins over the stored state. With no text, 217 shows no-location, 219 shows
        // failed, and anything else shows loading.
        String weather = weatherText(mWeather);
        if (!TextUtils.isEmpty(weather)) {
            mTvWeather.setText(weather);
        } else if (mWeatherState == 217) {
            mTvWeather.setText(R.string.map_weather_no_location);
        } else if (mWeatherState == 219) {
            mTvWeather.setText(R.string.map_weather_failed);
        } else {
            mTvWeather.setText(R.string.map_weather_loading);
        }

        // A null or empty limit number shows the none string inside the same format.
        mTvLimit.setText(mContext.getString(R.string.map_limit_format,
                TextUtils.isEmpty(mLimitNum) ? mContext.getString(R.string.map_limit_none) : mLimitNum));

        mTvDriveLimit.setVisibility(Configs.IS_LIMIT ? View.VISIBLE : View.GONE);
    }

    /** The weather sentence the weather modules build for speaking, or the bean's own text. */
    private String weatherText(Object weather) {
        if (weather == null) {
            return null;
        }
        String text = null;
        // For WeatherInfo, the spoken sentence is used, falling back to the location name. For a
        // DataBean, WeatherData's sentence is used. Any other type, or an empty result, ends as
        // String.valueOf of the object.
        if (weather instanceof WeatherInfo) {
            WeatherInfo info = (WeatherInfo) weather;
            text = WeatherManager.getInstance(mContext).montageTTSStr(info);
            if (TextUtils.isEmpty(text)) {
                text = info.getLocation();
            }
        } else if (weather instanceof WeatherBean.DataBean) {
            text = WeatherData.montageTTSStr((WeatherBean.DataBean) weather);
        }
        return TextUtils.isEmpty(text) ? String.valueOf(weather) : text;
    }

    /** 后台下载路况图，回到主线程显示 */
    private void loadTrafficImage(final String url) {
        // The URL is recorded before the request is built, so when loads overlap only the most
        // recent call's URL matches once an answer arrives.
        mTrafficUrl = url;
        Request request;
        try {
            // Request.Builder.url throws IllegalArgumentException for a URL OkHttp cannot parse.
            // Such a URL is logged and not requested.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            LogManager.e(TAG, "bad traffic image url " + url);
            return;
        }
        httpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures are only logged, and the image on screen stays as it was.
                LogManager.e(TAG, "traffic image failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final Bitmap bitmap;
                try {
                    ResponseBody body = response.body();
                    // A non-2xx status or a missing body is logged, and the finally block still
                    // closes the response.
                    if (!response.isSuccessful() || body == null) {
                        LogManager.e(TAG, "traffic image http " + response.code());
                        return;
                    }
                    byte[] bytes = body.bytes();
                    // decodeByteArray returns null for bytes that are not an image. That case is
                    // checked after the response is closed.
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                } finally {
                    // Closing in finally releases the connection on every path, including the
                    // early return above.
                    response.close();
                }
                if (bitmap == null) {
                    LogManager.e(TAG, "traffic image not decodable");
                    return;
                }
                // Decoding happens on the callback thread, and only setImageBitmap runs on the
                // main thread.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the latest request is shown, and nothing after the page is closed.
                        if (!mDestroyed && url.equals(mTrafficUrl)) {
                            mIvTraffic.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * The method is synchronized so that concurrent first calls share one client. OkHttp clients
     * are meant to be reused for their connection and thread pools.
     */
    private static synchronized OkHttpClient httpClient() {
        if (sHttpClient == null) {
            sHttpClient = new OkHttpClient();
        }
        return sHttpClient;
    }
}
