/*
 * Replacement for the maker's page framework activity (not the original source). It keeps a stack of
 * pages shown in the root container ({@link #getRootviewId()}): pages are made by the subclass's
 * {@link #createPage(int)}, only the top one is visible, and the others keep their views (hidden) until
 * they are popped. Page switches call the pages' viewWill/Did Appear/Disappear hooks; the activity's
 * onResume/onPause/onDestroy, onKeyDown and dispatchKeyEvent go to the page on top; sendToPage delivers a
 * message to the page at a position. The home page (position 1) is shown when the activity starts. When
 * {@link #isUseLocation()} is true, GPS and network fixes go to {@link #onLocationChanged(Location)}.
 */
package com.ellaza.android.control;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.FilterObj;
import com.ellaza.android.model.PageObject;
import com.ellaza.android.tools.LogUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class AppActivity extends Activity implements ActivityInterface {

    private static final String TAG = "AppActivity";
    /** The page shown when the activity starts. */
    private static final int HOME_POSITION = 1;

    /** The page stack, bottom first; the last one is shown. */
    private final ArrayList<PageObject> mPages = new ArrayList<PageObject>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private Location mMyLocation;
    private boolean mLocationStarted = false;
    private boolean mResumed = false;
    /** True while the activity's own key dispatch runs: the page was offered the key already. */
    private boolean mDispatchingKey = false;
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            AppActivity.this.onLocationChanged(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    // ------------------------------------------------------------------ hooks for the subclass

    /** Makes the page for a position, or null when there is none. */
    public abstract PageObject createPage(int pageId);

    /** Id of the container the pages are shown in. */
    public int getRootviewId() {
        return android.R.id.content;
    }

    /** Id of the view used for page animations; pages switch without animation here. */
    public int getAnimatorResId() {
        return 0;
    }

    /** Called after each page switch, with the position shown before (-1 for none). */
    public void onFinishedInit(int oldPosition) {
        // hook for subclasses
    }

    public void showAlert(String strInfo) {
        Toast.makeText(this, strInfo, Toast.LENGTH_SHORT).show();
    }

    public void showAlert(int id) {
        Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
    }

    /** True: location fixes are delivered to onLocationChanged. */
    public boolean isUseLocation() {
        return false;
    }

    /** True: location keeps running while the activity is paused (until onDestroy). */
    public boolean isBackgroundLocation() {
        return false;
    }

    // ------------------------------------------------------------------ activity lifecycle

    @Override
    protected void onStart() {
        super.onStart();
        // The subclass has set its content view in onCreate: the home page is shown once.
        if (mPages.isEmpty()) {
            showPage(-1, HOME_POSITION, null, false, null, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mResumed = true;
        startLocation();
        BasePage page = currentPage();
        if (page != null) {
            page.onResume();
        }
    }

    @Override
    protected void onPause() {
        BasePage page = currentPage();
        if (page != null) {
            page.onPause();
        }
        super.onPause();
        mResumed = false;
        if (!isBackgroundLocation()) {
            stopLocation();
        }
    }

    @Override
    public void onDestroy() {
        stopLocation();
        // Pages are closed top first.
        ViewGroup root = findRootContainer();
        for (int i = mPages.size() - 1; i >= 0; i--) {
            PageObject p = mPages.get(i);
            if (p.getPage() != null) {
                p.getPage().onDestroy();
            }
            if (root != null && p.getView() != null) {
                root.removeView(p.getView());
            }
        }
        mPages.clear();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A location grant arrives while the activity runs: start the updates that failed before.
        if (!isDestroyed() && (mResumed || isBackgroundLocation())) {
            startLocation();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Back from a permission dialog: start the updates if they failed before.
        if (hasFocus) {
            startLocation();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        BasePage page = currentPage();
        if (page != null && page.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        BasePage page = currentPage();
        if (page != null && page.dispatchKeyEvent(event)) {
            return true;
        }
        mDispatchingKey = true;
        try {
            return super.dispatchKeyEvent(event);
        } finally {
            mDispatchingKey = false;
        }
    }

    // ------------------------------------------------------------------ pages

    /** The activity itself, as a Context. */
    public Context getContext() {
        return this;
    }

    /** The pages of the stack, bottom first (a copy: pages may close while the caller walks it). */
    public ArrayList<PageObject> getPages() {
        return new ArrayList<PageObject>(mPages);
    }

    /** The page on top, or null. */
    public PageObject getCurrentPageObj() {
        return mPages.isEmpty() ? null : mPages.get(mPages.size() - 1);
    }

    @Override
    public int getCurrentPagePosition() {
        PageObject current = getCurrentPageObj();
        return current == null ? -1 : current.getPosition();
    }

    /** The id of the page on top (the same id space as the positions), -1 when none. */
    public int getCurrentPageIndex() {
        return getCurrentPagePosition();
    }

    /** The view of the page on top; without a page, the root container (or the window's view). */
    public View CurrentRealView() {
        PageObject current = getCurrentPageObj();
        if (current != null && current.getView() != null) {
            return current.getView();
        }
        ViewGroup root = findRootContainer();
        return root != null ? root : getWindow().getDecorView();
    }

    /** Shows page {@code pagePosition}, entered from the current page. */
    public void showPage(int pagePosition) {
        showPage(getCurrentPagePosition(), pagePosition, null, false, null, null);
    }

    /**
     * Shows page {@code toPosition}. A page already in the stack comes back to the top (the pages above
     * it are closed); otherwise it is created and pushed. When the subclass has no page for the
     * position, the current page stays and the request is logged. The page on top only gets the filter.
     */
    @Override
    public void showPage(int fromPosition, int toPosition, FilterObj filter, boolean animate, Object arg5,
                         Object arg6) {
        PageObject current = getCurrentPageObj();
        if (current != null && current.getPosition() == toPosition) {
            if (current.getPage() != null) {
                current.getPage().setFilterObj(fromPosition, filter);
            }
            return;
        }
        int index = indexOf(toPosition);
        PageObject target;
        List<PageObject> closing = new ArrayList<PageObject>();
        if (index >= 0) {
            target = mPages.get(index);
            closing.addAll(mPages.subList(index + 1, mPages.size()));
        } else {
            target = newPage(toPosition);
            if (target == null) {
                return;
            }
        }
        switchTo(target, fromPosition, filter, closing);
    }

    /** Shows page {@code toPosition} as the only page of the stack (all others are closed). */
    public void showJumpFirstPage(int fromPosition, int toPosition, FilterObj filter) {
        int index = indexOf(toPosition);
        PageObject target = index >= 0 ? mPages.get(index) : newPage(toPosition);
        if (target == null) {
            return;
        }
        List<PageObject> closing = new ArrayList<PageObject>(mPages);
        closing.remove(target);
        if (closing.isEmpty() && target == getCurrentPageObj()) {
            // Already the only page: it just gets the filter.
            if (target.getPage() != null) {
                target.getPage().setFilterObj(fromPosition, filter);
            }
            return;
        }
        switchTo(target, fromPosition, filter, closing);
    }

    /** Same as the three-argument form; the last two arguments are unused. */
    public void showJumpFirstPage(int fromPosition, int toPosition, FilterObj filter, Object arg4, Object arg5) {
        showJumpFirstPage(fromPosition, toPosition, filter);
    }

    /** Closes the page on top and shows the one below it; nothing happens with one page or none. */
    @Override
    public void showPrevious(Object arg) {
        if (mPages.size() < 2) {
            log("showPrevious: no previous page");
            return;
        }
        PageObject top = mPages.get(mPages.size() - 1);
        PageObject previous = mPages.get(mPages.size() - 2);
        List<PageObject> closing = new ArrayList<PageObject>();
        closing.add(top);
        switchTo(previous, top.getPosition(), null, closing);
    }

    /**
     * Sends a message to the page at {@code pagePosition}: it arrives in
     * {@link BasePage#onReceiveData(int, int, Object)}. A position with no created page drops it. Calls
     * from other threads are delivered on the main thread.
     */
    public void sendToPage(final int pagePosition, final int code, final Object data) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    sendToPage(pagePosition, code, data);
                }
            });
            return;
        }
        int index = indexOf(pagePosition);
        if (index < 0 || mPages.get(index).getPage() == null) {
            return;
        }
        mPages.get(index).getPage().onReceiveData(pagePosition, code, data);
    }

    private PageObject newPage(int position) {
        PageObject created = createPage(position);
        if (created == null) {
            Log.w(TAG, "no page for position " + position + ", page " + getCurrentPagePosition() + " stays");
            return null;
        }
        return new PageObject(position, new PageFrame(created.getView(), created.getPage()), created.getPage());
    }

    /**
     * A page's view as the root container holds it (and CurrentRealView returns it): a key sent to it
     * straight, not through the activity's dispatch, is offered to its page as the activity offers one,
     * dispatchKeyEvent first, then onKeyDown for a key-down, then to the views.
     */
    private class PageFrame extends FrameLayout {
        private final BasePage mPage;

        PageFrame(View view, BasePage page) {
            super(AppActivity.this);
            mPage = page;
            if (view.getLayoutParams() != null) {
                setLayoutParams(view.getLayoutParams());
            }
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            if (!mDispatchingKey && (mPage.dispatchKeyEvent(event) || (event.getAction() == KeyEvent.ACTION_DOWN
                    && mPage.onKeyDown(event.getKeyCode(), event)))) {
                return true;
            }
            return super.dispatchKeyEvent(event);
        }
    }

    private int indexOf(int position) {
        for (int i = 0; i < mPages.size(); i++) {
            if (mPages.get(i).getPosition() == position) {
                return i;
            }
        }
        return -1;
    }

    private BasePage currentPage() {
        PageObject current = getCurrentPageObj();
        return current == null ? null : current.getPage();
    }

    private ViewGroup findRootContainer() {
        View root = findViewById(getRootviewId());
        return root instanceof ViewGroup ? (ViewGroup) root : null;
    }

    /** Brings {@code target} to the top, closing the pages in {@code closing}, with the page hooks. */
    private void switchTo(PageObject target, int fromPosition, FilterObj filter, List<PageObject> closing) {
        PageObject old = getCurrentPageObj();
        int oldPosition = old == null ? -1 : old.getPosition();
        BasePage oldPage = old == null ? null : old.getPage();
        BasePage newPage = target.getPage();

        if (oldPage != null) {
            oldPage.viewWillDisappear(target.getPosition());
        }
        if (newPage != null) {
            newPage.setFilterObj(fromPosition, filter);
            newPage.viewWillAppear(fromPosition);
        }

        mPages.removeAll(closing);
        mPages.remove(target);
        mPages.add(target);

        ViewGroup root = findRootContainer();
        if (root != null) {
            View targetView = target.getView();
            if (targetView != null && targetView.getParent() == null) {
                root.addView(targetView);
            }
            for (PageObject p : closing) {
                if (p.getView() != null) {
                    root.removeView(p.getView());
                }
            }
        }
        for (PageObject p : mPages) {
            if (p.getView() != null) {
                p.getView().setVisibility(p == target ? View.VISIBLE : View.GONE);
            }
        }

        if (oldPage != null) {
            oldPage.viewDidDisappear(target.getPosition());
        }
        for (PageObject p : closing) {
            if (p.getPage() != null) {
                p.getPage().onDestroy();
            }
        }
        if (newPage != null) {
            newPage.viewDidAppear(fromPosition);
        }
        log("page " + oldPosition + " -> " + target.getPosition() + ", stack " + mPages);
        onFinishedInit(oldPosition);
    }

    // ------------------------------------------------------------------ location and network

    /** The last location fix, or null. */
    public Location getMyLocation() {
        return mMyLocation;
    }

    /** A location fix from GPS or network; the base keeps it as the last fix. */
    public void onLocationChanged(Location location) {
        if (location != null) {
            mMyLocation = location;
        }
    }

    /** True when a network is connected. */
    public boolean checkNetworkState() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (SecurityException e) {
            Log.w(TAG, "checkNetworkState: " + e);
            return false;
        }
    }

    private void startLocation() {
        if (mLocationStarted || !isUseLocation()) {
            return;
        }
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return;
        }
        boolean started = false;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (!lm.getAllProviders().contains(provider)) {
                    continue;
                }
                lm.requestLocationUpdates(provider, 1000L, 0f, mLocationListener, Looper.getMainLooper());
                started = true;
                Location last = lm.getLastKnownLocation(provider);
                if (last != null && mMyLocation == null) {
                    mMyLocation = last;
                }
            } catch (SecurityException e) {
                Log.w(TAG, "no location permission for " + provider);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "location provider " + provider + ": " + e);
            }
        }
        mLocationStarted = started;
    }

    private void stopLocation() {
        if (!mLocationStarted) {
            return;
        }
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            lm.removeUpdates(mLocationListener);
        }
        mLocationStarted = false;
    }

    private void log(String msg) {
        if (LogUtil.sDebug) {
            Log.d(TAG, msg);
        }
    }
}
