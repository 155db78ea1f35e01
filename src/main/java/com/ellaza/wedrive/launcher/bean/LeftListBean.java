package com.ellaza.wedrive.launcher.bean;

/**
 * 设置页左侧列表的一项：类型和名称。名称可以是字符串，也可以是字符串资源 id（Integer）。
 */
public class LeftListBean {
    private int type;
    private Object name;

    public LeftListBean(int type, Object name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    /** A String, or an Integer string resource id. */
    public Object getName() {
        return name;
    }
}
