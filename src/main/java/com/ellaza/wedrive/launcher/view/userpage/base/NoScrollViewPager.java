package com.ellaza.wedrive.launcher.view.userpage.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ellaza.android.launcher.widget.LazyViewPager;

/**
 * 不能滑动的 ViewPager：页面只通过 setCurrentItem 切换（由左侧列表驱动）。
 */
public class NoScrollViewPager extends LazyViewPager {

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Touches go to the page's own controls; the pager never starts a drag.
        return false;
    }
}
