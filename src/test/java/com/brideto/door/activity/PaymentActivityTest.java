/*
 * Tests the parking-payment flow from the unpaid order list, through the bill and coupon screens,
 * to a paid order. The flow passes from screen to screen through the intents that
 * ReserveActivityTest.open checks and rebuilds. show reads a TextView anywhere in an activity's
 * window. row joins a list row's park name and status with a space so one assertion covers both. A
 * second test hands the order list's paging to Support.pages.
 */
package com.brideto.door.activity;

import static com.brideto.door.activity.ReserveActivityTest.list;
import static com.brideto.door.activity.ReserveActivityTest.open;
import static com.brideto.door.activity.ReserveActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.ListView;

import com.brideto.door.R;
import com.brideto.door.Support;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Alipay;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {
    private static CharSequence show(Activity activity, int id) {
        // Searching from the decor view reaches views anywhere in the window, not only in the
        // content layout.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static CharSequence row(ListView list, int position) {
        // getView with a null convertView inflates a fresh row, so each of the two calls builds
        // its own row view.
        return text(list.getAdapter().getView(position, null, list), R.id.tv_record_name)
                + " " + text(list.getAdapter().getView(position, null, list), R.id.tv_record_type);
    }

    @Test
    public void paysAnOrderLessTheCouponOnceTheBillingStandInPays() {
        Support.server();
        Support.signIn(Support.TEL, "张伟");
        PaymentActivity payment = Robolectric.setupActivity(PaymentActivity.class);
        ListView orders = list(payment, 2);
        assertEquals("阳光停车场 未支付", row(orders, 2));
        orders.performItemClick(null, 2, 0);
        // Clicking position 2 must start PaymentBillActivity; open asserts the target and rebuilds
        // the bill from that intent so its extras carry the chosen order.
        PaymentBillActivity bill = open(payment, PaymentBillActivity.class);
        assertEquals("阳光停车场", show(bill, R.id.tv_bill_park));
        assertEquals("3h", show(bill, R.id.tv_bill_duration));
        assertEquals("10元", show(bill, R.id.tv_bill_sum));
        bill.findViewById(R.id.rl_discount).performClick();
        DiscountActivity discount = open(bill, DiscountActivity.class);
        ListView coupons = list(discount, 3);
        // The coupon at position 3 is disabled, so it cannot be chosen.
        assertFalse(coupons.getAdapter().isEnabled(3));
        coupons.performItemClick(null, 1, 0);
        // Choosing a coupon sends a new intent back to the bill; the test rebuilds the bill from
        // that intent, and the total drops from 10 to 5 by the coupon's 5.
        bill = open(discount, PaymentBillActivity.class);
        assertEquals("5元", show(bill, R.id.tv_discount));
        assertEquals("5元", show(bill, R.id.tv_bill_sum));
        // A bill set up without the coupon screen's intent shows the placeholder and the full 10,
        // so the coupon chosen above does not carry over to a fresh bill.
        PaymentBillActivity again = Robolectric.setupActivity(PaymentBillActivity.class);
        assertEquals("请选择", show(again, R.id.tv_discount));
        assertEquals("10元", show(again, R.id.tv_bill_sum));
        bill.findViewById(R.id.bt_pay).performClick();
        // The first payment attempt is refused; after payNextCall the same button is expected to
        // succeed.
        Support.untilToast("未支付");
        Alipay.payNextCall();
        bill.findViewById(R.id.bt_pay).performClick();
        Support.untilToast("支付成功");
        // Once paid, the payable list is down to one order, and the record list shows the paid
        // order as paid.
        assertEquals("金色停车场 未支付", row(list(Robolectric.setupActivity(PaymentActivity.class), 1), 1));
        assertEquals("阳光停车场 已支付", row(list(Robolectric.setupActivity(RecordActivity.class), 3), 2));
    }

    @Test
    public void ordersToPayPageAfterAnErrorAndRefresh() {
        Support.server();
        Support.signIn(Support.TEL, "张伟");
        Support.pages(PaymentActivity.class, "orders", 6);
    }
}
