/*
 * Formats millisecond timestamps in the default time zone, either as a Chinese weekday name or as
 * a yyyy-MM-dd HH:mm string.
 */
package com.brideto.door.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */

public class DateUtils {

    private static final String[] WEEKS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    //毫秒 -> 星期几
    public static String getWeek(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes WEEKS;
        // a Monday gives 2, which maps to WEEKS[1].
        return WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    //毫秒 -> yyyy-MM-dd HH:mm
    public static String times(long millis) {
        // A fresh formatter on each call means no SimpleDateFormat instance is shared, since that
        // class is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(new Date(millis));
    }
}
