/*
 * Shows the home tab for logged-in staff: the merchant name, a task row, and tiles that open staff
 * screens. initView runs once the view exists. It fills the name from App's LoginBean and hides
 * the task row when the rule below holds. From then until onDestroy the fragment listens on
 * EventBus, so any posted MsgBean also hides that row.
 */
package com.bradevik.shop.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradevik.shop.App;
import com.bradevik.shop.R;
import com.bradevik.shop.activity.AddStaffActivity;
import com.bradevik.shop.activity.StaffAdminActivity;
import com.bradevik.shop.base.BaseFragment;
import com.bradevik.shop.bean.LoginBean;
import com.bradevik.shop.bean.MsgBean;
import com.bradevik.shop.net.NetUtils;
import com.bradevik.shop.utils.ToastUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_home)
public class HomeFragment extends BaseFragment {
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.tv_add)
    TextView tv_add;
    @ViewInject(R.id.ll_rw)
    LinearLayout ll_rw;
    LoginBean loginBean;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void initView() {
        // Unregistering happens only in onDestroy, so registration outlives view recreation; this
        // check stops a repeated onViewCreated from registering the same instance twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // Requires App to hold a LoginBean with its staff info set; a null at either level throws
        // here before anything is shown.
        loginBean = App.getInstance().getLoginBean();
        tv_name.setText(loginBean.getStaffInfoDTO().getMerchantName());
        // Role 1 hides the task row, and so does an ifFinishTask of exactly the string 1; a null
        // ifFinishTask keeps the row, because equals is called on the literal.
        if (loginBean.getStaffInfoDTO().getRole()==1){
            ll_rw.setVisibility(View.GONE);
        }
        if ("1".equals(loginBean.getStaffInfoDTO().getIfFinishTask()))
            ll_rw.setVisibility(View.GONE);
    }

    /**
     * Both staff-admin tiles open StaffAdminActivity and tv_to_finish opens AddStaffActivity; a
     * bound id without a case does nothing.
     */
    @Event({R.id.rel_add_shop, R.id.tv_to_finish, R.id.rel_staff_admin, R.id.rel_staff_admin2, R.id.tv_add})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_staff_admin:
                startActivity(new Intent(getActivity(), StaffAdminActivity.class));
                break;
            case R.id.rel_add_shop:
                ToastUtil.makeText(getActivity(), "敬请期待！");
                break;
            case R.id.rel_staff_admin2:
                startActivity(new Intent(getActivity(), StaffAdminActivity.class));
                break;
            case R.id.tv_to_finish:
                startActivity(new Intent(getActivity(), AddStaffActivity.class));
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any MsgBean hides the row whatever its msg holds; MainThread delivery runs the view change
     * on the UI thread even when the event is posted from another thread.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onGetMessage(MsgBean msgBean) {
        ll_rw.setVisibility(View.GONE);
    }

    private void getInfo() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", loginBean.getStaffInfoDTO().getId());
        NetUtils.getInstance().post("/merchant/merchantinfo", map, new NetUtils.NetResponseListener() {
            @Override
            public void onSuccess(String s, boolean flag) {

            }
        });
    }
}
