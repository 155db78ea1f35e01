/*
 * Bound service that drives the QPlay engine through QPlayAutoJNI and keeps pages, a progress
 * listener and a notification in step with it. Every control method calls the engine and then
 * onPlayChanged. That method compares state and song index with the last values, sends
 * MSG_PLAY_STATE on a change, shows or cancels the notification, and schedules a one-second tick
 * while playing. Each tick reports position and total time, sends the lyric line for the formatted
 * position, and calls onPlayChanged again, so ticks repeat until playback leaves the playing
 * state. ExitPlay stops all of this and resets the remembered state.
 */
package com.ellaza.wedrive.launcher.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.session.PlaybackState;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.ellaza.wedrive.launcher.LogManager;
import com.saic.android.launcher.R;
import com.tencent.qplayauto.device.QPlayAutoJNI;
import com.wedrive.welink.music.MusicHelper;

import java.util.HashMap;

/**
 * QQ音乐（QPlay）播放服务，绑定使用（QPlayBinder）。封装 QPlay 引擎的播放、暂停、上一首、下一首、
 * 播放状态、进度和总时长；播放时每秒通知进度监听器，并把播放状态和当前歌词行发给页面的 Handler；
 * 有歌曲时显示 QPlay 通知（KillQPlayServiceNotification 在任务被移除时清除它）。
 */
public class QPlayService extends Service {

    private static final String TAG = "QPlayService";

    /** QPlay 通知的 id */
    public static final int NOTIFICATION_ID = 1016;
    private static final String CHANNEL_ID = "qplay";

    /** 发给页面 Handler 的消息：播放状态变化，arg1 为 PlaybackState 的状态 */
    public static final int MSG_PLAY_STATE = 1;
    /** 发给页面 Handler 的消息：当前歌词行，obj 为歌词 */
    public static final int MSG_LYRIC = 2;

    /** 进度刷新间隔（ms） */
    private static final long PROGRESS_INTERVAL = 1000;

    /**
     * Returned by onBind; clients reach the service through getService.
     */
    private final QPlayBinder mBinder = new QPlayBinder();
    /**
     * Ticks run on the main looper, so the progress listener and the lyric lookup run on the UI
     * thread.
     */
    private final Handler mProgressHandler = new Handler(Looper.getMainLooper());
    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            onProgressTick();
        }
    };

    private MusicHelper.OnProgressListener mOnProgressListener;
    private Handler mHandler;
    /** 歌词：key 为时间 "mm:ss"，value 为歌词行 */
    private HashMap<String, String> mLyricList;
    /** 用户退出了播放（页面用来决定是否继续播放） */
    private boolean mPlayExitFlag;
    /**
     * -1 matches no real state or index, so the first onPlayChanged after creation or ExitPlay
     * always notifies.
     */
    private int mLastState = -1;
    private int mLastIndex = -1;

    public class QPlayBinder extends Binder {
        public QPlayService getService() {
            return QPlayService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The engine is started in onCreate, which runs before onBind hands out the binder.
        QPlayAutoJNI.Start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Stops playback, ticks and the notification when the service is destroyed.
        ExitPlay();
        super.onDestroy();
    }

    /** 播放状态：PlaybackState.STATE_PLAYING、STATE_PAUSED、STATE_STOPPED 或 STATE_NONE */
    public int getPlayState() {
        // Any engine value other than play, pause or stop maps to STATE_NONE.
        switch (QPlayAutoJNI.GetPlayState()) {
            case QPlayAutoJNI.PLAY_STATE_PLAY:
                return PlaybackState.STATE_PLAYING;
            case QPlayAutoJNI.PLAY_STATE_PAUSE:
                return PlaybackState.STATE_PAUSED;
            case QPlayAutoJNI.PLAY_STATE_STOP:
                return PlaybackState.STATE_STOPPED;
            default:
                return PlaybackState.STATE_NONE;
        }
    }

    /** QPlay 引擎自己的播放状态（QPlayAutoJNI.PLAY_STATE_*） */
    public int GetPlayState() {
        return QPlayAutoJNI.GetPlayState();
    }

    public boolean isPlaying() {
        return QPlayAutoJNI.GetPlayState() == QPlayAutoJNI.PLAY_STATE_PLAY;
    }

    /** 上一首，成功返回 true */
    public boolean playPre() {
        // The result is read first; onPlayChanged runs whether or not the engine succeeded.
        boolean ok = QPlayAutoJNI.PlayPre() == QPlayAutoJNI.RESULT_OK;
        onPlayChanged();
        return ok;
    }

    /** 下一首，成功返回 true */
    public boolean playNext() {
        boolean ok = QPlayAutoJNI.PlayNext() == QPlayAutoJNI.RESULT_OK;
        onPlayChanged();
        return ok;
    }

    /** 播放列表中第 position 首 */
    public void play(int position) {
        QPlayAutoJNI.PlayIndex(position);
        onPlayChanged();
    }

    /** 从头播放当前歌曲 */
    public void StartPaly() {
        QPlayAutoJNI.PlayIndex(QPlayAutoJNI.GetPlayIndex());
        onPlayChanged();
    }

    /** 继续播放（停止时从头播放当前歌曲） */
    public void Play() {
        QPlayAutoJNI.Play();
        onPlayChanged();
    }

    public void Pause() {
        QPlayAutoJNI.Pause();
        onPlayChanged();
    }

    public void Stop() {
        QPlayAutoJNI.StopPlay();
        onPlayChanged();
    }

    /** 退出播放：停止播放和进度通知，清除歌词和通知 */
    public void ExitPlay() {
        QPlayAutoJNI.StopPlay();
        // Drops a pending tick so the progress listener gets no call after exit.
        mProgressHandler.removeCallbacks(mProgressTask);
        mLyricList = null;
        // Resetting to -1 makes the next control call send a state message again, even if state
        // and song are unchanged.
        mLastState = -1;
        mLastIndex = -1;
        cancelNotification();
    }

    public void setPlayExitFlagState(boolean playExitFlagState) {
        // Only stored here; within the service it is read only by getPlayExitFlagState.
        mPlayExitFlag = playExitFlagState;
    }

    public boolean getPlayExitFlagState() {
        return mPlayExitFlag;
    }

    /** 当前歌曲已播放的时间（ms） */
    public int GetPlayPosition() {
        return QPlayAutoJNI.GetCurrentPosition();
    }

    /** 当前歌曲的总时长（ms） */
    public int GetTotalTimes() {
        return QPlayAutoJNI.GetTotalTime();
    }

    public void setOnProgressListener(MusicHelper.OnProgressListener onProgressListener) {
        mOnProgressListener = onProgressListener;
    }

    public void setLyricList(HashMap<String, String> lyricList) {
        mLyricList = lyricList;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /** 播放状态或歌曲变化后：通知页面、更新通知，播放时开始每秒刷新进度 */
    private void onPlayChanged() {
        int state = getPlayState();
        int index = QPlayAutoJNI.GetPlayIndex();
        // Example: pausing song 4 while it plays changes only the state, so one MSG_PLAY_STATE
        // goes out; a second Pause sends nothing.
        if (state != mLastState || index != mLastIndex) {
            mLastState = state;
            mLastIndex = index;
            LogManager.d(TAG, "play state " + state + ", song " + index);
            if (mHandler != null) {
                // arg1 is the PlaybackState value and arg2 is the song index.
                mHandler.sendMessage(Message.obtain(mHandler, MSG_PLAY_STATE, state, index));
            }
            // Paused keeps the notification; stopped or none removes it.
            if (state == PlaybackState.STATE_PLAYING || state == PlaybackState.STATE_PAUSED) {
                showNotification(state == PlaybackState.STATE_PLAYING);
            } else {
                cancelNotification();
            }
        }
        // Removing first leaves at most one pending tick, and each call pushes the next tick a
        // full second from now.
        mProgressHandler.removeCallbacks(mProgressTask);
        if (state == PlaybackState.STATE_PLAYING) {
            mProgressHandler.postDelayed(mProgressTask, PROGRESS_INTERVAL);
        }
    }

    private void onProgressTick() {
        int position = GetPlayPosition();
        if (mOnProgressListener != null) {
            mOnProgressListener.onProgress(position, GetTotalTimes());
        }
        // Read once into a local so the null check and the lookup use the same map.
        HashMap<String, String> lyricList = mLyricList;
        if (mHandler != null && lyricList != null) {
            // A line is sent only when the formatted position equals a key exactly; positions with
            // no key send nothing.
            String line = lyricList.get(MusicHelper.formatTime(position));
            if (line != null) {
                mHandler.sendMessage(Message.obtain(mHandler, MSG_LYRIC, line));
            }
        }
        // 歌曲播完后引擎会换到下一首，这里同步状态并安排下一次刷新
        onPlayChanged();
    }

    private void showNotification(boolean playing) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an existing id is allowed and does not duplicate it;
            // IMPORTANCE_LOW shows the notification without sound.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.music_qplay_channel), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // Ongoing only while playing, so a paused notification can be swiped away; the icon and
        // text switch with the same flag.
        builder.setSmallIcon(playing ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause)
                .setContentTitle(QPlayAutoJNI.GetSongName())
                .setContentText(getString(playing ? R.string.music_qplay_playing : R.string.music_qplay_paused))
                .setOngoing(playing);
        // Posting under the same id replaces the earlier QPlay notification instead of adding
        // another.
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    private void cancelNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(NOTIFICATION_ID);
        }
    }
}
