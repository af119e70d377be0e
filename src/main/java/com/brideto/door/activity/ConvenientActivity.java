/*
 * Service menu screen whose back button closes it and whose notice entry opens NoticeActivity only
 * when a community id has been stored.
 */
package com.brideto.door.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brideto.door.R;
import com.brideto.door.utils.PrefUtils;

/**
 * 便民服务
 *
 */
public class ConvenientActivity extends Activity implements View.OnClickListener {
    private ImageButton ib_return;
    private RelativeLayout rl_notice;
    /**
     * Read once in onCreate. It is -1 when no id is stored, which means no community has been
     * chosen.
     */
    private Integer communityId=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convenient);
        communityId = PrefUtils.getInt(this,"communityId", -1);//取到存的小区id
        System.out.println(communityId+"123485");
        initView();
        initData();

    }

    private void initData() {
        // Both views share this activity as their listener, and onClick picks the action by view
        // id.
        ib_return.setOnClickListener(this);
        rl_notice.setOnClickListener(this);
    }

    private void initView() {
        ib_return= (ImageButton) findViewById(R.id.ib_return);
        rl_notice = (RelativeLayout) findViewById(R.id.rl_notice);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_return://返回
                finish();
                break;
            case R.id.rl_notice:
                // The value is read only in onCreate, so a community chosen after this screen
                // opened counts only once the screen is created again.
                if(communityId<0){
                    Toast.makeText(this,"请选择小区",Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent = new Intent(this, NoticeActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }
}
