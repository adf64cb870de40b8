/*
 * Form for creating a staff account or editing an existing one, chosen by the "type" intent extra.
 * In create mode, getAccount first fetches a generated login account from the server. In edit
 * mode, the StaffBean.ListBean passed as "bean" fills the fields and supplies the account and id.
 * Two toggle buttons set isDz, which is sent as role "0" or "1", and the save button posts a new
 * record or puts the edited one, then finishes with RESULT_OK. The LoginBean held by App supplies
 * the merchant and creator ids and is updated after a successful add.
 */
package com.bradevik.shop.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bradevik.shop.App;
import com.bradevik.shop.R;
import com.bradevik.shop.base.BaseActivity;
import com.bradevik.shop.bean.LoginBean;
import com.bradevik.shop.bean.MsgBean;
import com.bradevik.shop.bean.StaffBean;
import com.bradevik.shop.net.NetUtils;
import com.bradevik.shop.net.NetUtils.NetResponseListener;
import com.bradevik.shop.utils.SPUtil;
import com.bradevik.shop.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_add_staff)
public class AddStaffActivity extends BaseActivity {
    @ViewInject(R.id.et_name)
    EditText et_name;

    @ViewInject(R.id.et_pw)
    EditText et_pw;

    @ViewInject(R.id.et_phone)
    EditText et_phone;

    @ViewInject(R.id.tv_title)
    TextView tv_title;

    @ViewInject(R.id.tv_account)
    TextView tv_account;

    @ViewInject(R.id.tv_sh)
    TextView tv_sh;

    @ViewInject(R.id.tv_dz)
    TextView tv_dz;

    @ViewInject(R.id.tv_yyy)
    TextView tv_yyy;

    /**
     * type is "edit" for editing; any other value, including null, means create. account comes
     * from the bean in edit mode or from getAccount's response in create mode.
     */
    String type, account;
    /**
     * true sends role "0" and false sends role "1". It starts true, so tv_dz is the default
     * choice.
     */
    boolean isDz = true;
    Context mContext;
    StaffBean.ListBean bean;
    LoginBean loginBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Requires a logged-in user: App's LoginBean and its StaffInfoDTO must already be set, or
        // the following lines throw.
        loginBean = App.getInstance().getLoginBean();
        tv_sh.setText(loginBean.getStaffInfoDTO().getMerchantName());
        // When the logged-in user's own role is 0, the tv_dz option is hidden and tv_yyy is
        // preselected, so isDz starts false.
        if (loginBean.getStaffInfoDTO().getRole() == 0) {
            tv_dz.setVisibility(View.GONE);
            tv_yyy.setTextColor(getResources().getColor(R.color.white));
            tv_yyy.setBackgroundResource(R.drawable.btn_red_shape);
            isDz = false;
        }

        type = getIntent().getStringExtra("type");
        if ("edit".equals(type)) {
            tv_title.setText("编辑员工");
            // The password field is locked in edit mode. editStaff still sends its text, which
            // initView fills from the bean.
            et_pw.setEnabled(false);
            bean = (StaffBean.ListBean) getIntent().getSerializableExtra("bean");
            initView();
        } else {
            getAccount();

        }


    }

    private void initView() {
        et_phone.setText(bean.getBingdingPhone());
        et_pw.setText(bean.getPassword());
        et_name.setText(bean.getRealName());
        account = bean.getLoginAccount();
        tv_account.setText("账号" + account);
        // The edited staff's role overrides the default chosen in onCreate: 0 selects tv_dz and 1
        // selects tv_yyy. Any other value leaves isDz and both buttons as they were.
        switch (bean.getRole()) {
            case 0:
                isDz = true;
                tv_dz.setBackgroundResource(R.drawable.btn_red_shape);
                tv_yyy.setBackgroundResource(R.drawable.search_bg);
                tv_yyy.setTextColor(getResources().getColor(R.color.txt_main));
                tv_dz.setTextColor(getResources().getColor(R.color.white));

                break;
            case 1:
                isDz = false;
                tv_dz.setBackgroundResource(R.drawable.search_bg);
                tv_dz.setTextColor(getResources().getColor(R.color.txt_main));
                tv_yyy.setTextColor(getResources().getColor(R.color.white));
                tv_yyy.setBackgroundResource(R.drawable.btn_red_shape);
                break;
        }
    }

    @Event({R.id.tv_dz, R.id.tv_save, R.id.tv_yyy})
    private void onClick(View view) {
        // tv_dz and tv_yyy restyle both buttons so exactly one looks selected and set isDz to
        // match; tv_save picks add or edit by type.
        switch (view.getId()) {
            case R.id.tv_dz:
                tv_dz.setBackgroundResource(R.drawable.btn_red_shape);
                tv_yyy.setBackgroundResource(R.drawable.search_bg);
                tv_yyy.setTextColor(getResources().getColor(R.color.txt_main));
                tv_dz.setTextColor(getResources().getColor(R.color.white));
                isDz = true;
                break;
            case R.id.tv_yyy:
                tv_dz.setBackgroundResource(R.drawable.search_bg);
                tv_dz.setTextColor(getResources().getColor(R.color.txt_main));
                tv_yyy.setTextColor(getResources().getColor(R.color.white));
                tv_yyy.setBackgroundResource(R.drawable.btn_red_shape);
                isDz = false;
                break;
            case R.id.tv_save:
                if ("edit".equals(type)) {
                    editStaff();
                } else {
                    addStaff();
                }
                break;
        }
    }

    //新增员工
    private void addStaff() {
        String phone = et_phone.getText().toString();
        String pw = et_pw.getText().toString();
        String name = et_name.getText().toString();
        // Checks run in the order password, name, phone, and stop at the first empty one. The
        // phone number's format is not checked here.
        if ("".equals(pw)) {
            ToastUtil.makeText(mContext, "请输入密码！");
            return;
        }
        if ("".equals(name)) {
            ToastUtil.makeText(mContext, "请输入姓名！");
            return;
        }
        if ("".equals(phone)) {
            ToastUtil.makeText(mContext, "请输入手机号！");
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("loginAccount", account);

        map.put("bingdingPhone", phone);
        map.put("password", pw);
        map.put("realName", name);


        map.put("role", isDz ? "0" : "1");//0店长  1员工
        // creator and merchantDetailId come from the logged-in staff member, which places the new
        // record under the same merchant.
        map.put("creator", loginBean.getStaffInfoDTO().getId());
        map.put("merchantDetailId", loginBean.getStaffInfoDTO().getMerchantDetailId());
        map.put("token", SPUtil.getToken(this));
        progressDiaShow();
        NetUtils.getInstance().post("/merchant/merchantstaffinfo", map, new NetResponseListener() {
            @Override
            public void onSuccess(String str, boolean isSuccess) {
                progressDiaDissmiss();
                // On failure the progress dialog is already closed and the form stays open for
                // another try.
                if (isSuccess) {

                    ToastUtil.makeText(mContext, "新增员工成功！");
                    // After a successful add, the cached user's ifFinishTask is set to "1" locally
                    // and a MsgBean is posted on the default EventBus for any subscriber.
                    // RESULT_OK then tells the caller the list changed.
                    loginBean.getStaffInfoDTO().setIfFinishTask("1");
                    MsgBean bean = new MsgBean();
                    bean.setMsg("1234");
                    EventBus.getDefault().post(bean);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });


    }

    //编辑员工信息
    private void editStaff() {
        // Unlike addStaff, no field is checked for emptiness, so values are sent as typed. The
        // record is identified by the bean's id and updated with PUT.
        String phone = et_phone.getText().toString();
        String pw = et_pw.getText().toString();
        String name = et_name.getText().toString();
        Map<String, String> map = new HashMap<>();
        map.put("id", bean.getId());
        map.put("loginAccount", account);

        map.put("bingdingPhone", phone);
        map.put("password", pw);
        map.put("realName", name);


        map.put("role", isDz ? "0" : "1");//0店长  1员工
        map.put("token", SPUtil.getToken(this));
        progressDiaShow();
        NetUtils.getInstance().put("/merchant/merchantstaffinfo", map, new NetResponseListener() {
            @Override
            public void onSuccess(String str, boolean isSuccess) {
                progressDiaDissmiss();
                if (isSuccess) {

                    ToastUtil.makeText(mContext, "修改信息成功！");
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });


    }

    //获取账户
    private void getAccount() {
        Map<String, String> map = new HashMap<>();
        // The account is generated per merchant, and the raw response string is used as the
        // account exactly as received.
        map.put("merchantDetailId", loginBean.getStaffInfoDTO().getMerchantDetailId());
        map.put("token", SPUtil.getToken(this));
        progressDiaShow();
        NetUtils.getInstance().get("/merchant/merchantstaffinfo/accountGeneration", map, new NetResponseListener() {
            @Override
            public void onSuccess(String str, boolean isSuccess) {
                progressDiaDissmiss();
                if (isSuccess) {
                    tv_account.setText("账号" + str);

                    account = str;

                }
            }
        });
    }
}
