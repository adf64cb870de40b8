/*
 * Stores the session in one private SharedPreferences file: token, sign-in flag, initial-password
 * flag, account and password. Writes use apply, so they are saved in the background. Missing keys
 * read as an empty string or false, so a fresh install reads as not signed in.
 */
package com.bradevik.shop.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {
    private static final String NAME = "shop";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putToken(Context context, String token) {
        sp(context).edit().putString("token", token).apply();
    }

    public static String getToken(Context context) {
        return sp(context).getString("token", "");
    }

    public static void setIslogin(Context context, boolean islogin) {
        sp(context).edit().putBoolean("islogin", islogin).apply();
    }

    public static boolean getIslogin(Context context) {
        return sp(context).getBoolean("islogin", false);
    }

    //初始密码是否已修改
    public static void setInitPw(Context context, boolean initPw) {
        // LaunchTest sets this to true before a signed-in launch and expects false afterwards when
        // the server reports that the initial password is still in use.
        sp(context).edit().putBoolean("initPw", initPw).apply();
    }

    public static boolean getInitPw(Context context) {
        return sp(context).getBoolean("initPw", false);
    }

    public static void putAccount(Context context, String account) {
        sp(context).edit().putString("account", account).apply();
    }

    public static String getAccount(Context context) {
        return sp(context).getString("account", "");
    }

    /**
     * Saved alongside the account so a later launch can sign in again without input, as
     * LaunchTest's signed-in cases do.
     */
    public static void putPw(Context context, String pw) {
        sp(context).edit().putString("pw", pw).apply();
    }

    public static String getPw(Context context) {
        return sp(context).getString("pw", "");
    }
}
