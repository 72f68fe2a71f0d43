/*
 * Date and duration helpers built on SimpleDateFormat and Calendar: formatters turning a Time or
 * millisecond value into fixed patterns, parsers turning strings back into Date or milliseconds,
 * and arithmetic on day counts, second differences and HH:mm:ss clocks. Every method creates its
 * own formatter or Calendar, so no formatter state is shared between calls or threads. Parsers and
 * formatters catch their exceptions and return null, 0 or a sentinel instead of throwing, except
 * daysDiff, which declares ParseException.
 */
package co.rentenor.base.utils;

import co.rentenor.base.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * 时间工具类
 */
public class TimeUtils {

    /**
     * 1000 ms × 60 × 60 × 24 = 86,400,000 ms.
     */
    public static final long DAY_IN_MILLISECOND = 1000L * 60 * 60 * 24;
    /**
     * A fixed 365-day year, 31,536,000,000 ms; the long DAY constant keeps the int 365 from
     * overflowing in the product.
     */
    public static final long YEAR_IN_MILLISECOND = 365 * DAY_IN_MILLISECOND;

    /**
     * Pattern yields four-digit year, then month and day, then 24-hour hour and minute, separated
     * by underscores, e.g. "yyyy_MMdd_HHmm" for 09:05 gives "…_0905".
     */
    public static String formatToTimestamp(Time time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MMdd_HHmm", Locale.CHINA);
        return sdf.format(time.getTime());
    }

    public static String formatMonth(Time time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy MM", Locale.CHINA);
        return sdf.format(time.getTime());
    }

    public static String formatDate(Time time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return sdf.format(time.getTime());
    }

    public static String formatTime(Time time) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
        return sdf.format(time.getTime());
    }

    public static String formatDateTime(Time time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return sdf.format(time.getTime());
    }

    public static String formatDateTimeWithoutSecond(Time time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        return sdf.format(time.getTime());
    }

    /**
     * Two-digit year variant of formatDateTimeWithoutSecond.
     */
    public static String formatShortDateTimeWithoutSecond(Time time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm", Locale.CHINA);
        return sdf.format(time.getTime());
    }

    /**
     * Expects exactly fourteen digits, year through second, e.g. "20240131083000"; unparseable
     * text returns null, so callers must check the result.
     */
    public static Date parseDateTime(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        Date date = null;
        try {
            date = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Inverse of parseDateTime; a failure while formatting, such as a null date, is caught and
     * gives null.
     */
    public static String toDateString(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        String dataformatstr = null;
        try {
            dataformatstr = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataformatstr;
    }

    public static String toDateString(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        String dataformatstr = null;
        try {
            dataformatstr = sdf.format(new Date(time));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataformatstr;
    }

    /**
     * The caller's pattern is used with the same locale as the fixed-pattern helpers; an invalid
     * pattern throws before the try block.
     */
    public static String toDateString(long time, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
        String dataformatstr = null;
        try {
            dataformatstr = sdf.format(new Date(time));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataformatstr;
    }

    /**
     * Returns epoch milliseconds for time parsed with format, or the fixed LIMIT_TIME sentinel
     * when time is null, empty or unparseable. This formatter, unlike the others, uses the default
     * locale.
     */
    public static long toDateLong(String time, String format) {
        Long LIMIT_TIME = -2209017600000L;

        if (StringUtils.isEmpty(time))
            return LIMIT_TIME;

        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = null;
        try {
            date = sdf.parse(time);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return LIMIT_TIME;
        }
    }

    public static String getTimestamp() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        // Current wall-clock time in the same fourteen-digit form parseDateTime reads.
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        return formatter.format(curDate);
    }

    /**
     * 返回两个时期相隔的天数
     *
     * @return
     * @throws ParseException
     */
    public static int daysDiff(Date smdate, Date bdate) throws ParseException {
        // Round-tripping both dates through the date-only pattern drops the time of day, so only
        // calendar days count: 10:00 on one day and 08:00 two days later give 2, not 1.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

        smdate = sdf.parse(sdf.format(smdate));
        bdate = sdf.parse(sdf.format(bdate));
        Calendar cal = Calendar.getInstance();
        cal.setTime(smdate);
        // Adding the zone and daylight offsets turns local midnight into a UTC-aligned value, so a
        // daylight-saving change between the dates doesn't leave a partial day that the division
        // would truncate.
        long time1 = cal.getTimeInMillis() + cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
        cal.setTime(bdate);
        long time2 = cal.getTimeInMillis() + cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
        long between_days = (time2 - time1) / DAY_IN_MILLISECOND;

        return Integer.parseInt(String.valueOf(between_days));
    }


    /**
     * Seconds from start to end, truncated toward zero, e.g. 1999 ms gives 1; negative when end
     * precedes start.
     */
    public static long timeDiff(Date start, Date end) {
        long st = start.getTime();
        long et = end.getTime();
        return (et - st) / 1000;
    }


    /**
     * 毫秒转换时间
     *
     * @param time
     * @return
     */
    public static String showTimeCount(long time) {
        // Zero, negative, or 86,399 seconds and over all collapse to "00:00:00", so only spans
        // under 23:59:59 are shown.
        if (time / 1000 >= 86399 || time <= 0) {
            return "00:00:00";
        }
        String timecount = "";
        // Example: 3,723,000 ms gives 1 hour, then (3,723,000 − 3,600,000) / 60,000 = 2 minutes,
        // then 3 seconds, so "01:02:03".
        long hourc = time / (60 * 60 * 1000);
        String hour = "";
        if (hourc < 10) {
            hour = "0" + hourc;
        } else {
            hour = hourc + "";
        }
        long minuec = (time - hourc * 60 * 60 * 1000) / (60 * 1000);
        String minue = "";
        if (minuec < 10) {
            minue = "0" + minuec;
        } else {
            minue = minuec + "";
        }
        long secc = (time - hourc * 60 * 60 * 1000 - minuec * 60 * 1000) / 1000;
        String sec = "";
        if (secc < 10) {
            sec = "0" + secc;
        } else {
            sec = secc + "";
        }
        timecount = hour + ":" + minue + ":" + sec;

        return timecount;
    }


    //convert 09:20:49 to miliseconds
    public static Long getLongTime(String t) {
        // Anything other than three colon-separated parts, or a non-numeric part, returns 0.
        String[] s = t.split(":");
        if (s.length == 3) {
            try {
                // Hours are parsed as long, so the whole sum is computed in long; "09:20:49" gives
                // (32,400 + 1,200 + 49) × 1000 = 33,649,000.
                return (Long.parseLong(s[0]) * 60 * 60 + Integer.parseInt(s[1]) * 60 + Integer.parseInt(s[2])) * 1000;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        }
        return 0L;
    }

    /**
     * Both instants are read in the default time zone, so whether they share a day depends on that
     * zone.
     */
    public static boolean isSameDay(long t1, long t2) {
        Calendar mCalendar1 = Calendar.getInstance();
        mCalendar1.setTimeInMillis(t1);
        Calendar mCalendar2 = Calendar.getInstance();
        mCalendar2.setTimeInMillis(t2);

        return mCalendar1.get(Calendar.YEAR) == mCalendar2.get(Calendar.YEAR)
                && mCalendar1.get(Calendar.MONTH) == mCalendar2.get(Calendar.MONTH)
                && mCalendar1.get(Calendar.DATE) == mCalendar2.get(Calendar.DATE);
    }


}
