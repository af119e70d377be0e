/*
 * Shows a paged, pull-to-refresh list of communities. Tapping one saves its name and id to
 * preferences and opens MainActivity. Pulling from either end waits two seconds on a worker thread
 * and then posts a message, and the main-thread Handler answers it with loadData, an OkHttp form
 * POST carrying only page and size. The first valid response becomes community and gets an
 * adapter. Later responses are merged into its content list on the main thread, where page is
 * updated. initView has to run before the listeners are attached, because they use the views it
 * looks up.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brideto.door.R;
import com.brideto.door.http.Api;
import com.brideto.door.bean.Community;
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

public class CommunityListActivity extends Activity {
    /**
     * All communities shown so far. It is null until the first response with content, and the
     * adapter and clicks read it directly.
     */
    private Community community;
    /**
     * Message codes for mHandler: show the list, reload page 0, or load the next page.
     */
    private static final int MSG_SHOW_LIST = 1;
    private static final int MSG_REFRESH = 2;
    private static final int MSG_LOAD_MORE = 3;
    /**
     * Created on the main thread, so it handles messages where the list may be changed.
     */
    private Handler mHandler;
    private PullToRefreshListView refreshListView;
    /**
     * The last merged page. It stays 0 after the first load and moves only when a later page is
     * merged.
     */
    private int page = 0;
    /**
     * Rows per request.
     */
    private int size = 10;
    private ImageButton ib_return;
    private ListView listview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {//建立好communitylist
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community);
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SHOW_LIST:
                        // Each show installs a new adapter, whose getCount reads the current list
                        // size.
                        refreshListView.setAdapter(new CommunityAdapter());
                        break;
                    case MSG_REFRESH:
                        loadData(0,size);//下拉刷新: 重新请求第一页, 到了交给列表
                        // Called as soon as the request is queued, so the indicator closes before
                        // the data comes back.
                        refreshListView.onRefreshComplete();
                        break;
                    case MSG_LOAD_MORE:
                        // Example: with page at 3 this requests page 4. Before any data has
                        // arrived it requests page 0.
                        loadData(community == null ? 0 : page + 1,size);//下一页 (第一页还没到就先请求第一页), 到了交给列表
                        refreshListView.onRefreshComplete();
                        break;
                }
            }
        };
        // Must come first: setRefreshMode and the listeners below use refreshListView and
        // ib_return.
        initView();
        setRefreshMode();
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Mode.BOTH routes both pulls here, and the shown header identifies a pull from
                // the top.
                if (refreshListView.isHeaderShown()) {
                    // 下拉刷新
                    new Thread() {
                        public void run() {
                            // Waits on a worker thread, then lets mHandler start the request on
                            // the main thread.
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
        ib_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunityListActivity.this.finish();
            }
        });
        // The inner ListView gets the divider and later setSelection calls.
        listview = refreshListView.getRefreshableView();
        setListView();//给listview加配置
        // Loads page 0. The list is empty until community is set.
        loadData(page,size);
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position - 1 skips the header row that the pull-to-refresh wrapper adds to its
                // ListView. The name and the id are both read from the same row.
                PrefUtils.putString(CommunityListActivity.this, "communityname", community.getContent().get(position - 1).getName());
                PrefUtils.putInt(CommunityListActivity.this, "communityId", community.getContent().get(position - 1).getId());
                Intent intent = new Intent(CommunityListActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * The parameters shadow the page and size fields. Unlike the door lists, no phone number is
     * sent.
     */
    private void loadData(int page,int size) {//分页请求小区数据
        // A new client per request. enqueue calls back on a background thread.
        OkHttpClient  client = new OkHttpClient();
        String url=Api.URL_COMMUNITYPAGE;
        RequestBody  requestBody = new FormBody.Builder()
                .add("page", page + "")
                .add("size",size + "")
                .build();
        Request request= new Request.Builder().url(url).post(requestBody).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {//请求失败
                // The Toast is posted to the main thread, with the TimerTask used only as a
                // Runnable.
                CommunityListActivity.this.runOnUiThread(new TimerTask() {
                    @Override
                    public void run() {
                        Toast.makeText(CommunityListActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {//请求成功
                Gson gson = new Gson();
                Community answer;
                try {
                    // A failed status gives null without reading the body, and bad JSON is caught
                    // and gives null.
                    answer = response.isSuccessful() ? gson.fromJson(response.body().string(), Community.class) : null;
                } catch (JsonParseException e) {
                    answer = null;
                }
                if (answer == null || answer.getContent() == null) {// 出错的回答没有数据, 和请求失败一样提示
                    // The status text goes into the exception, but the user only sees the fixed
                    // toast.
                    onFailure(call, new IOException(response.message()));
                    return;
                }
                // The first valid response is kept whole, and the adapter is built on the main
                // thread through the message.
                if(community==null){
                    community=answer;
                    Message msg = Message.obtain();
                    msg.what = MSG_SHOW_LIST;
                    mHandler.sendMessage(msg);
                }else{
                    // Refreshes and later pages take this branch. Only the content list is merged,
                    // and the rest stays from the first response.
                    final List<Community.ContentBean> nextPage = answer.getContent();
                    runOnUiThread(new TimerTask() { // 在主线程追加, 列表随即得到通知
                        @Override
                        public void run() {
                            // Saves the merged page so the next load-more requests page + 1.
                            CommunityListActivity.this.page = page;
                            List<Community.ContentBean> newContent = community.getContent();
                            if (page == 0) newContent.clear(); // 下拉刷新: 第一页换掉旧的列表
                            newContent.addAll(nextPage);
                            community.setContent(newContent);
                            // A direct call, so the adapter is replaced before setSelection runs.
                            mHandler.handleMessage(Message.obtain(mHandler, MSG_SHOW_LIST)); // 下一页交给列表显示
                            // Example: 10 communities are shown and page 1 adds 10, so the
                            // selection goes to index 10, the first new row. After a refresh it is
                            // 0.
                            listview.setSelection(newContent.size() - nextPage.size()); // 跳到原列表末尾
                        }
                    });
                }
            }
        });
    }

    /**
     * Keeps the row's TextView in the view tag so recycled rows reuse it.
     */
    class ViewHolder {
        private TextView tv_community_item;
    }
    /**
     * getItem and getItemId return placeholders, so the click handler reads community directly.
     */
    class CommunityAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return community.getContent().size();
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
                convertView = View.inflate(CommunityListActivity.this, R.layout.item_community, null);
                holder = new ViewHolder();
                holder.tv_community_item = (TextView) convertView.findViewById(R.id.tv_community_item);
                convertView.setTag(holder);// 打标签
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // position is the adapter index here, with no header offset.
            holder.tv_community_item.setText(community.getContent().get(position).getName());
            return convertView;
        }
    }

    private void setListView() {
        // Black dividers, one pixel high.
        listview.setDivider(new ColorDrawable(Color.BLACK)); //设置颜色
        listview.setDividerHeight(1); //设置高度
    }

    private void initView() {
        refreshListView = (PullToRefreshListView) findViewById(R.id.expand_list);
        ib_return = (ImageButton) findViewById(R.id.ib_return);
    }

    private void setRefreshMode() {
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH); //设置刷新模式 两种都支持
    }

}
