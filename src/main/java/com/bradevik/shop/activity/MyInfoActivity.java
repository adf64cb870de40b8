/*
 * Shows the signed-in staff member's details from the LoginBean held by App, and offers phone
 * binding and logging out. initView fills every field and runs again after any activity result, so
 * returning from BindPhoneActivity redisplays the data.
 */
package com.bradevik.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bradevik.shop.App;
import com.bradevik.shop.R;
import com.bradevik.shop.base.BaseActivity;
import com.bradevik.shop.bean.LoginBean;
import com.bradevik.shop.utils.SPUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的信息
 */
@ContentView(R.layout.activity_my_info)
public class MyInfoActivity extends BaseActivity {

    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.tv_role)
    TextView tv_role;
    @ViewInject(R.id.tv_account)
    TextView tv_account;
    @ViewInject(R.id.tv_phone)
    TextView tv_phone;
    @ViewInject(R.id.tv_time)
    TextView tv_time;
    @ViewInject(R.id.tv_store)
    TextView tv_store;

    LoginBean loginBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

    }

    private void initView() {
        loginBean = App.getInstance().getLoginBean();
        tv_name.setText(loginBean.getStaffInfoDTO().getRealName());
        tv_account.setText(loginBean.getStaffInfoDTO().getLoginAccount());
        // Roles 0, 1 and 2 map to the three labels, and for 2 the name field shows the merchant
        // name instead of the real name. Any other value leaves tv_role as the layout set it.
        switch (loginBean.getStaffInfoDTO().getRole()) {
            case 0:
                tv_role.setText("店长");
                break;
            case 1:
                tv_role.setText("营业员");
                break;
            case 2:
                tv_role.setText("超级管理员");
                tv_name.setText(loginBean.getStaffInfoDTO().getMerchantName());
                break;
        }
        tv_phone.setText(loginBean.getStaffInfoDTO().getBingdingPhone());
        tv_time.setText(loginBean.getStaffInfoDTO().getCreateDate());
        tv_store.setText(loginBean.getStaffInfoDTO().getMerchantName());
    }

    @Event({R.id.rel_phone, R.id.btn_exit})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_phone:
                //绑定手机号
                startActivityForResult(new Intent(MyInfoActivity.this, BindPhoneActivity.class), 1);
                break;
            case R.id.btn_exit:
                //退出
                SPUtil.setIslogin(this, false);
                startActivity(new Intent(this, LoginActivity.class));
                MyInfoActivity.this.finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs regardless of requestCode and resultCode.
        initView();
    }
}
