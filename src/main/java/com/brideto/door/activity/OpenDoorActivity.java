/*
 * Shows the park name saved in preferences and offers three actions: return, open ParkCarActivity,
 * or open a door over Bluetooth. The door button configures a new BLEOpenDoor with a fixed
 * Bluetooth name, card number and stop time, starts it, then registers a listener that shows
 * toasts for the reported errors. The Onfinish and LinkFail callbacks have empty bodies, so those
 * outcomes show nothing.
 */
package com.brideto.door.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.door.BLEListener;
import com.example.door.BLEOpenDoor;
import com.brideto.door.R;
import com.brideto.door.utils.PrefUtils;

public class OpenDoorActivity extends Activity implements OnClickListener{
	
	private Button bt_opendoor;
	private ImageButton  ib_return;
	private RelativeLayout rl_open_door;
	/**
	 * Built in onCreate, then replaced by a new instance on every door-button tap.
	 */
	private BLEOpenDoor bleopendoor;
	private TextView tv_opendoor_name;
	private String parkName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opendoor);
		bleopendoor = new BLEOpenDoor(this);
		parkName = PrefUtils.getString(this, "parkName", null);
		initView();
		initData();
	}

	private void initData() {
		rl_open_door.setOnClickListener(this);
		tv_opendoor_name.setText(parkName);
		ib_return.setOnClickListener(this);
		bt_opendoor.setOnClickListener(this);
	}

	private void initView() {
		bt_opendoor = (Button) findViewById(R.id.bt_opendoor);
		rl_open_door = (RelativeLayout) findViewById(R.id.rl_open_door);
		ib_return = (ImageButton) findViewById(R.id.ib_return);
		tv_opendoor_name = (TextView) findViewById(R.id.tv_opendoor_name);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_return:
			finish();
			break;
		case R.id.rl_open_door:
			Intent intent = new Intent(OpenDoorActivity.this, ParkCarActivity.class);
			// Marks the ParkCarActivity launch with the extra key and value "opendoor".
			intent.putExtra("opendoor", "opendoor");
			startActivity(intent);
			break;
		case R.id.bt_opendoor:
			// The door button replaces the instance from onCreate, so each tap configures a new
			// instance from scratch.
			bleopendoor = new BLEOpenDoor(this);
			//设置蓝牙名
			bleopendoor.setBluetooth_name("333333");
			//设置卡号
			bleopendoor.setCard_num("A0000000");
			//设置蓝牙连接时间
			bleopendoor.setStopTime(10 * 1000);
			//开启蓝牙
			bleopendoor.onStart();
			//回调
			bleopendoor.setBleListener(new BLEListener() {
				//结束
				@Override
				public void Onfinish() {
					
				}
				//没有蓝牙
				@Override
				public void NofindBluetooth() {
					Toast.makeText(OpenDoorActivity.this, "没有发现蓝牙", Toast.LENGTH_SHORT).show();
				}
				//卡号长度不是8位
				@Override
				public void Card_numSizeNotTheSame() {
					Toast.makeText(OpenDoorActivity.this, "卡号长度不是8位数", Toast.LENGTH_SHORT).show();
				}
				
				//蓝牙名长度不是8位
				@Override
				public void BluetoothNameSizeNotTheSame() {
					Toast.makeText(OpenDoorActivity.this, "蓝牙名长度不是8位", Toast.LENGTH_SHORT).show();
				}
				//没有开启蓝牙
				@Override
				public void BluetoothNoEnable() {
					Toast.makeText(OpenDoorActivity.this, "蓝牙启动失败，请检查是否禁用", Toast.LENGTH_SHORT).show();
				}
				//连接失败
				@Override
				public void LinkFail() {
					
				}
			});
			break;
		default:
			break;
		}
	}

}
