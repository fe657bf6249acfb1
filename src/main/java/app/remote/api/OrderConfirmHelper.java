/*
 * Posts an order code to the order-completion endpoint through the activity's sendRequest. The
 * outcome becomes a toast and a boolean passed to the callback, and the loading view is dismissed
 * in onFinish.
 */
package app.remote.api;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lonn.core.utils.ResultCallback;
import com.lonn.core.utils.StringUtils;
import com.cyvitec.crm.base.BaseActivity;

import app.net.http.HttpCallback;
import app.net.http.HttpRequest;
import app.net.http.HttpRequests;

/**
 * 完成配送单
 */
public class OrderConfirmHelper {

    public static void confirmWithDialog(String orderCode, final BaseActivity activity, final boolean showLoading,
                                         final ResultCallback<Boolean> callback) {
        // dismissLoading runs in onFinish even when showLoading is false, so the activity must
        // accept dismissing a loading view that was never shown.
        if (showLoading) {
            activity.showLoading();
        }
        HttpRequest request = HttpRequests.createCommitRequest("http://pda-api.example/v1/m/pda/distributionOrder/completeOrder", Request.Method.POST);
        request.addParam("orderCode", orderCode);
        activity.sendRequest(request, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // The result text is not read; only reaching onSuccess matters.
                StringUtils.showSuccessToast(activity, "配送单已完成");
                callback.onResult(true);
            }

            @Override
            public void onError(VolleyError error) {
                // Shows the error's message, which HttpTask sets to the server's reason when the
                // server refuses.
                StringUtils.showToast(activity, error.getMessage());
                callback.onResult(false);
            }

            @Override
            public void onFinish() {
                activity.dismissLoading();
            }
        }, true);
    }
}
