/*
 * Collects a name, address and company from three text fields, checks each one in turn, then posts
 * them with a stored phone number to the update-user endpoint and opens PersonalActivity. The
 * phone number is read from preferences once, in initView, under "Usertel". The request runs
 * asynchronously through OkHttp. Only a parsed result of 0 saves the name under "Username" and
 * shows a success toast. A network failure shows a toast asking the user to check the network.
 */
package com.brideto.door.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brideto.door.R;
import com.brideto.door.http.Api;
import com.brideto.door.bean.WritePersonal;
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
 * 完善个人信息页面
 */


public class WritePersonalActivity extends Activity implements View.OnClickListener {

    /**
     * Bound in initView, so onClick relies on initView having run before any click can arrive.
     */
    private EditText et_personal_name;
    private EditText et_personal_address;
    private EditText et_personal_company;
    private Button bt_personal_confirm;
    private ImageButton ib_return;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_personal_write);

        // initView must come first because initData attaches listeners to the views that initView
        // looks up.
        initView();
        initData();
    }

    private void initData() {

        ib_return.setOnClickListener(this);
        bt_personal_confirm.setOnClickListener(this);

    }

    private void initView() {

        et_personal_name = (EditText) findViewById(R.id.et_personal_name);
        et_personal_address = (EditText) findViewById(R.id.et_personal_address);
        et_personal_company = (EditText) findViewById(R.id.et_personal_company);

        bt_personal_confirm = (Button) findViewById(R.id.bt_personal_confirm);
        ib_return = (ImageButton) findViewById(R.id.ib_return);

        // This is null when the key was never stored; the value is read only here, so a later
        // change is picked up only when the activity is created again.
        phone = PrefUtils.getString(this, "Usertel", null);

    }

    /**
     * These fields hold the last submitted values; the response callback uses loadData's own name
     * parameter, which carries the same value.
     */
    private String name;
    private String address;
    private String company;
    private String phone;
    private WritePersonal writePersonal;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ib_return:
                finish();
                break;

            // The checks run in the order name, address, company, and the first empty one shows
            // its toast and stops. Example: a name of "  " trims to "" and shows the nickname
            // toast, and the address field is never read.
            case R.id.bt_personal_confirm:
                name = et_personal_name.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(this, "昵称不能为空", Toast.LENGTH_LONG).show();
                } else {
                    address = et_personal_address.getText().toString().trim();
                    if (TextUtils.isEmpty(address)) {
                        Toast.makeText(this, "地址不能为空", Toast.LENGTH_LONG).show();
                    } else {
                        company = et_personal_company.getText().toString().trim();
                        if (TextUtils.isEmpty(company)) {
                            Toast.makeText(this, "公司名称不能为空", Toast.LENGTH_LONG).show();
                        }  else {


                            // The call is only enqueued here, so PersonalActivity starts before
                            // the server answers, and this activity stays on the back stack
                            // because it is not finished.
                            loadData(name,address,company,phone); // 发送post请求更新用户信息
                            Intent intent = new Intent(this,PersonalActivity.class);
                            startActivity(intent);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Builds a new client for each call and posts the form fields name, tel, address and company.
     */
    private void loadData(String name, String address , String company ,String phone) {

        //OkhttpClient客户端对象
        OkHttpClient okHttpClient = new OkHttpClient();

        //请求地址
        String url = Api.URL_UPDATEUSER;

        //设置请求体
        RequestBody requestBody = new FormBody.Builder()
                .add("name", name)
                .add("tel", phone)
                .add("address", address)
                .add("company", company)
                .build();
        //编辑请求方式
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        //发送请求
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp callbacks run on a background thread, so the toast is posted back through
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(WritePersonalActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                Gson gson = new Gson();
                // The body is read once as a string and mapped onto WritePersonal.
                writePersonal = gson.fromJson(response.body().string(), WritePersonal.class);

                // Only result 0 counts as success; any other value does nothing visible. The saved
                // "Username" is what UserFragment checks before letting the user skip its prompt
                // dialog.
                if(writePersonal.getResult() == 0){
                    PrefUtils.putString(WritePersonalActivity.this, "Username", name);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(WritePersonalActivity.this, "保存成功", Toast.LENGTH_LONG).show();
                        }
                    });

                }

            }


        });
    }

}
