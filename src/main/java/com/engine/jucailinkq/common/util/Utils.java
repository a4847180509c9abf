/*
 * Attendance helpers shared by the analysis code. They read form-module ids and insert rows, map
 * bdlx segment types to zysd period keys, and place segment start and end times on the analysis
 * date. They also convert durations between minutes, hours and 8-hour days, rounding to a multiple
 * of hsl, and measure how many minutes a leave or trip request overlaps a segment.
 * getFormmodeIdMap feeds InsertFormTable, which adds the module bookkeeping columns only when the
 * table has an id in that map.
 */
package com.engine.jucailinkq.common.util;

import com.engine.jucailinkq.attendance.enums.AccountingUnitEnum;
import com.engine.jucailinkq.attendance.enums.ClassSegmentTypeEnum;
import com.engine.jucailinkq.attendance.enums.WorkForTimeEnum;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

/**
 * 考勤公用方法
 */
public class Utils {

    private static final Logger log = LoggerFactory.getLogger(Utils.class);

    /**
     * 一天按 8 小时折算
     */
    private static final int MINUTES_OF_DAY = 480;

    /**
     * 表名 -> 表单建模模块 id
     */
    public static Map<String, String> getFormmodeIdMap() {
        Map<String, String> formmodeIdMap = Maps.newHashMap();
        for (Map<String, Object> map : DbTools.getSqlToList("select id,tablename from modeinfo")) {
            // Table names are lower-cased, so InsertFormTable lookups must use the lower-case
            // name. A name read twice keeps the last id.
            formmodeIdMap.put(Util.null2String(map.get("tablename")).toLowerCase(), Util.null2String(map.get("id")));
        }
        return formmodeIdMap;
    }

    /**
     * 插入表单数据；表在 formmodeIdMap 中有模块 id 时，同时写入建模字段
     */
    public static boolean InsertFormTable(String tableName, Map<String, Object> dataMap, Map<String, String> formmodeIdMap) {
        // dataMap is copied so the caller's map gets no module columns. The linked copy keeps the
        // column order and value order aligned.
        Map<String, Object> insertMap = Maps.newLinkedHashMap(dataMap);
        String formmodeid = formmodeIdMap == null ? "" : Util.null2String(formmodeIdMap.get(tableName));
        if (!"".equals(formmodeid)) {
            // Date and time are both cut from a single reading of the clock, so the two columns
            // describe the same instant.
            String currentTime = DateUtil.getCurrentTime();
            insertMap.put("formmodeid", formmodeid);
            insertMap.put("modeuuid", UUID.randomUUID().toString());
            insertMap.put("modedatacreater", 1);
            insertMap.put("modedatacreatertype", 0);
            insertMap.put("modedatacreatedate", currentTime.split(" ")[0]);
            insertMap.put("modedatacreatetime", currentTime.split(" ")[1]);
        }
        List<Object> values = Lists.newArrayList(insertMap.values());
        // Only column names go into the SQL text; the values are bound as ? parameters in the same
        // order as the keys.
        String sql = "insert into " + tableName + " (" + String.join(",", insertMap.keySet()) + ") values ("
                + String.join(",", Collections.nCopies(values.size(), "?")) + ")";
        log.debug("InsertFormTable sql : {}, data : {}", sql, values);
        return DbTools.update(sql, values.toArray());
    }

    /**
     * 空值为 0
     */
    public static double convertDouble(Object value) {
        String str = Util.null2String(value).trim();
        // A blank or null value gives 0.0; any other text that is not a number throws
        // NumberFormatException.
        return "".equals(str) ? 0.0 : Double.valueOf(str);
    }

    /**
     * 班段类型对应的作用时段
     */
    public static String getWorkFor(String bdlx) {
        // Rest segments map to the rest period and overtime segments to the overtime period. Every
        // other code, including leave and trip segments or null, maps to the work period.
        if (ifRestClassSegment(bdlx)) {
            return WorkForTimeEnum.REST_TIME.getKey();
        } else if (ClassSegmentTypeEnum.OVERTIME.getKey().equals(bdlx)) {
            return WorkForTimeEnum.OVERTIME.getKey();
        }
        return WorkForTimeEnum.WORK_TIME.getKey();
    }

    /**
     * 是否休息班段
     */
    public static boolean ifRestClassSegment(String bdlx) {
        return ClassSegmentTypeEnum.REST_TIME.getKey().equals(bdlx);
    }

    /**
     * 是否请假或出差班段
     */
    public static boolean ifAskforOrEvctionClassSegment(String bdlx) {
        return ClassSegmentTypeEnum.ASK_FOR_LEAVE.getKey().equals(bdlx) || ClassSegmentTypeEnum.EVECTION.getKey().equals(bdlx);
    }

    /**
     * 班段开始时间 yyyy-MM-dd HH:mm，班段 kssj 在分析日期当天
     */
    public static String getkssjTime(Map<String, Object> scheduleMap, String analysisDate) {
        return analysisDate + " " + Util.null2String(scheduleMap.get("kssj"));
    }

    /**
     * 班段结束时间 yyyy-MM-dd HH:mm，jssj 不晚于 kssj 时班段跨零点，结束在次日
     */
    public static String getjssjTime(Map<String, Object> scheduleMap, String analysisDate) {
        String kssj = Util.null2String(scheduleMap.get("kssj"));
        String jssj = Util.null2String(scheduleMap.get("jssj"));
        // Times are compared as text, which works for zero-padded HH:mm. A 22:00 to 06:00 segment
        // ends the next day, and equal start and end times also roll over to the next day.
        String date = jssj.compareTo(kssj) > 0 ? analysisDate : DateUtil.AfterDay(analysisDate, 1);
        return date + " " + jssj;
    }

    /**
     * 把 unit 单位的 duration 折算为 hsdw 单位，向上取 hsl 的整数倍
     */
    public static double getItemduration(double hsl, String hsdw, int duration, AccountingUnitEnum unit) {
        return convertDuration(hsl, hsdw, duration, unit, RoundingMode.CEILING);
    }

    /**
     * 把 unit 单位的 duration 折算为 hsdw 单位，向下取 hsl 的整数倍
     */
    public static double getItemdurationDown(double hsl, String hsdw, int duration, AccountingUnitEnum unit) {
        return convertDuration(hsl, hsdw, duration, unit, RoundingMode.FLOOR);
    }

    private static double convertDuration(double hsl, String hsdw, int duration, AccountingUnitEnum unit, RoundingMode roundingMode) {
        // Both sides are first brought to minutes; for example, 2 hours becomes 120.
        BigDecimal minutes = BigDecimal.valueOf((long) duration * minutesOf(unit.getKey()));
        BigDecimal hsdwMinutes = BigDecimal.valueOf(minutesOf(hsdw));
        // 核算量为 0 时不取整
        if (hsl <= 0) {
            // This branch also covers a negative hsl. The result is the plain ratio kept to four
            // decimals, so 90 minutes in hours gives 1.5.
            return minutes.divide(hsdwMinutes, 4, RoundingMode.HALF_UP).doubleValue();
        }
        BigDecimal hslBig = BigDecimal.valueOf(hsl);
        // Counts blocks of hsl units, then scales back. For 100 minutes in hours with hsl 0.5,
        // 100/30 is 3.33 blocks; CEILING gives 4, so 2.0, and FLOOR gives 3, so 1.5.
        return minutes.divide(hsdwMinutes.multiply(hslBig), 0, roundingMode).multiply(hslBig).doubleValue();
    }

    /**
     * 一个 hsdw 单位的分钟数
     */
    public static int minutesOf(String hsdw) {
        if (AccountingUnitEnum.DAY.getKey().equals(hsdw)) {
            return MINUTES_OF_DAY;
        } else if (AccountingUnitEnum.HOUR.getKey().equals(hsdw)) {
            return 60;
        }
        // Minutes, and any unknown code, count one to one.
        return 1;
    }

    /**
     * 请假/出差单（ksrq kssj 至 jsrq jssj）与班段 startTime 至 endTime 重叠的分钟数
     */
    public static double getStartAndEndTime(String startTime, String endTime, Map<String, Object> request) {
        LocalDateTime start = DateUtil.getTime(startTime);
        LocalDateTime end = DateUtil.getTime(endTime);
        // The request fields are joined as date, space, time. An empty kssj leaves a trailing
        // space that getTime trims away, so the request then starts at midnight.
        LocalDateTime requestStart = DateUtil.getTime(Util.null2String(request.get("ksrq")) + " " + Util.null2String(request.get("kssj")));
        LocalDateTime requestEnd = DateUtil.getTime(Util.null2String(request.get("jsrq")) + " " + Util.null2String(request.get("jssj")));
        LocalDateTime from = start.isAfter(requestStart) ? start : requestStart;
        LocalDateTime to = end.isBefore(requestEnd) ? end : requestEnd;
        // Takes the later of the two starts and the earlier of the two ends. A 10:00-11:00 leave
        // over a 09:00-12:00 segment gives 60. No overlap, or ends that only touch, gives 0.
        return from.isBefore(to) ? Duration.between(from, to).toMinutes() : 0;
    }
}
