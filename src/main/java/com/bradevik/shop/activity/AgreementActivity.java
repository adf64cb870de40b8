/*
 * Shows an agreement text whose title comes from the "name" intent extra. initView maps that name
 * to a type code, sets up the WebView and calls getUrl. getUrl fetches the agreement content for
 * that type and wraps it in a small HTML page with image-width and margin styles before loading
 * it.
 */
package com.bradevik.shop.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bradevik.shop.R;
import com.bradevik.shop.base.BaseActivity;
import com.bradevik.shop.bean.AgreementBean;
import com.bradevik.shop.net.NetUtils;
import com.bradevik.shop.net.NetUtils.NetResponseListener;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 协议页面
 */
@ContentView(R.layout.activity_agreement)
public class AgreementActivity extends BaseActivity {
    @ViewInject(R.id.webview)
    WebView webview;

    @ViewInject(R.id.tv_title)
    TextView tv_title;

    String type = "4";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        String name = getIntent().getStringExtra("name");
        // Only the exact user-service-agreement title selects type "2"; any other name, including
        // null, falls back to "4".
        if ("用户服务协议".equals(name)) {
            type = "2";
        } else {
            type = "4";
        }
        tv_title.setText(name);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        getUrl();
    }


    private void getUrl() {
        Map<String, String> map = new HashMap<>();
        map.put("type", type);
        NetUtils.getInstance().get("/api/app/user/agreement", map, new NetResponseListener() {
            @Override
            public void onSuccess(String str, boolean isSuccess) {
                if (isSuccess) {
                    AgreementBean bean = new Gson().fromJson(str, AgreementBean.class);
                    String html = "<html><header><style type=\"text/css\"> img {width:100%;height:auto;}body {margin-right:8px;margin-left:8px;margin-top:8px;word-wrap:break-word;}</style></header>" +
                            bean.getContent()
                            + "</html>";

                    // With a null base URL, relative paths in the fetched content are not resolved
                    // against any server.
                    webview.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                }
            }
        });
    }
}
