/*
 * Shows the app's label and version name, read at runtime from the package manager, with a back
 * button that closes the page.
 */
package com.brideto.door.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brideto.door.R;

/**
 * 关于页面
 */
public class IntroduceActivity extends Activity implements View.OnClickListener {

    private ImageButton ib_return;
    private TextView tv_app_name;
    private TextView tv_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce);
        ib_return = (ImageButton) findViewById(R.id.ib_return);
        tv_app_name = (TextView) findViewById(R.id.tv_app_name);
        tv_version = (TextView) findViewById(R.id.tv_version);
        ib_return.setOnClickListener(this);

        // The label comes from the application info, so it follows whatever label the manifest
        // resolves to for the current locale.
        tv_app_name.setText(getApplicationInfo().loadLabel(getPackageManager()));
        String version = null;
        try {
            // Queries this app's own package; if that lookup throws or versionName is null,
            // version stays null.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A null version falls back to "1.0", so the text reads 版本 1.0; otherwise, for example,
        // versionName "2.3" shows as 版本 2.3.
        tv_version.setText("版本 " + (version == null ? "1.0" : version));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_return:
                finish();
                break;
            default:
                break;
        }
    }
}
