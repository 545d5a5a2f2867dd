/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a field of a data service: name, lowercase value type and whether it is the key.
 */
package com.northpool.service.config.data_service;

public class FieldsConfig {

    private final String name;
    private final String type;
    private final Boolean id;

    public FieldsConfig(String name, String type, Boolean id) {
        this.name = name;
        this.type = type;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public Boolean getId() {
        return id;
    }
}
