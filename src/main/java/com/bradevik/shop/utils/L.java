/*
 * Thin logging wrappers: i always logs under the fixed "shop" tag, while d uses whatever tag the
 * caller passes.
 */
package com.bradevik.shop.utils;

import android.util.Log;

public class L {
    private static final String TAG = "shop";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
