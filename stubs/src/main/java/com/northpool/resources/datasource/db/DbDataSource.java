/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a relational data source read over JDBC. The url is the address as the project stores it;
 * without a jdbc: prefix, the prefix of the source's type is put in front (jdbc:postgresql:// by default).
 */
package com.northpool.resources.datasource.db;

import com.alibaba.fastjson.annotation.JSONField;
import com.northpool.resources.Constants;
import com.northpool.resources.datasource.IDataSource;
import com.northpool.resources.datasource.PasswordCrypo;
import com.northpool.resources.datatable.ITable;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DbDataSource implements IDataSource {

    private final String id;
    private final String url;
    private final String user;
    private final String password;
    private Constants.DATA_SOURCE_TYPE dataSourceType;

    /**
     * options: connection options, not used by the stand-in.
     */
    public DbDataSource(String id, String url, String user, String password, Object options) {
        this.id = id;
        this.url = url;
        this.user = user;
        this.password = password;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getUser() {
        return user;
    }

    /**
     * Left out of the JSON, which carries the encoded password instead.
     */
    @JSONField(serialize = false)
    public String getPassword() {
        return password;
    }

    public String getCrypoPassword() {
        return PasswordCrypo.encode(password);
    }

    @Override
    public Constants.DATA_SOURCE_TYPE getDataSourceType() {
        return dataSourceType;
    }

    public void setDataSourceType(Constants.DATA_SOURCE_TYPE dataSourceType) {
        this.dataSourceType = dataSourceType;
    }

    @Override
    public ITable getTable(String name) {
        DbTable table = new DbTable(this, name);
        table.reload();
        return table.getFieldsInTableMap().isEmpty() ? null : table;
    }

    public Connection connect() throws SQLException {
        String type = dataSourceType == null || dataSourceType == Constants.DATA_SOURCE_TYPE.postgreSQL
                ? "postgresql" : dataSourceType.name().toLowerCase();
        return DriverManager.getConnection(url.startsWith("jdbc:") ? url : "jdbc:" + type + "://" + url, user, password);
    }

    /**
     * A table or column name ("schema.table" allowed) quoted for SQL.
     */
    public static String quote(String name) {
        StringBuilder sb = new StringBuilder();
        for (String part : name.split("\\.", 2)) {
            sb.append(sb.length() == 0 ? "" : ".").append('"').append(part.replace("\"", "\"\"")).append('"');
        }
        return sb.toString();
    }
}
