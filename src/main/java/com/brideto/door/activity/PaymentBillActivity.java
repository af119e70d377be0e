/*
 * Shows a parking bill made entirely from values in preferences. It computes the amount due with
 * sumDue, opens DiscountActivity to pick a coupon, and posts id, tel and that amount to the
 * payment endpoint. initData reads every value once, from onCreate only, and clears the stored
 * coupon price right after reading it. The server's reply message is shown as a toast whatever the
 * outcome.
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

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 描述： 缴费账单页面
 */

public class PaymentBillActivity extends Activity implements View.OnClickListener {

    private ImageButton ib_return;
    private TextView tv_bill_park;
    private TextView tv_bill_price;
    private TextView tv_bill_top;
    private TextView tv_bill_deposit;
    private TextView tv_bill_date;
    private TextView tv_bill_duration;
    private RelativeLayout rl_discount;
    private TextView tv_discount;
    private TextView tv_bill_sum;
    private Button bt_pay;
    /**
     * paymentid, usertel and sum are filled in initData and sent unchanged when the pay button is
     * pressed.
     */
    private int paymentid;
    private String usertel;
    private int sum;
    /**
     * Assigned on OkHttp's callback thread and read by the runnable posted to the UI thread.
     */
    private Code code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paymentbill);
        initView();
        initData();
    }

    private void initView() {
        ib_return = (ImageButton) findViewById(R.id.ib_return);
        tv_bill_park = (TextView) findViewById(R.id.tv_bill_park);
        tv_bill_price = (TextView) findViewById(R.id.tv_bill_price);
        tv_bill_top = (TextView) findViewById(R.id.tv_bill_top);
        tv_bill_deposit = (TextView) findViewById(R.id.tv_bill_deposit);
        tv_bill_date = (TextView) findViewById(R.id.tv_bill_date);
        tv_bill_duration = (TextView) findViewById(R.id.tv_bill_duration);
        rl_discount = (RelativeLayout) findViewById(R.id.rl_discount);
        tv_discount = (TextView) findViewById(R.id.tv_discount);
        tv_bill_sum = (TextView) findViewById(R.id.tv_bill_sum);
        bt_pay = (Button) findViewById(R.id.bt_pay);
    }

    private void initData() {
        // Missing keys give an id of 0 and null strings.
        paymentid = PrefUtils.getInt(this, "paymentid", 0);
        usertel = PrefUtils.getString(this, "Usertel", null);
        String paymentcar = PrefUtils.getString(this, "paymentcar", null);
        String paymentmoney = PrefUtils.getString(this, "paymentmoney", null);
        String paymentmoneytop = PrefUtils.getString(this, "paymentmoneytop", null);
        String paymentdingjin = PrefUtils.getString(this, "paymentdingjin", null);
        String paymentdate = PrefUtils.getString(this, "paymentdate", null);
        String paymentduration = PrefUtils.getString(this, "paymentduration", null);
        //优惠券只用一次
        String ticketprice = PrefUtils.getString(this, "ticketprice", null);
        PrefUtils.putString(this, "ticketprice", null);

        tv_bill_park.setText(paymentcar);
        tv_bill_price.setText(paymentmoney + "元/小时");
        tv_bill_top.setText(paymentmoneytop + "封顶");
        tv_bill_deposit.setText(paymentdingjin + "元");
        tv_bill_date.setText(paymentdate);
        tv_bill_duration.setText(paymentduration + "h");
        if (ticketprice == null) {
            tv_discount.setText("请选择");
        } else {
            tv_discount.setText(ticketprice + "元");
        }
        // The total is computed here only, so a coupon chosen later in DiscountActivity changes
        // the sum only when this page is created again.
        sum = sumDue(paymentmoney, paymentduration, paymentmoneytop, paymentdingjin, ticketprice);
        tv_bill_sum.setText(sum + "元");

        ib_return.setOnClickListener(this);
        rl_discount.setOnClickListener(this);
        bt_pay.setOnClickListener(this);
    }

    /**
     * 应付金额 = min(单价 x 时长, 封顶) - 定金 - 优惠券, 不小于0
     */
    static int sumDue(String price, String hours, String top, String deposit, String coupon) {
        int cost = Math.min(Integer.parseInt(price) * Integer.parseInt(hours), Integer.parseInt(top));
        int ticket = coupon == null ? 0 : Integer.parseInt(coupon);
        return Math.max(cost - Integer.parseInt(deposit) - ticket, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_return:
                finish();
                break;
            case R.id.rl_discount://选择优惠券
                // Only starts the coupon screen; nothing here waits for a result from it.
                Intent intent = new Intent(PaymentBillActivity.this, DiscountActivity.class);
                startActivity(intent);
                break;
            case R.id.bt_pay://支付
                // Sends the sum fixed in initData, not a value recomputed at the moment of
                // payment.
                loadData(paymentid, usertel, sum);
                break;
            default:
                break;
        }
    }

    /**
     * The id and sum are sent as decimal strings alongside the phone number.
     */
    private void loadData(int id, String tel, int sum) {
        OkHttpClient client = new OkHttpClient();
        String url = Api.URL_ALIPAY;
        RequestBody requestBody = new FormBody.Builder()
                .add("id", id + "")
                .add("tel", tel)
                .add("sum", sum + "")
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
                        Toast.makeText(PaymentBillActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Gson gson = new Gson();
                code = gson.fromJson(response.body().string(), Code.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The message is shown whatever the result code is, and the page stays
                        // open either way.
                        Toast.makeText(PaymentBillActivity.this, code.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
