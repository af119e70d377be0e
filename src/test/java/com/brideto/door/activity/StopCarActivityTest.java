/*
 * One test clicks each of six rows on StopCarActivity in turn and checks that each starts its
 * paired screen. No server is started, because only the launched intents are checked.
 */
package com.brideto.door.activity;

import static org.junit.Assert.assertEquals;

import com.brideto.door.R;
import com.brideto.door.Support;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StopCarActivityTest {
    @Test
    public void eachRowOpensItsScreen() {
        StopCarActivity stopCar = Robolectric.setupActivity(StopCarActivity.class);
        int[] rows = {R.id.rl_tingche, R.id.rl_reserve, R.id.rl_pay, R.id.rl_open, R.id.rl_keep, R.id.rl_keep_record};
        Class<?>[] screens = {FindCarActivity.class, ReserveActivity.class, PaymentActivity.class,
                OpenDoorActivity.class, RecordActivity.class, ReserveRecordActivity.class};
        // rows[i] pairs with screens[i], so both arrays must keep the same length and order.
        for (int i = 0; i < rows.length; i++) {
            stopCar.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), Support.next(stopCar).getComponent().getClassName());
        }
    }
}
