/*
 * Accounting unit codes; Utils.minutesOf turns day into 480 minutes, hour into 60, and anything
 * else into 1.
 */
package com.engine.jucailinkq.attendance.enums;

/**
 * 核算单位
 */
public enum AccountingUnitEnum {
    // 天
    DAY("1"),
    // 小时
    HOUR("2"),
    // 分钟
    MINUTES("3");

    private final String key;

    AccountingUnitEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
