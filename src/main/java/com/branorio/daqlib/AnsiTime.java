/*
 * Holds the nine fields of a C struct tm broken-down time and converts them to and from a
 * java.util.Date, a fixed 36-byte array and display text. Values come from checked fields, a raw
 * array or a Date. toByteArray writes the same field order that the byte constructor reads, so the
 * two round-trip. As in C, month, weekDay and yearDay are zero-based and year counts from 1900.
 */
package com.branorio.daqlib;

import com.branorio.util.ByteConverter;
import com.branorio.util.ClassUtils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

// AnsiTime - class for holding the ANSI C struct tm
public class AnsiTime {

    /**
     * Nine 4-byte ints, one for each struct tm field including the DST flag.
     */
    public static final int RAW_SIZE = 36;
    private final static DateFormat sFormatter = DateFormat.getDateInstance( DateFormat.LONG );
    private final int mSecond;
    private final int mMinute;
    private final int mHour;
    private final int mMonthDay;
    private final int mMonth;
    private final int mYear;
    private final int mWeekDay;
    private final int mYearDay;
    private final boolean mIsDST;

    public AnsiTime(int second, int minute, int hour, int monthDay, int month, int year, int weekDay, int yearDay, boolean isDST)
    {
        // Each ranged field passes through ClassUtils.validateIntParam with its struct tm bounds;
        // yearDay allows 365 for leap years, while year and isDST are stored unchecked.
        mSecond = ClassUtils.validateIntParam(second, 0, 59, "second", false);
        mMinute = ClassUtils.validateIntParam(minute, 0, 59, "minute", false);
        mHour = ClassUtils.validateIntParam(hour, 0, 23, "hour", false);
        mMonthDay = ClassUtils.validateIntParam(monthDay, 1, 31, "monthDay", false);
        mMonth = ClassUtils.validateIntParam(month, 0, 11, "month", false);
        mYear = year; // Years since 1900
        mWeekDay = ClassUtils.validateIntParam(weekDay, 0, 6, "weekday", false);
        mYearDay = ClassUtils.validateIntParam(yearDay, 0, 365, "yearDay", false);
        mIsDST = isDST;
    }

    public AnsiTime(byte[] bytes)
    {
        // Fields are read in struct tm order at 4-byte steps, from offset 0 up to offset 32, so
        // the array must span RAW_SIZE bytes.
        int pos = 0;
        mSecond = ByteConverter.bytesToInt(bytes, pos);
        pos += 4;
        mMinute = ByteConverter.bytesToInt(bytes, pos);
        pos += 4;
        mHour = ByteConverter.bytesToInt(bytes, pos);
        pos += 4;
        mMonthDay = ByteConverter.bytesToInt(bytes, pos);
        pos += 4;
        mMonth = ByteConverter.bytesToInt(bytes, pos);
        pos += 4;
        mYear = ByteConverter.bytesToInt(bytes, pos);
        pos += 4;
        mWeekDay = ByteConverter.bytesToInt(bytes, pos);
        pos += 4;
        mYearDay = ByteConverter.bytesToInt(bytes, pos);
        pos += 4;
        // Only a stored value of exactly 1 counts as daylight time; 0 or any other value reads as
        // false.
        mIsDST = (ByteConverter.bytesToInt(bytes, pos) == 1);

    }

    public AnsiTime(Date date)
    {
        // A new GregorianCalendar uses the default time zone, so the fields below are local time.
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        mSecond = cal.get(Calendar.SECOND);
        mMinute = cal.get(Calendar.MINUTE);
        mHour = cal.get(Calendar.HOUR_OF_DAY);
        mMonthDay = cal.get(Calendar.DAY_OF_MONTH);
        mMonth = cal.get(Calendar.MONTH); // Already in C format
        // For example, a Date in year 2024 gives 124, and a Sunday, whose Calendar value is 1,
        // gives weekDay 0.
        mYear = cal.get(Calendar.YEAR) - 1900; // Calendar.YEAR and C year difference
        mWeekDay = cal.get(Calendar.DAY_OF_WEEK) - 1; // One-based and C is zero-based
        mYearDay = cal.get(Calendar.DAY_OF_YEAR) - 1; // One-based and C is zero-based

        // DST is decided by asking the calendar's time zone about this instant, not by reading a
        // calendar field.
        mIsDST = cal.getTimeZone().inDaylightTime(cal.getTime());
    }

    public int getSecond()
    {
        return mSecond;
    }

    public int getMinute()
    {
        return mMinute;
    }

    public int getHour()
    {
        return mHour;
    }

    public int getMonthDay()
    {
        return mMonthDay;
    }

    public int getMonth()
    {
        return mMonth;
    }

    public int getYear()
    {
        return mYear;
    }

    public int getWeekDay()
    {
        return mWeekDay;
    }

    public int getYearDay()
    {
        return mYearDay;
    }

    public boolean isDST()
    {
        return mIsDST;
    }

    public Date toDate()
    {
        // Rebuilds the time in the default zone from the date and time fields only; weekDay,
        // yearDay and isDST are not consulted.
        Calendar cal = new GregorianCalendar(mYear + 1900, mMonth, mMonthDay, mHour, mMinute, mSecond);
        return cal.getTime();
    }

    public byte[] toByteArray()
    {
        byte[] bytes = new byte[RAW_SIZE];
        // Each call's return value is used as the next write offset, which chains the nine fields
        // into consecutive 4-byte slots.
        int size = ByteConverter.intToBytes(mSecond, bytes, 0);
        size = ByteConverter.intToBytes(mMinute, bytes, size);
        size = ByteConverter.intToBytes(mHour, bytes, size);
        size = ByteConverter.intToBytes(mMonthDay, bytes, size);
        size = ByteConverter.intToBytes(mMonth, bytes, size);
        size = ByteConverter.intToBytes(mYear, bytes, size);
        size = ByteConverter.intToBytes(mWeekDay, bytes, size);
        size = ByteConverter.intToBytes(mYearDay, bytes, size);
        ByteConverter.intToBytes(mIsDST ? 1 : 0, bytes, size);
        return bytes;
    }

    @Override
    public String toString()
    {
        // Gives the locale's long date followed by a zero-padded 24-hour time, for example
        // 09:05:03.
        return sFormatter.format(toDate())
                + String.format(" %02d:%02d:%02d", mHour, mMinute, mSecond);
    }
}
