/*
 * Runs SQL through prepared statements on the shared connection, then copies each result row into
 * a map keyed by the lowercased column label, so next() and getString() read from memory after the
 * statement and result set are closed.
 */
package weaver.conn;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the host platform's RecordSet: real JDBC with bound parameters. The database is
 * named by the system property "weaver.db.url"; by default an in-memory H2 in MySQL mode that
 * loads schema.sql from the classpath. One connection is shared by every RecordSet of the JVM.
 * An SQL error is logged and the call returns false.
 */
public class RecordSet {

    private static final Logger log = LoggerFactory.getLogger(RecordSet.class);

    public static final String DEFAULT_URL = "jdbc:h2:mem:weaver;MODE=MySQL;DATABASE_TO_LOWER=TRUE;DB_CLOSE_DELAY=-1;"
            + "INIT=RUNSCRIPT FROM 'classpath:schema.sql'";

    private static Connection connection;

    private String[] columns = new String[0];

    private List<Map<String, String>> rows = new ArrayList<>();

    private int cursor = -1;

    static synchronized Connection connection() throws SQLException {
        if (connection == null || connection.isClosed()) {
            connection = DriverManager.getConnection(System.getProperty("weaver.db.url", DEFAULT_URL));
        }
        return connection;
    }

    public boolean executeQuery(String sql, Object... params) {
        columns = new String[0];
        rows = new ArrayList<>();
        cursor = -1;
        try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData meta = rs.getMetaData();
            columns = new String[meta.getColumnCount()];
            for (int i = 0; i < columns.length; i++) {
                columns[i] = meta.getColumnLabel(i + 1);
            }
            while (rs.next()) {
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < columns.length; i++) {
                    row.put(columns[i].toLowerCase(), rs.getString(i + 1));
                }
                rows.add(row);
            }
            return true;
        } catch (SQLException e) {
            log.error("executeQuery error : {} [{}]", sql, e.getMessage());
            return false;
        }
    }

    public boolean executeUpdate(String sql, Object... params) {
        try (PreparedStatement ps = prepare(sql, params)) {
            ps.executeUpdate();
            return true;
        } catch (SQLException e) {
            log.error("executeUpdate error : {} [{}]", sql, e.getMessage());
            return false;
        }
    }

    public boolean executeBatchSql(String sql, List<List> paramsList) {
        try (PreparedStatement ps = connection().prepareStatement(sql)) {
            for (List params : paramsList) {
                bind(ps, params.toArray());
                ps.addBatch();
            }
            ps.executeBatch();
            return true;
        } catch (SQLException e) {
            log.error("executeBatchSql error : {} [{}]", sql, e.getMessage());
            return false;
        }
    }

    public boolean next() {
        if (cursor + 1 >= rows.size()) {
            return false;
        }
        cursor++;
        return true;
    }

    /** SQL NULL, or a column the row does not hold, reads as "". */
    public String getString(String column) {
        if (cursor < 0 || cursor >= rows.size()) {
            return "";
        }
        String value = rows.get(cursor).get(column.toLowerCase());
        return value == null ? "" : value;
    }

    public String[] getColumnName() {
        return columns.clone();
    }

    private PreparedStatement prepare(String sql, Object[] params) throws SQLException {
        PreparedStatement ps = connection().prepareStatement(sql);
        try {
            bind(ps, params);
        } catch (SQLException e) {
            ps.close();
            throw e;
        }
        return ps;
    }

    private void bind(PreparedStatement ps, Object[] params) throws SQLException {
        for (int i = 0; params != null && i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
    }
}
