/*
 * Lets the user pick a gate and open it over Bluetooth through the BLEOpenDoor helper. onCreate
 * reads the stored gate name and shows it, or shows a placeholder when none is stored. The row
 * opens BigDoorActivity to choose a gate. Once a gate is named, the confirm button configures a
 * new BLEOpenDoor, starts it and attaches a BLEListener whose callbacks report some outcomes as
 * toasts. The activity itself is the click listener and dispatches every click by view id.
 */
package com.brideto.door.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.door.BLEListener;
import com.example.door.BLEOpenDoor;
import com.brideto.door.R;
import com.brideto.door.utils.PrefUtils;

/**
 * 描述： 停车卡受控页面
 */

public class DoorCurfewActivity extends Activity implements View.OnClickListener {

    private ImageButton ib_return;
    private RelativeLayout rl_open_door;
    private TextView tv_opendoor_name;
    private Button bt_opendoor;
    private String bigdoorname;
    private String parkName;
    private BLEOpenDoor bleopendoor;
    private final static String MSG_01="LOG_01";
    private final static String MSG_02="LOG_02";
    private final static String MSG_03="LOG_03";
    private final static String MSG_04="LOG_04";
    private final static String MSG_05="LOG_05";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opendoor);
        bleopendoor = new BLEOpenDoor(this);
        bigdoorname=PrefUtils.getString(this,"bigdoorname",null);

        initView();
        initData();
    }

    private void initData() {
        // The name is read only in onCreate, so the label shows the value stored when the screen
        // was created. The placeholder "请选择" also serves as the marker that onClick checks before
        // opening.
        if (bigdoorname==null) {
            tv_opendoor_name.setText("请选择");
        }else {
            tv_opendoor_name.setText(bigdoorname);
        }
        rl_open_door.setOnClickListener(this);
        ib_return.setOnClickListener(this);
        bt_opendoor.setOnClickListener(this);
    }

    private void initView() {
        bt_opendoor = (Button) findViewById(R.id.bt_opendoor);
        rl_open_door = (RelativeLayout) findViewById(R.id.rl_open_door);
        ib_return= (ImageButton) findViewById(R.id.ib_return);
        tv_opendoor_name = (TextView) findViewById(R.id.tv_opendoor_name);
    }

    @Override
    public void onClick(View v) {
        // Each view registered in initData has its own case; any other id falls through to default
        // and is ignored.
        switch (v.getId()) {
            case R.id.ib_return:
                finish();
                break;
            // Passes the "opendoor" extra, with key and value both "opendoor", so BigDoorActivity
            // can tell where it was opened from.
            case R.id.rl_open_door://选择大门
                Intent intent=new Intent(DoorCurfewActivity.this,BigDoorActivity.class);
                intent.putExtra("opendoor","opendoor");
                startActivity(intent);
                break;
            case R.id.bt_opendoor://确认开门
                // Opening goes ahead only when the label no longer shows the placeholder set in
                // initData.
                if (tv_opendoor_name.getText().toString().equals("请选择")) {
                    Toast.makeText(this, "请选择大门", Toast.LENGTH_SHORT).show();
                }else {
                    // Each confirmation builds a fresh helper, replacing the one made in onCreate.
                    // The name, card number and stop time are set before onStart begins the scan
                    // and connection.
                    bleopendoor =new BLEOpenDoor(this);
                    bleopendoor.setBluetooth_name("666666");
                    bleopendoor.setCard_num("A0000000");
                    bleopendoor.setStopTime(10000);
                    bleopendoor.onStart();//启动蓝牙搜索及联机功能
                    // Four of the six callbacks show a toast. According to their comments, the
                    // last two fire when the card number or the Bluetooth name written is not
                    // eight bytes long.
                    bleopendoor.setBleListener(new BLEListener() {
                        public void Onfinish() {//开门成功后回调
                        }

                        public void NofindBluetooth() {//搜索不到蓝牙回调
                            Toast.makeText(DoorCurfewActivity.this, "没有发现蓝牙", Toast.LENGTH_SHORT).show();
                        }

                        public void LinkFail() {//联机失败回调
                        }

                        public void BluetoothNoEnable() {//蓝牙启动失败回调
                            Toast.makeText(DoorCurfewActivity.this, "蓝牙启动失败，请检查是否禁用", Toast.LENGTH_SHORT).show();
                        }

                        public void Card_numSizeNotTheSame() {//写入card_num的byte长度不等于8回调
                            Toast.makeText(DoorCurfewActivity.this, "卡号长度不是8位数", Toast.LENGTH_SHORT).show();

                        }

                        public void BluetoothNameSizeNotTheSame() {//写入蓝牙名称的byte长度不等于8回调
                            Toast.makeText(DoorCurfewActivity.this, "蓝牙名长度不是8位", Toast.LENGTH_SHORT).show();

                        }
                    });
                }
                break;

            default:
                break;
        }

    }
}
