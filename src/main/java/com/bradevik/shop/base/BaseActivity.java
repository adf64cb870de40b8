/*
 * Base for the app's activities. onCreate runs xUtils view injection, so a subclass's @ContentView
 * layout and @ViewInject fields are ready once super.onCreate returns. It also offers one reusable
 * loading dialog and status bar tinting.
 */
package com.bradevik.shop.base;

import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import org.xutils.x;

public class BaseActivity extends FragmentActivity {
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
    }

    public void progressDiaShow() {
        // The dialog is built on first use and reused afterwards. progressDiaDissmiss acts only
        // when the dialog exists and is showing, so calling it before any show does nothing.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("加载中...");
        }
        progressDialog.show();
    }

    public void progressDiaDissmiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    //状态栏颜色
    public void setBarColor(int colorRes) {
        getWindow().setStatusBarColor(getResources().getColor(colorRes));
    }
}
