/*
 * Tests the find-car list reached from StopCarActivity: the first page shows ten parks, each with
 * its name, hourly price and cap, and a real touch drag loads a page of two more. The second test
 * runs the shared paging cycle on the parks table.
 */
package com.brideto.door.activity;

import static com.brideto.door.Support.rows;
import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brideto.door.R;
import com.brideto.door.Support;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class FindCarActivityTest {
    @Test
    @Config(qualifiers = "h1500dp")
    public void findCarListsTenParksThenThePageAfterOnPullUp() {
        Support.server();
        StopCarActivity stopCar = Robolectric.setupActivity(StopCarActivity.class);
        stopCar.findViewById(R.id.rl_tingche).performClick();
        FindCarActivity findCar = Robolectric.buildActivity(FindCarActivity.class, Support.next(stopCar)).setup().get();
        PullToRefreshListView pull = findCar.findViewById(R.id.expand_list);
        ListView list = rows(pull.getRefreshableView(), 10);
        // Index 1 builds the first data row, because index 0 is the header.
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("阳光停车场", ((TextView) first.findViewById(R.id.tv_findcar_name)).getText());
        assertEquals("5元/小时", ((TextView) first.findViewById(R.id.tv_findcar_price)).getText());
        assertEquals("30封顶", ((TextView) first.findViewById(R.id.tv_findcar_top)).getText());
        pullUp(pull);
        // Index 12 is the last of the twelve data rows after the second page.
        View last = rows(list, 12).getAdapter().getView(12, null, list);
        assertEquals("海棠停车场", ((TextView) last.findViewById(R.id.tv_findcar_name)).getText());
    }

    @Test
    public void pagesAfterAnErrorAndRefreshes() {
        Support.server();
        Support.pages(FindCarActivity.class, "parks", 1);
    }

    /** Drags the list up in small steps, past its footer's height, and lets go: it loads the next page. */
    static void pullUp(View view) {
        // Every event uses time 0. The touch goes down at y=1000, then moves up in 10-pixel steps
        // from 990 to 500, which is 50 moves covering a 500-pixel drag.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 1000, 0));
        for (int y = 990; y >= 500; y -= 10) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // Lifting at y=500 ends the drag, and the pull-to-refresh view then asks for the next
        // page.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 500, 0));
    }
}
