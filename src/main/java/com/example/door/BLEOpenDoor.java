/*
 * Builds a 20-byte frame from a six-character device name and an eight-character card number, then
 * writes it to a BLE peripheral advertising that name and reports the outcome through BLEListener.
 * onStart checks lengths, clears per-run state, fills sended in dealData, and calls initBluetooth,
 * which either connects to a device already seen or starts an LE scan whose callback connects on
 * the first name match. The GATT callback discovers services, writes the frame once, and reports
 * Onfinish 200 ms after a successful write. A Handler-posted timeout, delayed by stopTime, reports
 * NofindBluetooth or LinkFail when no success has been recorded.
 */
package com.example.door;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * BLE 开门
 */
public class BLEOpenDoor {
	public static final String ACTION = "com.pingzhi.service.OpenDoorService";

	private Context context;
	
	  /**蓝牙名称**/
     private String bluetooth_name = null;
	
	/**卡片号**/
	private String card_num = null;
	/**
	 * Optional; every callback site checks it for null first.
	 */
	private BLEListener bleListener;
	
	/**
	 * Set to true once a write has succeeded or the link changed state after the write; the
	 * timeout reads it to avoid reporting LinkFail after success.
	 */
	private boolean flag = false;
	
	/**数据**/
	private String txt1 = "51444444ABC00000";
	private String txt2 = "AAAAAAAAAAAAAAAAAA";
	/**
	 * Layout: byte 0 is 0x02, bytes 1 to 18 are 18 ASCII hex characters, byte 19 is 0x03.
	 */
	private byte[] sended = new byte[20];
	
	/**SERVICE_UUID**/
	private final UUID SERVICE_UUID = UUID
			.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
	/**CHARACTERISTIC_UUID**/
    private final UUID CHARACTERISTIC_UUID = UUID
			.fromString("0000ffe3-0000-1000-8000-00805f9b34fb");
    
	/**延迟**/
	private Runnable runnable;
	
	/**本地蓝牙**/
	private BluetoothAdapter adapter;
	private Handler handler;
	
	/**扫描的蓝牙设备**/
	private BluetoothDevice foundDevice = null;
	
	private BluetoothGatt maingatt;
	
    /**
     * Counts writes issued in the current run; once it is nonzero, connection changes no longer
     * trigger discovery or reconnects.
     */
    private int writeCount = 0;
    
    /**蓝牙扫码停止时间**/
    public int stopTime = 6000;
    
    /**是否扫描到**/
    private int foundCount = 0;
    
    /**计数**/
    private int linkNum = 0;
    
    
    /**
     * Used only to print the time from onStart to the write.
     */
    private long startTime;
    private long endTime;
    
    /**
     * Holds every named device seen by any scan and is never cleared, so a later onStart can
     * connect without scanning.
     */
    private ArrayList<BluetoothDevice> list = new ArrayList<BluetoothDevice>();
    
	public void setBluetooth_name(String bluetooth_name) {
		this.bluetooth_name = bluetooth_name;
	}

	public void setCard_num(String card_num) {
		this.card_num = card_num;
	}

	public void setBleListener(BLEListener bleListener) {
		this.bleListener = bleListener;
	}
	
	/**
	 * Milliseconds passed to Handler.postDelayed for the timeout.
	 */
	public void setStopTime(int stopTime) {
		this.stopTime = stopTime;
	}
	
    /**
     * True when the device was taken from list, so the timeout skips stopLeScan and never reports
     * NofindBluetooth.
     */
    private boolean exist = false;
    
    public BLEOpenDoor(Context c){
    	context = c;
    	// Timeout: resets linkNum so the next run counts reconnects from zero, closes any GATT,
    	// then reports NofindBluetooth if a scan never matched, else LinkFail unless flag is set.
    	runnable = new Runnable() {
			public void run() {
				if(exist){
					linkNum = 0;
					if (maingatt != null) {
						maingatt.close();
					}
					if(!flag){
						if(bleListener != null){
							  bleListener.LinkFail();
						}
					}
				}else {
					adapter.stopLeScan(callback);
					linkNum = 0;
					if (maingatt != null) {
						maingatt.close();
					}
					if(foundCount == 0){
						if(bleListener != null){
							bleListener.NofindBluetooth();
						}
					}else {
						if(!flag){
							if(bleListener != null){
								bleListener.LinkFail();
							}
						}
					}
				}
				
			}
		};
		// The no-argument Handler binds to the constructing thread's Looper, so that thread must
		// have one.
		handler = new Handler();
    }
    
    /**
	 * 蓝牙链接回调函数
	 */
	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		
	    @Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
	    	System.out.println(">>>>>>>>>>>>onConnectionStateChange"+newState+":"+status);
	    	
	    	// Kept so the timeout can close the last connection.
	    	maingatt = gatt;
	    	
	    	 // Before the write, a connect leads to discovery and a disconnect to a retry; after
	    	 // it, any state change closes the GATT after 200 ms.
	    	 if(writeCount < 1){
    	    	if(newState == BluetoothProfile.STATE_CONNECTED){
    	    		System.out.println(">>>>>>>>>服务搜索");
    	    		gatt.discoverServices();
    	    	}else if(newState == BluetoothProfile.STATE_DISCONNECTED){
    	    		linkNum ++;
    	    		// The eleventh disconnect gives up, reports LinkFail and cancels the timeout
    	    		// so failure is not reported twice.
    	    		if(linkNum <= 10){
    	    			gatt.close();
        	    		// Because run() is called directly, the reconnect executes synchronously
        	    		// on the callback thread.
        	    		new Thread(new Runnable() {
								public void run() {
									System.out.println(">>>>>>>重新连接");
									foundDevice.connectGatt(context, false,
											 gattCallback);
								}
						}).run();
    	    		}else {
    	    			gatt.close();
    	    			linkNum = 0;
    					if(bleListener != null){
    						bleListener.LinkFail();
    					}
    					handler.removeCallbacks(runnable);
    				}
    	    	}
	    	}else {
	    		TimerTask task = new TimerTask() {
					public void run() {
						flag = true;
						gatt.close();
					}
				};
				new Timer().schedule(task, 200);
			}
	    }

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>><><><><><"+status);
			// onServicesDiscovered increments writeCount at most once per run, so this check
			// passes for that write.
			if(status == BluetoothGatt.GATT_SUCCESS){
				if(writeCount < 2){
					TimerTask task = new TimerTask() {
						public void run() {
							flag = true;
							if(bleListener != null){
								bleListener.Onfinish();
							}
							handler.removeCallbacks(runnable);
							gatt.close();
							linkNum = 0;
						}
					};
					new Timer().schedule(task, 200);
				}
			}else {
				// Clearing writeCount lets the repeated discovery issue the write again.
				writeCount = 0;
				gatt.discoverServices();
			}
		}
	    
	    @Override
		public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
	    	System.out.println(">>>>>>>>>找到服务"+gatt.getDevice().getName()+">>>>"+status);
	    	/**获取服务**/
	    	if (status == BluetoothGatt.GATT_SUCCESS) {
	    		// Ensures one write per run even if discovery completes more than once.
	    		if (writeCount < 1) {
		    		try {
		                // A missing service or characteristic throws here; the exception is
		                // printed, nothing is written, and the pending timeout later reports
		                // LinkFail.
		                BluetoothGattService service = gatt.getService(SERVICE_UUID);
		                BluetoothGattCharacteristic characteristic = service.getCharacteristic(CHARACTERISTIC_UUID);
		                gatt.setCharacteristicNotification(characteristic, true);
		                characteristic.setValue(sended);
		                gatt.writeCharacteristic(characteristic);
		                
		                endTime = System.currentTimeMillis();
		                System.out.println(">>>>>>>>>>>>>>>>>>>>>"+(endTime - startTime));
		                
		                writeCount++;
		                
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
    
    public void onStart(){
    	
    	startTime = System.currentTimeMillis();
		
        // Both values must be set first; a null throws here. Lengths 6 and 8 give "51" plus 14
        // characters, the 16 hex digits dealData parses.
        if(bluetooth_name.length() != 6){
        	if(bleListener != null){
		   		  bleListener.BluetoothNameSizeNotTheSame();
        	}
        }else if(card_num.length() != 8){
        	if(bleListener != null){
		   		  bleListener.Card_numSizeNotTheSame();
        	}
        }else {
        	resetting();
			try {
				/**处理数据**/
				txt1 = "51"+bluetooth_name+card_num;
				dealData();
				/**初始化蓝牙设置**/
				initBluetooth();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
    
    /**
	 * 置位
	 */
	private void resetting() {
		// linkNum, list and foundDevice are left untouched.
		foundCount = 0;
		writeCount = 0;
		flag = false;
		exist = false;
	}
    
    /**
	 * 蓝牙设置
	 */
	@SuppressLint("NewApi")
	private void initBluetooth() {
		// Missing LE support only shows a message; setup continues.
		if (!context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(context, "您的手机不支持蓝牙4.0", Toast.LENGTH_SHORT).show();
		}
		BluetoothManager manager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		adapter = manager.getAdapter();
		if (adapter == null || !adapter.isEnabled()) {
			// After enabling, the scan starts 1500 ms later and list is not consulted; with the
			// default stopTime of 6000 the scan runs about 4500 ms.
			boolean isSuccess = adapter != null && adapter.enable();
			if (isSuccess) {
				new Handler().postDelayed(new Runnable() {
					@SuppressWarnings("deprecation")
					public void run() {
						adapter.startLeScan(callback);
					}
				}, 1500);
				handler.postDelayed(runnable, stopTime);
			}else {
				if(bleListener != null){
					bleListener.BluetoothNoEnable();
				}
			}
		}else{
			for (int i = 0; i < list.size(); i++) {
				if(list.get(i).getName().equals(bluetooth_name)){
					exist = true;
					foundDevice = list.get(i);
					foundDevice.connectGatt(context, false,gattCallback);
					break;
				}
			}
		    if(!exist){
			     System.out.println(">>>>>>>开始搜索设备");
			     adapter.startLeScan(callback);
		    }
			handler.postDelayed(runnable, stopTime);
		}
	}
    
    /**
     * 蓝牙回调
     */
    private BluetoothAdapter.LeScanCallback callback = new BluetoothAdapter.LeScanCallback() {
    	public void onLeScan(final BluetoothDevice device, int rssi,byte[] scanRecord) {
    	try {
			// Unnamed devices are ignored; named ones are recorded for reuse.
			if (device.getName() != null) {
				if(!list.contains(device)){
					list.add(device);
				}
				System.out.println(">>>>>>>"+device.getName()+bluetooth_name);
				if(device.getName().equals(bluetooth_name)){
					// Stopping on the first match plus the foundCount guard gives one connect even
					// if further reports for the name arrive.
					adapter.stopLeScan(callback);
					if(foundCount == 0){
						/**链接**/
						foundCount++;
						foundDevice = device;
						new Thread(new Runnable() {
							public void run() {
								device.connectGatt(context, false,
										gattCallback);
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
    
    /**
	 * 处理数据
	 */
	private void dealData() {
		/**服务数据赋值**/
		sended[0] = (byte) 0x02;
		/**异或运算**/
		int a = 0;
		// XOR of the eight bytes, e.g. 0x51^0x00^0x00^0x01^0x00^0x00^0x00^0x02 = 0x52, giving
		// "510000010000000252".
		for (int i = 0; i < 8; i++) {
			int temp = Integer.parseInt(txt1.substring(i * 2, i * 2 + 2), 16);
			a = a ^ temp;
		}
		// Every branch appends exactly two characters, so txt1 becomes 18 characters;
		// toHexString(0) is "0", hence "00".
		if (a == 0) {
			txt1 += Integer.toHexString(a)+ Integer.toHexString(a);
		} else if (Integer.toHexString(a).length() < 2) {
			txt1 += "0" + Integer.toHexString(a);
		} else {
			txt1 += Integer.toHexString(a);
		}
		// Each of the nine bytes is XORed with the matching byte of txt2 and stored as two
		// uppercase ASCII characters in sended[1..18].
		for (int i = 0; i < 9; i++) {
			String temp1 = Integer.toHexString(Integer.parseInt(txt1
					.substring(i * 2, i * 2 + 2), 16)
					^ Integer.parseInt(txt2.substring(i * 2, i * 2 + 2), 16)).toUpperCase(Locale.US);
			if (temp1.length() == 1) {
				// Pads a single digit, e.g. 0x0B becomes "0B", stored as the bytes of '0' and 'B'.
				temp1 = 0 + temp1;
			}
				sended[i * 2 + 1] = (byte) temp1.charAt(0);
				sended[i * 2 + 2] = (byte) temp1.charAt(1);
		}
		sended[19] = (byte) 0x03;
	}

}
