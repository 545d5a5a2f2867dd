/*
 * Replacement for the spatial table library (org.pumpkin.database.*), which cannot be had here:
 * reads spatial tables of a PostgreSQL/PostGIS database over JDBC.
 */
package org.pumpkin.database.relation.database.dao;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class RelationSpatialDao {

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
}
