/*
 * Runs spoken announcements one at a time through a single TTS channel. Items wait in a deque; one
 * becomes current, is handed to AitalkManager, and its end report starts the next. Playback state
 * is shared by current, broadcasting (handed to TTS with no end seen yet), paused, and a per-item
 * speak counter that tells the latest run from stale ones. interrupt and speak are the only places
 * that stop and start TTS for an item, and every entry point (pause, stop, head-unit change,
 * location restore) goes through them. The queue is changed on the main thread; addWeather reaches
 * it through the handler.
 */
package com.ellaza.wedrive.launcher.view.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ellaza.android.aitalk.AitalkManager;
import com.ellaza.wedrive.launcher.view.aitalkpage.service.OnAitalkTTSListener;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 语音播报队列：天气（含限行）、微信消息（插播/实时）和微信位置，逐条交给 TTS 播报。
 * <p>
 * 语音提示播放时暂停（pause），结束后恢复（resume）；被暂停打断的那条在恢复时从头再播。
 * 本版本没有微信服务，只有天气会加入队列；微信各条的状态查询（is…In 等）照常回答。
 * 所有方法在主线程调用，addWeather 可在任意线程调用。
 */
public class VoiceBroadcast {
    private static final String TAG = "VoiceBroadcast";
    /** TTS 音源类型 */
    private static final int TTS_TYPE = 4;

    private static final int KIND_WEATHER = 1;
    /** 插播的微信消息 */
    private static final int KIND_BREAK = 2;
    /** 实时（按顺序）的微信消息 */
    private static final int KIND_LIVE = 3;
    private static final int KIND_LOCATION = 4;

    private static VoiceBroadcast sInstance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinkedList<Item> queue = new LinkedList<Item>();
    /** 正在播报（或被暂停打断）的一条 */
    private Item current;
    /** 当前条已交给 TTS、尚未报告结束 */
    private boolean broadcasting;
    private boolean paused;
    /** 正在播报的微信消息 id，同一条不会重复加入 */
    private String playingSid;

    private VoiceBroadcast(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized VoiceBroadcast getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new VoiceBroadcast(context);
        }
        return sInstance;
    }

    /**
     * 加入一条天气/限行播报
     *
     * @param first true 排在队首（在其他等待的消息之前播报），false 排在队尾
     */
    public void addWeather(final String text, final boolean first) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Posted so the deque and current are only touched on the main thread, whatever thread
        // calls in.
        handler.post(new Runnable() {
            @Override
            public void run() {
                add(new Item(KIND_WEATHER, null, text), first);
            }
        });
    }

    /**
     * 车机连接状态：2 连接，7 断开。音频通道改变，正在播报的一条在新通道上从头再播。
     */
    public void huStateHandler(int state) {
        Log.d(TAG, "huStateHandler " + state);
        // Only a running, unpaused item is replayed; a paused item restarts through resume
        // instead.
        if ((state == 2 || state == 7) && current != null && broadcasting && !paused) {
            Item item = current;
            // interrupt sets current to null and marks the item cancelled. current is therefore
            // put back before speak, which clears the mark and takes a new token.
            interrupt();
            current = item;
            speak(item);
        }
    }

    /**
     * 停下正在播报的微信位置（车机离开本应用时），放回队首留待以后再播；之后有新内容加入或 resume 时继续。
     */
    public void restoreLocationIfExist() {
        if (current != null && current.kind == KIND_LOCATION) {
            Item item = current;
            interrupt();
            // current stays null afterwards, so nothing plays until add or resume calls next. An
            // item added with first=true then plays before the location.
            queue.addFirst(item);
        }
    }

    /** 是否有等待播报的微信位置 */
    public boolean hasLocationCache() {
        for (Item item : queue) {
            if (item.kind == KIND_LOCATION) {
                return true;
            }
        }
        return false;
    }

    public boolean isBreakIn() {
        return current != null && current.kind == KIND_BREAK;
    }

    public boolean isLiveIn() {
        return current != null && current.kind == KIND_LIVE;
    }

    public boolean isWeatherIn() {
        return current != null && current.kind == KIND_WEATHER;
    }

    public boolean isLocationIn() {
        return current != null && current.kind == KIND_LOCATION;
    }

    /** 暂停：停止正在播报的一条（恢复时从头再播），不再开始新的一条 */
    public void pause() {
        paused = true;
        // broadcasting stays true until the end report arrives. That report sees paused and keeps
        // current for resume.
        if (broadcasting) {
            AitalkManager.getInstance(context).stop();
        }
    }

    /** 恢复：没有正在播报的一条时，播报当前（被打断的）一条或队列里的下一条 */
    public void resume() {
        paused = false;
        // If the end report for a paused item has not come yet, broadcasting is still true and
        // nothing starts. resetBroadcastingFlag covers the case where that report never comes.
        if (!broadcasting) {
            if (current != null) {
                speak(current);
            } else {
                next();
            }
        }
    }

    /** 清除"正在播报"标志，TTS 不会再报告结束时（被别处停止）用，之后 resume 会重播当前一条 */
    public void resetBroadcastingFlag() {
        broadcasting = false;
    }

    /** 停止并丢弃正在播报的一条 */
    public void stop() {
        Item item = current;
        interrupt();
        // While paused, the queue is left waiting and resume will start it.
        if (item != null && !paused) {
            next();
        }
    }

    /** 停止并丢弃天气播报（正在播的和排队的） */
    public void stopWeather() {
        // Queued weather is removed first, so the next call made by stop cannot pick up another
        // weather item.
        removeKind(KIND_WEATHER);
        if (isWeatherIn()) {
            stop();
        }
    }

    /** 清除排队中尚未播报的天气 */
    public void clearWeather() {
        removeKind(KIND_WEATHER);
    }

    /** 清除排队中尚未播报的微信消息 */
    public void clearMessageQueue() {
        removeKind(KIND_BREAK);
        removeKind(KIND_LIVE);
    }

    /** 忘记正在播报的微信消息 id */
    public void clearPlayingSid() {
        playingSid = null;
    }

    private void add(Item item, boolean first) {
        if (first) {
            queue.addFirst(item);
        } else {
            queue.addLast(item);
        }
        // Starts playback only when idle; otherwise the new item waits behind current.
        if (current == null && !paused) {
            next();
        }
    }

    private void removeKind(int kind) {
        Iterator<Item> it = queue.iterator();
        while (it.hasNext()) {
            // Removing through the iterator keeps the walk valid while deleting.
            if (it.next().kind == kind) {
                it.remove();
            }
        }
    }

    private void next() {
        // poll returns null on an empty deque, which leaves current null and the broadcaster idle.
        current = queue.poll();
        if (current != null) {
            speak(current);
        }
    }

    /** 停止正在播报的一条；它的结束报告会被忽略 */
    private void interrupt() {
        Item item = current;
        current = null;
        if (item != null) {
            item.cancelled = true;
            // If a paused item's end report has already come, broadcasting is false and TTS is not
            // stopped a second time.
            if (broadcasting) {
                broadcasting = false;
                AitalkManager.getInstance(context).stop();
            }
        }
    }

    private void speak(final Item item) {
        broadcasting = true;
        item.cancelled = false;
        // Each speak raises the item's count. The first run gets token 1 and a replay from
        // huStateHandler gets 2, so a late end report for token 1 is ignored.
        final Item.Token token = item.newToken();
        if (item.kind == KIND_BREAK || item.kind == KIND_LIVE) {
            playingSid = item.sid;
        }
        Log.d(TAG, "播报: " + item.text);
        AitalkManager.getInstance(context).playAitalkText(item.text, TTS_TYPE, new OnAitalkTTSListener() {
            @Override
            public void onSoundChanged(int status) {
                // Status 1 is the only report acted on here, as the end of the item. Any other
                // status, a cancelled item or a stale run is ignored.
                if (status != 1 || item.cancelled || !token.isLatest()) {
                    return;
                }
                broadcasting = false;
                if (paused) {
                    // 被暂停打断：保留为当前一条，恢复时从头再播
                    return;
                }
                // Advances only while this item is still current, so a report that arrives after
                // current has changed cannot skip the new item.
                if (current == item) {
                    if (item.kind == KIND_BREAK || item.kind == KIND_LIVE) {
                        playingSid = null;
                    }
                    current = null;
                    next();
                }
            }
        });
    }

    /** 一条播报 */
    private static class Item {
        final int kind;
        final String sid;
        final String text;
        /**
         * Set by interrupt so the item's end report is ignored; cleared again when the item is
         * spoken anew.
         */
        boolean cancelled;
        /**
         * The number of times this item was handed to TTS; only the token that matches it is
         * current.
         */
        private int speakCount;

        Item(int kind, String sid, String text) {
            this.kind = kind;
            this.sid = sid;
            this.text = text;
        }

        Token newToken() {
            return new Token(++speakCount);
        }

        /** 区分同一条的多次播报，只认最近一次的结束报告 */
        class Token {
            final int n;

            Token(int n) {
                this.n = n;
            }

            boolean isLatest() {
                return n == speakCount;
            }
        }
    }
}
