/*
 * Replacement for the maker's page framework (not the original source): the base of every page that
 * AppActivity stacks in its root container. AppActivity calls the lifecycle hooks on page switches
 * (enterType is the position the page is entered from, exitType the position shown next) and forwards
 * the activity's onResume/onPause/onDestroy to the page; sendToPage arrives in onReceiveData.
 */
package com.ellaza.android.model;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

public abstract class BasePage {

    private final Context mPageContext;
    private final View mPageView;
    private final ActivityInterface mPageAif;

    public BasePage(Context context, View view, ActivityInterface aif) {
        mPageContext = context;
        mPageView = view;
        mPageAif = aif;
    }

    /** The page's root view. */
    public View getView() {
        return mPageView;
    }

    public String getString(int resId) {
        return mPageContext.getString(resId);
    }

    /** The page position id this page is shown at. */
    public abstract int getMyViewPosition();

    /** Before the page is shown. */
    public void viewWillAppear(int enterType) {
        // hook for subclasses
    }

    /** After the page is shown. */
    public void viewDidAppear(int enterType) {
        // hook for subclasses
    }

    /** Before the page is hidden (exitType: the position shown next). */
    public void viewWillDisappear(int exitType) {
        // hook for subclasses
    }

    /** After the page is hidden. */
    public void viewDidDisappear(int enterType) {
        // hook for subclasses
    }

    /** The filter the page is opened with (null when none), before viewWillAppear. */
    public void setFilterObj(int enterType, FilterObj filter) {
        // hook for subclasses
    }

    public void onResume() {
        // hook for subclasses
    }

    public void onPause() {
        // hook for subclasses
    }

    /** The page is closed for good (popped off the stack or the activity ends). */
    public void onDestroy() {
        // hook for subclasses
    }

    /** A message from AppActivity.sendToPage: the page position, the message code and its payload. */
    public void onReceiveData(int position, int code, Object data) {
        // hook for subclasses
    }

    /** A command (for example a voice result) for the page on top. */
    public void onCommandReceive(CommandInfo command) {
        // hook for subclasses
    }

    /** Offered every key event before the activity's views; true means handled. */
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    /** Offered the activity's onKeyDown; true means handled. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /** Leaves the page: back to the previous one. */
    public void goBack() {
        mPageAif.showPrevious(null);
    }
}
