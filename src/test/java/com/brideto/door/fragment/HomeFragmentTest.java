/*
 * Tests the home tab of MainActivity. It checks the banner pager, the latest notice, the
 * placeholder shown when no community is chosen, and the two buttons that open the parking and
 * door screens. Further cases cover empty banner and notice lists, error answers that become
 * toasts, and an error that arrives after the tab is left. The server's data is changed through
 * StubServer.data() before the activity starts. assertFirstPageShows and settled are shared with
 * ServiceFragmentTest.
 */
package com.brideto.door.fragment;

import static com.brideto.door.Support.next;
import static com.brideto.door.Support.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.brideto.door.R;
import com.brideto.door.Support;
import com.brideto.door.activity.DoorActivity;
import com.brideto.door.activity.MainActivity;
import com.brideto.door.activity.StopCarActivity;
import com.brideto.door.http.Api;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /** Whether the pager's first page shows the image the stand-in serves at img (compared by its colour). */
    static void assertFirstPageShows(String img, ViewPager pager) throws IOException {
        // Each poll advances the main looper by 250 ms, so posted and delayed pager work runs
        // until the first page has a drawable.
        until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return pager.getChildCount() > 0 && ((ImageView) pager.getChildAt(0)).getDrawable() != null;
        });
        // The same image is fetched straight from the server, and only its top-left pixel is
        // compared, so the check relies on the banners differing in colour at (0, 0).
        try (InputStream served = new URL(Api.SERVER_HOST + img).openStream()) {
            assertEquals(BitmapFactory.decodeStream(served).getPixel(0, 0),
                    ((BitmapDrawable) ((ImageView) pager.getChildAt(0)).getDrawable()).getBitmap().getPixel(0, 0));
        }
    }

    @Test
    public void showsBannerLatestNoticeAndNoCommunityThenOpensParkingAndDoors() throws IOException {
        Support.server();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertFirstPageShows("img/banner_home1.png", main.findViewById(R.id.vp_home));
        TextView notice = main.findViewById(R.id.tv_announcement);
        until(() -> notice.getText().length() > 0);
        assertEquals("小区北门今晚八点起临时关闭", notice.getText().toString());
        // With no community chosen, the community label keeps its placeholder text.
        assertEquals("请选择小区", ((TextView) main.findViewById(R.id.tv_home_xiaoqu)).getText().toString());
        main.findViewById(R.id.bt_stopcar).performClick();
        // Each button click must start its screen; next reads the intent that main started last.
        assertEquals(StopCarActivity.class.getName(), next(main).getComponent().getClassName());
        main.findViewById(R.id.bt_door).performClick();
        assertEquals(DoorActivity.class.getName(), next(main).getComponent().getClassName());
    }

    /** Lays the pager out, its answers in: an empty banner list gives it no page to show. */
    static ViewPager settled(ViewPager pager) {
        until(() -> pager.getAdapter() != null);
        // A fixed 500 ms of real time is waited before idling the looper for 250 ms; a child count
        // of 0 is only meaningful once no answer is still pending.
        long end = System.currentTimeMillis() + 500;
        until(() -> System.currentTimeMillis() > end);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        return pager;
    }

    @Test
    public void emptyBannerAndNoticeListsShowNothing() {
        Support.server();
        // Both lists are replaced with empty arrays before the activity starts, so the first
        // requests already see them.
        StubServer.data().add("banners", new JsonArray());
        StubServer.data().add("notes", new JsonArray());
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(0, settled(main.findViewById(R.id.vp_home)).getChildCount());
        assertEquals("", ((TextView) main.findViewById(R.id.tv_announcement)).getText().toString());
    }

    @Test
    public void errorAnswersAreToastedAsFailures() {
        Support.server();
        // Removing both keys makes both requests fail; the test waits for two toasts, one per
        // request, and the pager gets no adapter.
        StubServer.data().remove("banners");
        StubServer.data().remove("notes");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        until(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
        assertNull(((ViewPager) main.findViewById(R.id.vp_home)).getAdapter());
    }

    @Test
    public void errorAnswerAfterTheTabIsLeftIsToasted() {
        Support.server();
        StubServer.data().remove("banners");
        // The lock is released at the end of the block, so the banner error reaches the app only
        // after the mine tab has replaced home; the toast must still appear.
        synchronized (StubServer.class) {// the server answers once the home tab is gone
            Robolectric.setupActivity(MainActivity.class).findViewById(R.id.rb_mine).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Support.untilToast("请检查网络");
    }
}
