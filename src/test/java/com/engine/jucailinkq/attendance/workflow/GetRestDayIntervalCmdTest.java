/*
 * Tests which calendar GetRestDayIntervalCmd uses to give user 1001 day types from startDate to
 * 2024-03-10, running it through the stub Service's commandExecutor. setUp builds the subcompany
 * chain 3 → 2 → 1 and three calendars over the same three dates. Each test then adds or removes
 * rows to force one choice. dateTypes flattens the result into sorted "rq:rqlx" strings.
 */
package com.engine.jucailinkq.attendance.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.engine.core.impl.Service;
import com.engine.jucailinkq.TestData;
import com.engine.jucailinkq.attendance.workflow.cmd.GetRestDayIntervalCmd;
import com.engine.jucailinkq.common.util.DateUtil;
import com.engine.jucailinkq.common.util.DbTools;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import weaver.hrm.User;

class GetRestDayIntervalCmdTest extends Service {

    @BeforeEach
    void setUp() {
        // Clearing keeps the uf_jcl_kq_ryfp assignment added in one test from steering another.
        TestData.clearTables();
        // 分部 3 -> 2 -> 1；员工 1001 在分部 3
        DbTools.update("insert into hrmsubcompany (id,supsubcomid) values (?,?),(?,?),(?,?)", 1, 0, 2, 1, 3, 2);
        DbTools.update("insert into hrmresource (id,subcompanyid1) values (?,?)", 1001, 3);
        // 日历 1、2 为分部 1、2 的默认日历，日历 3 为分部 3 的非默认日历
        DbTools.update("insert into uf_jcl_kq_rlmc (id,mrrl,szjg) values (?,?,?),(?,?,?),(?,?,?)", 1, 1, 1, 2, 1, 2, 3, 0, 3);
        for (int calendar = 1; calendar <= 3; calendar++) {
            for (String[] day : new String[][] {{"2024-03-08", "0"}, {"2024-03-09", "2"}, {"2024-03-10", "2"}}) {
                // Calendar 3 stores "1" on every date, unlike calendars 1 and 2, so any "1" in a
                // result shows calendar 3 answered.
                DbTools.update("insert into uf_jcl_kq_rlxx (rlmc,rq,rqlx) values (?,?,?)", calendar, day[0], calendar == 3 ? "1" : day[1]);
            }
        }
    }

    private List<String> dateTypes(String startDate) {
        Map<String, Object> result = commandExecutor.execute(new GetRestDayIntervalCmd(
                TestData.map("userId", "1001", "startDate", startDate, "endDate", "2024-03-10"), new User()));
        // Sorting makes the check independent of the order the command returns rows in.
        return ((List<Map<String, Object>>) result.get("data")).stream()
                .map(e -> e.get("rq") + ":" + e.get("rqlx")).sorted().collect(Collectors.toList());
    }

    @Test
    void ownCalendarWins() {
        // The assignment starts the day before the run and has no end, and it applies to the
        // queried dates even though they fall before that start.
        DbTools.update("insert into uf_jcl_kq_ryfp (ygid,modeid,dataid,sxrq) values (?,?,?,?)", 1001, 4, 3, DateUtil.beforeDay(DateUtil.getCurrentDate(), 1));
        assertEquals(Arrays.asList("2024-03-09:1", "2024-03-10:1"), dateTypes("2024-03-09"));
    }

    @Test
    void defaultCalendarOfTheNearestSubcompanyUpTheChain() {
        // the user's own calendar has ended; subcompany 3 has no default, so 2's is taken before 1's
        DbTools.update("insert into uf_jcl_kq_ryfp (ygid,modeid,dataid,sxrq,jzrq) values (?,?,?,?,?)", 1001, 4, 3, "2024-01-01", "2024-02-01");
        // Only calendar 2 now differs on 03-10, so the "3" proves subcompany 2's default was
        // chosen over 1's.
        DbTools.update("update uf_jcl_kq_rlxx set rqlx=3 where rlmc=2 and rq='2024-03-10'");
        assertEquals(Arrays.asList("2024-03-09:2", "2024-03-10:3"), dateTypes("2024-03-09"));

        // With calendar 2 holding no days, the result matches calendar 1's types, including
        // 03-08's "0".
        DbTools.update("delete from uf_jcl_kq_rlxx where rlmc=2");
        assertEquals(Arrays.asList("2024-03-08:0", "2024-03-09:2", "2024-03-10:2"), dateTypes("2024-03-08"));
    }

    @Test
    void unknownEmployeeGetsNoDataInsteadOfAFailure() {
        // User 9999 has no hrmresource row. The result still holds a data key, with null as its
        // value.
        Map<String, Object> result = commandExecutor.execute(new GetRestDayIntervalCmd(
                TestData.map("userId", "9999", "startDate", "2024-03-08", "endDate", "2024-03-10"), new User()));
        assertTrue(result.containsKey("data"));
        assertNull(result.get("data"));
    }
}
