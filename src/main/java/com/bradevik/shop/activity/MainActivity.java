/*
 * Home screen holding three fragments in a ViewPager with tab labels below, and the entry point
 * for the app-update flow. setBg recolours the tabs and is reached both from tab clicks and from
 * page swipes. On creation the activity stores itself in the static main field, requests storage
 * permission and asks the server whether a newer build exists. If one does, a popup offers to
 * download it, and the downloaded path goes through installApkO, possibly via the system setting
 * for unknown sources and back through onActivityResult. While that popup shows, touches are
 * swallowed and back does not trigger the exit prompt.
 */
package com.bradevik.shop.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.bradevik.shop.R;
import com.bradevik.shop.adapter.ViewPagerAdapter;
import com.bradevik.shop.base.BaseActivity;
import com.bradevik.shop.bean.UpdateBean;
import com.bradevik.shop.fragment.HomeFragment;
import com.bradevik.shop.fragment.MineFragment;
import com.bradevik.shop.fragment.OrderFragment;
import com.bradevik.shop.net.NetUtils;
import com.bradevik.shop.utils.AppUtils;
import com.bradevik.shop.utils.DialogUtils;
import com.bradevik.shop.utils.L;
import com.bradevik.shop.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {

    @ViewInject(R.id.viewPager)
    ViewPager viewPager;
    @ViewInject(R.id.tv_home)
    TextView tv_home;
    @ViewInject(R.id.tv_mine)
    TextView tv_mine;
    @ViewInject(R.id.tv_order)
    TextView tv_order;

    //视图内容
    PopupWindow popupWindow;
    @ViewInject(R.id.iv_bg)
    ImageView iv_bg;

    /**
     * Set in initView and read by LoginActivity to finish this screen on back. It holds the last
     * created instance until a new one replaces it.
     */
    public static MainActivity main;

    private static final String[] STORAGE_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static final int STORAGE_PERMISSIONS_CODE = 1; // 授权码

    /**
     * Shared between exitByDoubleClick and its timer thread. True means a first back press
     * happened within the last two seconds.
     */
    private static Boolean isExit = false;//判断是否退出程序

    /**
     * Update mode from the last successful checkUpdate response. updateDia reads it to hide the
     * cancel icon for "2".
     */
    String updateModel = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        checkUpdate();
    }

    private void initView() {
        main = this;
        HomeFragment fr_home = new HomeFragment();
        OrderFragment fr_order = new OrderFragment();
        MineFragment fr_mine = new MineFragment();
        // Order matters: index 0 is home, 1 is order and 2 is mine, matching the indices used by
        // onClick and setBg.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(fr_home);
        fragments.add(fr_order);
        fragments.add(fr_mine);
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab colours in step when the user swipes instead of tapping.
                setBg(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        requestPermission();
    }

    @Event({R.id.tv_home, R.id.tv_mine, R.id.tv_order})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_home:
                setBg(0);
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_order:
                setBg(1);
                viewPager.setCurrentItem(1);
                break;
            case R.id.tv_mine:
                setBg(2);
                viewPager.setCurrentItem(2);
                break;
        }
    }

    /**
     * Resets all three tabs to their _n colour and icon, then highlights only tab i with btn_red
     * and its _s icon. For example, i = 2 highlights mine and passes btn_red to setBarColor, while
     * 0 and 1 pass white. Any other i leaves every tab unhighlighted and does not call
     * setBarColor.
     */
    private void setBg(int i) {
        tv_home.setTextColor(getResources().getColor(R.color.txt_main_n));
        tv_order.setTextColor(getResources().getColor(R.color.txt_main_n));
        tv_mine.setTextColor(getResources().getColor(R.color.txt_main_n));
        tv_home.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.home_n), null, null);
        tv_order.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.order_n), null, null);
        tv_mine.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.mine_n), null, null);
        switch (i) {
            case 0:
                tv_home.setTextColor(getResources().getColor(R.color.btn_red));
                tv_home.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.home_s), null, null);
                setBarColor(R.color.white);
                break;
            case 1:
                tv_order.setTextColor(getResources().getColor(R.color.btn_red));
                tv_order.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.order_s), null, null);
                setBarColor(R.color.white);
                break;
            case 2:
                tv_mine.setTextColor(getResources().getColor(R.color.btn_red));
                tv_mine.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.mine_s), null, null);
                setBarColor(R.color.btn_red);
                break;
        }
    }

    //请求读写权限
    private void requestPermission() {
        // The runtime request is made only on API 23 and later; earlier versions get no prompt
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, STORAGE_PERMISSIONS_CODE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the update popup is showing, back does nothing here; otherwise it goes to the
            // double-press exit. Every key returns false.
            if (popupWindow == null || !popupWindow.isShowing()) {
                exitByDoubleClick();
            }
        }
        return false;
    }

    /**
     * The first press sets isExit, shows a toast and schedules a reset after 2000 ms on a new
     * Timer. A second press within that window kills the process. For example, presses at 0 s and
     * 1.5 s exit, while presses at 0 s and 2.5 s only show the toast twice.
     */
    private void exitByDoubleClick() {
        Timer timer = null;
        if (!isExit) {
            isExit = true; // 准备退出
            ToastUtil.makeText(this, "再按一次退出程序");

            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000); // 2秒后重置退出标记

        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    //检测更新
    private void checkUpdate() {
        Map<String, Object> map = new HashMap<>();
        // The installed version code is sent so the server can decide the update mode; sysName and
        // type are fixed strings.
        map.put("num", AppUtils.getAppVersionCode(this));
        map.put("sysName", "0");
        map.put("type", "1");
        progressDiaShow();
        NetUtils.getInstance().post("/merchant/merchantstaffinfo/validateVersion", map, new NetUtils.NetResponseListener() {
            @Override
            public void onSuccess(String result, boolean ifSuccess) {
                progressDiaDissmiss();
                if (ifSuccess) {
                    Gson gson = new Gson();
                    UpdateBean updateBean = gson.fromJson(result, UpdateBean.class);
                    // The popup is shown only when packageUrl is not null, not empty and not the
                    // literal text "null", and the mode is anything but "0".
                    if (updateBean.getPackageUrl() != null && !"".equals(updateBean.getPackageUrl()) && !"null".equals(updateBean.getPackageUrl())) {
                        updateModel = updateBean.getUpdateMode();
                        if (!"0".equals(updateModel)) {//0:无需更新 1:建议更新 2:强制更新
                            updateDia(updateBean.getPackageUrl(), updateBean.getName());
                        }
                    }
                }
            }
        });
    }

    //升级
    private void updateDia(final String url, String name) {
        // Builds a new popup on every call and replaces popupWindow, which is the field onKeyDown
        // and dispatchTouchEvent check.
        View inflate_view = LayoutInflater.from(MainActivity.this).inflate(R.layout.update_item, null);
        popupWindow = new PopupWindow(inflate_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        TextView tv_name = inflate_view.findViewById(R.id.tv_name);
        tv_name.setText(name);
        inflate_view.findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                update(url);
            }
        });
        // In mode "2" the cancel icon is hidden, so the update button is the only control left
        // that dismisses the popup.
        if ("2".equals(updateModel)) {
            inflate_view.findViewById(R.id.iv_cancle).setVisibility(View.GONE);
        }
        inflate_view.findViewById(R.id.iv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        //外面是否可以点击
        popupWindow.setOutsideTouchable(false);
        // This later call overrides the earlier setFocusable(true), so the popup does not take key
        // focus and back presses still reach onKeyDown, which ignores them while the popup shows.
        popupWindow.setFocusable(false);
        //显示的位置
        popupWindow.showAtLocation(inflate_view, Gravity.CENTER, 0, 0);
        // iv_bg is shown as a backdrop while the popup is up, and the dismiss listener hides it
        // again.
        iv_bg.setVisibility(View.VISIBLE);
        //popupwindow消失监测
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_bg.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * On success the path is kept in apkPath so onActivityResult can retry the install after a
     * trip to settings. On error a toast is shown and checkUpdate runs again, which offers the
     * popup again if the server still reports an update.
     */
    private void update(String url) {
        NetUtils.downLoad(MainActivity.this, url, new NetUtils.CallBack() {
            @Override
            public void success(String apkPath) {
                MainActivity.this.apkPath = apkPath;
                installApkO(MainActivity.this, apkPath);
            }

            @Override
            public void error() {
                ToastUtil.makeText(MainActivity.this, "下载失败！");
                checkUpdate();
            }
        });
    }

    private void installApkO(final Context context, final String apkPath) {
        // From Android 8.0 the app must be allowed to install unknown apps. If it is, the APK
        // installs at once; otherwise an alert leads to this package's settings screen, started
        // with request code 10086.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean installAllowed = getPackageManager().canRequestPackageInstalls();
            if (installAllowed) {
                L.i("8.0手机已经拥有安装未知来源应用的权限，直接安装！");
                AppUtils.installApk(context, apkPath);
            } else {
                DialogUtils.ShowAlertDia(context, "安装应用需要打开安装未知来源应用权限，请去设置中开启权限", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri packageURI = Uri.parse("package:" + AppUtils.getPackageName(context));
                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                        startActivityForResult(intent, 10086);
                    }
                });
            }
        } else {
            AppUtils.installApk(context, apkPath);
        }
    }

    String apkPath;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10086) {
            LogUtil.i("设置了安装未知应用后的回调。。。");
            // installApkO checks the permission again whatever the user chose in settings, so if
            // it is still missing the alert reappears. It uses the apkPath saved by update.
            installApkO(MainActivity.this, apkPath);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //窗口显示的时候不可以点击底部导航
        if (popupWindow != null && popupWindow.isShowing()) {
            // Returning false drops every touch aimed at this activity's window, including the
            // bottom tabs, while the popup is up. The popup's own window still receives its
            // touches.
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }
}
