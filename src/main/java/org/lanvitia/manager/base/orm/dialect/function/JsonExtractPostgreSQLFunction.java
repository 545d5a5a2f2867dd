/*
 * Renders json_extract for PostgreSQL with the ->> operator, which returns the member as text. For
 * example, args (t.attrs, name) become (t.attrs->>'name'). The outer parentheses keep the operator
 * grouped inside a larger expression.
 */
package org.lanvitia.manager.base.orm.dialect.function;

import java.util.List;

import org.hibernate.QueryException;
import org.hibernate.dialect.function.SQLFunction;
import org.hibernate.engine.spi.Mapping;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.type.Type;

public class JsonExtractPostgreSQLFunction implements SQLFunction {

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
        // Only one top-level key is read. A dotted key is looked up as a single literal member
        // name, unlike the MySQL form.
        return "("+args.get(0).toString()+"->>'"+args.get(1).toString()+"')";
    }
}
