/*
 * Robolectric tests of app launch through SplashActivity. For a launch that is not signed in,
 * consentPopup advances the main looper's clock until the consent popup appears. For a signed-in
 * launch, values are written to SPUtil before the activity is built, and the next started activity
 * shows where the app went. Every test runs against the local ShopServer that ShopTestCase starts.
 */
package com.bradevik.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.bradevik.shop.activity.ChangeInitPwActivity;
import com.bradevik.shop.activity.ChangePwActivity;
import com.bradevik.shop.activity.LoginActivity;
import com.bradevik.shop.activity.MainActivity;
import com.bradevik.shop.activity.SplashActivity;
import com.bradevik.shop.utils.SPUtil;
import com.tencent.bugly.beta.Beta;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.xutils.x;

public class LaunchTest extends ShopTestCase {

    View consentPopup(SplashActivity splash) {
        // The popup must be absent at 1400 ms and present 200 ms later. This pins its delay to
        // between 1400 and 1600 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertEquals(null, popup());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return popup().getContentView();
    }

    @Test
    public void notSignedInShowsConsentThenAgreeOpensLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View popup = consentPopup(splash);
        TextView content = popup.findViewById(R.id.tv_content);
        ClickableSpan[] links = ((android.text.Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        // The consent text must carry exactly two links; the second opens a page whose name extra
        // is 用户隐私政策.
        assertEquals(2, links.length);
        links[1].onClick(content);
        assertEquals("用户隐私政策", nextActivity(splash).getStringExtra("name"));
        // Agreeing must open LoginActivity and finish the splash screen.
        popup.findViewById(R.id.btn_agree).performClick();
        assertEquals(LoginActivity.class.getName(), nextActivity(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backBeforeThePopupOrExitFinishes() {
        // Back is pressed before the popup delay ends. Idling 1600 ms, past that window, then
        // shows that no popup appears afterwards.
        Robolectric.buildActivity(SplashActivity.class).setup().get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(null, popup());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Exit on the popup must finish the splash screen without starting any activity.
        consentPopup(splash).findViewById(R.id.btn_exit).performClick();
        assertTrue(splash.isFinishing());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    /**
     * Seeds the prefs as a signed-in user and returns the class of the first activity
     * SplashActivity starts. nextActivity waits for the server's answer before reading it.
     */
    String launchSignedIn(boolean initPwChanged, String password) {
        Context context = RuntimeEnvironment.getApplication();
        SPUtil.setIslogin(context, true);
        SPUtil.setInitPw(context, initPwChanged);
        SPUtil.putAccount(context, server.adminAccount);
        SPUtil.putPw(context, password);
        return nextActivity(Robolectric.buildActivity(SplashActivity.class).setup().get()).getComponent().getClassName();
    }

    @Test
    public void signedInLogsInAgainByTheServersWord() {
        // Although the flag was seeded true, the server's reply routes to ChangeInitPwActivity
        // while the initial password is in use, and the app then stores false.
        assertEquals(ChangeInitPwActivity.class.getName(), launchSignedIn(true, server.adminPassword));
        assertEquals(server.adminAccount, App.getInstance().getLoginBean().getStaffInfoDTO().getLoginAccount());
        assertFalse(SPUtil.getInitPw(RuntimeEnvironment.getApplication()));
        ChangePwActivity change = start(ChangePwActivity.class, null);
        type(change, R.id.et_pw1, server.adminPassword);
        type(change, R.id.et_pw2, "abc12345");
        type(change, R.id.et_pw3, "abc12345");
        click(change, R.id.btn_change);
        until(change::isFinishing);
        // After the password change, saved credentials with the new password reach MainActivity.
        // The next two cases expect LoginActivity when the saved password no longer matches.
        assertEquals(MainActivity.class.getName(), launchSignedIn(true, "abc12345"));
        assertEquals(LoginActivity.class.getName(), launchSignedIn(true, "wrong123"));
        assertEquals(LoginActivity.class.getName(), launchSignedIn(false, server.adminPassword));
    }

    @Test
    public void appStartsItsLibraries() {
        // App must be the Robolectric application, must have initialized xUtils with itself, and
        // must have turned off Beta's automatic upgrade check.
        assertSame(RuntimeEnvironment.getApplication(), App.getInstance());
        assertTrue(x.app() instanceof App);
        assertFalse(Beta.autoCheckUpgrade);
    }
}
