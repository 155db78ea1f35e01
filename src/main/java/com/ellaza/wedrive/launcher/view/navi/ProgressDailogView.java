package com.ellaza.wedrive.launcher.view.navi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.saic.android.launcher.R;

/**
 * 页面内的进度框：转圈和一行说明文字。The page shows and hides it by visibility.
 */
public class ProgressDailogView extends LinearLayout {
    private TextView mDes;

    public ProgressDailogView(Context context) {
        this(context, null);
    }

    public ProgressDailogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Swallows touches so the content under the spinner can't be used while it shows.
        setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.view_progress_dialog, this, true);
        mDes = (TextView) findViewById(R.id.tv_progress_des);
    }

    public void setDes(String des) {
        mDes.setText(des);
    }
}
