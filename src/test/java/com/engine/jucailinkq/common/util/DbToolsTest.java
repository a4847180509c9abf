/*
 * Tests the DbTools helpers for batch insert, parameterised update and each read shape on
 * uf_jcl_kq_kqxm. The checks include values read back as strings, null read back as "", and rows
 * keyed in different ways.
 */
package com.engine.jucailinkq.common.util;

import static com.engine.jucailinkq.TestData.list;
import static com.engine.jucailinkq.TestData.map;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.engine.jucailinkq.TestData;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.List;

import org.junit.jupiter.api.Test;

import weaver.conn.RecordSet;

class DbToolsTest {

    @Test
    void queriesAndUpdatesReadRowsAsMaps() {
        TestData.clearTables();
        List<List> rows = Lists.newArrayList();
        rows.add(Lists.newArrayList(1, "迟到", 9, "1"));
        rows.add(Lists.newArrayList(2, "早退", null, "1,3"));
        // The second row's null goes in as a real null, and it is read back later as "".
        assertTrue(DbTools.updateBatch("insert into uf_jcl_kq_kqxm (id,mc,xmlx,zysd) values (?,?,?,?)", rows));
        assertTrue(DbTools.update("update uf_jcl_kq_kqxm set hsl=? where id=?", 0.5, 2));
        assertTrue(DbTools.update(new RecordSet(), "update uf_jcl_kq_kqxm set hsdw=2"));

        // A column aliased keyid is also returned under "key" with the same value.
        assertEquals(list(map("keyid", "1", "key", "1", "xmlx", "9"), map("keyid", "2", "key", "2", "xmlx", "")),
                DbTools.getSqlToList("select id keyid,xmlx from uf_jcl_kq_kqxm order by id"));
        // Upper-case aliases come back in lower case. "%3%" matches only zysd "1,3".
        assertEquals(list(map("keyid", "2", "hsl", "0.5", "hsdw", "2")),
                DbTools.getSqlToListKeySmallLetter("select id KEYID,HSL,hsdw from uf_jcl_kq_kqxm where zysd like ?", "%3%"));
        // getSqlToMap takes the first row, and a query with no match gives an empty map.
        assertEquals(map("mc", "迟到"), DbTools.getSqlToMap("select mc from uf_jcl_kq_kqxm order by id"));
        assertTrue(DbTools.getSqlToMap("select mc from uf_jcl_kq_kqxm where id=?", 3).isEmpty());
        // Rows are keyed by id, with the column aliased name as the value.
        assertEquals(map("1", "迟到", "2", "早退"), DbTools.getSqlToMapList("select id,mc name from uf_jcl_kq_kqxm"));
        assertEquals("早退", DbTools.getSql("select mc sentence from uf_jcl_kq_kqxm where id=?", 2));
        // name, simplename and ys are joined with "&" per id. Row 2's null xmlx leaves an empty
        // slot between two "&".
        assertEquals(ImmutableMap.of("1", "迟到&9&1", "2", "早退&&1,3"),
                DbTools.getSimpleNameMap("select id,mc name,xmlx simplename,zysd ys from uf_jcl_kq_kqxm"));
    }
}
