/*
 * Shows the stored home and company addresses and turns taps into actions: starting navigation to
 * a stored address through OutCallNaviManager, opening the favourites list in pick mode to set a
 * missing or edited address, or switching the bound MyTripPage to its history or favourites
 * content. setPage must come first, because every click is ignored until a page is bound. setPage
 * also starts listening to UserMsg preference changes, which redraw both addresses through init,
 * and removeObserver stops that listening.
 */
package com.ellaza.wedrive.launcher.view.navi;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.wedrive.launcher.view.MyTripPage;
import com.ellaza.wedrive.launcher.view.navi.controler.OutCallNaviManager;
import com.ellaza.wedrive.launcher.view.navi.controler.UserMsg;
import com.saic.android.launcher.R;

/**
 * 我的行程主界面：回家、去公司（各带编辑按钮和限行遮罩），历史目的地和收藏夹入口。
 * Editing an address opens the favourites list in pick mode; the picked place becomes the
 * address.
 */
public class MyTripMainView extends LinearLayout implements View.OnClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener {
    private MyTripPage mPage;
    private TextView mHomeAddress;
    private TextView mCompanyAddress;
    private boolean isObserving = false;

    public MyTripMainView(Context context) {
        this(context, null);
    }

    public MyTripMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_mytrip_main, this, true);
        mHomeAddress = (TextView) findViewById(R.id.tv_home_address);
        mCompanyAddress = (TextView) findViewById(R.id.tv_company_address);
        findViewById(R.id.ll_go_home).setOnClickListener(this);
        findViewById(R.id.ll_go_company).setOnClickListener(this);
        findViewById(R.id.ll_home_route_edit).setOnClickListener(this);
        findViewById(R.id.ll_company_route_edit).setOnClickListener(this);
        findViewById(R.id.ll_history_dest).setOnClickListener(this);
        findViewById(R.id.ll_favorite).setOnClickListener(this);
    }

    /** Binds the page and starts following address changes (until removeObserver). */
    public void setPage(MyTripPage page) {
        mPage = page;
        // Registration happens only on the first setPage after construction or after
        // removeObserver, so repeated calls never register twice; later calls just rebind the page
        // and refresh.
        if (!isObserving) {
            isObserving = true;
            UserMsg.registerObserver(this);
        }
        init();
    }

    /** 刷新家和公司的地址 */
    public void init() {
        // Both addresses are read afresh from UserMsg on each call, so this can run after any
        // change; a null value shows the pages_address_unset text.
        String home = UserMsg.getHomeAddress();
        String company = UserMsg.getComAddress();
        mHomeAddress.setText(home != null ? home : getContext().getString(R.string.pages_address_unset));
        mCompanyAddress.setText(company != null ? company : getContext().getString(R.string.pages_address_unset));
    }

    /** 主界面没有下一级，返回即离开页面 */
    public boolean onBack() {
        return true;
    }

    /** A route can be planned once a home or company address is stored. */
    public boolean canRoute() {
        // Either address is enough: home set with company null gives true, and both null gives
        // false.
        return UserMsg.getHomeAddress() != null || UserMsg.getComAddress() != null;
    }

    public void removeObserver() {
        if (isObserving) {
            isObserving = false;
            UserMsg.unregisterObserver(this);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any changed key, not only the address keys, redraws both labels.
        init();
    }

    @Override
    public void onClick(View v) {
        // Clicks before setPage are dropped, since every branch below needs the page for toasts or
        // content switching.
        if (mPage == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.ll_go_home) {
            String home = UserMsg.getHomeAddress();
            // With no home stored, the user is told so and sent to the favourites list to pick
            // one, instead of navigation starting.
            if (home == null) {
                mPage.showToast(R.string.pages_set_home_first);
                editAddress(FavoriteView.PICK_HOME);
            } else {
                // The destination goes into history before navigation starts, so the history view
                // lists it on its next init.
                UserMsg.addHistoryDest(home);
                OutCallNaviManager.goHome(getContext(), mPage.getMyViewPosition());
            }
        } else if (id == R.id.ll_go_company) {
            String company = UserMsg.getComAddress();
            if (company == null) {
                mPage.showToast(R.string.pages_set_company_first);
                editAddress(FavoriteView.PICK_COMPANY);
            } else {
                UserMsg.addHistoryDest(company);
                OutCallNaviManager.goCom(getContext(), mPage.getMyViewPosition());
            }
        } else if (id == R.id.ll_home_route_edit) {
            editAddress(FavoriteView.PICK_HOME);
        } else if (id == R.id.ll_company_route_edit) {
            editAddress(FavoriteView.PICK_COMPANY);
        } else if (id == R.id.ll_history_dest) {
            // Content 2 is the history list and 3 the favourites; OutCallNaviManager uses the same
            // numbers in showDestHistory and showFavoriteView.
            mPage.showContentView(2, true);
        } else if (id == R.id.ll_favorite) {
            mPage.showContentView(3, true);
        }
    }

    /**
     * The pick mode is set before the favourites content is shown, so the list opens ready to take
     * the chosen place as the home or company address.
     */
    private void editAddress(int pickMode) {
        mPage.getFavoriteView().setPickMode(pickMode);
        mPage.showContentView(3, true);
    }
}
