/*
 * Filters the supplied attendance items down to the absence items that fit one work period and one
 * absence duration, and returns them under the key "attendanceItems". An item is kept when its
 * xmlx equals the absence type key and its zysd contains either workfor or the all-time key. It
 * must also satisfy one of two duration rules: time lies in (zxhsl, zdhsl], or both bounds are 0,
 * which means the item applies at any duration. When forgetConvertAbsenteeism equals the checked
 * key, the item's ldkzkg must also be checked.
 */
package com.engine.jucailinkq.attendance.attendanceanalysis.cmd.item;

import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.core.interceptor.CommandContext;
import com.engine.jucailinkq.attendance.enums.AttendanceItemTypeEnum;
import com.engine.jucailinkq.attendance.enums.CheckBoxEnum;
import com.engine.jucailinkq.attendance.enums.WorkForTimeEnum;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

/**
 * 筛选出缺勤归属的考勤项
 * 1、当“忘打卡折算缺勤”开关开启时：
 * 考勤项需开启ldkzkg，作用时段匹配，缺勤时长在最小核算量到最大核算量之间
 * 2、当“忘打卡折算缺勤”开关禁用时：
 * 作用时段匹配，缺勤时长在最小核算量到最大核算量之间
 */
public class AbsenteeismItemCmd extends AbstractCommonCommand<Map<String, Object>> {

    private static final Logger log = LoggerFactory.getLogger(AbsenteeismItemCmd.class);

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    public AbsenteeismItemCmd(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        // workfor is matched as a substring of each item's zysd, so it can sit anywhere inside a
        // multi-value zysd string.
        String workfor = Util.null2String(params.get("workfor"));
        int time;
        // A missing or blank time counts as 0, so with non-negative bounds only items whose zxhsl
        // and zdhsl are both 0 can match.
        if ("".equals(Util.null2String(params.get("time")))) {
            time = 0;
        } else {
            time = Util.getIntValue(Util.null2String(params.get("time")));
        }
        // 是否计算忘打卡折算缺勤开关
        String forgetConvertAbsenteeism = Util.null2String(params.get("forgetConvertAbsenteeism"));
        Map<String, Object> resultMap = new HashMap<>();
        // attendanceItems must be present: a null list throws when it is streamed.
        List<Map<String, Object>> attendanceItems = (List<Map<String, Object>>)params.get("attendanceItems");
        attendanceItems = attendanceItems.stream().filter(e -> {
            String xmlx = Util.null2String(e.get("xmlx"));
            String zysd = Util.null2String(e.get("zysd"));
            String ldkzkg = Util.null2String(e.get("ldkzkg"));
            // Blank bounds become 0, so an item with neither bound set falls under rule 1.2 or 2.2
            // and matches any time.
            int zxhsl = 0;
            int zdhsl = 0;
            if ("".equals(Util.null2String(e.get("zxhsl")))) {
                zxhsl = 0;
            } else {
                zxhsl = Util.getIntValue(Util.null2String(e.get("zxhsl")));
            }
            if ("".equals(Util.null2String(e.get("zdhsl")))) {
                zdhsl = 0;
            } else {
                zdhsl = Util.getIntValue(Util.null2String(e.get("zdhsl")));
            }
            // Only an exact match with the checked key takes this branch; any other value,
            // including empty, uses the rules without ldkzkg.
            if (CheckBoxEnum.CHECKED.getKey().equals(forgetConvertAbsenteeism)) {
                // 1.1、ldkzkg 开启，zysd 包含 workfor， 且 zxhsl < time <= zdhsl
                if (ldkzkg.equals(CheckBoxEnum.CHECKED.getKey()) && AttendanceItemTypeEnum.ABSENTEESIM.getKey().equals(xmlx) && (zysd.contains(workfor) || zysd.contains(WorkForTimeEnum.ALL_TIME.getKey())) && time > zxhsl && time <= zdhsl)
                    return true;
                // 1.2、ldkzkg 开启，zysd 包含 workfor， 且 zxhsl = 0 and zdhsl = 0
                if (ldkzkg.equals(CheckBoxEnum.CHECKED.getKey()) && AttendanceItemTypeEnum.ABSENTEESIM.getKey().equals(xmlx) && (zysd.contains(workfor) || zysd.contains(WorkForTimeEnum.ALL_TIME.getKey())) && zxhsl == 0 && zdhsl == 0)
                    return true;
                return false;
            } else {
                // 2.1、zysd 包含 workfor，且 zxhsl < time <= zdhsl
                if (AttendanceItemTypeEnum.ABSENTEESIM.getKey().equals(xmlx) && (zysd.contains(workfor) || zysd.contains(WorkForTimeEnum.ALL_TIME.getKey())) && time > zxhsl && time <= zdhsl)
                    return true;
                // 2.2、zysd 包含 workfor，且 zxhsl = 0 and zdhsl = 0
                if (AttendanceItemTypeEnum.ABSENTEESIM.getKey().equals(xmlx) && (zysd.contains(workfor) || zysd.contains(WorkForTimeEnum.ALL_TIME.getKey())) && zxhsl == 0 && zdhsl == 0)
                    return true;
                return false;
            }
        }).collect(Collectors.toList());
        log.debug("absenteeismCmd attendanceItems : [{}]", attendanceItems);
        // The result holds the filtered list under the same key it was read from.
        resultMap.put("attendanceItems", attendanceItems);
        return resultMap;
    }


}
