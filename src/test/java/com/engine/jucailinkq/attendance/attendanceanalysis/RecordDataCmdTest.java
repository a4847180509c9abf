/*
 * Runs RecordDataCmd against the database to check how employee 1001's day is stored. That covers
 * the uf_jcl_kq_cqjg day row with its numbered item and duration columns, punch times and
 * schedule, the overtime rows in uf_jcl_kq_jbjg, and the balances in uf_jcl_kq_jqye. A rerun for
 * the same day must update that one row in place and sync overtime by type. When a balance
 * disappears, its drawn leave is revoked; when it shrinks, the difference goes back to the
 * overdraft.
 */
package com.engine.jucailinkq.attendance.attendanceanalysis;

import static com.engine.jucailinkq.TestData.list;
import static com.engine.jucailinkq.TestData.map;
import static com.engine.jucailinkq.TestData.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.engine.core.impl.Service;
import com.engine.jucailinkq.TestData;
import com.engine.jucailinkq.attendance.attendanceanalysis.cmd.RecordDataCmd;
import com.engine.jucailinkq.common.util.DbTools;
import com.engine.jucailinkq.common.util.Utils;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RecordDataCmdTest extends Service {

    private static final String DAY = "2024-03-04";

    @BeforeEach
    void setUp() {
        // Each test starts from empty tables, then inserts employee 1001; the day row's fbid is
        // expected to equal this subcompany id, 2.
        TestData.clearTables();
        DbTools.update("insert into hrmresource (id,subcompanyid1,departmentid) values (?,?,?)", 1001, 2, 20);
    }

    private Map<String, Object> overTime(String jblx, int sjjbsc) {
        // Overtime rows are told apart by jblx, and the rerun test relies on that type to decide
        // whether a row is updated, inserted or deleted.
        return map("jbry", "1001", "jblx", jblx, "sjjbsc", sjjbsc, "sjksrq", DAY, "jbjgly", "4");
    }

    private Map<String, Object> holiday(String ktsc) {
        // A fresh balance is entirely unused: wxsc starts equal to ktsc, and yxsc starts at 0.
        return map("ygid", "1001", "jqid", "5", "lylx", "4", "lyjblx", "4", "ktsc", ktsc, "yxsc", 0, "wxsc", ktsc,
                "ztsc", 0, "zfsc", 0, "sxrq", "2024-03-05", "jzrq", "2024-04-05");
    }

    private void record(List<Map<String, Object>> recordData, String duration, List<Map<String, Object>> classInfo,
                        Map<String, Object> times, List<Map<String, Object>> overTimes, List<Map<String, Object>> holidays) {
        commandExecutor.execute(new RecordDataCmd(map("userId", "1001", "analysisDate", DAY, "recordData", recordData,
                "rqlx", "0", "classInfo", classInfo, "recordDataTime", times, "attendanceDuration", duration,
                "overTimeResultList", overTimes, "overTimeHolidayList", holidays,
                "formmodeIdMap", Utils.getFormmodeIdMap(), "cqzt", "1")));
    }

    private String cqjgId() {
        return row("select id from uf_jcl_kq_cqjg where ygid=? and rq=?", 1001, DAY).get("id").toString();
    }

    @Test
    void writesTheDayRowAndItsOverTime() {
        // An empty itemduration is stored as an empty sc2, while a non-empty one comes back as
        // 30.0.
        record(list(map("item", "2", "itemduration", "30"), map("item", "3", "itemduration", "")), "7.50",
                list(map("bcxx", "1", "bcsdxx", "09:00-18:00")), map("j1", DAY + " 09:10", "c1", "NULL"),
                list(overTime("4", 60)), list(holiday("1.0")));

        Map<String, Object> day = row("select * from uf_jcl_kq_cqjg");
        // The 7.50 passed in is stored as a number and read back as 7.5.
        assertEquals("7.5", day.get("cqsc"));
        assertEquals("2", day.get("fbid"));
        assertEquals("2", day.get("xm1"));
        assertEquals("30.0", day.get("sc1"));
        assertEquals("3", day.get("xm2"));
        assertEquals("", day.get("sc2"));
        assertEquals(DAY + " 09:10", day.get("j1"));
        assertEquals("", day.get("c1"));
        assertEquals("1", day.get("formmodeid"));
        String id = cqjgId();
        // The overtime row and the balance row both link back to the day row through lyid.
        assertEquals("60.0", row("select sjjbsc from uf_jcl_kq_jbjg where lyid=?", id).get("sjjbsc"));
        assertEquals("1.0", row("select ktsc from uf_jcl_kq_jqye where lyid=? and lylx=4", id).get("ktsc"));
    }

    @Test
    void rerunUpdatesTheRowAndSyncsOverTime() {
        record(list(map("item", "2", "itemduration", "30"), map("item", "3", "itemduration", "5")), "7.50",
                list(map("bcxx", "1", "bcsdxx", "09:00-18:00")), map("j1", DAY + " 09:10"),
                list(overTime("4", 60), overTime("6", 30)), list(holiday("1.0")));
        String id = cqjgId();
        String overTimeId = row("select id from uf_jcl_kq_jbjg where jblx=4").get("id").toString();
        String holidayId = row("select id from uf_jcl_kq_jqye").get("id").toString();

        // Second run: one item instead of two, empty class info, and no punch times.
        record(list(map("item", "2", "itemduration", "45")), "7.25", list(), null,
                list(overTime("4", 90), overTime("7", 20)), list(holiday("1.5")));

        // The rerun keeps a single day row that has its original id.
        assertEquals(1, DbTools.getSqlToList("select id from uf_jcl_kq_cqjg").size());
        Map<String, Object> day = row("select * from uf_jcl_kq_cqjg");
        assertEquals(id, day.get("id"));
        assertEquals("7.25", day.get("cqsc"));
        assertEquals("45.0", day.get("sc1"));
        // Columns the rerun gives no data for are cleared rather than kept from the first run.
        assertEquals("", day.get("xm2"));
        assertEquals("", day.get("bc"));
        assertEquals("", day.get("j1"));
        // type 4 updated in place, 7 inserted, 6 deleted
        assertEquals(map("id", overTimeId, "sjjbsc", "90.0"), row("select id,sjjbsc from uf_jcl_kq_jbjg where jblx=4"));
        assertEquals("20.0", row("select sjjbsc from uf_jcl_kq_jbjg where jblx=7 and lyid=?", id).get("sjjbsc"));
        assertTrue(row("select id from uf_jcl_kq_jbjg where jblx=6").isEmpty());
        // The balance row keeps its id, and both ktsc and wxsc move to 1.5 because nothing had
        // been used.
        assertEquals(map("id", holidayId, "ktsc", "1.5", "wxsc", "1.5"), row("select id,ktsc,wxsc from uf_jcl_kq_jqye"));
    }

    @Test
    void rerunClearsAnEmptyDurationAndAnEmptyTime() {
        record(list(map("item", "2", "itemduration", "30")), "7.50", list(), map("j1", DAY + " 09:10"), list(), list());
        // An empty j1 clears the earlier punch, and an empty duration clears sc1.
        record(list(map("item", "3", "itemduration", "")), "7.50", list(), map("j1", "", "c1", DAY + " 18:00"), list(), list());

        assertEquals(map("xm1", "3", "sc1", "", "j1", "", "c1", DAY + " 18:00"), row("select xm1,sc1,j1,c1 from uf_jcl_kq_cqjg"));
    }

    @Test
    void overTimeHolidayGoneRevokesItsLeaveAndLessOverdraftIsUndone() {
        record(list(), "8.00", list(), null, list(), list(holiday("1.0")));
        String holidayId = row("select id from uf_jcl_kq_jqye").get("id").toString();
        // Marks the balance as fully used: dt2 ties detail 9 to it with 1 used, and dt1 gives
        // detail 9 a cxqj of 0.
        DbTools.update("update uf_jcl_kq_jqye set yxsc=1,wxsc=0 where id=?", holidayId);
        DbTools.update("insert into uf_jcl_kq_qjjl_dt2 (glmxid,jqye,sysc) values (?,?,?)", 9, holidayId, 1);
        DbTools.update("insert into uf_jcl_kq_qjjl_dt1 (glmxid,cxqj) values (?,?)", 9, 0);

        // A holiday list holding one empty map no longer matches the balance, so the balance row
        // is deleted and detail 9's cxqj becomes 1.
        record(list(), "8.00", list(), null, list(), list(map()));
        assertTrue(row("select id from uf_jcl_kq_jqye").isEmpty());
        assertEquals("1", row("select cxqj from uf_jcl_kq_qjjl_dt1").get("cxqj"));

        // an overdrawn balance whose overtime shrinks gives the difference back to the overdraft
        record(list(), "8.00", list(), null, list(), list(holiday("120")));
        DbTools.update("update uf_jcl_kq_jqye set yxsc=0,wxsc=-100.125");
        record(list(), "8.00", list(), null, list(), list(holiday("119.75")));
        // ktsc drops by 0.25: yxsc takes -0.25, and the overdraft wxsc rises from -100.125 to
        // -99.875.
        assertEquals(map("yxsc", "-0.25", "wxsc", "-99.875"), row("select yxsc,wxsc from uf_jcl_kq_jqye"));
    }
}
