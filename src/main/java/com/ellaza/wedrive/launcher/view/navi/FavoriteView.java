package com.ellaza.wedrive.launcher.view.navi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.model.BasePage;
import com.ellaza.wedrive.launcher.view.MyTripPage;
import com.ellaza.wedrive.launcher.view.navi.controler.UserMsg;
import com.ellaza.wedrive.launcher.view.navi.utils.Utils;
import com.saic.android.launcher.R;

import java.util.ArrayList;

/**
 * 收藏夹：收藏地点列表，标题栏右边的添加按钮打开输入框添加地点。
 * In pick mode (set from the main view's edit buttons) a tapped place becomes the home or company
 * address and the page goes back to the main view.
 */
public class FavoriteView extends LinearLayout {
    public static final int PICK_NONE = 0;
    public static final int PICK_HOME = 1;
    public static final int PICK_COMPANY = 2;

    private MyTripPage mPage;
    private boolean mCanAdd;
    private int mPickMode = PICK_NONE;

    private ArrayAdapter<String> mAdapter;
    private TextView mPickTip;
    private View mAddLayout;
    private EditText mNameEdit;

    public FavoriteView(Context context) {
        this(context, null);
    }

    public FavoriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_mytrip_favorite, this, true);
        mPickTip = (TextView) findViewById(R.id.tv_favorite_tip);
        mAddLayout = findViewById(R.id.ll_favorite_add);
        mNameEdit = (EditText) findViewById(R.id.et_favorite_name);
        ListView listView = (ListView) findViewById(R.id.lv_favorite);
        mAdapter = new ArrayAdapter<String>(context, R.layout.item_mytrip_place, R.id.tv_place_name,
                new ArrayList<String>());
        listView.setAdapter(mAdapter);
        listView.setEmptyView(findViewById(R.id.tv_favorite_empty));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pickPlace(mAdapter.getItem(position));
            }
        });
        findViewById(R.id.btn_favorite_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveFavorite();
            }
        });
    }

    /**
     * @param hostPage another page showing the favourites; not used inside My trip (null)
     * @param page     the My trip page (title, toasts, sub-view switching)
     * @param canAdd   whether the add button may open the input row
     */
    public void setPage(BasePage hostPage, MyTripPage page, boolean canAdd) {
        mPage = page;
        mCanAdd = canAdd;
    }

    /** Main view's edit buttons: the next tapped place becomes home or company. */
    public void setPickMode(int pickMode) {
        mPickMode = pickMode;
    }

    /** 重新读取收藏夹 */
    public void init() {
        mAddLayout.setVisibility(View.GONE);
        mAdapter.clear();
        mAdapter.addAll(UserMsg.getFavorites());
        if (mPickMode == PICK_HOME) {
            mPickTip.setText(R.string.pages_pick_home);
            mPickTip.setVisibility(View.VISIBLE);
        } else if (mPickMode == PICK_COMPANY) {
            mPickTip.setText(R.string.pages_pick_company);
            mPickTip.setVisibility(View.VISIBLE);
        } else {
            mPickTip.setVisibility(View.GONE);
        }
    }

    /** 标题栏右边的添加按钮：打开输入框 */
    public void addFavoritePoi() {
        if (!mCanAdd) {
            return;
        }
        mNameEdit.setText("");
        mAddLayout.setVisibility(View.VISIBLE);
        mNameEdit.requestFocus();
    }

    /**
     * An open input row is closed first (returns false). Otherwise pick mode ends and true lets
     * the page go back to the main view.
     */
    public boolean onBack() {
        if (mAddLayout.getVisibility() == View.VISIBLE) {
            mAddLayout.setVisibility(View.GONE);
            return false;
        }
        mPickMode = PICK_NONE;
        return true;
    }

    private void saveFavorite() {
        String name = mNameEdit.getText().toString().trim();
        if (Utils.isNull(name)) {
            showToast(R.string.pages_favorite_hint);
            return;
        }
        showToast(UserMsg.addFavorite(name) ? R.string.pages_favorite_added : R.string.pages_favorite_exists);
        init();
    }

    private void pickPlace(String name) {
        if (mPickMode == PICK_HOME) {
            UserMsg.setHomeAddress(name);
            showToast(R.string.pages_home_set);
        } else if (mPickMode == PICK_COMPANY) {
            UserMsg.setComAddress(name);
            showToast(R.string.pages_company_set);
        } else {
            return;
        }
        mPickMode = PICK_NONE;
        if (mPage != null) {
            mPage.showContentView(1, true);
        }
    }

    private void showToast(int msg) {
        if (mPage != null) {
            mPage.showToast(msg);
        } else {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
