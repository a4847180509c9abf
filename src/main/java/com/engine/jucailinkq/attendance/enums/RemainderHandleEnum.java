/*
 * Rounding rule codes: four or two decimals, a multiple of 0.5 rounded down or up, or a whole
 * number rounded down or up.
 */
package com.engine.jucailinkq.attendance.enums;

/**
 * 尾数处理
 */
public enum RemainderHandleEnum {
    // 四舍五入保留4位小数
    ROUND_UP_FOUR("0"),
    // 四舍五入保留2位小数
    ROUND_UP_TWO("1"),
    // 向下取0.5的倍数
    DOWN_ZERO_POINT_FIVE("2"),
    // 向上取0.5的倍数
    UP_ZERO_POINT_FIVE("3"),
    // 向下取整
    ROUND_DOWN("4"),
    // 向上取整
    ROUND_UP("5");

    private final String key;

    RemainderHandleEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
