/*
 * A PostgreSQL 9.4 dialect that adds json column type names and the json_extract and json_float
 * query functions. It leaves out the varchar remapping the KingBase variant applies.
 */
package org.lanvitia.manager.base.orm.dialect;

import java.sql.Types;

import org.hibernate.dialect.PostgreSQL94Dialect;
import org.lanvitia.manager.base.orm.dialect.function.JsonExtractPostgreSQLFunction;
import org.lanvitia.manager.base.orm.dialect.function.JsonFloatFunction;

public class CustomJsonPostgreSqlDialect extends PostgreSQL94Dialect {

    public CustomJsonPostgreSqlDialect() {
        super();
        // The same code is registered twice, so jsonb overrides json as the type name.
        this.registerColumnType(Types.JAVA_OBJECT,"json");
        this.registerColumnType(Types.JAVA_OBJECT,"jsonb");
        this.registerFunction("json_extract",new JsonExtractPostgreSQLFunction()); // 注册json_extract
        this.registerFunction("json_float", new JsonFloatFunction()); // 注册json_float
    }

}
