package com.dm.facheba.wheel;

/**
 * Wheel adapter.
 */
public interface WheelAdapter<T> {

    /**
     * 获取条目数量
     */
    int getItemsCount();
    /**
     * 条目item
     */
    T getItem(int index);

    /**
     * 条目所在位置
     */
    int indexOf(T o);
}
