/*
 * Lets the user reserve parking. A wheel picks the duration, the park name comes from preferences,
 * and the reserve button posts tel, park and duration to the reserve endpoint. parkName and
 * usertel are read in onCreate before initView and initData, which use them for the label and the
 * request. The wheel's scroll and change listeners share the scrolling flag, so during a scroll
 * the label updates once when it ends rather than on every step. The server's message is always
 * toasted, and a result of 0 closes the page.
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

import com.google.gson.Gson;
import com.brideto.door.R;
import com.brideto.door.http.Api;
import com.brideto.door.bean.Code;
import com.brideto.door.utils.PrefUtils;
import com.brideto.door.wheelview.NumericWheelAdapter;
import com.brideto.door.wheelview.OnWheelChangedListener;
import com.brideto.door.wheelview.OnWheelScrollListener;
import com.brideto.door.wheelview.WheelView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 描述： 预约停车页面
 */

public class ReserveActivity extends Activity implements View.OnClickListener {

    private ImageButton ib_return;
    private RelativeLayout rl_reserve_park;
    private TextView tv_reserve_park;
    private TextView tv_reserve_hours;
    private WheelView wv_reserve_hours;
    private Button bt_reserve;
    private NumericWheelAdapter hoursAdapter;
    /**
     * True between scroll start and scroll finish. While it is set, onChanged skips the label
     * update, and onScrollingFinished refreshes the label once.
     */
    private boolean scrolling = false;
    private String parkName;
    private String usertel;
    /**
     * Written on the OkHttp thread and read by the runOnUiThread task posted right after, so it
     * holds the latest answer when that task runs.
     */
    private Code code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve);
        // Read only here, so the label and the request keep the value stored when this activity
        // was created.
        parkName = PrefUtils.getString(this, "parkName", null);
        usertel = PrefUtils.getString(this, "Usertel", null);
        initView();
        initData();
    }

    private void initView() {
        ib_return = (ImageButton) findViewById(R.id.ib_return);
        rl_reserve_park = (RelativeLayout) findViewById(R.id.rl_reserve_park);
        tv_reserve_park = (TextView) findViewById(R.id.tv_reserve_park);
        tv_reserve_hours = (TextView) findViewById(R.id.tv_reserve_hours);
        wv_reserve_hours = (WheelView) findViewById(R.id.wv_reserve_hours);
        bt_reserve = (Button) findViewById(R.id.bt_reserve);
    }

    private void initData() {
        if (parkName == null) {
            tv_reserve_park.setText("请选择");
        } else {
            tv_reserve_park.setText(parkName);
        }
        // Wheel items are built from the bounds 1 and 24. Index 0 is selected, so the label starts
        // on the first item.
        hoursAdapter = new NumericWheelAdapter(1, 24);
        wv_reserve_hours.setAdapter(hoursAdapter);
        wv_reserve_hours.setCurrentItem(0);
        // Fills the label once, because the listeners only fire on later wheel movement.
        showHours();
        //滚轮选择的时长变化时显示
        wv_reserve_hours.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (!scrolling) {
                    showHours();
                }
            }
        });
        wv_reserve_hours.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                scrolling = true;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                scrolling = false;
                showHours();
            }
        });
        ib_return.setOnClickListener(this);
        rl_reserve_park.setOnClickListener(this);
        bt_reserve.setOnClickListener(this);
    }

    /**
     * Returns the adapter's text for the wheel's current index. The same string is shown in the
     * label and sent as duration.
     */
    private String getHours() {
        return hoursAdapter.getItem(wv_reserve_hours.getCurrentItem());
    }

    private void showHours() {
        tv_reserve_hours.setText(getHours() + "小时");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_return:
                finish();
                break;
            case R.id.rl_reserve_park://选择停车场
                // Opens ParkCarActivity with the reserve extra set, and this activity stays on the
                // back stack.
                Intent intent = new Intent(ReserveActivity.this, ParkCarActivity.class);
                intent.putExtra("reserve", "reserve");
                startActivity(intent);
                break;
            case R.id.bt_reserve://预约
                // The request waits until a park name is stored; usertel is not checked here.
                if (parkName == null) {
                    Toast.makeText(this, "请选择停车场", Toast.LENGTH_SHORT).show();
                } else {
                    loadData(usertel, parkName, getHours());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts one form request asynchronously. Both callbacks run on an OkHttp thread, so their UI
     * work goes through runOnUiThread.
     */
    private void loadData(String tel, String park, String duration) {
        OkHttpClient client = new OkHttpClient();
        String url = Api.URL_RESERVE;
        RequestBody requestBody = new FormBody.Builder()
                .add("tel", tel)
                .add("park", park)
                .add("duration", duration)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ReserveActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Gson gson = new Gson();
                // Parses the body without checking the HTTP status. Gson fills result and message
                // by field name.
                code = gson.fromJson(response.body().string(), Code.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ReserveActivity.this, code.getMessage(), Toast.LENGTH_SHORT).show();
                        // A result of 0 closes the page after the toast. Any other value keeps the
                        // page open for another try.
                        if (code.getResult() == 0) {
                            finish();
                        }
                    }
                });
            }
        });
    }
}
