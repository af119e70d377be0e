package com.brideto.door.fragment;

import static com.brideto.door.Support.next;
import static com.brideto.door.Support.until;
import static org.junit.Assert.assertEquals;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /** Whether the pager's first page shows the image the stand-in serves at img (compared by its colour). */
    static void assertFirstPageShows(String img, ViewPager pager) throws IOException {
        until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return pager.getChildCount() > 0 && ((ImageView) pager.getChildAt(0)).getDrawable() != null;
        });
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
        assertEquals("请选择小区", ((TextView) main.findViewById(R.id.tv_home_xiaoqu)).getText().toString());
        main.findViewById(R.id.bt_stopcar).performClick();
        assertEquals(StopCarActivity.class.getName(), next(main).getComponent().getClassName());
        main.findViewById(R.id.bt_door).performClick();
        assertEquals(DoorActivity.class.getName(), next(main).getComponent().getClassName());
    }
}
