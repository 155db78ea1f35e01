/*
 * Replacement for the maker's page framework (not the original source): what a page may ask of the
 * activity that shows it. AppActivity implements it.
 */
package com.ellaza.android.model;

public interface ActivityInterface {

    /**
     * Shows page {@code toPosition}, coming from {@code fromPosition} (-1 for none). The filter is handed
     * to the page's setFilterObj. The last three arguments are kept for the callers' signature and unused.
     */
    void showPage(int fromPosition, int toPosition, FilterObj filter, boolean animate, Object arg5, Object arg6);

    /** Goes back to the previous page of the stack. The argument is unused. */
    void showPrevious(Object arg);

    /** Position of the page on top of the stack, -1 when none is shown. */
    int getCurrentPagePosition();
}
