/*
 * Shows the service tab: a banner pager fed by a POST and a button that opens ConvenientActivity.
 * The POST uses type "1", where the home tab uses type "0". Unlike HomeFragment, the parsed result
 * travels to the handler in Message.obj, and each MypageAdapter keeps its own reference to it
 * instead of sharing a field. On success the handler sets the adapter, moves one page ahead and
 * posts a delayed empty message with code 0 after 5000 ms.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.brideto.door.R;
import com.brideto.door.http.Api;
import com.brideto.door.activity.ConvenientActivity;
import com.brideto.door.bean.ViewPagerService;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 服务页面
 */

public class ServiceFragment extends Fragment {

    private View view;
    private ImageButton ib_bianming;
    /**
     * These codes are local to this fragment; mHandler only receives what this fragment's own
     * callback sends.
     */
    private static final int MSG_SHOW_BANNERS = 0x2001;
    private static final int MSG_BANNERS_FAILED = 0x2002;

    private ViewPager vp_home;
    private Handler mHandler;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = View.inflate(getActivity(), R.layout.fragment_service, null);

        // Bound to the main looper because onCreateView runs on the main thread, so the cases
        // below can update views.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SHOW_BANNERS:
                        // The callback sends this code only with a non-null object whose content
                        // is non-null.
                        ViewPagerService viewPagerService = (ViewPagerService) msg.obj;
                        vp_home.setAdapter(new MypageAdapter(viewPagerService));

                        //切到下一页
                        vp_home.setCurrentItem(vp_home.getCurrentItem() + 1);
                        // Code 0 matches neither case, so when it arrives 5000 ms later the
                        // default branch takes it and nothing further happens.
                        mHandler.sendEmptyMessageDelayed(0, 5000);
                        break;
                    case MSG_BANNERS_FAILED:
                        // The HTTP call failed, returned a non-2xx status or gave a body that did
                        // not parse into content.
                        Toast.makeText(view.getContext(), "请检查网络", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        };

        // The views and the handler must exist before loadData, because the asynchronous reply
        // uses both.
        initView();
        loadData(Api.URL_HOME_VP);

        initData();



        return view;
    }

    /**
     * Builds a new client per call and posts type "1" to the given URL.
     */
    private void loadData(String url) {

        OkHttpClient okHttpClient = new OkHttpClient();

        RequestBody requestBody = new FormBody.Builder()
                .add("type","1")
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        //发送请求和获取数据
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("debug");
                mHandler.sendEmptyMessage(MSG_BANNERS_FAILED);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Gson gson = new Gson();
                ViewPagerService viewPagerService;
                try {
                    // Malformed JSON becomes null, which routes the message to MSG_BANNERS_FAILED
                    // below.
                    viewPagerService = gson.fromJson(response.body().string(), ViewPagerService.class);
                } catch (JsonSyntaxException e) {
                    viewPagerService = null;
                }

                //更新UI
                Message msg = Message.obtain();
                msg.what = response.isSuccessful() && viewPagerService != null && viewPagerService.getContent() != null ? MSG_SHOW_BANNERS : MSG_BANNERS_FAILED;
                // obj is attached even on failure and may be null; the failure case never reads
                // it.
                msg.obj = viewPagerService;
                mHandler.sendMessage(msg);

            }
        });


    }




    private void initView() {

        ib_bianming = (ImageButton) view.findViewById(R.id.ib_bianming);
        vp_home = (ViewPager) view.findViewById(R.id.vp_home);

    }

    private void initData() {

        ib_bianming.setOnClickListener(new BianMingOnClick());

    }

    // 便民服务按钮点击
    class BianMingOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            Intent intent = new Intent(getActivity(), ConvenientActivity.class);
            startActivity(intent);

        }
    }


    /**
     * Uses the same wrap-around scheme as HomeFragment's adapter, but over the object it was given
     * rather than a fragment field.
     */
    class MypageAdapter extends PagerAdapter {

        private ViewPagerService viewPagerService;

        public MypageAdapter(ViewPagerService viewPagerService) {
            this.viewPagerService = viewPagerService;
        }

        @Override
        public int getCount() {
            // An empty list gives 0 pages; any other size reports Integer.MAX_VALUE pages.
            return viewPagerService.getContent().isEmpty() ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return object == view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        // 按位置循环取图片地址，加载到ImageView并加入容器
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Example: with 5 images, position 12 gives 12 % 5 = 2, the third image.
            Picasso.with(getActivity()).load(viewPagerService.getContent().get(position % viewPagerService.getContent().size()).getImg()).into(imageView);
            container.addView(imageView);
            return imageView;
        }
    }

}
