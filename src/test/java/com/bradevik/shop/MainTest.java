/*
 * Robolectric tests of MainActivity after sign-in. They cover the storage permission request, the
 * update popup raised by the server's version check, tab switching, the back-press toast, and the
 * APK download with its handoff to the installer once unknown sources are allowed. The server
 * starts with latest version code 2 and update mode "1" unless a test restarts it.
 */
package com.bradevik.shop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bradevik.shop.activity.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainTest extends ShopTestCase {

    int color(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void tabsFollowThePagesAndBackAsksOnce() {
        signIn(server.adminAccount, server.adminPassword);
        MainActivity main = start(MainActivity.class, null);
        // MainActivity must request WRITE_EXTERNAL_STORAGE as it starts.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // The update popup appears because the server's version code 2 is newer than the app's.
        // Tapping iv_cancle hides it.
        until(() -> popup() != null);
        click(popup().getContentView().findViewById(R.id.iv_cancle));
        assertFalse(popup().isShowing());

        // The selected tab's text uses btn_red and the others use txt_main_n. Selection follows
        // the pager whether it changes by tapping a tab or through setCurrentItem.
        int red = main.getResources().getColor(R.color.btn_red);
        int grey = main.getResources().getColor(R.color.txt_main_n);
        ViewPager pager = main.findViewById(R.id.viewPager);
        click(main, R.id.tv_mine);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(red, color(main, R.id.tv_mine));
        assertEquals(grey, color(main, R.id.tv_home));
        pager.setCurrentItem(1);
        assertEquals(red, color(main, R.id.tv_order));
        assertEquals(grey, color(main, R.id.tv_mine));
        // The fragment at index 1 must have a created, visible view once its page is selected.
        assertEquals(View.VISIBLE, main.getSupportFragmentManager().getFragments().get(1).getView().getVisibility());

        // The first back press must only show this toast, not leave the app.
        assertEquals("再按一次退出程序", toastAfter(() -> main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))));
    }

    @Test
    public void updateDownloadsThenInstallsOnceUnknownSourcesAreAllowed() throws Exception {
        signIn(server.adminAccount, server.adminPassword);
        MainActivity main = start(MainActivity.class, null);
        until(() -> popup() != null);
        // The popup shows the update name from the server. Mode "1" keeps the cancel icon visible.
        assertEquals("版本 2", ((TextView) popup().getContentView().findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, popup().getContentView().findViewById(R.id.iv_cancle).getVisibility());
        // Consuming this intent here lets the later nextActivity call see the settings intent
        // first.
        shadowOf(main).getNextStartedActivity(); // the storage permission request
        click(popup().getContentView().findViewById(R.id.btn_update));
        // Waits for the plain AlertDialog that follows the download, skipping the ProgressDialog
        // shown while it runs.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        File apk = new File(Environment.getExternalStorageDirectory(), "shopapp/App.apk");
        // The saved file shopapp/App.apk on external storage must match, byte for byte, the
        // package the server serves from target/shop.ap_.
        assertArrayEquals(Files.readAllBytes(Path.of("target/shop.ap_")), Files.readAllBytes(apk.toPath()));

        // Confirming without install permission opens the unknown-sources settings for this
        // package. Once the permission is granted and a result is returned, the installer intent
        // follows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent settings = nextActivity(main);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:com.bradevik.shop", settings.getDataString());
        shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        Intent install = nextActivity(main);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // This content URI comes from AppUtils.installApk through the package's FileProvider
        // authority.
        assertEquals("content://com.bradevik.shop.fileprovider/download/App.apk", install.getDataString());
    }

    @Test
    public void forcedUpdateHasNoCancel() throws Exception {
        // Update mode "2" forces the update, so the cancel icon must be hidden.
        restartServer(2, "2");
        signIn(server.adminAccount, server.adminPassword);
        start(MainActivity.class, null);
        until(() -> popup() != null);
        assertEquals(View.GONE, popup().getContentView().findViewById(R.id.iv_cancle).getVisibility());
    }
}
