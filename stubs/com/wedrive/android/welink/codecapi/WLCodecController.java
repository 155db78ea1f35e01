/*
 * Stand-in for the WeLink codec SDK (not the real SDK): the H.264 screen encoder that feeds the head
 * unit. Nothing is encoded here; the controller keeps its settings and state, logs what it is asked
 * (tag "WLCodecController") and reports a started stream to its listener (status 2) on the main thread.
 */
package com.wedrive.android.welink.codecapi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.View;

public class WLCodecController {

    private static final String TAG = "WLCodecController";

    /** Largest size the encoder produces; bigger phone screens are encoded at this size. */
    private static final int MAX_WIDTH = 1280;
    private static final int MAX_HEIGHT = 720;

    private static View sSwapView;

    private final Activity mActivity;
    private final WLCodecListener mListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private View mLinkView;
    private int mPhoneWidth;
    private int mPhoneHeight;
    private int mVideoWidth = MAX_WIDTH;
    private int mVideoHeight = MAX_HEIGHT;
    private int mFps = 30;
    private boolean mRunning = false;
    private boolean mPaused = false;
    private boolean mFullScreen = false;
    private Surface mFullScreenSurface;
    private Bitmap mBitmapOnCar;
    private boolean mDebugByteStatus = false;

    /** The launcher's root view, the one that is encoded while the launcher is shown. */
    public static void setSwapView(View view) {
        sSwapView = view;
    }

    public WLCodecController(Activity activity, WLCodecListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    /** Picks the encode size for a phone screen: 1280x720 when the screen is at least that big. */
    public int[] setPhoneWH(int width, int height) {
        if (width >= MAX_WIDTH && height >= MAX_HEIGHT) {
            mPhoneWidth = MAX_WIDTH;
            mPhoneHeight = MAX_HEIGHT;
        } else {
            // encoders need even sizes
            mPhoneWidth = width & ~1;
            mPhoneHeight = height & ~1;
        }
        Log.i(TAG, "setPhoneWH " + width + "x" + height + " -> " + mPhoneWidth + "x" + mPhoneHeight);
        return new int[]{mPhoneWidth, mPhoneHeight};
    }

    /** The view shown on the car while the phone cannot be mirrored. */
    public void setLinkView(View view) {
        mLinkView = view;
    }

    public void setVideoFPS(int fps) {
        mFps = fps;
        Log.i(TAG, "setVideoFPS " + fps);
    }

    public void setVideoWH(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        Log.i(TAG, "setVideoWH " + width + "x" + height);
    }

    /** Encodes other apps from the returned input surface instead of the launcher view. */
    public Surface enableFullScreen() {
        mFullScreen = true;
        if (mFullScreenSurface == null) {
            SurfaceTexture texture = new SurfaceTexture(false);
            texture.setDefaultBufferSize(mPhoneWidth > 0 ? mPhoneWidth : MAX_WIDTH,
                    mPhoneHeight > 0 ? mPhoneHeight : MAX_HEIGHT);
            mFullScreenSurface = new Surface(texture);
        }
        Log.i(TAG, "enableFullScreen");
        return mFullScreenSurface;
    }

    /** Back to encoding the launcher view. */
    public void disableFullScreen() {
        mFullScreen = false;
        Log.i(TAG, "disableFullScreen");
    }

    public void start(int mode) {
        mRunning = true;
        mPaused = false;
        Log.i(TAG, "start mode=" + mode + " fps=" + mFps + " " + mPhoneWidth + "x" + mPhoneHeight
                + " -> " + mVideoWidth + "x" + mVideoHeight);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRunning && mListener != null) {
                    mListener.onCodecStatusCallBack(2, null);
                }
            }
        });
    }

    public void pause() {
        mPaused = true;
        Log.i(TAG, "pause");
    }

    public void resume() {
        mPaused = false;
        Log.i(TAG, "resume");
    }

    public void stop() {
        mRunning = false;
        mPaused = false;
        if (mFullScreenSurface != null) {
            mFullScreenSurface.release();
            mFullScreenSurface = null;
        }
        Log.i(TAG, "stop");
    }

    /** A prompt image shown on the car instead of the phone screen; null clears it. */
    public void setBitmapOnCar(Bitmap bitmap) {
        mBitmapOnCar = bitmap;
        Log.i(TAG, "setBitmapOnCar " + (bitmap != null ? bitmap.getWidth() + "x" + bitmap.getHeight() : "null"));
    }

    public void setDebugByteStatus(boolean status) {
        mDebugByteStatus = status;
    }
}
