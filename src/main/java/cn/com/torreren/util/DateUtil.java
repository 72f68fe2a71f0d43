package cn.com.torreren.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates for the order and invoice queries. Day texts use the on-screen form yyyy-MM-dd; the server
 * takes yyyyMMdd.
 */
public class DateUtil {

    private static final String DAY_FORMAT = "yyyy-MM-dd";

    private static String formatDay(Date date) {
        return new SimpleDateFormat(DAY_FORMAT, Locale.CHINA).format(date);
    }

    /** Today as yyyy-MM-dd. */
    public static String getToday() {
        return formatDay(new Date());
    }

    /** The same day one year ago as yyyy-MM-dd. */
    public static String getLastYearToday() {
        return formatDay(getLastYearDate());
    }

    /**
     * Turns "2019-02-20" into "20190220". Text that is not a yyyy-MM-dd day has its '-' removed.
     */
    public static String getYYYYMMDD(String day) {
        if (StringUtils.isEmpty(day)) {
            return "";
        }
        try {
            Date date = new SimpleDateFormat(DAY_FORMAT, Locale.CHINA).parse(day.trim());
            return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(date);
        } catch (ParseException e) {
            return day.trim().replace("-", "");
        }
    }

    /** This moment one year ago. */
    public static Date getLastYearDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -1);
        return calendar.getTime();
    }

    /** This moment three months ago. */
    public static Date get3MonthAgoDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -3);
        return calendar.getTime();
    }

    /** 2019-02-20 00:00:00 local time. */
    public static Date get20190220Date() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2019, Calendar.FEBRUARY, 20, 0, 0, 0);
        return calendar.getTime();
    }
}
