/*
 * Lets a staff member replace their initial password after verifying a phone number with an SMS
 * code. Typing in the first password field sets three rule flags and their icons, which both the
 * submit button's colour and the submit handler read. Requesting a code starts a 60-second
 * countdown that blocks repeat requests through isClick. A successful update starts a fresh login
 * with the new password in the background, records in SPUtil that the initial password was
 * changed, and opens MainActivity.
 */
package com.bradevik.shop.activity;

import android.content.Context;
import android.content.Intent;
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

import com.google.gson.Gson;
import com.bradevik.shop.App;
import com.bradevik.shop.R;
import com.bradevik.shop.base.BaseActivity;
import com.bradevik.shop.bean.LoginBean;
import com.bradevik.shop.net.NetUtils;
import com.bradevik.shop.utils.PwUtils;
import com.bradevik.shop.utils.SPUtil;
import com.bradevik.shop.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_change_init_pw)
public class ChangeInitPwActivity extends BaseActivity {
    Context mContext;
    @ViewInject(R.id.et_pw1)
    EditText et_pw1;
    @ViewInject(R.id.et_pw2)
    EditText et_pw2;
    @ViewInject(R.id.iv_ice1)
    ImageView iv_ice1;
    @ViewInject(R.id.iv_ice2)
    ImageView iv_ice2;
    @ViewInject(R.id.iv_ag1)
    ImageView iv_ag1;
    @ViewInject(R.id.iv_ag2)
    ImageView iv_ag2;
    @ViewInject(R.id.iv_ag3)
    ImageView iv_ag3;
    @ViewInject(R.id.btn_change)
    Button btn_change;
    @ViewInject(R.id.et_phone)
    EditText et_phone;
    @ViewInject(R.id.et_code)
    EditText et_code;
    @ViewInject(R.id.tv_get_code)
    TextView tv_get_code;
    /**
     * The isPw flags are set only by the et_pw1 watcher: isPw1 for the 8–20 length rule, isPw2 and
     * isPw3 for the two PwUtils checks. Both the button colour and submit require all three.
     */
    boolean isPw1 = false;
    boolean isPw2 = false;
    boolean isPw3 = false;
    /**
     * true means the matching password field is masked; each tap on its eye icon flips the flag
     * and the transformation together.
     */
    boolean isChecked1 = true;
    boolean isChecked2 = true;
    /**
     * Becomes false after a successful code request and returns to true only when the countdown
     * finishes, so taps on the code link in between are ignored.
     */
    boolean isClick = true;
    CountDownTimer timer;
    LoginBean loginBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        initView();
    }

    private void initView() {
        et_pw1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: "abc1234" (7 chars) shows agree_err and clears isPw1, "abc12345" (8
                // chars) shows agree_yes, and a 21-character entry fails again. Empty text greys
                // all three icons and clears every flag.
                int length = s.toString().length();
                if (length == 0) {
                    isPw1 = false;
                    isPw2 = false;
                    isPw3 = false;
                    iv_ag1.setBackgroundResource(R.mipmap.agree_grey);
                    iv_ag2.setBackgroundResource(R.mipmap.agree_grey);
                    iv_ag3.setBackgroundResource(R.mipmap.agree_grey);
                } else if (length >= 8 && length <= 20) {
                    iv_ag1.setBackgroundResource(R.mipmap.agree_yes);
                    isPw1 = true;
                } else {
                    iv_ag1.setBackgroundResource(R.mipmap.agree_err);
                    isPw1 = false;
                }

                // For nonempty text both content rules first drop to failed and are restored only
                // by their own check, so a flag can never stay true from an earlier keystroke.
                if (length != 0) {
                    iv_ag2.setBackgroundResource(R.mipmap.agree_err);
                    iv_ag3.setBackgroundResource(R.mipmap.agree_err);
                    isPw2 = false;
                    isPw3 = false;
                }

                if (PwUtils.isLettersAndDigitsOnly(s.toString())) {
                    iv_ag2.setBackgroundResource(R.mipmap.agree_yes);
                    isPw2 = true;
                }

                if (PwUtils.isContainAll(s.toString())) {
                    iv_ag3.setBackgroundResource(R.mipmap.agree_yes);
                    isPw3 = true;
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
                // Both fields are read when the change happens. Only the code field is watched, so
                // editing the phone or password later does not recolour the button until the code
                // text changes again.
                String phone = et_phone.getText().toString();
                String code = et_code.getText().toString();
                // Red means all three rules passed and both phone and code are nonempty. The
                // second password is not compared here, only on submit.
                if (isPw1 && isPw2 && isPw3 && !"".equals(phone) && !"".equals(code)) {
                    btn_change.setBackgroundResource(R.drawable.btn_red_shape);
                } else {
                    btn_change.setBackgroundResource(R.drawable.btn_red_qian);
                }
            }
        });
    }

    @Event({R.id.iv_ice1, R.id.iv_ice2, R.id.btn_change, R.id.tv_get_code})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ice1:
                // HideReturnsTransformationMethod shows the text in plain form, and
                // PasswordTransformationMethod masks it again.
                if (isChecked1) {
                    isChecked1 = false;
                    et_pw1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    iv_ice1.setBackgroundResource(R.mipmap.ice_b);
                } else {
                    isChecked1 = true;
                    et_pw1.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    iv_ice1.setBackgroundResource(R.mipmap.ice);
                }
                break;
            case R.id.iv_ice2:
                if (isChecked2) {
                    isChecked2 = false;
                    et_pw2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    iv_ice2.setBackgroundResource(R.mipmap.ice_b);
                } else {
                    isChecked2 = true;
                    et_pw2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    iv_ice2.setBackgroundResource(R.mipmap.ice);
                }
                break;
            case R.id.btn_change:
                // If any rule flag is false the tap does nothing and no toast is shown.
                if (isPw1 && isPw2 && isPw3) {
                    // The confirmation must match exactly before phone and code are checked. Each
                    // failed check shows a toast and stops the submit.
                    if (et_pw1.getText().toString().equals(et_pw2.getText().toString())) {
                        String phone = et_phone.getText().toString();
                        String code = et_code.getText().toString();
                        if ("".equals(phone)) {
                            ToastUtil.makeText(mContext, "请输入手机号！");
                            return;
                        }
                        if ("".equals(code)) {
                            ToastUtil.makeText(mContext, "请输入验证码！");
                            return;
                        }
                        initPw();
                    } else {
                        ToastUtil.makeText(mContext, "确认密码出错！");
                    }
                }
                break;
            case R.id.tv_get_code:
                // The phone number is sent exactly as typed, with no emptiness check before the
                // request.
                if (!isClick) break;
                String phone = et_phone.getText().toString();
                progressDiaShow();
                NetUtils.getInstance().getCode(phone, new NetUtils.NetResponseListener() {
                    @Override
                    public void onSuccess(String response, boolean result) {
                        // isClick and the countdown change only when result is true, so a failed
                        // request leaves the link tappable.
                        progressDiaDissmiss();
                        if (result) {
                            ToastUtil.makeText(mContext, "验证码已发送！");
                            isClick = false;
                            countDown();
                        }
                    }
                });
                break;
        }
    }

    private void initPw() {
        // Relies on App already holding a LoginBean. Its staff id selects whose password is
        // updated, and the token comes from SPUtil.
        loginBean = App.getInstance().getLoginBean();
        // pw is final so the callback can pass it to login.
        final String pw = et_pw1.getText().toString();
        String phone = et_phone.getText().toString();
        String code = et_code.getText().toString();
        Map<String, String> map = new HashMap<>();
        map.put("newPassWord", pw); // 	新密码
        map.put("againNewPassWord", pw);// 	再次新密码
        map.put("id", loginBean.getStaffInfoDTO().getId());
        map.put("bingdingPhone", phone); // 	绑定的手机号
        map.put("code", code); // 	验证码
        map.put("token", SPUtil.getToken(this));
        progressDiaShow();
        NetUtils.getInstance().put("/merchant/merchantstaffinfo/updatePassword", map, new NetUtils.NetResponseListener() {
            @Override
            public void onSuccess(String response, boolean result) {
                progressDiaDissmiss();
                if (result) {
                    // login runs asynchronously. MainActivity starts immediately without waiting
                    // for its result, and this activity is not finished.
                    login(pw);
                    SPUtil.setInitPw(mContext, true);
                    ToastUtil.makeText(mContext, "修改密码成功！");
                    startActivity(new Intent(mContext, MainActivity.class));
                }
            }
        });

    }

    private void login(final String pw) {
        Map<String, Object> map = new HashMap<>();
        // Logs in again with the stored account and the new password. On success the parsed
        // LoginBean replaces the one held by App, and the new token and password are saved.
        map.put("ifAgreeClause", "1");
        map.put("password", pw);
        map.put("loginAccount", SPUtil.getAccount(mContext));

        NetUtils.getInstance().post("/merchant/merchantstaffinfo/login", map, new NetUtils.NetResponseListener() {
            @Override
            public void onSuccess(String response, boolean result) {
                if (result) {
                    Gson gson = new Gson();
                    LoginBean loginBean = gson.fromJson(response, LoginBean.class);
                    App.getInstance().setLoginBean(loginBean);
                    SPUtil.putToken(mContext, loginBean.getToken());
                    SPUtil.putPw(mContext, pw);
                }

            }
        });
    }

    private void countDown() {
        // The timer runs 60 000 ms and ticks every 1000 ms. The label shows whole seconds by
        // integer division, so 42 700 ms remaining shows "42s".
        timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_get_code.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                tv_get_code.setText("重新获取验证码");
                // Restores the label text and re-enables code requests.
                isClick = true;
            }
        };
        timer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any running countdown so its ticks do not update views of a destroyed activity.
        if (timer != null) timer.cancel();
    }
}
