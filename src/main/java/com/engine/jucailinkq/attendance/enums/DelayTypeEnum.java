/*
 * Codes for how long a delayed balance is extended, in five steps from one month up to one year.
 */
package com.engine.jucailinkq.attendance.enums;

/**
 * 延期时长
 */
public enum DelayTypeEnum {
    // 一个月
    ONE_MONTH("0"),
    // 两个月
    TWO_MONTH("1"),
    // 三个月
    THREE_MONTH("2"),
    // 半年
    HALF_YEAR("3"),
    // 一年
    ONE_YEAR("4");

    private final String key;

    DelayTypeEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
