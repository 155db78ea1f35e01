/*
 * Builds a title bar from view_title_bar and forwards taps to one TitleBarClickListener: the left
 * area calls leftClick and the fv_right button calls rightClick. Pages set it up with
 * setLeftAndRightImageButton, where -1 hides an image or the whole right button, and with
 * setLeftMiddleRightTitle for the three texts. Until a listener is set, every tap is ignored.
 */
package com.ellaza.wedrive.launcher.view.navi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.saic.android.launcher.R;

/**
 * 标题栏：左边返回按钮和标题，中间标题，右边文字和图片按钮（fv_right / iv_right_img）。
 */
public class TitleBarView extends LinearLayout implements View.OnClickListener {
    private ImageView mLeftImage;
    private TextView mLeftTitle;
    private TextView mMiddleTitle;
    private TextView mRightTitle;
    private View mRightButton;
    private ImageView mRightImage;
    private TitleBarClickListener mListener;

    public TitleBarView(Context context) {
        this(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);
        mLeftImage = (ImageView) findViewById(R.id.iv_left_img);
        mLeftTitle = (TextView) findViewById(R.id.tv_left_title);
        mMiddleTitle = (TextView) findViewById(R.id.tv_middle_title);
        mRightTitle = (TextView) findViewById(R.id.tv_right_title);
        mRightButton = findViewById(R.id.fv_right);
        mRightImage = (ImageView) findViewById(R.id.iv_right_img);
        // The whole left area takes the click, not just its image, so the back tap still works
        // when the left image is hidden.
        findViewById(R.id.ll_title_left).setOnClickListener(this);
        mRightButton.setOnClickListener(this);
    }

    /**
     * @param leftImageRes  左边按钮图片
     * @param rightImageRes 右边按钮图片，-1 表示没有右边按钮
     */
    public void setLeftAndRightImageButton(int leftImageRes, int rightImageRes) {
        // On the left, -1 hides only the image and leaves the left area and its title clickable.
        // On the right, -1 hides the whole fv_right button, so rightClick cannot fire. For
        // example, a valid left resource with -1 on the right shows only the left image.
        if (leftImageRes == -1) {
            mLeftImage.setVisibility(View.GONE);
        } else {
            mLeftImage.setVisibility(View.VISIBLE);
            mLeftImage.setImageResource(leftImageRes);
        }
        if (rightImageRes == -1) {
            mRightButton.setVisibility(View.GONE);
        } else {
            mRightButton.setVisibility(View.VISIBLE);
            mRightImage.setImageResource(rightImageRes);
        }
    }

    /**
     * Each text is set as given; a null shows an empty label.
     */
    public void setLeftMiddleRightTitle(String left, String middle, String right) {
        mLeftTitle.setText(left);
        mMiddleTitle.setText(middle);
        mRightTitle.setText(right);
    }

    public void setTitleBarClickListener(TitleBarClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mListener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.ll_title_left) {
            mListener.leftClick();
        } else if (id == R.id.fv_right && v.isEnabled()) {
            // The page disables the right button under the driving limit.
            mListener.rightClick();
        }
    }

    /** leftClick 返回，rightClick 右边按钮（添加） */
    public interface TitleBarClickListener {
        void rightClick();

        void leftClick();
    }
}
