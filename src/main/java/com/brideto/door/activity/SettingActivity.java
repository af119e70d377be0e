/*
 * Settings screen whose logout button writes null to the stored phone number and user name. It
 * then starts LoginActivity as the root of a fresh task, so Back cannot return to pages opened
 * before logout.
 */
package com.brideto.door.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.brideto.door.R;
import com.brideto.door.utils.PrefUtils;

/**
 * 设置页面：退出登录
 */
public class SettingActivity extends Activity implements View.OnClickListener {

    private ImageButton ib_return;
    private Button bt_logout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ib_return = (ImageButton) findViewById(R.id.ib_return);
        bt_logout = (Button) findViewById(R.id.bt_logout);
        ib_return.setOnClickListener(this);
        bt_logout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_return:
                finish();
                break;
            case R.id.bt_logout:
                // Both keys are written before LoginActivity starts, so any read after this point
                // sees null.
                PrefUtils.putString(this, "Usertel", null);
                PrefUtils.putString(this, "Username", null);
                Intent intent = new Intent(this, LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK removes the task's existing activities before
                // LoginActivity starts; finish below also closes this one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }
}
