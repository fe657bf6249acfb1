/*
 * Sends an HttpRequest through one shared Volley queue and unwraps the server's JSON envelope
 * before the HttpCallback sees it. execute builds the URL, putting the parameters in the query for
 * GET, and wraps it in a StringRequest whose body parameters come from the same map. The response
 * is decoded as UTF-8. When "success" is true the callback gets either the whole text or only
 * "data"; otherwise it gets a VolleyError. onFinish follows in both cases.
 */
package app.net.http;

import android.content.Context;
import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送请求并解析服务器的应答 {"success", "message", "data", "morePage"}
 */
public class HttpTask {
    /**
     * Created lazily from the application context and shared by all HttpTask instances.
     */
    private static RequestQueue queue;
    private final Context context;

    public HttpTask(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that two first calls on different threads cannot create two queues.
     */
    public static synchronized RequestQueue queue(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }

    /**
     * @param wholeResponse true: 回调收到整个应答(含data和morePage); false: 只收到data
     */
    public void execute(final HttpRequest request, final HttpCallback callback, final boolean wholeResponse) {
        String url = request.url;
        // For GET the parameters go into the query string; for other methods Volley takes them
        // from getParams. For example, url "/list" with page=2 and size=10 becomes
        // "/list?page=2&size=10".
        if (request.method == Request.Method.GET && !request.params.isEmpty()) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> param : request.params.entrySet()) {
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }
            url = builder.build().toString();
        }
        StringRequest stringRequest = new StringRequest(request.method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optBoolean("success")) {
                        // With wholeResponse false, a missing or JSON-null "data" gives the text
                        // "null", and an object or array is passed as its JSON text.
                        callback.onSuccess(wholeResponse ? response : String.valueOf(json.opt("data")));
                    } else {
                        // A refusal becomes a VolleyError whose message is the server's "message"
                        // (empty if absent) and which has no cause; UpdateService uses getCause()
                        // to tell this case apart.
                        callback.onError(new VolleyError(json.optString("message")));
                    }
                } catch (JSONException e) {
                    // A body that is not JSON is reported with the parse exception as the cause.
                    callback.onError(new VolleyError(e));
                }
                callback.onFinish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
                callback.onFinish();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley uses these to build the form-encoded body of methods that carry one, such
                // as POST.
                return request.params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Always decodes as UTF-8 and ignores any charset in the response headers.
                    return Response.success(new String(response.data, "UTF-8"), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new VolleyError(e));
                }
            }
        };
        // Responses are never taken from Volley's cache, so each execute reaches the server.
        stringRequest.setShouldCache(false);
        queue(context).add(stringRequest);
    }
}
