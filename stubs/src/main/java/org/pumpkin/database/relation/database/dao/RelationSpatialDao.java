/*
 * Replacement for the spatial table library (org.pumpkin.database.*), which cannot be had here:
 * reads spatial tables of a PostgreSQL/PostGIS database over JDBC.
 * A table name is "schema.table" or a bare "table", found in public first, else in whichever schema
 * holds it; values go in as parameters and a table or column name is spliced in quoted, only after
 * it was found in the catalog.
 */
package org.pumpkin.database.relation.database.dao;

import org.pumpkin.database.relation.database.bean.GeomeryColumn;
import org.pumpkin.database.relation.database.bean.GeometryInfo;
import org.pumpkin.database.relation.database.bean.PageResult;
import org.pumpkin.database.relation.database.bean.SpatialDataSet;
import org.pumpkin.database.relation.database.bean.TableColumn;
import org.pumpkin.database.relation.database.bean.UpdateNodeBean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RelationSpatialDao {

    /** the table of two parameters (schema, table) */
    private static final String REL = "to_regclass(quote_ident(?) || '.' || quote_ident(?))";

    private final Connection conn;

    private RelationSpatialDao(Connection conn) {
        this.conn = conn;
    }

    public static RelationSpatialDao getInstance(Connection conn) {
        return new RelationSpatialDao(conn);
    }

    /**
     * 连接可用时返回 true，否则抛出 SQLException
     */
    public boolean isValidate() throws SQLException {
        try (Statement st = conn.createStatement()) {
            st.execute("select 1");
            return true;
        }
    }

    public boolean exists(String tableName) throws SQLException {
        return find(tableName) != null;
    }

    /** 空间表（不含字段），pageIndex 从 0 开始，keyWord 匹配 schema.table */
    public PageResult<SpatialDataSet> getSpatialTable(int pageIndex, int rows, String keyWord) throws SQLException {
        return list(pageIndex, rows, keyWord, false);
    }

    /** 空间表及其字段，pageIndex 从 0 开始，keyWord 匹配 schema.table */
    public PageResult<SpatialDataSet> getSpatialTableWithColumns(int pageIndex, int rows, String keyWord) throws SQLException {
        return list(pageIndex, rows, keyWord, true);
    }

    /** 空间字段的类型、名称和 SRID；geomField 为空时取第一个空间字段 */
    public GeometryInfo getGeometryInfo(String tableName, String geomField) throws SQLException {
        boolean any = geomField == null || geomField.trim().isEmpty();
        List<Object[]> rows = new ArrayList<>();
        for (Object[] r : geometryColumns(table(tableName))) {
            if (any || r[0].equals(geomField)) {
                rows.add(r);
            }
        }
        if (rows.isEmpty()) {
            throw new SQLException("表" + tableName + "中没有空间字段" + (any ? "" : geomField));
        }
        GeometryInfo info = new GeometryInfo();
        info.setGeometryFieldName((String) rows.get(0)[0]);
        info.setType((String) rows.get(0)[1]);
        info.setSrid((Integer) rows.get(0)[2]);
        return info;
    }

    /** 空间范围的 WKT（ST_Extent），空表返回 null */
    public String getExtent(String tableName, String geomField) throws SQLException {
        String[] st = table(tableName);
        String column = quote(getGeometryInfo(tableName, geomField).getGeometryFieldName());
        return (String) query("select ST_AsText(ST_Extent(" + column + ")::geometry) from " + quote(st)).get(0)[0];
    }

    /** 表不存在或没有该空间字段时抛出 SQLException */
    public void checkSpatial(String tableName, String geomField) throws SQLException {
        getGeometryInfo(tableName, geomField);
    }

    public List<String> getFieldNames(String tableName) throws SQLException {
        List<String> names = new ArrayList<>();
        for (TableColumn column : columns(table(tableName), Collections.emptyList())) {
            names.add(column.getName());
        }
        return names;
    }

    /** 全部字段及其注释 */
    public List<TableColumn> getFieldsWithCommit(String tableName) throws SQLException {
        return columns(table(tableName), Collections.emptyList());
    }

    /** 属于该表字段的序列名，没有时为 null */
    public String getSequenceNameForTable(String tableName) throws SQLException {
        String[] st = table(tableName);
        List<Object[]> rows = query("select s.relname from pg_depend d join pg_class s on s.oid = d.objid and s.relkind = 'S'"
                + " where d.classid = 'pg_class'::regclass and d.refclassid = 'pg_class'::regclass"
                + " and d.refobjid = " + REL + " order by s.relname limit 1", st[0], st[1]);
        return rows.isEmpty() ? null : (String) rows.get(0)[0];
    }

    /**
     * 变更记录，读自源库的 schema.tb_update_node（f_target_layer, f_wkt, f_operation_time），
     * 按 schema.table 分组；表不存在时返回空 Map
     */
    public Map<String, List<UpdateNodeBean>> getUpdateNode(String schema) throws SQLException {
        Map<String, List<UpdateNodeBean>> result = new HashMap<>();
        if (find(schema + ".tb_update_node") == null) {
            return result;
        }
        for (Object[] r : query("select f_target_layer, f_wkt, f_operation_time::timestamp from " + quote(schema, "tb_update_node")
                + " where f_target_layer is not null and f_wkt is not null and f_operation_time is not null"
                + " order by f_operation_time")) {
            String layer = (String) r[0];
            String key = layer.contains(".") ? layer : schema + "." + layer;
            result.computeIfAbsent(key, k -> new ArrayList<>()).add(new UpdateNodeBean(layer, (String) r[1], (Timestamp) r[2]));
        }
        return result;
    }

    private PageResult<SpatialDataSet> list(int pageIndex, int rows, String keyWord, boolean withColumns) throws SQLException {
        List<SpatialDataSet> data = new ArrayList<>();
        if (!(Boolean) query("select to_regclass('geometry_columns') is not null").get(0)[0]) {
            return new PageResult<>(0L, data);
        }
        String from = " from (select distinct f_table_schema s, f_table_name t from geometry_columns) g"
                + " where strpos(lower(s || '.' || t), lower(?)) > 0";
        String kw = keyWord == null ? "" : keyWord.trim();
        Long count = (Long) query("select count(*)" + from, kw).get(0)[0];
        for (Object[] r : query("select s, t, obj_description(to_regclass(quote_ident(s) || '.' || quote_ident(t)), 'pg_class')"
                + from + " order by s, t limit ? offset ?", kw, rows, pageIndex * rows)) {
            String[] st = {(String) r[0], (String) r[1]};
            SpatialDataSet ds = new SpatialDataSet();
            ds.setName("public".equals(st[0]) ? st[1] : st[0] + "." + st[1]);
            ds.setComment((String) r[2]);
            List<GeomeryColumn> geoms = new ArrayList<>();
            List<String> geomNames = new ArrayList<>();
            for (Object[] g : geometryColumns(st)) {
                GeomeryColumn column = new GeomeryColumn();
                column.setName((String) g[0]);
                column.setType((String) g[1]);
                column.setSrid((Integer) g[2]);
                geoms.add(column);
                geomNames.add(column.getName());
            }
            ds.setGeomeryColumnList(geoms);
            if (withColumns) {
                ds.setColumnList(columns(st, geomNames));
            }
            data.add(ds);
        }
        return new PageResult<>(count, data);
    }

    /** 字段（不含 skip 中的字段），按字段顺序，index 从 0 开始 */
    private List<TableColumn> columns(String[] st, List<String> skip) throws SQLException {
        List<TableColumn> columns = new ArrayList<>();
        for (Object[] r : query("select a.attname, format_type(a.atttypid, null), col_description(a.attrelid, a.attnum),"
                + " exists(select 1 from pg_index i where i.indrelid = a.attrelid and i.indisprimary and a.attnum = any(i.indkey))"
                + " from pg_attribute a where a.attrelid = " + REL + " and a.attnum > 0 and not a.attisdropped"
                + " order by a.attnum", st[0], st[1])) {
            if (skip.contains(r[0])) {
                continue;
            }
            TableColumn column = new TableColumn();
            column.setName((String) r[0]);
            column.setType((String) r[1]);
            column.setComment((String) r[2]);
            column.setIsPrimary((Boolean) r[3]);
            column.setIndex(columns.size());
            columns.add(column);
        }
        return columns;
    }

    /** name, type and SRID of each geometry column of {schema, table} */
    private List<Object[]> geometryColumns(String[] st) throws SQLException {
        return query("select f_geometry_column, type, srid from geometry_columns"
                + " where f_table_schema = ? and f_table_name = ? order by f_geometry_column", st[0], st[1]);
    }

    /** {schema, table} of an existing table or view, or null */
    private String[] find(String tableName) throws SQLException {
        if (tableName == null) {
            return null;
        }
        int dot = tableName.indexOf('.');
        List<Object[]> rows = query("select n.nspname, c.relname from pg_class c join pg_namespace n on n.oid = c.relnamespace"
                        + " where n.nspname = coalesce(nullif(?, ''), n.nspname) and c.relname = ?"
                        + " and c.relkind in ('r', 'v', 'm', 'p', 'f') order by n.nspname <> 'public', n.nspname limit 1",
                dot < 0 ? "" : tableName.substring(0, dot), tableName.substring(dot + 1));
        return rows.isEmpty() ? null : new String[]{(String) rows.get(0)[0], (String) rows.get(0)[1]};
    }

    private String[] table(String tableName) throws SQLException {
        String[] st = find(tableName);
        if (st == null) {
            throw new SQLException("表" + tableName + "不存在");
        }
        return st;
    }

    private static String quote(String... names) {
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            sb.append(sb.length() == 0 ? "" : ".").append('"').append(name.replace("\"", "\"\"")).append('"');
        }
        return sb.toString();
    }

    private List<Object[]> query(String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                List<Object[]> rows = new ArrayList<>();
                int n = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    Object[] row = new Object[n];
                    for (int i = 0; i < n; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    rows.add(row);
                }
                return rows;
            }
        }
    }
}
