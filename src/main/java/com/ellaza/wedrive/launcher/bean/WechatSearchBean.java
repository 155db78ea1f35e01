/*
 * Gson fills code and data by field name after the no-argument constructor runs. A reply without
 * data leaves it null, and a reply without code leaves it 0.
 */
package com.ellaza.wedrive.launcher.bean;

import com.ellaza.wedrive.launcher.view.aitalkpage.model.PlayData;

import java.util.List;

/**
 * 微信联系人/群查询结果（SearchProvider.wechatSearchTTSText 的应答，由 Gson 解析）
 */
public class WechatSearchBean {
    private int code;
    private List<PlayData.ContactInfo> data;

    public WechatSearchBean() {
    }

    public int getCode() {
        return code;
    }

    /** 匹配到的联系人或群，可能为 null */
    public List<PlayData.ContactInfo> getData() {
        return data;
    }
}
