/*
 * Hosts three trip views in one page, a main view, a history-destination view and a favorites
 * view, showing one at a time under a shared title bar. showContentView switches the visible view
 * and title and records currentType, which cargoLimit reads to pick the favorites add icon. Back
 * from the title bar or the back key runs through onBack, which lets the visible view handle back
 * before falling back to the main view or leaving the page. Limit state, read from
 * Configs.IS_LIMIT or event 56, enables or disables the home, company and add controls.
 */
package com.ellaza.wedrive.launcher.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.FilterObj;
import com.ellaza.scale.ScaleImageView;
import com.ellaza.wedrive.launcher.Configs;
import com.ellaza.wedrive.launcher.MainActivity;
import com.ellaza.wedrive.launcher.util.Tools;
import com.ellaza.wedrive.launcher.view.navi.FavoriteView;
import com.ellaza.wedrive.launcher.view.navi.MyTripMainView;
import com.ellaza.wedrive.launcher.view.navi.MytripHistDestView;
import com.ellaza.wedrive.launcher.view.navi.ProgressDailogView;
import com.ellaza.wedrive.launcher.view.navi.TitleBarView;
import com.ellaza.wedrive.launcher.view.navi.ToastView;
import com.ellaza.wedrive.launcher.view.navi.controler.UserMsg;
import com.ellaza.wedrive.launcher.view.navi.utils.Utils;
import com.saic.android.launcher.R;

public class MyTripPage extends BasePage {
	private TitleBarView mTitleBarView;
	private MyTripMainView mTripMainView;
	private MytripHistDestView mHistDestView;
	private FavoriteView mFavoriteView;
	private ToastView mToastView;
	private ProgressDailogView mDialog;
	/**
	 * Set through setFromOutPage when another page opened this one; while true, back leaves the
	 * page at once instead of stepping through the inner views.
	 */
	private boolean fromOutPage = false;
	/**
	 * Which view showContentView last displayed: 1 main, 2 history, 3 favorites; -1 until the
	 * first call.
	 */
	public int currentType = -1;
	private Context mContext;
	private View mView;
	private ActivityInterface mAif;
	private ScaleImageView image_edit;
	private ScaleImageView image_edit_company;

	public MyTripPage(Context context, View view, ActivityInterface aif) {
		super(context, view, aif);
		mContext = context;
		mView = view;
		mAif = aif;
		Tools.setViewLanguage(mContext, Configs.isZh);
		initView();
	}

	private void initView() {
		initTitleBar();
		mTripMainView = (MyTripMainView) mView.findViewById(R.id.mytrip_main_view);
		mTripMainView.setPage(this);
		mHistDestView = (MytripHistDestView) mView.findViewById(R.id.mytrip_hisdest_view);
		mHistDestView.setPage(this);
		mFavoriteView = (FavoriteView) mView.findViewById(R.id.mytrip_favorite_view);
		mFavoriteView.setPage(null, this,true);
		mToastView = (ToastView) mView.findViewById(R.id.myToastView);
		mDialog = (ProgressDailogView) mView.findViewById(R.id.mapPage_progress_bar);
		image_edit = (ScaleImageView) mView.findViewById(R.id.image_edit);
		image_edit_company = (ScaleImageView) mView.findViewById(R.id.image_edit_company);
	}

	public void initTitleBar() {
		mTitleBarView = (TitleBarView) mView.findViewById(R.id.ll_title_bar);
		mTitleBarView.setLeftAndRightImageButton(R.drawable.setting_back, -1);
		mTitleBarView.setLeftMiddleRightTitle(mContext.getResources().getString(R.string.my_trip), "", "");
		// Adds a favorite only while the favorites view is showing; in limit mode cargoLimit
		// disables this right button.
		mTitleBarView.setTitleBarClickListener(new TitleBarView.TitleBarClickListener() {
			@Override
			public void rightClick() {
				if (mFavoriteView.getVisibility() == View.VISIBLE) {
					mFavoriteView.addFavoritePoi();
				}
			}

			@Override
			public void leftClick() {
				onBack();
			}
		});
	}
	/**
	 * 如果不用title 则不用调用此方法
	 * 
	 * @param leftTitle
	 * @param rightImage
	 */
	public void setLeftTitle(String leftTitle, int rightImage) {
		// Sets the title text, then the button images; the main and history views pass -1 as
		// rightImage, while favorites passes an add icon chosen by the limit state.
		mTitleBarView.setLeftMiddleRightTitle(leftTitle, "", "");
		mTitleBarView.setLeftAndRightImageButton(R.drawable.setting_back, rightImage);
	}

	/**
	 * Shows the overlay with a description; while it is visible, the first back press only hides
	 * it.
	 */
	public void showProgressDialog(String des) {
		mDialog.setVisibility(View.VISIBLE);
		mDialog.setDes(des);
	}
	public FavoriteView getFavoriteView() {
		return mFavoriteView;
	}
	public MytripHistDestView getHistDestView(){
		return mHistDestView;
	}	
	
	public void hideProgressDialog() {
		mDialog.setVisibility(View.GONE);
	}

	private boolean isShowDialog() {
		return mDialog.getVisibility() == View.VISIBLE;
	}
	/**
	 * 是否是其他页面进入
	 * @param fromOutPage
	 */
	public void setFromOutPage(boolean fromOutPage) {
		this.fromOutPage = fromOutPage;
	}

	/**
	 * isInit decides whether the shown view reloads; onBack passes false when returning to the
	 * main view, so its init is not rerun.
	 */
	public void showContentView(int type, boolean isInit) {
		currentType = type;
		switch (type) {
		case 1:
			mHistDestView.setVisibility(View.GONE);
			mFavoriteView.setVisibility(View.GONE);
			mTripMainView.setVisibility(View.VISIBLE);
			setLeftTitle(mContext.getString(R.string.my_trip),-1);
			if (isInit) {
				mTripMainView.init();
			}
			break;

		case 2:
			mFavoriteView.setVisibility(View.GONE);
			mTripMainView.setVisibility(View.GONE);
			mHistDestView.setVisibility(View.VISIBLE);
			setLeftTitle(mContext.getString(R.string.history_address), -1);
			if (isInit) {
				mHistDestView.init();
			}
			break;

		case 3:
			mTripMainView.setVisibility(View.GONE);
			mHistDestView.setVisibility(View.GONE);
			mFavoriteView.setVisibility(View.VISIBLE);
			// The add icon follows the limit flag at switch time; cargoLimit updates it later if
			// the flag changes while currentType is 3.
			if (Configs.IS_LIMIT) {
				setLeftTitle(mContext.getString(R.string.navi_favorite_dir),R.drawable.nav_ic_addapp_unormal);
			}else{
				setLeftTitle(mContext.getString(R.string.navi_favorite_dir), R.drawable.nav_ic_addapp_normal);
			}
			if (isInit) {
				mFavoriteView.init();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 吐司
	 * @param msg
	 */
	public void showToast(String msg) {
		// Messages that Utils.isNull rejects are dropped without showing a toast.
		if (!Utils.isNull(msg)) {
			mToastView.showToast(msg);
		}
	}
	public void showToast(int msgResId) {
		String message = mContext.getString(msgResId);
		if (!Utils.isNull(message)) {
			mToastView.showToast(message);
		}
	}
	public void onBack() {
		if (isShowDialog()) {
			hideProgressDialog();
		} else if (fromOutPage) {
			// Cleared before leaving, so a later visit starts with the normal inner back handling.
			fromOutPage = false;
			((MainActivity)mContext).showPrevious(null);
		} else {
			// A child's onBack returning true ends its own back handling: the main view then
			// leaves the page, while history or favorites return to the main view without
			// reinitializing it.
			if (mTripMainView.getVisibility() == View.VISIBLE) {
				if (mTripMainView.onBack()) {
					((MainActivity)mContext).showPrevious(null);
				}
			} else if (mHistDestView.getVisibility() == View.VISIBLE) {
				if (mHistDestView.onBack()) {
					showContentView(1, false);
				}
			} else if (mFavoriteView.getVisibility() == View.VISIBLE) {
				if (mFavoriteView.onBack()) {
					showContentView(1, false);
				}
			}
		}
	}

	@Override
	public void setFilterObj(int enterType, FilterObj fObj) {
		super.setFilterObj(enterType, fObj);
		// Entry types 100 and 20001 refresh favorites when that view is showing. For 20001 the
		// main view otherwise reloads only if canRoute allows, and the break inside the first
		// check keeps it from also being reloaded.
		switch (enterType) {
		case 100:
			if (mFavoriteView.getVisibility() == View.VISIBLE) {
				mFavoriteView.init();
			}
			break;
		case 20001:
			if (mFavoriteView.getVisibility() == View.VISIBLE) {
				mFavoriteView.init();
				break;
			}
			if (mTripMainView.getVisibility() == View.VISIBLE){
				if (mTripMainView.canRoute()) {
					mTripMainView.init();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBack();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public int getMyViewPosition() {
		// Position 102 is compared with the current page in onReceiveData, so event 56 is ignored
		// while another page is current.
		return 102;
	}

	@Override
	public void viewDidDisappear(int enterType) {
		super.viewDidDisappear(enterType);
		// Leaving the page hides any overlay and resets fromOutPage, so neither carries over to
		// the next visit.
		hideProgressDialog();
		fromOutPage = false;
	}
	@Override
	public void viewDidAppear(int enterType) {
		super.viewDidAppear(enterType);
		((MainActivity)mContext).sendMuChannelByViewPos(1);
		// The main view reloads on each appearance, but only when canRoute allows.
		if (mTripMainView!=null && mTripMainView.canRoute()) {
			mTripMainView.init();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		fromOutPage = false;
		if (mTripMainView!=null) {
			// Detaches the main view's observer as the page is destroyed.
			mTripMainView.removeObserver();
		}

	}
	@Override
	public void viewWillAppear(int enterType) {
		super.viewWillAppear(enterType);
		// Applied on every appearance because event 56 is acted on only while this page is
		// current, so a change made on another page is picked up here.
		cargoLimit(Configs.IS_LIMIT);
	}
	@Override
	public void onReceiveData(int data1, int data2, Object data3) {
		super.onReceiveData(data1, data2, data3);
		if (data2==56 && getMyViewPosition()==mAif.getCurrentPagePosition()) {
			boolean isLimit=(Boolean)data3;
			cargoLimit(isLimit);
		}
	}
	/**
	 * In limit mode, home and company each depend on whether an address is saved. With none, its
	 * go button is disabled, the normal edit icon shows and its limit overlay is visible. With
	 * one, go stays enabled, the edit icon shows as disabled and the overlay hides. Route editing
	 * and the title's right button are disabled either way.
	 */
	private void cargoLimit(boolean isLimit) {
		if (isLimit) {
			mTitleBarView.findViewById(R.id.fv_right).setEnabled(false);
			mTitleBarView.findViewById(R.id.iv_right_img).setEnabled(false);
			if (UserMsg.getHomeAddress()==null) {
				mTripMainView.findViewById(R.id.ll_go_home).setEnabled(false);
				image_edit.setImageDrawable(mContext.getResources().getDrawable(R.drawable.nav_ic_edit));
				mTripMainView.findViewById(R.id.layout_home_limit).setVisibility(View.VISIBLE);
			}else{
				mTripMainView.findViewById(R.id.ll_go_home).setEnabled(true);
				image_edit.setImageDrawable(mContext.getResources().getDrawable(R.drawable.nav_ic_edit_disable));
				mTripMainView.findViewById(R.id.layout_home_limit).setVisibility(View.GONE);
			}
			if (UserMsg.getComAddress()==null) {
				mTripMainView.findViewById(R.id.ll_go_company).setEnabled(false);
				image_edit_company.setImageDrawable(mContext.getResources().getDrawable(R.drawable.nav_ic_edit));
				mTripMainView.findViewById(R.id.layout_company_limit).setVisibility(View.VISIBLE);
			}else{
				mTripMainView.findViewById(R.id.ll_go_company).setEnabled(true);
				image_edit_company.setImageDrawable(mContext.getResources().getDrawable(R.drawable.nav_ic_edit_disable));
				mTripMainView.findViewById(R.id.layout_company_limit).setVisibility(View.GONE);
			}
			mTripMainView.findViewById(R.id.ll_home_route_edit).setEnabled(false);
			mTripMainView.findViewById(R.id.ll_company_route_edit).setEnabled(false);
		}else{
			// Without the limit, every control is re-enabled and both overlays are hidden, whether
			// or not addresses are saved.
			mTitleBarView.findViewById(R.id.fv_right).setEnabled(true);
			mTitleBarView.findViewById(R.id.iv_right_img).setEnabled(true);
			mTripMainView.findViewById(R.id.layout_company_limit).setVisibility(View.GONE);
			mTripMainView.findViewById(R.id.layout_home_limit).setVisibility(View.GONE);
			image_edit.setImageDrawable(mContext.getResources().getDrawable(R.drawable.nav_ic_edit));
			mTripMainView.findViewById(R.id.ll_go_home).setEnabled(true);
			mTripMainView.findViewById(R.id.ll_home_route_edit).setEnabled(true);
			mTripMainView.findViewById(R.id.ll_go_company).setEnabled(true);
			image_edit_company.setImageDrawable(mContext.getResources().getDrawable(R.drawable.nav_ic_edit));
			mTripMainView.findViewById(R.id.ll_company_route_edit).setEnabled(true);
		}
		// Only the favorites view shows an add icon, so the title is redrawn only when it is
		// current.
		if (currentType==3) {
			if (isLimit) {
				setLeftTitle(mContext.getString(R.string.favorites),R.drawable.nav_ic_addapp_unormal);
			}else{
				setLeftTitle(mContext.getString(R.string.favorites), R.drawable.nav_ic_addapp_normal);
			}
		}
	}
}
