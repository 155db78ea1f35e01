/*
 * Replacement for the maker's page framework (not the original source): the asynchronous answer of a
 * data provider (a web request).
 */
package com.ellaza.android.model;

public interface OnProviderListener {

    /** Progress of reading the response. */
    void onReadResponse(int requestCode, int result);

    /**
     * The response of request {@code requestCode}. {@code resultType} 0 means success; {@code body} is
     * null when the request failed.
     */
    void onProviderResponse(int requestCode, int resultType, ProviderResult body);
}
