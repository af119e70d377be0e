/*
 * Shows the signed-in user's appointment records in a pull-to-refresh list that pages through the
 * server ten rows at a time. The phone number read from preferences in initView is posted with
 * page and size by loadData, whose OkHttp callback parses the JSON with Gson off the main thread.
 * The first good answer becomes appointmentPage, and a MSG_SHOW_LIST message makes the main-thread
 * handler attach a RecordAdapter; later answers are merged into that same object on the main
 * thread. Pull gestures reach loadData only through delayed messages to mHandler, and the adapter
 * reads appointmentPage directly, so it must exist before any adapter is set.
 */
package com.brideto.door.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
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
import com.brideto.door.bean.AppointmentPage;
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

public class ReserveRecordActivity extends Activity {
    private ListView listview;
    private ImageButton ib_return;
    private AppointmentPage appointmentPage;
    private PullToRefreshListView refreshListView;
    /**
     * Index of the last page merged after the first answer; it stays 0 until a second answer
     * arrives, and MSG_LOAD_MORE asks for page + 1.
     */
    private int page = 0;
    /**
     * Rows requested per page, sent as the size form field on every call.
     */
    private int size = 10;
    private String usertel;
    private Handler mHandler;
    /**
     * Message codes for mHandler; they only need to differ from one another.
     */
    private static final int MSG_SHOW_LIST = 272;
    private static final int MSG_REFRESH = 273;
    private static final int MSG_LOAD_MORE = 274;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserver_record);
        // Created on the main thread inside onCreate, so the no-argument constructor ties it to
        // the main looper and handleMessage runs where adapters may be set.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SHOW_LIST:
                        // A new adapter makes the list reread appointmentPage from scratch; this
                        // case is only reached once appointmentPage is set, since getCount
                        // dereferences it.
                        refreshListView.setAdapter(new RecordAdapter());
                        break;
                    case MSG_REFRESH:
                        loadData(usertel, 0, size);//下拉刷新: 重新请求第一页, 到了交给列表
                        // Called right after the request is queued, so the pull indicator closes
                        // before the answer arrives.
                        refreshListView.onRefreshComplete();
                        break;
                    case MSG_LOAD_MORE:
                        loadData(usertel, appointmentPage == null ? 0 : page + 1, size);//下一页 (第一页还没到就先请求第一页), 到了交给列表
                        refreshListView.onRefreshComplete();
                        break;
                }
            }
        };
        initView();
        setRefreshMode();
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The header shows for a pull down and the footer for a pull up, so a shown header
                // means refresh and anything else means load the next page.
                if (refreshListView.isHeaderShown()) {
                    new Thread() {
                        @Override
                        public void run() {
                            // Sleeps two seconds on a throwaway thread, then hands the work back
                            // to the main thread through mHandler; the request itself starts in
                            // handleMessage.
                            SystemClock.sleep(2000);
                            Message msg = Message.obtain();
                            msg.what = MSG_REFRESH;
                            mHandler.sendMessage(msg);
                        }
                    }.start();
                } else {
                    new Thread() {
                        @Override
                        public void run() {
                            SystemClock.sleep(2000);
                            Message msg = Message.obtain();
                            msg.what = MSG_LOAD_MORE;
                            mHandler.sendMessage(msg);
                        }
                    }.start();
                }
            }
        });
        ib_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        // The inner ListView is kept so later page merges can scroll it with setSelection.
        listview = refreshListView.getRefreshableView();
        // First request, for page 0; its answer takes the first-answer branch in onResponse.
        loadData(usertel, page, size);


    }

    class RecordAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            // Reads the shared appointmentPage on every call, so rows appended in loadData show
            // once the adapter is reset.
            return appointmentPage.getContent().size();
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
            ViewHolder holder;
            // Rows are recycled: a view is inflated and its holder stored as the tag only when
            // none is offered; otherwise the cached holder is reused.
            if (convertView==null){
                convertView=View.inflate(ReserveRecordActivity.this,R.layout.item_reserve_record_lv,null);
                holder=new ViewHolder();
                holder.tv_record_name= (TextView) convertView.findViewById(R.id.tv_record_name);
                holder.tv_park_time= (TextView) convertView.findViewById(R.id.tv_park_time);
                holder.tv_record_type= (TextView) convertView.findViewById(R.id.tv_record_type);
                holder.tv_week= (TextView) convertView.findViewById(R.id.tv_week);
                holder.tv_day= (TextView) convertView.findViewById(R.id.tv_day);
                holder.tv_date_year= (TextView) convertView.findViewById(R.id.tv_date_year);
                holder.tv_record_clock= (TextView) convertView.findViewById(R.id.tv_record_clock);
                convertView.setTag(holder);
            }else {
                holder= (ViewHolder) convertView.getTag();
            }
            // The record date is used as epoch milliseconds and split in the default time zone
            // into three texts: year.month, two-digit day, and hours:minutes:seconds.
            long nowDate = appointmentPage.getContent().get(position).getDate();
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy.MM");
            SimpleDateFormat sdf2 = new SimpleDateFormat("dd");
            SimpleDateFormat sdf3 = new SimpleDateFormat("HH:mm:ss");
            String hours = sdf3.format(new Date(nowDate));
            String ridate = sdf2.format(new Date(nowDate));
            String yeardate = sdf1.format(new Date(nowDate));
            // Weekday text comes from DateUtils.getWeek with the same timestamp.
            String week = DateUtils.getWeek(appointmentPage.getContent().get(position).getDate());
            holder.tv_record_clock.setText(hours);
            holder.tv_day.setText(ridate);
            holder.tv_date_year.setText(yeardate);
            holder.tv_week.setText(week);
            holder.tv_record_name.setText(appointmentPage.getContent().get(position).getPark().getName());
            // The duration is joined with the letter h, so a duration of 2 shows as 2h.
            holder.tv_park_time.setText(appointmentPage.getContent().get(position).getDuration()+"h");
            holder.tv_record_type.setText(appointmentPage.getContent().get(position).getStatus());
            return convertView;
        }
    }
    class ViewHolder {
        private TextView tv_date_year,tv_week,tv_day,tv_record_clock,tv_record_name,tv_park_time,tv_record_type;
    }

    private void initView() {
        ib_return= (ImageButton) findViewById(R.id.ib_return);
        refreshListView= (PullToRefreshListView) findViewById(R.id.expand_list);
        // Phone number saved under Usertel, null if it was never stored; it is sent as the tel
        // form field.
        usertel = PrefUtils.getString(this,"Usertel",null);


    }

    /**
     * 设置PullToRefreshListView的更新模式
     */
    private void setRefreshMode() {
        // BOTH allows pulling down for the header and pulling up for the footer, which the refresh
        // listener tells apart.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
    }
    /**
     * 请求服务器的方法
     */
    private void loadData(String usertel, final int page, final int size) {
        //创建OkHttpClient对象
        OkHttpClient client = new OkHttpClient();
        //post请求的URL
        String url = Api.URL_appointmentPage;
        //表单类对象

        RequestBody requestBody = new FormBody.Builder()
                .add("tel", usertel)
                .add("page", page + "")
                .add("size", size + "")
                .build();
        // Form-encoded POST of tel, page and size to the appointment page endpoint.
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        // OkHttp runs both callbacks off the main thread, so every toast and list change inside
        // them is posted back with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // TimerTask serves only as a Runnable here, so the Toast is shown from the main
                // thread.
                runOnUiThread(new TimerTask() {
                    @Override
                    public void run() {
                        Toast.makeText(ReserveRecordActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Gson gson = new Gson();
                AppointmentPage answer;
                try {
                    // A non-2xx status and JSON that Gson rejects both end as a null answer.
                    answer = response.isSuccessful() ? gson.fromJson(response.body().string(), AppointmentPage.class) : null;
                } catch (JsonParseException e) {
                    answer = null;
                }
                if (answer == null || answer.getContent() == null) {// 出错的回答没有数据, 和请求失败一样提示
                    // The IOException exists only to reuse onFailure, which ignores it and shows
                    // the network toast.
                    onFailure(call, new IOException(response.message()));
                    return;
                }
                // A null appointmentPage means no answer has been taken yet, so this one becomes
                // the list's data as is; every later answer is merged into it.
                if (appointmentPage == null) {
                    appointmentPage = answer;
                    // The empty-data toast shows only when the server reports success with zero
                    // rows; the empty list is still attached.
                    if ("success".equals(appointmentPage.getMessage()) && appointmentPage.getContent().size() == 0) {
                        runOnUiThread(new TimerTask() {
                            @Override
                            public void run() {
                                Toast.makeText(ReserveRecordActivity.this, "缴费信息没有数据", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    Message msg = Message.obtain();
                    msg.what = MSG_SHOW_LIST;
                    mHandler.sendMessage(msg);
                } else {
                    final List<AppointmentPage.ContentBean> nextPage = answer.getContent();
                    runOnUiThread(new TimerTask() { // 在主线程追加, 列表随即得到通知
                        @Override
                        public void run() {
                            // page is set on the main thread just before the merge, so the next
                            // load-more asks for the page after the one actually merged.
                            ReserveRecordActivity.this.page = page;
                            List<AppointmentPage.ContentBean> newContent = appointmentPage.getContent();
                            if (page == 0) newContent.clear(); // 下拉刷新: 第一页换掉旧的列表
                            // Example: with 10 rows shown and page 1 bringing 10, the list grows
                            // to 20 and the selection below lands on index 10, the first new row;
                            // a refresh bringing 10 clears first and lands on 0.
                            newContent.addAll(nextPage);
                            appointmentPage.setContent(newContent);
                            // A direct call rather than a send, so the new adapter is in place
                            // before setSelection runs on the next line.
                            mHandler.handleMessage(Message.obtain(mHandler, MSG_SHOW_LIST)); // 下一页交给列表显示
                            listview.setSelection(newContent.size() - nextPage.size()); // 跳到原列表末尾
                        }
                    });
                }
            }
        });


    }
}
