/*
 * Tests the reservation screen. It also provides the static helpers open, list and text that other
 * activity tests import. The main flow refuses a reservation without a park, picks a park from
 * ParkCarActivity, chooses hours on the wheel, reserves, and finds the booking in
 * ReserveRecordActivity. Another test checks that the hours label changes only when a drag ends,
 * and a last one hands two lists' paging to Support.pages.
 */
package com.brideto.door.activity;

import static com.brideto.door.Support.rows;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brideto.door.R;
import com.brideto.door.Support;
import com.brideto.door.wheelview.WheelView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReserveActivityTest {
    private ReserveActivity reserve;

    @Before
    public void setUp() {
        Support.server();
        Support.signIn(Support.TEL, "张伟");
        reserve = Robolectric.setupActivity(ReserveActivity.class);
    }

    /**
     * open takes the intent that from last started, asserts that it targets screen, and builds
     * that screen from the same intent so the extras reach it; other test classes chain screens
     * with it.
     */
    static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent intent = Support.next(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static ListView list(Activity activity, int count) {
        // list unwraps the plain ListView inside the expand_list pull-to-refresh view and passes
        // the caller's row count to Support.rows.
        return rows(((PullToRefreshListView) activity.findViewById(R.id.expand_list)).getRefreshableView(), count);
    }

    static CharSequence text(View view, int id) {
        // The cast throws a ClassCastException if id is not a TextView, and the call fails with a
        // NullPointerException if the view has no such id.
        return ((TextView) view.findViewById(id)).getText();
    }

    @Test
    public void reservesTheChosenParkForThePickedHoursAndShowsItInTheRecords() {
        reserve.findViewById(R.id.bt_reserve).performClick();
        // The refusal toast is read at once, so the park check runs before any request.
        assertEquals("请选择停车场", ShadowToast.getTextOfLatestToast());
        reserve.findViewById(R.id.rl_reserve_park).performClick();
        ParkCarActivity parks = open(reserve, ParkCarActivity.class);
        // The park list is opened with the reserve extra set, which marks it as picking a park for
        // this screen.
        assertEquals("reserve", parks.getIntent().getStringExtra("reserve"));
        list(parks, 10).performItemClick(null, 2, 0);
        // Picking row 2 starts a new ReserveActivity carrying the choice, so the field is replaced
        // by that instance.
        reserve = open(parks, ReserveActivity.class);
        assertEquals("翠湖停车场", text(reserve.getWindow().getDecorView(), R.id.tv_reserve_park));
        ((WheelView) reserve.findViewById(R.id.wv_reserve_hours)).setCurrentItem(3);
        // Item 3 reads as 4 hours, so the label is the wheel index plus one.
        assertEquals("4小时", text(reserve.getWindow().getDecorView(), R.id.tv_reserve_hours));
        reserve.findViewById(R.id.bt_reserve).performClick();
        Support.untilToast("预约成功");
        ListView records = list(Robolectric.setupActivity(ReserveRecordActivity.class), 3);
        View row = records.getAdapter().getView(1, null, records);
        assertEquals("翠湖停车场", text(row, R.id.tv_record_name));
        assertEquals("4h", text(row, R.id.tv_park_time));
        assertEquals("已预约", text(row, R.id.tv_record_type));
    }

    @Test
    public void hoursShowOnlyOnceTheWheelStopsScrolling() {
        WheelView wheel = reserve.findViewById(R.id.wv_reserve_hours);
        TextView hours = reserve.findViewById(R.id.tv_reserve_hours);
        // The drag starts at the wheel's centre; 40 moves of 5 px, 1000 ms apart, carry it 200 px
        // upward in total.
        int x = wheel.getWidth() / 2;
        int y = wheel.getHeight() / 2;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 40; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, i * 1000, MotionEvent.ACTION_MOVE, x, y - i * 5, 0));
        }
        // Mid-drag the wheel is already at item 3 while the label keeps its first value.
        assertEquals(3, wheel.getCurrentItem());
        assertEquals("1小时", hours.getText());
        // The up event sits at y − 200, where the last move ended; only now does the label change
        // to match item 3.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 41000, MotionEvent.ACTION_UP, x, y - 200, 0));
        assertEquals("4小时", hours.getText());
    }

    @Test
    public void parkAndReservationListsPageAfterAnErrorAndRefresh() {
        // Each list has its own data key and count.
        Support.pages(ParkCarActivity.class, "parks", 1);
        Support.pages(ReserveRecordActivity.class, "appointments", 6);
    }
}
