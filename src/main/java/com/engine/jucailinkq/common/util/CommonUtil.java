/*
 * Two helpers. One builds a finished update statement by writing quoted values straight into the
 * SQL text. The other reads, from the staff assignment table, the data ids assigned to a user for
 * a module across a whole date range.
 */
package com.engine.jucailinkq.common.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 公用方法
 */
public class CommonUtil {

    /**
     * 拼接完整的 update 语句：值为带引号的字面量（单引号成对转义），null 为 NULL，条件以 and 连接
     */
    public static String makeUpdateSql(String tableName, Map<String, Object> values, Map<String, Object> condition) {
        // The entry order of each map decides the column order in the text. Condition entries are
        // joined with "and", so every one of them must hold.
        return "update " + tableName + " set " + String.join(",", assignments(values)) + " where " + String.join(" and ", assignments(condition));
    }

    /**
     * 列名=字面量
     */
    private static List<String> assignments(Map<String, Object> values) {
        List<String> assignments = Lists.newArrayList();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            // A value such as it's becomes 'it''s'. Every non-null value is quoted, so numbers are
            // also written as strings.
            assignments.add(entry.getKey() + "=" + (value == null ? "NULL" : "'" + value.toString().replace("'", "''") + "'"));
        }
        return assignments;
    }

    /**
     * 分配给员工、在 startDate 至 endDate 整段有效的某表单模块数据 id，生效日期新的在前
     */
    public static Set<String> getDataIds(String userId, String modeId, String startDate, String endDate) {
        // A blank or null sxrq or jzrq means that end is open. Otherwise the row must start on or
        // before startDate and end on or after endDate.
        String sql = "select dataid from uf_jcl_kq_ryfp where ygid=? and modeid=? and (sxrq is null or sxrq='' or sxrq<=?)"
                + " and (jzrq is null or jzrq='' or jzrq>=?) order by sxrq desc,id desc";
        // A linked set keeps the newest-effective-first order while dropping repeated dataid
        // values.
        Set<String> dataIds = Sets.newLinkedHashSet();
        for (Map<String, Object> map : DbTools.getSqlToList(sql, userId, modeId, startDate, endDate)) {
            dataIds.add(map.get("dataid").toString());
        }
        return dataIds;
    }
}
