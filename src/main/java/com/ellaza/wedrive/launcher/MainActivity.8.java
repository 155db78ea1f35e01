package com.ellaza.wedrive.launcher;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import com.ellaza.android.aitalk.AitalkManager;
import com.ellaza.android.control.AppActivity;
import com.ellaza.android.model.FilterObj;
import com.ellaza.android.model.PageObject;
import com.ellaza.mobstat.MobstatInterface;
import com.ellaza.wedrive.launcher.manager.CarUpdateManager;
import com.ellaza.wedrive.launcher.manager.InitManager;
import com.ellaza.wedrive.launcher.manager.LocalMusicPlayer;
import com.ellaza.wedrive.launcher.manager.MyPreferenceManager;
import com.ellaza.wedrive.launcher.manager.PermissionLimitViewManager;
import com.ellaza.wedrive.launcher.manager.PopDialogManager;
import com.ellaza.wedrive.launcher.manager.StatisticsManager;
import com.ellaza.wedrive.launcher.manager.XPermissionManager;
import com.ellaza.wedrive.launcher.manager.XiMaPlayer;
import com.ellaza.wedrive.launcher.model.WeatherInfo;
import com.ellaza.wedrive.launcher.pcm.pcmTransport.PCMManager;
import com.ellaza.wedrive.launcher.pcm.soundRescourceReq.OnSourceResponseListener;
import com.ellaza.wedrive.launcher.pcm.soundRescourceReq.VoiceSourceRequestManager;
import com.ellaza.wedrive.launcher.util.AppUtils;
import com.ellaza.wedrive.launcher.util.BluetoothAddressUtil;
import com.ellaza.wedrive.launcher.util.CarDeviceSNUtil;
import com.ellaza.wedrive.launcher.util.JsonStringUtils;
import com.ellaza.wedrive.launcher.util.Tools;
import com.ellaza.wedrive.launcher.videorecord.VideoRecord;
import com.ellaza.wedrive.launcher.view.aitalkpage.WmAitalkManager;
import com.ellaza.wedrive.launcher.view.aitalkpage.service.SoundRecordManager;
import com.ellaza.wedrive.launcher.view.message.PlatformManager;
import com.ellaza.wedrive.launcher.view.message.VoiceBroadcast;
import com.ellaza.wedrive.launcher.view.navi.controler.NaviManager;
import com.ellaza.wedrive.launcher.view.navi.controler.OutCallNaviManager;
import com.ellaza.wedrive.launcher.views.widget.SenderDialog;
import com.ellaza.wedrive.launcher.widget.CarConnectState;
import com.wedrive.android.welink.bluetooth.v2.BluetoothManager;
import com.wedrive.android.welink.bluetooth.v2.WLBluetoothMuListener;
import com.wedrive.android.welink.muapi.WLMuHelperListener;
import com.wedrive.android.welink.muapi.WLMuManager;
import com.wedrive.welink.music.MusicConfigs;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class MainActivity extends AppActivity implements MainApplication.OnActivityListener, WLMuHelperListener, VideoRecord.VideoRecordListener{
	private BluetoothManager mBluetoothManager;
	private VideoRecord mVideoRecord;
	private WeatherInfo wi;
	public boolean isFinishActivity = false;
	private boolean isApplyPermission = true;
	public boolean hasUpdateFunction;
	@SuppressLint("HandlerLeak")
	private Handler handler;
	private WLBluetoothMuListener listener;
	private boolean mHuEvent;

	@Override
	public void onStateChanged(int state, Object args) {
		switch (state) {
		case 2:
			LogManager.i("connect"," --> WLMuManager.getInstance(getApplicationContext()).isHuSupportRecording() = "+WLMuManager.getInstance(getApplicationContext()).isHuSupportRecording());
			CarUpdateManager.isConnect = true;
			Configs.isConnectCar = true;
			// stopMusic records which player it paused in musicPauseFrom and checkMusic reads it,
			// so this order must be kept.
			stopMusic();
			if (GlobalConfig.isPcmSupport()) {
				MusicConfigs.isConnectCar = true;
			}
			checkMusic();
			int currentRequestCode = XPermissionManager.getInstance(MainActivity.this).getCurrentRequestCode();
			if(currentRequestCode == 101){
				PermissionLimitViewManager.getInstance(this).showPermissonTips(currentRequestCode);
			}

			// A pending 109 comes from a disconnect less than a second ago. A quick reconnect
			// cancels it and clears the logout timestamp.
			if (handler.hasMessages(109)) {
				handler.removeMessages(109);
				Configs.wechat_logout_time_stamp = 0;
			}


			VoiceBroadcast.getInstance(this).huStateHandler(2);

			sendMuChannelByViewPos(getCurrentPagePosition());

			// args must be an integer string here; a non-numeric value throws
			// NumberFormatException.
			mVideoRecord.startVideo(Integer.parseInt(args.toString()));

			SenderDialog.getInstance(this).stop(false);

			sendToPage(1,212,null);
			sendToPage(10020,212,null);
			checkCurSource();
			startPcmTrabsport();
			// A stored "recordingtype" of -1 means the user never chose one, so the head unit
			// default applies. Any stored value is used directly as an enum index.
			int recordingtype = MyPreferenceManager.getInstance(this).getInt("recordingtype", -1);
			if (recordingtype == -1) {
				// The head unit's default recording index is used only when it falls inside the
				// enum; otherwise the first constant is used. With three constants, a default of 3
				// or more falls back to values()[0].
				if((WLMuManager.getInstance(getApplicationContext()).getRecordDefault()) <= AppUtils.RecordType.values().length - 1){
					Configs.recordingType = AppUtils.RecordType.values()[WLMuManager.getInstance(getApplicationContext()).getRecordDefault()];
				}else{
					Configs.recordingType = AppUtils.RecordType.values()[0];
				}
			}else {
				Configs.recordingType = AppUtils.RecordType.values()[recordingtype];
			}
			// Parameters are set for car recording only when the resolved type is carRecording.
			SoundRecordManager.getSoundRecordManager().setParameters(Configs.recordingType == AppUtils.RecordType.carRecording);
			AppUtils.writeTxtToFile("===STATUS_CONNECTED===="+recordingtype+";;;"+Configs.recordingType);
			// Head unit recording starts only when wake-up is supported and the head unit reports
			// recording support.
			if (GlobalConfig.isAwakeSupport() && WLMuManager.getInstance(getApplicationContext()).isHuSupportRecording()) {
				WLMuManager.getInstance(getApplicationContext()).startRecord();
			}

			MainApplication.connectTime = System.currentTimeMillis();
			AppUtils.writeTxtToFile("====onStateChanged::===="+"STATUS_CONNECTED::"+"STATUS_AVAIL_TRUE");

			lockScreen();

			// Page 10014 gets 232 here and 302 after the start AIDL call below.
			if (getCurrentPagePosition() == 10014) {
				sendToPage(10014, 232, null);
			}

			sendToPage(4, 600, true);

		    Configs.whitelockState = true;

			sendStartAidl();

			if (getCurrentPagePosition() == 10014) {
				sendToPage(10014, 302, null);
			}
			sendToPage(10121, 212, false);
			sendToPage(10120, 212, false);
			sendToPage(10115, 212, false);
			setAwakeConnet();

			// When the connection arrives while the app is in the background with the screen on,
			// the head unit is told the app is limited and video is paused.
			if(!Configs.isScreenOff && Configs.isBackground && !isFinishActivity){
				WLMuManager.getInstance(this).sendData(JsonStringUtils.toCarIsLimit("onLimitWelink"));

				mVideoRecord.pause();
			}

			// Page 1 sends no channel; a tab index of -1 means the page has no tab.
			if(getCurrentPagePosition() != 1){
				int tab = getCurrPageTabIndex(getCurrentPagePosition());
				if(tab != -1){
					WLMuManager.getInstance(this).sendData(JsonStringUtils.onMuChannel(tab));
				}
			}

			if(OutCallNaviManager.isNaving()){
				WLMuManager.getInstance(this).sendData(JsonStringUtils.toNaviState(1));
			}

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
				// Bluetooth info is sent only when a name is known. The address may still be
				// empty.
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
				// A stored 0 is sent as 2 and anything else as 1. When no value is stored, the
				// default 1 also sends 1.
				WLMuManager.getInstance(this).sendData(JsonStringUtils.toRecordMode(mode == 0 ? 2 : 1));

				/**
				 * 手机端版本信息同步
				 */
				WLMuManager.getInstance(this).sendData(JsonStringUtils.toWelinkVersion(this));
            }
			CarConnectState.getInstance().notify(true);
			break;
		case 7:

			// Disconnect cleanup runs only after a connect. Because isConnectCar is cleared
			// inside, a repeated disconnect event does nothing.
			if (Configs.isConnectCar) {
			    Configs.isCarBackground = false;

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
				// A disconnect always falls back to phone recording, whatever the user setting.
				Configs.recordingType = AppUtils.RecordType.phoneRecording;
				SoundRecordManager.getSoundRecordManager().setParameters(false);

                mVideoRecord.disconnect();

				stopMusic();
				cancelPcmTrabsport();
				setAwakeConnet();
				/**
				 *把是否解析称限制状态的值传入
				 */
				WmAitalkManager.getInstance(this).carGoLimit(Configs.IS_LIMIT);
				ArrayList<PageObject> pages = getPages();
				// Every page receives message 56 with the limit flag, which was just reset to
				// false.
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
				// Scheduled only when none is pending, so repeated disconnect events queue a
				// single message 1000 ms later.
				if (PlatformManager.getInstance(this).getWebWXPlatform().isLogin() && !handler.hasMessages(109)) {
					handler.sendEmptyMessageDelayed(109, 1000);
				}
				if ((Configs.isRvcState || Configs.isLocalVRState)) {
					Configs.isRvcState = false;
					Configs.isLocalVRState = false;
					dealRvcAndLocalVrState();
				}
				SenderDialog.getInstance(this).stop(false);
				if (SoundRecordManager.getSoundRecordManager().isRecording()
						&& SoundRecordManager.getSoundRecordManager().isWXLocationScene) {
					SoundRecordManager.getSoundRecordManager().stopRecording();
				}

				// A connectTime of 0 means no session is being timed. Resetting it reports each
				// session once; connecting at 1000 and disconnecting at 61000 logs 60000 ms.
				if (MainApplication.connectTime != 0) {
					StatisticsManager.onEvent_LinkTime_Launcher(MainActivity.this,
							System.currentTimeMillis() - MainApplication.connectTime);
					MainApplication.connectTime = 0;
				}
				Configs.whitelockState = false;
				Configs.isShowWeChatQRcode = false;

				sendToPage(4, 600, false);

				stopBrightnessTask();

				sendToPage(1,52,null);

				CarUpdateManager.getInstance(this).onDisConnect();

				Tools.setLanguage(this, true);

				sendToPage(1,63,wi);

				PermissionLimitViewManager.getInstance(this).dismissPermissionTips();

				VoiceBroadcast.getInstance(this).huStateHandler(7);

				CarConnectState.getInstance().notify(false);
			}
			break;
		case 20:
			AppUtils.writeTxtToFile("====onStateChanged::::STATUS_AVAIL_TRUE");
			getCurrentPagePosition();
			// States 20 and 21 only toggle whitelockState, to true and false respectively.
			Configs.whitelockState = true;
			break;
		case 21:
			AppUtils.writeTxtToFile("====onStateChanged::::STATUS_AVAIL_FALSE");
			Configs.whitelockState = false;
			break;
		case 37:
			isMsgRePly = false;
			Configs.isStreamMute = false;
			// Clears the stream mute flag and unmutes the system music stream.
			AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			manager.setStreamMute(AudioManager.STREAM_MUSIC, false);
			break;
		case 50:

			// Runs off the UI thread. A null args or an empty address skips connecting. An
			// IllegalArgumentException from connect ends the thread quietly.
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
			mVideoRecord.doTouchEvent(args.toString());
			break;
		case 52 :
			mVideoRecord.doTouchEvent(args.toString());
			break;
		case 53 :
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
			// The SN is saved even when empty. The permission request below runs only for a
			// non-empty SN.
			CarDeviceSNUtil.saveSN(this,sn);
            receiveSNPerformRecorder();
			
			if (!TextUtils.isEmpty(sn)){
				XPermissionManager.getInstance(this).requestPermissions(101, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE}, new XPermissionManager.OnPermissionListener() {
					@Override
					public void onPermissionGranted() {
						if(Configs.isConnectCar && MyPreferenceManager.getInstance(MainActivity.this).getBrightnessShow()){
							startBrightnessTask();
						}
						sendToPage(10014,300,true);
						MobstatInterface.sendCarDeviceSN(sn);
						if(!MainApplication.isInitMobstat){
							InitManager.getInstance(MainActivity.this).initMobstat(sn);
						}
						// This is checked separately from the init branch above, so the flag is
						// read after the init call has run.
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
			// States 48 and 49 both terminate the whole process.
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
        if (CarDeviceSNUtil.canShowRecorder()){
        	sendToPage(1,64,true);
			sendToPage(5,64,true);

        } else {
            // Pages 10100 to 10121 inclusive jump back to the first page when the recorder cannot
            // be shown.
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
		if (GlobalConfig.isPcmSupport()) {
			NaviManager.getNaviManager().disconnectCar();
			AitalkManager.getInstance(this).onConnectStateChanged(false);
			PCMManager.getInstance(this).cancelpcmThread();
			VoiceSourceRequestManager.getInstance(getApplicationContext()).removeAllListener();
		}
	}

	/**
	 * The PCM thread starts before navigation and voice are told the car is connected.
	 * cancelPcmTrabsport notifies them first and then stops the thread.
	 */
	private void startPcmTrabsport() {
		if (GlobalConfig.isPcmSupport()) {
			PCMManager.getInstance(this).startPcmThread();
			NaviManager.getNaviManager().connectCar();
			AitalkManager.getInstance(this).onConnectStateChanged(true);
		}
	}

	private boolean mCarLifeForeground = true;

	/**
	 * Tips are shown only while connected to a car, but dismissed regardless of connection.
	 */
	public void showPermissionLimitView(int requestCode,boolean needShow){
		if(needShow){
			if(Configs.isConnectCar){
				PermissionLimitViewManager.getInstance(this).showPermissonTips(requestCode);
			}
		}else {
			PermissionLimitViewManager.getInstance(this).dismissPermissionTips();
		}
	}

	private void checkCurSource() {
		// Play sources 1, 2 and 3 map to pages 10016, 10017 and 10018. Other values notify no
		// page.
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

	private int musicPauseFrom;
	private int QQ_MUSIC_PAUSE;
	private int LOCAL_MUSIC_PAUSE;
	private int XIMA_MUSIC_PAUSE;
	private void stopMusic() {
		if (isPlaying()) {
			pause();
			musicPauseFrom = QQ_MUSIC_PAUSE;
		} else if (LocalMusicPlayer.getInstance(this).isPlaying()) {
			// The local player is paused with play(1) and resumed with play(2) in checkMusic.
			LocalMusicPlayer.getInstance(this).play(1);
			musicPauseFrom = LOCAL_MUSIC_PAUSE;
		}else if (XiMaPlayer.getInstance(this).isPlaying()) {
			XiMaPlayer.getInstance(this).pause();
			musicPauseFrom = XIMA_MUSIC_PAUSE;
		}
	}

	/**
	 * Cases 1, 2 and 3 resume the QQ, local and XiMa players, but only after the request for audio
	 * source type 1 reports success. Any other value registers nothing.
	 */
	private void checkMusic() {
		switch (musicPauseFrom) {
		case 1:
			VoiceSourceRequestManager.getInstance(this).setOnSourceResponseListener(1, new OnSourceResponseListener() {
				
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
			VoiceSourceRequestManager.getInstance(this).setOnSourceResponseListener(1, new OnSourceResponseListener() {
				
				@Override
				public void onResult(int sourceType, boolean result) {
					if (result) {
						LocalMusicPlayer.getInstance(MainActivity.this).play(2);
					}
				}
				
				@Override
				public void onInterrupt(int sourceType, boolean interrupt) {
					
				}
			});
			break;
		case 3:
			VoiceSourceRequestManager.getInstance(this).setOnSourceResponseListener(1, new OnSourceResponseListener() {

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
		// Reset after every check, so a resume listener is registered at most once per stopMusic
		// call.
		musicPauseFrom = -1;
	}

	@Override
	public void receiveCarDataFromHu(byte[] data, Object result) {
	}

	private void lockScreen() {
		// The wake lock is created and acquired only once. Later connects only reapply the
		// screen-off timeout.
		if (wakeLock == null) {
			PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK
							| PowerManager.ON_AFTER_RELEASE,
					"com.wedrive.welink");
			wakeLock.acquire();
		}

		// Integer.MAX_VALUE as the timeout keeps the screen from switching off while connected.
		setSystemLockScreenTime(Integer.MAX_VALUE);
	}


	private PowerManager.WakeLock wakeLock;
	private boolean isMsgRePly;
	private boolean isOnPower;

	private void setSystemLockScreenTime(int lockTime) {
		try {
			// The setting is written only when WRITE_SETTINGS is granted. Any exception is
			// swallowed and logged only in debug builds.
			if (XPermissionManager.getInstance(MainActivity.this).checkPermissions(new String[]{Manifest.permission.WRITE_SETTINGS})) {
				android.provider.Settings.System.putInt(getContentResolver(),
						android.provider.Settings.System.SCREEN_OFF_TIMEOUT,
						lockTime);
			}
			if (GlobalConfig.DEBUG) {
				Log.e("MainActivity", "设置系统锁时间为" + lockTime);
			}
		} catch (Exception localException) {
			if (GlobalConfig.DEBUG) {
				Log.e("MainActivity", "设置系统锁屏时间失败", localException);
			}
		}
	}

	public String getCurrentPkgName() {
		return WLMuManager.getInstance(this).getTopAppPackageName();
	}

}
