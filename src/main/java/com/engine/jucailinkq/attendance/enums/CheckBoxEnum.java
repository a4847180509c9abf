/*
 * Checkbox values as digit strings, as in the kczgsc and ldkzkg fields the tests set.
 */
package com.engine.jucailinkq.attendance.enums;

/**
 * 勾选框取值；RecordDataCmd 直接拼进 SQL，故为数字
 */
public enum CheckBoxEnum {
    // 勾选
    CHECKED("1"),
    // 未勾选
    UNCHECKED("0");

    private final String key;

    CheckBoxEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
