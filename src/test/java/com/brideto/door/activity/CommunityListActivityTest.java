/*
 * Robolectric tests for choosing a community: setUp opens the list from MainActivity and waits for
 * the first ten rows. The tests check that a tapped row is saved to preferences and shown back on
 * MainActivity, that pulling up appends two more rows, and that the shared error-and-paging cycle
 * from Support holds.
 */
package com.brideto.door.activity;

import static com.brideto.door.Support.next;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.brideto.door.R;
import com.brideto.door.Support;
import com.brideto.door.utils.PrefUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommunityListActivityTest {
    private CommunityListActivity communities;
    private PullToRefreshListView pull;
    private ListView list;

    @Before
    public void setUp() {
        Support.server();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.ll_choose_community).performClick();
        communities = Robolectric.buildActivity(CommunityListActivity.class, next(main)).setup().get();
        pull = communities.findViewById(R.id.expand_list);
        list = Support.rows(pull.getRefreshableView(), 10);
    }

    @Test
    public void choiceIsStoredAndMainShowsIt() {
        // Position 1 is the first data row because position 0 is the list header; tapping it
        // stores community id 1.
        list.performItemClick(null, 1, 0);
        assertEquals(1, PrefUtils.getInt(communities, "communityId", -1));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next(communities)).setup().get();
        assertEquals("阳光花园", ((TextView) main.findViewById(R.id.tv_home_xiaoqu)).getText().toString());
    }

    @Test
    public void pullingUpAppendsTheNextPage() {
        Support.pull(pull, true);
        // After the second page the list holds twelve data rows, and position 12 is the last of
        // them, carrying id 12.
        Support.rows(list, 12).performItemClick(null, 12, 0);
        assertEquals("海棠湾", PrefUtils.getString(communities, "communityname", null));
        assertEquals(12, PrefUtils.getInt(communities, "communityId", -1));
    }

    @Test
    public void pagesAfterAnErrorAndRefreshes() {
        // One copy of the seed table supplies twelve rows: a full ten-row page, then a two-row
        // page.
        Support.pages(CommunityListActivity.class, "communities", 1);
    }
}
