/*
 * Binds each MoreAppBean to a recycled tile whose child views are kept in a ViewHolder tag. The
 * icon is chosen at bind time: a bean with a package name shows its uninstalled icon while that
 * app is missing, so a refresh after an install or removal updates the tile.
 */
package com.ellaza.wedrive.launcher.view.morepage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaza.wedrive.launcher.util.FullScreenUtil;
import com.ellaza.wedrive.launcher.view.morepage.bean.MoreAppBean;
import com.saic.android.launcher.R;

import java.util.List;

/**
 * Grid adapter of the More page: one tile (icon and name) per bean. It keeps the caller's live
 * list, so changes to that list show after notifyDataSetChanged().
 */
public class MoreAppAdapter extends BaseAdapter {
    private Context mContext;
    private List<MoreAppBean> mList;
    private LayoutInflater mInflater;

    public MoreAppAdapter(Context context, List<MoreAppBean> list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list gives zero tiles.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_more_app, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_more_app_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_more_app_name);
            // Storing the holder on the view lets recycled tiles skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MoreAppBean bean = mList.get(position);
        // A third-party app that is not installed shows its uninstalled icon.
        int imageId = bean.getImageId();
        // The install check runs on every bind. A bean with no package name always keeps imageId.
        if (bean.getPackageName() != null && !FullScreenUtil.isAppInstalled(mContext, bean.getPackageName())) {
            imageId = bean.getImageUninstalledId();
        }
        holder.icon.setImageResource(imageId);
        holder.name.setText(bean.getName());
        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView name;
    }
}
