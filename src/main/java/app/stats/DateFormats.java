/*
 * Current time in the default time zone, with a new formatter made on each call.
 */
package app.stats;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateFormats {

    public static String formatDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
