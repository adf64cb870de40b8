/*
 * Shared Robolectric base. It picks a free local port once per JVM, points the app at it through
 * the shop.baseUrl system property, starts a fresh ShopServer there before each test and stops it
 * after. Network replies are handed to the main looper, so the helpers wait on that looper for
 * asynchronous results while driving the UI as a user would. Tests start activities with start,
 * act with type and click, and read results with toastAfter, nextActivity and popup.
 */
package com.bradevik.shop;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradevik.shop.activity.LoginActivity;
import com.bradevik.shop.bean.LoginBean;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.ShopServer;

/** The app against the backend stand-in, started anew for each test on this JVM's port. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestCase {
    /**
     * Chosen once when the class loads. The static block below reads it, and every ShopServer
     * binds it, so the base URL stays valid across restarts.
     */
    static final int PORT = freePort();

    static {
        // Runs when the class is initialized, before Robolectric builds the app for any test.
        System.setProperty("shop.baseUrl", "http://127.0.0.1:" + PORT);
    }

    protected ShopServer server;

    @Before
    public void startServer() throws IOException {
        // Starts with latest version code 2 and update mode "1", serving the package file at
        // target/shop.ap_.
        server = new ShopServer(PORT, 2, "1", Path.of("target/shop.ap_"));
    }

    /** The stand-in anew, with another latest version code and update mode. */
    protected void restartServer(int latestCode, String updateMode) throws IOException {
        // The old server is stopped first because the new one binds the same port.
        server.stop();
        server = new ShopServer(PORT, latestCode, updateMode, Path.of("target/shop.ap_"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static int freePort() {
        // Port 0 lets the OS choose a free port, which is read before the socket closes.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, where xUtils hands its answers, and its clock until the condition holds. */
    public static void until(BooleanSupplier condition) {
        // Gives up after 10 s of real time. Each round advances the looper clock by 10 ms and
        // sleeps 10 ms so server threads can reply.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A click as a person makes it: xUtils drops clicks closer than 300 ms of real time. */
    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    public static void click(View view) {
        try {
            // Resets xUtils' static lastClickTime through reflection so clicks in quick succession
            // are not dropped. A missing class or field surfaces as IllegalStateException.
            Field last = Class.forName("org.xutils.view.EventListenerManager$DynamicHandler").getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        view.performClick();
        // Runs the tasks the click posted before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String toastAfter(Runnable action) {
        // Reset first so an earlier toast cannot end the wait.
        ShadowToast.reset();
        action.run();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Intent nextActivity(Activity activity) {
        // peek waits without consuming; get then removes the intent, so successive calls return
        // started activities in order.
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Signs in on LoginActivity as a person does; the app keeps the signed-in user. */
    protected static LoginBean signIn(String account, String password) {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.et_account, account);
        type(login, R.id.et_pw, password);
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        click(login, R.id.btn_login);
        // Waits for the post-login navigation, so the LoginBean is set before it is read.
        nextActivity(login);
        return App.getInstance().getLoginBean();
    }

    /** The last PopupWindow the app showed, or null. */
    protected static PopupWindow popup() {
        // Reads the latest popup across the whole application, so it still returns the last one
        // shown after that popup is dismissed.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
