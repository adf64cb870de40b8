/*
 * Robolectric tests of the signed-in user's pages: the Mine tab in MainActivity and the pages it
 * opens, MyInfoActivity, BindPhoneActivity's number check and code flow, ChangePwActivity's rules
 * and server check, and AboutUsActivity's update check. Each test signs in through LoginActivity
 * with the admin account ShopServer knows. It then drives views by id and reads toasts, popups and
 * started intents.
 */
package com.bradevik.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bradevik.shop.activity.AboutUsActivity;
import com.bradevik.shop.activity.BindPhoneActivity;
import com.bradevik.shop.activity.ChangePwActivity;
import com.bradevik.shop.activity.LoginActivity;
import com.bradevik.shop.activity.MainActivity;
import com.bradevik.shop.activity.MyInfoActivity;
import com.bradevik.shop.fragment.MineFragment;
import com.bradevik.shop.utils.SPUtil;


import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MineTest extends ShopTestCase {

    /**
     * Clicks a view and reports what it opened: the short class name for an explicit intent,
     * otherwise the intent's data string.
     */
    static String opened(MainActivity main, View view, int id) {
        click(view.findViewById(id));
        Intent intent = nextActivity(main);
        return intent.getComponent() == null ? intent.getDataString() : intent.getComponent().getShortClassName();
    }

    @Test
    public void mineTabShowsTheShopAndOpensItsPages() {
        signIn(server.adminAccount, server.adminPassword);
        MainActivity main = start(MainActivity.class, null);
        // Consuming this intent first keeps it from being mistaken for a page opened by a tap
        // below.
        shadowOf(main).getNextStartedActivity(); // the storage permission request
        click(main, R.id.tv_mine);
        // MineFragment is looked up by type rather than by its index in the fragment list.
        View mine = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MineFragment).findFirst().get().getView();
        assertEquals("示范门店", ((TextView) mine.findViewById(R.id.tv_name)).getText().toString());
        // Role 2 must display as 超级管理员.
        assertEquals("超级管理员", ((TextView) mine.findViewById(R.id.tv_role)).getText().toString());
        assertEquals(".activity.AgreementActivity", opened(main, mine, R.id.rel_agreement));
        assertEquals(".activity.AgreementActivity", opened(main, mine, R.id.rel_agreement2));
        assertEquals(".activity.AboutUsActivity", opened(main, mine, R.id.rel_about_us));
        assertEquals(".activity.ChangePwActivity", opened(main, mine, R.id.rel_change_pw));
        assertEquals(".activity.MyInfoActivity", opened(main, mine, R.id.iv_r_info));
        // rel_rz must answer with a toast rather than open a page.
        assertEquals("敬请期待！", toastAfter(() -> click(mine.findViewById(R.id.rel_rz))));
        click(mine.findViewById(R.id.rel_phone));
        // The phone entry asks for confirmation first; only the positive button starts the dialer.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent dial = nextActivity(main);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
        // Signing out must open LoginActivity and clear the sign-in flag.
        assertEquals(".activity.LoginActivity", opened(main, mine, R.id.btn_exit));
        assertFalse(SPUtil.getIslogin(main));
    }

    @Test
    public void myInfoShowsTheSignedInUser() {
        signIn(server.adminAccount, server.adminPassword);
        MyInfoActivity info = start(MyInfoActivity.class, null);
        assertEquals("示范门店", text(info, R.id.tv_name));
        assertEquals("超级管理员", text(info, R.id.tv_role));
        assertEquals("md1001", text(info, R.id.tv_account));
        // The creation date is compared with the kept LoginBean instead of a fixed value.
        assertEquals(App.getInstance().getLoginBean().getStaffInfoDTO().getCreateDate(), text(info, R.id.tv_time));
        assertEquals("示范门店", text(info, R.id.tv_store));
        click(info, R.id.rel_phone);
        assertEquals(BindPhoneActivity.class.getName(), nextActivity(info).getComponent().getClassName());
        click(info, R.id.btn_exit);
        assertEquals(LoginActivity.class.getName(), nextActivity(info).getComponent().getClassName());
        assertFalse(SPUtil.getIslogin(info));
    }

    @Test
    public void bindPhoneChecksTheNumberAndSavesItWithTheCode() {
        signIn(server.adminAccount, server.adminPassword);
        BindPhoneActivity bind = start(BindPhoneActivity.class, null);
        type(bind, R.id.et_phone, "1380000");
        // A seven-digit number must be rejected before any code is requested.
        assertEquals("请输入正确的手机号！", toastAfter(() -> click(bind, R.id.tv_get_code)));
        type(bind, R.id.et_phone, "17700000007");
        // iv_ice must switch the phone field to show its text in plain form.
        click(bind, R.id.iv_ice);
        assertTrue(((EditText) bind.findViewById(R.id.et_phone)).getTransformationMethod() instanceof HideReturnsTransformationMethod);
        assertEquals("验证码已发送！", toastAfter(() -> click(bind, R.id.tv_get_code)));
        // After a code is sent, the button counts down on the looper clock; the wait ends once it
        // reads 58s.
        until(() -> text(bind, R.id.tv_get_code).equals("58s"));
        // server.codes holds the code the server issued for each number.
        type(bind, R.id.et_code, server.codes.get("17700000007"));
        assertEquals("修改手机号成功！", toastAfter(() -> click(bind, R.id.btn_change)));
        // The new number must be in the kept LoginBean and must also come back from a fresh
        // sign-in, which shows it reached the server.
        assertEquals("17700000007", App.getInstance().getLoginBean().getStaffInfoDTO().getBingdingPhone());
        assertEquals("17700000007", signIn(server.adminAccount, server.adminPassword).getStaffInfoDTO().getBingdingPhone());
    }

    /**
     * Returns the drawable resource behind a rule indicator: agree_yes when the rule is met,
     * agree_err when it is not.
     */
    int rule(ChangePwActivity change, int id) {
        return shadowOf(change.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void changePasswordFollowsTheRulesAndTheOldPassword() {
        signIn(server.adminAccount, server.adminPassword);
        ChangePwActivity change = start(ChangePwActivity.class, null);
        // "abcdefgh" must satisfy the rules behind iv_ag1 and iv_ag2 but fail iv_ag3. Adding
        // digits, as in "abc12345", then satisfies iv_ag3.
        type(change, R.id.et_pw2, "abcdefgh");
        assertEquals(R.mipmap.agree_yes, rule(change, R.id.iv_ag1));
        assertEquals(R.mipmap.agree_yes, rule(change, R.id.iv_ag2));
        assertEquals(R.mipmap.agree_err, rule(change, R.id.iv_ag3));
        assertEquals("密码不符合条件！", toastAfter(() -> click(change, R.id.btn_change)));
        type(change, R.id.et_pw2, "abc12345");
        assertEquals(R.mipmap.agree_yes, rule(change, R.id.iv_ag3));
        // The expected toasts show the order of checks: rules first, then the confirmation match,
        // then the old password on the server.
        type(change, R.id.et_pw1, "wrong123");
        type(change, R.id.et_pw3, "abc12346");
        assertEquals("确认密码出错！", toastAfter(() -> click(change, R.id.btn_change)));
        type(change, R.id.et_pw3, "abc12345");
        assertEquals("原密码错误！", toastAfter(() -> click(change, R.id.btn_change)));
        type(change, R.id.et_pw1, server.adminPassword);
        assertEquals("修改密码成功！", toastAfter(() -> click(change, R.id.btn_change)));
        // After the change, the server reports ifOriginalPassword 1, which is no longer the 0 that
        // marks the initial password.
        assertEquals(1, signIn(server.adminAccount, "abc12345").getStaffInfoDTO().getIfOriginalPassword());
    }

    @Test
    public void aboutUsShowsTheVersionAndChecksForUpdates() throws Exception {
        // Latest code 1 is not newer than the app, so the update check only shows a toast.
        restartServer(1, "1");
        AboutUsActivity about = start(AboutUsActivity.class, null);
        assertEquals("1.0.0", text(about, R.id.tv_version));
        assertEquals("暂无更新！", toastAfter(() -> click(about, R.id.rel_update)));
        // Latest code 2 makes the same click show the update popup and make iv_bg visible.
        restartServer(2, "1");
        click(about, R.id.rel_update);
        until(() -> popup() != null);
        assertEquals(View.VISIBLE, popup().getContentView().findViewById(R.id.btn_update).getVisibility());
        assertEquals(View.VISIBLE, about.findViewById(R.id.iv_bg).getVisibility());
    }
}
