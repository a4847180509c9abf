/*
 * Test fixtures. clearTables deletes every row from each table the tests write to. The map and
 * list helpers build the untyped maps and lists the commands read, and row fetches a single row to
 * assert on.
 */
package com.engine.jucailinkq;

import com.engine.jucailinkq.common.util.DbTools;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

/**
 * Test helpers: empties the module's tables and builds the untyped maps the code takes.
 */
public final class TestData {

    private static final String[] TABLES = {"hrmresource", "hrmsubcompany", "uf_jcl_kq_kqxm", "uf_jcl_kq_cqjg",
            "uf_jcl_kq_jbjg", "uf_jcl_kq_jqye", "uf_jcl_kq_qjjl_dt1", "uf_jcl_kq_qjjl_dt2", "uf_jcl_kq_rlmc",
            "uf_jcl_kq_rlxx", "uf_jcl_kq_ryfp"};

    public static void clearTables() {
        for (String table : TABLES) {
            DbTools.update("delete from " + table);
        }
    }

    /** Alternating keys and values. */
    public static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = Maps.newHashMap();
        // An odd number of arguments throws ArrayIndexOutOfBoundsException at the last key. Keys
        // are turned into strings, and a repeated key keeps its last value.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i].toString(), keyValues[i + 1]);
        }
        return map;
    }

    @SafeVarargs
    public static List<Map<String, Object>> list(Map<String, Object>... maps) {
        return Lists.newArrayList(maps);
    }

    public static Map<String, Object> row(String sql, Object... params) {
        return DbTools.getSqlToMap(sql, params);
    }
}
