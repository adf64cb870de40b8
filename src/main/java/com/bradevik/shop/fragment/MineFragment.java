/*
 * Shows the profile tab: the merchant name, a text label for the staff role, and rows that open
 * the agreement, about, password, personal-info and login screens or dial a support line after a
 * confirmation. intView fills both labels from App's LoginBean once the view exists. onClick is
 * bound to the listed ids through the xUtils Event annotation and routes each row id to its
 * action.
 */
package com.bradevik.shop.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bradevik.shop.App;
import com.bradevik.shop.R;
import com.bradevik.shop.activity.AboutUsActivity;
import com.bradevik.shop.activity.AgreementActivity;
import com.bradevik.shop.activity.ChangePwActivity;
import com.bradevik.shop.activity.LoginActivity;
import com.bradevik.shop.activity.MyInfoActivity;
import com.bradevik.shop.base.BaseFragment;
import com.bradevik.shop.bean.LoginBean;
import com.bradevik.shop.utils.DialogUtils;
import com.bradevik.shop.utils.SPUtil;
import com.bradevik.shop.utils.ToastUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_mine)
public class MineFragment extends BaseFragment {
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.tv_role)
    TextView tv_role;
    /**
     * Reused by both agreement branches; each click assigns a fresh Intent before starting it.
     */
    Intent intent;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        intView();
    }

    private void intView() {
        // Needs App to hold a LoginBean with staff info already set, or the calls below throw.
        LoginBean loginBean = App.getInstance().getLoginBean();
        tv_name.setText(loginBean.getStaffInfoDTO().getMerchantName());
        // Role 0 maps to store manager, 1 to sales clerk and 2 to super administrator; any other
        // value leaves tv_role with whatever text the layout gives it.
        switch (loginBean.getStaffInfoDTO().getRole()) {
            case 0:
                tv_role.setText("店长");
                break;
            case 1:
                tv_role.setText("营业员");
                break;
            case 2:
                tv_role.setText("超级管理员");
                break;
        }
    }

    @Event({R.id.rel_agreement, R.id.rel_phone, R.id.rel_about_us, R.id.rel_agreement2, R.id.rel_change_pw, R.id.btn_exit, R.id.rel_rz, R.id.iv_r_info})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_agreement:
                // AgreementActivity serves two documents, and the name extra carries the title
                // that tells them apart: the user service agreement here and the privacy policy in
                // the rel_agreement2 branch.
                intent = new Intent(getActivity(), AgreementActivity.class);
                intent.putExtra("name", "用户服务协议");
                startActivity(intent);
                break;
            case R.id.rel_phone:
                // The number is dialed only after the user confirms in the dialog; ACTION_DIAL
                // opens the dialer with it filled in rather than placing the call.
                DialogUtils.ShowAlertDia(getActivity(), "确定拨打 400-000-0000？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
                        startActivity(intent);
                    }
                });
                break;
            case R.id.rel_about_us:
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
                break;
            case R.id.rel_agreement2:
                intent = new Intent(getActivity(), AgreementActivity.class);
                intent.putExtra("name", "用户隐私政策");
                startActivity(intent);
                break;
            case R.id.rel_change_pw:
                startActivity(new Intent(getActivity(), ChangePwActivity.class));
                break;
            case R.id.btn_exit:
                // Logout resets the persisted login flag and then opens LoginActivity; App's
                // LoginBean is not changed by this code.
                SPUtil.setIslogin(getActivity(), false);
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
            case R.id.rel_rz:
                ToastUtil.makeText(getActivity(), "敬请期待！");
                break;
            case R.id.iv_r_info:
                startActivity(new Intent(getActivity(), MyInfoActivity.class));
                break;
        }
    }
}
