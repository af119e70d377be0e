/*
 * Acts as a parking menu: each of six rows starts another screen with a plain intent carrying no
 * extras, and the return button finishes this one.
 */
package com.brideto.door.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.brideto.door.R;

public class StopCarActivity extends Activity {
    private RelativeLayout rl_tingche, rl_reserve, rl_pay, rl_open, rl_keep,rl_keep_record;
    private ImageButton ib_return;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stopcar);
        initView();
        // initData attaches listeners to the views looked up in initView, so it must run second;
        // reversed, it would call setOnClickListener on null fields.
        initData();
    }

    private void initView() {
        rl_tingche = (RelativeLayout) findViewById(R.id.rl_tingche);
        rl_reserve = (RelativeLayout) findViewById(R.id.rl_reserve);
        rl_pay = (RelativeLayout) findViewById(R.id.rl_pay);
        rl_open = (RelativeLayout) findViewById(R.id.rl_open);
        rl_keep = (RelativeLayout) findViewById(R.id.rl_keep);
        ib_return = (ImageButton) findViewById(R.id.ib_return);
        rl_keep_record= (RelativeLayout) findViewById(R.id.rl_keep_record);
    }

    /**
     * No listener passes extras, so each target screen gathers its own input;
     * ReserveRecordActivity, for example, reads the phone number from preferences.
     */
    private void initData() {
        rl_tingche.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(StopCarActivity.this, FindCarActivity.class);
                startActivity(intent1);
            }
        });
        rl_reserve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent2 = new Intent(StopCarActivity.this, ReserveActivity.class);
                startActivity(intent2);
            }
        });
        rl_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent3 = new Intent(StopCarActivity.this, PaymentActivity.class);
                startActivity(intent3);
            }
        });
        rl_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent4 = new Intent(StopCarActivity.this, OpenDoorActivity.class);
                startActivity(intent4);
            }
        });
        rl_keep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent5 = new Intent(StopCarActivity.this, RecordActivity.class);
                startActivity(intent5);
            }
        });
        rl_keep_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the appointment record list, which requests its first page as soon as it
                // is created.
                Intent intent6 = new Intent(StopCarActivity.this, ReserveRecordActivity.class);
                startActivity(intent6);
            }
        });
        ib_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only this menu and returns to whatever started it.
                finish();
            }
        });
    }
}
