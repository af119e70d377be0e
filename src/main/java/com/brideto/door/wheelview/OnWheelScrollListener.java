package com.brideto.door.wheelview;

/**
 * Wheel scrolled listener interface.
 * <p>
 * The onScrollingStarted() method is called when Wheel View is just started to
 * scroll.
 * <p>
 * The onScrollingFinished() method is called when Wheel View is finished
 * scrolling
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     *
     * @param wheel
     *            Wheel View.
     */
    public void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling ended.
     *
     * @param wheel
     *            Wheel View.
     */
    public void onScrollingFinished(WheelView wheel);
}
