/*
 * Checks bottom-tab navigation with a signed-in user. Each tab click, once the main looper is
 * drained, must leave the paired fragment in fl_content. Ending on home again checks that a tab
 * visited before is shown again.
 */
package com.brideto.door.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brideto.door.R;
import com.brideto.door.Support;
import com.brideto.door.fragment.HomeFragment;
import com.brideto.door.fragment.ServiceFragment;
import com.brideto.door.fragment.UserFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void tabsShowHomeServiceAndUserFragments() {
        Support.server();
        Support.signIn(Support.TEL, "张伟");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        int[] tabs = {R.id.rb_home, R.id.rb_service, R.id.rb_mine, R.id.rb_home};
        Class<?>[] shown = {HomeFragment.class, ServiceFragment.class, UserFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // Fragment transactions commit on the main looper, so without idling findFragmentById
            // would still return the previous tab's fragment.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(shown[i], main.getSupportFragmentManager().findFragmentById(R.id.fl_content).getClass());
        }
    }
}
