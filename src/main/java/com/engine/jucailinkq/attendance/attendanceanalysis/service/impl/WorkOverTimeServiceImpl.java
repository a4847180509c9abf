/*
 * Service entry for recording overtime: recordWorkOverTime hands the params map to
 * SaveWorkOverTimeCmd and returns the map that command produces.
 */
package com.engine.jucailinkq.attendance.attendanceanalysis.service.impl;

import com.engine.core.impl.Service;
import com.engine.jucailinkq.attendance.attendanceanalysis.cmd.workovertime.SaveWorkOverTimeCmd;
import com.engine.jucailinkq.attendance.attendanceanalysis.service.WorkOverTimeService;

import java.util.Map;

public class WorkOverTimeServiceImpl extends Service implements WorkOverTimeService {

    /**
     * 填写加班单
     *
     * @param params
     * @return
     */
    @Override
    public Map<String, Object> recordWorkOverTime(Map<String, Object> params) {
        // The command runs through the commandExecutor inherited from Service rather than being
        // called directly.
        return commandExecutor.execute(new SaveWorkOverTimeCmd(params));
    }
}
