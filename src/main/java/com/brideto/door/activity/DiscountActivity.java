/*
 * Shows the user's coupons in a pull-to-refresh list, fetched page by page from the ticket
 * endpoint, and lets the user pick one for payment. onCreate reads the stored phone number and
 * payment amount, wires up the list and requests page 0. loadData posts the form with OkHttp; in
 * its background callback it either keeps the first response and tells mHandler to attach
 * TicketAdapter, or merges a later page into the kept Ticket on the UI thread. Pull gestures start
 * a short-lived thread that sleeps two seconds and then posts MSG_REFRESH or MSG_LOAD_MORE to
 * mHandler, which makes the request. The adapter reads straight from the shared ticket field.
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
import com.brideto.door.bean.Ticket;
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
 * 描述： 优惠券界面
 */

public class DiscountActivity extends Activity {
    private static final int MSG_SHOW_LIST = 0;
    private static final int MSG_REFRESH = 1;
    private static final int MSG_LOAD_MORE = 2;
    /**
     * Page size, sent as "size" on every request.
     */
    private int number = 10;
    /**
     * Index of the last page merged into ticket. Only the UI-thread merge in loadData updates it,
     * so load-more asks for pagenumber + 1.
     */
    private int pagenumber = 0;
    private PullToRefreshListView refreshListView;
    private ListView listview;
    private ImageButton ib_return;
    private String paymentmoneytop;
    private String tel;
    /**
     * Accumulated coupon data. It stays null until the first response with content arrives, and
     * that null check is what separates the first load from later refreshes and pages.
     */
    private Ticket ticket;

    /**
     * Created on the main thread during field initialisation, so messages posted from the worker
     * threads run their cases on the UI thread, where the list may be touched.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case MSG_SHOW_LIST://第一次请求数据成功，设置适配器
                    // A fresh adapter each time; it reads ticket directly, so no data is handed
                    // over here.
                    refreshListView.setAdapter(new TicketAdapter());//创建适配器
                    break;
                case MSG_REFRESH://下拉刷新: 重新请求第一页, 到了交给列表
                    loadData(0, number);
                    // loadData only enqueues the request, so the refresh indicator stops before
                    // the new page has arrived.
                    refreshListView.onRefreshComplete();
                    break;
                case MSG_LOAD_MORE://上拉加载更多，加载下一页数据 (第一页还没到就先请求第一页), 到了交给列表并跳到原来的最后一项
                    // Example: after pages 0 and 1 have been merged, pagenumber is 1, so page 2 is
                    // requested. If the first load never succeeded, page 0 is requested and is
                    // then handled as the first load.
                    loadData(ticket == null ? 0 : pagenumber + 1, number);
                    refreshListView.onRefreshComplete();
                    break;
            }
        }

        ;


    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount);
        // Either value may be null when nothing was stored. paymentmoneytop feeds the enable check
        // in TicketAdapter, and tel is sent with every request.
        paymentmoneytop=PrefUtils.getString(this,"paymentmoneytop",null);
        tel=PrefUtils.getString(this,"Usertel",null);
        refreshListView = (PullToRefreshListView) findViewById(R.id.expand_list);
        ib_return= (ImageButton) findViewById(R.id.ib_return);//返回
        ib_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setRefreshMode();//设置PullTorefreshListview的刷新模式
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // isHeaderShown tells a pull-down (header) from a pull-up (footer); both gestures
                // exist because setRefreshMode set Mode.BOTH.
                if (refreshListView.isHeaderShown()) {
                    new Thread() {
                        @Override
                        public void run() {
                            // The two-second pause happens off the main thread; the handler then
                            // makes the actual request on the UI thread.
                            SystemClock.sleep(2000);
                            Message msg = Message.obtain();
                            msg.what = MSG_REFRESH;
                            mHandler.sendMessage(msg);
                        }
                    }.start();
                } else {
                    new Thread() {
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
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts the header row that the pull-to-refresh list puts above the
                // content, so subtracting one gives the content index. The coupon amount is saved
                // under "ticketprice" for the payment screen before that screen opens.
                PrefUtils.putString(DiscountActivity.this,"ticketprice",ticket.getContent().get(position-1).getAmount());
                Intent intent=new Intent(DiscountActivity.this,PaymentBillActivity.class);
                startActivity(intent);
            }
        });
        // The inner ListView is needed for divider styling and for setSelection after a page is
        // appended.
        listview = refreshListView.getRefreshableView();
        setListView();//设置ListView
        // Initial request for page 0 with ten items; pagenumber is still 0 here.
        loadData(pagenumber, number);
    }

    /**
     * The parameters shadow the fields of the same name. The merge step below copies the requested
     * page back into the field only once that page has arrived.
     */
    private void loadData(int pagenumber, int number) {
        OkHttpClient client = new OkHttpClient();
        String url = Api.URL_TICKET;
        RequestBody requestBody = new FormBody.Builder()
                .add("tel",tel)//电话
                .add("page", pagenumber + "")
                .add("size", number + "")
                .build();
        final Request request = new Request.Builder().url(url).post(requestBody).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // runOnUiThread needs a Runnable, and TimerTask serves only as one here; the toast
                // has to be shown from the main thread.
                runOnUiThread(new TimerTask() {
                    @Override
                    public void run() {
                        //在主线程弹出吐司
                        Toast.makeText(DiscountActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Gson gson = new Gson();
                Ticket answer;
                try {
                    // A non-2xx status and JSON that Gson rejects both yield null, which the next
                    // check treats like a network failure.
                    answer = response.isSuccessful() ? gson.fromJson(response.body().string(), Ticket.class) : null;
                } catch (JsonParseException e) {
                    answer = null;
                }
                if (answer == null || answer.getContent() == null) {// 出错的回答没有数据, 和请求失败一样提示
                    // Reuses the failure path so the user sees the same toast; response.message()
                    // is only carried inside the exception.
                    onFailure(call, new IOException(response.message()));
                    return;
                }
                // onResponse runs on an OkHttp worker thread, so the first load posts a message
                // instead of touching the list.
                if (ticket == null) {//第一次加载数据
                    ticket = answer;

                    Message msg = Message.obtain();
                    msg.what = MSG_SHOW_LIST;//发送第一次加载数据成功的标识
                    mHandler.sendMessage(msg);
                } else {//下拉刷新，上拉更新
                    //得到原先的data集合和新获取的data集合
                    final List<Ticket.ContentBean> nextPage = answer.getContent();
                    runOnUiThread(new TimerTask() { // 在主线程追加, 列表随即得到通知
                        @Override
                        public void run() {
                            // Example: a load-more for page 2 arrives, so the field becomes 2 and
                            // the next load-more asks for 3; a refresh resets it to 0.
                            DiscountActivity.this.pagenumber = pagenumber;
                            List<Ticket.ContentBean> newContent = ticket.getContent();
                            // Page 0 replaces the list instead of appending to it, so a pull-down
                            // does not duplicate rows.
                            if (pagenumber == 0) newContent.clear(); // 下拉刷新: 第一页换掉旧的列表
                            newContent.addAll(nextPage);
                            ticket.setContent(newContent);
                            // Called directly rather than sent, so the new adapter is in place
                            // before setSelection on the next line runs.
                            mHandler.handleMessage(Message.obtain(mHandler, MSG_SHOW_LIST)); // 下一页交给列表显示
                            // Scrolls to the first newly added row. With 10 old rows and 10 new
                            // ones, the list holds 20 and row 10 is selected; after a refresh the
                            // result is 0, the top.
                            listview.setSelection(newContent.size() - nextPage.size()); // 跳到原列表末尾
                        }
                    });
                }


            }
        });
    }

    //=================================================================适配器==========================================================
    class TicketAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // ticket is non-null whenever this adapter exists, because an adapter is only created
            // after the first response has been stored.
            return ticket.getContent().size();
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
            ViewHolder viewHolder;
            // Each row is inflated once and its views are cached in a ViewHolder tag, so recycled
            // rows skip findViewById.
            if (convertView == null) {
                convertView = View.inflate(DiscountActivity.this, R.layout.item_discount, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_price_instructions = (TextView) convertView.findViewById(R.id.tv_price_instructions);
                viewHolder.tv_ticket_price = (TextView) convertView.findViewById(R.id.tv_ticket_price);
                viewHolder.iv_ticket= (ImageView) convertView.findViewById(R.id.iv_ticket);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Example: a limit of "100" shows "满100可用", and the amount gets "元" appended.
            viewHolder.tv_price_instructions.setText("满"+ticket.getContent().get(position).getLimit()+"可用");
            viewHolder.tv_ticket_price.setText(ticket.getContent().get(position).getAmount()+"元");

            return convertView;
        }

        //覆写isEnable方法，就可以使item具有不可用点击的状态
        public boolean isEnabled(int position) {
            // Both values are parsed as whole numbers on every call. Example: a payment of 80 with
            // a limit of 100 disables the row, so it ignores clicks; a payment of 150 keeps it
            // enabled.
            int exp=Integer.parseInt(paymentmoneytop);
            String chp=ticket.getContent().get(position).getLimit();
            int inchp=Integer.parseInt(chp);
            if (exp < inchp) {
                return false;
            } else {

                return super.isEnabled(position);
            }
        }
    }
    static class ViewHolder {
        private TextView tv_price_instructions;
        private TextView tv_ticket_price;
        private ImageView iv_ticket;
    }

    // ==============================ListView====================================
    private void setListView() {
        // One-pixel black separator between coupon rows.
        listview.setDivider(new ColorDrawable(Color.BLACK));
        listview.setDividerHeight(1);
    }

    // ====================================pultorefresh=================================================
    private void setRefreshMode() {
        // BOTH enables pull-down refresh and pull-up load-more on the same list.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
    }

}
