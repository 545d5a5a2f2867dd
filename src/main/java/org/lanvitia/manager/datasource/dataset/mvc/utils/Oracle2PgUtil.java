/*
 * Converts names from Oracle's uppercase form to the lowercase form used after the data moves to
 * PostgreSQL. Every method maps null to null, and the array form converts each element into a new
 * array of the same length.
 */
package org.lanvitia.manager.datasource.dataset.mvc.utils;

import java.util.Locale;

/**
 * Oracle 数据迁移到 PostgreSQL 后的名称：Oracle 的表名、字段名为大写，迁移后为小写
 */
public class Oracle2PgUtil {

    /**
     * 字段名列表转换
     */
    public static String[] updateFields(String[] fields) {
        if (fields == null) {
            return null;
        }
        String[] result = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            result[i] = updateField(fields[i]);
        }
        return result;
    }

    /**
     * 字段名转换
     */
    public static String updateField(String field) {
        // Locale.ROOT keeps the result independent of the server locale; under a Turkish default,
        // "ID" would lowercase to a dotless i.
        return field == null ? null : field.toLowerCase(Locale.ROOT);
    }

    /**
     * 数据集名称转换，带模式名时（SCHEMA.TABLE）模式名一并转换
     */
    public static String updateDataSetName(String dataSetName) {
        return dataSetName == null ? null : dataSetName.toLowerCase(Locale.ROOT);
    }
}
