/*
 * Tests the overtime path of WorkOverTimeServiceImpl.recordWorkOverTime and the overdraft transfer
 * in SaveWorkOverTimeCmd against the test database. The helper overTime builds the service's input
 * for one day (DAY, 18:00 to 21:00, user 1001) around one attendance item. The helper item lays
 * each test's settings over a base item with key "4", and minutes reads the recorded duration back
 * out. Cap tests seed uf_jcl_kq_jbjg history rows first, and the overdraft test seeds
 * uf_jcl_kq_jqye balances and uf_jcl_kq_qjjl_dt2 leave details.
 */
package com.engine.jucailinkq.attendance.attendanceanalysis;

import static com.engine.jucailinkq.TestData.list;
import static com.engine.jucailinkq.TestData.map;
import static com.engine.jucailinkq.TestData.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.engine.jucailinkq.TestData;
import com.engine.jucailinkq.attendance.attendanceanalysis.cmd.workovertime.SaveWorkOverTimeCmd;
import com.engine.jucailinkq.attendance.attendanceanalysis.service.impl.WorkOverTimeServiceImpl;
import com.engine.jucailinkq.common.util.DbTools;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SaveWorkOverTimeCmdTest {

    private static final String DAY = "2024-03-06";

    @BeforeEach
    void setUp() {
        // History rows inserted by one test would otherwise count toward the week and month caps
        // checked in another, so every test starts from empty tables.
        TestData.clearTables();
    }

    /**
     * The item appears both as the one to record and inside attendanceItems, next to a second item
     * with key "5". That second item is what zrdjb "5" points the holiday balance at in the first
     * test.
     */
    private Map<String, Object> overTime(Map<String, Object> item, int jbsc, String rqlx) {
        Map<String, Object> params = map("workTimeBeLateItems", list(item), "jbsc", jbsc, "scheduleMap", map("rqlx", rqlx),
                "analysisDate", DAY, "realityStartTime", DAY + " 18:00", "realityEndime", DAY + " 21:00",
                "attendanceItems", list(item, map("key", "5", "hsl", "0.5", "hsdw", "2")), "diffdays", 31, "userId", "1001");
        return new WorkOverTimeServiceImpl().recordWorkOverTime(params);
    }

    private Object minutes(Map<String, Object> item, int jbsc, String rqlx) {
        // This only works when the item was recorded. Below the start threshold the result has no
        // workOverTimeItems map and the cast chain would fail, which is why that case reads the
        // result directly.
        return ((Map<String, Object>) overTime(item, jbsc, rqlx).get("workOverTimeItems")).get("itemduration");
    }

    private Map<String, Object> item(Object... keyValues) {
        // putAll lets the per-test pairs replace base values, as the cap test does with hsl "0.5"
        // and hsdw "2".
        Map<String, Object> item = map("key", "4", "hsl", "1", "hsdw", "3", "ccclfs", "2");
        item.putAll(map(keyValues));
        return item;
    }

    @Test
    void recordsOverTimeAndItsHolidayBalance() {
        Map<String, Object> result = overTime(item("jbqsfzs", "30", "ccqszhdhsfzs", "30", "jbzdzjqye", "1", "zrdjb", "5",
                "yesxrq", "2", "yekyzq", "0", "zdyqsc", "0"), 150, "0");

        // 150 is above the 30 in jbqsfzs, so the whole 150 is kept rather than being cut to
        // 30-minute steps.
        assertEquals(150.0, ((Map<String, Object>) result.get("workOverTimeItems")).get("itemduration"));
        Map<String, Object> overTimeResult = (Map<String, Object>) result.get("overTimeResult");
        assertEquals(150.0, overTimeResult.get("sjjbsc"));
        assertEquals("18:00", overTimeResult.get("sjkssj"));
        // jblx carries the item's key "4".
        assertEquals("4", overTimeResult.get("jblx"));
        Map<String, Object> holiday = (Map<String, Object>) result.get("overTimeHoliday");
        // The balance goes to item "5". sxrq is the day after DAY, jzrq one month later, and
        // yqsxrq a further month on.
        assertEquals(2.5, holiday.get("ktsc"));
        assertEquals("5", holiday.get("jqid"));
        assertEquals("2024-03-07", holiday.get("sxrq"));
        assertEquals("2024-04-07", holiday.get("jzrq"));
        assertEquals("2024-05-07", holiday.get("yqsxrq"));
    }

    @Test
    void startThresholdAndItsUnits() {
        // jbsc 20 is under jbqsfzs 30, so the result holds itemduration "0" as a string and no
        // overTimeResult, meaning nothing is recorded.
        Map<String, Object> below = overTime(item("jbqsfzs", "30"), 20, "0");
        assertEquals("0", below.get("itemduration"));
        assertFalse(below.containsKey("overTimeResult"));
        // 30 + (20 rounded down to 30-minute units = 0)
        assertEquals(30.0, minutes(item("jbqsfzs", "30", "ccqszhdhsfzs", "30"), 50, "0"));
    }

    @Test
    void dayCapOnWorkDaysWeekAndMonthCaps() {
        // On an rqlx "0" day, rzdjbxss "1" cuts 120 to 60. On rqlx "2" the same item keeps all
        // 120, so the day cap is not applied there.
        assertEquals(60.0, minutes(item("rzdjbxss", "1"), 120, "0"));
        assertEquals(120.0, minutes(item("rzdjbxss", "1"), 120, "2"));

        // Monday 300 and Tuesday 240 this week, 500 last Saturday; the day's own row is left out
        for (Object[] history : new Object[][] {{"2024-03-02", 500}, {"2024-03-04", 300}, {"2024-03-05", 240}, {DAY, 100}}) {
            DbTools.update("insert into uf_jcl_kq_jbjg (jbry,sjksrq,sjjsrq,sjjbsc) values (?,?,?,?)", 1001, history[0], history[0], history[1]);
        }
        // Week cap: 10 acts as 600 here. Monday plus Tuesday is 540, so 600 - 540 = 60 of the 120
        // is left. The earlier Saturday lies outside the week.
        assertEquals(60.0, minutes(item("zzdjbxss", "10"), 120, "0"));
        // Month cap: 18 acts as 1080. The Saturday now counts, and 1080 - (500 + 300 + 240) = 40,
        // which is lower than the week's 60, so 40 wins.
        assertEquals(40.0, minutes(item("zzdjbxss", "10", "yzdjbxss", "18"), 120, "0"));
    }

    @Test
    void capsReadStoredHoursFromTheWholeMonthAndNeverGoNegative() {
        // stored in the item's hours: the 1st, this Monday and the 31st, 4 hours in all
        for (Object[] history : new Object[][] {{"2024-03-01", 1.5}, {"2024-03-04", 2}, {"2024-03-31", 0.5}}) {
            DbTools.update("insert into uf_jcl_kq_jbjg (jbry,sjksrq,sjjsrq,sjjbsc) values (?,?,?,?)", 1001, history[0], history[0], history[1]);
        }
        // The week holds only Monday's 2, so 3 - 2 = 1. The month holds all three rows, including
        // the 31st, so 5 - 4 = 1 on the next line.
        assertEquals(1.0, minutes(item("hsl", "0.5", "hsdw", "2", "zzdjbxss", "3"), 120, "0"));
        assertEquals(1.0, minutes(item("hsl", "0.5", "hsdw", "2", "yzdjbxss", "5"), 120, "0"));
        // 1 - 2 would be -1, and the result is held at 0.0.
        assertEquals(0.0, minutes(item("hsl", "0.5", "hsdw", "2", "zzdjbxss", "1"), 120, "0"));
    }

    @Test
    void overdraftMovesLeaveDetailsWhileItCovers() {
        // Balance 1 is overdrawn by 12.5 and balance 2 has 20 free. All three leave details hang
        // on balance 1.
        DbTools.update("insert into uf_jcl_kq_jqye (id,ygid,jqid,ktsc,wxsc) values (?,?,?,?,?),(?,?,?,?,?)",
                1, 1001, 5, 2, -12.5, 2, 1001, 5, 20, 20);
        DbTools.update("insert into uf_jcl_kq_qjjl_dt2 (id,jqye,sysc) values (?,?,?),(?,?,?),(?,?,?)", 1, 1, 1, 2, 1, 12.2, 3, 1, 0.3);

        // The command is built with empty params and only its helper is called. The lists name the
        // old balance (id 1) and the new balance (id 2).
        new SaveWorkOverTimeCmd(map()).handleOverdraftHoliday(list(map("id", "1")), -12.5, list(map("id", "2")));

        // 12.5 - 0.3 - 12.2 = 0 covers rows 3 and 2; row 1 stays
        assertEquals(map("jqye", "1"), row("select jqye from uf_jcl_kq_qjjl_dt2 where id=1"));
        // Details 2 and 3 now point at balance 2.
        assertEquals(2, DbTools.getSqlToList("select id from uf_jcl_kq_qjjl_dt2 where jqye=2").size());
        // The old balance's yxsc ends at 2.0, equal to its ktsc, and its wxsc reaches 0.
        assertEquals(map("wxsc", "0.0", "yxsc", "2.0"), row("select wxsc,yxsc from uf_jcl_kq_jqye where id=1"));
    }
}
