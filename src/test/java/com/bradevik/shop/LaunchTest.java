package com.bradevik.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.bradevik.shop.activity.AgreementActivity;
import com.bradevik.shop.activity.LoginActivity;
import com.bradevik.shop.activity.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends ShopTestCase {

    View consentPopup(SplashActivity splash) {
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
        assertEquals(2, links.length);
        links[1].onClick(content);
        assertEquals("用户隐私政策", nextActivity(splash).getStringExtra("name"));
        popup.findViewById(R.id.btn_agree).performClick();
        assertEquals(LoginActivity.class.getName(), nextActivity(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void exitFinishes() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        consentPopup(splash).findViewById(R.id.btn_exit).performClick();
        assertTrue(splash.isFinishing());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }
}
