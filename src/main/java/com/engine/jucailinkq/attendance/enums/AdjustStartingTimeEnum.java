/*
 * String codes for the rule that moves a starting date to the first day of a month; this enum
 * defines only the codes.
 */
package com.engine.jucailinkq.attendance.enums;

/**
 * 调整起始日期规则
 */
public enum AdjustStartingTimeEnum {
    // 次月1日
    NEXT_MONTH("0"),
    // 按分割日：分割日及之后为次月1日，之前为当月1日
    BY_SEGMENT_TIME("1"),
    // 当月1日
    NOW_MONTH("2");

    private final String key;

    AdjustStartingTimeEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
