/*
 * Shows the signed-in user's parking records in a pull-to-refresh list that loads pages from the
 * order-page endpoint. loadData posts the phone number, type, page and size with OkHttp, and its
 * callback runs on a background thread, so results reach the main thread through mHandler messages
 * or runOnUiThread. The first usable answer becomes orderPage and gets a RecordAdapter. Later
 * answers either replace or extend orderPage's content list, and page records the last page
 * merged. A pull gesture sleeps two seconds on a worker thread, then posts MSG_REFRESH or
 * MSG_LOAD_MORE, and each of these calls loadData again.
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
import com.brideto.door.bean.OrderPage;
import com.brideto.door.utils.DateUtils;
import com.brideto.door.utils.PrefUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/*
* 停车记录
*
* */
public class RecordActivity extends Activity {

    /**
     * Holds the first usable answer. Its content list is what RecordAdapter shows and what later
     * pages are merged into. It stays null until a response with non-null content arrives, and
     * that is how the callback tells the first load apart from refreshes and paging.
     */
    private OrderPage orderPage;

    private ImageButton ib_return;
    /**
     * Message codes for mHandler: show the list, reload the first page, or fetch the next page.
     */
    private static final int MSG_SHOW_LIST         = 0;
    private static final int MSG_REFRESH         = 1;
    private static final int MSG_LOAD_MORE       = 2;
    private PullToRefreshListView refreshListView;
    private Handler mHandler;
    /**
     * Zero-based index of the last page merged into orderPage. Only the main-thread merge in
     * loadData changes it, so after a failed request the next pull asks for the same page again.
     */
    private int  page = 0;
    /**
     * Sent as the size field with every request, including page 0 and refreshes.
     */
    private int  size=10;
    /**
     * Read from preferences in initView, which must run before the first loadData call in
     * onCreate.
     */
    private String usertel;
    /**
     * Sent as the type field on every request and never changed here.
     */
    private String type="0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);

        // Created before the refresh listener is attached, so any message a worker thread sends
        // finds it set. A plain Handler() binds to the looper of the thread running onCreate,
        // which is the main thread.
        mHandler =new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SHOW_LIST:
                        // A new adapter re-reads orderPage's current content. getCount needs
                        // orderPage to be non-null, and both senders of this message set it first.
                        refreshListView.setAdapter( new RecordAdapter() );
                        break;
                    case MSG_REFRESH:
                        loadData(usertel,type,0,size);//下拉刷新: 重新请求第一页, 到了交给列表
                        // loadData only queues the request, so this hides the pull indicator while
                        // the answer is still pending. The rows arrive later through the callback.
                        refreshListView.onRefreshComplete();
                        break;
                    case MSG_LOAD_MORE:
                        loadData(usertel,type,orderPage == null ? 0 : page + 1,size);//下一页 (第一页还没到就先请求第一页), 到了交给列表
                        refreshListView.onRefreshComplete();
                        break;
                }
            }
        };

        // Must come before setRefreshMode and the listener, because it assigns refreshListView and
        // usertel.
        initView();
        setRefreshMode();
        //添加事件
        refreshListView.setOnRefreshListener( new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // With Mode.BOTH both ends can pull, so isHeaderShown separates a pull-down from a
                // pull-up.
                if (refreshListView.isHeaderShown()) {
                    new Thread() {
                        public void run() {
                            // The pause runs on this worker thread so the UI keeps responding. The
                            // handler then brings the reload back to the main thread.
                            SystemClock.sleep( 2000 );
                            //通过发送消息通知刷新界面
                            Message msg = Message.obtain();
                            msg.what = MSG_REFRESH;
                            mHandler.sendMessage( msg );
                        }
                    }.start();
                }
                else {//否则认为是上拉
                    new Thread() {
                        public void run() {
                            SystemClock.sleep( 2000 );
                            Message msg = Message.obtain();
                            msg.what = MSG_LOAD_MORE;
                            mHandler.sendMessage( msg );
                        }
                    }.start();
                }
            }
        } );
        //调用LoadData方法获取数据
        loadData(usertel,type,page,size);

        //返回
        ib_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void  initView(){
        ib_return = (ImageButton) findViewById(R.id.ib_return);
        refreshListView = (PullToRefreshListView) findViewById(R.id.expand_list);
        // Passes null as the fallback, so usertel is null when no phone number was stored.
        usertel = PrefUtils.getString(this,"Usertel",null);
    }

    //设置刷新模式(上拉/下拉刷新同时可以上拉加载)
    private  void setRefreshMode() {
        refreshListView.setMode( PullToRefreshBase.Mode.BOTH);
    }

    /**
     * Queues one asynchronous POST of tel, type, page and size and returns at once, leaving the
     * answer to the callback. The page argument, not the field, decides whether the merge clears
     * the list first.
     */
    private void loadData(String usertel,String type,int page,int size) {
        OkHttpClient	client=new OkHttpClient();
        String url=Api.URL_ORDERPAGE;
        RequestBody requestBody=new FormBody.Builder()
                .add("tel",usertel)
                .add("type",type)
                .add("page",page+"")
                .add("size", size+"")
                .build();
        Request	request=new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                Gson gson=new Gson();
                OrderPage answer;
                try {
                    // A non-2xx status, or a body that Gson cannot parse, gives null. Null then
                    // takes the same path as a network error.
                    answer = response.isSuccessful() ? gson.fromJson(response.body().string(), OrderPage.class) : null;
                } catch (JsonParseException e) {
                    answer = null;
                }
                if (answer == null || answer.getContent() == null) {// 出错的回答没有数据, 和请求失败一样提示
                    // Calls this callback's own onFailure, so unusable answers show the same toast
                    // as network errors. page and orderPage stay unchanged.
                    onFailure(call, new IOException(response.message()));
                    return;
                }
                // Only the first usable answer lands here. After that, every answer, including a
                // later page 0 from a pull-down, goes to the merge branch.
                if (orderPage==null) {
                    orderPage = answer;

                    // An empty first page with a success message gets a toast. The adapter is
                    // still installed, so the list shows zero rows. TimerTask serves only as a
                    // Runnable here and is never scheduled on a Timer.
                    if ("success".equals(orderPage.getMessage()) && orderPage.getContent().size() == 0) {
                        runOnUiThread(new TimerTask() {
                            @Override
                            public void run() {
                                Toast.makeText(RecordActivity.this, "停车记录没有数据",
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    Message msg = Message.obtain();
                    msg.what = MSG_SHOW_LIST;
                    mHandler.sendMessage(msg);
                }else {
                    //追加下一页的数据
                    final List<OrderPage.ContentBean> nextPage = answer.getContent();
                    runOnUiThread(new TimerTask() { // 在主线程追加, 列表随即得到通知
                        @Override
                        public void run() {
                            // page here is loadData's parameter, so the field records which page
                            // this answer was for. For example, a load-more from page 2 requests
                            // 3, and once merged it sets page to 3.
                            RecordActivity.this.page = page;
                            // The list inside orderPage is changed in place, and setContent stores
                            // that same list back.
                            List<OrderPage.ContentBean> newContent = orderPage.getContent();
                            if (page == 0) newContent.clear(); // 下拉刷新: 第一页换掉旧的列表
                            newContent.addAll(nextPage);
                            orderPage.setContent(newContent);
                            // Called directly rather than sent, so the new adapter is in place
                            // before setSelection runs. The selection then lands on the first
                            // appended row: 20 rows shown plus 10 arriving makes 30, so it selects
                            // 20. A page-0 refresh selects 0.
                            mHandler.handleMessage(Message.obtain(mHandler, MSG_SHOW_LIST)); // 下一页交给列表显示
                            ((ListView) refreshListView.getRefreshableView()).setSelection(newContent.size() - nextPage.size()); // 跳到原列表末尾
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Runs for network errors and, through onResponse, for unusable answers. The toast
                // is posted to the main thread because this callback runs on an OkHttp thread.
                runOnUiThread(new TimerTask() {
                    @Override
                    public void run() {
                        Toast.makeText(RecordActivity.this, "请检查网络",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Caches a row's text views so recycled rows skip findViewById.
     */
    class ViewHolder {
        private TextView tv_record_name;
        private TextView tv_park_time;
        private TextView tv_record_type;
        private TextView tv_week;
        private TextView tv_day;
        private TextView tv_date_year;
        private TextView tv_record_clock;
    }

    /**
     * Reads orderPage.getContent() on every call instead of keeping its own copy.
     */
    class RecordAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return orderPage.getContent().size();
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
            View view ;
            ViewHolder holder ;
            // A null convertView means there is no row to recycle, so the row is inflated and a
            // holder is tagged on it. Otherwise the holder stored on the recycled view is reused.
            if (convertView == null) {
                view = View.inflate( RecordActivity.this, R.layout.item_record_lv, null );
                holder = new ViewHolder();
                holder.tv_record_name = (TextView) view.findViewById( R.id.tv_record_name );
                holder.tv_park_time = (TextView) view.findViewById( R.id.tv_park_time );
                holder.tv_record_type = (TextView) view.findViewById( R.id.tv_record_type );
                holder.tv_week = (TextView) view.findViewById( R.id.tv_week );
                holder.tv_day = (TextView) view.findViewById( R.id.tv_day );
                holder.tv_date_year = (TextView) view.findViewById( R.id.tv_date_year );
                holder.tv_record_clock = (TextView) view.findViewById( R.id.tv_record_clock );
                view.setTag( holder );
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            //处理日期
            long nowDate=  orderPage.getContent().get(position).getDate();
            // The long date is treated as epoch milliseconds. yyyy.MM gives year and month, dd the
            // two-digit day, and HH:mm:ss the 24-hour time. All three use the device's default
            // time zone and locale.
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy.MM");
            SimpleDateFormat sdf2 = new SimpleDateFormat( "dd" );
            SimpleDateFormat sdf3 = new SimpleDateFormat( "HH:mm:ss" );
            String hours = sdf3.format( new Date(nowDate) );
            String ridate = sdf2.format( new Date(nowDate) );
            String yeardate = sdf1.format( new Date(nowDate) );
            String week = DateUtils.getWeek( nowDate );

            holder.tv_record_clock.setText( hours );
            holder.tv_day.setText( ridate );
            holder.tv_date_year.setText( yeardate );
            holder.tv_record_name.setText( orderPage.getContent().get(position).getPark().getName() );
            // The duration string is shown as received, with an h appended.
            holder.tv_park_time.setText( orderPage.getContent().get(position).getDuration()+"h" );
            holder.tv_record_type.setText( orderPage.getContent().get(position).getStatus());
            holder.tv_week.setText( week );

            return view;
        }
    }

}
