/*
 * Replacement for the maker's page framework (not the original source): the raw body of a provider's
 * response.
 */
package com.ellaza.android.model;

public class ProviderResult {

    private String mResponseStr;

    public ProviderResult() {
    }

    public ProviderResult(String responseStr) {
        mResponseStr = responseStr;
    }

    public void setResponseStr(String responseStr) {
        mResponseStr = responseStr;
    }

    /** The response body as text, may be null. */
    public String getResponseStr() {
        return mResponseStr;
    }
}
