/*
 * Signs a user in with phone number and password. onClick trims both fields and runs the checks in
 * order, showing a toast for the first failure; it uses ForgetPwdActivity's static isMobileNO and
 * checkPassword. When all checks pass, loadData posts the values. A result of 0 saves "Usertel"
 * and "Username" in preferences, opens MainActivity and closes this page; any other result shows
 * the server's message.
 */
package com.brideto.door.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
 * 登录页面
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    private EditText et_login_tel;
    private EditText et_login_pwd;
    private Button bt_login;
    private Button bt_forget_pwd;
    /**
     * tel and password are set in onClick just before loadData reads them, so they always match
     * the request that was sent.
     */
    private String tel;
    private String password;
    /**
     * Assigned on OkHttp's callback thread; the failure runnable reads it later on the UI thread.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // initView must run first, because initData attaches listeners to the buttons that
        // initView looks up.
        initView();
        initData();
    }

    private void initData() {
        bt_login.setOnClickListener(this);
        bt_forget_pwd.setOnClickListener(this);
    }

    private void initView() {
        et_login_tel = (EditText) findViewById(R.id.et_login_tel);
        et_login_pwd = (EditText) findViewById(R.id.et_login_pwd);
        bt_login = (Button) findViewById(R.id.bt_login);
        bt_forget_pwd = (Button) findViewById(R.id.bt_forget_pwd);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_login:
                tel = et_login_tel.getText().toString().trim();
                password = et_login_pwd.getText().toString().trim();
                // Only the first failing check is reported. Example: tel "123" passes the empty
                // check and fails isMobileNO, so the user sees the format message and the password
                // is never checked.
                if (TextUtils.isEmpty(tel)) {
                    Toast.makeText(this, "手机号不能为空", Toast.LENGTH_LONG).show();
                } else if (!ForgetPwdActivity.isMobileNO(tel)) {
                    Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(password)) {
                    Toast.makeText(this, "密码不能为空", Toast.LENGTH_LONG).show();
                } else if (!ForgetPwdActivity.checkPassword(password)) {
                    Toast.makeText(this, "密码长度为6到16位", Toast.LENGTH_LONG).show();
                } else {
                    loadData();
                }
                break;
            case R.id.bt_forget_pwd:
                // The forgot-password page opens on top of this one, which stays in the back
                // stack.
                Intent intent = new Intent(this, ForgetPwdActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void loadData() {
        OkHttpClient client = new OkHttpClient();
        String url = Api.URL_LOGIN;
        RequestBody requestBody = new FormBody.Builder()
                .add("tel", tel)
                .add("password", password)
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
                        Toast.makeText(LoginActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Gson gson = new Gson();
                user = gson.fromJson(response.body().string(), User.class);
                // The result is checked on the background thread, and preferences are written
                // there before MainActivity is started.
                if (user.getResult() == 0) {
                    // A missing content object or name is stored as an empty Username rather than
                    // skipped.
                    String name = user.getContent() == null ? null : user.getContent().getName();
                    // FeedbackActivity, PaymentBillActivity and PersonalActivity read this key to
                    // identify the user.
                    PrefUtils.putString(LoginActivity.this, "Usertel", tel);
                    PrefUtils.putString(LoginActivity.this, "Username", name == null ? "" : name);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            // Finishing removes the login page, so Back from MainActivity does not
                            // return here.
                            finish();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(LoginActivity.this, user.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }
}
