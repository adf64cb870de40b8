package com.bradevik.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.bradevik.shop.activity.AgreementActivity;
import com.bradevik.shop.activity.ChangeInitPwActivity;
import com.bradevik.shop.activity.LoginActivity;
import com.bradevik.shop.activity.MainActivity;
import com.bradevik.shop.activity.RetPwActivity;

import org.junit.Test;

public class SignInTest extends ShopTestCase {

    @Test
    public void loginChecksThenOriginalPasswordOpensChangeInitPw() {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.et_account, server.adminAccount);
        type(login, R.id.et_pw, server.adminPassword);
        assertEquals("请同意用户协议！", toastAfter(() -> click(login, R.id.btn_login)));
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        type(login, R.id.et_pw, "");
        assertEquals("请输入用户名和密码！", toastAfter(() -> click(login, R.id.btn_login)));
        type(login, R.id.et_pw, "wrong123");
        assertEquals("账号或密码错误！", toastAfter(() -> click(login, R.id.btn_login)));
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        type(login, R.id.et_pw, server.adminPassword);
        click(login, R.id.btn_login);
        assertEquals(ChangeInitPwActivity.class.getName(), nextActivity(login).getComponent().getClassName());
        LoginActivity again = start(LoginActivity.class, null);
        assertEquals(server.adminAccount, text(again, R.id.et_account));
        MainActivity main = start(MainActivity.class, null);
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing() && main.isFinishing());
    }

    @Test
    public void agreementsComeFromTheServer() {
        for (String name : new String[]{"用户服务协议", "用户隐私政策"}) {
            AgreementActivity agreement = start(AgreementActivity.class, new Intent().putExtra("name", name));
            WebView webview = agreement.findViewById(R.id.webview);
            until(() -> shadowOf(webview).getLastLoadDataWithBaseURL() != null);
            assertTrue(shadowOf(webview).getLastLoadDataWithBaseURL().data.contains("<h3>" + name + "</h3>"));
            assertEquals(name, text(agreement, R.id.tv_title));
        }
    }

    /** First sign-in: new password by the rules, phone and code; then the forgotten password is reset by that phone. */
    @Test
    public void changeInitPwThenForgottenPassword() {
        signIn(server.adminAccount, server.adminPassword);
        ChangeInitPwActivity change = start(ChangeInitPwActivity.class, null);
        type(change, R.id.et_pw1, "abc12345");
        type(change, R.id.et_pw2, "abc12346");
        type(change, R.id.et_phone, "16600000001");
        assertEquals("验证码已发送！", toastAfter(() -> click(change, R.id.tv_get_code)));
        type(change, R.id.et_code, server.codes.get("16600000001"));
        assertEquals("确认密码出错！", toastAfter(() -> click(change, R.id.btn_change)));
        type(change, R.id.et_pw2, "abc12345");
        click(change, R.id.btn_change);
        assertEquals(MainActivity.class.getName(), nextActivity(change).getComponent().getClassName());
        until(() -> App.getInstance().getLoginBean().getStaffInfoDTO().getIfOriginalPassword() == 1);

        RetPwActivity ret = start(RetPwActivity.class, null);
        type(ret, R.id.et_phone, "12345");
        assertEquals("请输入正确的手机号！", toastAfter(() -> click(ret, R.id.tv_get_code)));
        type(ret, R.id.et_phone, "16600000001");
        assertEquals("验证码已发送！", toastAfter(() -> click(ret, R.id.tv_get_code)));
        type(ret, R.id.et_pw1, "new12345");
        type(ret, R.id.et_code, "000000");
        assertEquals("验证码错误！", toastAfter(() -> click(ret, R.id.btn_change)));
        type(ret, R.id.et_code, server.codes.get("16600000001"));
        assertEquals("修改密码成功，请重新登录！", toastAfter(() -> click(ret, R.id.btn_change)));
        assertEquals(LoginActivity.class.getName(), nextActivity(ret).getComponent().getClassName());
        signIn(server.adminAccount, "new12345");
        assertEquals(1, App.getInstance().getLoginBean().getStaffInfoDTO().getIfOriginalPassword());
    }
}
