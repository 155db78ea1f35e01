/*
 * Stateless helper, reached through InstanceHolder's single eager instance because the constructor
 * is private. It forwards a nearby search for the charging category to OutCallNaviManager.
 */
package com.ellaza.wedrive.launcher.manager;

import com.ellaza.wedrive.launcher.MainActivity;
import com.ellaza.wedrive.launcher.view.navi.controler.OutCallNaviManager;

/**
 * 充电站搜索。车机报告电量不足（onHuClstrDspSOCSts）弹出提示框，用户点“去搜索”后由这里搜索周边充电站。
 */
public class ChargingManager {
    /** 周边搜索的类别名 */
    public static final String CHARGING_TYPE_NAME = "充电站";

    private ChargingManager() {
    }

    /** 搜索周边充电站：交给导航的周边查询，从当前页面打开结果 */
    public void search() {
        MainActivity activity = MainActivity.getInstance();
        // While no MainActivity instance exists, the search request is ignored.
        if (activity == null) {
            return;
        }
        OutCallNaviManager.nearBySerach(activity, activity.getCurrentPagePosition(), CHARGING_TYPE_NAME);
    }

    public static class InstanceHolder {
        public static final ChargingManager chargingManager = new ChargingManager();
    }
}
