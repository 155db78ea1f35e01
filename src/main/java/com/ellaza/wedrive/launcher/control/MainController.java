/*
 * Links MainActivity and its pages. createPage inflates and builds the page for one of four ids.
 * The home screen index is buffered in mPageIndex until a MapPage exists, and from then on the
 * page's own index is what getPageIndex reports. Other methods forward voice actions to the aitalk
 * managers and wrap command broadcasts in a fixed JSON envelope. The nested InputController shows
 * or hides the R.id.rl_keyboard area, which onPause and the back key collapse; after stop, every
 * InputController call does nothing.
 */
package com.ellaza.wedrive.launcher.control;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.ellaza.android.aitalk.AitalkManager;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.PageObject;
import com.ellaza.wedrive.launcher.Configs;
import com.ellaza.wedrive.launcher.LogManager;
import com.ellaza.wedrive.launcher.MainActivity;
import com.ellaza.wedrive.launcher.pcm.soundRescourceReq.VoiceSourceRequestManager;
import com.ellaza.wedrive.launcher.receive.CommandReceive;
import com.ellaza.wedrive.launcher.view.MapPage;
import com.ellaza.wedrive.launcher.view.MorePage;
import com.ellaza.wedrive.launcher.view.MyTripPage;
import com.ellaza.wedrive.launcher.view.SettingPage;
import com.ellaza.wedrive.launcher.view.aitalkpage.WmAitalkManager;
import com.ellaza.wedrive.launcher.view.aitalkpage.service.SoundRecordManager;
import com.saic.android.launcher.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面控制：创建页面、首页两屏切换（0 轻导航，1 路况看板）、语音播报与识别、通知其他应用的命令广播，
 * 以及输入区域（R.id.rl_keyboard）的显示控制。
 */
public class MainController {

    private static final String TAG = "MainController";

    private final MainActivity mActivity;
    /** 输入区域控制，onDestroy 时 stop */
    public InputController mInputController;
    /** 首页，创建后由它保存当前屏 */
    private MapPage mMapPage;
    /** 首页创建前请求的屏 */
    private int mPageIndex = 0;

    public MainController(MainActivity activity) {
        mActivity = activity;
        // Created eagerly, so the field is non-null after construction; the null checks below
        // matter only because the public field can be reassigned.
        mInputController = new InputController(activity);
    }

    /**
     * 创建页面：1 首页，5 更多，102 我的行程，10014 设置；其他位置没有页面，返回 null。
     */
    public PageObject createPage(int pageId) {
        int layoutId;
        // The id is checked twice. The first switch rejects unknown ids before anything is
        // inflated, so the default branch of the second switch can only be 10014.
        switch (pageId) {
            case 1:
                layoutId = R.layout.page_map;
                break;
            case 5:
                layoutId = R.layout.page_more;
                break;
            case 102:
                layoutId = R.layout.page_mytrip;
                break;
            case 10014:
                layoutId = R.layout.page_setting;
                break;
            default:
                return null;
        }
        View root = mActivity.findViewById(R.id.root_container);
        // Using the container as parent with attachToRoot false gives the view that container's
        // layout params without adding it. If the container is missing or not a ViewGroup, the
        // view is inflated with no parent.
        View view = LayoutInflater.from(mActivity).inflate(layoutId,
                root instanceof ViewGroup ? (ViewGroup) root : null, false);
        BasePage page;
        switch (pageId) {
            case 1:
                // Each id-1 call replaces the remembered MapPage, so snapToScreen and getPageIndex
                // then act on the newest home page.
                mMapPage = new MapPage(mActivity, view, mActivity);
                // Applies any screen requested before the page existed; for example, an earlier
                // snapToScreen(1) makes the new home page open on the traffic board.
                mMapPage.snapToScreen(mPageIndex);
                page = mMapPage;
                break;
            case 5:
                page = new MorePage(mActivity, view, mActivity);
                break;
            case 102:
                page = new MyTripPage(mActivity, view, mActivity);
                break;
            default:
                page = new SettingPage(mActivity, view, mActivity);
                break;
        }
        return new PageObject(pageId, view, page);
    }

    /** 首页切屏：0 轻导航，1 路况看板 */
    public void snapToScreen(int whichScreen) {
        // Stored even while a page exists, so the request also carries over to a MapPage created
        // later.
        mPageIndex = whichScreen;
        if (mMapPage != null) {
            mMapPage.snapToScreen(whichScreen);
        }
    }

    /** 首页当前屏：0 轻导航，1 路况看板 */
    public int getPageIndex() {
        // Before the home page exists, this returns the last requested screen (0 initially). After
        // that, the page's own index wins, even if the page changed screens without going through
        // snapToScreen.
        return mMapPage != null ? mMapPage.getScreenIndex() : mPageIndex;
    }

    /** 语音播报一段文字（提示音源类型） */
    public void sendPlayTextBroadcast(String text) {
        AitalkManager.getInstance(mActivity).playAitalkText(text, VoiceSourceRequestManager.SOURCE_TYPE_VR, null);
    }

    /** 离开界面时收起输入区域 */
    public void onPause() {
        // Hides only when the area is visible, so the hide path and its soft-keyboard call are
        // skipped if it is already gone.
        if (mInputController != null && mInputController.isKeyboardShow()) {
            mInputController.setInputViewVisible(false);
        }
    }

    /** 回到界面时，把首页当前屏同步给 MainActivity（引导图只在第 0 屏显示） */
    public void onResume() {
        mActivity.setMainPageCurrentItem(getPageIndex());
    }

    /** 开始语音合成：语音对话框显示时播报其提示语 */
    public void onStartSpeek() {
        WmAitalkManager aitalk = WmAitalkManager.getInstance(mActivity);
        if (aitalk.getAitalkDialogue() != null) {
            aitalk.getAitalkDialogue().playVRPrompt();
        } else {
            LogManager.d(TAG, "onStartSpeek: no voice dialogue to speak");
        }
    }

    /** 开始语音识别：对话框已显示时直接开始录音，否则打开语音助手 */
    public void onStartDiscern() {
        // The choice rests on the shared Configs flag, not on the dialogue object. A true flag
        // starts recording at once; a false flag starts the assistant service instead.
        if (Configs.isShowAitalkView) {
            SoundRecordManager.getSoundRecordManager().startRecording();
        } else {
            WmAitalkManager.getInstance(mActivity).startAitalkService();
        }
    }

    /** 返回键先收起输入区域 */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes BACK only while the input area is visible, returning true so the activity does
        // not act on it too. Every other key, and BACK with the area hidden, returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK && mInputController != null && mInputController.isKeyboardShow()) {
            mInputController.setInputViewVisible(false);
            return true;
        }
        return false;
    }

    /**
     * 发送命令广播：{"moduleName":..,"version":0,"command":{"method":..,"extData":{..}}}，
     * 放在 com.wedrive.extra.COMMAND_DATA 里（与 MainActivity.sendStartAidl 相同）。
     */
    public void sendCommandBroadCast(String action, String moduleName, String method, JSONObject extData) {
        try {
            JSONObject command = new JSONObject();
            command.put("method", method);
            // A null extData becomes an empty object, so receivers always find the key; e.g.
            // method "x" with null gives {"method":"x","extData":{}}.
            command.put("extData", extData != null ? extData : new JSONObject());
            JSONObject data = new JSONObject();
            data.put("moduleName", moduleName);
            data.put("version", 0);
            data.put("command", command);
            Intent intent = new Intent();
            // No package or component is set, so any receiver registered for this action can get
            // the broadcast.
            intent.setAction(action);
            intent.putExtra(CommandReceive.EXTRA_COMMAND_DATA, data.toString());
            mActivity.sendBroadcast(intent);
        } catch (JSONException e) {
            // On this path nothing is sent and the caller is not told.
            LogManager.e(TAG, "sendCommandBroadCast: " + e);
        }
    }

    /**
     * 输入区域（MainActivity.mRLKeyboard，R.id.rl_keyboard）的显示控制。
     */
    public static class InputController {

        private MainActivity mActivity;

        InputController(MainActivity activity) {
            mActivity = activity;
        }

        private View inputView() {
            if (mActivity == null) {
                return null;
            }
            // Prefers the activity's cached field and falls back to a lookup by id, so this works
            // before that field is assigned.
            return mActivity.mRLKeyboard != null ? mActivity.mRLKeyboard : mActivity.findViewById(R.id.rl_keyboard);
        }

        /** 输入区域是否显示 */
        public boolean isKeyboardShow() {
            View view = inputView();
            return view != null && view.getVisibility() == View.VISIBLE;
        }

        /** 显示或隐藏输入区域，隐藏时同时收起软键盘 */
        public void setInputViewVisible(boolean visible) {
            View view = inputView();
            if (view == null) {
                return;
            }
            // GONE rather than INVISIBLE, so the hidden area takes no layout space.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (!visible) {
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // A view that is not attached has no window token, and hideSoftInputFromWindow
                // needs one; in that case the soft keyboard is left as it is.
                if (imm != null && view.getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }

        /** 停止：隐藏输入区域并释放界面引用 */
        public void stop() {
            // Hides first, while mActivity is still set, because setInputViewVisible needs it to
            // find the view and the input method service.
            setInputViewVisible(false);
            mActivity = null;
        }
    }
}
