/*
 * HttpTask calls either onSuccess or onError for each request, then onFinish.
 */
package app.net.http;

import com.android.volley.VolleyError;

public interface HttpCallback {
    void onSuccess(String result);

    // 网络错误, 或服务器拒绝(message为服务器给出的原因)
    void onError(VolleyError error);

    // 成功或失败之后都会调用
    void onFinish();
}
