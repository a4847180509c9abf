/*
 * Works out one employee's overtime for one day and builds the rows that record it, without
 * writing them. The minutes in jbsc first go through a start threshold and a step for the part
 * above it. If ccclfs is "2", they are then capped by daily, weekly and monthly hour limits,
 * measured against this month's earlier overtime results. The capped minutes are converted into
 * the item's unit, and an overtime result row map is built. When conversion to leave is on, a
 * leave balance row map is also built, with its start, end and extension dates. Every setting
 * comes from the first entry of workTimeBeLateItems. handleOverdraftHoliday is a separate step: it
 * moves leave detail rows from an overdrawn earlier balance onto the current one.
 */
package com.engine.jucailinkq.attendance.attendanceanalysis.cmd.workovertime;

import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.core.interceptor.CommandContext;
import com.engine.jucailinkq.attendance.enums.AccountingUnitEnum;
import com.engine.jucailinkq.attendance.enums.CheckBoxEnum;
import com.engine.jucailinkq.attendance.enums.DateTypeEnum;
import com.engine.jucailinkq.attendance.enums.DelayTypeEnum;
import com.engine.jucailinkq.common.util.DateUtil;
import com.engine.jucailinkq.common.util.DbTools;
import com.engine.jucailinkq.common.util.Utils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.TimeUtil;
import weaver.general.Util;

/**
 * 计算加班结果及加班转假期余额数据
 */
public class SaveWorkOverTimeCmd extends AbstractCommonCommand<Map<String, Object>> {

    private static final Logger log = LoggerFactory.getLogger(SaveWorkOverTimeCmd.class);

    public SaveWorkOverTimeCmd(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        List<Map<String, Object>> overTimeItems = (List<Map<String, Object>>)params.get("workTimeBeLateItems");
        // jbsc is in minutes, as the caps below compare it with hours times 60; the parameter must
        // be present, since toString is called on it.
        double jbsc = Double.valueOf(params.get("jbsc").toString());
        Map<String, Object> scheduleMap = (Map<String, Object>)params.get("scheduleMap");
        Map<String, Object> workOverTimeItems = Maps.newHashMap();
        // workTimeBeLateItems must be non-empty; only its first entry is read.
        String ccclfs = Util.null2String(overTimeItems.get(0).get("ccclfs"));
        String rzdjbxss = Util.null2String(overTimeItems.get(0).get("rzdjbxss"));
        String yzdjbxss = Util.null2String(overTimeItems.get(0).get("yzdjbxss"));
        String zzdjbxss = Util.null2String(overTimeItems.get(0).get("zzdjbxss"));
        String jbzdzjqye = Util.null2String(overTimeItems.get(0).get("jbzdzjqye"));
        String jbqsfzs = Util.null2String(overTimeItems.get(0).get("jbqsfzs"));
        String ccqszhdhsfzs = Util.null2String(overTimeItems.get(0).get("ccqszhdhsfzs"));
        // hsl must hold a number: Double.valueOf throws on an empty string.
        double workOverTimeHsl = Double.valueOf(Util.null2String(overTimeItems.get(0).get("hsl")));
        String workOverTimeHsdw = Util.null2String(overTimeItems.get(0).get("hsdw"));
        String analysisDate = Util.null2String(params.get("analysisDate"));
        String realityStartTime = Util.null2String(params.get("realityStartTime"));
        String realityEndTime = Util.null2String(params.get("realityEndime"));
        List<Map<String, Object>> attendanceItems = (List<Map<String, Object>>)params.get("attendanceItems");
        // diffdays is used as the last day of the history range, so it must parse as a whole
        // number.
        long diffdays = Long.valueOf(Util.null2String(params.get("diffdays")));
        String rqlx = Util.null2String(scheduleMap.get("rqlx"));
        List<Map<String, Object>> workOverTimeResults = null; // 加班结果的历史数据
        String userId = Util.null2String(params.get("userId"));
        Map<String, Object> resultMap = Maps.newHashMap();
        // Below the jbqsfzs threshold the bare item map comes back with duration "0", not
        // resultMap, so callers get no overTimeResult.
        if (!"".equals(jbqsfzs)) {
            if (jbsc < Integer.valueOf(jbqsfzs)) {
                workOverTimeItems.put("item", overTimeItems.get(0).get("key"));
                workOverTimeItems.put("itemduration", "0");
                return workOverTimeItems;
            } else if (jbsc >= Integer.valueOf(jbqsfzs) && !"".equals(ccqszhdhsfzs)) {
                // The minutes above the threshold go to getItemdurationDown with a step of
                // ccqszhdhsfzs minutes, and the threshold is added back; the int casts drop any
                // fraction of a minute.
                jbsc = (int) Utils.getItemdurationDown(Integer.valueOf(ccqszhdhsfzs), AccountingUnitEnum.MINUTES.getKey(), (int) jbsc - Integer.valueOf(jbqsfzs), AccountingUnitEnum.MINUTES) + Integer.valueOf(jbqsfzs);
            }
        }
        // Zero or negative minutes, or a missing start or end time, also return the bare item map
        // with duration "0".
        if (jbsc <= 0 || "".equals(realityStartTime) || "".equals(realityEndTime)) {
            workOverTimeItems.put("item", overTimeItems.get(0).get("key"));
            workOverTimeItems.put("itemduration", "0");
            return workOverTimeItems;
        }
        // History is loaded only when ccclfs is "2". The range runs from day 01 to day diffdays of
        // analysisDate's month, both days included.
        if ("2".equals(ccclfs) && workOverTimeResults == null) {
            // analysisDate must be year-month-day split by "-"; diffdays is appended as is, so a
            // value of 9 gives a day part of "9", not "09".
            String startDate = analysisDate.split("-")[0] + "-" + analysisDate.split("-")[1] + "-01";
            String endDate = analysisDate.split("-")[0] + "-" + analysisDate.split("-")[1] + "-" + diffdays;
            workOverTimeResults = getWorkOverTimeResults(startDate, endDate, userId);
        }
        // [加班]日最大合计小时数
        if ("2".equals(ccclfs) && !"".equals(rzdjbxss) && (DateTypeEnum.WORK_DAY.getKey().equals(rqlx) || DateTypeEnum.CHANGECLASS.getKey().equals(rqlx))) {
            // The daily cap applies only to work days and changed-shift days: 3 hours gives 180
            // minutes, so jbsc 200 becomes 180.
            double maxDayTime = Double.valueOf(rzdjbxss) * 60;
            if (jbsc > maxDayTime)
                jbsc = maxDayTime;
        }
        // [加班]周最大合计小时数
        if ("2".equals(ccclfs)) {
            if (!"".equals(zzdjbxss)) {
                // The week total leaves out analysisDate's own rows, so a rerun does not count
                // itself. Stored durations are in the item's hsdw and are turned into minutes. For
                // example, cap 10 h is 600 min; with 540 already used, 120 becomes 60, and with
                // the cap already used up it becomes 0.
                double weekTime = getWeekTime(workOverTimeResults, analysisDate) * Utils.minutesOf(workOverTimeHsdw);
                double maxWeekTime = Double.valueOf(zzdjbxss) * 60;
                double time = jbsc + weekTime;
                if (time > maxWeekTime)
                    jbsc = Math.max(maxWeekTime - weekTime, 0);
            }
        }

        // [加班]月最大合计小时数
        if ("2".equals(ccclfs)) {
            if (!"".equals(yzdjbxss)) {
                // Like the week total, the month total leaves out analysisDate's own rows. Its
                // range is already the month, set by the history query, so no date filter is
                // needed: a 36 h cap is 2160 min, and with 2100 used, 120 becomes 60.
                double monthTime = getMonthTime(workOverTimeResults, analysisDate) * Utils.minutesOf(workOverTimeHsdw);
                double maxMonthTime = Double.valueOf(yzdjbxss) * 60;
                double time = jbsc + monthTime;
                if (time > maxMonthTime)
                    jbsc = Math.max(maxMonthTime - monthTime, 0);
            }
        }
        log.debug("最终加班时长: {}" ,jbsc);
        workOverTimeItems.put("item", overTimeItems.get(0).get("key"));
        // jbsc is rounded to the nearest minute before conversion, so 89.6 minutes is passed as
        // 90.
        double itemduration = Utils.getItemdurationDown(workOverTimeHsl, workOverTimeHsdw, (int) Math.round(jbsc), AccountingUnitEnum.MINUTES);
        workOverTimeItems.put("itemduration", itemduration);

        String sql = "select id from uf_jcl_kq_cqjg where ygid=? and rq=?";
        // id is the attendance result row for this employee and date, or empty if none; it is
        // passed to getOverTimeResult as lyid.
        List<Map<String, Object>> dataList = DbTools.getSqlToList(sql, userId, analysisDate);
        String id = "";
        if (dataList.size() > 0)
            id = Util.null2String(dataList.get(0).get("id"));
        Map<String, Object> insertParam = Maps.newHashMap();
        insertParam.put("jbry", userId);
        // Both reality times must hold a date and a time separated by a space, or index 1 throws.
        insertParam.put("sjksrq", realityStartTime.split(" ")[0]);
        insertParam.put("sjkssj", realityStartTime.split(" ")[1]);
        insertParam.put("sjjsrq", realityEndTime.split(" ")[0]);
        insertParam.put("sjjssj", realityEndTime.split(" ")[1]);
        insertParam.put("sjjbsc", itemduration);
        insertParam.put("jbjgly", "4");
        insertParam.put("jblx", overTimeItems.get(0).get("key"));
        // lyid is built from the current date, not from analysisDate.
        insertParam.put("lyid", userId + "-" + DateUtil.getCurrentDate());
        insertParam.put("zt", "1");
        // These four balance fields stay 0 unless conversion to leave fills them in below.
        insertParam.put("eddxsc", 0);
        insertParam.put("edjxsc", 0);
        insertParam.put("ydxsc", 0);
        insertParam.put("wdxsc", 0);
        // resultMap always has overTimeHoliday, left as an empty map when conversion is off.
        resultMap.put("overTimeHoliday", Maps.newHashMap());
        // 加班转假期
        if (CheckBoxEnum.CHECKED.getKey().equals(jbzdzjqye)) {
            Map<String, Object> insertHoliDayParam = Maps.newHashMap();
            insertHoliDayParam.put("ygid", userId);
            insertHoliDayParam.put("jqid", overTimeItems.get(0).get("zrdjb"));
            insertHoliDayParam.put("lyid", userId + "-" + DateUtil.getCurrentDate());
            insertHoliDayParam.put("lylx", "4");
            insertHoliDayParam.put("lyjblx", overTimeItems.get(0).get("key"));

            // zrdjb holds the holiday item's key; getHolidayItem looks it up in the item list
            // first and then in the database.
            Map<String, Object> holidayItem = getHolidayItem(overTimeItems.get(0).get("zrdjb").toString(), attendanceItems);
            // Here jbsc is truncated to whole minutes, not rounded as it is for itemduration, and it
            // uses the holiday item's own hsl and hsdw.
            double ktsc = Utils.getItemdurationDown(Double.valueOf(holidayItem.get("hsl").toString()), holidayItem.get("hsdw").toString(), (int) jbsc, AccountingUnitEnum.MINUTES);

            insertHoliDayParam.put("ktsc", ktsc);
            insertHoliDayParam.put("yxsc", 0);
            // A new balance starts with all of ktsc unused and nothing used, extended or voided.
            insertHoliDayParam.put("wxsc", ktsc);
            insertHoliDayParam.put("ztsc", 0);
            insertHoliDayParam.put("jxsc", 0);
            insertHoliDayParam.put("yqsc", 0);
            insertHoliDayParam.put("yqyxsc", 0);
            insertHoliDayParam.put("zfsc", 0);
            // The overtime row records the whole itemduration as convertible and not yet
            // converted.
            insertParam.put("eddxsc", itemduration);
            insertParam.put("wdxsc", itemduration);
            String yesxrq = Util.null2String(overTimeItems.get(0).get("yesxrq"));
            // sxrq is set only for yesxrq 0, 1 or 2, and each jzrq branch below calls toString on
            // it, so those branches need one of these three values.
            if ("0".equals(yesxrq)) {
                insertHoliDayParam.put("sxrq", DateUtil.lastMonth(analysisDate, DateUtil.yyyyMMdd));
            } else if ("1".equals(yesxrq)) {
                insertHoliDayParam.put("sxrq", DateUtil.lastMonth(analysisDate) + "-01");
            } else if ("2".equals(yesxrq)) {
                insertHoliDayParam.put("sxrq", DateUtil.AfterDay(analysisDate, 1L));
            }
            String yekyzq = Util.null2String(overTimeItems.get(0).get("yekyzq"));
            // jzrq adds 1, 2, 3, 6 or 12 months for codes 0 to 4, uses DateUtil's quarter or
            // half-year result for 5 and 6, and ends the year for 7; any other code leaves it
            // unset.
            if ("0".equals(yekyzq)) {
                insertHoliDayParam.put("jzrq", DateUtil.nextMonth(insertHoliDayParam.get("sxrq").toString(), 1, DateUtil.yyyyMMdd));
            } else if ("1".equals(yekyzq)) {
                insertHoliDayParam.put("jzrq", DateUtil.nextMonth(insertHoliDayParam.get("sxrq").toString(), 2, DateUtil.yyyyMMdd));
            } else if ("2".equals(yekyzq)) {
                insertHoliDayParam.put("jzrq", DateUtil.nextMonth(insertHoliDayParam.get("sxrq").toString(), 3, DateUtil.yyyyMMdd));
            } else if ("3".equals(yekyzq)) {
                insertHoliDayParam.put("jzrq", DateUtil.nextMonth(insertHoliDayParam.get("sxrq").toString(), 6, DateUtil.yyyyMMdd));
            } else if ("4".equals(yekyzq)) {
                insertHoliDayParam.put("jzrq", DateUtil.nextMonth(insertHoliDayParam.get("sxrq").toString(), 12, DateUtil.yyyyMMdd));
            } else if ("5".equals(yekyzq)) {
                insertHoliDayParam.put("jzrq", DateUtil.getCurrentQuarter(insertHoliDayParam.get("sxrq").toString()));
            } else if ("6".equals(yekyzq)) {
                insertHoliDayParam.put("jzrq", DateUtil.getCurrentHalfYear(insertHoliDayParam.get("sxrq").toString()));
            } else if ("7".equals(yekyzq)) {
                insertHoliDayParam.put("jzrq", insertHoliDayParam.get("sxrq").toString().split("-")[0] + "-12-31");
            }
            String zdyqsc = Util.null2String(overTimeItems.get(0).get("zdyqsc"));
            // yqsxrq starts equal to jzrq and moves later only when zdyqsc names one of the delay
            // lengths.
            insertHoliDayParam.put("yqsxrq", insertHoliDayParam.get("jzrq"));
            if (DelayTypeEnum.ONE_MONTH.getKey().equals(zdyqsc)) {
                insertHoliDayParam.put("yqsxrq", DateUtil.nextMonth(insertHoliDayParam.get("jzrq").toString(), 1, DateUtil.yyyyMMdd));
            } else if (DelayTypeEnum.TWO_MONTH.getKey().equals(zdyqsc)) {
                insertHoliDayParam.put("yqsxrq", DateUtil.nextMonth(insertHoliDayParam.get("jzrq").toString(), 2, DateUtil.yyyyMMdd));
            } else if (DelayTypeEnum.THREE_MONTH.getKey().equals(zdyqsc)) {
                insertHoliDayParam.put("yqsxrq", DateUtil.nextMonth(insertHoliDayParam.get("jzrq").toString(), 3, DateUtil.yyyyMMdd));
            } else if (DelayTypeEnum.HALF_YEAR.getKey().equals(zdyqsc)) {
                insertHoliDayParam.put("yqsxrq", DateUtil.nextMonth(insertHoliDayParam.get("jzrq").toString(), 6, DateUtil.yyyyMMdd));
            } else if (DelayTypeEnum.ONE_YEAR.getKey().equals(zdyqsc)) {
                insertHoliDayParam.put("yqsxrq", DateUtil.nextMonth(insertHoliDayParam.get("jzrq").toString(), 12, DateUtil.yyyyMMdd));
            }
            resultMap.put("overTimeHoliday", getholidayResult(id, insertHoliDayParam));
        }
        // overTimeResult is set on every path that gets this far, with or without conversion.
        resultMap.put("overTimeResult", getOverTimeResult(id, insertParam));
        resultMap.put("workOverTimeItems", workOverTimeItems);
        return resultMap;
    }

    public List<Map<String, Object>> getWorkOverTimeResults(String startDate, String endDate, String userId) {
        // 查询员工在指定日期区间内的历史加班结果
        String sql = "select sjjbsc,sjksrq,sjjsrq from uf_jcl_kq_jbjg where jbry=? and sjksrq>=? and sjjsrq<=?";
        List<Map<String, Object>> dataList = DbTools.getSqlToList(sql, userId, startDate, endDate);
        return dataList;
    }

    /**
     * sjjbsc is read as a decimal, as this command stores it, and so are the week and month sums.
     */
    public double getWorkDayTime(List<Map<String, Object>> dataList, String date) {
        // Only rows whose sjksrq string equals date exactly are summed.
        List<Map<String, Object>> list = dataList.stream().filter(e -> date.equals(e.get("sjksrq"))).collect(Collectors.toList());
        double totalHour = list.stream().mapToDouble(e -> Double.valueOf(e.get("sjjbsc").toString())).sum();
        return totalHour;
    }

    /**
     * Sums overtime in the Monday-to-Sunday week around date, leaving out date itself. day is 0
     * for Sunday and becomes 7, so if day is 3, the week runs from two days before date to four
     * days after.
     */
    public double getWeekTime(List<Map<String, Object>> dataList, String date) {
        int day = TimeUtil.getDayOfWeek(date);
        if (day == 0)
            day = 7;
        String startDate = DateUtil.beforeDay(date, day - 1);
        String endDate = DateUtil.AfterDay(date, 7 - day);
        List<Map<String, Object>> list = dataList.stream().filter(e -> {
            String sjksrq = Util.null2String(e.get("sjksrq"));
            if (DateUtil.getTime(sjksrq).compareTo(DateUtil.getTime(startDate)) >= 0 && DateUtil.getTime(sjksrq).compareTo(DateUtil.getTime(endDate)) <= 0 && DateUtil.getTime(sjksrq).compareTo(DateUtil.getTime(date)) != 0)
                return true;
            return false;
        }).collect(Collectors.toList());
        double totalHour = list.stream().mapToDouble(e -> Double.valueOf(e.get("sjjbsc").toString())).sum();
        return totalHour;
    }

    public double getMonthTime(List<Map<String, Object>> dataList, String date) {
        // Every row except those starting on date is summed, and each row must have sjksrq, since
        // toString is called on it.
        List<Map<String, Object>> list = dataList.stream().filter(e -> (DateUtil.getTime(e.get("sjksrq").toString()).compareTo(DateUtil.getTime(date)) != 0)).collect(Collectors.toList());
        double totalHour = list.stream().mapToDouble(e -> Double.valueOf(e.get("sjjbsc").toString())).sum();
        return totalHour;
    }

    /**
     * When a row matches lyid, its edjxsc and ydxsc are carried over, and wdxsc becomes eddxsc
     * minus ydxsc to two decimals, so 8 minus 2.5 gives "5.50". With no match, or an empty lyid,
     * insertParam comes back as built.
     */
    public Map<String, Object> getOverTimeResult(String lyid, Map<String, Object> insertParam) {
        if (!"".equals(lyid)) {
            String sql = "select edjxsc,ydxsc from uf_jcl_kq_jbjg where lyid=?";
            List<Map<String, Object>> overTimeResultList = DbTools.getSqlToList(sql, lyid);
            if (overTimeResultList.size() > 0) {
                Map<String, Object> overTimeResult = overTimeResultList.get(0);
                insertParam.put("edjxsc", overTimeResult.get("edjxsc"));
                insertParam.put("ydxsc", overTimeResult.get("ydxsc"));
                double eddxsc = Utils.convertDouble(insertParam.get("eddxsc"));
                double ydxsc = Utils.convertDouble(overTimeResult.get("ydxsc"));
                insertParam.put("wdxsc", String.format("%.2f", eddxsc - ydxsc));
            }
        }
        return insertParam;
    }

    public Map<String, Object> getholidayResult(String lyid, Map<String, Object> insertParam) {
        return insertParam;
    }

    public Map<String, Object> getHolidayItem(String holidayId, List<Map<String, Object>> attendanceItems) {
        // Every item must have a key, since equals is called on it; the first match wins.
        List<Map<String, Object>> holidayList = attendanceItems.stream().filter(e -> e.get("key").equals(holidayId)).collect(Collectors.toList());
        if (holidayList.size() > 0) return holidayList.get(0);
        String sql = "select hsl,hsdw from uf_jcl_kq_kqxm where id=?";
        holidayList = DbTools.getSqlToList(sql, holidayId);
        // If the database has no item with that id either, get(0) throws.
        return holidayList.get(0);
    }

    /**
     * Marks the earlier balance as fully used, then walks its leave detail rows newest first,
     * taking each sysc from the overdrawn amount. Each row taken while the remainder stays at or
     * above 0 is moved to the current balance: with 5 overdrawn and sysc 2, 2, 3, the remainders
     * are 3, 1 and -2, so the first two rows move.
     */
    public void handleOverdraftHoliday(List<Map<String, Object>> beforeHolidayBalanceList, double beforewxsc, List<Map<String, Object>> dataList) {
        String updatesql = "update uf_jcl_kq_jqye set wxsc=0,yxsc=ktsc where id=?";
        DbTools.update(updatesql, beforeHolidayBalanceList.get(0).get("id"));
        String currentHolidayId = dataList.get(0).get("id").toString();
        String beforeHolidayId = beforeHolidayBalanceList.get(0).get("id").toString();
        String sql = "select id,glrq,sysc from uf_jcl_kq_qjjl_dt2 where jqye=? order by id desc";
        List<Map<String, Object>> askforleaveList = DbTools.getSqlToList(sql, beforeHolidayId);
        BigDecimal overdraftHoliday = new BigDecimal(String.valueOf(Math.abs(beforewxsc)));
        List<String> ids = Lists.newArrayList();
        for (Map<String, Object> askforleave : askforleaveList) {
            BigDecimal sysc = new BigDecimal(askforleave.get("sysc").toString());
            // Each remainder is rounded to two decimal places: 12.5 minus 0.3 gives 12.2.
            overdraftHoliday = overdraftHoliday.subtract(sysc).setScale(2, RoundingMode.HALF_UP);
            if (overdraftHoliday.doubleValue() >= 0)
                ids.add(askforleave.get("id").toString());
        }
        log.info("need adjust askforleave detail2 data : [{}]" , ids);
        // The update runs only when some ids were collected, so the IN list is never empty.
        if (ids.size() > 0) {
            updatesql = "update uf_jcl_kq_qjjl_dt2 set jqye=? where id in (" + String.join(",", ids) + ")";
            DbTools.update(updatesql, currentHolidayId);
        }
    }
}
