/*
 * Builds one spoken weather sentence from a WeatherInfo, appending only the parts that are
 * present.
 */
package com.ellaza.wedrive.launcher.manager;

import android.content.Context;
import android.text.TextUtils;

import com.ellaza.wedrive.launcher.model.WeatherInfo;

/**
 * 旧天气源的天气播报：把 WeatherInfo 拼成一句播报文本。
 */
public class WeatherManager {

    private static WeatherManager sInstance;

    private WeatherManager() {
    }

    public static synchronized WeatherManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WeatherManager();
        }
        return sInstance;
    }

    /**
     * 拼接播报文本，如 "北京市今天晴，16到28度，当前气温26度，南风3级。"
     *
     * @return 没有天气现象时返回 null
     */
    public String montageTTSStr(WeatherInfo wi) {
        // The weather description is the one required part; without it there is nothing to say, so
        // null is returned.
        if (wi == null || TextUtils.isEmpty(wi.getWeatherIcon())) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(wi.getLocation())) {
            sb.append(wi.getLocation());
        }
        sb.append("今天").append(wi.getWeatherIcon());
        // 今天的温度范围来自预报的第一天，如 "16~28"
        if (wi.getWeatherList() != null && !wi.getWeatherList().isEmpty()) {
            String range = wi.getWeatherList().get(0).getTemperature();
            if (!TextUtils.isEmpty(range)) {
                // replace turns every ~ into 到, so "16~28" becomes "，16到28度".
                sb.append("，").append(range.replace("~", "到")).append("度");
            }
        }
        if (!TextUtils.isEmpty(wi.getTemperature())) {
            sb.append("，当前气温").append(wi.getTemperature()).append("度");
        }
        // Wind power is added only after a wind direction; a wind power with no direction is
        // dropped.
        if (!TextUtils.isEmpty(wi.getWindDirection())) {
            sb.append("，").append(wi.getWindDirection());
            if (!TextUtils.isEmpty(wi.getWindPower())) {
                sb.append(wi.getWindPower());
            }
        }
        // Example: location "北京市", description "晴" and current temperature "26", with no forecast
        // or wind, give "北京市今天晴，当前气温26度。".
        return sb.append("。").toString();
    }
}
