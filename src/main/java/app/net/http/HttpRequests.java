package app.net.http;

public class HttpRequests {

    /**
     * @param method com.android.volley.Request.Method, GET 0 / POST 1
     */
    public static HttpRequest createCommitRequest(String url, int method) {
        // Parameters are added afterwards with addParam; the method is passed through unchanged.
        return new HttpRequest(url, method);
    }
}
