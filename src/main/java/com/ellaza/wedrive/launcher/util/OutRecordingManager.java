/*
 * Turns recognised voice commands into launcher actions: switching pages and channels, starting
 * one of three music sources, opening settings, help and login pages, driving the web chat
 * platform and placing calls. Pages are opened through showMusicPage, showWithFilter or
 * showOrSend. Each of these first compares the activity's current page position with the target,
 * so a page already on screen is updated instead of reopened. Each music start records its source
 * number in MusicConfigs.recordMusicPlay. When playback is asked for, the other sources are paused
 * first. Every member is static.
 */
package com.ellaza.wedrive.launcher.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.ellaza.android.model.FilterObj;
import com.ellaza.android.model.PageObject;
import com.ellaza.wedrive.launcher.Configs;
import com.ellaza.wedrive.launcher.MainActivity;
import com.ellaza.wedrive.launcher.manager.LocalMusicPlayer;
import com.ellaza.wedrive.launcher.manager.MyPreferenceManager;
import com.ellaza.wedrive.launcher.manager.XiMaPlayer;
import com.ellaza.wedrive.launcher.view.aitalkpage.model.PlayData;
import com.ellaza.wedrive.launcher.view.aitalkpage.service.SoundRecordManager;
import com.ellaza.wedrive.launcher.view.message.PlatformManager;
import com.ellaza.wedrive.launcher.view.navi.controler.OutCallNaviManager;
import com.ellaza.wedrive.launcher.views.widget.SenderDialog;
import com.saic.android.launcher.R;
import com.wedrive.welink.music.MusicConfigs;

/**
 * 语音指令对应的外部操作：打开页面、音乐、设置、帮助、登录、微信、救援电话。
 * <p>
 * Pages are opened through the activity's page framework. A page that is already current gets
 * the command as a message (sendToPage); otherwise it is shown with a FilterObj whose flag is the
 * same message code and whose tag carries the value.
 */
public class OutRecordingManager {
    private static final String TAG = "OutRecordingManager";

    /** 求助电话 */
    public static final String TELPHONE_HELP = "110";
    /** 道路救援电话 */
    public static final String TELPHONE_LAND_RESCUE = "12122";
    /** 医疗急救电话 */
    public static final String TELPHONE_ALLIANCE_HEALTH = "120";

    // 页面
    private static final int PAGE_HOME = 1;
    /**
     * These are page positions passed to showPage. The home position 1 is also the parent position
     * used for music pages in showMusicPage, and goToHomePage passes it as a channel number.
     */
    private static final int PAGE_MESSAGE = 4;
    private static final int PAGE_LOGIN = 10013;
    private static final int PAGE_HELP = 10005;
    private static final int PAGE_QPLAY_MUSIC = 10016;
    private static final int PAGE_LOCAL_MUSIC = 10017;
    private static final int PAGE_XMLY_MUSIC = 10018;
    private static final int PAGE_NEWS = 10019;

    // 发给页面的消息
    /** 新闻页：播报第几条（data 为序号） */
    public static final int MSG_NEWS_PLAY = 701;
    /** 喜马拉雅页：播放指定节目（data 为节目id） */
    public static final int MSG_XMLY_PLAY_ID = 1001;

    /** 车机频道：音乐 */
    private static final int MU_CHANNEL_MUSIC = 4;
    /** 车机频道：消息（微信） */
    private static final int MU_CHANNEL_MESSAGE = 5;

    /**
     * This is the package whose launch intent openQQMusic looks up. When no launchable activity is
     * found, the QPlay page is used instead.
     */
    private static final String QQ_MUSIC_PACKAGE = "com.tencent.qqmusic";

    private OutRecordingManager() {
    }

    /**
     * 网页微信是否已登录
     */
    public static boolean isWXLogin(Context context) {
        return PlatformManager.getInstance(context).getWebWXPlatform().isLogin();
    }

    /**
     * 消息免打扰开关
     */
    public static void messageDisturb(Context context, boolean disturb) {
        PlatformManager.getInstance(context).setMute(disturb);
    }

    /**
     * 根据结果跳转模块：1 首页，2 导航，3 电话，4 音乐，5 消息，6 更多（与车机频道相同）；
     * 其它大于等于100的值按页面位置打开。
     */
    public static void showPageByModel(MainActivity activity, int index) {
        // A null activity turns the call into a no-op.
        if (activity == null) {
            return;
        }
        // Values 1 to 6 are channel numbers. Values of 100 and up are page positions; for example,
        // 10019 opens the news page unless it is already current. Values 7 to 99, and anything
        // below 1, are only logged.
        if (index >= 1 && index <= 6) {
            activity.showPageByMuChannel(index);
        } else if (index >= 100) {
            if (activity.getCurrentPagePosition() != index) {
                // The page is opened from the main position with no filter, the same call shape
                // that showWithFilter and showOrSend use.
                activity.showPage(activity.getMainPosition(), index, null, true, null, null);
            }
        } else {
            Log.w(TAG, "unknown module index " + index);
        }
    }

    /**
     * 结束微信群导航
     */
    public static void stopWechatGroupNavi(Context context) {
        OutCallNaviManager.stopWxGroupNavi(context);
    }

    /**
     * 退出微信登录
     */
    public static void logoutWechat(Context context) {
        PlatformManager platformManager = PlatformManager.getInstance(context);
        // The order is release, then logout, then a null sign status handed to the listener
        // manager.
        platformManager.getWebWXPlatform().release();
        platformManager.getWebWXPlatform().logout();
        platformManager.getMessageListenerManager().onSignStatus(null);
    }

    /**
     * 打开微信页面并请求登录
     *
     * @param relogin true 时先退出当前账号再登录（切换账号）
     */
    public static void startWechatLoginView(Context context, boolean relogin) {
        // Logout happens only when switching accounts and an account is signed in. With relogin
        // false, login(0) is still requested below.
        if (relogin && isWXLogin(context)) {
            logoutWechat(context);
        }
        // The message channel is shown only when the Context is the MainActivity. From any other
        // Context only the login request is made.
        if (context instanceof MainActivity) {
            ((MainActivity) context).showPageByMuChannel(MU_CHANNEL_MESSAGE);
        }
        PlatformManager.getInstance(context).login(0);
    }

    /**
     * 语音回复微信联系人
     */
    public static void messageVoiceReply(Context context, PlayData.ContactInfo info) {
        // Without a contact there is no one to reply to, so only a short toast appears and no
        // dialog opens.
        if (info == null) {
            Log.w(TAG, "no contact to reply to");
            Toast.makeText(context, R.string.wx_no_reply_contact, Toast.LENGTH_SHORT).show();
            return;
        }
        SenderDialog.getInstance(context).showFullScreenWithPremission(info);
    }

    /**
     * 打开QQ音乐；未安装时打开QPlay音乐页
     */
    public static void openQQMusic(MainActivity activity) {
        // getLaunchIntentForPackage returns null when the package is missing or has no launcher
        // activity. In that case, as after a failed start, the QPlay page opens without playing.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(QQ_MUSIC_PACKAGE);
        if (intent != null) {
            // NEW_TASK starts the external app in its own task rather than in the launcher's.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                activity.startActivity(intent);
                return;
            } catch (ActivityNotFoundException e) {
                Log.w(TAG, "QQ music can not be started", e);
            }
        }
        startQQMusic(activity, false);
    }

    /**
     * 本地音乐
     *
     * @param play 打开页面后是否开始播放
     */
    public static void startLoclMusic(MainActivity activity, boolean play) {
        // Each start records its source (1 QPlay, 2 local, 3 XiMa) before opening the page.
        // MapPage reads this value to route next, previous, play and pause.
        MusicConfigs.recordMusicPlay = 2;
        showMusicPage(activity, PAGE_LOCAL_MUSIC, null);
        if (play) {
            // The other sources are paused before this one starts, so at most one of the three is
            // left playing.
            pauseOtherSources(activity, 2);
            LocalMusicPlayer.getInstance(activity).play(LocalMusicPlayer.CMD_PLAY);
        }
    }

    /**
     * QQ音乐（QPlay）
     */
    public static void startQQMusic(MainActivity activity, boolean play) {
        MusicConfigs.recordMusicPlay = 1;
        showMusicPage(activity, PAGE_QPLAY_MUSIC, new FilterObj(3));
        if (play) {
            pauseOtherSources(activity, 1);
            activity.play();
        }
    }

    /**
     * 喜马拉雅
     */
    public static void startXMLYMusic(MainActivity activity, boolean play) {
        MusicConfigs.recordMusicPlay = 3;
        // Here the value 3 goes into the tag of an empty FilterObj, whereas startQQMusic passes 3
        // to the FilterObj constructor.
        FilterObj filterObj = new FilterObj();
        filterObj.setTag(3);
        showMusicPage(activity, PAGE_XMLY_MUSIC, filterObj);
        if (play) {
            pauseOtherSources(activity, 3);
            XiMaPlayer.getInstance(activity).play();
        }
    }

    /**
     * 播放喜马拉雅的指定节目
     */
    public static void playXMLYID(MainActivity activity, int id) {
        // This method skips showMusicPage. showOrSend either messages the open page with
        // MSG_XMLY_PLAY_ID or opens the page carrying that code and the id. The music channel is
        // sent afterwards in both cases.
        MusicConfigs.recordMusicPlay = 3;
        pauseOtherSources(activity, 3);
        showOrSend(activity, PAGE_XMLY_MUSIC, MSG_XMLY_PLAY_ID, id);
        activity.sendMuChannel(MU_CHANNEL_MUSIC);
    }

    /**
     * 新闻页播报第几条
     */
    public static void goNewsPageReceive(MainActivity activity, int number) {
        // Example: number 3 while the news page is current becomes sendToPage(10019, 701, 3). From
        // any other page, 10019 opens with flag 701 and tag 3.
        showOrSend(activity, PAGE_NEWS, MSG_NEWS_PLAY, number);
    }

    /**
     * 回到首页
     *
     * @param screen 0 轻导航地图，1 路况看板
     */
    public static void goToHomePage(MainActivity activity, int screen) {
        // PAGE_HOME is passed as channel 1. The screen switch is skipped while the main controller
        // is null.
        activity.showPageByMuChannel(PAGE_HOME);
        if (activity.mMainController != null) {
            activity.mMainController.snapToScreen(screen);
        }
    }

    /**
     * 打开设置页的指定项
     *
     * @param item         设置项（左侧列表位置；3 为导航设置）
     * @param pagePosition 设置页（10014 或 10020）
     */
    public static void goToSettingPage(MainActivity activity, int item, int pagePosition) {
        // The item is set as both tag and flag. For example, item 3 with page 10014 opens the
        // navigation settings entry.
        FilterObj filterObj = new FilterObj();
        filterObj.setTag(item);
        filterObj.setFlag(item);
        showWithFilter(activity, pagePosition, filterObj);
    }

    /**
     * 打开登录页
     *
     * @param flag 交给登录页的标志（FilterObj 的 tag）
     */
    public static void goToLoginPage(MainActivity activity, boolean flag) {
        FilterObj filterObj = new FilterObj();
        // The boolean is boxed into the tag, and no flag is set.
        filterObj.setTag(flag);
        showWithFilter(activity, PAGE_LOGIN, filterObj);
    }

    /**
     * 打开帮助页的指定项
     */
    public static void goToHelpgPage(MainActivity activity, int item) {
        FilterObj filterObj = new FilterObj();
        filterObj.setTag(item);
        showWithFilter(activity, PAGE_HELP, filterObj);
    }

    /**
     * 语音唤醒开关
     */
    public static void setVoiceOpenState(MainActivity activity, boolean open) {
        if (!open) {
            // Cancelled while the setting is still on: cancelAwakeUp only acts when it is.
            SoundRecordManager.getSoundRecordManager().cancelAwakeUp();
        }
        // The in-memory flag and the stored preference are both updated before awakeUp runs.
        Configs.isOpenArouse = open;
        MyPreferenceManager.getInstance(activity).commitBoolean("isOpenArouse", open);
        if (open) {
            SoundRecordManager.getSoundRecordManager().awakeUp();
        }
    }

    /**
     * 拨打救援电话
     */
    public static void playRescueTel(Context context, String tel) {
        // The number is passed on unchanged, for instance one of the TELPHONE_ constants.
        CommonUtil.makeCall(context, tel);
    }

    // ---------------------------------------------------------------- internals

    private static void showMusicPage(MainActivity activity, int page, FilterObj filterObj) {
        // A music page that is already current is not reopened, but the music channel is sent in
        // either case.
        if (activity.getCurrentPagePosition() != page) {
            activity.showPage(PAGE_HOME, page, filterObj, true, null, null);
        }
        activity.sendMuChannel(MU_CHANNEL_MUSIC);
    }

    /**
     * Only one music source plays at a time: 1 QPlay, 2 local, 3 XiMa.
     */
    private static void pauseOtherSources(MainActivity activity, int source) {
        // Each other source is paused only if it reports playing. For example, starting local
        // music (2) pauses QPlay through the activity and XiMa through its player, and leaves
        // local music alone.
        if (source != 1 && activity.isPlaying()) {
            activity.pause();
        }
        if (source != 2 && LocalMusicPlayer.getInstance(activity).isPlaying()) {
            LocalMusicPlayer.getInstance(activity).play(LocalMusicPlayer.CMD_PAUSE);
        }
        if (source != 3 && XiMaPlayer.getInstance(activity).isPlaying()) {
            XiMaPlayer.getInstance(activity).pause();
        }
    }

    /**
     * Shows the page with the filter; a page that is already current gets the filter again.
     */
    private static void showWithFilter(MainActivity activity, int page, FilterObj filterObj) {
        // When the page is current, the filter is handed to the live page through setFilterObj
        // instead of reopening it. With no page object or page, nothing happens.
        if (activity.getCurrentPagePosition() == page) {
            PageObject pageObject = activity.getCurrentPageObj();
            if (pageObject != null && pageObject.getPage() != null) {
                pageObject.getPage().setFilterObj(page, filterObj);
            }
        } else {
            activity.showPage(activity.getMainPosition(), page, filterObj, true, null, null);
        }
    }

    private static void showOrSend(MainActivity activity, int page, int code, Object data) {
        // An open page receives the command as a message. Otherwise the code travels as the
        // FilterObj flag and the data as its tag when the page opens.
        if (activity.getCurrentPagePosition() == page) {
            activity.sendToPage(page, code, data);
            return;
        }
        FilterObj filterObj = new FilterObj();
        filterObj.setFlag(code);
        filterObj.setTag(data);
        activity.showPage(activity.getMainPosition(), page, filterObj, true, null, null);
    }
}
