/*
 * Holds a parsed restriction-query response: one entry per plate, each with the plate and status
 * strings for today and tomorrow. Only getters exist, so nothing in the class sets the fields.
 */
package com.ellaza.wedrive.launcher.model;

import java.util.List;

/**
 * 限行查询应答：{"status":200,"info":[{"number":"京A12345","todayLimit":"限行","tomorrowLimit":"不限行"}]}，
 * 每个查询的车牌一项。
 */
public class CarLimitInfo {

    /**
     * Has no initializer, so getInfo returns null unless the field has been filled.
     */
    private List<InfoBean> info;

    public List<InfoBean> getInfo() {
        return info;
    }

    /** 一辆车今明两天的限行情况，"限行" 或 "不限行" */
    public static class InfoBean {
        private String number;
        private String todayLimit;
        private String tomorrowLimit;

        public String getNumber() {
            return number;
        }

        public String getTodayLimit() {
            return todayLimit;
        }

        public String getTomorrowLimit() {
            return tomorrowLimit;
        }
    }
}
