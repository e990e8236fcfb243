/*
 * Lets a WheelView read a List by position; the count, the item lookup and indexOf all go to the
 * held list itself, so later changes to that list show through.
 */
package com.dm.facheba.wheel;

import java.util.List;

/**
 * Wheel adapter over a list of items.
 */
public class ArrayWheelAdapter<T> implements WheelAdapter<T> {
    private final List<T> items;

    public ArrayWheelAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public T getItem(int index) {
        return items.get(index);
    }

    @Override
    public int indexOf(T o) {
        return items.indexOf(o);
    }
}
