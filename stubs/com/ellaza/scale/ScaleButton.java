/*
 * Replacement for the maker's scaling widgets (not the original source): a plain Button (layouts are in
 * dp, so nothing is rescaled).
 */
package com.ellaza.scale;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ScaleButton extends Button {

    public ScaleButton(Context context) {
        super(context);
    }

    public ScaleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
