/*
 * Tests the parking record screen for a signed-in user. The first test checks that three rows show
 * park, duration and payment status in a fixed order. The second test delegates paging after an
 * error and a refresh to Support.pages.
 */
package com.brideto.door.activity;

import static com.brideto.door.activity.ReserveActivityTest.list;
import static com.brideto.door.activity.ReserveActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.brideto.door.R;
import com.brideto.door.Support;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {
    @Test
    public void listsAllTheUsersOrdersNewestFirstWithTheirStatus() {
        Support.server();
        Support.signIn(Support.TEL, "张伟");
        ListView records = list(Robolectric.setupActivity(RecordActivity.class), 3);
        String[][] expected = {{"金色停车场", "8h", "未支付"}, {"阳光停车场", "3h", "未支付"}, {"翠湖停车场", "2h", "已支付"}};
        for (int i = 0; i < expected.length; i++) {
            // Data rows are read from position 1, so expected[i] is matched against the row at i +
            // 1; each getView call inflates a new row.
            View row = records.getAdapter().getView(i + 1, null, records);
            assertEquals(expected[i][0], text(row, R.id.tv_record_name));
            assertEquals(expected[i][1], text(row, R.id.tv_park_time));
            assertEquals(expected[i][2], text(row, R.id.tv_record_type));
        }
    }

    @Test
    public void recordsPageAfterAnErrorAndRefresh() {
        Support.server();
        Support.signIn(Support.TEL, "张伟");
        // Uses the same orders data key as the payment screen, but with a count of 4 for this
        // screen.
        Support.pages(RecordActivity.class, "orders", 4);
    }
}
