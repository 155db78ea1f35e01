/*
 * Replacement for the maker's page framework (not the original source): one created page, with its
 * position id and the root view it is shown with.
 */
package com.ellaza.android.model;

import android.view.View;

public class PageObject {

    private final int mPosition;
    private final View mView;
    private final BasePage mPage;

    public PageObject(int position, View view, BasePage page) {
        mPosition = position;
        mView = view;
        mPage = page;
    }

    /** The page position id, the one sendToPage and showPage take. */
    public int getPosition() {
        return mPosition;
    }

    /** The page's root view, the one AppActivity puts into the root container. */
    public View getView() {
        return mView;
    }

    public BasePage getPage() {
        return mPage;
    }

    @Override
    public String toString() {
        return "PageObject{position=" + mPosition + ", page="
                + (mPage == null ? null : mPage.getClass().getSimpleName()) + "}";
    }
}
