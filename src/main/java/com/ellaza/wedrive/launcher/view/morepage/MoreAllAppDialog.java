/*
 * Shows a grid of launchable apps and opens the tapped one full screen through the main activity.
 * mApps is shared by the adapter and the click handler and is rebuilt by loadApps on every show.
 * show sets Configs.isShowMoreAllApp and the dismiss listener clears it. The views exist only
 * after onCreate, which the framework calls during the first show.
 */
package com.ellaza.wedrive.launcher.view.morepage;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaza.wedrive.launcher.Configs;
import com.ellaza.wedrive.launcher.MainActivity;
import com.ellaza.wedrive.launcher.util.FullScreenUtil;
import com.saic.android.launcher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部应用对话框：列出手机上可启动的应用（本应用除外），点击后以全屏模式打开。
 * While it shows, Configs.isShowMoreAllApp keeps head-unit buttons from switching pages.
 */
public class MoreAllAppDialog extends Dialog {
    private Context mContext;
    private GridView mGridView;
    private TextView mEmptyView;
    private final List<ResolveInfo> mApps = new ArrayList<ResolveInfo>();
    private AppAdapter mAdapter;

    public MoreAllAppDialog(Context context) {
        super(context);
        mContext = context;
        // Clearing the flag here covers every way the dialog closes: a tile tap, the close button
        // or back.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Configs.isShowMoreAllApp = false;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_more_all_app);
        mGridView = (GridView) findViewById(R.id.grid_all_app);
        mEmptyView = (TextView) findViewById(R.id.tv_all_app_empty);
        mAdapter = new AppAdapter();
        mGridView.setAdapter(mAdapter);
        mGridView.setEmptyView(mEmptyView);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Read before dismiss, while the list is still the one the tapped position refers
                // to.
                String pkg = mApps.get(position).activityInfo.packageName;
                dismiss();
                // With any other host context, a tap only closes the dialog.
                if (mContext instanceof MainActivity) {
                    FullScreenUtil.getInstance().startThirdApp((MainActivity) mContext, pkg);
                }
            }
        });
        findViewById(R.id.iv_all_app_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // Set before super.show, so the flag is already on while the window appears.
        Configs.isShowMoreAllApp = true;
        // The first call runs onCreate, so the adapter exists by the time loadApps runs below.
        super.show();
        // The list is read again on every show, so newly installed apps appear.
        loadApps();
    }

    private void loadApps() {
        mApps.clear();
        PackageManager pm = mContext.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        if (list != null) {
            for (ResolveInfo info : list) {
                // Entries are per launcher activity, so an app with two launcher activities shows
                // two tiles. Only this app's own package is left out.
                if (!mContext.getPackageName().equals(info.activityInfo.packageName)) {
                    mApps.add(info);
                }
            }
        }
        // Guards against a call made before onCreate has built the adapter.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private class AppAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mApps.size();
        }

        @Override
        public Object getItem(int position) {
            return mApps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only convertView is recycled. The child views are looked up, and the icon and label
            // loaded, on every bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_more_app, parent, false);
            }
            ResolveInfo info = mApps.get(position);
            PackageManager pm = mContext.getPackageManager();
            ((ImageView) convertView.findViewById(R.id.iv_more_app_icon)).setImageDrawable(info.loadIcon(pm));
            ((TextView) convertView.findViewById(R.id.tv_more_app_name)).setText(info.loadLabel(pm));
            return convertView;
        }
    }
}
