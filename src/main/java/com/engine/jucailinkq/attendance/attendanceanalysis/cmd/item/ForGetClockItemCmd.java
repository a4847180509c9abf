/*
 * Picks the attendance items that a missed punch is charged to. It keeps items of the missed-card
 * type whose zysd text contains either the requested workfor key or the all-time key. When no item
 * matches, it falls back to the items whose key equals the key parameter. The chosen list is
 * returned under attendanceItems, the same name the input list is read from.
 */
package com.engine.jucailinkq.attendance.attendanceanalysis.cmd.item;

import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.core.interceptor.CommandContext;
import com.engine.jucailinkq.attendance.enums.AttendanceItemTypeEnum;
import com.engine.jucailinkq.attendance.enums.WorkForTimeEnum;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

/**
 * 筛选出漏打卡归属的考勤项
 * 1、漏打卡类型的考勤项，作用时段包含 workfor 或全部时段
 * 2、没有符合的考勤项时，取 key 对应的考勤项（系统漏打卡项目）
 */
public class ForGetClockItemCmd extends AbstractCommonCommand<Map<String, Object>> {

    private static final Logger log = LoggerFactory.getLogger(ForGetClockItemCmd.class);

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    public ForGetClockItemCmd(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        String workfor = Util.null2String(params.get("workfor"));
        String key = Util.null2String(params.get("key"));
        Map<String, Object> resultMap = new HashMap<>();
        // attendanceItems must be present in params; if it is missing, the stream call throws a
        // NullPointerException.
        List<Map<String, Object>> attendanceItems = (List<Map<String, Object>>) params.get("attendanceItems");
        List<Map<String, Object>> forgetItems = attendanceItems.stream().filter(e -> {
            String xmlx = Util.null2String(e.get("xmlx"));
            String zysd = Util.null2String(e.get("zysd"));
            // Matching is by substring. With workfor "1", a zysd of "1,3" matches and a zysd of
            // "3" does not.
            return AttendanceItemTypeEnum.MISSE_CARD.getKey().equals(xmlx) && (zysd.contains(workfor) || zysd.contains(WorkForTimeEnum.ALL_TIME.getKey()));
        }).collect(Collectors.toList());
        // The fallback can also come back empty when no item carries that key. In that case an
        // empty list is returned, never null.
        if (forgetItems.size() == 0) {
            forgetItems = attendanceItems.stream().filter(e -> key.equals(Util.null2String(e.get("key")))).collect(Collectors.toList());
        }
        log.debug("forGetClockItemCmd attendanceItems : [{}]", forgetItems);
        resultMap.put("attendanceItems", forgetItems);
        return resultMap;
    }
}
