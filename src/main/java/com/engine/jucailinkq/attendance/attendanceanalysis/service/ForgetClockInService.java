package com.engine.jucailinkq.attendance.attendanceanalysis.service;

import java.util.List;
import java.util.Map;

/**
 * Each method takes an untyped parameter map and returns attendance item maps for the analysis
 * result.
 */
public interface ForgetClockInService {

    /**
     * 全天标记为漏打卡
     *
     * @param params
     * @return
     */
    List<Map<String, Object>> forgetClockInAllDays(Map<String, Object> params);

    /**
     * 按班次类型获取漏打卡考勤项目
     *
     * @param params
     * @return
     */
    List<Map<String, Object>> forgetClockIn(Map<String, Object> params);

    /**
     * 漏打卡转缺勤
     *
     * @param params
     * @return
     */
    List<Map<String, Object>> forgetConvertAbsenteeism(Map<String, Object> params);

}
