package com.example.door;

public interface BLEListenerL {
	/**打开门成功**/
	 void Onfinish();
	 
	 /**链接失败**/
	 void LinkFail();
	 
	 /**没有开启蓝牙**/
	 void BluetoothNoEnable();

	 /**未找到设备**/
	 void NofindBluetooth();
	 
	 /**蓝牙名称尺寸不一样**/
	 void BluetoothNameSizeNotTheSame();
	 
	 /**卡片号尺寸不一样长**/
	 void Card_numSizeNotTheSame();
}
