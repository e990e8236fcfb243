package com.dm.facheba.wheel;

/**
 * Interface definition for a callback to be invoked when an pickerView has been selected.
 */
public interface OnItemSelectedListener {

    /**
     * Invoked when an pickerview option has been selected.
     *
     * @param index the position in this pickerview option the view has been selected by the user
     */
    void onItemSelected(int index);
}
