package com.brideto.door.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brideto.door.R;
import com.brideto.door.Support;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.TimeZone;
import java.util.UUID;

import stubs.server.StubServer;

/** The door section (jobs 16, 17); the test plays the Bluetooth door controller. */
@RunWith(RobolectricTestRunner.class)
public class DoorActivityTest {
    @Before
    public void setUp() {
        Support.server();
        Support.signIn(Support.TEL, "张伟");
    }

    private static <T extends Activity> T click(Activity from, int id, Class<T> next) {
        from.findViewById(id).performClick();
        Intent intent = Support.next(from);
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    private static <T extends Activity> T pick(Activity list, int rows, int position, Class<T> next) {
        ListView view = ((PullToRefreshListView) list.findViewById(R.id.expand_list)).getRefreshableView();
        Support.rows(view, rows).performItemClick(null, position, 0);
        return Robolectric.buildActivity(next, Support.next(list)).setup().get();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The app enables Bluetooth and scans 1.5 s later; the controller answers, connects and takes the write. */
    private static String controller(String name) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter())
                .getSingleLeScanCallback().onLeScan(device, -40, new byte[0]);
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"), 0);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("0000ffe3-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        Support.until(() -> shadowOf(gatt).isClosed());
        return new String(shadowOf(gatt).getLatestWrittenBytes(), StandardCharsets.US_ASCII);
    }

    @Test
    public void barrierOfTheChosenCarParkOpens() {
        OpenDoorActivity barrier = click(Robolectric.setupActivity(StopCarActivity.class), R.id.rl_open,
                OpenDoorActivity.class);
        ParkCarActivity parks = click(barrier, R.id.rl_open_door, ParkCarActivity.class);
        assertEquals("opendoor", parks.getIntent().getStringExtra("opendoor"));
        barrier = pick(parks, 10, 2, OpenDoorActivity.class);
        assertEquals("翠湖停车场", text(barrier.findViewById(R.id.tv_opendoor_name)));
        barrier.findViewById(R.id.bt_opendoor).performClick();
        assertEquals("\u0002FB9999990AAAAAAA68\u0003", controller("333333"));
    }

    @Test
    public void barrierNotFoundInTimeIsToasted() {
        Robolectric.setupActivity(OpenDoorActivity.class).findViewById(R.id.bt_opendoor).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("没有发现蓝牙", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void doorMenuRowsAndTheParkingCardDoor() {
        DoorActivity menu = Robolectric.setupActivity(DoorActivity.class);
        click(menu, R.id.rl_visitor, VisitorActivity.class);
        click(menu, R.id.rl_opendoor, OpenDoorActivity.class);
        click(menu, R.id.rl_opendoorrecord, OpenDoorRecordActivity.class);
        DoorCurfewActivity door = click(menu, R.id.rl_tingche, DoorCurfewActivity.class);
        door.findViewById(R.id.bt_opendoor).performClick();
        assertEquals("请选择大门", ShadowToast.getTextOfLatestToast());
        door = pick(click(door, R.id.rl_open_door, BigDoorActivity.class), 3, 1, DoorCurfewActivity.class);
        assertEquals("东大门", text(door.findViewById(R.id.tv_opendoor_name)));
        door.findViewById(R.id.bt_opendoor).performClick();
        assertEquals("\u0002FBCCCCCC0AAAAAAA3D\u0003", controller("666666"));
    }

    @Test
    public void openDoorRecordsShowDatePartsAndWeekday() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        try {
            OpenDoorRecordActivity records = Robolectric.setupActivity(OpenDoorRecordActivity.class);
            ListView list = ((PullToRefreshListView) records.findViewById(R.id.expand_list)).getRefreshableView();
            View row = Support.rows(list, 3).getAdapter().getView(1, null, list);
            int[] ids = {R.id.tv_record_name, R.id.tv_park_time, R.id.tv_date_year, R.id.tv_day, R.id.tv_week,
                    R.id.tv_record_clock};
            String[] newest = {"西大门", "访客开门", "2024.05", "06", "星期一", "16:00:00"};
            for (int i = 0; i < ids.length; i++) {
                assertEquals(newest[i], text(row.findViewById(ids[i])));
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void doorListPagesAfterAnErrorAndRefreshes() {
        Support.pages(BigDoorActivity.class, "doors", 4);
    }

    @Test
    public void openDoorRecordsErrorAnswerIsToasted() {
        StubServer.data().remove("access");
        Robolectric.setupActivity(OpenDoorRecordActivity.class);
        Support.untilToast("请检查网络");
    }
}
