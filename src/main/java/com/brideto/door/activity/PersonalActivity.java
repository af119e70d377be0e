/*
 * Loads the signed-in user's profile and fills the name, phone, address and company fields.
 * onCreate finds the views, wires the back button, then calls loadData with the phone number
 * stored under "Usertel". The reply is parsed on OkHttp's thread into user; on the UI thread the
 * fields are filled when result is 0 and content is present, and otherwise the server's message is
 * shown.
 */
package com.brideto.door.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brideto.door.R;
import com.brideto.door.http.Api;
import com.brideto.door.bean.User;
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
 * 个人信息页面
 */
public class PersonalActivity extends Activity implements View.OnClickListener {

    private ImageButton ib_return;
    private TextView tv_personal_name;
    private TextView tv_personal_tel;
    private TextView tv_personal_address;
    private TextView tv_personal_company;
    /**
     * Written in onResponse on the background thread and read by the runnable posted to the UI
     * thread.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        initView();
        ib_return.setOnClickListener(this);
        // The request starts only after initView, so the views exist by the time the reply's
        // runnable touches them.
        loadData(PrefUtils.getString(this, "Usertel", ""));
    }

    private void initView() {
        ib_return = (ImageButton) findViewById(R.id.ib_return);
        tv_personal_name = (TextView) findViewById(R.id.tv_personal_name);
        tv_personal_tel = (TextView) findViewById(R.id.tv_personal_tel);
        tv_personal_address = (TextView) findViewById(R.id.tv_personal_address);
        tv_personal_company = (TextView) findViewById(R.id.tv_personal_company);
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

    private void loadData(String tel) {
        OkHttpClient client = new OkHttpClient();
        String url = Api.URL_GETUSER;
        // The phone number is the only field sent; an empty string goes out when no login has been
        // saved.
        RequestBody requestBody = new FormBody.Builder()
                .add("tel", tel)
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
                        Toast.makeText(PersonalActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Gson gson = new Gson();
                // Parsing happens off the main thread, while all view updates below run on the UI
                // thread through runOnUiThread.
                user = gson.fromJson(response.body().string(), User.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both checks must pass, so a success code without a content object falls
                        // through to the message toast instead of filling the fields.
                        if (user.getResult() == 0 && user.getContent() != null) {
                            tv_personal_name.setText(user.getContent().getName());
                            tv_personal_tel.setText(user.getContent().getTel());
                            tv_personal_address.setText(user.getContent().getAddress());
                            tv_personal_company.setText(user.getContent().getCompany());
                        } else {
                            Toast.makeText(PersonalActivity.this, user.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }
}
