/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a table of a JDBC data source; its columns are read from information_schema and its
 * geometry columns from PostGIS's geometry_columns.
 */
package com.northpool.resources.datasource.db;

import com.northpool.resources.datatable.IField;
import com.northpool.resources.datatable.ITable;
import com.northpool.spatial.Constants.GEO_TYPE;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

class DbTable implements ITable {

    private static final String COLUMNS = "select c.column_name, c.data_type, c.udt_name, exists(select 1"
            + " from information_schema.table_constraints t join information_schema.key_column_usage k"
            + " on k.constraint_name = t.constraint_name and k.table_schema = t.table_schema"
            + " where t.constraint_type = 'PRIMARY KEY' and t.table_schema = c.table_schema"
            + " and t.table_name = c.table_name and k.column_name = c.column_name)"
            + " from information_schema.columns c where c.table_schema = ? and c.table_name = ? order by c.ordinal_position";
    private static final String GEOMETRIES = "select f_geometry_column, srid, type from geometry_columns"
            + " where f_table_schema = ? and f_table_name = ?";

    private final DbDataSource dataSource;
    private final String schema;
    private final String name;
    private Map<String, IField> fields = new LinkedHashMap<>();

    DbTable(DbDataSource dataSource, String table) {
        this.dataSource = dataSource;
        this.schema = table.contains(".") ? table.substring(0, table.indexOf('.')) : "public";
        this.name = table.substring(table.indexOf('.') + 1);
    }

    @Override
    public void reload() {
        Map<String, IField> result = new LinkedHashMap<>();
        try (Connection conn = dataSource.connect()) {
            try (ResultSet rs = query(conn, COLUMNS)) {
                while (rs.next()) {
                    String column = rs.getString(1);
                    result.put(column, new DbField(column, type(rs.getString(2), rs.getString(3)), rs.getBoolean(4), null, null));
                }
            }
            try (ResultSet rs = query(conn, GEOMETRIES)) {
                while (rs.next()) {
                    result.put(rs.getString(1), new DbField(rs.getString(1), "geometry", false, rs.getInt(2), GEO_TYPE.of(rs.getString(3))));
                }
            } catch (SQLException e) {
                // no PostGIS, so no geometry columns
            }
        } catch (SQLException e) {
            throw new IllegalStateException("读取表 " + schema + "." + name + " 失败: " + e.getMessage(), e);
        }
        fields = result;
    }

    private ResultSet query(Connection conn, String sql) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        ps.closeOnCompletion();
        ps.setString(1, schema);
        ps.setString(2, name);
        return ps.executeQuery();
    }

    private static String type(String dataType, String udtName) {
        switch (dataType) {
            case "smallint": return "short";
            case "integer": return "integer";
            case "bigint": return "long";
            case "real": return "float";
            case "double precision": return "double";
            case "numeric": return "bigdecimal";
            case "USER-DEFINED": return udtName;
            default: return "string";
        }
    }

    @Override
    public Map<String, IField> getFieldsInTableMap() {
        return fields;
    }
}
