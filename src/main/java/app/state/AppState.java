/*
 * Static holder of the application context, used for the app id and for the upload check. Until
 * init runs, isReady is false, getAppId returns an empty string and isUploadAllowed returns false.
 */
package app.state;

import android.content.Context;

import com.lonn.core.utils.AppUtils;

/**
 * 统计与崩溃上报共用的应用状态, App启动时初始化
 */
public final class AppState {

    private static Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static boolean isReady() {
        return context != null;
    }

    public static String getAppId() {
        return isReady() ? context.getPackageName() : "";
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * 有网络时才上报
     */
    public static boolean isUploadAllowed() {
        return isReady() && AppUtils.isNetworkAvailable(context);
    }
}
