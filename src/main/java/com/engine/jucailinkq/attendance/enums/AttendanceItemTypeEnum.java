/*
 * Codes stored in an item's xmlx field; ForGetClockItemCmd keeps only items whose xmlx equals the
 * missed-card code.
 */
package com.engine.jucailinkq.attendance.enums;

/**
 * 考勤项目类型（xmlx）
 */
public enum AttendanceItemTypeEnum {
    // 漏打卡
    MISSE_CARD("1"),
    // 旷工/缺勤
    ABSENTEESIM("2");

    private final String key;

    AttendanceItemTypeEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
