/*
 * Changes a logged-in staff member's password using the old password, without phone verification.
 * et_pw1 holds the old password, et_pw2 the new one and et_pw3 its confirmation. The et_pw2
 * watcher sets three rule flags and icons, and the et_pw3 watcher recolours the submit button from
 * those flags. Submit re-checks the flags, the old password and the confirmation before sending
 * the update. On success the new password is saved through SPUtil and the screen closes.
 */
package com.bradevik.shop.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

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

@ContentView(R.layout.activity_change_pw)
public class ChangePwActivity extends BaseActivity {
    Context mContext;
    @ViewInject(R.id.et_pw1)
    EditText et_pw1;
    @ViewInject(R.id.et_pw2)
    EditText et_pw2;
    @ViewInject(R.id.et_pw3)
    EditText et_pw3;
    @ViewInject(R.id.iv_ice1)
    ImageView iv_ice1;
    @ViewInject(R.id.iv_ice2)
    ImageView iv_ice2;
    @ViewInject(R.id.iv_ice3)
    ImageView iv_ice3;
    @ViewInject(R.id.iv_ag1)
    ImageView iv_ag1;
    @ViewInject(R.id.iv_ag2)
    ImageView iv_ag2;
    @ViewInject(R.id.iv_ag3)
    ImageView iv_ag3;
    /**
     * The isPw flags are set only by the et_pw2 watcher: isPw1 for the 8–20 length rule, isPw2 and
     * isPw3 for the two PwUtils checks. The old-password and confirmation fields are never
     * rule-checked.
     */
    boolean isPw1 = false;
    boolean isPw2 = false;
    boolean isPw3 = false;
    /**
     * true means the matching field is masked; its eye icon flips the flag and the transformation
     * together.
     */
    boolean isChecked1 = true;
    boolean isChecked2 = true;
    boolean isChecked3 = true;
    @ViewInject(R.id.btn_change)
    Button btn_change;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        initView();
    }

    private void initView() {
        et_pw2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: a 7-character new password shows agree_err for length, and 8 to 20
                // characters shows agree_yes. Empty text greys all three icons and clears every
                // flag.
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

                // Both content rules reset to failed on every nonempty edit, so only the current
                // text's checks can set them true again.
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
        et_pw3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button turns light on every edit and red only when all flags pass, the old
                // password is nonempty and the confirmation equals the new one. Edits to the other
                // fields do not recolour it until et_pw3 changes.
                btn_change.setBackgroundResource(R.drawable.btn_red_qian);
                if (isPw1 && isPw2 && isPw3
                        && !"".equals(et_pw1.getText().toString())
                        && et_pw2.getText().toString().equals(s.toString()))
                    btn_change.setBackgroundResource(R.drawable.btn_red_shape);
            }
        });
    }

    @Event({R.id.iv_ice1, R.id.iv_ice2, R.id.iv_ice3, R.id.btn_change})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ice1:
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
            case R.id.iv_ice3:
                if (isChecked3) {
                    isChecked3 = false;
                    et_pw3.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    iv_ice3.setBackgroundResource(R.mipmap.ice_b);
                } else {
                    isChecked3 = true;
                    et_pw3.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    iv_ice3.setBackgroundResource(R.mipmap.ice);
                }
                break;
            case R.id.btn_change:
                // Unlike the button colour, a tap always gives feedback: a toast for failed rules,
                // an empty old password or a mismatched confirmation.
                if (isPw1 && isPw2 && isPw3) {
                    if ("".equals(et_pw1.getText().toString())) {
                        ToastUtil.makeText(this, "原密码不能为空！");
                        return;
                    }
                    if (et_pw2.getText().toString().equals(et_pw3.getText().toString())) {
                        editPw();
                    } else {
                        ToastUtil.makeText(this, "确认密码出错！");
                    }
                } else {
                    ToastUtil.makeText(mContext, "密码不符合条件！");
                }
                break;
        }

    }

    private void editPw() {
        String oldPassWord = et_pw1.getText().toString();
        String newPassWord = et_pw2.getText().toString();
        // Relies on App already holding a LoginBean, whose staff id selects the account.
        LoginBean loginBean = App.getInstance().getLoginBean();
        Map<String, String> map = new HashMap<>();
        map.put("id", loginBean.getStaffInfoDTO().getId());
        // The new password is sent as both values because the click handler has already confirmed
        // that the two fields match.
        map.put("againNewPassWord", newPassWord);
        map.put("newPassWord", newPassWord);
        map.put("oldPassWord", oldPassWord);
        map.put("token", SPUtil.getToken(this));
        progressDiaShow();
        // On a false result the dialog closes and the screen stays open with its input intact.
        NetUtils.getInstance().put("/merchant/merchantstaffinfo/updatePasswordNoPhone", map, new NetUtils.NetResponseListener() {
            @Override
            public void onSuccess(String response, boolean result) {
                progressDiaDissmiss();
                if (result) {
                    // newPassWord is effectively final, so the callback can read it. The stored
                    // password is updated only after the server accepts the change.
                    SPUtil.putPw(mContext, newPassWord);
                    ToastUtil.makeText(mContext, "修改密码成功！");
                    finish();
                }
            }
        });
    }
}
