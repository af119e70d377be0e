/*
 * Hosts the main screen's three tabs, home, service and mine, in the fl_content container. A
 * RadioGroup reports tab changes, and each change replaces the container's fragment with a new
 * instance.
 */
package com.brideto.door.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.RadioGroup;

import com.brideto.door.R;
import com.brideto.door.fragment.HomeFragment;
import com.brideto.door.fragment.ServiceFragment;
import com.brideto.door.fragment.UserFragment;

/**
 * 主页面：首页 / 服务 / 我的
 */
public class MainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup rg_main;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        rg_main = (RadioGroup) findViewById(R.id.rg_main);
        rg_main.setOnCheckedChangeListener(this);
        // A saved state exists only when the activity is recreated; the FragmentManager then
        // restores the fragment that was showing, so home is added only on first launch.
        if (savedInstanceState == null) {
            showFragment(new HomeFragment());
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_home:
                // A new fragment is built each time a tab is picked, so a tab's state is not kept
                // after switching away and back.
                showFragment(new HomeFragment());
                break;
            case R.id.rb_service:
                showFragment(new ServiceFragment());
                break;
            case R.id.rb_mine:
                showFragment(new UserFragment());
                break;
            default:
                break;
        }
    }

    private void showFragment(Fragment fragment) {
        // replace removes whatever fragment is in fl_content before adding the new one; commit
        // schedules the change rather than running it at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commit();
    }
}
