/*
 * Tests the service tab. setUp opens the tab on a fresh MainActivity. The tests check its banner
 * and the chosen community's notices, reached through ConvenientActivity and NoticeActivity. They
 * also check empty and failed banner answers on a reopened tab, the refusal of notices when no
 * community is chosen, and the notice list's paging. The communityId preference decides which
 * community's notices are loaded.
 */
package com.brideto.door.fragment;

import static com.brideto.door.Support.next;
import static com.brideto.door.Support.until;
import static com.brideto.door.Support.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brideto.door.R;
import com.brideto.door.Support;
import com.brideto.door.activity.ConvenientActivity;
import com.brideto.door.activity.MainActivity;
import com.brideto.door.activity.NoticeActivity;
import com.brideto.door.utils.PrefUtils;
import com.google.gson.JsonArray;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.TimeZone;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceFragmentTest {
    private MainActivity main;

    @Before
    public void setUp() {
        Support.server();
        main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.rb_service).performClick();
        // Idling commits the tab's fragment transaction before any test touches its views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * convenient opens the convenience screen from the service tab and clicks its notice row; the
     * caller then checks which intent, if any, that click started.
     */
    private ConvenientActivity convenient() {
        main.findViewById(R.id.ib_bianming).performClick();
        ConvenientActivity convenient = Robolectric.buildActivity(ConvenientActivity.class, next(main)).setup().get();
        convenient.findViewById(R.id.rl_notice).performClick();
        return convenient;
    }

    @Test
    public void showsServiceBannerAndTheChosenCommunitysNotices() throws IOException {
        HomeFragmentTest.assertFirstPageShows("img/banner_service1.png", main.findViewById(R.id.vp_home));
        // The community is set before the notices open, so they load for community 2.
        PrefUtils.putInt(main, "communityId", 2);
        TimeZone zone = TimeZone.getDefault();
        // The zone is fixed to GMT+8 while the list loads, as in StopMessageActivityTest, so the
        // expected date does not depend on the machine.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        ListView list;
        try {
            NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class, next(convenient())).setup().get();
            list = Support.rows(((PullToRefreshListView) notices.findViewById(R.id.pulltorefresh_notice)).getRefreshableView(), 2);
        } finally {
            TimeZone.setDefault(zone);
        }
        // Position 1 is the first notice row.
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("垃圾分类宣传活动", ((TextView) first.findViewById(R.id.tv_notepage_zixun)).getText().toString());
        assertEquals("2024-05-05 09:00", ((TextView) first.findViewById(R.id.tv_notepage_xinxi)).getText().toString());
    }

    /** The service tab opened afresh, once the first one has its banners, after the server's data changed. */
    private ViewPager reopen(Runnable change) {
        // Waiting for the first tab's banners keeps its request from racing the data change.
        until(() -> ((ViewPager) main.findViewById(R.id.vp_home)).getAdapter() != null);
        change.run();
        // Leaving through mine and coming back builds the service tab again, so it requests the
        // banners again with the changed data.
        main.findViewById(R.id.rb_mine).performClick();
        main.findViewById(R.id.rb_service).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.vp_home);
    }

    @Test
    public void emptyBannerListShowsNoPageAndAnErrorAnswerIsToasted() {
        assertEquals(0, HomeFragmentTest.settled(reopen(() -> StubServer.data().add("banners", new JsonArray()))).getChildCount());
        // Removing the banners makes the new request fail: a toast appears and the pager gets no
        // adapter.
        ViewPager failed = reopen(() -> StubServer.data().remove("banners"));
        untilToast("请检查网络");
        assertNull(failed.getAdapter());
    }

    @Test
    public void noticesWithoutACommunityAreRefused() {
        ConvenientActivity convenient = convenient();
        assertEquals("请选择小区", ShadowToast.getTextOfLatestToast());
        // A null from next shows that no screen was started.
        assertNull(next(convenient));
    }

    @Test
    public void noticesPageAfterAnErrorAndRefresh() {
        PrefUtils.putInt(main, "communityId", 1);
        // This overload takes the list id because the notice screen's list is
        // pulltorefresh_notice, not expand_list.
        Support.pages(NoticeActivity.class, R.id.pulltorefresh_notice, "notes", 4);
    }
}
