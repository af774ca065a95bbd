/*
 * Static conversions between date strings and Date objects, using a new SimpleDateFormat on each
 * call and returning a fallback instead of throwing on bad input.
 */
package net.synero.signin.util2;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /**
     * Parses with oldFormat, then formats with newFormat, and any failure returns null; for
     * example ("08:30", "HH:mm", "HH:mm:ss") gives "08:30:00".
     */
    public static String convertDateFormat(String dateStr, String oldFormat, String newFormat) {
        Date oldDate = new Date();
        String newDateStr = null;
        try {
            SimpleDateFormat oldSdf = new SimpleDateFormat(oldFormat);
            oldDate = oldSdf.parse(dateStr);
            SimpleDateFormat newSdf = new SimpleDateFormat(newFormat);
            newDateStr = newSdf.format(oldDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newDateStr;
    }
    public static String formatDate(Date date, String format) {
        if (format == null || format.equals("")){
            format = "yyyy-MM-dd HH:mm:ss";
        }
        String dateStr = "";
        try{
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            dateStr = sdf.format(date);
        }catch(Exception e){
            // An invalid pattern makes the SimpleDateFormat constructor throw, so the default
            // pattern is used instead.
            dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
        }
        return dateStr;
    }
    public static Date parseDate(String date, String format, Date defaultDate) {
        if (format == null || format.equals("")){
            format = "yyyy-MM-dd HH:mm:ss";
        }
        // Any exception, whether from a parse failure, a null string or a bad pattern, leaves
        // defaultDate as the result.
        Date d = defaultDate;
        try{
             SimpleDateFormat sdf = new SimpleDateFormat(format);
             d = sdf.parse(date);
        }catch(Exception e){}
        return d;
    }

    public static Date parseDateDefault(String date, Date defaultDate) {

        return parseDate(date, "yyyy-MM-dd HH:mm:ss", defaultDate);
    }
}
