/*
 * Application subclass that stores a static reference to itself in onCreate and sets up the
 * xUtils, NetUtils, multidex and Bugly libraries there. It also holds the logged-in user's
 * LoginBean, which activities read through getInstance().
 */
package com.bradevik.shop;

import android.app.Application;

import androidx.multidex.MultiDex;

import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.bradevik.shop.bean.LoginBean;
import com.bradevik.shop.net.NetUtils;

import org.xutils.x;

public class App extends Application {
    private static volatile App instance;
    LoginBean loginBean;


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        x.Ext.init(this);
        NetUtils.init(this);
        MultiDex.install(this);
        Bugly.init(getApplicationContext(), "注册时申请的APPID", false);
        Beta.autoCheckUpgrade = false;

    }


    public App() {
    }

    /**
     * Normally returns the instance set in onCreate. The locked creation branch only runs if
     * getInstance is called before onCreate has set that field.
     */
    public static App getInstance() {
        if (instance == null) {
            synchronized (App.class) {
                if (instance == null) {
                    instance = new App();
                }
            }
        }
        return instance;
    }

    public LoginBean getLoginBean() {
        return loginBean;
    }

    public void setLoginBean(LoginBean loginBean) {
        this.loginBean = loginBean;
    }
}
