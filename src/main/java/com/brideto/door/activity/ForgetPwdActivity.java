/*
 * Runs a password-reset screen with two steps. The first step checks the phone number and posts it
 * to the verification-code endpoint. The second step checks the phone, code and new password pair,
 * then posts phone, password and code to the reset endpoint; on success it opens LoginActivity.
 * onClick copies the trimmed inputs into fields, and loadRecieve and loadData build their form
 * bodies from those fields. Both requests run asynchronously through OkHttp, so every toast is
 * posted back with runOnUiThread. An unsuccessful HTTP status or an unparsable body shows the same
 * network toast as a transport failure.
 */
package com.brideto.door.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.brideto.door.R;
import com.brideto.door.http.Api;
import com.brideto.door.bean.Code;
import com.brideto.door.bean.ForgetPwd;

import java.io.IOException;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ForgetPwdActivity extends Activity implements OnClickListener {

	private Button bt_return_login;
	private Button bt_forgetpwd_confirm;
	private EditText et_forget_username;
	private EditText et_forget_code;
	private EditText et_forget_pwd;
	private EditText et_forget_pwd2;
	/**
	 * Last reset reply. It is written on the OkHttp callback thread and read later inside the
	 * UI-thread runnable, so it must stay a field rather than a local.
	 */
	private ForgetPwd forgetpwd;
	/**
	 * username, code and password are set by onClick just before loadRecieve or loadData reads
	 * them.
	 */
	private String username;
	private String code;
	private String password;
	private String repassword;
	/**
	 * Last code-request reply, shared between the callback thread and the UI runnable in the same
	 * way as forgetpwd.
	 */
	private Code code1;
	private Button bt_forget_recieve;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget);
		// initView must run first, because initData registers listeners on the buttons that
		// initView looks up.
		initView();
		initData();
		
	}

	private void initData() {
		bt_return_login.setOnClickListener(this);
		bt_forgetpwd_confirm.setOnClickListener(this);
		bt_forget_recieve.setOnClickListener(this);
	}

	private void initView() {
		bt_return_login = (Button) findViewById(R.id.bt_return_login);
		bt_forgetpwd_confirm = (Button) findViewById(R.id.bt_forgetpwd_confirm);
		et_forget_username = (EditText) findViewById(R.id.et_forget_username);
		et_forget_code = (EditText) findViewById(R.id.et_forget_code);
		et_forget_pwd = (EditText) findViewById(R.id.et_forget_pwd);
		et_forget_pwd2 = (EditText) findViewById(R.id.et_forget_pwd2);
		bt_forget_recieve = (Button) findViewById(R.id.bt_forget_recieve);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Requesting a code only needs a non-empty phone number that passes isMobileNO; the other
		// inputs are not read.
		case R.id.bt_forget_recieve:
			username = et_forget_username.getText().toString().trim();
			if (TextUtils.isEmpty(username)) {
				Toast.makeText(ForgetPwdActivity.this, "手机号不能为空", Toast.LENGTH_LONG).show();
			}else{
				if (!isMobileNO(username)) {
					Toast.makeText(ForgetPwdActivity.this, "请输入正确的手机号",Toast.LENGTH_LONG).show();
				} else {
					loadRecieve();
				}
			}

			break;
		// Checks run in a fixed order: phone present, phone format, code present, password
		// present, password format, confirmation present, then equality. The first check that
		// fails shows its toast and stops, and only a full pass calls loadData.
		case R.id.bt_forgetpwd_confirm:
			username = et_forget_username.getText().toString().trim();
			if (TextUtils.isEmpty(username)) {
				Toast.makeText(ForgetPwdActivity.this, "手机号不能为空", Toast.LENGTH_LONG).show();
			}else{
				if (!isMobileNO(username)) {
					Toast.makeText(ForgetPwdActivity.this, "请输入正确的手机号",Toast.LENGTH_LONG).show();
				} else {
					code = et_forget_code.getText().toString().trim();
					if (TextUtils.isEmpty(code)) {
						Toast.makeText(ForgetPwdActivity.this, "验证码不能为空", Toast.LENGTH_LONG).show();
					} else {
						password = et_forget_pwd.getText().toString().trim();
						if (TextUtils.isEmpty(password)) {
							Toast.makeText(ForgetPwdActivity.this, "密码不能为空", Toast.LENGTH_LONG).show();
						} else {
							// Runs on the trimmed text. "abc12" has five characters and reaches
							// the length toast below; "abc-123" reaches the same toast because '-'
							// is outside the allowed characters.
							if (checkPassword(password)) {
								repassword = et_forget_pwd2.getText().toString().trim();
								if (TextUtils.isEmpty(repassword)) {
									Toast.makeText(ForgetPwdActivity.this, "确认密码不能空",Toast.LENGTH_LONG).show();
								} else {
									if (!password.equals(repassword)) {
										Toast.makeText(ForgetPwdActivity.this,"两次密码不一致", Toast.LENGTH_LONG).show();
									} else {
										loadData();
									}
								}
							} else {
								Toast.makeText(ForgetPwdActivity.this, "密码长度为6到16位", Toast.LENGTH_LONG).show();
							}
						}
					}
				}
			}
			break;
		case R.id.bt_return_login:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Posts tel and a fixed type of "1" to Api.URL_CODE.
	 */
	private void loadRecieve() {
		OkHttpClient client = new OkHttpClient();
		String url = Api.URL_CODE;
		RequestBody requestBody = new FormBody.Builder()
				.add("tel", username)
				.add("type","1")
				.build();

		final Request request = new Request.Builder()
				.url(url)
				.post(requestBody)
				.build();

		client.newCall(request).enqueue(new Callback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				Gson gson = new Gson();
				// The body can be read only once, so it is read a single time here before parsing.
				String result = response.body().string();
				try {
					// A non-2xx status gives null without parsing, and malformed JSON also ends as
					// null.
					code1 = response.isSuccessful() ? gson.fromJson(result, Code.class) : null;
				} catch (JsonParseException e) {
					code1 = null;
				}
				if (code1 == null) {// 出错的回答: 和请求失败一样提示
					// Reuses onFailure so a bad reply shows the network toast; the return keeps
					// getResult from being called on null.
					onFailure(call, new IOException(response.message()));
					return;
				}
				// A result of 0 shows the server's message; any other value shows a generic text.
				if(code1.getResult() ==0){
					runOnUiThread(new TimerTask() {
						
						@Override
						public void run() {
							
							Toast.makeText(ForgetPwdActivity.this, code1.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}else{
					runOnUiThread(new TimerTask() {
						
						@Override
						public void run() {
							Toast.makeText(ForgetPwdActivity.this,"fail", Toast.LENGTH_LONG).show();
						}
					});

				}
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
				System.out.println("debug");
				// TimerTask is used only as a Runnable here; nothing schedules it on a Timer.
				runOnUiThread(new TimerTask() {
					@Override
					public void run() {
						Toast.makeText(ForgetPwdActivity.this, "请检查网络",Toast.LENGTH_LONG).show();
					}
				});
			}
		});

	}

	private void loadData() {
		OkHttpClient client = new OkHttpClient();
		// Posts tel, password and code; the field values come from the validated confirm branch.
		String url = Api.URL_FORGET_PWD;
		RequestBody requestBody = new FormBody.Builder()
				.add("tel", username)
				.add("password", password)
				.add("code",code)
				.build();

		final Request request = new Request.Builder()
				.url(url)
				.post(requestBody)
				.build();

		client.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				runOnUiThread(new TimerTask() {
					@Override
					public void run() {
						Toast.makeText(ForgetPwdActivity.this, "请检查网络",Toast.LENGTH_LONG).show();
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				Gson gson = new Gson();
				String result = response.body().string();
				try {
					forgetpwd = response.isSuccessful() ? gson.fromJson(result, ForgetPwd.class) : null;
				} catch (JsonParseException e) {
					forgetpwd = null;
				}
				if (forgetpwd == null) {// 出错的回答: 和请求失败一样提示
					onFailure(call, new IOException(response.message()));
					return;
				}
				// Any non-zero result shows the server's message. Zero shows a success toast and
				// starts LoginActivity without finishing this screen, so it stays on the back
				// stack.
				if (forgetpwd.getResult() != 0) {
					runOnUiThread(new TimerTask() {
						
						@Override
						public void run() {
							Toast.makeText(ForgetPwdActivity.this,forgetpwd.getMessage(), Toast.LENGTH_LONG)
									.show();
						}
					});
				} else {
					runOnUiThread(new TimerTask() {

						@Override
						public void run() {
							Toast.makeText(ForgetPwdActivity.this, "修改成功", Toast.LENGTH_LONG).show();
							Intent intent = new Intent(ForgetPwdActivity.this, LoginActivity.class);
							startActivity(intent);
						}
					});

				}
			}
		});

	}

	public static boolean isMobileNO(String mobiles) {
		// A '1', then one of 3, 5 or 8, then nine digits: eleven digits in all. String.matches
		// tests the whole string, so "13812345678" passes and "17012345678" or a twelve-digit
		// string fails.
		String telRegex = "[1][358]\\d{9}";
		return mobiles.matches(telRegex);

	}

	/**
	 * Null or empty returns false. Otherwise the whole string must be 6 to 16 characters from the
	 * class. The '|' signs inside the brackets are literal members, so "abc|123" passes.
	 */
	public static boolean checkPassword(String pwdString) {
		boolean flag = false;
		if (null == pwdString || "".equals(pwdString)) {
		} else {
			Pattern p = Pattern.compile("[a-z|A-Z|_|0-9]{6,16}");
			Matcher m = p.matcher(pwdString);
			flag = m.matches();
		}
		return flag;
	}
}
