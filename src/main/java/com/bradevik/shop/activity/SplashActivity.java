/*
 * Decides where the app goes after the splash screen. When the stored logged-in flag and the
 * stored password flag are both true, it logs in again with the saved account and password; a
 * logged-in flag alone leads to the login screen; otherwise, after 1.5 seconds, a bottom popup
 * asks the user to accept the service agreement and privacy policy. A successful login is parsed
 * with Gson, kept in App, its token saved, and the flag updated before routing to either changing
 * the initial password or the main screen.
 */
package com.bradevik.shop.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bradevik.shop.App;
import com.bradevik.shop.R;
import com.bradevik.shop.base.BaseActivity;
import com.bradevik.shop.bean.LoginBean;
import com.bradevik.shop.net.NetUtils;
import com.bradevik.shop.utils.SPUtil;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_splash)
public class SplashActivity extends BaseActivity {

    Context mContext;
    @ViewInject(R.id.rel_main)
    RelativeLayout rel_main;
    @ViewInject(R.id.iv_bg)
    ImageView iv_bg;
    /**
     * Shared by both agreement links; each click builds a new intent with its own name extra
     * before starting AgreementActivity.
     */
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = SplashActivity.this;
        initView();
    }

    private void initView() {
        // getInitPw is true only after an earlier login reported a password that is no longer the
        // original, so only then is an automatic login attempted.
        if (SPUtil.getIslogin(this)) {
            if (SPUtil.getInitPw(this)) {
                login();
            } else {
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        } else {
            showWindows();
        }
    }

    private void login() {
        Map<String, Object> params = new HashMap<>();
        // Sends the agreement flag as "1" together with the stored credentials, the same fields
        // the login endpoint gets here on every automatic login.
        params.put("ifAgreeClause", "1");
        params.put("password", SPUtil.getPw(mContext));
        params.put("loginAccount", SPUtil.getAccount(mContext));

        NetUtils.getInstance().post("/merchant/merchantstaffinfo/login", params, new NetUtils.NetResponseListener() {
            @Override
            public void onSuccess(String result, boolean stat) {
                if (stat) {
                    Gson gson = new Gson();
                    final LoginBean loginBean = gson.fromJson(result, LoginBean.class);
                    App.getInstance().setLoginBean(loginBean);

                    SPUtil.putToken(mContext, loginBean.getToken());
                    // A value of 0 marks the original password: the flag is cleared so the next
                    // start goes to the login screen, and the user is sent to change the password
                    // now.
                    if (loginBean.getStaffInfoDTO().getIfOriginalPassword() == 0) {
                        SPUtil.setInitPw(mContext,false);
                        //初始密码需要修改
                        startActivity(new Intent(mContext, ChangeInitPwActivity.class));
                    } else {
                        SPUtil.setInitPw(mContext,true);
                        //直接登录
                        startActivity(new Intent(mContext, MainActivity.class));
                    }
                    finish();
                } else {
                    // Any failed login falls back to the manual login screen and closes the splash
                    // screen.
                    startActivity(new Intent(mContext, LoginActivity.class));
                    finish();
                }
            }
        });
    }

    private void showWindows() {
        // Waits 1500 ms before building the popup; if the activity is already finishing by then
        // the popup is skipped, since it needs rel_main to be shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;
                //加载出来弹框
                View contentView = LayoutInflater.from(SplashActivity.this)
                        .inflate(R.layout.wel_item, null);

                final PopupWindow mPopupWindow = new PopupWindow(contentView,
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // A non-focusable popup that ignores outside touches stays open until one of its
                // two buttons dismisses it.
                mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                mPopupWindow.setFocusable(false);
                mPopupWindow.setOutsideTouchable(false);

                TextView tv_content = contentView.findViewById(R.id.tv_content);
                final Button btn_exit = contentView.findViewById(R.id.btn_exit);
                final Button btn_agree = contentView.findViewById(R.id.btn_agree);

                //显示PopupWindow
                mPopupWindow.showAtLocation(rel_main, Gravity.BOTTOM, 0, 0);

                SpannableString spannableString = new SpannableString("我们将通过《用户服务协议》《用户隐私政策》帮助你了解我们如何收集、使用、存储和共享个人信息，以及你享有的相关权利。");
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        intent = new Intent(mContext, AgreementActivity.class);
                        intent.putExtra("name", "用户服务协议");
                        startActivity(intent);
                    }
                };
                ClickableSpan clickableSpan2 = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        intent = new Intent(mContext, AgreementActivity.class);
                        intent.putExtra("name", "用户隐私政策");
                        startActivity(intent);
                    }
                };

                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.btn_red));

                // Offsets count characters of the message: 5 to 13 covers the first bracketed
                // title and 13 to 21 the second, and the red colour spans both from 5 to 21.
                spannableString.setSpan(clickableSpan, 5, 13, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                spannableString.setSpan(clickableSpan2, 13, 21, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                spannableString.setSpan(foregroundColorSpan, 5, 21, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                tv_content.setText(spannableString);
                // LinkMovementMethod makes the ClickableSpans respond to taps; without it the
                // titles would only be coloured.
                tv_content.setMovementMethod(LinkMovementMethod.getInstance());

                // Agreeing closes the popup, opens the login screen and finishes the splash
                // screen.
                btn_agree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPopupWindow.dismiss();
                        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                        finish();
                    }
                });
                // Declining closes the popup and finishes the splash screen without opening
                // another one.
                btn_exit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPopupWindow.dismiss();
                        finish();
                    }
                });

                // The background image is shown only once the popup appears.
                iv_bg.setVisibility(View.VISIBLE);
                mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
            }
        },1500);
    }
}
