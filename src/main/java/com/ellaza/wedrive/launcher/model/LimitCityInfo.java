/*
 * Carries the list of restricted cities plus an updatetime stamp that the caller sets before
 * caching. data starts as an empty list and each cityName as an empty string, so these read as
 * non-null unless they are replaced.
 */
package com.ellaza.wedrive.launcher.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 限行城市列表（请求 201 的应答）。缓存到 files/limitCity 时带上 updatetime（毫秒），
 * 以便判断是否在更新周期内，所以字段名必须是 "updatetime"。
 */
public class LimitCityInfo {

    private long updatetime;
    private List<DataBean> data = new ArrayList<DataBean>();

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    public List<DataBean> getData() {
        return data;
    }

    /** 一个限行城市 */
    public static class DataBean {
        private String cityName = "";
        /**
         * Unlike cityName, this has no default and may be null.
         */
        private String cityCode;

        public String getCityName() {
            return cityName;
        }

        public String getCityCode() {
            return cityCode;
        }
    }
}
