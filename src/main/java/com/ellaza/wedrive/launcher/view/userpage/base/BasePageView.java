package com.ellaza.wedrive.launcher.view.userpage.base;

import android.content.Context;
import android.view.View;

/**
 * 设置页右侧的一页。The view is built the first time the pager asks for it and filled at once;
 * loadingPageData binds the page when it is selected, destroy releases it when it is left, and
 * onResume/onPause follow the activity while the page is current.
 */
public abstract class BasePageView {
    protected Context mContext;
    private View mBaseView;
    private boolean isLoaded = false;
    private boolean isPaused = false;

    public BasePageView(Context context) {
        mContext = context;
    }

    /** Builds the page's root view. */
    protected abstract View createView();

    /** Shows the current values and binds the controls. */
    protected abstract void onLoadData();

    /** Unbinds the controls. */
    protected abstract void onReleaseData();

    /** The root view that the pager adds and removes. */
    public View getBaseView() {
        if (mBaseView == null) {
            mBaseView = createView();
            loadingPageData();
        }
        return mBaseView;
    }

    /** 加载页面数据 */
    public void loadingPageData() {
        getBaseView();
        if (!isLoaded) {
            isLoaded = true;
            onLoadData();
        }
    }

    /** 释放页面数据 */
    public void destroy() {
        if (isLoaded) {
            isLoaded = false;
            onReleaseData();
        }
    }

    /** Settings may have changed while paused (voice commands, the car), so they are shown again. */
    public void onResume() {
        if (isPaused && isLoaded) {
            onLoadData();
        }
        isPaused = false;
    }

    public void onPause() {
        isPaused = true;
    }

    public boolean isLoaded() {
        return isLoaded;
    }
}
