/*
 * A phone-book answer. The manager reads only data: null or empty means no match, one entry leads
 * to a direct call, and more entries are shown as a numbered list.
 */
package com.ellaza.wedrive.launcher.view.aitalkpage.service;

import com.ellaza.wedrive.launcher.view.aitalkpage.model.PhoneContact;

import java.util.List;

/**
 * 电话本查询结果（SearchProvider.phoneBookSearchTTSText 的应答，由 Gson 解析）
 */
public class AitalkPhoneContactSearchResult {
    private int code;
    private List<PhoneContact> data;

    public AitalkPhoneContactSearchResult() {
    }

    /**
     * Not read by the manager; a non-empty data list is what decides the outcome.
     */
    public int getCode() {
        return code;
    }

    /** 匹配到的联系人，可能为 null */
    public List<PhoneContact> getData() {
        return data;
    }
}
