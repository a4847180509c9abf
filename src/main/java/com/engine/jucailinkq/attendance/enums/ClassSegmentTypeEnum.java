/*
 * Segment codes for bdlx; Utils.getWorkFor maps rest and overtime to their own period keys and
 * every other code to work.
 */
package com.engine.jucailinkq.attendance.enums;

/**
 * 班段类型（bdlx）
 */
public enum ClassSegmentTypeEnum {
    // 工作时段
    WORK_TIME("1"),
    // 休息时段
    REST_TIME("2"),
    // 加班时段
    OVERTIME("3"),
    // 请假时段
    ASK_FOR_LEAVE("4"),
    // 出差时段
    EVECTION("5");

    private final String key;

    ClassSegmentTypeEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
