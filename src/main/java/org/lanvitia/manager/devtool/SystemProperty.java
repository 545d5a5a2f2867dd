/*
 * When run as a program, reads the JVM's runtime management bean and prints the JVM start time and
 * uptime; the static environment map is shared by all instances, while each instance has its own
 * memory, os, jvm and cpu maps.
 */
package org.lanvitia.manager.devtool;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.HashMap;
import java.util.Map;

/**
 * 系统资源使用情况统计
 */
public class SystemProperty {
	
	Map<String,Object> memory = new HashMap<String,Object>();
	Map<String,Object> os = new HashMap<String,Object>();
	Map<String,Object> jvm = new HashMap<String,Object>();
	Map<String,Object> cpu = new HashMap<String,Object>();
	public static Map<String,Object> environment = new HashMap<String,Object>();

	public static void getAll() {
	}

	public static void main(String[] args) {
		getAll();
		RuntimeMXBean runtimeMX = ManagementFactory.getRuntimeMXBean();
		// getStartTime is milliseconds since the epoch, whereas getUptime is milliseconds elapsed
		// since the JVM started.
		System.out.println("JVM startTime = " + runtimeMX.getStartTime() + " ms");
		System.out.println("JVM Uptime = " + runtimeMX.getUptime() + " ms");
	}

	private void init() {
	}

}
