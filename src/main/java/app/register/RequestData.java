/*
 * Holds a count, a header map of multi-valued lists and a label, all set by the constructor and
 * left package-visible.
 */
package app.register;

import java.util.List;
import java.util.Map;

final class RequestData {

    Map<String, List<String>> headers;
    String label;
    int count;

    public RequestData(
            int count,
            Map<String, List<String>> headers,
            String label) {
        this.label = label;
        this.headers = headers;
        this.count = count;
    }
}
