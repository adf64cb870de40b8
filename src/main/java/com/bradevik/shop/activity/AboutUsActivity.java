/*
 * Shows the installed version name and, when the update row is tapped, asks the server whether a
 * newer package exists. The flow runs from checkUpdate to updateDia, which shows a popup with the
 * package name. From there, update downloads the APK through NetUtils.downLoad and installApkO
 * installs it. On Android 8.0 and later, if the app may not request package installs, the user is
 * sent to the unknown-sources settings screen. onActivityResult then retries the install with the
 * apkPath field kept from the download.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.bradevik.shop.R;
import com.bradevik.shop.base.BaseActivity;
import com.bradevik.shop.bean.UpdateBean;
import com.bradevik.shop.net.NetUtils;
import com.bradevik.shop.net.NetUtils.CallBack;
import com.bradevik.shop.net.NetUtils.NetResponseListener;
import com.bradevik.shop.utils.AppUtils;
import com.bradevik.shop.utils.DialogUtils;
import com.bradevik.shop.utils.L;
import com.bradevik.shop.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 关于我们
 */
@ContentView(R.layout.activity_about_us)
public class AboutUsActivity extends BaseActivity {
    @ViewInject(R.id.iv_bg)
    ImageView iv_bg;
    @ViewInject(R.id.tv_version)
    TextView tv_version;
    /**
     * Path of the last downloaded APK, kept so the install can be retried after the settings
     * screen returns. It is null until a download succeeds.
     */
    String apkPath;
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        init();

    }

    private void init() {
        //获取版本号
        tv_version.setText(AppUtils.getAppVersionName(this));
    }


    @Event({R.id.rel_update})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.rel_update:
                // checkUpdate starts at once, without waiting for the user's answer to the
                // permission dialog.
                requestPermission();//android6.0需要动态请求权限
                checkUpdate();

                break;
        }
    }

    //检查更新
    private void checkUpdate() {
        Map<String, Object> map = new HashMap<>();
        // num is the local version code sent for comparison; sysName and type are fixed request
        // values.
        map.put("num", AppUtils.getAppVersionCode(this));
        map.put("sysName", "0");
        map.put("type", "1");
        progressDiaShow();
        NetUtils.getInstance().post("/merchant/merchantstaffinfo/validateVersion", map, new NetResponseListener() {
            @Override
            public void onSuccess(String str, boolean isSuccess) {
                // The progress dialog is dismissed before isSuccess is checked, so it also closes
                // on failure, with no message shown.
                progressDiaDissmiss();
                if (isSuccess) {
                    UpdateBean bean = new Gson().fromJson(str, UpdateBean.class);
                    // A null, empty or literal "null" package URL all mean there is no newer
                    // version, so only a real URL opens the update popup.
                    if (bean.getPackageUrl() == null || "".equals(bean.getPackageUrl()) || "null".equals(bean.getPackageUrl())) {
                        ToastUtil.makeText(AboutUsActivity.this, "暂无更新！");
                        return;
                    }
                    updateDia(bean.getPackageUrl(), bean.getName());
                }
            }
        });
    }

    private void updateDia(final String url, String name) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.update_item, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());//需加上才能点击外部消失
        popupWindow.setFocusable(true);
        TextView tv = contentView.findViewById(R.id.tv_name);
        tv.setText(name);
        contentView.findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first runs the dismiss listener, which hides iv_bg before the
                // download starts.
                popupWindow.dismiss();
                update(url);
            }
        });
        contentView.findViewById(R.id.iv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
        // iv_bg acts as a backdrop while the popup is open. The dismiss listener hides it again
        // whether the popup closes by update, cancel or an outside tap.
        iv_bg.setVisibility(View.VISIBLE);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
               iv_bg.setVisibility(View.INVISIBLE);
            }
        });
    }


    private void update(String url) {
        NetUtils.downLoad(this, url, new CallBack() {
            @Override
            public void success(String apkPath) {
                // Stored on the activity so onActivityResult can install this same file if
                // permission has to be granted first.
                AboutUsActivity.this.apkPath = apkPath;
                //安装APK
                installApkO(mContext, apkPath);
            }

            @Override
            public void error() {
                ToastUtil.makeText(AboutUsActivity.this, "下载失败！");
            }
        });

    }

    //Android 8.0安装未知应用
    private void installApkO(Context context, String apkPath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // canRequestPackageInstalls only exists from API 26, which is why it sits inside this
            // version check.
            boolean installAllowed = getPackageManager().canRequestPackageInstalls();
            if (installAllowed) {
                //有安装未知来源应用的权限
                L.i("8.0手机已经拥有安装未知来源应用的权限，直接安装！");
                AppUtils.installApk(context, apkPath);
            } else {
                //没有权限,需要用户开启

                DialogUtils.ShowAlertDia(context, "安装应用需要打开安装未知来源应用权限，请去设置中开启权限",
                       new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Uri packageUri = Uri.parse("package:" + AppUtils.getPackageName(context));
                                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                                // Request code 10086 links this settings launch to the matching
                                // check in onActivityResult.
                                startActivityForResult(intent, 10086);
                            }
                        });

            }
        } else {
            AppUtils.installApk(context, apkPath);

        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the settings screen retries the install regardless of resultCode. If
        // permission is still off, installApkO shows the alert dialog again.
        if (requestCode == 10086) {
            LogUtil.i("设置了安装未知应用后的回调。。。");

            installApkO(mContext, apkPath);//重新执行安装

        }
    }

    /*
     * 申请存储权限
     * */
    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,//写
    };

    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime requests are only made on API 23 and above; older versions grant manifest
            // permissions at install time. Request code 1 is not matched anywhere in this class.
            ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, 1);
        }
    }
}
