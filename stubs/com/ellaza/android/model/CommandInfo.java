/*
 * Replacement for the maker's page framework (not the original source): one command, a method name
 * plus its extra data (usually a JSONObject).
 */
package com.ellaza.android.model;

public class CommandInfo {

    private String mMethod;
    private Object mExtData;

    public CommandInfo() {
    }

    public void setMethod(String method) {
        mMethod = method;
    }

    public String getMethod() {
        return mMethod;
    }

    public void setExtData(Object extData) {
        mExtData = extData;
    }

    /** The extra data as set, may be null. */
    public Object getExtData() {
        return mExtData;
    }

    @Override
    public String toString() {
        return "CommandInfo{method=" + mMethod + ", extData=" + mExtData + "}";
    }
}
