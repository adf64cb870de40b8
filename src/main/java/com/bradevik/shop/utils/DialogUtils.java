/*
 * Shows a confirm/cancel dialog. Only the confirm button runs okListener; cancel has a null
 * listener and just closes the dialog.
 */
package com.bradevik.shop.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtils {
    public static void ShowAlertDia(Context context, String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("确定", okListener)
                .setNegativeButton("取消", null)
                .show();
    }
}
