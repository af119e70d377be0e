/*
 * Issues a visitor pass. The user picks a gate in BigDoorActivity2, its name is read from
 * preferences as bigdoorname2, and the button posts tel and door to the QR code endpoint. On a
 * result of 0, the returned content string is encoded locally into a QR image with ZXing and shown
 * in iv_qrcode. Otherwise the server's message is toasted. Network callbacks run on an OkHttp
 * thread and post their UI work with runOnUiThread.
 */
package com.brideto.door.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.brideto.door.R;
import com.brideto.door.http.Api;
import com.brideto.door.bean.Qrcode;
import com.brideto.door.utils.PrefUtils;

import java.io.IOException;
import java.util.Collections;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 描述： 访客邀请页面
 */

public class VisitorActivity extends Activity implements View.OnClickListener {

    /**
     * Requested width and height in pixels. The bitmap is sized from the matrix ZXing returns, not
     * from this constant.
     */
    private static final int QRCODE_SIZE = 300;
    private ImageButton ib_return;
    private RelativeLayout rl_open_door;
    private TextView tv_opendoor_name;
    private Button bt_visitor;
    private ImageView iv_qrcode;
    private String bigdoorname2;
    private String usertel;
    /**
     * Latest parsed answer, set on the OkHttp thread and read by the main-thread task posted right
     * after.
     */
    private Qrcode qrcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor);
        // Read only here, so the label and the request keep this value for the life of the
        // activity.
        bigdoorname2 = PrefUtils.getString(this, "bigdoorname2", null);
        usertel = PrefUtils.getString(this, "Usertel", null);
        initView();
        initData();
    }

    private void initView() {
        ib_return = (ImageButton) findViewById(R.id.ib_return);
        rl_open_door = (RelativeLayout) findViewById(R.id.rl_open_door);
        tv_opendoor_name = (TextView) findViewById(R.id.tv_opendoor_name);
        bt_visitor = (Button) findViewById(R.id.bt_visitor);
        iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
    }

    private void initData() {
        if (bigdoorname2 == null) {
            tv_opendoor_name.setText("请选择");
        } else {
            tv_opendoor_name.setText(bigdoorname2);
        }
        ib_return.setOnClickListener(this);
        rl_open_door.setOnClickListener(this);
        bt_visitor.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_return:
                finish();
                break;
            case R.id.rl_open_door://选择大门
                Intent intent = new Intent(VisitorActivity.this, BigDoorActivity2.class);
                startActivity(intent);
                break;
            case R.id.bt_visitor://生成通行证
                // The request is only sent once a gate name is stored.
                if (bigdoorname2 == null) {
                    Toast.makeText(this, "请选择大门", Toast.LENGTH_SHORT).show();
                } else {
                    loadData(usertel, bigdoorname2);
                }
                break;
            default:
                break;
        }
    }

    private void loadData(String tel, String door) {
        OkHttpClient client = new OkHttpClient();
        String url = Api.URL_QRCODE;
        RequestBody requestBody = new FormBody.Builder()
                .add("tel", tel)
                .add("door", door)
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
                        Toast.makeText(VisitorActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Gson gson = new Gson();
                // Parses the body without checking the HTTP status first.
                qrcode = gson.fromJson(response.body().string(), Qrcode.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (qrcode.getResult() == 0) {
                            try {
                                // Encoding runs on the main thread inside the posted task. A
                                // WriterException is reported by a toast, and the image view keeps
                                // whatever it showed before.
                                iv_qrcode.setImageBitmap(createQrcode(qrcode.getContent()));
                            } catch (WriterException e) {
                                Toast.makeText(VisitorActivity.this, "二维码生成失败", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(VisitorActivity.this, qrcode.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    //把通行证生成二维码图片
    private Bitmap createQrcode(String content) throws WriterException {
        // The UTF-8 character set hint makes ZXing encode non-ASCII content as UTF-8 bytes.
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QRCODE_SIZE, QRCODE_SIZE,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // Holds one ARGB int per matrix cell, row by row: cell (x, y) goes to index y * width + x.
        // In a 300 by 300 matrix, cell (5, 2) is index 605 of 90000.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // ARGB_8888 matches the packed int colors. setPixels with stride width copies the whole
        // array starting at (0, 0).
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
