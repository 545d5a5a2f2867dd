/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a service scheme (XML) that cannot be read.
 */
package com.northpool.service.exception;

public class LoadXmlException extends Exception {

    public LoadXmlException(String message, Throwable cause) {
        super(message, cause);
    }
}
