/*
 * Lets a signed-in user send a free-text feedback message to the server. Both buttons route to
 * onClick: back finishes the page, and submit trims the text, shows a toast for empty input, and
 * otherwise calls loadData with the phone number saved under "Usertel". loadData posts tel and
 * content as a form on OkHttp's background thread. The reply is parsed into answer, and its
 * message is shown on the UI thread; the page closes only when result is 0.
 */
package com.brideto.door.activity;

import android.app.Activity;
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
 * 反馈建议页面
 */
public class FeedbackActivity extends Activity implements View.OnClickListener {

    private ImageButton ib_return;
    private EditText et_feedback;
    private Button bt_feedback_confirm;
    /**
     * Written on OkHttp's callback thread in onResponse and read by the runnable posted to the UI
     * thread, so it must be assigned before that runnable is queued.
     */
    private WritePersonal answer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ib_return = (ImageButton) findViewById(R.id.ib_return);
        et_feedback = (EditText) findViewById(R.id.et_feedback);
        bt_feedback_confirm = (Button) findViewById(R.id.bt_feedback_confirm);
        ib_return.setOnClickListener(this);
        bt_feedback_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_return:
                finish();
                break;
            case R.id.bt_feedback_confirm:
                // Trimming first means input made only of spaces or line breaks counts as empty
                // and never reaches the server.
                String content = et_feedback.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(this, "反馈内容不能为空", Toast.LENGTH_LONG).show();
                } else {
                    // LoginActivity writes "Usertel" after a successful login; if the key is
                    // missing, an empty tel is sent rather than nothing.
                    loadData(PrefUtils.getString(this, "Usertel", ""), content);
                }
                break;
            default:
                break;
        }
    }

    private void loadData(String tel, String content) {
        OkHttpClient client = new OkHttpClient();
        String url = Api.URL_FEEDBACK;
        RequestBody requestBody = new FormBody.Builder()
                .add("tel", tel)
                .add("content", content)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        // enqueue runs the request off the main thread, and both callbacks run on a background
        // thread, so every toast and finish() is wrapped in runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(FeedbackActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Gson gson = new Gson();
                // body().string() reads the whole reply at once and can be consumed only once per
                // response.
                answer = gson.fromJson(response.body().string(), WritePersonal.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(FeedbackActivity.this, answer.getMessage(), Toast.LENGTH_LONG).show();
                        // A result of 0 counts as success here, the same convention LoginActivity
                        // and PersonalActivity use; any other value keeps the page open with the
                        // typed text.
                        if (answer.getResult() == 0) {
                            finish();
                        }
                    }
                });
            }
        });
    }
}
