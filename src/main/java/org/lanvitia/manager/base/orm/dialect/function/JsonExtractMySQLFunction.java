/*
 * Renders json_extract for MySQL, using the first argument as the JSON column and turning the
 * second into a '$.key' path. For example, args (t.attrs, name) render as
 * json_extract(t.attrs,'$.name'). Only the first two arguments are used.
 */
package org.lanvitia.manager.base.orm.dialect.function;

import java.util.List;

import org.hibernate.QueryException;
import org.hibernate.dialect.function.SQLFunction;
import org.hibernate.engine.spi.Mapping;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.type.Type;

public class JsonExtractMySQLFunction implements SQLFunction {

    public boolean hasArguments() {
        return false;
    }

    public boolean hasParenthesesIfNoArguments() {
        return false;
    }

    public Type getReturnType(Type firstArgumentType, Mapping mapper) throws QueryException {
        return null;
    }

    public String render(Type firstArgumentType, List args, SessionFactoryImplementor factory) throws QueryException {
        // The key text is inserted as given, so a key containing a dot addresses a nested member.
        return "json_extract("+args.get(0).toString()+",'$."+args.get(1).toString()+"')";
    }
}
