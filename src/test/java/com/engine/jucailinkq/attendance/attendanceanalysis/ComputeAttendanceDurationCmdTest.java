/*
 * Checks the day's attendance hours that ComputeAttendanceDurationCmd derives from a fixed
 * schedule: a 3-hour morning work segment, an hour of rest, and a 5-hour afternoon work segment,
 * rated at edsc 8. Each test feeds in anomalies, leaves and trips and compares the two-decimal
 * text result. Together they cover deductions for missed punches and lateness, leave counted once,
 * half-day and hourly trips, and the floor at zero.
 */
package com.engine.jucailinkq.attendance.attendanceanalysis;

import static com.engine.jucailinkq.TestData.list;
import static com.engine.jucailinkq.TestData.map;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.engine.core.impl.Service;
import com.engine.jucailinkq.attendance.attendanceanalysis.cmd.ComputeAttendanceDurationCmd;
import com.engine.jucailinkq.attendance.enums.AttendanceItemTypeEnum;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ComputeAttendanceDurationCmdTest extends Service {

    private static final String DAY = "2024-03-04";

    /**
     * bdlx is always a work segment. betweenMinutes is the anomaly's length, and kczgsc says
     * whether the anomaly deducts working time.
     */
    private Map<String, Object> anomaly(String time, Object itemType, String item, int betweenMinutes, String kczgsc) {
        return map("bdlx", "1", "pointTime", DAY + " " + time, "itemType", itemType, "item", item,
                "betweenMinutes", betweenMinutes, "kczgsc", kczgsc);
    }

    private Map<String, Object> missCard(String time) {
        // Missed punches carry item 1 with zero minutes; their deduction comes from the segment
        // the punch time falls in.
        return anomaly(time, AttendanceItemTypeEnum.MISSE_CARD, "1", 0, "1");
    }

    private Object duration(List<Map<String, Object>> anomalies, List<Map<String, Object>> leaves,
                            List<Map<String, Object>> trips, List<Map<String, Object>> offsetTrips) {
        // Leave item L applies only in work periods (zysd 1) and trip item T in all periods (zysd
        // 4). Item 2 deducts at least qbkcsc 30 minutes and rounds any excess up in cckcbc steps
        // of 15 minutes.
        Map<String, Object> params = map(
                "scheduleResult", list(
                        map("bdlx", "1", "kssj", "09:00", "jssj", "12:00", "edxss", "3", "edsc", "8"),
                        map("bdlx", "2", "kssj", "12:00", "jssj", "13:00", "edxss", "1"),
                        map("bdlx", "1", "kssj", "13:00", "jssj", "18:00", "edxss", "5")),
                "askForLeaveList", leaves, "askForLeaveItems", map("L", map("zysd", "1")),
                "evectionList", trips, "evectionItems", map("T", map("zysd", "4")),
                "offsetAskForLeaveAnomaly", list(), "offsetEvectionAnomaly", offsetTrips,
                "analysisDate", DAY,
                "attendanceItems", list(map("key", "2", "qbkcsc", "30", "cckcbc", "15")),
                "abnormalClockInList", anomalies);
        return commandExecutor.execute(new ComputeAttendanceDurationCmd(params)).get("attendanceDuration");
    }

    @Test
    void dayHoursLessMissedCardAndLateness() {
        // 8 - 5 (afternoon missed) - 30 minutes (10 late, at least qbkcsc)
        assertEquals("2.50", duration(list(missCard("13:00"), anomaly("09:10", null, "2", 10, "1")), list(), list(), list()));
    }

    @Test
    void anomalyMinutesAboveQbkcscRoundUpToCckcbc() {
        // 50 late: 30 + (20 rounded up to 15s = 30) = 60; unchecked kczgsc and unknown items count nothing
        assertEquals("7.00", duration(list(anomaly("09:50", null, "2", 50, "1"), anomaly("10:00", null, "2", 40, "0"),
                anomaly("10:30", null, "9", 40, "1")), list(), list(), list()));
    }

    @Test
    void timedLeaveAndTripsCountOnceAndNotInDeductedMissedSegments() {
        Map<String, Object> leave = map("jqlx", "L", "ksrq", DAY, "kssj", "10:00", "jsrq", DAY, "jssj", "11:00");
        // sameLeave repeats leave's exact interval, so this case shows that an identical interval
        // is deducted only once.
        Map<String, Object> sameLeave = map("jqlx", "L", "ksrq", DAY, "kssj", "10:00", "jsrq", DAY, "jssj", "11:00");
        Map<String, Object> afternoon = map("jqlx", "L", "ksrq", DAY, "kssj", "14:00", "jsrq", DAY, "jssj", "15:00");
        // 8 - 5 (missed afternoon) - 1 (morning leave once)
        assertEquals("2.00", duration(list(missCard("13:00")), list(leave, sameLeave, afternoon), list(), list()));
        // a missed punch that deducts nothing (kczgsc unchecked) leaves its segment's leave and trip deducted
        Map<String, Object> trip = map("cclx", "T", "ksrq", DAY, "kssj", "15:00", "jsrq", DAY, "jssj", "16:00");
        // With nothing deducted for the missed punch, the result is 8 - 1 (leave) - 1 (trip) =
        // 6.00.
        assertEquals("6.00", duration(list(anomaly("13:00", AttendanceItemTypeEnum.MISSE_CARD, "1", 0, "0")), list(afternoon), list(trip), list()));
    }

    @Test
    void untimedTripsDeductHalfDayAndTheirWorkShare() {
        Map<String, Object> halfDay = map("cclx", "T", "btcc", "1");
        Map<String, Object> hours = map("cclx", "T", "ccsc", "1.5");
        // 240 (half of 8 hours) + round(1/2 * 1.5 * 60) = 285 minutes
        assertEquals("3.25", duration(list(), list(), list(halfDay, hours), list(map("bdlx", "1"), map("bdlx", "2"))));
    }

    @Test
    void hoursNeverGoBelowZero() {
        // 8 - 3 - 5 (both segments missed) - 4 (half-day trip)
        assertEquals("0.00", duration(list(missCard("09:00"), missCard("17:00")), list(), list(map("cclx", "T", "btcc", "1")), list()));
    }
}
