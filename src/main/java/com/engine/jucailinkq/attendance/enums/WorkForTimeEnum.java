/*
 * Period codes for zysd; an item whose zysd contains the all-time key "4" matches any period in
 * ForGetClockItemCmd.
 */
package com.engine.jucailinkq.attendance.enums;

/**
 * 作用时段（zysd，多选以逗号分隔，按包含匹配，故各 key 互不包含）
 */
public enum WorkForTimeEnum {
    // 工作时段
    WORK_TIME("1"),
    // 休息时段
    REST_TIME("2"),
    // 加班时段
    OVERTIME("3"),
    // 全部时段
    ALL_TIME("4");

    private final String key;

    WorkForTimeEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
