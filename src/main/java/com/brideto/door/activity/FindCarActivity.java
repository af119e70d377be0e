/*
 * Shows a paged list of parking lots in a pull-to-refresh list. Tapping a row saves that lot's
 * name, price and top in preferences and opens the reserve or open-door page, chosen by intent
 * extras. loadData posts page and size and parses the FindCar reply on OkHttp's thread. The first
 * good reply is kept in findcar and announced with MSG_SHOW_LIST, which attaches a ParkAdapter.
 * Later replies are merged into findcar's content on the UI thread. Pull gestures start a thread
 * that waits two seconds and then sends MSG_REFRESH or MSG_LOAD_MORE; the handler turns these into
 * loadData calls.
 */
package com.brideto.door.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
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
import com.brideto.door.bean.FindCar;
import com.brideto.door.utils.PrefUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class FindCarActivity extends Activity {
    private ImageButton ib_return;
    //下拉刷新的字段
    private static final int MSG_SHOW_LIST = 8198;
    /**
     * Handler message codes; the handler only compares them with msg.what, so their values just
     * need to differ from one another.
     */
    private static final int MSG_REFRESH = 8199;
    private static final int MSG_LOAD_MORE = 8200;
    private static final int MSG_UNT = 8201;
    private PullToRefreshListView refreshListView;
    /**
     * The plain ListView inside refreshListView, taken in onCreate; used for divider and selector
     * styling and for setSelection after a page is appended.
     */
    private ListView listview;
    //下拉刷新填充的数组
    protected ArrayList list = new ArrayList<String>();

     /**
      * Created in onCreate on the main thread without an explicit Looper, so messages sent from
      * worker threads are handled on the UI thread.
      */
     private Handler mHandler;
     /**
      * opendoor and reserve hold intent extras that are compared with the literals "opendoor" and
      * "reserve" on a row tap; either may be null.
      */
     private String opendoor ;
     private String reserve;

    /**
     * Null until the first reply with content arrives; after that it holds every row shown, and
     * ParkAdapter reads it directly.
     */
    private FindCar findcar ;

    /**
     * Page size sent as "size" on every request.
     */
    private int  number = 10;
    /**
     * Last page merged into the list. It changes only in the append branch, after the data is
     * merged. Example: the first load is page 0; a pull-up asks for page 1 and sets this to 1 once
     * merged; the next pull-up asks for 2; a pull-down asks for 0 and resets it to 0.
     */
    private int  pagenumber = 0;

    //定位使用
    private LocationManager locationManager;
    /**
     * location and provider are used only by getLocation, and the provider is fixed to GPS.
     */
    private Location location;
    //获取LocationProvider
    private String provider = LocationManager.GPS_PROVIDER;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parkcar);
        mHandler = new Handler(){
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case MSG_SHOW_LIST:
                        //首次填充布局
                        refreshListView.setAdapter(new ParkAdapter());
                        break;
                    case MSG_REFRESH:
                        //更新界面
                        //refresh重新请求第一页, 到了就刷新到界面上
                        loadData(0,number);
                        //收起松开刷新提示布局，恢复原来
                        //onRefreshComplete() 可以关闭刷新，恢复原来的样子
                        refreshListView.onRefreshComplete();
                        break;
                    case MSG_LOAD_MORE:
                        //上拉加载下一页 (第一页还没到就先请求第一页), 到了再更新界面并跳转到原列表末尾
                        loadData(findcar == null ? 0 : pagenumber + 1,number);
                        //收起加载的提示布局,恢复原来
                        refreshListView.onRefreshComplete();
                        break;
                }

            };
        };
        //找到控件
        refreshListView = (PullToRefreshListView) findViewById(R.id.expand_list);
        ib_return = (ImageButton) findViewById(R.id.ib_return);

        // Mode.BOTH enables both gestures; the listener below tells them apart with isHeaderShown.
        setRefreshMode();

        //返回
        ib_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });



        refreshListView
        //添加下拉刷新的事件
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    //当用户松开刷新时候回调
                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        //判断此时的状态是下拉还是上啦
                        if (refreshListView.isHeaderShown()) {
                            //下拉刷新真正触发的代码
                            new Thread() {
                                public void run() {
                                    // The two-second wait runs on its own thread, and the result
                                    // goes back through mHandler, so the UI thread is never
                                    // blocked.
                                    SystemClock.sleep(2000);
                                    //通过发送消息通知刷新界面
                                    Message msg = Message.obtain();
                                    msg.what = MSG_REFRESH;
                                    mHandler.sendMessage(msg);
                                }
                            }.start();
                        } else {//否则认为是上拉
                            //上拉刷新真正触发的代码
                            new Thread() {
                                public void run() {
                                    SystemClock.sleep(2000);
                                    //通过发送消息通知加载下一页
                                    Message msg = Message.obtain();
                                    msg.what = MSG_LOAD_MORE;
                                    mHandler.sendMessage(msg);
                                }
                            }.start();
                        }
                    };
                });

        // Styling and setSelection must target this inner ListView, not the pull-to-refresh
        // wrapper.
        listview = refreshListView.getRefreshableView();
        //设置ListView样式
        setListView();
        //接收传来的参数
        Intent intent = getIntent();
        // An extra that was not sent comes back null, and the literal.equals checks below treat
        // null as no match.
        opendoor = intent.getStringExtra("opendoor");
        reserve = intent.getStringExtra("reserve");

        // The first request is page 0 with size 10, since pagenumber starts at 0.
        loadData(pagenumber,number);
        //点击条目事件触发
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                 // Content is indexed with position minus one, so the row at position 1 maps to
                 // item 0. All three values are saved before navigating, for the next page to
                 // read.
                 PrefUtils.putString(FindCarActivity.this,"parkName",findcar.getContent().get(position-1).getName());
                 PrefUtils.putString(FindCarActivity.this,"parkPrice",findcar.getContent().get(position-1).getPrice());
                 PrefUtils.putString(FindCarActivity.this,"parkTop",findcar.getContent().get(position-1).getTop());


               // "reserve" is checked first. If neither extra matches, the preferences are still
               // written but no page opens.
               if ("reserve".equals(reserve)){
                   Intent intent = new Intent(FindCarActivity.this,ReserveActivity.class);
                   startActivity(intent);
               }else if ("opendoor".equals(opendoor)){

                   Intent intent = new Intent(FindCarActivity.this,OpenDoorActivity.class);
                   startActivity(intent);
               }

            }
        });
    }


    /**
     * page and size travel as decimal strings in a form body; page 1 with size 10 sends "1" and
     * "10".
     */
    private void loadData(int page,int size) {
        OkHttpClient	client=new OkHttpClient();
        String url=Api.URL_PARKPAGE;
        RequestBody requestBody=new FormBody.Builder()
                .add("page",page+"")
                .add("size", size+"")
                .build();
        Request	request=new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Gson gson=new Gson();
                FindCar answer;
                try {
                    // A non-2xx status, or JSON that Gson rejects, both yield a null answer, so
                    // the two cases take the same path below.
                    answer = response.isSuccessful() ? gson.fromJson(response.body().string(), FindCar.class) : null;
                } catch (JsonParseException e) {
                    answer = null;
                }
                // A reply without content is handled like a network failure: onFailure is called
                // directly with the HTTP status message and shows the same toast.
                if (answer == null || answer.getContent() == null) {// 出错的回答没有数据, 和请求失败一样提示
                    onFailure(call, new IOException(response.message()));
                    return;
                }
                // The first reply is stored as-is and shown through the handler. findcar is
                // assigned here on the OkHttp thread, before the message is sent.
                if (findcar==null) {
                    findcar = answer;
                    Message msg = Message.obtain();
                    msg.what = MSG_SHOW_LIST;
                    mHandler.sendMessage(msg);
                }else {
                    //追加下一页的数据
                    final List<FindCar.ContentBean> nextPage = answer.getContent();
                    // TimerTask is used only as a Runnable here. Running on the UI thread means
                    // the list is changed and the adapter is reattached on the thread that draws
                    // the list.
                    runOnUiThread(new TimerTask() { // 在主线程追加, 列表随即得到通知
                        @Override
                        public void run() {
                            // pagenumber is updated only once data has arrived, so a failed
                            // load-more leaves it unchanged and the next pull-up asks for the same
                            // page again.
                            pagenumber = page;
                            List<FindCar.ContentBean> newContent = findcar.getContent();
                            // Example: with 20 rows shown, a pull-down that returns 10 rows clears
                            // the list and leaves exactly those 10.
                            if (page == 0) newContent.clear(); // 下拉刷新: 第一页换掉旧的列表
                            newContent.addAll(nextPage);
                            findcar.setContent(newContent);
                            // Already on the UI thread, so handleMessage is called synchronously
                            // instead of posting a message; it attaches a new ParkAdapter over the
                            // merged list.
                            mHandler.handleMessage(Message.obtain(mHandler, MSG_SHOW_LIST)); // 下一页交给列表显示
                            // Example: 10 old rows plus a page of 10 gives size 20, so position 20
                            // - 10 = 10 is selected; after a page-0 refresh the result is 0, the
                            // top.
                            listview.setSelection(newContent.size() - nextPage.size()); // 跳到原列表末尾
                        }
                    });
                }

            }

            @Override
            public void onFailure(Call call, IOException e) {

                // Reached both from OkHttp on a network error and from onResponse for an empty
                // reply; runOnUiThread makes the toast safe to show from either thread.
                runOnUiThread(new TimerTask() {

                    @Override
                    public void run() {
                        Toast.makeText(FindCarActivity.this, "请检查网络",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

    }

    /**
     * Reads findcar at draw time rather than keeping its own copy. getItem returns null and
     * getItemId returns 0, so callers must index content by position.
     */
    class ParkAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            // Requires findcar to be non-null; the adapter is attached only after findcar has been
            // assigned.
            return findcar.getContent().size();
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
        public View getView(int position, View convertView, final ViewGroup parent) {
            View view ;
            ViewHolder holder ;

            if (convertView == null) {
                // A new row is inflated only when no recycled view is offered; its ViewHolder is
                // stored as the tag so later reuse skips the findViewById lookups.
                view = View.inflate( FindCarActivity.this, R.layout.item_lv_parkcar,null );
                holder = new ViewHolder();
                holder.tv_findcar_name = (TextView) view.findViewById( R.id.tv_findcar_name );
                holder.tv_findcar_distance = (TextView) view.findViewById( R.id.tv_findcar_distance );
                holder.tv_findcar_price = (TextView) view.findViewById( R.id.tv_findcar_price );
                holder.tv_findcar_top = (TextView) view.findViewById( R.id.tv_findcar_top );
                holder.tv_findcar_amount = (TextView) view.findViewById( R.id.tv_findcar_amount );
                view.setTag( holder );
            } else {
                view =convertView;
                holder = (ViewHolder) view.getTag();
            }

            holder.tv_findcar_name.setText( findcar.getContent().get(position).getName() );

            holder.tv_findcar_distance.setText( findcar.getContent().get(position).getDistance());
            // Units are added by concatenation: a price of 5 shows as 5元/小时, and the top and
            // amount get 封顶 and 个 the same way.
            holder.tv_findcar_price.setText( findcar.getContent().get(position).getPrice() +"元"+"/"+"小时");
            holder.tv_findcar_top.setText( findcar.getContent().get(position).getTop()+"封顶");
            holder.tv_findcar_amount.setText( findcar.getContent().get(position).getAmount()+"个");

            return view;
        }
    }
    /**
     * Caches the five text views of one row layout; one instance lives in each inflated row's tag.
     */
    class ViewHolder  {
        public  TextView tv_findcar_name ;
        public  TextView tv_findcar_distance ;
        public  TextView tv_findcar_price ;
        public  TextView tv_findcar_top ;
        public  TextView tv_findcar_amount ;


    }
    private void setListView(){
        //设置分割线的高度
        listview.setDividerHeight( 1 );
        //选中效果设为透明
        listview.setSelector(android.R.color.transparent);
    }



    //设置刷新模式(上拉/下拉刷新同时可以上拉加载)
    protected void setRefreshMode() {
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    //初始化LocationManager
    public void getLocation() {
        // Passes with either the fine or the coarse location permission. getLastKnownLocation can
        // return null when no fix has been cached, which is checked next.
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        //检查权限
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            //获得上一次的位置，provider此处是GPS
            location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                // jin takes the latitude and wei the longitude, each with trailing dots, and both
                // go only to standard output.
                String jin = location.getLatitude()+"....";
                String wei = location.getLongitude()+"..";
                System.out.println(jin);
                System.out.println(wei);
            }

        }
    }

}
