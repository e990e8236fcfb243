package com.dm.facheba.wheel;

/**
 * <b>Description: </b> PickerView 支持的数据类型 <br><br>
 */
public interface IPickerViewData {

    /**
     * The text the picker shows for this item.
     */
    String getPickerViewText();

}
