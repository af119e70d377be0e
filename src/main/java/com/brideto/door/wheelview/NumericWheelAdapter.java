/*
 * Supplies the integers from minValue to maxValue inclusive, as strings, for a wheel.
 */
package com.brideto.door.wheelview;

/**
 * 数字滚轮适配器: minValue..maxValue 的整数
 */

public class NumericWheelAdapter implements WheelAdapter {

    private int minValue;
    private int maxValue;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        // Both ends count, so 1..12 gives 12 items.
        return maxValue - minValue + 1;
    }

    @Override
    public String getItem(int index) {
        // An out-of-range index returns null instead of throwing.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        return Integer.toString(minValue + index);
    }

    @Override
    public int getMaximumLength() {
        // Digit count of the larger magnitude, plus one for a minus sign when minValue is
        // negative; for -5..12 that is 2 + 1 = 3.
        int length = Integer.toString(Math.max(Math.abs(maxValue), Math.abs(minValue))).length();
        if (minValue < 0) {
            length++;
        }
        return length;
    }
}
