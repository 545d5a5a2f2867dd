/*
 * Replacement for the spatial table library (org.pumpkin.database.*), which cannot be had here:
 * JDBC connections, one kept open per address, user and password and opened again once lost.
 * Callers share it as a pool's connection: their close() ends a transaction they left open and
 * hands it back, still open.
 */
package org.pumpkin.database.relation.database.datasource.manager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataSourceManager {

    private static final Map<String, Connection> connections = new ConcurrentHashMap<>();

    public static synchronized Connection getConnection(String url, String user, String password) throws SQLException {
        String key = url + "\n" + user + "\n" + password;
        Connection conn = connections.get(key);
        if (conn == null || conn.isClosed() || !conn.isValid(2)) {
            DriverManager.setLoginTimeout(5);
            conn = DriverManager.getConnection(url, user, password);
            connections.put(key, conn);
        } else if (!conn.getAutoCommit()) {
            // a caller left it in a transaction of its own: end that before handing it out again
            conn.rollback();
            conn.setAutoCommit(true);
        }
        Connection shared = conn;
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[]{Connection.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("close")) {
                        // as a pool does: a transaction the caller left open ends here
                        if (!shared.getAutoCommit()) {
                            shared.rollback();
                            shared.setAutoCommit(true);
                        }
                        return null;
                    }
                    try {
                        return method.invoke(shared, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }
}
