/*
 * Date helpers that return strings. Two produce 14-digit yyyyMMddHHmmss values, which compare as
 * text in time order. Two produce millisecond timestamps. One names the weekday of a yyyy-MM-dd
 * date.
 */
package com.zalrino.sunnytask.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具：时间都转成可比较大小的数字字符串
 */
public class Util {
    /**
     * Index 0 is Sunday, matching Calendar.DAY_OF_WEEK minus one.
     */
    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /**
     * 当前时间，格式 yyyyMMddHHmmss，与 dateConversionString 的结果比较
     */
    public static String getManageDate() {
        // Every field is zero-padded to a fixed width, so comparing two such strings character by
        // character follows time order.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    }

    /**
     * 服务器时间（如 2015-07-30T12:34:28.403）转成 yyyyMMddHHmmss
     */
    public static String dateConversionString(String serverDate) {
        String date = serverDate;
        int dot = date.indexOf('.');
        if (dot != -1) {
            date = date.substring(0, dot);// 去掉毫秒
        }
        // For a yyyy-MM-ddTHH:mm:ss.fff input, the fraction after the dot is cut first and the
        // remaining non-digits are stripped, leaving 14 digits. Without the cut, three more digits
        // would be appended.
        return date.replaceAll("[^0-9]", "");
    }

    /**
     * 当前时间加上 hour 小时后的时间戳（毫秒），与 getCurrentChuoLong 的结果比较
     */
    public static String addDateMinut(int hour) {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        // Adding to HOUR_OF_DAY rolls over into the next day, month or year. A negative hour moves
        // back.
        calendar.add(Calendar.HOUR_OF_DAY, hour);
        return String.valueOf(calendar.getTimeInMillis());
    }

    /**
     * yyyy-MM-dd HH:mm 格式的时间转成时间戳（毫秒）
     */
    public static String getCurrentChuoLong(String time) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(time);
            return String.valueOf(date.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            // "0" on any parse failure, which is smaller than any real timestamp.
            return "0";
        }
    }

    /**
     * 日期（以 yyyy-MM-dd 开头）是星期几
     */
    public static String getWeekOfDate(String date) {
        try {
            // parse reads from the start and ignores trailing text, so a string with a time after
            // the date still gives that date.
            Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date);
            Calendar calendar = Calendar.getInstance(Locale.CHINA);
            calendar.setTime(d);
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so minus one indexes WEEK_DAYS
            // from 0 to 6.
            return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }
}
