/*
 * Turns missed clock-in points into attendance item entries for the analysis pipeline, each entry
 * a map with an item key, an itemduration and related fields. Two methods build a single
 * missed-clock-in entry: one uses the fixed system item, the other looks one up through
 * ForGetClockItemCmd by the segment's work type. forgetConvertAbsenteeism walks the scheduled
 * segments. Where a recorded missed-card point falls inside a segment and AbsenteeismItemCmd
 * yields an item, it replaces that segment's abnormal entries with one absenteeism entry.
 */
package com.engine.jucailinkq.attendance.attendanceanalysis.service.impl;

import com.engine.core.impl.Service;
import com.engine.jucailinkq.attendance.attendanceanalysis.cmd.item.AbsenteeismItemCmd;
import com.engine.jucailinkq.attendance.attendanceanalysis.cmd.item.ForGetClockItemCmd;
import com.engine.jucailinkq.attendance.attendanceanalysis.service.ForgetClockInService;
import com.engine.jucailinkq.attendance.enums.AccountingUnitEnum;
import com.engine.jucailinkq.attendance.enums.AttendanceItemTypeEnum;
import com.engine.jucailinkq.attendance.enums.CheckBoxEnum;
import com.engine.jucailinkq.attendance.enums.SystemItemEnum;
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

public class ForgetClockInServiceImpl extends Service implements ForgetClockInService {

    private static final Logger log = LoggerFactory.getLogger(ForgetClockInServiceImpl.class);

    /**
     * 全天标记为漏打卡
     *
     * @param params
     * @return
     */
    @Override
    public List<Map<String, Object>> forgetClockInAllDays(Map<String, Object> params) {
        // The params are not read; the result is always a one-element list holding the system
        // missing-clock-in item with a duration of 1.
        Map<String, Object> forgetParam = Maps.newHashMap();
        forgetParam.put("item", SystemItemEnum.MISSING_CLOCK_IN.getKey());
        forgetParam.put("itemduration", 1);
        List<Map<String, Object>> resultList = Lists.newArrayList();
        resultList.add(forgetParam);
        return resultList;
    }

    /**
     * 按班次类型获取漏打卡考勤项目
     *
     * @param params
     * @return
     */
    @Override
    public List<Map<String, Object>> forgetClockIn(Map<String, Object> params) {
        // params must hold a classInfo map; workfor and key are written into the caller's own
        // params before the command reads them.
        Map<String, Object> classInfo = (Map<String, Object>) params.get("classInfo");
        String bdlx = Util.null2String(classInfo.get("bdlx"));
        String workFor = Utils.getWorkFor(bdlx);
        params.put("workfor", workFor);
        params.put("key", SystemItemEnum.MISSING_CLOCK_IN.getKey());
        Map<String, Object> result = commandExecutor.execute(new ForGetClockItemCmd(params));
        List<Map<String, Object>> resultList = Lists.newArrayList();
        // Only the first returned item is used, so the result holds zero or one entry; its
        // MISSE_CARD type is what forgetConvertAbsenteeism filters on.
        List<Map<String, Object>> forgetAttendanceItems = (List<Map<String, Object>>) result.get("attendanceItems");
        if (forgetAttendanceItems.size() > 0) {
            Map<String, Object> forgetParam = Maps.newHashMap();
            forgetParam.put("item", forgetAttendanceItems.get(0).get("key"));
            forgetParam.put("itemduration", 1);
            forgetParam.put("itemType", AttendanceItemTypeEnum.MISSE_CARD);
            forgetParam.put("kczgsc", CheckBoxEnum.CHECKED.getKey());
            resultList.add(forgetParam);
        }
        return resultList;
    }

    /**
     * 漏打卡转缺勤
     *
     * @param params
     * @return
     */
    @Override
    public List<Map<String, Object>> forgetConvertAbsenteeism(Map<String, Object> params) {
        List<Map<String, Object>> abnormalList = (List<Map<String, Object>>) params.get("abnormalList");
        List<Map<String, Object>> scheduleResult = (List<Map<String, Object>>) params.get("scheduleResult");
        List<Map<String, Object>> attendanceItems = (List<Map<String, Object>>) params.get("attendanceItems");
        String analysisDate = Util.null2String(params.get("analysisDate"));

        // Keeps entries whose record flag is true and whose itemType is the MISSE_CARD constant;
        // every entry needs a non-null record value, since the Boolean cast is unboxed.
        List<Map<String, Object>> needRecordMissCardList = abnormalList.stream().filter(e -> (Boolean) e.get("record") && e.get("itemType") == AttendanceItemTypeEnum.MISSE_CARD).collect(Collectors.toList());
        // With nothing to convert, the same abnormalList instance is returned untouched.
        if(needRecordMissCardList.size() == 0){
            return abnormalList;
        }

        // This parameter map is shared by every segment; time and workfor are overwritten on each
        // pass before the command runs.
        Map<String, Object> absenteeismParam = Maps.newHashMap();
        absenteeismParam.put("attendanceItems", attendanceItems);
        absenteeismParam.put("forgetConvertAbsenteeism", CheckBoxEnum.CHECKED.getKey());
        List<Map<String, Object>> absenteeismList = Lists.newArrayList();
        for (Map<String, Object> scheduleMap : scheduleResult) {
            String bdlx = scheduleMap.get("bdlx").toString();
            // Segments for which either Utils check returns true get no absenteeism conversion.
            if (Utils.ifRestClassSegment(bdlx) || Utils.ifAskforOrEvctionClassSegment(bdlx)) {
                continue;
            }
            String dtkssj = Utils.getkssjTime(scheduleMap, analysisDate);
            String dtjssj = Utils.getjssjTime(scheduleMap, analysisDate);
            // Both filters match pointTime within the segment's inclusive start-to-end window.
            // missCardlist holds only recorded missed-card points, while abnormal holds every
            // abnormal entry still present, which earlier segments may already have narrowed.
            List<Map<String, Object>> missCardlist = needRecordMissCardList.stream().filter(e -> DateUtil.getTime(dtkssj).compareTo(DateUtil.getTime(e.get("pointTime").toString())) <= 0 && DateUtil.getTime(dtjssj).compareTo(DateUtil.getTime(e.get("pointTime").toString())) >= 0).collect(Collectors.toList());
            List<Map<String, Object>> abnormal = abnormalList.stream().filter(e -> DateUtil.getTime(dtkssj).compareTo(DateUtil.getTime(e.get("pointTime").toString())) <= 0 && DateUtil.getTime(dtjssj).compareTo(DateUtil.getTime(e.get("pointTime").toString())) >= 0).collect(Collectors.toList());
            if (missCardlist.size() > 0) {
                // Planned minutes come from edfzs, or, when that is blank, from edxss times 60, so
                // an edxss of "8" gives "480.0".
                String edfzs = Util.null2String(scheduleMap.get("edfzs")).equals("") ? String.valueOf(Double.valueOf(scheduleMap.get("edxss").toString()) * 60) : Util.null2String(scheduleMap.get("edfzs"));
                absenteeismParam.put("time", edfzs);
                absenteeismParam.put("workfor", Utils.getWorkFor(bdlx));
                List<Map<String, Object>> items = (List<Map<String, Object>>) commandExecutor.execute(new AbsenteeismItemCmd(absenteeismParam)).get("attendanceItems");
                if (items.size() > 0) {
                    //给出缺勤，去掉该时段内的异常记录
                    abnormalList = abnormalList.stream().filter(e -> {
                        for (Map<String, Object> map : abnormal) {
                            if (map.get("bdlx").equals(e.get("bdlx")) && map.get("pointTime").equals(e.get("pointTime"))) {
                                return false;
                            }
                        }
                        return true;
                    }).collect(Collectors.toList());
                    // The entry starts as a copy of the first missed-card point in the window, and
                    // item and the fields below override its values.
                    Map<String, Object> forgotMap = Maps.newHashMap();
                    forgotMap.putAll(missCardlist.get(0));
                    forgotMap.put("item", items.get(0).get("key"));
                    String hsdw = Util.null2String(items.get(0).get("hsdw")); //计量单位
                    // Duration follows the item's unit: hours from edxss, days from edts, minutes
                    // from edfzs; for any other unit no itemduration is set here and the copied
                    // value, if any, remains.
                    if (hsdw.equals(AccountingUnitEnum.HOUR.getKey()))//按小时
                    {
                        forgotMap.put("itemduration", scheduleMap.get("edxss"));
                    } else if (hsdw.equals(AccountingUnitEnum.DAY.getKey())) {
                        forgotMap.put("itemduration", scheduleMap.get("edts"));
                    } else if (hsdw.equals(AccountingUnitEnum.MINUTES.getKey())) {
                        forgotMap.put("itemduration", edfzs);
                    }
                    forgotMap.put("hsdw", hsdw); //计量单位
                    forgotMap.put("kczgsc", items.get(0).get("kczgsc"));
                    forgotMap.put("betweenMinutes", edfzs);
                    forgotMap.put("hsl", items.get(0).get("hsl"));
                    forgotMap.put("classStartTime", dtkssj);
                    forgotMap.put("classEndTime", dtjssj);
                    absenteeismList.add(forgotMap);
                }
            }
        }
        // New entries are appended only after the loop, so the removal filter in later segments
        // cannot drop them.
        if (absenteeismList.size() > 0) {
            abnormalList.addAll(absenteeismList);
        }
        return abnormalList;
    }

}
