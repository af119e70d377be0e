/*
 * Tests the parking news list opened from the home screen. The first test builds
 * StopMessageActivity under a fixed time zone, checks a row's formatted date, and checks that
 * clicking the row loads that item's page in StopCarURLActivity's WebView. The second test hands
 * the list's paging to Support.pages.
 */
package com.brideto.door.activity;

import static com.brideto.door.Support.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.brideto.door.R;
import com.brideto.door.Support;
import com.brideto.door.http.Api;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class StopMessageActivityTest {
    @Test
    public void parkingNewsRowShowsItsDateAndOpensItsPage() {
        Support.server();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.ll_stop_message).performClick();
        TimeZone zone = TimeZone.getDefault();
        // The default zone is switched to GMT+8 only while the list loads, so the expected date
        // text does not depend on the machine's zone; the finally block restores it even if setup
        // throws.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        StopMessageActivity news;
        ListView list;
        try {
            news = Robolectric.buildActivity(StopMessageActivity.class, next(main)).setup().get();
            list = Support.rows(((PullToRefreshListView) news.findViewById(R.id.expand_list)).getRefreshableView(), 2);
        } finally {
            TimeZone.setDefault(zone);
        }
        // The row is built after the zone is restored, so the assertion holds only if the date
        // text was formatted while the list was loading.
        TextView date = list.getAdapter().getView(2, null, list).findViewById(R.id.tv_notepage_xinxi);
        assertEquals("2024-05-02 08:00", date.getText().toString());
        list.performItemClick(null, 2, 0);
        StopCarURLActivity page = Robolectric.buildActivity(StopCarURLActivity.class, next(news)).setup().get();
        // The expected URL is Api.SERVER_HOST plus the item's path, so the page address is built
        // from the same host the app calls.
        assertEquals(Api.SERVER_HOST + "news/1", shadowOf((WebView) page.findViewById(R.id.wb_stopcar)).getLastLoadedUrl());
    }

    @Test
    public void parkingNewsPagesAfterAnErrorAndRefreshes() {
        Support.server();
        Support.pages(StopMessageActivity.class, "news", 6);
    }
}
