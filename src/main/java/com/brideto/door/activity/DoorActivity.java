/*
 * Door-access menu screen. onCreate finds the back button and four row layouts, then attaches
 * click listeners that each start one activity: parking-card control, visitor invitation, direct
 * door opening and the opening record. No data is loaded or passed; every target starts from a
 * plain Intent.
 */
package com.brideto.door.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.brideto.door.R;

/**
 * 描述： 门禁界面
 */

public class DoorActivity extends Activity {


    private ImageButton ib_return;
    private RelativeLayout rl_tingche;
    private RelativeLayout rl_visitor;
    private RelativeLayout rl_opendoor;
    private RelativeLayout rl_opendoorrecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door);
        // initView must run first, because initData attaches listeners to the fields it fills; in
        // the reverse order those fields would still be null.
        initView();
        initData();

    }

    private void initData() {
        //点击事件
        ib_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Opens DoorCurfewActivity, the parking-card screen, with no extras.
        rl_tingche.setOnClickListener(new View.OnClickListener() {//停车卡受控
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(DoorActivity.this,DoorCurfewActivity.class);
                startActivity(intent);

            }
        });
        rl_visitor.setOnClickListener(new View.OnClickListener() {//访客邀请
            @Override
            public void onClick(View v) {
                Intent intent2=new Intent(DoorActivity.this,VisitorActivity.class);
                startActivity(intent2);

            }
        });
        rl_opendoor.setOnClickListener(new View.OnClickListener() {//直接开门
            @Override
            public void onClick(View v) {
                Intent intent3=new Intent(DoorActivity.this,OpenDoorActivity.class);
                startActivity(intent3);
            }
        });
        rl_opendoorrecord.setOnClickListener(new View.OnClickListener() {//开门记录
            @Override
            public void onClick(View v) {
                Intent intent4=new Intent(DoorActivity.this,OpenDoorRecordActivity.class);
                startActivity(intent4);
            }
        });

    }

    /**
     * All five views come from activity_door; an id missing from that layout would leave its field
     * null and fail when initData sets the listener.
     */
    private void initView() {
        //查找控件
        ib_return= (ImageButton) findViewById(R.id.ib_return);
        rl_tingche = (RelativeLayout) findViewById(R.id.rl_tingche);
        rl_visitor = (RelativeLayout) findViewById(R.id.rl_visitor);
        rl_opendoor = (RelativeLayout) findViewById(R.id.rl_opendoor);
        rl_opendoorrecord= (RelativeLayout)findViewById(R.id.rl_opendoorrecord);

    }

}
