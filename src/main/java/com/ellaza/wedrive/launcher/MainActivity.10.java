package com.ellaza.wedrive.launcher;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import com.google.gson.Gson;
import com.ellaza.android.control.AppActivity;
import com.ellaza.android.model.OnDialogListener;
import com.ellaza.android.model.OnProviderListener;
import com.ellaza.android.statistics.api.MapbarMobStat;
import com.ellaza.wedrive.launcher.manager.MyPreferenceManager;
import com.ellaza.wedrive.launcher.manager.PopDialogManager;
import com.ellaza.wedrive.launcher.manager.WeatherManager;
import com.ellaza.wedrive.launcher.manager.XPermissionManager;
import com.ellaza.wedrive.launcher.model.LimitCityInfo;
import com.ellaza.wedrive.launcher.model.WeatherInfo;
import com.ellaza.wedrive.launcher.provider.SearchProvider;
import com.ellaza.wedrive.launcher.util.AppUtils;
import com.ellaza.wedrive.launcher.util.JsonStringUtils;
import com.ellaza.wedrive.launcher.util.OutRecordingManager;
import com.ellaza.wedrive.launcher.util.PropertiesUtil;
import com.ellaza.wedrive.launcher.util.newsTool;
import com.ellaza.wedrive.launcher.videorecord.VideoRecord;
import com.ellaza.wedrive.launcher.view.aitalkpage.WmAitalkManager;
import com.ellaza.wedrive.launcher.view.aitalkpage.service.SoundRecordManager;
import com.ellaza.wedrive.launcher.view.message.VoiceBroadcast;
import com.ellaza.wedrive.launcher.view.navi.controler.OutCallNaviManager;
import com.ellaza.wedrive.launcher.view.weather.models.bean.WeatherBean;
import com.ellaza.wedrive.launcher.view.weather.models.dao.WeatherData;
import com.ellaza.wedrive.launcher.widget.AOAToast;
import com.saic.android.launcher.R;
import com.wedrive.android.welink.muapi.WLMuHelperListener;
import com.wedrive.android.welink.muapi.WLMuManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity extends AppActivity implements WLMuHelperListener, MainApplication.OnActivityListener, VideoRecord.VideoRecordListener {
    public boolean mAppLifeForeground = false;
    private FrameLayout frameLayout;

    private static

    MainActivity INSTANCE = null;
    public int TEXT_SIZE;

    private String cityName = null;
    private int[] guideResourceIdArr;
    private View guideImage;

    private LimitCityInfo limitCityInfo;
    private String cityCode;

    private WeatherInfo wi;
    private WeatherBean.DataBean weatherBean;

    private int mainPageCurrentItem;


    public void setMainPageCurrentItem(int position) {
        this.mainPageCurrentItem = position;
    }

    private void guidShowWhich(boolean visibleRescue) {
        guideImage.findViewById(R.id.guid_second_part_1).setVisibility(visibleRescue ? View.VISIBLE : View.GONE);
        guideImage.findViewById(R.id.guid_third_part_1).setVisibility(visibleRescue ? View.VISIBLE : View.GONE);

        guideImage.findViewById(R.id.guid_second_part_2).setVisibility(visibleRescue ? View.GONE : View.VISIBLE);
        guideImage.findViewById(R.id.guid_part_placeholder1).setVisibility(!visibleRescue ? View.VISIBLE : View.GONE);
    }

    public void showGuideImage() {
        boolean isShowGuidePage = MyPreferenceManager.getInstance(this).getBoolean("SharedPreMask", false);

        // The guide shows only if it has not been shown before, page 1 is current, and the main
        // pager is on item 0.
        if (isShowGuidePage || getCurrentPagePosition() != 1 || mainPageCurrentItem != 0) {
            return;
        }
        View viewParent = findViewById(R.id.main_container);
        if (viewParent == null) {
            return;
        }
        // Any other channel leaves guideResourceIdArr unset here, so the length check below
        // returns without adding a guide.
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
        int uiFlags = 3;
        /**4.4之前的方式 */
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            View v = this.getWindow().getDecorView();
            if (VisibilityState == 231) {

                v.setSystemUiVisibility(View.VISIBLE);
            } else if (VisibilityState == 230) {
                v.setSystemUiVisibility(View.GONE);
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
        // Message 51 goes to page 1 only when the network is up, the guide is not showing, and one
        // of the two activity flags is set.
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
                // A second press while already on page 20001 exits navigation instead of reopening
                // it.
                if (20001 != getCurrentPagePosition()) {
                    showPage(-1, 20001, null, true, null, null);
                    WLMuManager.getInstance(this).sendData(JsonStringUtils.onMuChannel(0x2));
                } else {
                    OutCallNaviManager.exitNavi();
                }
                break;
            //app栏
            case 32:
                // Pressing the key while on page 4 returns to the first main page.
                if (4 != getCurrentPagePosition()) {
                    showPage(-1, 4, null, true, null, null);
                    WLMuManager.getInstance(this).sendData(JsonStringUtils.onMuChannel(0x5));

                } else {
                    showJumpFirstPage(getMainPosition(), 1, null, null, null);
                }
                break;

            // Each press flips isOpenButton, which starts as false. The first press sets it to
            // true and calls messageDisturb with false.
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


    private boolean isOpenButton;

    public void onClick_View_OnClick_Event(Context mContext, String mTitle) {
        HashMap<String, String> extra = new HashMap<>();
        extra.put("News_OnClick", mTitle);
        MapbarMobStat.onEventKv(mContext, "A_Event_OnClick", extra);
    }

    private OnProviderListener onProviderListener;


    private void getTextSize() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);

        int DENSITY_DPI = metric.densityDpi;
        // The ranges are ≤120 → 12, 121–159 → 14, exactly 160 → 23, 161–239 → 16, and ≥240 → 18.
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


    private boolean mHuEvent;

    private void sendScreenLayoutWH(int w, int h) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject command = new JSONObject();
            JSONObject extData = new JSONObject();

            jsonObject.put("command", "WeLink");
            jsonObject.put("platform", "android");
            jsonObject.put("version", 0);
            jsonObject.put("moduleName", "WeLink");

            command.put("method", "onScreenChange");


            // extData is filled only after it is attached here, but the values still reach the
            // output because command holds the same object.
            command.put("extData", extData);

            extData.put("width", w);
            extData.put("height", h);

            // This second put replaces the "WeLink" string stored under "command" with the command
            // object. The message sent is
            // {"command":{"method":"onScreenChange","extData":{"width":w,"height":h}},"platform":"android","version":0,"moduleName":"WeLink"}.
            jsonObject.put("command", command);
            WLMuManager.getInstance(this).sendData(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public VideoRecord getVideoRecord() {
        if (mVideoRecord != null)
            return mVideoRecord;
        return null;
    }

    private boolean getIsScreenOff() {
        boolean flag = false;
        try {
            KeyguardManager mKeyguardManager = ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE));
            // The result is true when the keyguard blocks input or the screen is off. Any
            // exception gives false.
            flag = mKeyguardManager.inKeyguardRestrictedInputMode();   //判断是否为锁屏
            AppUtils.writeTxtToFile("flag=====================" + flag + ",,,,,,,===" + MyPreferenceManager.getInstance(this).getBoolean("isShutDown", false));
            if (!flag) {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                boolean flag2 = pm.isScreenOn();
                if (!flag2) {
                    flag = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }

        return flag;


    }


    public static MainActivity getInstance() {
        return INSTANCE;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The instance is set at context attach, before onCreate, and the most recently attached
        // activity replaces any earlier one.
        INSTANCE = this;
    }

    public void saveLimitCityInfo(LimitCityInfo limitCityInfo, long updateTime) {
        File file = new File(getFilesDir(), "limitCity");
        // inupdateperiod reads this stamp back from the file under the key "updatetime", so the
        // serialized name must stay the same.
        limitCityInfo.setUpdatetime(updateTime);
        String s = new Gson().toJson(limitCityInfo);
        newsTool.toFile(s, file);
    }

    //原来缓存的是否在更新周期内
    private boolean inupdateperiod() {
        boolean z = false;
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
                // The cache is fresh while less than UPDATE_PERIOD days have passed since
                // "updatetime"; for example, a period of 1 allows 86,400,000 ms. A missing or
                // non-numeric "updatetime" throws JSONException, and the method then returns
                // false.
                if ((nowtime - updateTime) < (newsTool.UPDATE_PERIOD * 24 * 60 * 60 * 1000)) {
                    // While the cache is fresh, this parse can also play the weather, show the
                    // limit dialog or start a user lookup, so calling this method is not
                    // side-effect free.
                    resolveLimitCityData(filecontent);
                    z = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return z;
    }

    //解析缓存的限行城市数据
    private void resolveLimitCityData(String filecontent) {
        // With no city name, nothing is parsed and no weather is played.
        if (TextUtils.isEmpty(cityName)) {
            return;
        }
        boolean isLimit = false;
        limitCityInfo = new Gson().fromJson(filecontent, LimitCityInfo.class);
        List<LimitCityInfo.DataBean> data = limitCityInfo.getData();
        for (int i = 0; i < data.size(); i++) {
            isLimit = data.get(i).getCityName().equals(cityName);
            if (isLimit) {
                cityCode = data.get(i).getCityCode();
                break;
            }
        }
        // A city that is not listed only gets the weather broadcast. A listed city keeps the first
        // matching cityCode.
        if (!isLimit) {
            playWeatherStr();
            return;
        }

        String user = PropertiesUtil.getProperties(this, "WeDrive_Login_User_ID");
        String token = PropertiesUtil.getProperties(this, "WeDrive_Login_Token");
        // Without both a user ID and a token, the dialog is shown instead of a lookup.
        // showCarLimitDialog plays the weather as well.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(user)) {
            showCarLimitDialog();
            return;
        }

        SearchProvider searchProvider = new SearchProvider(MainActivity.this);
        searchProvider.getUserDetail(token, "welink");
        searchProvider.setOnProviderListener(onProviderListener);
    }

    //播放语音天气
    private void playWeatherStr() {
        if (GlobalConfig.isNewWeatherSupport()) {
            if (weatherBean != null) {
                // Nothing is played when the selected weather source has no data yet.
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
        Boolean showCarLimit = MyPreferenceManager.getInstance(this).getBoolean("car_limit", true);
        // The preference defaults to true. Pressing OK stores false, so the dialog never returns
        // after that, while Cancel only opens page 10013.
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


    public boolean dispatchTouchEventFromHu(MotionEvent ev) {
        // mHuEvent is true only while the head-unit event is being dispatched. The method returns
        // true whatever dispatch returns.
        mHuEvent = true;
        dispatchTouchEvent(ev);
        mHuEvent = false;
        return true;
    }

    public boolean dispatchKeyEventFromHu(KeyEvent event) {
        mHuEvent = true;
        dispatchKeyEvent(event);
        mHuEvent = false;
        return true;
    }


    private int getCurrPageTabIndex(int currentPagePosition) {
        int index = -1;
        // Page 100 maps to tab 2, pages 10007–10009 map to tab 6, and any other page gives -1.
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
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void setAwakeConnet() {
        // When the talk view is showing, it is dismissed. Otherwise wake-up happens only if the
        // head unit supports recording.
        if (Configs.isShowAitalkView) {
            SoundRecordManager.getSoundRecordManager().dismiss();
        } else if (WLMuManager.getInstance(this).isHuSupportRecording()) {
            SoundRecordManager.getSoundRecordManager().awakeUp();
        }
    }

    private VideoRecord mVideoRecord; //屏幕录屏功能类


    public boolean isLifForeground() {
        // When not in the foreground, this counts as foreground only while the screen is off and a
        // car is connected.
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

        super.onActivityResult(requestCode, resultCode, data);
        // The screen capture object gets the result first, then the recorder.
        if (mVideoRecord != null && mVideoRecord.getWlScreen() != null) {
            mVideoRecord.getWlScreen().onActivityResult(requestCode, resultCode, data);
        }
        if (mVideoRecord != null) {
            mVideoRecord.activityResult(requestCode, resultCode);
        }
    }

    private void showToast(String text) {
        AOAToast.makeText(this, text,
                2000).show();
    }


    public interface NavOkClickListener {
        void okToNav();
    }
}
