/*
 * Streams the phone screen to a car head unit through a codec controller and turns the head unit's
 * text touch and key messages back into Android input events. The activity drives the codec
 * through startVideo, start, resume, pause, stop and disconnect, which flip the shared isStop and
 * isPause flags. While capture is stopped or paused, a background heartbeat thread reports to
 * WLMuManager each second. An optional full-screen mode captures other apps through WLScreen once
 * several grants arrive in order: the capture permission result in activityResult, then an
 * accessibility setting found by a polling task, then a one-time car Bluetooth prompt. setWH and
 * doOnHUReady must run before touches can be mapped, since they set the phone and head-unit sizes
 * used in the coordinate math.
 */
package com.ellaza.wedrive.launcher.videorecord;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quatevik.welink.screen.WLScreen;
import com.quatevik.welink.screen.WLScreenListener;
import com.goluk.ipcsdk.R;
import com.ellaza.android.model.OnDialogListener;
import com.ellaza.wedrive.launcher.Configs;
import com.ellaza.wedrive.launcher.GlobalConfig;
import com.ellaza.wedrive.launcher.MainActivity;
import com.ellaza.wedrive.launcher.ReleaseChannel;
import com.ellaza.wedrive.launcher.manager.PopDialogManager;
import com.ellaza.wedrive.launcher.util.AppUtils;
import com.ellaza.wedrive.launcher.util.CommonUtil;
import com.ellaza.wedrive.launcher.util.ThreadPoolUtil;
import com.wedrive.android.welink.codecapi.WLCodecController;
import com.wedrive.android.welink.codecapi.WLCodecListener;
import com.wedrive.android.welink.muapi.WLMuManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives codec callbacks and forwards them unchanged to the WLMuManager singleton; all other
 * work is started by public calls from the owning activity.
 */
public class VideoRecord implements WLCodecListener {
    /**
     * Holds the pointer state for "motionevent3" batches; it learns the phone size in setWH and
     * the head-unit size in doOnHUReady.
     */
    MultiTouch multiTouch = new MultiTouch();
    /**
     * Counts the "down" entries seen since the last "comm" terminator of a motionevent3 batch, and
     * is reset to zero after each batch is sent.
     */
    private int num_down_in_one_comm = 0;
    public VideoRecordListener mVideoRecrodListener;
    private Context mContext = null;
    private WLCodecController mWLCodecController;
    /**
     * Keeps the action of the last decoded point between messages, so a "comm" terminator sends
     * its batch with the action of the final point before it.
     */
    private int eventCode = 0;
    /**
     * xList and yList buffer the points of one batch in parallel; they are always appended and
     * cleared together, so their indexes line up.
     */
    List<Integer> xList = new ArrayList<Integer>();
    List<Integer> yList = new ArrayList<Integer>();
    /**
     * Read once in setParameter; when full-screen capture is not running, it decides whether
     * head-unit coordinates are rotated.
     */
    private boolean isPortrait = false;
    /**
     * Updated by the WLScreen listener; it picks touch_landscape or touch_portrait while
     * full-screen capture is running.
     */
    private boolean isLandscape = true;
    /**
     * mWidth and mHeight hold the capture size the codec returned from setWH and stay 0 until
     * then; with 0 the portrait mapping divides by zero, and doTouchEvent's catch drops that
     * event.
     */
    private int mHeight;
    private int mWidth;
    /**
     * The head-unit video size starts at 1280x720 and is replaced when doOnHUReady receives both
     * dimensions.
     */
    private int mVideoWidth = 1280;
    private int mVideoHeight = 720;
    /**
     * These constants fill the fixed arguments of the two MotionEvent.obtain calls.
     */
    private final float DEFAULT_SIZE = 1 ;
    private final int DEFAULT_META_STATE = 0 ;
    private final int DEFAULT_BUTTONSTATE = 0 ;
    private final float DEFAULT_PRECISION_X = 1 ;
    private final float DEFAULT_PRECISION_Y = 1 ;
    private final int DEFAULT_DEVICE_ID = 1 ;
    private final int DEFAULT_EDGE_FLAGS = 0 ;
    private final int DEFAULT_FLAGS = 0 ;
    /**
     * Uptime of the latest ACTION_DOWN, reused as the downTime of every later event so one gesture
     * shares a single start time.
     */
    private long g_down_time;
    private String packageName;
    private String systemUiPackage = "com.android.systemui";
    private String startAppPackageName;
    /**
     * The one heartbeat thread held at a time; startSendHeart ends the old one before starting a
     * new one.
     */
    Myheart thread = null;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object; touch and
     * key dispatch are posted to it.
     */
    private Handler mHandler = new Handler();
    /**
     * The real display size from setParameter, used as the target size when full-screen touches
     * are mapped.
     */
    private int mWindowWidth;
    private int mWindowHeight;
    ThisWLScreenListener thisWLScreenListener = new ThisWLScreenListener();
    WLScreen wlScreen;
    /**
     * The codec state flags; start, resume, pause and stop act only when the flag shows the
     * matching state.
     */
    public boolean isStop = false;
    public boolean isPause = false;
    /**
     * isFullScreen turns true only when the capture permission comes back OK; isPauseFullScreen is
     * true whenever full-screen frames are not being fed to the codec, and it also routes touches.
     */
    private boolean isFullScreen = false;
    private boolean isPauseFullScreen = true;
    
    /**
     * START is set when permission is requested, RUNNING when it is granted, PAUSE and RESUME
     * follow the surface switches, and STOP means idle.
     */
    private enum FullScreenState {
    	START, RUNNING, PAUSE, RESUME, STOP
    }
    private FullScreenState mFullScreenState = FullScreenState.STOP;
    private FullScreenState getFullScreenState() {
    	return mFullScreenState;
    }
    int mConfig;
    /**
     * Read from the activity's display metrics in startFullScreen and reused in every later
     * setSurface call.
     */
    private int mDensityDpi = 0;
    private boolean isSwitchToHorizontal = false;
    /**
     * isStopSettingTask is polled by the accessibility task loop to end it; settingTaskRunning
     * keeps a second task from starting and makes pause() a no-op while the task runs.
     */
    private boolean isStopSettingTask = false;
    private boolean settingTaskRunning = false;
    private Dialog mAccessSettingSystemDialog;
    /**
     * True from the moment the accessibility dialog is built until one of its buttons or
     * dismissAccessSettingSystemDialog clears it.
     */
    private boolean accessSettingSystemDialogShowingOnPhone = false;
    /**
     * Lets disconnect close the Bluetooth dialog only when this class opened it.
     */
    private boolean isBTPromptShowing = false;
    public WLScreen getWlScreen() {
    	return wlScreen;
    }

    /**
     * Get Cx Phone resolution
     * @param width
     * @param height
     * @return
     */
    public int[] setWH(int width, int height) {
        // The codec picks the size from the requested width and height, so the stored and returned
        // values are the codec's choice rather than the arguments; multiTouch gets the same pair.
        int[] select = mWLCodecController.setPhoneWH(width, height);
        mWidth = select[0];
        mHeight = select[1];
        multiTouch.setPhoneWH(mWidth, mHeight);
        return select;
    }

    // ----------------------------------------------------
    public VideoRecord(Activity context) {
        mContext = context;
        // wlScreen is created only in this branch and stays null when full-screen support is off.
        if(GlobalConfig.isFullScreenSupport()) {
	        // 支持全屏修改
	        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
	        // A minimum-priority notification with the app name is built and handed to WLScreen.
	        builder.setContentTitle(context.getResources().getString(R.string.app_name))
	                .setWhen(System.currentTimeMillis())
	                .setPriority(Notification.PRIORITY_MIN)
	                .setSmallIcon(GlobalConfig.getIconResId())
	                .setAutoCancel(true)
	                .setChannelId("com.ellaza.wedrive.launcher");
	        Notification notification = builder.build();
	        wlScreen = new WLScreen(context, thisWLScreenListener, isSwitchToHorizontal, notification);
        }
        
        // The codec controller is created first, then setParameter reads the orientation and real
        // display size.
        mWLCodecController = new WLCodecController(context, this);
        setParameter();
        packageName = AppUtils.getPackageName(mContext);
        // A full-size view with a background drawable chosen by release channel is given to the
        // codec as its link view.
        View view = new View(mContext);
        
        if (ReleaseChannel.isAp31Channel()) {
            view.setBackgroundResource(com.saic.android.launcher.R.drawable.main_disable_saic);
        } else {
            view.setBackgroundResource(com.saic.android.launcher.R.drawable.main_disable);
        }
        FrameLayout.LayoutParams viewLp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(viewLp);
        mWLCodecController.setLinkView(view);
    }

    public void startVideo(int config) {
        mConfig = config;
        // A config above zero sets the codec frame rate; zero or a negative value keeps the
        // codec's current rate.
        if (mConfig > 0 ) {
            mWLCodecController.setVideoFPS(mConfig);
        }

        // In the background no capture starts: the session is marked stopped and heartbeats run
        // instead, so a later start() can call codeStart.
        if (Configs.isBackground) {
            isStop = true;
            startSendHeart();
        } else {
            // ======== start ========
            isStop = false;
            // The heartbeat is stopped before capture starts, and Configs.isVideoRecord and the
            // listener report the change.
            stopSendHeart();
            codeStart();
            Configs.isVideoRecord = true;
            if (mVideoRecrodListener != null) {
                mVideoRecrodListener.onVideoRecord(true);
            }
            // =======================
        }
    }
    
    public void startFullScreen(String mAppPackageName) {
        // Null, this app's own package and the system UI package are ignored; only another app's
        // launch can begin full-screen capture.
        if (mAppPackageName != null && !mAppPackageName.equals(packageName) && !mAppPackageName.equals(systemUiPackage)) {
        	// 全屏检测
        	startAppPackageName = mAppPackageName ;
        	// When permission is not yet granted, the state becomes START, the permission prompt
        	// image is shown on the car, and WLScreen starts with the phone size and density; the
        	// grant comes back through activityResult.
        	if(!isFullScreen()) {
                mFullScreenState = FullScreenState.START;
        	    setFSPromptBitmapOnCar(BitmapFactory.decodeResource(mContext.getResources(), com.saic.android.launcher.R.drawable.prompt_img_full_screen_permission));
        		DisplayMetrics dm = new DisplayMetrics();
                ((MainActivity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
                mDensityDpi = dm.densityDpi;
            	wlScreen.start(mWidth, mHeight, mDensityDpi);
            	wlScreen.setIsSwitchToHorizontal(isSwitchToHorizontal);
        	} // end isFullScreen
        	else {
        		// When permission is already granted, the accessibility setting is checked first,
        		// and the Bluetooth step runs only when it is on.
        		if(!WLScreen.isAccessibilitySettingsOn(mContext)) {
        			optAccessibilitySetting();
        		} else {
        			judgeBTConn();
        		}
        	} // end full screen is running
        }
    }
    
    /**
     * The codec leaves its full-screen surface and WLScreen gets a null surface; with
     * isPauseFullScreen true, touches go to the activity again.
     */
    public void pauseFullScreen() {
    	isPauseFullScreen = true;
        mFullScreenState = FullScreenState.PAUSE;
    	mWLCodecController.disableFullScreen();
    	wlScreen.setSurface(null, mWidth, mHeight, mDensityDpi);
    }
    
    /**
     * The surface returned by enableFullScreen is handed to WLScreen, so full-screen frames feed
     * the codec and touches go through WLScreen.
     */
    public void resumeFullScreen() {
    	isPauseFullScreen = false;
        mFullScreenState = FullScreenState.RESUME;
    	wlScreen.setSurface(mWLCodecController.enableFullScreen(), mWidth, mHeight, mDensityDpi);
    }
    
    private void stopFullScreen() {
        // The STOP guard makes repeated calls no-ops, so stop and disconnect can both call this
        // safely.
        if (getFullScreenState() != FullScreenState.STOP) {
        	isFullScreen = false;
        	isPauseFullScreen = true;
	        mFullScreenState = FullScreenState.STOP;
        	mWLCodecController.disableFullScreen();
	    	wlScreen.stop();
	    	wlScreen.setIsSwitchToHorizontal(false);
	    	startAppPackageName = null;
        }
    }

    public void start() {
        // ======== start ========
        if (!Configs.isBackground || AppUtils.isCurrTop(mContext)) {
    		if (isPause) {
    			codeResume();
    			isPause = false;
    		}

    		if (isStop) {
    			codeStart();
    			isStop = false;
    			stopSendHeart();
    			Configs.isVideoRecord = true;
    			if (mVideoRecrodListener != null) {
    				mVideoRecrodListener.onVideoRecord(true);
    			}
    		}
        }
        // =======================
    }
    
    public void resume() {
        // ======== start ========
    	if (!Configs.isCarBackground) {
    		if (isStop) {
    			start();
    		}
    		if (isPause) {
    			codeResume();
    			isPause = false;
    		}
    		stopSendHeart();
    	}
        // =======================
    }
    
    public void pause() {
    	// Ignored while the accessibility polling task runs, while full-screen capture is active,
    	// and when capture is already stopped.
    	if(!settingTaskRunning) {
	    	if (isPauseFullScreen() && !isStop) {
	    		isPause = true;
	    		codePause();
	    		startSendHeart();
	    	} // end isPauseFullScreen && !isStop
    	} // end !settingTaskRunning
    }

    public void stop() {
        // ======== stop ========
        if (!isPause) {
        	stopFullScreen();
            isStop = true;
            codeStop();
            startSendHeart();
            Configs.isVideoRecord = false;
            if (mVideoRecrodListener != null) {
                mVideoRecrodListener.onVideoRecord(false);
            }
        }
        // =======================
    }
    /**
     * Disconnection
     */
    public void disconnect() {
        // Both flags are cleared, so later start() and resume() calls do nothing until startVideo
        // runs again.
        isPause = false;
        isStop = false;
        stopAccessibilitySettingTask();
        stopSendHeart();
        codeStop();
        Configs.isVideoRecord = false;
        if (mVideoRecrodListener != null) {
            mVideoRecrodListener.onVideoRecord(false);
        }
        stopFullScreen();
        // The dialog is dismissed only if it was built and is still showing.
        if(mAccessSettingSystemDialog != null && mAccessSettingSystemDialog.isShowing()) {
        	dismissAccessSettingSystemDialog();
        }
        if (isBTPromptShowing) {
            isBTPromptShowing = false;
            PopDialogManager.getInstance(mContext).closeBTDialog();
        }
    }
   
    /**
     * set Listener
     *
     * @param videoRecrodListener
     */
    public void setVideoRecrodListener(VideoRecordListener videoRecrodListener) {
        mVideoRecrodListener = videoRecrodListener;
    }

    // ----------------------------------------------------
    private void setParameter() {
        // Only the exact SCREEN_ORIENTATION_PORTRAIT counts; every other requested orientation
        // leaves isPortrait false.
        isPortrait = ((Activity) mContext).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        Point size = new Point();
        Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // getRealSize returns the full display, system bars included.
        display.getRealSize(size);
        mWindowWidth = size.x;
        mWindowHeight = size.y;
    }

    // ----------------------------------------------------
    // ---- 屏幕录制开始/停止/暂停/继续 控制
    // ---- stop() 停止发送动作内部发送数据线程
    private void codeStop() {
        mWLCodecController.stop();
    }

    private void codePause() {
        mWLCodecController.pause();
    }

    private void codeStart() {
        mWLCodecController.start(2);
    }

    private void codeResume() {
        mWLCodecController.resume();
    }
    public void setFSPromptBitmapOnCar(Bitmap bmp) {
    	// A non-null bitmap shows a prompt image on the car and sets Configs.isShowFSPrompt; null
    	// clears both.
    	Configs.isShowFSPrompt = (bmp != null);
    	mWLCodecController.setBitmapOnCar(bmp);
    }
    public void setSwitchToHorizontal(boolean isSwitchToHorizontal) {
    	this.isSwitchToHorizontal = isSwitchToHorizontal;
    }
    public boolean isFullScreen() {
    	return this.isFullScreen;
    }
    public boolean isPauseFullScreen() {
    	return this.isPauseFullScreen;
    }
    @Override
    public void onCallBack(int code, byte[] buffer) {
        WLMuManager.getInstance(mContext).onCallBack(code, buffer);
    }

    @Override
    public void onCodecStatusCallBack(int code, Object info) {
        // Only status code 2 is acted on; every other code is ignored.
        if (code == 2) {
            WLMuManager.getInstance(mContext).isStartVideo(true);
        }
    }

    @Override
    public void onScreenNoUpdate() {
        WLMuManager.getInstance(mContext).onScreenNoUpdate();
    }

    public void doOnHUReady(String message) {
        JSONObject obj;
        try {
            // Both "mWidth" and "mHeight" must be present, as in {"mWidth":800,"mHeight":480}; if
            // either is missing nothing changes, and malformed JSON is only logged.
            obj = new JSONObject(message);
            if (obj.has("mHeight") && obj.has("mWidth")) {
                mVideoWidth = obj.getInt("mWidth");
                mVideoHeight = obj.getInt("mHeight");
                multiTouch.setDeviceWH(mVideoWidth, mVideoHeight);
                mWLCodecController.setVideoWH(mVideoWidth, mVideoHeight);
                WLMuManager.getInstance(mContext).setH264WH(mVideoWidth,
                        mVideoHeight);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * 解析处理触屏消息
     *
     * @param str
     */
    public void doTouchEvent(String str) {
        // shortSide is the shorter of the phone width and height. It is the axis length used to flip y
        // after rotation.
        int shortSide = 0;
        if (mHeight < mWidth) {
            shortSide = mHeight;
        } else {
            shortSide = mWidth;
        }
        try {
            // Tokens are split on single spaces and the first names the kind, for example
            // "motionevent 100 200 down".
            String[] ary = str.split(" ");
            if (ary[0].trim().equals("motionevent")) {
                // An unknown action word keeps the previous eventCode.
                if (ary[3].equals("down")) {
                    eventCode = MotionEvent.ACTION_DOWN;
                } else if (ary[3].equals("move")) {
                    eventCode = MotionEvent.ACTION_MOVE;
                } else if (ary[3].equals("up")) {
                    eventCode = MotionEvent.ACTION_UP;
                }

                int ix = Integer.parseInt(ary[1]);
                int iy = Integer.parseInt(ary[2]);

                // During full-screen capture the point is rotated, then scaled into the window by
                // touch_landscape or touch_portrait.
                if (!isPauseFullScreen()) {
                    int rotatedX = iy;
                    // Rotates the head-unit point by 90 degrees into the phone frame, using the
                    // short side. With shortSide = 720, (100, 200) becomes (200, 620).
                    int rotatedY = shortSide - ix;
                    if (isLandscape) {
                        touch_landscape(rotatedX, rotatedY);
                    } else {
                        touch_portrait(rotatedX, rotatedY);
                    }
                } else {
                    // A portrait activity takes head-unit coordinates as they are; otherwise the
                    // same rotation as above is applied.
                    if (isPortrait) {
                        parseMotionEvent(eventCode, ix, iy);
                    } else {
                        int rotatedX = iy;
                        int rotatedY = shortSide - ix;
                        parseMotionEvent(eventCode, rotatedX, rotatedY);
                    }
                }
            } else if (ary[0].trim().equals("motionevent2")) {
                // Points gather in xList and yList until a message ending in "comm", which sends
                // them all as one multi-pointer event with the last action seen.
                if (ary[ary.length - 1].trim().equals("comm")) {
                    int[] xs = new int[xList.size()];
                    int[] ys = new int[yList.size()];
                    for (int i = 0; i < xList.size(); i++) {
                        xs[i] = xList.get(i);
                        ys[i] = yList.get(i);
                    }
                    xList.clear();
                    yList.clear();
                    parseMotionEvent(eventCode, xs, ys);
                } else {
                    // After the swap, w is the short side and h is the long side.
                    int w = mWidth;
                    int h = mHeight;
                    if (h < w) {
                        int t = h;
                        h = w;
                        w = t;
                    }

                    // The multiply runs before the shift, so the result is scaled by 1/2048: with
                    // w = 720, an x of 1024 gives 1024*720>>11 = 360.
                    Integer px = Integer.parseInt(ary[1]) * w >> 11;
                    Integer py = Integer.parseInt(ary[2]) * h >> 11;
                    if (isPortrait) {
                        xList.add(new Integer(px));
                        yList.add(new Integer(py));
                    } else {
                        int rotatedX = py;
                        int rotatedY = shortSide - px;
                        xList.add(new Integer(rotatedX));
                        yList.add(new Integer(rotatedY));
                    }
                    if (ary[ary.length - 1].trim().equals("down")) {
                        eventCode = MotionEvent.ACTION_DOWN;
                    } else if (ary[ary.length - 1].trim().equals("move")) {
                        eventCode = MotionEvent.ACTION_MOVE;
                    } else if (ary[ary.length - 1].trim().equals("up")) {
                        eventCode = MotionEvent.ACTION_UP;
                    }
                }
            } else if (ary[0].trim().equals("motionevent3")) {
                // In motionevent3 entries, the third field is the pointer id passed to
                // multiTouch.addPoint.
                if (ary[ary.length - 1].trim().equals("comm")) {
                    int[] xs = new int[xList.size()];
                    int[] ys = new int[yList.size()];
                    for (int i = 0; i < xList.size(); i++) {
                        xs[i] = xList.get(i);
                        ys[i] = yList.get(i);
                    }
                    xList.clear();
                    yList.clear();
                    if (xs.length > 0) {
                        // With one tracked pointer a single-pointer event is sent. Otherwise every
                        // tracked pointer is sent, and when the batch held more than one down, a
                        // single-pointer event for the first pointer goes first.
                        if (multiTouch.tp.size() == 1) {
                            parseMotionEvent(eventCode, xs[0], ys[0]);
                        } else {
                            MultiTouch.TouchPoint tp = multiTouch.getAll();
                            if (num_down_in_one_comm > 1) {
                                parseMotionEvent(eventCode, tp.x[0], tp.y[0]);
                            }
                            parseMotionEvent(eventCode, tp.x, tp.y);
                        }
                    }
                    // The counter and removeUp run after every batch, even an empty one.
                    num_down_in_one_comm = 0;
                    multiTouch.removeUp();
                } else {
                    // Multiply then integer divide: if wPhone is 1080 and wDevice is 1280, an x of
                    // 640 becomes 540.
                    Integer px = Integer.parseInt(ary[1])
                            * multiTouch.wPhone / multiTouch.wDevice;
                    Integer py = Integer.parseInt(ary[2])
                            * multiTouch.hPhone / multiTouch.hDevice;
                    xList.add(px);
                    yList.add(py);
                    if (ary[ary.length - 1].trim().equals("down")) {
                        eventCode = MotionEvent.ACTION_DOWN;
                        num_down_in_one_comm++;
                    } else if (ary[ary.length - 1].trim().equals("move")) {
                        eventCode = MotionEvent.ACTION_MOVE;
                    } else if (ary[ary.length - 1].trim().equals("up")) {
                        eventCode = MotionEvent.ACTION_UP;
                    }
                    multiTouch.addPoint(Integer.parseInt(ary[3]), eventCode, px, py);
                }
            } else if (ary[0].trim().equals("keyevent")) {
                // The key code is the second field, and only a key-down is dispatched.
                if (ary.length >= 1) {
                    parseKeyEvent(Integer.parseInt(ary[1]), KeyEvent.ACTION_DOWN);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void touch_portrait(int ix, int iy) {
        // The window is pillarboxed in the capture frame: with mWidth 1280, mHeight 720 and a
        // 2340x1080 window, wsp1 = 332 and xsp1 = 474, so x 474 maps to 0 and y scales by
        // 2340/720.
        int hsp1 = mHeight;
        int wsp1 = hsp1 * mWindowHeight / mWindowWidth;
        int xsp1 = (mWidth - wsp1) / 2;
        int ysp1 = 0;
        int touchx = (ix - xsp1) * mWindowHeight / wsp1;
        int touchy = (iy - ysp1) * mWindowWidth / hsp1;
        parseMotionEvent(eventCode, touchx, touchy);
    }

    private void touch_landscape(int ix, int iy) {
        // The window is letterboxed in the capture frame: with 1280x720 and a 2340x1080 window,
        // hsp1 = 590 and ysp1 = 65, so y 65 maps to 0 while x scales by 2340/1280.
        int wsp = mWidth;
        int hsp = mHeight;
        int wsp1 = mWidth;
        int hsp1 = wsp1 * mWindowHeight / mWindowWidth;
        int xsp1 = 0;
        int ysp1 = (hsp - hsp1) / 2;
        int touchx = (ix - xsp1) * mWindowWidth / wsp;
        int touchy = (iy - ysp1) * mWindowHeight / hsp1;
        parseMotionEvent(eventCode, touchx, touchy);
    }
    
    /**
     * A down records g_down_time; an up is sent with size 0; codes other than down, move and up
     * are dropped.
     */
    public void parseMotionEvent(int eventCode, int x, int y) {
        long eventtime = SystemClock.uptimeMillis();
        switch (eventCode) {
            case MotionEvent.ACTION_DOWN:
                g_down_time = eventtime ;
                justMotionEventInput(MotionEvent.ACTION_DOWN, eventtime, x, y, DEFAULT_SIZE);
                break;
            case MotionEvent.ACTION_UP:
                justMotionEventInput(MotionEvent.ACTION_UP, eventtime, x, y, 0);
                break;
            case MotionEvent.ACTION_MOVE:
                justMotionEventInput(MotionEvent.ACTION_MOVE, eventtime, x, y, DEFAULT_SIZE);
                break;
            default:
                break;
        }

    }

    /**
     * The multi-pointer action is picked by pointer count: a down uses one code for two points and
     * another for any other count; an up has separate codes for three and two points and plain
     * ACTION_UP otherwise.
     */
    public void parseMotionEvent(int eventCode, int[] x, int[] y) {
        long eventtime = SystemClock.uptimeMillis();
        switch (eventCode) {
            case MotionEvent.ACTION_DOWN:
                justMotionEventInput((x.length == 2 ? (0x00000105) : 0x00000205),
                        eventtime, x, y, DEFAULT_SIZE);
                break;
            case MotionEvent.ACTION_UP:
                justMotionEventInput(x.length == 3 ? (0x00000206) : (x.length == 2 ? (0x00000106) : MotionEvent.ACTION_UP), eventtime, x, y, 0);
                break;
            case MotionEvent.ACTION_MOVE:
                justMotionEventInput(MotionEvent.ACTION_MOVE, eventtime, x, y, DEFAULT_SIZE);
                break;
            default:
                break;
        }

    }
    /**
     * 
     * @param action
     * @param eventTime
     * @param x
     * @param y
     * @param	size pressure 0.0 - 1.0
     */
    private void justMotionEventInput(final int action, final long eventTime, int x, int y, float size) {
        // With full-screen paused the event goes to the activity; otherwise WLScreen injects it.
        MotionEvent motionEvent = MotionEvent.obtain(g_down_time, eventTime, action, x, y,
        		size, DEFAULT_SIZE, DEFAULT_META_STATE, DEFAULT_PRECISION_X, DEFAULT_PRECISION_Y, DEFAULT_DEVICE_ID, DEFAULT_EDGE_FLAGS);
        motionEvent.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        if (isPauseFullScreen()) {
        	invokMotionEventeMethod(motionEvent);
        } else {
        	wlScreen.touch(motionEvent);
        }
    }
    
    /**
     * 多点触摸
     * @param action
     * @param eventTime
     * @param x
     * @param y
     */
    private void justMotionEventInput(final int action, final long eventTime, int[] x, int[] y, float size) {
        // Pointer ids are array positions 0..len-1 rather than head-unit ids, and this path always
        // dispatches to the activity, never to WLScreen.
        int len = Math.min(x.length, y.length);
        MotionEvent.PointerProperties[] pps = new MotionEvent.PointerProperties[len];
        MotionEvent.PointerCoords[] pcs = new MotionEvent.PointerCoords[len];
        for (int i=0; i<len; i++) {
            MotionEvent.PointerProperties pp = new MotionEvent.PointerProperties();
            pp.id = i;
            pp.toolType = MotionEvent.TOOL_TYPE_FINGER;
            pps[i] = pp;
            MotionEvent.PointerCoords pc = new MotionEvent.PointerCoords();
            pc.pressure = size;
            pc.x = x[i];
            pc.y = y[i];
            pcs[i] = pc;
        }
        MotionEvent motionEvent = MotionEvent.obtain(g_down_time, eventTime, action,
                len, pps, pcs, DEFAULT_META_STATE, DEFAULT_BUTTONSTATE, DEFAULT_PRECISION_X, DEFAULT_PRECISION_Y, DEFAULT_DEVICE_ID, DEFAULT_EDGE_FLAGS, InputDevice.SOURCE_TOUCHSCREEN, DEFAULT_FLAGS);
        invokMotionEventeMethod(motionEvent);
    }

    private void invokMotionEventeMethod(final MotionEvent motionEvent) {
        // Dispatch runs later on the handler's thread, so callers on any thread can queue events.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ((MainActivity) mContext).dispatchTouchEventFromHu(motionEvent);
            }
        });
    }

    public void parseKeyEvent(int keycode, int DownOrup) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final long now = SystemClock.uptimeMillis();
                // Down time and event time are both the moment the runnable runs, with repeat
                // count 0.
                KeyEvent ke = new KeyEvent(now, now, DownOrup, keycode, 0);
                ((MainActivity) mContext).dispatchKeyEventFromHu(ke);
            }
        });
    }

    /**
     * Returns mWidth as set by setWH, or 0 before that call.
     */
    public int getVideoRecordWith() {
        return mWidth;
    }

    // -------------------------------------------------------------------------------------------------

    /**
     * 暂停、停止状态或者异常断开的时候，定时发送主动告诉车我手机状态存在消息
     */
    public void startSendHeart() {

        // An existing heartbeat is ended first, so only one runs at a time.
        if (thread != null) {
            thread.destory();
            thread = null;
        }
        thread = new Myheart(true);
        thread.start();
    }

    public void stopSendHeart() {
        if (thread != null) {
            thread.destory();
            thread = null;
        }
    }

    /**
     * Calls onScreenNoUpdate about once a second until destory clears the volatile flag; the loop
     * exits within one sleep after that.
     */
    class Myheart extends Thread {
        volatile boolean isRun = true;

        public Myheart(boolean isRun) {
            this.isRun = isRun;
        }

        public void destory() {
            isRun = false;
        }

        @Override
        public void run() {
            while (isRun) {
                WLMuManager.getInstance(mContext).onScreenNoUpdate();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void activityResult(int requestCode, int resultCode) {
        // Only request code 5065 is handled. An OK result while not STOP marks the grant and the
        // RUNNING state, then pauses full-screen at once, so capture stays normal until the
        // accessibility and Bluetooth steps resume it.
        if (requestCode == 5065) {
        	if (resultCode == Activity.RESULT_OK) {
        		if(getFullScreenState() != FullScreenState.STOP) {
	        	    isFullScreen = true;
	                mFullScreenState = FullScreenState.RUNNING;
	        		pauseFullScreen();
	        		if(!WLScreen.isAccessibilitySettingsOn(mContext)) {
	        			optAccessibilitySetting();
	        		} else {
	        			setFSPromptBitmapOnCar(null);
	        			judgeBTConn();
	        		}
        		}
        	} else {
        		// OK Cancel
        		setFSPromptBitmapOnCar(null);
        		stopFullScreen();
        	}
        }
    }

    private void optAccessibilitySetting() {
    	// Shows the accessibility prompt on the car, starts polling the setting, and opens the
    	// explanation dialog on the phone.
    	setFSPromptBitmapOnCar(BitmapFactory.decodeResource(mContext.getResources(), com.saic.android.launcher.R.drawable.prompt_img_assist_permission));
    	// 开启一个定时任务,如果手动白名单则跳到蓝牙连接Activity,并恢复投屏
    	startAccessibilitySettingTask();
    	// 手机弹出了但 白名单 提示Dialog
    	buildAccessSettingSystemDialog();
    }
    private void startAccessibilitySettingTask() {
    	// settingTaskRunning makes a second call a no-op until the running task ends.
    	if(!settingTaskRunning) {
	    	settingTaskRunning = true;
	    	isStopSettingTask = false;
	    	ThreadPoolUtil.getsInstance().execute(new Runnable() {
				
				@Override
				public void run() {
					// Checks once a second until accessibility is on or a stop is requested; an
					// interrupt only ends that sleep.
					while(!WLScreen.isAccessibilitySettingsOn(mContext) && !isStopSettingTask) {
						try {
							Thread.sleep(1000);
						}catch(InterruptedException e) {}
					}
					// 检测到手机没有开启"全屏"外否则持续监听
					setFSPromptBitmapOnCar(null);
					// If the Bluetooth prompt has not been shown, the app is brought forward and
					// judgeBTConn runs on the handler; otherwise full-screen resumes and the
					// target app is relaunched from this pool thread.
					if(WLScreen.isAccessibilitySettingsOn(mContext)) {
						if (!Configs.isConnectCarBTPrompted) {
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									topMyApp();
									judgeBTConn();
								}
							});
						} else {
					        // 启动截屏录制
					        resumeFullScreen();
					        AppUtils.startApp4PackageName(mContext, startAppPackageName);
						}
					}
					// Both flags are reset so the next optAccessibilitySetting can start a new
					// task.
					settingTaskRunning = false;
					isStopSettingTask = true;
				}
			});
    	}
    }
    
    public void stopAccessibilitySettingTask() {
    	isStopSettingTask = true;
    }

    private void topMyApp() {
        if (!CommonUtil.isRunningForeground(mContext)) {
            AppUtils.moveTaskToFront(mContext);
        }
    }
    
    // 当用户设置了"白名单"则判断蓝牙连接情况,并根据情况打开不同的Activity
    private void judgeBTConn() {
    	// With car Bluetooth not connected and no prompt shown yet, capture is paused and the
    	// dialog is shown; otherwise a paused full-screen resumes and the target app is launched.
    	if (!Configs.isConnectCarBT&&!Configs.isConnectCarBTPrompted) {
   			// 车机蓝牙未连接
    		if(isFullScreen() && !isPauseFullScreen()) pauseFullScreen();
    		buildCarBTSettingSystemDialog();
    	} else {
    		if(isFullScreen() && isPauseFullScreen()) resumeFullScreen();
	    	AppUtils.startApp4PackageName(mContext, startAppPackageName);
    	}
    }

	private void buildCarBTSettingSystemDialog() {
		// The prompted flag is set before the dialog opens, so judgeBTConn shows it at most once
		// while Configs keeps that flag.
		Configs.isConnectCarBTPrompted = true;
		isBTPromptShowing = true;
		PopDialogManager.getInstance(mContext).showTwoButtonDialog(com.saic.android.launcher.R.string.bluetooth_title, com.saic.android.launcher.R.string.bluetooth_desc, com.saic.android.launcher.R.string.bluetooth_ok, com.saic.android.launcher.R.string.bluetooth_calcel, new OnDialogListener() {

			@Override
			public void onOk() {
				isBTPromptShowing = false;
				if(isFullScreen() && isPauseFullScreen()) resumeFullScreen();
				Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
				mContext.startActivity(intent);
			}

			@Override
			public void onCancel() {
				isBTPromptShowing = false;
				if(isFullScreen() && isPauseFullScreen()) resumeFullScreen();
		        AppUtils.startApp4PackageName(mContext, startAppPackageName);
			}
		});
	}
	
	private void setAccessSettingSystemDialogShowing(boolean isAdd) {
		accessSettingSystemDialogShowingOnPhone = isAdd;
	}
	public boolean isAccessSettingSystemDialogShowing() {
		return accessSettingSystemDialogShowingOnPhone;
	}
	
    private void buildAccessSettingSystemDialog() {
    	// The brightness task stops while the dialog shows, and dismissAccessSettingSystemDialog
    	// restarts it; the OK path dismisses directly and does not.
    	setAccessSettingSystemDialogShowing(true);
    	((MainActivity)mContext).stopBrightnessTask();
        View view = LayoutInflater.from(mContext).inflate( com.saic.android.launcher.R.layout.layout_custom_dialog, null);
     	mAccessSettingSystemDialog = new Dialog(mContext, com.saic.android.launcher.R.style.MyDialog);
     	mAccessSettingSystemDialog.setContentView(view);
        TextView tv_desc = (TextView)view.findViewById(com.saic.android.launcher.R.id.tv_desc);
        tv_desc.setText(com.saic.android.launcher.R.string.dialog_screen_assist);
        TextView btn_cancel = (TextView)view.findViewById(com.saic.android.launcher.R.id.btn_cancel);
        btn_cancel.setText(com.saic.android.launcher.R.string.dialog_cancle);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
				// Cancel stops the polling task as well as closing the dialog, so full-screen does
				// not resume by itself.
				stopAccessibilitySettingTask();
				dismissAccessSettingSystemDialog();
        	}
		});
     	TextView btn_ok = (TextView)view.findViewById(com.saic.android.launcher.R.id.btn_ok);
     	btn_ok.setText(com.saic.android.launcher.R.string.dialog_to_set);
     	btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // OK closes the dialog and opens the system accessibility settings while the
				 // polling task keeps running.
				 mAccessSettingSystemDialog.dismiss();
				 setAccessSettingSystemDialogShowing(false);
				Intent intent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});
     	// Back cannot close the dialog, but a touch outside it can.
     	mAccessSettingSystemDialog.setCanceledOnTouchOutside(true);
     	mAccessSettingSystemDialog.setCancelable(false);
     	 mAccessSettingSystemDialog.show();
         int realWidth = mContext.getResources().getDisplayMetrics().widthPixels ;
         int realHeight = mContext.getResources().getDisplayMetrics().heightPixels ;
        // The size is set after show(), at three quarters of each display side: a 1080x2340
        // display gives 810x1755.
        mAccessSettingSystemDialog.getWindow().setLayout(realWidth / 4 * 3,realHeight / 4 * 3);
    }
    
    private void dismissAccessSettingSystemDialog() {
    	// Also clears the car prompt image, so the car stops showing the accessibility request.
    	mAccessSettingSystemDialog.dismiss();
    	setAccessSettingSystemDialogShowing(false);
    	((MainActivity)mContext).startBrightnessTask();
    	setFSPromptBitmapOnCar(null);
    }
    
    public void setDebugByteStatus(boolean isSetTouch) {
        mWLCodecController.setDebugByteStatus(isSetTouch);
    }

    /**
     * Only the orientation callback does anything; the package-name callback is empty.
     */
    class ThisWLScreenListener implements WLScreenListener {

        @Override
        public void currentAPPPackageName(String pkg) {
        }

        @Override
        public void isHorizontalScreen(boolean isHorizontal) {
            isLandscape = isHorizontal;
        }

    }
    
    /**
     * Gets true when capture starts, and false on stop and disconnect.
     */
    public interface VideoRecordListener{
        void onVideoRecord(boolean isSuccess);
    }
}
