/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a data service that the engine does not know or cannot use.
 */
package com.northpool.service.config.data_service;

public class DataServiceInvalidException extends Exception {

    public DataServiceInvalidException(String message) {
        super(message);
    }
}
