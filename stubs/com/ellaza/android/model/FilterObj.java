/*
 * Replacement for the maker's page framework (not the original source): what a page is opened with.
 * The type is fixed at construction; the tag (Boolean or Integer in the pages) and the flag are set after.
 */
package com.ellaza.android.model;

public class FilterObj {

    private final int mType;
    private Object mTag;
    private int mFlag;

    public FilterObj() {
        this(0);
    }

    public FilterObj(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }

    public void setFlag(int flag) {
        mFlag = flag;
    }

    public int getFlag() {
        return mFlag;
    }

    @Override
    public String toString() {
        return "FilterObj{type=" + mType + ", tag=" + mTag + ", flag=" + mFlag + "}";
    }
}
