/*
 * Replacement for the maker's scaling widgets (not the original source): a plain GridView (layouts are in
 * dp, so nothing is rescaled).
 */
package com.ellaza.scale;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ScaleGridView extends GridView {

    public ScaleGridView(Context context) {
        super(context);
    }

    public ScaleGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
