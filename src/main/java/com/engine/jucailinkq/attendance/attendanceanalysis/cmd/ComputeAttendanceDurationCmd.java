/*
 * Computes the attendance duration for one analysis date from the scheduled hours (edsc), less
 * deductions for punch anomalies, leave forms and business-trip forms. execute reads all inputs
 * from params and sums the anomaly minutes for each work-time segment. It then calls
 * removeAskForLeave and removeEvection with the same schedule and filtered anomaly list, so a
 * segment already deducted in full for a missed punch is not charged again. The hours of
 * missed-punch segments and the total deduction minutes, converted to hours, are subtracted from
 * edsc. The result is clamped at zero and returned under attendanceDuration.
 */
package com.engine.jucailinkq.attendance.attendanceanalysis.cmd;

import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.core.interceptor.CommandContext;
import com.engine.jucailinkq.attendance.enums.AccountingUnitEnum;
import com.engine.jucailinkq.attendance.enums.AttendanceItemTypeEnum;
import com.engine.jucailinkq.attendance.enums.CheckBoxEnum;
import com.engine.jucailinkq.attendance.enums.ClassSegmentTypeEnum;
import com.engine.jucailinkq.attendance.enums.WorkForTimeEnum;
import com.engine.jucailinkq.common.util.DateUtil;
import com.engine.jucailinkq.common.util.Utils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

/**
 * All input comes from the params map given to the constructor, and the result map holds only the
 * attendanceDuration key.
 */
public class ComputeAttendanceDurationCmd extends AbstractCommonCommand<Map<String,Object>> {
    private static final Logger log = LoggerFactory.getLogger(ComputeAttendanceDurationCmd.class);
    /**
     * Stores the caller's map as params; execute casts each entry without checks, so a value of
     * the wrong type fails there with a ClassCastException.
     */
    public ComputeAttendanceDurationCmd(Map<String,Object> params) {
        this.params = params;
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Map<String,Object> execute(CommandContext commandContext) {
        Map<String,Object> resultMap = Maps.newHashMap();
        List<Map<String, Object>> scheduleResult = (List<Map<String, Object>>)params.get("scheduleResult");
        List<Map<String, Object>> askForLeaveList = (List<Map<String, Object>>)params.get("askForLeaveList");
        Map<String, Map<String, Object>> askForLeaveItems = (Map<String, Map<String, Object>>)params.get("askForLeaveItems");

        List<Map<String, Object>> evectionList = (List<Map<String, Object>>)params.get("evectionList");
        Map<String, Map<String, Object>> evectionItems = (Map<String, Map<String, Object>>)params.get("evectionItems");

        List<Map<String, Object>> offsetAskForLeaveAnomaly = (List<Map<String, Object>>)params.get("offsetAskForLeaveAnomaly") ;
        List<Map<String, Object>> offsetEvectionAnomaly = (List<Map<String, Object>>)params.get("offsetEvectionAnomaly");

        String analysisDate = Util.null2String(params.get("analysisDate"));

        List<Map<String, Object>> attendanceItems = (List<Map<String, Object>>)params.get("attendanceItems");
        List<Map<String, Object>> abnormalClockInList = (List<Map<String, Object>>) params.get("abnormalClockInList");
        // edsc comes from the first schedule entry and is in hours; an empty scheduleResult makes
        // get(0) throw.
        double edsc = Double.valueOf(scheduleResult.get(0).get("edsc").toString());
        // With zero scheduled hours nothing is deducted; this early path stores the Double itself,
        // while the normal path stores a two-decimal String.
        if (0.0 == edsc){
            resultMap.put("attendanceDuration" , edsc);
            return resultMap;
        }
        double misscardHour = 0.0 ; // 漏打卡小时数
        double abnormalMinute = 0.0;  //考勤异常分钟数
        // Keeps only anomalies in work, leave or trip segments; this narrowed list is reused below
        // and passed to both removal methods.
        abnormalClockInList = abnormalClockInList.stream().filter(e -> e.get("bdlx").equals(ClassSegmentTypeEnum.WORK_TIME.getKey()) || e.get("bdlx").equals(ClassSegmentTypeEnum.ASK_FOR_LEAVE.getKey()) || e.get("bdlx").equals(ClassSegmentTypeEnum.EVECTION.getKey())).collect(Collectors.toList());
        for (Map<String,Object> scheduleMap : scheduleResult){
            if (ClassSegmentTypeEnum.WORK_TIME.getKey().equals(scheduleMap.get("bdlx"))){ //仅处理工作时间班段
                String dtkssj = Utils.getkssjTime(scheduleMap , analysisDate);
                String dtjssj = Utils.getjssjTime(scheduleMap , analysisDate);
                // An anomaly belongs to a segment when its pointTime lies inside the segment with
                // both ends inclusive, so a point on a boundary shared by two segments counts in
                // both.
                List<Map<String, Object>> list  = abnormalClockInList.stream().filter(e -> DateUtil.getTime(dtkssj).compareTo(DateUtil.getTime(e.get("pointTime").toString())) <= 0 && DateUtil.getTime(dtjssj).compareTo(DateUtil.getTime(e.get("pointTime").toString())) >= 0).collect(Collectors.toList()) ;
                double totalTime = 0.0 ;//当前班段累计异常分钟数
                for (Map<String,Object> abnormal : list){
                    AttendanceItemTypeEnum itemType = (AttendanceItemTypeEnum)abnormal.get("itemType");
                    String kczgsc = Util.null2String(abnormal.get("kczgsc"));
                    if (!CheckBoxEnum.CHECKED.getKey().equals(kczgsc))continue;//不记入扣除时长则跳过当前逻辑
                    // A missed punch overrides the rest of the segment: its edxss hours go to
                    // misscardHour, minutes already summed for earlier anomalies are dropped and
                    // later ones are not visited, so the segment adds no anomaly minutes in any
                    // order.
                    if (itemType  == AttendanceItemTypeEnum.MISSE_CARD){ //漏打卡处理;扣除整个班段时长
                        misscardHour += Double.valueOf(scheduleMap.get("edxss").toString());
                        totalTime = 0.0 ;
                        break;
                    }
                    // A missing betweenMinutes counts as 0; a non-integer value throws
                    // NumberFormatException.
                    int betweenMinutes = Integer.valueOf(Util.null2String(abnormal.get("betweenMinutes")==null?"0":abnormal.get("betweenMinutes"))) ;
                    String item = Util.null2String(abnormal.get("item"));
                    // Looks up the configured attendance item by key; if no item matches, the
                    // anomaly adds nothing.
                    List<Map<String, Object>> abnormalItemList = attendanceItems.stream().filter(e -> e.get("key").equals(item)).collect(Collectors.toList());
                    if (abnormalItemList.size()>0){  //取出考勤数据项;扣除时长逻辑处理
                        int qbkcsc = Integer.valueOf(Util.null2String(abnormalItemList.get(0).get("qbkcsc")));
                        int cckcbc = Integer.valueOf(Util.null2String(abnormalItemList.get(0).get("cckcbc")));
                        // qbkcsc works as a minimum charge: with qbkcsc 10, a 4-minute anomaly is
                        // charged 10 minutes.
                        if (betweenMinutes <= qbkcsc){
                            betweenMinutes = qbkcsc;
                        }else{
                            // Above the minimum, only the excess goes to Utils.getItemduration
                            // with cckcbc as its step and minutes as the unit, then qbkcsc is
                            // added back; e.g. 25 minutes with qbkcsc 10 passes 15 and charges 10
                            // plus the returned value, cast to int.
                            int deductionDuration = betweenMinutes - qbkcsc ;//超过起扣时长部分
                            betweenMinutes = (int) Utils.getItemduration(cckcbc,AccountingUnitEnum.MINUTES.getKey() , deductionDuration ,AccountingUnitEnum.MINUTES)+qbkcsc;
                        }
                        totalTime += betweenMinutes;
                    }
                }
                abnormalMinute += totalTime;
            }
        }

        //请假单处理时长
        double askForLeaveTime = removeAskForLeave(analysisDate ,scheduleResult, askForLeaveList ,  askForLeaveItems , offsetAskForLeaveAnomaly ,abnormalClockInList);

        //出差单处理时长
        double evectionTime = removeEvection(analysisDate ,scheduleResult, evectionList ,  evectionItems , offsetEvectionAnomaly ,abnormalClockInList);

        log.info("misscardHour : {},abnormalMinute : {}, : {},evectionTime:{}",misscardHour , abnormalMinute ,askForLeaveTime , evectionTime);
        //考勤异常时长＝考勤异常原因扣除总分钟数+请假单考勤异常扣除+出差单考勤异常扣除
        double deductTime = Double.valueOf(String.format("%.2f",(abnormalMinute + askForLeaveTime + evectionTime)/60));
        //考勤时长＝应出勤时长－漏打卡时长－考勤异常时长
        edsc = edsc - misscardHour - deductTime;
        // Example: 90 anomaly minutes plus 45 leave minutes give 135 / 60 = 2.25 hours; with edsc
        // 8 and 2 missed-punch hours the result is 8 - 2 - 2.25 = 3.75. A deduction larger than
        // edsc gives 0.
        if (edsc<0)edsc = 0.0;
        resultMap.put("attendanceDuration" , String.format("%.2f",edsc));
        return resultMap;
    }

    /**
     * 请假单扣除处理
     */
    public double removeAskForLeave(String analysisDate ,List<Map<String, Object>> scheduleResult, List<Map<String, Object>> askForLeaveList ,  Map<String, Map<String, Object>> askForLeaveItems , List<Map<String, Object>> offsetAskForLeaveAnomaly ,List<Map<String, Object>> abnormalClockInList){
        // employTime is kept in minutes while edsc is in hours; execute adds the returned minutes
        // to abnormalMinute before dividing by 60.
        double employTime = 0.0 ;
        double edsc = Double.valueOf(scheduleResult.get(0).get("edsc").toString());

        // Forms with both a start and an end time are grouped by start date and time plus end date
        // and time, and one form per group is kept, so identical forms for the same span are
        // deducted once.
        Map<String, List<Map<String, Object>>> askForLeaveGroupMap = askForLeaveList.stream().filter(e -> !"".equals(Util.null2String(e.get("kssj"))) && !"".equals(Util.null2String(e.get("jssj")))).collect(Collectors.groupingBy(e -> Util.null2String(e.get("ksrq")) + Util.null2String(e.get("kssj")) + "&" + Util.null2String(e.get("jsrq")) + Util.null2String(e.get("jssj"))));
        List<Map<String, Object>> filterAskForLeaveList = Lists.newArrayList();
        askForLeaveGroupMap.entrySet().forEach(e -> {
            if (e.getValue().size()>1)filterAskForLeaveList.add(e.getValue().get(0));
            else if (e.getValue().size() == 1) filterAskForLeaveList.addAll(e.getValue());
        });

        //区分请假是否为整天的过滤
        for (int i = 0;i < askForLeaveList.size() ;i++){
            // 扣减请假没有开始结束时间，单独算时长，有开始结束时扣除被扣除的班段
            String qjsc = Util.null2String(askForLeaveList.get(i).get("qjsc"));
            // askForLeaveItems must hold an entry for every jqlx; that entry's zysd decides
            // whether the leave counts against work time.
            Map<String, Object> askForLeaveItem = askForLeaveItems.get(askForLeaveList.get(i).get("jqlx"));
            String btj = Util.null2String(askForLeaveList.get(i).get("btj"));
            String zysd = Util.null2String(askForLeaveItem.get("zysd"));
            // This first pass walks the unfiltered list but acts only on forms missing a start or
            // end time; timed forms are handled by the second loop.
            if ((zysd.contains(WorkForTimeEnum.WORK_TIME.getKey()) || WorkForTimeEnum.ALL_TIME.getKey().equals(zysd)) && ("".equals(Util.null2String(askForLeaveList.get(i).get("kssj"))) || "".equals(Util.null2String(askForLeaveList.get(i).get("jssj"))))) { //在工作时间范围内部分（完全）扣除工作时间
                if (CheckBoxEnum.CHECKED.getKey().equals(btj)) {
                    // Half of edsc in minutes is edsc × 60 / 2 = edsc × 30, e.g. 8 scheduled hours
                    // give 240 minutes.
                    employTime += edsc * 30 ; //扣除一半额定时长（分钟）
                } else if (!"".equals(qjsc)) {
                    if (offsetAskForLeaveAnomaly.size() > 0){
                        List<Map<String, Object>> list = offsetAskForLeaveAnomaly.stream().filter(e -> ClassSegmentTypeEnum.WORK_TIME.getKey().equals(e.get("bdlx"))).collect(Collectors.toList());
                        // The qjsc hours are scaled by the share of offsetting anomalies in
                        // work-time segments and rounded to whole minutes; e.g. 2 of 3 in work
                        // time with qjsc 1.5 gives round(2/3 × 1.5 × 60) = 60.
                        employTime += Math.round(list.size()/Double.valueOf(offsetAskForLeaveAnomaly.size()) * Double.valueOf(qjsc) * 60);
                    }else {
                        // With no offsetting anomalies, the full qjsc hours are charged as minutes
                        // without rounding.
                        employTime += Double.valueOf(qjsc) * 60;
                    }
                }
            }
        }

        // Second pass: each deduplicated timed form is measured against every work-time segment
        // with Utils.getStartAndEndTime, and the results are summed as minutes.
        for (int i = 0;i < filterAskForLeaveList.size() ; i++){
            // 区分请假是否为具体到小时的过滤
            Map<String, Object> askForLeaveItem = askForLeaveItems.get(filterAskForLeaveList.get(i).get("jqlx"));
            String zysd = Util.null2String(askForLeaveItem.get("zysd"));
            if (zysd.contains(WorkForTimeEnum.WORK_TIME.getKey()) || WorkForTimeEnum.ALL_TIME.getKey().equals(zysd)){//在工作时间范围内部分（完全）扣除工作时间
                for (Map<String,Object> scheduleMap : scheduleResult){
                    if (ClassSegmentTypeEnum.WORK_TIME.getKey().equals(scheduleMap.get("bdlx"))) { //仅处理工作时间班段
                        String dtkssj = Utils.getkssjTime(scheduleMap , analysisDate);
                        String dtjssj = Utils.getjssjTime(scheduleMap , analysisDate);
                        // Segments holding a deducted (kczgsc checked) missed punch already lost
                        // their full hours in execute, so they are skipped here to avoid a second
                        // deduction.
                        List<Map<String, Object>> list = abnormalClockInList.stream().filter(e -> e.get("itemType") == AttendanceItemTypeEnum.MISSE_CARD && CheckBoxEnum.CHECKED.getKey().equals(Util.null2String(e.get("kczgsc"))) && DateUtil.getTime(dtkssj).compareTo(DateUtil.getTime(e.get("pointTime").toString())) <= 0 && DateUtil.getTime(dtjssj).compareTo(DateUtil.getTime(e.get("pointTime").toString())) >= 0).collect(Collectors.toList());
                        if (list.size() == 0) {
                            employTime += Utils.getStartAndEndTime(dtkssj, dtjssj, filterAskForLeaveList.get(i));//仅计算没有漏打卡的班段时长;避免两次扣除
                        }
                    }
                }
            }
        }

        // The sum of both passes, in minutes.
        return  employTime;
    }

    /**
     * 出差单处理
     */
    public double removeEvection(String analysisDate ,List<Map<String, Object>> scheduleResult,List<Map<String, Object>> evectionList ,  Map<String, Map<String, Object>> evectionItems,  List<Map<String, Object>> offsetEvectionAnomaly ,List<Map<String, Object>> abnormalClockInList){
        // Follows removeAskForLeave with trip fields: cclx selects the item, ccsc gives hours and
        // btcc is the half-day flag; the result is also in minutes.
        double employTime = 0.0 ;
        double edsc = Double.valueOf(scheduleResult.get(0).get("edsc").toString());
        // Timed trip forms with the same start and end date and time are reduced to one entry, so
        // duplicates are deducted once.
        Map<String, List<Map<String, Object>>> evectionGroupMap = evectionList.stream().filter(e -> !"".equals(Util.null2String(e.get("kssj"))) && !"".equals(Util.null2String(e.get("jssj")))).collect(Collectors.groupingBy(e -> Util.null2String(e.get("ksrq")) + Util.null2String(e.get("kssj"))+ "&" + Util.null2String(e.get("jsrq")) + Util.null2String(e.get("jssj"))));
        List<Map<String, Object>> filterEvectionList = Lists.newArrayList();
        evectionGroupMap.entrySet().forEach(e -> {
            if (e.getValue().size()>1)filterEvectionList.add(e.getValue().get(0));
            else if (e.getValue().size() == 1) filterEvectionList.addAll(e.getValue());
        });

        //区分出差是否为整天的过滤
        for (int i = 0;i < evectionList.size() ;i++){
            //扣减出差没有开始结束时间，单独算时长，有开始结束时扣除被扣除的班段
            String ccsc = Util.null2String(evectionList.get(i).get("ccsc"));
            int ccscMinute = "".equals(ccsc)?0:(int) Math.ceil(Double.valueOf(ccsc) * 60);
            // evectionItems must hold an entry for every cclx; its zysd decides whether the trip
            // counts against work time.
            Map<String, Object> evectionItem = evectionItems.get(evectionList.get(i).get("cclx"));
            String btcc = Util.null2String(evectionList.get(i).get("btcc"));
            String zysd = Util.null2String(evectionItem.get("zysd"));
            // Only forms missing a start or end time are handled here; timed ones go through the
            // per-segment loop below.
            if ((zysd.contains(WorkForTimeEnum.WORK_TIME.getKey())|| WorkForTimeEnum.ALL_TIME.getKey().equals(zysd)) && ("".equals(Util.null2String(evectionList.get(i).get("kssj"))) || "".equals(Util.null2String(evectionList.get(i).get("jssj"))))) { //在工作时间范围内部分（完全）扣除工作时间
                if (CheckBoxEnum.CHECKED.getKey().equals(btcc)) {
                    // btcc checked charges edsc × 30 minutes, which is half the scheduled hours;
                    // e.g. 7.5 hours give 225 minutes.
                    employTime += edsc * 30;//扣除一半额定时长（分钟）
                } else if (!"".equals(ccsc)) {
                    if (offsetEvectionAnomaly.size() > 0){
                        List<Map<String, Object>> list = offsetEvectionAnomaly.stream().filter(e -> ClassSegmentTypeEnum.WORK_TIME.getKey().equals(e.get("bdlx"))).collect(Collectors.toList());
                        // Scales ccsc hours by the share of offsetting anomalies in work time,
                        // rounded to whole minutes; e.g. 1 of 2 with ccsc 4 gives 120.
                        employTime += Math.round(list.size()/Double.valueOf(offsetEvectionAnomaly.size()) * Double.valueOf(ccsc) * 60);
                    }else {
                        // With no offsetting anomalies, the full ccsc hours are charged as
                        // minutes.
                        employTime += Double.valueOf(ccsc) * 60;
                    }
                }
            }
        }

        // Second pass: each deduplicated timed trip is measured against every work-time segment,
        // and the results are summed.
        for (int i = 0;i < filterEvectionList.size() ;i++){
            // 区分出差是否为具体到小时的过滤
            Map<String, Object> evectionItem = evectionItems.get(filterEvectionList.get(i).get("cclx"));
            String zysd = Util.null2String(evectionItem.get("zysd"));
            if (zysd.contains(WorkForTimeEnum.WORK_TIME.getKey()) || WorkForTimeEnum.ALL_TIME.getKey().equals(zysd)){  //在工作时间范围内部分（完全）扣除工作时间
                for (Map<String,Object> scheduleMap : scheduleResult){
                    // Start and end times are built for every segment, but only work-time segments
                    // use them.
                    String dtkssj = Utils.getkssjTime(scheduleMap , analysisDate);
                    String dtjssj = Utils.getjssjTime(scheduleMap , analysisDate);
                    if (ClassSegmentTypeEnum.WORK_TIME.getKey().equals(scheduleMap.get("bdlx"))){ //仅处理工作时间班段
                        // Segments with a deducted (kczgsc checked) missed punch are skipped
                        // because they were already deducted in full.
                        List<Map<String, Object>> list  = abnormalClockInList.stream().filter(e -> e.get("itemType") == AttendanceItemTypeEnum.MISSE_CARD && CheckBoxEnum.CHECKED.getKey().equals(Util.null2String(e.get("kczgsc"))) && DateUtil.getTime(dtkssj).compareTo(DateUtil.getTime(e.get("pointTime").toString())) <= 0 && DateUtil.getTime(dtjssj).compareTo(DateUtil.getTime(e.get("pointTime").toString())) >= 0).collect(Collectors.toList()) ;
                        if (list.size() == 0){
                            employTime += Utils.getStartAndEndTime(dtkssj,dtjssj ,filterEvectionList.get(i));  //仅计算没有漏打卡的班段时长;避免两次扣除
                        }
                    }
                }
            }
        }

        // Returns trip minutes; execute adds them to the other deduction minutes before converting
        // to hours.
        return  employTime;
    }
}
