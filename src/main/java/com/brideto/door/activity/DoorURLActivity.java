/*
 * Shows, in a WebView, the page whose URL DoorMessageActivity stored under "doorurl", with a back
 * button that closes the screen.
 */
package com.brideto.door.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.brideto.door.R;
import com.brideto.door.utils.PrefUtils;

/**
 * 描述： 门禁资讯的url界面
 */

public class DoorURLActivity extends Activity {


    private WebView wb_stopcar;
    private ImageButton ib_return;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doorurl);
        wb_stopcar = (WebView) findViewById(R.id.wb_stopcar);
        ib_return= (ImageButton) findViewById(R.id.ib_return);
        ib_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The URL is read once in onCreate, so the page belongs to the item tapped just before
        // this screen opened.
        String doorurl=PrefUtils.getString(this,"doorurl",null);
        wb_stopcar.loadUrl(doorurl);
    }
}
