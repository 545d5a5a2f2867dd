/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a failure of the engine's ZooKeeper register; the stand-in keeps its register in
 * memory and never raises it.
 */
package com.northpool.service.manager.abstractclass;

public class ZKException extends RuntimeException {
}
