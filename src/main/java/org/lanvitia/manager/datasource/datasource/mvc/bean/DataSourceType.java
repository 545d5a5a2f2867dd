/*
 * Maps each supported data source kind to a display name, a numeric code, a connection URL prefix
 * and, for some kinds, a library DATA_SOURCE_TYPE. The static lookups scan values() in declaration
 * order and return null when nothing matches.
 */
package org.lanvitia.manager.datasource.datasource.mvc.bean;

import com.northpool.resources.Constants;

/**
 * 数据源类型
 */
public enum DataSourceType {

	/**
	 * Codes run 0 to 13, then 21, 22 and 31. An unused code such as 15 makes getName and getPrefix
	 * return null.
	 */
	SQLITE("Sqlite", 0, "jdbc:sqlite://"),
	ORACLE("Oracle", 1, "jdbc:oracle:thin:@", Constants.DATA_SOURCE_TYPE.oracle),
	POSTGRESQL("PostgreSQL", 2, "jdbc:postgresql://", Constants.DATA_SOURCE_TYPE.postgreSQL),
	MYSQL("Mysql", 3, "jdbc:mysql://", Constants.DATA_SOURCE_TYPE.mysql),
	/**
	 * GB shares the sqlite prefix with SQLITE, so a prefix does not identify a single kind.
	 */
	GB("GB", 4, "jdbc:sqlite://"),
	ARCGIS("ArcGIS", 5, ""),
	MBTILES("MBTiles", 6, ""),
	MONGODB("MongoDB", 7, "jdbc:mongodb://", Constants.DATA_SOURCE_TYPE.mongodb),
	TDT2("TDT2", 8, ""),
	BDB("BDB", 9, ""),
	OSS("OSS", 10, ""),
	DISK("磁盘", 11, ""),
	FGDB("FGDB", 12, "fgdb://", Constants.DATA_SOURCE_TYPE.fgdb),
	SHP("SHP", 13, "shp://", Constants.DATA_SOURCE_TYPE.shape),
	KINGBASE("KingBase", 21, "jdbc:kingbase8://", Constants.DATA_SOURCE_TYPE.kingbase),
	HIGHGO("Highgo", 22, "jdbc:highgo://", Constants.DATA_SOURCE_TYPE.highgo),
	SPARK("Spark", 31, "", Constants.DATA_SOURCE_TYPE.spark);

	private String name;
	private int code;
	private String prefix;
	private Constants.DATA_SOURCE_TYPE type;

	/**
	 * This constructor leaves type null. SQLITE, GB, ARCGIS, MBTILES, TDT2, BDB, OSS and DISK are
	 * built this way.
	 */
	private DataSourceType(String name, int code, String prefix) {
		this.name = name;
		this.code = code;
		this.prefix = prefix;
	}

	private DataSourceType(String name, int code, String prefix, Constants.DATA_SOURCE_TYPE type) {
		this.name = name;
		this.code = code;
		this.prefix = prefix;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public int getCode() {
		return code;
	}

	public String getPrefix() {
		return prefix;
	}

	public Constants.DATA_SOURCE_TYPE getType() {
		return type;
	}

	public static String getName(int code) {
		for (DataSourceType c : DataSourceType.values()) {
			if (c.getCode() == code) {
				// Returns the display field, e.g. getName(11) gives "磁盘", not the constant name
				// DISK.
				return c.name;
			}
		}
		return null;
	}

	public static String getPrefix(int code) {
		for (DataSourceType c : DataSourceType.values()) {
			if (c.getCode() == code) {
				return c.prefix;
			}
		}
		return null;
	}

	public static Integer getCode(Constants.DATA_SOURCE_TYPE type) {
		for (DataSourceType c : DataSourceType.values()) {
			// Comparison is by identity on the first match in declaration order. A null argument
			// therefore matches SQLITE, the first constant without a type, and returns 0.
			if (c.getType() == type) {
				return c.code;
			}
		}
		return null;
	}
}
