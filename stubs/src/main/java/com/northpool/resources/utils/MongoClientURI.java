/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * the hosts and database of a mongodb:// address.
 */
package com.northpool.resources.utils;

import com.mongodb.ConnectionString;

import java.util.List;

public class MongoClientURI {

    private final ConnectionString connectionString;

    public MongoClientURI(String uri) {
        this.connectionString = new ConnectionString(uri);
    }

    public List<String> getHosts() {
        return connectionString.getHosts();
    }

    public String getDatabase() {
        return connectionString.getDatabase();
    }
}
