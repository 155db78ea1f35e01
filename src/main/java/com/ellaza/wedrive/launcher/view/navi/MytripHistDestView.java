/*
 * Lists the history destinations read from UserMsg in a ListView and lets the user clear them.
 * init refills the adapter and enables the clear button only when there is something to clear.
 * setPage only binds the page used for the clear toast and does not load the list, so init must be
 * called to show entries.
 */
package com.ellaza.wedrive.launcher.view.navi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ellaza.wedrive.launcher.view.MyTripPage;
import com.ellaza.wedrive.launcher.view.navi.controler.UserMsg;
import com.saic.android.launcher.R;

import java.util.ArrayList;

/**
 * 历史目的地：最近去过的地点列表（最近的在前），可清空。
 */
public class MytripHistDestView extends LinearLayout {
    private MyTripPage mPage;
    private ArrayAdapter<String> mAdapter;
    private View mClearButton;

    public MytripHistDestView(Context context) {
        this(context, null);
    }

    public MytripHistDestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_mytrip_hist_dest, this, true);
        ListView listView = (ListView) findViewById(R.id.lv_hist_dest);
        mAdapter = new ArrayAdapter<String>(context, R.layout.item_mytrip_place, R.id.tv_place_name,
                new ArrayList<String>());
        listView.setAdapter(mAdapter);
        // While the adapter is empty, the ListView hides itself and shows tv_hist_empty instead.
        listView.setEmptyView(findViewById(R.id.tv_hist_empty));
        mClearButton = findViewById(R.id.btn_hist_clear);
        mClearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserMsg.clearHistoryDest();
                // Re-reading after clearing empties the list and disables the button in one step.
                init();
                if (mPage != null) {
                    mPage.showToast(R.string.pages_history_cleared);
                }
            }
        });
    }

    public void setPage(MyTripPage page) {
        mPage = page;
    }

    /** 重新读取历史目的地 */
    public void init() {
        // Clearing first keeps entries from piling up across repeated init calls; the order is
        // whatever UserMsg returns.
        mAdapter.clear();
        mAdapter.addAll(UserMsg.getHistoryDest());
        mClearButton.setEnabled(!mAdapter.isEmpty());
    }

    /** 没有下一级，返回到主界面 */
    public boolean onBack() {
        return true;
    }
}
