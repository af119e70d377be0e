package com.brideto.door.wheelview;

/**
 * Wheel changed listener interface.
 * <p>
 * The onChanged() method is called whenever current wheel positions has
 * changed: Wheel View is scrolled or current item in Wheel View is changed.
 */
public interface OnWheelChangedListener {
    public void onChanged(WheelView wheel, int oldValue, int newValue);
}
