/*
 * Builds the spoken weather sentence from a DataBean. The weather phenomenon is required, and each
 * other part is added only when its text is non-empty.
 */
package com.ellaza.wedrive.launcher.view.weather.models.dao;

import android.text.TextUtils;

import com.ellaza.wedrive.launcher.view.weather.models.bean.WeatherBean;

/**
 * 新天气源的数据工具
 */
public class WeatherData {

    /**
     * 拼接播报文本，如 "上海市今天多云，19到27度，当前气温23度，东风2级，空气质量良。"
     *
     * @return 没有天气现象时返回 null
     */
    public static String montageTTSStr(WeatherBean.DataBean bean) {
        // Callers must handle null, which covers both a missing bean and one without weather text.
        if (bean == null || TextUtils.isEmpty(bean.getWeather())) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(bean.getCity())) {
            sb.append(bean.getCity());
        }
        sb.append("今天").append(bean.getWeather());
        // As in toString, a range with only one end is left out.
        if (!TextUtils.isEmpty(bean.getTempMin()) && !TextUtils.isEmpty(bean.getTempMax())) {
            sb.append("，").append(bean.getTempMin()).append("到").append(bean.getTempMax()).append("度");
        }
        if (!TextUtils.isEmpty(bean.getTemperature())) {
            sb.append("，当前气温").append(bean.getTemperature()).append("度");
        }
        if (!TextUtils.isEmpty(bean.getWindDirection())) {
            sb.append("，").append(bean.getWindDirection());
            // Power is spoken only after a direction; a power without a direction is dropped.
            if (!TextUtils.isEmpty(bean.getWindPower())) {
                sb.append(bean.getWindPower());
            }
        }
        if (!TextUtils.isEmpty(bean.getQuality())) {
            sb.append("，空气质量").append(bean.getQuality());
        }
        // The shortest result, with only the weather set, is "今天" plus the weather plus "。".
        return sb.append("。").toString();
    }
}
