/*
 * Shows a paged, pull-to-refresh list of door records requested for the phone number stored under
 * "Usertel". Tapping a record saves its name under "bigdoorname" and opens DoorCurfewActivity. A
 * pull starts a thread that sleeps two seconds and then posts a message, and the main-thread
 * Handler answers it by calling loadData, which sends a form POST through OkHttp. The first valid
 * response becomes doorpage and gets an adapter. Later pages are merged into doorpage's list on
 * the main thread, where page also moves forward. The adapter and the click handler both read
 * doorpage directly.
 */
package com.brideto.door.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brideto.door.R;
import com.brideto.door.http.Api;
import com.brideto.door.bean.Doorpage;
import com.brideto.door.utils.PrefUtils;

import java.io.IOException;
import java.util.List;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 门禁列表
 *
 */
public class BigDoorActivity extends Activity {
    /**
     * Message codes for mHandler: show the list, reload page 0, or fetch the next page.
     */
    private static final int MSG_SHOW_LIST = 0;
    private static final int MSG_REFRESH = 1;
    private static final int MSG_LOAD_MORE = 2;
    /**
     * Created in onCreate on the main thread, so handleMessage runs there and may touch the views.
     */
    private Handler mHandler;
    private PullToRefreshListView refreshListView;
    private ListView listview;
    /**
     * Index of the last page merged into the list. It stays 0 after the first load and only
     * changes when a later page is merged.
     */
    private int page = 0;
    /**
     * Rows per page, sent with every request.
     */
    private int size = 10;
    private ImageView ib_return;
    /**
     * Holds every row shown so far. It is null until the first valid response, and until then no
     * adapter exists.
     */
    private Doorpage doorpage;
    /**
     * Sent as the tel form field with each request. It is null when nothing was stored.
     */
    private String tel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {//建立好bigdoor
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bigdoor);
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SHOW_LIST:
                        // Sets a fresh adapter instead of notifying the old one, so getCount reads
                        // the current size of doorpage's list.
                        refreshListView.setAdapter(new DoorAdapter());
                        break;
                    case MSG_REFRESH:
                        loadData(0,size);//下拉刷新: 重新请求第一页, 到了交给列表
                        // Runs right after the request is queued, so the pull indicator closes
                        // before the data arrives.
                        refreshListView.onRefreshComplete();
                        break;
                    case MSG_LOAD_MORE:
                        // Example: after page 2 is merged, page is 2 and this asks for page 3.
                        // Before any page has arrived it asks for 0 again.
                        loadData(doorpage == null ? 0 : page + 1,size);//下一页 (第一页还没到就先请求第一页), 到了交给列表
                        refreshListView.onRefreshComplete();
                        break;
                }
            }
        };
        refreshListView = (PullToRefreshListView) findViewById(R.id.expand_list);
        ib_return=(ImageView)findViewById(R.id.ib_return);
        tel = PrefUtils.getString(this,"Usertel",null);//取到存的tel
        ib_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BigDoorActivity.this.finish();
            }
        });
        setRefreshMode();//设置mode方式
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // With Mode.BOTH one listener serves both gestures: a shown header means a pull
                // from the top, otherwise the pull came from the bottom.
                if (refreshListView.isHeaderShown()) {
                    // 下拉刷新
                    new Thread() {
                        public void run() {
                            // The sleep happens off the main thread, and the message then comes
                            // back to mHandler on the main thread.
                            SystemClock.sleep(2000);
                            Message msg = Message.obtain();//获取消息对象
                            msg.what = MSG_REFRESH;
                            mHandler.sendMessage(msg);
                        }

                        ;
                    }.start();
                } else {
                    // 上拉加载更多
                    new Thread() {
                        public void run() {
                            SystemClock.sleep(2000);
                            Message msg = Message.obtain();//获取消息对象
                            msg.what = MSG_LOAD_MORE;
                            mHandler.sendMessage(msg);
                        }

                        ;
                    }.start();
                }
            }
        });
        // The inner ListView is needed for the divider, the selector and setSelection, while the
        // wrapper handles the pulls.
        listview = refreshListView.getRefreshableView();
        setListView();//给listview加配置
        // First request, for page 0. The list stays empty until its response sets doorpage.
        loadData(page,size);
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position - 1 skips the header row that the pull-to-refresh wrapper adds to its
                // ListView, so the first record maps to index 0. The name travels through
                // preferences, and the Intent carries no extras.
                PrefUtils.putString(BigDoorActivity.this, "bigdoorname", doorpage.getContent().get(position - 1).getName());
                Intent intent = new Intent(BigDoorActivity.this, DoorCurfewActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * The page and size parameters shadow the fields of the same names.
     */
    private void loadData(int page,int size) {//分页请求门禁数据
        // A new client is built for each call. enqueue runs the request off the main thread and
        // calls back on a background thread.
        OkHttpClient  client = new OkHttpClient();
        String url=Api.URL_BIGDOOR;
        RequestBody  requestBody = new FormBody.Builder()
                .add("page", page + "")
                .add("tel",tel)
                .add("size",size + "")
                .build();
        Request request= new Request.Builder().url(url).post(requestBody).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {//请求失败
                // Callbacks arrive off the main thread, so the Toast is posted with runOnUiThread.
                // The TimerTask serves only as a Runnable.
                BigDoorActivity.this.runOnUiThread(new TimerTask() {
                    @Override
                    public void run() {
                        Toast.makeText(BigDoorActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {//请求成功
                Gson gson = new Gson();
                Doorpage answer;
                try {
                    // A non-success status gives null without reading the body. Malformed JSON is
                    // caught and also gives null.
                    answer = response.isSuccessful() ? gson.fromJson(response.body().string(), Doorpage.class) : null;
                } catch (JsonParseException e) {
                    answer = null;
                }
                if (answer == null || answer.getContent() == null) {// 出错的回答没有数据, 和请求失败一样提示
                    // The status text only fills the exception; onFailure ignores it and shows the
                    // fixed network toast.
                    onFailure(call, new IOException(response.message()));
                    return;
                }
                // The first valid response is kept whole, and the show-list message is posted to
                // the main thread.
                if(doorpage==null){
                    doorpage=answer;
                    Message msg = Message.obtain();
                    msg.what = MSG_SHOW_LIST;
                    mHandler.sendMessage(msg);
                }else{
                    // Later pages and refreshes both take this branch. Only their content list is
                    // used; other fields stay from the first response.
                    final List<Doorpage.ContentBean> nextPage = answer.getContent();
                    runOnUiThread(new TimerTask() { // 在主线程追加, 列表随即得到通知
                        @Override
                        public void run() {
                            // Records the merged page so the next load-more asks for page + 1.
                            BigDoorActivity.this.page = page;
                            List<Doorpage.ContentBean> newContent = doorpage.getContent();
                            if (page == 0) newContent.clear(); // 下拉刷新: 第一页换掉旧的列表
                            newContent.addAll(nextPage);
                            doorpage.setContent(newContent);
                            // Called directly rather than sent, so the new adapter is in place
                            // before setSelection on the next line runs.
                            mHandler.handleMessage(Message.obtain(mHandler, MSG_SHOW_LIST)); // 下一页交给列表显示
                            // Example: 10 rows are shown and page 1 brings 10 more, so the list
                            // holds 20 and the selection goes to index 10, the first new row.
                            // After a refresh it is 10 - 10 = 0, the top.
                            listview.setSelection(newContent.size() - nextPage.size()); // 跳到原列表末尾
                        }
                    });
                }
            }
        });
    }

    /**
     * Keeps the row's TextView in the view tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        private TextView tv_community_item;
    }
    /**
     * getItem and getItemId return placeholders, so item clicks index doorpage instead.
     */
    class DoorAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return doorpage.getContent().size();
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
            // 创建View
            ViewHolder holder;
            if (convertView == null) {// 如果缓存对象为空,
                convertView = View.inflate(BigDoorActivity.this, R.layout.item_community, null);
                holder = new ViewHolder();
                holder.tv_community_item = (TextView) convertView.findViewById(R.id.tv_community_item);
                convertView.setTag(holder);// 打标签
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Here position is the adapter index, without the header offset that item clicks
            // subtract.
            holder.tv_community_item.setText(doorpage.getContent().get(position).getName());
            return convertView;
        }
    }

    private void setListView() {
        // Divider height is in pixels.
        listview.setDividerHeight(1); //设置高度
        // A transparent selector hides the pressed highlight on rows.
        listview.setSelector(android.R.color.transparent);
    }

    private void setRefreshMode() {
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH); //设置刷新模式 两种都支持
    }
}
