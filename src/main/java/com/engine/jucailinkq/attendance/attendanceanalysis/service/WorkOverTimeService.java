/*
 * Declares one operation that takes a parameter map and returns a map for recording overtime.
 */
package com.engine.jucailinkq.attendance.attendanceanalysis.service;

import java.util.Map;

public interface WorkOverTimeService {

    /**
     * 填写加班单
     *
     * @param params
     * @return
     */
    Map<String, Object> recordWorkOverTime(Map<String, Object> params);

}
