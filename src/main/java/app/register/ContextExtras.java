/*
 * Builds a new mutable map of the device model, the OS release and the app version name reported
 * by ContextUtils. Each call returns a separate map.
 */
package app.register;

import android.content.Context;
import android.os.Build;

import com.lonn.core.utils.ContextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 崩溃报告附带的设备信息
 */
final class ContextExtras {

    static Map<String, String> collect(Context context) {
        Map<String, String> extras = new HashMap<>();
        extras.put("model", Build.MODEL);
        extras.put("os", Build.VERSION.RELEASE);
        extras.put("versionName", ContextUtils.getVersionName(context));
        return extras;
    }
}
