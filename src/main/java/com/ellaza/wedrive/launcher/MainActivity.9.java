package com.ellaza.wedrive.launcher;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.ellaza.android.control.AppActivity;
import com.ellaza.android.model.CommandInfo;
import com.ellaza.android.model.OnDialogListener;
import com.ellaza.wedrive.launcher.bean.MusicBean;
import com.ellaza.wedrive.launcher.constants.StatisticsConstants;
import com.ellaza.wedrive.launcher.control.MainController;
import com.ellaza.wedrive.launcher.manager.MyPreferenceManager;
import com.ellaza.wedrive.launcher.manager.PermissionLimitViewManager;
import com.ellaza.wedrive.launcher.manager.PopDialogManager;
import com.ellaza.wedrive.launcher.manager.StatisticsManager;
import com.ellaza.wedrive.launcher.manager.XPermissionManager;
import com.ellaza.wedrive.launcher.manager.XiMaPlayer;
import com.ellaza.wedrive.launcher.pcm.audioMix.AudioStateManager;
import com.ellaza.wedrive.launcher.service.KillQPlayServiceNotification;
import com.ellaza.wedrive.launcher.service.PageChangedService;
import com.ellaza.wedrive.launcher.service.QPlayService;
import com.ellaza.wedrive.launcher.util.AppUtils;
import com.ellaza.wedrive.launcher.util.JsonStringUtils;
import com.ellaza.wedrive.launcher.videorecord.VideoRecord;
import com.ellaza.wedrive.launcher.view.aitalkpage.WmAitalkManager;
import com.ellaza.wedrive.launcher.view.aitalkpage.model.Poi;
import com.ellaza.wedrive.launcher.view.aitalkpage.service.OnAwakeListener;
import com.ellaza.wedrive.launcher.view.aitalkpage.service.OnRecordListener;
import com.ellaza.wedrive.launcher.view.navi.controler.OutCallNaviManager;
import com.ellaza.wedrive.launcher.view.qplaypage.QPlayUtil;
import com.saic.android.launcher.R;
import com.wedrive.android.welink.muapi.WLMuHelperListener;
import com.wedrive.android.welink.muapi.WLMuManager;
import com.wedrive.welink.music.MusicConfigs;
import com.wedrive.welink.music.MusicHelper;
import com.wedrive.welink.music.local.AudioTrackBase;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main launcher activity. It receives WeLink commands and voice results, routes them to pages by
 * page ID and message code, wraps the bound QPlayService for playback calls, and shows the chained
 * start-up guide overlay.
 */
@SuppressLint("NewApi")
public class MainActivity extends AppActivity  implements WLMuHelperListener,MainApplication.OnActivityListener,VideoRecord.VideoRecordListener{

	public MainController mMainController;
	/**
	 * guide
	 */
	private FrameLayout frameLayout;
	private View guideImage;
	private int[] guideResourceIdArr;
    private int systemLockScreenTime = 0;
    private boolean isPause=false;
    public boolean mAppLifeForeground=false;
    /**
     * The car side starts as foreground and the app side as background.
     */
    private boolean mCarLifeForeground=true;
    private int index;
	private OnAwakeListener onAwakeListener;
	private OnRecordListener onRecordListener;
	private OnRecordListener onWXRecordListener;
    @SuppressLint("HandlerLeak")
	private Handler handler ;


	/**
     * 读取系统锁屏时间
     */
	private void getSystemLockScreenTime() {
        try {
            // The value is read only when the WRITE_SETTINGS check passes; otherwise it stays 0.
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
		try{
			// This builds
			// {"moduleName":"WeDriveLink","version":0,"command":{"method":"adjustLinkState","extData":{"linkState":true}}}.
			// linkState is always true here. If building fails, nothing is broadcast.
			JSONObject jObj = new JSONObject();
			jObj.put("moduleName","WeDriveLink");
			jObj.put("version",0);
			boolean modulelink=true;

			JSONObject jComd = new JSONObject();
			jComd.put("method","adjustLinkState");
			JSONObject extData = new JSONObject();
			extData.put("linkState",modulelink);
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
		// Only "onDiscernResult" is matched case-sensitively; the other methods use
		// equalsIgnoreCase.
		String method = command.getMethod();
		if (method.equals("onDiscernResult")) {
			JSONObject obj = (JSONObject) command.getExtData();
			// A result without "index" is dropped silently.
			if (obj == null || !obj.has("index"))
				return;
			try {
				// This local index hides the field of the same name; the field is not touched
				// here.
				int index = obj.getInt("index");
				Log.e("message","播放的地址======"+index);
				switch (index) {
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
					// isNull is true for a missing key and for JSON null alike, so any absent
					// field stays an empty string.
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

					// An empty song falls back to the keyword before the local search, so
					// "keyword" alone can still find a local track.
					if (TextUtils.isEmpty(song)) {
						song = keyword;
					}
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
					// Only when recordMusicPlay is 0 does this path pick the page itself.
					// PageChangedService is started with position 11 only when
					// checkCurrentActivity returns false.
					if(MusicConfigs.recordMusicPlay == 0){
						if (!WmAitalkManager.getInstance(this).checkCurrentActivity(getPackageName(), true)) {
							Intent intent = new Intent(this, PageChangedService.class);
							intent.putExtra("PAGE_POSITION", 11);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startService(intent);
						}
						// A negative position means no local match, so the search goes to page
						// 10016 with code 35 instead of page 10017 with code 43.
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
					// This is sent after every index 23 result, whichever page handled it.
					WLMuManager.getInstance(this).sendData(JsonStringUtils.onMuChannel(4));
					break;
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
				case 76:
				case 2031:
					// Codes 76 and 2031 first leave the three music pages via showJumpFirstPage.
					// When recordMusicPlay is non-zero they also post the same delayed message 9
					// that codes 49 and 77 use.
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

			sendToPage(1, 118, null);
			OutCallNaviManager.naviSoundEnable(true);
		} else if ("startMute".equalsIgnoreCase(method)) {
			// This snapshot must be taken before the mute is sent. It is true if the local track,
			// QPlay or XiMa was playing.
			QPlayUtil.isBeforePlaying = AudioTrackBase.instance(this)
					.isPlaying()
					|| qPlaySerice.getPlayState() == PlaybackState.STATE_PLAYING
					|| XiMaPlayer.getInstance(this).isPlaying();

			OutCallNaviManager.naviSoundEnable(false);
				sendToPage(1, 117, null);

		}else if("callRINGING".equalsIgnoreCase(method)){
			// The phone module timer skips page position 3 on both ringing and idle, so each start
			// has a matching stop.
			if(3 != getCurrentPagePosition())StatisticsManager.onEvent_ModuleTime(this, "Module_Phone_Time", true, System.currentTimeMillis());
		}else if("callIDLE".equalsIgnoreCase(method)){
			StatisticsConstants.ModuleType_Phone_Process = false;
			if(3 != getCurrentPagePosition())StatisticsManager.onEvent_ModuleTime(this, "Module_Phone_Time", false, System.currentTimeMillis());

		}
	}

	private void toMusicPage(int searchLocalMusicListPosition, MusicBean musicbean) {
		// A local match (position 0 or more) opens page 10017 with code 43 only when the current
		// page is 10017 or 10018, or when recordMusicPlay is 2 or 3. In every other case page
		// 10016 gets code 35, even if the song was found locally. Page 10017 is shown again even
		// if it is already current, but page 10016 is not.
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
		return isDestroyed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only a change to landscape is handled. Page position 3 gets message 400 after 200 ms,
		// and the open dialog is updated. super runs afterwards in every case.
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
		// On listed phone models, pages are opened through adb start commands. Buttons 7 and 138
		// start the voice activity; every other button is passed as the int extra PAGE_POSITION.
		// Other models go through PageChangedService instead.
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
    private QPlayService qPlaySerice;
    private Intent KillQPlayServiceNotificationIntent;
    /**
     * 拍照录像回调
     * @param isRecord
     */
	@Override
	public void onVideoRecord(boolean isRecord) {
		sendToPage(10016, 10021, null);
	}


    public static void initLogs(){
        // mkdir creates only the last folder level. The logcat process started by exec keeps
        // writing to the file after this returns.
        String dir = Environment.getExternalStorageDirectory().getPath() + "/Testlog/";
        try
        {
            File folder = new File(dir);
            if(!folder.exists())
                folder.mkdir();
            Time t = new Time();
            t.setToNow();
            String dateString = t.year + "_" + t.month + "1_" + t.monthDay + "_" + t.hour + "h" + t.minute + "m" + t.second +"s";
            String cmd = "logcat -v long -f " + dir + dateString + ".txt";
            Runtime.getRuntime().exec(cmd);
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public void closeMusicDialog() {
		if(QPlayUtil.musicDialog != null && QPlayUtil.musicDialog.isShowing()){
			QPlayUtil.musicDialog.back();
		}
	}

	@Override
	public void onReceiveRecordDataChanncel(byte[] data) {
		// The same buffer goes to the awake, record and WX listeners in that order. Each listener
		// is skipped while it is unset.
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
		// Null or empty playback buffers are ignored.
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
		// The dialog listener is set before ID 45 is queued.
		PopDialogManager.getInstance(context).addDialogID(45);
	}
    /**
     * 绑定QPlay播放Service
     */
    private void bindQPlayService() {
        // The notification service is started before QPlayService is bound. BIND_AUTO_CREATE
        // creates QPlayService if it is not running.
        KillQPlayServiceNotificationIntent = new Intent(this,
                KillQPlayServiceNotification.class);
        startService(KillQPlayServiceNotificationIntent);
        Intent intent = new Intent(this, QPlayService.class);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    ServiceConnection serviceConnection;

    /**
     * While qPlaySerice is null, these wrappers return false or -1, or do nothing.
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

    /**
     * This has no null check, so QPlayService must already be bound. The same holds for
     * getPlayPosition and getTotalTimes.
     */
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

    public boolean isPlaying() {
        // This is true only when the state is STATE_PLAYING and the service also reports
        // isPlaying.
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
		try {
			// This does nothing unless the guide is showing, and it clears the flag before posting
			// message 110.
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
	private void addGuideImage(int id_drawable, final int id) {
		// Nothing is added without a frame or with resource id 0.
		if (frameLayout != null&&id_drawable!=0) {
			guideImage = View.inflate(this, id_drawable, null);
			FrameLayout.LayoutParams frame = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			guideImage.setLayoutParams(frame);
			// The flag is set so that removeGuideImage and other pages can tell a guide is on
			// screen.
			if(!Configs.isShowGuide){
				Configs.isShowGuide = true;

			}
			switch (id) {
				case 1:
					if(ReleaseChannel.isBaseChannel()||ReleaseChannel.is21MChannel()){
						final ImageView iv = (ImageView) guideImage.findViewById(R.id.iv_logo_hint);
						if(ReleaseChannel.is21MChannel()){
							View mc_main_fl_welink_call = guideImage.findViewById(R.id.ll_voice_hint);
							mc_main_fl_welink_call.setVisibility(View.VISIBLE);
							View tv_voice = guideImage.findViewById(R.id.tv_voice_wake);
							tv_voice.setVisibility(View.GONE);
							iv.setImageResource(R.drawable.mb_ic_huishouye);
						}else if(ReleaseChannel.isBaseChannel()) {
							View mc_main_fl_welink_call = guideImage.findViewById(R.id.ll_voice_hint);
							mc_main_fl_welink_call.setVisibility(View.VISIBLE);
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
					if(ReleaseChannel.isBaseChannel()||ReleaseChannel.is21MChannel()){
							// Guides 1 and 2 both send code 229 to page 1 with the guide id as
							// data.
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
						addGuideImage(guideResourceIdArr[id + 1], id + 1);
					}else{
						Configs.isShowGuide = false;
						// Ending the guide stores SharedPreMask as true, refreshes pending dialogs
						// and icons, and posts message 110 after 200 ms. removeGuideImage posts
						// the same message after 500 ms.
						MyPreferenceManager.getInstance(MainActivity.this).commitBoolean("SharedPreMask", true);
						PopDialogManager.getInstance(MainActivity.this).refreshDialog();
						setActionDialogAndIcon();
						handler.sendEmptyMessageDelayed(110, 200);
					}


				}
			});
			frameLayout.addView(guideImage);
			// The permission limit view is raised after each guide is added so that it stays above
			// the overlay.
			PermissionLimitViewManager.getInstance(this).bringToFornt();
		}
	}
}
