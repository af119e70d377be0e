/*
 * Adapts NumberPicker to a wheel API: an adapter's items become the picker's displayed strings,
 * and item index equals picker value starting at 0. Value changes made by the user and by
 * setCurrentItem both reach the changing listeners. Scroll listeners hear only the move out of
 * idle and the return to idle, not steps between moving states.
 */
package com.brideto.door.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择器: 显示WheelAdapter的各项, 通知选中项的变化和滚动的开始、结束
 */

public class WheelView extends NumberPicker {

    /**
     * Last scroll state seen; comparing it with each new state is how the idle edges are detected.
     */
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
    private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
    private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

    public WheelView(Context context) {
        super(context);
        initListeners();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    private void initListeners() {
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                notifyChangingListeners(oldVal, newVal);
            }
        });
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int newState) {
                // Started fires only when leaving idle and finished only when returning to it, so
                // a switch from touch scrolling to fling fires neither.
                if (scrollState == SCROLL_STATE_IDLE && newState != SCROLL_STATE_IDLE) {
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(WheelView.this);
                    }
                } else if (scrollState != SCROLL_STATE_IDLE && newState == SCROLL_STATE_IDLE) {
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(WheelView.this);
                    }
                }
                scrollState = newState;
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        // The adapter must hold at least one item, because an empty one leads to setMaxValue(-1),
        // which NumberPicker rejects.
        String[] items = new String[adapter.getItemsCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = adapter.getItem(i);
        }
        //先清掉旧的显示项, 范围变化时不会越界
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(items.length - 1);
        setDisplayedValues(items);
    }

    public int getCurrentItem() {
        return getValue();
    }

    public void setCurrentItem(int index) {
        int old = getValue();
        setValue(index);
        // setValue does not fire OnValueChangeListener, so the change is reported here by hand.
        // The value is read back because the picker may clamp or wrap the index, and no notice is
        // sent when it ends up unchanged.
        if (getValue() != old) {
            notifyChangingListeners(old, getValue());
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }
}
