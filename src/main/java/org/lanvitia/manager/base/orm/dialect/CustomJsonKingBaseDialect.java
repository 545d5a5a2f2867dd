/*
 * A PostgreSQL 9.4 based dialect for KingBase that reads OTHER, BLOB and CLOB columns as varchar.
 * It also registers the json_extract and json_float query functions. Unlike the plain PostgreSQL
 * variant, it maps Types.OTHER results to Hibernate's string type.
 */
package org.lanvitia.manager.base.orm.dialect;

import java.sql.Types;

import org.hibernate.dialect.PostgreSQL94Dialect;
import org.hibernate.type.descriptor.sql.SqlTypeDescriptor;
import org.hibernate.type.descriptor.sql.VarcharTypeDescriptor;
import org.lanvitia.manager.base.orm.dialect.function.JsonExtractPostgreSQLFunction;
import org.lanvitia.manager.base.orm.dialect.function.JsonFloatFunction;

public class CustomJsonKingBaseDialect extends PostgreSQL94Dialect {

    // 自定义方言、添加数据库类型
    @Override
    public SqlTypeDescriptor remapSqlTypeDescriptor(SqlTypeDescriptor sqlTypeDescriptor) {
        // These three codes are bound and read as strings, so a value reported as OTHER arrives as
        // its text. Any other code falls through to the PostgreSQL behaviour.
        switch (sqlTypeDescriptor.getSqlType()){
            case Types.OTHER:
                return VarcharTypeDescriptor.INSTANCE;
            case Types.BLOB:
                return VarcharTypeDescriptor.INSTANCE;
            case Types.CLOB:
                return VarcharTypeDescriptor.INSTANCE;
            default:
                return super.remapSqlTypeDescriptor(sqlTypeDescriptor);
        }
    }

    public CustomJsonKingBaseDialect() {
        super();
        this.registerHibernateType(Types.OTHER, "string");
        // Both lines register under JAVA_OBJECT with no length limit, so the later one, jsonb,
        // replaces json as the DDL name for that code.
        this.registerColumnType(Types.JAVA_OBJECT, "json");
        this.registerColumnType(Types.JAVA_OBJECT, "jsonb");
        this.registerFunction("json_extract", new JsonExtractPostgreSQLFunction()); // 注册json_extract
        this.registerFunction("json_float", new JsonFloatFunction()); // 注册json_float
    }
}
