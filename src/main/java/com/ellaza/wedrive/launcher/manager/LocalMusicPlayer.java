/*
 * Singleton over the AudioTrackBase player for the application context that maps the two numeric
 * commands to pause or resume. Resume first tries to continue the current track. Only when that
 * fails does it read the saved index, default 0, and start playback there, writing the index back
 * after a successful start. Unknown commands are logged and ignored.
 */
package com.ellaza.wedrive.launcher.manager;

import android.content.Context;

import com.ellaza.wedrive.launcher.LogManager;
import com.wedrive.welink.music.local.AudioTrackBase;

/**
 * 本地音乐播放控制（WeLink 音乐模块的本地播放器 AudioTrackBase）。play(1) 暂停，play(2) 继续播放；
 * 还没有歌曲时 play(2) 从保存的本地音乐序号（"musicindex"）开始播放。
 */
public class LocalMusicPlayer {

    private static final String TAG = "LocalMusicPlayer";

    /** 暂停 */
    public static final int CMD_PAUSE = 1;
    /** 继续播放 */
    public static final int CMD_PLAY = 2;
    /** 保存的本地音乐序号（退出时重置为 0） */
    public static final String KEY_MUSIC_INDEX = "musicindex";

    private static LocalMusicPlayer sInstance;

    private final Context mContext;

    private LocalMusicPlayer(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized LocalMusicPlayer getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocalMusicPlayer(context);
        }
        return sInstance;
    }

    public boolean isPlaying() {
        return AudioTrackBase.instance(mContext).isPlaying();
    }

    /**
     * @param cmd CMD_PAUSE（1）暂停，CMD_PLAY（2）继续播放
     */
    public void play(int cmd) {
        AudioTrackBase player = AudioTrackBase.instance(mContext);
        switch (cmd) {
            case CMD_PAUSE:
                player.pause();
                break;
            case CMD_PLAY:
                // For example, with nothing loaded and musicindex saved as 3, resume fails,
                // playPosition(3) runs and 3 is committed. If playPosition fails, the saved value
                // stays unchanged and only a log line results.
                if (!player.resume()) {
                    int index = MyPreferenceManager.getInstance(mContext).getInt(KEY_MUSIC_INDEX, 0);
                    if (player.playPosition(index)) {
                        // Writes back the index just read, so the key is stored explicitly even
                        // when it came only from the default 0.
                        MyPreferenceManager.getInstance(mContext).commitInt(KEY_MUSIC_INDEX, index);
                    } else {
                        LogManager.d(TAG, "no local music to play at " + index);
                    }
                }
                break;
            default:
                LogManager.d(TAG, "unknown play cmd " + cmd);
                break;
        }
    }
}
