/*
 * Checks connectivity before a login attempt and reports the result; it sends no request itself.
 */
package app.remote.api;

import android.app.Activity;

import com.lonn.core.utils.AppUtils;
import com.lonn.core.utils.ResultCallback;
import com.lonn.core.utils.StringUtils;
import com.cyvitec.crm.R;

public class LoginTask {

    /**
     * 回调登录请求现在能否发出: 有网络时为true; 否则为false, showTips时提示网络断开
     */
    public static void login(Activity activity, boolean showTips, ResultCallback<Boolean> callback) {
        boolean available = AppUtils.isNetworkAvailable(activity);
        if (!available && showTips) {
            StringUtils.showToast(activity, R.string.common_network_break);
        }
        // Runs on the caller's thread before login returns, after any toast has been shown.
        callback.onResult(available);
    }
}
