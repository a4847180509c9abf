/*
 * Holiday-balance setup helpers. A rule row is picked from the holiday configuration by service
 * length, a matched field value or a user list. Rest days are prorated and rounded by a remainder
 * rule, and getInsertHoliDayParam builds a balance record whose effective and end dates follow
 * from the issue time. updateHolidayBalance then updates the existing row it is given, or inserts
 * a new one and, through handleOverdraftHoliday, carries a negative unused balance from the newest
 * earlier record into it, moving linked leave-detail rows as well. All methods are static and
 * share no state beyond the logger.
 */
package com.engine.jucailinkq.attendance.vacation.util;

import com.engine.jucailinkq.attendance.enums.AdjustStartingTimeEnum;
import com.engine.jucailinkq.attendance.enums.BalanceHandleEnum;
import com.engine.jucailinkq.attendance.enums.DelayTypeEnum;
import com.engine.jucailinkq.attendance.enums.RemainderHandleEnum;
import com.engine.jucailinkq.attendance.enums.StartingUnitEnum;
import com.engine.jucailinkq.common.util.CommonUtil;
import com.engine.jucailinkq.common.util.DateUtil;
import com.engine.jucailinkq.common.util.DbTools;
import com.engine.jucailinkq.common.util.Utils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.TimeUtil;
import weaver.general.Util;

/**
 * 假期初始化公用方法类
 */

public class VocationCommonUtil {
    private static final Logger log = LoggerFactory.getLogger(VocationCommonUtil.class);


    /**
     * 根据调整起始日期规则  获取调整后的起始日期
     *
     * @param qsrq
     * @param dzqsrq
     * @param fgrq
     * @return
     */
    public static String getAfterAdjustTime(String qsrq, String dzqsrq, String fgrq) {
        // NEXT_MONTH moves any start to the 1st of the following month, so a start on the 17th
        // becomes the 1st of the next month.
        if (AdjustStartingTimeEnum.NEXT_MONTH.getKey().equals(dzqsrq)) {
            // Only the year and month of the shifted date are kept; the result is split on "-", so
            // it must be dash-separated.
            String nextMonth = DateUtil.nextMonth(qsrq, 1, DateUtil.yyyyMMdd);
            qsrq = nextMonth.split("-")[0] + "-" + nextMonth.split("-")[1] + "-01";
        } else if (AdjustStartingTimeEnum.BY_SEGMENT_TIME.getKey().equals(dzqsrq)) {
            // A one-digit split day is padded, for example "5" to "05", so the built string parses
            // as a normal date.
            if (fgrq.length() == 1) {
                fgrq = "0" + fgrq;
            }
            String divideDate = qsrq.split("-")[0] + "-" + qsrq.split("-")[1] + "-" + fgrq;
            // A start on or after the split day moves to the 1st of the next month, and an earlier
            // start moves to the 1st of its own month. With split day 15, the 15th moves forward
            // and the 14th stays in its month.
            if (DateUtil.getTime(qsrq).compareTo(DateUtil.getTime(divideDate)) >= 0) {
                String nextMonth = DateUtil.nextMonth(qsrq, 1, DateUtil.yyyyMMdd);
                qsrq = nextMonth.split("-")[0] + "-" + nextMonth.split("-")[1] + "-01";
            } else {
                qsrq = qsrq.split("-")[0] + "-" + qsrq.split("-")[1] + "-01";
            }
        } else if (AdjustStartingTimeEnum.NOW_MONTH.getKey().equals(dzqsrq)) {
            // NOW_MONTH keeps the month and resets the day to 01. A dzqsrq that matches no branch
            // returns qsrq unchanged.
            qsrq = qsrq.split("-")[0] + "-" + qsrq.split("-")[1] + "-01";
        }
        log.debug("getAfterAdjustTime qsrq : [{}]", qsrq);
        return qsrq;
    }

    /**
     * 获取假期数据 （符合工龄条件总数）
     *
     * @param vocationList 假期所有数据
     * @param userId       员工ID
     * @param intervalDuration
     * @return
     */
    public static Map<String, Object> getVocationMap(List<Map<String, Object>> vocationList, int intervalDuration, String yjzd, String userId) {

        // The matching mode is read from the first row only, so vocationList must be non-empty and
        // every row is filtered under that one mode.
        String edyj = Util.null2String(vocationList.get(0).get("edyj"));

        List<Map<String, Object>> resultList = Lists.newArrayList();

        // Mode "0" matches on service length alone, inclusive at both ends, and blank bounds count
        // as 0. With intervalDuration 5, a row with jgsc0=3 and jgsc1=5 matches.
        if (edyj.equals("0")) {
            resultList = vocationList.stream().filter(e -> {
                double jgsc0 = (Util.null2String(e.get("jgsc0")).equals("") ? 0 : Double.valueOf(Util.null2String(e.get("jgsc0"))));
                double jgsc1 = (Util.null2String(e.get("jgsc1")).equals("") ? 0 : Double.valueOf(Util.null2String(e.get("jgsc1"))));
                if (intervalDuration >= jgsc0 && intervalDuration <= jgsc1) {
                    return true;
                }

                return false;
            }).collect(Collectors.toList());
        } else if (edyj.equals("1")) {
            // Mode "1" compares integer parts, so "2.0" and "2" match. A blank yjzd filters
            // nothing in, and the result is an empty map.
            if(!"".equals(yjzd)) {
                resultList = vocationList.stream().filter(e -> {
                    int xxz = Double.valueOf(Util.null2String(e.get("xxz"))).intValue();
                    if (xxz == Double.valueOf(yjzd).intValue()) {
                        return true;
                    }
                    return false;
                }).collect(Collectors.toList());
            }

        } else if (edyj.equals("2")) {
            // Mode "2" needs both the field value and the service-length range to match. Here
            // blank bounds are not defaulted, so jgsc0, jgsc1 and xxz must hold numbers.
            resultList = vocationList.stream().filter(e -> {
                double jgsc0 = Double.valueOf(Util.null2String(e.get("jgsc0")));
                double jgsc1 = Double.valueOf(Util.null2String(e.get("jgsc1")));
                int xxz = Double.valueOf(Util.null2String(e.get("xxz"))).intValue();
                if (!"".equals(yjzd) && xxz == Double.valueOf(yjzd).intValue() && (intervalDuration >= jgsc0 && intervalDuration <= jgsc1)) {
                    return true;
                }

                return false;
            }).collect(Collectors.toList());
        } else if (edyj.equals("3")) {
            // Mode "3" matches rows whose zyzValue list contains the employee id. Every row must
            // carry a non-null list.
            resultList = vocationList.stream().filter(e -> {
                List<String> zyzValue = (List<String>) e.get("zyzValue");
                if (zyzValue.contains(userId)) {
                    return true;
                }
                return false;
            }).collect(Collectors.toList());
        } else if (edyj.equals("4")) {
            // Mode "4" needs both the inclusive service-length range and membership of userId in
            // zyzValue.
            resultList = vocationList.stream().filter(e -> {

                List<String> zyzValue = (List<String>) e.get("zyzValue");

                double jgsc0 = Double.valueOf(Util.null2String(e.get("jgsc0")));
                double jgsc1 = Double.valueOf(Util.null2String(e.get("jgsc1")));
                if ((intervalDuration >= jgsc0 && intervalDuration <= jgsc1) && zyzValue.contains(userId)) {
                    return true;
                }

                return false;
            }).collect(Collectors.toList());
        }

        // When several rows match, the first in list order wins. No match, or an unknown mode,
        // gives an empty mutable map.
        if (resultList.size() > 0) {
            return resultList.get(0);
        }
        return new HashMap<>();
    }

    /**
     * 计算带薪天数
     *
     * @param day
     * @param yearDay
     * @param ratedRestTime
     * @return
     */
    public static double computeRestDays(int day, int yearDay, double ratedRestTime, String wscl) {
        // The result is day * ratedRestTime / yearDay, rounded per wscl. With day 100, yearDay 365
        // and rated 10, the quotient is 2.739726…: ROUND_UP_FOUR gives 2.7397, ROUND_UP_TWO 2.74,
        // DOWN_ZERO_POINT_FIVE 2.5, UP_ZERO_POINT_FIVE 3.0, ROUND_DOWN 2 and ROUND_UP 3. An
        // unmatched wscl returns 0, and yearDay 0 makes divide throw ArithmeticException.
        BigDecimal dayBig = new BigDecimal(day);
        BigDecimal yearDayBig = new BigDecimal(yearDay);
        BigDecimal ratedRestTimeBig = new BigDecimal(ratedRestTime);
        double result = 0;

        if (RemainderHandleEnum.ROUND_UP_FOUR.getKey().equals(wscl)) {
            result = dayBig.multiply(ratedRestTimeBig).divide(yearDayBig, 4, BigDecimal.ROUND_HALF_UP).doubleValue();
        } else if (RemainderHandleEnum.ROUND_UP_TWO.getKey().equals(wscl)) {
            result = dayBig.multiply(ratedRestTimeBig).divide(yearDayBig, 2, BigDecimal.ROUND_HALF_UP).doubleValue();
        } else if (RemainderHandleEnum.DOWN_ZERO_POINT_FIVE.getKey().equals(wscl)) {
            result = dayBig.multiply(ratedRestTimeBig).divide(yearDayBig, 2, BigDecimal.ROUND_HALF_UP).doubleValue();
            // The half-day rules round to 2 places first, then floor or ceil to a multiple of 0.5
            // by doubling. For example, 2.74 becomes 5.48, floors to 5 and halves to 2.5.
            result = Math.floor(result * 2) / 2;
        } else if (RemainderHandleEnum.UP_ZERO_POINT_FIVE.getKey().equals(wscl)) {
            result = dayBig.multiply(ratedRestTimeBig).divide(yearDayBig, 2, BigDecimal.ROUND_HALF_UP).doubleValue();
            result = Math.ceil(result * 2) / 2;
        } else if (RemainderHandleEnum.ROUND_DOWN.getKey().equals(wscl)) {
            result = dayBig.multiply(ratedRestTimeBig).divide(yearDayBig, 0, BigDecimal.ROUND_DOWN).doubleValue();
        } else if (RemainderHandleEnum.ROUND_UP.getKey().equals(wscl)) {
            result = dayBig.multiply(ratedRestTimeBig).divide(yearDayBig, 0, BigDecimal.ROUND_UP).doubleValue();
        }

        return result;
    }

    /**
     * 计算带薪天数  默认6位小数
     *
     * @param day           周年天数
     * @param yearDay       总天数
     * @param ratedRestTime 带薪休假后可获得休假天数
     * @return
     */
    public static double computeRestDays(int day, int yearDay, double ratedRestTime) {
        // Same proportion with no rule applied, kept to 6 places (2.739726 in the example above).
        // handleRestDays can apply a remainder rule to such a value.
        BigDecimal dayBig = new BigDecimal(day);
        BigDecimal yearDayBig = new BigDecimal(yearDay);
        BigDecimal ratedRestTimeBig = new BigDecimal(ratedRestTime);
        double result = dayBig.multiply(ratedRestTimeBig).divide(yearDayBig, 6, BigDecimal.ROUND_HALF_UP).doubleValue();

        return result;
    }

    /**
     * 对计算的带薪休假后可获得的休假天数进一步处理
     *
     * @param value
     * @param wscl
     * @return
     */
    public static double handleRestDays(double value, String wscl) {
        // An unmatched wscl returns 0 rather than the input value.
        double result = 0;

        if (RemainderHandleEnum.ROUND_UP_FOUR.getKey().equals(wscl)) {
            // Rounded to decimal places, as computeRestDays does: 2.739726 becomes 2.7397 here and
            // 2.74 under ROUND_UP_TWO; the half-day rules round to 2 places first.
            result = BigDecimal.valueOf(value).setScale(4, RoundingMode.HALF_UP).doubleValue();
        } else if (RemainderHandleEnum.ROUND_UP_TWO.getKey().equals(wscl)) {
            result = BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
        } else if (RemainderHandleEnum.DOWN_ZERO_POINT_FIVE.getKey().equals(wscl)) {
            result = BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
            result = Math.floor(result * 2) / 2;
        } else if (RemainderHandleEnum.UP_ZERO_POINT_FIVE.getKey().equals(wscl)) {
            result = BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
            result = Math.ceil(result * 2) / 2;
        } else if (RemainderHandleEnum.ROUND_DOWN.getKey().equals(wscl)) {
            // ROUND_DOWN truncates toward zero and ROUND_UP rounds away from zero, so 2.01 gives 2
            // and 3, and -2.01 gives -2 and -3. new BigDecimal(double) takes the exact binary
            // value, unlike valueOf above.
            result = new BigDecimal(value).setScale(0, BigDecimal.ROUND_DOWN).doubleValue();
        } else if (RemainderHandleEnum.ROUND_UP.getKey().equals(wscl)) {
            result = new BigDecimal(value).setScale(0, BigDecimal.ROUND_UP).doubleValue();
        }

        return result;
    }

    /**
     * 获取插入假期余额所需的参数
     *
     * @param vocationMap
     * @param userId
     * @param qsrq
     * @param ffsj
     * @return
     */
    public static Map<String, Object> getInsertHoliDayParam(Map<String, Object> vocationMap, String userId, String qsrq, String ffsj) {
        // Builds the balance-row parameters. The effective date sxrq and end date jzrq depend on
        // the period unit edyxq, the number of periods edyxqsz, and a cutoff set dqtqffts days
        // before the current period ends at time of day ffdtffsj. An issue time at or after the
        // cutoff starts the next period; an earlier one stays in the current period.
        Map<String, Object> param = Maps.newHashMap();
        String edyxq = Util.null2String(vocationMap.get("edyxq"));
        int edyxqsz = Double.valueOf(Util.null2String(vocationMap.get("edyxqsz"))).intValue();
        // dqtqffts goes through Integer.valueOf, so it must be a plain integer string; "1.0" would
        // throw.
        int dqtqffts = Integer.valueOf(Util.null2String(vocationMap.get("dqtqffts")));
        String jywxcl = Util.null2String(vocationMap.get("jywxcl"));
        String yqsc = Util.null2String(vocationMap.get("yqsc"));
        String ffdtffsj = Util.null2String(vocationMap.get("ffdtffsj"));

        param.put("lyid", vocationMap.get("dataid"));
        param.put("jqid", vocationMap.get("jb"));
        param.put("ygid", userId);
        param.put("qsrq", qsrq);
        param.put("ffsj", ffsj);

        if (edyxq.equals(StartingUnitEnum.NATURAL_YEAR.getKey())) {
            // Natural year: with edyxqsz 2 and an issue time before the cutoff, the period runs
            // from Jan 1 of the issue year to Dec 31 of the following year. At or after the
            // cutoff, it starts on the next Jan 1.
            String nowEndYearTime = ffsj.split("-")[0] + "-12-31";
            String forWardTime = DateUtil.beforeDay(nowEndYearTime, dqtqffts) + " " + ffdtffsj;

            if (DateUtil.getTime(ffsj).compareTo(DateUtil.getTime(forWardTime)) >= 0) {
                String nextYear = DateUtil.nextYear(ffsj, 1, DateUtil.yyyyMMdd);
                String jzrq = DateUtil.nextYear(nextYear, edyxqsz - 1, DateUtil.yyyyMMdd);
                param.put("sxrq", nextYear.split("-")[0] + "-01-01");
                param.put("jzrq", jzrq.split("-")[0] + "-12-31");
            } else {
                param.put("sxrq", ffsj.split("-")[0] + "-01-01");
                param.put("jzrq", DateUtil.nextYear(ffsj.split("-")[0] + "-12-31", edyxqsz - 1, DateUtil.yyyyMMdd));
            }

        } else if (edyxq.equals(StartingUnitEnum.STARTING_YEAR.getKey())) {
            // The anniversary in the issue year is built from ffsj's year and qsrq's month and
            // day. The cutoff is dqtqffts days before the day preceding that anniversary. At or
            // after the cutoff, the period starts on this anniversary; otherwise it starts one
            // year earlier, and the end is pushed out by edyxqsz-1 further years.
            String startTime = ffsj.split("-")[0] + "-" + qsrq.split("-")[1] + "-" + qsrq.split("-")[2];
            String beforeStartTime = DateUtil.beforeYear(startTime, 1, DateUtil.yyyyMMdd);
            String beforeEndTime = DateUtil.beforeDay(startTime, 1);
            String endTime = DateUtil.nextYear(beforeEndTime, 1, DateUtil.yyyyMMdd);
            String forWardTime = DateUtil.beforeDay(beforeEndTime, dqtqffts) + " " + ffdtffsj;
            if (DateUtil.getTime(ffsj).compareTo(DateUtil.getTime(forWardTime)) >= 0) {
                param.put("sxrq", startTime);
                param.put("jzrq", DateUtil.nextYear(endTime, edyxqsz - 1, DateUtil.yyyyMMdd));
            } else {
                param.put("sxrq", beforeStartTime);
                param.put("jzrq", DateUtil.nextYear(beforeEndTime, edyxqsz - 1, DateUtil.yyyyMMdd));
            }
        } else if (edyxq.equals(StartingUnitEnum.NATURAL_MONTH.getKey())) {
            // Natural month: the next period starts on the 1st of the following month, and the
            // current one on the 1st of ffsj's month. Each ends edyxqsz-1 months later, on the day
            // DateUtil.getDays returns for that month.
            String sxrq = DateUtil.nextMonth(ffsj, 1, DateUtil.yyyyMM) + "-01";
            int days = DateUtil.getDays(DateUtil.nextMonth(sxrq, edyxqsz - 1, DateUtil.yyyyMM), Calendar.DATE);
            String jzrq = DateUtil.nextMonth(sxrq, edyxqsz - 1, DateUtil.yyyyMM) + "-" + days;

            String beforeSxrq = ffsj.split("-")[0] + "-" + ffsj.split("-")[1] + "-01";
            int beforeDays = DateUtil.getDays(beforeSxrq, Calendar.DATE);
            String beforeJzrq = DateUtil.nextMonth(beforeSxrq, edyxqsz - 1, DateUtil.yyyyMM);
            int beforeJzrqDays = DateUtil.getDays(beforeJzrq, Calendar.DATE);
            beforeJzrq = beforeJzrq + "-" + beforeJzrqDays;

            // The cutoff is dqtqffts days before the day given by getDays for the current month,
            // at time ffdtffsj.
            String forWardTime = DateUtil.beforeDay(ffsj.split("-")[0] + "-" + ffsj.split("-")[1] + "-" + beforeDays, dqtqffts) + " " + ffdtffsj;

            if (DateUtil.getTime(ffsj).compareTo(DateUtil.getTime(forWardTime)) >= 0) {
                param.put("sxrq", sxrq);
                param.put("jzrq", jzrq);
            } else {
                param.put("sxrq", beforeSxrq);
                param.put("jzrq", beforeJzrq);
            }
        } else if (edyxq.equals(StartingUnitEnum.STARTING_MONTH.getKey())) {
            // Starting month: the period boundary is qsrq's day of month placed in ffsj's month.
            // The current period starts one month before that boundary. The next one starts on it
            // and ends edyxqsz months after the day before it.
            String sxrq = ffsj.split("-")[0] + "-" + ffsj.split("-")[1] + "-" + qsrq.split("-")[2];
            String beforeEndTime = DateUtil.beforeDay(sxrq, 1);
            String beforeSxrq = DateUtil.beforeMonth(sxrq, 1);
            String beforeJzrq = DateUtil.nextMonth(beforeEndTime, edyxqsz - 1, DateUtil.yyyyMMdd);
            String jzrq = DateUtil.nextMonth(beforeEndTime, edyxqsz, DateUtil.yyyyMMdd);
            String forWardTime = DateUtil.beforeDay(beforeEndTime, dqtqffts) + " " + ffdtffsj;
            if (DateUtil.getTime(ffsj).compareTo(DateUtil.getTime(forWardTime)) >= 0) {
                param.put("sxrq", sxrq);
                param.put("jzrq", jzrq);
            } else {
                param.put("sxrq", beforeSxrq);
                param.put("jzrq", beforeJzrq);
            }
        } else if (edyxq.equals(StartingUnitEnum.NATURAL_WEEK.getKey())) {
            // The day-of-week value 0 is mapped to 7, so the arithmetic runs on 1..7. With
            // dayOfWeek 3, beforeSxrq is 2 days back, beforeJzrq 4 days ahead, and sxrq 5 days
            // ahead.
            int dayOfWeek = TimeUtil.getDayOfWeek(ffsj);
            if (dayOfWeek == 0) {
                dayOfWeek = 7;
            }
            String time = ffsj.split(" ")[0];
            String sxrq = DateUtil.AfterDay(time, 8 - dayOfWeek);
            String beforeSxrq = DateUtil.beforeDay(time, dayOfWeek - 1);

            String beforeJzrq = DateUtil.AfterDay(time, 7 - dayOfWeek);

            String forWardTime = DateUtil.beforeDay(beforeJzrq, dqtqffts) + " " + ffdtffsj;
            if (DateUtil.getTime(ffsj).compareTo(DateUtil.getTime(forWardTime)) >= 0) {
                param.put("sxrq", sxrq);
                // A span of edyxqsz weeks ends 7*edyxqsz-1 days after the start, so one week ends
                // 6 days after it.
                param.put("jzrq", DateUtil.AfterDay(sxrq, 7 * edyxqsz - 1));
            } else {
                param.put("sxrq", beforeSxrq);
                param.put("jzrq", DateUtil.AfterDay(beforeSxrq, 7 * edyxqsz - 1));
            }
        } else if (edyxq.equals(StartingUnitEnum.STARTING_WEEK.getKey())) {
            String time = ffsj.split(" ")[0];
            // The remainder of the days since qsrq divided by 7 gives how far the current
            // qsrq-aligned week began before the issue day. For example, 10 days gives a remainder
            // of 3, so that week began 3 days back.
            int days = DateUtil.getBetWeenDays(qsrq, time);
            int residueDays = days % 7;
            String beforeSxrq = DateUtil.beforeDay(time, residueDays);
            String beforeEndTime = DateUtil.AfterDay(beforeSxrq, 6);
            String sxrq = DateUtil.AfterDay(beforeSxrq, 7);
            String forWardTime = DateUtil.beforeDay(beforeEndTime, dqtqffts) + " " + ffdtffsj;
            if (DateUtil.getTime(ffsj).compareTo(DateUtil.getTime(forWardTime)) >= 0) {
                param.put("sxrq", sxrq);
                param.put("jzrq", DateUtil.AfterDay(sxrq, 7 * edyxqsz - 1));
            } else {
                param.put("sxrq", beforeSxrq);
                param.put("jzrq", DateUtil.AfterDay(beforeSxrq, 7 * edyxqsz - 1));
            }
        } else if (edyxq.equals(StartingUnitEnum.NATURAL_DAY.getKey())) {
            // Natural day is a one-day period on the issue date, with no cutoff check.
            String sxrq = DateUtil.AfterDay(ffsj.split(" ")[0], 0);
            param.put("sxrq", sxrq);
            param.put("jzrq", sxrq);
        }

        // yqsxrq is set only for the DELAY balance handling: jzrq plus 1, 2, 3, 6 or 12 months by
        // yqsc. It needs jzrq from one of the period branches above, and any other yqsc leaves
        // yqsxrq unset.
        if (BalanceHandleEnum.DELAY.getKey().equals(jywxcl)) {
            if (DelayTypeEnum.ONE_MONTH.getKey().equals(yqsc)) {
                param.put("yqsxrq", DateUtil.nextMonth(param.get("jzrq").toString(), 1, DateUtil.yyyyMMdd));
            } else if (DelayTypeEnum.TWO_MONTH.getKey().equals(yqsc)) {
                param.put("yqsxrq", DateUtil.nextMonth(param.get("jzrq").toString(), 2, DateUtil.yyyyMMdd));
            } else if (DelayTypeEnum.THREE_MONTH.getKey().equals(yqsc)) {
                param.put("yqsxrq", DateUtil.nextMonth(param.get("jzrq").toString(), 3, DateUtil.yyyyMMdd));
            } else if (DelayTypeEnum.HALF_YEAR.getKey().equals(yqsc)) {
                param.put("yqsxrq", DateUtil.nextMonth(param.get("jzrq").toString(), 6, DateUtil.yyyyMMdd));
            } else if (DelayTypeEnum.ONE_YEAR.getKey().equals(yqsc)) {
                param.put("yqsxrq", DateUtil.nextMonth(param.get("jzrq").toString(), 12, DateUtil.yyyyMMdd));
            }
        }

        return param;
    }

    /**
     * Writes one balance row from dataMap, changing dataMap itself. If dataList holds a row, that
     * row is updated with its recorded durations kept and its unused time recomputed. Otherwise a
     * new row is inserted that absorbs any negative unused time of the employee's newest earlier
     * record. Any exception is only logged, so the caller sees no failure.
     */
    public static void updateHolidayBalance(String tableName, Map<String, Object> dataMap, List<Map<String, Object>> dataList, String edyxq) {
        log.debug("updateHolidayBalance dataMap:[{}]", dataMap);
        try {
            String lyid = Util.null2String(dataMap.get("lyid"));
            String ygid = Util.null2String(dataMap.get("ygid"));
            String jqid = Util.null2String(dataMap.get("jqid"));
            String sxrq = Util.null2String(dataMap.get("sxrq"));
            String jzrq = Util.null2String(dataMap.get("jzrq"));


            // 清空各项时长，未休时长取可休时长
            dataMap.put("yxsc", 0);
            dataMap.put("ztsc", 0);
            dataMap.put("wxsc", dataMap.get("ktsc"));
            // Any yqsxrq already in dataMap, such as a delay date, is replaced by jzrq here.
            dataMap.put("yqsxrq", dataMap.get("jzrq"));

            dataMap.put("jxsc", 0);
            dataMap.put("yqsc", 0);
            dataMap.put("yqyxsc", 0);
            dataMap.put("zfsc", 0);

            // Covers every period of this employee and holiday. It is sorted newest-created first,
            // so row 0 is the latest record.
            String queryBeforeHolidaySql = "select id,yxsc,wxsc,ktsc,ztsc,zfsc,modedatacreatedate,modedatacreatetime from uf_jcl_kq_jqye where  ygid=? and jqid=? order by modedatacreatedate desc ,modedatacreatetime desc";



            String beforeSxrq = "";
            String beforeJzrq = "";
            if (edyxq.equals(StartingUnitEnum.NATURAL_YEAR.getKey()) || edyxq.equals(StartingUnitEnum.STARTING_YEAR.getKey())) {
                beforeSxrq = DateUtil.beforeYear(sxrq, 1, DateUtil.yyyyMMdd);
                beforeJzrq = DateUtil.beforeYear(jzrq, 1, DateUtil.yyyyMMdd);
            } else if (edyxq.equals(StartingUnitEnum.NATURAL_MONTH.getKey()) || edyxq.equals(StartingUnitEnum.STARTING_MONTH.getKey())) {
                beforeSxrq = DateUtil.beforeMonth(sxrq, 1);
                beforeJzrq = DateUtil.beforeMonth(jzrq, 1);
            } else if (edyxq.equals(StartingUnitEnum.NATURAL_WEEK.getKey()) || edyxq.equals(StartingUnitEnum.STARTING_WEEK.getKey())) {
                beforeSxrq = DateUtil.beforeDay(sxrq, 7);
                beforeJzrq = DateUtil.beforeDay(jzrq, 7);
            } else if (edyxq.equals(StartingUnitEnum.NATURAL_DAY.getKey())) {
                beforeSxrq = DateUtil.beforeDay(sxrq, 1);
                beforeJzrq = DateUtil.beforeDay(jzrq, 1);
            }
            // Read before any insert below, so the row about to be created is never row 0 of this
            // list.
            List<Map<String, Object>> beforeHolidayBalanceList = DbTools.getSqlToList(queryBeforeHolidaySql, ygid, jqid);

            double beforewxsc = 0.0;
            boolean executeResult = false;

            if (dataList.size() > 0) {
                Map<String, Object> condition = Maps.newHashMap();
                condition.put("id", dataList.get(0).get("id"));

                double oldktsc = Double.valueOf(dataMap.get("ktsc").toString());
                // Blank stored durations read as 0.
                double oldyxsc = Double.valueOf((Util.null2String(dataList.get(0).get("yxsc")).equals("") ? "0" : Util.null2String(dataList.get(0).get("yxsc"))));
                double oldztsc = Double.valueOf((Util.null2String(dataList.get(0).get("ztsc")).equals("") ? "0" : Util.null2String(dataList.get(0).get("ztsc"))));
                double oldzfsc = Double.valueOf((Util.null2String(dataList.get(0).get("zfsc")).equals("") ? "0" : Util.null2String(dataList.get(0).get("zfsc"))));
                double oldjxsc = Double.valueOf((Util.null2String(dataList.get(0).get("jxsc")).equals("") ? "0" : Util.null2String(dataList.get(0).get("jxsc"))));

                // 保留延期天数，延期有效天数
                dataMap.put("yqsc", dataList.get(0).get("yqsc"));
                dataMap.put("yqyxsc", dataList.get(0).get("yqyxsc"));

                dataMap.put("jxsc", oldjxsc);
                dataMap.put("ztsc", oldztsc);
                dataMap.put("zfsc", oldzfsc);

                // Unused time is the new ktsc minus the kept paused, voided and used durations,
                // rounded at 4 places and stored at 2. For example, 10 - 1 - 0 - 3.5 gives "5.50".
                double wxsc = substract(dataMap.get("ktsc").toString(), oldztsc, oldzfsc, oldyxsc);
                dataMap.put("yxsc", oldyxsc);
                dataMap.put("wxsc", String.format("%.2f", wxsc));

                // Only the row with the first id is updated, using every key now in dataMap.
                executeResult = DbTools.update(CommonUtil.makeUpdateSql(tableName, dataMap, condition));
            } else {
                /**
                 * 处理外出销假或请假后导致的休假余额表单为负数的场景
                 *
                 */

                if(beforeHolidayBalanceList.size() > 0 && Double.valueOf(beforeHolidayBalanceList.get(0).get("wxsc").toString()) < 0 ){
                    // Only a negative unused value is carried, and only from the newest earlier
                    // record; a positive one is ignored.
                    beforewxsc = Double.valueOf(beforeHolidayBalanceList.get(0).get("wxsc").toString());
                }

                /**
                 * 如果之前数据未休时长为负数，则将其加到现有可休时长上，超出部分记为已休时长
                 */
                if (beforewxsc < 0) {
                    // With ktsc 5 and a carried -1.5, the new row starts with wxsc 3.5 and yxsc
                    // 1.5.
                    dataMap.put("wxsc", Double.valueOf(dataMap.get("ktsc").toString()) + beforewxsc);
                    dataMap.put("yxsc", 0 - beforewxsc);
                }

                executeResult = Utils.InsertFormTable(tableName, dataMap, Utils.getFormmodeIdMap());

                String queryNowSql = "select id,yxsc,wxsc,ktsc from uf_jcl_kq_jqye where lyid=? and ygid=? and jqid=? and sxrq=? and jzrq=? and (lylx is null or  lylx = 6) order by modedatacreatedate desc ,modedatacreatetime desc";
                // The inserted row is re-read to get its generated id, matched on the same keys
                // with lylx null or 6, newest first.
                dataList = DbTools.getSqlToList(queryNowSql, lyid, ygid, jqid, dataMap.get("sxrq"), dataMap.get("jzrq"));

                /**
                 * 处理外出销假或请假导致值为负数时的场景
                 */
                if(executeResult && beforewxsc < 0){
                    // Runs only after a successful insert with an overdraft. It relies on the
                    // re-read above returning the new row.
                    handleOverdraftHoliday(beforeHolidayBalanceList.get(0),beforewxsc,dataList.get(0));
                }

            }
        } catch (Exception e) {
            // Only the message is logged, without the stack trace.
            log.error(e.getMessage());
        }
    }

    /**
     * 根据来源id 假期基础id 员工id 生效日期结束日期 查询假期人员余额数据
     *
     * @return
     */

    public static List<Map<String, Object>> ifexist(String tableName, Map<String, Object> dataMap) {
        // The row must match all five keys exactly. tableName goes into the SQL text, while the
        // key values are bound as parameters. The list may be empty.
        log.debug("ifexist dataMap:[{}]", dataMap);
        String lyid =   Util.null2String(dataMap.get("lyid"));
        String ygid =   Util.null2String(dataMap.get("ygid"));
        String jqid =   Util.null2String(dataMap.get("jqid"));
        String sxrq =   Util.null2String(dataMap.get("sxrq"));
        String jzrq =   Util.null2String(dataMap.get("jzrq"));

        String sql = "select id,ffsj,ktsc,yxsc,wxsc,ztsc,zfsc,yqsc,yqyxsc,yqsxrq from "+tableName+" where lyid=? and ygid=? and jqid=? and sxrq=? and jzrq=?";



        List<Map<String, Object>> dataList = DbTools.getSqlToList(sql, lyid, ygid, jqid, sxrq, jzrq);


        return dataList;
    }

    /**
     *
     * 将之前周期透支的时长转到本期余额，并调整请假明细的关联余额
     * @param beforeHolidayBalance  之前周期的余额表单数据
     * @param beforewxsc
     * @param nowData
     */

    public static void handleOverdraftHoliday(Map<String, Object> beforeHolidayBalance,double beforewxsc,Map<String, Object> nowData) throws Exception {
        // The earlier record is closed out: wxsc becomes 0 and yxsc becomes ktsc - ztsc - zfsc, so
        // that period reads as fully used. With ktsc 5 and no paused or voided time, yxsc is 5.
        String updatesql = "update uf_jcl_kq_jqye set wxsc=0,yxsc=? where id=?";
        double oldktsc = Double.valueOf(beforeHolidayBalance.get("ktsc").toString());
        double oldztsc = Double.valueOf((Util.null2String(beforeHolidayBalance.get("ztsc")).equals("") ? "0" : Util.null2String(beforeHolidayBalance.get("ztsc"))));
        double oldzfsc = Double.valueOf((Util.null2String(beforeHolidayBalance.get("zfsc")).equals("") ? "0" : Util.null2String(beforeHolidayBalance.get("zfsc"))));

        // Rounded to two decimal places.
        double oldyxsc = new BigDecimal(oldktsc).subtract(new BigDecimal(oldztsc)).subtract(new BigDecimal(oldzfsc)).setScale(2, RoundingMode.HALF_UP).doubleValue();

        DbTools.update(updatesql, oldyxsc, beforeHolidayBalance.get("id"));
        String currentHolidayId = nowData.get("id").toString();   //本期休假ID

        String beforeHolidayId = beforeHolidayBalance.get("id").toString();   //之前周期的休假ID
        // Leave-detail rows linked to the earlier record, newest id first. Rows are moved in this
        // order until the overdraft is covered.
        String sql = "select id,glrq,sysc,mainid,glmxid,jqye,mxid from uf_jcl_kq_qjjl_dt2 where jqye=? order by id desc";
        List<Map<String, Object>> askforleaveList = DbTools.getSqlToList(sql, beforeHolidayId);
        // The overdraft goes through String.valueOf so the BigDecimal does not carry the double's
        // binary expansion.
        BigDecimal overdraftHoliday = new BigDecimal(String.valueOf(Math.abs(beforewxsc)));

        List<String> ids = Lists.newArrayList();
        for (Map<String, Object> askforleave : askforleaveList) {
           BigDecimal sysc = new BigDecimal(askforleave.get("sysc").toString());
           // With an overdraft of 1.5 and rows of 1.0 and 1.0: the first leaves 0.5, so it moves
           // whole. The second goes to -0.5, so that row is split, keeping 0.5 on the old record
           // and inserting a 0.5 copy for the current one.
           overdraftHoliday = overdraftHoliday.subtract(sysc).setScale(2, RoundingMode.HALF_UP);
           if(overdraftHoliday.doubleValue() >= 0) {
               ids.add(askforleave.get("id").toString());
               // The overdraft is used up, so no later row moves.
               if (overdraftHoliday.signum() == 0) break;
           }else{
               double newsysc = Math.abs(overdraftHoliday.doubleValue()); //对最后一条多余的时长进行处理
               // Adding sysc back leaves the part of this row that the overdraft covers, which is
               // the amount the new row gets.
               overdraftHoliday = overdraftHoliday.add(sysc);

               String updateSql = "update uf_jcl_kq_qjjl_dt2 set sysc=? where id=?";
               Map<String,Object> insertParam = Maps.newHashMap();
               insertParam.put("mainid",askforleave.get("mainid"));
               insertParam.put("glmxid",askforleave.get("glmxid"));
               insertParam.put("jqye",currentHolidayId);
               insertParam.put("sysc",overdraftHoliday.doubleValue());
               insertParam.put("glrq",askforleave.get("glrq"));
               insertParam.put("mxid",askforleave.get("mxid"));

               // The copy is inserted only if the old row was shortened, and the loop stops after
               // a split.
               if(DbTools.update(updateSql, newsysc, askforleave.get("id"))){
                   Utils.InsertFormTable("uf_jcl_kq_qjjl_dt2", insertParam, Utils.getFormmodeIdMap());
               }
               break;
           }
        }

        log.info("need adjust askforleave detail2 data : [{}]",ids);

        // Whole rows are repointed to the current record in one update. The ids come from the
        // query above and are joined into the IN list.
        if(ids.size()>0) {
            updatesql = "update uf_jcl_kq_qjjl_dt2 set jqye=? where id in (" + String.join(",", ids) + ")";
            DbTools.update(updatesql, currentHolidayId);
        }

    }


    /**
     * Subtracts each value from total, rounding after each step to 4 decimal places. Values go
     * through String.valueOf, so each must print as a number.
     */
    public static double substract(String total,Object ...values){
        // For example, substract("10", 1, 0, 3.5) returns 5.5. A null value prints as "null" and
        // makes BigDecimal throw NumberFormatException.
        BigDecimal totalbig = new BigDecimal(total);
        for(Object value:values){
            totalbig = totalbig.subtract(new BigDecimal(String.valueOf(value))).setScale(4, RoundingMode.HALF_UP);
        }
        return  totalbig.doubleValue();
    }
}
