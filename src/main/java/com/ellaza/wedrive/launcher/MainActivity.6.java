package com.ellaza.wedrive.launcher;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import com.ellaza.android.aitalk.AitalkManager;
import com.ellaza.android.control.AppActivity;
import com.ellaza.android.model.PageObject;
import com.ellaza.mobstat.MobstatInterface;
import com.ellaza.wedrive.launcher.control.MainController;
import com.ellaza.wedrive.launcher.manager.MyPreferenceManager;
import com.ellaza.wedrive.launcher.manager.PopDialogManager;
import com.ellaza.wedrive.launcher.manager.StatisticsManager;
import com.ellaza.wedrive.launcher.manager.XPermissionManager;
import com.ellaza.wedrive.launcher.model.WeatherInfo;
import com.ellaza.wedrive.launcher.pcm.soundRescourceReq.VoiceSourceRequestManager;
import com.ellaza.wedrive.launcher.recorder.models.operation.CaptureListener;
import com.ellaza.wedrive.launcher.recorder.models.operation.GolukIPCSdkOperation;
import com.ellaza.wedrive.launcher.util.AppUtils;
import com.ellaza.wedrive.launcher.util.CommonUtil;
import com.ellaza.wedrive.launcher.util.JsonStringUtils;
import com.ellaza.wedrive.launcher.util.OutRecordingManager;
import com.ellaza.wedrive.launcher.util.Tools;
import com.ellaza.wedrive.launcher.videorecord.VideoRecord;
import com.ellaza.wedrive.launcher.view.aitalkpage.WmAitalkManager;
import com.ellaza.wedrive.launcher.view.aitalkpage.service.SoundRecordManager;
import com.ellaza.wedrive.launcher.view.message.PlatformManager;
import com.ellaza.wedrive.launcher.view.message.VoiceBroadcast;
import com.ellaza.wedrive.launcher.view.navi.controler.NaviManager;
import com.ellaza.wedrive.launcher.view.navi.controler.OutCallNaviManager;
import com.ellaza.wedrive.launcher.views.widget.SenderDialog;
import com.saic.android.launcher.R;
import com.wedrive.android.welink.bluetooth.v2.BluetoothManager;
import com.wedrive.android.welink.bluetooth.v2.WLBluetoothMuListener;
import com.wedrive.android.welink.muapi.WLMuHelperListener;
import com.wedrive.android.welink.muapi.WLMuManager;

import java.io.File;
import java.util.ArrayList;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity extends AppActivity implements WLMuHelperListener, MainApplication.OnActivityListener,
		VideoRecord.VideoRecordListener {
	public MainController mMainController;
	/**应用处于前台时为true*/
	public boolean mAppLifeForeground = false;
	private boolean mCarLifeForeground = true;
	private VideoRecord mVideoRecord;
	private FrameLayout frameLayout;
	private WeatherInfo wi;
	private View guideImage;
	private long recordUserClickBegin;
	private boolean mHuEvent;

	private boolean isOnPower;
	private CaptureListener captureListener;
	private WLBluetoothMuListener listener;
	private BluetoothManager mBluetoothManager;

	@Override
	public void onDataReceive(String result) {
		try {
			JSONObject obj = new JSONObject(
					result);
			obj = obj.getJSONObject("command");
			String method = obj.getString("method");

			if (method.equals("onHuChannel")) {
				JSONObject extObj = obj.getJSONObject("extData");
				if (extObj.has("pressDownKey")) {
					if (!mAppLifeForeground) {
						removeGuideImage();
					}
					// While the guide is showing, every key press is answered with onMuChannel(1)
					// and turned into a click on the guide image; no page switching happens.
					if (Configs.isShowGuide) {
						WLMuManager.getInstance(this).sendData(
								JsonStringUtils.onMuChannel(1));
						if (frameLayout != null && guideImage != null) {
							guideImage.performClick();
						}
					} else {
						// A non-numeric "pressDownKey" throws NumberFormatException here and the
						// whole command is dropped by the outer catch.
						int btn = Integer.parseInt(extObj
								.getString("pressDownKey"));
						// The input view is hidden before any of the early returns below, so it
						// closes even when the key is then ignored.
						mMainController.mInputController.setInputViewVisible(false);
						// Key presses are handled only once the disclaimer is hidden; button 8 is
						// let through either way. Otherwise the head unit gets onMuChannel(1) back
						// and the key is ignored.
						if (Configs.isHideDisclaimer == true || btn == 8) {

							// 声明对话框展示情况下（包括微信发表），收到其它指令直接打断并关闭对话框
							if (Configs.isShowWXSendView && btn != 5) {
								SenderDialog.getInstance(this).stop(false);
							}
							if (getCurrentPagePosition() == 4
									&& Configs.isShowWXSendView) {
								return;
							}
							if (PopDialogManager.getInstance(this).isShowing()) {
								return;
							}
							if(!Configs.isShowFSPrompt && !Configs.isShowMoreAllApp){
								// Only buttons 1 to 7 bring the task to the front; button 8 and
								// other codes leave it where it is.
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
									// Cases 1 to 6 share this path; each guard below ends with
									// break, so a blocked feature shows its toast and never
									// reaches switchLauncherPage.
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

									// While voice, the WeChat sender, a WeChat location scene,
									// scene type 1 or the guide is active, the key is swallowed
									// without a toast.
									if (Configs.isShowAitalkView || Configs.isShowWXSendView || SoundRecordManager.getSoundRecordManager().isWXLocationScene
											|| SoundRecordManager.getSoundRecordManager().getCurSceneType() == 1 || Configs.isShowGuide) {
										return;
									}

									// The music dialog and an open VR view are cleared before the
									// page switch so neither stays on top of the new page.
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
				if (obj.has("extData")) {
					obj = obj.getJSONObject("extData");
					if (obj.has("state")) {
						boolean isLink = obj.getBoolean("state");
						// The link state is persisted before page 10014 is notified, so the page
						// can read the new value.
						MyPreferenceManager.getInstance(this).commitBoolean("isLink",
								isLink);
						sendToPage(10014, 301, true);
					}
				}

			} else if (method.equals("onLocationChanged")) {
				// Car GPS data is forwarded only while fine location permission is granted;
				// otherwise it is dropped silently.
				if (XPermissionManager.getInstance(this).checkPermissions(
						new String[]{"android.permission.ACCESS_FINE_LOCATION"})
						&& obj.has("extData")) {
					JSONObject jsonObject = obj.getJSONObject("extData");
					String currentPosition = jsonObject.toString();
					MobstatInterface.sendCarGPSOnLine(currentPosition);
				}
			} else if (method.equals("onLocationFile")) {
				if (XPermissionManager.getInstance(this).checkPermissions(
						new String[]{"android.permission.ACCESS_FINE_LOCATION"})) {
					JSONObject jsonObject = obj.getJSONObject("extData");
					// When "filePath" is null, no reply is sent and nothing is uploaded.
					if (jsonObject != null && !jsonObject.isNull("filePath")) {
						String filePath = jsonObject.getString("filePath");
						File file = new File(filePath);
						if (file.exists()) {
							// The size check decides the reply. On a mismatch the head unit is
							// told "false" and nothing is uploaded; on a match it is told "true"
							// first. When "fileSize" is absent, no reply is sent but the file is
							// still uploaded.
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
				StatisticsManager.onEvent_StartLauncher(this, "Automatic");
			} else if (method.equals("onHuAppFront")) {// 车机通知车互联应用是否位于前台
				if (obj.has("extData")) {
					obj = obj.getJSONObject("extData");
					if (obj.has("state")) {
						// Leaving the app on the head unit stops the sender dialog and voice view
						// and sends code 121 to page 1. Coming back clears mHuEvent, resumes
						// WeChat location and sends code 122.
						mCarLifeForeground = obj.getBoolean("state");// 车机是否滑动到车互联应用页面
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
							mHuEvent = false;
							PopDialogManager.getInstance(this).onResumeWXLocation();
							sendToPage(1, 122, null);
						}
					}
				}
			} else if (method.equals("onCarUpdateData")) {
				// ignored
			} else if (method.equals("onKeyDown")) {
				if (obj.has("extData")) {
					obj = obj.getJSONObject("extData");
					int onKeyDown = obj.getInt("onKeyDown");
					jumpPage(onKeyDown);
				}
			} else if (method.equals("onAutoBTConnection")) {
				if (ReleaseChannel.isBaseChannel() || ReleaseChannel.isAp31Channel()) {
					// Final because the worker thread's Runnable captures it. A null or empty
					// address makes the thread exit without connecting.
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
								// The manager is created lazily on the background thread on first
								// use and reused for later connects.
								if (mBluetoothManager == null) {
									mBluetoothManager = new BluetoothManager(MainActivity.this, listener);
								}
								mBluetoothManager.connect(blueToothAddress, MainActivity.this, "android",0);
							}
						}
					}).start();
				}

			} else if (method.equals("onControlEnAndCh")) {
				AppUtils.writeTxtToFile("log", "544-------------"
						+ obj.toString());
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
					// The limit flag goes to every page with code 56. For an unknown state the
					// unchanged value is still re-sent.
					for(int i = 0; i < pos.size(); i++) {
						sendToPage(pos.get(i).getPosition(), 56, Configs.IS_LIMIT);
					}
				}
			} else if (method.equals("onKeyStateInfo")) {
				if (obj.has("extData")) {
					obj = obj.getJSONObject("extData");
					int keyState = obj.getInt("keyState");
					switch (keyState) {
					case 1://按键按下
						if (isOnPower) {
							WmAitalkManager.getInstance(this).onButtonSingleTapConfirmed();
						}
						break;
					case 2://按键松开
						if (Configs.isShowAitalkView) {
							WmAitalkManager.getInstance(this).dismiss();
						}
						break;
					case 3:
						GolukIPCSdkOperation.getInstance(this).setCaptureListener(captureListener);
						GolukIPCSdkOperation.getInstance(this).catchVideo();
						break;
					default:
						break;
					}

				}
			} else if (method.equals("onKeyStateinfo")) {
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
						case 100:
							mVideoRecord.doTouchEvent("keyevent 4");
							break;
					default:
						break;
					}
				}
			} else if (method.equals("onExitAudio")) {
				// The flag makes exit idempotent, so repeated exit commands do not re-send 119 or
				// pause again. onHuMuteState state 1 repeats this same sequence, and both must
				// stay in step.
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
			} else if (method.equals("onControlMobileAudio")) {
				if (obj.has("extData")) {
					obj = obj.getJSONObject("extData");
					int audioState = obj.getInt("audioState");
					// Computed once before the switch. State 1 (code 30) ignores it; states 2 to 4
					// pass it to controlMusicOrder.
					boolean notCanPlayMusic = Configs.isRvcState
							|| Configs.isLocalVRState || Configs.isTelphoneState
							|| Configs.isShowAitalkView
							|| SenderDialog.getInstance(this).isShowing();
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
					int audioState = obj.getInt("huMuteState");
					switch (audioState) {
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
						// Resume runs only after an exit was recorded, so a stray unmute does not
						// re-enable navigation sound or resume broadcasts.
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
				// Same guard as the unmute branch above: no effect unless audio was previously
				// exited.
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
				if (obj.has("extData")) {
					obj = obj.getJSONObject("extData");
					int audioState = obj.getInt("naviEnd");
					switch (audioState) {
					case 1:
						OutCallNaviManager.stopNavi();
						// Navigation is always stopped. The app returns to the main page only when
						// one of these navigation-related pages is current.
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
				if (obj.has("extData")) {
					obj = obj.getJSONObject("extData");
					Configs.huMicState = obj.getBoolean("huMicState");

					// The VR prompt plays only when the head-unit mic is on and a dialogue already
					// exists.
					if (Configs.huMicState) {
						if (WmAitalkManager.getInstance(getContext().getApplicationContext())
								.getAitalkDialogue() != null) {
							WmAitalkManager.getInstance(getContext().getApplicationContext())
									.getAitalkDialogue().playVRPrompt();
						}
					}
				}

			} else if (method.equals("onHuClstrDspSOCSts")) {

				showChargingDialog();
			} else if (method.equals("onMuSendPcm")) {
				if (obj.has("extData")) {
					obj = obj.getJSONObject("extData");
					LogManager.d("navitts", obj.toString());
					int pcmState = obj.getInt("pcmState");
					int isSuccess = obj.getInt("isSuccess");
					// Only isSuccess == 1 counts as success; any other value is reported as a
					// failure.
					VoiceSourceRequestManager.getInstance(getContext().getApplicationContext()).handleResponse(pcmState, (isSuccess == 1));
				}
			} else if (method.equals("onStartOpenMedia")) {
				// Codes 8 and 24 go to page 1 before the switch to launcher page 4.
				sendToPage(1, 8, null);
				sendToPage(1, 24, null);
				switchLauncherPage(4);
			} else if (method.equals("onNaviDayMode")) {
				if (obj.has("extData")) {
					obj = obj.getJSONObject("extData");
					int dayMode = obj.getInt("dayMode");
					// The mode is stored even before the map is ready; the map itself is updated
					// only after init has finished.
					Configs.dayNightMode = dayMode;
					if (NaviManager.getNaviManager().isMapInitFinish()) {
						NaviManager.getNaviManager().setMapNightMode(dayMode);
					}
				}

			} else if (method.equals("onRecordPermission")) {
				if (obj.has("extData")) {
					obj = obj.getJSONObject("extData");
					int permissionState = obj.getInt("state");
					// States other than 1 and 2 leave the mic flag and the dialog untouched.
					if (permissionState == 1) {
						SenderDialog.getInstance(this).stop(false);
						Configs.isCarMicOpen = true;
					} else if (permissionState == 2) {
						SenderDialog.getInstance(this).stop(false);
						Configs.isCarMicOpen = false;
					}
				}
			} else if(method.equals("onControlNews")){
				if(obj.has("extData")){
					obj = obj.getJSONObject("extData");

					int controlState = obj.getInt("controlState");
					AppUtils.writeTxtToFile("callLog", "controlNewsState: " + controlState);
					// News control goes only to page 10019 or 10001, whichever is current; on any
					// other page it is dropped.
					if (getCurrentPagePosition() == 10019) {
						sendToPage(10019, 700, controlState);
					} else if(getCurrentPagePosition() == 10001){
						sendToPage(10001, 700, controlState);
					}
				}
			} else if (method.equals("onBreakWechat")) {
				//true表示应该暂停播放
				if(PlatformManager.getInstance(this).isMute()) {
					VoiceBroadcast.getInstance(this).pause();
				} else {
					OutRecordingManager.messageDisturb(this, true);
					PopDialogManager.getInstance(this).addDialogID(65);
				}
			} else if (method.equals("onHuPowerState") || method.equals("onHuACCState")) {
				if (obj.has("extData")) {
					obj = obj.getJSONObject("extData");
					// powerState wins when both keys are present. With neither present,
					// switchAudio receives 0.
					int state = 0;
					if (obj.has("powerState")) {
						state = obj.getInt("powerState");
					} else if (obj.has("accState")) {
						state = obj.getInt("accState");
					}
					switchAudio(state);
				}
			} else if (method.equals("onHuBTPhone")) {// 蓝牙电话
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

}
