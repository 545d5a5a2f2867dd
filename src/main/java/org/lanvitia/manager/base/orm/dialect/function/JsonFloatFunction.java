/*
 * Hibernate SQL function that renders json_float(column, key) as PostgreSQL JSON text extraction
 * cast to double, typed as Double.
 */
package org.lanvitia.manager.base.orm.dialect.function;

import java.util.List;

import org.hibernate.QueryException;
import org.hibernate.dialect.function.SQLFunction;
import org.hibernate.engine.spi.Mapping;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.Type;

/**
 * Renders json_float(column, key) as the JSON value of key cast to a double precision number.
 */
public class JsonFloatFunction implements SQLFunction {

    public boolean hasArguments() {
        return true;
    }

    public boolean hasParenthesesIfNoArguments() {
        return false;
    }

    public Type getReturnType(Type firstArgumentType, Mapping mapper) throws QueryException {
        return StandardBasicTypes.DOUBLE;
    }

    public String render(Type firstArgumentType, List args, SessionFactoryImplementor factory) throws QueryException {
        // Arguments t.props and height render as cast((t.props->>'height') as double precision).
        // The key is placed inside single quotes as given, and only the first two arguments are
        // read.
        return "cast((" + args.get(0).toString() + "->>'" + args.get(1).toString() + "') as double precision)";
    }
}
