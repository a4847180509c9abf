/*
 * Codes for the rqlx day type: a plain workday or an adjusted workday.
 */
package com.engine.jucailinkq.attendance.enums;

/**
 * 日期类型（rqlx）
 */
public enum DateTypeEnum {
    // 工作日
    WORK_DAY("0"),
    // 调配工作日
    CHANGECLASS("1");

    private final String key;

    DateTypeEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
