/*
 * Keeps the launcher-side state of the web WeChat link in one process-wide instance: the sign-in
 * session, the do-not-disturb flag and an overlay that blocks restricted features. login checks
 * the session, then the driving limit, and only then records a pending request in WebWXPlatform.
 * The sign-in service later calls MessageListenerManager.onSignStatus, which moves the session to
 * signed in or signed out. The three inner managers are created once with the singleton and share
 * its remembered Activity, which hosts both the overlay and the sender dialog. UI work reaches the
 * main thread through runOnMain.
 */
package com.ellaza.wedrive.launcher.view.message;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellaza.wedrive.launcher.Configs;
import com.ellaza.wedrive.launcher.MainActivity;
import com.ellaza.wedrive.launcher.views.widget.SenderDialog;
import com.saic.android.launcher.R;

/**
 * 微信平台管理：网页微信的登录状态、消息免打扰、功能拦截浮层。
 * <p>
 * The web-WeChat sign-in service itself is not part of this build. This class keeps what the
 * launcher knows about it: a sign-in is requested with {@link #login(int)}, the service reports
 * the result through {@link MessageListenerManager#onSignStatus(String)} (a user name when
 * signed in, null when signed out), and {@link WebWXPlatform} holds the session state.
 */
public class PlatformManager {
    private static final String TAG = "PlatformManager";
    /**
     * Do-not-disturb is stored in this private preferences file, so it outlives the process.
     */
    private static final String PREF_NAME = "wx_platform";
    private static final String KEY_MESSAGE_DISTURB = "message_disturb";

    private static PlatformManager sInstance;

    private final Context mAppContext;
    private Activity mActivity;
    private final WebWXPlatform mWebWXPlatform = new WebWXPlatform();
    private final MessageListenerManager mMessageListenerManager = new MessageListenerManager();
    private final InterceptManager mInterceptManager = new InterceptManager();

    private PlatformManager(Context context) {
        // The application context is kept for preferences; the given context is used only if
        // getApplicationContext returns null.
        Context app = context.getApplicationContext();
        mAppContext = app != null ? app : context;
    }

    public static synchronized PlatformManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PlatformManager(context);
        }
        // Each call with an Activity replaces the remembered one, so overlays and dialogs go to
        // the Activity that asked last. A call with a non-Activity context keeps the old one.
        if (context instanceof Activity) {
            sInstance.mActivity = (Activity) context;
        }
        return sInstance;
    }

    /**
     * 请求登录网页微信（0：扫码登录）。行车限制中不允许扫码登录，显示功能拦截提示。
     */
    public void login(int type) {
        // Checked before the driving limit, so a user who is already signed in never sees the
        // intercept overlay.
        if (mWebWXPlatform.isLogin()) {
            Log.i(TAG, "login(" + type + "): already signed in as " + mWebWXPlatform.getUserName());
            return;
        }
        if (Configs.IS_LIMIT) {
            mInterceptManager.show(R.string.wx_intercept_login_limit);
            return;
        }
        mWebWXPlatform.requestLogin(type);
    }

    /**
     * 消息免打扰状态，true表示应该暂停播放
     */
    public boolean isMute() {
        return prefs().getBoolean(KEY_MESSAGE_DISTURB, false);
    }

    /**
     * 设置消息免打扰
     */
    public void setMute(boolean mute) {
        // commit writes synchronously, so an isMute call made right after already reads the new
        // value.
        prefs().edit().putBoolean(KEY_MESSAGE_DISTURB, mute).commit();
        Log.i(TAG, "message disturb " + mute);
    }

    public void setIsWxPage(boolean isWxPage) {
    }

    public WebWXPlatform getWebWXPlatform() {
        return mWebWXPlatform;
    }

    public MessageListenerManager getMessageListenerManager() {
        return mMessageListenerManager;
    }

    public InterceptManager getInterceptManager() {
        return mInterceptManager;
    }

    private SharedPreferences prefs() {
        return mAppContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private Activity activity() {
        // When no Activity was passed to getInstance, the main activity's static instance is used.
        // Both may be null, and callers then skip the UI work.
        return mActivity != null ? mActivity : MainActivity.getInstance();
    }

    private static void runOnMain(Runnable r) {
        // On the main thread the Runnable runs at once, so its effect is visible when the caller
        // returns; from any other thread it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    /**
     * 网页微信会话
     */
    public class WebWXPlatform {
        private boolean mLogin = false;
        private boolean mLoginPending = false;
        private int mLoginType = -1;
        private String mUserName;

        void requestLogin(int type) {
            // A repeat request of the same type while one is pending is ignored. A different type
            // replaces the pending one: with type 0 pending, a request for type 1 leaves type 1
            // pending.
            if (mLoginPending && mLoginType == type) {
                Log.i(TAG, "sign-in already requested, type " + type);
                return;
            }
            mLoginType = type;
            mLoginPending = true;
            Log.i(TAG, "sign-in requested, type " + type + " (waiting for the sign-in service)");
        }

        /**
         * Clears the pending flag, so after a later sign-out a new login can be requested again.
         */
        void onSignedIn(String userName) {
            mLoginPending = false;
            mLogin = true;
            mUserName = userName;
            Log.i(TAG, "signed in as " + userName + " (type " + mLoginType + ")");
        }

        /**
         * 释放会话（停止消息同步），账号仍记住
         */
        public void release() {
            // Unlike logout, this keeps the user name.
            mLoginPending = false;
            mLogin = false;
            Log.i(TAG, "session released");
        }

        /**
         * 退出登录
         */
        public void logout() {
            mLoginPending = false;
            mLogin = false;
            mUserName = null;
            Log.i(TAG, "logged out");
        }

        public boolean isLogin() {
            return mLogin;
        }

        String getUserName() {
            return mUserName;
        }
    }

    /**
     * 登录状态通知：由登录服务回调
     */
    public class MessageListenerManager {

        /**
         * @param userName 登录的用户名，null 表示已退出登录
         */
        public void onSignStatus(String userName) {
            if (userName != null) {
                mWebWXPlatform.onSignedIn(userName);
                return;
            }
            // A null name means signed out: the session and user name are cleared and the QR code
            // flag is reset before the sender dialog is stopped.
            mWebWXPlatform.logout();
            Configs.isShowWeChatQRcode = false;
            // 退出登录后不能再发微信
            final Activity activity = activity();
            // Without an Activity the dialog is not stopped, but the session is still cleared.
            if (activity != null) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        SenderDialog.getInstance(activity).stop(false);
                    }
                });
            }
        }
    }

    /**
     * 功能拦截：被限制的功能在当前页面上显示一层提示，点击或切换页面时关闭
     */
    public class InterceptManager {
        private View mView;

        public void show(final int tipRes) {
            final Activity activity = activity();
            if (activity == null) {
                Log.w(TAG, "intercept without activity");
                return;
            }
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
                    if (content == null) {
                        return;
                    }
                    // Removes any overlay already shown, so at most one overlay sits on the
                    // content view and a second show replaces the tip.
                    removeView();
                    // Inflated without attaching so the parent's layout params apply, then added
                    // as the top child of the content view.
                    mView = LayoutInflater.from(activity).inflate(R.layout.wx_intercept_view, content, false);
                    ((TextView) mView.findViewById(R.id.wx_intercept_tips)).setText(tipRes);
                    mView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                    content.addView(mView);
                }
            });
        }

        public void dismiss() {
            // Nothing to remove. When called from a background thread, this check is made before
            // posting.
            if (mView == null) {
                return;
            }
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    removeView();
                }
            });
        }

        private void removeView() {
            if (mView != null && mView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }
            // Cleared even when the view had no parent, so the next show starts fresh.
            mView = null;
        }
    }
}
