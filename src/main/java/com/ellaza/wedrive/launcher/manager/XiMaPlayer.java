/*
 * Wraps a single MediaPlayer in a shared instance that plays one programme from a URL at a time,
 * preparing it synchronously on the calling thread. mPrepared is set after a successful start and
 * cleared on a new URL, on completion and on release. play() uses it to choose between resuming
 * and replaying mUrl. Every public method, and the completion callback, is synchronized on the
 * instance.
 */
package com.ellaza.wedrive.launcher.manager;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import com.ellaza.wedrive.launcher.LogManager;

/**
 * 喜马拉雅节目播放器（MediaPlayer）。play(url) 播放节目，pause() 暂停，play() 继续播放
 * （节目已播完或出错时重新播放上一个节目），onDestroy() 释放播放器。
 */
public class XiMaPlayer {

    private static final String TAG = "XiMaPlayer";

    private static XiMaPlayer sInstance;

    private final Context mContext;
    private MediaPlayer mPlayer;
    /** 节目已准备好，可以暂停和继续 */
    private boolean mPrepared;
    /** 上一个节目的地址 */
    private String mUrl;

    private XiMaPlayer(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized XiMaPlayer getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new XiMaPlayer(context);
        }
        return sInstance;
    }

    public synchronized boolean isPlaying() {
        try {
            // isPlaying is asked only once the player is prepared. An IllegalStateException from
            // the player counts as not playing.
            return mPlayer != null && mPrepared && mPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /** 播放这个节目；不能播放时返回 false */
    public synchronized boolean play(String url) {
        // The URL is kept even when it is empty or fails to play, so play() retries that same URL
        // later.
        mUrl = url;
        mPrepared = false;
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            if (mPlayer == null) {
                // The player is created on the first play. Later plays reset it instead, so it can
                // take a new source.
                mPlayer = new MediaPlayer();
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        synchronized (XiMaPlayer.this) {
                            mPrepared = false;
                        }
                    }
                });
            } else {
                mPlayer.reset();
            }
            mPlayer.setDataSource(mContext, Uri.parse(url));
            // prepare blocks the caller until the stream is ready or fails. Any exception leaves
            // mPrepared false and returns false.
            mPlayer.prepare();
            mPlayer.start();
            mPrepared = true;
            LogManager.d(TAG, "play " + url);
            return true;
        } catch (Exception e) {
            LogManager.e(TAG, "can not play " + url + ": " + e);
            return false;
        }
    }

    /** 继续播放暂停的节目，没有时重新播放上一个节目 */
    public synchronized void play() {
        // A programme that has completed has mPrepared false, so play() falls through and replays
        // mUrl from the start.
        if (mPrepared) {
            if (!mPlayer.isPlaying()) {
                mPlayer.start();
                LogManager.d(TAG, "resume");
            }
        } else if (mUrl != null) {
            play(mUrl);
        } else {
            LogManager.d(TAG, "no programme to play");
        }
    }

    public synchronized void pause() {
        if (isPlaying()) {
            mPlayer.pause();
            LogManager.d(TAG, "pause");
        }
    }

    /**
     * After release, the next play(url) creates a new player. mUrl is kept, so play() can still
     * replay it.
     */
    public synchronized void onDestroy() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
        LogManager.d(TAG, "onDestroy");
    }
}
