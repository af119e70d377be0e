/*
 * Builds the home tab. It binds views, fires two independent POST requests and wires click
 * listeners that open other activities. The requests fetch banner images (type "0") and the
 * announcements for community "1". Both callbacks run off the main thread, store their parsed
 * result in a field (viewPagerHome or announcementlist) and send a code to mHandler, which updates
 * the views on the thread that created it. MypageAdapter and the notice case read those fields, so
 * they depend on the callback having set them before its message was sent. The community name
 * shown comes from preferences.
 */
package com.brideto.door.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brideto.door.R;
import com.brideto.door.http.Api;
import com.brideto.door.activity.CommunityListActivity;
import com.brideto.door.activity.DoorActivity;
import com.brideto.door.activity.DoorMessageActivity;
import com.brideto.door.activity.StopCarActivity;
import com.brideto.door.activity.StopMessageActivity;
import com.brideto.door.bean.Announcement_List;
import com.brideto.door.bean.MessagePage;
import com.brideto.door.bean.ViewPagerHome;
import com.brideto.door.utils.PrefUtils;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 首页页面
 */

public class HomeFragment extends Fragment {

    /**
     * Created in onCreateView before either request is sent, so the callbacks always find it set.
     */
    private Handler mHandler;
    private MessagePage messagePage;
    private OkHttpClient okHttpClient;
    private View view;
    private LinearLayout ll_stop_message;
    private LinearLayout ll_door_message;
    private TextView tv_announcement;
    private TextView tv_home;
    private Button bt_stopcar;
    private Button bt_door;
    private LinearLayout ll_choose_community;
    private PullToRefreshListView refreshListView;
    private ImageButton ib_pulldown;
    private ViewPager vp_home;
    /**
     * Written by the banner callback on a background thread and read later by MypageAdapter on the
     * handler's thread.
     */
    private ViewPagerHome viewPagerHome;
    private int page = 0;
    private int size = 10;
    private ListView listview;
    /**
     * Written by the announcement callback and read in the MSG_SHOW_NOTICE case.
     */
    private Announcement_List announcementlist;
    private View headerview;


    /**
     * Codes that the two callbacks send to mHandler to choose the UI update.
     */
    private static final int MSG_SHOW_NOTICE = 0x2001;
    private static final int MSG_SHOW_BANNERS = 0x2002;
    private static final int MSG_VP_WAY_TWO = 0x2004;
    private static final int MSG_ANN_ONE = 0x2005;
    private static final int MSG_HOME_ONE = 0x2003;
    private static final int MSG_NOTICE_FAILED = 0x2005;
    private static final int MSG_BANNERS_FAILED = 0x2006;
    private static final int MSG_TOAST_NINE = 0x2007;
    private Gson gson = new Gson();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = View.inflate(getActivity(), R.layout.fragment_home, null);


        // A Handler built without a Looper binds to the current thread's looper; onCreateView runs
        // on the main thread, so handleMessage can touch views.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SHOW_BANNERS:
                        // A new adapter is set each time banners arrive, replacing any earlier
                        // one.
                        vp_home.setAdapter(new MypageAdapter());
                        break;

                    case MSG_SHOW_NOTICE:
                        //更新公告
                        if (!announcementlist.getContent().isEmpty()) {
                            tv_announcement.setText(announcementlist.getContent().get(0).getText());
                        }
                        break;

                    // The failure codes all end in the same network toast.
                    case MSG_NOTICE_FAILED:
                        Toast.makeText(view.getContext(), "请检查网络", Toast.LENGTH_SHORT).show();
                        break;

                    case MSG_BANNERS_FAILED:
                        Toast.makeText(view.getContext(), "请检查网络", Toast.LENGTH_SHORT).show();
                        break;

                    case MSG_TOAST_NINE:
                        Toast.makeText(view.getContext(), "请检查网络", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }




            }

        };

        // Order matters: views are bound first and the handler already exists, so the callbacks
        // and initData find everything set.
        initView();
        loadData();

        loadAnnouncement();

        initData();


        return view;
    }

    private void initView() {

        ll_stop_message = (LinearLayout) view.findViewById(R.id.ll_stop_message);  //停车消息栏
        ll_door_message = (LinearLayout) view.findViewById(R.id.ll_door_message);  //门禁消息栏

        tv_announcement = (TextView) view.findViewById(R.id.tv_announcement);  //公告
        tv_home = (TextView) view.findViewById(R.id.tv_home_xiaoqu);  //小区名称

        bt_stopcar = (Button) view.findViewById(R.id.bt_stopcar);   //停车
        bt_door = (Button) view.findViewById(R.id.bt_door);   //开门

        vp_home = (ViewPager) view.findViewById(R.id.vp_home);  //轮播图

        okHttpClient = new OkHttpClient();

        //小区切换
        ll_choose_community = (LinearLayout) view.findViewById(R.id.ll_choose_community);

    }



    /**
     * Posts type "0" to the banner endpoint; the result arrives asynchronously through mHandler.
     */
    private void loadData() {

        //请求地址
        String url = Api.URL_HOME_VP;
        //okhttpclient
        OkHttpClient okHttpClient1 = new OkHttpClient();

        //创建rb
        RequestBody requestBody = new FormBody.Builder()
                .add("type", "0")
                .build();
        //创建请求方式
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();


        okHttpClient1.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = Message.obtain();
                msg.what = MSG_BANNERS_FAILED;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {
                    // Malformed JSON leaves viewPagerHome null instead of throwing, so the failure
                    // branch below handles it.
                    viewPagerHome= gson.fromJson(response.body().string(), ViewPagerHome.class);
                } catch (JsonSyntaxException e) {
                    viewPagerHome = null;
                }

                //更新UI
                Message msg = Message.obtain();
                // Banners are shown only when the HTTP status is 2xx, parsing succeeded and
                // content is non-null. Example: a 500 reply carrying valid JSON still sends
                // MSG_BANNERS_FAILED.
                msg.what = response.isSuccessful() && viewPagerHome != null && viewPagerHome.getContent() != null ? MSG_SHOW_BANNERS : MSG_BANNERS_FAILED;
                mHandler.sendMessage(msg);
            }
        });

    }


    /**
     * Posts a fixed communityId of "1"; the stored community name plays no part in this request.
     */
    private void loadAnnouncement() {

        //请求地址
        String url1   = Api.URL_HOME_Announcement_LIST;
        //client
        OkHttpClient okHttpClient1 = new OkHttpClient();
        //创建请求body
        RequestBody requestBody = new FormBody.Builder()
                .add("communityId", "1")
                .build();
        //创建请求方式
        Request request = new Request.Builder()
                .url(url1)
                .post(requestBody)
                .build();

        //发送请求
        okHttpClient1.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = Message.obtain();
                msg.what = MSG_NOTICE_FAILED;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A JSON syntax error becomes null here, which the check below sends to the
                    // failure path.
                    announcementlist= gson.fromJson(response.body().string(), Announcement_List.class);
                } catch (JsonSyntaxException e) {
                    announcementlist = null;
                }

                //更新UI
                Message msg = Message.obtain();
                // This follows the same rule as the banners. A non-null but empty content list
                // still sends MSG_SHOW_NOTICE, where the isEmpty check keeps the old text.
                msg.what = response.isSuccessful() && announcementlist != null && announcementlist.getContent() != null ? MSG_SHOW_NOTICE : MSG_NOTICE_FAILED;
                mHandler.sendMessage(msg);
            }
        });

    }


    private void initData() {

        //监听停车 消息
        ll_stop_message.setOnClickListener(new StopMessage());

        //监听门禁消息
        ll_door_message.setOnClickListener(new DoorMessage());

        //监听停车按钮
        bt_stopcar.setOnClickListener(new StopCarOnClick());

        //监听门禁按钮
        bt_door.setOnClickListener(new DoorOnClick());

        ll_choose_community.setOnClickListener(new CommunityList());


        // Read once when the view is created, so a community chosen later shows only after the
        // view is rebuilt.
        String communityname = PrefUtils.getString(getActivity(), "communityname", null);
        if (communityname == null) {
            tv_home.setText("请选择小区");
        } else {
            tv_home.setText(communityname);
        }

    }



    /**
     * A pager that looks endless: any non-empty list reports Integer.MAX_VALUE pages, and
     * instantiateItem wraps the position with modulo.
     */
    class MypageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // An empty list gives 0 pages. The adapter is created only after MSG_SHOW_BANNERS,
            // which the callback sends only with non-null content.
            return viewPagerHome.getContent().isEmpty() ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView, so identity comparison is enough.
            return object == view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page's ImageView when the pager drops it from range.
            container.removeView((View) object);
        }

        // 按位置循环取图片地址，加载到ImageView并加入容器
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Example: with 3 images, position 7 gives 7 % 3 = 1, the second image. Picasso loads
            // it asynchronously, and FIT_XY stretches it to the view.
            Picasso.with(getActivity()).load(viewPagerHome.getContent().get(position % viewPagerHome.getContent().size()).getImg()).into(imageView);
            container.addView(imageView);
            return imageView;
        }

    }


    //下拉选项的监听
    class PullDownOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent1 = new Intent(getActivity(), CommunityListActivity.class);
            startActivity(intent1);


        }

    }


    /**
     * This listener and the ones below each start one activity with a plain Intent and no extras;
     * initData attaches them.
     */
    class StopCarOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent2 = new Intent(getActivity(), StopCarActivity.class);
            startActivity(intent2);
        }

    }


    class DoorOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent3 = new Intent(getActivity(), DoorActivity.class);
            startActivity(intent3);
        }

    }


    /**
     * Opens the community list; that screen is the only place the preference read in initData can
     * come from.
     */
    class CommunityList implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), CommunityListActivity.class);
            startActivity(intent);
        }
    }


    class StopMessage implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), StopMessageActivity.class);
            startActivity(intent);
        }
    }

    class DoorMessage implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), DoorMessageActivity.class);
            startActivity(intent);
        }
    }


}
