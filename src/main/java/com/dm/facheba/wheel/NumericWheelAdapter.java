/*
 * Maps a wheel position to minValue plus that position: for 1..12 there are 12 items, position 0
 * is 1 and position 11 is 12; indexOf subtracts minValue with no range check.
 */
package com.dm.facheba.wheel;

/**
 * Wheel adapter over the whole numbers from minValue to maxValue.
 */
public class NumericWheelAdapter implements WheelAdapter<Integer> {
    private final int minValue;
    private final int maxValue;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public Integer getItem(int index) {
        return minValue + index;
    }

    @Override
    public int indexOf(Integer o) {
        return o - minValue;
    }
}
