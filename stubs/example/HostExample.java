package example;

import com.engine.jucailinkq.attendance.attendanceanalysis.cmd.ComputeAttendanceDurationCmd;
import com.engine.jucailinkq.attendance.attendanceanalysis.cmd.RecordDataCmd;
import com.engine.jucailinkq.attendance.attendanceanalysis.service.impl.ForgetClockInServiceImpl;
import com.engine.jucailinkq.attendance.attendanceanalysis.service.impl.WorkOverTimeServiceImpl;
import com.engine.jucailinkq.attendance.workflow.cmd.GetRestDayIntervalCmd;
import com.engine.jucailinkq.common.util.DateUtil;
import com.engine.jucailinkq.common.util.DbTools;
import com.engine.jucailinkq.common.util.Utils;
import com.engine.core.impl.Service;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import weaver.hrm.User;

/**
 * Example that plays the host platform: it puts one employee's data into the stand-in database
 * and runs one day through the project's classes as the host would, printing each result.
 */
public class HostExample extends Service {

    static final String USER = "1001";
    static final String DAY = "2024-03-04";

    public static void main(String[] args) {
        new HostExample().run();
    }

    void run() {
        // 分部 2 隶属分部 1，员工 1001 在分部 2；分部 1 有默认日历
        DbTools.update("insert into hrmsubcompany (id,subcompanyname,supsubcomid) values (?,?,?),(?,?,?)", 1, "总部", 0, 2, "上海分部", 1);
        DbTools.update("insert into hrmresource (id,lastname,subcompanyid1,departmentid,jobtitle) values (?,?,?,?,?)", USER, "张三", 2, 20, 30);
        DbTools.update("insert into uf_jcl_kq_rlmc (id,mc,mrrl,szjg) values (?,?,?,?)", 1, "总部默认日历", 1, 1);
        for (int i = 0; i < 7; i++) {
            // 周一至周五工作日（0），周末休息日（2）
            DbTools.update("insert into uf_jcl_kq_rlxx (rlmc,rq,rqlx) values (?,?,?)", 1, DateUtil.AfterDay(DAY, i), i < 5 ? 0 : 2);
        }
        // 考勤项目：1 漏打卡（系统项目）、2 迟到、3 旷工、4 加班、5 调休
        DbTools.update("insert into uf_jcl_kq_kqxm (id,mc,xmlx,zysd,kczgsc,hsl,hsdw) values (?,?,?,?,?,?,?)", 1, "漏打卡", 1, "4", 1, 1, 2);
        DbTools.update("insert into uf_jcl_kq_kqxm (id,mc,xmlx,zysd,kczgsc,qbkcsc,cckcbc,hsl,hsdw) values (?,?,?,?,?,?,?,?,?)", 2, "迟到", 9, "1", 1, 30, 15, 1, 3);
        DbTools.update("insert into uf_jcl_kq_kqxm (id,mc,xmlx,zysd,ldkzkg,kczgsc,hsl,hsdw) values (?,?,?,?,?,?,?,?)", 3, "旷工", 2, "1", 1, 1, 0.5, 2);
        DbTools.update("insert into uf_jcl_kq_kqxm (id,mc,xmlx,zysd,hsl,hsdw,ccclfs,rzdjbxss,jbzdzjqye,jbqsfzs,ccqszhdhsfzs,zrdjb,yesxrq,yekyzq)"
                + " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)", 4, "工作日加班", 8, "3", 1, 3, 2, 2, 1, 30, 30, 5, 2, 0);
        DbTools.update("insert into uf_jcl_kq_kqxm (id,mc,xmlx,zysd,hsl,hsdw) values (?,?,?,?,?,?)", 5, "调休", 7, "4", 0.5, 2);
        List<Map<String, Object>> items = DbTools.getSqlToList("select id keyid,a.* from uf_jcl_kq_kqxm a order by id");

        // 班次：上午、午休、下午
        List<Map<String, Object>> schedule = Lists.newArrayList(
                segment("1", "09:00", "12:00", 3), segment("2", "12:00", "13:00", 1), segment("1", "13:00", "18:00", 5));
        ForgetClockInServiceImpl forgetClockInService = new ForgetClockInServiceImpl();

        // 下午上班漏打卡
        Map<String, Object> forgetParams = Maps.newHashMap();
        forgetParams.put("classInfo", schedule.get(2));
        forgetParams.put("attendanceItems", items);
        List<Map<String, Object>> forgot = forgetClockInService.forgetClockIn(forgetParams);
        print("forgetClockIn", forgot);

        Map<String, Object> missCard = Maps.newHashMap(forgot.get(0));
        missCard.put("bdlx", "1");
        missCard.put("pointTime", DAY + " 13:00");
        missCard.put("record", true);
        Map<String, Object> late = Maps.newHashMap();
        late.put("item", "2");
        late.put("bdlx", "1");
        late.put("pointTime", DAY + " 09:20");
        late.put("betweenMinutes", 20);
        late.put("itemduration", 20);
        late.put("kczgsc", "1");
        late.put("record", true);
        Map<String, Object> convertParams = Maps.newHashMap();
        convertParams.put("abnormalList", Lists.newArrayList(late, missCard));
        convertParams.put("scheduleResult", schedule);
        convertParams.put("attendanceItems", items);
        convertParams.put("analysisDate", DAY);
        List<Map<String, Object>> abnormalList = forgetClockInService.forgetConvertAbsenteeism(convertParams);
        print("forgetConvertAbsenteeism", abnormalList);

        Map<String, Object> durationParams = Maps.newHashMap();
        durationParams.put("scheduleResult", schedule);
        durationParams.put("askForLeaveList", Lists.newArrayList());
        durationParams.put("askForLeaveItems", Maps.newHashMap());
        durationParams.put("evectionList", Lists.newArrayList());
        durationParams.put("evectionItems", Maps.newHashMap());
        durationParams.put("offsetAskForLeaveAnomaly", Lists.newArrayList());
        durationParams.put("offsetEvectionAnomaly", Lists.newArrayList());
        durationParams.put("analysisDate", DAY);
        durationParams.put("attendanceItems", items);
        durationParams.put("abnormalClockInList", abnormalList);
        Map<String, Object> duration = commandExecutor.execute(new ComputeAttendanceDurationCmd(durationParams));
        print("ComputeAttendanceDurationCmd", duration);

        // 下班后加班 18:00 - 20:30
        Map<String, Object> overTimeParams = Maps.newHashMap();
        overTimeParams.put("workTimeBeLateItems", Lists.newArrayList(items.get(3)));
        overTimeParams.put("jbsc", 150);
        overTimeParams.put("scheduleMap", schedule.get(0));
        overTimeParams.put("analysisDate", DAY);
        overTimeParams.put("realityStartTime", DAY + " 18:00");
        overTimeParams.put("realityEndime", DAY + " 20:30");
        overTimeParams.put("attendanceItems", items);
        overTimeParams.put("diffdays", 31);
        overTimeParams.put("userId", USER);
        Map<String, Object> overTime = new WorkOverTimeServiceImpl().recordWorkOverTime(overTimeParams);
        print("recordWorkOverTime", overTime);

        List<Map<String, Object>> recordData = Lists.newArrayList();
        for (Map<String, Object> abnormal : abnormalList) {
            recordData.add(record(abnormal.get("item"), abnormal.get("itemduration")));
        }
        Map<String, Object> overTimeItem = (Map<String, Object>) overTime.get("workOverTimeItems");
        recordData.add(record(overTimeItem.get("item"), overTimeItem.get("itemduration")));
        Map<String, Object> classInfo = Maps.newHashMap();
        classInfo.put("bcxx", 1);
        classInfo.put("bcsdxx", "09:00-12:00,13:00-18:00");
        Map<String, Object> recordDataTime = Maps.newLinkedHashMap();
        recordDataTime.put("j1", DAY + " 09:20");
        recordDataTime.put("c1", DAY + " 12:00");
        recordDataTime.put("c2", DAY + " 20:30");
        Map<String, Object> recordParams = Maps.newHashMap();
        recordParams.put("userId", USER);
        recordParams.put("analysisDate", DAY);
        recordParams.put("recordData", recordData);
        recordParams.put("rqlx", "0");
        recordParams.put("classInfo", Lists.newArrayList(classInfo));
        recordParams.put("recordDataTime", recordDataTime);
        recordParams.put("attendanceDuration", duration.get("attendanceDuration"));
        recordParams.put("overTimeResultList", Lists.newArrayList(overTime.get("overTimeResult")));
        recordParams.put("overTimeHolidayList", Lists.newArrayList(overTime.get("overTimeHoliday")));
        recordParams.put("formmodeIdMap", Utils.getFormmodeIdMap());
        recordParams.put("cqzt", "1");
        commandExecutor.execute(new RecordDataCmd(recordParams));
        print("uf_jcl_kq_cqjg", DbTools.getSqlToList("select ygid,rq,bc,cqzt,cqsc,rqlx,xm1,sc1,xm2,sc2,xm3,sc3,j1,c1,c2 from uf_jcl_kq_cqjg"));
        print("uf_jcl_kq_jbjg", DbTools.getSqlToList("select jbry,sjksrq,sjkssj,sjjsrq,sjjssj,sjjbsc,jblx,lyid from uf_jcl_kq_jbjg"));
        print("uf_jcl_kq_jqye", DbTools.getSqlToList("select ygid,jqid,ktsc,wxsc,sxrq,jzrq,yqsxrq,lyid from uf_jcl_kq_jqye"));

        Map<String, Object> restDayParams = Maps.newHashMap();
        restDayParams.put("userId", USER);
        restDayParams.put("startDate", DAY);
        restDayParams.put("endDate", "2024-03-10");
        print("GetRestDayIntervalCmd", commandExecutor.execute(new GetRestDayIntervalCmd(restDayParams, new User())));
    }

    static Map<String, Object> segment(String bdlx, String kssj, String jssj, int edxss) {
        Map<String, Object> segment = Maps.newHashMap();
        segment.put("bdlx", bdlx);
        segment.put("kssj", kssj);
        segment.put("jssj", jssj);
        segment.put("edxss", edxss);
        segment.put("edfzs", edxss * 60);
        segment.put("edts", 1);
        segment.put("edsc", 8);
        segment.put("rqlx", "0");
        return segment;
    }

    static Map<String, Object> record(Object item, Object itemduration) {
        Map<String, Object> record = Maps.newHashMap();
        record.put("item", item);
        record.put("itemduration", itemduration);
        return record;
    }

    static void print(String title, Object result) {
        System.out.println(title + " : " + result);
    }
}
