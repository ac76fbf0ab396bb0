/*
 * Converts between Date values, GMT "yyyy-MM-dd HH:mm:ss" strings read and written through
 * sqlFormat, and a "dd.MM.yyyy HH:mm" display form. One instance of each format is built once in
 * the static block and reused by every call. A string that cannot be parsed turns into null rather
 * than an exception.
 */
package sk.oblerex.ticket.common.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DateUtils {
    private static final Logger LOG = Logger.getLogger(DateUtils.class.getName());

    private static final SimpleDateFormat sqlFormat;
    private static final SimpleDateFormat dateTimeFormat;
    private static final SimpleDateFormat shortDateFormat;

    static {
        sqlFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Only the SQL form is pinned to GMT; dateTimeFormat keeps the device's default zone, so
        // formatSqlAsDateTime shifts the clock: a stored 10:00:00 is shown as 11:00 on a device at
        // GMT+1.
        sqlFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US);
        shortDateFormat = new SimpleDateFormat("dd.MM.yy", Locale.US);
    }

    private static String formatParsed(String input, DateFormat format) {
        // Null or unparseable input comes back as null, which is returned without formatting.
        Date date = parseSql(input);
        if (date == null) {
            return null;
        }
        return format.format(date);
    }

    public static String formatWith(Date date, SimpleDateFormat format) {
        // The caller's format applies its own pattern and time zone.
        return format.format(date);
    }

    public static String formatSqlAsDateTime(String sqlDate) {
        return formatParsed(sqlDate, dateTimeFormat);
    }

    public static String formatDateTime(Date date) {
        return formatWith(date, dateTimeFormat);
    }

    public static String formatSql(Date date) {
        return formatWith(date, sqlFormat);
    }

    public static long millisFromNow(Date date) {
        // Positive while the date is still ahead of now and negative once it has passed; a date 5
        // s ahead gives about 5000.
        return date.getTime() - new Date().getTime();
    }

    public static Date parseSql(String dateString) {
        if (dateString == null) {
            return null;
        }
        try {
            return sqlFormat.parse(dateString);
        } catch (ParseException e) {
            LOG.log(Level.SEVERE, "Invalid sql date string: 'dateString'", e);
            return null;
        }
    }
}
