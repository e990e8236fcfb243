package com.dm.facheba.wheel;

/**
 * <b>Description: </b> 控件隐藏时触发的事件 listener <br><br>
 */
public interface OnDismissListener {

    /**
     * Receives the object that the hiding control passes in.
     */
    void onDismiss(Object o);

}
