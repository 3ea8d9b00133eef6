package com.mobile.dpapp;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers for the status of the day.
 */
public class DateAndTimeHelper {

    /**
     * The day, the month's name and the year, e.g. "17 December 2026".
     */
    public static String getDateWithMonthName(long millis) {
        return new SimpleDateFormat("d MMMM yyyy", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Today's 0-based day of the year: 0 on 1 January, 365 on 31 December of a leap year.
     */
    public static int getTodayIndex(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.DAY_OF_YEAR) - 1;
    }
}
