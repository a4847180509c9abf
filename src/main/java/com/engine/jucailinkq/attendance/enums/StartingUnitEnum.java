/*
 * Validity unit codes: a natural year, month, week or day, or a year, a month or seven days
 * counted from the starting date.
 */
package com.engine.jucailinkq.attendance.enums;

/**
 * 额定有效期单位
 */
public enum StartingUnitEnum {
    // 自然年
    NATURAL_YEAR("0"),
    // 起始日期起的周年
    STARTING_YEAR("1"),
    // 自然月
    NATURAL_MONTH("2"),
    // 起始日期起的月
    STARTING_MONTH("3"),
    // 自然周（周一至周日）
    NATURAL_WEEK("4"),
    // 起始日期起的7天
    STARTING_WEEK("5"),
    // 自然日
    NATURAL_DAY("6");

    private final String key;

    StartingUnitEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
