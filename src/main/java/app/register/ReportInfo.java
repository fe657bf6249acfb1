/*
 * Holds four report fields that default to empty text and zero; toString joins them with commas in
 * declaration order.
 */
package app.register;

final class ReportInfo {

    String title = "";
    String summary = "";
    String detail = "";
    int level = 0;

    @Override
    public final String toString() {
        return title + "," + summary + "," + detail + "," + level;
    }
}
