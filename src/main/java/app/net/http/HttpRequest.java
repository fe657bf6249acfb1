/*
 * Holds a request's URL, its Volley method code and its text parameters. The constructor is
 * package-private, so only code in app.net.http, such as HttpRequests, can create one.
 */
package app.net.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpRequest {
    final String url;
    // com.android.volley.Request.Method
    final int method;
    /**
     * Insertion order is kept, so GET query parameters appear in the order they were added; adding
     * an existing key replaces its value in place.
     */
    final Map<String, String> params = new LinkedHashMap<>();

    HttpRequest(String url, int method) {
        this.url = url;
        this.method = method;
    }

    public void addParam(String key, Object value) {
        // Each value is stored as text; a null value becomes the string "null".
        params.put(key, String.valueOf(value));
    }
}
