/*
 * Builds the launcher's grid of extra entries, opens the one tapped, and keeps two tiles in step
 * with broadcast state. initView fills moreAppBeanList once. Outside full-screen builds it holds
 * the around tile at index 0, then an optional rescue tile, the news tile and an optional recorder
 * tile. Full-screen builds instead hold the third-party apps listed in resources, followed by a
 * tile that opens MoreAllAppDialog. The adapter and the click listener read that same list, so
 * refreshAround and initRecorder change it in place and then notify the adapter.
 */
package com.ellaza.wedrive.launcher.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.FilterObj;
import com.ellaza.scale.ScaleGridView;
import com.ellaza.wedrive.launcher.Configs;
import com.ellaza.wedrive.launcher.GlobalConfig;
import com.ellaza.wedrive.launcher.MainActivity;
import com.ellaza.wedrive.launcher.manager.StatisticsManager;
import com.ellaza.wedrive.launcher.util.CarDeviceSNUtil;
import com.ellaza.wedrive.launcher.util.FullScreenUtil;
import com.ellaza.wedrive.launcher.util.Tools;
import com.ellaza.wedrive.launcher.view.morepage.MoreAllAppDialog;
import com.ellaza.wedrive.launcher.view.morepage.adapter.MoreAppAdapter;
import com.ellaza.wedrive.launcher.view.morepage.bean.MoreAppBean;
import com.saic.android.launcher.R;

import java.util.ArrayList;
import java.util.List;

public class MorePage extends BasePage implements View.OnClickListener{
	private Context mContext;
	private ActivityInterface mAif;
	private View mView;
	private MainActivity mActivity;
	private ScaleGridView gridView;
	private MoreAppAdapter moreAppAdapter;
	private FullScreenUtil fullScreenUtil;
	private MoreAllAppDialog mMoreAllAppDialog;
	/**
	 * Tracks whether a recorder tile is in moreAppBeanList, so initRecorder neither inserts it
	 * twice nor removes a tile it never added.
	 */
	private boolean isShowRecorder=false;
	private List<MoreAppBean> moreAppBeanList=null;
	/**
	 * Installed-state icons for the third-party apps, read at the same index as the two string
	 * arrays loaded in addThridApp; its length is the count those arrays must match.
	 */
	private int moreAppIcon[]={R.drawable.more_icon_baidu,R.drawable.more_icon_gaode,R.drawable.more_icon_wangyiyun,R.drawable.more_icon_kugou,
			R.drawable.more_icon_aiqiyi,R.drawable.more_icon_tuhu,R.drawable.more_icon_jiaoguan,R.drawable.more_icon_yijie,R.drawable.more_icon_etcp};
	
	/**
	 * Icons for the same apps when they are not installed, read at the same index as moreAppIcon.
	 */
	private int moreAppUninstalledIcon[]={R.drawable.more_icon_baidu_unin,R.drawable.more_icon_gaode_unin,R.drawable.more_icon_wangyiyun_unin,
			R.drawable.more_icon_kugou_unin,R.drawable.more_icon_aiqiyi_unin,R.drawable.more_icon_tuhu_unin,R.drawable.more_icon_jiaoguan_unin,
			R.drawable.more_icon_yijie_unin,R.drawable.more_icon_etcp_unin};
	private boolean isFinishedInit = false;

	public MorePage(Context context, View view, ActivityInterface aif) {
		super(context, view, aif);
		mContext = context;
		mAif = aif;
		mActivity = (MainActivity) aif;
		mView = view;
		Tools.setViewLanguage(mContext, Configs.isZh);
		initView();
	}

	private void initView() {
		mView.findViewById(R.id.iv_back).setOnClickListener(this);
		
		gridView=(ScaleGridView) mView.findViewById(R.id.grid_view_app);
		moreAppBeanList=new ArrayList<MoreAppBean>();
		int imageId;
		// The around tile is drawn gray while the limit flag is set; refreshAround later swaps
		// between the same two icons when the flag changes.
		if (Configs.IS_LIMIT) {
			imageId=R.drawable.more_icon_around_gray;
		}else{
			imageId=R.drawable.more_icon_around;
		}
		// The order of the adds below fixes the indexes that refreshAround (0) and initRecorder
		// (2, or 3 with rescue) rely on.
		if (!GlobalConfig.isFullScreenSupport()) {
			moreAppBeanList.add(getMoreAppBean(getString(R.string.around), imageId, imageId, null, 10002));
		}
		if (!GlobalConfig.isFullScreenSupport() && GlobalConfig.isRescueSupport()) {
			moreAppBeanList.add(getMoreAppBean(getString(R.string.Interest_driving_rescue), R.drawable.more_icon_sos, R.drawable.more_icon_sos, null, 10007));
		}

		if (!GlobalConfig.isFullScreenSupport()) {
			moreAppBeanList.add(getMoreAppBean(getString(R.string.str_news), R.drawable.news_icon, R.drawable.news_icon, null, 10001));
		}
		if (!GlobalConfig.isFullScreenSupport() && GlobalConfig.isRecorderSupport()) {
			// The recorder tile needs both the build flag and the device check; when that check
			// changes later, event 64 makes initRecorder add or remove the tile.
			if (CarDeviceSNUtil.canShowRecorder()) {
				isShowRecorder = true;
				moreAppBeanList.add(getMoreAppBean(getString(R.string.recorder), R.drawable.record_logo, R.drawable.record_logo, null, 10100));
			}
		}

		// Full-screen builds list only third-party apps plus a final tile whose position 10201
		// opens the all-apps dialog.
		if (GlobalConfig.isFullScreenSupport()) {
			addThridApp();
			moreAppBeanList.add(getMoreAppBean(getString(R.string.more_str), R.drawable.more_icon_more, R.drawable.more_icon_more, null, 10201));
		}
		fullScreenUtil = FullScreenUtil.getInstance();
		moreAppAdapter=new MoreAppAdapter(mContext, moreAppBeanList);
		gridView.setAdapter(moreAppAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Third-party tiles carry a package name and are launched directly; built-in tiles
				// have a null package and go through jumpPage with their view position. Example:
				// outside full-screen with no rescue, position 1 is news, so jumpPage gets 10001.
				if (moreAppBeanList!=null && moreAppBeanList.size()>position) {
					if (moreAppBeanList.get(position).getPackageName()!=null) {
						fullScreenUtil.startThirdApp(mActivity, moreAppBeanList.get(position).getPackageName());
					}else{
						//第一个item为周边时，限制状态下不跳转
						if (position==0 && Configs.IS_LIMIT) {
							return;
						}
						jumpPage(moreAppBeanList.get(position).getViewPosition());
					}
				}
			}
		});
	}
	/**
	 * Adds one tile per resource entry with view position 0, which jumpPage never handles, since
	 * these tiles open by package name. If either string array's length differs from moreAppIcon,
	 * no app tiles are added and only the more tile remains.
	 */
	private void addThridApp() {

		String[] appNameList = mContext.getResources().getStringArray(R.array.app_name_list);
		String[] packageNameList = mContext.getResources().getStringArray(R.array.app_package_name_list);
		int size=moreAppIcon.length;
		if (appNameList!=null && packageNameList!=null && size==appNameList.length && size==packageNameList.length) {
			for (int i = 0; i < size; i++) {
				moreAppBeanList.add(getMoreAppBean(appNameList[i], moreAppIcon[i], moreAppUninstalledIcon[i],
						packageNameList[i], 0));
			}
		}
	}
	
    private  MoreAppBean getMoreAppBean(String name,int imageId, int imageUninstalledId,
						   String packageName, int viewPosition) {
    	MoreAppBean moreAppBean=new MoreAppBean();
    	moreAppBean.setName(name);
    	moreAppBean.setImageId(imageId);
    	moreAppBean.setImageUninstalledId(imageUninstalledId);
    	moreAppBean.setPackageName(packageName);
    	moreAppBean.setViewPosition(viewPosition);
    	return moreAppBean;
    }

	@Override
	public void viewWillAppear(int enterType) {
		super.viewWillAppear(enterType);
		StatisticsManager.onStatisticsPageStart(mContext, "Launcher_MorePage");
		// Event 56 is only taken while this page is current, so the limit state is reapplied here.
		refreshAround(Configs.IS_LIMIT);
	}
	/**
	 * Only the icon changes here; the click listener reads Configs.IS_LIMIT itself to block
	 * opening the around page.
	 */
	private void refreshAround(boolean isLimit) {
		// Full-screen builds have no around tile: index 0 is a third-party app there.
		if (moreAppAdapter==null || moreAppBeanList==null || GlobalConfig.isFullScreenSupport()) {
			return;
		}
		int imageId;
		if (isLimit) {
			imageId=R.drawable.more_icon_around_gray;
		}else{
			imageId=R.drawable.more_icon_around;
		}
		// Index 0 is the around tile, as initView places it outside full-screen builds.
		MoreAppBean moreAppBean = moreAppBeanList.get(0);
		moreAppBean.setImageId(imageId);
		moreAppAdapter.notifyDataSetChanged();
	}

	@Override
	public void viewWillDisappear(int exitType) {
		super.viewWillDisappear(exitType);
		StatisticsManager.onStatisticsPageEnd(mContext, "Launcher_MorePage");
	}

	@Override
	public void viewDidAppear(int enterType) {
		super.viewDidAppear(enterType);
		((MainActivity) mAif).sendMuChannelByViewPos(5);
		if (!isFinishedInit) {
			isFinishedInit = true;
		}
	}

	@Override
	public void viewDidDisappear(int enterType) {
		super.viewDidDisappear(enterType);
	}

	@Override
	public void setFilterObj(int enterType, FilterObj fObj) {
		super.setFilterObj(enterType, fObj);
	}

	@Override
	public int getMyViewPosition() {
		// Position 5 is compared with the current page in onReceiveData, and jumpPage passes the
		// same 5 as the first argument of showPage.
		return 5;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is consumed because true is returned for all codes; only back acts, by
		// returning to the previous page.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			mAif.showPrevious(null);
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the page end in onPause, as viewWillAppear is paired with viewWillDisappear,
		// so each page start has a matching end across activity pauses as well as page switches.
		StatisticsManager.onStatisticsPageStart(mContext, "Launcher_MorePage");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatisticsManager.onStatisticsPageEnd(mContext, "Launcher_MorePage");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Maps a built-in tile's view position to an action. Rescue, around and recorder first log a
	 * module-open event and a timed start, then call showPage. News only shows its page, and 10201
	 * opens the dialog. Any other value, including 0, does nothing.
	 */
	private void jumpPage(int viewPosition) {
		switch (viewPosition) {
		case 10007:
			StatisticsManager.onEvent_ModuleOpen(mContext, "Rescue");
			StatisticsManager.onEvent_ModuleTime(mContext, "Module_Rescue_Time", true, System.currentTimeMillis());
			mAif.showPage(5, 10007, null, false, null, null);
			break;
			
		case 10002:

			StatisticsManager.onEvent_ModuleOpen(mContext, "Dynamic_Nearby");
			StatisticsManager.onEvent_ModuleTime(mContext, "Module_DynamicNearby_Time", true, System.currentTimeMillis());
			mAif.showPage(5, 10002, null, false, null, null);
			break;

		case 10001:

			mAif.showPage(5, 10001, null, false, null, null);
			break;

		case 10100:

			StatisticsManager.onEvent_ModuleOpen(mContext, "Recorder");
			StatisticsManager.onEvent_ModuleTime(mContext, "Module_Recorder_Time", true, System.currentTimeMillis());
			mAif.showPage(5, 10100, null, false, null, null);
			break;

		case 10201:

			showAllAppDialog();
			break;

		default:
			break;
		}
	}

	private void showAllAppDialog() {
		// The dialog is created on first use and reused for later taps.
		if (mMoreAllAppDialog==null) {
			mMoreAllAppDialog = new MoreAllAppDialog(mContext);
		}
		mMoreAllAppDialog.show();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.iv_back:
			mAif.showPrevious(null);
			break;

		default:
			break;
		}
	}

	@Override
	public void onReceiveData(int data1, int data2, Object data3) {
		super.onReceiveData(data1, data2, data3);
		// Event 56 carries a Boolean limit flag in data3 and is handled only while this page is
		// current. Event 64 is handled whichever page is current and rechecks whether the recorder
		// tile should show.
		if (data2==56 && mAif.getCurrentPagePosition()==getMyViewPosition()) {
			boolean isLimit=(Boolean)data3;
			refreshAround(isLimit);
		}else if(data2 == 64){
			initRecorder();
		}
	}

	/**
	 * The recorder tile sits after around, news and, when present, rescue, so its index is 2 or 3.
	 * Example: with rescue support the list starts around, rescue, news, so the tile goes in at 3.
	 * If the tile is already shown the method returns early; losing support removes the entry at
	 * that index only if this page had added it.
	 */
	private void initRecorder() {
		int index=2;
		if (GlobalConfig.isRescueSupport()) {
			index+=1;
		}
		// The size check keeps add(index) within range; full-screen builds never hold the recorder
		// tile, so only the adapter refresh runs there.
		if (moreAppBeanList!=null && moreAppBeanList.size()>=index) {
			if (!GlobalConfig.isFullScreenSupport()) {
				if (GlobalConfig.isRecorderSupport() && CarDeviceSNUtil.canShowRecorder()) {
					if (isShowRecorder) {
						return;
					}
					isShowRecorder=true;
					moreAppBeanList.add(index,getMoreAppBean(getString(R.string.recorder), R.drawable.record_logo, R.drawable.record_logo, null, 10100));
				}else if (isShowRecorder) {
					isShowRecorder=false;
					moreAppBeanList.remove(index);
				}
			}
			if (moreAppAdapter!=null) {
				moreAppAdapter.notifyDataSetChanged();
			}
		}
	}
}
