/*
 * Short-toast helpers that do nothing for a null context or empty text. The resource-id overload
 * resolves the string first, and showSuccessToast just delegates to showToast.
 */
package com.lonn.core.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class StringUtils {

    public static void showToast(Context context, String msg) {
        if (context != null && !TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context context, int resId) {
        if (context != null) {
            showToast(context, context.getString(resId));
        }
    }

    public static void showSuccessToast(Context context, String msg) {
        showToast(context, msg);
    }
}
