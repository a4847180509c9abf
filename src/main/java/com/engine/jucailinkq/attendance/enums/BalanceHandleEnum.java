/*
 * Holds the one code defined for how an unused balance is handled: the delay option.
 */
package com.engine.jucailinkq.attendance.enums;

/**
 * 结余未休处理
 */
public enum BalanceHandleEnum {
    // 延期
    DELAY("1");

    private final String key;

    BalanceHandleEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
