/*
 * A single shared instance drives the voice-assistant overlay. To open, it adds an AitalkDialogue
 * over the activity's content frame, mutes other audio and plays a random guide prompt through
 * SoundRecordManager. To close, it removes the view and releases SoundRecordManager's scene and
 * state. The shared flag Configs.isShowAitalkView says whether the overlay is open: a second open
 * is ignored, and close returns early only when neither the flag nor an attached view says it is
 * open. Status from SoundRecordManager arrives through one listener registered in getInstance,
 * which turns codes into titles, bubbles, lists or new prompts. Recognized text (code 17) is
 * checked for exit words or sent to the phone-book search, whose answer comes back as code 6 or
 * 11.
 */
package com.ellaza.wedrive.launcher.view.aitalkpage;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ellaza.android.aitalk.AitalkManager;
import com.ellaza.android.aitalk.SpeechResult;
import com.ellaza.android.control.AppActivity;
import com.ellaza.wedrive.launcher.Configs;
import com.ellaza.wedrive.launcher.MainActivity;
import com.ellaza.wedrive.launcher.bean.WechatSearchBean;
import com.ellaza.wedrive.launcher.receive.CommandReceive;
import com.ellaza.wedrive.launcher.manager.XPermissionManager;
import com.ellaza.wedrive.launcher.util.AppUtils;
import com.ellaza.wedrive.launcher.view.aitalkpage.base.Dialogue;
import com.ellaza.wedrive.launcher.view.aitalkpage.model.PhoneContact;
import com.ellaza.wedrive.launcher.view.aitalkpage.model.PlayData;
import com.ellaza.wedrive.launcher.view.aitalkpage.service.AitalkConstants;
import com.ellaza.wedrive.launcher.view.aitalkpage.service.AitalkPhoneContactSearchResult;
import com.ellaza.wedrive.launcher.view.aitalkpage.service.OnAitalkListener;
import com.ellaza.wedrive.launcher.view.aitalkpage.service.SoundRecordManager;
import com.ellaza.wedrive.launcher.widget.AOAToast;
import com.saic.android.launcher.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 语音对话窗口：打开/关闭语音界面，显示识别文字和提示气泡，接收 SoundRecordManager 的状态回调。
 * <p>
 * 对话窗口（{@link AitalkDialogue}）是加在 Activity 内容区（android.R.id.content）上的一层视图。
 */
public class WmAitalkManager {
    private static final String TAG = "WmAitalkManager";
    /** 退出语音的说法（帮助："想要退出语音，您可以说：再见、拜拜"） */
    private static final String[] EXIT_WORDS = {"再见", "拜拜", "退出语音", "关闭语音"};

    /**
     * The one live instance. It is cleared in destroy, so the next getInstance builds a new one
     * and registers the listener again.
     */
    private static WmAitalkManager sInstance;

    /**
     * The context from the first getInstance call, kept for the life of the instance. It is used
     * for system services, strings and broadcasts, and also as the activity when it is one.
     */
    private final Context context;
    /** 最近一次打开的对话窗口；关闭后保留（不再显示），第一次打开前为 null */
    public AitalkDialogue aitalkDialogue;
    /** 车机行车限制状态 */
    private boolean isLimit;

    private WmAitalkManager(Context context) {
        this.context = context;
    }

    /**
     * 第一次调用时创建（MainActivity.onCreate 传入 Activity），同时初始化语音组件并注册状态回调。
     */
    public static synchronized WmAitalkManager getInstance(Context context) {
        // Only the first call's context is used. Later callers get the existing instance and their
        // context is ignored.
        if (sInstance == null) {
            sInstance = new WmAitalkManager(context);
            // Runs once per instance, right after construction, so the listener is registered
            // before any caller can open the overlay.
            sInstance.initSound();
        }
        return sInstance;
    }

    private void initSound() {
        SoundRecordManager srm = SoundRecordManager.getSoundRecordManager();
        // SoundRecordManager.init 需要主界面（AppActivity）
        if (context instanceof AppActivity) {
            srm.init(context);
        }
        // aitalkListener is an instance field set during construction, so it is already non-null
        // when initSound runs from getInstance.
        srm.setAitalkListener(aitalkListener);
    }

    /**
     * Falls back to MainActivity.getInstance() when the stored context is not an Activity. It can
     * return null, and callers check for that.
     */
    private Activity getActivity() {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        return MainActivity.getInstance();
    }

    /**
     * 判断当前模块是否已经启动（该包的界面在前台）
     *
     * @param isExitApp true 只认前台界面，false 可见（被遮挡）也算
     */
    public boolean checkCurrentActivity(String packageName, boolean isExitApp) {
        if (packageName == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager or process list is treated as "not started".
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            boolean match = packageName.equals(info.processName);
            if (!match && info.pkgList != null) {
                for (String pkg : info.pkgList) {
                    if (packageName.equals(pkg)) {
                        match = true;
                        break;
                    }
                }
            }
            // Later processes of the same package are not looked at once one has matched.
            if (match) {
                int limit = isExitApp ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        : ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
                return info.importance <= limit;
            }
        }
        return false;
    }

    /**
     * 打开语音：显示对话窗口，静音其他声音（startMute），播报引导语，播完后开始录音
     */
    public void startAitalkService() {
        // Already open: return, so a second trigger does not stack a second overlay.
        if (Configs.isShowAitalkView) {
            return;
        }
        Activity activity = getActivity();
        // A finishing or missing activity aborts before any state changes, so the flag stays false
        // and no mute broadcast is sent.
        ViewGroup content = activity == null || activity.isFinishing() ? null
                : (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) {
            Log.w(TAG, "startAitalkService: no activity window");
            return;
        }
        SoundRecordManager srm = SoundRecordManager.getSoundRecordManager();
        // Wake-word listening is paused while the overlay is open. close calls awakeUp to restore
        // it.
        srm.cancelAwakeUp();
        // Set before the dialogue is built, because AitalkDialogue.isShowing needs both this flag
        // and an attached parent.
        Configs.isShowAitalkView = true;

        // A new dialogue is made on each opening, with empty bubbles and a freshly chosen help
        // row. The previous one stays detached and is replaced in the field.
        aitalkDialogue = new AitalkDialogue(activity);
        aitalkDialogue.setLimit(isLimit);
        content.addView(aitalkDialogue, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The launcher module name is used only when this app's own package is in the foreground;
        // otherwise the normal one is used.
        srm.setCurModuleName(checkCurrentActivity(context.getPackageName(), true)
                ? AitalkConstants.MODULENAME_WeDriveLAUNCHER : AitalkConstants.MODULENAME_WeDriveNOMAL);
        srm.sendBroadCast("startMute");
        // 第一句提示不会经回调 14 送来，这里自己显示
        String guide = AppUtils.getRandomData(AitalkConstants.GUIDE_ANSWER_AITALK);
        aitalkDialogue.addBubble(Dialogue.Type.RESPONSE, guide);
        srm.playSceneData(guide, null, startScene());
    }

    /**
     * 引导语的场景：用车机麦克风录音时为 START_AITALK（播完先检查车机麦克风再录音），否则直接录音（SCENE_NO）
     */
    private static int startScene() {
        // Both conditions are needed. With no car connection, or with another recording type, the
        // guide is followed directly by recording (SCENE_NO).
        return Configs.isConnectCar && Configs.recordingType == AppUtils.RecordType.carRecording
                ? AitalkConstants.START_AITALK : AitalkConstants.SCENE_NO;
    }

    /** 关闭语音界面：停止播报和录音，清除场景，恢复消息播报和唤醒 */
    public void dismiss() {
        close(true);
    }

    /**
     * 关闭语音界面，同 dismiss()
     *
     * @param type 关闭原因：1 转到其他功能（切到后台、微信回复）
     */
    public void dismiss(int type) {
        // type is only logged; every value closes the same way.
        Log.d(TAG, "dismiss, type " + type);
        close(true);
    }

    /** 关闭语音界面，不动消息播报（保持暂停，由调用者处理） */
    public void dismissWithoutWXControl() {
        close(false);
    }

    /**
     * 场景结束后关闭语音界面，同 dismiss()
     *
     * @param type 关闭原因：1 命令已执行（如开始导航），0 出错（网络、离线引擎）
     */
    public void onClose(int type) {
        // type is only logged; every value ends in close(true).
        Log.d(TAG, "onClose, type " + type);
        close(true);
    }

    /** 转到微信发送界面前关闭语音界面，同 dismiss() */
    public void onCloseWX() {
        close(true);
    }

    /**
     * Shared teardown. The flag is cleared and the view removed before stopPlay, so any callback
     * fired during teardown sees isShowing false. A nested dismiss from code 9 also returns at the
     * early check.
     */
    private void close(boolean resumeBroadcast) {
        AitalkDialogue dialogue = aitalkDialogue;
        boolean showing = dialogue != null && dialogue.getParent() != null;
        // Goes on when either the flag or an attached view says the overlay is open, so a leftover
        // flag or a leftover view is still cleaned up.
        if (!Configs.isShowAitalkView && !showing) {
            return;
        }
        Configs.isShowAitalkView = false;
        if (showing) {
            ((ViewGroup) dialogue.getParent()).removeView(dialogue);
        }
        SoundRecordManager srm = SoundRecordManager.getSoundRecordManager();
        srm.stopPlay();
        srm.cleanHistory();
        // true uses releaseSceneData/releaseState. false uses the WithoutWXControl variants, which
        // per the callers' comments leave message broadcasting paused for the caller.
        if (resumeBroadcast) {
            srm.releaseSceneData();
            srm.releaseState();
        } else {
            srm.releaseSceneDataWithoutWXControl();
            srm.releaseStateWithoutWXControl();
        }
        // Undoes the startMute and cancelAwakeUp done when opening.
        srm.sendBroadCast("cancelMute");
        srm.awakeUp();
    }

    /** Activity 销毁：关闭界面，释放语音组件 */
    public void destroy() {
        // The view is closed before the voice component is released. The singleton is cleared only
        // if it is still this object, so a newer instance is not dropped.
        close(false);
        SoundRecordManager.getSoundRecordManager().destory();
        synchronized (WmAitalkManager.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }

    /** 场景数据重置：离开列表选择界面 */
    public void clearData() {
        // Only has an effect while the list view is showing; see hideList.
        if (aitalkDialogue != null) {
            aitalkDialogue.hideList();
        }
    }

    /** 语音界面显示时按返回键关闭它 */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN of Back is consumed while the overlay is open. Everything else
        // returns false for the caller to handle.
        if (Configs.isShowAitalkView && keyCode == KeyEvent.KEYCODE_BACK
                && event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            dismiss();
            return true;
        }
        return false;
    }

    /** 行车限制状态：限制时不显示帮助文字 */
    public void carGoLimit(boolean isLimit) {
        // Stored even with no dialogue, so the next opening applies it.
        this.isLimit = isLimit;
        if (aitalkDialogue != null) {
            aitalkDialogue.setLimit(isLimit);
        }
    }

    /**
     * 车机语音键按下：语音界面显示时关闭；否则在有录音权限时打开（没有则申请）
     */
    public void onButtonSingleTapConfirmed() {
        // Works as a toggle: when the overlay is open it closes, and all the checks below are
        // skipped.
        if (Configs.isShowAitalkView) {
            dismiss();
            return;
        }
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        SoundRecordManager srm = SoundRecordManager.getSoundRecordManager();
        // A phone call takes precedence over the other guards. The user sees a 2000 ms toast and
        // nothing opens.
        if (Configs.isTelphoneState) {
            AOAToast.makeText(activity, activity.getString(R.string.welink_mix_telphone_str), 2000).show();
            return;
        }
        // Any of these busy states makes the key press do nothing, without feedback.
        if (Configs.isShowGuide || Configs.isShowWXSendView || srm.isWXLocationScene || srm.getCurSceneType() == 1) {
            return;
        }
        XPermissionManager permissionManager = XPermissionManager.getInstance(activity);
        // With RECORD_AUDIO granted, the overlay opens at once. Otherwise it is requested under
        // request code 102 and opens in onPermissionGranted. A denial is only logged.
        if (permissionManager.checkPermissions(new String[]{Manifest.permission.RECORD_AUDIO})) {
            startAitalkService();
        } else {
            permissionManager.requestPermissions(102, new String[]{Manifest.permission.RECORD_AUDIO},
                    new XPermissionManager.OnPermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            startAitalkService();
                        }

                        @Override
                        public void onPermissionDenied(String[] deniedPermissions, boolean isAlwaysDenied,
                                                       String permissionNames) {
                            Log.d(TAG, "录音权限被拒绝: " + permissionNames);
                        }

                        @Override
                        public void onShowTips(int requestCode, boolean isShowTips) {
                        }
                    });
        }
    }

    /** 在对话窗口里加一个气泡（识别出的文字为 REQUEST） */
    public void showDistResult(Dialogue.Type type, String text) {
        // Ignored when no dialogue exists or it is closed; addBubble also drops null text.
        if (aitalkDialogue != null && aitalkDialogue.isShowing()) {
            aitalkDialogue.addBubble(type, text);
        }
    }

    /**
     * 把识别出的命令广播出去，JSON 同 onCommandReceive 读的格式：
     * {"moduleName":..,"version":0,"command":{"method":"onDiscernResult","extData":{"index":..,"name":..,"nearby":..}}}，
     * 放在 extra "com.wedrive.extra.COMMAND_DATA"。
     *
     * @param action      广播 action，如 com.wedrive.action.COMMAND_RESULT
     * @param packageName 只发给这个包，null 发给所有接收者
     * @param type        AitalkConstants.MUSIC_TYPE(2) 音乐，LAUNCHER_TYPE(3) 主界面命令
     */
    public void sendDiscernResult(String action, String packageName, PlayData.DriveResult result, int type) {
        // A null result leaves extData as {}. Example: result ("1", 2, "加油站") with LAUNCHER_TYPE
        // gives moduleName launcher and extData {"index":2,"name":"1","nearby":"加油站"}. MUSIC_TYPE,
        // like any non-launcher type, gets the normal module name.
        try {
            JSONObject extData = new JSONObject();
            if (result != null) {
                extData.put("index", result.getIndex());
                extData.put("name", result.getName());
                extData.put("nearby", result.getNearby());
            }
            JSONObject command = new JSONObject();
            command.put("method", "onDiscernResult");
            command.put("extData", extData);
            JSONObject root = new JSONObject();
            root.put("moduleName", type == AitalkConstants.LAUNCHER_TYPE
                    ? AitalkConstants.MODULENAME_WeDriveLAUNCHER : AitalkConstants.MODULENAME_WeDriveNOMAL);
            root.put("version", 0);
            root.put("command", command);

            Intent intent = new Intent(action);
            intent.putExtra(CommandReceive.EXTRA_COMMAND_DATA, root.toString());
            // With a null packageName, the intent has no package and goes to every receiver
            // registered for the action.
            if (packageName != null) {
                intent.setPackage(packageName);
            }
            context.sendBroadcast(intent);
        } catch (JSONException e) {
            // A JSON failure is only logged and nothing is broadcast.
            Log.e(TAG, "sendDiscernResult", e);
        }
    }

    /** 对话窗口，第一次打开前为 null */
    public AitalkDialogue getAitalkDialogue() {
        return aitalkDialogue;
    }

    /**
     * 识别结果（没有语义引擎）：说"再见/拜拜"退出语音，其他说法拿去查电话本（结果经回调 6/11 送来）。
     * 导航等其他场景由语义结果调用 SoundRecordManager.playSceneData 进入。
     */
    private void dealResult(SpeechResult result) {
        SoundRecordManager srm = SoundRecordManager.getSoundRecordManager();
        // A null result and a null text both fall through to the "not supported" prompt at the
        // end.
        String text = result == null ? null : result.getSpeechInput();
        if (text != null) {
            for (String word : EXIT_WORDS) {
                // Substring match, first word wins. Example: "拜拜吧" contains "拜拜", so the exit
                // scene plays; "给张三打电话" matches none and goes to searchProvider.
                if (text.contains(word)) {
                    srm.playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_EXITAITALK), null,
                            AitalkConstants.SCENE_EXITAITALK);
                    return;
                }
            }
            srm.searchProvider(text);
            return;
        }
        srm.playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NOSUPPORT), null,
                AitalkConstants.SCENE_RECORD_NOSUPPORTCOMMAND);
    }

    private final OnAitalkListener aitalkListener = new OnAitalkListener() {
        @Override
        public void onRecordChanged(int code, Object data) {
            // Code 9 is handled before the visibility check. Every other code is ignored once the
            // dialogue is gone or closed.
            if (code == 9) {
                // 命令完成，关闭界面
                dismiss();
                return;
            }
            AitalkDialogue dialogue = aitalkDialogue;
            if (dialogue == null || !dialogue.isShowing()) {
                return;
            }
            switch (code) {
                case 0:
                    dialogue.changAitalkTitle(context.getString(R.string.aitalk_title_listening));
                    break;
                case 4:
                    dialogue.changAitalkTitle(context.getString(R.string.aitalk_title_default));
                    break;
                case 6:
                    // Data of any other type yields null and falls through to the no-result
                    // prompt.
                    List<PhoneContact> contacts = data instanceof AitalkPhoneContactSearchResult
                            ? ((AitalkPhoneContactSearchResult) data).getData() : null;
                    // Exactly one match: the name is played with a PlayData carrying that contact.
                    // SCENE_TELPHONE_ONERESULT then uses it when playback ends.
                    if (contacts != null && contacts.size() == 1) {
                        // 单个结果：播报联系人，播完拨打
                        PlayData playData = new PlayData();
                        playData.setPhoneContact(contacts.get(0));
                        SoundRecordManager.getSoundRecordManager().playSceneData(contacts.get(0).getName(), playData,
                                AitalkConstants.SCENE_TELPHONE_ONERESULT);
                        break;
                    }
                    if (contacts != null && contacts.size() > 1) {
                        // 多个结果：显示列表，播报姓名，播完重新录音（下一句再查电话本）
                        List<String> names = new ArrayList<String>();
                        StringBuilder prompt = new StringBuilder();
                        for (PhoneContact contact : contacts) {
                            names.add(contact.getName() + "  " + contact.getPhone());
                            prompt.append(prompt.length() == 0 ? "" : "，").append(contact.getName());
                        }
                        dialogue.showList(names);
                        SoundRecordManager.getSoundRecordManager().playSceneData(prompt.toString(), null,
                                AitalkConstants.SCENE_TELPHONE_MORERESULT);
                        break;
                    }
                    // 没有结果：同 11，回答"没听懂"
                case 11:
                    SoundRecordManager.getSoundRecordManager().playSceneData(
                            AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NOSUPPORT), null,
                            AitalkConstants.SCENE_RECORD_NOSUPPORTCOMMAND);
                    break;
                case 90:
                    if (data instanceof WechatSearchBean) {
                        List<String> names = new ArrayList<String>();
                        List<PlayData.ContactInfo> infos = ((WechatSearchBean) data).getData();
                        // With null data, showList gets an empty list, which only clears old rows
                        // and does not switch to the list view.
                        if (infos != null) {
                            for (PlayData.ContactInfo info : infos) {
                                names.add(info.getName());
                            }
                        }
                        dialogue.showList(names);
                    }
                    break;
                case 7:
                    if (data instanceof String) {
                        dialogue.changAitalkTitle((String) data);
                    }
                    break;
                case 14:
                    if (data instanceof String) {
                        dialogue.addBubble(Dialogue.Type.RESPONSE, (String) data);
                    }
                    break;
                case 102:
                    if (data instanceof Dialogue) {
                        dialogue.addBubble(((Dialogue) data).getType(), ((Dialogue) data).getMessage());
                    }
                    break;
                case 17:
                    // Data that is not a SpeechResult becomes null, which dealResult answers with
                    // the "not supported" prompt.
                    dealResult(data instanceof SpeechResult ? (SpeechResult) data : null);
                    break;
                case 101:
                    dialogue.hideList();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 语音对话窗口：标题、帮助（可以说的话）、对话气泡，以及选择列表。
     * 界面：1 引导（显示帮助），2 对话，3 列表选择。
     */
    public static class AitalkDialogue extends FrameLayout {
        public static final int VIEW_GUIDE = 1;
        public static final int VIEW_TALK = 2;
        public static final int VIEW_LIST = 3;

        private final TextView titleView;
        private final TextView helpView;
        private final ScrollView scrollView;
        private final LinearLayout bubbleContainer;
        private final LinearLayout listContainer;
        private int currentView = VIEW_GUIDE;
        private boolean limit;

        public AitalkDialogue(Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.aitalk_dialogue, this, true);
            titleView = (TextView) findViewById(R.id.aitalk_title);
            helpView = (TextView) findViewById(R.id.aitalk_help);
            scrollView = (ScrollView) findViewById(R.id.aitalk_scroll);
            bubbleContainer = (LinearLayout) findViewById(R.id.aitalk_bubbles);
            listContainer = (LinearLayout) findViewById(R.id.aitalk_list);
            // The close button goes through the singleton's dismiss, so audio and scene state are
            // released as well, not just this view.
            findViewById(R.id.aitalk_close).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    WmAitalkManager.getInstance(getContext()).dismiss();
                }
            });
            String[][] rows = AitalkConstants.GUIDE_MESSAGE_AITALK;
            // One row is chosen at random for each dialogue. GUIDE_MESSAGE_AITALK must not be
            // empty, because Random.nextInt(0) throws. Example: row {"导航回家","打电话"} gives prefix +
            // “导航回家”  “打电话”, with the trailing spaces trimmed.
            String[] row = rows[new Random().nextInt(rows.length)];
            StringBuilder help = new StringBuilder(context.getString(R.string.aitalk_help_prefix));
            for (String phrase : row) {
                help.append("“").append(phrase).append("”  ");
            }
            helpView.setText(help.toString().trim());
        }

        /** 当前界面：1 引导，2 对话，3 列表 */
        public int getCurrentView() {
            return currentView;
        }

        /** 是否正显示在窗口上 */
        public boolean isShowing() {
            // After close this object may still be referenced by the manager, but detached, and
            // the cleared flag makes this return false.
            return getParent() != null && Configs.isShowAitalkView;
        }

        public void changAitalkTitle(String title) {
            titleView.setText(title);
        }

        /**
         * 车机麦克风恢复时重新提示：没有在录音、也没有在播报时，重播引导语，播完后开始录音
         */
        public void playVRPrompt() {
            if (!isShowing()) {
                return;
            }
            SoundRecordManager srm = SoundRecordManager.getSoundRecordManager();
            // Skips the prompt while recording or playing, so the new prompt does not cut into
            // either.
            if (!srm.isRecording() && !AitalkManager.getInstance(getContext()).isPlaying()) {
                titleView.setText(R.string.aitalk_title_default);
                srm.playSceneData(AppUtils.getRandomData(AitalkConstants.GUIDE_ANSWER_AITALK), null, startScene());
            }
        }

        /** 行车限制时不显示帮助文字 */
        void setLimit(boolean limit) {
            this.limit = limit;
            // Only the help view's visibility is recalculated; the current view does not change.
            updateHelp();
        }

        void addBubble(Dialogue.Type type, String text) {
            // Null text adds nothing and does not change the view state.
            if (text == null) {
                return;
            }
            TextView bubble = new TextView(getContext());
            bubble.setText(text);
            bubble.setTextSize(18);
            bubble.setTextColor(getResources().getColor(R.color.aitalk_text));
            boolean request = type == Dialogue.Type.REQUEST;
            bubble.setBackgroundColor(getResources().getColor(
                    request ? R.color.aitalk_bubble_request : R.color.aitalk_bubble_response));
            // 8 dp converted to pixels. Example: at density 2.0, pad is 16 px horizontally and 8
            // px vertically and in the top margin.
            int pad = (int) (8 * getResources().getDisplayMetrics().density);
            bubble.setPadding(pad, pad / 2, pad, pad / 2);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = request ? Gravity.END : Gravity.START;
            lp.topMargin = pad;
            bubbleContainer.addView(bubble, lp);
            // Only a user REQUEST leaves the guide view. RESPONSE bubbles, including the opening
            // guide, keep the help visible.
            if (request && currentView == VIEW_GUIDE) {
                currentView = VIEW_TALK;
                updateHelp();
            }
            // Posted so the scroll runs after the new bubble has been laid out; an immediate
            // scroll would stop above it.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
        }

        /** 显示编号的选择列表 */
        void showList(List<String> items) {
            // Old rows are always cleared. A null or empty list then returns without changing the
            // current view or the visibility.
            listContainer.removeAllViews();
            if (items == null || items.isEmpty()) {
                return;
            }
            for (int i = 0; i < items.size(); i++) {
                TextView item = new TextView(getContext());
                // Numbering starts at 1. Example: items ["张三  138…"] show as "1. 张三  138…".
                item.setText((i + 1) + ". " + items.get(i));
                item.setTextSize(18);
                item.setTextColor(getResources().getColor(R.color.aitalk_text));
                listContainer.addView(item);
            }
            currentView = VIEW_LIST;
            scrollView.setVisibility(GONE);
            listContainer.setVisibility(VISIBLE);
            updateHelp();
        }

        /** 离开列表，回到对话 */
        void hideList() {
            // A no-op unless the list view is showing. It returns to the talk view, never to the
            // guide, so the help stays hidden.
            if (currentView == VIEW_LIST) {
                listContainer.removeAllViews();
                listContainer.setVisibility(GONE);
                scrollView.setVisibility(VISIBLE);
                currentView = VIEW_TALK;
            }
        }

        private void updateHelp() {
            helpView.setVisibility(currentView == VIEW_GUIDE && !limit ? VISIBLE : GONE);
        }
    }
}
