/*
 * Runs the forgotten-password screen: the user enters a phone number, requests an SMS verification
 * code, and types a new password that must pass three rules before it can be submitted. Two text
 * watchers keep three validity flags and the change button's background in step with the password
 * and code fields. Tapping the code link checks the phone number, asks NetUtils for a code and
 * starts a 60-second countdown during which further requests are ignored. Tapping the change
 * button sends phone, code and new password by PUT and opens the login screen a second after
 * success; the countdown timer is the one piece of state cleaned up in onDestroy.
 */
package com.bradevik.shop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradevik.shop.R;
import com.bradevik.shop.base.BaseActivity;
import com.bradevik.shop.net.NetUtils;
import com.bradevik.shop.utils.PwUtils;
import com.bradevik.shop.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_ret_pw)
public class RetPwActivity extends BaseActivity {

    @ViewInject(R.id.et_phone)
    EditText et_phone;
    @ViewInject(R.id.et_code)
    EditText et_code;
    @ViewInject(R.id.et_pw1)
    EditText et_pw1;
    @ViewInject(R.id.iv_ag1)
    ImageView iv_ag1;
    @ViewInject(R.id.iv_ag2)
    ImageView iv_ag2;
    @ViewInject(R.id.iv_ag3)
    ImageView iv_ag3;
    @ViewInject(R.id.iv_ice1)
    ImageView iv_ice1;
    @ViewInject(R.id.tv_get_code)
    TextView tv_get_code;
    @ViewInject(R.id.btn_change)
    Button btn_change;

    Context mContext;
    /**
     * One flag per password rule: isPw1 means a length of 8 to 20 characters, isPw2 the PwUtils
     * letters-and-digits check, isPw3 the PwUtils contains-all check; all three must be true
     * before editPw is called.
     */
    boolean isPw1 = false;
    boolean isPw2 = false;
    boolean isPw3 = false;
    /**
     * True while the password is masked; each tap on the eye icon flips it together with the
     * transformation method.
     */
    boolean isChecked = true;
    /**
     * True when a new code request may be sent; cleared only after a successful send and set again
     * when the countdown finishes.
     */
    boolean isClick = true;
    CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = RetPwActivity.this;
        initView();
    }

    private void initView() {
        // Re-evaluates all three password rules on every edit, so the icons and flags always
        // describe the current text rather than the last change.
        et_pw1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                //密码长度提示
                int size = editable.toString().length();
                // Empty text resets every mark to grey and every flag to false; otherwise only the
                // length mark is decided here, e.g. 7 or 21 characters gives an error and 8 to 20
                // gives a yes.
                if (size == 0) {
                    isPw1 = false;
                    isPw2 = false;
                    isPw3 = false;
                    iv_ag1.setBackgroundResource(R.mipmap.agree_grey);
                    iv_ag2.setBackgroundResource(R.mipmap.agree_grey);
                    iv_ag3.setBackgroundResource(R.mipmap.agree_grey);
                } else if (size < 8 || size > 20) {
                    iv_ag1.setBackgroundResource(R.mipmap.agree_err);
                    isPw1 = false;
                } else {
                    iv_ag1.setBackgroundResource(R.mipmap.agree_yes);
                    isPw1 = true;
                }
                // 密码复杂度提示
                if (size != 0) {// 密码为空时不提示
                    // For any non-empty password both complexity marks start as errors, so a yes
                    // left from earlier text cannot linger; only the PwUtils checks below turn
                    // them back to yes.
                    iv_ag2.setBackgroundResource(R.mipmap.agree_err);
                    iv_ag3.setBackgroundResource(R.mipmap.agree_err);
                    isPw2 = false;
                    isPw3 = false;
                }
                if (PwUtils.isLettersAndDigitsOnly(editable.toString())) {
                    iv_ag2.setBackgroundResource(R.mipmap.agree_yes);
                    isPw2 = true;
                }
                if (PwUtils.isContainAll(editable.toString())) {
                    iv_ag3.setBackgroundResource(R.mipmap.agree_yes);
                    isPw3 = true;
                }

                String phone = et_phone.getText().toString() ;
                String code = et_code.getText().toString();

                // The solid red background is used only when all three flags hold and both phone
                // and code are non-empty; any missing piece shows the lighter background.
                if (isPw1 && isPw2 && isPw3 && !"".equals(phone) && !"".equals(code)) {
                    btn_change.setBackgroundResource(R.drawable.btn_red_shape);
                } else {
                    btn_change.setBackgroundResource(R.drawable.btn_red_qian);
                }
            }
        });

        // The code field is part of the same button condition, so it recomputes it with the
        // password flags as they were last set by the password watcher.
        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String phone = et_phone.getText().toString() ;
                String code = et_code.getText().toString();

                if (isPw1 && isPw2 && isPw3 && !"".equals(phone) && !"".equals(code)) {
                    btn_change.setBackgroundResource(R.drawable.btn_red_shape);
                } else {
                    btn_change.setBackgroundResource(R.drawable.btn_red_qian);
                }
            }
        });
    }

    /**
     * xUtils routes clicks from these three views here; every case except the code link returns
     * inside the switch.
     */
    @Event({R.id.iv_ice1,R.id.tv_get_code,R.id.btn_change})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.iv_ice1:
                // Passing HideReturnsTransformationMethod shows the plain text, and
                // PasswordTransformationMethod masks it again; the icon changes to match.
                if (isChecked) {
                    isChecked = false;
                    //显示密码
                    et_pw1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    iv_ice1.setBackgroundResource(R.mipmap.ice_b);
                } else {
                    isChecked = true;
                    //隐藏密码
                    et_pw1.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    iv_ice1.setBackgroundResource(R.mipmap.ice);
                }
                return;
            case R.id.tv_get_code:
                // Breaks rather than returns, so only this case falls through to the send-code
                // code after the switch.
                break;
            case R.id.btn_change:
                // A tap is ignored silently unless all three password rules hold; an empty code
                // then only produces a toast instead of a request.
                if (isPw1 && isPw2 && isPw3) {
                    if (!"".equals(et_code.getText().toString())) {
                        editPw();
                    } else {
                        ToastUtil.makeText(mContext, "请输入验证码!");
                    }
                }
                return;
            default:
                return;
        }
        // 发送验证码
        String phone = et_phone.getText().toString();

        // The phone must match checkMobile before any request; during a running countdown isClick
        // is false and the tap returns with no message.
        if (checkMobile(phone)) {
            if (!isClick) return;
            progressDiaShow();
            NetUtils.getInstance().getCode(phone, new NetUtils.NetResponseListener() {
                @Override
                public void onSuccess(String result, boolean stat) {
                    progressDiaDissmiss();
                    if (stat) {
                        ToastUtil.makeText(mContext, "验证码已发送！");
                        // Blocks further requests until countDown's onFinish sets isClick back to
                        // true; a failed send leaves it true so the user can retry at once.
                        isClick = false;
                        countDown();
                    }
                }
            });
        } else {
            ToastUtil.makeText(RetPwActivity.this, "请输入正确的手机号！");
        }
    }

    /**
     * Reads the code, password and phone at call time and sends them in one PUT; the progress
     * dialog is dismissed whatever the result, and only success shows the toast and leads to
     * login.
     */
    private void editPw() {
        String phoneCode = et_code.getText().toString();
        String pw = et_pw1.getText().toString();

        if (!"".equals(phoneCode)) {
            String phone = et_phone.getText().toString();

            Map<String, String> params = new HashMap<>();
            // The map keys are the request fields the forget-password endpoint receives, used
            // exactly as spelled here.
            params.put("bingdingPhone", phone);
            params.put("code", phoneCode);
            params.put("newPassword", pw);

            progressDiaShow();
            NetUtils.getInstance().put("/merchant/merchantstaffinfo/forgetPassWord", params, new NetUtils.NetResponseListener() {
                @Override
                public void onSuccess(String result, boolean stat) {
                    progressDiaDissmiss();
                    if (stat) {
                        ToastUtil.makeText(mContext, "修改密码成功，请重新登录！");
                        // The one-second delay lets the success toast be seen before the login
                        // screen opens.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(mContext, LoginActivity.class);
                                startActivity(intent);
                            }
                        }, 1000);
                    }
                }
            });
        } else {
            ToastUtil.makeText(mContext, "请输入验证码！");
        }
    }

    private void countDown() {
        // Counts down 60 seconds in one-second ticks, showing the remaining seconds on the code
        // link and re-enabling requests at the end.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the remainder, so 42500 ms left shows as "42s".
                tv_get_code.setText(millisUntilFinished / 1000 + "s");
            }
            @Override
            public void onFinish() {
                tv_get_code.setText("重新获取验证码");
                isClick = true;
            }
        }.start();

    }

    /**
     * Pattern.matches needs the whole string to match: an optional plus sign with digits, then 1,
     * a digit from 3 to 9 and nine more digits, so "13000000000" passes and "12000000000" fails.
     */
    public static boolean checkMobile(String mobile) {
        String regex = "(\\+\\d+)?1[3-9]\\d{9}$";
        return Pattern.matches(regex,mobile);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its callbacks no longer update the code link after the screen is
        // destroyed.
        if (timer != null) timer.cancel();
    }
}
