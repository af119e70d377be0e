/*
 * Tests the door news list reached from MainActivity: tapping the second data row opens
 * DoorURLActivity, whose web view must load the server host followed by news/3. The second test
 * runs the shared paging cycle over six copies of the news table.
 */
package com.brideto.door.activity;

import static com.brideto.door.Support.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.brideto.door.R;
import com.brideto.door.Support;
import com.brideto.door.http.Api;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DoorMessageActivityTest {
    @Test
    public void doorNewsRowOpensItsPage() {
        Support.server();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.ll_door_message).performClick();
        DoorMessageActivity news = Robolectric.buildActivity(DoorMessageActivity.class, next(main)).setup().get();
        // Waits for two data rows; position 2 is the second of them, since position 0 is the
        // header.
        Support.rows(((PullToRefreshListView) news.findViewById(R.id.expand_list)).getRefreshableView(), 2)
                .performItemClick(null, 2, 0);
        DoorURLActivity page = Robolectric.buildActivity(DoorURLActivity.class, next(news)).setup().get();
        assertEquals(Api.SERVER_HOST + "news/3", shadowOf((WebView) page.findViewById(R.id.wb_stopcar)).getLastLoadedUrl());
    }

    @Test
    public void doorNewsPagesAfterAnErrorAndRefreshes() {
        Support.server();
        Support.pages(DoorMessageActivity.class, "news", 6);
    }
}
