/*
 * Date arithmetic on dates held as text, built on java.time. Almost every helper goes through
 * toDate, which parses the first ten characters as yyyy-MM-dd. It then shifts or measures the date
 * with LocalDate or YearMonth and formats the result back to text. getTime is the only helper that
 * keeps the time part, so that full timestamps can be compared.
 */
package com.engine.jucailinkq.common.util;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

/**
 * 日期工具类
 * 日期参数为 "yyyy-MM-dd"，其后可带时间部分（如 "yyyy-MM-dd HH:mm"），计算时只取日期。
 */
public class DateUtil {

    public static final DateTimeFormatter yyyyMMdd = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    public static final DateTimeFormatter yyyyMM = DateTimeFormatter.ofPattern("yyyy-MM");

    private static final DateTimeFormatter yyyyMMddHHmmss = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * The string is trimmed first, so leading spaces and a trailing time part are both ignored. A
     * string shorter than ten characters after trimming throws StringIndexOutOfBoundsException.
     */
    private static LocalDate toDate(String date) {
        return LocalDate.parse(date.trim().substring(0, 10), yyyyMMdd);
    }

    /**
     * 当前日期 yyyy-MM-dd
     */
    public static String getCurrentDate() {
        return LocalDate.now().format(yyyyMMdd);
    }

    /**
     * 当前时间 yyyy-MM-dd HH:mm:ss
     */
    public static String getCurrentTime() {
        return LocalDateTime.now().format(yyyyMMddHHmmss);
    }

    /**
     * 转为可比较的时间；接受 yyyy-MM-dd、yyyy-MM-dd HH:mm、yyyy-MM-dd HH:mm:ss，忽略首尾空格
     */
    public static LocalDateTime getTime(String time) {
        String value = time.trim();
        // Exactly ten characters means a bare date, which is taken as midnight. For anything
        // longer, the space is replaced by T so that LocalDateTime.parse reads both HH:mm and
        // HH:mm:ss.
        if (value.length() == 10) {
            return LocalDate.parse(value, yyyyMMdd).atStartOfDay();
        }
        return LocalDateTime.parse(value.replace(' ', 'T'));
    }

    /**
     * days 天之后的日期
     */
    public static String AfterDay(String date, long days) {
        // A negative days value moves the date backwards; the result is always a bare yyyy-MM-dd
        // with no time part.
        return toDate(date).plusDays(days).format(yyyyMMdd);
    }

    /**
     * days 天之前的日期
     */
    public static String beforeDay(String date, long days) {
        return toDate(date).minusDays(days).format(yyyyMMdd);
    }

    /**
     * months 个月之后，按 formatter 格式输出；月末日期超出时取该月最后一天
     */
    public static String nextMonth(String date, long months, DateTimeFormatter formatter) {
        // plusMonths clamps the day: the 31st of January plus one month gives the last day of
        // February.
        return toDate(date).plusMonths(months).format(formatter);
    }

    public static String nextYear(String date, long years, DateTimeFormatter formatter) {
        return toDate(date).plusYears(years).format(formatter);
    }

    public static String beforeYear(String date, long years, DateTimeFormatter formatter) {
        return toDate(date).minusYears(years).format(formatter);
    }

    public static String beforeMonth(String date, long months) {
        return toDate(date).minusMonths(months).format(yyyyMMdd);
    }

    /**
     * 上个月的同一天，按 formatter 格式输出
     */
    public static String lastMonth(String date, DateTimeFormatter formatter) {
        // The day is clamped here too: one month before the 31st of March is the last day of
        // February.
        return toDate(date).minusMonths(1).format(formatter);
    }

    /**
     * 上个月 yyyy-MM
     */
    public static String lastMonth(String date) {
        return lastMonth(date, yyyyMM);
    }

    /**
     * 日期（yyyy-MM 或 yyyy-MM-dd）所在月的天数；field 为 Calendar.DATE
     */
    public static int getDays(String date, int field) {
        // field is never read; only the yyyy-MM prefix counts, so February in a leap year gives
        // 29.
        return YearMonth.parse(date.trim().substring(0, 7), yyyyMM).lengthOfMonth();
    }

    /**
     * 从 startDate 到 endDate 的天数
     */
    public static int getBetWeenDays(String startDate, String endDate) {
        // The result is negative when endDate is before startDate. Equal dates give 0, so the end
        // day itself is not counted.
        return (int) ChronoUnit.DAYS.between(toDate(startDate), toDate(endDate));
    }

    /**
     * 所在季度的最后一天
     */
    public static String getCurrentQuarter(String date) {
        LocalDate day = toDate(date);
        // The month is rounded up to the last month of its quarter: May gives (5+2)/3*3 = 6, and
        // December gives 12.
        int lastMonth = (day.getMonthValue() + 2) / 3 * 3;
        return YearMonth.of(day.getYear(), lastMonth).atEndOfMonth().format(yyyyMMdd);
    }

    /**
     * 所在半年的最后一天
     */
    public static String getCurrentHalfYear(String date) {
        LocalDate day = toDate(date);
        int lastMonth = day.getMonthValue() <= 6 ? 6 : 12;
        return YearMonth.of(day.getYear(), lastMonth).atEndOfMonth().format(yyyyMMdd);
    }
}
