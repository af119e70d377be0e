/*
 * Builds a 20-byte frame from a six-character device name and an eight-character card number,
 * finds the BLE device with that name, connects to it and writes the frame to one characteristic.
 * The device comes from devices seen in earlier scans or from a new scan. onStart resets per-run
 * state, encodes the frame, starts scanning or connecting, and posts a timeout runnable. The scan
 * callback connects, the GATT callback discovers services and writes, and a successful write
 * reports Onfinish and cancels the timeout. writeCount, flag, foundCount, exist and linkNum are
 * shared by these callbacks and the timeout to pick which listener outcome is reported.
 */
package com.example.door;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BLEOpenDoorL {

	private BluetoothAdapter adapter;
	private BluetoothLeScanner scanner;
	private Context context;
	private String bluetooth_name = null;
	private String card_num = null;
	/**
	 * Set when the run reaches its closing step after a write; the timeout reports LinkFail only
	 * while it is false.
	 */
	private boolean flag = false;
	private String txt1 = "51444444ABC00000";
	private String txt2 = "AAAAAAAAAAAAAAAAAA";
	/**
	 * Frame written to the device: 0x02, then 18 ASCII hex characters, then 0x03; filled by
	 * dealData.
	 */
	private byte[] sended = new byte[20];
	private final UUID SERVICE_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
	private final UUID CHARACTERISTIC_UUID = UUID.fromString("0000ffe3-0000-1000-8000-00805f9b34fb");
	private BluetoothDevice foundDevice = null;
	private BluetoothGatt maingatt;
	/**
	 * Counts writes started in this run; a value of 1 or more blocks further writes and makes any
	 * later connection change close the link.
	 */
	private int writeCount = 0;
	private long startTime;
	private long endTime;
	public static final String ACTION = "com.pingzhi.service.OpenDoorService";
	private BLEListenerL bleListener;
	/**
	 * Milliseconds before the timeout runnable fires, counted from when scanning or connecting
	 * starts.
	 */
	public int stopTime = 6000;
	private int foundCount = 0;
	/**
	 * Reconnect attempts after an early disconnect; the eleventh disconnect reports LinkFail
	 * instead of retrying.
	 */
	private int linkNum = 0;
	/**
	 * Named devices seen by any scan; resetting does not clear it, so later runs can connect
	 * without scanning.
	 */
	private ArrayList<BluetoothDevice> list = new ArrayList<BluetoothDevice>();
	/**
	 * True when the target came from list rather than a new scan; the timeout then skips stopping
	 * the scanner.
	 */
	private boolean exist = false;
	private Runnable runnable;
	private Handler handler;
	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
			System.out.println(">>>>>>>>>>>>onConnectionStateChange" + newState + ":" + status);
			// Kept so the timeout runnable can close whichever connection is current.
			maingatt = gatt;
			if (writeCount < 1) {
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					System.out.println(">>>>>>>>>服务搜索");
					gatt.discoverServices();
				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					// Disconnect before any write: the first ten disconnects each reconnect, and
					// the eleventh takes the else branch.
					linkNum++;
					if (linkNum <= 10) {
						gatt.close();
						new Thread(new Runnable() {

							@Override
							public void run() {
								System.out.println(">>>>>>>重新连接");
								foundDevice.connectGatt(context, false, gattCallback);
							}
						}).run();
					} else {
						gatt.close();
						linkNum = 0;
						if (bleListener != null) {
							bleListener.LinkFail();
						}
						handler.removeCallbacks(runnable);
					}
				}
			} else {
				// Once a write has started, any state change closes the connection after 200 ms
				// and sets flag, so a later timeout reports nothing.
				TimerTask task = new TimerTask() {

					@Override
					public void run() {
						flag = true;
						gatt.close();
					}
				};
				new Timer().schedule(task, 200);
			}
		}

		@Override
		public void onCharacteristicWrite(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
				int status) {
			System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>><><><><><" + status);
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// writeCount is 1 after the single write, so this runs once per run: after 200 ms
				// it reports Onfinish, cancels the pending timeout and resets the retry counter.
				if (writeCount < 2) {
					TimerTask task = new TimerTask() {

						@Override
						public void run() {
							flag = true;
							if (bleListener != null) {
								bleListener.Onfinish();
							}
							handler.removeCallbacks(runnable);
							gatt.close();
							linkNum = 0;
						}
					};
					new Timer().schedule(task, 200);
				}
			} else {
				// After a failed write the counter is cleared, so the next onServicesDiscovered
				// writes the frame again.
				writeCount = 0;
				gatt.discoverServices();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			System.out.println(">>>>>>>>>找到服务" + gatt.getDevice().getName() + ">>>>" + status);
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (writeCount < 1) {
					try {
						BluetoothGattService service = gatt.getService(SERVICE_UUID);
						// If the service is absent, getService returns null and the exception is
						// caught below, so nothing is written and the timeout later reports
						// LinkFail.
						BluetoothGattCharacteristic characteristic = service.getCharacteristic(CHARACTERISTIC_UUID);
						gatt.setCharacteristicNotification(characteristic, true);
						characteristic.setValue(sended);
						gatt.writeCharacteristic(characteristic);
						endTime = System.currentTimeMillis();
						Log.i("tag", "time:" + (endTime - startTime));
						// Incremented only after writeCharacteristic is called, which stops later
						// discoveries from writing again.
						writeCount += 1;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				if (writeCount < 1) {
					gatt.discoverServices();
				}
			}

		}
	};

	private ScanCallback callback = new ScanCallback() {

		@Override
		public void onBatchScanResults(List<ScanResult> results) {
		}

		@Override
		public void onScanFailed(int errorCode) {
			scanner.stopScan(callback);
			if (bleListener != null) {
				bleListener.NofindBluetooth();
			}
		}

		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			try {
				if (result.getDevice().getName() != null) {
					// Only devices that report a name are cached, without duplicates.
					if (!list.contains(result.getDevice()))
						list.add(result.getDevice());
					System.out.println(">>>>>>>" + result.getDevice().getName() + bluetooth_name);
					if (result.getDevice().getName().equals(bluetooth_name)) {
						scanner.stopScan(callback);
						// foundCount lets only the first matching result connect, even if more
						// results arrive before the scan stops.
						if (foundCount == 0) {
							foundCount += 1;
							foundDevice = result.getDevice();
							new Thread(new Runnable() {

								@Override
								public void run() {
									foundDevice.connectGatt(context, false, gattCallback);
								}
							}).run();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public BLEOpenDoorL(Context context) {
		super();
		this.context = context;
		// Timeout handler: closes any connection, then reports NofindBluetooth if the scan never
		// matched the name, or LinkFail if a device was found but the run did not finish.
		runnable = new Runnable() {

			@Override
			public void run() {
				if (exist)// 如果蓝牙存在
				{
					linkNum = 0;
					if (maingatt != null)
						maingatt.close();
					if (!flag) {
						if (bleListener != null) {
							bleListener.LinkFail();
						}
					}

				} else {
					scanner.stopScan(callback);
					linkNum = 0;
					if (maingatt != null)
						maingatt.close();
					if (foundCount == 0) {
						if (bleListener != null) {
							bleListener.NofindBluetooth();
						}

					} else {
						if (!flag) {
							if (bleListener != null) {
								bleListener.LinkFail();
							}
						}
					}
				}
			}
		};
		// The no-argument Handler is bound to the Looper of the thread that constructs this
		// object.
		handler = new Handler();
	}

	/**
	 * 设置设备的名称 必填
	 * 
	 * @param bluetooth_name
	 */
	public void setBluetooth_name(String bluetooth_name) {
		this.bluetooth_name = bluetooth_name;
	}

	/**
	 * 设置卡片号码 必填
	 * 
	 * @param card_num
	 */
	public void setCard_num(String card_num) {
		this.card_num = card_num;
	}

	public void setBleListener(BLEListenerL bleListener) {
		this.bleListener = bleListener;
	}

	public void setStopTime(int stopTime) {
		this.stopTime = stopTime;
	}

	/**
	 * 开启开门
	 */
	public void onStart() {
		startTime = System.currentTimeMillis();
		// Both setters must be called first; a name that is not six characters or a card number
		// that is not eight is reported, and nothing is sent.
		if (bluetooth_name.length() != 6) {
			if (bleListener != null) {
				bleListener.BluetoothNameSizeNotTheSame();
			}

		} else if (card_num.length() != 8) {

			if (bleListener != null) {
				bleListener.Card_numSizeNotTheSame();
			}
		} else {
			// Per-run counters are cleared before encoding so callbacks from this run start fresh.
			resetting();
			try {
				// Gives 16 hex characters, or 8 bytes; any non-hex character makes parseInt in
				// dealData throw, which is caught here before Bluetooth is touched.
				txt1 = "51" + bluetooth_name + card_num;
				dealData();
				initBluetooth();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 初始化参数
	 */
	private void resetting() {
		foundCount = 0;
		writeCount = 0;
		flag = false;
		exist = false;
	}

	/**
	 * 创建蓝牙信息
	 */
	private void initBluetooth() {
		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(context, "您的手机不支持蓝牙", Toast.LENGTH_SHORT).show();
		}

		BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		adapter = bluetoothManager.getAdapter();
		scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
		if ((adapter == null) || (!adapter.isEnabled())) {
			// A disabled adapter is switched on and scanning waits 1500 ms for it; the timeout is
			// still posted stopTime from now.
			if (adapter != null && adapter.enable()) {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (scanner == null) {
							scanner = adapter.getBluetoothLeScanner();
						}
						scanner.startScan(callback);
					}
				}, 1500);
				handler.postDelayed(runnable, stopTime);
			} else {
				if (bleListener != null) {
					bleListener.BluetoothNoEnable();
				}
			}
		} else {
			// A cached device with the target name is connected directly; otherwise a fresh scan
			// starts.
			for (int i = 0; i < list.size(); i++)// 在已经存在的蓝牙中查找
			{
				if (list.get(i).getName().equals(bluetooth_name)) {
					foundDevice = list.get(i);
					foundDevice.connectGatt(context, false, gattCallback);
					exist = true;
					break;
				}
			}
			if (!exist) {
				System.out.println(">>>>>>>开始搜索设备");
				scanner.startScan(callback);
			}
			handler.postDelayed(runnable, stopTime);
		}
	}

	private void dealData() {
		sended[0] = (byte) 0x02;
		int checksum = 0;
		// XOR of the 8 bytes: name 123456 with card 00000000 gives bytes 51 12 34 56 00 00 00 00
		// and a checksum of 0x21.
		for (int i = 0; i < 8; i++) {
			checksum ^= Integer.parseInt(txt1.substring(i * 2, i * 2 + 2), 16);
		}
		// The checksum is always appended as two hex digits, so 0 becomes 00 and 0x5 becomes 05,
		// making txt1 18 characters.
		if (checksum == 0) {
			txt1 = txt1 + Integer.toHexString(checksum) + Integer.toHexString(checksum);
		} else {
			if (Integer.toHexString(checksum).length() < 2) {
				txt1 = txt1 + "0" + Integer.toHexString(checksum);
			} else {
				txt1 = txt1 + Integer.toHexString(checksum);
			}
		}
		// Each of the 9 bytes is XORed with the matching byte of txt2 and stored as two uppercase
		// ASCII hex characters in sended[1..18].
		for (int i = 0; i < 9; i++) {
			int a = Integer.parseInt(txt1.substring(i * 2, i * 2 + 2), 16);
			int b = Integer.parseInt(txt2.substring(i * 2, i * 2 + 2), 16);
			String hex = Integer.toHexString(a ^ b).toUpperCase(Locale.US);
			if (hex.length() == 1)
				hex = 0 + hex;
			sended[1 + i * 2] = (byte) hex.charAt(0);
			sended[1 + i * 2 + 1] = (byte) hex.charAt(1);
		}
		// End marker; 1 + 18 + 1 fills all 20 bytes.
		sended[19] = (byte) 0x03;
	}
}
