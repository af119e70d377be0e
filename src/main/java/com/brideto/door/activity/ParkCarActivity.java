package com.brideto.door.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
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
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ParkCarActivity extends Activity {

    private PullToRefreshListView refreshListView;
    private ListView listview;
    private ImageButton ib_return;
    private FindCar findcar;
    protected ArrayList list = new ArrayList<>();
    private static final int MSG_SHOW_LIST = 8198;
    private static final int MSG_REFRESH = 8199;
    private static final int MSG_LOAD_MORE = 8200;
    private static final int MSG_UNT = 8201;

    private Handler mHandler;
    private int number = 10;
    private int pagenumber = 0;
    private String opendoor;
    private String reserve;
    private Location location;
    private LocationManager locationManager;
    private String provider= LocationManager.GPS_PROVIDER;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_parkcar);


        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SHOW_LIST:
                        ParkAdapter adapter = new ParkAdapter();
                        refreshListView.setAdapter(adapter);
                        break;

                    case MSG_REFRESH:
                        loadData(0,number);//下拉刷新: 重新请求第一页, 到了交给列表
                        refreshListView.onRefreshComplete();
                        break;
                    case MSG_LOAD_MORE:

                        // 下一页 (第一页还没到就先请求第一页), 到了交给列表并滚动到原来的底端
                        loadData(findcar == null ? 0 : pagenumber + 1,number);
                        refreshListView.onRefreshComplete();

                        break;

                    default:
                        break;
                }
            }
        };

        refreshListView = (PullToRefreshListView) findViewById(R.id.expand_list);
        ib_return = (ImageButton) findViewById(R.id.ib_return);
        setRefreshMode();
        ib_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {


                //刷新监听


                if (refreshListView.isHeaderShown()) {
                    /**
                     * 下拉刷新的处理
                     */

                    new Thread() {
                        public void run() {
                            SystemClock.sleep(2000);
                            Message msg = Message.obtain();
                            msg.what = MSG_REFRESH;
                            mHandler.sendMessage(msg);
                        }

                        ;
                    }.start();
                }
                // 上拉加载更多
                else {

                    new Thread() {
                        public void run() {
                            SystemClock.sleep(2000);
                            Message msg = Message.obtain();
                            msg.what = MSG_LOAD_MORE;
                            mHandler.sendMessage(msg);
                        }

                        ;
                    }.start();
                }

            }
        });

        /** 在这里使用 PullToRefreshListView， 获取 到 ListView */

        listview = refreshListView.getRefreshableView();
        setListView();
        Intent intent = getIntent();
        opendoor = intent.getStringExtra("opendoor");
        reserve = intent.getStringExtra("reserve");
        loadData(pagenumber,number);

        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String parkPrice = findcar.getContent().get(position - 1).getPrice();
                PrefUtils.putString(ParkCarActivity.this, "parkPrice", parkPrice);
                String parkName = findcar.getContent().get(position - 1).getName();
                PrefUtils.putString(ParkCarActivity.this, "parkName", parkName);
                String parkTop = findcar.getContent().get(position - 1).getTop();
                PrefUtils.putString(ParkCarActivity.this, "parkTop", parkTop);
                if("reserve".equals(reserve)){
                    Intent intent = new Intent(ParkCarActivity.this,ReserveActivity.class);
                    startActivity(intent);

                }else if ("opendoor".equals(opendoor)){
                    Intent intent = new Intent(ParkCarActivity.this, OpenDoorActivity.class);
                    startActivity(intent);
                }


            }
        });


    }

    private void loadData(int page, int size) {

        OkHttpClient client = new OkHttpClient();
        String url = Api.URL_PARKPAGE;
        //创建RequestBody  FormBody请求体
        RequestBody requestBody = new FormBody.Builder()
                .add("page",""+page)
                .add("size",""+size)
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
                        Toast.makeText(ParkCarActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                Gson gson = new Gson();
                FindCar answer;
                try {
                    answer = response.isSuccessful() ? gson.fromJson(response.body().string(), FindCar.class) : null;
                } catch (JsonParseException e) {
                    answer = null;
                }
                if (answer == null || answer.getContent() == null) {// 出错的回答没有数据, 和请求失败一样提示
                    onFailure(call, new IOException(response.message()));
                    return;
                }
                if (findcar == null) {
                    findcar = answer;

                    Message msg = Message.obtain();
                    msg.what = MSG_SHOW_LIST;
                    mHandler.sendMessage(msg);
                } else {
                    final List<FindCar.ContentBean> nextPage = answer.getContent();
                    runOnUiThread(new TimerTask() { // 在主线程追加, 列表随即得到通知
                        @Override
                        public void run() {
                            pagenumber = page;
                            List<FindCar.ContentBean> newContent = findcar.getContent();
                            if (page == 0) newContent.clear(); // 下拉刷新: 第一页换掉旧的列表
                            newContent.addAll(nextPage);
                            findcar.setContent(newContent);
                            mHandler.handleMessage(Message.obtain(mHandler, MSG_SHOW_LIST)); // 下一页交给列表显示
                            listview.setSelection(newContent.size() - nextPage.size()); // 跳到原列表末尾
                        }
                    });
                }


            }
        });

    }

    private void setListView() {
        listview.setDividerHeight(1);
        listview.setSelector(android.R.color.transparent);
    }

    protected void setRefreshMode() {
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
    }


    class ParkAdapter extends BaseAdapter {


        public int getCount() {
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

        /**
         * 返回一个View对象：这个View对象就是ListView的每一个条目
         * convertView:历史条目View，如果convertView不为空，那么就复用convertView
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //提高ListView加载效率
            ViewHolder holder = null;//做到纵向复用
            if (convertView == null) {
                convertView = View.inflate(ParkCarActivity.this, R.layout.item_lv_parkcar, null);
                holder = new ViewHolder();
                holder.tv_findcar_name = (TextView) convertView.findViewById(R.id.tv_findcar_name);
                holder.tv_findcar_distance = (TextView) convertView.findViewById(R.id.tv_findcar_distance);
                holder.tv_findcar_price = (TextView) convertView.findViewById(R.id.tv_findcar_price);
                holder.tv_findcar_top = (TextView) convertView.findViewById(R.id.tv_findcar_top);
                holder.tv_findcar_amount = (TextView) convertView.findViewById(R.id.tv_findcar_amount);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_findcar_name.setText(findcar.getContent().get(position).getName());
            holder.tv_findcar_distance.setText(findcar.getContent().get(position).getDistance());
            holder.tv_findcar_price.setText(findcar.getContent().get(position).getPrice() + "元/小时");
            holder.tv_findcar_top.setText(findcar.getContent().get(position).getTop() + "封顶");
            holder.tv_findcar_amount.setText(findcar.getContent().get(position).getAmount() + "个");
            return convertView;
        }
    }

    class ViewHolder {
        public TextView tv_findcar_name;
        public TextView tv_findcar_distance;
        public TextView tv_findcar_price;
        public TextView tv_findcar_top;
        public TextView tv_findcar_amount;
    }



    //获取当前位置经纬度
    public void  getLocation(){
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        location = locationManager.getLastKnownLocation(provider);
        if (location == null) {
            return;
        }
        String jin = location.getLatitude()+"....";
        String wei = location.getLongitude()+"..";

        System.out.println(jin);
        System.out.println(wei);
    }
}
