/*
 * Static helpers that run parameterized SQL through a RecordSet held per thread and turn the rows
 * into maps keyed by lowercased column name, with string values. Every query helper reuses the
 * calling thread's RecordSet, so each call replaces the previous result set on that thread, and a
 * result must be read fully before the next call. The update helpers return the boolean outcome of
 * the execution, and one overload takes a caller-supplied RecordSet instead of the thread's own.
 */
package com.engine.jucailinkq.common.util;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import weaver.conn.RecordSet;
import weaver.conn.RecordSetTrans;

/**
 * 数据库工具类
 *
 */
public class DbTools {

    /**
     * One RecordSet per thread, created lazily on the first get() and then kept, so calls on
     * different threads never share a cursor.
     */
    public static ThreadLocal<RecordSet> thread = ThreadLocal.withInitial(RecordSet::new);

    /**
     * A separate per-thread RecordSetTrans, created lazily in the same way.
     */
    public static ThreadLocal<RecordSetTrans> threadRecordSetTrans = ThreadLocal.withInitial(RecordSetTrans::new);


    /**
     * 返回list数据
     */
    public static List<Map<String, Object>> getSqlToList(String sql, Object... value) {
        RecordSet rs = thread.get();
        List<Map<String, Object>> result = new ArrayList<>();
        // A null or empty argument array runs the statement with an empty parameter array.
        if (value != null && value.length > 0 && !"".equals(value)) {
            rs.executeQuery(sql, value);
        } else {
            rs.executeQuery(sql, new Object[0]);
        }
        while (rs.next()) {
            Map<String, Object> dataMap = new HashMap<>();
            // Column names are lowercased to form the keys, so two columns differing only by case
            // collapse into one entry holding the last value read.
            String[] columns = rs.getColumnName();
            for (String column : columns) {
                dataMap.put(column.toLowerCase(), rs.getString(column));
                // A keyid column is also copied under "key", so such rows carry both keys with the
                // same value.
                if(column.toLowerCase().equals("keyid")){
                    dataMap.put("key", rs.getString(column));
                }
            }
            result.add(dataMap);
        }
        return result;
    }

    /**
     * 返回list数据
     */
    public static List<Map<String, Object>> getSqlToListKeySmallLetter(String sql, Object... value) {
        // Works like getSqlToList but without adding the "key" alias.
        RecordSet rs = thread.get();
        List<Map<String, Object>> result = new ArrayList<>();
        if (value != null && value.length > 0 && !"".equals(value)) {
            rs.executeQuery(sql, value);
        } else {
            rs.executeQuery(sql, new Object[0]);
        }
        while (rs.next()) {
            Map<String, Object> dataMap = new HashMap<>();
            String[] columns = rs.getColumnName();
            for (String column : columns) {
                dataMap.put(column.toLowerCase(), rs.getString(column));
            }
            result.add(dataMap);
        }
        return result;
    }


    /**
     * 返回map数据
     */
    public static Map<String, Object> getSqlToMap (String sql, Object... value) {
        RecordSet rs = thread.get();
        Map<String, Object> result = Maps.newHashMap();
        if (value != null && value.length > 0 && !"".equals(value)) {
            rs.executeQuery(sql, value);
        } else {
            rs.executeQuery(sql, new Object[0]);
        }
        // Only the first row is read; with no rows the result is an empty map, never null.
        if(rs.next()) {
            String[] columns = rs.getColumnName();
            for (String column : columns) {
                result.put(column.toLowerCase(), rs.getString(column));
            }
        }
        return result;
    }

    /**
     * 返回map数据
     */
    public static Map<String, Object> getSqlToMapList (String sql, Object... value) {
        RecordSet rs = thread.get();
        Map<String, Object> result = Maps.newHashMap();
        if (value != null && value.length > 0 && !"".equals(value)) {
            rs.executeQuery(sql, value);
        } else {
            rs.executeQuery(sql, new Object[0]);
        }
        while(rs.next()) {
            // Builds an id-to-name lookup from columns that must be named id and name; a repeated
            // id keeps the name from the last row.
            result.put(rs.getString("id"), rs.getString("name"));
        }
        return result;
    }


    /**
     * 修改数据
     */
    public static boolean update(String sql, Object... value) {
        RecordSet rs = thread.get();
        if (value != null && value.length > 0 && !"".equals(value)) {
            return rs.executeUpdate(sql, value);
        } else {
            return rs.executeUpdate(sql, new Object[0]);
        }
    }

    /**
     * 修改数据
     */
    public static boolean update(RecordSet rs, String sql, Object... value) {
        // Runs on the RecordSet passed in rather than the thread's own, so the work stays on a
        // RecordSet the caller already holds.
        if (value != null && value.length > 0 && !"".equals(value)) {
            return rs.executeUpdate(sql, value);
        } else {
            return rs.executeUpdate(sql, new Object[0]);
        }
    }

    /**
     * 获取查询结果中sentence字段的sql
     */
    public static String getSql(String sql,Object... value){
        RecordSet rs = thread.get();
        // Unlike the other helpers, the arguments go straight to executeQuery without the
        // empty-array branch.
        rs.executeQuery(sql, value);
        String sentenceSql="";
        if(rs.next()) {
            // Yields the sentence column of the first row, or an empty string when the query finds
            // nothing.
            sentenceSql=rs.getString("sentence");
        }
        return sentenceSql;
    }

    /**
     * 执行批量更新
     */
    public static boolean updateBatch(String sql, List<List> dataList) {
        RecordSet rs = DbTools.thread.get();
        // The rows in dataList are passed unchanged to executeBatchSql on the thread's RecordSet,
        // and its boolean result is returned.
        return rs.executeBatchSql(sql, dataList);
    }

    /**
     * 返回map数据
     */
    public static Map<String,String> getSimpleNameMap(String sql, Object... value) {
        RecordSet rs = thread.get();
        Map<String, String> result = Maps.newHashMap();
        if (value != null && value.length > 0 && !"".equals(value)) {
            rs.executeQuery(sql, value);
        } else {
            rs.executeQuery(sql, new Object[0]);
        }
        while (rs.next()) {
            // Three columns are joined with "&"; for example, id 7 with name A, simplename B and
            // ys C maps to "A&B&C".
            result.put(rs.getString("id"), rs.getString("name")+"&"+rs.getString("simplename")
                            +"&"+rs.getString("ys"));
        }
        return result;
    }

}
