/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * an error with a message meant for the user.
 */
package com.northpool.exception;

public class Message extends Exception {

    public Message(String message) {
        super(message);
    }
}
