/*
 * Login screen for staff accounts. It refills the account and password saved through SPUtil and
 * keeps the login button's background in step with the two fields and the agreement checkbox. It
 * then posts the credentials to the login endpoint. The checkbox listener and both text watchers
 * share the isChecked flag, and each reads the other field whenever something changes. A
 * successful response is parsed into a LoginBean, handed to App and persisted through SPUtil
 * before moving on to either the password-change screen or MainActivity. The back key also closes
 * MainActivity through its static reference.
 */
package com.bradevik.shop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.google.gson.Gson;
import com.bradevik.shop.App;
import com.bradevik.shop.R;
import com.bradevik.shop.base.BaseActivity;
import com.bradevik.shop.bean.LoginBean;
import com.bradevik.shop.net.NetUtils;
import com.bradevik.shop.utils.SPUtil;
import com.bradevik.shop.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 登录
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.et_account)//账号
            EditText et_account;
    @ViewInject(R.id.et_pw)//密码
            EditText et_pw;
    @ViewInject(R.id.btn_login)//登录
            Button btn_login;
    @ViewInject(R.id.checkbox)
    CheckBox checkbox;
    /**
     * Mirror of the checkbox state, written only by the checkbox listener. onClick refuses to log
     * in while it is false, and it starts false even when saved credentials are refilled.
     */
    boolean isChecked = false;

    Context mContext;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        initView();
    }

    private void initView() {
        // The saved values are set before the text watchers are added, so this refill does not
        // change the button background.
        et_account.setText(SPUtil.getAccount(this));
        et_pw.setText(SPUtil.getPw(this));
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LoginActivity.this.isChecked = isChecked;
                String pw = et_pw.getText().toString();
                String account = et_account.getText().toString();
                // Ticking switches to btn_red_shape only if both fields are non-empty. Unticking
                // always switches to btn_red_qian, whatever the fields hold.
                if (LoginActivity.this.isChecked) {
                    if (!"".equals(pw) && !"".equals(account)) {
                        btn_login.setBackgroundResource(R.drawable.btn_red_shape);
                    }
                } else {
                    btn_login.setBackgroundResource(R.drawable.btn_red_qian);
                }
            }
        });

        et_pw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A non-empty password sets btn_red_shape only when the box is ticked and the
                // account is non-empty; otherwise the background is left as it was. Clearing the
                // password always sets btn_red_qian.
                if (!"".equals(s.toString())) {
                    String account = et_account.getText().toString();
                    if (isChecked && !"".equals(account)) {
                        btn_login.setBackgroundResource(R.drawable.btn_red_shape);
                    }
                } else {
                    btn_login.setBackgroundResource(R.drawable.btn_red_qian);
                }
            }
        });

        et_account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the password watcher with the roles swapped. For example, typing
                // into the account while the box is ticked and the password is "x" sets
                // btn_red_shape, while emptying the account sets btn_red_qian.
                if (!"".equals(s.toString())) {
                    String pw = et_pw.getText().toString();
                    if (isChecked && !"".equals(pw)) {
                        btn_login.setBackgroundResource(R.drawable.btn_red_shape);
                    }
                } else {
                    btn_login.setBackgroundResource(R.drawable.btn_red_qian);
                }
            }
        });
    }

    @Event({R.id.btn_login, R.id.tv_foget_pw, R.id.tv_xy1, R.id.tv_xy2})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login://登录
                String pw = et_pw.getText().toString();
                String account = et_account.getText().toString();
                // The agreement is checked first, so with the box unticked the agreement toast
                // appears even when both fields are empty.
                if (isChecked) {//已同意协议
                    if ("".equals(pw) || "".equals(account)) {
                        ToastUtil.makeText(mContext, "请输入用户名和密码！");
                    } else {
                        login();
                    }
                } else {
                    ToastUtil.makeText(mContext, "请同意用户协议！");
                }
                break;
            case R.id.tv_foget_pw://忘记密码
                startActivity(new Intent(mContext, RetPwActivity.class));
                break;
            case R.id.tv_xy1:
                intent = new Intent(mContext, AgreementActivity.class);
                intent.putExtra("name", "用户服务协议");
                startActivity(intent);
                break;
            case R.id.tv_xy2:
                intent = new Intent(mContext, AgreementActivity.class);
                intent.putExtra("name", "用户隐私政策");
                startActivity(intent);
                break;
        }
    }

    private void login() {
        // The fields are read again here rather than passed in. They are final so the callback
        // persists exactly the values that were sent.
        final String account = et_account.getText().toString();
        final String pw = et_pw.getText().toString();
        Map<String, Object> map = new HashMap<>();
        map.put("ifAgreeClause", "1");
        map.put("password", pw);
        map.put("loginAccount", account);
        progressDiaShow();
        NetUtils.getInstance().post("/merchant/merchantstaffinfo/login", map, new NetUtils.NetResponseListener() {
            @Override
            public void onSuccess(String str, boolean ifSuccess) {
                // The progress dialog is dismissed first in the callback whatever the outcome;
                // when ifSuccess is false nothing else happens here.
                progressDiaDissmiss();
                if (ifSuccess) {
                    Gson gson = new Gson();
                    LoginBean loginBean = gson.fromJson(str, LoginBean.class);
                    // The parsed bean becomes the session object read elsewhere through App. The
                    // token, login flag, account and password are stored for later launches.
                    App.getInstance().setLoginBean(loginBean);
                    SPUtil.putToken(LoginActivity.this, loginBean.getToken());
                    SPUtil.setIslogin(mContext, true);
                    SPUtil.putAccount(mContext, account);
                    SPUtil.putPw(mContext, pw);
                    // A value of 0 opens ChangeInitPwActivity and leaves this activity on the back
                    // stack. Any other value stores the opposite flag, opens MainActivity and
                    // finishes this screen.
                    if (loginBean.getStaffInfoDTO().getIfOriginalPassword() == 0) {//是否为初始密码
                        SPUtil.setInitPw(mContext, false);
                        startActivity(new Intent(LoginActivity.this, ChangeInitPwActivity.class));
                    } else {
                        SPUtil.setInitPw(mContext, true);
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        LoginActivity.this.finish();
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the MainActivity instance held in MainActivity.main, if one is set, and
        // then this screen. Every key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (MainActivity.main != null) {
                MainActivity.main.finish();
            }
            finish();
        }
        return false;
    }

}
