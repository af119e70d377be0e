/*
 * Checks the static sumDue bill arithmetic: rate times hours, capped at the third argument, less
 * the fourth and a coupon that may be null, never below zero.
 */
package com.brideto.door.activity;

import static com.brideto.door.activity.PaymentBillActivity.sumDue;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentBillActivityTest {
    @Test
    public void sumDueIsTheCostUpToTheTopLessDepositAndCouponNeverBelowZero() {
        // 5 × 3 = 15 is under the 30 cap, and 15 − 5 = 10; a null coupon subtracts nothing.
        assertEquals(10, sumDue("5", "3", "30", "5", null));
        assertEquals(7, sumDue("5", "3", "30", "5", "3"));
        // 6 × 8 = 48 is cut to the 40 cap before the coupon: 40 − 0 − 10 = 30.
        assertEquals(30, sumDue("6", "8", "40", "0", "10"));
        assertEquals(40, sumDue("6", "8", "40", "0", null));
        // 5 × 1 − 5 − 10 = −10 is clamped to 0.
        assertEquals(0, sumDue("5", "1", "30", "5", "10"));
    }
}
