/*
 * Tests the discount screen for a signed-in user whose stored top payment amount is 30. One test
 * waits for three rows through ReserveActivityTest.list and checks that the first two data rows
 * are enabled. The other runs the shared paging cycle over four copies of the tickets table.
 */
package com.brideto.door.activity;

import static com.brideto.door.activity.ReserveActivityTest.list;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;

import com.brideto.door.Support;
import com.brideto.door.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiscountActivityTest {
    @Test
    public void couponsUpToTheTopPriceCanBeChosen() {
        Support.server();
        Support.signIn(Support.TEL, "张伟");
        PrefUtils.putString(RuntimeEnvironment.getApplication(), "paymentmoneytop", "30");
        ListAdapter coupons = list(Robolectric.setupActivity(DiscountActivity.class), 3).getAdapter();
        // Positions start at 1 because position 0 is the list header.
        assertTrue(coupons.isEnabled(1));
        assertTrue(coupons.isEnabled(2));
    }

    @Test
    public void couponsPageAfterAnErrorAndRefresh() {
        Support.server();
        Support.signIn(Support.TEL, "张伟");
        PrefUtils.putString(RuntimeEnvironment.getApplication(), "paymentmoneytop", "30");
        Support.pages(DiscountActivity.class, "tickets", 4);
    }
}
