/*
 * Shows the launcher's settings screen: a left ListView of setting categories beside a pager
 * holding one page per category, kept index-aligned so list position i is pager page i. Both lists
 * are built from the same conditions: full-screen support drops the display item and a connected
 * car adds the voice item. Left-list clicks drive the pager, the statistics events and the
 * selection highlight. setFilterObj and onReceiveData jump to items by simulating list clicks,
 * refresh the voice page, rebuild both lists on some channel events and steer the update red dot
 * on the first row.
 */
package com.ellaza.wedrive.launcher.view;

import android.content.Context;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.launcher.widget.LazyViewPager;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.FilterObj;
import com.ellaza.scale.ScaleAdapter;
import com.ellaza.wedrive.launcher.Configs;
import com.ellaza.wedrive.launcher.GlobalConfig;
import com.ellaza.wedrive.launcher.MainActivity;
import com.ellaza.wedrive.launcher.ReleaseChannel;
import com.ellaza.wedrive.launcher.bean.LeftListBean;
import com.ellaza.wedrive.launcher.manager.CarUpdateManager;
import com.ellaza.wedrive.launcher.manager.StatisticsManager;
import com.ellaza.wedrive.launcher.manager.UpdateProcessManager;
import com.ellaza.wedrive.launcher.service.UpdateService;
import com.ellaza.wedrive.launcher.util.Tools;
import com.ellaza.wedrive.launcher.view.setting.SettingPageMessageView;
import com.ellaza.wedrive.launcher.view.setting.SettingPageNaviView;
import com.ellaza.wedrive.launcher.view.setting.SettingPageShowView;
import com.ellaza.wedrive.launcher.view.setting.SettingPageVoiceView;
import com.ellaza.wedrive.launcher.view.userpage.base.BasePageView;
import com.ellaza.wedrive.launcher.view.userpage.base.NoScrollViewPager;
import com.saic.android.launcher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置 view
 * */
public class SettingPage extends BasePage implements View.OnClickListener {
	private MainActivity mBaseActivity;
	/**
	 * Item types stored in each LeftListBean; an item's position equals its type only when the
	 * display item is present, so positions are looked up through positionOf.
	 */
	private static final int TYPE_SHOW_SETTING = 0;// 显示设置
	private static final int TYPE_MESSAGE_SETTING = 1;// 消息设置
	private static final int TYPE_NAVI_SETTING = 2;// 导航设置
	private static final int TYPE_VOICE_SETTING = 3;// 语音设置
	/**
	 * Index of the chosen item, shared by the left list, pagerList and getClickName; onResume and
	 * onPause forward to the page at this index.
	 */
	private int currentPosition = 0;
	private ListView main_leftlist;
	private LeftListAdapter leftlistAdapter;
	private NoScrollViewPager vp_main_content;

	private ContentAdapter mAdapter;
	private ArrayList<BasePageView> pagerList = new ArrayList<BasePageView>();
	private Context mContext;
	private ActivityInterface mAif;
	/**
	 * Set true only by apiId 502 with carState 1 and never cleared in this class; while true,
	 * onNoUpdate and apiId 212 leave the red dot as it is.
	 */
	private boolean isCarHasNew = false;
	/**
	 * Page the pager last showed; onPageSelected destroys it when another page is chosen, and
	 * initContentData restores it after a rebuild.
	 */
	private int lastPosition = 0;
	
	public SettingPage(Context con, View view, ActivityInterface aif) {
		super(con, view, aif);
		mContext = con;
		mAif = aif;
		mBaseActivity = (MainActivity) aif;
		Tools.setViewLanguage(mContext, Configs.isZh);
		// initView must come first because both init methods use the list and pager it looks up.
		initView(view);
		initLeftListData();
		initContentData();
		
		// Asks the update service for its state, with replyTo set so the answer reaches the client
		// messenger; a RemoteException is only printed, and the page is still built.
		Message msg = Message.obtain();
		msg.what = UpdateService.MSG_QUERY_STATE;
		msg.replyTo = UpdateProcessManager.getInstance(mBaseActivity).mClientMessenger;
		try {
			UpdateProcessManager.getInstance(mBaseActivity).mServiceMessenger.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public BasePageView getSettingPageNaviView(){
		// Returns the current page only when the selected item is message or navigation settings,
		// otherwise null; in a full-screen build, position 1 maps to the navigation name, so
		// pagerList.get(1) is returned.
		String mClickName = getClickName(currentPosition);
		if (mClickName.equals("Launcher_Setting_NavigationSettings") 
				|| mClickName.equals("Launcher_Setting_MessageSettings")) {
			return pagerList.get(currentPosition);
		}else {
			return null;
		}
	}

	private void initView(View view) {
		main_leftlist = (ListView) view.findViewById(R.id.main_leftlist);
		vp_main_content = (NoScrollViewPager) view.findViewById(R.id.vp_main_content);
		
		view.findViewById(R.id.iv_back).setOnClickListener(this);
		// 设置红点监听
		CarUpdateManager.getInstance(mContext).setOnRedDotListener(new CarUpdateManager.OnRedDotListener() {

			@Override
			public void onNoUpdate() {
				// An update reported by the car (isCarHasNew) keeps the dot even when the update
				// manager reports none.
				if (!isCarHasNew) {
					leftlistAdapter.setHasNewVersion(false);
				}
			}

			@Override
			public void onHaveUpdate() {
				leftlistAdapter.setHasNewVersion(true);
			}
			
		});
	}

	// 左侧ListView界面数据初始化
	private void initLeftListData() {
		List<LeftListBean> leftListArr = getSettingLeftItemList();
		leftlistAdapter = new LeftListAdapter(leftListArr);
		main_leftlist.setAdapter(leftlistAdapter);
		main_leftlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicking the row that is already selected does nothing, so no statistics event
				// or page switch repeats; the simulated clicks in setFilterObj and onReceiveData
				// obey the same check.
				if (leftlistAdapter.getSelectItem() != position) {// 选中Item与当前选中状态不相同时
					currentPosition = position;
					String mClickName = getClickName(currentPosition);
					StatisticsManager.onEvent_View_OnClick(mContext, mClickName);
					vp_main_content.setCurrentItem(position, false);
					// getScaleView reads selectitem, so the new highlight shows only after
					// notifyDataSetChanged.
					leftlistAdapter.setSelectItem(position);
					leftlistAdapter.notifyDataSetChanged();
				}
			}

		});
	}

	// 右侧ViewPage界面数据初始化
	private void initContentData() {
		if (pagerList == null) {
			pagerList = new ArrayList<BasePageView>();
		} else {
			// 重新初始化时清掉旧页面，保持与左侧列表一致
			pagerList.clear();
		}

		// These tests mirror getSettingLeftItemList in the same order; message and navigation are
		// always added, so the pager always has at least two pages.
		if (!GlobalConfig.isFullScreenSupport()) {
			pagerList.add(new SettingPageShowView(mContext));
		}
		pagerList.add(new SettingPageMessageView(mContext, mAif));
		pagerList.add(new SettingPageNaviView(mContext, mAif, mBaseActivity));
		if (isShowVoiceItem()) {
			pagerList.add(new SettingPageVoiceView(mContext, mAif, mBaseActivity));
		}
		// A fresh adapter is set so the pager picks up the rebuilt page count.
		mAdapter = new ContentAdapter();
		vp_main_content.setAdapter(mAdapter);
		vp_main_content.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Leaving a page frees it through destroy; choosing the same page again only
				// reloads its data.
				if (lastPosition != position) {
					pagerList.get(lastPosition).destroy();
				}
				lastPosition = position;
				pagerList.get(position).loadingPageData();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});
		// lastPosition survives a rebuild, so the pager goes back to the last selected page, or to
		// the last page when the rebuilt list is shorter.
		lastPosition = Math.min(lastPosition, pagerList.size() - 1);
		this.vp_main_content.setCurrentItem(lastPosition, false);
	}
	
	@Override
	public void setFilterObj(int enterType, FilterObj filter) {
		super.setFilterObj(enterType, filter);
		// A Boolean tag asks for the voice page, an Integer tag with type 1 is ignored, and any
		// other Integer tag is a list position to open.
		if (filter != null && filter.getTag() != null) {
			Object obj = filter.getTag();
			int type = filter.getType();
			if (obj instanceof Boolean) {// 语音设置
				boolean isShowVoice = (Boolean) obj;
				int voice = positionOf(TYPE_VOICE_SETTING);
				// The voice item exists only when the lists were built with a car connected;
				// otherwise positionOf gives -1 and nothing happens.
				if (isShowVoice && voice >= 0) {
					// performItemClick runs the list's click listener, so the jump also logs
					// statistics and moves the highlight, provided that row isn't already
					// selected.
					main_leftlist.performItemClick(leftlistAdapter.getView(voice, null, null), voice,
							main_leftlist.getItemIdAtPosition(voice));
				}
			} else if (obj instanceof Integer && type == 1) {

			} else if (obj instanceof Integer) {// 跳到指定的设置项
				int tag = (int) obj;
				// Only positions below the page count are opened; setSelection also scrolls the
				// list to that row.
				if (pagerList.size() > tag) {
					main_leftlist.performItemClick(leftlistAdapter.getView(tag, null, null), tag,
							main_leftlist.getItemIdAtPosition(tag));
					main_leftlist.setSelection(tag);
				}
			}
		}

		if (filter != null) {
			// Flag 3 opens navigation, which is in every build, so positionOf never returns -1 for
			// it.
			if (filter.getFlag() == 3) {// 跳到【设置-导航设置】界面
				int navi = positionOf(TYPE_NAVI_SETTING);
				main_leftlist.performItemClick(leftlistAdapter.getView(navi, null, null), navi,
						main_leftlist.getItemIdAtPosition(navi));
			}
		}

	}
	// The left list leaves out the display item in full-screen builds, so an item's position is
	// looked up by its type instead of being taken from the type number.
	private int positionOf(int type) {
		// Linear search over the adapter's own list, so the answer reflects the list as last
		// built; for example, with full-screen support TYPE_NAVI_SETTING (2) is found at position
		// 1, and an absent type gives -1.
		for (int i = 0; i < leftlistAdapter.list.size(); i++) {
			if (leftlistAdapter.list.get(i).getType() == type) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Lifecycle calls reach only the selected page, not the other pages held in pagerList.
		if (pagerList != null && pagerList.size() > 0) {
			pagerList.get(currentPosition).onResume();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		if (pagerList != null && pagerList.size() > 0) {
			pagerList.get(currentPosition).onPause();
		}
	}
	@Override
	public void viewDidAppear(int enterType) {
		super.viewDidAppear(enterType);
		((MainActivity) mAif).sendMuChannelByViewPos(10014);
		StatisticsManager.onEvent_View_OnClick(mContext, "Launcher_Setting_DisplaySetting");
	}

	@Override
	public int getMyViewPosition() {
		return 10014;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key, not just back, leaves this page and is consumed.
		goBack();
		return true;
	}

	@Override
	public void goBack() {
		mAif.showPrevious(null);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.iv_back:// 返回按钮
			mAif.showPrevious(null);
			break;
		}
	}

	@Override
	public void onReceiveData(int apiType, int apiId, Object obj) {
		super.onReceiveData(apiType, apiId, obj);
		if (apiId == 56) {// 设置界面
			// apiId 56 carries a Boolean; true closes the page.
			boolean isState = (Boolean) obj;
			if (isState) {
				goBack();
			}
		}
		if (apiId == 300) {
		} else if (apiId == 301) {
		} else if (apiId == 302) {// 刷新语音设置界面
			// The voice page is the last page, present only when the lists were built connected.
			BasePageView lastView = pagerList.get(pagerList.size() - 1);
			SettingPageVoiceView voiceView = lastView instanceof SettingPageVoiceView ? (SettingPageVoiceView) lastView : null;
			if (voiceView != null) {
				// 录音权限返回值
				if (obj != null) {
					boolean isAvailable = (Boolean) obj;
					voiceView.soundRecordAvailable(isAvailable);
				}
				// Runs whether or not a permission result came with the message.
				voiceView.updateButton();
				voiceView.isAwake(true);
			}
		} else if (apiId == 303) {//跳到导航设置
			// Unlike a click, this switches page and highlight directly, with no statistics event
			// and without changing currentPosition.
			int navi = positionOf(TYPE_NAVI_SETTING);
			vp_main_content.setCurrentItem(navi, false);
			leftlistAdapter.setSelectItem(navi);
			leftlistAdapter.notifyDataSetChanged();

		} else if (apiId == 304) {
			int enterPosition = (Integer) obj;
			// Same bounds check as the Integer tag in setFilterObj.
			if (pagerList.size() > enterPosition) {
				main_leftlist.performItemClick(leftlistAdapter.getView(enterPosition, null, null), enterPosition,
						main_leftlist.getItemIdAtPosition(enterPosition));
				main_leftlist.setSelection(enterPosition);
			}

		} else if (apiId == 213) {
			// Base and 21M channels keep the lists, refresh only the voice button and restore the
			// dot from isCarHasNew.
			if (ReleaseChannel.isBaseChannel() || ReleaseChannel.is21MChannel()) {
				
				 //update voice view
				 BasePageView lastView = pagerList.get(pagerList.size() - 1);
				 SettingPageVoiceView mVoiceView = lastView instanceof SettingPageVoiceView ? (SettingPageVoiceView) lastView : null;
				if (mVoiceView != null) {
					mVoiceView.updateButton();
				}
				
				leftlistAdapter.setHasNewVersion(isCarHasNew);
			}else if(ReleaseChannel.isAp31Channel()){
				//刷新下界面
				 initLeftListData();
				 // Both lists are rebuilt from the current conditions; the new left adapter starts
				 // with row 0 highlighted and no red dot.
				 initContentData();
				 // the list follows the page the pager kept
				 leftlistAdapter.setSelectItem(lastPosition);
				 currentPosition = lastPosition;
				 leftlistAdapter.notifyDataSetChanged();
			}
		}else if(apiId == 232){
			if(ReleaseChannel.isAp31Channel()) {
				if (Configs.isConnectCar){
					//绑定车机
					  //刷新下界面
					 initLeftListData();
					 // With the car bound, the rebuilt lists gain the voice item, and the first
					 // row is selected, TYPE_SHOW_SETTING serving as position 0.
					 initContentData();
					 vp_main_content.setCurrentItem(TYPE_SHOW_SETTING, false);
					 leftlistAdapter.setSelectItem(TYPE_SHOW_SETTING);
					 currentPosition = TYPE_SHOW_SETTING;
					 leftlistAdapter.notifyDataSetChanged();
				}
			}
		} else if (apiId == 501) {
		}else if(apiId == 212){
			// The manager's state is applied only when no car-reported update is pending and the
			// activity has the update function.
			if(!isCarHasNew&&mBaseActivity.hasUpdateFunction)
			leftlistAdapter.setHasNewVersion(CarUpdateManager.getInstance(mContext).getCarHasNewVersion());
		}else if(apiId == 502){
			int carState = (Integer)obj;
			// carState 1 latches isCarHasNew; any other value falls back to the update manager
			// while it is connected and the function exists.
			if(carState == 1){
				isCarHasNew=true;
				leftlistAdapter.setHasNewVersion(true);
			}else{
				if(CarUpdateManager.isConnect&&mBaseActivity.hasUpdateFunction){
					leftlistAdapter.setHasNewVersion(CarUpdateManager.getInstance(mContext).getCarHasNewVersion());
				}
			}
			
		}
	}

	/**
	 * This method and initContentData must test the same conditions in the same order, so that a
	 * left-list position points at the matching pager page; getClickName follows the built list.
	 * For example, with full-screen support and no car connected there are two items: message at 0
	 * and navigation at 1.
	 */
	private ArrayList<LeftListBean> getSettingLeftItemList() {
		ArrayList<LeftListBean> leftItems = new ArrayList<LeftListBean>();
		if (!GlobalConfig.isFullScreenSupport()) {
				leftItems.add(new LeftListBean(TYPE_SHOW_SETTING, R.string.str_show_setting));
		}
		leftItems.add(new LeftListBean(TYPE_MESSAGE_SETTING, R.string.str_message_setting));
		leftItems.add(new LeftListBean(TYPE_NAVI_SETTING, R.string.str_navi_setting));
		if (isShowVoiceItem()) {
			leftItems.add(new LeftListBean(TYPE_VOICE_SETTING, R.string.str_voice_setting));
		}
		return leftItems;
	}
	
	/**
	 * Positions map to statistics names here, as the left list was built (the voice item stays
	 * until the lists are rebuilt). position must be below the left list's item count.
	 */
	private String getClickName (int position) {
		ArrayList<String> listStr = new ArrayList<String>();
		if (!GlobalConfig.isFullScreenSupport()) {
				listStr.add("Launcher_Setting_DisplaySetting");
		}
		listStr.add("Launcher_Setting_MessageSettings");
		listStr.add("Launcher_Setting_NavigationSettings");
		if (positionOf(TYPE_VOICE_SETTING) >= 0) {
			listStr.add("Launcher_Setting_VoiceSettings");
		}
		// A position outside the built list makes ArrayList.get throw IndexOutOfBoundsException.
		return listStr.get(position);
	}

	/**
	 * The voice item and the voice page appear only while a car is connected. A change in
	 * Configs.isConnectCar takes effect when the lists are rebuilt.
	 */
	private boolean isShowVoiceItem() {
		if (Configs.isConnectCar) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 左侧ListView的适配器
	 * 
	 * */
	private class LeftListAdapter extends ScaleAdapter {
		/**
		 * Bean list held by reference; positionOf reads it directly from SettingPage.
		 */
		private List<LeftListBean> list = null;
		@SuppressWarnings("unused")
		private int selectitem = TYPE_SHOW_SETTING;
		/**
		 * Controls the red dot on row 0; setHasNewVersion repaints at once.
		 */
		private boolean hasNewVersion = false;
		private LayoutInflater linflater =LayoutInflater.from(mContext);

		public LeftListAdapter(List<LeftListBean> list) {
			this.list = list;
		}

		public void setHasNewVersion(boolean hasNewVersion) {
			this.hasNewVersion = hasNewVersion;
			notifyDataSetChanged();
		}

		public int getCount() {
			return this.list != null ? this.list.size() : 0;
		}

		public Object getItem(int position) {
			// Returns a freshly built row view for the position, not its bean.
			return getView(position, null, main_leftlist);
		}

		public long getItemId(int position) {
			// Ids equal positions, so the getItemIdAtPosition value passed to performItemClick is
			// the position itself.
			return position;
		}

		public void setSelectItem(int selectitem) {
			this.selectitem = selectitem;
		}

		public int getSelectItem() {
			return selectitem;
		}

		@Override
		public View getScaleView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// With no list, null is returned as the row.
			if(list != null){
				ChannelIDItemHolder cHolder = null;
				// A recycled row is reused only if it carries this holder tag; otherwise a new row
				// is inflated and tagged.
				if (convertView == null || !(convertView.getTag() instanceof ChannelIDItemHolder)) {
					view = linflater.inflate(R.layout.listview_item_onetext, null);
					cHolder = new ChannelIDItemHolder();
					cHolder.listitem_onetext_content = (TextView) view.findViewById(R.id.listitem_onetext_content);
					cHolder.listitem_context_red_dot = (TextView) view.findViewById(R.id.help_about_new);
					view.setTag(cHolder);
				} else {
					cHolder = (ChannelIDItemHolder) convertView.getTag();
					view = convertView;
				}
				LeftListBean bean = list.get(position);
				String name = "";
				// A bean name may be a String or a string resource id; any other kind shows as
				// empty text.
				if (bean.getName() instanceof String) {
					name = (String) bean.getName();
				}

				if (bean.getName() instanceof Integer) {
					name = mContext.getResources().getString(((Integer) bean.getName()).intValue());
				}
				cHolder.listitem_onetext_content.setText(name);
				// The selected row is white on setting blue, and the other rows are gray on
				// transparent.
				cHolder.listitem_onetext_content.setTextColor(mContext.getResources().getColor(position == selectitem ? R.color.white : R.color.gray));
				cHolder.listitem_onetext_content.setBackgroundColor(mContext.getResources().getColor(position == selectitem ? R.color.setting_blue : R.color.transparent));
				// The update red dot goes on the first row, the one every build has.
				cHolder.listitem_context_red_dot.setVisibility(hasNewVersion && position == 0 ? View.VISIBLE : View.GONE);
			}
			return view;
		}

		class ChannelIDItemHolder {
			TextView listitem_onetext_content;
			TextView listitem_context_red_dot;
		}
	}// end inner class

	/**
	 * 右侧ViewPage的适配器
	 * 
	 * */
	private class ContentAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Read from pagerList on each call, so it follows the list as rebuilt.
			return pagerList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page owns one base view, which is added to the container and returned as its
			// own key; isViewFromObject compares that key by identity.
			View view = pagerList.get(position).getBaseView();
			Tools.findTextView(view);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; the page object and its view stay in pagerList to be added
			// again later.
			container.removeView((View) object);
		}
	}// end inner class

}
