package com.engine.jucailinkq.attendance.enums;

/**
 * 系统内置考勤项目，key 为其在 uf_jcl_kq_kqxm 中的 id
 */
public enum SystemItemEnum {
    // 漏打卡
    MISSING_CLOCK_IN("1");

    private final String key;

    SystemItemEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
