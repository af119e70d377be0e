/*
 * Lists news items with an image, text and date in a pull-to-refresh list, paging through the
 * server ten at a time with a fixed type of 0. loadData posts size, page and type and parses the
 * answer with Gson off the main thread; the first good answer becomes messagepage and is attached
 * through a MSG_SHOW_LIST message to mHandler, while later ones are merged into it on the main
 * thread. Pulls go through a two-second worker thread and mHandler before any request is made.
 * Tapping a row stores that item's URL in preferences under stopurl and opens StopCarURLActivity,
 * which reads it back.
 */
package com.brideto.door.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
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
import com.brideto.door.bean.MessagePage;
import com.brideto.door.utils.PrefUtils;
import com.squareup.picasso.Picasso;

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

public class StopMessageActivity extends Activity {
    private PullToRefreshListView refreshListView;
    private ListView listview;
    private ImageButton ib_return;
    /**
     * Sent as the type form field; nothing here changes it, so every call asks for type 0.
     */
    private int type = 0;
    private int size = 10;
    private int page = 0;
    /**
     * Handler codes; any three distinct ints would serve.
     */
    private static final int MSG_SHOW_LIST = 0;
    private static final int MSG_REFRESH = 1;
    private static final int MSG_LOAD_MORE = 2;
    private Handler mHandler;
    private MessagePage messagepage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stopmessage);
        // Built on the main thread in onCreate, so its messages, and the adapter changes they
        // make, run on the main thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SHOW_LIST:
                        // getCount reads messagepage, and this case is reached only after it has
                        // been set.
                        refreshListView.setAdapter(new MessageAdapter());
                        break;
                    case MSG_REFRESH:
                        loadData(type, 0, size);//下拉刷新: 重新请求第一页, 到了交给列表
                        // Closes the pull indicator right after the request is queued, before the
                        // answer arrives.
                        refreshListView.onRefreshComplete();
                        break;
                    case MSG_LOAD_MORE:
                        loadData(type, messagepage == null ? 0 : page + 1, size);//下一页 (第一页还没到就先请求第一页), 到了交给列表
                        refreshListView.onRefreshComplete();
                        break;
                }

            }
        };
        initView();
        setRefreshMode();
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position 0 belongs to the pull-to-refresh header
                PrefUtils.putString(StopMessageActivity.this, "stopurl", messagepage.getContent().get(position-1).getUrl());

                // The URL reaches the next screen through preferences rather than the intent, so
                // the put above must come before this start.
                Intent intent = new Intent(StopMessageActivity.this, StopCarURLActivity.class);
                startActivity(intent);
            }
        });
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A shown header means a pull down, which refreshes; otherwise it was a pull up,
                // which loads the next page.
                if (refreshListView.isHeaderShown()) {
                    new Thread() {
                        @Override
                        public void run() {
                            // Waits two seconds off the main thread, then the request is started
                            // from the handler.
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
        listview = refreshListView.getRefreshableView();
        ib_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Styles the inner ListView, so it must run after listview is fetched above.
        setListView();
        // First request, for page 0; its answer takes the first-answer branch in onResponse.
        loadData(type, page, size);

    }

    /**
     * 请求服务器的方法
     */
    private void loadData(final int type, final int page, final int size) {
        //创建OkHttpClient对象
        OkHttpClient client = new OkHttpClient();
        //post请求的URL
        String url = Api.URL_HOME_MESSAGEPAGE;
        //表单类对象

        RequestBody requestBody = new FormBody.Builder()
                .add("size", size + "")
                .add("page", page +"" )
                .add("type", type +"" )
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        // OkHttp runs both callbacks off the main thread, so toasts and list changes are posted
        // back with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new TimerTask() {
                    @Override
                    public void run() {
                        Toast.makeText(StopMessageActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Gson gson = new Gson();
                MessagePage answer;
                try {
                    // A non-2xx status and JSON that Gson rejects both lead to a null answer.
                    answer = response.isSuccessful() ? gson.fromJson(response.body().string(), MessagePage.class) : null;
                } catch (JsonParseException e) {
                    answer = null;
                }
                if (answer == null || answer.getContent() == null) {// 出错的回答没有数据, 和请求失败一样提示
                    // Reuses onFailure for the network toast; the exception built here is never
                    // read.
                    onFailure(call, new IOException(response.message()));
                    return;
                }
                // A null messagepage means this is the first answer taken; it becomes the list's
                // data as is, and later answers are merged into it.
                if (messagepage == null) {
                    messagepage = answer;
                    // Toast only when the server reports success with no rows; the empty list is
                    // still attached.
                    if ("success".equals(messagepage.getMessage()) && messagepage.getContent().size() == 0) {
                        runOnUiThread(new TimerTask() {
                            @Override
                            public void run() {
                                Toast.makeText(StopMessageActivity.this, "资讯没有数据", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    Message msg = Message.obtain();
                    msg.what = MSG_SHOW_LIST;
                    mHandler.sendMessage(msg);
                } else {
                    final List<MessagePage.ContentBean> nextPage = answer.getContent();
                    runOnUiThread(new TimerTask() { // 在主线程追加, 列表随即得到通知
                        @Override
                        public void run() {
                            // Recorded on the main thread just before the merge, so the next
                            // load-more asks for page + 1 of what was merged.
                            StopMessageActivity.this.page = page;
                            List<MessagePage.ContentBean> newContent = messagepage.getContent();
                            if (page == 0) newContent.clear(); // 下拉刷新: 第一页换掉旧的列表
                            // Example: with 10 rows shown and page 1 bringing 10, the list holds
                            // 20 and the selection below goes to index 10, the first new row; a
                            // refresh bringing 10 clears first and lands on 0.
                            newContent.addAll(nextPage);
                            messagepage.setContent(newContent);
                            // A direct call rather than a send, so the new adapter is set before
                            // setSelection runs.
                            mHandler.handleMessage(Message.obtain(mHandler, MSG_SHOW_LIST)); // 下一页交给列表显示
                            listview.setSelection(newContent.size() - nextPage.size()); // 跳到原列表末尾
                        }
                    });
                }
            }
        });


    }

    private void setListView() {
        // One-pixel black lines between rows, and a transparent selector so a pressed row shows no
        // highlight.
        listview.setDivider(new ColorDrawable(Color.BLACK));
        listview.setDividerHeight(1);
        listview.setSelector(android.R.color.transparent);
    }

    private void setRefreshMode() {
        // BOTH allows pull down and pull up, which onRefresh tells apart with isHeaderShown.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    private void initView() {
        refreshListView = (PullToRefreshListView) findViewById(R.id.expand_list);

        ib_return = (ImageButton) findViewById(R.id.ib_return);
    }

    class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the shared messagepage on every call, so merged rows appear once the adapter
            // is reset.
            return messagepage.getContent().size();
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
            // A row is inflated and its views cached in a holder tag only when no recycled view is
            // offered.
            if (convertView == null) {
                convertView = View.inflate(StopMessageActivity.this, R.layout.item_notepagelist, null);
                holder = new ViewHolder();
                holder.iv_notepagelist = (ImageView) convertView.findViewById(R.id.iv_notepagelist);
                holder.tv_notepage_zixun = (TextView) convertView.findViewById(R.id.tv_notepage_zixun);
                holder.tv_notepage_xinxi = (TextView) convertView.findViewById(R.id.tv_notepage_xinxi);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Picasso fetches the item's img address and fills the row image asynchronously.
            Picasso.with(StopMessageActivity.this)
                    .load(messagepage.getContent().get(position).getImg())
                    .into(holder.iv_notepagelist);
            // The date becomes text by string concatenation with no formatting, so it shows
            // exactly as getDate returns it.
            holder.tv_notepage_xinxi.setText("" + messagepage.getContent().get(position).getDate());
            holder.tv_notepage_zixun.setText(messagepage.getContent().get(position).getText());
            return convertView;
        }
    }

    class ViewHolder {
        private ImageView iv_notepagelist;
        private TextView tv_notepage_xinxi, tv_notepage_zixun;
    }
}
