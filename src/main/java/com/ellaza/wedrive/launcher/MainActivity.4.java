package com.ellaza.wedrive.launcher;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import com.ellaza.android.control.AppActivity;
import com.ellaza.android.model.CommandInfo;
import com.ellaza.android.model.OnProviderListener;
import com.ellaza.android.model.PageObject;
import com.ellaza.mapdal.WorldManager;
import com.ellaza.wedrive.launcher.control.MainController;
import com.ellaza.wedrive.launcher.manager.MyPreferenceManager;
import com.ellaza.wedrive.launcher.manager.PopDialogManager;
import com.ellaza.wedrive.launcher.manager.StatisticsManager;
import com.ellaza.wedrive.launcher.manager.UpdateProcessManager;
import com.ellaza.wedrive.launcher.manager.XPermissionManager;
import com.ellaza.wedrive.launcher.model.WeatherInfo;
import com.ellaza.wedrive.launcher.provider.TodayLimtNumProvider;
import com.ellaza.wedrive.launcher.provider.WeatherProvider;
import com.ellaza.wedrive.launcher.service.PageChangedService;
import com.ellaza.wedrive.launcher.service.UpdateService;
import com.ellaza.wedrive.launcher.util.CommonUtil;
import com.ellaza.wedrive.launcher.util.JsonStringUtils;
import com.ellaza.wedrive.launcher.util.Tools;
import com.ellaza.wedrive.launcher.videorecord.VideoRecord;
import com.ellaza.wedrive.launcher.view.aitalkpage.WmAitalkManager;
import com.ellaza.wedrive.launcher.view.aitalkpage.model.Poi;
import com.ellaza.wedrive.launcher.view.navi.controler.NaviManager;
import com.ellaza.wedrive.launcher.view.navi.controler.OutCallNaviManager;
import com.ellaza.wedrive.launcher.view.weather.models.api.WeatherCallback;
import com.ellaza.wedrive.launcher.view.weather.models.bean.WeatherBean;
import com.ellaza.wedrive.launcher.view.weather.models.dao.WeatherNewManager;
import com.ellaza.wedrive.launcher.widget.AOAToast;
import com.saic.android.launcher.R;
import com.wedrive.android.welink.muapi.WLMuHelperListener;
import com.wedrive.android.welink.muapi.WLMuManager;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher activity that hosts the page controller, drives the WeLink phone-to-car link, and
 * routes voice, weather and traffic data to pages.
 */
@SuppressLint("NewApi")
public class MainActivity extends AppActivity implements WLMuHelperListener,MainApplication.OnActivityListener,VideoRecord.VideoRecordListener {
	private boolean iswaiteUpWeather=false;
	public  MainController  mMainController;
	private int index;
	public int currBtn = 0;
	private String mLastCityLocation;
	private VideoRecord mVideoRecord;
	private String packageName;
	public int systemBrightness;
	private WeatherInfo wi;
	public OnProviderListener weatherListener;
	public OnProviderListener todayLimtNumListener;
	private boolean isFinishInit;

	private boolean isPause = false;
	public boolean mAppLifeForeground = false;	//app生命周期的前台
	private boolean isShowPermissionDialog = false;

	private TodayLimtNumProvider todayLimtNumProvider;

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
		// The controller is paused before the superclass, mirroring onResume, where it is resumed
		// before the superclass.
		mMainController.onPause();
		super.onPause();
		isPause = true;

		// The brightness task is stopped only while a car is connected and the brightness
		// preference is on.
		if(Configs.isConnectCar){
			if(MyPreferenceManager.getInstance(this).getBrightnessShow()){
				stopBrightnessTask();
			}
		}
	}

	@Override
	protected void onStart() {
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
			// Builds one prompt line per missing permission. A missing READ_EXTERNAL_STORAGE adds
			// no line of its own.
			StringBuffer stringBuffer = new StringBuffer(getResources().getString(R.string.str_pop_permission_authorize_title));
			//查找缺失的权限，弹提示框
			String[] permissions= XPermissionManager.getInstance(this).getPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE});
			for (String permission:permissions){
				if(permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
					stringBuffer.append("\n");
					stringBuffer.append(getResources().getString(R.string.str_pop_permission_authorize_content));
				}else  if(permission.equals(Manifest.permission.READ_PHONE_STATE)){
					stringBuffer.append("\n");
					stringBuffer.append(getResources().getString(R.string.str_pop_permission_phone_state_content));
				}
			}
			// The flag is only set after this check, so the first resume never shows the dialog.
			// Later resumes do.
			if (isShowPermissionDialog)
				showDinedDialog(stringBuffer.toString());
		}else {
			handler.sendEmptyMessage(222);
		}
		isShowPermissionDialog = true;

		// The location icon is refreshed only when no call, local voice or rvc state is active.
		if(!Configs.isTelphoneState && !Configs.isLocalVRState && !Configs.isRvcState) {
			//刷新定位图标
			PopDialogManager.getInstance(MainActivity.this).onResumeWXLocation();
		}
		LogManager.d("mainactivity", "onresume2");
		if(Configs.isConnectCar){
			WLMuManager.getInstance(this).sendData(JsonStringUtils.toCarIsLimit("onResumeWelink"));
			//幕布全屏后暂停车机录像
			if(mVideoRecord.isFullScreen()&&!mVideoRecord.isPauseFullScreen()){
				mVideoRecord.pauseFullScreen();
			}
			if(Configs.isShowFSPrompt&&!mVideoRecord.isAccessSettingSystemDialogShowing()){
				mVideoRecord.setFSPromptBitmapOnCar(null);
			}
			mVideoRecord.resume();
		}

		isPause = false;
		// Later resumes re-sync the channel and pages. The first resume takes the else branch and
		// then the one-time setup below in the same call.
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
				// The offline dialog is queued only on first resume, and only when there is no
				// network.
				PopDialogManager.getInstance(this).addDialogID(2);
			}

			// The system brightness is captured once, at first resume.
			systemBrightness = CommonUtil.getSystemBrightness(this);
			//历史记录出来的子点接续导航
			Poi poi = OutCallNaviManager.getLastHistoryDes();
			if (poi != null) {
				setContinuteNav(this,poi);
			}
		}
		if(!isFinishInit) {
			// Set before the setup runs, so a failure below is never retried on a later resume.
			isFinishInit = true;
			String keyStoreType = "PKCS12";
			String keyStorePassword = "YOUR_KEYSTORE_PASSWORD";//密码
			// If a certificate store fails to load, the exception is only printed and WeLink still
			// starts below without that cert info.
			try {
				InputStream keyInput = getAssets().open("welink_release.p12");
				KeyStore trustStore = KeyStore.getInstance(keyStoreType);
				trustStore.load(keyInput, keyStorePassword.toCharArray());
				keyInput.close();
				WLMuManager.getInstance(this).setServerCertInfo(trustStore,keyStorePassword);

				// The client certificate store is loaded only when socket encryption is off. The
				// server trust store is always loaded.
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
			int[] select = null ;
			int width = mDisplayMetrics.widthPixels;
			int height = mDisplayMetrics.heightPixels;
			// setWH always gets the longer side first. For example, a 1080x1920 portrait screen
			// gives setWH(1920, 1080).
			if (width > height) {
				select = mVideoRecord.setWH(width, height);
			} else {
				select = mVideoRecord.setWH(height, width);
			}
			// The first two entries returned by setWH are sent as the phone size.
			WLMuManager.getInstance(this).setPhoneWH(select[0], select[1]);
			WLMuManager.getInstance(this,GlobalConfig.getJsonStr());
			WLMuManager.getInstance(this).startWeLink();
			WLMuManager.getInstance(this).enableBluetooth();
			WLMuManager.getInstance(this).setOnWLMuHelperListener(this);
			WLMuManager.getInstance(this).startAoa(getIntent());
			//绑定升级service服务
			Intent updateService = new Intent(this, UpdateService.class);
			// The "isMain" extra is set true here before the service is started and bound.
			updateService.putExtra("isMain",true);
			startService(updateService);
			bindService(updateService, UpdateProcessManager.getInstance(this).connection, 8);
			mhandler.sendEmptyMessage(3);
		}
	}
	/***********************************
	 * @解析命令
	 ***********************************/
	public void onCommandReceive(final String data, final boolean sendSystemCommand) {
		// Parses {"command":{"method":...,"extData":{...}}}. Any parse error is printed and the
		// command is dropped.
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
							// Some recognition indices are handled here and return. Any other
							// index, or a missing index, is passed to the current page.
							if(null != mMainController && jObj.has("extData")) {
								jObj = jObj.getJSONObject("extData");
								if(jObj.has("index")){
									int index = jObj.getInt("index");

									// The recognized index is logged only in debug builds.
									if(GlobalConfig.DEBUG) {
										Log.d("mapbarLog", "index = " + index);
									}

									//语音控制上一曲
									if(index == 26){
										sendToPage(1, 23, null);
										return;
									}else if(index == 27){//语音控制下一曲
										sendToPage(1, 22, null);
										return;
									}else if(index == 8){//语音控制音乐
										sendToPage(1, 24, null);
										return;
									} else if (index == 65) {
										// Jumps to the main page first when another page is
										// showing, so the following page message reaches it.
										if (getCurrentPagePosition() != 1) {
											showJumpFirstPage(getMainPosition(), 1, null, null, null);
										}
										sendToPage(1, 3, null);
										return ;
									} else if (index == 66 || index == 50001) {
										// The index goes in arg1 so the handler can tell 66 and
										// 50001 apart after the 1000 ms delay.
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
									} else if (index == 72) {//路况信息
										String adapterPackageName = getPackageName();
										// When another activity is in front, the page change goes
										// through PageChangedService with FLAG_ACTIVITY_NEW_TASK.
										// Otherwise the page is shown directly.
										if (!WmAitalkManager.getInstance(this).checkCurrentActivity(adapterPackageName, true)) {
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
										mMainController.snapToScreen(0);
										return ;
									}
								}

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
								Location location = new Location("gps");
								location.setLongitude(jObj.getDouble("longitude"));
								location.setLatitude(jObj.getDouble("latitude"));
								location.setTime(jObj.getLong("time"));
								location.setSpeed((float)jObj.getDouble("speed"));
								location.setBearing((float)jObj.getDouble("bearing"));
							}
						} else if (method.equals("updateRouteTmc")) {
							if(null != mMainController){
								if(jObj.has("extData")){
									jObj = jObj.getJSONObject("extData");
									// If "text" or "icon" is missing, a JSONException is thrown
									// and the whole command is dropped.
									String text=jObj.getString("text");
									String url=jObj.getString("icon");
									String[] obj2=new String[2];
									obj2[0]=text;
									obj2[1]=url;
									Message msg = handler.obtainMessage();
									// The marker goes in arg1, and what is left at 0. The payload
									// is a two-element array of text then icon.
									msg.arg1 = 10;
									msg.obj = obj2;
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
		// With no weather shown yet, the flags are reset so the next location fix asks again.
		// Otherwise a retry is scheduled in 60,000 ms.
		if(null == mMainController
				||TextUtils.isEmpty(data))
		{
			if (!hasWeather){
				locationFirst=true;
				hasUpdateWeather = false;
			}
			else{
				iswaiteUpWeather=true;
				mhandler.sendEmptyMessageDelayed(1,1000*60);
			}
			return;
		}
		JSONArray arrObjs;
		ArrayList<WeatherInfo> weatherList;
		WeatherInfo weatherItemInfo ;
		try {
			JSONObject jObj = new JSONObject(data);
			if(jObj.has("currentWeather")){
				JSONObject obj = jObj.getJSONObject("currentWeather");
				wi = jsonToWeatherObj(obj);
				if(jObj.has("forecast")){
					weatherList = new ArrayList<WeatherInfo>();
					arrObjs = jObj.getJSONArray("forecast");
					int len = arrObjs.length();
					for(int i=0; i<len; ++i){
						weatherItemInfo = jsonToWeatherObj(arrObjs.getJSONObject(i));
						HashMap<Integer, Integer> airMap=new HashMap<Integer, Integer>();

						// A forecast entry without "indices" throws, and the whole weather update
						// is dropped.
						JSONArray arrObjss = arrObjs.getJSONObject(i).getJSONArray("indices");
						for(int j=0; j<arrObjss.length(); ++j){
							// If a type appears more than once, the last level wins.
							airMap.put(arrObjss.getJSONObject(j).getInt("type"), arrObjss.getJSONObject(j).getInt("level"));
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
					cityName=wi.getLocation();
					getLimitCityInfo();
					if(!wi.getLocation().equals(cityName)){
						iswaiteUpWeather=true;
						mhandler.sendEmptyMessageDelayed(1,1000*60);
					}
					hasWeather=true;
					sendToPage(1, 1, wi);

				}else if(hasWeather){
					//如果已经获取到天气
					iswaiteUpWeather=true;
					mhandler.sendEmptyMessageDelayed(1,1000*60);
				}
				else {
					locationFirst=true;
					hasUpdateWeather=false;
					getLimitCityInfo();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies only the fields present in the JSON. Returns null if reading any field fails.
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
    private long getTMCTime;
    private double tmc_Longitude;
    private double tmc_Latitude;
	@SuppressLint("HandlerLeak")
	private Handler handler;
    private boolean locationFirst = true;

	//设置搜狗当前城市
	private void setSogouCity(Location location) {
		// Coordinates are scaled to integer 1e-5 degrees. For example, longitude 116.39748 becomes
		// 11639748.
		if ("gps".equals(location.getProvider())) {
			Point point = new Point((int) (location.getLongitude() * 100000.0),
					(int) (location.getLatitude() * 100000.0));
			// The world data must be initialised before the region lookup.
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

	/**
	 * Builds a static traffic-map URL and sends it to the main page. Nothing is sent when offline.
	 */
	private void getLoctionTMC(Location location){
		if (CommonUtil.isNetworkAvailable(this)) {
			StringBuffer url = new StringBuffer("https://staticmap.example/client/staticmap02/drive");
			url.append("?center="+location.getLongitude()+","+location.getLatitude());
			float bear=location.getBearing();
			String bearstr="N";
			// The bearing is split into four 90° sectors centred on the compass points. For
			// example, 100° gives "E" and 320° gives "N".
			if(bear>=315||bear<45){
				bearstr="N";
			}else if(bear>=45&&bear<135){
				bearstr="E";
			}else if(bear>=135&&bear<225){
				bearstr="S";
			}else if(bear>=225&&bear<315){
                bearstr="W";
            }
            // Records where and when the last traffic image was requested.
            tmc_Longitude = location.getLongitude();
            tmc_Latitude = location.getLatitude();
            getTMCTime = System.currentTimeMillis();
            // Speed is converted from m/s to km/h and truncated. For example, 10 m/s gives 36.
            url.append("&flag=5")
            .append("&direction="+bearstr)
            .append("&speed="+(int)(location.getSpeed()*3.6f))
            .append("&ak=YOUR_TMC_API_KEY");
            String imgUrl = url.toString();
            if(!TextUtils.isEmpty(imgUrl)){
				sendToPage(1, 10, imgUrl);
			}
        }
    }
	private WeatherBean.DataBean weatherBean;

	/**
	 * 注册天气回调监听
	 */
	private void initNewWeather() {
		// 默认先清理
		WeatherCallback weatherCallback = new WeatherCallback() {
			// Each callback forwards its state to page 1 under a distinct message code.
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
				// Only "weather_no_location" gets its own page code. Every other error shares one
				// code.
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

		// The last info is cleared before the callback is registered, so stale data is not
		// delivered to it.
		WeatherNewManager.getInstance().clearLastInfo();
		// 注册回调
		WeatherNewManager.getInstance().addWeatherCallback(weatherCallback);
		// 检查权限
		WeatherNewManager.getInstance().checkLocationAndNet(this);// 1.检查权限 ，2.获取定位
		// After the location and network check, any locally stored weather is delivered to the
		// same callback.
		WeatherNewManager.getInstance().getInfoFromLocal(weatherCallback);
	}

	/**
	 * Legacy weather path, used only when the new weather module is not supported.
	 */
	private void updateWeather(Location location) {
		if (!GlobalConfig.isNewWeatherSupport()) {
			// Only one request is made until the flag is reset by a failed or empty result.
			if (hasUpdateWeather)// 回来时就不用在次更新
			{
				return;
			}
            if (CommonUtil.isNetworkAvailable(this)){
                // The flag is set only when the network is available, so offline fixes are retried
                // on the next location.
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


	private String cityName=null;
	private boolean hasUpdateWeather;
	private boolean hasWeather;
	private Handler mhandler;
}
