/*
 * Lets the logged-in staff member change their bound phone number using an SMS code. Text watchers
 * keep isPhone and isCode current as the user types. The code button sends a code only for a valid
 * number and then starts a 60-second countdown, during which isClick blocks repeat requests. The
 * save button puts the new phone and code for the current staff id, and on success copies the
 * phone into the cached LoginBean before finishing.
 */
package com.bradevik.shop.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradevik.shop.App;
import com.bradevik.shop.R;
import com.bradevik.shop.base.BaseActivity;
import com.bradevik.shop.bean.LoginBean;
import com.bradevik.shop.net.NetUtils;
import com.bradevik.shop.net.NetUtils.NetResponseListener;
import com.bradevik.shop.utils.SPUtil;
import com.bradevik.shop.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 绑定手机号码
 */
@ContentView(R.layout.activity_bind_phone)
public class BindPhoneActivity extends BaseActivity {
    @ViewInject(R.id.et_phone)
    EditText et_phone;

    @ViewInject(R.id.et_code)
    EditText et_code;

    @ViewInject(R.id.btn_change)
    Button btn_change;

    @ViewInject(R.id.iv_ice)
    ImageView iv_ice;

    @ViewInject(R.id.tv_get_code)
    TextView tv_get_code;

    Context mContext;
    boolean isCode = false;
    boolean isPhone = false;
    /**
     * isChecked true means the phone field is currently masked.
     */
    boolean isChecked = true;
    /**
     * isClick is false while the countdown runs, which blocks another code request.
     */
    boolean isClick = true;
    CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        initView();
    }

    private void initView() {

        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String phoneStr = s.toString();
                // isPhone is recomputed on every edit, so changing the number to an invalid one
                // disables the code button's sending branch until it is valid again.
                boolean isPhoneNO = checkMobile(phoneStr);
                if (isPhoneNO) {
                    isPhone = true;
                } else {
                    isPhone = false;

                }
            }
        });
        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // More than three characters count as a complete code; for example, "1234" sets
                // isCode true. The button turns red only if the phone is also valid, but it is
                // never disabled, so the colour is the only hint.
                if (s.toString().length() > 3) {
                    isCode = true;
                    if (isPhone)
                        btn_change.setBackgroundResource(R.drawable.btn_red_shape);

                } else {
                    isCode = false;
                    btn_change.setBackgroundResource(R.drawable.btn_red_qian);
                }
            }
        });
    }

    @Event({R.id.tv_get_code, R.id.btn_change, R.id.iv_ice})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_ice:
                if (isChecked) {//切换手机号的明文/密文显示
                    isChecked = false;
                    // HideReturnsTransformationMethod shows the digits plainly, while
                    // PasswordTransformationMethod masks them.
                    et_phone.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    iv_ice.setBackgroundResource(R.mipmap.ice_b);
                } else {
                    isChecked = true;
                    et_phone.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    iv_ice.setBackgroundResource(R.mipmap.ice);

                }
                break;
            case R.id.btn_change:
                editPhone();
                break;
            case R.id.tv_get_code:
                if (isPhone) {
                    // isClick is cleared only after the server reports success, so a failed send
                    // can be retried at once.
                    if (!isClick) break;
                    String phone = et_phone.getText().toString();
                    progressDiaShow();
                    NetUtils.getInstance().getCode(phone, new NetResponseListener() {
                        @Override
                        public void onSuccess(String str, boolean isSuccess) {
                            progressDiaDissmiss();
                            if (isSuccess) {
                                ToastUtil.makeText(mContext, "验证码已发送！");
                                isClick = false;
                                countDown();

                            }
                        }
                    });
                } else {
                    ToastUtil.makeText(this, "请输入正确的手机号！");

                }
                break;
        }
    }

    //修改手机号
    private void editPhone() {
        String code = et_code.getText().toString();
        // Only emptiness is checked here; isPhone and isCode are not consulted, so any non-empty
        // code is sent with whatever phone text is present.
        if ("".equals(code)) {
            ToastUtil.makeText(mContext, "请输入验证码！");
        } else {
            LoginBean loginBean = App.getInstance().getLoginBean();
            String phone = et_phone.getText().toString();
            Map<String, String> map = new HashMap<>();
            map.put("id", loginBean.getStaffInfoDTO().getId());
            map.put("code", code);

            map.put("bingdingPhone", phone);
            map.put("token", SPUtil.getToken(BindPhoneActivity.this));
            progressDiaShow();
            NetUtils.getInstance().put("/merchant/merchantstaffinfo", map, new NetResponseListener() {
                @Override
                public void onSuccess(String str, boolean isSuccess) {
                    progressDiaDissmiss();
                    if (isSuccess) {
                        // Updating the cached LoginBean lets other screens reading App's copy see
                        // the new number without logging in again.
                        loginBean.getStaffInfoDTO().setBingdingPhone(phone);
                        ToastUtil.makeText(mContext, "修改手机号成功！");
                        finish();

                    }
                }
            });
        }

    }


    // 验证手机号码
    public static boolean checkMobile(String number) {
        // Pattern.matches requires the whole string to match: an optional "+" with digits, then 1,
        // a digit from 3 to 9, and nine more digits. For example, 13812345678 and +8613812345678
        // pass, but 12812345678 fails.
        return Pattern.matches("(\\+\\d+)?1[3-9]\\d{9}$", number);
    }

    private void countDown() {
        // 60000 ms in 1000 ms ticks shows whole seconds counting down. onFinish restores the
        // prompt and re-enables sending.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_get_code.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                tv_get_code.setText("重新获取验证码");
                isClick = true;
            }
        };
        timer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from updating tv_get_code after the activity is destroyed.
        if (timer != null) timer.cancel();
    }
}
