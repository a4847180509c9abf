/*
 * Exercises the missed-punch service and AbsenteeismItemCmd. The cases cover the whole-day
 * missed-punch result and choosing the missed-card item by the segment's period, with the system
 * item as fallback. They also cover replacing a segment's anomalies with one absenteeism entry
 * when a missed punch is converted, and picking absenteeism items by duration range, period and
 * the ldkzkg switch.
 */
package com.engine.jucailinkq.attendance.attendanceanalysis;

import static com.engine.jucailinkq.TestData.list;
import static com.engine.jucailinkq.TestData.map;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.engine.core.impl.Service;
import com.engine.jucailinkq.attendance.attendanceanalysis.cmd.item.AbsenteeismItemCmd;
import com.engine.jucailinkq.attendance.attendanceanalysis.service.impl.ForgetClockInServiceImpl;
import com.engine.jucailinkq.attendance.enums.AttendanceItemTypeEnum;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ForgetClockInServiceTest extends Service {

    private final ForgetClockInServiceImpl service = new ForgetClockInServiceImpl();

    private List<Object> keys(List<Map<String, Object>> items) {
        // Reduces each result item to its key, so the assertions compare only which items were
        // selected and in what order.
        return items.stream().map(e -> e.get("key")).collect(Collectors.toList());
    }

    @Test
    void forgetClockInAllDaysGivesTheSystemItem() {
        List<Map<String, Object>> result = service.forgetClockInAllDays(map());
        // Even with empty params, the result is the system missed-punch item 1 with an
        // itemduration of 1.
        assertEquals(list(map("item", "1", "itemduration", 1)), result);
    }

    @Test
    void forgetClockInPicksTheItemForTheSegmentTypeElseTheSystemItem() {
        // Key 7 covers only overtime and key 1 has no period. Key 9 is an absenteeism item, and
        // key 8 covers both work and overtime.
        List<Map<String, Object>> items = list(
                map("key", "7", "xmlx", "1", "zysd", "3"),
                map("key", "1", "xmlx", "1", "zysd", ""),
                map("key", "9", "xmlx", "2", "zysd", "1"),
                map("key", "8", "xmlx", "1", "zysd", "1,3"));
        List<Map<String, Object>> work = service.forgetClockIn(map("classInfo", map("bdlx", "1"), "attendanceItems", items));
        // A work segment (bdlx 1) matches only key 8, through zysd 1,3. The result also carries
        // the item type and kczgsc 1.
        assertEquals(list(map("item", "8", "itemduration", 1, "itemType", AttendanceItemTypeEnum.MISSE_CARD, "kczgsc", "1")), work);

        List<Map<String, Object>> rest = service.forgetClockIn(map("classInfo", map("bdlx", "2"), "attendanceItems", items));
        // A rest segment (bdlx 2) matches no item, so the fallback to system item 1 applies.
        assertEquals("1", rest.get(0).get("item"));
    }

    @Test
    void forgetConvertAbsenteeismReplacesTheSegmentsAnomalies() {
        List<Map<String, Object>> schedule = list(
                map("bdlx", "1", "kssj", "09:00", "jssj", "12:00", "edxss", "3", "edfzs", "180"),
                map("bdlx", "2", "kssj", "12:00", "jssj", "13:00", "edxss", "1", "edfzs", "60"),
                map("bdlx", "1", "kssj", "13:00", "jssj", "18:00", "edxss", "5", "edfzs", ""));
        Map<String, Object> late = map("bdlx", "1", "pointTime", "2024-03-04 09:10", "item", "2", "record", false);
        Map<String, Object> missCard = map("bdlx", "1", "pointTime", "2024-03-04 13:00", "item", "1",
                "itemType", AttendanceItemTypeEnum.MISSE_CARD, "record", true);
        Map<String, Object> early = map("bdlx", "1", "pointTime", "2024-03-04 17:30", "item", "4", "record", false);
        List<Map<String, Object>> items = list(
                map("key", "5", "xmlx", "2", "zysd", "1"),
                map("key", "3", "xmlx", "2", "zysd", "1", "ldkzkg", "1", "hsdw", "2", "kczgsc", "1", "hsl", "0.5"));

        List<Map<String, Object>> result = service.forgetConvertAbsenteeism(map("abnormalList", list(late, missCard, early),
                "scheduleResult", schedule, "attendanceItems", items, "analysisDate", "2024-03-04"));

        // The late anomaly in the morning segment survives. The missed punch and the 17:30 early
        // leave in the afternoon segment are replaced by a single entry.
        assertEquals(2, result.size());
        assertEquals(late, result.get(0));
        Map<String, Object> absent = result.get(1);
        assertEquals("3", absent.get("item"));
        // The afternoon segment has an empty edfzs, yet betweenMinutes is 300, matching 13:00 to
        // 18:00. In hours that is 5, a whole multiple of hsl 0.5.
        assertEquals("5", absent.get("itemduration"));
        assertEquals("300.0", absent.get("betweenMinutes"));
        assertEquals("2024-03-04 13:00", absent.get("pointTime"));
        assertEquals("2024-03-04 18:00", absent.get("classEndTime"));
    }

    /**
     * A and E cover work with ranges of 30-60 and 60-120, and B covers all periods with no range.
     * C has a zero range for overtime, and D is a missed-card item.
     */
    private final List<Map<String, Object>> absenteeismItems = list(
            map("key", "A", "xmlx", "2", "zysd", "1", "zxhsl", "30", "zdhsl", "60"),
            map("key", "B", "xmlx", "2", "zysd", "4"),
            map("key", "C", "xmlx", "2", "zysd", "3", "zxhsl", "0", "zdhsl", "0"),
            map("key", "D", "xmlx", "1", "zysd", "1"),
            map("key", "E", "xmlx", "2", "zysd", "1", "ldkzkg", "1", "zxhsl", "60", "zdhsl", "120"));

    private List<Object> absenteeism(Object time, String forgetConvertAbsenteeism) {
        Map<String, Object> params = map("workfor", "1", "time", time, "attendanceItems", absenteeismItems,
                "forgetConvertAbsenteeism", forgetConvertAbsenteeism);
        return keys((List<Map<String, Object>>) commandExecutor.execute(new AbsenteeismItemCmd(params)).get("attendanceItems"));
    }

    @Test
    void absenteeismItemForDurationAndWorkFor() {
        // 60 fits A's range (30, 60], and B takes any duration. C is overtime-only, D is not an
        // absenteeism item, and E's range starts above 60.
        assertEquals(Arrays.asList("A", "B"), absenteeism("60", null));
    }

    @Test
    void absenteeismRangeRulesWithAndWithoutTheSwitch() {
        // lower bound exclusive; an empty time counts as 0 and only the item with no range takes it
        assertEquals(Arrays.asList("B"), absenteeism("30", null));
        assertEquals(Arrays.asList("B"), absenteeism("", null));
        // with the switch only items with ldkzkg checked are taken
        assertEquals(Arrays.asList("E"), absenteeism("90", "1"));
        // 60 is not above E's lower bound, so no item remains.
        assertEquals(Arrays.asList(), absenteeism("60", "1"));
    }
}
