package com.example.door;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.brideto.door.Support;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/** Both door openers; the test plays the door controller. "scanner" picks BLEOpenDoorL. */
@RunWith(RobolectricTestRunner.class)
public class BLEOpenDoorTest {
    private static final boolean[] BOTH = {false, true};
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private BluetoothAdapter adapter;
    private int devices;

    private class Calls implements BLEListener, BLEListenerL {
        public void Onfinish() {
            calls.add("Onfinish");
        }

        public void LinkFail() {
            calls.add("LinkFail");
        }

        public void BluetoothNoEnable() {
            calls.add("BluetoothNoEnable");
        }

        public void NofindBluetooth() {
            calls.add("NofindBluetooth");
        }

        public void BluetoothNameSizeNotTheSame() {
            calls.add("BluetoothNameSizeNotTheSame");
        }

        public void Card_numSizeNotTheSame() {
            calls.add("Card_numSizeNotTheSame");
        }
    }

    @Before
    public void setUp() {
        adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    private void start(boolean scanner, String name, String card) {
        calls.clear();
        if (scanner) {
            BLEOpenDoorL door = new BLEOpenDoorL(context);
            door.setBluetooth_name(name);
            door.setCard_num(card);
            door.setBleListener(new Calls());
            door.onStart();
        } else {
            BLEOpenDoor door = new BLEOpenDoor(context);
            door.setBluetooth_name(name);
            door.setCard_num(card);
            door.setBleListener(new Calls());
            door.onStart();
        }
    }

    private boolean scanning(boolean scanner) {
        return !(scanner ? shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()
                : shadowOf(adapter).getLeScanCallbacks()).isEmpty();
    }

    /** A device of that name answers the scan; it has a gatt once the opener connects to it. */
    private BluetoothDevice answer(boolean scanner, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:" + (10 + devices++));
        shadowOf(device).setName(name);
        if (scanner) {
            shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next()
                    .onScanResult(1, new ScanResult(device, null, -40, 0));
        } else {
            shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -40, new byte[0]);
        }
        return device;
    }

    /** The device connects, offers service ffe1 with characteristic ffe3 and answers writes with writeResult. */
    private BluetoothGatt connect(BluetoothDevice device, int writeResult) {
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(
                UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("0000ffe3-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).setWriteCharacteristicResult(writeResult);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        return gatt;
    }

    private static byte[] frame(String name, String card) {
        String data = "51" + name + card;
        int sum = 0;
        for (int i = 0; i < 16; i += 2) {
            sum ^= Integer.parseInt(data.substring(i, i + 2), 16);
        }
        StringBuilder out = new StringBuilder("\u0002");
        for (int i = 0; i < 18; i += 2) {
            out.append(String.format("%02X", (i < 16 ? Integer.parseInt(data.substring(i, i + 2), 16) : sum) ^ 0xAA));
        }
        return out.append('\u0003').toString().getBytes(StandardCharsets.US_ASCII);
    }

    @Test
    public void writesTheFrameToTheDeviceOfThatNameThenFinishes() {
        String[][] checksumC2And0And05 = {{"333333", "A0000000"}, {"123456", "21000000"}, {"ABCDEF", "D8000005"}};
        assertArrayEquals("\u0002FBB89EFC8BAAAAAAAA\u0003".getBytes(StandardCharsets.US_ASCII), frame("123456", "21000000"));
        for (boolean scanner : BOTH) {
            for (String[] pair : checksumC2And0And05) {
                start(scanner, pair[0], pair[1]);
                assertTrue(shadowOf(answer(scanner, "444444")).getBluetoothGatts().isEmpty());
                BluetoothGatt gatt = connect(answer(scanner, pair[0]), BluetoothGatt.GATT_SUCCESS);
                assertArrayEquals(frame(pair[0], pair[1]), shadowOf(gatt).getLatestWrittenBytes());
                assertFalse(scanning(scanner));
                Support.until(() -> shadowOf(gatt).isClosed());
                assertEquals(List.of("Onfinish"), calls);
            }
        }
    }

    @Test
    public void checksTheNameLengthThenTheCardLengthBeforeScanning() {
        String[][] cases = {{"33333", "A0000000", "BluetoothNameSizeNotTheSame"},
                {"3333333", "A000", "BluetoothNameSizeNotTheSame"}, {"333333", "A00000000", "Card_numSizeNotTheSame"}};
        for (boolean scanner : BOTH) {
            for (String[] c : cases) {
                start(scanner, c[0], c[1]);
                assertEquals(List.of(c[2]), calls);
                assertFalse(scanning(scanner));
            }
        }
    }

    @Test
    public void noSuchDeviceInTimeIsNofindAndARefusedWriteIsLinkFail() {
        for (boolean scanner : BOTH) {
            start(scanner, "333333", "A0000000");
            answer(scanner, "444444");
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5999));
            assertEquals(Collections.emptyList(), calls);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
            assertEquals(List.of("NofindBluetooth"), calls);
            assertFalse(scanning(scanner));

            start(scanner, "333333", "A0000000");
            connect(answer(scanner, "333333"), BluetoothGatt.GATT_FAILURE);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(6000));
            assertEquals(List.of("LinkFail"), calls);
        }
    }

    @Test
    public void eachReconnectAfterADroppedLinkClosesTheDroppedClient() {
        for (boolean scanner : BOTH) {
            start(scanner, "333333", "A0000000");
            List<BluetoothGatt> gatts = shadowOf(answer(scanner, "333333")).getBluetoothGatts();
            for (int drop = 0; drop < 3; drop++) {
                BluetoothGatt gatt = gatts.get(drop);
                shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 8, BluetoothProfile.STATE_DISCONNECTED);
                assertEquals(drop + 2, gatts.size());
                assertTrue(shadowOf(gatt).isClosed());
                assertFalse(shadowOf(gatts.get(drop + 1)).isClosed());
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(6000));
            assertEquals(List.of("LinkFail"), calls);
        }
    }
}
