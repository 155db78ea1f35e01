/*
 * Replacement for the maker's scaling widgets (not the original source): a BaseAdapter whose rows come
 * from getScaleView. Screens are laid out in dp here, so no extra scaling is applied to the row.
 */
package com.ellaza.scale;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class ScaleAdapter extends BaseAdapter {

    public ScaleAdapter() {
        super();
    }

    /** Builds the row for {@code position}; parent may be null. */
    public abstract View getScaleView(int position, View convertView, ViewGroup parent);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getScaleView(position, convertView, parent);
    }
}
