/*
 * Replacement for the maker's pager widget (not the original source): the support library's ViewPager
 * with the framework's own page-change listener type.
 */
package com.ellaza.android.launcher.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class LazyViewPager extends ViewPager {

    /** The same callbacks as ViewPager.OnPageChangeListener. */
    public interface OnPageChangeListener {

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private ViewPager.OnPageChangeListener mListenerAdapter;

    public LazyViewPager(Context context) {
        super(context);
    }

    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the one listener of this pager (replacing the one set before); null removes it. */
    public void setOnPageChangeListener(final OnPageChangeListener listener) {
        if (mListenerAdapter != null) {
            removeOnPageChangeListener(mListenerAdapter);
            mListenerAdapter = null;
        }
        if (listener == null) {
            return;
        }
        mListenerAdapter = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        };
        addOnPageChangeListener(mListenerAdapter);
    }
}
