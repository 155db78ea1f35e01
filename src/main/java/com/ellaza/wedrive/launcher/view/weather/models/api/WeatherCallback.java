/*
 * Base weather callback whose three methods only log. WeatherNewManager calls them on the main
 * thread, so subclasses override just the ones they need.
 */
package com.ellaza.wedrive.launcher.view.weather.models.api;

import com.ellaza.wedrive.launcher.LogManager;
import com.ellaza.wedrive.launcher.view.weather.models.bean.WeatherBean;

/**
 * 新天气模块的回调，在主线程调用。子类覆盖需要的方法。
 * 错误码："weather_no_location" 无定位信息，"weather_no_network" 无网络，"weather_request_fail" 请求失败。
 */
public class WeatherCallback {

    private static final String TAG = "weather";

    /** 开始请求天气 */
    public void onWeatherRequesting() {
        LogManager.d(TAG, "onWeatherRequesting");
    }

    /** 得到天气 */
    public void onWeatherNotify(WeatherBean.DataBean bean) {
        // The bean is logged through DataBean.toString, which prints "null" when no bean is given.
        LogManager.d(TAG, "onWeatherNotify " + bean);
    }

    /** 获取天气失败 */
    public void onWeatherError(String err) {
        LogManager.d(TAG, "onWeatherError " + err);
    }
}
