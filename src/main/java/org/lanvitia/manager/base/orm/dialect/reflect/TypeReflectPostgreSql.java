/*
 * Maps PostgreSQL column type names to Java type names through a static table filled once at class
 * load. getTypeName looks up the exact name and answers unknown for anything not listed.
 */
package org.lanvitia.manager.base.orm.dialect.reflect;

import java.util.HashMap;
import java.util.Map;

public class TypeReflectPostgreSql {

    /**
     * Keys must match the type name exactly, case included. For example, 'int4' gives Integer, but
     * 'INT4' or 'varchar(20)' give unknown.
     */
    private static Map<String, String> reflect = new HashMap<>();

    static {
        reflect.put("character varying", "String");
        reflect.put("varchar", "String");
        reflect.put("bpchar", "String");
        reflect.put("text", "String");
        reflect.put("int8", "Long");
        reflect.put("int8", "Long");
        reflect.put("float8", "Double");
        reflect.put("int4", "Integer");
        reflect.put("money", "Double");
        // numeric, date and the timestamp types map to fully qualified names, while the rest use
        // simple java.lang names.
        reflect.put("numeric", "java.math.BigDecimal");
        reflect.put("float4", "Float");
        reflect.put("int2", "Integer");
        reflect.put("int4", "Integer");
        reflect.put("date", "java.util.Date");
        reflect.put("timestamp", "java.sql.Timestamp");
        reflect.put("timestamp without time zone", "java.sql.Timestamp");
        reflect.put("timestamp with time zone", "java.sql.Timestamp");
        reflect.put("double precision", "Double");
        reflect.put("bigint", "Long");
        reflect.put("jsonb", "String");
        reflect.put("smallint", "Integer");
        reflect.put("integer", "Integer");
    }

    public static String getTypeName(String column) {
        String typeName = reflect.get(column);
        // A null column finds no entry and also yields unknown.
        return typeName != null ? typeName : "unknown";
    }
}
