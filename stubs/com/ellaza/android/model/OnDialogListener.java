/*
 * Replacement for the maker's page framework (not the original source): the two buttons of a dialog.
 */
package com.ellaza.android.model;

public interface OnDialogListener {

    /** The confirm (positive) button. */
    void onOk();

    /** The cancel (negative) button. */
    void onCancel();
}
