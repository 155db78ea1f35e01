/*
 * Holds one weather reading in one of two roles. As the current conditions it has a location, a
 * publish date and a forecast list of further WeatherInfo objects. As a single forecast day it has
 * its index map. Which fields are set depends on the role, and toString builds a one-line summary
 * from whatever is non-null.
 */
package com.ellaza.wedrive.launcher.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 天气信息（旧天气源）：当前天气，或预报中的一天。
 * 当前天气带有城市、发布时间和预报列表；预报的每一天带有指数（类型 -> 等级）。
 */
public class WeatherInfo {

    /** 温度，当前为 "26"，预报为 "16~28" */
    private String temperature;
    /** 时间，当前为 "yyyy-MM-dd HH:mm"，预报为 "yyyy-MM-dd" */
    private String time;
    /** 天气现象，如 "晴" */
    private String weatherIcon;
    private String windDirection;
    private String windPower;
    /** 城市（adminname） */
    private String location;
    private String publishDate;
    /** 预报，第一天为今天 */
    private ArrayList<WeatherInfo> weatherList;
    /** 指数：类型 -> 等级 */
    private HashMap<Integer, Integer> airMap;

    public WeatherInfo() {
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getWeatherIcon() {
        return weatherIcon;
    }

    public void setWeatherIcon(String weatherIcon) {
        this.weatherIcon = weatherIcon;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public void setWindDirection(String windDirection) {
        this.windDirection = windDirection;
    }

    public String getWindPower() {
        return windPower;
    }

    public void setWindPower(String windPower) {
        this.windPower = windPower;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public ArrayList<WeatherInfo> getWeatherList() {
        return weatherList;
    }

    public void setWeatherList(ArrayList<WeatherInfo> weatherList) {
        this.weatherList = weatherList;
    }

    public void setAirMap(HashMap<Integer, Integer> airMap) {
        this.airMap = airMap;
    }

    /** 如 "北京市 晴 26℃ 南风3级 今天16~28℃"；预报的一天如 "2024-05-21 多云 15~25℃ 北风2级" */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The location comes first when present, as in a current reading. Otherwise the time is
        // used, as for a forecast day.
        append(sb, location != null ? location : time);
        append(sb, weatherIcon);
        // ℃ is added only when a temperature exists, so a null temperature leaves out the whole
        // part.
        append(sb, temperature == null ? null : temperature + "℃");
        // Direction and power are joined without a space, e.g. 南风 and 3级 give 南风3级. When both are
        // null, the empty result is skipped by append.
        append(sb, (windDirection == null ? "" : windDirection) + (windPower == null ? "" : windPower));
        // The first forecast entry is taken as today, and its range is added only if it has a
        // temperature, e.g. 16~28 gives 今天16~28℃.
        if (weatherList != null && !weatherList.isEmpty() && weatherList.get(0).temperature != null) {
            append(sb, "今天" + weatherList.get(0).temperature + "℃");
        }
        return sb.toString();
    }

    /**
     * Skips null and empty parts and puts one space between parts, so the result has no leading or
     * doubled spaces.
     */
    private static void append(StringBuilder sb, String part) {
        if (part != null && !part.isEmpty()) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(part);
        }
    }
}
