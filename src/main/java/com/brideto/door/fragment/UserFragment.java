/*
 * Shows the mine tab, whose four rows each open an activity. The personal-info row first checks
 * "Username" in preferences. When that value is empty or missing, it shows a dialog whose confirm
 * button opens WritePersonalActivity instead. WritePersonalActivity stores that key after a
 * successful save, so from then on the row goes straight to PersonalActivity.
 */
package com.brideto.door.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brideto.door.R;
import com.brideto.door.activity.FeedbackActivity;
import com.brideto.door.activity.IntroduceActivity;
import com.brideto.door.activity.PersonalActivity;
import com.brideto.door.activity.SettingActivity;
import com.brideto.door.activity.WritePersonalActivity;
import com.brideto.door.dialog.CustomDialog;
import com.brideto.door.utils.PrefUtils;

/**
 * 我的页面
 */

public class UserFragment extends Fragment {

    private View view;
    private LinearLayout ll_geren;
    private LinearLayout ll_shezhi;
    private LinearLayout ll_guanyu;
    private LinearLayout ll_fankui;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = View.inflate(getActivity(), R.layout.fragment_mine, null);

        // initView must run first, since initData attaches listeners to the rows it binds.
        initView();

        initData();

        return view;
    }

    private void initView() {
        ll_geren = (LinearLayout) view.findViewById(R.id.ll_geren);   //个人
        ll_guanyu = (LinearLayout) view.findViewById(R.id.ll_guanyu);   //关于
        ll_fankui = (LinearLayout) view.findViewById(R.id.ll_fankui);   //反馈建议
        ll_shezhi = (LinearLayout) view.findViewById(R.id.ll_shezhi);   //设置

    }

    private void initData() {

        // Only the personal-info row has a precondition; the other three open their screens
        // directly.
        ll_geren.setOnClickListener(new GerenOnclick());   //个人信息
        ll_shezhi.setOnClickListener(new SettingOnclick());   //设置
        ll_guanyu.setOnClickListener(new guanyuOnclick());   //关于
        ll_fankui.setOnClickListener(new fankuiOnclick());   //反馈建议

    }



    //-----------------点击个人信息----------------------

    class GerenOnclick implements View.OnClickListener {

        /**
         * TextUtils.isEmpty treats a missing key (null) and an empty string alike, and both show
         * the dialog. The return keeps PersonalActivity from opening.
         */
        @Override
        public void onClick(View v) {
             // 个人信息未完善（登录时没有姓名）先弹窗
             if (TextUtils.isEmpty(PrefUtils.getString(getActivity(), "Username", null))) {
                 showAlertDialog();
                 return;
             }
             Intent intent = new Intent(getActivity(), PersonalActivity.class);
             startActivity(intent);
        }
        }



    /**
     * Opens settings with a plain Intent and no extras, as the about and feedback listeners below
     * also do.
     */
    class SettingOnclick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Intent intent2 = new Intent(getActivity(), SettingActivity.class);
            startActivity(intent2);
        }
    }

    class guanyuOnclick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), IntroduceActivity.class);
            startActivity(intent);
        }
    }

    class fankuiOnclick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), FeedbackActivity.class);
            startActivity(intent);

        }
    }


//======================弹窗=============================================================================================================================================
    public void showAlertDialog() {


        // Builds the dialog used when no name is stored; its text asks the user to complete their
        // personal information.
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setMessage("请完善个人信息");
        builder.setTitle("提示");
        // Confirm leads to WritePersonalActivity, the screen that fills in the missing "Username".
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getActivity(), WritePersonalActivity.class);
                startActivity(intent);
            }
        });
        // Cancel only dismisses the dialog, and the user stays on this tab.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Built and shown fresh on each click that finds no stored name.
        builder.create().show();

    }


}
