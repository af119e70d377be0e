/*
 * Shows in a WebView the page whose address StopMessageActivity saved under stopurl just before
 * starting this screen; the return button finishes it.
 */
package com.brideto.door.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.brideto.door.R;
import com.brideto.door.utils.PrefUtils;

public class StopCarURLActivity extends Activity {
    private ImageButton ib_return;
    private WebView wb_stopcar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stopcarurl);
        // Null when nothing was ever saved under stopurl; otherwise the address of the last tapped
        // message.
        String stopurl = PrefUtils.getString(StopCarURLActivity.this, "stopurl", null);
        wb_stopcar= (WebView) findViewById(R.id.wb_stopcar);
        ib_return= (ImageButton) findViewById(R.id.ib_return);
        ib_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        wb_stopcar.loadUrl(stopurl);
    }
}
