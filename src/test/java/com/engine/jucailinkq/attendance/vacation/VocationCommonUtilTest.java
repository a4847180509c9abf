/*
 * Tests the static helpers of VocationCommonUtil. These cover start-date adjustment, choosing a
 * grant rule by its edyj mode, prorating and rounding rest days, validity periods per edyxq unit,
 * and writing balance rows that absorb an earlier overdraft. Most tests need no database. The last
 * two clear the tables themselves, because this class has no per-test setup.
 */
package com.engine.jucailinkq.attendance.vacation;

import static com.engine.jucailinkq.TestData.list;
import static com.engine.jucailinkq.TestData.map;
import static com.engine.jucailinkq.TestData.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.engine.jucailinkq.TestData;
import com.engine.jucailinkq.attendance.vacation.util.VocationCommonUtil;
import com.engine.jucailinkq.common.util.DbTools;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class VocationCommonUtilTest {

    @Test
    void adjustsStartDateByRule() {
        // Rule "0" moves 05-20 to the 1st of the next month. Rule "1" with "15" does the same for
        // day 20 but keeps day 10 in May, and with "5" day 10 also moves on. Rule "2" goes back to
        // the 1st of the month, and an unknown rule "9" leaves the date as given.
        assertEquals("2023-06-01", VocationCommonUtil.getAfterAdjustTime("2023-05-20", "0", ""));
        assertEquals("2023-06-01", VocationCommonUtil.getAfterAdjustTime("2023-05-20", "1", "15"));
        assertEquals("2023-05-01", VocationCommonUtil.getAfterAdjustTime("2023-05-10", "1", "15"));
        assertEquals("2023-06-01", VocationCommonUtil.getAfterAdjustTime("2023-05-10", "1", "5"));
        assertEquals("2023-05-01", VocationCommonUtil.getAfterAdjustTime("2023-05-20", "2", ""));
        assertEquals("2023-05-20", VocationCommonUtil.getAfterAdjustTime("2023-05-20", "9", ""));
    }

    @Test
    void picksTheGrantRuleBySeniority() {
        // With edyj "0", a rule is chosen by seniority falling in jgsc0 to jgsc1. The first rule's
        // blank jgsc0 still admits 0.
        List<Map<String, Object>> rules = list(map("edyj", "0", "jgsc0", "", "jgsc1", "3", "ts", "5"),
                map("edyj", "0", "jgsc0", "4", "jgsc1", "10", "ts", "10"));
        assertEquals("10", VocationCommonUtil.getVocationMap(rules, 4, "", "1001").get("ts"));
        assertEquals("5", VocationCommonUtil.getVocationMap(rules, 0, "", "1001").get("ts"));
        // Seniority 11 is past both ranges and gives an empty map, not null.
        assertTrue(VocationCommonUtil.getVocationMap(rules, 11, "", "1001").isEmpty());
    }

    @Test
    void grantRuleByValueAndPerson() {
        List<String> people = Arrays.asList("1001", "1002");
        List<Map<String, Object>> byValue = list(map("edyj", "1", "xxz", "2", "ts", "2"), map("edyj", "1", "xxz", "3.0", "ts", "3"));
        // "3.9" picks the rule with xxz "3.0" over "2", so matching is not a text comparison of
        // the two strings.
        assertEquals("3", VocationCommonUtil.getVocationMap(byValue, 0, "3.9", "1001").get("ts"));
        // a blank yjzd matches nothing
        assertTrue(VocationCommonUtil.getVocationMap(byValue, 0, "", "1001").isEmpty());
        List<Map<String, Object>> both = list(map("edyj", "2", "xxz", "3", "jgsc0", "0", "jgsc1", "5", "ts", "1"),
                map("edyj", "2", "xxz", "3", "jgsc0", "6", "jgsc1", "9", "ts", "2"));
        // edyj "2" needs xxz to match and the seniority to be in range: 7 lies in 6 to 9.
        assertEquals("2", VocationCommonUtil.getVocationMap(both, 7, "3", "1001").get("ts"));
        List<Map<String, Object>> person = list(map("edyj", "3", "zyzValue", Arrays.asList("1003"), "ts", "1"),
                map("edyj", "3", "zyzValue", people, "ts", "2"));
        // edyj "3" matches when userId is in the rule's zyzValue list. "1001" is missing from the
        // first list, so the second rule wins.
        assertEquals("2", VocationCommonUtil.getVocationMap(person, 0, "", "1001").get("ts"));
        List<Map<String, Object>> personAndSeniority = list(map("edyj", "4", "zyzValue", people, "jgsc0", "0", "jgsc1", "5", "ts", "1"),
                map("edyj", "4", "zyzValue", people, "jgsc0", "6", "jgsc1", "9", "ts", "2"));
        // edyj "4" combines the person list with the seniority range: 8 falls in 6 to 9.
        assertEquals("2", VocationCommonUtil.getVocationMap(personAndSeniority, 8, "", "1001").get("ts"));
    }

    @Test
    void proratesPaidDaysAndRoundsTheRemainder() {
        // 200 / 365 × 5 = 2.739726 to six places, which rule "1" takes to 2.74. handleRestDays
        // applies the same rule to an already computed value.
        assertEquals(2.74, VocationCommonUtil.computeRestDays(200, 365, 5, "1"));
        assertEquals(2.739726, VocationCommonUtil.computeRestDays(200, 365, 5));
        assertEquals(2.74, VocationCommonUtil.handleRestDays(2.739726, "1"));
    }

    @Test
    void everyRemainderRuleRoundsToDecimalPlacesOrHalves() {
        // By index, rule 0 keeps four places and rule 1 keeps two. Rules 2 and 3 land on halves
        // (2.5 below, 3.0 above), and rules 4 and 5 on whole days (2.0 below, 3.0 above). Both
        // methods must agree for every rule.
        double[] expected = {2.7397, 2.74, 2.5, 3.0, 2.0, 3.0};
        for (int rule = 0; rule < expected.length; rule++) {
            assertEquals(expected[rule], VocationCommonUtil.computeRestDays(200, 365, 5, String.valueOf(rule)), "computeRestDays " + rule);
            assertEquals(expected[rule], VocationCommonUtil.handleRestDays(2.739726, String.valueOf(rule)), "handleRestDays " + rule);
        }
        // An unknown rule yields 0.0, not the unrounded value.
        assertEquals(0.0, VocationCommonUtil.handleRestDays(2.739726, "9"));
        assertEquals(119.75, VocationCommonUtil.substract("120", 0.25));
    }

    private Map<String, Object> grant(String edyxq, int edyxqsz, int dqtqffts, String ffdtffsj, String qsrq, String ffsj) {
        // dataid and jb come back as lyid and jqid, and jywxcl and yqsc are fixed for every grant
        // built here.
        Map<String, Object> vocation = map("edyxq", edyxq, "edyxqsz", String.valueOf(edyxqsz), "dqtqffts", String.valueOf(dqtqffts),
                "ffdtffsj", ffdtffsj, "jywxcl", "1", "yqsc", "0", "dataid", "9", "jb", "5");
        return VocationCommonUtil.getInsertHoliDayParam(vocation, "1001", qsrq, ffsj);
    }

    private String period(Map<String, Object> param) {
        return param.get("sxrq") + "~" + param.get("jzrq");
    }

    @Test
    void validityPeriodOfANaturalYearGrant() {
        // Granted on 2023-12-20 with dqtqffts 15, the two-year period begins 2024-01-01. The next
        // test's 2023-12-10 grant stays in 2023. yqsxrq lies one month past jzrq.
        Map<String, Object> param = grant("0", 2, 15, "08:00", "2020-06-15", "2023-12-20 10:00");
        assertEquals("2024-01-01~2025-12-31", period(param));
        assertEquals("2026-01-31", param.get("yqsxrq"));
        assertEquals("9", param.get("lyid"));
        assertEquals("5", param.get("jqid"));
    }

    @Test
    void validityPeriodForEveryUnit() {
        assertEquals("2023-01-01~2023-12-31", period(grant("0", 1, 15, "08:00", "", "2023-12-10 10:00")));
        // edyxq "1" counts years from qsrq's 06-15. A grant on 2024-03-01 falls in the year
        // running to 2024-06-14, yet a grant on 2024-06-14 itself already yields the following
        // year.
        assertEquals("2023-06-15~2024-06-14", period(grant("1", 1, 0, "", "2020-06-15", "2024-03-01 10:00")));
        assertEquals("2024-06-15~2025-06-14", period(grant("1", 1, 0, "", "2020-06-15", "2024-06-14 10:00")));
        // edyxq "2" gives calendar months. Granting on 12-31 or on 01-15 gives the same two
        // months, ending on the leap day 2024-02-29.
        assertEquals("2024-01-01~2024-02-29", period(grant("2", 2, 0, "", "", "2023-12-31 10:00")));
        assertEquals("2024-01-01~2024-02-29", period(grant("2", 2, 0, "", "", "2024-01-15 10:00")));
        // edyxq "3" counts months from qsrq's day 10. Granting on the 9th, the last day of a month
        // period, yields the next one.
        assertEquals("2024-02-10~2024-03-09", period(grant("3", 1, 0, "", "2020-01-10", "2024-03-05 10:00")));
        assertEquals("2024-03-10~2024-04-09", period(grant("3", 1, 0, "", "2020-01-10", "2024-03-09 10:00")));
        // a natural week ends on Sunday
        assertEquals("2024-01-08~2024-01-14", period(grant("4", 1, 0, "08:00", "", "2024-01-07 10:00")));
        // Two natural weeks granted on Wednesday 01-03 start from that week's Monday, 01-01.
        assertEquals("2024-01-01~2024-01-14", period(grant("4", 2, 0, "08:00", "", "2024-01-03 10:00")));
        // weeks counted from qsrq itself
        assertEquals("2024-01-01~2024-01-07", period(grant("5", 1, 0, "", "2024-01-01", "2024-01-01 08:00")));
        // With dqtqffts 1, a grant on 01-13, inside the week 01-08 to 01-14, yields the following
        // week.
        assertEquals("2024-01-15~2024-01-21", period(grant("5", 1, 1, "", "2024-01-01", "2024-01-13 08:00")));
        // edyxq "6" gives the single day of the grant, even with edyxqsz 3.
        assertEquals("2024-01-03~2024-01-03", period(grant("6", 3, 0, "", "", "2024-01-03 09:00")));
    }

    @Test
    void balanceRowCarriesAnEarlierOverdraftThenUpdates() {
        TestData.clearTables();
        // The 2023 balance for item 5 and lyid "9" is overdrawn: ktsc 12.5, yxsc 25, wxsc -12.5.
        DbTools.update("insert into uf_jcl_kq_jqye (id,ygid,jqid,lyid,ktsc,yxsc,wxsc,ztsc,zfsc,sxrq,jzrq,modedatacreatedate,modedatacreatetime)"
                + " values (?,?,?,?,?,?,?,?,?,?,?,?,?)", 1, 1001, 5, "9", 12.5, 25, -12.5, 0, 0, "2023-01-01", "2023-12-31", "2023-01-01", "08:00:00");
        DbTools.update("insert into uf_jcl_kq_qjjl_dt2 (id,mainid,glmxid,jqye,sysc) values (?,?,?,?,?),(?,?,?,?,?)",
                2, 7, 72, 1, 12.2, 3, 7, 73, 1, 0.3);

        Map<String, Object> param = grant("0", 1, 0, "", "", "2024-03-01 10:00");
        param.put("ktsc", 15);
        // The existing row has a different period, so ifexist finds nothing and
        // updateHolidayBalance inserts a new row.
        List<Map<String, Object>> existing = VocationCommonUtil.ifexist("uf_jcl_kq_jqye", param);
        assertTrue(existing.isEmpty());
        VocationCommonUtil.updateHolidayBalance("uf_jcl_kq_jqye", param, existing, "0");

        Map<String, Object> now = row("select id,ktsc,yxsc,wxsc,formmodeid from uf_jcl_kq_jqye where sxrq='2024-01-01'");
        // The new row takes the 12.5 overdraft as used, leaving 15 - 12.5 = 2.5 free. The old
        // row's yxsc drops from 25 to 12.5, matching its ktsc, so its wxsc reaches 0.
        assertEquals(map("id", now.get("id"), "ktsc", "15.0", "yxsc", "12.5", "wxsc", "2.5", "formmodeid", "3"), now);
        assertEquals(map("yxsc", "12.5", "wxsc", "0.0"), row("select yxsc,wxsc from uf_jcl_kq_jqye where id=1"));
        // 12.5 moves newest first: 0.3, then 12.2 whole
        assertEquals(list(map("id", "2", "jqye", now.get("id")), map("id", "3", "jqye", now.get("id"))),
                DbTools.getSqlToList("select id,jqye from uf_jcl_kq_qjjl_dt2 order by id"));

        // the same period again updates the row against its used time
        Map<String, Object> again = grant("0", 1, 0, "", "", "2024-03-01 10:00");
        again.put("ktsc", 20);
        // ifexist now finds the 2024 row, so it is updated rather than duplicated: 20 - 12.5 = 7.5
        // free.
        VocationCommonUtil.updateHolidayBalance("uf_jcl_kq_jqye", again, VocationCommonUtil.ifexist("uf_jcl_kq_jqye", again), "0");
        assertEquals(map("ktsc", "20.0", "yxsc", "12.5", "wxsc", "7.5"), row("select ktsc,yxsc,wxsc from uf_jcl_kq_jqye where id=?", now.get("id")));
    }

    @Test
    void overdraftSplitsTheLastLeaveDetail() throws Exception {
        TestData.clearTables();
        // Two details of sysc 1 each hang on balance 1, with mxid 5 and 6.
        DbTools.update("insert into uf_jcl_kq_qjjl_dt2 (id,mainid,glmxid,jqye,sysc,mxid) values (?,?,?,?,?,?),(?,?,?,?,?,?)",
                1, 7, 71, 1, 1, 5, 2, 7, 72, 1, 1, 6);
        // Only 1.5 is owed. The later detail moves whole, and the earlier one is split, so the
        // copied row keeps mxid 5 and stays tied to the same detail.
        VocationCommonUtil.handleOverdraftHoliday(map("id", "1", "ktsc", "3", "ztsc", "", "zfsc", ""), -1.5, map("id", "2"));
        // row 2 moves whole, row 1 keeps 0.5 and a new row carries 0.5 to balance 2
        assertEquals(list(map("jqye", "1", "sysc", "0.5", "mxid", "5"), map("jqye", "2", "sysc", "1.0", "mxid", "6"),
                        map("jqye", "2", "sysc", "0.5", "mxid", "5")),
                DbTools.getSqlToList("select jqye,sysc,mxid from uf_jcl_kq_qjjl_dt2 order by id"));
    }
}
