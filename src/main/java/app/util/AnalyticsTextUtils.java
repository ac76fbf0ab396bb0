/*
 * Cuts a string to at most limit characters and returns shorter strings unchanged.
 */
package app.util;

public class AnalyticsTextUtils {
    public static String truncate(String value, int limit) {
        if (value.length() > limit) {
            return value.substring(0, limit);
        } else {
            return value;
        }
    }
}
