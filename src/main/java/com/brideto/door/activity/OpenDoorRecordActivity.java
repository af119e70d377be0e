package com.brideto.door.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brideto.door.R;
import com.brideto.door.http.Api;
import com.brideto.door.bean.AccessPage;
import com.brideto.door.utils.DateUtils;
import com.brideto.door.utils.PrefUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OpenDoorRecordActivity extends Activity {

    private PullToRefreshListView refreshListView;
    private ListView listview;
    private ImageButton ib_return;
    private AccessPage accesspage;

    private int number = 10;
    private int pagenumber = 0;
    private Handler mHandler;
    private String tel;
    private static final int MSG_SHOW_LIST = 0;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_opendoorrecord);


        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SHOW_LIST:
                        AccessAdapter adapter = new AccessAdapter();
                        refreshListView.setAdapter(adapter);
                        break;


                    default:
                        break;
                }
            }
        };

        refreshListView = (PullToRefreshListView) findViewById(R.id.expand_list);
        ib_return = (ImageButton)findViewById(R.id.ib_return);
        setRefreshMode();
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        ib_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /** 在这里使用 PullToRefreshListView， 获取 到 ListView */
        tel =  PrefUtils.getString(this,"Usertel",null);
        listview = refreshListView.getRefreshableView();
        loadData(pagenumber,number);



    }

    private void loadData(int page, int size) {

        OkHttpClient client = new OkHttpClient();
        String url = Api.URL_ACCESS;
        //创建RequestBody  FormBody请求体
        RequestBody requestBody = new FormBody.Builder()
                .add("page",""+page)
                .add("size",""+size)
                .add("tel",tel)
                .build();
        //创建Request
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        //发送请求
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //失败就提示显示错误
                runOnUiThread(new TimerTask() {
                    @Override
                    public void run() {
                        Toast.makeText(OpenDoorRecordActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                Gson gson = new Gson();
                AccessPage answer;
                try {
                    answer = response.isSuccessful() ? gson.fromJson(response.body().string(), AccessPage.class) : null;
                } catch (JsonParseException e) {
                    answer = null;
                }
                if (answer == null || answer.getContent() == null) {// 出错的回答没有数据, 和请求失败一样提示
                    onFailure(call, new IOException(response.message()));
                    return;
                }
                if (accesspage == null) {
                    accesspage = answer;

                    Message msg = Message.obtain();
                    msg.what = MSG_SHOW_LIST;
                    mHandler.sendMessage(msg);
                } else {
                    List<AccessPage.ContentBean> newContent = accesspage.getContent();
                    newContent.addAll(answer.getContent());
                    accesspage.setContent(newContent);
                }


            }
        });

    }
    private void setRefreshMode(){
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
    }
    class AccessAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return accesspage.getContent().size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //提高ListView加载效率
            ViewHolder holder = null;//做到纵向复用
            if (convertView == null) {
                convertView = View.inflate(OpenDoorRecordActivity.this, R.layout.item_access_lv, null);
                holder = new ViewHolder();
                holder.tv_record_name = (TextView) convertView.findViewById(R.id.tv_record_name);
                holder.tv_park_time = (TextView) convertView.findViewById(R.id.tv_park_time);
                holder.tv_week = (TextView) convertView.findViewById(R.id.tv_week);
                holder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
                holder.tv_date_year = (TextView) convertView.findViewById(R.id.tv_date_year);
                holder.tv_record_clock = (TextView) convertView.findViewById(R.id.tv_record_clock);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            long nowDate = accesspage.getContent().get(position).getDate();
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy.MM");
            SimpleDateFormat sdf2 = new SimpleDateFormat("dd");
            SimpleDateFormat sdf3 = new SimpleDateFormat("HH:mm:ss");

            String hours = sdf3.format(new Date(nowDate));
            String ridate = sdf2.format(new Date(nowDate));
            String yeardate = sdf1.format(new Date(nowDate));
            String week = DateUtils.getWeek(accesspage.getContent().get(position).getDate());
            holder.tv_record_clock.setText(hours);
            holder.tv_day.setText(ridate);
            holder.tv_date_year.setText(yeardate);
            holder.tv_week.setText(week);

            holder.tv_record_name.setText(accesspage.getContent().get(position).getName());
            holder.tv_park_time.setText(accesspage.getContent().get(position).getType());
            return convertView;
        }
    }
    class ViewHolder {

        private TextView tv_record_name;
        private TextView tv_park_time;
        private TextView tv_date_year;
        private TextView tv_week;
        private TextView tv_day;
        private TextView tv_record_clock;


    }

}
